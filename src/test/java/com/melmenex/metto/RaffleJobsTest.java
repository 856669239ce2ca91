/*
 * Robolectric tests of the Pick tab's raffle flows: starting a raffle, buying entries, drawing,
 * dissolving, and the listeners that rows and dialogs leave behind. Each test seeds database paths
 * through App, opens MainActivity for a phone number, and drives the dialogs by clicking views and
 * answering the latest AlertDialog. It then checks the visible texts and the records written under
 * Pick/ent, Pick/reqs, Cashf/reqs and Users. The static helpers share one pattern: act, call
 * App.idle() so pending callbacks run, then let the caller read the new state.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melmenex.metto.Fragments.Pick;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** RF raffle — initiate, buy entries, draw, dissolve (Pick tab). */
@RunWith(RobolectricTestRunner.class)
public class RaffleJobsTest {

    /**
     * Signs in the user under test; requests and new raffle keys end with this number, which is
     * how the tests find them.
     */
    static final String PHONE = "+639171110001";
    /**
     * Key of the seeded raffle made by another user; its first 14 characters are a digit time
     * prefix, like the key of every new raffle and request.
     */
    static final String PID = "20260101120000+639172220002";

    @Before
    public void setUp() {
        // Clears the data left by the previous test, so counts such as keys("Pick/ent").size()
        // start from the seeded state only.
        App.reset();
    }

    static Dialog dialog() {
        // Every helper below reads the most recent dialog, so any step that opens a new dialog
        // changes what the following calls act on.
        return ShadowDialog.getLatestDialog();
    }

    static String message() {
        // The cast fails if the latest dialog is a picker or custom dialog rather than an
        // AlertDialog, so call this only right after a confirmation or warning pops up.
        return Shadows.shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; idling afterwards lets
     * the write or read started by that answer finish before asserting.
     */
    static void answer(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        App.idle();
    }

    static void click(View v) {
        v.performClick();
        App.idle();
    }

    /**
     * Setting the text fires the field's text watchers, which is how totals such as trbet follow
     * rbet.
     */
    static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
        App.idle();
    }

    static void select(Dialog d, int spinnerId, int pos) {
        Spinner sp = d.findViewById(spinnerId);
        sp.setSelection(pos);
        App.idle();
        // Also calls the selection listener directly with pos, so the dialog's handler runs for
        // that position even if setSelection alone did not deliver the callback.
        sp.getOnItemSelectedListener().onItemSelected(sp, null, pos, pos);
        App.idle();
    }

    static String text(Dialog d, int id) {
        // Returns the shown text of a view inside dialog d; a missing id gives a null view and the
        // call fails.
        return App.text(d.findViewById(id));
    }

    static boolean shown(Dialog d, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The Pick tab's list (R.id.rv: open raffles, R.id.rv1: my entries), row pos laid out as on screen. */
    static View row(MainActivity main, int rvId, int pos) {
        View pick = null;
        // Takes the view of the last Pick fragment found; with no Pick fragment pick stays null
        // and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Pick) pick = f.getView();
        RecyclerView rv = pick.findViewById(rvId);
        // A RecyclerView creates no view holders until it is measured and laid out, so it is given
        // an exact 1080 by 8000 pixel box, tall enough to bind the rows a test asks for.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        App.idle();
        // Throws if row pos was not bound, for example when the list has fewer rows than pos + 1.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The keys under path, in key order (the stand-in's DataSnapshot has no getKey: read its node). */
    static List<String> keys(String path) {
        List<String> out = new ArrayList<>();
        // The values are collected inside the callback, so out is only filled once App.idle()
        // below has run it.
        App.ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // Reads DataSnapshot's private node field by reflection; a missing field fails
                    // the test through the AssertionError below.
                    java.lang.reflect.Field node = DataSnapshot.class.getDeclaredField("node");
                    node.setAccessible(true);
                    Object m = node.get(snapshot);
                    // A leaf value or an absent path is not a Map and gives an empty list; keys
                    // come in the map's own iteration order.
                    if (m instanceof Map) for (Object k : ((Map<?, ?>) m).keySet()) out.add((String) k);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        App.idle();
        return out;
    }

    /** Another user's manual raffle PID (cost 20, rfee .1) with its maker's entry, as Pick writes it. */
    static void raffle(String... keyValues) {
        // Defaults for the seeded raffle: status "0", cost 20, who "1" for a manual raffle, the
        // "maker" user holding one entry, and no winner yet.
        Map<String, Object> e = App.map("btname", "raf", "stat", "0", "bet", "20", "fbet", "20", "prize", "20",
                "who", "1", "rfee", ".1", "rifee", "10", "pid", PID, "p1id", "maker", "bdate", "", "ddate", "",
                "wname", "", "wnid", "", "wnum", "0", "notif", "5", "adv", "10", "tct", "1", "did", "", "fcount", "0",
                "rt", "0", "maker", "1");
        // keyValues are taken as key, value pairs; an odd count throws at keyValues[i + 1]. For
        // example ("p1id", uid, "maker", null, uid, "1") makes the signed-in user the maker, drops
        // the "maker" key and gives that user one entry.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) e.remove(keyValues[i]);
            else e.put(keyValues[i], keyValues[i + 1]);
        }
        Map<String, Object> ents = new HashMap<>();
        // The maker's single entry e1, so a fresh raffle shows 1 entry.
        ents.put("e1", App.map("uid", "maker", "name", "ana", "enum", "1", "enum1", "e1", "pid", PID));
        e.put("ents", ents);
        App.set("Pick/ent/" + PID, e);
    }

    /**
     * The Pick/reqs keys without their 14-digit time. The stand-in answers a handshake at once, so a
     * user read started by the handshake's first tap value also finds the answer and the request is
     * written twice, under the same key within one second: compare keys without the time.
     */
    static java.util.Set<String> reqs() {
        // A TreeSet sorts the suffixes and merges duplicates, so two writes of one request count
        // once and toString() has a fixed order.
        java.util.Set<String> out = new java.util.TreeSet<>();
        // Keys shorter than 14 characters would throw here.
        for (String k : keys("Pick/reqs")) out.add(k.substring(14));
        return out;
    }

    static Dialog raffleDialog(MainActivity main) {
        // Taps Initiate and then the raffle choice; the result is the raffle form, which is the
        // latest dialog.
        App.click(main, R.id.initiate);
        click(dialog().findViewById(R.id.raffle));
        return dialog();
    }

    /** Picks a date and time in the Automatic raffle's pickers. */
    static void pickDate(Dialog raf, Calendar c) {
        // The date picker opens first and the time picker opens only after the date is confirmed,
        // so the two answers must come in this order.
        click(raf.findViewById(R.id.bdate));
        DatePickerDialog dp = (DatePickerDialog) dialog();
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        answer(DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog tp = (TimePickerDialog) dialog();
        tp.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void initiateRaffle() {
        MainActivity main = App.home(PHONE, "bal", "500", "aka", "juan");
        String uid = App.signIn(PHONE);
        Dialog raf = raffleDialog(main);
        // A new raffle form starts as Manual, and its submit button stays disabled until a bet is
        // typed.
        assertEquals("(Manual)", text(raf, R.id.pubr));
        assertFalse(raf.findViewById(R.id.entr).isEnabled());
        type(raf, R.id.rbet, "50");
        assertEquals("50", text(raf, R.id.trbet));
        click(raf.findViewById(R.id.entr));
        // The confirmation comes first; nothing is written until it is answered.
        assertEquals("Continue initiating raffle?", message());
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(shown(raf, R.id.toast));
        assertEquals("RF Raffle initiated.", text(raf, R.id.toastt));
        List<String> ent = keys("Pick/ent");
        assertEquals(1, ent.size());
        String pid = ent.get(0);
        // A new raffle key is the 14-digit time followed by the maker's phone.
        assertTrue(pid.endsWith(PHONE));
        String e = "Pick/ent/" + pid + "/";
        assertEquals("raf", App.get(e + "btname"));
        assertEquals("50", App.get(e + "bet"));
        assertEquals("1", App.get(e + "who"));
        assertEquals("0", App.get(e + "stat"));
        assertEquals(uid, App.get(e + "p1id"));
        // The maker's own uid key under the raffle holds the count of entries they own, here the
        // single first entry.
        assertEquals("1", App.get(e + uid));
        assertEquals("juan", App.get(e + "ents/e1/name"));
        assertEquals(uid, App.get(e + "ents/e1/uid"));
        // The cash request for the bet shares the raffle's time prefix, then "raf" and the phone.
        String rid = pid.substring(0, 14) + "raf" + PHONE;
        assertEquals("50", App.get("Cashf/reqs/" + rid + "/co"));
        assertEquals("pending", App.get("Cashf/reqs/" + rid + "/stat"));
        assertEquals("Raffle", App.get("Cashf/reqs/" + rid + "/tit"));
        assertEquals("0", App.get("Users/" + uid + "/sidwin"));
        assertEquals("0", App.get("Users/" + uid + "/evtb"));

        // One raffle per maker.
        raffleDialog(main);
        // A second attempt by the same maker is refused before the form opens.
        assertTrue(message().startsWith("You are only allowed to initiate 1 raffle."));
    }

    @Test
    public void initiateRules() {
        // A balance of 30 is below the bet of 50 typed next.
        MainActivity main = App.home(PHONE, "bal", "30");
        String uid = App.signIn(PHONE);
        Dialog raf = raffleDialog(main);
        type(raf, R.id.rbet, "50");
        click(raf.findViewById(R.id.entr));
        assertEquals("Your cash is not enough for the bet amount.", message());
        answer(DialogInterface.BUTTON_POSITIVE);

        // No ballot: the maximum is 0, or that many raffles are open.
        App.set("Users/" + uid + "/bal", "500");
        // A maximum of 0 raffle ballots refuses any new raffle.
        App.set("Pick/mxraf", "0");
        click(raf.findViewById(R.id.entr));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No available raffle ballot at the moment.", text(raf, R.id.toastt));
        // A refusal clears the bet field and leaves evtb at "0".
        assertEquals("", text(raf, R.id.rbet));
        assertEquals("0", App.get("Users/" + uid + "/evtb"));
        // The toast hides again after about 2.5 seconds.
        App.idleFor(2600);
        assertFalse(shown(raf, R.id.toast));
        // With a maximum of 1 and the seeded raffle already open, no ballot is left either.
        App.set("Pick/mxraf", "1");
        raffle();
        type(raf, R.id.rbet, "50");
        click(raf.findViewById(R.id.entr));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(raf, R.id.toast));
        assertEquals("No available raffle ballot at the moment.", text(raf, R.id.toastt));
        App.set("Pick/mxraf", "10");

        // A pending payment stops it.
        App.set("Cashf/co1/" + uid, "pco");
        type(raf, R.id.rbet, "50");
        click(raf.findViewById(R.id.entr));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", text(raf, R.id.toastt));
        App.set("Cashf/co1", null);
        // Only the seeded raffle exists, so no refused attempt wrote a raffle.
        assertEquals(1, keys("Pick/ent").size());

        // Automatic: a date and time from 6 minutes to 90 days ahead.
        type(raf, R.id.rbet, "50");
        // Spinner position 1 selects Automatic, which needs a date before the form can be
        // submitted.
        select(raf, R.id.sp, 1);
        assertEquals("(Auto)", text(raf, R.id.pubr));
        assertFalse(raf.findViewById(R.id.entr).isEnabled());
        // The current time is earlier than the 6-minute minimum, so it is rejected and the date
        // field is cleared.
        pickDate(raf, Calendar.getInstance());
        assertTrue(raf.findViewById(R.id.entr).isEnabled());
        click(raf.findViewById(R.id.entr));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Date and time not allowed. Earliest: 6 minutes; Latest: 90 days", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(raf, R.id.bdate));
        Calendar late = Calendar.getInstance();
        // 91 days ahead is one day past the 90-day limit.
        late.add(Calendar.DAY_OF_MONTH, 91);
        pickDate(raf, late);
        click(raf.findViewById(R.id.entr));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Date and time not allowed. Earliest: 6 minutes; Latest: 90 days", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        Calendar ok = Calendar.getInstance();
        ok.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(raf, ok);
        String bdate = text(raf, R.id.bdate);
        click(raf.findViewById(R.id.entr));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("RF Raffle initiated.", text(raf, R.id.toastt));
        String pid = null;
        // Picks the new raffle's key by skipping the seeded PID.
        for (String k : keys("Pick/ent")) if (!k.equals(PID)) pid = k;
        assertEquals("0", App.get("Pick/ent/" + pid + "/who"));
        assertEquals(bdate, App.get("Pick/ent/" + pid + "/bdate"));
        // An automatic raffle stores who "0" and a draw time as yyyyMMddHHmm, one day after the
        // time the test picked.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmm").format(ok.getTime()), App.get("Pick/ent/" + pid + "/ddate"));
    }

    @Test
    public void buyEntries() {
        raffle();
        MainActivity main = App.home(PHONE, "bal", "500", "aka", "juan");
        String uid = App.signIn(PHONE);
        // Row 0 of the open-raffles list is the seeded raffle, which this user has not joined.
        View row = row(main, R.id.rv, 0);
        assertEquals("RF RAFFLE", App.text(row.findViewById(R.id.btname)));
        assertEquals("Php 20.00", App.text(row.findViewById(R.id.cost)));
        assertEquals("1", App.text(row.findViewById(R.id.entries)));
        assertEquals("Php 36.00", App.text(row.findViewById(R.id.prize)));
        assertEquals("(M)", App.text(row.findViewById(R.id.pub)));

        click(row);
        Dialog rb = dialog();
        assertEquals("(Manual)", text(rb, R.id.pub));
        assertEquals("Php 38.00", text(rb, R.id.mp));
        assertEquals("1", text(rb, R.id.e));
        assertEquals("Php 20.00", text(rb, R.id.c));
        // The draw button stays hidden for a user who holds no entry.
        assertFalse(shown(rb, R.id.strt));
        click(rb.findViewById(R.id.bet));
        Dialog en = dialog();
        // Position 2 means 3 entries, so the total is 3 × 20 = Php 60.00.
        select(en, R.id.ent, 2);
        assertEquals("Php 60.00", text(en, R.id.cent));
        click(en.findViewById(R.id.snd));
        assertEquals("Continue submitting?", message());
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Request sent!", text(rb, R.id.toastt));
        // One request per entry, numbered 1 to 3 and suffixed by the phone.
        assertEquals("[raf1" + PHONE + ", raf2" + PHONE + ", raf3" + PHONE + "]", reqs().toString());
        for (String r : keys("Pick/reqs")) {
            assertEquals(uid, App.get("Pick/reqs/" + r + "/uid"));
            assertEquals(PID, App.get("Pick/reqs/" + r + "/pid"));
            assertEquals("20", App.get("Pick/reqs/" + r + "/bet"));
            assertEquals("raf", App.get("Pick/reqs/" + r + "/btname"));
            // Each request stores its own key as p1.
            assertEquals(r, App.get("Pick/reqs/" + r + "/p1"));
        }
        assertEquals("0", App.get("Users/" + uid + "/addcom"));
    }

    @Test
    public void buyRules() {
        raffle();
        MainActivity main = App.home(PHONE, "bal", "30");
        String uid = App.signIn(PHONE);
        click(row(main, R.id.rv, 0));
        Dialog rb = dialog();

        click(rb.findViewById(R.id.bet));
        Dialog en = dialog();
        // Position 1 means 2 entries, Php 40.00, more than the balance of 30.
        select(en, R.id.ent, 1);
        click(en.findViewById(R.id.snd));
        assertEquals("Your cash is not enough.", message());
        answer(DialogInterface.BUTTON_POSITIVE);

        App.set("Users/" + uid + "/bal", "500");
        App.set("Cashf/co1/" + uid, "pco");
        click(en.findViewById(R.id.snd));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", text(rb, R.id.toastt));
        // The blocked request wrote nothing.
        assertEquals(0, App.count("Pick/reqs"));
        App.set("Cashf/co1", null);

        // Ten entries, ten requests (the tenth keyed raf0).
        click(rb.findViewById(R.id.bet));
        en = dialog();
        // Position 9 means 10 entries, 10 × 20 = Php 200.00; the tenth request's number is the
        // last digit, 0.
        select(en, R.id.ent, 9);
        assertEquals("Php 200.00", text(en, R.id.cent));
        click(en.findViewById(R.id.snd));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Request sent!", text(rb, R.id.toastt));
        assertEquals(10, reqs().size());
        assertTrue(reqs().contains("raf0" + PHONE));
        App.set("Pick/reqs", null);
        // Resets what the previous send left in place, so the next send starts from the same
        // state.
        App.set("Users/" + uid + "/evtb", "0");

        // Drawn, or gone, while the request was on its way.
        click(rb.findViewById(R.id.bet));
        en = dialog();
        click(en.findViewById(R.id.snd));
        // Status is changed between opening the confirmation and answering it, so the check made
        // on confirming sees the raffle as drawn.
        App.set("Pick/ent/" + PID + "/stat", "rd");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Entry no longer accepted.", text(rb, R.id.toastt));
        App.set("Pick/ent/" + PID + "/stat", "0");
        click(rb.findViewById(R.id.bet));
        en = dialog();
        click(en.findViewById(R.id.snd));
        // Removing the raffle at the same point gives the generic failure, and no request is
        // written.
        App.set("Pick/ent/" + PID, null);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Request failed.", text(rb, R.id.toastt));
        assertEquals(0, App.count("Pick/reqs"));
    }

    @Test
    public void drawAndResult() {
        // The uid is fetched before seeding so the raffle can list this user with 2 entries before
        // the app opens.
        String uid = uidOf(PHONE);
        raffle("fbet", "60", "prize", "54", uid, "2");
        MainActivity main = App.home(PHONE, "bal", "500");
        View row = row(main, R.id.rv1, 0);
        // A joined raffle appears in the my-entries list with the user's entry count.
        assertEquals("( 2 )", App.text(row.findViewById(R.id.rcnt)));
        click(row);
        Dialog rb = dialog();
        assertEquals("( 2 )", text(rb, R.id.mb));
        assertEquals("Php 54.00", text(rb, R.id.mp));

        // More entries from my entries list.
        click(rb.findViewById(R.id.bet));
        // From my entries the send uses the default of one entry and asks a different
        // confirmation.
        click(dialog().findViewById(R.id.snd));
        assertEquals("Continue sending entry?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Request sent!", text(rb, R.id.toastt));
        assertEquals("[raf" + PHONE + "]", reqs().toString());
        App.set("Pick/reqs", null);
        App.set("Users/" + uid + "/evtb", "0");

        assertTrue(shown(rb, R.id.strt));
        assertEquals("DRAW", text(rb, R.id.strt));
        click(rb.findViewById(R.id.strt));
        assertEquals("Start raffle draw?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Request sent!", text(rb, R.id.toastt));
        assertEquals("[raf" + PHONE + "]", reqs().toString());
        String r = "Pick/reqs/" + keys("Pick/reqs").get(0) + "/";
        // A draw request is a Pick/reqs record whose bet is "rd", and it carries the raffle pid
        // and the phone.
        assertEquals("rd", App.get(r + "bet"));
        assertEquals(PID, App.get(r + "pid"));
        assertEquals(PHONE, App.get(r + "phone"));

        // Drawn by someone else meanwhile.
        click(rb.findViewById(R.id.strt));
        // The status flips between the prompt and the answer, so the draw is not sent again and
        // the dialog switches to waiting for the winner.
        App.set("Pick/ent/" + PID + "/stat", "rd");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Raffle drawn by another participant.", text(rb, R.id.toastt));
        assertEquals("[raf" + PHONE + "]", reqs().toString());
        assertEquals("Fetching winner...", text(rb, R.id.wnr));
        assertEquals("Php 54.00", text(rb, R.id.wp));
        assertFalse(shown(rb, R.id.strt));

        App.set("Pick/ent/" + PID + "/wname", "maria cruz");
        App.set("Pick/ent/" + PID + "/wnid", "other");
        // Status "r1" with a winner set shows the winner's name in title case, or "You won!" on
        // the dialog and on the row when wnid is this user.
        App.set("Pick/ent/" + PID + "/stat", "r1");
        assertEquals("Winner: Maria Cruz", text(rb, R.id.wnr));
        App.set("Pick/ent/" + PID + "/wnid", uid);
        assertEquals("You won!", text(rb, R.id.wnr));
        assertEquals("You won!", App.text(row.findViewById(R.id.wnr)));
    }

    @Test
    public void dissolve() {
        String uid = uidOf(PHONE);
        // Makes the signed-in user the maker holding the only entry besides e1, so the button
        // offers Dissolve and buying is hidden.
        raffle("p1id", uid, "maker", null, uid, "1");
        MainActivity main = App.home(PHONE, "bal", "500");
        click(row(main, R.id.rv1, 0));
        Dialog rb = dialog();
        assertEquals("DISSOLVE", text(rb, R.id.strt));
        assertFalse(shown(rb, R.id.bet));

        // While the dissolve request is answered, the dialog is locked.
        final List<String> seen = new ArrayList<>();
        App.ref("Users/" + uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String tap = snapshot.child("tap").getValue(String.class);
                // A tap value ending in "xraf" plus the raffle key marks the dissolve request in
                // progress; each time it appears the button state and progress bar are recorded.
                if (tap.endsWith("xraf" + PID)) {
                    seen.add("enabled " + rb.findViewById(R.id.strt).isEnabled() + ", progress " + shown(rb, R.id.pbh));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        App.idle();
        click(rb.findViewById(R.id.strt));
        assertFalse(seen.isEmpty());
        // At every such point the button was disabled and the progress bar shown; afterwards the
        // button is enabled again.
        for (String at : seen) assertEquals("enabled false, progress true", at);
        assertEquals("Request sent!", text(rb, R.id.toastt));
        assertEquals("[raf" + PHONE + "]", reqs().toString());
        String r = "Pick/reqs/" + keys("Pick/reqs").get(0) + "/";
        // A dissolve request is stored with bet "x".
        assertEquals("x", App.get(r + "bet"));
        assertEquals(PID, App.get(r + "pid"));
        assertTrue(rb.findViewById(R.id.strt).isEnabled());

        // Once others have joined (28 keys or more), a manual raffle's maker draws instead; an automatic one shows neither.
        Map<String, Object> more = new HashMap<>();
        for (int i = 0; i < 4; i++) more.put("u" + i, "1");
        // Four more keys under the raffle turn Dissolve into Draw for a manual raffle; who "0"
        // then hides the button.
        App.ref("Pick/ent/" + PID).updateChildren(more);
        App.idle();
        assertEquals("DRAW", text(rb, R.id.strt));
        App.set("Pick/ent/" + PID + "/who", "0");
        assertFalse(shown(rb, R.id.strt));
    }

    static String uidOf(String phone) {
        // Signs in only to learn the uid, then signs out so the test can seed data before App.home
        // signs the user in.
        String uid = App.signIn(phone);
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        return uid;
    }

    /** Standing listeners at the paths a raffle's rows and dialogs listen to. */
    private static String listeners(String uid) {
        String out = "";
        // Each listened path with its count of standing listeners, joined into one string so two
        // snapshots compare in one assert.
        for (String at : new String[]{"Users/" + uid, "Users/" + uid + "/tap", "Pick/ent/" + PID, "Pick/ent/" + PID + "/ents",
                "Pick/ent/" + PID + "/" + uid}) {
            out += at + "=" + App.listeners(at) + " ";
        }
        return out;
    }

    @Test
    public void raffleDialogsDropTheirListeners() {
        raffle();
        MainActivity main = App.home(PHONE, "bal", "500");
        String uid = App.signIn(PHONE);
        View open = row(main, R.id.rv, 0);
        // One open and close first, so any listener that stays by design is part of the baseline.
        click(open);
        click(dialog().findViewById(R.id.cls));
        String before = listeners(uid);
        for (int i = 0; i < 2; i++) {
            click(open);
            click(dialog().findViewById(R.id.cls));
        }
        assertEquals(before, listeners(uid));
        // Changing Pick/actv rebuilds the open list; the newly bound row is opened again and must
        // leave the counts as they were.
        App.set("Pick/actv", "2");   // the open list is built anew: its dialog's listener replaces the earlier one
        click(row(main, R.id.rv, 0));
        click(dialog().findViewById(R.id.cls));
        assertEquals(before, listeners(uid));

        // Joined: the raffle is under my entries.
        App.set("Pick/ent/" + PID + "/" + uid, "1");
        View mine = row(main, R.id.rv1, 0);
        click(mine);
        click(dialog().findViewById(R.id.cls));
        before = listeners(uid);
        for (int i = 0; i < 2; i++) {
            click(mine);
            click(dialog().findViewById(R.id.cls));
        }
        assertEquals(before, listeners(uid));
        App.set("Users/" + uid + "/mb", "2");   // my entries are listed anew
        click(row(main, R.id.rv1, 0));
        click(dialog().findViewById(R.id.cls));
        assertEquals(before, listeners(uid));
    }

    @Test
    public void raffleRowsDropTheirListeners() {
        raffle();
        MainActivity main = App.home(PHONE, "bal", "500");
        String uid = App.signIn(PHONE);
        row(main, R.id.rv, 0);
        String before = listeners(uid);
        // Two rebuilds in a row must not stack listeners from the old rows.
        App.set("Pick/actv", "2");   // the open list is built anew
        App.set("Pick/actv", "3");
        row(main, R.id.rv, 0);
        assertEquals(before, listeners(uid));

        App.set("Pick/ent/" + PID + "/" + uid, "1");
        row(main, R.id.rv1, 0);
        before = listeners(uid);
        App.set("Users/" + uid + "/mb", "2");   // my entries are listed anew
        App.set("Users/" + uid + "/mb", "3");
        row(main, R.id.rv1, 0);
        assertEquals(before, listeners(uid));
    }

    @Test
    public void drawOfARaffleRemovedMeanwhile() {
        String uid = uidOf(PHONE);
        raffle(uid, "1");
        MainActivity main = App.home(PHONE, "bal", "500");
        click(row(main, R.id.rv1, 0));
        Dialog rb = dialog();
        click(rb.findViewById(R.id.strt));
        assertEquals("Start raffle draw?", message());
        // The raffle is removed while the draw prompt is still open.
        App.set("Pick/ent/" + PID, null);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Answering then resets tap to "0" and sends no draw request.
        assertEquals("0", App.get("Users/" + uid + "/tap"));
        assertEquals(0, App.count("Pick/reqs"));
    }
}
