// Stand-in for Firebase's Unity bridge service (not in the served firebase-messaging): a plain
// service that the game activity starts with a push-opened intent.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Ignores started intents, unlike Firebase's forwarding service.
 */
public class MessageForwardingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
