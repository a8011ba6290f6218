/*
 * Runs a Bing image search for the typed text, saves up to 30 thumbnails to external storage and
 * shows them as a grid of image buttons, and opens a chosen result in the preview activity. A
 * search or "more images" press builds a results URL, and DownloadFileTaskBing fetches the page
 * and fills the parallel thumbnails and enlaces arrays. DownloadBitmapsTask then downloads each
 * thumbnail and InsertaBotones rebuilds the grid. Tapping a thumbnail starts
 * DownloadFullImageTaskBing, which launches the preview; its result is passed back to this
 * activity's caller. The query, result offset and URLs are kept in shared preferences so the last
 * grid is restored on the next start.
 */
package com.lantator.zmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.lantator.zutilidades.zutilidades;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class main extends Activity {

	private static String TAG = "Z-Media: main";
	SharedPreferences app_preferences_create;
	SharedPreferences.Editor editor;
	String str_preferencias_busqueda = null;
	String str_preferencias_posicion = null;
	String str_preferencias_url = null;
	String str_preferencias_url_enlace = null;
	String ultima_busqueda = null;
	int ultima_posicion = 0;
	Context mcontext;
	/**
	 * count is the page size sent to the search and the cap on parsed results; first is the
	 * 1-based result offset sent as the first parameter.
	 */
	int count,first;
	int ancho_pantalla,alto_pantalla;
	int progreso;
	int orientacion = 0;
	/**
	 * Parallel arrays indexed by result slot: thumbnails[i] is the small image URL and enlaces[i]
	 * the full image link for the same result.
	 */
	String[] thumbnails;
	String[] enlaces;
	/**
	 * One decoded bitmap per grid slot; InsertaBotones recycles the old bitmap in a slot before
	 * decoding a new one into it.
	 */
	Bitmap[] bmp = new Bitmap[30];
	public static LinearLayout linearlayoutmain;
	public static LinearLayout linearlayout;
	/**
	 * Holds the single container of the current grid, so a rebuild can remove the previous one
	 * from linearlayoutmain before adding its replacement.
	 */
	public static View linearlayoutborrar = null;
	EditText texto_busqueda;
	Button boton_buscar;
	Button boton_mas_imagenes;
	ProgressBar progress_bar;
	ProgressDialog progress_dialog;
	ScrollView scroll;
	String dirname;
	int nimagenes;
	Uri uri_resultado;
	float densidad;
	Boolean entrada_por_escritorio; 
	boolean sacar_publicidad;

	/**
	 * Back ends the activity with RESULT_CANCELED so the caller gets no image.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Restores the last search and its grid from preferences, wires the search controls, and may
	 * show the notices dialog.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Obtenemos el contexto de la aplicacion
		mcontext = this;
		// Recibimos intent y valores pasados
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras the flag stays true; with extras but no such key, Bundle.getBoolean
		// returns false.
		entrada_por_escritorio = true;
		if (extras != null) {
			entrada_por_escritorio = extras.getBoolean("ENTRADA_POR_ESCRITORIO");
		} else {
			entrada_por_escritorio = true;
		}

		// Thumbnails are stored as download-<index>.jpg in this directory, and mkdirs makes sure
		// it exists before any download writes there.
		count = 30;
		dirname = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/devstudio/Z-Media/images/";
		str_preferencias_busqueda = utilidades.PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE;
		str_preferencias_posicion = utilidades.PREFERENCIAS_ULTIMA_POSICION_ONLINE;
		str_preferencias_url = utilidades.PREFERENCIAS_URL_;
		str_preferencias_url_enlace = utilidades.PREFERENCIAS_URL_ENLACE_;

		File dir = new File(dirname);
		dir.mkdirs();

		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

		app_preferences_create = PreferenceManager.getDefaultSharedPreferences(this);
		// edit app_preferences_create
		editor = app_preferences_create.edit();
		// obtener última búsqueda
		ultima_busqueda = app_preferences_create.getString(str_preferencias_busqueda, null);
		ultima_posicion = app_preferences_create.getInt(str_preferencias_posicion, 0);
		// A later "more images" press continues from the saved offset rather than from the start.
		first = ultima_posicion;

		Display display = getWindowManager().getDefaultDisplay();
		ancho_pantalla = display.getWidth();
		alto_pantalla = display.getHeight();

		densidad = Resources.getSystem().getDisplayMetrics().density;
		orientacion = getResources().getConfiguration().orientation;

		linearlayoutmain = (LinearLayout) findViewById (R.id.linear_layout_main);
		boton_buscar = (Button) findViewById(R.id.boton_buscar);
		boton_buscar.setOnClickListener(ClickBotonBuscar);
		boton_mas_imagenes = (Button) findViewById(R.id.boton_mas_imagenes);
		boton_mas_imagenes.setOnClickListener(ClickBotonMasImagenes);
		scroll = (ScrollView) findViewById(R.id.scroll_imagenes);
		thumbnails = new String[64];
		enlaces = new String[64];
		nimagenes = 30;

		// Cleared so the first InsertaBotones call does not try to recycle a bitmap that was never
		// decoded.
		for (int ii = 0; ii < nimagenes; ii++) 
			bmp[ii] = null;

		texto_busqueda = (EditText) findViewById(R.id.texto_busqueda);
		// The grid is rebuilt from the thumbnail files already on disk; the URLs are reloaded so a
		// tap can still fetch the full image.
		if (ultima_busqueda != null) {
			texto_busqueda.setText(ultima_busqueda);
			for (int ii = 0; ii < nimagenes; ii++) {
				thumbnails[ii] = app_preferences_create.getString(str_preferencias_url + ii, null);
				enlaces[ii] = app_preferences_create.getString(str_preferencias_url_enlace + ii, null);
			}
			InsertaBotones();
		}
		
		texto_busqueda.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    @Override
				    public boolean onEditorAction(TextView v, int actionId,
				            KeyEvent event) {
				        boolean handled = false;
				        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				        	Busqueda(boton_buscar);
				            handled = true;
				        }
				        return handled;
				    }
				});
		
		// The preference key includes the app version and defaults to true, so the dialog shows
		// again after a version change even if it was switched off before.
		sacar_publicidad = app_preferences_create.getBoolean(utilidades.PREFERENCIAS_SACAR_PUBLICIDAD + zutilidades.VersionAplicacion(mcontext), true);
		if (sacar_publicidad)
			PublicidadLantator();
	}

	private OnClickListener ClickBotonBuscar = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Busqueda ( v);
		}
	};

	/**
	 * Asks for the next page of the current query; the offset moves by 31 each time, e.g. 1, then
	 * 32, then 63, and is saved before the request.
	 */
	private OnClickListener ClickBotonMasImagenes = new OnClickListener() {
		String texto_original;
		String texto;
		String url;
		String tamanyo;

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

			texto_original = texto_busqueda.getText().toString();
			if (texto_original.length() > 0) {
				// Codificamos el texto (los espacios como %20) para que lo entienda la web
				texto = Uri.encode(texto_original);
				first += 31;
				tamanyo = "detail";
				editor.putInt(str_preferencias_posicion, first);
				editor.commit();
				url = "http://www.bing.com/images/search?q=" + texto +"&view=" + tamanyo +"&first=" + first + "&count=" + count + "&adlt=off";
				DownloadFileTaskBing downloadFileTaskBing = new DownloadFileTaskBing();
				downloadFileTaskBing.execute(url);
			}
		}
	};

	/**
	 * The tag holds the slot index. The thumbnail is first copied to tmp-imagen.png, so if the
	 * full download fails before it opens the file, the preview still gets the thumbnail.
	 */
	private OnClickListener ClickBotonImagen = new OnClickListener() {

		@Override
		public void onClick(View view) {
			String filename_from = Environment.getExternalStorageDirectory().getAbsolutePath() + "//devstudio/Z-Media/images/download-" + view.getTag() + ".jpg";
			String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "//devstudio/Z-Media/tmp-imagen.png";
			try {
				InputStream input = new FileInputStream(filename_from);
				OutputStream output = new FileOutputStream(filename);
				byte[] data = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			DownloadFullImageTaskBing downloadFullImageTaskBing = new DownloadFullImageTaskBing();
			downloadFullImageTaskBing.execute(
					enlaces[(Integer) view.getTag()]);

			progress_bar.setVisibility(View.VISIBLE);

		}
	};

	/**
	 * Replaces the grid with nimagenes image buttons built from the download-<index>.jpg files,
	 * then scrolls to the top and re-enables searching.
	 */
	@SuppressWarnings("deprecation")
	private void InsertaBotones (){
		try {
			if (linearlayoutborrar != null)
				linearlayoutmain.removeView(linearlayoutborrar);
			linearlayoutborrar = new LinearLayout(this);
			linearlayoutborrar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			((LinearLayout)linearlayoutborrar).setOrientation(LinearLayout.VERTICAL);
			((LinearLayout)linearlayoutborrar).setGravity(Gravity.CENTER);
			linearlayoutmain.addView(linearlayoutborrar);
			
			int columnas;
			// Three columns in landscape and two otherwise; rows are filled left to right and a
			// new row starts each time the index is a multiple of columnas.
			if (orientacion == Configuration.ORIENTATION_LANDSCAPE)
				columnas = 3;
			else
				columnas = 2;
			
			int filas = nimagenes / columnas;
			// Width per button in pixels: for a 720-pixel portrait screen, 720/2 is 360 (integer
			// division), times 0.9 gives 324, halved gives 162, and the bitmap is decoded at 162
			// times the screen density.
			int ancho_boton = (int)(ancho_pantalla/columnas * 0.9 / 2.0);

			LinearLayout linearlayouthorizontal = new LinearLayout(this);
			linearlayouthorizontal.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LinearLayout)linearlayoutborrar).addView(linearlayouthorizontal);
			linearlayouthorizontal.setGravity(Gravity.CENTER);
			
			for(int ii = 0; ii<nimagenes; ii++){
				if (((ii % columnas) == 0) && (ii > 0)){
					linearlayouthorizontal = new LinearLayout(this);
					linearlayouthorizontal.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					linearlayouthorizontal.setGravity(Gravity.CENTER);
					((LinearLayout)linearlayoutborrar).addView(linearlayouthorizontal);
				}
				String filename = dirname + "/download-" + ii + ".jpg";
				if (bmp[ii] != null) 
					bmp[ii].recycle();
				bmp[ii] = zutilidades.decodeFileSD(mcontext, filename, (int)(ancho_boton*densidad));
				
				ImageButton boton = new ImageButton(this);
				boton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				boton.setImageBitmap(bmp[ii]);
				// The index tag lets the shared click listener find the matching link in enlaces.
				boton.setTag(ii);
				boton.setOnClickListener(ClickBotonImagen);
				linearlayouthorizontal.addView(boton);
			}
			scroll.fullScroll(ScrollView.FOCUS_UP);
			boton_buscar.setClickable(true);
			boton_mas_imagenes.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Recogemos la respuesta del Intent y la transferimos
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-cancelled result from the preview is handled: its URI becomes this activity's
		// RESULT_OK data and the activity finishes, so the chosen image reaches whoever started
		// this screen.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_CANCELED)
			switch (requestCode) {
			// The same request code is passed to startActivityForResult when the preview is
			// launched.
			case utilidades.ACTIVITY_PREVIEW:
				//préview
				if (data != null) {
					// Obtenemos el fichero resultante
					uri_resultado = data.getData();
					// Fijamos el resultado con su Intent
					Intent intent = new Intent();
					intent.setData(uri_resultado);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
	}
	
	/**
	 * Starts a fresh search: resets the offset to 1 and the page size to 30, saves the query and
	 * offset, and starts the page download. The result is always 0.
	 */
	private int Busqueda (View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		
		int error = 0;
		String texto_original = texto_busqueda.getText().toString();
		if (texto_original.length() > 0) {
			//Codificamos el texto (los espacios como %20) para que lo entienda la busqueda
			String texto = Uri.encode(texto_original);
			first = 1;
			count = 30;
			editor.putString(str_preferencias_busqueda, texto_original);
			editor.putInt(str_preferencias_posicion, first);
			editor.commit();
			String url = "http://www.bing.com/images/search?q=" + texto + "&first=" + first +"&count=" + count + "&adlt=off";
			DownloadFileTaskBing downloadFileTaskBing = new DownloadFileTaskBing();
			downloadFileTaskBing.execute(url);
		}
		return error;
	}
	
	protected void onDestroy() {
		progress_dialog = null;
		super.onDestroy();
	}
	
	/**
	 * The ad view is held in a shared static field; it is detached here because a View can have
	 * only one parent, and onResume adds it back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		RelativeLayout layout_ad;
		// Obtenemos el layout de la publicidad
		layout_ad =(RelativeLayout)findViewById(R.id.layout_ad);
		switch (utilidades.tipo_publicidad) {
			case 2:
				layout_ad.removeView(utilidades.adview_mmedia);
				break;
			default:
				layout_ad.removeView(utilidades.adview_admob);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout layout_ad;
		// Obtenemos el layout de la publicidad
		layout_ad =(RelativeLayout)findViewById(R.id.layout_ad);
		switch (utilidades.tipo_publicidad) {
			case 2:
				layout_ad.addView(utilidades.adview_mmedia);
				break;
			default:
				layout_ad.addView(utilidades.adview_admob);
				break;
		}
	}

	/**
	 * Shows a dialog with a web page and a checkbox; closing it saves the checkbox under the
	 * versioned key so the dialog is shown again only while it stays checked.
	 */
	protected void PublicidadLantator (){
		
		// obtenemos el layout y recuperamos los controles
		View messageView = getLayoutInflater().inflate(R.layout.dialogo_publicidad_y_avisos, null, false);
		final CheckBox checkbox = (CheckBox) messageView.findViewById(R.id.checkbox_mostrar_publicidad_y_avisos);
		checkbox.setChecked(sacar_publicidad);
		
		// cargar la web en nuestro WebView
		WebView webView_publicidad = (WebView) messageView.findViewById(R.id.publicidad_y_avisos);
		webView_publicidad.loadUrl("http://www.devstudio.example/android/publicidad_zmedia.php");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icono_zmedia);
		builder.setTitle(" " + getResources().getString(R.string.publicidad_y_avisos));
		builder.setView(messageView);
		builder.setPositiveButton(getResources().getString(R.string.cerrar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						editor.putBoolean(utilidades.PREFERENCIAS_SACAR_PUBLICIDAD + zutilidades.VersionAplicacion(mcontext), checkbox.isChecked());
						sacar_publicidad = checkbox.isChecked();
						editor.commit();
					}
				});
		builder.create();

		builder.show();

		if (utilidades.tracker != null) {
			utilidades.tracker.setScreenName("/PublicidadDevstudio");
			utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
		}		
	}

	
	/**
	 * Downloads a results page and extracts link and thumbnail URLs into the shared arrays,
	 * setting nimagenes, which the later tasks and InsertaBotones read.
	 */
	private class DownloadFileTaskBing extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... sUrl) {
			int intentos = 5;
			boolean correcto = false;
			int inistring = 0;
			int finstring = 0;
			String substr_html;
			String pagina_html;
			String image_ini = "=\"item";
			String image_url_ini = "href";
			String image_url_fin = " h=\"";
			String thumbnail_url_ini = "src=\"";
			String thumbnail_url_fin = "\"";

			// Up to five attempts; an attempt fails when it finds no results or throws, and
			// nimagenes is reset at the start of each one.
			while ((intentos > 0) && (correcto == false)) {
				zutilidades.Debug(1,0,TAG,"Descargando " + sUrl[0] + " intentos restantes:" + intentos);
				try {
					pagina_html = utilidades.downloadHtml(mcontext, sUrl[0]);
					zutilidades.Debug(1,0,TAG,"Pagina HTML");
					zutilidades.Debug(1,0,TAG,pagina_html);
					substr_html = new String(pagina_html);

					nimagenes = 0;
					inistring = 0;
					while (inistring != -1) {
						// Each result starts at the text ="item; the link is the first http after
						// the next href and ends before the following space-h=" marker.
						inistring = substr_html.indexOf(image_ini, inistring);
						if (inistring != -1){
							inistring = substr_html.indexOf(image_url_ini, inistring);
							inistring = substr_html.indexOf("http", inistring);
							finstring = substr_html.indexOf(image_url_fin, inistring);
							// If a marker is not found, substring gets a -1 bound and throws, and
							// the catch counts this as a failed attempt.
							enlaces[nimagenes] = substr_html.substring(inistring,finstring);
							inistring = finstring;

							// The thumbnail URL is the first http after the next src=", up to the
							// closing quote.
							inistring = substr_html.indexOf(thumbnail_url_ini, inistring);
							inistring = substr_html.indexOf("http", inistring);
							if (inistring != -1){
								finstring = substr_html.indexOf(thumbnail_url_fin, inistring);
								thumbnails[nimagenes] = substr_html.substring(inistring,finstring);
								inistring = finstring;
								nimagenes++;
								// Stops after count results: when the 31st pair has been stored at
								// index 30, nimagenes goes back to 30 so only indexes 0 to 29 are
								// used.
								if (nimagenes> count){
									inistring = -1;
									nimagenes--;
								}
							}
						}
						zutilidades.Debug(1,0,TAG,"Enlace " + (nimagenes-1) + ": " + enlaces[nimagenes-1]);
					}
					if (nimagenes == 0)
						intentos --;
					else
						correcto = true; 
				} catch (Exception e) {
					e.printStackTrace();
					intentos --;
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_bar.setVisibility(View.VISIBLE);
			boton_buscar.setClickable(false);
		}

		@Override
		protected void onPostExecute(String html) {
			// Thumbnails are fetched only when something was parsed; otherwise searching is
			// re-enabled and an error toast is shown.
			if (nimagenes > 0) {
				DownloadBitmapsTask downloadBitmapsTask = new DownloadBitmapsTask();
				downloadBitmapsTask.execute(thumbnails);
			} else {
				boton_buscar.setClickable(true);
				Toast msg = Toast.makeText(main.this, getString(R.string.error_descargando), Toast.LENGTH_LONG);
				msg.show();
			}
			progress_bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Downloads each of the first nimagenes thumbnail URLs to its slot file and reports progress
	 * to a horizontal dialog.
	 */
	private class DownloadBitmapsTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... sUrl) {

			for (int ii=0; ii< nimagenes; ii++) { 
				String filename = "download-" + ii + ".jpg";
				// A failure skips only this thumbnail, and its file is deleted so that the slot
				// shows no image from an earlier search.
				try {
					// Descargamos cada miniatura
					URL url = new URL(sUrl[ii]);
					URLConnection conexion = url.openConnection();
					conexion.connect();
					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(dirname + "/" + filename);
					byte data[] = new byte[1024];
					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();
					// The counter counts only successful downloads, so the dialog can end below
					// its maximum of nimagenes.
					progreso++;
					publishProgress(progreso);

				} catch (Exception e) {
					new File(dirname + "/" + filename).delete();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_dialog = new ProgressDialog(mcontext);
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress_dialog.setMessage(getString(R.string.descargando_imagenes));
			progress_dialog.setMax(nimagenes);
			progress_dialog.setCanceledOnTouchOutside(false);
			progress_dialog.show();
			progreso = 0;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// progress_dialog is set to null in onDestroy, so a progress update may arrive with no
			// dialog.
			if (progress_dialog != null)
				progress_dialog.setProgress(values[0]);
		}

		// Cuando se terminan de descargar todas las imágenes se procede a guardar los enlaces en preferencias
		@Override
		protected void onPostExecute(String html) {
			//Guardamos enlaces en preferencias
			for (int ii=0; ii< 30; ii++) { 
				// Saves 30 slots whatever nimagenes is, so onCreate can reload the same grid on
				// the next start.
				editor.putString(str_preferencias_url+ii, thumbnails[ii]);
				editor.putString(str_preferencias_url_enlace+ii, enlaces[ii]);
			}
			editor.commit();
			// The grid is rebuilt only after every download has been attempted, so each slot
			// decodes a finished file or finds none.
			InsertaBotones();
			if (progress_dialog != null)
				if (progress_dialog.isShowing())
					progress_dialog.dismiss();
		}
	}

	/**
	 * Downloads the full image over tmp-imagen.png and then opens the preview for that file, even
	 * if the download failed.
	 */
	private class DownloadFullImageTaskBing extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... sUrl) {
			String filename = "";
			try {
				filename = Environment.getExternalStorageDirectory().getAbsolutePath();
				filename += "//devstudio/Z-Media/tmp-imagen.png";
				// Descargamos la imagen completa
				URL url = new URL(sUrl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(filename);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String html) {
			String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "//devstudio/Z-Media/tmp-imagen.png";
			progress_bar.setVisibility(View.GONE);
			// The entry flag received by this activity is passed on unchanged to the preview.
			Intent intent = new Intent(main.this, preview.class);
			if (entrada_por_escritorio)
				intent.putExtra("ENTRADA_POR_ESCRITORIO", true);
			else
				intent.putExtra("ENTRADA_POR_ESCRITORIO", false);
			intent.putExtra("FILENAME", filename);
			// The request code matches the case handled in onActivityResult, which forwards the
			// preview's result.
			startActivityForResult(intent, utilidades.ACTIVITY_PREVIEW);
		}
	}

}
