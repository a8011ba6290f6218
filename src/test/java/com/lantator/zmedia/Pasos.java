package com.lantator.zmedia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import bing.BingServer;

/** The host's steps that the tests and the start share. */
class Pasos {

	/** Runs the main looper until the condition holds, while background threads work. */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void instalarPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	static Intent desdeEscritorio() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** The splash as another app starts it for result to pick an image. */
	static ActivityController<zmedia> desdeOtraApp(String paquete) {
		ActivityController<zmedia> splash = Robolectric.buildActivity(zmedia.class,
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
		shadowOf(splash.get()).setCallingActivity(new ComponentName(paquete, paquete + ".Elegir"));
		return splash.setup();
	}

	/** Waits for the next activity that the given one starts for result. */
	static IntentForResult siguiente(Activity actividad) throws InterruptedException {
		esperar(() -> shadowOf(actividad).peekNextStartedActivityForResult() != null);
		return shadowOf(actividad).getNextStartedActivityForResult();
	}

	/** Types the words and presses the search button, then waits until the button works again. */
	static void buscar(main pantalla, String texto) throws InterruptedException {
		pantalla.texto_busqueda.setText(texto);
		pantalla.boton_buscar.performClick();
		esperar(() -> pantalla.boton_buscar.isClickable());
	}

	static List<ImageButton> botones() {
		List<ImageButton> botones = new ArrayList<ImageButton>();
		LinearLayout rejilla = (LinearLayout) main.linearlayoutborrar;
		for (int fila = 0; fila < rejilla.getChildCount(); fila++) {
			LinearLayout botonesDeLaFila = (LinearLayout) rejilla.getChildAt(fila);
			for (int i = 0; i < botonesDeLaFila.getChildCount(); i++)
				botones.add((ImageButton) botonesDeLaFila.getChildAt(i));
		}
		return botones;
	}

	static File imagen(File carpeta, String nombre, int ancho, int alto) throws Exception {
		BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		Graphics g = imagen.getGraphics();
		g.setColor(new Color(nombre.hashCode()));
		g.fillRect(0, 0, ancho, alto);
		File fichero = new File(carpeta, nombre);
		ImageIO.write(imagen, nombre.endsWith(".png") ? "png" : "jpg", fichero);
		return fichero;
	}

	/** The Bing stand-in on port 80 with a folder of images made for the run. */
	static HttpServer bing(File carpeta) throws Exception {
		imagen(carpeta, "gato negro.jpg", 400, 300);
		imagen(carpeta, "gato negro sentado.jpg", 300, 400);
		imagen(carpeta, "gato blanco.jpg", 200, 200);
		imagen(carpeta, "perro negro.jpg", 200, 200);
		for (int i = 1; i <= 33; i++)
			imagen(carpeta, String.format("flor %02d.jpg", i), 20, 10);
		return BingServer.start(carpeta, 80);
	}

	static boolean mismoContenido(File a, File b) throws Exception {
		return Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
	}

	/** Whether a message was logged under the tag, as the analytics and ad stand-ins log. */
	static boolean registrado(String tag, String mensaje) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(mensaje));
	}

	static boolean visible(View vista) {
		return vista.getVisibility() == View.VISIBLE;
	}
}
