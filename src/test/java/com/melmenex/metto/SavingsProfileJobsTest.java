/*
 * Robolectric tests for the savings tab (pager page 1) and the profile tab (pager page 3) of the
 * home screen. Each test seeds database paths through the App helper, opens MainActivity, picks a
 * page with tab or jump, and then drives the views by setting text and performing clicks. It
 * advances the main looper with App.idle or App.idleFor and then checks view text, visibility,
 * toasts, dialogs and stored values. setUp resets App before every test. The send helper bundles
 * the type, click and 2000 ms wait that every deposit and withdrawal needs, and record and req
 * read back the cash-flow requests those actions write.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Savings tab (Bank) and profile tab (Info) from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SavingsProfileJobsTest {

    /**
     * The number every test signs in with; req matches request keys by their ending in this value.
     */
    static final String PHONE = "+639171112222";
    /** Today's day of the month as Bank reads it, and a day that is not today. */
    static final String TODAY = new SimpleDateFormat("dd").format(Calendar.getInstance().getTime());
    /**
     * Worked case: on the 15th OTHER is "16", and on any other day it is "15", so OTHER never
     * equals TODAY and tests can pick a start day that is not today.
     */
    static final String OTHER = TODAY.equals("15") ? "16" : "15";

    @Before
    public void setUp() {
        // Runs before each test so every test starts from App's reset state rather than data
        // seeded by an earlier test.
        App.reset();
    }

    /** The home screen with the given tab chosen: the tab's fragment view. */
    static View tab(MainActivity main, int position) {
        // Uses the default smooth setCurrentItem; jump below switches without scrolling.
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(position);
        // Lets pending looper work run so the chosen page's fragment has built its view before
        // getView is read.
        App.idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    static String text(View root, int id) {
        // Reads the text of the view with the given id found under root.
        return App.text(root.findViewById(id));
    }

    static void entry(String uid, String amt, String min) {
        // Seeds a whole savings entry with interest, tax and net at "0" and int "y"; the savings
        // test shows the tab recomputing and writing back those three figures.
        App.set("Savings/ent/" + uid, App.map("uid", uid, "amt", amt, "min", min, "intrst", "0", "tax", "0", "net", "0",
                "int", "y"));
    }

    /** Types the amount and taps Deposit or Withdraw, then waits out the handshake timer. */
    static void send(View bank, String amount, int button) {
        ((EditText) bank.findViewById(R.id.amt)).setText(amount);
        bank.findViewById(button).performClick();
        // Moves the clock past the 2000 ms countdown that a deposit or withdrawal starts, so its
        // result is written before the caller checks it.
        App.idleFor(2000);
    }

    static Map<String, String> record(String path) {
        // A field that is absent from the record is stored as whatever App.get returns for a
        // missing path, which the tests treat as null.
        Map<String, String> out = new HashMap<>();
        for (String k : new String[]{"ci", "co", "det", "type", "tit", "loc", "stat", "userid", "user"}) {
            out.put(k, App.get(path + "/" + k));
        }
        return out;
    }

    /** The one Cashf/reqs key that ends with the given mark and the user's number. */
    static String req(String mark) {
        // A one-slot array lets the anonymous listener pass its result out, since it cannot assign
        // a local variable.
        final String[] out = new String[1];
        App.ref("Cashf/reqs").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                for (com.google.firebase.database.DataSnapshot c : snapshot.getChildren()) {
                    String rid = c.child("rid").getValue(String.class);
                    // Each matching child overwrites out[0], so if several keys matched, the last
                    // child read would win.
                    if (rid.endsWith(mark + PHONE)) out[0] = "Cashf/reqs/" + rid;
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        // The idle call delivers the single-value callback before out[0] is read; with no match
        // the result is null.
        App.idle();
        return out[0];
    }

    static String dialogMessage() {
        // Reads the message of the most recent AlertDialog through its Robolectric shadow, so an
        // older dialog can still be returned if no new one opened.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // ---- Savings ----

    @Test
    public void savingsTabShowsSummaryHelpAndDeposits() {
        // A start day other than today makes the deposit below an ordinary one that leaves the
        // minimum alone.
        App.set("Savings/strt", OTHER);
        // An end day other than today keeps the estimate visible;
        // endDayHidesEstimateAndHistoryListsOwnInterest shows the end day hiding it.
        App.set("Savings/end", "30".equals(TODAY) ? "29" : "30");
        String uid = App.user(PHONE, "bal", "1000");
        entry(uid, "1000.00", "900.00");
        MainActivity main = App.home(PHONE, "bal", "1000");
        View bank = tab(main, 1);

        assertEquals(OTHER, text(bank, R.id.strt));
        assertEquals("1,000.00", text(bank, R.id.svngs));
        assertEquals("900.00", text(bank, R.id.min));
        // 900 x .02 x 30/360 = 1.50; tax 20% = 0.30; net 1.20
        assertEquals("1.50", text(bank, R.id.eint));
        assertEquals("0.30", text(bank, R.id.tax));
        assertEquals("1.20", text(bank, R.id.net));
        // The tab writes its computed figures back into the entry, replacing the "0" values that
        // entry seeded.
        assertEquals("1.50", App.get("Savings/ent/" + uid + "/intrst"));
        assertEquals("0.30", App.get("Savings/ent/" + uid + "/tax"));
        assertEquals("1.20", App.get("Savings/ent/" + uid + "/net"));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.net).getVisibility());

        bank.findViewById(R.id.hlp).performClick();
        App.idle();
        // The help dialog's root view is reached through one of its own children so its fields can
        // be read with text.
        View help = ShadowDialog.getLatestDialog().findViewById(R.id.intr).getRootView();
        assertEquals("2%", text(help, R.id.intr));
        assertEquals("Tax = (Gross int) x (Tax rate or 20%)", text(help, R.id.td));
        help.findViewById(R.id.cls).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        EditText amt = bank.findViewById(R.id.amt);
        View dpst = bank.findViewById(R.id.dpst);
        View wdrw = bank.findViewById(R.id.wdrw);
        // With the amount empty, Deposit is disabled; "0" disables both buttons and "200" enables
        // both.
        assertFalse(dpst.isEnabled());
        amt.setText("0");
        assertFalse(dpst.isEnabled() || wdrw.isEnabled());
        amt.setText("200");
        assertTrue(dpst.isEnabled() && wdrw.isEnabled());

        dpst.performClick();
        App.idle();
        // Right after the click, evtb becomes "1" and the amount field locks until the countdown
        // ends.
        assertEquals("1", App.get("Users/" + uid + "/evtb"));
        assertFalse(amt.isEnabled());
        App.idleFor(2000);

        assertEquals("Deposit successful.", App.toast());
        // 1000.00 + 200 = 1200.00, while the minimum stays 900.00 because today is not the start
        // day.
        assertEquals("1200.00", App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("900.00", App.get("Savings/ent/" + uid + "/min"));
        assertEquals("1,200.00", text(bank, R.id.svngs));
        assertEquals("", amt.getText().toString());
        assertEquals("0", App.get("Users/" + uid + "/tap"));
        assertEquals("0", App.get("Users/" + uid + "/evtb"));
        // A deposit writes two requests: a "deps" one with co 200.00 for the user's side and a
        // "db" one with ci 200.00 on the bank admin's side.
        assertEquals(2, App.count("Cashf/reqs"));
        Map<String, String> out = record(req("deps"));
        assertEquals("0", out.get("ci"));
        assertEquals("200.00", out.get("co"));
        assertEquals("Deposit", out.get("type"));
        assertEquals("Savings", out.get("tit"));
        assertEquals(uid, out.get("userid"));
        // The deps request also stores "pco" under the user's uid, the same mark the pending check
        // looks for.
        assertEquals("pco", App.get(req("deps") + "/" + uid));
        Map<String, String> in = record(req("db"));
        assertEquals("200.00", in.get("ci"));
        assertEquals("0", in.get("co"));
        assertEquals(PHONE, in.get("tit"));
        assertEquals("bankadmin", in.get("user"));
    }

    @Test
    public void depositRefusedWhenCashShortOrPaymentPending() {
        App.set("Savings/strt", OTHER);
        // A cash balance of 100 makes the 200 deposit below too large.
        MainActivity main = App.home(PHONE, "bal", "100");
        String uid = App.signIn(PHONE);
        View bank = tab(main, 1);

        send(bank, "200", R.id.dpst);
        assertEquals("Your cash is not enough for the transaction. Please enter amount within range of your cash balance.",
                dialogMessage());
        assertEquals(0, App.count("Cashf/reqs"));
        assertNull(App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("0", App.get("Users/" + uid + "/evtb"));
        // The refused request still clears the amount field and leaves evtb at "0".
        assertEquals("", App.text(bank.findViewById(R.id.amt)));

        // the check queries Cashf's own children for <uid> = "pco"
        App.set("Cashf/pend/" + uid, "pco");
        // Even an amount within the cash balance is refused while a pending mark exists.
        send(bank, "50", R.id.dpst);
        assertEquals("Pending payment being processed. Request failed. You may try again in a while.", App.toast());
        assertEquals(0, App.count("Cashf/reqs"));
        assertEquals("0", App.get("Users/" + uid + "/evtb"));

        // the event lock (evtb "1") disables the amount field
        App.set("Users/" + uid + "/evtb", "1");
        // The field locks as soon as evtb changes, with no click involved.
        assertFalse(bank.findViewById(R.id.amt).isEnabled());
    }

    @Test
    public void depositOnStartDayStartsTheMinimum() {
        App.set("Savings/strt", OTHER);
        MainActivity main = App.home(PHONE, "bal", "1000");
        String uid = App.signIn(PHONE);
        View bank = tab(main, 1);

        // Worked case off the start day: a first deposit of 300 gives amt 300.00, min 0 and int
        // "n".
        send(bank, "300", R.id.dpst);
        assertEquals("300.00", App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("0", App.get("Savings/ent/" + uid + "/min"));
        assertEquals("n", App.get("Savings/ent/" + uid + "/int"));

        // On the start day the minimum restarts at the full new balance: 300 + 200 = 500.00, and
        // int turns "y".
        App.set("Savings/strt", TODAY);
        send(bank, "200", R.id.dpst);
        assertEquals("500.00", App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("500.00", App.get("Savings/ent/" + uid + "/min"));
        assertEquals("y", App.get("Savings/ent/" + uid + "/int"));

        // With the entry deleted, a start-day deposit creates one with amt and min both equal to
        // the deposit.
        App.set("Savings/ent/" + uid, null);
        send(bank, "100", R.id.dpst);
        assertEquals("100.00", App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("100.00", App.get("Savings/ent/" + uid + "/min"));
        assertEquals("y", App.get("Savings/ent/" + uid + "/int"));
    }

    @Test
    public void withdrawChecksSavingsAndKeepsMinimum() {
        App.set("Savings/strt", OTHER);
        // No cash and no savings entry, so any withdrawal is out of range.
        MainActivity main = App.home(PHONE, "bal", "0");
        String uid = App.signIn(PHONE);
        View bank = tab(main, 1);

        send(bank, "100", R.id.wdrw);
        assertEquals("Please enter amount within range of your savings.", dialogMessage());
        assertEquals("0", App.get("Users/" + uid + "/evtb"));

        entry(uid, "1000.00", "200.00");
        // Clearing the dialog record makes the next check depend on a newly opened dialog rather
        // than the first refusal.
        ShadowAlertDialog.reset();
        // 1500 is more than the 1000.00 saved, so it is refused and no request is written.
        send(bank, "1500", R.id.wdrw);
        assertEquals("Please enter amount within range of your savings.", dialogMessage());
        assertEquals(0, App.count("Cashf/reqs"));

        // 1000 − 300 = 700.00, still above the 200.00 minimum, so the minimum is kept.
        send(bank, "300", R.id.wdrw);
        assertEquals("Withdraw successful.", App.toast());
        assertEquals("700.00", App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("200.00", App.get("Savings/ent/" + uid + "/min"));
        assertEquals("0", App.get("Users/" + uid + "/evtb"));
        // Withdrawal mirrors deposit: a "wths" request with ci 300.00 marked "p", and a "wb"
        // request with co 300.00.
        Map<String, String> in = record(req("wths"));
        assertEquals("300.00", in.get("ci"));
        assertEquals("Withdraw", in.get("type"));
        assertEquals("p", App.get(req("wths") + "/" + uid));
        assertEquals("300.00", record(req("wb")).get("co"));

        // below the period's minimum: the minimum follows the balance
        send(bank, "600", R.id.wdrw);
        // 700 − 600 = 100.00, below the 200.00 minimum, so both fields become 100.00.
        assertEquals("100.00", App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("100.00", App.get("Savings/ent/" + uid + "/min"));
    }

    @Test
    public void withdrawOnStartDayResetsMinimum() {
        // Start day today with minimum 0, so a withdrawal resets the minimum to the new balance.
        App.set("Savings/strt", TODAY);
        String uid = App.user(PHONE);
        entry(uid, "1000.00", "0");
        MainActivity main = App.home(PHONE);
        View bank = tab(main, 1);

        // 1000 − 300 = 700.00, and the minimum is reset to 700.00 rather than kept at 0.
        send(bank, "300", R.id.wdrw);
        assertEquals("700.00", App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("700.00", App.get("Savings/ent/" + uid + "/min"));
        assertEquals("y", App.get("Savings/ent/" + uid + "/int"));

        // all of it: the entry is emptied, then removed, and the tab shows zero
        send(bank, "700", R.id.wdrw);
        assertNull(App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("0.00", text(bank, R.id.svngs));
        assertEquals("0.00", text(bank, R.id.min));
    }

    @Test
    public void depositWithoutServerAnswerOpensNoCon() {
        MainActivity main = App.home(PHONE, "bal", "1000");
        String uid = App.signIn(PHONE);
        View bank = tab(main, 1);
        ((EditText) bank.findViewById(R.id.amt)).setText("100");
        bank.findViewById(R.id.dpst).performClick();
        App.idle();
        // Forcing tap back to "0" before the countdown ends is how the test stands in for a server
        // that never answers.
        App.set("Users/" + uid + "/tap", "0");
        App.idleFor(2000);

        // After the 2000 ms, NoCon is the next activity started, evtb is released and no request
        // is written.
        assertEquals(NoCon.class.getName(), org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", App.get("Users/" + uid + "/evtb"));
        assertEquals(0, App.count("Cashf/reqs"));
    }

    @Test
    public void endDayHidesEstimateAndHistoryListsOwnInterest() {
        // With today as the end day, the estimate, both messages and the minimum are hidden.
        App.set("Savings/end", TODAY);
        String uid = App.user(PHONE);
        Map<String, Object> mine = App.map("uid", uid, "strt", "05.01.2026", "end", "05.30.2026", "intrst", "1.50",
                "tax", "0.30", "net", "1.20");
        App.set("Savings/ntrsts/n1", mine);
        Map<String, Object> theirs = new HashMap<>(mine);
        theirs.put("uid", "someoneElse");
        // A second history record for another uid checks that the list filters by the signed-in
        // user.
        App.set("Savings/ntrsts/n2", theirs);
        MainActivity main = App.home(PHONE);
        View bank = tab(main, 1);

        for (int id : new int[]{R.id.net, R.id.msg, R.id.msg1, R.id.min}) {
            assertEquals(View.INVISIBLE, bank.findViewById(id).getVisibility());
        }
        RecyclerView rv = bank.findViewById(R.id.rv);
        // Only the user's own record appears, and its period and amounts are shown with their
        // labels.
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("05.01.2026 - 05.30.2026", text(row, R.id.prd));
        assertEquals("Int: 1.50", text(row, R.id.intrst));
        assertEquals("Tax: 0.30", text(row, R.id.tax));
        assertEquals("Net: 1.20", text(row, R.id.net));
    }

    // ---- Profile ----

    static final String DEFAULT_AGENT = "FfeTWcc5DTUvCIa3YACJxNjfTkI3";

    /** The contact-option row whose detail text is det. */
    static View row(View info, String det) {
        RecyclerView rv = info.findViewById(R.id.rv);
        // Reads only rows that have a bound view holder.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (det.equals(text(row, R.id.det))) return row;
        }
        // Fails the test with the detail text that had no matching row.
        throw new AssertionError("no row " + det);
    }

    @Test
    public void profileTabShowsEditsAndSaves() {
        MainActivity main = App.home(PHONE);
        String uid = App.signIn(PHONE);
        View info = tab(main, 3);

        assertEquals(PHONE, text(info, R.id.id));
        assertEquals("JUAN", text(info, R.id.gname));
        assertEquals("SANTOS", text(info, R.id.mi));
        assertEquals("CRUZ", text(info, R.id.sname));
        assertEquals("Juan", text(info, R.id.aka));
        EditText gname = info.findViewById(R.id.gname);
        // The name fields and Save stay disabled until Edit is clicked.
        assertFalse(gname.isEnabled() || info.findViewById(R.id.sv).isEnabled());

        // no agent yet: the default agent is assigned and shown, without number or remove
        assertEquals(DEFAULT_AGENT, App.get("Users/" + uid + "/agnt"));
        assertEquals(DEFAULT_AGENT + "*", App.get("Users/" + uid + "/agntw"));
        assertEquals("Default Agent", text(info, R.id.nm));
        assertEquals("Official agent", text(info, R.id.ml));
        assertEquals(View.GONE, info.findViewById(R.id.num).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.rprt).getVisibility());

        info.findViewById(R.id.edt).performClick();
        assertTrue(gname.isEnabled() && info.findViewById(R.id.aka).isEnabled() && info.findViewById(R.id.sv).isEnabled());
        gname.setText("pedro");
        ((EditText) info.findViewById(R.id.aka)).setText("pete");
        info.findViewById(R.id.sv).performClick();
        App.idle();
        assertEquals("Saved.", App.toast());
        // The name is stored as typed, lower case, while the field shows it capitalised, as the
        // check below confirms; the untouched surname is saved unchanged.
        assertEquals("pedro", App.get("Users/" + uid + "/name"));
        assertEquals("pete", App.get("Users/" + uid + "/aka"));
        assertEquals("CRUZ", App.get("Users/" + uid + "/last"));
        assertEquals("Pedro", gname.getText().toString());
        // A successful save locks the fields again.
        assertFalse(gname.isEnabled() || info.findViewById(R.id.sv).isEnabled());

        // the contact options, one row each
        assertEquals(6, ((RecyclerView) info.findViewById(R.id.rv)).getAdapter().getItemCount());
        View call = row(info, "+639000000001");
        // A number row offers Copy and hides Go; the copy puts the detail text on the clipboard.
        assertEquals(View.VISIBLE, call.findViewById(R.id.copy).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.gt).getVisibility());
        call.findViewById(R.id.copy).performClick();
        assertEquals("Copied", App.toast());
        android.content.ClipboardManager clip = (android.content.ClipboardManager)
                main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("+639000000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void profileSaveNeedsNamesAndCancelRestores() {
        MainActivity main = App.home(PHONE);
        String uid = App.signIn(PHONE);
        View info = tab(main, 3);
        info.findViewById(R.id.edt).performClick();

        int[] fields = {R.id.gname, R.id.sname, R.id.aka};
        String[] toasts = {"Please enter your given name.", "Please enter your surname.", "Please enter alias."};
        // Each field is blanked with spaces in turn and then refilled with "x", so every pass
        // triggers only that field's own toast.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) info.findViewById(fields[i])).setText("  ");
            info.findViewById(R.id.sv).performClick();
            App.idle();
            assertEquals(toasts[i], App.toast());
            ((EditText) info.findViewById(fields[i])).setText("x");
        }
        // No refused save reaches the stored record.
        assertEquals("JUAN", App.get("Users/" + uid + "/name"));

        ((EditText) info.findViewById(R.id.gname)).setText("pedro");
        // Cancel puts back the stored values, discarding the typed "pedro", and locks the fields.
        info.findViewById(R.id.cncl).performClick();
        App.idle();
        assertEquals("JUAN", text(info, R.id.gname));
        assertEquals("CRUZ", text(info, R.id.sname));
        assertEquals("Juan", text(info, R.id.aka));
        assertFalse(info.findViewById(R.id.gname).isEnabled() || info.findViewById(R.id.cncl).isEnabled());
        assertEquals("JUAN", App.get("Users/" + uid + "/name"));
    }

    @Test
    public void ownAgentShownAndRemovable() {
        // The agent's mi field holds the number that the profile shows on the agent card.
        App.set("Users/agent7", App.map("uid", "agent7", "name", "maria", "last", "Reyes", "suffix", "", "mi", "09170000007"));
        MainActivity main = App.home(PHONE, "agnt", "agent7", "agntw", "agent7*");
        String uid = App.signIn(PHONE);
        View info = tab(main, 3);

        // The given name is shown capitalised ("maria" becomes "Maria"), while the surname is
        // shown as stored.
        assertEquals("Maria", text(info, R.id.nm));
        assertEquals("Reyes", text(info, R.id.ml));
        assertEquals("09170000007", text(info, R.id.num));
        assertEquals(View.VISIBLE, info.findViewById(R.id.rprt).getVisibility());

        info.findViewById(R.id.rprt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove your Agent", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        // Confirming the removal dialog puts the default agent back in both agnt and agntw, and
        // hides Remove again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(DEFAULT_AGENT, App.get("Users/" + uid + "/agnt"));
        assertEquals(DEFAULT_AGENT + "*", App.get("Users/" + uid + "/agntw"));
        assertEquals("Default Agent", text(info, R.id.nm));
        assertEquals(View.GONE, info.findViewById(R.id.rprt).getVisibility());

        // an agent whose record is gone hides the agent card
        App.set("Users/" + uid + "/agntw", "gone*");
        // Pointing agntw at an id with no user record hides the whole agent card.
        assertEquals(View.GONE, info.findViewById(R.id.agntlo).getVisibility());
    }

    @Test
    public void contactOptionsOpenPages() {
        MainActivity main = App.home(PHONE);
        View info = tab(main, 3);

        View fb = row(info, "Our page");
        // Link rows show Go and hide Copy; clicking Go starts an activity whose data is the row's
        // link.
        assertEquals(View.VISIBLE, fb.findViewById(R.id.gt).getVisibility());
        assertEquals(View.GONE, fb.findViewById(R.id.copy).getVisibility());
        fb.findViewById(R.id.gt).performClick();
        assertEquals("fb://page/example", org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        row(info, "Chat with us").findViewById(R.id.gt).performClick();
        assertEquals("https://m.me/example", org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    // ---- Listeners, timer and blank fields ----

    /** The Bank fragment's countdown ends with the home screen, not with the tab's view. */
    @Test
    public void depositCountdownOutlivesTabButNotHomeScreen() throws Exception {
        MainActivity main = App.home(PHONE, "bal", "1000");
        String uid = App.signIn(PHONE);
        View bank = tab(main, 1);
        ((EditText) bank.findViewById(R.id.amt)).setText("100");
        bank.findViewById(R.id.dpst).performClick();
        jump(main, 3);
        // Jumping from page 1 to page 3 detaches the savings view, yet the pending deposit still
        // completes.
        assertNull(bank.getParent());
        App.idleFor(2000);
        assertEquals("100.00", App.get("Savings/ent/" + uid + "/amt"));
        assertEquals("0", App.get("Users/" + uid + "/evtb"));

        bank = jump(main, 1);
        ((EditText) bank.findViewById(R.id.amt)).setText("100");
        bank.findViewById(R.id.dpst).performClick();
        App.idle();
        // Destroying the activity mid-countdown means the second deposit is never applied, so the
        // amount stays 100.00.
        controller(main).pause().stop().destroy();
        App.idleFor(2000);
        assertEquals("100.00", App.get("Savings/ent/" + uid + "/amt"));
    }

    @Test
    public void savingsTabListenersDoNotPileUp() {
        String uid = App.user(PHONE);
        entry(uid, "1000.00", "900.00");
        MainActivity main = App.home(PHONE);
        tab(main, 1);
        String[] paths = {"Savings", "Savings/ntrsts", "Savings/ent/" + uid};
        int[] before = new int[paths.length];
        // Counts the listeners on each path after the tab's first display.
        for (int i = 0; i < paths.length; i++) before[i] = App.listeners(paths[i]);

        entry(uid, "1200.00", "900.00");
        entry(uid, "1300.00", "900.00");
        // Rewriting the entry twice still leaves exactly one listener on it.
        assertEquals(1, App.listeners("Savings/ent/" + uid));

        jump(main, 3);
        View bank = jump(main, 1);
        // Leaving the tab and coming back restores the original counts, so the listeners are
        // removed when the view goes.
        for (int i = 0; i < paths.length; i++) assertEquals(paths[i], before[i], App.listeners(paths[i]));
        assertEquals("1,300.00", text(bank, R.id.svngs));
    }

    @Test
    public void savingsTabWithoutSettingsWritesDefaults() {
        // With the Savings settings removed, opening the tab writes the defaults .02 and .2 (the
        // 2% and 20% in the help text).
        App.set("Savings", null);
        MainActivity main = App.home(PHONE);
        View bank = tab(main, 1);
        assertEquals(".02", App.get("Savings/intrst"));
        assertEquals(".2", App.get("Savings/tax"));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.net).getVisibility());
    }

    @Test
    public void profileTabListenersDoNotPileUp() {
        MainActivity main = App.home(PHONE);
        String uid = App.signIn(PHONE);
        View info = tab(main, 3);
        // Listener counts on the contact options and the user record before any edit.
        int ops = App.listeners("ContactOps");
        int user = App.listeners("Users/" + uid);

        info.findViewById(R.id.edt).performClick();
        App.type(info, R.id.gname, "pedro");
        App.type(info, R.id.aka, "pete");
        info.findViewById(R.id.sv).performClick();
        App.idle();
        // The save attaches exactly one listener to the default agent's user record.
        assertEquals(1, App.listeners("Users/" + DEFAULT_AGENT));

        // Page 0 is three pages from the profile tab, so its view is destroyed and rebuilt on
        // return without adding listeners.
        jump(main, 0);
        info = jump(main, 3);
        assertEquals(ops, App.listeners("ContactOps"));
        assertEquals(user, App.listeners("Users/" + uid));
        assertEquals(1, App.listeners("Users/" + DEFAULT_AGENT));
        assertEquals("Pedro", text(info, R.id.gname));
    }

    @Test
    public void profileSavesBlankSuffix() {
        MainActivity main = App.home(PHONE);
        String uid = App.signIn(PHONE);
        View info = tab(main, 3);
        info.findViewById(R.id.edt).performClick();
        App.type(info, R.id.suf, " ");
        info.findViewById(R.id.sv).performClick();
        App.idle();
        // Unlike the name fields, a blank suffix is saved as it is and the save succeeds.
        assertEquals(" ", App.get("Users/" + uid + "/suffix"));
        assertEquals("Saved.", App.toast());
    }

    /** Another tab at once (no scrolling): the pager keeps only its neighbours' views. */
    private static View jump(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Passing false skips the scroll, so a jump of two or more pages drops the old page's view
        // at once.
        pager.setCurrentItem(position, false);
        App.idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static org.robolectric.android.controller.ActivityController<?> controller(android.app.Activity a)
            throws ReflectiveOperationException {
        // Reads Robolectric's private controller field from the activity's shadow by reflection,
        // so a test can drive pause, stop and destroy; it depends on that field name.
        java.lang.reflect.Field f = org.robolectric.shadows.ShadowActivity.class.getDeclaredField("controller");
        f.setAccessible(true);
        return (org.robolectric.android.controller.ActivityController<?>) f.get(org.robolectric.Shadows.shadowOf(a));
    }
}
