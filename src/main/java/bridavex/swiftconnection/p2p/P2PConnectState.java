package bridavex.swiftconnection.p2p;

/**
 * P2p connecting states.
 *
 */
public enum P2PConnectState
{
    /** Unknown(no connect yet) state. */
    NONE,

    /** Connection establishing state. */
    CONNECTING,

    /** Connection established state. */
    CONNECTED,

    /** Connecion stopping state. */
    DISCONNECTING,

    /** Connection stopped state. */
    DISCONNECTED
}
