/*
 * Runs the app's launcher activity on Robolectric's phone. It resolves the launcher activity from
 * the installed package rather than from a fixed class, builds it through its full start-up, and
 * renders its whole window into a bitmap. NATIVE graphics mode is what makes the drawing produce
 * real pixels for the PNG.
 */
package jp.co.lansalix.scratch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: on Robolectric's phone, opens the activity that the manifest names for
 * MAIN/LAUNCHER, as a launcher does, prints its title and saves the screen as target/screen.png.
 * Run it alone: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		// Staged before the activity is built, so anything its start-up does with the default
		// ringtone or stream volumes already finds them.
		Phone.giveDefaultRingtone();
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Takes the first matching activity; if the package declares none, get(0) throws and the
		// run stops here.
		ActivityInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		// Makes the intent explicit, naming the resolved component, the way a launcher hands it
		// over.
		main.setClassName(launcher.packageName, launcher.name);
		// asSubclass throws ClassCastException if the named class is not an Activity; setup()
		// drives create, start, resume and makes it visible.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main)
				.setup().get();
		System.out.println(activity.getTitle());

		View screen = activity.getWindow().getDecorView();
		// The decor view's size comes from the layout done during setup; a zero width or height
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, under Maven the module
		// directory whose target folder already exists.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
