/*
 * The start: does the phone's part (the media store and contacts providers, the microphone, and a
 * length for every sound Robolectric's MediaPlayer opens), then opens MainActivity in Robolectric's
 * native graphics mode and writes a picture of its screen to target/screen.png.
 * Run it with: mvn -B test -Dtest=Start
 */
package phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import times.fun.animal.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/** the phone's part, which the tests set up through this too */
	public static void setUpPhone() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Microphone.install();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	@Test
	public void start() throws Exception {
		setUpPhone();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
