/*
 * Signs in to Google with the Drive file scope, builds a DriveServiceHelper from the account, and
 * then offers import or export through DriveOptionFragment. Export writes DriveMan's DVR list into
 * one Drive file whose id ExportPreference remembers, creating a new file when no id is stored or
 * the stored URI will not open. Import reads the remembered file, or a file the user picks when
 * none is stored, parses it with DriveMan, imports the items and returns DVRHosts.IMPORT. Errors
 * are shown with AlertFragment, which closes this activity.
 */
package bridavex.swiftconnection.drive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;
import java.util.List;

import bridavex.swiftconnection.R;
import bridavex.swiftconnection.dvr.DVRHosts;

/**
 * Imports and exports the DVR list through Google Drive.
 */
public class DriveActivity extends AppCompatActivity implements DriveOptionFragment.DriveOptionListener {
    private static final String TAG = "__DriveActivity__";

    /**
     * Request codes that onActivityResult matches to tell which launched activity has returned.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_CREATOR = 2;
    private static final int REQUEST_CODE_OPENER = 3;

    /**
     * Stays null until the sign-in success callback sets it, and the import, export, read and
     * write paths return early while it is null.
     */
    private DriveServiceHelper mDriveServiceHelper = null;
    private View m_progressBar;
    private DriveMan m_driveMan;
    /**
     * Persists the export file id between runs, either a Drive file id from createFile or a
     * document URI string.
     */
    private ExportPreference m_exportPreference;
    /**
     * Used both as the name when creating the export file and when saving to it.
     */
    private String exportFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive);

        m_progressBar = findViewById(R.id.progressBar);

        m_driveMan = new DriveMan(this);
        m_exportPreference = new ExportPreference(this);
        exportFileName = getResources().getString(R.string.driveExportFileName);
    }

    /**
     * Start sign in activity, unless signed in already.
     */
    @Override
    public void onStart() {
        // Returning from the file picker finds the Drive service there and does not sign in again.
        super.onStart();
        // Shown on every start; onActivityResult and the error and success handlers hide it again.
        m_progressBar.setVisibility(View.VISIBLE);
        if (mDriveServiceHelper == null)
            signIn();
    }

    /**
     * Start sign in activity.
     */
    private void signIn() {
        Log.i(TAG, "[signIn]");

        // DRIVE_FILE grants access only to files this app creates or the user opens with it, and
        // handleSignInResult builds the credential with the same scope.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Null means there were no DVRs to export; any other exception is an export or network error.
     */
    private void showExportError(@Nullable Exception e) {
        m_progressBar.setVisibility(View.INVISIBLE);
        // API_NOT_CONNECTED gets the network message, while any other ApiException or non-null
        // exception gets the generic export message.
        if (e instanceof ApiException) {
            ApiException ea = (ApiException)e;
            int code = ea.getStatusCode();

            Log.e(TAG, "[showExportError] " + code + ", " + ea.getMessage());
            if (code == CommonStatusCodes.API_NOT_CONNECTED) {
                showAlertFragment(getResources().getString(R.string.gdrive), getResources().getString(R.string.networkerr));
            } else {
                showAlertFragment(getResources().getString(R.string.gdrive), getResources().getString(R.string.exporterr));
            }
        } else {
            showAlertFragment(getResources().getString(R.string.gdrive), getResources().getString(e == null ? R.string.exporterr_nodvr : R.string.exporterr));
        }
    }

    /**
     * A null exception, which loadFileContent passes when nothing parsed, and non-network failures
     * hide the progress bar and show the import message. API_NOT_CONNECTED shows the network
     * message and returns first.
     */
    private void showImportError(@Nullable Exception e) {
        if (e instanceof ApiException) {
            ApiException ea = (ApiException)e;
            int code = ea.getStatusCode();

            Log.e(TAG, "[showImportError] " + code + ", " + ea.getMessage());
            if (code == CommonStatusCodes.API_NOT_CONNECTED) {
                showAlertFragment(getResources().getString(R.string.gdrive), getResources().getString(R.string.networkerr));
                return;
            }
        }

        m_progressBar.setVisibility(View.INVISIBLE);
        showAlertFragment(getResources().getString(R.string.gdrive), getResources().getString(R.string.importerr));
    }

    /**
     * Creates a new file via the Drive REST API.
     */
    private void newFileToDrive() {
        if (mDriveServiceHelper == null) {
            Log.e(TAG, "[newFileToDrive] mDriveServiceHelper null");
            return;
        }

        // The new file id is stored before writing, so later exports reuse this file.
        mDriveServiceHelper.createFile(exportFileName)
                .addOnSuccessListener(fileId -> {
                    m_exportPreference.setExportFileId(fileId);
                    writeToDrive();
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "[newFileToDrive] failed, [" + exception.getMessage() + "]");
                    showExportError(exception);
                });
    }

    /**
     * Needs a stored file id, so callers store one first or check that one exists; without it this
     * returns without writing anything.
     */
    private void writeToDrive() {
        if (mDriveServiceHelper == null) {
            return;
        }

        String fileId = m_exportPreference.getExportFileId();
        if (fileId == null) {
            return;
        }

        List<DVRItem> items = m_driveMan.exportDVRItems();
        // An empty list is passed on as null, which showExportError turns into the no-DVR message,
        // and no file is written.
        if (items.size() == 0) {
            showExportError(null);
            return;
        }

        String contents = m_driveMan.convertToExportedString(items);
        // Success finishes the activity, whereas a failure leaves it open behind an alert until OK
        // or cancel finishes it.
        mDriveServiceHelper.saveFile(fileId, exportFileName, contents)
                .addOnFailureListener(exception -> showExportError(exception))
                .addOnSuccessListener(nvoid -> {
                    Log.d(TAG, "[writeToDrive] ^_^");
                    m_progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(this, getResources().getString(R.string.successupdatelist), Toast.LENGTH_LONG).show();
                    finish();
                });
    }

    /**
     * Opens the Storage Access Framework file picker using {@link #REQUEST_CODE_OPENER}.
     */
    private void openAndChooseDriveFile() {
        if (mDriveServiceHelper == null) {
            return;
        }

        Log.i(TAG, "[openAndChooseDriveFile]");
        startActivityForResult(mDriveServiceHelper.createFilePickerIntent(), REQUEST_CODE_OPENER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hidden for every result, because each branch below either finishes, shows an alert or
        // starts a new flow.
        m_progressBar.setVisibility(View.INVISIBLE);

        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // The account is resolved asynchronously while the option dialog already shows, so
                // a choice made before mDriveServiceHelper is set is ignored by the option
                // callbacks.
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                    showDriveOptionFragment();
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling sign-in closes the activity rather than retrying.
                    finish();
                } else {
                    Log.e(TAG, "[onActivityResult] signed in error, resultCode= " + resultCode);
                }
                break;

            case REQUEST_CODE_CREATOR:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null && mDriveServiceHelper != null) {
                        // The created document's URI string becomes the export id, which
                        // onExportToDrive later parses back as a URI.
                        m_exportPreference.setExportFileId(uri.toString());
                        writeToDrive();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    Log.e(TAG, "[onActivityResult] create file error");
                    showAlertFragment(getResources().getString(R.string.gdrive), getResources().getString(R.string.exporterr));
                }
                break;

            case REQUEST_CODE_OPENER:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "[onActivityResult] open file ok");
                    Uri uri = data.getData();
                    // Only the content half (second) of the returned pair is loaded, and the
                    // picked file's id is not stored for later imports.
                    mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                            .addOnSuccessListener(result -> loadFileContent(result.second))
                            .addOnFailureListener(exception -> showImportError(exception));
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    showAlertFragment(getResources().getString(R.string.gdrive), getResources().getString(R.string.retrieveerr));
                }
                break;

            default:
                break;
        }

        // The base handling runs after this activity's own handling of the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #signIn()}.
     */
    private void handleSignInResult(Intent result) {
        // The helper is set only in the success callback, and a failure is only logged, which
        // leaves it null and makes every import or export choice return early.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.i(TAG, "[onActivityResult] signed in as " + googleAccount.getEmail());

                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName(getString(R.string.appName))
                                    .build();

                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "Unable to sign in.", exception);
                });
    }

    private void showDriveOptionFragment() {
        // This activity implements DriveOptionListener, so passing it here routes the user's
        // choice to onImportFromDrive or onExportToDrive.
        DriveOptionFragment.newInstance(R.string.app_name, this)
                .show(getSupportFragmentManager(), DriveOptionFragment.class.getSimpleName());
    }

    private void showAlertFragment(String title, String message) {
        // AlertFragment finishes this activity on OK or cancel, so showing an alert ends the Drive
        // flow.
        AlertFragment.newInstance(title, message)
                .show(getSupportFragmentManager(), AlertFragment.class.getSimpleName());
    }

    /**
     * Read failures go straight to the generic import alert, skipping the network check in
     * showImportError.
     */
    private void readFile(String fileId) {
        if (mDriveServiceHelper == null) {
            return;
        }

        mDriveServiceHelper.readFile(fileId)
                .addOnSuccessListener(nameAndContent -> {
                    loadFileContent(nameAndContent.second);
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "[readFile] onFailure: " + exception.getMessage());
                    m_progressBar.setVisibility(View.INVISIBLE);
                    showAlertFragment(getResources().getString(R.string.gdrive), getResources().getString(R.string.importerr));
                });
    }

    /**
     * Both import paths end here: the remembered file through readFile and a picked file through
     * onActivityResult.
     */
    void loadFileContent(String content) {
        List<DVRItem> items = m_driveMan.parseExportedContent(content);

        // When nothing parses, null goes to showImportError, which gives the import error message.
        if (items.size() <= 0) {
            showImportError(null);
            return;
        }

        Log.d(TAG, "[readFile] onSuccess: " + items.size());
        Toast.makeText(this, getResources().getString(R.string.importgdrive), Toast.LENGTH_LONG).show();

        // Items are imported before the result is set and the activity finishes.
        m_driveMan.importDVRItems(items);

        // result code telling the caller that the DVR list changed
        setResult(DVRHosts.IMPORT);
        finish();
    }

    @Override
    public void onImportFromDrive(DriveOptionFragment fragment) {
        if (mDriveServiceHelper == null) {
            return;
        }

        Log.d(TAG, "[onImportFromDrive]");
        m_progressBar.setVisibility(View.VISIBLE);

        // A remembered export id is read directly; without one the user picks a file through the
        // Storage Access Framework.
        String fileId = m_exportPreference.getExportFileId();
        if (fileId == null) {
            // no reference of import file
            Log.w(TAG, "[onImportFromDrive] no reference of export file");
            openAndChooseDriveFile();
        } else {
            readFile(fileId);
        }
    }

    @Override
    public void onExportToDrive(DriveOptionFragment fragment) {
        if (mDriveServiceHelper == null) {
            return;
        }

        Log.d(TAG, "[onExportToDrive]");
        m_progressBar.setVisibility(View.VISIBLE);

        String fileId = m_exportPreference.getExportFileId();
        if (fileId == null) {
            // no export file yet
            newFileToDrive();
        } else {
            // The stored id is parsed as a URI. If opening it fails, a new file is created and its
            // id replaces the stored one. An id from createFile is no URI: the file is written.
            Uri uri = Uri.parse(fileId);
            if (uri.getScheme() == null) {
                writeToDrive();
                return;
            }

            // Opening only checks that the stored URI can still be reached; its content is not
            // used, and writeToDrive saves to the same stored id.
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(result -> {
                        writeToDrive();
                    })
                    .addOnFailureListener(exception -> {
                        newFileToDrive();
                    });
        }
   }
}
