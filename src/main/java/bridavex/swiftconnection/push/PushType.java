/*
 * Push providers; fromInteger maps 0 to GOOGLE, 1 to BAIDU and any other int to null.
 */
package bridavex.swiftconnection.push;

public enum PushType {
    GOOGLE, BAIDU;

    public static PushType fromInteger(int p_value) {
        switch (p_value) {
            case 0:
                return GOOGLE;
            case 1:
                return BAIDU;
        }
        return null;
    }

}
