package com.lantator.zutilidades;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.millennialmedia.android.MMAdView;

/**
 * Helpers shared by the apps: version, logging, bitmaps, ads and the preferences that control them.
 */
public class zutilidades {

	public static final String PREFERENCIAS_TIPO_PUBLICIDAD="preferencias_tipo_publicidad";
	public static final String PREFERENCIAS_SACAR_PUBLICIDAD="preferencias_sacar_publicidad_";
	public static final String PREFERENCIAS_NUMERO_INTERSTITIALS="preferencias_numero_interstitials";

	/**
	 * The versionName of the app's manifest, or "" when it can't be read.
	 */
	public static String VersionAplicacion(Context mcontext) {
		try {
			return mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void Debug(int nivel, int tipo, String tag, String mensaje) {
		Log.d(tag, mensaje);
	}

	/**
	 * Decodes the file scaled down by a power of two to about the given width, keeping the aspect
	 * ratio. Returns null when the file is missing or can't be decoded.
	 */
	public static Bitmap decodeFileSD(Context mcontext, String filename, int ancho) {
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		opciones.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, opciones);
		if (opciones.outWidth <= 0)
			return null;

		int escala = 1;
		while (ancho > 0 && opciones.outWidth / (escala * 2) >= ancho)
			escala *= 2;

		opciones = new BitmapFactory.Options();
		opciones.inSampleSize = escala;
		return BitmapFactory.decodeFile(filename, opciones);
	}

	public static AdView CreaPublicidadAdmob(Activity actividad, String id) {
		AdView adview = new AdView(actividad);
		adview.setAdSize(AdSize.BANNER);
		adview.setAdUnitId(id);
		adview.loadAd(new AdRequest.Builder().build());
		return adview;
	}

	public static InterstitialAd CreaPublicidadAdmobInterstitial(Activity actividad, String id) {
		InterstitialAd interstitial = new InterstitialAd(actividad);
		interstitial.setAdUnitId(id);
		interstitial.loadAd(new AdRequest.Builder().build());
		return interstitial;
	}

	public static MMAdView CreaPublicidadMMedia(Context mcontext, String apid) {
		MMAdView adview = new MMAdView(mcontext);
		adview.setApid(apid);
		adview.getAd();
		return adview;
	}

	/**
	 * Adds one to the interstitial count kept in the preferences and returns the new count.
	 */
	public static int IncrementaNumeroInterstitials(Context mcontext) {
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(mcontext);
		int numero = preferencias.getInt(PREFERENCIAS_NUMERO_INTERSTITIALS, 0) + 1;
		preferencias.edit().putInt(PREFERENCIAS_NUMERO_INTERSTITIALS, numero).commit();
		return numero;
	}

	/**
	 * Stores the ad type that the app reads (1, AdMob) in its preferences named "", unless one is
	 * stored already.
	 */
	public static void ForzarTipoPublicidad(Context mcontext, String aplicacion) {
		SharedPreferences preferencias = mcontext.getSharedPreferences("", Context.MODE_PRIVATE);
		if (!preferencias.contains(PREFERENCIAS_TIPO_PUBLICIDAD))
			preferencias.edit().putInt(PREFERENCIAS_TIPO_PUBLICIDAD, 1).commit();
	}

	/**
	 * Stores that the notices dialog of this version shows, unless a choice is stored already.
	 */
	public static void ForzarSacarPublicidad(Context mcontext, String aplicacion) {
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(mcontext);
		String clave = PREFERENCIAS_SACAR_PUBLICIDAD + VersionAplicacion(mcontext);
		if (!preferencias.contains(clave))
			preferencias.edit().putBoolean(clave, true).commit();
	}
}
