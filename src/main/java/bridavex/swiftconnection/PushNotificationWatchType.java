/*
 * Turns the "type" text of a push notification into one of three int codes. Anything unknown maps
 * to NONE.
 */
package bridavex.swiftconnection;

/**
 * How a push notification is to be watched: its "type" ("live" or "playback") as the NType the main screen reads
 * (2 live, 3 playback; 0 none).
 */
public class PushNotificationWatchType {
	public static final int NONE = 0, LIVE = 2, PLAYBACK = 3;

	private int mType = NONE;

	public PushNotificationWatchType() {
	}

	public PushNotificationWatchType(String type) {
		parse(type);
	}

	public void parse(String type) {
		// The match ignores case; null or any other text gives NONE.
		if ("live".equalsIgnoreCase(type))
			mType = LIVE;
		else if ("playback".equalsIgnoreCase(type))
			mType = PLAYBACK;
		else
			mType = NONE;
	}

	public int getType() {
		return mType;
	}

	@Override
	public String toString() {
		// Gives the lowercase name of the parsed type, so "LIVE" reads back as "live".
		return mType == LIVE ? "live" : mType == PLAYBACK ? "playback" : "none";
	}
}
