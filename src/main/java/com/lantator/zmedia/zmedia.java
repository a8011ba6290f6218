/*
 * Splash screen: it records how the app was started, sets up analytics and the chosen ad type,
 * shows the version and a fading ad, and checks Google Play services. When they are available, a
 * background thread waits one second and posts runnable to the UI-thread handler, which detaches
 * the shared ad view and starts main for a result. Otherwise the Play services error dialog is
 * shown, and onActivityResult checks again. Results from main come back through onActivityResult
 * and are passed on to this activity's own caller, so a Uri picked there reaches an app that
 * launched the splash.
 */
package com.lantator.zmedia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lantator.zutilidades.zutilidades;

public class zmedia extends Activity
{
	private static String			TAG="Z-Media: splash screen";
	
	/**
	 * Created with the activity on the main thread, so runnables posted from the timer thread run
	 * on the UI thread, where views may be changed and activities started.
	 */
	Handler 	handler = new Handler();
	
	Context						mcontext;
	
	public static RelativeLayout		layout_ad;
	
	String  				version;
	
	TextView				textview_version;

	SharedPreferences 		preferencias;
	SharedPreferences.Editor 	prefs_editor;
	
	/**
	 * False when the start intent's action is not ACTION_MAIN. It is passed to main along with
	 * calling, which is the caller's package, or null when the splash was not started for a
	 * result.
	 */
	boolean					entrada_por_escritorio;
	String  				calling;

	private void showAd() {
        // Fade in the ad from alpha 0 to 1 over 400 ms
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(400l);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        
        switch(utilidades.tipo_publicidad){
    	case 2:
    		utilidades.adview_mmedia.startAnimation(fadeInAnimation);
    		break;
    		
    	default:
    		utilidades.adview_admob.startAnimation(fadeInAnimation);
    		break;
       }
    }
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		if(keyCode==KeyEvent.KEYCODE_BACK) {
		    finish();
		}
		// Every key is consumed; only Back does anything, and it finishes the splash.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.zmedia);
        
        //Sacar el intent de llamada, si ha sido desde el escritorio o desde una aplicación externa
        Intent intent = getIntent();
        
        entrada_por_escritorio=true;
        calling=null;
        // getCallingActivity is non-null only when this activity was started for a result, so
        // calling stays null for a plain launch.
        if (getCallingActivity() != null) {
        	ComponentName c = getCallingActivity();
        	calling= c.getPackageName();
        }
    				   
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) {			
        	entrada_por_escritorio=false;
		}else{
			entrada_por_escritorio=true;
		}        
	        
		//Sacar el context para las preferencias
		mcontext=getApplicationContext();

		preferencias=mcontext.getSharedPreferences("",Context.MODE_PRIVATE);
		prefs_editor=preferencias.edit();
		
		/////////////////////////////////////////////////
		//publicidad
		/////////////////////////////////////////////////
		
		zutilidades.ForzarSacarPublicidad(mcontext,"zmedia");
		
		// API level 8 and below always use ad type 2. Newer levels read the stored type, with 1 as
		// the default when none is saved.
		if(Build.VERSION.SDK_INT<=8){
			utilidades.tipo_publicidad=2;
		}else{
			zutilidades.ForzarTipoPublicidad(mcontext,"zmedia");
			utilidades.tipo_publicidad=preferencias.getInt(zutilidades.PREFERENCIAS_TIPO_PUBLICIDAD, 1);
		}
		
		// Get the GoogleAnalytics singleton.
		utilidades.trackerinstance = GoogleAnalytics.getInstance(mcontext);
		utilidades.tracker=utilidades.trackerinstance.newTracker(utilidades.TRACKER_ID);	    
		
		if(utilidades.tracker!=null){
			utilidades.tracker.enableAdvertisingIdCollection(true);
		}
		
		// The tracker screen name records whether the start came from the home screen or from the
		// calling package.
		if(entrada_por_escritorio){
			if(utilidades.tracker!=null){
				utilidades.tracker.setScreenName("Aplicación iniciada desde escritorio");			
				utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}else{	        
			if(utilidades.tracker!=null){
				utilidades.tracker.setScreenName("Aplicación iniciada desde "+calling);			
				utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}	
		
		
		//Sacar el text view para la versión de la aplicación
		textview_version = (TextView) findViewById(R.id.textview_version);		
		
		version=zutilidades.VersionAplicacion(mcontext);

		textview_version.setText("v"+version+" ");					
		
		//Si visualizamos publicidad, creamos el objeto adView y se lo agregamos al relativeLayout para mostrar la publicidad abajo del todo de la activity				
		layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
		
		// Only the AdMob branch creates an interstitial; with type 2 adview_admob_interstitial is
		// not set here, and the null checks in preview skip it.
		switch(utilidades.tipo_publicidad){
		case 2:
			utilidades.adview_mmedia=zutilidades.CreaPublicidadMMedia(mcontext,utilidades.PUBLICIDAD_MMEDIA_APID);

			layout_ad.addView(utilidades.adview_mmedia);
			break;

		default:			
			//Creación publicidad
			utilidades.adview_admob=zutilidades.CreaPublicidadAdmob(this, utilidades.PUBLICIDAD_ADMOB_ID);

			layout_ad.addView(utilidades.adview_admob);

			//Interstitial
			utilidades.adview_admob_interstitial=zutilidades.CreaPublicidadAdmobInterstitial(this,utilidades.PUBLICIDAD_ADMOB_ID_INTERSTICIAL);

			break;
		}

		showAd();
		
		// GOOGLE PLAY SERVICES
		final int playservicesavailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mcontext);

		switch(playservicesavailable){
		case ConnectionResult.SUCCESS:
		/*
		 * Thread que esperará 1 segundo antes de lanzar la activity principal
		 */
		
			Thread hiloComienzo = new Thread(new Runnable() {
				public void run() {
					try {
						// The one-second wait runs off the UI thread, so the splash keeps drawing.
						// A Back press during the wait finishes the activity, and runnable checks
						// for that.
						Thread.sleep(1000);
						handler.post(runnable);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			hiloComienzo.start();
			
			break;
			
		default:
			// The dialog is started with REQUEST_CODE_RECOVER_PLAY_SERVICES, so its outcome lands
			// in onActivityResult, which checks availability again.
			GooglePlayServicesUtil.getErrorDialog(playservicesavailable, this, utilidades.REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
			break;
		}
				
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The Play services recheck happens whatever the dialog's result. A cancel from the main
		// activity is passed on to this activity's caller.
		if (resultCode == RESULT_CANCELED || requestCode == utilidades.REQUEST_CODE_RECOVER_PLAY_SERVICES) {
		    //Handle cancel, and the Play services dialog whatever its result
			switch(requestCode){
			// Main was cancelled, so the splash cancels to its own caller too, and a calling app
			// sees RESULT_CANCELED.
			case utilidades.ACTIVITY_MAIN:
	    		Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
		        finish();
				break;
				
			case utilidades.REQUEST_CODE_RECOVER_PLAY_SERVICES:
				/*
				 * Volvemos del diálogo de los play services: comprobamos de nuevo si están disponibles
				 */
				final int playservicesavailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mcontext);

				switch(playservicesavailable){
				case ConnectionResult.SUCCESS:
					/*
					 * Thread que esperará 1 segundo antes de lanzar la activity principal
					 */
					
					Thread hiloComienzo = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1000);
								handler.post(runnable);
								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});
					hiloComienzo.start();
					
					break;
					
				default:
					// Play services are still unavailable after the dialog, so the splash cancels
					// and closes.
					Intent intent2 = new Intent();
					setResult(RESULT_CANCELED, intent2);
			        finish();
			        
			        break;
				}
				
				break;
			}			   	
		 	 
		}else{
		    //Handle success
			 switch(requestCode){
		     case utilidades.ACTIVITY_MAIN:
		    	// A result from main with data is forwarded as RESULT_OK with the same Uri.
		    	// Non-cancel results for other request codes are ignored.
		    	if(data != null){
			    		Uri pickedImage = data.getData();

			    		Intent intent = new Intent();		            
			            intent.setData(pickedImage);
			            setResult(RESULT_OK, intent);			                		
			            finish();					            			            
		    	}
		        break;
			 }	
		 }	 		
		 
    }
				
	  Runnable runnable = new Runnable(){
		    public void run() {

		    	// Back during the wait has already finished the splash.
		    	if(isFinishing()){
		    		return;
		    	}

		    	Intent intent; 
		    	 		        
		    	// The ad view is detached here because a view can have only one parent and the
		    	// next screen's layout may need the same static view, as preview's onResume adds
		    	// it.
		    	switch(utilidades.tipo_publicidad){
		    	case 2:
		    		if(utilidades.adview_mmedia!=null){
		    			layout_ad.removeView(utilidades.adview_mmedia);
		    		}
					break;
		    		
		    	default:
		    		if(utilidades.adview_admob!=null){
		    			layout_ad.removeView(utilidades.adview_admob);
		    		}
					break;
		    	}

		    	intent = new Intent(zmedia.this, main.class);					
				intent.putExtra("ENTRADA_POR_ESCRITORIO", entrada_por_escritorio);
		    	intent.putExtra("CALLING", calling);
				
				// Started for a result with ACTIVITY_MAIN, so the outcome comes back to
				// onActivityResult; ENTRADA_POR_ESCRITORIO and CALLING are the extras main
				// receives.
				startActivityForResult(intent,utilidades.ACTIVITY_MAIN);		        						
		    }
		};
		
	/**
	 * Only the AdMob banner is destroyed; with type 2 nothing is released here.
	 */
	@Override
	public void onDestroy() {
		//Destruimos la publicidad
		switch(utilidades.tipo_publicidad){
    	case 2:
			break;
			
    	default:
    		utilidades.adview_admob.destroy();
			break;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}

}
