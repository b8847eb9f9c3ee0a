/*
 * Result of a set-schedule request, read from a single Return attribute.
 */
package bridavex.swiftconnection.push.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName = "SetPushSchedulingResponse")
public class SetPushSchedulingResponse {

    /**
     * Boxed, so it stays null when the attribute is missing.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "Return")
    public Integer returnCode;
}
