/*
 * Runs a signed HTTP request for a command and turns the response into the command's result.
 * execute calls initCommand, which must set request. getRequest is the helper that builds a
 * request: it assembles the URL from the stored server URL, path args and query parameters, and
 * adds an OAuth-style Authorization header from getHeader and getSignature. The response status
 * selects processRequest, processError or a clock-correcting retry. The outcome reaches the
 * receiver from execute's finally block. A device-to-server clock offset, kept in preferences,
 * adjusts the signed timestamp.
 */
package uk.co.selrarex.emap.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;

import uk.co.selrarex.emap.library.PreferenceHelper;
import uk.co.selrarex.emap.library.R;
import uk.co.selrarex.emap.library.network.security.SecurityHelper;
import uk.co.selrarex.emap.library.network.utils.App;
import uk.co.selrarex.emap.library.network.utils.Logger;

public abstract class HttpCommand extends Command {

    /**
     * Offsets of less than this many milliseconds (five minutes) either way are ignored when
     * computing the request time.
     */
    public static final long TIME_OFFSET = 300000L;
    /**
     * One client is shared by every HttpCommand instance, so each response's entity has to be read
     * or consumed before its connection can be reused.
     */
    private static final AndroidHttpClient client = AndroidHttpClient
            .newInstance("eTouch");
    protected static final int ANDROID = 2;
    /**
     * Must be set by initCommand before execute sends it. Because a 410 reruns execute and
     * therefore initCommand, the retry is rebuilt with a newly signed timestamp.
     */
    protected HttpUriRequest request;
    /**
     * When true, execute's finally block sends nothing, though resultData still holds the status
     * set during the run.
     */
    protected boolean skipNotify = false;

    public HttpCommand() {
    }

    @Override
    public void execute(Context context) {
        Logger.i(String.format("%s is started", this.getClass().getSimpleName()), context);
        long stime = System.currentTimeMillis();
        // set when a 410 reran the command, whose own call has then told the receiver
        boolean retried = false;
        try {
            // The context has to be set first, because initCommand, isNetworkAvailable and the
            // helpers in this class read the field.
            setContext(context);
            initCommand();
            if (isNetworkAvailable()) {
                // Network I/O happens here on the calling thread. An IOException or timeout lands
                // in the catch below.
                HttpResponse response = client.execute(request);
                printDebugApiVersion(response);
                String json = "";
                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 body is read below; any other is consumed here, so the shared
                // client's connection is released.
                if (statusCode != 200 && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                switch (statusCode) {
                    case 200:
                        json = unzip(response);
                        processRequest(json);
                        break;
                    case 204:
                        // A 204 has no body, so subclasses receive an empty string and need to
                        // handle that case.
                        processRequest("");
                        break;
                    case 410://wrong time. It means we need to get new offset
                        Logger.d("Wrong time. Set offset and try again", context);
                        // A missing or unparsable Date header throws here, skipping the retry, and
                        // the catch reports it. Otherwise the recursive execute rebuilds and
                        // resends the request, and its own finally notifies the receiver.
                        setOffsetWithServertime(response);
                        // try again
                        this.execute(context);
                        retried = true;
                        break;
                    default:
                        // Every other status, including 426 (UPGRADE_REQUIRED), is stored as the
                        // error code.
                        processError(statusCode);
                        break;
                }
            } else {
                processException(NetworkConsts.NETWORK_IS_NOT_AVAILABLE);
            }
        } catch (Exception e) {
            // Any exception, including one from a subclass's initCommand or processRequest or the
            // IllegalArgumentException from processException, is reported as TIME_OUT_EXCEPTION,
            // replacing any status set earlier in the run.
            Logger.e(e, "Failed to execute command ", context);
            Bundle bundle = new Bundle();
            bundle.putInt(App.ERROR_CODE, NetworkConsts.TIME_OUT_EXCEPTION);
            updateCommandStatus(false, bundle);

        } finally {
            long endtime = System.currentTimeMillis();
            Logger.i(String.format("%s is ended, %s ms", this.getClass().getSimpleName(),
                    endtime - stime), context);
            // Runs on success, error and exception alike, so a receiver hears back exactly once
            // per command unless skipNotify is set.
            if (!skipNotify && !retried) {
                notifyListeners();
            }
        }
    }

    protected abstract void saveCommand();

    /**
     * Initialize main command parameters
     */
    protected abstract void initCommand();

    /**
     * Receives the 200 body, or an empty string for a 204. Implementations record the outcome with
     * updateCommandStatus; otherwise the constructor's success status is what gets sent.
     */
    protected abstract void processRequest(String json);

    /**
     * POST shorthand. params must not be null because it is iterated, so pass an empty map when
     * there are no parameters.
     */
    protected HttpUriRequest getRequest(Context context, String jsonObject, boolean isTokenSign,
            Map<String, String> params, String... args) {
        return getRequest(context, true, jsonObject, isTokenSign, params, args);
    }

    protected HttpUriRequest getRequest(Context context, boolean isPOSTRequest, String jsonObject,
            boolean isTokenSign, Map<String, String> params, String... args) {
        Uri.Builder builder = new Uri.Builder();
        // The server URL is taken as already encoded, while appendPath and appendQueryParameter
        // percent-encode each arg and query value.
        builder.encodedPath(PreferenceHelper.getServerUrl(context));
        for (String arg : args) {
            builder.appendPath(arg);
        }

        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }

        HttpUriRequest action;
        if (isPOSTRequest) {
            action = new HttpPost(builder.toString());
        } else {
            action = new HttpGet(builder.toString());
        }

        // The encoded query rides to getSignature as an extra trailing arg that starts with ?. For
        // example, args {items, 5} with params {a=1} become {items, 5, ?a=1} and sign as
        // /items/5?a=1 after the server path. Arrays.copyOf leaves the caller's array unchanged.
        if (params.size() > 0) {
            args = Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = "?" + builder.build().getEncodedQuery();
        }
        // The json body is the final line of the signed base string.
        String header = getHeader(isPOSTRequest ? "POST" : "GET", jsonObject, isTokenSign, args);
        action.addHeader("X-Etouch-Api-Version", PreferenceHelper.getApiVersion(context));
        action.addHeader("Authorization", header);
        // Only a POST carries the entity. For a GET the Content-Type header is still added, and
        // jsonObject is still part of the signed base string.
        if (jsonObject != null) {
            try {
                action.addHeader("Content-Type", "application/json; charset=UTF-8");
                StringEntity entity = new StringEntity(jsonObject, "UTF-8");
                if (isPOSTRequest) {
                    ((HttpPost) action).setEntity(entity);
                }
                Logger.d("Start command with payload " + jsonObject, context);
            } catch (UnsupportedCharsetException e) {
                Logger.e(e, "Failed to encode json", context);
            }
        }
        Logger.d("Start command with url " + builder.build(), context);
        Logger.d("Start command with header " + header, context);
        return action;
    }

    protected String getHeader(String requestType, String payload, boolean isTokenSign,
            String... args) {
        StringBuilder header = new StringBuilder();
        try {
            Logger.d("Current time is " + System.currentTimeMillis(), context);
            // The timestamp is in whole seconds and corrected by any stored server offset. It is
            // computed once, so the header parameters and the signed base string carry the same
            // value; for example, 12345678 ms becomes 12345.
            long utcTime = getValidTime(context, System.currentTimeMillis()) / 1000;
            header.append("OAuth ");
            // First pass builds only the parameter list with URL-encoded values, such as
            // oauth_consumer_key="k", oauth_timestamp="12345", plus oauth_token when the request
            // is token-signed.
            header.append(getSignature(requestType, utcTime, false, true, isTokenSign, payload, args).toString());
            header.append(", ");
            header.append("oauth_signature=");
            header.append("\"");
            // Second pass builds the full base string with raw values, which SecurityHelper signs
            // below.
            String signature = getSignature(requestType, utcTime, true, false, isTokenSign, payload, args).toString();
            SecurityHelper security = new SecurityHelper(context);
            String sigForSign = String.format("Signature for %s: \n %s", signature, getClass()
                    .getName());
            Logger.d(sigForSign, context);
            String signedSignature;
            // Token-signed requests are signed with the stored OAuth secret; the others use
            // SecurityHelper's single-argument form.
            if (isTokenSign) {
                String secret = PreferenceHelper.getOAuthSecret(context);
                signedSignature = security.getSignature(signature, secret);
            } else {
                signedSignature = security.getSignature(signature);
            }
            header.append(encode(signedSignature));
            header.append("\"");
        } catch (Exception e) {
            // On failure the header keeps whatever was appended so far, followed by this text, and
            // getRequest still attaches it to the request.
            header.append("Failed to create signature");
            Logger.e(e, "Failed to create signature", context);
        }
        return header.toString();
    }

    /**
     * With isSignature false it returns the parameter list alone. With isSignature true it returns
     * the base string, whose lines are the method, the host, the path with args, the parameter
     * list and the payload.
     */
    protected StringBuilder getSignature(String requestType, long utcTime, boolean isSignature, boolean needEncoding,
            boolean isTokenSign, String payload, String... args) throws Exception {
        StringBuilder signature = new StringBuilder();
        signature.append("oauth_consumer_key=");
        signature.append("\"");
        signature.append(needEncoding ? encode(context.getString(R.string.consumer_key)) : context.getString(R.string.consumer_key));
        signature.append("\"");
        signature.append(", ");
        signature.append("oauth_timestamp=");
        signature.append("\"");
        signature.append(utcTime);
        signature.append("\"");
        if (isTokenSign) {
            signature.append(", ");
            signature.append("oauth_token=");
            signature.append("\"");
            signature.append(needEncoding ? encode(PreferenceHelper.getToken(context)) : PreferenceHelper.getToken(context));
            signature.append("\"");
        }
        //prepare signature
        if (isSignature) {
            //make base string
            StringBuilder baseMac = new StringBuilder();
            baseMac.append(requestType);
            baseMac.append("\n");
            String serverUrl = PreferenceHelper.getServerUrl(context);
            Logger.d("Server url is " + serverUrl, context);
            String[] serverUrlArray = serverUrl.split("/");
            baseMac.append(serverUrlArray[2]);
            baseMac.append("\n");
            for (int i = 3; i < serverUrlArray.length; i++) {
                baseMac.append("/");
                baseMac.append(serverUrlArray[i]);
            }
            for (int i = 0, count = args.length; i < count; i++) {
                // An arg starting with ? is the query string added by getRequest, so it follows
                // the path without a slash.
                if (!args[i].startsWith("?")) {
                    baseMac.append("/");
                }
                baseMac.append(args[i]);
            }
            baseMac.append("\n");
            baseMac.append(signature.toString());
            // This newline is always appended, so with a null payload the base string ends in a
            // newline.
            baseMac.append("\n");
            if (payload != null) {
                baseMac.append(payload);
            }
            return baseMac;
        }
        return signature;
    }

    protected String getDateForUrl(Context context, long time) {
        // Formats the offset-corrected time in UTC with millisecond precision, not the raw device
        // time.
        long date = getValidTime(context, time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(date));
    }

    protected void processError(int statusCode) {
        Logger.e(String.format("Server returns %s",
                statusCode), context);
        Bundle data = new Bundle();
        // The raw HTTP status goes under the same error-code key that execute and processException
        // use for NetworkConsts codes.
        data.putInt(App.ERROR_CODE, statusCode);
        updateCommandStatus(false, data);
    }

    protected String encode(String parameter) {
        String result;
        try {
            // Form-style encoding turns spaces into + and reserved characters into %XX. UTF-8 is a
            // required Java charset, so the fallback text is not expected to appear.
            result = URLEncoder.encode(parameter, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(e, "Failed to encode", context);
            result = "Failed to encode in UTF";
        }
        return result;
    }

    protected String unzip(HttpResponse response) throws IOException {
        String result;
        InputStream is = null;

        for (Header header : response.getAllHeaders()) {
            // Name and value are compared case-sensitively, so only an exact Content-Encoding of
            // gzip selects the ungzip path.
            if (header.getName().equals("Content-Encoding")
                    && "gzip".equals(header.getValue())) {
                is = AndroidHttpClient.getUngzippedContent(response.getEntity());
            }
        }
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line = null;

            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            try {
                // readLine drops line terminators, so a multi-line body is joined without its
                // newlines.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                is.close();
            }
            result = sb.toString();
        } else {
            // Uncompressed bodies are decoded with the charset the entity declares, if any.
            result = EntityUtils.toString(response.getEntity());
        }
        return result;
    }

    /**
     * Handle network exceptions and notify listener
     */
    protected void processException(int netwrokExceptionCode) {
        String message = String.format("%s receive exception %s",
                this.getClass().getSimpleName(), netwrokExceptionCode);
        Logger.e(message, context);
        Bundle result = new Bundle();
        // Only NETWORK_IS_NOT_AVAILABLE is handled. Any other code throws, and execute's catch
        // then reports TIME_OUT_EXCEPTION instead.
        switch (netwrokExceptionCode) {
            case NetworkConsts.NETWORK_IS_NOT_AVAILABLE:
                result.putInt(App.ERROR_CODE, netwrokExceptionCode);
                result.putString(App.ERROR_MESSAGE, "network is not available");
                updateCommandStatus(false, result);
                break;
            default:
                throw new IllegalArgumentException(
                        "This code is not maintained: " + netwrokExceptionCode);
        }
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isAvailable() && info.isConnected();
        }
    }

    private static long getValidTime(Context context, long date) {
        // The stored offset is device minus server, in ms. For example, an offset of 600000 turns
        // 1000000 into 400000, while 120000 leaves the time unchanged.
        long offsetTime = PreferenceHelper.getOffsetWithServerTime(context);
        long validDate;
        // Offsets within TIME_OFFSET either way are ignored; a negative one means the device clock
        // is behind the server.
        if (Math.abs(offsetTime) < TIME_OFFSET) {
            Logger.d("Simple time", context);
            validDate = date;
        } else {
            Logger.d("Time with offset " + offsetTime, context);
            validDate = date - offsetTime;
        }
        return validDate;
    }

    private void setOffsetWithServertime(HttpResponse r)
            throws DateParseException {
        // Only the first Date header is used, and HTTP dates have one-second precision. With a
        // local time of 900000 ms and a server time of 300000 ms, 600000 is stored, meaning the
        // device runs ten minutes ahead.
        String dateString = r.getHeaders("Date")[0].getValue();
        Date serverDate = DateUtils.parseDate(dateString);
        Date date = new Date(System.currentTimeMillis());
        long serverOffset = date.getTime() - serverDate.getTime();
        PreferenceHelper.setOffsetWithServerTime(context, serverOffset);
        Logger.d("Offset is " + serverOffset, context);

    }

    /**
     * Logs every response header as a name and value line, not only the API version.
     */
    protected void printDebugApiVersion(HttpResponse r) {
        StringBuilder builder = new StringBuilder();
        Header[] headerNames = r.getAllHeaders();
        for (Header h : headerNames) {
            builder.append(h.getName());
            builder.append(" ");
            builder.append(h.getValue());
            builder.append("\n");
        }
        Logger.d(builder.toString(), context);
    }
}
