// Stand-in for the old Google Drive Android API (see Drive): a listing's entries.
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {
	private final List<Metadata> mItems;

	MetadataBuffer(List<Metadata> items) {
		mItems = items;
	}

	public int getCount() { return mItems.size(); }
	public Metadata get(int index) { return mItems.get(index); }
	/**
	 * Does nothing here; the library's buffer frees its data when closed.
	 */
	public void close() { }
}
