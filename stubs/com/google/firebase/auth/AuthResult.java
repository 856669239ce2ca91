// Stand-in for Firebase Auth (a sign-in service, not served by the registries here): the result
// type of FirebaseAuth.signInWithCredential. The app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
