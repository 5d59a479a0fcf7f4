/*
 * Stand-in for android.net.http.AndroidHttpClient, which on a phone comes from the platform's
 * legacy HTTP library and is missing from the SDK jar the app compiles against here. It hands the
 * work on to Apache HttpClient 4.5: only the members the app calls. A connection per request, plain http only: the SDK jar
 * carries old org.apache.http.conn.ssl classes that HttpClient's SSL support clashes with.
 */
package android.net.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {

    private static final int TIMEOUT_MS = 60 * 1000;

    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS).setRedirectsEnabled(false).build();
        // As on Android, a gzipped body is left as it came: the caller unzips it.
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        // Only http is registered, so https fails here, unlike the platform class.
        client = HttpClients.custom().setUserAgent(userAgent).setDefaultRequestConfig(config)
                .setConnectionManager(new PoolingHttpClientConnectionManager(schemes))
                .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
                .disableContentCompression().build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /** The body is read into memory, so the connection goes back to the pool whatever the caller does. */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // Unlike the platform class, which leaves the body streaming, this reads it all into
        // memory first.
        HttpResponse response = client.execute(request);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            response.setEntity(new BufferedHttpEntity(entity));
        }
        return response;
    }

    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        if (content != null && entity.getContentEncoding() != null
                && entity.getContentEncoding().getValue().toLowerCase().contains("gzip")) {
            content = new GZIPInputStream(content);
        }
        return content;
    }
}
