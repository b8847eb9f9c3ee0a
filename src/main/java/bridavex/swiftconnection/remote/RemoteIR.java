/*
 * Sends IR remote commands to the DVR: each IRCommand becomes "ir:<code>" and goes out as an
 * asynchronous request through the service built by RemoteControl.
 */
package bridavex.swiftconnection.remote;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteIR extends RemoteControl {

    public RemoteIR(String baseUrl, String user, String password) {
        super(baseUrl, user, password);
    }

    /**
     * Decimal text, e.g. _5 with code 89 gives "ir:89".
     */
    private String toCommand(int code) {
        return "ir:" + Integer.toString(code);
    }

    /**
     * Returns at once; the request runs on OkHttp's dispatcher and both its success and failure
     * are ignored, so callers get no signal whether the DVR acted. Null throws before any request
     * is made.
     */
    public void send(IRCommand command) {
        if (command == null) {
            throw new NullPointerException("command NULL");
        }

        switch (command) {
            case Record:
            case Lock:
            case _1:
            case _2:
            case _3:
            case _4:
            case _5:
            case _6:
            case _7:
            case _8:
            case _9:
            case _0:
            case _l0Plus:
            case MenuPause:
            case Escape:
            case UpSlow:
            case DownStop:
            case LeftRewind:
            case RightForward:
            case EnterMode:
            case Play:
            case Preset:
            case PIP:
            case OSD:
            case Auto:
            case IrisOpen:
            case Zoom:
            case PTZ:
            case Tour:
            case IrisClose:
            case _2x2:
            case _3x3:
            case _13ch:
            case _4x4:
            case Mute:
                m_service.request(toCommand(command.getCode())).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
                break;
            // Every current IRCommand constant has a case above, so this runs only for constants
            // added later without one.
            default:
                throw new RuntimeException("not supported command: " + command.getCode());
        }
    }
}
