/*
 * Sets up an authenticated Retrofit client for a DVR's HTTP control endpoint and exposes it to
 * subclasses as m_service. The constructor builds everything at once: an interceptor that adds a
 * Basic Authorization header and Connection: close to every request, a body-level logger, and
 * connect, write and read timeouts. RemoteIR and RemoteMouse only call m_service, so all their
 * requests share this configuration.
 */
package bridavex.swiftconnection.remote;

import android.util.Base64;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RemoteControl {

    /**
     * Seconds, applied to connect, write and read separately.
     */
    private static final int TIME_OUT = 15;

    private String m_baseUrl;
    private OkHttpClient.Builder m_httpClient = new OkHttpClient.Builder();
    protected RemoteControlService m_service;

    public RemoteControl(String baseUrl, String user, String password) {
        createService(baseUrl, user, password);
    }

    private RemoteControlService createService(final String baseUrl, final String user, final String password) {
        // The interceptors, timeouts and m_baseUrl are set only when all three values are
        // non-null; otherwise the builder is built without them.
        if (baseUrl != null && user != null && password != null) {
            m_baseUrl = baseUrl;
            // NO_WRAP keeps the Base64 text on one line, since a line break would corrupt the
            // header value.
            final String basic = "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
            m_httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", basic)
                            .header("Connection", "close")
                            .method(original.method(), original.body());

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });

            // Added after the auth interceptor, so it runs after it and logs requests with the
            // added headers already in place.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // The second setLevel replaces the first, so bodies as well as headers are logged.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // keep the credentials out of the log
            logging.redactHeader("Authorization");
            m_httpClient.addInterceptor(logging);

            m_httpClient.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
            m_httpClient.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
            m_httpClient.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        }

        OkHttpClient client = m_httpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(m_baseUrl)
                .client(client)
                .build();
        // Subclasses call this protected field directly; getService returns the same instance.
        m_service = retrofit.create(RemoteControlService.class);
        return m_service;
    }

    public RemoteControlService getService() {
        return m_service;
    }

}
