/*
 * Builds the integers that RemoteMouse sends as mouse commands, each packing a begin code, an X
 * byte, a Y byte and an end code into one int, high byte first. Clicks use zero for begin, X and
 * Y, with the click code at the bottom; moves use begin code 1 to start and 0 to stop, with the
 * direction's X and Y bytes. Null input throws NullPointerException, and Direction.None is
 * refused.
 */
package bridavex.swiftconnection.remote;

public class MouseCommand {

    private static final int BeginCode_Start = 1;
    private static final int BeginCode_End = 0;

    public static int click(MouseClick clickType) {
        if (clickType == null) throw new NullPointerException("clickType NULL");

        switch (clickType) {
            case LeftClick:
            case RightClick:
            case MiddleClick:
            case LeftDoubleClick:
                // Тип 0. Endcode: 1 – левая; 2 – правая; 4 – средняя; 7 – двойной клик левой
                return compose(0, 0, 0, clickType.getCode());
            default:
                throw new RuntimeException("not supported click: " + clickType.getCode());
        }
    }

    public static int moveDirectionStart(Direction direction) {
        if (direction == null) throw new NullPointerException("direction NULL");

        switch(direction ) {
            case Up:
            case Down:
            case Left:
            case LeftUp:
            case LeftDown:
            case Right:
            case RightUp:
            case RightDown:
                return compose(BeginCode_Start, direction.getCodeX(), direction.getCodeY(), 0);
            // Direction.None lands here, so the idle marker is never packed into a move.
            default:
                throw new RuntimeException("unsupported direction: " + direction.name());
        }
    }

    public static int moveDirectionEnd(Direction direction) {
        if (direction == null) throw new NullPointerException("direction NULL");

        switch(direction ) {
            case Up:
            case Down:
            case Left:
            case LeftUp:
            case LeftDown:
            case Right:
            case RightUp:
            case RightDown:
                return compose(BeginCode_End, direction.getCodeX(), direction.getCodeY(), 0);
            default:
                throw new RuntimeException("unsupported direction: " + direction.name());
        }
    }

    /**
     * Every value passed in is 0 to 0xFF, so each part stays in its own byte and the additions act
     * like bitwise OR. Example: moveDirectionStart(Right) gives (1<<24)+(1<<16) = 16842752;
     * moveDirectionEnd(Down) gives 0xFF<<8 = 65280.
     */
    private static int compose(int beginCode, int x, int y, int end) {
        return
                (beginCode << 24) +
                        (x << 16) +
                        (y << 8) +
                        end;
    }

}
