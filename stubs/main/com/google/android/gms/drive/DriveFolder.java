// Stand-in for the old Google Drive Android API (see Drive): a folder of the Drive (the store is flat: every file is
// in the root).
package com.google.android.gms.drive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveFolder {
	public interface DriveFileResult extends Result {
		DriveFile getDriveFile();
	}

	private final DriveId mId;

	DriveFolder(DriveId id) {
		mId = id;
	}

	public DriveId getDriveId() {
		return mId;
	}

	public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
		DriveClient drive = client.getClient(Drive.CLIENT_KEY);
		Status status = drive.isConnected() ? Status.RESULT_SUCCESS : DriveApi.notConnected();
		List<Metadata> children = new ArrayList<Metadata>();
		if (status.isSuccess()) {
			try {
				// Every file of the store comes back here, whatever folder this is; the library
				// lists only this folder's children.
				children = drive.list();
			} catch (IOException e) {
				status = new Status(CommonStatusCodes.ERROR, e.getMessage());
			}
		}
		final Status result = status;
		final MetadataBuffer buffer = new MetadataBuffer(children);
		return PendingResults.immediatePendingResult(new DriveApi.MetadataBufferResult() {
			public Status getStatus() { return result; }
			public MetadataBuffer getMetadataBuffer() { return buffer; }
		}, client);
	}

	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changes, DriveContents contents) {
		DriveClient drive = client.getClient(Drive.CLIENT_KEY);
		Status status = drive.isConnected() ? Status.RESULT_SUCCESS : DriveApi.notConnected();
		DriveFile file = null;
		if (status.isSuccess()) {
			try {
				// The new file goes into the flat store whatever folder this is, unlike the
				// library, which puts it in this folder.
				file = new DriveFile(drive.create(changes, contents.written()));
			} catch (IOException e) {
				status = new Status(CommonStatusCodes.ERROR, e.getMessage());
			}
		}
		final Status result = status;
		final DriveFile created = file;
		return PendingResults.immediatePendingResult(new DriveFileResult() {
			public Status getStatus() { return result; }
			public DriveFile getDriveFile() { return created; }
		}, client);
	}
}
