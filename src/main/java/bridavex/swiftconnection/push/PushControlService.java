/*
 * Retrofit interface for reading and writing push schedules. Both calls POST to the same path with
 * the same XML form headers, so only the request body type tells the get command from the set
 * command.
 */
package bridavex.swiftconnection.push;

import bridavex.swiftconnection.push.model.GetPushSchedulingDVRRequest;
import bridavex.swiftconnection.push.model.GetPushSchedulingDVRResponse;
import bridavex.swiftconnection.push.model.SetPushSchedulingDVRRequest;
import bridavex.swiftconnection.push.model.SetPushSchedulingDVRResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * This interface defines structure for push scheduling getting&settings service.
 */
public interface PushControlService {

  /**
   * Returns the schedule list for the device token in the request.
   */
  @Headers({
      "Content-Disposition:form-data;name=\"datafile\";filename=command.xml",
      "Content-Type:text/xml"
  })
  @POST("/dvr/cmd")
  Call<GetPushSchedulingDVRResponse> getPushScheduling(@Body GetPushSchedulingDVRRequest body);


  @Headers({
      "Content-Disposition:form-data;name=\"datafile\";filename=command.xml",
      "Content-Type:text/xml"
  })
  @POST("/dvr/cmd")
  Call<SetPushSchedulingDVRResponse> setPushScheduling(@Body SetPushSchedulingDVRRequest body);
}
