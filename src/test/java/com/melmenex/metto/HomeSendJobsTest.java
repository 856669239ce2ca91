/*
 * Tests for the home screen, the send-cash dialog, and the notifications that MainActivity and
 * EnterPin post, run under Robolectric against a database seeded through App. Helpers read back
 * the results: started() drains and reports started activities, tabs() lists the pager's
 * fragments, posted(), shown() and sound() inspect notifications and their channels, and node()
 * reads a stored map. Notification ids are derived from a host uid by nid(). Every test starts
 * from App.reset with the started-activity queue empty, and the last three tests count listeners
 * to show that dialogs, rows and screens remove them.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Home screen (MainActivity), its notifications (and EnterPin's), and send cash (QsendAdapter, RcpntAdapter). */
@RunWith(RobolectricTestRunner.class)
public class HomeSendJobsTest {

    /**
     * The signed-in user's number in most tests; send requests are keyed with it ("snd"/"rcv" +
     * ME).
     */
    static final String ME = "+639171111111";

    @Before
    public void setUp() {
        App.reset();
        // Drains any activity started during setup, so each later started() only sees what the
        // test caused.
        started();
    }

    // ---------------------------------------------------------------- helpers

    /** Class name of the last activity the app started since the previous call (null when none). */
    static String started() {
        // Pops every queued start intent and keeps the last; the queue is left empty, and null is
        // returned when nothing was started.
        Intent last = null, i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = i;
        return last == null ? null : last.getComponent().getClassName();
    }

    static String tabs(MainActivity m) {
        // Returns the pager's fragment class names joined by spaces, then " / " and the tab count,
        // e.g. "Pick Bank Cash Info / 4"; a null adapter gives no names.
        FragmentPagerAdapter a = (FragmentPagerAdapter) ((ViewPager) m.findViewById(R.id.view_pager)).getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++) s.append(a.getItem(i).getClass().getSimpleName()).append(' ');
        return s.toString().trim() + " / " + ((TabLayout) m.findViewById(R.id.tab)).getTabCount();
    }

    static NotificationManager nm() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification posted(int id) {
        return shadowOf(nm()).getNotification(id);
    }

    /** The raw resource a channel's sound names ("android.resource://<pkg>/<id>"), as type/name. */
    static String sound(String channel) {
        // The channel's sound must be an android.resource Uri for this package whose last segment
        // is a resource id, which is turned back into e.g. "raw/start".
        Uri u = nm().getNotificationChannel(channel).getSound();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("android.resource", u.getScheme());
        assertEquals(app.getPackageName(), u.getAuthority());
        Resources r = app.getResources();
        int id = Integer.parseInt(u.getLastPathSegment());
        return r.getResourceTypeName(id) + "/" + r.getResourceEntryName(id);
    }

    /** The text a notification's custom view shows in the view with the given id. */
    static String shown(Notification n, int id) {
        // The custom RemoteViews are inflated into a throwaway FrameLayout so that their text can
        // be read.
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return App.text(v.findViewById(id));
    }

    /** Notification id the app builds from a uid's digits, plus a suffix. */
    static int nid(String uid, String suffix) {
        // Strips every non-digit from the uid and appends the suffix, e.g. "Ab12" with "1" gives
        // 121; this only works for uids whose digits fit an int, so
        // hostUidsWithManyOrNoDigitsNotify counts notifications instead.
        return Integer.parseInt(uid.replaceAll("\\D", "") + suffix);
    }

    static void pause(Activity a) {
        // Drives onPause, then idles so the writes the screen makes on pause (act "main1") are
        // stored before assertions.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        App.idle();
    }

    /** The node at path (a map of its children, or null), as stored. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> node(String path) {
        // A one-element array lets the anonymous listener hand its result out; App.idle below runs
        // the callback before the method returns.
        Object[] out = new Object[1];
        App.ref(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                try {
                    // Reads the snapshot's private "node" field by reflection; if the DataSnapshot
                    // class in use has no such field, the test fails with an AssertionError.
                    java.lang.reflect.Field f = snapshot.getClass().getDeclaredField("node");
                    f.setAccessible(true);
                    out[0] = f.get(snapshot);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        App.idle();
        return (Map<String, Object>) out[0];
    }

    // ---------------------------------------------------------------- home

    /** Job: the home screen after the PIN: header, tabs, events dialog, pending spinner, busy lock, buttons, logout. */
    @Test
    public void home() {
        // One open event, so the home screen's events dialog has something to count.
        App.set("Evts/ev1", App.map("pid", "ev1", "stat", "e1", "who", "Finals", "type", "No category",
                "date", "999999999999", "dur", "", "tmr", ""));
        // The header joins last, first and mi as "Dela Cruz, Ana B." with capitalised words, and
        // bal 1234.5 shows as "1,234.50".
        MainActivity m = App.home(ME, "last", "dela cruz", "name", "ana", "mi", "b.", "bal", "1234.5");
        String uid = App.uid();

        assertEquals("Dela Cruz, Ana B.", App.text(m, R.id.user));
        assertEquals(ME, App.text(m, R.id.num));
        assertEquals("1,234.50", App.text(m, R.id.cash));
        assertEquals("Pick Bank Cash Info / 4", tabs(m));

        // events dialog: Mstat adEvt "1" differs from the user's madEvt "0"; closing it stores adEvt
        Dialog events = ShadowDialog.getLatestDialog();
        assertTrue(events.isShowing());
        assertEquals("EVENTS ( 1 )", App.text(events.findViewById(R.id.tit)));
        events.findViewById(R.id.cls).performClick();
        App.idle();
        assertFalse(events.isShowing());
        assertEquals("1", App.get("Users/" + uid + "/madEvt"));

        // pending spinner: a Cashf record (as the server files it) marks this user "p..."
        assertEquals(View.GONE, m.findViewById(R.id.progressBar).getVisibility());
        App.set("Cashf/r1", App.map("userid", uid, uid, "pco"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.progressBar).getVisibility());

        // busy lock
        App.set("Users/" + uid + "/evtb", "1");
        assertFalse(m.findViewById(R.id.send).isEnabled());
        assertFalse(m.findViewById(R.id.in).isEnabled());
        assertEquals(View.VISIBLE, m.findViewById(R.id.pbevtb).getVisibility());
        App.set("Users/" + uid + "/evtb", "0");
        assertTrue(m.findViewById(R.id.out).isEnabled());
        assertEquals(View.GONE, m.findViewById(R.id.pbevtb).getVisibility());

        App.click(m, R.id.in);
        assertEquals(CashIn.class.getName(), started());
        App.click(m, R.id.out);
        assertEquals(CashOut.class.getName(), started());

        // Logging out signs out of FirebaseAuth, writes act "start" and stat "0", and starts
        // StartActivity.
        shadowOf(m).clickMenuItem(R.id.logout);
        App.idle();
        assertEquals(StartActivity.class.getName(), started());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("start", App.get("Users/" + uid + "/act"));
        assertEquals("0", App.get("Users/" + uid + "/stat"));
    }

    /** Tabs follow Mstat betf/bankf; the events dialog only comes with betf "1" and a new adEvt. */
    @Test
    public void tabsByFlags() {
        // Each case holds betf, bankf and the expected tabs; the events dialog must show exactly
        // when betf is "1".
        String[][] cases = {{"1", "0", "Pick Cash Info / 3"}, {"0", "1", "Bank Cash Info / 3"}, {"0", "0", "Cash Info / 2"}};
        for (String[] c : cases) {
            App.reset();
            App.set("Mstat/betf", c[0]);
            App.set("Mstat/bankf", c[1]);
            App.set("Evts/ev1", App.map("pid", "ev1", "stat", "e1", "who", "Finals", "type", "No category",
                    "date", "999999999999", "dur", "", "tmr", ""));
            // Clears the previous iteration's dialog so getLatestDialog reports only this
            // screen's.
            ShadowDialog.reset();
            MainActivity m = App.home(ME);
            assertEquals(c[2], tabs(m));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(c[0].equals("1"), d != null && d.isShowing());
        }
        // an adEvt the user has already seen shows no dialog
        App.reset();
        App.set("Evts/ev1", App.map("pid", "ev1", "stat", "e1", "who", "Finals", "type", "No category",
                "date", "999999999999", "dur", "", "tmr", ""));
        ShadowDialog.reset();
        App.home(ME, "madEvt", "1");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** PIN relock on coming back, Mstat/stats "0" sending to `first`, and the device binding. */
    @Test
    public void sessionGuards() {
        MainActivity m = App.home(ME);
        String uid = App.uid();
        // While the home screen is in front act is "pinmain"; pausing sets "main1", and resuming
        // sends the user back to EnterPin and finishes the home screen.
        assertEquals("pinmain", App.get("Users/" + uid + "/act"));
        pause(m);
        assertEquals("main1", App.get("Users/" + uid + "/act"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
        App.idle();
        assertEquals(EnterPin.class.getName(), started());
        assertTrue(m.isFinishing());

        MainActivity m2 = App.home("+639172222222");
        String uid2 = App.uid();
        // Mstat/stats "0" sends an open home screen to first and finishes it.
        App.set("Mstat/stats", "0");
        assertEquals(first.class.getName(), started());
        assertTrue(m2.isFinishing());

        // stats is set back to "1" so that the third home screen stays open.
        App.set("Mstat/stats", "1");
        MainActivity m3 = App.home("+639173333333");
        // A different device value on the user's node signs the user out to StartActivity.
        App.set("Users/" + App.uid() + "/device", "another-device");
        assertEquals(StartActivity.class.getName(), started());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(m3.isFinishing());
    }

    // ---------------------------------------------------------------- send cash

    static final String TO = "+639175555555";

    /** The recipient: a registered user found by number. */
    static String recipient() {
        // Returns the new user's uid; the dialog shows the name as last, first middle, and mi does
        // not appear in it.
        return App.user(TO, "name", "maria", "middle", "reyes", "mi", "R.", "last", "santos");
    }

    /** Opens the send dialog from the home screen. */
    static Dialog sendDialog(MainActivity m) {
        App.click(m, R.id.send);
        return ShadowDialog.getLatestDialog();
    }

    /** Job: send cash to a number from the home screen. */
    @Test
    @SuppressWarnings("unchecked")
    public void sendCash() {
        String to = recipient();
        MainActivity m = App.home(ME, "bal", "500");
        String uid = App.uid();
        Dialog d = sendDialog(m);
        assertEquals("500.00", App.text(d.findViewById(R.id.cash)));
        assertEquals(View.GONE, d.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("Saved Recepients ( 0 )", App.text(d.findViewById(R.id.ct)));

        // The number is typed without its "+63" prefix, and the result row shows the full number.
        App.type(d.getWindow().getDecorView(), R.id.num, "9175555555");
        View r = App.row(d.findViewById(R.id.rvq), 0);
        assertEquals("Santos, Maria Reyes", App.text(r.findViewById(R.id.name)));
        assertEquals(TO, App.text(r.findViewById(R.id.num)));

        // Typing an amount sets pcom "1", locks the number field and hides the saved list, so the
        // recipient cannot change mid-send.
        App.type(r, R.id.amt, "200");
        assertEquals("1", App.get("Users/" + uid + "/pcom"));
        assertFalse(d.findViewById(R.id.num).isEnabled());
        assertEquals(View.GONE, d.findViewById(R.id.rv).getVisibility());
        r.findViewById(R.id.snd).performClick();
        App.idle();
        // snd is "1" while the send runs; idleFor(1800) lets the delayed completion finish.
        assertEquals("1", App.get("Users/" + uid + "/snd"));
        App.idleFor(1800);

        assertEquals("Send successful.", App.toast());
        Map<String, Object> sent = null, got = null;
        // The two requests are told apart by key suffix: "snd" + ME is the debit, "rcv" + ME the
        // credit.
        for (Map.Entry<String, Object> e : node("Cashf/reqs").entrySet()) {
            if (e.getKey().endsWith("snd" + ME)) sent = (Map<String, Object>) e.getValue();
            if (e.getKey().endsWith("rcv" + ME)) got = (Map<String, Object>) e.getValue();
        }
        assertEquals(2, App.count("Cashf/reqs"));
        assertEquals("Sent to", sent.get("type"));
        assertEquals("Santos, Maria Reyes", sent.get("name"));
        assertEquals("200.00", sent.get("co"));
        // The debit carries "co" and marks the sender's uid "pco"; the credit carries "ci", marks
        // the recipient "p", and names the recipient in userid.
        assertEquals("pco", sent.get(uid));
        assertEquals("Received from", got.get("type"));
        assertEquals("CRUZ, JUAN SANTOS", got.get("name"));
        assertEquals("200.00", got.get("ci"));
        assertEquals("p", got.get(to));
        assertEquals(to, got.get("userid"));
        // A successful send writes the sender's uid under the recipient's node, which saves the
        // recipient and raises the count to 1.
        assertNotNull(App.get("Users/" + to + "/" + uid));
        // After completion pcom, snd and rcvr are all back to "0", and the number field is enabled
        // again.
        for (String k : new String[]{"pcom", "snd", "rcvr"}) assertEquals("0", App.get("Users/" + uid + "/" + k));
        assertTrue(d.findViewById(R.id.num).isEnabled());
        assertEquals("Saved Recepients ( 1 )", App.text(d.findViewById(R.id.ct)));
    }

    /** The number field's rules, and the send's amount, balance, pending-payment and no-answer branches. */
    @Test
    public void sendChecks() {
        recipient();
        MainActivity m = App.home(ME, "bal", "100");
        String uid = App.uid();
        Dialog d = sendDialog(m);
        View root = d.getWindow().getDecorView();
        TextView nf = d.findViewById(R.id.nf);

        // A leading "0" is refused, so the field stays empty.
        App.type(root, R.id.num, "0");
        assertEquals("", App.text(d.findViewById(R.id.num)));
        // Typing the user's own number shows an error and no result row.
        App.type(root, R.id.num, ME.substring(3));
        assertEquals("You cannot send cash to your own account.", App.text(nf));
        assertEquals(View.GONE, d.findViewById(R.id.rvq).getVisibility());
        App.type(root, R.id.num, "9179999999");
        assertEquals("Number not registered.", App.text(nf));
        d.findViewById(R.id.clr).performClick();
        App.idle();
        assertEquals("", App.text(d.findViewById(R.id.num)));
        assertEquals(View.GONE, nf.getVisibility());

        App.type(root, R.id.num, TO.substring(3));
        View r = App.row(d.findViewById(R.id.rvq), 0);
        // An amount of 0 keeps send disabled.
        App.type(r, R.id.amt, "0");
        assertFalse(r.findViewById(R.id.snd).isEnabled());

        // above the balance: Bank's message, nothing filed
        App.type(r, R.id.amt, "150");
        r.findViewById(R.id.snd).performClick();
        App.idleFor(1800);
        assertEquals("Your cash is not enough for the transaction. Please enter amount within range of your cash balance.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, App.count("Cashf/reqs"));
        assertEquals("0", App.get("Users/" + uid + "/snd"));

        // a payment still pending
        App.set("Cashf/r0", App.map("userid", uid, uid, "pco"));
        // progressBar1 shows while a pending payment exists, and the send is refused with a toast.
        assertEquals(View.VISIBLE, d.findViewById(R.id.progressBar1).getVisibility());
        App.type(r, R.id.amt, "50");
        r.findViewById(R.id.snd).performClick();
        App.idleFor(1800);
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", App.toast());
        assertEquals(0, App.count("Cashf/reqs"));

        // no answer from the server
        App.set("Cashf/r0", null);
        // With no server answer the app opens NoCon, files nothing, and resets tap, pcom and snd
        // to "0".
        App.serverDown();
        App.type(r, R.id.amt, "50");
        r.findViewById(R.id.snd).performClick();
        App.idleFor(1800);
        assertEquals(NoCon.class.getName(), started());
        assertEquals(0, App.count("Cashf/reqs"));
        for (String k : new String[]{"tap", "pcom", "snd"}) assertEquals("0", App.get("Users/" + uid + "/" + k));
    }

    /** Saved recipients: the count, selecting one (fills the number), deselecting, deleting. */
    @Test
    public void savedRecipients() {
        String to = recipient();
        String other = App.user("+639176666666", "name", "pedro", "middle", "luna", "last", "reyes");
        MainActivity m = App.home(ME);
        String uid = App.uid();
        // Saved recipients are stored as the sender's uid under each recipient's node, with a
        // timestamp string as the value.
        App.set("Users/" + to + "/" + uid, "20260101000000");
        App.set("Users/" + other + "/" + uid, "20260102000000");
        Dialog d = sendDialog(m);
        RecyclerView rv = d.findViewById(R.id.rv);
        assertEquals("Saved Recepients ( 2 )", App.text(d.findViewById(R.id.ct)));
        View first = App.row(rv, 0);
        assertEquals("Santos, Maria Reyes", App.text(first.findViewById(R.id.name)));

        // Selecting a saved row stores its uid in rcvr, fills the number without "+63" and shows
        // the result row; a second tap clears rcvr to "0" and makes sel INVISIBLE.
        first.performClick();
        App.idle();
        assertEquals(to, App.get("Users/" + uid + "/rcvr"));
        assertEquals(TO.substring(3), App.text(d.findViewById(R.id.num)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.sel).getVisibility());
        assertEquals(TO, App.text(App.row(d.findViewById(R.id.rvq), 0).findViewById(R.id.num)));
        first.performClick();
        App.idle();
        assertEquals("0", App.get("Users/" + uid + "/rcvr"));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.sel).getVisibility());

        // Delete asks for confirmation; accepting removes Users/<other>/<uid> and the count drops
        // to 1.
        App.row(rv, 1).findViewById(R.id.del).performClick();
        App.idle();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete saved receiver?", shadowOf(ask).getMessage().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("Deleted.", App.toast());
        assertNull(App.get("Users/" + other + "/" + uid));
        assertEquals("Saved Recepients ( 1 )", App.text(d.findViewById(R.id.ct)));
    }

    // ---------------------------------------------------------------- notifications

    /** A Jack-en-Poy entry as Pick writes it. */
    static Map<String, Object> jep(String pid, String host, String stat) {
        // Bet 100 with prize "190.00"; type "classic" appears capitalised as "Classic" in the
        // challenge notification.
        return App.map("pid", pid, "btname", "jep", "stat", stat, "p1id", host, "bet", "100", "prize", "190.00",
                "type", "classic", "rt", "3");
    }

    /** Job: a challenge on the home screen posts its notification and opens the challenge screen. */
    @Test
    public void challengeNotification() {
        String host = App.user("+639172222222");
        MainActivity m = App.home(ME);
        String uid = App.uid();
        // A challenge needs the entry at stat "c" and the user's pick and spick pointing at it;
        // the notification uses id 3, opens ChallengeReqsActivity, and the home screen stays open.
        App.set("Pick/ent/pc1", jep("pc1", host, "c"));
        App.set("Users/" + uid + "/pick", "pc1");
        App.set("Users/" + uid + "/spick", "c");
        Notification n = posted(3);
        assertEquals("Jack-en-Poy Challenge", shown(n, R.id.tit));
        assertEquals("100.00", shown(n, R.id.amt));
        assertEquals("Classic", shown(n, R.id.tp));
        assertEquals("raw/start", sound("MNotif"));
        assertEquals(ChallengeReqsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(ChallengeReqsActivity.class.getName(), started());
        assertFalse(m.isFinishing());
    }

    /** Offers of other users' open matches (only while the home screen is not in front), the host's
     *  "opponent" notice, and their cancellations, including an entry that vanishes. */
    @Test
    public void offerNotifications() {
        String a = App.user("+639172222222");
        String b = App.user("+639173333333");
        MainActivity m = App.home(ME);
        String uid = App.uid();
        App.set("Pick/ent/po1", jep("po1", a, "0"));
        // No offer is posted while act is "pinmain"; after the pause, the rt change makes the app
        // read the entry again.
        assertNull(posted(nid(a, "")));            // home screen in front: act "pinmain"
        pause(m);
        App.set("Pick/ent/po1/rt", "5");
        Notification n = posted(nid(a, ""));
        assertEquals("Jack-en-Poy", shown(n, R.id.tit));
        assertEquals("raw/ltimer", sound("MNotif"));
        // Tapping the offer opens LoadNotifActivity with tap "npick" + pid, the pick id, the bet
        // as sidwin and the prize as totwin.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoadNotifActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("npickpo1", tap.getStringExtra("tap"));
        assertEquals("po1", tap.getStringExtra("pick"));
        assertEquals("100", tap.getStringExtra("sidwin"));
        assertEquals("190.00", tap.getStringExtra("totwin"));
        // Setting btch on the entry cancels its offer.
        App.set("Pick/ent/po1/btch", "1");
        assertNull(posted(nid(a, "")));

        // the host learns of an opponent when the entry's stat turns "1"; stat "3" takes it back
        App.set("Pick/ent/pm1", jep("pm1", uid, "0"));
        App.set("Pick/ent/pm1/stat", "1");
        assertEquals("You have an opponent. Game starts.",
                posted(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("raw/ready", sound("MNotif1"));
        App.set("Pick/ent/pm1/stat", "3");
        assertNull(posted(2));

        // two offers; the first one's entry vanishes while the list is being read
        App.set("Pick/ent/po1/btch", null);
        App.set("Pick/ent/po2", jep("po2", b, "0"));
        assertNotNull(posted(nid(a, "")));
        assertNotNull(posted(nid(b, "")));
        // Both writes go out before a single App.idle, so the rt change and po1's removal arrive
        // together; a's offer must be cancelled and b's kept.
        App.ref("Pick/ent/po2/rt").setValue("4");
        App.ref("Pick/ent/po1").setValue(null);
        App.idle();
        assertNull(posted(nid(a, "")));
        assertNotNull(posted(nid(b, "")));
    }

    /** A raffle entry as Pick writes it (tct "1" until entries are bought). */
    static Map<String, Object> raf(String pid, String host, String bet) {
        // tct "1" and notif "5"; adv "10" is the tct at which a non-participant's advert is posted
        // again.
        return App.map("pid", pid, "btname", "raf", "stat", "0", "p1id", host, "bet", bet, "prize", bet, "rfee", ".1",
                "who", "1", "bdate", "Dec 31", "wnid", "", "tct", "1", "notif", "5", "adv", "10");
    }

    /** Raffle notifications away from the home screen: a participant's progress (by its cts watermark)
     *  and result, and a non-participant's advert (once, then again when tct reaches adv). */
    @Test
    public void raffleNotifications() {
        String a = App.user("+639172222222");
        String b = App.user("+639173333333");
        MainActivity m = App.home(ME);
        String uid = App.uid();
        pause(m);

        // The user holds 2 entries at 50 each, so the notification's amount reads 100.00; cts
        // holds the user's progress watermark.
        Map<String, Object> mine = raf("pr1", a, "50");
        mine.put(uid, "2");
        mine.put("tct", "3");
        mine.put("cts", App.map(uid, "3"));
        App.set("Pick/ent/pr1", mine);
        Notification n = posted(nid(a, "1"));
        assertEquals("100.00", shown(n, R.id.amt));   // 2 entries of 50
        assertEquals("raw/raf", sound("RNotif"));
        // After notifying, the watermark is stored as "5", and the tct of 4 below stays quiet.
        assertEquals("5", App.get("Pick/ent/pr1/cts/" + uid));
        nm().cancelAll();
        App.set("Pick/ent/pr1/tct", "4");               // below the watermark 5: nothing
        assertNull(posted(nid(a, "1")));
        // wnid names the winner; stat "r1" posts the result, and cts is set to "d".
        App.ref("Pick/ent/pr1/wnid").setValue(uid);
        App.set("Pick/ent/pr1/stat", "r1");
        assertEquals("You won!", shown(posted(nid(a, "1")), R.id.res));
        assertEquals("raw/raf", sound("RNotif1"));
        assertEquals("d", App.get("Pick/ent/pr1/cts/" + uid));

        App.set("Pick/ent/pa1", raf("pa1", b, "100"));
        n = posted(nid(b, "1"));
        assertEquals("180.00", shown(n, R.id.prz));     // two bets less the 10% fee
        assertEquals("Manual", shown(n, R.id.tp));
        assertEquals("raw/rafa", sound("RNotif0"));
        // The advert records "10" in cts0 for the user; tct 9 stays quiet, and tct 10 posts the
        // advert again on channel RNotif0a.
        assertEquals("10", App.get("Pick/ent/pa1/cts0/" + uid));
        nm().cancelAll();
        App.set("Pick/ent/pa1/tct", "9");
        assertNull(posted(nid(b, "1")));
        App.set("Pick/ent/pa1/tct", "10");
        assertEquals("100.00", shown(posted(nid(b, "1")), R.id.prz));
        assertEquals("raw/rafa", sound("RNotif0a"));
    }

    /** EnterPin posts the same notifications while it shows: a challenge, an offer, a raffle advert. */
    @Test
    public void notificationsOnPinScreen() {
        String a = App.user("+639172222222");
        String b = App.user("+639173333333");
        App.user(ME);
        // Signed in but not past the PIN, so App.start opens EnterPin, which records act "pin".
        String uid = App.signIn(ME);
        Activity pin = App.start();
        assertTrue(pin instanceof EnterPin);
        assertEquals("pin", App.get("Users/" + uid + "/act"));

        App.set("Pick/ent/po1", jep("po1", a, "0"));
        Notification n = posted(nid(a, ""));
        assertEquals("npickpo1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("tap"));
        // a second offer, then the first one's entry vanishes while the list is being read
        App.set("Pick/ent/po2", jep("po2", b, "0"));
        App.ref("Pick/ent/po2/rt").setValue("4");
        App.ref("Pick/ent/po1").setValue(null);
        App.idle();
        assertNull(posted(nid(a, "")));
        assertNotNull(posted(nid(b, "")));

        App.set("Pick/ent/pa1", raf("pa1", a, "1000"));
        n = posted(nid(a, "1"));
        // Amounts of 1,000 and above are shown with a grouping separator.
        assertEquals("1,800.00", shown(n, R.id.prz));
        assertEquals("1,000.00", shown(n, R.id.amt));

        App.set("Pick/ent/pc1", jep("pc1", a, "c"));
        App.set("Users/" + uid + "/pick", "pc1");
        App.set("Users/" + uid + "/spick", "c");
        assertEquals("Jack-en-Poy Challenge", shown(posted(3), R.id.tit));
        assertEquals(ChallengeReqsActivity.class.getName(), started());
    }

    // ---------------------------------------------------------------- no user, host uids, listeners

    /** After logout, a notification that opens the home screen leads to sign-in instead. */
    @Test
    public void homeWithNoSignedInUserOpensSignIn() {
        // After logout, a newly created MainActivity with no signed-in user starts StartActivity
        // and finishes itself.
        MainActivity m = App.home(ME);
        shadowOf(m).clickMenuItem(R.id.logout);
        App.idle();
        started();
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().get();
        App.idle();
        assertEquals(StartActivity.class.getName(), started());
        assertTrue(again.isFinishing());
    }

    /** Real uids have 28 letters and digits: a host's uid with many digits or none still gives
     *  offers and raffle adverts, on the PIN screen and on the home screen. */
    @Test
    public void hostUidsWithManyOrNoDigitsNotify() {
        // many has 26 digits, too many for an int, and none has no digits; both must still produce
        // notifications.
        String many = "Ab1234567890123456789012345Z", none = "AbCdEfGhIjKlMnOpQrStUvWxYzab";
        App.user(ME);
        App.signIn(ME);
        Activity pin = App.start();
        App.set("Pick/ent/po1", jep("po1", none, "0"));
        App.set("Pick/ent/pa1", raf("pa1", many, "100"));
        assertEquals(2, shadowOf(nm()).size());
        App.set("Pick/ent", null);

        // Tapping b1 to b4 enters the PIN and opens the home screen, which is then paused so that
        // offers are posted.
        for (int id : new int[]{R.id.b1, R.id.b2, R.id.b3, R.id.b4}) App.click(pin, id);
        MainActivity m = (MainActivity) App.next();
        pause(m);
        nm().cancelAll();
        App.set("Pick/ent/po2", jep("po2", many, "0"));
        App.set("Pick/ent/po3", jep("po3", none, "0"));
        assertEquals(2, shadowOf(nm()).size());
        App.set("Pick/ent/pa2", raf("pa2", "Cd98765432109876543210987654", "100"));
        assertEquals(3, shadowOf(nm()).size());
    }

    /** The send dialog's listeners end when it closes; the home screen's when it is destroyed. */
    @Test
    public void listenersEndWithDialogAndScreen() {
        String a = App.user("+639172222222");
        MainActivity m = App.home(ME);
        String u = "Users/" + App.uid();
        int user = App.listeners(u), rcvr = App.listeners(u + "/rcvr"), cashf = App.listeners("Cashf"),
                users = App.listeners("Users");
        // Opening and closing the send dialog twice must leave every listener count as it was.
        for (int i = 0; i < 2; i++) {
            sendDialog(m).findViewById(R.id.cls).performClick();
            App.idle();
        }
        assertEquals(user, App.listeners(u));
        assertEquals(rcvr, App.listeners(u + "/rcvr"));
        assertEquals(cashf, App.listeners("Cashf"));
        assertEquals(users, App.listeners("Users"));

        int spick = App.listeners(u + "/spick"), device = App.listeners(u + "/device"), mstat = App.listeners("Mstat");
        shadowOf(m).clickMenuItem(R.id.logout);
        App.idle();
        started();
        App.destroy(m);
        // Destroying the home screen after logout drops one listener each on spick, device and
        // Mstat.
        assertEquals(spick - 1, App.listeners(u + "/spick"));
        assertEquals(device - 1, App.listeners(u + "/device"));
        assertEquals(mstat - 1, App.listeners("Mstat"));
        // act is now "start", so a new offer posts nothing.
        App.set("Pick/ent/po1", jep("po1", a, "0"));       // act "start": no longer offered
        assertNull(posted(nid(a, "")));
    }

    /** Saved-recipient rows bound again keep one listener each on the user's node, and none once the dialog closes. */
    @Test
    public void savedRecipientRowsRebindWithoutLeaks() {
        String to = recipient();
        MainActivity m = App.home(ME);
        String uid = App.uid();
        App.set("Users/" + to + "/" + uid, "20260101000000");
        int closed = App.listeners("Users/" + uid);
        Dialog send = sendDialog(m);
        RecyclerView rv = send.findViewById(R.id.rv);
        App.row(rv, 0);
        int before = App.listeners("Users/" + uid);
        // notifyDataSetChanged rebinds row 0; the count must match, so the old row listener is
        // removed when the new one is added.
        rv.getAdapter().notifyDataSetChanged();
        App.row(rv, 0);
        assertEquals(before, App.listeners("Users/" + uid));
        send.findViewById(R.id.cls).performClick();   // the rows' listeners end with the dialog
        App.idle();
        assertEquals(closed, App.listeners("Users/" + uid));
    }
}
