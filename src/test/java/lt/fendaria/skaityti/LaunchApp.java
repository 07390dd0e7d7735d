/*
 * Starts the launcher activity the way the home screen does, by resolving the package's launch
 * intent. It then prints each visible non-empty text, draws the screen into a bitmap and writes it
 * out as a PNG. A dialog that is showing is printed and drawn centred over the screen. Native
 * graphics mode makes the Canvas paint real pixels, so the PNG shows the actual screen.
 */
package lt.fendaria.skaityti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** Starts the app as the launcher does, prints what its screen shows and saves target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ws.readwords.kids.lite");
		// The component's class name is turned into a Class so buildActivity can start it;
		// asSubclass throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

		View root = activity.getWindow().getDecorView();
		// This is the latest dialog created anywhere, so it is drawn only if it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Screen " + launcher.getName() + ":");
		printTexts(root);
		// The bitmap takes the decor view's size after setup; createBitmap rejects a width or
		// height of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View dialogRoot = dialog.getWindow().getDecorView();
			System.out.println("Dialog:");
			printTexts(dialogRoot);
			// Moves the canvas so the dialog is centred; a 1080x1920 screen with an 800x600 dialog
			// shifts it by (140, 660), and 2f keeps half pixels.
			canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
			dialogRoot.draw(canvas);
		}
		// The path is relative to the working directory, and FileOutputStream throws
		// FileNotFoundException if target does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	/**
	 * Walks the tree depth first and stops at any view that is not VISIBLE, so children of a
	 * hidden parent are never printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
