/*
 * Declares empty Robolectric shadows for TabHost and TabSpec. Since they add no tab-specific
 * implementations, switching tabs, as the virtual remote does, runs the framework's code.
 */
package bridavex.swiftconnection;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list instead of the TabWidget; these empty shadows (named in
 * robolectric.properties) take its place, so that the framework's TabHost and TabSpec run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
