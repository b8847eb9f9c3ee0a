/*
 * Mouse button actions whose code becomes the lowest byte of a click command built by
 * MouseCommand.click.
 */
package bridavex.swiftconnection.remote;

public enum MouseClick {
    LeftClick (1),
    RightClick(2),
    MiddleClick(4),
    LeftDoubleClick(7),
    ;

    private int m_code;

    MouseClick(int code) {
        m_code = code;
    }

    public int getCode() {
        return m_code;
    }
}
