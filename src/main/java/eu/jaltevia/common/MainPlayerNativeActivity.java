/*
 * Unity player activity with hooks for the rest of the app. It forwards every activity result to
 * ActivityEventDispatcher. It tracks foreground state in the static isAppVisible flag, which the
 * messaging service reads to suppress notifications, and it clears the app's notifications each
 * time it resumes. onResume also stores UTM parameters from the launch intent in the "preferences"
 * shared preferences. onNewIntent passes intents that carry a Firebase message id and sender to
 * MessageForwardingService, so a tapped notification reaches Firebase while the activity is
 * already running.
 */
package eu.jaltevia.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;

import eu.jaltevia.common.android.utils.UtmUtil;

public class MainPlayerNativeActivity extends UnityPlayerActivity {
	private static final String TAG = MainPlayerNativeActivity.class.getSimpleName();
    /**
     * The flag is true only between onResume and onPause, and it is shared with the messaging
     * service.
     */
    public static boolean isAppVisible = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "MainPlayerNativeActivity picked onActivityResult. Request: " + requestCode + ", result: " + resultCode);
        ActivityEventDispatcher.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onResume() {
    	// getIntent returns the intent that started the activity, because onNewIntent does not
    	// call setIntent.
    	UtmUtil.saveUtmParameters(getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE), getIntent());
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has shown, including those posted by the messaging
        // service while the game was in the background.
        notificationManager.cancelAll();
        isAppVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isAppVisible = false;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	try {
    		// The check lets this activity run in builds without Firebase messaging. Any failure
    		// below is logged, and super.onNewIntent still runs.
    		if (classExists("com.google.firebase.messaging.MessageForwardingService")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String messageId = bundle.getString(EXTRA_MESSAGE_ID_KEY);
					// The message id may sit under either key, so the server-style key is tried
					// when the first one is missing.
					if (messageId == null) {
						messageId = bundle.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
					}
					String from = bundle.getString(EXTRA_FROM);

					// An intent without both a message id and a sender is not a Firebase
					// notification tap and is not forwarded.
					if (messageId != null && from != null) {
						Intent fwdIntent = new Intent(this, MessageForwardingService.class);
						// The receive action makes the forwarding service treat the copied extras
						// and data as an incoming message.
						fwdIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
						fwdIntent.putExtras(intent);
						fwdIntent.setData(intent.getData());
						startService(fwdIntent);
					}
				}
			}
    	} catch (Exception e) {
			Log.e(TAG, "Failed passing intent to firebase MessageForwardingService (https://github.com/firebase/quickstart-unity/issues/543)", e);
    	}
    	super.onNewIntent(intent);
	}
    
	private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";
	private static final String EXTRA_FROM = "from";

	/**
	 * Throwable is caught because Class.forName can fail with linkage errors as well as
	 * ClassNotFoundException; on success the class is also initialized.
	 */
	private static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch(Throwable e) {
            return false;
        }
    }
    	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A player left in mUnityPlayer is quit and cleared, so super.onCreate builds a fresh one
		// instead of keeping two.
		if (mUnityPlayer != null) {
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}
		// Makes sure the AsyncTask class is loaded before the player is created
		classExists("android.os.AsyncTask");

		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "MainPlayerNativeActivity created");
	}
    
}
