/*
 * One entry of a push-schedule list read from XML, with each property taken from the attribute
 * named in its annotation. Jackson creates it through the no-argument constructor and then sets
 * only the attributes present. The defaults filled there therefore stand in for any missing
 * attribute instead of null. It implements Serializable, so an item can be written with Java
 * serialization, and toString gives a summary of all fields for logging.
 */
package bridavex.swiftconnection.push.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * Attribute names and field types match the schedule fields of SetPushScheduling, so an item's
 * values can be copied across one by one.
 */
public class GetPushSchedulingResponseItem implements Serializable {

    /**
     * A fixed UID stops Java serialization from deriving one from the class shape; changing it
     * makes previously serialized items fail to deserialize.
     */
    private static final long serialVersionUID = 763949262L;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // ID
    @JacksonXmlProperty(isAttribute = true, localName = "ID")
    public Integer id;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Enable
    @JacksonXmlProperty(isAttribute = true, localName = "Enable")
    public Boolean enable;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Name
    @JacksonXmlProperty(isAttribute = true, localName = "Name")
    public String name;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Timer value begin
    @JacksonXmlProperty(isAttribute = true, localName = "Begin")
    public Long begin;
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Timer value end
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

    /**
     * Gives every field a non-null default: zero for the numbers, false for enable and an empty
     * string for name. An item parsed from XML without, say, a Motion attribute then has motion ==
     * 0, and unboxing it throws no NullPointerException.
     */
    public GetPushSchedulingResponseItem() {
        super();
        id = 0;
        enable = false;
        name = "";

        // The 0L literals are needed because begin and end are Long; a plain 0 would box to
        // Integer and not compile.
        begin = 0L;
        end = 0L;

        weekDay = 0;
        system = 0;
        vLoss = 0;
        motion = 0;
        sensor = 0;
        home = 0;
        night = 0;
        alarm = 0;
        rulesLine = 0;
        rulesField = 0;
        countingIn = 0;
        countingOut = 0;
        tamper = 0;
    }

    /**
     * Builds a comma-separated summary in field order. A default item prints as "id= 0, enable=
     * false, name= , begin= 0, end= 0, ..." with zeros for the remaining counters.
     */
    @Override
    public String toString() {
        StringBuffer y_buf = new StringBuffer();
        y_buf.append("id= " + id + ", ");
        y_buf.append("enable= " + enable + ", ");
        y_buf.append("name= " + name + ", ");

        y_buf.append("begin= " + begin + ", ");
        y_buf.append("end= " + end + ", ");

        y_buf.append("weekDay= " + weekDay + ", ");
        y_buf.append("system= " + system + ", ");
        y_buf.append("vLoss= " + vLoss + ", ");
        // Ends this part with a newline instead of a comma, so the output spans two lines, the
        // second starting at sensor.
        y_buf.append("motion= " + motion + "\n");
        y_buf.append("sensor= " + sensor + ", ");
        y_buf.append("home= " + home + ", ");
        y_buf.append("night= " + night + ", ");
        y_buf.append("alarm= " + alarm + ", ");
        y_buf.append("rulesLine= " + rulesLine + ", ");
        y_buf.append("rulesField= " + rulesField + ", ");
        y_buf.append("countingIn= " + countingIn + ", ");
        y_buf.append("countingOut= " + countingOut + ", ");
        // No separator follows tamper, the last field.
        y_buf.append("tamper= " + tamper);
        return y_buf.toString();
    }
}
