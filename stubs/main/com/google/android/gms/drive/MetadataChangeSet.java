// Stand-in for the old Google Drive Android API (see Drive): the metadata a new file gets.
package com.google.android.gms.drive;

public class MetadataChangeSet {
	final String mTitle, mMimeType;
	final boolean mStarred;

	MetadataChangeSet(String title, String mimeType, boolean starred) {
		mTitle = title;
		mMimeType = mimeType;
		mStarred = starred;
	}

	public static class Builder {
		private String mTitle = "", mMimeType = "application/octet-stream";
		private boolean mStarred;

		public Builder setTitle(String title) { mTitle = title; return this; }
		public Builder setMimeType(String mimeType) { mMimeType = mimeType; return this; }
		public Builder setStarred(boolean starred) { mStarred = starred; return this; }
		public MetadataChangeSet build() { return new MetadataChangeSet(mTitle, mMimeType, mStarred); }
	}
}
