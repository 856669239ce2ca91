// Stand-in for Firebase Auth (a sign-in service, not served by the registries here): the signed-in
// user of the phone sign-in stand-in.
package com.google.firebase.auth;

public final class FirebaseUser {

    private final String uid, phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
