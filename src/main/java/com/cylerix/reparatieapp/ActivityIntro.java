/*
 * Splash screen that fades the logo in over three seconds. While it fades, a stored corporation id
 * triggers a request for corporation data and then its home logo image, and both are put in
 * DATA_BRIDGE for later screens. The flags _introDone and _imageLoaded let whichever of the
 * fade-in end and the image result comes second call handleIntro, which starts a registration
 * check. continueIntro receives the authorization outcome and then fades out to the main screen or
 * opens registration. With no stored corporation id nothing is loaded and the fade-in end alone
 * moves on.
 */
package com.cylerix.reparatieapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.data.task.ImageTask;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.network.NotificationUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONObject;

public class ActivityIntro
extends Activity{

	/**
	 * Durations in milliseconds for the logo fade in and fade out.
	 */
	private static final int TIME_FADE_IN = 3000;
	private static final int TIME_FADE_OUT = 1000;
	
	//--Variables
	//view
	private ImageView _logo;	
	
	//animation 
	private AlphaAnimation _alphaInAnimation;
	private AlphaAnimation _alphaOutAnimation;
	
	//state
	private boolean _introDone = false;
	private boolean _imageLoaded = false;
	
	//--Activity override methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intro);
		
		//animations
		_alphaInAnimation = new AlphaAnimation(0.0f, 1.0f);
		_alphaInAnimation.setDuration(TIME_FADE_IN);
		// Keeps the logo fully shown after the fade in ends instead of snapping back.
		_alphaInAnimation.setFillAfter(true);
		_alphaInAnimation.setAnimationListener(animationInListener);
		
		_alphaOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		_alphaOutAnimation.setDuration(TIME_FADE_OUT);
		_alphaOutAnimation.setFillAfter(true);
		_alphaOutAnimation.setAnimationListener(animationOutListener);

		
		_logo = (ImageView) findViewById(R.id.intro_logo_splash);
		_logo.startAnimation(_alphaInAnimation);
	}
	
	 @Override
     public void onResume() {
         super.onResume();

         //check if corporation id is set
         String corporationId = PrefsUtil.getPrefValue(this.getBaseContext(), getResources().getString(R.string.corporation_id));
         // An empty value means no corporation id is stored yet.
         if(!"".equals(corporationId)) {
        	//check availability of connection
        	if(!NetworkUtil.isConnected(this.getBaseContext())){
        		NetworkUtil.showNetworkError(this, "onError");
        	} else {
        		loadData(corporationId);
        	}
         } else {
        	 // Nothing is loaded in this case, so the fade-in end may proceed on its own.
        	 _imageLoaded = true;
         }
     }
	
	 //AnimationListener Intro Fade In
	 Animation.AnimationListener animationInListener = new Animation.AnimationListener() { 
	        // If the image has not arrived yet, onImageResult calls handleIntro later instead.
	        public void onAnimationEnd(Animation animation) {
	            _introDone = true;
	            if(_imageLoaded) {
	            	handleIntro();
	            }
	        }
	        public void onAnimationRepeat(Animation animation) {}
	        public void onAnimationStart(Animation animation) {}
	 }; 
	
	 //AnimationListener Intro Fade Out
	 Animation.AnimationListener animationOutListener = new Animation.AnimationListener() { 
	        // The main screen opens only after the fade out has finished.
	        public void onAnimationEnd(Animation animation) {
	            gotoMain();
	        }
	        public void onAnimationRepeat(Animation animation) {}
	        public void onAnimationStart(Animation animation) {}
	 }; 
	 
	 public void handleIntro() {
		 NotificationUtil.checkRegistration(this);
	 }
	 
	 public void continueIntro(boolean authorizationSuccess) {
		String registrationValue = PrefsUtil.getPrefValue(this, getResources().getString(R.string.registration_success));
		// The same key is read as a string and as a boolean; the string tells whether anything was
		// stored at all.
		boolean registrationSuccess = PrefsUtil.getPrefBooleanValue(this, getResources().getString(R.string.registration_success));
              
	     if(registrationValue.equals("")) {
	    	 registrationSuccess = false; // no value stored yet
	     }
	   
	     // When authorization fails nothing happens here, and the splash stays on screen.
	     if(authorizationSuccess) {
            if(registrationSuccess) {
            	_logo.startAnimation(_alphaOutAnimation);
            } else {
            	gotoRegistration();
            }
	     }
	 }
	 
	 public void gotoRegistration() {
		//go to registration
		Intent intentRegister = new Intent(this, ActivityRegistration.class);
		startActivity(intentRegister);
		// Finishing keeps the splash out of the back stack.
		finish();
	 }
	 
	 public void gotoMain() {
		 Intent intentMain = new Intent(this, ActivityMain.class);
		 startActivity(intentMain);
		 finish();
	 }
	 
	//Intro request
  	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
  	private void loadData(String corporationId) {
  		
  		Resources resources = this.getBaseContext().getResources();
  		
  		String parameterNames[] = {"contactId"};
  		String parameterValues[] = {corporationId};
  			
  		// Asks for the corporation by its stored id; the result arrives in onCorporationResult.
  		JSONObject request = Report.getRequest("DAGWS-004", parameterNames, parameterValues);
  			
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) { 
  			DataTask task = new DataTask(this, resources, request, "onCorporationResult");
  			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
  					"", "TASK_CORPORATION", "POSTFIX_REPORT"); 
  		} else { 
  			DataTask task = new DataTask(this, resources, request, "onCorporationResult");
  			task.execute("", "TASK_CORPORATION", "POSTFIX_REPORT"); 
  		}
  	}
  	
  	public void onCorporationResult(ModelObject data) {
		if(data==null){
			NetworkUtil.showNetworkError(this, "onError");
		} else{
			Resources resources = this.getBaseContext().getResources();			
			ModelObjectCorporation moCorporation = (ModelObjectCorporation) data;
			String homeLogo = moCorporation.getHomeLogo();
			// Kept in a static field so later screens can read the corporation without requesting
			// it again.
			DATA_BRIDGE.HOME_MO_CORPORATION = moCorporation;
			
			ImageTask task = new ImageTask(this, resources, "onImageResult");
			// The home logo value is handed to the image task; the bitmap arrives in
			// onImageResult.
			task.execute(homeLogo);
		}
  	}
  	
  	public void onImageResult(Bitmap image) {
  		// A resume before the flow moved on loads again; only the first image result goes on.
  		if(_imageLoaded) {
  			return;
  		}
  		DATA_BRIDGE.HOME_BITMAP = image;
  		_imageLoaded = true;
  		
  		// If the fade in is still running, its end listener calls handleIntro instead.
  		if(_introDone) {
  			handleIntro();
  		}
  	}
  	
  	public void onError() {
       Log.println(Log.ERROR, "ActivityIntro", "ERROR> error in Activity");
       // Named as the handler in each network error dialog here; it logs and closes the splash.
       finish();
     }
  	
	 @Override
	 public void onStart() {
	        super.onStart();
	        EasyTracker.getInstance(this).activityStart(this);
	 }
	 
     @Override
	 public void onStop() {
	        super.onStop();
	        EasyTracker.getInstance(this).activityStop(this);
	 }	
}
