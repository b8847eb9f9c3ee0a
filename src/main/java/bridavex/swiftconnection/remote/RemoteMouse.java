/*
 * Sends virtual mouse commands to the DVR: MouseCommand builds the integer, toCommand turns it
 * into "mouse:<decimal>", and the request is queued asynchronously with its outcome ignored. A
 * move is sent as a start and later an end; RemoteMousePage pairs each moveStart with a moveEnd.
 */
package bridavex.swiftconnection.remote;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteMouse extends RemoteControl {

    public RemoteMouse(String baseUrl, String user, String password) {
        super(baseUrl, user, password);
    }

    /**
     * E.g. moveStart(Right) yields "mouse:16842752" and click(LeftClick) yields "mouse:1".
     */
    private String toCommand(int code) {
        return "mouse:" + Integer.toString(code);
    }

    /**
     * Null or Direction.None throws from MouseCommand before any request is queued.
     */
    public void moveStart(Direction direction) {
        m_service.mouse(toCommand(MouseCommand.moveDirectionStart(direction))).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    public void moveEnd(Direction direction) {
        m_service.mouse(toCommand(MouseCommand.moveDirectionEnd(direction))).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    public void click(MouseClick click) {
        m_service.mouse(toCommand(MouseCommand.click(click))).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }
}
