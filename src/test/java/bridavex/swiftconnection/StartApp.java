package bridavex.swiftconnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import bridavex.swiftconnection.sdk.DvrStandIn;

/**
 * The app's start (README): runs the DVR stand-in (stubs/dvr.properties) at 127.0.0.1:-Ddvr.port (37777), answering
 * the LAN search and reachable through P2P by its UID, then the launcher activity under Robolectric for a few
 * seconds (-Dstart.seconds), clicks the views named by -Dstart.click (ids, comma-separated) and writes
 * target/start.png of the screen on top. The Drive stand-in keeps its files in -Dgdrive.dir (target/gdrive).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		DvrStandIn dvr = DvrStandIn.start(Integer.getInteger("dvr.port", 37777));
		// The discovery port is the part after the colon in swiftconnection.discovery, so that
		// property must be set and contain a colon.
		dvr.answerDiscovery(Integer.parseInt(System.getProperty("swiftconnection.discovery").split(":")[1]));
		System.setProperty("tutk." + dvr.data.getProperty("p2p.uid"), "127.0.0.1");
		if (System.getProperty("gdrive.dir") == null)
			System.setProperty("gdrive.dir", new File("target/gdrive").getAbsolutePath());
		System.out.println("DVR stand-in at 127.0.0.1:" + dvr.port() + " (P2P UID " + dvr.data.getProperty("p2p.uid") + "), login "
				+ dvr.data.getProperty("user") + " / " + dvr.data.getProperty("password"));
		AppHost host = new AppHost();
		host.start(BridaVexActivity.class, new Intent(Intent.ACTION_MAIN));
		// The deadline is taken before the clicks, so time spent clicking counts toward
		// start.seconds.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 3);
		String clicks = System.getProperty("start.click", "");
		for (String click : clicks.split(",")) {
			// An unset start.click splits into one empty name, which is skipped, as are empty
			// entries between commas.
			if (click.isEmpty())
				continue;
			host.settle();
			// Each name is resolved against the current top screen, since an earlier click may
			// have opened another. getIdentifier gives 0 for an unknown name.
			host.click(host.top().getResources().getIdentifier(click.trim(), "id", host.top().getPackageName()));
			System.out.println("clicked " + click + ", now on " + host.top().getClass().getSimpleName());
		}
		while (System.currentTimeMillis() < end) {
			host.settle();
			Thread.sleep(50);
		}
		View root = host.top().getWindow().getDecorView();
		// The decor view is drawn at its laid-out size into an ARGB_8888 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + host.top().getClass().getSimpleName() + " written to " + file.getAbsolutePath());
		System.out.println("DVR stand-in received: " + dvr.commands);
		dvr.close();
	}
}
