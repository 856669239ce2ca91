/*
 * Runs phone sign-in: it compares a version label with the Mstat node, verifies a 10-digit local
 * number through Firebase phone authentication and signs in with the credential. The account's
 * Users entry then picks the next screen: existing users go by the spick flag and failed-attempt
 * count, while a missing entry opens a registration dialog. That dialog unlocks three security
 * questions step by step, validates the form in a fixed order, then writes the user record and,
 * when Mstat's nurwrd value is not "0", a pending cash-in request. Callbacks rely on fields set by
 * earlier steps, such as the prefix, verification id and user.
 */
package com.melmenex.metto;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melmenex.metto.Model.MstatModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.Model.VsnModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

/**
 * Every listener below is an anonymous inner class that reads and writes these fields directly, so
 * the fields carry state from one asynchronous callback to the next rather than being passed as
 * arguments.
 */
public class StartActivity extends AppCompatActivity {
    /**
     * otp takes the six-character code typed by hand after auto-retrieval times out; cpn takes the
     * local number, which can never begin with zero because of its text watcher.
     */
    EditText otp, cpn;
    Button verify, cncl, btn;
    LinearLayout votp;
    FirebaseAuth mAuth;
    ImageView nnet;
    /**
     * otpid is written by onCodeSent and read when Verify is pressed; sc is the country prefix set
     * once cpn reaches 10 characters; scpn is the trimmed number captured on tap; svsn is the
     * label compared with the server's; deviceid is written into the user record.
     */
    String otpid, scpn, sc, deviceid, svsn;

    TextView msg, vsn, vsnmsg;
    /**
     * mstat is created in onCreate and reused at registration; users is assigned after sign-in and
     * again just before the registration write; cashf is assigned only when a cash-in request is
     * written.
     */
    DatabaseReference mstat, users, cashf;
    /**
     * Set after a successful sign-in and read by the routing and registration code for the uid and
     * phone number.
     */
    FirebaseUser fuser;
    ProgressBar pb;
    /**
     * Each DatePickerDialog reads this field at the moment it is constructed, so assigning a new
     * listener affects only pickers created afterwards, not one already on screen.
     */
    DatePickerDialog.OnDateSetListener setListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The Mstat name must equal this text exactly for "Latest version." to show; any other
        // text, whether older or newer, is treated as an old version.
        svsn = "v2023.2";
        mAuth = FirebaseAuth.getInstance();
        votp = findViewById(R.id.votp);
        otp = findViewById(R.id.otp);
        verify = findViewById(R.id.verify);
        cncl = findViewById(R.id.cncl);
        cpn = findViewById(R.id.cpn);
        btn = findViewById(R.id.button);
        pb = findViewById(R.id.pb);
        msg = findViewById(R.id.msg);
        nnet = findViewById(R.id.nnet);
        vsn = findViewById(R.id.vsn);
        vsnmsg = findViewById(R.id.vsnmsg);

        vsn.setText(svsn);


        // ANDROID_ID is read once here; it is later written under "device" for returning users in
        // the spick and low-attempt branches and for every new registration.
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The send button stays disabled until the watcher below sees exactly 10 characters, so
        // initiateotp can only run with a full-length number and sc already set.
        btn.setEnabled(false);

        cpn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // A lone "0" is wiped the moment it is typed, so a number starting with 0 can't be
                // entered; typing 0 then 9 leaves just "9". Clearing the text re-enters this
                // watcher with length 0, which disables the button.
                if (cpn.getText().toString().contentEquals("0")) {
                    cpn.setText("");
                }

                // A 10-digit local number gets the +63 country code
                if (cpn.length()==10){
                    btn.setEnabled(true);
                    sc = "+63";
                }
                else {
                    // Any other length, such as 9 or 11, disables the button again; sc keeps its
                    // last value but is only read after a tap, which needs length 10 at that
                    // moment.
                    btn.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The progress bar stays hidden until the send button is tapped.
        pb.setVisibility(View.GONE);

        mstat = FirebaseDatabase.getInstance().getReference("Mstat");
        // Read once rather than listened to, so a later change to Mstat does not update the label
        // on this screen. The same node is read here as VsnModel and again at registration as
        // MstatModel.
        mstat.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                VsnModel vsnModel = snapshot.getValue(VsnModel.class);

                // Exact string comparison: a server name of "v2023.2" matches svsn, while any
                // difference in case, spacing or digits falls into the old-version branch.
                if (vsnModel.getName().contentEquals(svsn)) {

                    vsnmsg.setText("Latest version.");

                }
                else {

                    vsnmsg.setText("Old version. Tap to Download latest version");
                    // Only the old-version text is recolored and made tappable; in the matching
                    // branch no click listener is attached, so tapping "Latest version." does
                    // nothing.
                    vsnmsg.setTextColor(Color.parseColor("#3F51B5"));

                    vsnmsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The link comes from the same VsnModel snapshot captured by the outer
                            // callback, so it reflects Mstat as it was at startup, and ACTION_VIEW
                            // lets the system pick the app that opens it.
                            Intent iweb = new Intent(Intent.ACTION_VIEW, Uri.parse(vsnModel.getLink()));
                            startActivity(iweb);

                        }
                    });

                }

            }

            // On a read failure nothing is written, so vsnmsg keeps whatever text the layout gave
            // it.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling both the button and the number field stops a second request and edits
                // to the number while verification runs; the failure callback and the OTP cancel
                // button re-enable them.
                btn.setEnabled(false);
                cpn.setEnabled(false);
                nnet.setVisibility(View.GONE);
                // Captured at tap time and trimmed, then joined with sc in initiateotp; for
                // example "+63" plus a 10-digit entry makes a 13-character number in international
                // form.
                scpn = cpn.getText().toString().trim();
                pb.setVisibility(View.VISIBLE);
                // This status text is later overwritten by whichever verification callback fires:
                // "Verify with OTP.", "Verified!" or "Verification failed.".
                msg.setText("Verifying...");
                initiateotp();

            }
        });

    }

    /**
     * Starts Firebase phone verification for sc plus scpn with a 10-second auto-retrieval timeout,
     * tied to this activity. onCodeSent only stores the verification id; the screen then changes
     * through one of three paths: automatic completion signs in directly, the timeout reveals
     * manual OTP entry, and failure resets the form for another try.
     */
    private void initiateotp(){

        PhoneAuthProvider.getInstance().verifyPhoneNumber(sc+scpn, 10, TimeUnit.SECONDS,
                this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(s, forceResendingToken);
                        // The verification id must be stored before the user can press Verify,
                        // because getCredential pairs it with the typed code; the OTP panel only
                        // appears after the timeout, by which time the code has normally been
                        // sent.
                        otpid = s;
                    }

                    @Override
                    public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                        // After 10 seconds without automatic completion the manual entry panel is
                        // shown with an emptied code field, and Verify stays disabled until the
                        // watcher below counts six characters.
                        pb.setVisibility(View.GONE);
                        msg.setText("Verify with OTP.");
                        otp.setText("");
                        votp.setVisibility(View.VISIBLE);
                        verify.setEnabled(false);
                        otp.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // Fewer than six characters disables Verify and exactly six
                                // enables it; a length above six matches neither branch, so the
                                // button keeps its last state.
                                if (otp.getText().toString().length()<6){
                                    verify.setEnabled(false);
                                }
                                else if (otp.getText().toString().length()==6){
                                    verify.setEnabled(true);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });
                        cncl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancelling gives back the number field and send button and hides
                                // the panel; otpid keeps its old value until a new request
                                // overwrites it in onCodeSent.
                                btn.setEnabled(true);
                                cpn.setEnabled(true);
                                votp.setVisibility(View.GONE);
                                msg.setText("Verification failed.");
                            }
                        });
                        verify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A code shorter than six characters shows a toast instead of
                                // building a credential, so getCredential is only reached with at
                                // least six characters.
                                if (otp.getText().toString().length()<6){
                                    Toast.makeText(StartActivity.this, "Invalid OTP.", Toast.LENGTH_LONG).show();
                                }else {
                                    // A wrong code is not detected here; it surfaces as an
                                    // unsuccessful sign-in task in signInWithPhoneAuthCredential,
                                    // which sets "Verification failed.".
                                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(otpid, otp.getText().toString());
                                    signInWithPhoneAuthCredential(credential);
                                }
                            }
                        });
                    }

                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                        // Fires when Firebase verifies the number without a typed code, for
                        // example by instant verification or by reading the SMS itself, so the
                        // flow skips the OTP panel and signs in straight away.
                        pb.setVisibility(View.GONE);
                        msg.setText("Verified!");
                        signInWithPhoneAuthCredential(phoneAuthCredential);
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        // The exception's own message is shown, then the form is reset to its
                        // pre-tap state so the user can correct the number and send again.
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        btn.setEnabled(true);
                        cpn.setEnabled(true);
                        votp.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                        msg.setText("Verification failed.");
                    }
                });
    }

    /**
     * Signs in with either an automatically obtained or a typed credential; the completion
     * listener is bound to this activity. On success it reads Users/<uid> once and routes by what
     * it finds; on failure it only updates the status text.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {

                    mAuth.getCurrentUser();
                    // The current user is fetched from the FirebaseAuth singleton right after a
                    // successful sign-in; its uid keys every read and write below.
                    fuser = FirebaseAuth.getInstance().getCurrentUser();

                    users = FirebaseDatabase.getInstance().getReference("Users");
                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            // An existing Users entry means a returning account, which is routed
                            // to another screen; no entry means a first sign-in, which opens the
                            // registration dialog.
                            if (snapshot.exists()) {

                                UserModel userModel = snapshot.getValue(UserModel.class);

                                // A spick value of "1" sends the user to PickGame after resetting
                                // tap to "0" and storing this device id; contentEquals is called
                                // on the stored value, so spick must be present in the record.
                                if (userModel.getSpick().contentEquals("1")) {

                                    users.child(fuser.getUid()).child("tap").setValue("0");
                                    users.child(fuser.getUid()).child("device").setValue(deviceid);

                                    Intent i = new Intent(StartActivity.this, PickGame.class);
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so pressing
                                    // Back from the next screen does not return to sign-in;
                                    // finish() also closes this activity.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                }
                                else {

                                    // Route by failed PIN attempts: enter PIN, forgot PIN, or blocked
                                    int nattemps = Integer.parseInt(userModel.getAttempts());

                                    // Integer.parseInt throws NumberFormatException if attempts is
                                    // not numeric. Example: "0" to "2" go to EnterPin after
                                    // storing the device id and setting evtb to "0"; "4" goes to
                                    // ForgotPin; "6" or more goes to Blocked.
                                    if (nattemps < 3) {

                                        users.child(fuser.getUid()).child("device").setValue(deviceid);
                                        users.child(fuser.getUid()).child("evtb").setValue("0");

                                        Intent i = new Intent(StartActivity.this, EnterPin.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                    else if (nattemps < 6) {
                                        Intent i = new Intent(StartActivity.this, ForgotPin.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                    else {
                                        Intent i = new Intent(StartActivity.this, Blocked.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            }
                            else {

                                // The registration dialog is built from dialog_register; nothing
                                // closes it except its own cancel button or leaving this activity
                                // after a successful submit.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                                LayoutInflater inflater = LayoutInflater.from(StartActivity.this);
                                final View view = inflater.inflate(R.layout.dialog_register, null);
                                final TextView num = view.findViewById(R.id.num),
                                        mi = view.findViewById(R.id.mi);
                                final Button cncl = view.findViewById(R.id.cncl),
                                        entr = view.findViewById(R.id.entr);
                                final EditText sname = view.findViewById(R.id.etSname),
                                        gname = view.findViewById(R.id.etGname),
                                        mname = view.findViewById(R.id.etMname),
                                        suf = view.findViewById(R.id.etSuf),
                                        aka = view.findViewById(R.id.etAka),
                                        pin = view.findViewById(R.id.etPin),
                                        rpin = view.findViewById(R.id.etRpin);
                                final Spinner spnq1 = view.findViewById(R.id.spnq1),
                                        spnq2 = view.findViewById(R.id.spnq2),
                                        spnq3 = view.findViewById(R.id.spnq3);
                                final EditText ans1 = view.findViewById(R.id.ans1),
                                        ans2 = view.findViewById(R.id.ans2),
                                        ans3 = view.findViewById(R.id.ans3);
                                final TextView s1 = view.findViewById(R.id.s1),
                                        s2 = view.findViewById(R.id.s2),
                                        s3 = view.findViewById(R.id.s3);
                                Button bdate = view.findViewById(R.id.bdate);
                                final TextView dbd = view.findViewById(R.id.dbd);
                                final TextView dby = view.findViewById(R.id.dby);
                                final CheckBox prvcy = view.findViewById(R.id.cbPrvcy);

                                TextView tvPrvcy = view.findViewById(R.id.tvPrvcy);

                                // Submit stays disabled until the privacy box is ticked, and
                                // unticking disables it again, so every submit happens with the
                                // box checked.
                                entr.setEnabled(false);

                                // setAllCaps only changes how the text is displayed; getText still
                                // returns what was typed, so "abc" shows as "ABC" but is stored as
                                // "abc".
                                sname.setAllCaps(true);
                                gname.setAllCaps(true);
                                mname.setAllCaps(true);
                                suf.setAllCaps(true);

                                prvcy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        if (prvcy.isChecked()) {
                                            entr.setEnabled(true);
                                        }
                                        else {
                                            entr.setEnabled(false);
                                        }

                                    }
                                });

                                // The full sentence is 55 characters; indexes 26 to 54 cover the
                                // words after "agreed to " and stop before the final period.
                                // Changing the sentence means recalculating both span ranges.
                                final SpannableString s = new SpannableString("I have read and agreed to Metto Data Privacy Agreement.");
                                final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#C62828"));
                                final ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#01579B"));
                                ClickableSpan click = new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View view) {

                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/data-privacy-policy/"));
                                        startActivity(i);

                                    }
                                };
                                // The clickable span and the blue color cover the same range, so
                                // the colored words are exactly the tappable ones; fcs is created
                                // but never applied.
                                s.setSpan(click, 26, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                s.setSpan(fcs2, 26, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvPrvcy.setText(s);
                                // LinkMovementMethod is what routes touches on the TextView to the
                                // ClickableSpan; without it tapping the colored words would do
                                // nothing.
                                tvPrvcy.setMovementMethod(LinkMovementMethod.getInstance());

                                // Shows the number Firebase verified, not the text typed into cpn,
                                // so it already carries the country prefix.
                                num.setText(fuser.getPhoneNumber());

                                // Today's year, month and day are captured once when the dialog is
                                // built, and every date picker opened later starts from that date.
                                // MONTH is zero-based here, matching what DatePickerDialog
                                // expects.
                                final Calendar cal = Calendar.getInstance();
                                final int year = cal.get(Calendar.YEAR);
                                final int month = cal.get(Calendar.MONTH);
                                final int day = cal.get(Calendar.DAY_OF_MONTH);

                                // The picker is constructed on each tap and reads setListener at
                                // that moment; the field is assigned just below, before any tap
                                // can happen, so the first picker already has a listener.
                                bdate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        UIUtil.hideKeyboard(StartActivity.this, bdate);
                                        DatePickerDialog dpd = new DatePickerDialog(StartActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, setListener, year, month, day);
                                        dpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dpd.show();


                                    }
                                });

                                setListener = new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {

                                        // DatePicker reports months from 0, hence the increment.
                                        // Example: a picked year y, month index 2 and day 9 gives
                                        // m = 3, bdate "9 - 3 - y", dbd y followed by "39" and dby
                                        // y.
                                        m = m + 1;

                                        String date = d + " - " + m + " - " + y;
                                        // The digits are joined without zero padding, so month 3
                                        // day 9 adds "39" and month 12 day 1 adds "121"; dbd is
                                        // only tested for emptiness and never parsed.
                                        String nodate = "" + y + "" + m + "" + d;
                                        String year = "" + y;

                                        bdate.setText(date);
                                        dbd.setText(nodate);
                                        dby.setText(year);

                                    }
                                };

                                // mi receives the whole middle-name text on every change, not a
                                // single letter, and that full text is what registration stores
                                // under "mi".
                                mname.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        mi.setText(mname.getText().toString());
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });

                                // Initially only the first question spinner is usable; the cascade
                                // below unlocks each later spinner and answer only after the one
                                // before it has a question and a non-empty answer.
                                spnq2.setEnabled(false);
                                spnq3.setEnabled(false);
                                ans1.setEnabled(false);
                                ans2.setEnabled(false);
                                ans3.setEnabled(false);

                                // These labels are set before the s1 to s3 watchers are attached
                                // further down, so setting them does not run any of the cascade
                                // logic.
                                s1.setText("- Choose question 1 -");
                                s2.setText("- Choose Question 2 -");
                                s3.setText("- Choose Question 3 -");

                                // Sixteen entries: a placeholder at position 0 followed by 15
                                // questions. The placeholder text is what the s1 watcher treats as
                                // no question chosen.
                                final List t = new ArrayList();
                                t.add("- Choose security question 1 -");
                                t.add("Father's middle name");
                                t.add("Mother's maiden middle name");
                                t.add("First pet's name");
                                t.add("First school");
                                t.add("First crush");
                                t.add("First telephone number");
                                t.add("First employer");
                                t.add("Childhood best friend");
                                t.add("Childhood enemy");
                                t.add("Favorite celebrity");
                                t.add("Most hate person");
                                t.add("Most used id number");
                                t.add("Least used id number");
                                t.add("Favorite dish");
                                t.add("Most hate dish");

                                // Raw ArrayAdapter over the list; position 0 shows the
                                // placeholder, and picking it sets s1 to the placeholder text and
                                // locks the rest of the form again.
                                ArrayAdapter regions = new ArrayAdapter(StartActivity.this, android.R.layout.simple_spinner_item, t);
                                regions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spnq1.setAdapter(regions);

                                spnq1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Writing the chosen text into s1 triggers the s1 watcher,
                                        // which locks the later steps for the placeholder and
                                        // unlocks the first answer for any real question.
                                        String q1 = adapterView.getItemAtPosition(i).toString();
                                        s1.setText(q1);

                                        // The second list is rebuilt on every first-spinner
                                        // change. remove(Object) drops the first entry equal to
                                        // the first question, so choosing "First school" leaves 15
                                        // entries; a first-list placeholder is not in this list
                                        // and removes nothing.
                                        List t = new ArrayList();
                                        t.add("- Choose security question 2 -");
                                        t.add("Father's middle name");
                                        t.add("Mother's maiden middle name");
                                        t.add("First pet's name");
                                        t.add("First school");
                                        t.add("First crush");
                                        t.add("First telephone number");
                                        t.add("First employer");
                                        t.add("Childhood best friend");
                                        t.add("Childhood enemy");
                                        t.add("Favorite celebrity");
                                        t.add("Most hate person");
                                        t.add("Most used id number");
                                        t.add("Least used id number");
                                        t.add("Favorite dish");
                                        t.add("Most hate dish");
                                        t.remove(s1.getText().toString());

                                        ArrayAdapter regions = new ArrayAdapter(StartActivity.this, android.R.layout.simple_spinner_item, t);
                                        regions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        // Setting a new adapter replaces the second spinner's
                                        // options each time the first question changes, so any
                                        // earlier second choice is no longer offered as it was.
                                        spnq2.setAdapter(regions);

                                        spnq2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                String q2 = adapterView.getItemAtPosition(i).toString();
                                                s2.setText(q2);

                                                // The third list removes both earlier questions;
                                                // with two real choices it holds 14 entries, and a
                                                // placeholder in either label removes nothing
                                                // because the placeholders differ between lists.
                                                List t = new ArrayList();
                                                t.add("- Choose security question 3 -");
                                                t.add("Father's middle name");
                                                t.add("Mother's maiden middle name");
                                                t.add("First pet's name");
                                                t.add("First school");
                                                t.add("First crush");
                                                t.add("First telephone number");
                                                t.add("First employer");
                                                t.add("Childhood best friend");
                                                t.add("Childhood enemy");
                                                t.add("Favorite celebrity");
                                                t.add("Most hate person");
                                                t.add("Most used id number");
                                                t.add("Least used id number");
                                                t.add("Favorite dish");
                                                t.add("Most hate dish");
                                                t.remove(s1.getText().toString());
                                                t.remove(s2.getText().toString());

                                                ArrayAdapter regions = new ArrayAdapter(StartActivity.this, android.R.layout.simple_spinner_item, t);
                                                regions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                spnq3.setAdapter(regions);

                                                spnq3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        String q3 = adapterView.getItemAtPosition(i).toString();
                                                        s3.setText(q3);
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                                    }
                                                });

                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                s1.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        // Comparing with the first-list placeholder decides
                                        // whether a question is chosen; going back to the
                                        // placeholder disables the first answer and every later
                                        // step.
                                        if (s1.getText().toString().contentEquals("- Choose security question 1 -")) {

                                            ans1.setEnabled(false);
                                            spnq2.setEnabled(false);
                                            ans2.setEnabled(false);
                                            spnq3.setEnabled(false);
                                            ans3.setEnabled(false);
                                        }
                                        else {

                                            ans1.setEnabled(true);
                                            // Moving focus and raising the keyboard on the first
                                            // answer guides the user straight to typing it once a
                                            // real question is chosen.
                                            ans1.requestFocus();
                                            UIUtil.showKeyboard(getApplicationContext(), ans1);
                                            ans1.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                    // An empty first answer unlocks the first spinner
                                                    // again and locks the later steps; a non-empty
                                                    // answer locks the first spinner so the question
                                                    // can't change under an answer, and unlocks the
                                                    // second.
                                                    if (ans1.getText().toString().isEmpty()) {

                                                        spnq1.setEnabled(true);
                                                        spnq2.setEnabled(false);
                                                        ans2.setEnabled(false);
                                                        spnq3.setEnabled(false);
                                                        ans3.setEnabled(false);
                                                    }
                                                    else {

                                                        spnq1.setEnabled(false);
                                                        spnq2.setEnabled(true);

                                                        s2.addTextChangedListener(new TextWatcher() {
                                                            @Override
                                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                            }

                                                            @Override
                                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                                // The second placeholder means no second question:
                                                                // the first answer is re-enabled only when a real
                                                                // first question is chosen, and everything from the
                                                                // second answer on is disabled.
                                                                if (s2.getText().toString().contentEquals("- Choose security question 2 -")) {

                                                                    if (s1.getText().toString().contentEquals("- Choose security question 1 -")) {

                                                                        ans1.setEnabled(false);
                                                                    } else {

                                                                        ans1.setEnabled(true);
                                                                    }

                                                                    spnq3.setEnabled(false);
                                                                    ans3.setEnabled(false);
                                                                    ans2.setEnabled(false);
                                                                }
                                                                else {

                                                                    // A real second question locks the first step
                                                                    // entirely and opens only the second answer, with
                                                                    // focus and keyboard moved there.
                                                                    spnq1.setEnabled(false);
                                                                    ans1.setEnabled(false);
                                                                    spnq3.setEnabled(false);
                                                                    ans3.setEnabled(false);
                                                                    ans2.setEnabled(true);
                                                                    ans2.requestFocus();
                                                                    UIUtil.showKeyboard(getApplicationContext(), ans2);

                                                                    ans2.addTextChangedListener(new TextWatcher() {
                                                                        @Override
                                                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                                        }

                                                                        @Override
                                                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                                            // An empty second answer re-opens the second spinner
                                                                            // and closes the third step; a non-empty one locks
                                                                            // both earlier steps and unlocks only the third
                                                                            // spinner, leaving its answer closed until a
                                                                            // question is picked.
                                                                            if (ans2.getText().toString().isEmpty()) {

                                                                                spnq2.setEnabled(true);
                                                                                spnq3.setEnabled(false);
                                                                                ans3.setEnabled(false);
                                                                            } else {
                                                                                spnq1.setEnabled(false);
                                                                                ans1.setEnabled(false);
                                                                                spnq2.setEnabled(false);
                                                                                spnq3.setEnabled(true);
                                                                                ans3.setEnabled(false);

                                                                                s3.addTextChangedListener(new TextWatcher() {
                                                                                    @Override
                                                                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                                                        // The third placeholder closes the third answer and
                                                                                        // re-opens the second answer only if a real second
                                                                                        // question is chosen; a real third question closes
                                                                                        // the second answer and opens the third.
                                                                                        if (s3.getText().toString().contentEquals("- Choose security question 3 -")) {

                                                                                            if (s2.getText().toString().contentEquals("- Choose security question 2 -")) {

                                                                                                ans2.setEnabled(false);
                                                                                            } else {

                                                                                                ans2.setEnabled(true);
                                                                                            }

                                                                                            ans3.setEnabled(false);
                                                                                        } else {

                                                                                            ans2.setEnabled(false);
                                                                                            ans3.setEnabled(true);
                                                                                            ans3.requestFocus();
                                                                                            UIUtil.showKeyboard(getApplicationContext(), ans3);

                                                                                            ans3.addTextChangedListener(new TextWatcher() {
                                                                                                @Override
                                                                                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                                                                }

                                                                                                @Override
                                                                                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                                                                    // The third spinner is usable only while its answer
                                                                                                    // is empty, so the last question can't be changed
                                                                                                    // once answered without clearing the answer first.
                                                                                                    if (ans3.getText().toString().isEmpty()) {

                                                                                                        spnq3.setEnabled(true);
                                                                                                    } else {

                                                                                                        spnq3.setEnabled(false);
                                                                                                    }
                                                                                                }

                                                                                                @Override
                                                                                                public void afterTextChanged(Editable editable) {

                                                                                                }
                                                                                            });

                                                                                        }

                                                                                    }

                                                                                    @Override
                                                                                    public void afterTextChanged(Editable editable) {

                                                                                    }
                                                                                });

                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void afterTextChanged(Editable editable) {

                                                                        }
                                                                    });

                                                                }


                                                            }

                                                            @Override
                                                            public void afterTextChanged(Editable editable) {


                                                            }
                                                        });

                                                    }

                                                }

                                                @Override
                                                public void afterTextChanged(Editable editable) {

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {


                                    }
                                });

                                // The dialog is shown before the cancel and submit listeners are
                                // attached, but both are set in the same callback, before the user
                                // can tap either button.
                                builder.setView(view);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                cncl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Signing out matters because no Users entry exists yet;
                                        // the next attempt must verify the number again and reach
                                        // this dialog anew rather than staying signed in without a
                                        // record.
                                        FirebaseAuth.getInstance().signOut();
                                        btn.setEnabled(true);
                                        cpn.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                });

                                entr.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String bdateVal = bdate.getText().toString();

                                        Calendar calendar = Calendar.getInstance();
                                        // All formats read the same Calendar instant, so the
                                        // request date, day id, time and request id agree.
                                        // SimpleDateFormat uses the default locale, and "hh:mm aa"
                                        // gives 12-hour time with an AM/PM marker.
                                        SimpleDateFormat did = new SimpleDateFormat("yyyyMMdd"),
                                                y = new SimpleDateFormat("yyyy"),
                                                dated = new SimpleDateFormat("MM.dd.yyyy"),
                                                rid = new SimpleDateFormat("yyyyMMddHHmmss"),
                                                tme = new SimpleDateFormat("hh:mm aa");

                                        String stringdid = did.format(calendar.getTime()),
                                                stringdt = dated.format(calendar.getTime()),
                                                stringy = y.format(calendar.getTime()),
                                                srid = rid.format(calendar.getTime()),
                                                stringtme = tme.format(calendar.getTime());

                                        // Only the year is compared for the age rule, so the month
                                        // and day of birth play no part.
                                        int thisYear = Integer.parseInt(stringy);

                                        // Checks run in a fixed order and stop at the first
                                        // failure: first name, last name, alias, birthdate, age,
                                        // PIN, PIN repeat, PIN match, then the three answers;
                                        // middle name and suffix may be empty.
                                        if (gname.getText().toString().isEmpty()) {
                                            gname.setError("Please enter your first name.");
                                            gname.requestFocus();
                                            UIUtil.showKeyboard(StartActivity.this, gname);
                                        }
                                        else if (sname.getText().toString().isEmpty()) {
                                            sname.setError("Please enter your last name.");
                                            sname.requestFocus();
                                            UIUtil.showKeyboard(StartActivity.this, sname);
                                        }
                                        else if (aka.getText().toString().isEmpty()) {
                                            aka.setError("Please enter alias.");
                                            aka.requestFocus();
                                            UIUtil.showKeyboard(StartActivity.this, aka);
                                        }
                                        else if (dbd.getText().toString().isEmpty()) {

                                            // With no birthdate, confirming the message opens a
                                            // picker at the date captured when the dialog was
                                            // built.
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                            builder.setMessage("Please enter your birthdate.");

                                            builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    DatePickerDialog dpd = new DatePickerDialog(StartActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, setListener, year, month, day);
                                                    dpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dpd.show();

                                                    // The picker just shown keeps the listener passed
                                                    // when it was constructed; this new one applies only
                                                    // to pickers created later and writes the date with
                                                    // slashes instead of spaced dashes.
                                                    setListener = new DatePickerDialog.OnDateSetListener() {
                                                        @Override
                                                        public void onDateSet(DatePicker datePicker, int y, int m, int d) {

                                                            m = m + 1;

                                                            String date = d + "/" + m + "/" + y;
                                                            String nodate = "" + y + "" + m + "" + d;
                                                            String year = "" + y;

                                                            bdate.setText(date);
                                                            dbd.setText(nodate);
                                                            dby.setText(year);

                                                        }
                                                    };
                                                }
                                            });
                                            builder.show();
                                        }
                                        else if ((thisYear - Integer.parseInt(dby.getText().toString())) < 12) {

                                            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                            builder.setMessage("Age/ birthdate not allowed. Please enter appropriate birthdate.");

                                            builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    DatePickerDialog dpd = new DatePickerDialog(StartActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, setListener, year, month, day);
                                                    dpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dpd.show();

                                                    setListener = new DatePickerDialog.OnDateSetListener() {
                                                        @Override
                                                        public void onDateSet(DatePicker datePicker, int y, int m, int d) {

                                                            m = m + 1;

                                                            String date = d + "/" + m + "/" + y;
                                                            String nodate = "" + y + "" + m + "" + d;
                                                            String year = "" + y;

                                                            bdate.setText(date);
                                                            dbd.setText(nodate);
                                                            dby.setText(year);

                                                        }
                                                    };
                                                }
                                            });
                                            builder.show();
                                        }
                                        else if (pin.getText().toString().length()<4){
                                            pin.setError("Please enter 4-digit PIN.");
                                            pin.requestFocus();
                                            UIUtil.showKeyboard(StartActivity.this, pin);
                                        }
                                        else if (rpin.getText().toString().isEmpty()) {
                                            rpin.setError("Please re-enter 4-digit PIN.");
                                            rpin.requestFocus();
                                            UIUtil.showKeyboard(StartActivity.this, rpin);
                                        }
                                        else if (!pin.getText().toString().contentEquals(rpin.getText().toString())) {
                                            rpin.setError("Re-entered PIN did not match with the entered PIN.");
                                            rpin.requestFocus();
                                            UIUtil.showKeyboard(StartActivity.this, rpin);
                                        }
                                        else if (ans1.getText().toString().isEmpty()) {
                                            ans1.setError("Please set security question 1.");
                                            Toast.makeText(StartActivity.this, "Please set security question 1.", Toast.LENGTH_LONG).show();
                                        }
                                        else if (ans2.getText().toString().isEmpty()) {
                                            ans2.setError("Please set security question 2.");
                                            Toast.makeText(StartActivity.this, "Please set security question 2.", Toast.LENGTH_LONG).show();
                                        }
                                        else if (ans3.getText().toString().isEmpty()) {
                                            ans3.setError("Please set security question 3.");
                                            Toast.makeText(StartActivity.this, "Please set security question 3.", Toast.LENGTH_LONG).show();
                                        }
                                        else {

                                            // Disabling submit before the asynchronous Mstat read
                                            // stops repeated taps from starting duplicate writes
                                            // while the read is pending.
                                            entr.setEnabled(false);

                                            mstat.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                    // Mstat is read again here rather than reused from
                                                    // startup, so nurwrd and agntf reflect the values
                                                    // current at registration time.
                                                    MstatModel mstatModel = snapshot.getValue(MstatModel.class);

                                                    String nurwrd = mstatModel.getNurwrd(),
                                                            agntf = mstatModel.getAgntf();

                                                    // The new record starts every counter and flag as
                                                    // the string "0", copies agntf from Mstat, stores
                                                    // the device id and keeps the PIN and questions as
                                                    // typed.
                                                    Map<String, Object> userMap = new HashMap<>();
                                                    userMap.put("uid", fuser.getUid());
                                                    userMap.put("phone", fuser.getPhoneNumber());
                                                    userMap.put("name", gname.getText().toString());
                                                    userMap.put("middle", mname.getText().toString());
                                                    userMap.put("mi", mi.getText().toString());
                                                    userMap.put("last", sname.getText().toString());
                                                    userMap.put("suffix", suf.getText().toString());
                                                    userMap.put("aka", aka.getText().toString());
                                                    userMap.put("bdate", bdate.getText().toString());
                                                    userMap.put("byear", dby.getText().toString());
                                                    userMap.put("pin", pin.getText().toString());
                                                    userMap.put("q1", s1.getText().toString());
                                                    // Answers are stored lowercased and trimmed, so "
                                                    // Rex " is saved as "rex"; the question texts are
                                                    // stored unchanged.
                                                    userMap.put("a1", ans1.getText().toString().toLowerCase().trim());
                                                    userMap.put("q2", s2.getText().toString());
                                                    userMap.put("a2", ans2.getText().toString().toLowerCase().trim());
                                                    userMap.put("q3", s3.getText().toString());
                                                    userMap.put("a3", ans3.getText().toString().toLowerCase().trim());
                                                    userMap.put("attempts", "0");
                                                    userMap.put("cpin", "0");
                                                    userMap.put("bal", "0");
                                                    userMap.put("pick", "0");
                                                    userMap.put("spick", "0");
                                                    userMap.put("tap", "0");
                                                    userMap.put("stat", "0");
                                                    userMap.put("snd", "0");
                                                    userMap.put("rcvr", "0");
                                                    userMap.put("co", "0");
                                                    userMap.put("pcom", "0");
                                                    userMap.put("namcom", "0");
                                                    userMap.put("comnum", "0");
                                                    userMap.put("addcom", "0");
                                                    userMap.put("totwin", "0");
                                                    userMap.put("sidwin", "0");
                                                    userMap.put("wintit", "0");
                                                    userMap.put("ddwin", "0");
                                                    userMap.put("mb", "0");
                                                    userMap.put("device", deviceid);
                                                    userMap.put("madEvt", "0");
                                                    userMap.put("act", "0");
                                                    userMap.put("cp", "0");
                                                    userMap.put("evtb", "0");
                                                    userMap.put("agntf", agntf);
                                                    userMap.put("agntw", "");
                                                    userMap.put("agnt", "");

                                                    fuser = FirebaseAuth.getInstance().getCurrentUser();

                                                    users = FirebaseDatabase.getInstance().getReference("Users");
                                                    // setValue replaces the whole Users/<uid> node with
                                                    // this map; it is not awaited, and the screen change
                                                    // below runs right after the call.
                                                    users.child(fuser.getUid()).setValue(userMap);

                                                    // A non-zero new-user reward creates a pending cash-in request
                                                    if (!nurwrd.contentEquals("0")) {

                                                        // The request map mixes the verified phone number,
                                                        // the reward value from Mstat and the timestamps
                                                        // computed when submit was tapped; its stat starts
                                                        // as "pending".
                                                        Map<String, Object> cif = new HashMap<>();
                                                        cif.put("acct", fuser.getPhoneNumber());
                                                        cif.put("add", "");
                                                        cif.put("agnt", "ottem");
                                                        cif.put("bal", "");
                                                        cif.put("ci", nurwrd);
                                                        cif.put("co", "0");
                                                        cif.put("date", stringdt);
                                                        cif.put("det", "New user");
                                                        cif.put("did", stringdid);
                                                        cif.put("fref", "");
                                                        cif.put("frefs", "");
                                                        cif.put("loc", "");
                                                        cif.put("msg", "");
                                                        cif.put("name", "");
                                                        cif.put("netco", "");
                                                        cif.put("num", "");
                                                        cif.put("resp", "Processing");
                                                        // The request id is the 14-digit timestamp, then
                                                        // "ci", then the phone number; the same string is
                                                        // used as the child key below, so the stored rid
                                                        // always matches the record's path.
                                                        cif.put("rid", srid+"ci"+fuser.getPhoneNumber());
                                                        cif.put("s1", "");
                                                        cif.put("s2", "");
                                                        cif.put("stat", "pending");
                                                        cif.put("time", stringtme);
                                                        cif.put("tit", "Gift");
                                                        cif.put("type", "Cash-in");
                                                        cif.put("url", "");
                                                        // Formed as last name, comma, first name, suffix,
                                                        // middle name; an empty suffix leaves two spaces
                                                        // between first and middle names.
                                                        cif.put("user", sname.getText().toString()+", "+gname.getText().toString()+" "+suf.getText().toString()+" "+mname.getText().toString());
                                                        cif.put("userid", fuser.getUid());
                                                        // The user's own uid is also stored as a key with
                                                        // value "p" inside the request.
                                                        cif.put(fuser.getUid(), "p");

                                                        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                        cashf.child("reqs").child(srid+"ci"+fuser.getPhoneNumber()).setValue(cif);

                                                    }

                                                    // New users go to MainActivity with the back stack
                                                    // cleared, whether or not a cash-in request was
                                                    // written.
                                                    Intent i = new Intent(StartActivity.this, MainActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(i);

                                                }

                                                // If the Mstat read fails nothing is written, no
                                                // screen change happens and the submit button stays
                                                // disabled.
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });

                                        }

                                    }
                                });

                            }

                        }

                        // If the Users read fails, the user stays on this screen signed in, with
                        // the status text left at its last value.
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
                else {
                    // A failed sign-in, such as a wrong typed code, only changes the status text;
                    // the OTP panel stays visible so another code can be entered.
                    msg.setText("Verification failed.");
                }

            }
        });
    }

}
