/*
 * Robolectric tests that drive the CashIn and CashOut screens and the history tab from the home
 * screen, through the App helpers. Each test writes database values with App.set and then checks
 * two things: the views, and what the screens write back under Users and Cashf. App.reset() runs
 * before every test, so each test starts from a fresh home screen for PHONE. The static helpers
 * find laid-out rows, read text and field errors, and gather record keys, listener counts and
 * text-watcher counts. Most effects are read only after App.idle or App.idleFor has run the posted
 * work and timers.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cash in through the agent, cash out, history. */
@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {

    static final String PHONE = "+639171234567";
    /**
     * Agent uid that a new user's agnt is expected to hold; the tests compare against it and never
     * parse it.
     */
    static final String AGENT = "FfeTWcc5DTUvCIa3YACJxNjfTkI3";

    /**
     * Shared App state would otherwise carry users, records and listeners from one test into the
     * next.
     */
    @Before
    public void setUp() {
        App.reset();
    }

    /** Row pos of the list rvId, laid out as on screen. */
    static View row(Activity a, int rvId, int pos) {
        // The row is fetched through App.row rather than the RecyclerView's children, so the
        // position is laid out and bound even if it was off screen.
        return App.row((RecyclerView) a.findViewById(rvId), pos);
    }

    static String text(View row, int id) {
        return App.text(row.findViewById(id));
    }

    static String error(View row, int id) {
        // Returns null when the field has no error set, so assertNull can tell a passing check
        // from a failing one.
        CharSequence e = ((EditText) row.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idling after the click runs any work the handler posted, so the caller can assert on its
        // effect straight away.
        App.idle();
    }

    @Test
    public void cashInThroughTheDefaultAgent() {
        MainActivity home = App.home(PHONE, "bal", "1500");
        String uid = App.uid();
        App.click(home, R.id.in);
        Activity ci = App.next();
        assertTrue(ci instanceof CashIn);
        // The home balance of 1500 is shown with a thousands separator and two decimals.
        assertEquals("1,500.00", App.text(ci, R.id.cash));
        assertEquals(AGENT, App.get("Users/" + uid + "/agnt"));
        // Opening CashIn sets agnt to the agent, agntw to the agent followed by one star, and act
        // to "ci".
        assertEquals(AGENT + "*", App.get("Users/" + uid + "/agntw"));
        assertEquals("ci", App.get("Users/" + uid + "/act"));
        // Three rows: GCash is read at position 1 and Palawan at position 2.
        assertEquals(3, ((RecyclerView) ci.findViewById(R.id.rvA)).getAdapter().getItemCount());

        View gcash = row(ci, R.id.rvA, 1);
        assertEquals("Default Agent", text(gcash, R.id.nm));
        assertEquals("09000000011", text(gcash, R.id.num));
        assertEquals("100", text(gcash, R.id.min));
        assertTrue(((android.widget.ImageView) gcash.findViewById(R.id.imgcom)).getDrawable() != null);
        // The reference is typed with surrounding spaces and upper-case letters; the record
        // checked below stores it trimmed and in lower case.
        App.type(gcash, R.id.etRef, " 1234567890AB ");
        App.type(gcash, R.id.etAmt, "1000");
        // The net figure is refreshed as the amount changes; 1000 gives 980.00, which is 1000 ×
        // 0.98.
        assertEquals("980.00", text(gcash, R.id.nCi));

        // Right after send, tap is "1cir", the progress bar pbe is shown and the amount field is
        // locked. These checks come before the 1800 ms wait that finishes the request.
        click(gcash, R.id.snd);
        assertEquals("1cir", App.get("Users/" + uid + "/tap"));
        assertEquals(View.VISIBLE, ci.findViewById(R.id.pbe).getVisibility());
        assertFalse(gcash.findViewById(R.id.etAmt).isEnabled());

        // 1800 ms of idle time covers the delayed part of the send before the result is read.
        App.idleFor(1800);
        assertEquals("Cash-in request sent.", App.toast());
        assertFalse(gcash.findViewById(R.id.etRef).isEnabled()); // tap "0" with addcom "0" keeps the row locked
        assertEquals("0", App.get("Users/" + uid + "/tap"));
        assertEquals(View.GONE, ci.findViewById(R.id.pbe).getVisibility());
        // rids returns the rid of each Cashf child; only one record exists here, so index 0 is the
        // new request.
        String key = rids("Cashf").get(0);
        // The key ends in "cir", then the row title, then the user's phone.
        assertTrue(key.endsWith("cirGCash" + PHONE));
        for (String[] kv : new String[][]{{"userid", uid}, {"type", "Cash-in"}, {"stat", "cipending"}, {"resp", "Pending"},
                {"loc", "1234567890ab-980.00"}, {"det", "1234567890ab"}, {"ci", "980.00"}, {"netco", "1000"},
                {"agnt", AGENT}, {"name", "Default Agent"}, {"num", "09000000011"}, {"fref", PHONE}, {"tit", "GCash"}}) {
            assertEquals(kv[0], kv[1], App.get("Cashf/" + key + "/" + kv[0]));
        }
        assertEquals("0", App.get("Users/" + uid + "/addcom"));

        // Exit finishes CashIn and starts MainActivity again.
        App.click(ci, R.id.exit);
        assertTrue(ci.isFinishing());
        assertTrue(App.next() instanceof MainActivity);
    }

    /** A user's CashIn screen from home, with the agent's rows shown. */
    static Activity cashIn(String... keyValues) {
        App.click(App.home(PHONE, keyValues), R.id.in);
        return App.next();
    }

    @Test
    public void cashInRowToolsAndSendChecks() {
        Activity ci = cashIn();
        String uid = App.uid();
        assertEquals(View.GONE, ci.findViewById(R.id.progressBar1).getVisibility());
        // progressBar1 follows a Cashf record whose child named after the user's uid holds "pci".
        // It is shown while that value is "pci" and hidden again when it turns to "pd".
        App.set("Cashf/r1/" + uid, "pci");
        assertEquals(View.VISIBLE, ci.findViewById(R.id.progressBar1).getVisibility());
        App.set("Cashf/r1/" + uid, "pd");
        assertEquals(View.GONE, ci.findViewById(R.id.progressBar1).getVisibility());
        View gcash = row(ci, R.id.rvA, 1);
        // cpydet copies the row's number and pst pastes it into etRef, so the clipboard round trip
        // shows up as the agent number in the field.
        click(gcash, R.id.cpydet);
        assertEquals("Copied.", App.toast());
        click(gcash, R.id.pst);
        assertEquals("09000000011", text(gcash, R.id.etRef));
        click(gcash, R.id.clr);
        assertEquals("", text(gcash, R.id.etRef));

        click(gcash, R.id.hlp);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GCash", App.text(help.findViewById(R.id.com)));
        // The help dialog fits the row: n1 is shown for GCash and hidden for Palawan, and n4 is
        // hidden for GCash.
        assertEquals(View.VISIBLE, help.findViewById(R.id.n1).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.n4).getVisibility());
        help.findViewById(R.id.cls).performClick();
        assertFalse(help.isShowing());
        click(row(ci, R.id.rvA, 2), R.id.hlp);
        help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Palawan", App.text(help.findViewById(R.id.com)));
        assertEquals(View.GONE, help.findViewById(R.id.n1).getVisibility());

        // Checks run in order: a 9-character reference fails before the amount is looked at; a
        // 10-character one passes and the empty amount is flagged next.
        App.type(gcash, R.id.etRef, "123456789");
        click(gcash, R.id.snd);
        assertEquals("Enter valid ref #?", error(gcash, R.id.etRef));
        App.type(gcash, R.id.etRef, "1234567890");
        click(gcash, R.id.snd);
        assertEquals("Amount?", error(gcash, R.id.etAmt));
        App.type(gcash, R.id.etAmt, "99");
        // 99 still gets a net figure (99 × 0.98 = 97.02) while typing; the minimum of 100 is only
        // enforced on send.
        assertEquals("97.02", text(gcash, R.id.nCi));
        click(gcash, R.id.snd);
        assertEquals("Minimum load amount is 100.", error(gcash, R.id.etAmt));
        App.type(gcash, R.id.etAmt, "");
        // Clearing the amount resets the net to 0.00 instead of leaving the last figure.
        assertEquals("0.00", text(gcash, R.id.nCi));
        assertEquals("0", App.get("Users/" + uid + "/tap"));
        // Writing 5 to the agent's evtb changes the deduction live, so 200 now nets 190.00, which
        // is 200 × 0.95.
        App.set("Users/" + AGENT + "/evtb", "5");
        App.type(gcash, R.id.etAmt, "200");
        assertEquals("190.00", text(gcash, R.id.nCi));
    }

    /** Each answer the server left in Cashf stops the request with its toast and dialog. */
    @Test
    public void cashInChecksAgainstCashf() {
        Activity ci = cashIn();
        String uid = App.uid();
        // Each seeded loc has the form "reference-suffix" and gives one server answer. The 98.00
        // in two of them is the net of the 100 typed below (100 × 0.98), so a3 and a4 match on
        // amount.
        App.set("Cashf/a1/loc", "ref0000001-y");
        App.set("Cashf/a2/loc", "ref0000002-nf");
        App.set("Cashf/a3/loc", "ref0000003-98.00-nm");
        App.set("Cashf/a4/loc", "ref0000004-98.00");
        String[][] cases = {
                {"REF0000001", "Used reference number.", "An approved request with the same reference# already existed."},
                {"REF0000002", "Not found reference number.", "Reference# not found."},
                {"REF0000003", "Mismatch reference and amount.", "Existing request with same reference# and amount denied as not match."},
                {"REF0000004", "Duplicate request.", "This is a duplicate request."},
                {"REF0000005", "Multiple pending request.", "You still have multiple pending requests. Please try again later."}};
        // The same row is reused for every case; etRef must be enabled again at the top of each
        // pass, which shows that each refusal unlocks the row.
        for (String[] c : cases) {
            // The last case needs three records with this phone as fref. They are added only then,
            // so they do not affect the earlier cases.
            if (c[0].endsWith("5")) {
                for (int i = 1; i <= 3; i++) App.set("Cashf/b" + i + "/fref", PHONE);
            }
            View gcash = row(ci, R.id.rvA, 1);
            assertTrue(gcash.findViewById(R.id.etRef).isEnabled());
            // References are typed in upper case against lower-case loc values, so the lookup
            // ignores case.
            App.type(gcash, R.id.etRef, c[0]);
            App.type(gcash, R.id.etAmt, "100");
            click(gcash, R.id.snd);
            App.idleFor(1800);
            assertEquals(c[1], App.toast());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[2], shadowOf(d).getMessage().toString());
            // Dismissing the dialog and finding tap back at "0" shows each refusal clears the
            // pending state.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("0", App.get("Users/" + uid + "/tap"));
        }
        // Seven records are a1–a4 plus b1–b3, so none of the five refused sends wrote a record.
        assertEquals(7, App.count("Cashf"));

        // With the server down, the send files nothing, resets tap, and opens NoCon.
        App.serverDown();
        View gcash = row(ci, R.id.rvA, 1);
        App.type(gcash, R.id.etRef, "REF0000006");
        App.type(gcash, R.id.etAmt, "100");
        click(gcash, R.id.snd);
        App.idleFor(1800);
        assertEquals("0", App.get("Users/" + uid + "/tap"));
        assertEquals(7, App.count("Cashf"));
        assertTrue(App.next() instanceof NoCon);
    }

    /** onResume finds act "ci" (another CashIn, or one paused for over 3 minutes): back to first. */
    @Test
    public void cashInSessionLock() {
        App.click(App.home(PHONE), R.id.in);
        String uid = App.uid();
        // The started intent is built by hand into an ActivityController so the test can drive
        // pause and resume directly.
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CashIn> c = Robolectric.buildActivity(CashIn.class, intent).setup();
        App.idle();
        assertEquals("ci", App.get("Users/" + uid + "/act"));
        c.pause();
        App.idle();
        // On pause act becomes "ci0"; a quick resume restores "ci" and keeps the screen.
        assertEquals("ci0", App.get("Users/" + uid + "/act"));
        c.resume();
        App.idle();
        assertFalse(c.get().isFinishing());
        assertEquals("ci", App.get("Users/" + uid + "/act"));
        c.pause();
        // 180000 ms is three minutes; after that pause act reads "ci" again, so the next resume
        // finds "ci", finishes CashIn and goes to first.
        App.idleFor(180000);
        assertEquals("ci", App.get("Users/" + uid + "/act"));
        c.resume();
        App.idle();
        assertTrue(c.get().isFinishing());
        assertTrue(App.next() instanceof first);
    }

    /** A user's CashOut screen from home. */
    static Activity cashOut(String... keyValues) {
        App.click(App.home(PHONE, keyValues), R.id.out);
        return App.next();
    }

    @Test
    public void cashOutToSavedAccount() {
        Activity co = cashOut("bal", "5000");
        String uid = App.uid();
        assertTrue(co instanceof CashOut);
        // The balance of 5000 is shown as 5,000.00; opening CashOut sets act to "co".
        assertEquals("5,000.00", App.text(co, R.id.cash));
        assertEquals("co", App.get("Users/" + uid + "/act"));
        assertEquals(3, ((RecyclerView) co.findViewById(R.id.rv)).getAdapter().getItemCount());
        View gcash = row(co, R.id.rv, 1);
        assertEquals("GCash", text(gcash, R.id.com));
        assertEquals("100", text(gcash, R.id.minco));
        assertEquals("10,000", text(gcash, R.id.maxco));
        // The GCash row's number hint reads as an account number; the Palawan row's hint, checked
        // in the next test, asks for a receiver phone.
        assertEquals("- Account # -", ((EditText) gcash.findViewById(R.id.num)).getHint().toString());

        // Edit unlocks name and number; save writes them under cOut/GCash and locks the name field
        // again.
        click(gcash, R.id.edit);
        App.type(gcash, R.id.name, "JUAN CRUZ");
        App.type(gcash, R.id.num, "09171112222");
        click(gcash, R.id.save);
        assertEquals("Saved.", App.toast());
        assertEquals("09171112222", App.get("Users/" + uid + "/cOut/GCash/num"));
        assertFalse(gcash.findViewById(R.id.name).isEnabled());

        EditText amt = gcash.findViewById(R.id.amt);
        assertTrue(amt.isEnabled());
        // 99 is below the shown minimum of 100, so submit stays disabled; 200 enables it.
        App.type(gcash, R.id.amt, "99");
        assertFalse(gcash.findViewById(R.id.submit).isEnabled());
        App.type(gcash, R.id.amt, "200");
        assertTrue(gcash.findViewById(R.id.submit).isEnabled());
        click(gcash, R.id.submit);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GCash cash out", shadowOf(d).getTitle().toString());
        // Only the positive button of the confirm dialog starts the request; tap becomes "1co".
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("1co", App.get("Users/" + uid + "/tap"));
        assertEquals(View.VISIBLE, gcash.findViewById(R.id.pbh).getVisibility());
        // Only the submitting row shows its pbh spinner; row 0 keeps its own hidden, and submit
        // stays disabled until the request ends.
        assertEquals(View.GONE, row(co, R.id.rv, 0).findViewById(R.id.pbh).getVisibility());
        assertFalse(gcash.findViewById(R.id.submit).isEnabled());

        App.idleFor(1800);
        assertEquals("Request sent", App.toast());
        // Cash-out records go under Cashf/reqs, not straight under Cashf as cash-in records do.
        String key = rids("Cashf/reqs").get(0);
        for (String[] kv : new String[][]{{"userid", uid}, {"type", "Cash-out"}, {"stat", "pending"}, {"co", "200"},
                {"ci", "0"}, {"name", "JUAN CRUZ"}, {"num", "09171112222"}, {"fref", "gcash"}, {"s2", "pgcash"},
                {"loc", "o"}, {uid, "pco"}, {"resp", "Processing"}}) {
            assertEquals(kv[0], kv[1], App.get("Cashf/reqs/" + key + "/" + kv[0]));
        }
        // co goes back to "0" once the request is filed, and the row keeps the saved name.
        assertEquals("0", App.get("Users/" + uid + "/co"));
        assertEquals(View.GONE, gcash.findViewById(R.id.pbh).getVisibility());
        assertEquals("JUAN CRUZ", text(gcash, R.id.name));

        App.click(co, R.id.exit);
        assertTrue(App.next() instanceof MainActivity);
    }

    @Test
    public void cashOutAccountChecksAndDelete() {
        Activity co = cashOut("bal", "5000");
        String uid = App.uid();
        // Each case fills one row and checks which field gets the error. Row 1 (GCash) rejects a
        // 9-digit account number; row 2 (Palawan) uses sender wording and rejects a 10-digit
        // phone.
        String[][] cases = { // row, name, num, error on name/num
                {"1", "", "", "name", "Enter account name."},
                {"1", "A", "", "num", "Enter account #."},
                {"1", "A", "091711122", "num", "Recheck account #."},
                {"2", "", "", "name", "Enter sender name."},
                {"2", "A", "", "num", "Enter sender phone #."},
                {"2", "A", "0917111222", "num", "Recheck sender phone #."}};
        for (String[] c : cases) {
            View r = row(co, R.id.rv, Integer.parseInt(c[0]));
            click(r, R.id.edit);
            App.type(r, R.id.name, c[1]);
            App.type(r, R.id.num, c[2]);
            click(r, R.id.save);
            assertEquals(c[4], error(r, c[3].equals("name") ? R.id.name : R.id.num));
        }
        // None of the failed saves wrote GCash details.
        assertNull(App.get("Users/" + uid + "/cOut/GCash/num"));
        // The Palawan row still holds the name "A" from the last case above, and it is saved with
        // that name.
        View palawan = row(co, R.id.rv, 2);
        assertEquals("- Receiver phone # -", ((EditText) palawan.findViewById(R.id.num)).getHint().toString());
        // An 11-digit number passes the check that refused 10 digits.
        App.type(palawan, R.id.num, "09171112222");
        click(palawan, R.id.save);
        assertEquals("Saved.", App.toast());
        assertEquals("A", App.get("Users/" + uid + "/cOut/Palawan/name"));

        assertTrue(palawan.findViewById(R.id.del).isEnabled());
        click(palawan, R.id.del);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete account details?", shadowOf(d).getMessage().toString());
        // Delete runs only after the dialog is confirmed. It removes the only saved account, so
        // cOut has no children left, and it clears the field and disables delete.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("Deleted.", App.toast());
        assertEquals(0, App.count("Users/" + uid + "/cOut"));
        assertEquals("", text(palawan, R.id.num));
        assertFalse(palawan.findViewById(R.id.del).isEnabled());
    }

    @Test
    public void cashOutSubmitChecksAndPendingPayment() {
        Activity co = cashOut("bal", "150");
        String uid = App.uid();
        // Accounts are written straight to the database; the rows pick them up through their
        // listeners, as the filled number shows.
        App.set("Users/" + uid + "/cOut/GCash", account("GCash", "09171112222"));
        App.set("Users/" + uid + "/cOut/Palawan", account("Palawan", "09171112222"));
        View gcash = row(co, R.id.rv, 1);
        assertEquals("09171112222", text(gcash, R.id.num));
        App.type(gcash, R.id.amt, "200");
        // 200 against a balance of 150 fails before any confirm dialog, so none is shown.
        click(gcash, R.id.submit);
        assertEquals("Not enough balance for this cash-out amount.", error(gcash, R.id.amt));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        App.type(gcash, R.id.amt, "100");
        // On submit the number is checked again, with row wording: the GCash row says account #
        // and the Palawan row says phone #.
        App.type(gcash, R.id.num, "091711122");
        click(gcash, R.id.submit);
        assertEquals("Recheck account #.", error(gcash, R.id.num));
        View palawan = row(co, R.id.rv, 2);
        App.type(palawan, R.id.amt, "100");
        App.type(palawan, R.id.num, "091711122");
        click(palawan, R.id.submit);
        assertEquals("Recheck phone #.", error(palawan, R.id.num));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(View.GONE, co.findViewById(R.id.progressBar1).getVisibility());
        // A "pco" marker keyed by this uid shows progressBar1. The submit after it reaches the
        // server step and is refused there, so no request is filed and co and tap are reset to
        // "0".
        App.set("Cashf/r1/" + uid, "pco");
        assertEquals(View.VISIBLE, co.findViewById(R.id.progressBar1).getVisibility());
        App.type(gcash, R.id.num, "09171112222");
        click(gcash, R.id.submit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleFor(1800);
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", App.toast());
        assertEquals(0, App.count("Cashf/reqs"));
        assertEquals("0", App.get("Users/" + uid + "/co"));
        assertEquals("0", App.get("Users/" + uid + "/tap"));
    }

    static java.util.Map<String, Object> account(String com, String num) {
        // Saved account in the shape the rows read, with a fixed name and an empty add field.
        return App.map("com", com, "name", "JUAN CRUZ", "num", num, "add", "");
    }

    /** A Cashf record as the server writes it: the common fields, then the given ones. */
    static java.util.Map<String, Object> record(String uid, String... keyValues) {
        java.util.Map<String, Object> m = new java.util.HashMap<>();
        // Empty strings and "0" amounts give every record the fields the history rows read. The
        // values put in afterwards override these defaults.
        for (String k : new String[]{"bal", "msg", "det", "name", "num", "netco", "resp"}) m.put(k, "");
        m.put("ci", "0");
        m.put("co", "0");
        m.put("date", "12.16.2026");
        m.put("time", "09:00 AM");
        m.put("userid", uid);
        // App.map is applied last, so a key given by the caller replaces the matching default.
        m.putAll(App.map(keyValues));
        return m;
    }

    @Test
    public void historyTabShowsEachTypeNewestFirst() {
        MainActivity home = App.home(PHONE);
        String uid = App.uid();
        // Each row lists type, title and record fields up to "|", then the expected det, in and
        // msg2 text. For example, the confirmed cash-out expects "JUAN/ 0917", "- 200" and a line
        // that joins ref, amount, agent name and number.
        String[][] rows = { // type, tit, fields..., then shown: det, in, msg2 (null: not checked)
                {"Cash-in", "GCash", "ci", "980", "det", "ref0000001", "bal", "1234.5", "|", "ref0000001", "980", null},
                {"Cash-out", "GCash", "co", "200", "name", "JUAN", "num", "0917", "resp", "Confirmed", "det", "R9",
                        "netco", "200", "mname", "Agent M", "mnum", "0918", "|", "JUAN/ 0917", "- 200", "Ref#: R9/ Amt: 200/ Agent M - 0918"},
                {"Cash-out", "BPI", "co", "500", "name", "JUAN", "num", "1234567890", "resp", "Failed", "netco", "Wrong account",
                        "|", "JUAN/ 1234567890", "- 500", "Wrong account"},
                {"Bet", "Jack-en-poy", "co", "50", "det", "50", "|", "50.00", "- 50", null},
                {"Bet", "Event", "co", "20", "det", "Team A", "|", "Team A", "- 20", null},
                {"Refund", "Raffle", "ci", "20", "det", "20", "|", "20.00", "20", null},
                {"Win", "Jack-en-poy", "ci", "1900", "det", "1000", "|", "1,000.00", "1,900", null},
                {"Sent to", "Send", "co", "100", "name", "PEDRO", "|", "PEDRO", "- 100", null},
                {"Received from", "Send", "ci", "100", "name", "MARIA", "|", "MARIA", "100", null},
                {"Deposit", "Savings", "co", "300", "det", "300", "|", "300.00", "- 300", null},
                {"Withdraw", "Savings", "ci", "300", "det", "300", "|", "300.00", "300", null},
                {"Incentive", "Gift", "ci", "50", "det", "50", "|", "50.00", "50", null}};
        for (int i = 0; i < rows.length; i++) {
            String[] r = rows[i];
            // The position of "|" splits each row into the record part and the expected part.
            int bar = java.util.Arrays.asList(r).indexOf("|");
            String[] kv = java.util.Arrays.copyOfRange(r, 2, bar);
            java.util.Map<String, Object> m = record(uid, kv);
            m.put("type", r[0]);
            m.put("tit", r[1]);
            // Keys grow with i (10 + i gives 10 to 21), so records sort in array order.
            App.set("Cashf/2026121609" + (10 + i) + "00x", m);
        }
        // A record for another user is written to check that the list shows only the current
        // user's entries; the item count below equals rows.length.
        App.set("Cashf/20261216091000y", record("someone-else", "type", "Cash-in", "ci", "5"));

        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        App.idle();
        androidx.fragment.app.Fragment cash = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.melmenex.metto.Fragments.Cash) cash = f;
        }
        RecyclerView rv = cash.getView().findViewById(R.id.rv);
        assertEquals(rows.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            String[] r = rows[i];
            int bar = java.util.Arrays.asList(r).indexOf("|");
            View v = App.row(rv, i);
            assertEquals(r[0], text(v, R.id.type));
            assertEquals(r[1], text(v, R.id.tit));
            // Out-going types show "- " before the amount; incoming types show it bare with
            // separators, for example 1900 as "1,900".
            assertEquals(r[0], r[bar + 1], text(v, R.id.det));
            assertEquals(r[0], r[bar + 2], text(v, R.id.in));
            if (r[bar + 3] != null) assertEquals(r[bar + 3], text(v, R.id.msg2));
        }
        // bal is formatted with separators and two decimals, so 1234.5 becomes 1,234.50; an empty
        // msg hides its view.
        assertEquals("1,234.50", text(App.row(rv, 0), R.id.bal));
        assertEquals(View.GONE, App.row(rv, 0).findViewById(R.id.msg).getVisibility());
        // Adapter position 0 is drawn below the last position, so the newest record appears at the
        // top.
        assertTrue(App.row(rv, rows.length - 1).getTop() < App.row(rv, 0).getTop());

        // A new record with a later key is added at the end of the adapter and drawn above all the
        // others.
        App.set("Cashf/20261216100000x", record(uid, "type", "Cash-in", "tit", "BPI", "ci", "700", "msg", "Approved"));
        rv = cash.getView().findViewById(R.id.rv);
        assertEquals(rows.length + 1, rv.getAdapter().getItemCount());
        assertEquals("Approved", text(App.row(rv, rows.length), R.id.msg));
        assertTrue(App.row(rv, rows.length).getTop() < App.row(rv, rows.length - 1).getTop());
    }

    /** The rid (their key, as the app writes them) of the records at path, in order. */
    static java.util.List<String> rids(String path) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // A single read of the path: each child's rid field is appended in the order the snapshot
        // returns them.
        App.ref(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(@androidx.annotation.NonNull com.google.firebase.database.DataSnapshot snapshot) {
                for (com.google.firebase.database.DataSnapshot c : snapshot.getChildren()) {
                    out.add(c.child("rid").getValue(String.class));
                }
            }

            @Override
            public void onCancelled(@androidx.annotation.NonNull com.google.firebase.database.DatabaseError error) {
            }
        });
        // The list is filled by the callback; App.idle() runs before returning so that the
        // callback has run.
        App.idle();
        return out;
    }

    /** Standing listeners at each path. */
    private static String listening(String... paths) {
        StringBuilder s = new StringBuilder();
        // Gives "path=count " for each path, so a whole set of listener counts can be compared
        // with a single string equality.
        for (String p : paths) s.append(p).append('=').append(App.listeners(p)).append(' ');
        return s.toString();
    }

    /** Text watchers on an EditText. */
    private static int watchers(View v) {
        try {
            // Reads TextView's private mListeners list by reflection; null means no watcher has
            // been added yet and counts as 0.
            java.lang.reflect.Field f = android.widget.TextView.class.getDeclaredField("mListeners");
            f.setAccessible(true);
            java.util.List<?> l = (java.util.List<?>) f.get(v);
            return l == null ? 0 : l.size();
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of reporting a count of zero.
            throw new AssertionError(e);
        }
    }

    /** CashIn rows bound again, a new agntw write, and leaving with exit add no standing listeners. */
    @Test
    public void cashInRebindAgentChangeAndExitLeaveNoListeners() {
        MainActivity home = App.home(PHONE);
        String uid = App.uid();
        String u = "Users/" + uid;
        // These are the paths CashIn might listen on, including the agent's load and evtb. Their
        // counts from before opening are compared with the counts after exit.
        String[] paths = {u, u + "/device", u + "/tap", u + "/agntw", "Users/" + AGENT + "/load", "Users/" + AGENT + "/evtb",
                "Cashf", "Cashf/reqs"};
        String before = listening(paths);
        App.click(home, R.id.in);
        ActivityController<CashIn> c = Robolectric.buildActivity(CashIn.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        App.idle();
        RecyclerView rv = c.get().findViewById(R.id.rvA);
        View gcash = App.row(rv, 1);
        int evtb = App.listeners("Users/" + AGENT + "/evtb");
        int typed = watchers(gcash.findViewById(R.id.etAmt));
        // Binding the rows again must not add a listener on evtb or a second text watcher to
        // etAmt.
        rv.getAdapter().notifyDataSetChanged();
        gcash = App.row(rv, 1);
        assertEquals(evtb, App.listeners("Users/" + AGENT + "/evtb"));
        assertEquals(typed, watchers(gcash.findViewById(R.id.etAmt)));

        // A new agntw value rebuilds the list. The agent's load then has exactly one listener, and
        // the rebuilt rows replace the old rows' evtb listeners.
        App.set(u + "/agntw", AGENT + "**");
        assertEquals(1, App.listeners("Users/" + AGENT + "/load"));
        App.row(rv, 1);   // the rows of the list built anew replace the earlier rows' listeners
        assertEquals(evtb, App.listeners("Users/" + AGENT + "/evtb"));

        App.click(c.get(), R.id.exit);
        // Destroying the controller after exit is what must bring every count back to its value
        // from before opening.
        c.destroy();
        App.idle();
        assertEquals(before, listening(paths));
    }

    /** Pause, resume, pause again a minute later: the first pause's timer no longer ends the second pause early. */
    @Test
    public void cashInSecondShortPauseKeepsTheScreen() {
        App.click(App.home(PHONE), R.id.in);
        String uid = App.uid();
        ActivityController<CashIn> c = Robolectric.buildActivity(CashIn.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        App.idle();
        // The first pause and resume are immediate. The second pause starts 60000 ms later, and
        // 130000 ms after it the time since the first pause is 190000 ms, past three minutes,
        // while the second pause has lasted only 130000 ms.
        c.pause();
        App.idle();
        c.resume();
        App.idleFor(60000);
        c.pause();
        App.idleFor(130000);
        // act still reads "ci0", so no timer from the first pause has run, and the resume keeps
        // the screen.
        assertEquals("ci0", App.get("Users/" + uid + "/act"));
        c.resume();
        App.idle();
        assertFalse(c.get().isFinishing());
    }

    /** CashOut rows bound again keep one listener each; a lone decimal point is no amount. */
    @Test
    public void cashOutRebindAndDecimalPoint() {
        Activity co = cashOut("bal", "5000");
        String uid = App.uid();
        App.set("Users/" + uid + "/cOut/GCash", account("GCash", "09171112222"));
        RecyclerView rv = co.findViewById(R.id.rv);
        App.row(rv, 1);
        // Listener counts on the user node and the saved GCash account must be the same before and
        // after a rebind.
        String before = listening("Users/" + uid, "Users/" + uid + "/cOut/GCash");
        rv.getAdapter().notifyDataSetChanged();
        View gcash = App.row(rv, 1);
        assertEquals(before, listening("Users/" + uid, "Users/" + uid + "/cOut/GCash"));

        // A lone "." must leave submit disabled, and it stays disabled when a balance change
        // triggers a new check.
        App.type(gcash, R.id.amt, ".");
        assertFalse(gcash.findViewById(R.id.submit).isEnabled());
        App.set("Users/" + uid + "/bal", "4000");
        assertFalse(gcash.findViewById(R.id.submit).isEnabled());
    }

    /** A cash-out above the shown maximum is refused and no request is filed. */
    @Test
    public void cashOutAboveMaximumIsRefused() {
        Activity co = cashOut("bal", "20000");
        String uid = App.uid();
        App.set("Users/" + uid + "/cOut/GCash", account("GCash", "09171112222"));
        View gcash = row(co, R.id.rv, 1);
        // The balance of 20000 covers 15000, so the error comes from the 10,000 maximum; no
        // confirm dialog is shown.
        App.type(gcash, R.id.amt, "15000");
        click(gcash, R.id.submit);
        assertEquals("Maximum cash-out amount is 10,000.", error(gcash, R.id.amt));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A history row reused for a cash-out still processing shows no message of the earlier entry. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void historyRowReusedForProcessingCashOut() {
        MainActivity home = App.home(PHONE);
        String uid = App.uid();
        // Two records of one user: a failed cash-out with a msg and netco text, then a processing
        // one.
        App.set("Cashf/20261216091000x", record(uid, "type", "Cash-out", "tit", "GCash", "co", "500", "name", "JUAN",
                "num", "0917", "resp", "Failed", "msg", "Declined", "netco", "Wrong account"));
        App.set("Cashf/20261216092000x", record(uid, "type", "Cash-out", "tit", "GCash", "co", "200", "name", "JUAN",
                "num", "0917", "resp", "Processing"));
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        App.idle();
        RecyclerView rv = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.melmenex.metto.Fragments.Cash) rv = f.getView().findViewById(R.id.rv);
        }
        View failed = App.row(rv, 0);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.msg2).getVisibility());
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.findViewHolderForAdapterPosition(0), 1);
        assertEquals("Processing", text(failed, R.id.resp));
        assertEquals(View.GONE, failed.findViewById(R.id.msg).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.msg2).getVisibility());
    }
}
