/*
 * Lets a signed-in user set a new PIN by answering identity and security questions stored under
 * their record in the Users node of the Firebase Realtime Database. onCreate binds the views and
 * attaches two lasting listeners. One watches the Mstat node and sends the user to the first
 * screen when its stats value is "0". The other watches the user's record, fills in the questions,
 * phone number and attempt labels, and sends the user to the Blocked screen once the stored count
 * is above 5. The Enter button reads the record once and checks the last name, the birth year and
 * at least two answers. It then either opens a PIN reset dialog or writes back an attempt count
 * raised by one, which the lasting user listener reacts to; a successful reset stores the new PIN,
 * sets attempts to "0" and opens the main screen, and onDestroy detaches both lasting listeners.
 */
package com.melmenex.metto;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.Model.VsnModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

/**
 * Activity whose state is view references and Firebase handles set up in onCreate; between taps,
 * the only input kept is the text in the EditTexts.
 */
public class ForgotPin extends AppCompatActivity {

    /**
     * cls signs out and returns to the start screen; entr runs the answer check against the
     * freshly read record.
     */
    Button cls, entr;
    /**
     * num shows the stored phone number; ats and atsl together form the failed-attempt line and
     * msg holds the warning, and all three are blanked when the stored count is exactly "3".
     */
    TextView num, ats, atsl, msg;
    /**
     * Top-level Mstat node, watched for the whole life of the activity so a change can force the
     * user off this screen at any moment.
     */
    DatabaseReference mstat;
    /**
     * Inputs compared against the user's record: etSname against the last name, etAge against the
     * birth year, and ans1 to ans3 against A1 to A3 in that order.
     */
    EditText etSname, etAge, ans1, ans2, ans3;
    /**
     * Labels filled with the stored question texts so each answer field shows what it asks.
     */
    TextView q1, q2, q3;
    /**
     * Users node; every read and write in this activity goes to the child keyed by the current
     * user's UID.
     */
    DatabaseReference users;
    /**
     * Captured once in onCreate and dereferenced later without a fresh check, so the activity must
     * only be opened while a user is signed in.
     */
    FirebaseUser fuser;
    /**
     * Kept so onDestroy can detach exactly the listeners added in onCreate; otherwise they would
     * keep firing and could start activities after this one has finished.
     */
    ValueEventListener mstatL, userL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below, because each view is used without a
        // null check.
        setContentView(R.layout.activity_forgot_pin);
        cls = findViewById(R.id.cls);
        entr = findViewById(R.id.entr);
        etAge = findViewById(R.id.etAge);
        etSname = findViewById(R.id.etSname);
        ans1 = findViewById(R.id.ans1);
        ans2 = findViewById(R.id.ans2);
        ans3 = findViewById(R.id.ans3);
        q1 = findViewById(R.id.q1);
        q2 = findViewById(R.id.q2);
        q3 = findViewById(R.id.q3);
        num = findViewById(R.id.num);
        msg = findViewById(R.id.msg);
        ats = findViewById(R.id.ats);
        atsl = findViewById(R.id.atsl);

        // The listener added here gets the current value first and is called again on every later
        // change to Mstat.
        mstat = FirebaseDatabase.getInstance().getReference("Mstat");
        // addValueEventListener returns the listener it was given, which is stored so it can be
        // removed in onDestroy.
        mstatL = mstat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The node is mapped into VsnModel and used without a null check, so Mstat must
                // exist with a stats field.
                VsnModel vsnModel = snapshot.getValue(VsnModel.class);
                // contentEquals is an exact, case-sensitive match: only the text "0" triggers the
                // redirect, and any other value leaves the user on this screen.
                if (vsnModel.getStats().contentEquals("0")) {
                    Intent i = new Intent(ForgotPin.this, first.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back can't
                    // return to this screen after the redirect.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }

            // Read errors are ignored, so when the read fails the redirect never happens and the
            // screen stays usable.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        // The UID from this user selects the record for every later read and write.
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        users = FirebaseDatabase.getInstance().getReference("Users");
        // Lasting listener on the user's own record; it runs again whenever any field changes,
        // including the attempts value that the Enter handler writes below.
        userL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The snapshot is mapped into UserModel and read without a null check, so the
                // record must exist with question, phone and attempts fields.
                UserModel userModel = snapshot.getValue(UserModel.class);
                q1.setText(userModel.getQ1());
                q2.setText(userModel.getQ2());
                q3.setText(userModel.getQ3());
                num.setText(userModel.getPhone());
                // attempts is stored as text and parsed here; a value that isn't a whole number
                // makes parseInt throw NumberFormatException.
                int df = Integer.parseInt(userModel.getAttempts());

                // Compared as a string: only the exact text "3" hides the attempt line and
                // warning, and every other value takes the else branch.
                if (userModel.getAttempts().contentEquals("3")){
                    ats.setText("");
                    atsl.setText("");
                    msg.setText("");
                }else {
                    // The label shows the stored count minus 3: a stored 4 reads "1 of 3 failed
                    // attempt/s.", a 5 reads "2 of 3", and a 6 reads "3 of 3".
                    int ds = df - 3;
                    ats.setText(String.valueOf(ds));
                    atsl.setText(" of 3 failed attempt/s.");
                    msg.setText("This account will be blocked after three failed attempts.");
                    // Because this check lives in the lasting listener, it runs both when the
                    // screen opens and right after a failed Enter writes a new count; for example,
                    // a write of "6" makes df 6, which passes df > 5.
                    if (df > 5) {
                        // The inputs are disabled first so no text can be changed while the
                        // delayed redirect below is pending.
                        etAge.setEnabled(false);
                        etSname.setEnabled(false);
                        ans1.setEnabled(false);
                        ans2.setEnabled(false);
                        ans3.setEnabled(false);
                        // A Handler made this way is tied to the current thread's looper; Firebase
                        // delivers these callbacks on the main thread, so the runnable runs on the
                        // UI thread.
                        Handler handler = new Handler();
                        // The 1500 ms delay lets the user see the final attempt line before the
                        // Blocked screen replaces everything.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Intent i = new Intent(ForgotPin.this, Blocked.class);
                                // The back stack is cleared, so a blocked user can't get back here
                                // with Back.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            }
                        }, 1500);
                    }
                }

            }

            // Read errors are ignored; the question and attempt labels then keep whatever the
            // layout set.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Close button: leaves the recovery flow entirely rather than going back one screen.
        cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out happens before navigation, so StartActivity opens with no current
                // user.
                FirebaseAuth.getInstance().signOut();
                Intent i = new Intent(ForgotPin.this, StartActivity.class);
                // The back stack is cleared, so Back from the start screen can't reopen this
                // signed-out screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        // Enter button: all checks run inside the single read below, so each tap compares against
        // the record as it is at that moment.
        entr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-value read gets the latest record at tap time, so the attempt count is
                // based on fresh data. Such a listener detaches itself after one callback.
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Same mapping as the lasting listener; the record must still exist when
                        // Enter is tapped.
                        UserModel userModel = snapshot.getValue(UserModel.class);
                        // The raised count is worked out up front but written only on a mismatch
                        // path; empty-field paths return without changing the stored count. For
                        // example, a stored "4" gives attempts 5.
                        int attempts = 1 + Integer.parseInt(userModel.getAttempts());

                        // Last name is checked for emptiness first; until it is filled nothing
                        // else is examined, and no attempt is counted.
                        if (etSname.getText().toString().trim().isEmpty()){
                            // setError shows the message on the field itself, and requestFocus
                            // moves the cursor there.
                            etSname.setError("Please enter your last name.");
                            etSname.requestFocus();
                        }else {
                            // The birth year is required next; blank or spaces-only input stops
                            // here without touching the count.
                            if (etAge.getText().toString().trim().isEmpty()){
                                etAge.setError("Please enter your birth year.");
                                etAge.requestFocus();
                            }else {

                                // The nested checks branch on which answers are filled. When ans1
                                // is blank, both ans2 and ans3 must be filled; otherwise only a
                                // notice dialog is shown and no attempt is counted.
                                if (ans1.getText().toString().trim().isEmpty()){
                                    if (ans2.getText().toString().trim().isEmpty()){
                                        if (ans3.getText().toString().trim().isEmpty()){
                                            // Reached when all three answers are blank; the notice
                                            // carries the two-answer rule.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPin.this);
                                            builder.setMessage("Please answer at least 2 security questions.");
                                            // Html.fromHtml tints the button label grey; the
                                            // button only closes the notice and the typed name and
                                            // year stay in place.
                                            builder.setNegativeButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }else {
                                            // Reached when ans1 and ans2 are blank and only ans3
                                            // is filled: one answer is not enough.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPin.this);
                                            builder.setMessage("Please answer at least 2 security questions.");
                                            builder.setNegativeButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }
                                    }else {
                                        // ans1 is blank and ans2 is filled, so ans3 is still
                                        // needed to reach two answers.
                                        if (ans3.getText().toString().trim().isEmpty()){
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPin.this);
                                            builder.setMessage("Please answer at least 2 security questions.");
                                            builder.setNegativeButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }else {
                                            // Path using answers 2 and 3. The last name is
                                            // compared with both sides trimmed and lowercased, so
                                            // a stored "Cruz" matches the input " cruz ".
                                            if (userModel.getLast().toLowerCase().trim().contentEquals(etSname.getText().toString().toLowerCase().trim())){
                                                // The birth year is matched exactly; only the input
                                                // is trimmed, and the stored string is used as it
                                                // is.
                                                if (userModel.getByear().contentEquals(etAge.getText().toString().trim())){
                                                    // Second answer, compared without case and ignoring
                                                    // surrounding spaces on both sides.
                                                    if (userModel.getA2().toLowerCase().trim().contentEquals(ans2.getText().toString().trim().toLowerCase())){
                                                        // Third answer, same comparison; passing this opens
                                                        // the PIN reset dialog.
                                                        if (userModel.getA3().toLowerCase().trim().contentEquals(ans3.getText().toString().toLowerCase().trim())){
                                                            // The form is cleared before the dialog appears, so
                                                            // cancelling it leaves an empty form and the answers
                                                            // are no longer on screen.
                                                            etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(ForgotPin.this);
                                                            LayoutInflater inflater = LayoutInflater.from(ForgotPin.this);
                                                            // Inflated with a null parent because the
                                                            // AlertDialog supplies its own container for the
                                                            // view.
                                                            View view6 = inflater.inflate(R.layout.reset_pinf, null);
                                                            final Button cncl = view6.findViewById(R.id.cncl);
                                                            final Button enter2 = view6.findViewById(R.id.entr);
                                                            final EditText pin2 = view6.findViewById(R.id.etPin);
                                                            final EditText rpin = view6.findViewById(R.id.etRpin);
                                                            // This local num shadows the field of the same name;
                                                            // it is the dialog's own label for the phone number.
                                                            final TextView num = view6.findViewById(R.id.num);
                                                            num.setText(userModel.getPhone());
                                                            builder2.setView(view6);
                                                            // The dialog is created and shown before the button
                                                            // listeners are attached; the listeners still work
                                                            // because they are set on the views inside it.
                                                            final AlertDialog dialog = builder2.create();
                                                            dialog.show();
                                                            // Cancel only closes the dialog: nothing is written
                                                            // and the count is unchanged, so the user can fill
                                                            // the form again.
                                                            cncl.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            enter2.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Only a minimum length is checked in this code:
                                                                    // "12" is rejected, while "1234" passes on to the
                                                                    // confirmation check.
                                                                    if (pin2.getText().toString().length() < 4){
                                                                        pin2.setError("Please enter new 4-digit PIN.");
                                                                        pin2.requestFocus();
                                                                    }else {
                                                                        // The confirmation must equal the new PIN character
                                                                        // for character; a mismatch keeps the dialog open
                                                                        // with an error on the second field.
                                                                        if (rpin.getText().toString().contentEquals(pin2.getText().toString())){
                                                                            // The new PIN is written before the count is reset.
                                                                            // Neither write has a completion listener, so
                                                                            // navigation goes ahead without waiting for the
                                                                            // server.
                                                                            users.child(fuser.getUid()).child("pin").setValue(pin2.getText().toString());
                                                                            // The count is reset as the text "0", matching how
                                                                            // it is later parsed with parseInt.
                                                                            users.child(fuser.getUid()).child("attempts").setValue("0");
                                                                            // The back stack is cleared, so neither this screen
                                                                            // nor the dialog can be reached with Back after the
                                                                            // reset.
                                                                            Intent i = new Intent(ForgotPin.this, MainActivity.class);
                                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                            startActivity(i);
                                                                            finish();
                                                                        }else {
                                                                            // The dialog stays open with both fields as typed,
                                                                            // so only the confirmation needs retyping.
                                                                            rpin.setError("Please re-enter the 4-digit pin correctly.");
                                                                            rpin.requestFocus();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }else {
                                                            // A wrong third answer on the 2-and-3 path. The form
                                                            // is cleared and the raised count written; the
                                                            // lasting listener then redraws the attempt line and
                                                            // blocks the user if the new value is above 5. For
                                                            // example, a stored 5 writes "6", which leads to the
                                                            // Blocked screen.
                                                            etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                            etSname.requestFocus();
                                                            UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                            users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                        }
                                                    }else {
                                                        // A wrong second answer fails at once; the third
                                                        // answer is not compared on this path.
                                                        etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                        etSname.requestFocus();
                                                        UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                        users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                    }
                                                }else {
                                                    // A birth year mismatch counts as a failed attempt,
                                                    // just like a wrong answer.
                                                    etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                    etSname.requestFocus();
                                                    UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                    users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                }
                                            }else {
                                                // The last name is checked before anything else, so
                                                // a wrong name fails before any answer is compared.
                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                etSname.requestFocus();
                                                UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                            }
                                        }
                                    }
                                }else {
                                    // ans1 is filled and ans2 is blank, so ans3 must be filled to
                                    // reach two answers.
                                    if (ans2.getText().toString().trim().isEmpty()){
                                        if (ans3.getText().toString().trim().isEmpty()){
                                            // Only ans1 is filled: the notice is shown and no
                                            // attempt is counted.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPin.this);
                                            builder.setMessage("Please answer at least 2 security questions.");
                                            builder.setNegativeButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }else {
                                            // Path using answers 1 and 3, checked in the order
                                            // name, year, A1, A3; the first mismatch decides the
                                            // failure.
                                            if (userModel.getLast().toLowerCase().trim().contentEquals(etSname.getText().toString().toLowerCase().trim())){
                                                if (userModel.getByear().contentEquals(etAge.getText().toString().trim())){
                                                    // First answer, compared without case; trimming and
                                                    // lowercasing the input in either order give the
                                                    // same text.
                                                    if (userModel.getA1().toLowerCase().trim().contentEquals(ans1.getText().toString().trim().toLowerCase())){
                                                        // Third answer; with A1 already matched, this second
                                                        // match meets the two-answer rule.
                                                        if (userModel.getA3().toLowerCase().trim().contentEquals(ans3.getText().toString().toLowerCase().trim())){
                                                            // Same reset flow as the 2-and-3 path: the form is
                                                            // cleared, then the dialog opens with the stored
                                                            // phone number.
                                                            etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(ForgotPin.this);
                                                            LayoutInflater inflater = LayoutInflater.from(ForgotPin.this);
                                                            View view6 = inflater.inflate(R.layout.reset_pinf, null);
                                                            final Button cncl = view6.findViewById(R.id.cncl);
                                                            final Button enter2 = view6.findViewById(R.id.entr);
                                                            final EditText pin2 = view6.findViewById(R.id.etPin);
                                                            final EditText rpin = view6.findViewById(R.id.etRpin);
                                                            final TextView num = view6.findViewById(R.id.num);
                                                            num.setText(userModel.getPhone());
                                                            builder2.setView(view6);
                                                            final AlertDialog dialog = builder2.create();
                                                            dialog.show();
                                                            // Dismissing writes nothing, so backing out of the
                                                            // dialog does not cost an attempt.
                                                            cncl.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            enter2.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The same minimum-length check applies here: fewer
                                                                    // than 4 characters keeps the dialog open.
                                                                    if (pin2.getText().toString().length() < 4){
                                                                        pin2.setError("Please enter new 4-digit PIN.");
                                                                        pin2.requestFocus();
                                                                    }else {
                                                                        // The exact-match confirmation is needed before
                                                                        // anything is written.
                                                                        if (rpin.getText().toString().contentEquals(pin2.getText().toString())){
                                                                            // The record's pin field is overwritten with the new
                                                                            // value.
                                                                            users.child(fuser.getUid()).child("pin").setValue(pin2.getText().toString());
                                                                            // Resetting the count also changes what the lasting
                                                                            // listener shows, since it fires on this write.
                                                                            users.child(fuser.getUid()).child("attempts").setValue("0");
                                                                            // Leaves for the main screen with a cleared back
                                                                            // stack once both writes are sent.
                                                                            Intent i = new Intent(ForgotPin.this, MainActivity.class);
                                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                            startActivity(i);
                                                                            finish();
                                                                        }else {
                                                                            // Only the confirmation field gets the error; the
                                                                            // new PIN stays as typed.
                                                                            rpin.setError("Please re-enter the 4-digit pin correctly.");
                                                                            rpin.requestFocus();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }else {
                                                            // A wrong third answer on the 1-and-3 path is
                                                            // counted as a failed attempt.
                                                            etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                            etSname.requestFocus();
                                                            UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                            users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                        }
                                                    }else {
                                                        // A wrong first answer fails before the third is
                                                        // compared.
                                                        etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                        etSname.requestFocus();
                                                        UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                        users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                    }
                                                }else {
                                                    // A year mismatch on this path is also counted.
                                                    etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                    etSname.requestFocus();
                                                    UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                    users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                }
                                            }else {
                                                // A name mismatch on this path is counted before any
                                                // answer is looked at.
                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                etSname.requestFocus();
                                                UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                            }
                                        }
                                    }else {
                                        // ans1 and ans2 are filled and ans3 looks blank, so this
                                        // path uses A1 and A2. This check has no trim, so an ans3
                                        // of only spaces counts as filled and goes to the
                                        // all-three branch below.
                                        if (ans3.getText().toString().isEmpty()){
                                            // Name check for the 1-and-2 path, with the same case
                                            // and space handling as the other paths.
                                            if (userModel.getLast().toLowerCase().trim().contentEquals(etSname.getText().toString().toLowerCase().trim())){
                                                // Year check, exact against the trimmed input.
                                                if (userModel.getByear().contentEquals(etAge.getText().toString().trim())){
                                                    if (userModel.getA1().toLowerCase().trim().contentEquals(ans1.getText().toString().trim().toLowerCase())){
                                                        // Second answer; with A1 already matched, it
                                                        // completes the two required answers.
                                                        if (userModel.getA2().toLowerCase().trim().contentEquals(ans2.getText().toString().toLowerCase().trim())){
                                                            // The form is cleared before the reset dialog, as on
                                                            // the other success paths.
                                                            etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(ForgotPin.this);
                                                            LayoutInflater inflater = LayoutInflater.from(ForgotPin.this);
                                                            View view6 = inflater.inflate(R.layout.reset_pinf, null);
                                                            final Button cncl = view6.findViewById(R.id.cncl);
                                                            final Button enter2 = view6.findViewById(R.id.entr);
                                                            final EditText pin2 = view6.findViewById(R.id.etPin);
                                                            final EditText rpin = view6.findViewById(R.id.etRpin);
                                                            final TextView num = view6.findViewById(R.id.num);
                                                            num.setText(userModel.getPhone());
                                                            builder2.setView(view6);
                                                            final AlertDialog dialog = builder2.create();
                                                            dialog.show();
                                                            // Cancel only closes; the form has already been
                                                            // cleared, so everything must be typed again.
                                                            cncl.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            enter2.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The same 4-character minimum applies here.
                                                                    if (pin2.getText().toString().length() < 4){
                                                                        pin2.setError("Please enter new 4-digit PIN.");
                                                                        pin2.requestFocus();
                                                                    }else {
                                                                        // The confirmation must match before the PIN is
                                                                        // saved.
                                                                        if (rpin.getText().toString().contentEquals(pin2.getText().toString())){
                                                                            // The new PIN is saved under the same UID child that
                                                                            // the lasting listener watches.
                                                                            users.child(fuser.getUid()).child("pin").setValue(pin2.getText().toString());
                                                                            users.child(fuser.getUid()).child("attempts").setValue("0");
                                                                            Intent i = new Intent(ForgotPin.this, MainActivity.class);
                                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                            startActivity(i);
                                                                            finish();
                                                                        }else {
                                                                            rpin.setError("Please re-enter the 4-digit pin correctly.");
                                                                            rpin.requestFocus();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }else {
                                                            // A wrong second answer on the 1-and-2 path costs
                                                            // one attempt.
                                                            etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                            etSname.requestFocus();
                                                            UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                            users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                        }
                                                    }else {
                                                        // A wrong first answer fails before the second is
                                                        // compared.
                                                        etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                        etSname.requestFocus();
                                                        UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                        users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                    }
                                                }else {
                                                    // A year mismatch here is counted like the others.
                                                    etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                    etSname.requestFocus();
                                                    UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                    users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                }
                                            }else {
                                                // A name mismatch here is counted like the others.
                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                etSname.requestFocus();
                                                UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                            }
                                        }else {
                                            // All three answers are filled; the name and year are
                                            // still checked first, exactly as on the other paths.
                                            if (userModel.getLast().toLowerCase().trim().contentEquals(etSname.getText().toString().toLowerCase().trim())){
                                                // Year check; only after it passes do the answer
                                                // combinations below come into play.
                                                if (userModel.getByear().contentEquals(etAge.getText().toString().trim())){
                                                    // With all three answered, any two correct answers are enough
                                                    if (userModel.getA1().toLowerCase().trim().contentEquals(ans1.getText().toString().trim().toLowerCase())){
                                                        // A1 matched, so a matching A2 is enough and A3 is
                                                        // never compared.
                                                        if (userModel.getA2().trim().toLowerCase().contentEquals(ans2.getText().toString().trim().toLowerCase())){
                                                            // Success with answers 1 and 2; the form is cleared
                                                            // and the reset dialog opens.
                                                            etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(ForgotPin.this);
                                                            LayoutInflater inflater = LayoutInflater.from(ForgotPin.this);
                                                            View view6 = inflater.inflate(R.layout.reset_pinf, null);
                                                            final Button cncl = view6.findViewById(R.id.cncl);
                                                            final Button enter2 = view6.findViewById(R.id.entr);
                                                            final EditText pin2 = view6.findViewById(R.id.etPin);
                                                            final EditText rpin = view6.findViewById(R.id.etRpin);
                                                            final TextView num = view6.findViewById(R.id.num);
                                                            num.setText(userModel.getPhone());
                                                            builder2.setView(view6);
                                                            final AlertDialog dialog = builder2.create();
                                                            dialog.show();
                                                            cncl.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            enter2.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (pin2.getText().toString().length() < 4){
                                                                        pin2.setError("Please enter new 4-digit PIN.");
                                                                        pin2.requestFocus();
                                                                    }else {
                                                                        if (rpin.getText().toString().contentEquals(pin2.getText().toString())){
                                                                            users.child(fuser.getUid()).child("pin").setValue(pin2.getText().toString());
                                                                            users.child(fuser.getUid()).child("attempts").setValue("0");
                                                                            Intent i = new Intent(ForgotPin.this, MainActivity.class);
                                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                            startActivity(i);
                                                                            finish();
                                                                        }else {
                                                                            rpin.setError("Please re-enter the 4-digit pin correctly.");
                                                                            rpin.requestFocus();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }else {
                                                            // A1 matched but A2 did not, so A3 decides: a match
                                                            // gives the second correct answer.
                                                            if (userModel.getA3().trim().toLowerCase().contentEquals(ans3.getText().toString().toLowerCase().trim())){
                                                                // Success with answers 1 and 3 despite the wrong
                                                                // second answer.
                                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                                AlertDialog.Builder builder2 = new AlertDialog.Builder(ForgotPin.this);
                                                                LayoutInflater inflater = LayoutInflater.from(ForgotPin.this);
                                                                View view6 = inflater.inflate(R.layout.reset_pinf, null);
                                                                final Button cncl = view6.findViewById(R.id.cncl);
                                                                final Button enter2 = view6.findViewById(R.id.entr);
                                                                final EditText pin2 = view6.findViewById(R.id.etPin);
                                                                final EditText rpin = view6.findViewById(R.id.etRpin);
                                                                final TextView num = view6.findViewById(R.id.num);
                                                                num.setText(userModel.getPhone());
                                                                builder2.setView(view6);
                                                                final AlertDialog dialog = builder2.create();
                                                                dialog.show();
                                                                cncl.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                                enter2.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (pin2.getText().toString().length() < 4){
                                                                            pin2.setError("Please enter new 4-digit PIN.");
                                                                            pin2.requestFocus();
                                                                        }else {
                                                                            if (rpin.getText().toString().contentEquals(pin2.getText().toString())){
                                                                                users.child(fuser.getUid()).child("pin").setValue(pin2.getText().toString());
                                                                                users.child(fuser.getUid()).child("attempts").setValue("0");
                                                                                Intent i = new Intent(ForgotPin.this, MainActivity.class);
                                                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                startActivity(i);
                                                                                finish();
                                                                            }else {
                                                                                rpin.setError("Please re-enter the 4-digit pin correctly.");
                                                                                rpin.requestFocus();
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }else {
                                                                // Only A1 matched, which is one correct answer, so
                                                                // the attempt is counted.
                                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                                etSname.requestFocus();
                                                                UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                                users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                            }
                                                        }
                                                    }else {
                                                        // A1 did not match, so both A2 and A3 must match for
                                                        // the two-answer rule.
                                                        if (userModel.getA2().toLowerCase().trim().contentEquals(ans2.getText().toString().trim().toLowerCase())){
                                                            // With A2 matched, A3 must match too.
                                                            if (userModel.getA3().toLowerCase().trim().contentEquals(ans3.getText().toString().toLowerCase().trim())){
                                                                // Success with answers 2 and 3 while the first
                                                                // answer is wrong.
                                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                                AlertDialog.Builder builder2 = new AlertDialog.Builder(ForgotPin.this);
                                                                LayoutInflater inflater = LayoutInflater.from(ForgotPin.this);
                                                                View view6 = inflater.inflate(R.layout.reset_pinf, null);
                                                                final Button cncl = view6.findViewById(R.id.cncl);
                                                                final Button enter2 = view6.findViewById(R.id.entr);
                                                                final EditText pin2 = view6.findViewById(R.id.etPin);
                                                                final EditText rpin = view6.findViewById(R.id.etRpin);
                                                                final TextView num = view6.findViewById(R.id.num);
                                                                num.setText(userModel.getPhone());
                                                                builder2.setView(view6);
                                                                final AlertDialog dialog = builder2.create();
                                                                dialog.show();
                                                                cncl.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                                enter2.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (pin2.getText().toString().length() < 4){
                                                                            pin2.setError("Please enter new 4-digit PIN.");
                                                                            pin2.requestFocus();
                                                                        }else {
                                                                            if (rpin.getText().toString().contentEquals(pin2.getText().toString())){
                                                                                users.child(fuser.getUid()).child("pin").setValue(pin2.getText().toString());
                                                                                users.child(fuser.getUid()).child("attempts").setValue("0");
                                                                                Intent i = new Intent(ForgotPin.this, MainActivity.class);
                                                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                startActivity(i);
                                                                                finish();
                                                                            }else {
                                                                                rpin.setError("Please re-enter the 4-digit pin correctly.");
                                                                                rpin.requestFocus();
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }else {
                                                                // Only A2 matched, which is not enough, so the
                                                                // attempt is counted.
                                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                                etSname.requestFocus();
                                                                UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                                users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                            }
                                                        }else {
                                                            // A1 and A2 both failed, so at most one answer can
                                                            // be right; both branches below do the same thing,
                                                            // and the A3 result does not change the outcome.
                                                            if (userModel.getA3().toLowerCase().trim().contentEquals(ans3.getText().toString().trim().toLowerCase())){
                                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                                etSname.requestFocus();
                                                                UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                                users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                            }else {
                                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                                etSname.requestFocus();
                                                                UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                                users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                            }
                                                        }
                                                    }
                                                }else {
                                                    // The year did not match after all three answers
                                                    // were filled, so the attempt is counted.
                                                    etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                    etSname.requestFocus();
                                                    UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                    users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                                }
                                            }else {
                                                // The name did not match after all three answers
                                                // were filled, so the attempt is counted.
                                                etSname.setText("");etAge.setText("");ans1.setText("");ans2.setText("");ans3.setText("");
                                                etSname.requestFocus();
                                                UIUtil.showKeyboard(ForgotPin.this, etSname);
                                                users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(attempts));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A failed read is ignored, so the tap has no visible effect and the count is
                    // unchanged.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        });
    }

    /**
     * Detaches the two lasting listeners; the single-value read from Enter needs no removal
     * because it has already detached itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the same listener object that was added, so only this activity's listener is
        // removed from Mstat.
        mstat.removeEventListener(mstatL);
        // Builds the child path from the fuser captured in onCreate, so the path matches the one
        // the listener was added on.
        users.child(fuser.getUid()).removeEventListener(userL);
    }
}
