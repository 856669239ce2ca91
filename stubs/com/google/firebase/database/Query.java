// Stand-in for Firebase Realtime Database (not served by the registries here): a query over the
// in-memory tree. orderByChild orders children as Firebase does (children without the value first,
// then by the value as text, maps last; ties by child key); startAt, endAt and equalTo keep the
// children whose value lies in the range; limitToFirst and limitToLast apply after that. Without
// orderByChild children come in key order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy, start, end;
    private final int first, last;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String start, String end, int first, int last) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.first = first;
        this.last = last;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path, start, end, first, last);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end, first, last);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value, first, last);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, value, first, last);
    }

    public Query limitToFirst(int limit) {
        return new Query(db, path, orderBy, start, end, limit, last);
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, start, end, first, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    /** Stops the listener's deliveries for this location, including any not yet delivered. */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    /** What this query sees in the tree root: the node itself, or its chosen children in order. */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (orderBy == null && start == null && end == null && first == 0 && last == 0) return node;
        if (!(node instanceof Map)) return null;
        List<String> by = orderBy == null ? null : FirebaseDatabase.split(orderBy);
        List<Map.Entry<String, Object>> kids = new ArrayList<>();
        for (Map.Entry<String, Object> kid : ((Map<String, Object>) node).entrySet()) {
            Object v = by == null ? kid.getKey() : FirebaseDatabase.get(kid.getValue(), by);
            if ((start == null || compare(v, start) >= 0) && (end == null || compare(v, end) <= 0)) {
                kids.add(kid);
            }
        }
        if (by != null) {
            kids.sort(Comparator.<Map.Entry<String, Object>, Object>comparing(
                    kid -> FirebaseDatabase.get(kid.getValue(), by), Query::compare)
                    .thenComparing(Map.Entry::getKey, FirebaseDatabase.KEY_ORDER));
        }
        if (first > 0 && kids.size() > first) kids = kids.subList(0, first);
        if (last > 0 && kids.size() > last) kids = kids.subList(kids.size() - last, kids.size());
        if (kids.isEmpty()) return null;
        Map<String, Object> seen = new LinkedHashMap<>();
        for (Map.Entry<String, Object> kid : kids) seen.put(kid.getKey(), kid.getValue());
        return Collections.unmodifiableMap(seen);
    }

    /** Firebase's value order for the values stored here: missing, then text, then maps. */
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || !(a instanceof String)) return c;
        return ((String) a).compareTo((String) b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof String ? 1 : 2;
    }
}
