/*
 * Reads string resources under a plain Application to check the page labels found by id offset.
 */
package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
	/** getChannelName adds the page to the first label of each run, so each run must be consecutive. */
	@Test
	public void pageLabelsRunConsecutively() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Page n of a layout is ch0 + n. For 2x2, page 1 starts at 1 × 4 + 1 = CH5; for 3x3 at 8
		// per page, page 3 at CH25; for 4x4 at 16 per page, page 1 at CH17.
		assertEquals("CH5-CH8", res.getString(R.string._2x2_4ch_ch0 + 1));
		assertEquals("CH25-CH32", res.getString(R.string._3x3_8ch_ch0 + 3));
		assertEquals("CH17-CH32", res.getString(R.string._4x4_16ch_ch0 + 1));
	}
}
