// Stand-in for Firebase Auth phone verification (a sign-in service, not served by the registries
// here; not rebuilt, a plain stand-in). For a number of '+' and 11 to 15 digits it makes a random
// 6-digit code and, instead of sending a text message, writes it to the log with tag
// "PhoneAuthStandIn" and the message "Verification code for <number>: <code>"; then, through the
// main looper, it calls onCodeSent and, after the timeout, onCodeAutoRetrievalTimeOut. Any other
// number gets onVerificationFailed. It never retrieves a code by itself (no onVerificationCompleted).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthStandIn";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(@NonNull String verificationId, @NonNull String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity, @NonNull OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!phoneNumber.matches("\\+\\d{11,15}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseException("The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1_000_000));
        String verificationId = FirebaseAuth.getInstance().codeSent(phoneNumber, code);
        Log.i(TAG, "Verification code for " + phoneNumber + ": " + code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        main.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), unit.toMillis(timeout));
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(@NonNull String verificationId, @NonNull ForceResendingToken forceResendingToken) {
        }

        public void onCodeAutoRetrievalTimeOut(@NonNull String verificationId) {
        }

        public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

        public abstract void onVerificationFailed(@NonNull FirebaseException e);
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
