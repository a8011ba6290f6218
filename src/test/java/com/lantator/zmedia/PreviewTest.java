/*
 * Checks how the preview activity sizes the image it is handed, and what its accept button does
 * without a file, on a 400x800 dp screen. Before each test the launcher splash runs until it
 * starts main, which creates the banner the preview shows. Each mostrada call then builds a fresh
 * preview for one file, closing the one built before.
 */
package com.lantator.zmedia;

import static com.lantator.zmedia.Pasos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PreviewTest {
	/**
	 * Per-test temporary folder for the images made with imagen.
	 */
	private File carpeta;
	private ActivityController<preview> anterior;

	/** The splash makes the banner that the preview shows. */
	@Before
	public void desdeElSplash() throws Exception {
		carpeta = Files.createTempDirectory("preview").toFile();
		instalarPlayServices();
		siguiente(Robolectric.buildActivity(zmedia.class, desdeEscritorio()).setup().get());
	}

	/** The image that the preview shows for the file that main hands it. */
	private Bitmap mostrada(File imagen) {
		if (anterior != null)
			anterior.pause().stop().destroy();
		anterior = Robolectric.buildActivity(preview.class, new Intent()
				.putExtra("FILENAME", imagen.getPath()).putExtra("ENTRADA_POR_ESCRITORIO", true)).setup();
		return ((BitmapDrawable) ((ImageView) anterior.get().findViewById(R.id.preview)).getDrawable()).getBitmap();
	}

	@Test
	public void escalaAl95PorCientoDelAnchoSinPasarDel80PorCientoDelAlto() throws Exception {
		Bitmap ancha = mostrada(imagen(carpeta, "ancha.png", 800, 400));
		// 380 is 95% of the 400 width; the 2:1 image then needs 190, under 80% of 800 (640), so
		// the width rule decides.
		assertEquals(380, ancha.getWidth());
		assertEquals(190, ancha.getHeight());

		Bitmap alta = mostrada(imagen(carpeta, "alta.png", 100, 300));
		assertTrue(alta.getHeight() <= 640);
		// The largest width step (a tenth of the screen, 40 px) whose height fits.
		assertTrue(alta.getHeight() > 640 - 40 * 3);
		// Width and height keep the 1:3 ratio, allowing 3 px for rounding.
		assertEquals(alta.getWidth() * 3, alta.getHeight(), 3);
	}

	@Test
	public void sinFicheroSeAbreComoDesdeElEscritorio() {
		// Built with no extras, so there is neither a FILENAME nor the flag.
		preview vista = Robolectric.buildActivity(preview.class).setup().get();
		vista.findViewById(R.id.boton_aceptar).performClick();
		// Without the flag, accept still starts the chooser, as from the launcher.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(vista).getNextStartedActivity().getAction());
	}
}
