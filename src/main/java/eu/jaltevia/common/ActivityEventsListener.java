/*
 * Single-callback interface; a listener subscribed twice still receives each activity result only
 * once.
 */
package eu.jaltevia.common;

import android.content.Intent;

/**
 * Receives the activity results that ActivityEventDispatcher fans out.
 */
public interface ActivityEventsListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
