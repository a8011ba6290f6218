/*
 * Shows one image file scaled to the display and lets the user accept or cancel it. onCreate reads
 * FILENAME and ENTRADA_POR_ESCRITORIO from the launching intent, builds a file Uri, records the
 * display size that decodeFile scales against, and wires both buttons. Accept either opens a share
 * chooser or returns the Uri to the caller, depending on the entry flag; cancel and Back return
 * RESULT_CANCELED. onResume and onPause move the process-wide ad view held in utilidades into and
 * out of this screen's ad layout.
 */
package com.lantator.zmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantator.zutilidades.zutilidades;

import java.io.File;

public class preview extends Activity
{	
	private static String 			TAG="Z-Media: preview";
	
	Context				mcontext;

	/**
	 * Set in onCreate before decodeFile runs, and decodeFile sizes the preview against them.
	 */
	int ancho_pantalla;
	int alto_pantalla;

	int orientacion; 
	
	float densidad;

	Button			boton_cancelar;
	Button			boton_aceptar;
	
	String			filename;
	Uri 			uri_resultado;
	Boolean			entrada_por_escritorio;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		if(keyCode==KeyEvent.KEYCODE_BACK) {
		    setResult(RESULT_CANCELED);
		    finish();
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        mcontext=this;
        
        //Obtener los parámetros pasados a esta activity
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        entrada_por_escritorio =false;

        // Without extras the screen behaves as a home-screen launch with no file. With extras, a
        // missing flag reads as false and a missing FILENAME as null, which leaves uri_resultado
        // null.
        if(extras != null) {
        	entrada_por_escritorio=extras.getBoolean("ENTRADA_POR_ESCRITORIO");
        	
        	filename=extras.getString("FILENAME");
        	
        }else{
        	entrada_por_escritorio=true;
        	
        	filename=null;
        }

        //Uri del fichero que se muestra en el preview
        if(filename != null) {
        	File nuevofichero = new File(filename);
        	uri_resultado=Uri.fromFile(nuevofichero);
        }

        //Tamaño de la pantalla
        Display display = getWindowManager().getDefaultDisplay();
        ancho_pantalla=display.getWidth();
        alto_pantalla=display.getHeight();

         densidad=Resources.getSystem().getDisplayMetrics().density; 
	       
        //Orientación actual de la pantalla
        
        orientacion=getResources().getConfiguration().orientation;
                       
        //Recuperamos los botones de la pantalla
        boton_cancelar=(Button) findViewById(R.id.boton_cancelar);
        boton_cancelar.setOnClickListener(ClickBotonCancelar);
        
        boton_aceptar=(Button) findViewById(R.id.boton_aceptar);
        boton_aceptar.setOnClickListener(ClickBotonAceptar);

        //Mostramos la imagen
        Bitmap thumbnail=null;
        
        // A failure while decoding or scaling is only printed; the buttons are already wired
        // above, so accept and cancel still work.
        try {
            
        	ImageView imageview_preview = (ImageView) findViewById(R.id.preview);
        	
        	thumbnail=decodeFile(filename);
            
            imageview_preview.setImageBitmap(thumbnail);
        	
        } catch (Exception e) 
        {
           e.printStackTrace();
        }  
        
	}

    /**
     * Keeps the aspect ratio: the width starts at 95% of the display width and drops in 10% steps
     * until the height fits in 80% of the display height. A bitmap that fails to decode comes back
     * as null, unscaled.
     */
    private Bitmap decodeFile(String FileName) {
        
    	Bitmap someBitmap = BitmapFactory.decodeFile(FileName);

    	if (someBitmap != null) {
    		        		        		        		        	
       		int altura=someBitmap.getHeight(); 
        	int anchura=someBitmap.getWidth(); 
        	int nuevo_ancho=0;
        	int nuevo_alto=0;
        	
	        Boolean encaja=false;
	        
	        float porcentaje_anchura=0.95f;
	        double porcentaje_altura=0.8;
	        float porcentaje_incremento=0.1f;
            
	        //Reducimos el ancho hasta que la altura quepa en el 80% de la pantalla
	        while(!encaja){
	        	altura=someBitmap.getHeight(); 
	        	anchura=someBitmap.getWidth(); 
	        	
	        	// Example with a display 480 wide by 800 tall and an image 1000 wide by 2000 tall,
	        	// so the height limit is 640: 0.95 gives 456x912, 0.85 gives 408x816, 0.75 gives
	        	// 360x720, and about 0.65 gives about 312x624, which fits.
	        	nuevo_alto=(int) ((ancho_pantalla*porcentaje_anchura*altura)/anchura);
	        	nuevo_ancho=(int) (ancho_pantalla*porcentaje_anchura);
	        	
	        	// The fraction test ends the loop after about 0.05, the smallest width tried, even
	        	// if the height still does not fit.
	        	if(nuevo_alto>alto_pantalla*porcentaje_altura && porcentaje_anchura>porcentaje_incremento){
	        		porcentaje_anchura-=porcentaje_incremento;
	        	}else{
	        		encaja=true;
	        	}
	        }

	        // Too tall even at the smallest width step: the height is fitted instead.
	        if(nuevo_alto>alto_pantalla*porcentaje_altura){
	        	nuevo_alto=(int) (alto_pantalla*porcentaje_altura);
	        	// Example: an image 100 wide by 10000 tall with a 640 limit gives 640*100/10000 =
	        	// 6. Math.max raises a width that rounds to 0 up to 1, because createScaledBitmap
	        	// needs a positive width.
	        	nuevo_ancho=Math.max(1, nuevo_alto*anchura/altura);
	        }
	
	        someBitmap = Bitmap.createScaledBitmap(someBitmap, nuevo_ancho, nuevo_alto, true); 	     
    	}
        
        return someBitmap;
    }
    
    
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}

	@Override
	protected void onPause() {
		super.onPause();

		//Liberamos objetos de publicidad
		RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
		// The ad view is static and shared with other screens, and a view can have only one
		// parent, so it leaves this layout on pause and onResume re-adds it. Type 2 uses the
		// MMAdView, and any other type uses the AdMob banner.
		switch(utilidades.tipo_publicidad){			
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

		RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);		
		
		switch(utilidades.tipo_publicidad){			
		case 2:
			layout_ad.addView(utilidades.adview_mmedia);
			break;

		default:
			layout_ad.addView(utilidades.adview_admob);
			break;
		}
		
	}

	//Botones
	private View.OnClickListener ClickBotonCancelar = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();    			
		}
	};

	private View.OnClickListener ClickBotonAceptar = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
		
			//Nuevo interstitial!!
			
			int numero_interstitials; 
			
			//Incrementar el numero de interstitials si se cumple las condiciones y saber si mostrarlo
			numero_interstitials=zutilidades.IncrementaNumeroInterstitials(mcontext);
			// Stored in utilidades for the checks below, which show the interstitial only on
			// counts that are multiples of 5, e.g. 5 and 10 but not 6.
			utilidades.numero_interstitials=numero_interstitials;
			
			zutilidades.Debug(1, 0, TAG, "Numero de interstitials: "+numero_interstitials);

			// Home-screen entry shares the image through an ACTION_SEND chooser and leaves this
			// screen open.
			if(entrada_por_escritorio){
				//Lanzar el SEND_INTENT con esta imagen
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT,  mcontext.getString(R.string.subject));		
				intent.putExtra(android.content.Intent.EXTRA_TEXT, mcontext.getString(R.string.cuerpo)); 

			   	intent.putExtra(Intent.EXTRA_STREAM,uri_resultado);
			   
				intent.setType("image/*");

				startActivity(Intent.createChooser(intent,(mcontext.getString(R.string.mensaje_compartir))));

				if(utilidades.adview_admob_interstitial!=null && utilidades.adview_admob_interstitial.isLoaded() 
						&& utilidades.numero_interstitials%5==0){
					utilidades.adview_admob_interstitial.show();
				}

				
			}else{
				//Invocación desde otra aplicación: devolvemos la uri
				if(utilidades.adview_admob_interstitial!=null && utilidades.adview_admob_interstitial.isLoaded() 
						&& utilidades.numero_interstitials%5==0){
					utilidades.adview_admob_interstitial.show();
				}

				//Incluyendo directamente el uri
				Intent intent = new Intent();		            
	            // Entry from another app returns the file Uri with RESULT_OK and closes the
	            // screen.
	            intent.setData(uri_resultado);
	            setResult(RESULT_OK, intent);
	            finish();    			
			}
			
		}
	};

}
