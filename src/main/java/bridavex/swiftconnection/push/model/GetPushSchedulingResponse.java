package bridavex.swiftconnection.push.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////////////////
// GetPushSchedulingResponse
///////////////////////////////////////////////////////////////////////////////////////////////////

@JacksonXmlRootElement(localName = "GetPushSchedulingResponse")
public class GetPushSchedulingResponse {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Return
    @JacksonXmlProperty(isAttribute = true, localName = "Return")
    public Integer returnCode;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Count
    @JacksonXmlProperty(isAttribute = true, localName = "Count")
    public Integer count;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // List Of GetPushSchedulingResponseItem
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "Item")
    public List<GetPushSchedulingResponseItem> itemList;

}
