package com.melmenex.metto.Adapter;

import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/** Standing database listeners by name: listen() first removes the earlier one of that name, release() removes all. */
public class Listeners {
    private final HashMap<String, Query> refs = new HashMap<>();
    private final HashMap<String, ValueEventListener> listeners = new HashMap<>();

    void listen(String name, Query ref, ValueEventListener listener) {
        if (listeners.containsKey(name)) refs.get(name).removeEventListener(listeners.get(name));
        refs.put(name, ref);
        listeners.put(name, ref.addValueEventListener(listener));
    }

    public void release() {
        for (String name : listeners.keySet()) refs.get(name).removeEventListener(listeners.get(name));
        refs.clear();
        listeners.clear();
    }
}
