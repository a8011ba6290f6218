/*
 * Tests the splash activity zmedia: what it shows, which banner it builds, how it starts main for
 * result and passes main's answer back to a calling app, and what happens when Play Services is
 * missing. The banner views are static fields of utilidades, so the tests follow one view as it
 * moves between the layout_ad containers of the splash, main and the preview when each resumes or
 * pauses. Play Services is installed per test by instalarPlayServices; tests that skip it get the
 * error dialog.
 */
package com.lantator.zmedia;

import static com.lantator.zmedia.Pasos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.zutilidades.zutilidades;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZmediaTest {

	@Test
	public void desdeEscritorioAbreMainConElBanner() throws Exception {
		instalarPlayServices();
		zmedia splash = Robolectric.buildActivity(zmedia.class, desdeEscritorio()).setup().get();

		// The text is "v" plus the manifest versionName, followed by a space.
		assertEquals("v1.0 ", ((TextView) splash.findViewById(R.id.textview_version)).getText().toString());
		// Nothing is stored yet, so ForzarTipoPublicidad writes 1 (AdMob).
		assertEquals(1, utilidades.tipo_publicidad);
		assertSame(splash.findViewById(R.id.layout_ad), utilidades.adview_admob.getParent());
		assertTrue(utilidades.adview_admob.getAnimation() instanceof AlphaAnimation);
		assertTrue(registrado("Tracker", "Aplicación iniciada desde escritorio"));

		IntentForResult abierta = siguiente(splash);
		assertEquals(main.class.getName(), abierta.intent.getComponent().getClassName());
		assertEquals(utilidades.ACTIVITY_MAIN, abierta.requestCode);
		assertTrue(abierta.intent.getBooleanExtra("ENTRADA_POR_ESCRITORIO", false));
		// Once main is started, the banner is taken off the splash and is free for main to attach.
		assertNull(utilidades.adview_admob.getParent());

		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tipoDePublicidadGuardadoPoneMillennialMedia() throws Exception {
		instalarPlayServices();
		// ForzarTipoPublicidad writes only when no type is stored, so this 2, in the preferences
		// named "" that it reads, survives and selects the MMedia banner.
		RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).edit()
				.putInt(zutilidades.PREFERENCIAS_TIPO_PUBLICIDAD, 2).commit();
		ActivityController<zmedia> splash = Robolectric.buildActivity(zmedia.class, desdeEscritorio()).setup();

		assertSame(splash.get().findViewById(R.id.layout_ad), utilidades.adview_mmedia.getParent());
		main pantalla = Robolectric.buildActivity(main.class, siguiente(splash.get()).intent).setup().get();
		assertSame(pantalla.findViewById(R.id.layout_ad), utilidades.adview_mmedia.getParent());
		splash.destroy();
	}

	@Test
	public void desdeOtraAppDevuelveLaImagenOCancela() throws Exception {
		instalarPlayServices();
		zmedia splash = desdeOtraApp("com.otra.app").get();
		assertTrue(registrado("Tracker", "Aplicación iniciada desde com.otra.app"));

		IntentForResult abierta = siguiente(splash);
		assertFalse(abierta.intent.getBooleanExtra("ENTRADA_POR_ESCRITORIO", true));
		// The calling package reaches main as CALLING.
		assertEquals("com.otra.app", abierta.intent.getStringExtra("CALLING"));

		Uri imagen = Uri.parse("file:///sdcard/devstudio/Z-Media/tmp-imagen.png");
		// Plays main's answer after an accept: OK with the image URI, which the splash passes on
		// before finishing.
		shadowOf(splash).receiveResult(abierta.intent, Activity.RESULT_OK, new Intent().setData(imagen));
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertEquals(imagen, shadowOf(splash).getResultIntent().getData());
		assertTrue(splash.isFinishing());

		zmedia otro = desdeOtraApp("com.otra.app").get();
		// A cancel with no data still finishes the splash, with a cancel.
		shadowOf(otro).receiveResult(siguiente(otro).intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(otro).getResultCode());
		assertTrue(otro.isFinishing());
	}

	/** The error dialog opens the Play Store for result; the recheck after it decides. */
	private static zmedia trasElDialogoDePlayServices(boolean instalados) {
		// Play Services is not installed at this point, so the splash shows the error dialog.
		zmedia splash = Robolectric.buildActivity(zmedia.class, desdeEscritorio()).setup().get();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper; idling runs it, so the store request gets
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult tienda = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(utilidades.REQUEST_CODE_RECOVER_PLAY_SERVICES, tienda.requestCode);
		// Installing before answering lets the splash's recheck find the package.
		if (instalados)
			instalarPlayServices();
		// Resolving it in the store answers OK; giving up answers cancel.
		shadowOf(splash).receiveResult(tienda.intent, instalados ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		return splash;
	}

	@Test
	public void sinPlayServicesElDialogoTerminaElSplash() {
		zmedia splash = trasElDialogoDePlayServices(false);
		assertTrue(splash.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());
	}

	@Test
	public void playServicesInstaladosTrasElDialogoAbrenMain() throws Exception {
		zmedia splash = trasElDialogoDePlayServices(true);
		// The recheck passes, so the splash starts main instead of finishing.
		assertFalse(splash.isFinishing());
		assertEquals(main.class.getName(), siguiente(splash).intent.getComponent().getClassName());
	}

	@Test
	public void unSoloBannerPasaDePantallaEnPantalla() throws Exception {
		instalarPlayServices();
		ActivityController<zmedia> splash = Robolectric.buildActivity(zmedia.class, desdeEscritorio()).setup();
		ActivityController<main> pantalla = Robolectric.buildActivity(main.class, siguiente(splash.get()).intent).setup();
		RelativeLayout enMain = (RelativeLayout) pantalla.get().findViewById(R.id.layout_ad);
		assertSame(enMain, utilidades.adview_admob.getParent());

		// Pausing main frees the banner for the preview.
		pantalla.pause();
		ActivityController<preview> vista = Robolectric.buildActivity(preview.class,
				new Intent().putExtra("FILENAME", "/no/existe.png")).setup();
		assertSame(vista.get().findViewById(R.id.layout_ad), utilidades.adview_admob.getParent());
		vista.pause();
		// Resuming main takes the banner back into its own container.
		pantalla.resume();
		assertSame(enMain, utilidades.adview_admob.getParent());

		splash.destroy();
		// Destroying the splash destroys the banner, which logs under AdView with its unit id.
		assertTrue(registrado("AdView", "destroy " + utilidades.PUBLICIDAD_ADMOB_ID));
	}
}
