/*
 * Buttons of the IR remote page, each with an integer code that RemoteIR sends in decimal as
 * "ir:<code>". The codes do not follow the constants' order, so ordinal() cannot stand in for
 * getCode().
 */
package bridavex.swiftconnection.remote;

public enum IRCommand {

    Record(0x0b),
    Lock(0x0c),
    _1(31),
    _2(28),
    _3(29),
    _4(26),
    _5(89),
    _6(64),
    _7(22),
    _8(70),
    _9(25),
    _0(13),
    _l0Plus(75),

    MenuPause(95),
    Escape(79),
    UpSlow(91),
    DownStop(92),           // STOP
    LeftRewind(94),
    RightForward(78),

    EnterMode(90),
    Play(87),               // PLAY
    Preset(86),             // PRESET
    PIP(65),                // PIP
    OSD(82),
    Auto(5),
    IrisOpen(2),
    Zoom(74),
    PTZ(83),
    Tour(0),
    IrisClose(84),
    _2x2(93),               // FOUR CH
    _3x3(77),               // NINE CH
    _13ch(85),              // 13ch
    _4x4(6),                // 16ch

    Mute(1),
    ;

    private int m_code;

    IRCommand(int code) {
        m_code = code;
    }

    public int getCode() {
        return m_code;
    }
}
