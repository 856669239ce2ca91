/*
 * Drives the launch, phone sign-in and registration screens end to end under Robolectric, with the
 * in-memory database and sign-in classes reached through App. Each test seeds database values with
 * App.set or App.user, starts the launch screen and then works the UI. sendCode types a number,
 * taps Send and reads the six-digit code from the log entry tagged PhoneAuthStandIn; enterCode
 * then types that code and taps Verify. Results are checked through the class name of the next
 * started activity, the signed-in user, and values read back with App.get and App.count.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs: launch (`first`), sign in with phone and code, register a new user (StartActivity). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Tests expect that typing the ten digits 9171234567 signs in as this number, so App.user and
     * App.signIn seed and look up the same user that the UI reaches.
     */
    private static final String PHONE = "+639171234567";

    @Before
    public void setUp() {
        // Runs before every test, so each test seeds everything it relies on after this call.
        App.reset();
    }

    // ---- Launch ----

    @Test
    public void launchRoutesByMaintenanceAndSignIn() {
        // With Mstat/stats at "0", the launch screen stays open on the maintenance message and
        // does not finish. With "1" it routes to StartActivity, or to EnterPin once a user exists
        // and is signed in.
        App.set("Mstat/stats", "0");
        Activity first = App.start();
        assertTrue(first instanceof first);
        assertEquals("Under maintenance. Please come back later.", App.text(first, R.id.msg));
        assertFalse(first.isFinishing());

        App.set("Mstat/stats", "1");
        assertTrue(App.start() instanceof StartActivity);

        // App.user seeds the Users record for PHONE, and App.signIn signs the number in directly,
        // so launch skips the code step.
        App.user(PHONE);
        App.signIn(PHONE);
        assertTrue(App.start() instanceof EnterPin);
    }

    // ---- Sign in ----

    @Test
    public void signInWithCodeOpensEnterPin() {
        // Seeds device "old" and evtb "1" so the asserts below can see sign-in overwrite device
        // with App.DEVICE and reset evtb to "0".
        String uid = App.user(PHONE, "device", "old", "evtb", "1");
        Activity start = App.start();
        // With Mstat/name left as seeded, the screen reports the latest version. The next test
        // sets another name to get the download prompt instead.
        assertEquals("v2023.2", App.text(start, R.id.vsn));
        assertEquals("Latest version.", App.text(start, R.id.vsnmsg));

        String code = sendCode(start, "9171234567");
        assertEquals("Verify with OTP.", App.text(start, R.id.msg));
        assertEquals(View.VISIBLE, start.findViewById(R.id.votp).getVisibility());
        enterCode(start, code);

        assertEquals(EnterPin.class.getName(), nextStarted());
        // FirebaseAuth derives the uid from the number as "u" plus eight digits from its hashCode,
        // so it equals the uid App.user returned for the same number.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(App.DEVICE, App.get("Users/" + uid + "/device"));
        assertEquals("0", App.get("Users/" + uid + "/evtb"));
    }

    @Test
    public void versionLineAndNumberAndCodeChecks() {
        App.set("Mstat/name", "v2024.1");
        Activity start = App.start();
        TextView vsnmsg = start.findViewById(R.id.vsnmsg);
        assertEquals("Old version. Tap to Download latest version", vsnmsg.getText().toString());
        // Tapping the old-version line starts a VIEW intent for the download address, which is
        // read from the application's started-activity queue.
        vsnmsg.performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/download", web.getDataString());

        EditText cpn = start.findViewById(R.id.cpn);
        View send = start.findViewById(R.id.button);
        // The number field refuses a leading 0, so typing "0" leaves it empty.
        cpn.setText("0");
        assertEquals("", cpn.getText().toString());
        // Nine digits keep Send disabled, while sendCode asserts that ten digits enable it.
        cpn.setText("917123456");
        assertFalse(send.isEnabled());

        String code = sendCode(start, "9171234567");
        View verify = start.findViewById(R.id.verify);
        ((EditText) start.findViewById(R.id.otp)).setText(code.substring(0, 5));
        // Five of the six code digits leave Verify disabled.
        assertFalse(verify.isEnabled());
        // The random code can itself be 000000, so this picks whichever of the two fixed codes is
        // sure to differ from it.
        String wrong = code.equals("000000") ? "111111" : "000000";
        enterCode(start, wrong);
        assertEquals("Verification failed.", App.text(start, R.id.msg));
        // A wrong code makes signInWithCredential fail, so nobody is signed in and no screen is
        // started.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted());
    }

    @Test
    public void signInRoutesExistingUserByPickAndAttempts() {
        // BackOffice answers only tap values that don't start with "1", so the seeded "1pin"
        // survives until sign-in reads it. Sign-in then routes to PickGame and writes tap back to
        // "0".
        String uid = App.user(PHONE, "spick", "1", "tap", "1pin", "device", "old");
        assertEquals(PickGame.class.getName(), signInThroughUi());
        assertEquals("0", App.get("Users/" + uid + "/tap"));
        assertEquals(App.DEVICE, App.get("Users/" + uid + "/device"));

        // Two attempts lead to EnterPin, three or five to ForgotPin, and six to Blocked.
        String[][] cases = {{"2", EnterPin.class.getName()}, {"3", ForgotPin.class.getName()},
                {"5", ForgotPin.class.getName()}, {"6", Blocked.class.getName()}};
        for (String[] c : cases) {
            // Re-seeding the same PHONE gives the same uid, so the uid from the first call still
            // addresses this record.
            App.user(PHONE, "attempts", c[0], "device", "old", "evtb", "1");
            assertEquals("attempts " + c[0], c[1], signInThroughUi());
            boolean enterPin = c[1].equals(EnterPin.class.getName());
            // Only the EnterPin route rewrites device and resets evtb; the other routes leave the
            // seeded "old" and "1".
            assertEquals(c[0], enterPin ? App.DEVICE : "old", App.get("Users/" + uid + "/device"));
            assertEquals(c[0], enterPin ? "0" : "1", App.get("Users/" + uid + "/evtb"));
        }
    }

    // ---- Register ----

    @Test
    public void newUserRegistersAndLandsOnHome() {
        // A number with no user record makes verification open the registration dialog instead of
        // a new screen. getLatestDialog picks up that dialog.
        Activity start = App.start();
        enterCode(start, sendCode(start, "9171234567"));
        Dialog reg = ShadowDialog.getLatestDialog();
        assertTrue(reg.isShowing());
        assertEquals(PHONE, App.text(reg.findViewById(R.id.num)));

        type(reg, R.id.etGname, "JUAN");
        type(reg, R.id.etMname, "SANTOS");
        type(reg, R.id.etSname, "CRUZ");
        type(reg, R.id.etAka, "juan");
        reg.findViewById(R.id.bdate).performClick();
        // The month counts from 0, so 4 is shown as 5 in the field.
        pickDate(1990, 4, 17);
        assertEquals("17 - 5 - 1990", App.text(reg.findViewById(R.id.bdate)));
        type(reg, R.id.etPin, "1234");
        type(reg, R.id.etRpin, "1234");
        answerQuestions(reg);
        View entr = reg.findViewById(R.id.entr);
        // ENTER stays disabled until the privacy box is checked, even with every other field
        // filled.
        assertFalse(entr.isEnabled());
        ((CheckBox) reg.findViewById(R.id.cbPrvcy)).setChecked(true);
        assertTrue(entr.isEnabled());
        entr.performClick();
        // Runs the queued looper work so that the sign-in and the writes finish before they are
        // read back.
        App.idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String u = "Users/" + uid + "/";
        String[] keys = {"uid", "phone", "name", "middle", "mi", "last", "suffix", "aka", "bdate", "byear", "pin",
                "q1", "a1", "q2", "a2", "q3", "a3", "attempts", "cpin", "bal", "pick", "spick", "tap", "stat", "snd",
                "rcvr", "co", "pcom", "namcom", "comnum", "addcom", "totwin", "sidwin", "wintit", "ddwin", "mb",
                "device", "madEvt", "act", "cp", "evtb", "agntf", "agntw", "agnt"};
        // 44 keys. A count equal to keys.length rules out extra children, and the loop rules out
        // missing ones.
        assertEquals(keys.length, App.count("Users/" + uid));
        for (String k : keys) assertNotNull(k, App.get(u + k));
        assertEquals(PHONE, App.get(u + "phone"));
        assertEquals("JUAN", App.get(u + "name"));
        // The middle name typed into etMname is saved under mi.
        assertEquals("SANTOS", App.get(u + "mi"));
        assertEquals("1990", App.get(u + "byear"));
        assertEquals("Father's middle name", App.get(u + "q1"));
        // The answer typed as "Rex" is stored lowercased. The next test types "Rex " with a
        // trailing space and gets the same "rex".
        assertEquals("rex", App.get(u + "a1"));
        assertEquals("First school", App.get(u + "q3"));
        assertEquals("1234", App.get(u + "pin"));
        assertEquals(App.DEVICE, App.get(u + "device"));
        assertEquals("1", App.get(u + "agntf"));

        // With Mstat/nurwrd left as seeded, registration files exactly one gift request. The next
        // test sets nurwrd to "0" and expects none.
        List<DataSnapshot> gifts = children("Cashf/reqs");
        assertEquals(1, gifts.size());
        DataSnapshot gift = gifts.get(0);
        assertEquals("50", gift.child("ci").getValue(String.class));
        assertEquals("Gift", gift.child("tit").getValue(String.class));
        assertEquals("pending", gift.child("stat").getValue(String.class));
        assertEquals(uid, gift.child("userid").getValue(String.class));
        assertEquals("p", gift.child(uid).getValue(String.class));
        // The name is built as last name, comma, first name, then two spaces before the middle
        // name.
        assertEquals("CRUZ, JUAN  SANTOS", gift.child("user").getValue(String.class));
        // The request key ends with "ci" followed by the full phone number.
        assertTrue(gift.child("rid").getValue(String.class).endsWith("ci" + PHONE));

        assertTrue(App.next() instanceof MainActivity);
    }

    @Test
    public void registerChecksEachFieldAndGivesNoGiftWhenRewardIsZero() {
        // A reward of "0" means no gift request is filed, which the test checks at its end.
        App.set("Mstat/nurwrd", "0");
        Activity start = App.start();
        enterCode(start, sendCode(start, "9171234567"));
        Dialog reg = ShadowDialog.getLatestDialog();
        ((CheckBox) reg.findViewById(R.id.cbPrvcy)).setChecked(true);

        // Each ENTER stops at the first invalid field and sets an error on it, in form order:
        // first name, last name, alias, birthdate, PIN, re-entered PIN, then each question.
        assertEquals("Please enter your first name.", enter(reg, R.id.etGname));
        type(reg, R.id.etGname, "JUAN");
        assertEquals("Please enter your last name.", enter(reg, R.id.etSname));
        type(reg, R.id.etSname, "CRUZ");
        assertEquals("Please enter alias.", enter(reg, R.id.etAka));
        type(reg, R.id.etAka, "juan");

        // The birthdate has no EditText error. Its problems come as an alert instead, so enter
        // gets 0 and okay reads the alert.
        enter(reg, 0);
        okay("Please enter your birthdate.");
        // A birth year eleven years back is refused as an age that is not allowed.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) - 11, 0, 1);
        enter(reg, 0);
        okay("Age/ birthdate not allowed. Please enter appropriate birthdate.");
        // After OKAY the date picker is again the latest showing dialog, so a date can be picked
        // without tapping the field.
        pickDate(1990, 0, 1);

        type(reg, R.id.etPin, "123");
        assertEquals("Please enter 4-digit PIN.", enter(reg, R.id.etPin));
        type(reg, R.id.etPin, "1234");
        assertEquals("Please re-enter 4-digit PIN.", enter(reg, R.id.etRpin));
        type(reg, R.id.etRpin, "1243");
        assertEquals("Re-entered PIN did not match with the entered PIN.", enter(reg, R.id.etRpin));
        type(reg, R.id.etRpin, "1234");

        // Each question's spinner leaves out those chosen before it; each answer enables the next spinner.
        Spinner q2 = reg.findViewById(R.id.spnq2), q3 = reg.findViewById(R.id.spnq3);
        // Choosing question 1 doesn't enable the next spinner; only typing its answer does.
        select(reg, R.id.spnq1, 1);
        assertFalse(q2.isEnabled());
        assertEquals("Please set security question 1.", enter(reg, R.id.ans1));
        // The missing-answer error shows both on the field and as a toast.
        assertEquals("Please set security question 1.", App.toast());
        type(reg, R.id.ans1, "Rex ");
        assertTrue(q2.isEnabled());
        assertFalse(items(q2).contains("Father's middle name"));
        // Dropping question 1's choice leaves 15 items, and q3 drops two choices to leave 14.
        assertEquals(15, q2.getCount());
        select(reg, R.id.spnq2, 1);
        assertEquals("Please set security question 2.", enter(reg, R.id.ans2));
        type(reg, R.id.ans2, "Ana");
        assertTrue(q3.isEnabled());
        assertFalse(items(q3).contains("Father's middle name"));
        assertFalse(items(q3).contains("Mother's maiden middle name"));
        assertEquals(14, q3.getCount());
        select(reg, R.id.spnq3, 2);
        assertEquals("Please set security question 3.", enter(reg, R.id.ans3));
        type(reg, R.id.ans3, "Hill");
        // With every field valid, ENTER registers the user and starts MainActivity.
        enter(reg, 0);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("rex", App.get("Users/" + uid + "/a1"));
        assertEquals("1990", App.get("Users/" + uid + "/byear"));
        // No gift request is filed because the reward is zero.
        assertEquals(0, App.count("Cashf/reqs"));
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void cancelRegistrationSignsOut() {
        Activity start = App.start();
        enterCode(start, sendCode(start, "9171234567"));
        Dialog reg = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and signs out without writing a record. Signing PHONE in
        // directly afterwards finds no uid under its path.
        reg.findViewById(R.id.cncl).performClick();
        App.idle();
        assertFalse(reg.isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(App.get("Users/" + App.signIn(PHONE) + "/uid"));
    }

    // ---- helpers ----

    /** Types the number, taps Send, reads the code from the log and waits out the 10 s timeout. */
    private static String sendCode(Activity start, String number) {
        ((EditText) start.findViewById(R.id.cpn)).setText(number);
        // Ten digits are the length that enables Send.
        assertTrue(start.findViewById(R.id.button).isEnabled());
        App.click(start, R.id.button);
        assertEquals("Verifying...", App.text(start, R.id.msg));
        // The log message ends with ": " and the code, so the last six characters of the latest
        // entry under this tag are the code.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        String msg = logs.get(logs.size() - 1).msg;
        // Advances the looper by the 10-second timeout so the delayed onCodeAutoRetrievalTimeOut
        // runs now and not during a later step.
        App.idleFor(10_000);
        return msg.substring(msg.length() - 6);
    }

    private static void enterCode(Activity start, String code) {
        ((EditText) start.findViewById(R.id.otp)).setText(code);
        assertTrue(start.findViewById(R.id.verify).isEnabled());
        App.click(start, R.id.verify);
    }

    /** Signs PHONE in through a fresh sign-in screen and gives the class name of the screen it opens. */
    private static String signInThroughUi() {
        // Signing out first keeps the fresh screen from routing straight past sign-in for a user
        // left signed in by an earlier case.
        FirebaseAuth.getInstance().signOut();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        App.idle();
        enterCode(start, sendCode(start, "9171234567"));
        return nextStarted();
    }

    private static String nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call takes the next intent off the application's queue and returns null when
        // nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
        App.idle();
    }

    private static void select(Dialog d, int id, int position) {
        ((Spinner) d.findViewById(id)).setSelection(position);
        // Advances the looper 100 ms after selecting, so delayed work queued by the selection runs
        // before the next step.
        App.idleFor(100);
    }

    /**
     * Picks position 1 for question 1, position 1 of question 2's shortened list and position 2 of
     * question 3's list. Each answer is typed before the next spinner is used, because only the
     * answer enables it.
     */
    private static void answerQuestions(Dialog reg) {
        select(reg, R.id.spnq1, 1);
        type(reg, R.id.ans1, "Rex");
        select(reg, R.id.spnq2, 1);
        type(reg, R.id.ans2, "Ana");
        select(reg, R.id.spnq3, 2);
        type(reg, R.id.ans3, "Hill");
    }

    private static List<String> items(Spinner s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) out.add(s.getItemAtPosition(i).toString());
        return out;
    }

    /** Taps ENTER and gives the error the field with errorId shows (null when errorId is 0). */
    private static String enter(Dialog reg, int errorId) {
        reg.findViewById(R.id.entr).performClick();
        App.idle();
        // An errorId of 0 means there is no field error to read, as for birthdate alerts or a
        // valid submission.
        if (errorId == 0) return null;
        CharSequence error = ((EditText) reg.findViewById(errorId)).getError();
        return error == null ? null : error.toString();
    }

    /** Checks the latest alert's message and taps OKAY. */
    private static void okay(String message) {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, App.text(alert.findViewById(android.R.id.message)));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    /** Sets the date in the showing date picker (month from 0) and taps OK. */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dpd.isShowing());
        dpd.updateDate(year, month, day);
        dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    private static List<DataSnapshot> children(String path) {
        List<DataSnapshot> out = new ArrayList<>();
        // The listener copies each child of the tree as it stands, and idle runs any queued
        // callback before the list is returned.
        App.ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot c : snapshot.getChildren()) out.add(c);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        App.idle();
        return out;
    }

    // ---- Retry and the privacy link ----

    @Test
    public void failedVerificationAndCancelledRegistrationLetTheNumberBeSentAgain() {
        Activity start = App.start();
        EditText cpn = start.findViewById(R.id.cpn);
        View send = start.findViewById(R.id.button);
        // The "x" keeps the number out of the provider's form of "+" and 11 to 15 digits, so
        // onVerificationFailed fires and both the field and Send are enabled again.
        cpn.setText("91712345x7");
        App.click(start, R.id.button);
        assertEquals("Verification failed.", App.text(start, R.id.msg));
        assertTrue(cpn.isEnabled());
        assertTrue(send.isEnabled());

        enterCode(start, sendCode(start, "9171234567"));
        // Cancelling the registration dialog signs out and must also re-enable the number field
        // and Send.
        ShadowDialog.getLatestDialog().findViewById(R.id.cncl).performClick();
        App.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(cpn.isEnabled());
        assertTrue(send.isEnabled());
    }

    @Test
    public void privacyLinkKeepsTheRegistrationForm() {
        Activity start = App.start();
        enterCode(start, sendCode(start, "9171234567"));
        Dialog reg = ShadowDialog.getLatestDialog();
        type(reg, R.id.etGname, "JUAN");
        TextView link = reg.findViewById(R.id.tvPrvcy);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        App.idle();
        assertEquals("http://privacy.example/data-privacy-policy/",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Opening the policy must neither finish the sign-in screen nor close the dialog, and text
        // already typed must stay in place.
        assertFalse(start.isFinishing());
        assertTrue(reg.isShowing());
        assertEquals("JUAN", App.text(reg.findViewById(R.id.etGname)));
    }
}
