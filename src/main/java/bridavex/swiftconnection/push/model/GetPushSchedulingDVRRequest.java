/*
 * XML request whose DVR root element carries one GetPushScheduling child element, held in value,
 * alongside the members inherited from PushRequest.
 */
package bridavex.swiftconnection.push.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import bridavex.swiftconnection.push.model.base.PushRequest;

@JacksonXmlRootElement(localName = "DVR")
public class GetPushSchedulingDVRRequest extends PushRequest {


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // GetPushScheduling
    @JacksonXmlProperty(localName = "GetPushScheduling")
    public GetPushScheduling value;

}
