// Stand-in for the old Google Drive Android API (see Drive): what the Drive knows of a file.
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
	private final DriveId mId;
	private final String mTitle;
	private final long mCreated;

	Metadata(DriveId id, String title, long created) {
		mId = id;
		mTitle = title;
		mCreated = created;
	}

	public DriveId getDriveId() { return mId; }
	public String getTitle() { return mTitle; }
	public Date getCreatedDate() { return new Date(mCreated); }
	/**
	 * Always false here; the library reports the file's trash state.
	 */
	public boolean isTrashed() { return false; }
	public boolean isDataValid() { return true; }
}
