/*
 * Both calls GET the DVR root with the command string as query parameter f, sent unescaped because
 * encoded = true.
 */
package bridavex.swiftconnection.remote;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RemoteControlService {

    @GET("/")
    Call<Void> mouse(@Query(value = "f", encoded = true) String url);

    @GET("/")
    Call<Void> request(@Query(value = "f", encoded = true) String url);

}
