// Stand-in for Firebase Realtime Database (not served by the registries here): what a listener is
// given. It holds a part of the in-memory tree as it was when the snapshot was taken (the tree is
// never changed in place), so later writes do not alter it.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    /** A String leaf, a map (its children in key or query order), or null when nothing is there. */
    final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(@NonNull String path) {
        return new DataSnapshot(FirebaseDatabase.get(node, FirebaseDatabase.split(path)));
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) return Collections.emptyList();
        List<DataSnapshot> children = new ArrayList<>();
        for (Object child : ((Map<?, ?>) node).values()) children.add(new DataSnapshot(child));
        return children;
    }

    /**
     * String.class gives a leaf's text; any other class is made with its empty constructor and
     * filled through its public one-String setters by key (setFoo takes key "foo"), keys it lacks
     * being ignored. null when nothing is there. Like Firebase, a map asked for as a String, or a
     * leaf asked for as a model, fails.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(@NonNull Class<T> valueType) {
        if (node == null) return null;
        if (valueType == String.class) {
            if (node instanceof String) return (T) node;
            throw new IllegalStateException("Failed to convert value of type " + node.getClass().getName() + " to String");
        }
        if (!(node instanceof Map)) {
            throw new IllegalStateException("Can't convert object of type java.lang.String to type " + valueType.getName());
        }
        Map<String, Object> map = (Map<String, Object>) node;
        try {
            T bean = valueType.getConstructor().newInstance();
            for (Method setter : valueType.getMethods()) {
                String name = setter.getName();
                if (!name.startsWith("set") || name.length() == 3 || setter.getParameterCount() != 1) continue;
                Object value = map.get(propertyName(name.substring(3)));
                if (value == null) continue;
                if (!(value instanceof String) || setter.getParameterTypes()[0] != String.class) {
                    throw new IllegalStateException("Failed to convert value of type " + value.getClass().getName()
                            + " to " + setter.getParameterTypes()[0].getName() + " for " + valueType.getName() + "." + name);
                }
                setter.invoke(bean, value);
            }
            return bean;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("cannot fill " + valueType.getName(), e);
        }
    }

    /** Firebase's property name: the setter's name without "set", its leading capitals lowered. */
    private static String propertyName(String bare) {
        char[] chars = bare.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
