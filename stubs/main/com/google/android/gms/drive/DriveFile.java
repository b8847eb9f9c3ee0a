// Stand-in for the old Google Drive Android API (see Drive): a file of the Drive.
package com.google.android.gms.drive;

import java.io.IOException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile {
	public static final int MODE_READ_ONLY = 268435456;
	public static final int MODE_WRITE_ONLY = 536870912;

	public interface DownloadProgressListener {
		void onProgress(long bytesDownloaded, long bytesExpected);
	}

	private final DriveId mId;

	DriveFile(DriveId id) {
		mId = id;
	}

	public DriveId getDriveId() {
		return mId;
	}

	/** Read-only contents hold the file's bytes; write-only contents start empty and replace them on commit. */
	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
		// The listener is never called here; the library reports download progress through it.
		DriveClient drive = client.getClient(Drive.CLIENT_KEY);
		if (!drive.isConnected())
			return DriveApi.contentsResult(client, DriveApi.notConnected(), null);
		try {
			byte[] data = drive.read(mId);
			return DriveApi.contentsResult(client, Status.RESULT_SUCCESS,
					new DriveContents(mId, mode == MODE_READ_ONLY ? data : new byte[0]));
		} catch (IOException e) {
			return DriveApi.contentsResult(client, new Status(CommonStatusCodes.ERROR, e.getMessage()), null);
		}
	}
}
