// Stand-in for the app's back office (the game and payment server, not rebuilt here), started
// with the database. It does one thing only: whenever Users/<uid>/tap is written with a value X
// that is not "0" and does not begin with "1", it answers by writing "1" + X to Users/<uid>/tap,
// a little later (through the main looper), as the server's answer would come. Nothing else: it
// approves no cash, moves no requests, drives no match and writes no other value. A run or test
// that needs a later server state writes it to the database itself.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

final class BackOffice implements ValueEventListener {

    private final DatabaseReference users;
    private Map<?, ?> taps = new HashMap<>();

    private BackOffice(DatabaseReference users) {
        this.users = users;
    }

    static void start(FirebaseDatabase db) {
        BackOffice backOffice = new BackOffice(db.getReference("Users"));
        backOffice.users.addValueEventListener(backOffice);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        Map<Object, Object> now = new HashMap<>();
        if (snapshot.node instanceof Map) {
            for (Map.Entry<?, ?> user : ((Map<?, ?>) snapshot.node).entrySet()) {
                Object tap = user.getValue() instanceof Map ? ((Map<?, ?>) user.getValue()).get("tap") : null;
                if (!(tap instanceof String)) continue;
                now.put(user.getKey(), tap);
                String x = (String) tap;
                if (!x.equals(taps.get(user.getKey())) && !x.equals("0") && !x.startsWith("1")) {
                    users.child((String) user.getKey()).child("tap").setValue("1" + x);
                }
            }
        }
        taps = now;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
    }
}
