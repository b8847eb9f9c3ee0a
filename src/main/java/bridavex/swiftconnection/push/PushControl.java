package bridavex.swiftconnection.push;

import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The utility class for registering push device tokens to the push server.
 */
public class PushControl
{
    /**
     * The time out of HTTP connection.
     */
    private final static int TIME_OUT = 15;

    /**
     * The builder of the communication service.
     */
    private OkHttpClient.Builder m_httpClient = new OkHttpClient.Builder();

    /**
     * The base URL of RESTfull. */
    private String m_baseUrl;

    /**
     * The caller can invoke Retrofit API by this service.
     */
    protected PushControlService m_service;

    /**
     * Class constructor.
     *
     * @param endpoint
     *      The URL Pattern of the endpoint.
     *      A URL pattern using P2P subdomain or virtual IP.
     *
     * @param username
     *      The user name.
     *
     * @param password
     *      The password.
     */
    protected PushControl(String endpoint, String username, String password) {
        // The service is built once here, and getService returns that same instance.
        createService(endpoint, username, password);
    }

    /**
     * Create an implemented service of Retrofit.
     *
     * @param endpoint
     *      The URL Pattern of the endpoint.
     *      A URL pattern using P2P subdomain or virtual IP.
     *
     * @param username
     *      The user name.
     *
     * @param password
     *      The password.
     *
     * @return
     *      The implemented instance of the service.
     */
    private PushControlService createService(String endpoint,
            String username, String password)
    {
        m_baseUrl = endpoint;

        // Retrofit rejects a base URL whose path does not end in "/", so the endpoint must end
        // with a slash.
        Retrofit.Builder builder =
                new Retrofit.Builder().baseUrl(m_baseUrl);

        // The credentials are encoded once and reused on every request, e.g. "user:pass" gives
        // "Basic dXNlcjpwYXNz". NO_WRAP keeps the value on one line, since a line break would
        // break the header.
        final String basic =
                "Basic " + Base64.encodeToString(
                        (username + ":" + password).getBytes(), Base64.NO_WRAP);
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // header() replaces any Authorization header already on the request instead of
                // adding a second one.
                Request.Builder builder = request.newBuilder()
                        .header("Authorization", basic)
                        .method(request.method(), request.body());

                request = builder.build();
                return chain.proceed(request);
            }
        };
        // Interceptors accumulate on this shared builder, so each createService call adds another
        // one.
        m_httpClient.addInterceptor(interceptor);

        // Connect, write and read each get their own 15 second limit.
        m_httpClient.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        m_httpClient.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        m_httpClient.readTimeout(TIME_OUT, TimeUnit.SECONDS);

        XmlMapper mapper = new XmlMapper();
        // Every request body starts with an XML declaration.
        mapper.enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION);
        // Properties that Jackson is configured to ignore do not cause response parsing to fail.
        mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        // Null fields are left out of request XML instead of being written as empty elements.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        Retrofit retrofit = builder
                .client(m_httpClient.build())
                .baseUrl(m_baseUrl)
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .build();

        m_service = retrofit.create(PushControlService.class);
        return m_service;
    }

    /**
     * Obtain an real implemented instance of the service of Retrofit API.
     *
     * @return
     *      The real implemented instance of the service of Retrofit API.
     */
    public PushControlService getService(){
        return m_service;
    }
}
