// Stand-in for the old Google Drive Android API (see Drive): the Api.Client that "connects" to the user's Drive
// (DriveStore, a folder on this machine) and reaches its files.
package com.google.android.gms.drive;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.FileDescriptor;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

public class DriveClient implements Api.Client {
	private final Handler mHandler;
	private final GoogleApiClient.ConnectionCallbacks mCallbacks;
	private volatile DriveStore mStore;
	private volatile boolean mConnecting, mConnected;

	DriveClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
		mHandler = new Handler(looper);
		mCallbacks = callbacks;
	}

	@Override
	public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
		mConnecting = true;
		// No binding to Google Play services happens here: connecting succeeds at once when
		// DriveStore opens and fails with NETWORK_ERROR when it doesn't.
		DriveStore store = DriveStore.open();
		final ConnectionResult result;
		if (store != null) {
			mStore = store;
			result = ConnectionResult.RESULT_SUCCESS;
		} else {
			mConnecting = false;
			result = new ConnectionResult(ConnectionResult.NETWORK_ERROR);
		}
		mHandler.post(new Runnable() {
			public void run() {
				callbacks.onReportServiceBinding(result);
			}
		});
	}

	@Override
	public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
		// The library's client fetches its service from Google Play services at this step; here it
		// is only marked connected.
		mConnected = true;
		mConnecting = false;
		mHandler.post(new Runnable() {
			public void run() {
				mCallbacks.onConnected(null);
			}
		});
	}

	@Override public void disconnect() { mConnected = false; mConnecting = false; }
	@Override public void disconnect(String reason) { disconnect(); }
	@Override public boolean isConnected() { return mConnected; }
	@Override public boolean isConnecting() { return mConnecting; }
	@Override public int getMinApkVersion() { return 0; }
	@Override public Intent getSignInIntent() { return null; }
	@Override public IBinder getServiceBrokerBinder() { return null; }
	@Override public String getEndpointPackageName() { return "com.google.android.gms"; }
	@Override public String getLastDisconnectMessage() { return null; }
	@Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
	@Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
	@Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
	@Override public boolean providesSignIn() { return false; }
	@Override public boolean requiresAccount() { return false; }
	/**
	 * False here, though the library's Drive client works only through Google Play services.
	 */
	@Override public boolean requiresGooglePlayServices() { return false; }
	@Override public boolean requiresSignIn() { return false; }
	@Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
	@Override public Feature[] getRequiredFeatures() { return new Feature[0]; }

	// --- the store ---

	byte[] read(DriveId id) throws IOException {
		return mStore.read(id.getResourceId());
	}

	void write(DriveId id, byte[] data) throws IOException {
		mStore.write(id.getResourceId(), data);
	}

	DriveId create(MetadataChangeSet changes, byte[] data) throws IOException {
		return new DriveId(mStore.create(changes.mTitle, changes.mMimeType, changes.mStarred, data));
	}

	List<Metadata> list() throws IOException {
		return mStore.list();
	}
}
