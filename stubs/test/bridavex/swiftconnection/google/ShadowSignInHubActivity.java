// Stand-in for Google sign-in (a sign-in service, not to be had here): Robolectric shadows of play-services-auth's
// sign-in screen (SignInHubActivity) and of Play services' token call (GoogleAuthUtil.getToken). The screen runs as
// the library has it (with no Play services it answers RESULT_CANCELED, status 12500); when the system property
// "google.account" names an account, it answers instead as that user signed in: RESULT_OK with the account (type
// com.google, scope DRIVE_FILE) and a success status, and the stand-in issues the account a token. The token call
// gives that token; the Drive REST stand-in takes no other.
package bridavex.swiftconnection.google;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.services.drive.DriveScopes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * In this stub, setting the "google.account" property makes the screen answer RESULT_OK with that
 * account as soon as onCreate runs, with no sign-in shown. The library's screen runs its own
 * sign-in flow instead.
 */
@Implements(className = ShadowSignInHubActivity.SIGN_IN_HUB)
public class ShadowSignInHubActivity extends ShadowActivity {
	static final String SIGN_IN_HUB = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";
	/** The tokens issued, by account name. */
	private static final Map<String, String> sTokens = new ConcurrentHashMap<String, String>();

	@RealObject
	private Activity mActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		reflector(SignInHub.class, mActivity).onCreate(savedInstanceState);
		String account = System.getProperty("google.account");
		if (account == null)
			return;
		sTokens.computeIfAbsent(account, name -> UUID.randomUUID().toString());
		mActivity.setResult(Activity.RESULT_OK, new Intent()
				.putExtra("googleSignInAccount", GoogleSignInAccount.fromAccountAndScopes(new Account(account, "com.google"),
						new Scope(DriveScopes.DRIVE_FILE)))
				.putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
	}

	static boolean issued(String token) {
		return sTokens.containsValue(token);
	}

	@ForType(className = SIGN_IN_HUB)
	interface SignInHub {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}

	/** Play services' token call: the token of an account that signed in. */
	@Implements(className = "com.google.android.gms.auth.GoogleAuthUtil")
	public static class ShadowGoogleAuthUtil {
		@Implementation
		public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
			// The context and scope arguments are ignored here, and every scope gets the same
			// random UUID issued at sign-in. Play services instead asks for an OAuth token for the
			// scope it is given.
			String token = sTokens.get(accountName);
			if (token == null)
				throw new GoogleAuthException(accountName + " has not signed in");
			return token;
		}
	}
}
