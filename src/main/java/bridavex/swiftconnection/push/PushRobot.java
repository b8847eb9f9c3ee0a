/*
 * Factory that maps a push type to its client: GOOGLE builds an FCMPush on the activity, while
 * null or any other type yields null.
 */
package bridavex.swiftconnection.push;

import androidx.appcompat.app.AppCompatActivity;

public class PushRobot {

    public static PushMan NewInstance(AppCompatActivity p_context, PushType p_type) {
        if(p_type == null) return null;

        PushMan y_pushMan = null;

        switch (p_type) {
            case GOOGLE:
                y_pushMan = new FCMPush(p_context);
                break;
            default:
                y_pushMan = null;
                break;
        }

        return y_pushMan;

    }

}
