/*
 * Loads the challenge named by the user's pick, shows its terms, and then either rejects it or
 * joins it through a timed handshake. onCreate reads the user, then Pick/ent/<pick>, and the two
 * buttons get listeners only after that entry is read. Accept re-reads the balance and asks for
 * confirmation. It then writes the request flags, starts a 30 s timer and watches the user's tap
 * until it reads "1opick<pick>". If the Cashf check is clear, it writes a Pick/reqs record and
 * opens PickGame. timerRunning, shared by the timer and the tap listener, lets through only an
 * answer that arrives before the timer ends.
 */
package com.melmenex.metto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melmenex.metto.Model.PickModel;
import com.melmenex.metto.Model.UserModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Shows the Jack-en-Poy challenge at Pick/ent/<Users pick> (opened by MainActivity and EnterPin
 * when the user's spick is "c"). Accept joins the entry as PickAdapter's PLAY does; Reject tells
 * the challenger through Users/<p1id>/namcom, removes the entry and goes back to the PIN screen.
 */
public class ChallengeReqsActivity extends AppCompatActivity {

    DatabaseReference users, pick, cashf;
    FirebaseUser fuser;
    TextView nm, bet, prize, rt, tmr, type;
    Button acpt, rjct;
    FrameLayout pbh;

    /**
     * countDownTimer and timerRunning are shared by CTimer, TimerR and the tap listener.
     * timerRunning is true only between CTimer's start and either TimerR or onFinish.
     */
    CountDownTimer countDownTimer;
    boolean timerRunning = false;
    /**
     * The handshake wait is 30,000 ms, after which onFinish gives up.
     */
    private static final long TIMER_DURATION_MS = 30000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_reqs);

        nm = findViewById(R.id.nm);
        bet = findViewById(R.id.bet);
        prize = findViewById(R.id.prize);
        rt = findViewById(R.id.rt);
        tmr = findViewById(R.id.tmr);
        type = findViewById(R.id.type);
        acpt = findViewById(R.id.acpt);
        rjct = findViewById(R.id.rjct);
        pbh = findViewById(R.id.pbh);

        users = FirebaseDatabase.getInstance().getReference("Users");
        pick = FirebaseDatabase.getInstance().getReference("Pick");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        // The user record supplies pick, the key of the challenge entry to show.
        users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel um = snapshot.getValue(UserModel.class);

                pick.child("ent").child(um.getPick()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing entry resets spick and pick to "0" and returns to the PIN
                        // screen. The return keeps the rest of the callback from reading a null
                        // model.
                        if (!snapshot.exists()) {
                            users.child(fuser.getUid()).child("spick").setValue("0");
                            users.child(fuser.getUid()).child("pick").setValue("0");

                            Toast.makeText(ChallengeReqsActivity.this, "Game no longer available.", Toast.LENGTH_LONG).show();
                            goHome();
                            return;
                        }

                        PickModel pm = snapshot.getValue(PickModel.class);

                        nm.setText("Jack-en-Poy challenge from " + pm.getP1());
                        bet.setText("Bet: Php " + php(pm.getBet()));
                        prize.setText("Prize: Php " + php(pm.getPrize()));
                        rt.setText("Rounds: " + pm.getRt());
                        // tmr is stored in milliseconds. "15000" becomes 15.0 and shows as "Timer:
                        // 15 sec"; "2500" shows as "2.5 sec".
                        tmr.setText("Timer: " + php2(String.valueOf(Double.parseDouble(pm.getTmr()) / 1000)) + " sec");
                        // A type other than a, m or s leaves the mode label as the layout set it.
                        if (pm.getType().contentEquals("a")) {
                            type.setText("Mode: AUTO");
                        } else if (pm.getType().contentEquals("m")) {
                            type.setText("Mode: MANUAL");
                        } else if (pm.getType().contentEquals("s")) {
                            type.setText("Mode: HYBRID");
                        }
                        // The pbh overlay hides only once the terms are filled in. Accept shows it
                        // again while the handshake runs.
                        pbh.setVisibility(View.GONE);

                        // The buttons are wired only here, after the entry has loaded, and both
                        // capture pm.
                        acpt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                accept(pm);
                            }
                        });

                        rjct.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both buttons are disabled first so a second tap cannot repeat
                                // the writes.
                                acpt.setEnabled(false);
                                rjct.setEnabled(false);

                                // namcom "reject" on the challenger's record tells them. The entry
                                // is then removed by its own pid, and the user's spick and pick go
                                // back to "0".
                                users.child(pm.getP1id()).child("namcom").setValue("reject");
                                pick.child("ent").child(pm.getPid()).removeValue();
                                users.child(fuser.getUid()).child("spick").setValue("0");
                                users.child(fuser.getUid()).child("pick").setValue("0");

                                goHome();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }//endON Create

    // The join of PickAdapter's PLAY: balance check, confirmation, "opick<pid>" handshake with its
    // 30 s timer, pending-payment check, Pick/reqs record; then PickGame.
    private void accept(PickModel pm) {
        // The balance is read fresh at tap time, not taken from onCreate's snapshot.
        users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel user = snapshot.getValue(UserModel.class);
                final double dsb = Double.parseDouble(user.getBal());
                final double mafc = Double.parseDouble(pm.getBet());

                // The comparison is strict, so a balance equal to the bet may join: bal "50" with
                // bet "50" passes.
                if (dsb < mafc) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ChallengeReqsActivity.this);
                    dialog.setMessage("Your balance is not enough to bet in this game.");
                    dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ChallengeReqsActivity.this);
                    dialog.setMessage("Do you want to bet in this game?");
                    dialog.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // pbh covers the screen and both buttons stay disabled until the
                            // handshake ends in PickGame, in the pending-payment refusal, or in
                            // the timer's NoCon.
                            pbh.setVisibility(View.VISIBLE);
                            acpt.setEnabled(false);
                            rjct.setEnabled(false);

                            // stat "1" and tap "opick<pid>" form the request. pick, sidwin and
                            // totwin stage the game, bet and prize that are later copied into the
                            // Pick/reqs record.
                            users.child(fuser.getUid()).child("stat").setValue("1");
                            users.child(fuser.getUid()).child("tap").setValue("opick" + pm.getPid());
                            users.child(fuser.getUid()).child("pick").setValue(pm.getPid());
                            users.child(fuser.getUid()).child("sidwin").setValue(pm.getBet());
                            users.child(fuser.getUid()).child("totwin").setValue(pm.getPrize());
                            users.child(fuser.getUid()).child("evtb").setValue("1");

                            // The timer starts before the tap listener is attached, so
                            // timerRunning is already true when the first value arrives.
                            CTimer();
                            // A standing listener: it fires at once with the current tap and again
                            // on each change. Each time it re-reads the whole user record to
                            // compare tap with pick.
                            users.child(fuser.getUid()).child("tap").addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            UserModel user = snapshot.getValue(UserModel.class);
                                            // timerRunning: only the first delivery of the answer
                                            // joins (the listener can see it more than once).
                                            if (user.getTap().contentEquals("1opick" + user.getPick()) && timerRunning) {
                                                // TimerR keeps onFinish from resetting the flags and
                                                // opening NoCon. tap is then set back to "0", which
                                                // the listener sees but does not match.
                                                TimerR();
                                                users.child(fuser.getUid()).child("tap").setValue("0");
                                                // Any direct child of Cashf whose child named after
                                                // the user's uid equals "pco" blocks the join, as in
                                                // the send flow.
                                                cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if (!snapshot.exists()) {

                                                            Calendar icalendar = Calendar.getInstance();
                                                            SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                            // A yyyyMMddHHmmss stamp. With "jep" and the phone
                                                            // number appended, it is both the Pick/reqs key and
                                                            // the p1 field.
                                                            String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                            HashMap<String, Object> mhashMap = new HashMap<>();
                                                            mhashMap.put("uid", fuser.getUid());
                                                            mhashMap.put("phone", fuser.getPhoneNumber());
                                                            mhashMap.put("pid", user.getPick());
                                                            mhashMap.put("p1", fulldate + "jep" + fuser.getPhoneNumber());
                                                            mhashMap.put("name", "y");
                                                            mhashMap.put("btname", "jep");
                                                            // bet and prize come from the staged sidwin and
                                                            // totwin read back from the record, not from pm.
                                                            mhashMap.put("bet", user.getSidwin());
                                                            mhashMap.put("prize", user.getTotwin());
                                                            mhashMap.put("p2", user.getAka());

                                                            pick.child("reqs").child(fulldate + "jep" + fuser.getPhoneNumber()).setValue(mhashMap);
                                                            // The staging fields are cleared once copied, and
                                                            // spick "1" is set before PickGame opens.
                                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                            users.child(fuser.getUid()).child("totwin").setValue("0");
                                                            users.child(fuser.getUid()).child("spick").setValue("1");

                                                            Intent intent = new Intent(ChallengeReqsActivity.this, PickGame.class);
                                                            // The flags clear the back stack, so Back from
                                                            // PickGame does not return here; finish() also ends
                                                            // this activity.
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            // On refusal the staging is undone and the buttons
                                                            // come back. The listener stays attached but cannot
                                                            // join again, because timerRunning is now false.
                                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                            users.child(fuser.getUid()).child("totwin").setValue("0");
                                                            users.child(fuser.getUid()).child("evtb").setValue("0");
                                                            Toast.makeText(ChallengeReqsActivity.this, "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();

                                                            pbh.setVisibility(View.GONE);
                                                            acpt.setEnabled(true);
                                                            rjct.setEnabled(true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    // Back to the PIN screen, as LoadNotifActivity and PickGame's "leave" do: this screen can be
    // opened from EnterPin before the PIN was entered.
    private void goHome() {
        Intent intent = new Intent(ChallengeReqsActivity.this, EnterPin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Not main1/pinmain/pin/1pin: the spick routes of MainActivity and EnterPin stay quiet
        // when Accept sets spick "1" (this screen opens PickGame itself).
        users.child(fuser.getUid()).child("act").setValue("creqs");
    }

    /**
     * Starts the 30 s wait with 1 s ticks that do nothing; only onFinish acts.
     */
    private void CTimer() {
        countDownTimer = new CountDownTimer(TIMER_DURATION_MS, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // On timeout timerRunning drops first, so a late answer is ignored. Every
                // handshake field then returns to "0".
                timerRunning = false;
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");
                users.child(fuser.getUid()).child("spick").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("totwin").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");

                // NoCon replaces the task. This activity is not finished explicitly but ends with
                // the cleared task.
                Intent it = new Intent(ChallengeReqsActivity.this, NoCon.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
            }
        }.start();
        // Set just after start(); the tap callbacks run later, so they see it as true.
        timerRunning = true;
    }

    /**
     * Called only on a matching answer while timerRunning is true, which happens only after CTimer
     * has assigned countDownTimer.
     */
    private void TimerR() {
        countDownTimer.cancel();
        timerRunning = false;
    }

    private static String php(String value) {
        // Groups thousands and keeps at least one integer digit and two decimals: "1500" gives
        // "1,500.00" and "0.5" gives "0.50".
        DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
        return formatter.format(Double.parseDouble(value));
    }

    private static String php2(String value) {
        // No fixed digits: 15.0 gives "15", 2.5 gives "2.5", and 0.5 gives ".5" with no leading
        // zero.
        DecimalFormat formatter = new DecimalFormat("##.##");
        return formatter.format(Double.parseDouble(value));
    }

}//endCL
