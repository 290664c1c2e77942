/*
 * Each pass builds the activity named by the current intent through the full setup lifecycle and
 * lets the main looper run for 200 ms. It then walks the decor view for visible texts and draws
 * the view into a PNG named after the activity class. The next intent is whatever that activity
 * started, if it names a component. The walk stops when none is started or after ten screens.
 */
package com.example.scalcontact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.scalcontact.activity.Welcome;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: creates it under Robolectric, starts its launcher activity Welcome,
 * runs the main looper and follows each activity started, printing each screen reached with its texts
 * and saving a screenshot of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.example.scalcontact", Welcome.class.getName());
		// The cap of ten also stops two screens that start each other from looping forever.
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			Activity activity = controller.get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			View root = activity.getWindow().getDecorView();
			List<String> texts = new ArrayList<String>();
			collectTexts(root, texts);
			System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + " " + texts);
			save(root, activity.getClass().getSimpleName());
			Intent next = shadowOf(activity).getNextStartedActivity();
			// An intent without a component would give no class to load, so it ends the walk.
			intent = next != null && next.getComponent() != null ? next : null;
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty text falls back to the hint. String.valueOf turns a null hint into the
			// string "null", which the next check drops.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
			if (!"null".equals(text)) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void save(View root, String name) throws Exception {
		// The size is at least 1 by 1, since createBitmap rejects a zero size before layout has
		// given the view one.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  screenshot: " + file.getPath());
	}
}
