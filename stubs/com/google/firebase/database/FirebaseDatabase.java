// Stand-in for Firebase Realtime Database (not served by the registries here): a small in-memory
// working replacement with the members the app calls. The data is a tree of String leaves and
// maps; it starts from the server's standing data in firebase-seed.json (stubs/) when the database
// is first opened, and the back office stand-in (BackOffice) starts with it. Listeners get their
// snapshots through the main looper, as Firebase delivers on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String SEED = "firebase-seed.json";

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) {
            int c = Integer.compare(ia, ib);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    /**
     * A String, or an unmodifiable map in key order, or null when empty. Never changed in place:
     * a write builds new maps along its path, so a snapshot holding part of the tree stays as it
     * was when it was taken.
     */
    private Object root;
    private final List<Listening> listenings = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            BackOffice.start(instance);
        }
        return instance;
    }

    /**
     * For tests: drops all data and listeners; the next getInstance() loads the seed again and
     * starts a new back office.
     */
    public static synchronized void resetForTest() {
        instance = null;
    }

    private FirebaseDatabase() {
        try (InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream(SEED)) {
            if (in == null) throw new IllegalStateException(SEED + " is not on the class path");
            root = normalize(fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /** Writes each value (null removes) at its path under at, then tells the listeners concerned. */
    synchronized void write(List<String> at, Map<List<String>, Object> values) {
        Object before = root;
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            List<String> path = new ArrayList<>(at);
            path.addAll(e.getKey());
            root = put(root, path, 0, normalize(e.getValue()));
        }
        if (root == before) return;
        for (Listening l : new ArrayList<>(listenings)) {
            if (startsWith(l.query.path, at) || startsWith(at, l.query.path)) {
                Object view = l.query.view(root);
                if (!Objects.equals(view, l.seen)) {
                    l.seen = view;
                    deliver(l, l.listener, view);
                }
            }
        }
    }

    /** Delivers what the query sees now; if keep, again after each write that changes it. */
    synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        Object view = query.view(root);
        Listening l = new Listening(query, listener, view);
        if (keep) listenings.add(l);
        deliver(keep ? l : null, listener, view);
    }

    /** Drops the listener's standing registrations at the query's location. */
    synchronized void unlisten(Query query, ValueEventListener listener) {
        listenings.removeIf(l -> l.listener == listener && l.query.path.equals(query.path));
    }

    /** A standing listener (l) removed before the delivery runs gets nothing, as with Firebase. */
    private void deliver(Listening l, ValueEventListener listener, Object view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (l != null && !listenings.contains(l)) return;
            }
            listener.onDataChange(new DataSnapshot(view));
        });
    }

    private static final class Listening {
        final Query query;
        final ValueEventListener listener;
        Object seen;

        Listening(Query query, ValueEventListener listener, Object seen) {
            this.query = query;
            this.listener = listener;
            this.seen = seen;
        }
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        return parts;
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        SortedMap<String, Object> children = node instanceof Map
                ? (SortedMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        String key = path.get(i);
        Object old = children.get(key);
        Object now = put(old, path, i + 1, value);
        if (Objects.equals(old, now)) return node;
        TreeMap<String, Object> copy = new TreeMap<>(children);
        if (now == null) copy.remove(key);
        else copy.put(key, now);
        return copy.isEmpty() ? null : Collections.unmodifiableSortedMap(copy);
    }

    /** Strings stay, numbers and booleans become their text, maps are copied; empty maps vanish. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String) return value;
        if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
            return map.isEmpty() ? null : Collections.unmodifiableSortedMap(map);
        }
        throw new IllegalArgumentException("cannot store a " + value.getClass().getName());
    }

    private static Map<String, Object> fromJson(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = json.get(key);
            map.put(key, v instanceof JSONObject ? fromJson((JSONObject) v) : String.valueOf(v));
        }
        return map;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        int i = key.charAt(0) == '-' ? 1 : 0;
        if (i == key.length()) return null;
        long n = 0;
        for (; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') return null;
            n = n * 10 + (c - '0');
        }
        if (key.charAt(0) == '-') n = -n;
        return n < Integer.MIN_VALUE || n > Integer.MAX_VALUE ? null : (int) n;
    }
}
