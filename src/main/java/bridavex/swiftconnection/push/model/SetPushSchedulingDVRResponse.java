/*
 * XML reply with a DVR root, read by Jackson; its SetPushSchedulingResponse child element binds to
 * value, alongside the members inherited from PushResponse.
 */
package bridavex.swiftconnection.push.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import bridavex.swiftconnection.push.model.base.PushResponse;

@JacksonXmlRootElement(localName = "DVR")
public class SetPushSchedulingDVRResponse extends PushResponse{

    // SetPushSchedulingResponse
    @JacksonXmlProperty(localName = "SetPushSchedulingResponse")
    public SetPushSchedulingResponse value;
}
