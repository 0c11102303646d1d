/*
 * Android activity that passes its lifecycle, input and result callbacks to an AppCtrl created in
 * onCreate, and holds a few app-wide statics. Each forwarding method checks for a null controller
 * first, because it exists only after onCreate. onCreate also publishes the activity as instance
 * and reads an optional two-letter language override from the launching intent; getStringByParam
 * and the exit dialog use it to pick text. getPermissionsList intersects a fixed permission list
 * with those the manifest declares. Two dialog helpers start a worker thread that posts dialog
 * building to a Handler tied to the calling thread; onDestroy ends the process.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Application extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Null until onCreate; every delegating method checks this before forwarding.
	 */
	private AppCtrl gameStarter = null;
	/**
	 * Set in onCreate; the dialog helpers use it for the package manager, shared preferences and
	 * starting activities.
	 */
	public static Application instance;

	/**
	 * Keys are "param_lang", "param_en" or the bare param, following the fallback order in
	 * getStringByParam.
	 */
	private static Map<String, String> translation_ = new HashMap<String, String>();

	private static final boolean needPerm = false;

	private static final boolean needGdpr = false;

	private int manifestPermissionsCount = 0;
	private static boolean grantResultsIsEmpty = true;
	private static boolean flagi[] = null;
	private static String[] manifestPermissions = null;
	static int tryPermReq = 3;

	public static String getStringByParam(String paramName) {
		String phoneLanguage = java.util.Locale.getDefault().getLanguage().toString();

		// The intent's language override wins over the device locale.
		if ( AppCtrl.preDefLang != null) {
			phoneLanguage = AppCtrl.preDefLang;
		}

		String value = null;
		// Example: "body" with language "de" tries "body_de", then "body_en", then "body", and
		// finally returns "".
		value = translation_.get(paramName + "_" + phoneLanguage);

		if (value == null) {
			value = translation_.get(paramName + "_en");
		}

		if (value == null) {
			value = translation_.get(paramName);
		}

		if (value == null) {
			// Returns an empty string instead of null, so callers can pass the result straight to
			// setTitle or setMessage.
			value = "";
		}

		return value;
	}

	public Application() {
		super();
		gameStarter = null;
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
		// Storing the new intent makes later getIntent calls see it instead of the launching
		// intent.
		setIntent(i);
        if (gameStarter != null)
            gameStarter.onNewIntent(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller receives the saved state before instance is published and before the
		// language extra is read.
		gameStarter = new AppCtrl(this);
        gameStarter.onCreate(savedInstanceState);
		instance = this;

		AppCtrl.preDefLang = getIntent().getStringExtra("language");

		// Any value that is not exactly two characters, such as "deu" or a missing extra, is
		// dropped to null, so lookups fall back to the device language.
		if (AppCtrl.preDefLang == null || AppCtrl.preDefLang.length() != 2)
			AppCtrl.preDefLang = null;
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // The controller is torn down before the static permission arrays are cleared.
        if (gameStarter != null)
            gameStarter.onDestroy();

		manifestPermissions = null;
		flagi = null;

		// On API 21 and later, finishAndRemoveTask also removes the task from recents. Both
		// branches end the process with System.exit(0).
		if( Build.VERSION.SDK_INT >= 21 ){
			finishAndRemoveTask();
			System.exit(0);
            finish();
		}else{
			System.exit(0);
            finish();
		}
}

	@Override
	protected void onStart() {
		super.onStart();
        if (gameStarter != null)
            gameStarter.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (gameStarter != null)
            gameStarter.onResume();
	}

	@Override
	protected void onStop() {
        super.onStop();
        if (gameStarter != null)
            gameStarter.onStop();
	}

	@Override
	protected void onPause() {
        super.onPause();
        if (gameStarter != null)
            gameStarter.onPause();
	}

	@Override
	protected void onRestart() {
        super.onRestart();
        if (gameStarter != null)
            gameStarter.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (gameStarter != null)
            gameStarter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if (gameStarter != null)
            gameStarter.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        if (gameStarter != null)
            gameStarter.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The controller sees the event first; the activity's default dispatch runs only if the
		// controller returns false. The touch and trackball methods below follow the same rule.
		if (gameStarter != null)
			return gameStarter.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gameStarter != null)
			return gameStarter.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		if (gameStarter != null)
			return gameStarter.dispatchTrackballEvent(event) || super.dispatchTrackballEvent(event);

		return super.dispatchTrackballEvent(event);
	}

	@Override
	public void onBackPressed() {
		boolean check = true;
		// If the controller returns true, it handled back, so the default behaviour of finishing
		// the activity is skipped.
		if (gameStarter != null) check = !gameStarter.onBackPressed();
		if (check) super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (gameStarter != null) gameStarter.onWindowFocusChanged(hasFocus);
	}

	public void start() {
        if (gameStarter != null)
            gameStarter.start();
	}

	public void stop() {
        if (gameStarter != null)
            gameStarter.stop();
	}

	/**
	 * General command channel into the controller; returns null when there is no controller yet.
	 */
	public Object act(final int a_iCode, final Hashtable a_htArgs) {
        if (gameStarter != null)
            return gameStarter.act(a_iCode, a_htArgs);

		return null;
	}

	/**
	 * Returns the permissions from the fixed list that the manifest also requests, in manifest
	 * order. It uses this list's spelling, because the match ignores case.
	 */
	public final String[] getPermissionsList(){
		// All permissions
		String [] permissions = new String[] {
				android.Manifest.permission.READ_CALENDAR,
				android.Manifest.permission.WRITE_CALENDAR,

				android.Manifest.permission.CAMERA,

				android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.WRITE_CONTACTS,
				android.Manifest.permission.GET_ACCOUNTS,

				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION,

				android.Manifest.permission.RECORD_AUDIO,

				android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.CALL_PHONE,
				android.Manifest.permission.READ_CALL_LOG,
				android.Manifest.permission.WRITE_CALL_LOG,
				android.Manifest.permission.ADD_VOICEMAIL,
				android.Manifest.permission.USE_SIP,
				android.Manifest.permission.PROCESS_OUTGOING_CALLS,

				android.Manifest.permission.BODY_SENSORS,

				android.Manifest.permission.SEND_SMS,
				android.Manifest.permission.RECEIVE_SMS,
				android.Manifest.permission.READ_SMS,
				android.Manifest.permission.RECEIVE_WAP_PUSH,
				android.Manifest.permission.RECEIVE_MMS,

				android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		// All requested permissions
		List<String> listOfRequestedPermissions = new ArrayList<String>();

		PackageInfo pInfo = null;
		try {
			// GET_PERMISSIONS is needed so that requestedPermissions is filled in.
			pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, pInfo stays null and the result is an empty array.
			e.printStackTrace();
		}

		// Check if in manifest file requested this permissions
		if (pInfo != null && pInfo.requestedPermissions != null)
		for (String el : pInfo.requestedPermissions) {
			for (String p : permissions) {
				if (el.equalsIgnoreCase(p)) {
					listOfRequestedPermissions.add(p);
					break;
				}
			}
		}

		String[] permissionsArr = new String[listOfRequestedPermissions.size()];
		permissionsArr = listOfRequestedPermissions.toArray(permissionsArr);

		return permissionsArr;
	}

	private void requestMultiplePermissions(){
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public boolean getNeedWhile() {
		return false;
	}

	private void showExitMess( final AlertDialog.Builder alert){

		// new Handler() binds to the calling thread's looper, so this must be called from a looper
		// thread such as the UI thread. The worker thread only posts the block back there.
		Handler mHandler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Language is chosen as in getStringByParam, override first; any language
						// without a branch gets the English text.
						String phoneLanguage = Locale.getDefault().getLanguage();

						if (AppCtrl.preDefLang != null)
							phoneLanguage = AppCtrl.preDefLang;

						if (phoneLanguage.equalsIgnoreCase("de"))
							alert.setMessage( "Bitte lass alle angeforderten Berechtigungen zu. Andernfalls funktioniert das Spiel nicht richtig." );
						else if (phoneLanguage.equalsIgnoreCase("fr"))
							alert.setMessage( "Veuillez autoriser toutes les permissions requises pour que le jeu fonctionne normalement." );
						else if (phoneLanguage.equalsIgnoreCase("es"))
							alert.setMessage( "Acepta todos los permisos solicitados, de lo contrario el juego no funcionar\u0413\u040e correctamente." );
						else if (phoneLanguage.equalsIgnoreCase("it"))
							alert.setMessage( "Consenti tutti i permessi richiesti, altrimenti il gioco non funzioner\u0413\u00a0 correttamente." );
						else if (phoneLanguage.equalsIgnoreCase("ru"))
							alert.setMessage( "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0434\u0430\u0439\u0442\u0435 \u0432\u0441\u0435 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u044b\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f, \u0432 \u043f\u0440\u043e\u0442\u0438\u0432\u043d\u043e\u043c \u0441\u043b\u0443\u0447\u0430\u0435 \u0438\u0433\u0440\u0430 \u043d\u0435 \u0431\u0443\u0434\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c \u0434\u043e\u043b\u0436\u043d\u044b\u043c \u043e\u0431\u0440\u0430\u0437\u043e\u043c." );
						else
							alert.setMessage( "Please allow all requested permissions otherwise the game will not work properly." );

						// Setting Icon to Dialog
						Drawable icon = null;
						CharSequence appName = null;
						try {
							// Icon and label come from the app's package info; if loading fails,
							// the builder keeps its earlier icon and title.
							PackageManager pm = Application.instance.getPackageManager();
							PackageInfo info = pm.getPackageInfo(Application.instance.getApplicationContext().getPackageName(), 0);
							icon = info.applicationInfo.loadIcon(pm);
							appName = info.applicationInfo.loadLabel(pm);
						} catch(Throwable thr){
							thr.printStackTrace();
						}

						if(icon != null) {
							alert.setIcon(icon);
						}

						// Set Dialog Title
						if(appName != null) {
							alert.setTitle(appName);
						}

						// The dialog can't be cancelled, so only OK closes it, and OK ends the
						// process.
						alert.setCancelable(false);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SystemClock.sleep(10);

								// Same exit sequence as onDestroy.
								if( Build.VERSION.SDK_INT >= 21 ){
									finishAndRemoveTask();
									System.exit(0);
									finish();
								}else{
									System.exit(0);
                                    finish();
								}

							}
						});

						alert.show();

					}
				});
			}
		}).start();


	}

	private void showTersm(final AlertDialog.Builder alert) {

		Handler mHandler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// This title is replaced by the app name further down if the label loads.
						alert.setTitle(getStringByParam("header"));
						alert.setMessage(getStringByParam("body"));

						// Shared by both buttons: positive opens the terms URL in a browser, and
						// negative records acceptance.
						DialogInterface.OnClickListener finalListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										try {
											Intent browserIntent = new Intent(Intent.ACTION_VIEW,
													Uri.parse(getStringByParam("terms_url")));
											instance.startActivity(browserIntent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}

										break;

									case DialogInterface.BUTTON_NEGATIVE:
										SharedPreferences prefs;
										// Mode 0 is MODE_PRIVATE. The flag "terms_of_use_read" is
										// stored in the "s4ePrivacyGDPR" file.
										prefs = instance.getSharedPreferences("s4ePrivacyGDPR", 0);
										SharedPreferences.Editor editor = prefs.edit();
										editor.putBoolean("terms_of_use_read", true);
										// apply writes to disk in the background and does not
										// report failure.
										editor.apply();

										break;
								}
							}
						};

						// Setting Icon to Dialog
						Drawable icon = null;
						CharSequence appName = null;
						try {
							PackageManager pm = Application.instance.getPackageManager();
							PackageInfo info = pm.getPackageInfo(Application.instance.getApplicationContext().getPackageName(), 0);
							icon = info.applicationInfo.loadIcon(pm);
							appName = info.applicationInfo.loadLabel(pm);
						} catch(Throwable thr){
							thr.printStackTrace();
						}

						if(icon != null) {
							alert.setIcon(icon);
						}

						// Set Dialog Title
						if(appName != null) {
							alert.setTitle(appName);
						}

						alert.setCancelable(false);
						// The negative button, labelled with the "ok" string, is the accept
						// action; the positive one opens the terms.
						alert.setNegativeButton(getStringByParam("ok"), finalListener);
						alert.setPositiveButton(getStringByParam("terms"), finalListener);

						alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});

						// The dialog is created and shown before getButton, because AlertDialog
						// buttons exist only after show.
						final AlertDialog dialog = alert.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();

						// Keep the dialog open when the terms button is pressed
						Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						// Replacing the button's click handler bypasses the builder's listener and
						// the auto-dismiss it would trigger. finalListener's positive branch does
						// not run on this path.
						positiveButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								try {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(getStringByParam("terms_url")));
									instance.startActivity(browserIntent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}
						});

					}
				});
			}
		}).start();
	}


	public void messageBox_tersm() {
	}


}
