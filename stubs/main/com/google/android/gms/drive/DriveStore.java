// Part of the Google Drive stand-ins (see Drive): the user's Drive, the folder that the system property "gdrive.dir"
// names (unset or unusable: the Drive can't be reached). <id> holds a file's contents, <id>.meta its title, MIME type,
// star and creation time. The old Drive API's client (DriveClient) and the Drive REST v3 stand-in (stubs/test) share
// it, so both see one Drive.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class DriveStore {
	private final File mDir;

	private DriveStore(File dir) {
		mDir = dir;
	}

	/** The Drive, or null when it can't be reached. */
	public static DriveStore open() {
		String dir = System.getProperty("gdrive.dir");
		File store = dir == null ? null : new File(dir);
		return store != null && (store.isDirectory() || store.mkdirs()) ? new DriveStore(store) : null;
	}

	public synchronized byte[] read(String id) throws IOException {
		return Files.readAllBytes(new File(mDir, id).toPath());
	}

	public synchronized void write(String id, byte[] data) throws IOException {
		File file = new File(mDir, id);
		if (!file.exists())
			throw new IOException("no file " + id);
		Files.write(file.toPath(), data);
	}

	public synchronized String create(String title, String mimeType, boolean starred, byte[] data) throws IOException {
		String id = UUID.randomUUID().toString();
		Properties meta = new Properties();
		meta.setProperty("title", title);
		meta.setProperty("mimeType", mimeType);
		meta.setProperty("starred", Boolean.toString(starred));
		meta.setProperty("created", Long.toString(System.currentTimeMillis()));
		setMeta(id, meta);
		Files.write(new File(mDir, id).toPath(), data);
		return id;
	}

	/** The file's metadata; throws when there is no such file. */
	public synchronized Properties meta(String id) throws IOException {
		Properties meta = new Properties();
		try (InputStream in = new FileInputStream(new File(mDir, id + ".meta"))) {
			meta.load(in);
		}
		return meta;
	}

	public synchronized void setMeta(String id, Properties meta) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(mDir, id + ".meta"))) {
			meta.store(out, null);
		}
	}

	synchronized List<Metadata> list() throws IOException {
		List<Metadata> children = new ArrayList<Metadata>();
		File[] files = mDir.listFiles();
		if (files == null)
			throw new IOException("can't list " + mDir);
		for (File f : files) {
			if (!f.getName().endsWith(".meta"))
				continue;
			String id = f.getName().replaceAll("\\.meta$", "");
			Properties meta = meta(id);
			children.add(new Metadata(new DriveId(id), meta.getProperty("title"), Long.parseLong(meta.getProperty("created"))));
		}
		return children;
	}
}
