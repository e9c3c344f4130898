// Stand-in for the Firebase instance-id result: carries the token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    /**
     * Firebase's result also has getId().
     */
    String getToken();
}
