// Stand-in for the old Google Drive Android API (see Drive): the Api.Client that "connects" to the folder that holds
// the user's Drive, and that folder's files (<id> holds the contents, <id>.meta the title, MIME type, star and
// creation time).
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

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
	private volatile File mStore;
	private volatile boolean mConnecting, mConnected;

	DriveClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
		mHandler = new Handler(looper);
		mCallbacks = callbacks;
	}

	@Override
	public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
		mConnecting = true;
		String dir = System.getProperty("gdrive.dir");
		File store = dir == null ? null : new File(dir);
		final ConnectionResult result;
		if (store != null && (store.isDirectory() || store.mkdirs())) {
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
	@Override public boolean requiresGooglePlayServices() { return false; }
	@Override public boolean requiresSignIn() { return false; }
	@Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
	@Override public Feature[] getRequiredFeatures() { return new Feature[0]; }

	// --- the store ---

	synchronized byte[] read(DriveId id) throws IOException {
		return Files.readAllBytes(new File(mStore, id.getResourceId()).toPath());
	}

	synchronized void write(DriveId id, byte[] data) throws IOException {
		File file = new File(mStore, id.getResourceId());
		if (!file.exists())
			throw new IOException("no file " + id);
		Files.write(file.toPath(), data);
	}

	synchronized DriveId create(MetadataChangeSet changes, byte[] data) throws IOException {
		DriveId id = new DriveId(UUID.randomUUID().toString());
		Properties meta = new Properties();
		meta.setProperty("title", changes.mTitle);
		meta.setProperty("mimeType", changes.mMimeType);
		meta.setProperty("starred", Boolean.toString(changes.mStarred));
		meta.setProperty("created", Long.toString(System.currentTimeMillis()));
		try (OutputStream out = new FileOutputStream(new File(mStore, id.getResourceId() + ".meta"))) {
			meta.store(out, null);
		}
		Files.write(new File(mStore, id.getResourceId()).toPath(), data);
		return id;
	}

	synchronized List<Metadata> list() throws IOException {
		List<Metadata> children = new ArrayList<Metadata>();
		File[] files = mStore.listFiles();
		if (files == null)
			throw new IOException("can't list " + mStore);
		for (File f : files) {
			if (!f.getName().endsWith(".meta"))
				continue;
			Properties meta = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				meta.load(in);
			}
			children.add(new Metadata(new DriveId(f.getName().replaceAll("\\.meta$", "")), meta.getProperty("title"),
					Long.parseLong(meta.getProperty("created"))));
		}
		return children;
	}
}
