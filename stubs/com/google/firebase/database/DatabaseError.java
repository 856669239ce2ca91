// Stand-in for Firebase Realtime Database (not served by the registries here): the error type of
// ValueEventListener.onCancelled. The in-memory replacement has no permissions or network, so it
// never cancels a listener and never makes one of these.
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
