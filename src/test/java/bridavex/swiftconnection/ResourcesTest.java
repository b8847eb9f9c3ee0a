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
	/** PTZActivity.getChannelName reads the page labels by the numeric ids of an earlier build. */
	@Test
	public void pageLabelsKeepTheirNumericIds() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("CH5-CH8", res.getString(2131230996 + 1));
		assertEquals("CH25-CH32", res.getString(2131231004 + 3));
		assertEquals("CH17-CH32", res.getString(2131231008 + 1));
	}
}
