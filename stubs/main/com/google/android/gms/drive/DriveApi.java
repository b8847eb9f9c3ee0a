// Stand-in for the old Google Drive Android API (see Drive): the entry points and their results.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
	public interface DriveContentsResult extends Result {
		DriveContents getDriveContents();
	}

	public interface MetadataBufferResult extends Result {
		MetadataBuffer getMetadataBuffer();
	}

	static final DriveId ROOT = new DriveId("root");

	DriveApi() {
	}

	public DriveFolder getRootFolder(GoogleApiClient client) {
		return new DriveFolder(ROOT);
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(id);
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id);
	}

	/** Empty contents for a new file. */
	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		DriveClient drive = client.getClient(Drive.CLIENT_KEY);
		// The result is ready at once here; the library's calls complete later, after Google Play
		// services answers.
		return contentsResult(client, drive.isConnected() ? Status.RESULT_SUCCESS : notConnected(),
				new DriveContents(null, new byte[0]));
	}

	static Status notConnected() {
		return new Status(CommonStatusCodes.API_NOT_CONNECTED);
	}

	static PendingResult<DriveContentsResult> contentsResult(GoogleApiClient client, final Status status,
			final DriveContents contents) {
		return PendingResults.immediatePendingResult(new DriveContentsResult() {
			public Status getStatus() { return status; }
			public DriveContents getDriveContents() { return status.isSuccess() ? contents : null; }
		}, client);
	}
}
