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

/**
 * The app's start (README): runs the launcher activity under Robolectric for a few seconds (-Dstart.seconds),
 * clicks the views named by -Dstart.click (ids, comma-separated) and writes target/start.png of the screen on top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.start(BridaVexActivity.class, new Intent(Intent.ACTION_MAIN));
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 3);
		String clicks = System.getProperty("start.click", "");
		for (String click : clicks.split(",")) {
			if (click.isEmpty())
				continue;
			host.settle();
			host.click(host.top().getResources().getIdentifier(click.trim(), "id", host.top().getPackageName()));
			System.out.println("clicked " + click + ", now on " + host.top().getClass().getSimpleName());
		}
		while (System.currentTimeMillis() < end) {
			host.settle();
			Thread.sleep(50);
		}
		View root = host.top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + host.top().getClass().getSimpleName() + " written to " + file.getAbsolutePath());
	}
}
