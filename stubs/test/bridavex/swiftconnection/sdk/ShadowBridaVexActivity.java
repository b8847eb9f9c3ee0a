// Part of the SDK stand-in (Robolectric shadows for the native libraries): naming BridaVexActivity in shadows= makes
// Robolectric instrument it, so that its System.loadLibrary calls (the native SDK's .so files, not to be had here)
// become no-ops. It changes nothing else.
package bridavex.swiftconnection.sdk;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import bridavex.swiftconnection.BridaVexActivity;

@Implements(BridaVexActivity.class)
public class ShadowBridaVexActivity extends ShadowActivity {
}
