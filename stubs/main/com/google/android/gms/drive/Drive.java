// Stand-in for the old Google Drive Android API (com.google.android.gms.drive, no longer served). The user's Drive is
// a folder on this machine, named by the system property "gdrive.dir"; without it the Drive can't be reached and the
// connection fails. Drive.API plugs into the real GoogleApiClient of play-services-base.
package com.google.android.gms.drive;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;

public final class Drive {
	public static final Api.ClientKey<DriveClient> CLIENT_KEY = new Api.ClientKey<DriveClient>();

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Drive.API",
			new Api.AbstractClientBuilder<DriveClient, Api.ApiOptions.NoOptions>() {
				@Override
				@SuppressWarnings("deprecation")
				public DriveClient buildClient(Context context, Looper looper, ClientSettings settings,
						Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
						GoogleApiClient.OnConnectionFailedListener failed) {
					// The account in ClientSettings is not used here, so every client reaches the
					// one folder that gdrive.dir names; the library's client works on the
					// signed-in account's Drive.
					return new DriveClient(looper, callbacks);
				}
			}, CLIENT_KEY);

	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

	public static final DriveApi DriveApi = new DriveApi();

	private Drive() {
	}
}
