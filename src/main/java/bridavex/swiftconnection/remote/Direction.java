/*
 * Eight compass directions plus None, each carrying an X and a Y byte that MouseCommand packs into
 * a move code; Up and Down differ only in Y, Left and Right only in X.
 */
package bridavex.swiftconnection.remote;

public enum Direction {
    Up (0, 0x01),
    Down(0, 0xFF),
    Left(0xFF, 0),
    LeftUp(0xFF, 0x01),
    LeftDown(0xFF, 0xFF),
    Right(0x01, 0),
    RightUp(0x01, 0x01),
    RightDown(0x01, 0xFF),

    /**
     * None is the idle marker used by RemoteMousePage; MouseCommand rejects it, so its codes are
     * never sent.
     */
    None(10,  0xa0),
    ;

    private int m_codeX;
    private int m_codeY;

    Direction(int codeX, int codeY) {
        m_codeX = codeX;
        m_codeY = codeY;
    }

    public int getCodeX() {
        return m_codeX;
    }

    public int getCodeY() {
        return m_codeY;
    }

}
