// Stand-in for the Firebase remote message: the intent extras, and the data map the app fills.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {

    public final Bundle bundle;
    /** The message data; null until first filled from {@code bundle}. */
    public Map<String, String> data;

    /**
     * Firebase's getData() builds the map itself; nothing here does.
     */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
