/*
 * Checks, with its own AppHost rather than a rule, that the launcher hands over to TabsActivity
 * and that its TabHost holds three tabs: the list, and the two pages DvrListTest opens as tabs 1
 * and 2.
 */
package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void startShowsTheDvrListWithItsTabs() {
		AppHost host = new AppHost();
		host.start(BridaVexActivity.class, new Intent(Intent.ACTION_MAIN));
		TabsActivity tabs = host.top(TabsActivity.class);
		TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
		assertEquals(3, tabHost.getTabWidget().getTabCount());
	}
}
