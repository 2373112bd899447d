// Stand-in for Firebase's InstanceIdResult (the real SDK is not served here): keeps what the app builds.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
