/*
 * Tests the Pick tab of the home screen and the dialogs and screens that lead into a Jack-en-Poy
 * match: listing entries, initiating one, joining one from the open list, the jep dialog or an
 * offer notification, and accepting or rejecting a challenge. Each test resets the app and writes
 * users and Pick/ent entries as the other player's app or the server would. It drives the views
 * through small helpers (pickTab, jep, list, row, click, answer) and checks both the screen and
 * the database fields the device writes. The later tests count database listeners, or watch
 * started activities for 31 s, to check that dialogs and screens drop their listeners and
 * handshake timers when closed.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The Pick tab, initiating a Jack-en-Poy match, joining one, answering a challenge. */
@RunWith(RobolectricTestRunner.class)
public class PickJepJobsTest {

    /**
     * ME is the device user's phone and PEDRO the other player's; match ids end with them, which
     * tests check with endsWith and replace.
     */
    static final String ME = "+639171234567";
    static final String PEDRO = "+639181112222";

    @Before
    public void setUp() {
        App.reset();
    }

    /** The home screen with the Pick tab chosen: the tab's view. */
    static View pickTab(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Page 0 is chosen and the looper idled so the Pick fragment has a view before it is read.
        pager.setCurrentItem(0);
        App.idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // An exact height of 8000 px lays out every row of these short test lists. row() relies on
        // that, because findViewHolderForAdapterPosition returns null for a position that was not
        // laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        App.idle();
        return rv;
    }

    static View row(View root, int id, int pos) {
        // Throws a NullPointerException when pos has no laid-out row, so pos must be below the
        // item count.
        return list(root, id).findViewHolderForAdapterPosition(pos).itemView;
    }

    static void click(View v) {
        // performClick runs the click listener at once; idling then runs the database callbacks
        // and posts it started.
        v.performClick();
        App.idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message() {
        // Reads the message of the most recent AlertDialog, so it must run before another dialog
        // is shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Presses the given button of the latest dialog, which must be an AlertDialog, then lets the
     * resulting work run.
     */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        App.idle();
    }

    /** A Jack-en-Poy entry as Pick's ENTER writes it (hybrid, 5 rounds, 5 s). */
    static void entry(String pid, String p1id, String p1, String stat, String bet, String prize) {
        // stat is passed in so tests can write open ("0"), joined ("1") or challenge ("0c")
        // entries; the creator's own id is the last key, set to "1".
        App.set("Pick/ent/" + pid, App.map("jepm", "n", "btname", "jep", "stat", stat, "type", "s", "rt", "5",
                "bet", bet, "fbet", bet, "prize", prize, "fee", "10.00", "tmr", "5000", "pid", pid, "p1", p1,
                "p1id", p1id, "p1pt", "0", "p1c", "", "pt1", "0", "tmstat", "1", "p2", "", "p2id", "", "p2pt", "0",
                "p2c", "", "pt2", "0", "end", "0", "dur", "22.5 sec - 57.5 sec", p1id, "1"));
    }

    /** The one Pick/reqs record. */
    static String req(String key) {
        // Each record overwrites k[0], so with several records the last one read is returned, and
        // with none the result is null.
        final String[] k = new String[1];
        App.ref("Pick/reqs").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot s) {
                for (DataSnapshot c : s.getChildren()) k[0] = c.child(key).getValue(String.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
            }
        });
        App.idle();
        return k[0];
    }

    // ---- 1. Pick tab ----

    @Test
    public void pickTabListsOpenEntriesAndMine() {
        // The other player is created first, then the home screen opens for the device user with
        // 1000 in balance; App.uid() gives that user's id.
        String pedro = App.user(PEDRO, "aka", "pedro");
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        View tab = pickTab(home);
        assertEquals(0, list(tab, R.id.rv).getAdapter().getItemCount());
        assertEquals("0", App.text(tab.findViewById(R.id.mb)));
        assertEquals("EVENTS", App.text(tab.findViewById(R.id.events)));
        assertFalse(tab.findViewById(R.id.events).isEnabled());

        // Two entries by the other player (stat "0" and "1") and one by the device user. Only the
        // device user's own entry counts into mb and rv1.
        entry("20240101000000" + PEDRO, pedro, "pedro", "0", "100", "190.00");
        entry("20240101000001" + PEDRO, pedro, "pedro", "1", "50", "95.00");
        entry("20240101000002" + ME, me, "juan", "0", "20", "38.00");
        // mine counted at once into Users mb and the my-entries list
        assertEquals("1", App.get("Users/" + me + "/mb"));
        assertEquals("1", App.text(tab.findViewById(R.id.mb)));
        assertEquals(1, list(tab, R.id.rv1).getAdapter().getItemCount());
        // the open list follows Pick/actv
        assertEquals(0, list(tab, R.id.rv).getAdapter().getItemCount());
        // The open list stays empty until Pick/actv is set. It then shows both of the other
        // player's entries but not the device user's own.
        App.set("Pick/actv", "1");
        assertEquals(2, list(tab, R.id.rv).getAdapter().getItemCount());
        View open = row(tab, R.id.rv, 0);
        // Only row 0 shows its cdv; the other row's is gone.
        assertEquals(View.GONE, row(tab, R.id.rv, 1).findViewById(R.id.cdv).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.cdv).getVisibility());
        assertEquals("JACK-EN-POY", App.text(open.findViewById(R.id.btnamej)));
        assertEquals("Php 100", App.text(open.findViewById(R.id.bet)));
        assertEquals("Php 190.00", App.text(open.findViewById(R.id.win)));
        // tmr 5000 shows as "5 sec", and type "s" shows as "H".
        assertEquals("5 sec", App.text(open.findViewById(R.id.tmr1)));
        assertEquals("H", App.text(open.findViewById(R.id.type)));

        // An Evts child whose stat starts with "e1" is counted into the button label and enables
        // the button.
        App.set("Evts/e1", App.map("stat", "e1202401010000"));
        assertEquals("EVENTS ( 1 )", App.text(tab.findViewById(R.id.events)));
        assertTrue(tab.findViewById(R.id.events).isEnabled());

        // While evtb is "1", initiate and events are disabled and the open list is hidden; "0"
        // brings them back.
        App.set("Users/" + me + "/evtb", "1");
        assertFalse(tab.findViewById(R.id.initiate).isEnabled());
        assertFalse(tab.findViewById(R.id.events).isEnabled());
        assertEquals(View.GONE, tab.findViewById(R.id.rv).getVisibility());
        App.set("Users/" + me + "/evtb", "0");
        assertTrue(tab.findViewById(R.id.initiate).isEnabled());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rv).getVisibility());

        // INITIATE opens a chooser dialog that holds both the jep and the raffle buttons.
        click(tab.findViewById(R.id.initiate));
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.jep) != null && dialog().findViewById(R.id.raffle) != null);
    }

    // ---- 2. Initiate a match ----

    /** INITIATE, then JACK-EN-POY: the dialog_jep view. */
    static View jep(MainActivity home) {
        // Opens the chooser, then the jep dialog, and returns the root of entr's view so every
        // view in that dialog can be found from it.
        View tab = pickTab(home);
        click(tab.findViewById(R.id.initiate));
        click(dialog().findViewById(R.id.jep));
        return dialog().findViewById(R.id.entr).getRootView();
    }

    @Test
    public void initiateAMatch() {
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        View jep = jep(home);
        // ENTER stays disabled until a bet is typed.
        assertFalse(jep.findViewById(R.id.entr).isEnabled());
        App.type(jep, R.id.ebet, "100");
        assertEquals("100", App.text(jep.findViewById(R.id.bet)));
        assertEquals("10.00", App.text(jep.findViewById(R.id.fee)));
        // The figures fit prize = 2 × bet − fee: 2 × 100 − 10.00 = 190.00, and net is 190.00 − 100
        // = 90.00.
        assertEquals("190.00", App.text(jep.findViewById(R.id.prize)));
        assertEquals("(90.00)", App.text(jep.findViewById(R.id.net)));
        assertEquals("22.5 sec - 57.5 sec", App.text(jep.findViewById(R.id.dur)));
        assertTrue(jep.findViewById(R.id.entr).isEnabled());

        click(jep.findViewById(R.id.entr));
        // ENTER asks for confirmation first. YES writes tap "1ypick" and evtb "1" at once.
        assertEquals("Continue initiating match?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1ypick", App.get("Users/" + me + "/tap"));
        assertEquals("1", App.get("Users/" + me + "/evtb"));
        // The 5 s wait passes with tap left at "1ypick", after which the entry, the user fields
        // and the bet request are all found written.
        App.idleFor(5000);

        // The new match id is kept in pick and ends with the user's phone.
        String pid = App.get("Users/" + me + "/pick");
        assertTrue(pid.endsWith(ME));
        assertEquals("1", App.get("Users/" + me + "/spick"));
        assertEquals("0", App.get("Pick/ent/" + pid + "/stat"));
        assertEquals("100", App.get("Pick/ent/" + pid + "/bet"));
        assertEquals("190.00", App.get("Pick/ent/" + pid + "/prize"));
        assertEquals("10.00", App.get("Pick/ent/" + pid + "/fee"));
        assertEquals("s", App.get("Pick/ent/" + pid + "/type"));
        assertEquals("5", App.get("Pick/ent/" + pid + "/rt"));
        assertEquals("5000", App.get("Pick/ent/" + pid + "/tmr"));
        assertEquals(me, App.get("Pick/ent/" + pid + "/p1id"));
        assertEquals("1", App.get("Pick/ent/" + pid + "/" + me));
        // The bet request's key is the match id with the phone replaced by "bpick" plus the phone.
        // It holds the bet 100 as co, with stat "pending".
        String bet = "Cashf/reqs/" + pid.replace(ME, "bpick" + ME);
        assertEquals("100", App.get(bet + "/co"));
        assertEquals("pending", App.get(bet + "/stat"));
        assertEquals(me, App.get(bet + "/userid"));
        assertEquals("0", App.get("Users/" + me + "/sidwin"));
        assertTrue(App.next() instanceof PickGame);
    }

    @Test
    public void betListsJoinableEntriesAndTheDuration() {
        // With 50 in balance, the 20 entry is listed as one the user can bet and the 500 entry is
        // not.
        String pedro = App.user(PEDRO, "aka", "pedro");
        entry("20240101000000" + PEDRO, pedro, "pedro", "0", "20", "38.00");
        entry("20240101000001" + PEDRO, pedro, "pedro", "0", "500", "950.00");
        MainActivity home = App.home(ME, "bal", "50");
        View jep = jep(home);
        assertEquals("Jack-en-Poy entries you can bet.", App.text(jep.findViewById(R.id.txtply)));
        assertEquals(1, list(jep, R.id.rvjepi).getAdapter().getItemCount());
        View r = row(jep, R.id.rvjepi, 0);
        assertEquals("20.00", App.text(r.findViewById(R.id.bt)));
        assertEquals("38.00", App.text(r.findViewById(R.id.prz)));
        // tmr 5000 is shown in this list as "5s".
        assertEquals("5s", App.text(r.findViewById(R.id.tmr)));

        App.type(jep, R.id.ebet, "100");
        // A bet above the 50 balance replaces the list text with a warning and hides rvnon.
        assertEquals("Your cash is not enough for the bet amount.", App.text(jep.findViewById(R.id.txtply)));
        assertEquals(View.GONE, jep.findViewById(R.id.rvnon).getVisibility());
        App.type(jep, R.id.ebet, "10");
        assertEquals("Jack-en-Poy entries within your bet amount.", App.text(jep.findViewById(R.id.txtply)));
        // The 20 entry lies above a bet of 10, so no entry is listed. The figures fit 2 × 10 −
        // 1.00 = 19.00 and 19.00 − 10 = 9.00.
        assertEquals(0, list(jep, R.id.rvjepi).getAdapter().getItemCount());
        assertEquals("1.00", App.text(jep.findViewById(R.id.fee)));
        assertEquals("19.00", App.text(jep.findViewById(R.id.prize1)));
        assertEquals("(9.00)", App.text(jep.findViewById(R.id.net)));

        ((Spinner) jep.findViewById(R.id.type)).setSelection(1);
        // Each spinner change is followed by an idle so its listener runs. Type position 1 gives
        // "m" and position 2 gives "a", each with its own duration text.
        App.idleFor(100);
        assertEquals("m", App.text(jep.findViewById(R.id.rad)));
        assertEquals("22.5 sec - 47.5 sec", App.text(jep.findViewById(R.id.dur)));
        ((Spinner) jep.findViewById(R.id.type)).setSelection(2);
        App.idleFor(100);
        assertEquals("a", App.text(jep.findViewById(R.id.rad)));
        assertEquals("57.5 sec", App.text(jep.findViewById(R.id.dur)));
        ((Spinner) jep.findViewById(R.id.rt)).setSelection(4);
        ((Spinner) jep.findViewById(R.id.tmr)).setSelection(3);
        // rt position 4 gives 1 round and tmr position 3 gives 2000 ms; together the duration
        // drops to 8.5 sec.
        App.idleFor(100);
        assertEquals("1", App.text(jep.findViewById(R.id.rtc)));
        assertEquals("2000", App.text(jep.findViewById(R.id.ttmr)));
        assertEquals("8.5 sec", App.text(jep.findViewById(R.id.dur)));
    }

    @Test
    public void enterChecksTheCashTheArenaAndTheAnswer() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        // With 50 in balance, a bet of 100 is refused at ENTER by a dialog before any confirmation
        // is asked.
        MainActivity home = App.home(ME, "bal", "50");
        String me = App.uid();
        View jep = jep(home);
        App.type(jep, R.id.ebet, "100");
        click(jep.findViewById(R.id.entr));
        assertEquals("Your cash is not enough for the bet amount.", message());
        answer(DialogInterface.BUTTON_POSITIVE);

        App.set("Users/" + me + "/bal", "1000");
        // mxjep "0" leaves no arena: the toast shows, evtb and sidwin stay "0" and no entry is
        // written.
        App.set("Pick/mxjep", "0");
        enter(jep, "100");
        assertEquals("No available arena at the moment.", App.toast());
        assertEquals("0", App.get("Users/" + me + "/evtb"));
        assertEquals("0", App.get("Users/" + me + "/sidwin"));
        assertEquals(0, App.count("Pick/ent"));

        App.set("Pick/mxjep", "1");
        // With mxjep "1" and one entry already in Pick/ent there is still no arena, and no second
        // entry is added.
        entry("20240101000000" + PEDRO, pedro, "pedro", "1", "20", "38.00");
        enter(jep, "100");
        assertEquals("No available arena at the moment.", App.toast());
        assertEquals(1, App.count("Pick/ent"));

        App.set("Pick/mxjep", "10");
        // A Cashf child keyed by the user's id with "pco" blocks the entry with the
        // pending-payment toast.
        App.set("Cashf/x1/" + me, "pco");
        enter(jep, "100");
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", App.toast());
        assertEquals("0", App.get("Users/" + me + "/evtb"));
        assertEquals(1, App.count("Pick/ent"));

        // the server's "1ypick" is gone when the 5 s run out
        App.set("Cashf/x1", null);
        App.type(jep, R.id.ebet, "100");
        click(jep.findViewById(R.id.entr));
        answer(DialogInterface.BUTTON_POSITIVE);
        // tap is set to "0" before the 5 s run out. The device then puts evtb and stat back to
        // "0", writes no entry and opens NoCon.
        App.set("Users/" + me + "/tap", "0");
        App.idleFor(5000);
        assertEquals("0", App.get("Users/" + me + "/evtb"));
        assertEquals("0", App.get("Users/" + me + "/stat"));
        assertEquals(1, App.count("Pick/ent"));
        assertTrue(App.next() instanceof NoCon);
    }

    /** Types the bet, ENTER, YES, and waits out the 5 s handshake timer. */
    static void enter(View jep, String bet) {
        // Clearing first means each call types the bet into an empty field, whatever an earlier
        // step left there.
        App.type(jep, R.id.ebet, "");
        App.type(jep, R.id.ebet, bet);
        click(jep.findViewById(R.id.entr));
        assertEquals("Continue initiating match?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        App.idleFor(5000);
    }

    @Test
    public void challengeAPlayerByPhone() {
        // The other player has 500 in balance; a third user with spick "1" is already in a game.
        String pedro = App.user(PEDRO, "aka", "pedro", "bal", "500");
        App.user("+639190000003", "aka", "maria", "bal", "500", "spick", "1");
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        View jep = jep(home);
        App.type(jep, R.id.ebet, "100");
        // Phones are typed as ten digits without the leading 0. A number with no user gives the
        // not-registered message.
        App.type(jep, R.id.etphn, "9990000000");
        assertEquals("Phone NOT registered. Please invite your friend to download the app and register.", App.text(jep.findViewById(R.id.msg)));
        // The device user's own number is refused, and cplyr shows "You".
        App.type(jep, R.id.etphn, "9171234567");
        assertEquals("Not allowed to challenge self.", App.text(jep.findViewById(R.id.msg)));
        assertEquals("You", App.text(jep.findViewById(R.id.cplyr)));
        // A user whose spick is "1" cannot be challenged.
        App.type(jep, R.id.etphn, "9190000003");
        assertEquals("Cannot challenge this player now. Try reducing the bet amount or try later.", App.text(jep.findViewById(R.id.msg)));
        App.type(jep, R.id.etphn, "9181112222");
        assertEquals("Tap ENTER to challenge pedro.", App.text(jep.findViewById(R.id.msg)));
        assertEquals("pedro", App.text(jep.findViewById(R.id.cplyr)));

        // saved players: save, select, delete
        assertTrue(jep.findViewById(R.id.cpsv).isEnabled());
        // Saving writes the phone under plyrsv, keyed by the other player's id, and disables the
        // save button. The saved row shows the number with a leading 0.
        click(jep.findViewById(R.id.cpsv));
        assertEquals("9181112222", App.get("Users/" + me + "/plyrsv/" + pedro + "/phone"));
        assertFalse(jep.findViewById(R.id.cpsv).isEnabled());
        View saved = row(jep, R.id.rvcpsv, 0);
        assertEquals("pedro", App.text(saved.findViewById(R.id.name)));
        assertEquals("09181112222", App.text(saved.findViewById(R.id.num)));
        click(jep.findViewById(R.id.clr));
        assertEquals("", App.text(jep.findViewById(R.id.etphn)));
        // Clicking a saved row fills the phone field, marks the row with sel and gives the same
        // prompt as typing the number.
        click(saved);
        assertEquals("9181112222", App.text(jep.findViewById(R.id.etphn)));
        assertEquals(View.VISIBLE, saved.findViewById(R.id.sel).getVisibility());
        assertEquals("Tap ENTER to challenge pedro.", App.text(jep.findViewById(R.id.msg)));
        // Deleting removes the plyrsv record and its row.
        click(saved.findViewById(R.id.del));
        assertEquals(0, App.count("Users/" + me + "/plyrsv"));
        assertEquals(0, list(jep, R.id.rvcpsv).getAdapter().getItemCount());

        // ENTER here challenges the named player. The entry gets stat "0c" with that player as p2,
        // the player's spick becomes "c" with pick set to the match id, and addcom holds that
        // player's id.
        click(jep.findViewById(R.id.entr));
        answer(DialogInterface.BUTTON_POSITIVE);
        App.idleFor(5000);
        String pid = App.get("Users/" + me + "/pick");
        assertEquals("0c", App.get("Pick/ent/" + pid + "/stat"));
        assertEquals(pedro, App.get("Pick/ent/" + pid + "/p2id"));
        assertEquals("pedro", App.get("Pick/ent/" + pid + "/p2"));
        assertEquals("c", App.get("Users/" + pedro + "/spick"));
        assertEquals(pid, App.get("Users/" + pedro + "/pick"));
        assertEquals(pedro, App.get("Users/" + me + "/addcom"));
        assertTrue(App.next() instanceof PickGame);
    }

    // ---- 3. Join a match ----

    static final String PID = "20240101000000" + PEDRO;

    static void assertJoined(String me) {
        // Checks the single Pick/reqs record a join writes: name "y" marks a join, and it carries
        // the entry's bet and prize. pick must hold the match id and sidwin must be "0".
        assertEquals(me, req("uid"));
        assertEquals(PID, req("pid"));
        assertEquals("y", req("name"));
        assertEquals("jep", req("btname"));
        assertEquals("100", req("bet"));
        assertEquals("190.00", req("prize"));
        assertEquals("juan", req("p2"));
        assertEquals(PID, App.get("Users/" + me + "/pick"));
        assertEquals("0", App.get("Users/" + me + "/sidwin"));
    }

    /** PickGame opens, and no screen started during the next 31 s is NoCon (the 30 s handshake timer was stopped). */
    static void assertInGameWithoutNoCon() {
        assertTrue(App.next() instanceof PickGame);
        assertNoNoConFor31s();
    }

    /** No screen started during the next 31 s is NoCon. */
    private static void assertNoNoConFor31s() {
        // 31 s is one second past the 30 s handshake timer, so any NoCon it would start is already
        // queued. The loop drains every activity started and fails on NoCon.
        App.idleFor(31000);
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(NoCon.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void joinFromTheOpenList() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        entry(PID, pedro, "pedro", "0", "100", "190.00");
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        View tab = pickTab(home);
        // YES on the confirmation files the join request, sets spick "1" and opens the match.
        click(row(tab, R.id.rv, 0));
        assertEquals("Do you want to bet in this game?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertJoined(me);
        assertEquals("1", App.get("Users/" + me + "/spick"));
        assertInGameWithoutNoCon();
    }

    @Test
    public void joinFromTheOpenListRefusals() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        entry(PID, pedro, "pedro", "0", "100", "190.00");
        MainActivity home = App.home(ME, "bal", "50");
        String me = App.uid();
        // The row view is kept and clicked twice, so the second attempt goes through the same row.
        View r = row(pickTab(home), R.id.rv, 0);
        // With 50 in balance the 100 bet is refused before the confirmation.
        click(r);
        assertEquals("Your balance is not enough to bet in this game.", message());
        answer(DialogInterface.BUTTON_POSITIVE);

        App.set("Users/" + me + "/bal", "1000");
        // The pending-payment record blocks the join after YES: a toast shows, evtb stays "0" and
        // no Pick/reqs record is written.
        App.set("Cashf/x1/" + me, "pco");
        click(r);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", App.toast());
        assertEquals("0", App.get("Users/" + me + "/evtb"));
        assertEquals(0, App.count("Pick/reqs"));
    }

    @Test
    public void joinFromTheJepDialog() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        entry(PID, pedro, "pedro", "0", "100", "190.00");
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        View jep = jep(home);
        // The ply button on a rvjepi row joins that entry through the same confirmation as the
        // open list.
        click(row(jep, R.id.rvjepi, 0).findViewById(R.id.ply));
        assertEquals("Do you want to bet in this game?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertJoined(me);
        assertInGameWithoutNoCon();
    }

    /** Leaves the home screen (onPause writes act "main1"), then pedro opens a match: the offer's tap. */
    static Intent offer(String pedro) {
        App.set("Users/" + App.uid() + "/act", "main1");
        entry(PID, pedro, "pedro", "0", "100", "190.00");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the digits of the other player's user id parsed as an int. Its
        // content intent is returned unsent, so a test can open it more than once.
        android.app.Notification n = shadowOf(nm).getNotification(Integer.parseInt(pedro.replaceAll("[\\D]", "")));
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static Activity open(Intent i) {
        // Opens LoadNotifActivity with the notification's intent, as a tap would.
        Activity a = org.robolectric.Robolectric.buildActivity(LoadNotifActivity.class, i).setup().get();
        App.idle();
        return a;
    }

    @Test
    public void joinFromTheOfferNotification() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        App.home(ME, "bal", "1000");
        String me = App.uid();
        Intent tap = offer(pedro);
        // Opening the offer files the same join request as the other join paths.
        open(tap);
        assertJoined(me);
        assertInGameWithoutNoCon();
    }

    @Test
    public void offerRefusals() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        App.home(ME, "bal", "50");
        String me = App.uid();
        Intent tap = offer(pedro);
        open(tap);
        // With 50 in balance the offer shows a toast, resets spick to "0" and returns to EnterPin.
        assertEquals("You do not have enough balance to play this game.", App.toast());
        assertEquals("0", App.get("Users/" + me + "/spick"));
        assertTrue(App.next() instanceof EnterPin);

        App.set("Users/" + me + "/bal", "1000");
        // The same intent is opened again after the balance is raised; this time the pending
        // payment blocks it.
        App.set("Cashf/x1/" + me, "pco");
        open(tap);
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", App.toast());
        assertEquals("0", App.get("Users/" + me + "/evtb"));
        assertEquals(0, App.count("Pick/reqs"));
        assertTrue(App.next() instanceof EnterPin);
    }

    // ---- 4. Answer a challenge ----

    /** Pedro challenges me: his entry names me, and his app sets my spick "c" and pick. */
    static void challenged(String pedro, String me) {
        // The entry is written with stat "0c", then p2 and p2id are filled in, then the user's
        // pick and spick "c" are set. The tests expect ChallengeReqsActivity to be the next screen
        // after this.
        entry(PID, pedro, "pedro", "0c", "100", "190.00");
        App.ref("Pick/ent/" + PID).updateChildren(App.map("p2", "juan", "p2id", me));
        App.set("Users/" + me + "/pick", PID);
        App.set("Users/" + me + "/spick", "c");
    }

    @Test
    public void acceptAChallenge() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        App.home(ME, "bal", "1000");
        String me = App.uid();
        challenged(pedro, me);
        Activity c = App.next();
        assertTrue(c instanceof ChallengeReqsActivity);
        // The challenge screen shows bet and prize with two decimals, rt "5", tmr 5000 as "5 sec"
        // and type "s" as HYBRID.
        assertEquals("Jack-en-Poy challenge from pedro", App.text(c, R.id.nm));
        assertEquals("Bet: Php 100.00", App.text(c, R.id.bet));
        assertEquals("Prize: Php 190.00", App.text(c, R.id.prize));
        assertEquals("Rounds: 5", App.text(c, R.id.rt));
        assertEquals("Timer: 5 sec", App.text(c, R.id.tmr));
        assertEquals("Mode: HYBRID", App.text(c, R.id.type));
        // acpt goes through the same confirmation as the other ways of joining.
        App.click(c, R.id.acpt);
        assertEquals("Do you want to bet in this game?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertJoined(me);
        assertEquals("1", App.get("Users/" + me + "/spick"));
        assertInGameWithoutNoCon();
    }

    @Test
    public void rejectAChallengeOrFindItGone() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        App.home(ME, "bal", "1000");
        String me = App.uid();
        challenged(pedro, me);
        Activity c = App.next();
        // rjct writes "reject" to the challenger's namcom, removes the entry, resets the user's
        // spick and pick to "0" and goes to EnterPin.
        App.click(c, R.id.rjct);
        assertEquals("reject", App.get("Users/" + pedro + "/namcom"));
        assertEquals(0, App.count("Pick/ent"));
        assertEquals("0", App.get("Users/" + me + "/spick"));
        assertEquals("0", App.get("Users/" + me + "/pick"));
        assertTrue(App.next() instanceof EnterPin);

        // pedro cancels before the challenge screen has read his entry
        challenged(pedro, me);
        // The entry is deleted before the challenge screen starts, so the screen finds nothing to
        // read and shows the gone toast.
        App.set("Pick/ent/" + PID, null);
        App.next();
        assertEquals("Game no longer available.", App.toast());
        assertEquals("0", App.get("Users/" + me + "/spick"));
        assertEquals("0", App.get("Users/" + me + "/pick"));
        assertTrue(App.next() instanceof EnterPin);
    }

    @Test
    public void leavingTheOfferScreenStopsItsTimerAndListener() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        App.home(ME, "bal", "1000");
        String me = App.uid();
        Intent tap = offer(pedro);
        // With the server down, the offer screen's join gets no answer, so its handshake timer
        // stays pending.
        App.serverDown();
        org.robolectric.android.controller.ActivityController<LoadNotifActivity> c =
                org.robolectric.Robolectric.buildActivity(LoadNotifActivity.class, tap).setup();
        App.idle();
        // Activities already started are drained so the check at the end sees only ones started
        // later.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The server is slow; the user leaves with back.
        c.pause().stop().destroy();
        // The 31 s idle after destroy would fire the 30 s timer if it were still running. spick
        // stays "1" from the join.
        App.idleFor(31000);
        assertEquals("1", App.get("Users/" + me + "/spick"));
        // The server's late answer reaches no one.
        App.set("Users/" + me + "/tap", "1npick" + PID);
        assertEquals(0, App.count("Pick/reqs"));
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(i.getComponent().getClassName(), i.getComponent().getClassName().matches(".*\\.(NoCon|PickGame)"));
        }
    }

    // ---- listeners and timers of the Pick tab's dialogs ----

    /** Bet keystrokes, rebound saved-player rows and a confirmed bet leave no extra listeners; closing the dialog drops them. */
    @Test
    public void jepDialogListenersDoNotPileUp() {
        String pedro = App.user(PEDRO, "aka", "pedro", "bal", "500");
        entry(PID, pedro, "pedro", "0", "100", "190.00");
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        // Taken before the dialog opens; after the bet is confirmed and PickGame opens, the tap
        // listener count must be back to this number.
        int tap = App.listeners("Users/" + me + "/tap");
        View jep = jep(home);
        // Count on the user's node with the dialog open and no bet typed; closing the dialog must
        // bring it back to this number.
        int user = App.listeners("Users/" + me);
        App.type(jep, R.id.ebet, "1");
        // The first keystroke may add listeners, but the two later bets must add none.
        int typed = App.listeners("Users/" + me);
        App.type(jep, R.id.ebet, "10");
        App.type(jep, R.id.ebet, "100");
        assertEquals(typed, App.listeners("Users/" + me));

        App.type(jep, R.id.etphn, "9181112222");
        click(jep.findViewById(R.id.cpsv));
        RecyclerView saved = list(jep, R.id.rvcpsv);
        int sel = App.listeners("Users/" + me + "/plyrsel");
        int aka = App.listeners("Users/" + pedro + "/aka");
        // Rebinding the saved-player rows must not add listeners on plyrsel or on the saved
        // player's aka.
        saved.getAdapter().notifyDataSetChanged();
        list(jep, R.id.rvcpsv);
        assertEquals(sel, App.listeners("Users/" + me + "/plyrsel"));
        assertEquals(aka, App.listeners("Users/" + pedro + "/aka"));

        click(row(jep, R.id.rvjepi, 0).findViewById(R.id.ply));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.next() instanceof PickGame);
        assertEquals(tap, App.listeners("Users/" + me + "/tap"));

        // cncl closes the dialog and must drop what typing the bets added.
        click(jep.findViewById(R.id.cncl));
        assertEquals(user, App.listeners("Users/" + me));
    }

    /** Reopening the raffle dialog keeps one answer listener; leaving the tab stops the 30 s handshake timer. */
    @Test
    public void raffleDialogReleasesItsListenerAndTimer() {
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        View tab = pickTab(home);
        click(tab.findViewById(R.id.initiate));
        click(dialog().findViewById(R.id.raffle));
        // Reopening the raffle dialog must leave the tap listener count as it was after the first
        // opening.
        int tap = App.listeners("Users/" + me + "/tap");
        click(dialog().findViewById(R.id.cncl));
        click(tab.findViewById(R.id.initiate));
        click(dialog().findViewById(R.id.raffle));
        assertEquals(tap, App.listeners("Users/" + me + "/tap"));

        // With the server down the raffle request gets no answer, so tap stays "yraf" and the
        // handshake timer keeps running.
        App.serverDown();
        Dialog raf = dialog();
        ((android.widget.EditText) raf.findViewById(R.id.rbet)).setText("50");
        App.idle();
        click(raf.findViewById(R.id.entr));
        assertEquals("Continue initiating raffle?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("yraf", App.get("Users/" + me + "/tap"));
        // Recreating the home screen must stop that timer, so no NoCon starts in the next 31 s.
        home.recreate();
        assertNoNoConFor31s();
    }

    /** A deleted saved player stays deleted when that player later changes alias. */
    @Test
    public void deletedSavedPlayerStaysDeleted() {
        String pedro = App.user(PEDRO, "aka", "pedro", "bal", "500");
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        View jep = jep(home);
        App.type(jep, R.id.etphn, "9181112222");
        click(jep.findViewById(R.id.cpsv));
        click(row(jep, R.id.rvcpsv, 0).findViewById(R.id.del));
        assertEquals(0, App.count("Users/" + me + "/plyrsv"));
        // The alias change of a deleted saved player must not write the plyrsv record back.
        App.set("Users/" + pedro + "/aka", "pedro2");
        assertEquals(0, App.count("Users/" + me + "/plyrsv"));
    }

    /** The open list laid out 400 px high, scrolled from its last row to its first: each row's visibility as shown. */
    private static java.util.Map<Integer, Integer> scrolled(RecyclerView rv) {
        // A TreeMap keeps positions in order. A position seen at more than one step keeps the
        // visibility from the last step.
        java.util.Map<Integer, Integer> shown = new java.util.TreeMap<>();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Only a few rows fit in 400 px, so scrolling makes the RecyclerView rebind recycled row
        // views to other positions.
        rv.layout(0, 0, 1080, 400);
        App.idle();
        // Twenty steps of 100 px scroll up to 2000 px, enough to bring each of the eight rows on
        // screen.
        for (int step = 0; step < 20; step++) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
                shown.put(h.getAdapterPosition(), h.itemView.getVisibility());
            }
            rv.scrollBy(0, 100);
            App.idle();
        }
        return shown;
    }

    @Test
    public void openListRowsReusedAfterAJoinedGameShowTheirGame() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        // The user's id is taken before the home screen opens, so the joined markers can be
        // written into the entries first.
        String me = RaffleJobsTest.uidOf(ME);
        // The eight entries differ only in the last digit of their id. Entries 5 to 7 get the
        // device user's id as a key, which marks them as joined.
        for (int i = 0; i < 8; i++) {
            entry("2024010100000" + i + PEDRO, pedro, "pedro", "0", "100", "190.00");
            if (i >= 5) App.set("Pick/ent/2024010100000" + i + PEDRO + "/" + me, "1");
        }
        MainActivity home = App.home(ME, "bal", "1000");
        java.util.Map<Integer, Integer> shown = scrolled(pickTab(home).findViewById(R.id.rv));
        assertEquals(8, shown.size());
        for (int pos : shown.keySet()) {
            // Rows 0 to 4 must be visible and rows 5 to 7 gone, even when a row view is reused
            // from another position.
            assertEquals("row " + pos, pos < 5 ? View.VISIBLE : View.GONE, (int) shown.get(pos));
        }
    }

    @Test
    public void joiningAgainKeepsOneHandshakeListener() {
        String pedro = App.user(PEDRO, "aka", "pedro");
        entry(PID, pedro, "pedro", "0", "100", "190.00");
        MainActivity home = App.home(ME, "bal", "1000");
        String me = App.uid();
        View r = row(pickTab(home), R.id.rv, 0);
        click(r);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, App.count("Pick/reqs"));
        // Listener count after the first join; each later join must leave it unchanged.
        int taps = App.listeners("Users/" + me + "/tap");
        // The match ends (the server clears pick and evtb); joining again adds no second tap listener.
        App.set("Pick/reqs", null);
        App.set("Users/" + me + "/pick", "0");
        App.set("Users/" + me + "/evtb", "0");
        click(r);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, App.count("Pick/reqs"));
        assertEquals(taps, App.listeners("Users/" + me + "/tap"));
        // Nor after the open list is built anew.
        App.set("Pick/reqs", null);
        App.set("Users/" + me + "/pick", "0");
        App.set("Users/" + me + "/evtb", "0");
        // Changing Pick/actv rebuilds the open list, so the row is fetched again from a fresh
        // pickTab rather than reused.
        App.set("Pick/actv", "2");
        click(row(pickTab(home), R.id.rv, 0));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, App.count("Pick/reqs"));
        assertEquals(taps, App.listeners("Users/" + me + "/tap"));
    }
}
