// Stand-in for the old Google Drive Android API (see Drive): a file's id in the Drive.
package com.google.android.gms.drive;

public class DriveId {
	private final String mResourceId;

	DriveId(String resourceId) {
		mResourceId = resourceId;
	}

	public String getResourceId() {
		return mResourceId;
	}

	@Override
	public String toString() {
		return "DriveId:" + mResourceId;
	}
}
