/*
 * Renders the first screen after the splash to a PNG: the splash runs from the launcher, the
 * activity it starts for result is built from that intent's class name, and its window's decor
 * view is drawn into a bitmap.
 */
package com.lantator.zmedia;

import static com.lantator.zmedia.Pasos.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, left out of the test run: the launcher opens the splash, the screen it opens next is
 * started and saved as target/zmedia.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		instalarPlayServices();
		zmedia splash = Robolectric.buildActivity(zmedia.class, desdeEscritorio()).setup().get();
		Intent siguiente = siguiente(splash).intent;
		// Building from the component's class name means whichever screen the splash opens gets
		// rendered.
		Activity pantalla = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(siguiente.getComponent().getClassName()), siguiente).setup().get();

		View decor = pantalla.getWindow().getDecorView();
		// The decor view has its size after setup; native graphics mode, set on the class, makes
		// the drawing produce real pixels.
		Bitmap captura = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(captura));
		// A relative path, so it resolves against the run's working directory.
		try (FileOutputStream png = new FileOutputStream("target/zmedia.png")) {
			captura.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Saved target/zmedia.png");
	}
}
