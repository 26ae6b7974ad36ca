/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (the token comes from Google's servers,
 * which can't be had here): the result FirebaseInstanceId.getInstanceId() completes with.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
