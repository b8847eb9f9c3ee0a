/*
 * Wraps a Drive service in Tasks. Every call is submitted to one single-thread executor, so calls
 * run one at a time in the order they were made. A thrown exception becomes the Task's failure
 * instead of reaching the caller's thread. Results come back as the new file id, or as a (name,
 * text) pair whose text is decoded by readAll.
 */
package bridavex.swiftconnection.drive;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive REST v3 calls for DriveActivity, each run off the main thread as a Task: create, read and write a text file
 * in the user's Drive root, and read a file picked through the Storage Access Framework.
 */
public class DriveServiceHelper {
    private static final String TEXT = "text/plain";
    /**
     * One worker thread, so a saveFile queued after createFile starts only once the file exists.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /** Creates an empty text file in the root; yields its id. */
    public Task<String> createFile(String name) {
        return Tasks.call(mExecutor, () -> {
            // "root" is Drive's alias for the root folder of the signed-in account.
            File metadata = new File().setParents(Collections.singletonList("root")).setMimeType(TEXT).setName(name);
            File file = mDriveService.files().create(metadata).execute();
            // A null result fails the Task with an IOException instead of yielding a null id.
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }
            return file.getId();
        });
    }

    /** Yields the file's name and text. */
    public Task<Pair<String, String>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            // Two requests are made: the first fetches the metadata for the name, and the second
            // downloads the media content itself.
            File metadata = mDriveService.files().get(fileId).execute();
            // try-with-resources closes the download stream even if reading throws.
            try (InputStream in = mDriveService.files().get(fileId).executeMediaAsInputStream()) {
                return Pair.create(metadata.getName(), readAll(in));
            }
        });
    }

    /** Replaces the file's name and text. */
    public Task<Void> saveFile(String fileId, String name, String content) {
        return Tasks.call(mExecutor, () -> {
            // The metadata carries only the new name, and the media content replaces the whole
            // text.
            File metadata = new File().setName(name);
            ByteArrayContent mediaContent = ByteArrayContent.fromString(TEXT, content);
            mDriveService.files().update(fileId, metadata, mediaContent).execute();
            // A Callable for Task<Void> must still return a value, so it returns null.
            return null;
        });
    }

    /** The Storage Access Framework picker for a text file. */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream, which
        // openFileUsingStorageAccessFramework relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TEXT);
        return intent;
    }

    /** Yields the picked file's display name and text. */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name;
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                // A null cursor, or one with no rows, fails the Task with an IOException before
                // any content is read.
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }
            try (InputStream in = contentResolver.openInputStream(uri)) {
                return Pair.create(name, readAll(in));
            }
        });
    }

    /**
     * Reads the stream to its end and then decodes all bytes as UTF-8 at once, so a multi-byte
     * character split across two 8 KB reads is still decoded correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
