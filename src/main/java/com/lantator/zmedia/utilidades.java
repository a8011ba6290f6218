/*
 * Holds process-wide static state shared by the activities: request codes, the analytics tracker,
 * the chosen ad type with its ad views and IDs, the interstitial count and preference key names.
 * downloadHtml is its only method: a blocking HTTP GET that returns the response body as text.
 */
package com.lantator.zmedia;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class utilidades {

	/**
	 * Request codes for startActivityForResult. ACTIVITY_MAIN is matched in
	 * zmedia.onActivityResult and must differ from REQUEST_CODE_RECOVER_PLAY_SERVICES.
	 */
	public static final int ACTIVITY_MAIN=1;
	public static final int ACTIVITY_PREVIEW=2;
	
	public static final String TAG = "Z-Media: utilidades";

	// Google analytics
	public static String TRACKER_ID="UA-XXXXXXXX-X";
	public static GoogleAnalytics trackerinstance;
	public static Tracker tracker = null;
	
	//Google play services
	public final static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1000;

	//Publicidad
	public static int tipo_publicidad;
	
	/**
	 * Set by zmedia.onCreate. Type 2 fills adview_mmedia, and any other type fills adview_admob
	 * and the interstitial; the other type's views are not created there.
	 */
	public static AdView adview_admob=null;
	public static String PUBLICIDAD_ADMOB_ID="YOUR_ADMOB_BANNER_ID";

	public static InterstitialAd adview_admob_interstitial=null;
	public static String PUBLICIDAD_ADMOB_ID_INTERSTICIAL="YOUR_ADMOB_INTERSTITIAL_ID";

	public static MMAdView adview_mmedia=null;
	public static String PUBLICIDAD_MMEDIA_APID="YOUR_MMEDIA_APID";
	
	/**
	 * Latest count from zutilidades, stored by the preview's accept button and checked modulo 5
	 * there.
	 */
	public static int numero_interstitials;

	//Shared preferences
	public static String PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE="preferencias_ultima_busqueda_online";
	public static String PREFERENCIAS_ULTIMA_POSICION_ONLINE="preferencias_ultima_posicion_online";
	public static String PREFERENCIAS_URL_="preferencias_url_imagen_";
	public static String PREFERENCIAS_URL_ENLACE_="preferencias_url_enlace_imagen_";
	public static String PREFERENCIAS_SACAR_PUBLICIDAD="preferencias_sacar_publicidad_";
	
	public static String downloadHtml(Context mcontext, String web_page) throws ClientProtocolException, IOException {
					 
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpGet httpGet = new HttpGet(web_page);
		HttpResponse response = httpClient.execute(httpGet, localContext);
		String result = "";
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(
						response.getEntity().getContent()
						)
				);
		
		String line = null;
		try {
			// readLine drops line terminators and one "\n" is appended per line, so the body comes
			// back with "\n" line endings and a final newline, or as an empty result when the body
			// is empty.
			while ((line = reader.readLine()) != null){
				result += line + "\n";
			}
		} finally {
			// Closes the connection, and with it the response stream, also when reading throws.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

}
