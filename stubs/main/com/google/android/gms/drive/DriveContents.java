// Stand-in for the old Google Drive Android API (see Drive): the contents of a file, read or written in memory and
// stored by commit (or by DriveFolder.createFile).
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class DriveContents {
	private final DriveId mId;
	private final byte[] mData;
	private final ByteArrayOutputStream mWritten = new ByteArrayOutputStream();

	DriveContents(DriveId id, byte[] data) {
		mId = id;
		mData = data;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(mData);
	}

	public OutputStream getOutputStream() {
		return mWritten;
	}

	byte[] written() {
		return mWritten.toByteArray();
	}

	/**
	 * changes is ignored and the contents stay usable after commit here; the library applies the
	 * metadata changes and closes the contents.
	 */
	public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changes) {
		DriveClient drive = client.getClient(Drive.CLIENT_KEY);
		Status status = drive.isConnected() ? Status.RESULT_SUCCESS : DriveApi.notConnected();
		if (status.isSuccess()) {
			try {
				drive.write(mId, written());
			} catch (IOException e) {
				status = new Status(CommonStatusCodes.ERROR, e.getMessage());
			}
		}
		return PendingResults.immediatePendingResult(status, client);
	}
}
