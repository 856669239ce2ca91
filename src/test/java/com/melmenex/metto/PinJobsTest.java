/*
 * Robolectric tests that drive the PIN screens end to end: each test seeds a user record through
 * the App helpers, signs in, and lands on EnterPin. It then types digits, fills forms or taps
 * dialog buttons, and checks both the values stored under Users/<uid> and the text and state of
 * views. The helpers share the uid field that pinScreen sets, so user() and any path built from
 * uid work only after pinScreen has run. Every step that posts work is followed by App.idle or
 * idleFor, so listeners, dialogs and delayed screen changes have run before the asserts. Several
 * tests chain screens, EnterPin to ForgotPin to Blocked, just by seeding or writing the attempts
 * counter.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: enter PIN, change PIN, forgot PIN, blocked, no connection. */
@RunWith(RobolectricTestRunner.class)
public class PinJobsTest {

    /**
     * Used both to register and sign in the user and as the number the screens must display.
     */
    private static final String PHONE = "+639171234567";
    /**
     * Indexed by digit value, so KEYS[7] is the button for 7; type() relies on this order.
     */
    private static final int[] KEYS = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9};
    /**
     * Null until pinScreen registers the user; every Users/ path in the tests is built from it.
     */
    private String uid;

    @Before
    public void setUp() {
        // Clears the state left by the previous test; some tests also call reset midway to start a
        // fresh scenario.
        App.reset();
    }

    /** Registers the user with the overrides, signs in and starts the app: the PIN screen. */
    private Activity pinScreen(String... keyValues) {
        // keyValues come as key/value pairs, for example "attempts", "3", and seed fields of the
        // new user record.
        uid = App.user(PHONE, keyValues);
        App.signIn(PHONE);
        Activity a = App.start();
        // Guards every scenario: if sign-in opened any other screen, the rest of the test would be
        // meaningless.
        assertTrue(a instanceof EnterPin);
        return a;
    }

    private static void type(Activity a, String pin) {
        // Converts each char to its digit, for example '4' - '0' = 4, so pin must contain only 0-9
        // or the index goes out of range.
        for (char c : pin.toCharArray()) App.click(a, KEYS[c - '0']);
    }

    private String user(String key) {
        // Values are compared as strings, so counters read back as "0", "1" and so on.
        return App.get("Users/" + uid + "/" + key);
    }

    /**
     * One call counts as one submission: all five fields are set first and entr is pressed once.
     */
    private static void fill(Activity a, String last, String year, String ans1, String ans2, String ans3) {
        ((EditText) a.findViewById(R.id.etSname)).setText(last);
        ((EditText) a.findViewById(R.id.etAge)).setText(year);
        ((EditText) a.findViewById(R.id.ans1)).setText(ans1);
        ((EditText) a.findViewById(R.id.ans2)).setText(ans2);
        ((EditText) a.findViewById(R.id.ans3)).setText(ans3);
        App.click(a, R.id.entr);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog yields null, which lets tests assert that a dialog has closed.
        return d != null && d.isShowing() ? d : null;
    }

    private static void set(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
        // Idling after setText lets posted work from the text change run, such as the next field
        // becoming enabled.
        App.idle();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        App.idle();
    }

    // ---- Enter PIN ----

    @Test
    public void enterPin_rightPinOpensHome() {
        // Nonzero seeds for the counters so the loop below can show that a correct PIN resets each
        // of them to "0".
        Activity a = pinScreen("sidwin", "5", "addcom", "7", "totwin", "9", "ddwin", "1", "comnum", "2",
                "namcom", "X", "snd", "3", "rcvr", "4", "cpin", "2");
        assertEquals(PHONE, App.text(a, R.id.num));
        assertEquals("v2023.2", App.text(a, R.id.vsn));
        assertEquals("Latest version.", App.text(a, R.id.vsnmsg));
        assertFalse(a.findViewById(R.id.del).isEnabled());
        assertFalse(a.findViewById(R.id.clr).isEnabled());

        // Two digits fill boxes d1 and d2; del removes only the last one, clr empties all, and
        // both buttons turn disabled again once nothing is typed.
        type(a, "12");
        assertEquals("2", App.text(a, R.id.d2));
        App.click(a, R.id.del);
        assertEquals("1", App.text(a, R.id.d1));
        assertEquals("", App.text(a, R.id.d2));
        App.click(a, R.id.clr);
        assertEquals("", App.text(a, R.id.d1));
        assertFalse(a.findViewById(R.id.del).isEnabled());
        assertFalse(a.findViewById(R.id.clr).isEnabled());

        // No submit key is pressed: the fourth digit triggers the check, and 1234 is the PIN the
        // seeded user starts with.
        type(a, "1234");
        assertTrue(App.next() instanceof MainActivity);
        assertEquals("1", user("stat"));
        // pcom, attempts and tap were not seeded here but must also read "0".
        for (String k : new String[]{"sidwin", "addcom", "totwin", "ddwin", "comnum", "namcom", "pcom", "snd", "rcvr",
                "attempts", "cpin", "tap"}) {
            assertEquals(k, "0", user(k));
        }
    }

    @Test
    public void enterPin_wrongPinCountsAttemptsAndLocksAtThree() {
        Activity a = pinScreen();
        assertEquals("", App.text(a, R.id.ats));
        type(a, "9999");
        assertEquals("1", user("attempts"));
        assertEquals("0", user("pcom"));
        // A wrong PIN empties the digit boxes while the keypad stays enabled for another try.
        assertEquals("", App.text(a, R.id.d1) + App.text(a, R.id.d4));
        assertEquals("1", App.text(a, R.id.ats));
        assertEquals(" of 3 failed attempt/s.", App.text(a, R.id.atsl));
        assertEquals("You will be required to reset PIN after three failed attempts.", App.text(a, R.id.msg));
        assertTrue(a.findViewById(R.id.b1).isEnabled());

        // Seeding 2 means one more wrong PIN reaches 3 without typing three times.
        App.set("Users/" + uid + "/attempts", "2");
        type(a, "1235");
        assertEquals("3", user("attempts"));
        assertEquals("3", App.text(a, R.id.ats));
        // At three failures the keypad and cancel are disabled.
        for (int id : new int[]{R.id.b1, R.id.b0, R.id.cncl}) assertFalse(a.findViewById(id).isEnabled());
        // The move to ForgotPin is delayed; 1200 ms lets it happen.
        App.idleFor(1200);
        assertTrue(App.next() instanceof ForgotPin);
    }

    @Test
    public void enterPin_oldVersionSignOutOtherDeviceAndMaintenance() {
        // A Mstat/name that differs from the v2023.2 shown on screen turns the version message
        // into a download prompt.
        App.set("Mstat/name", "v2022.1");
        Activity a = pinScreen();
        assertEquals("Old version. Tap to Download latest version", App.text(a, R.id.vsnmsg));
        App.click(a, R.id.vsnmsg);
        assertEquals("https://example.com/download", shadowOf(a).getNextStartedActivity().getDataString());
        // Cancel signs out, writes "start" to act and returns to StartActivity.
        App.click(a, R.id.cncl);
        assertEquals("start", user("act"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(App.next() instanceof StartActivity);

        App.reset();
        pinScreen();
        // Writing a different device value while the PIN screen is open has the same effect as
        // cancel.
        App.set("Users/" + uid + "/device", "ffff000011112222");
        assertEquals("start", user("act"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(App.next() instanceof StartActivity);

        App.reset();
        pinScreen();
        // Setting Mstat/stats to "0" switches to the maintenance message.
        App.set("Mstat/stats", "0");
        Activity first = App.next();
        assertTrue(first instanceof first);
        assertEquals("Under maintenance. Please come back later.", App.text(first, R.id.msg));
    }

    // ---- Change PIN ----

    @Test
    public void changePin_newPinIsStoredAndOpensHome() {
        Activity a = pinScreen();
        App.click(a, R.id.cpin);
        Dialog d = dialog();
        // Fields unlock in order: new PIN after the old one, re-entry after the new one, and entr
        // only after re-entry.
        assertFalse(d.findViewById(R.id.etPin).isEnabled());
        set(d, R.id.etOpin, "1234");
        assertTrue(d.findViewById(R.id.etPin).isEnabled());
        assertFalse(d.findViewById(R.id.etRpin).isEnabled());
        set(d, R.id.etPin, "5678");
        assertTrue(d.findViewById(R.id.etRpin).isEnabled());
        assertFalse(d.findViewById(R.id.entr).isEnabled());
        set(d, R.id.etRpin, "5678");
        assertTrue(d.findViewById(R.id.entr).isEnabled());
        click(d, R.id.entr);
        assertEquals("5678", user("pin"));
        assertEquals("PIN-change successful.", App.toast());
        assertNull(dialog());

        type(a, "5678");
        assertTrue(App.next() instanceof MainActivity);
    }

    @Test
    public void changePin_wrongOldPinMismatchAndLockout() {
        Activity a = pinScreen();
        App.click(a, R.id.cpin);
        Dialog d = dialog();
        set(d, R.id.etOpin, "4321");
        set(d, R.id.etPin, "5678");
        set(d, R.id.etRpin, "5678");
        // A wrong old PIN raises cpin to 1, keeps the stored PIN and clears the old-PIN field.
        click(d, R.id.entr);
        assertEquals("1", user("cpin"));
        assertEquals("1234", user("pin"));
        assertEquals("", App.text(d.findViewById(R.id.etOpin)));
        assertEquals("1 of 3 failed PIN-change attempt/s. PIN-change will be disabled after three failed attempts.",
                App.text(d.findViewById(R.id.cpats)));

        set(d, R.id.etOpin, "1234");
        set(d, R.id.etPin, "5678");
        set(d, R.id.etRpin, "5670");
        // A mismatched re-entry shows a field error and leaves the stored PIN unchanged.
        click(d, R.id.entr);
        assertEquals("Re-entered PIN did not match with new PIN.", ((EditText) d.findViewById(R.id.etRpin)).getError().toString());
        assertEquals("1234", user("pin"));

        // With cpin seeded at 2, one more wrong old PIN makes 3, disables input and closes the
        // dialog after about a second.
        App.set("Users/" + uid + "/cpin", "2");
        set(d, R.id.etOpin, "0000");
        set(d, R.id.etPin, "5678");
        set(d, R.id.etRpin, "5678");
        click(d, R.id.entr);
        assertEquals("3", user("cpin"));
        assertFalse(d.findViewById(R.id.etOpin).isEnabled());
        App.idleFor(1000);
        assertFalse(d.isShowing());

        // After lockout the same button shows a plain message dialog without PIN fields.
        App.click(a, R.id.cpin);
        AlertDialog locked = (AlertDialog) dialog();
        assertEquals("PIN-change disabled due to multiple failed PIN-change attempts.",
                App.text(locked.findViewById(android.R.id.message)));
        assertNull(locked.findViewById(R.id.etOpin));
    }

    // ---- Forgot PIN ----

    private Activity forgotPin(String attempts) {
        // A seeded attempts value of 3 or more sends EnterPin to ForgotPin after the delay,
        // without any typing.
        pinScreen("attempts", attempts);
        App.idleFor(1200);
        Activity f = App.next();
        assertTrue(f instanceof ForgotPin);
        return f;
    }

    @Test
    public void forgotPin_identityThenNewPinOpensHome() {
        Activity f = forgotPin("3");
        assertEquals("Q1Q2Q3", App.text(f, R.id.q1) + App.text(f, R.id.q2) + App.text(f, R.id.q3));
        assertEquals(PHONE, App.text(f, R.id.num));
        assertEquals("", App.text(f, R.id.ats));

        // The padding in " Cruz " and " A " is accepted, and the blank second answer is fine
        // because two answers match; the last-name field is cleared on success.
        fill(f, " Cruz ", "1990", " A ", "", "C");
        assertEquals("", App.text(f, R.id.etSname));
        Dialog d = dialog();
        assertEquals(PHONE, App.text(d.findViewById(R.id.num)));
        set(d, R.id.etPin, "12");
        click(d, R.id.entr);
        assertEquals("Please enter new 4-digit PIN.", ((EditText) d.findViewById(R.id.etPin)).getError().toString());
        set(d, R.id.etPin, "5678");
        set(d, R.id.etRpin, "5670");
        click(d, R.id.entr);
        assertEquals("Please re-enter the 4-digit pin correctly.", ((EditText) d.findViewById(R.id.etRpin)).getError().toString());
        assertEquals("1234", user("pin"));
        set(d, R.id.etRpin, "5678");
        click(d, R.id.entr);
        assertEquals("5678", user("pin"));
        // A successful reset also clears attempts back to "0".
        assertEquals("0", user("attempts"));
        assertTrue(App.next() instanceof MainActivity);
    }

    @Test
    public void forgotPin_requiredFieldsWrongIdentityAndBlock() {
        Activity f = forgotPin("3");
        // Required fields are checked in order; a year of only a space counts as empty.
        fill(f, "", "1990", "a", "b", "c");
        assertEquals("Please enter your last name.", ((EditText) f.findViewById(R.id.etSname)).getError().toString());
        fill(f, "Cruz", " ", "a", "b", "c");
        assertEquals("Please enter your birth year.", ((EditText) f.findViewById(R.id.etAge)).getError().toString());
        // Only one answer is non-blank here, so a warning dialog appears, and closing it leaves
        // attempts unchanged at 3.
        fill(f, "Cruz", "1990", "", "b", " ");
        Dialog d = dialog();
        assertEquals("Please answer at least 2 security questions.", App.text(d.findViewById(android.R.id.message)));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals("3", user("attempts"));

        // Each wrong identity raises attempts; ats shows attempts minus 3, so 4 shows "1" and 6
        // shows "3".
        fill(f, "Santos", "1990", "a", "b", "c");
        assertEquals("4", user("attempts"));
        assertEquals("", App.text(f, R.id.etSname) + App.text(f, R.id.etAge) + App.text(f, R.id.ans1));
        assertEquals("1", App.text(f, R.id.ats));
        assertEquals(" of 3 failed attempt/s.", App.text(f, R.id.atsl));
        assertEquals("This account will be blocked after three failed attempts.", App.text(f, R.id.msg));
        fill(f, "Cruz", "1991", "a", "b", "c");
        assertEquals("5", user("attempts"));
        // Two wrong answers out of three fail even though the name and year are right.
        fill(f, "Cruz", "1990", "x", "y", "c");
        assertEquals("6", user("attempts"));
        assertEquals("3", App.text(f, R.id.ats));
        assertFalse(f.findViewById(R.id.etSname).isEnabled());
        App.idleFor(1500);
        // the most recent start (the finished EnterPin's listener also restarts ForgotPin on each attempts change)
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Blocked.class.getName(), last.getComponent().getClassName());
    }

    /** Each case: answers to q1..q3 as R (right), W (wrong) or - (blank); two right answers are enough. */
    @Test
    public void forgotPin_anyTwoRightAnswersVerify() {
        // Each code string gives one case; "R-R" means q1 right, q2 blank, q3 right.
        Activity f = forgotPin("3");
        String[] right = {"a", "b", "c"};
        for (String c : new String[]{"RR-", "R-R", "-RR", "RRR", "RRW", "RWR", "WRR",
                "RW-", "W-R", "-RW", "RWW", "WRW", "WWR"}) {
            String[] ans = new String[3];
            int rights = 0;
            for (int i = 0; i < 3; i++) {
                char k = c.charAt(i);
                // Right answers are upper-cased and the name is sent in lower case to show
                // matching ignores case; "zz" stands for a wrong answer.
                ans[i] = k == 'R' ? right[i].toUpperCase() : k == 'W' ? "zz" : "";
                if (k == 'R') rights++;
            }
            fill(f, "cruz", "1990", ans[0], ans[1], ans[2]);
            Dialog d = dialog();
            // Two or more right answers open the new-PIN dialog without counting an attempt, and
            // cancelling it readies the next case.
            if (rights >= 2) {
                assertTrue(c, d != null && d.findViewById(R.id.etRpin) != null);
                assertEquals(c, "3", user("attempts"));
                click(d, R.id.cncl);
            } else {
                assertNull(c, d);
                assertEquals(c, "4", user("attempts"));
                App.set("Users/" + uid + "/attempts", "3");
            }
        }
    }

    @Test
    public void forgotPin_closeSignsOut() {
        // Seeding 4 shows one failed attempt on arrival; close signs out.
        Activity f = forgotPin("4");
        assertEquals("1", App.text(f, R.id.ats));
        App.click(f, R.id.cls);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(App.next() instanceof StartActivity);
    }

    // ---- Blocked ----

    private static View row(RecyclerView rv, String det) {
        // Only rows on screen have views, so each position is scrolled into view first and
        // findViewByPosition can return it.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            App.idle();
            View v = rv.getLayoutManager().findViewByPosition(i);
            if (det.equals(App.text(v.findViewById(R.id.det)))) return v;
        }
        // Reaching here means no row's det text matched.
        throw new AssertionError("no row " + det);
    }

    private static void viewer(Activity a, String uri) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "viewer";
        ri.activityInfo.name = "viewer.View";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), ri);
    }

    @Test
    public void blocked_contactOptionsAndClose() {
        forgotPin("6");
        App.idleFor(1500);
        Activity b = App.next();
        assertTrue(b instanceof Blocked);
        assertEquals(PHONE, App.text(b, R.id.num));
        RecyclerView rv = b.findViewById(R.id.rv);
        // Six contact rows: four with details and two with links.
        assertEquals(6, rv.getAdapter().getItemCount());

        // Detail rows show img2 and the copy button and hide img and the go button.
        for (String det : new String[]{"+639000000001", "+639000000002", "support@example.com", "Front office, Main Street"}) {
            View r = row(rv, det);
            assertEquals(det, View.GONE, r.findViewById(R.id.img).getVisibility());
            assertEquals(det, View.VISIBLE, r.findViewById(R.id.img2).getVisibility());
            assertEquals(det, View.VISIBLE, r.findViewById(R.id.copy).getVisibility());
            assertEquals(det, View.GONE, r.findViewById(R.id.gt).getVisibility());
        }
        // Copy puts the row's text on the clipboard and shows a "Copied" toast.
        row(rv, "+639000000001").findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) b.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+639000000001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", App.toast());

        // links open only where something can show them: first without the Facebook app, then with it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String u : new String[]{"https://www.facebook.com/example", "https://m.me/example"}) viewer(b, u);
        for (String[] c : new String[][]{{"Our page", "https://www.facebook.com/example"}, {"Our page", "fb://page/example"},
                {"Chat with us", "https://m.me/example"}}) {
            View r = row(rv, c[0]);
            assertEquals(c[0], View.VISIBLE, r.findViewById(R.id.img).getVisibility());
            assertEquals(c[0], View.GONE, r.findViewById(R.id.img2).getVisibility());
            assertEquals(c[0], View.GONE, r.findViewById(R.id.copy).getVisibility());
            r.findViewById(R.id.gt).performClick();
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(c[1], i.getDataString());
            viewer(b, "fb://page/example");
        }

        App.click(b, R.id.cls);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(App.next() instanceof StartActivity);
    }

    // ---- No connection ----

    @Test
    public void noCon_serverSilentThenRefresh() {
        // With the server silent, typing the PIN shows the progress bar and disables the keypad.
        Activity a = pinScreen();
        App.serverDown();
        type(a, "1234");
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb).getVisibility());
        assertFalse(a.findViewById(R.id.b1).isEnabled());
        // After 30 s nothing has been written, and the app moves to NoCon; refresh starts over.
        App.idleFor(30000);
        assertEquals("0", user("stat"));
        assertEquals("0", user("tap"));
        assertEquals("0", user("pcom"));
        Activity n = App.next();
        assertTrue(n instanceof NoCon);
        assertEquals(View.VISIBLE, n.findViewById(R.id.msg).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.pb).getVisibility());
        App.click(n, R.id.rfrsh);
        assertTrue(App.next() instanceof first);
    }

    // ---- Listeners end with their screen ----

    @Test
    public void enterPin_listenersEndWithTheScreen() {
        // A successful entry starts MainActivity before the screen is destroyed.
        Activity a = pinScreen();
        type(a, "1234");
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        App.destroy(a);
        String u = "Users/" + uid;
        // Destroying EnterPin must leave no listener on any path it watched.
        for (String path : new String[]{u, u + "/spick", u + "/device", u + "/tap", "Mstat", "Pick/ent"}) {
            assertEquals(path, 0, App.listeners(path));
        }
        // With no listener left, a device change no longer signs the user out or starts a screen.
        App.set(u + "/device", "ffff000011112222");
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void blocked_listenersEndWithTheScreen() {
        forgotPin("6");
        App.idleFor(1500);
        Activity b = App.next();
        assertTrue(b instanceof Blocked);
        // Counts are taken first because other screens may still hold listeners; close and destroy
        // must remove exactly one on Mstat and one on the user, and none may remain on ContactOps.
        int mstat = App.listeners("Mstat"), user = App.listeners("Users/" + uid);
        App.click(b, R.id.cls);
        App.destroy(b);
        assertEquals(mstat - 1, App.listeners("Mstat"));
        assertEquals(user - 1, App.listeners("Users/" + uid));
        assertEquals(0, App.listeners("ContactOps"));
    }
}
