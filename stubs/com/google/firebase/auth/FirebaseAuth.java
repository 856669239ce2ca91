// Stand-in for Firebase Auth (a sign-in service, not served by the registries here; not rebuilt,
// a plain stand-in). signInWithCredential succeeds only with the code PhoneAuthProvider logged for
// that verification id; the user's uid is the same every time a number signs in: "u" and 8 digits
// taken from the number's String.hashCode (the app parses a uid's digits as an int).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    /** verification id -> {phone number, code} of each code sent and not yet used. */
    private final Map<String, String[]> sent = new HashMap<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** For tests: forgets the signed-in user and every code sent. */
    public static synchronized void resetForTest() {
        instance = null;
    }

    /** For tests: signs the number in directly, as a right code would, and gives its user. */
    public static FirebaseUser signInForTest(String phoneNumber) {
        getInstance().currentUser = userFor(phoneNumber);
        return getInstance().currentUser;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The task is finished when returned; the real Task posts its listeners to the main looper. */
    public Task<AuthResult> signInWithCredential(@NonNull PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        String[] numberAndCode = sent.get(credential.verificationId);
        if (numberAndCode != null && numberAndCode[1].equals(credential.smsCode)) {
            sent.remove(credential.verificationId);
            currentUser = userFor(numberAndCode[0]);
            result.setResult(new AuthResult() {
            });
        } else {
            result.setException(new FirebaseException("The verification code is invalid."));
        }
        return result.getTask();
    }

    public void signOut() {
        currentUser = null;
    }

    String codeSent(String phoneNumber, String code) {
        String verificationId = UUID.randomUUID().toString();
        sent.put(verificationId, new String[]{phoneNumber, code});
        return verificationId;
    }

    private static FirebaseUser userFor(String phoneNumber) {
        String uid = String.format(Locale.US, "u%08d", Math.floorMod(phoneNumber.hashCode(), 100_000_000));
        return new FirebaseUser(uid, phoneNumber);
    }
}
