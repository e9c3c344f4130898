// Stand-in for the Firebase instance id: issues this installation's token (a random one, made
// once per instance).
package com.google.firebase.iid;

import c.b.a.b.l.g;
import c.b.b.l.a_2;
import c.b.b.l.d_2;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    /** The shared instance. */
    public static synchronized FirebaseInstanceId o() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token, as an already complete task. */
    public g<a_2> b() {
        return new g<a_2>(new d_2(token), null);
    }
}
