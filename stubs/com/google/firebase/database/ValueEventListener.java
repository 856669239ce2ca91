// Stand-in for Firebase Realtime Database (not served by the registries here): the listener the
// in-memory replacement calls on the main looper with each delivered snapshot.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
