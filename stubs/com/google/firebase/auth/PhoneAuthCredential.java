// Stand-in for Firebase Auth (a sign-in service, not served by the registries here): a
// verification id with the code the user typed, made by PhoneAuthProvider.getCredential.
package com.google.firebase.auth;

public final class PhoneAuthCredential {

    final String verificationId, smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
