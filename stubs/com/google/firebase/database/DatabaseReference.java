// Stand-in for Firebase Realtime Database (not served by the registries here): a location in the
// in-memory tree. Writes take effect at once and return an already finished Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null, 0, 0);
    }

    /** pathString may hold several keys separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> to = new ArrayList<>(path);
        to.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, to);
    }

    /** A String, or a Map (nested maps allowed); null removes. */
    public Task<Void> setValue(Object value) {
        db.write(path, Collections.singletonMap(Collections.emptyList(), value));
        return Tasks.forResult(null);
    }

    /** Sets each child (a key or a '/' path) to its value as one write; null removes it. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(FirebaseDatabase.split(e.getKey()), e.getValue());
        }
        db.write(path, values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
