/*
 * Sends a login request and turns the server's JSON reply into a result Bundle. The command
 * carries a device id, a login and a password, and round-trips them through a Parcel. It posts a
 * JSON body holding the device id to the api/authorize path. Its getSignature override adds the
 * login and password, each encrypted and Base64-encoded by SecurityHelper, to oauth-style fields
 * beside the consumer key and timestamp, and can wrap those fields into a base string of method,
 * host, path and payload. processRequest reports success with the parsed token, secret and car
 * flag, or failure with whatever fields were read before an error.
 */
package uk.co.selrarex.emap.library.network.commands;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.selrarex.emap.library.PreferenceHelper;
import uk.co.selrarex.emap.library.R;
import uk.co.selrarex.emap.library.network.HttpCommand;
import uk.co.selrarex.emap.library.network.security.SecurityHelper;
import uk.co.selrarex.emap.library.network.utils.App;
import uk.co.selrarex.emap.library.network.utils.Logger;

public class LoginCommand extends HttpCommand {
    public static final Parcelable.Creator<LoginCommand> CREATOR = new Parcelable.Creator<LoginCommand>() {
        @Override
        public LoginCommand[] newArray(int size) {
            return new LoginCommand[size];
        }

        // Reads in the same order writeToParcel writes: phone, login, password.
        @Override
        public LoginCommand createFromParcel(Parcel source) {
            String phone = source.readString();
            String login = source.readString();
            String password = source.readString();
            return new LoginCommand(phone, login, password);
        }
    };
    private String phone;
    private String login;
    private String password;


    public LoginCommand(String phone, String login, String password) {
        // A null phone becomes "default", so phone is never null after construction and
        // writeToParcel always writes a non-null first string.
        this.phone = phone == null ? "default" : phone;
        this.login = login;
        this.password = password;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(login);
        dest.writeString(password);
    }

    @Override
    protected void initCommand() {
        String[] url = {"api", "authorize"};
        // Hands the JSON body, false, an empty map and the path parts to the inherited getRequest,
        // which fills request.
        request = getRequest(context, buildPayload(), false, new HashMap<String, String>(), url);
    }

    protected String buildPayload() {
        JSONObject json = new JSONObject();
        try {
            json.put("DeviceType", ANDROID);
            json.put("DeviceId", phone);

        } catch (JSONException e) {
            // If put fails, the error is only logged, and the partly built object is still
            // serialised and returned as the body.
            Logger.e(e, "Failed to create json", context);
        }
        return json.toString();
    }

    /**
     * Builds a comma-separated list of quoted fields: consumer key, timestamp, username, password;
     * when encode is true, each value except the timestamp goes through the inherited encode
     * first.
     */
    @Override
    protected StringBuilder getSignature(String type, long time, boolean isSignatureField, boolean encode, boolean signByToken, String payload, String... urlParts) throws Exception {
        StringBuilder signature = new StringBuilder();
        signature.append("oauth_consumer_key=");
        signature.append("\"");
        signature.append(encode ? encode(context.getString(R.string.consumer_key)) : context.getString(R.string.consumer_key));
        signature.append("\"");
        signature.append(", ");

        signature.append("oauth_timestamp=");
        signature.append("\"");
        signature.append(time);
        signature.append("\"");

        SecurityHelper security = new SecurityHelper(context);
        signature.append(", ");
        signature.append("oauth_username=");
        signature.append("\"");
        // Username and password are never placed as plain text: each is encrypted by
        // SecurityHelper and Base64-encoded, and any failure there propagates as the thrown
        // Exception.
        signature.append(encode ? encode(security.getAsBase64(login)) : security.getAsBase64(login));
        signature.append("\"");

        signature.append(", ");
        signature.append("oauth_password=");
        signature.append("\"");
        signature.append(encode ? encode(security.getAsBase64(password)) : security.getAsBase64(password));
        signature.append("\"");
        // In signature mode the result is newline-separated: type, host, full path, the field
        // list, then the payload if it is not null.
        if (isSignatureField) {
            StringBuilder result = new StringBuilder();
            result.append(type);
            result.append("\n");
            String url = PreferenceHelper.getServerUrl(context);
            String[] link = url.split("/");
            result.append(link[2]);
            result.append("\n");
            for (int i = 3; i < link.length; i++) {
                result.append("/");
                result.append(link[i]);
            }
            for (String urlPart : urlParts) {
                result.append("/");
                result.append(urlPart);
            }
            result.append("\n");
            result.append(signature.toString());
            result.append("\n");
            // A null payload leaves the base string ending with the newline after the field list.
            if (payload != null)
                result.append(payload);
            return result;
        } else {
            return signature;
        }
    }

    @Override
    protected void processRequest(String json) {
        Bundle result = new Bundle();
        try {
            // getBoolean, getInt and getString throw when a key is missing or of the wrong type,
            // so a reply without Token or Secret goes to the catch; optString instead gives an
            // empty string for an absent ErrorMessage.
            JSONObject jObject = new JSONObject(json);
            result.putBoolean(App.SUCCESS, jObject.getBoolean("Success"));
            result.putString(App.ERROR_MESSAGE, jObject.optString("ErrorMessage"));
            result.putInt(App.ERROR_CODE, jObject.getInt("ErrorCode"));
            result.putString(App.TOKEN, jObject.getString("Token"));
            result.putString(App.SECRET, jObject.getString("Secret"));
            result.putBoolean(App.HAS_CAR, jObject.getBoolean("HasCar"));
            updateCommandStatus(true, result);
        } catch (Exception e) {
            Logger.e(e, "Failed to obtain login response", context);
            // The failure bundle keeps any values put before the exception, e.g. Success,
            // ErrorMessage and ErrorCode if parsing stopped at Token.
            updateCommandStatus(false, result);
        }
    }

    @Override
    protected void saveCommand() {

    }

}
