/*
 * Seeds a test database through App.set, drives the home screen's events button and the EventLive
 * page with simulated taps, and asserts both what the views show and what the app writes under
 * Users/<uid> and Pick/reqs. Every test starts from App.reset and, in most cases, from the three
 * events that events() stores. The openEvent and bet helpers reproduce the taps that reach the
 * first event and send a bet. Later tests count listeners at database paths before and after rows
 * are rebuilt, recycled or destroyed, and check the counts come back.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The events list, the event page (EventLive) and my event bets. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    /**
     * The signed-in user's number; it also ends the keys of sent requests ("...evt" + PHONE) and
     * of booked bets ("a" + PHONE).
     */
    static final String PHONE = "+639171110003";

    @Before
    public void setUp() {
        // Runs before each test, so each one starts from App.reset's state and not from the
        // previous test's writes.
        App.reset();
    }

    /** The server's events: ev1 open with entries a (fund 600) and b (closed), ev2 open and unscheduled, ev3 ended. */
    static void events() {
        // stat "e1" is what the list counts as open, and the cards show tmr as the date text; fund
        // "1000" appears on the page as "Php 1,000.00".
        Map<String, Object> ev1 = App.map("pid", "ev1", "who", "Boxing Night", "type", "Sports", "date", "202701011900",
                "tmr", "Jan 01, 2027; 07:00 PM", "dur", "", "fund", "1000", "stat", "e1");
        Map<String, Object> ents = new HashMap<>();
        // Entry a has bet "0", which its row shows as OPEN; entry b's bet "x" shows as CLOSE and
        // refuses bets in eventPageRules.
        ents.put("a", App.map("p1", "a", "pid", "ev1", "who", "Red Corner", "btname", "Boxing Night", "dur", "",
                "fund", "600", "bet", "0", "stat", "en0"));
        ents.put("b", App.map("p1", "b", "pid", "ev1", "who", "Blue Corner", "btname", "Boxing Night", "dur", "",
                "fund", "400", "bet", "x", "stat", "en0"));
        ev1.put("ents", ents);
        App.set("Evts/ev1", ev1);
        // With an empty tmr the card shows "Schedule TBD", and the "No category" type hides the
        // category view.
        App.set("Evts/ev2", App.map("pid", "ev2", "who", "Town Fiesta", "type", "No category", "date", "999999999999",
                "tmr", "", "dur", "", "fund", "0", "stat", "e1"));
        // stat "e3" keeps ev3 out of the "EVENTS ( 2 )" count.
        App.set("Evts/ev3", App.map("pid", "ev3", "who", "Old Match", "type", "Sports", "date", "202601011900",
                "tmr", "Jan 01, 2026; 07:00 PM", "dur", "", "fund", "500", "stat", "e3"));
    }

    static String text(View root, int id) {
        // Reads a view's text through App.text, looking it up under the given root such as a list
        // row.
        return App.text(root.findViewById(id));
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** From the home screen, Pick tab, EVENTS, the first card: the event page of ev1. */
    static EventLive openEvent(MainActivity main) {
        // The first card is ev1, as eventsList asserts, so the page returned is ev1's.
        App.click(main, R.id.events);
        Dialog list = RaffleJobsTest.dialog();
        RaffleJobsTest.click(App.row(list.findViewById(R.id.rv), 0));
        // App.next returns the activity that the card tap started.
        return (EventLive) App.next();
    }

    static void bet(EventLive page, String amount) {
        ((EditText) page.findViewById(R.id.amt)).setText(amount);
        App.click(page, R.id.snd);
    }

    @Test
    public void eventsList() {
        events();
        // madEvt "0" differs from the announcement, so the home screen opens its events dialog by
        // itself.
        MainActivity main = App.home(PHONE, "madEvt", "0");
        String uid = App.signIn(PHONE);

        // The home screen's events dialog, shown once per announcement.
        Dialog home = RaffleJobsTest.dialog();
        assertEquals("EVENTS ( 2 )", App.text(home.findViewById(R.id.tit)));
        RaffleJobsTest.click(home.findViewById(R.id.cls));
        // Closing the dialog stores the seen announcement in madEvt, so the dialog does not come
        // back.
        assertEquals("1", App.get("Users/" + uid + "/madEvt"));

        assertEquals("EVENTS ( 2 )", App.text(main, R.id.events));
        App.click(main, R.id.events);
        Dialog list = RaffleJobsTest.dialog();
        assertEquals("EVENTS ( 2 )", App.text(list.findViewById(R.id.tit)));
        RecyclerView rv = list.findViewById(R.id.rv);
        View c1 = App.row(rv, 0);
        assertEquals("Boxing Night", text(c1, R.id.tit));
        assertEquals("Sports", text(c1, R.id.cat));
        assertEquals("Jan 01, 2027; 07:00 PM", text(c1, R.id.dt));
        View c2 = App.row(rv, 1);
        assertEquals("Town Fiesta", text(c2, R.id.tit));
        assertFalse(shown(c2, R.id.cat));
        assertEquals("Schedule TBD", text(c2, R.id.dt));
        // A third row is still bound, but its cdv view is hidden, so the list shows two cards to
        // match its title.
        assertFalse(shown(App.row(rv, 2), R.id.cdv));

        RaffleJobsTest.click(c2);
        Activity page = App.next();
        assertTrue(page instanceof EventLive);
        // The started page gets the tapped event's pid in its "id" extra.
        assertEquals("ev2", page.getIntent().getStringExtra("id"));

        // An event that ends leaves the count; none left disables the button.
        App.set("Evts/ev2/stat", "e2");
        assertEquals("EVENTS ( 1 )", App.text(main, R.id.events));
        App.set("Evts/ev1/stat", "e2");
        assertEquals("EVENTS", App.text(main, R.id.events));
        assertFalse(main.findViewById(R.id.events).isEnabled());
    }

    @Test
    public void eventPageBet() {
        events();
        // madEvt "1" suppresses the home dialog, bal 500 covers the bet, and aka supplies the
        // request's name field.
        MainActivity main = App.home(PHONE, "madEvt", "1", "bal", "500", "aka", "juan");
        String uid = App.signIn(PHONE);
        EventLive page = openEvent(main);
        // Opening the page records act "evt" on the user's node.
        assertEquals("evt", App.get("Users/" + uid + "/act"));
        assertEquals("Boxing Night", App.text(page, R.id.tit));
        assertEquals("Sports", App.text(page, R.id.cat));
        assertEquals("Jan 01, 2027; 07:00 PM", App.text(page, R.id.dt));
        assertEquals("Php 1,000.00", App.text(page, R.id.fnd));
        RecyclerView rv = page.findViewById(R.id.rv);
        View a = App.row(rv, 0);
        assertEquals("Red Corner", text(a, R.id.entry));
        // Entry amounts are formatted with a grouping separator and two decimals under a "Php "
        // prefix.
        assertEquals("Php 600.00", text(a, R.id.tot));
        assertEquals("OPEN", text(a, R.id.bet));
        assertEquals("Php 0.00", text(a, R.id.mbet));
        assertEquals("CLOSE", text(App.row(rv, 1), R.id.bet));

        // Selecting an entry stores its key in namcom and the event's pid in comnum, and shows the
        // row's sel mark.
        RaffleJobsTest.click(a);
        assertEquals("a", App.get("Users/" + uid + "/namcom"));
        assertEquals("ev1", App.get("Users/" + uid + "/comnum"));
        assertTrue(shown(a, R.id.sel));
        bet(page, "100");
        assertEquals("Request sent.", App.toast());
        // Exactly one request is filed, and its key ends in "evt" plus the phone number.
        List<String> reqs = RaffleJobsTest.keys("Pick/reqs");
        assertEquals(1, reqs.size());
        assertTrue(reqs.get(0).endsWith("evt" + PHONE));
        String r = "Pick/reqs/" + reqs.get(0) + "/";
        assertEquals(uid, App.get(r + "uid"));
        assertEquals(PHONE, App.get(r + "phone"));
        assertEquals("juan", App.get(r + "name"));
        assertEquals("ev1", App.get(r + "pid"));
        assertEquals("a", App.get(r + "p1"));
        assertEquals("100", App.get(r + "bet"));
        assertEquals("evt", App.get(r + "btname"));
        // After sending, the amount is cleared and both the send button and the row stay disabled
        // until the server answers.
        assertEquals("", App.text(page, R.id.amt));
        assertFalse(page.findViewById(R.id.snd).isEnabled());
        assertFalse(a.isEnabled());

        // The server books the bet.
        App.set("Pick/reqs", null);
        App.set("Pick/ent/a" + PHONE, App.map("btname", "evt", "pid", "a" + PHONE, "wname", "Boxing Night",
                "p1", "Red Corner", "p1id", "a", "wnum", "ev1", "bet", "100", "stat", "0", uid, "1"));
        App.set("Evts/ev1/ents/a/fund", "700");
        App.set("Evts/ev1/fund", "1100");
        App.set("Users/" + uid + "/evtb", "0");
        a = App.row(rv, 0);   // the entry's new fund lists the entries anew: the row shown now
        assertEquals("Php 100.00", text(a, R.id.mbet));
        // These figures fit 100 + 100 × (1,100 − 700) / 700 × 0.9 = 151.43; the same sum with
        // 1,000 and 600 gives the 160.00 seen in myEventBets.
        assertEquals("Php 151.43", text(a, R.id.mwin));
        assertEquals("Php 1,100.00", App.text(page, R.id.fnd));
        assertTrue(page.findViewById(R.id.snd).isEnabled());
    }

    @Test
    public void eventPageRules() {
        events();
        // bal 50 cannot cover a 100 bet, so the cash check fails after the selection and amount
        // checks pass.
        MainActivity main = App.home(PHONE, "madEvt", "1", "bal", "50");
        String uid = App.signIn(PHONE);
        EventLive page = openEvent(main);
        RecyclerView rv = page.findViewById(R.id.rv);
        // The checks fire in this order: selection, amount, cash, pending payment, and then
        // whether the entry is open.
        bet(page, "100");
        assertEquals("Select an entry.", App.toast());
        RaffleJobsTest.click(App.row(rv, 0));
        bet(page, "");
        assertEquals("Enter an amount.", App.toast());
        bet(page, "100");
        assertEquals("Your cash is not enough.", App.toast());

        App.set("Users/" + uid + "/bal", "500");
        // A Cashf record holding "pco" under the uid counts as a pending payment; the refusal
        // leaves evtb at "0".
        App.set("Cashf/co1/" + uid, "pco");
        bet(page, "100");
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", App.toast());
        assertEquals("0", App.get("Users/" + uid + "/evtb"));
        // The pending record is removed so that the closed-entry check further down can be
        // reached.
        App.set("Cashf/co1", null);

        // A closed entry takes no bet.
        RaffleJobsTest.click(App.row(rv, 1));
        assertEquals("b", App.get("Users/" + uid + "/namcom"));
        bet(page, "100");
        assertEquals("Entry no longer accepted.", App.toast());
        // The closed entry files nothing, and send stays enabled because no request is waiting.
        assertEquals(0, App.count("Pick/reqs"));
        assertTrue(page.findViewById(R.id.snd).isEnabled());

        // Tapping the selected entry again clears the selection.
        RaffleJobsTest.click(App.row(rv, 1));
        // Deselecting writes "0" to namcom rather than removing it.
        assertEquals("0", App.get("Users/" + uid + "/namcom"));
        assertFalse(shown(App.row(rv, 1), R.id.sel));
    }

    @Test
    public void myEventBets() {
        events();
        // The uid is known before the home screen opens, so the booked bet below is already
        // present when MainActivity first reads it.
        String uid = RaffleJobsTest.uidOf(PHONE);
        // The booked bet is keyed "a" + PHONE; its uid key set to "1" links it to this user, and
        // wnum names the event.
        App.set("Pick/ent/a" + PHONE, App.map("btname", "evt", "pid", "a" + PHONE, "wname", "Boxing Night",
                "p1", "Red Corner", "p1id", "a", "wnum", "ev1", "bet", "100", "stat", "0", uid, "1"));
        MainActivity main = App.home(PHONE, "madEvt", "1", "bal", "500");
        // Row 0 of rv1 is the user's bet card, with the event name, entry name, stake and possible
        // win.
        View mine = RaffleJobsTest.row(main, R.id.rv1, 0);
        assertEquals("Boxing Night", text(mine, R.id.btname));
        assertEquals("Red Corner", text(mine, R.id.entries));
        assertEquals("Php 100.00", text(mine, R.id.cost));
        assertEquals("Php 160.00", text(mine, R.id.prize));

        // Tapping the bet writes namcom, comnum, totwin (event name) and ddwin (entry name), then
        // opens EventLive with that entry already selected.
        RaffleJobsTest.click(mine);
        assertEquals("a", App.get("Users/" + uid + "/namcom"));
        assertEquals("ev1", App.get("Users/" + uid + "/comnum"));
        assertEquals("Boxing Night", App.get("Users/" + uid + "/totwin"));
        assertEquals("Red Corner", App.get("Users/" + uid + "/ddwin"));
        EventLive page = (EventLive) App.next();
        assertEquals("ev1", page.getIntent().getStringExtra("id"));
        View a = App.row(page.findViewById(R.id.rv), 0);
        assertTrue(shown(a, R.id.sel));
        assertEquals("Php 100.00", text(a, R.id.mbet));
        assertEquals("Php 160.00", text(a, R.id.mwin));
    }

    /** My bet on entry p1 of ev1, as the server books it. */
    private static void myBet(String p1, String uid) {
        App.set("Pick/ent/" + p1 + PHONE, App.map("btname", "evt", "pid", p1 + PHONE, "wname", "Boxing Night",
                "p1", "Red Corner", "p1id", p1, "wnum", "ev1", "bet", "100", "stat", "0", uid, "1"));
    }

    @Test
    public void entryRowsDropTheirListeners() {
        events();
        MainActivity main = App.home(PHONE, "madEvt", "1", "bal", "500");
        String uid = App.signIn(PHONE);
        // The paths the page listens on; their counts before the page opens are the baseline it
        // must return to when destroyed.
        String[] ofPage = {"Evts/ev1", "Evts/ev1/ents", "Evts/ev1/ents/a/fund", "Users/" + uid + "/namcom", "Users/" + uid + "/evtb"};
        int[] closed = new int[ofPage.length];
        for (int i = 0; i < ofPage.length; i++) closed[i] = App.listeners(ofPage[i]);
        EventLive page = openEvent(main);
        RecyclerView rv = page.findViewById(R.id.rv);
        // Binding row 1 makes the entry rows attach their own listeners before the baseline is
        // taken.
        App.row(rv, 1);
        String[] at = {"Users/" + uid + "/namcom", "Users/" + uid + "/evtb", "Evts/ev1/stat", "Evts/ev1/fund",
                "Evts/ev1/ents/a/fund", "Evts/ev1/ents/a/bet", "Pick/ent/a" + PHONE + "/bet", "Pick/efee"};
        int[] before = new int[at.length];
        for (int i = 0; i < at.length; i++) before[i] = App.listeners(at[i]);
        // Each of these three writes makes the page rebind or rebuild its rows; the counts must
        // match afterwards, so old listeners are removed as new ones are added.
        App.set("Evts/ev1/ents/a/fund", "700");   // the page lists its entries anew
        App.set("Evts/ev1/fund", "1100");         // the event's fund changes
        App.set("Evts/ev1/stat", "e1202701011900"); // its status changes, still open
        App.row(rv, 1);
        for (int i = 0; i < at.length; i++) assertEquals(at[i], before[i], App.listeners(at[i]));
        App.destroy(page);   // the page closes: its listeners and its rows' end with it
        // Once the page is destroyed every count returns to what it was before the page opened.
        for (int i = 0; i < ofPage.length; i++) assertEquals(ofPage[i], closed[i], App.listeners(ofPage[i]));
    }

    @Test
    public void recycledEntryRowsShowTheirOwnEntry() {
        Map<String, Object> ev1 = App.map("pid", "ev1", "who", "Boxing Night", "type", "Sports", "date", "202701011900",
                "tmr", "Jan 01, 2027; 07:00 PM", "dur", "", "fund", "1000", "stat", "e1");
        Map<String, Object> ents = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            // Ten entries, of which k0 to k2 have stat "en2"; the assertion below expects those
            // three at adapter positions 0 to 2.
            ents.put("k" + i, App.map("p1", "k" + i, "pid", "ev1", "who", "E" + i, "btname", "Boxing Night", "dur", "",
                    "fund", "100", "bet", "0", "stat", i < 3 ? "en2" : "en0"));
        }
        ev1.put("ents", ents);
        App.set("Evts/ev1", ev1);
        MainActivity main = App.home(PHONE, "madEvt", "1", "bal", "500");
        String uid = App.signIn(PHONE);
        EventLive page = openEvent(main);
        App.set("Evts/ev1/stat", "e3");   // ended: k0-k2 won
        RecyclerView rv = page.findViewById(R.id.rv);
        // A 400-pixel-tall list holds only a few rows, so scrolling makes RecyclerView reuse
        // holders for other positions.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        App.idle();
        int seen = 0;
        // Fifteen steps of 100 pixels reach the end; seen records the furthest position bound and
        // must reach 9.
        for (int step = 0; step < 15; step++) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
                int pos = h.getAdapterPosition();
                // A reused holder must set icnWn from its own entry rather than keep what the
                // previous entry showed.
                assertEquals("row " + pos, pos < 3 ? View.VISIBLE : View.GONE, h.itemView.findViewById(R.id.icnWn).getVisibility());
                seen = Math.max(seen, pos);
            }
            rv.scrollBy(0, 100);
            App.idle();
        }
        assertEquals(9, seen);
        // Bets on the other entries leave the last row's bet alone.
        for (int i = 0; i < 9; i++) myBet("k" + i, uid);
        View last = rv.findViewHolderForAdapterPosition(9).itemView;
        assertEquals("E9", text(last, R.id.entry));
        assertEquals("Php 0.00", text(last, R.id.mbet));
    }

    @Test
    public void eventPageUnderACommaLocale() {
        // The default locale is saved and restored in finally, so the other tests keep their
        // number format.
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            events();
            String uid = RaffleJobsTest.uidOf(PHONE);
            myBet("a", uid);
            MainActivity main = App.home(PHONE, "madEvt", "1", "bal", "500");
            View a = App.row(openEvent(main).findViewById(R.id.rv), 0);
            // Under GERMANY the decimal separator becomes a comma, and the amounts must still
            // parse and format.
            assertEquals("Php 100,00", text(a, R.id.mbet));
            assertEquals("Php 160,00", text(a, R.id.mwin));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void eventCardsDropTheirListeners() {
        events();
        MainActivity main = App.home(PHONE, "madEvt", "1");
        App.click(main, R.id.events);
        RecyclerView rv = RaffleJobsTest.dialog().findViewById(R.id.rv);
        // Binding row 1 attaches the cards' listeners before the baseline count on ev1/stat is
        // taken.
        App.row(rv, 1);
        int stat = App.listeners("Evts/ev1/stat");
        // Two writes to Pick/evts each rebuild the list; the count must not grow with each
        // rebuild.
        App.set("Pick/evts", "6");   // the list is built anew
        App.set("Pick/evts", "7");
        App.row(rv, 1);
        assertEquals(stat, App.listeners("Evts/ev1/stat"));
    }
}
