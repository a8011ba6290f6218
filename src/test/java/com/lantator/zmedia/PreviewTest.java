package com.lantator.zmedia;

import static com.lantator.zmedia.Pasos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PreviewTest {
	private File carpeta;
	private ActivityController<preview> anterior;

	/** The splash makes the banner and the interstitial that the preview shows. */
	@Before
	public void desdeElSplash() throws Exception {
		carpeta = Files.createTempDirectory("preview").toFile();
		instalarPlayServices();
		siguiente(Robolectric.buildActivity(zmedia.class, desdeEscritorio()).setup().get());
	}

	private preview abrir(File imagen, boolean entrada_por_escritorio) {
		if (anterior != null)
			anterior.pause().stop().destroy();
		anterior = Robolectric.buildActivity(preview.class, new Intent()
				.putExtra("FILENAME", imagen.getPath())
				.putExtra("ENTRADA_POR_ESCRITORIO", entrada_por_escritorio)).setup();
		return anterior.get();
	}

	private Bitmap mostrada(File imagen) {
		return ((BitmapDrawable) ((ImageView) abrir(imagen, true).findViewById(R.id.preview)).getDrawable()).getBitmap();
	}

	@Test
	public void escalaAl95PorCientoDelAnchoSinPasarDel80PorCientoDelAlto() throws Exception {
		Bitmap ancha = mostrada(imagen(carpeta, "ancha.png", 800, 400));
		assertEquals(380, ancha.getWidth());
		assertEquals(190, ancha.getHeight());

		Bitmap alta = mostrada(imagen(carpeta, "alta.png", 100, 300));
		assertTrue(alta.getHeight() <= 640);
		assertTrue(alta.getHeight() > 640 - 40 * 3);
		assertEquals(alta.getWidth() * 3, alta.getHeight(), 3);
	}

	@Test
	public void aceptarDesdeEscritorioComparteLaImagen() throws Exception {
		File imagen = imagen(carpeta, "a.png", 10, 10);
		preview vista = abrir(imagen, true);
		vista.findViewById(R.id.boton_aceptar).performClick();

		Intent selector = shadowOf(vista).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("image/*", enviar.getType());
		assertEquals(Uri.fromFile(imagen), enviar.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(vista.getString(R.string.subject), enviar.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(vista.getString(R.string.cuerpo), enviar.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(vista.isFinishing());
	}

	@Test
	public void elInterstitialSaleEnElQuintoAceptar() throws Exception {
		preview vista = abrir(imagen(carpeta, "a.png", 10, 10), true);
		for (int i = 1; i <= 5; i++) {
			assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
			vista.findViewById(R.id.boton_aceptar).performClick();
		}
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
