/*
 * Opens the launcher screen under Robolectric with the ERP stub running. It prints every visible
 * text and field hint, then renders the window into a 480x800 bitmap saved as target/login.png.
 * Native graphics mode is needed for draw() to produce real pixels. The JUnit runner only serves
 * as the way to start it.
 */
package com.nordenia.wlbstockmanage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the launcher screen under Robolectric with the ERP server stand-in running,
 * prints the texts it shows and saves a picture of it to target/login.png. Not a test: run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreenStart {

	@Test
	public void start() throws Exception {
		System.out.println("ERP server stand-in on 127.0.0.1:" + TestHost.start().getPort());
		LoginSysActivity activity = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view has never been attached to a real screen, so it is measured exactly at
		// 480x800 and laid out there before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or the FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/login.png");
	}

	/**
	 * Walks the tree depth-first. An invisible view is skipped together with its children. An
	 * empty text falls back to the hint in brackets. EditText lines are labelled "field:" and
	 * other text views "text:".
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			if (shown.isEmpty() && text.getHint() != null)
				shown = "[" + text.getHint() + "]";
			if (!shown.isEmpty())
				System.out.println((view instanceof EditText ? "field: " : "text: ") + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
