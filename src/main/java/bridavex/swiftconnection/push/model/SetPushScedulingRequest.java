/*
 * XML request with a DVR root holding one SetPushScheduling child in valje. Unlike
 * SetPushSchedulingDVRRequest, it does not extend PushRequest and inherits no members.
 */
package bridavex.swiftconnection.push.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName = "DVR")
public class SetPushScedulingRequest {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // SetPushScheduling
    @JacksonXmlProperty(localName = "SetPushScheduling")
    public SetPushScheduling valje;

}
