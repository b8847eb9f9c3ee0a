/*
 * XML reply read by Jackson from a DVR root element. Its GetPushSchedulingResponse child binds to
 * value, alongside the members inherited from PushResponse, and value stays null when that child
 * is absent.
 */
package bridavex.swiftconnection.push.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import bridavex.swiftconnection.push.model.base.PushResponse;

@JacksonXmlRootElement(localName = "DVR")
public class GetPushSchedulingDVRResponse extends PushResponse {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // GetPushSchedulingResponse
    @JacksonXmlProperty(localName = "GetPushSchedulingResponse")
    public GetPushSchedulingResponse value;

}
