/*
 * Body of a request that sets one push-schedule entry, carrying the device token, push type and
 * edit type, followed by the schedule fields. Every property is an XML attribute. The schedule
 * attributes from ID to Tamper share names and types with GetPushSchedulingResponseItem, so an
 * entry read back can be copied field by field into this object. SetPushSchedulingDVRRequest and
 * SetPushScedulingRequest both hold it as the child of a DVR root element.
 */
package bridavex.swiftconnection.push.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * This root name applies only when the object is written on its own. Inside a DVR request, Jackson
 * names the element after the holding property, which is also SetPushScheduling, so both cases
 * give the same tag. No constructor sets defaults, so every field starts null, unlike in
 * GetPushSchedulingResponseItem. No inclusion annotation is present, so the mapper's settings
 * decide whether null attributes are written. deviceToken, pushType and editType are free strings,
 * and no value is checked here.
 */
@JacksonXmlRootElement(localName = "SetPushScheduling")
public class SetPushScheduling {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Device Token
    @JacksonXmlProperty(isAttribute = true, localName = "DeviceToken")
    public String deviceToken;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Push Type
    @JacksonXmlProperty(isAttribute = true, localName = "PushType")
    public String pushType;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Edit Type
    @JacksonXmlProperty(isAttribute = true, localName = "EditType")
    public String editType;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Id
    @JacksonXmlProperty(isAttribute = true, localName = "ID")
    public Integer id;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Enable
    @JacksonXmlProperty(isAttribute = true, localName = "Enable")
    public Boolean enable;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // name
    @JacksonXmlProperty(isAttribute = true, localName = "Name")
    public String name;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // begin
    @JacksonXmlProperty(isAttribute = true, localName = "Begin")
    public Long begin;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // end
    @JacksonXmlProperty(isAttribute = true, localName = "End")
    public Long end;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // week day
    @JacksonXmlProperty(isAttribute = true, localName = "WeekDay")
    public Integer weekDay;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // system
    @JacksonXmlProperty(isAttribute = true, localName = "System")
    public Integer system;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // v loss
    @JacksonXmlProperty(isAttribute = true, localName = "VLoss")
    public Integer vLoss;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // motion
    @JacksonXmlProperty(isAttribute = true, localName = "Motion")
    public Integer motion;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // sensor
    @JacksonXmlProperty(isAttribute = true, localName = "Sensor")
    public Integer sensor;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // home
    @JacksonXmlProperty(isAttribute = true, localName = "Home")
    public Integer home;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // night
    @JacksonXmlProperty(isAttribute = true, localName = "Night")
    public Integer night;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // alarm
    @JacksonXmlProperty(isAttribute = true, localName = "Alarm")
    public Integer alarm;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // rules line
    @JacksonXmlProperty(isAttribute = true, localName = "RulesLine")
    public Integer rulesLine;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // rules field
    @JacksonXmlProperty(isAttribute = true, localName = "RulesField")
    public Integer rulesField;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // counting in
    @JacksonXmlProperty(isAttribute = true, localName = "CountingIn")
    public Integer countingIn;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // counting out
    @JacksonXmlProperty(isAttribute = true, localName = "CountingOut")
    public Integer countingOut;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // tamper
    @JacksonXmlProperty(isAttribute = true, localName = "Tamper")
    public Integer tamper;
}
