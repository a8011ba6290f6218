/*
 * Drives the search screen (main) and the preview it opens through Robolectric, against a local
 * HTTP server on port 80 that serves search pages and images from a folder of generated images.
 * Each test starts at the launcher splash, keeps the intent it starts for result, and opens main
 * with that intent through abrir, which first closes the main opened before. The server and its
 * folder are shared by every test in the class, so a file one test adds stays for the tests after
 * it. Results travel back by hand: devolver hands a finished activity's result to the activity
 * that asked for it.
 */
package com.lantator.zmedia;

import static com.lantator.zmedia.Pasos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Folder of generated images, created once for the class; tests may add files to it.
	 */
	private static File carpeta;
	/**
	 * Started before the first test and stopped after the last, on port 80.
	 */
	private static HttpServer bing;

	/**
	 * The intent the splash started for main, reused by every abrir in the same test.
	 */
	private Intent aMain;
	private SharedPreferences preferencias;
	/**
	 * The main opened last, kept so the next abrir can close it.
	 */
	private ActivityController<main> anterior;
	/**
	 * The preview request main made in abrirVista, so devolver can answer it and tests can read
	 * its FILENAME.
	 */
	private IntentForResult aVista;

	@BeforeClass
	public static void arrancarBing() throws Exception {
		carpeta = Files.createTempDirectory("bing").toFile();
		bing = bing(carpeta);
	}

	@AfterClass
	public static void pararBing() {
		bing.stop(0);
	}

	@Before
	public void desdeElSplash() throws Exception {
		// Without the Play Services package the splash shows an error dialog instead of starting
		// main, as ZmediaTest checks.
		instalarPlayServices();
		// Only the intent the splash starts for result is kept; the splash itself is not driven
		// further here.
		aMain = siguiente(Robolectric.buildActivity(zmedia.class, desdeEscritorio()).setup().get()).intent;
		preferencias = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens main as the splash asks, after closing the one opened before. */
	private main abrir() {
		// Taking the old main through pause, stop and destroy first means at most one main from
		// abrir is alive at a time.
		if (anterior != null)
			anterior.pause().stop().destroy();
		anterior = Robolectric.buildActivity(main.class, aMain).setup();
		return anterior.get();
	}

	@Test
	public void avisosUnaVezPorVersionHastaDesmarcarlos() throws Exception {
		abrir();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		// Showing the notices dialog also logs this page under the Tracker tag.
		assertTrue(registrado("Tracker", "/PublicidadDevstudio"));
		CheckBox mostrar = (CheckBox) dialogo.findViewById(R.id.checkbox_mostrar_publicidad_y_avisos);
		assertTrue(mostrar.isChecked());
		mostrar.setChecked(false);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> !dialogo.isShowing());
		// The choice is stored per version, under the key plus the manifest versionName "1.0";
		// true is the default, so only a stored false passes.
		assertFalse(preferencias.getBoolean(utilidades.PREFERENCIAS_SACAR_PUBLICIDAD + "1.0", true));

		abrir();
		// The latest dialog is still the old one, so the second open showed none.
		assertSame(dialogo, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void buscarMuestraLasMiniaturasYGuardaLaBusqueda() throws Exception {
		main pantalla = abrir();
		buscar(pantalla, "Gato negro");

		assertTrue(visible(pantalla.boton_mas_imagenes));
		// The server lowercases the words, so "gato negro.jpg" and "gato negro sentado.jpg" both
		// match: two buttons in one row.
		assertEquals(2, botones().size());
		assertEquals(1, ((LinearLayout) main.linearlayoutborrar).getChildCount());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		for (ImageButton boton : botones())
			assertNotNull(((BitmapDrawable) boton.getDrawable()).getBitmap());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "devstudio/Z-Media/images/download-1.jpg").isFile());
		assertEquals("Gato negro", preferencias.getString(utilidades.PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE, null));
		assertEquals(1, preferencias.getInt(utilidades.PREFERENCIAS_ULTIMA_POSICION_ONLINE, 0));
		// Keys end in the zero-based grid index. Index 1 is "gato negro.jpg", since "gato negro
		// sentado.jpg" sorts first (a space sorts before the dot); URLs come from the lowercase
		// file names, with spaces as %20.
		assertEquals("http://www.bing.com/full/gato%20negro.jpg", preferencias.getString(utilidades.PREFERENCIAS_URL_ENLACE_ + 1, null));
		assertEquals("http://www.bing.com/thumb/gato%20negro.jpg", preferencias.getString(utilidades.PREFERENCIAS_URL_ + 1, null));
	}

	@Test
	public void cajaVaciaNoBuscaYSinResultadosAvisa() throws Exception {
		main pantalla = abrir();
		// An empty box starts nothing: no progress bar and no stored search.
		pantalla.boton_buscar.performClick();
		assertFalse(visible(pantalla.progress_bar));
		assertNull(preferencias.getString(utilidades.PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE, null));

		pantalla.texto_busqueda.setText("unicornio");
		// The keyboard's search action starts a search just as the button does; the button stays
		// unclickable until the search ends.
		pantalla.texto_busqueda.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(pantalla.boton_buscar.isClickable());
		esperar(() -> pantalla.boton_buscar.isClickable());
		// No file name holds "unicornio", so the page has no results and main shows the download
		// error toast.
		assertEquals(pantalla.getString(R.string.error_descargando), ShadowToast.getTextOfLatestToast());
		assertFalse(visible(pantalla.boton_mas_imagenes));
	}

	@Test
	public void unaMiniaturaQueFallaNoDejaLaDeLaBusquedaAnterior() throws Exception {
		main pantalla = abrir();
		buscar(pantalla, "flor");
		// These bytes are not an image, so the server can't build a thumbnail for this file, which
		// stays in the shared folder for later tests. "perro" now matches "perro blanco.jpg"
		// first, then "perro negro.jpg".
		Files.write(new File(carpeta, "perro blanco.jpg").toPath(), "no es una imagen".getBytes());
		buscar(pantalla, "perro");

		// The failed slot 0 has no thumbnail file, not even the one left by the "flor" search.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "devstudio/Z-Media/images/download-0.jpg").exists());
		assertEquals("http://www.bing.com/full/perro%20negro.jpg", preferencias.getString(utilidades.PREFERENCIAS_URL_ENLACE_ + 1, null));
		Bitmap perro = ((BitmapDrawable) botones().get(1).getDrawable()).getBitmap();
		// "perro negro.jpg" is 200x200, so its thumbnail, capped at 160 px wide by the server,
		// stays square.
		assertEquals(perro.getWidth(), perro.getHeight());
	}

	@Test
	public void masImagenesPideLaPaginaSiguiente() throws Exception {
		main pantalla = abrir();
		buscar(pantalla, "flor");
		// The folder holds 33 flower images; the first page fills 30 buttons.
		assertEquals(30, botones().size());

		pantalla.boton_mas_imagenes.performClick();
		esperar(() -> pantalla.boton_buscar.isClickable());
		// The next page starts at result 32, so it holds "flor 32" and "flor 33": two buttons,
		// with the first at key index 0.
		assertEquals(32, preferencias.getInt(utilidades.PREFERENCIAS_ULTIMA_POSICION_ONLINE, 0));
		assertEquals(2, botones().size());
		assertEquals("http://www.bing.com/full/flor%2032.jpg", preferencias.getString(utilidades.PREFERENCIAS_URL_ENLACE_ + 0, null));
	}

	@Test
	public void alVolverMuestraLaUltimaBusqueda() throws Exception {
		buscar(abrir(), "gato negro");

		// setQualifiers changes the configuration for activities built after it, so the next main
		// comes up in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		main otra = abrir();
		assertEquals("gato negro", otra.texto_busqueda.getText().toString());
		// The rebuilt grid has 30 buttons over 10 rows even though the search found two; the
		// second button still shows its saved bitmap.
		assertEquals(30, botones().size());
		assertEquals(10, ((LinearLayout) main.linearlayoutborrar).getChildCount());
		assertNotNull(((BitmapDrawable) botones().get(1).getDrawable()).getBitmap());
		assertTrue(visible(otra.boton_mas_imagenes));
	}

	@Test
	public void tocarUnaMiniaturaDescargaLaImagenYAbreLaVista() throws Exception {
		main pantalla = abrir();
		buscar(pantalla, "gato negro");
		// Button 1 is "gato negro.jpg" (see the search test), so the downloaded file must match it
		// byte for byte.
		botones().get(1).performClick();

		IntentForResult vista = siguiente(pantalla);
		assertEquals(preview.class.getName(), vista.intent.getComponent().getClassName());
		assertEquals(utilidades.ACTIVITY_PREVIEW, vista.requestCode);
		// getBooleanExtra defaults to false here, so only an explicit true from a launcher start
		// passes.
		assertTrue(vista.intent.getBooleanExtra("ENTRADA_POR_ESCRITORIO", false));
		File imagen = new File(vista.intent.getStringExtra("FILENAME"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "devstudio/Z-Media/tmp-imagen.png").getCanonicalPath(),
				imagen.getCanonicalPath());
		assertTrue(mismoContenido(new File(carpeta, "gato negro.jpg"), imagen));
	}

	/** Searches, taps the first thumbnail and opens the preview that main asks for. */
	private preview abrirVista(main pantalla) throws Exception {
		buscar(pantalla, "gato negro");
		// Button 0 is "gato negro sentado.jpg".
		botones().get(0).performClick();
		aVista = siguiente(pantalla);
		// Pausing main first, as when the preview covers it, lets the preview take the single
		// banner.
		anterior.pause();
		return Robolectric.buildActivity(preview.class, aVista.intent).setup().get();
	}

	private void devolver(Activity de, Activity a, Intent pedido) {
		// Only a finishing activity has a result to hand back.
		assertTrue(de.isFinishing());
		shadowOf(a).receiveResult(pedido, shadowOf(de).getResultCode(), shadowOf(de).getResultIntent());
	}

	@Test
	public void laImagenElegidaVuelveALaOtraApp() throws Exception {
		zmedia splash = desdeOtraApp("com.otra.app").get();
		aMain = siguiente(splash).intent;
		main pantalla = abrir();
		preview vista = abrirVista(pantalla);
		// The default here is true, so the flag must be set to false explicitly when another app
		// asked.
		assertFalse(aVista.intent.getBooleanExtra("ENTRADA_POR_ESCRITORIO", true));

		vista.findViewById(R.id.boton_aceptar).performClick();
		// Accepting finishes the preview; its result goes to main, then main's result goes to the
		// splash, which finishes with OK and the file's URI.
		devolver(vista, pantalla, aVista.intent);
		devolver(pantalla, splash, aMain);
		assertTrue(splash.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertEquals(Uri.fromFile(new File(aVista.intent.getStringExtra("FILENAME"))), shadowOf(splash).getResultIntent().getData());
	}

	@Test
	public void cancelarLaVistaVuelveALaRejillaYAtrasCancela() throws Exception {
		main pantalla = abrir();
		preview vista = abrirVista(pantalla);
		vista.findViewById(R.id.boton_cancelar).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(vista).getResultCode());
		devolver(vista, pantalla, aVista.intent);
		// Cancel finishes only the preview; main stays open with its two results.
		assertFalse(pantalla.isFinishing());
		assertEquals(2, botones().size());

		// Back on main finishes it with a cancel for the splash.
		pantalla.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pantalla.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pantalla).getResultCode());
	}

	@Test
	public void aceptarDesdeEscritorioComparteLaImagen() throws Exception {
		preview vista = abrirVista(abrir());
		vista.findViewById(R.id.boton_aceptar).performClick();

		// From the launcher, accept offers the image to other apps through a chooser wrapped
		// around ACTION_SEND, and the preview stays open.
		Intent selector = shadowOf(vista).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("image/*", enviar.getType());
		assertEquals(Uri.fromFile(new File(aVista.intent.getStringExtra("FILENAME"))), enviar.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(vista.getString(R.string.subject), enviar.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(vista.getString(R.string.cuerpo), enviar.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(vista.isFinishing());
	}

	@Test
	public void elInterstitialSaleEnElQuintoAceptar() throws Exception {
		preview vista = abrirVista(abrir());
		// The check before each click shows that the first four accepts logged nothing; after the
		// fifth there is exactly one entry.
		for (int i = 1; i <= 5; i++) {
			assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
			vista.findViewById(R.id.boton_aceptar).performClick();
		}
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void downloadHtmlAcabaCadaLineaEnSaltoDeLinea() throws Exception {
		String html = utilidades.downloadHtml(RuntimeEnvironment.getApplication(), "http://www.bing.com/images/search?q=perro");
		assertTrue(html.contains("/full/perro%20negro.jpg h=\""));
		// The server's page has no newline after its last tag, so the trailing one comes from
		// downloadHtml, which ends every line with one.
		assertTrue(html.endsWith("</body></html>\n"));
	}
}
