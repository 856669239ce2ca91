package com.melmenex.metto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Drives the app as a person would: starts it from `first`, follows the screens it opens. */
public final class App {

    private App() {
    }

    /** A fresh database (the seed) and no signed-in user. */
    public static void reset() {
        FirebaseDatabase.resetForTest();
        FirebaseAuth.resetForTest();
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** This device's id (Settings.Secure.ANDROID_ID), as the app reads it. */
    public static final String DEVICE = "a1b2c3d4e5f60718";

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        idle();
    }

    /** Starts the launcher activity and follows the screen it opens, if any. */
    public static Activity start() {
        Activity first = Robolectric.buildActivity(com.melmenex.metto.first.class).setup().get();
        idle();
        Activity next = next();
        return next != null ? next : first;
    }

    /** Opens the activity last started by the app (null when none was started). */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        // Robolectric hands the newest start first; older pending starts are dropped.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    public static void set(String path, Object value) {
        ref(path).setValue(value);
        idle();
    }

    /** The value at path as the app would read it (null when absent). */
    public static String get(String path) {
        final String[] out = new String[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                out[0] = snapshot.exists() ? snapshot.getValue(String.class) : null;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    public static long count(String path) {
        final long[] out = new long[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                out[0] = snapshot.getChildrenCount();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** A registered user's record, as the sign-up dialog writes it, with the given overrides. */
    public static String user(String phone, String... keyValues) {
        String uid = FirebaseAuth.signInForTest(phone).getUid();
        FirebaseAuth.getInstance().signOut();
        Map<String, Object> u = new HashMap<>();
        u.put("uid", uid);
        u.put("phone", phone);
        u.put("name", "JUAN");
        u.put("middle", "SANTOS");
        u.put("mi", "S.");
        u.put("last", "CRUZ");
        u.put("suffix", "");
        u.put("aka", "juan");
        u.put("bdate", "01/01/1990");
        u.put("byear", "1990");
        u.put("pin", "1234");
        u.put("q1", "Q1");
        u.put("a1", "a");
        u.put("q2", "Q2");
        u.put("a2", "b");
        u.put("q3", "Q3");
        u.put("a3", "c");
        for (String k : new String[]{"attempts", "cpin", "bal", "pick", "spick", "tap", "stat", "snd", "rcvr", "co",
                "pcom", "namcom", "comnum", "addcom", "totwin", "sidwin", "wintit", "ddwin", "mb", "madEvt", "act",
                "cp", "evtb"}) {
            u.put(k, "0");
        }
        u.put("device", DEVICE);
        u.put("agntf", "1");
        u.put("agntw", "");
        u.put("agnt", "");
        for (int i = 0; i + 1 < keyValues.length; i += 2) u.put(keyValues[i], keyValues[i + 1]);
        set("Users/" + uid, u);
        return uid;
    }

    /** Registers the number (PIN 1234), signs it in, starts the app and enters the PIN: the home screen. */
    public static MainActivity home(String phone, String... keyValues) {
        user(phone, keyValues);
        signIn(phone);
        Activity pin = start();
        for (int id : new int[]{R.id.b1, R.id.b2, R.id.b3, R.id.b4}) click(pin, id);
        idle();
        return (MainActivity) next();
    }

    /** Signs the number in, as a right code would. */
    public static String signIn(String phone) {
        return FirebaseAuth.signInForTest(phone).getUid();
    }

    public static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public static Map<String, Object> map(String... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    public static void type(View root, int id, String text) {
        ((android.widget.EditText) root.findViewById(id)).setText(text);
        idle();
    }

    /** The list's row at pos, once the list is laid out (twice: binding starts listeners that answer). */
    public static View row(androidx.recyclerview.widget.RecyclerView rv, int pos) {
        // The screen's own layout pass, which an image that Glide loads on its thread may ask for at any
        // time, keeps this height: else it lays the list out as small as the screen and recycles the rows.
        rv.getLayoutParams().height = 8000;
        if (rv.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            ((android.widget.LinearLayout.LayoutParams) rv.getLayoutParams()).weight = 0;
        }
        for (int i = 0; i < 2; i++) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 8000);
            idle();
        }
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The back office stops answering (no connection to the server) until the next reset(). */
    public static void serverDown() {
        try {
            java.lang.reflect.Field f = FirebaseDatabase.class.getDeclaredField("listenings");
            f.setAccessible(true);
            ((java.util.List<?>) f.get(FirebaseDatabase.getInstance())).removeIf(l -> {
                try {
                    java.lang.reflect.Field lf = l.getClass().getDeclaredField("listener");
                    lf.setAccessible(true);
                    return lf.get(l).getClass().getSimpleName().equals("BackOffice");
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many standing listeners the database holds at exactly this path (any query on it). */
    public static int listeners(String path) {
        try {
            java.lang.reflect.Field f = FirebaseDatabase.class.getDeclaredField("listenings");
            f.setAccessible(true);
            java.lang.reflect.Field pf = com.google.firebase.database.Query.class.getDeclaredField("path");
            pf.setAccessible(true);
            Object at = pf.get(ref(path));
            int n = 0;
            for (Object l : (java.util.List<?>) f.get(FirebaseDatabase.getInstance())) {
                java.lang.reflect.Field qf = l.getClass().getDeclaredField("query");
                qf.setAccessible(true);
                if (at.equals(pf.get(qf.get(l)))) n++;
            }
            return n;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses, stops and destroys the screen, as Android does after finish(). */
    public static void destroy(Activity a) {
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnDestroy(a);
        idle();
    }
}
