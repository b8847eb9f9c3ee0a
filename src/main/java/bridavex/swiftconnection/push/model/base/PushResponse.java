/*
 * Jackson XML binding for a response whose root element is DVR, exposing only its Platform
 * attribute as a public field.
 */
package bridavex.swiftconnection.push.model.base;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName = "DVR")
public class PushResponse {

    @JacksonXmlProperty(isAttribute = true, localName = "Platform")
    public String platform;

}
