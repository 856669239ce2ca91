/*
 * Waits for a game turn to be confirmed in the realtime database, then places a bet request or
 * turns the user away. onCreate marks the user as waiting, copies the intent's tap, pick, sidwin
 * and totwin into the user's record, starts a 30-second countdown and listens on the user's tap
 * node. When tap equals "1npick" followed by the stored pick, the timer is stopped and tap is
 * reset. A request is then written under Pick/reqs only if no pending payout exists and the
 * balance covers the bet, and the app moves to PickGame; otherwise the flags are cleared and the
 * app goes to EnterPin. If the countdown runs out first, every flag is reset to "0" and the NoCon
 * screen opens.
 */
package com.melmenex.metto;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melmenex.metto.Model.UserModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class LoadNotifActivity extends AppCompatActivity {


    /**
     * timerStarted becomes true on the first tick and false when the timer finishes or is stopped;
     * timerRemaining holds the last tick's remaining milliseconds.
     */
    CountDownTimer countDownTimer;
    Boolean timerStarted;
    private static final long DEFAULT_TIMER_MS = 30000L;
    private long timerRemaining = DEFAULT_TIMER_MS;

    DatabaseReference pick, users, cashf;
    FirebaseUser fuser;
    /**
     * Kept so onDestroy can detach the same listener from the tap node.
     */
    ValueEventListener tapListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_notif);


        pick = FirebaseDatabase.getInstance().getReference("Pick");
        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        // stat, spick and evtb are raised to "1" for the wait, while tap, pick, sidwin and totwin
        // come from intent extras, so the launching screen must supply all four.
        users.child(fuser.getUid()).child("stat").setValue("1");
        users.child(fuser.getUid()).child("tap").setValue(getIntent().getStringExtra("tap"));
        users.child(fuser.getUid()).child("pick").setValue(getIntent().getStringExtra("pick"));
        users.child(fuser.getUid()).child("spick").setValue("1");
        users.child(fuser.getUid()).child("sidwin").setValue(getIntent().getStringExtra("sidwin"));
        users.child(fuser.getUid()).child("totwin").setValue(getIntent().getStringExtra("totwin"));
        users.child(fuser.getUid()).child("evtb").setValue("1");











        // The countdown starts before the listener is attached, so the 30 seconds cover the whole
        // wait.
        CTimer();



        //check game
        tapListener = users.child(fuser.getUid()).child("tap").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Reads the whole user record once so that tap, pick, balance, sidwin, totwin and
                // aka all come from the same snapshot.
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel usermodel = snapshot.getValue(UserModel.class);


                        // With pick "7", the flow proceeds only when tap is "1npick7"; any other
                        // tap value does nothing and the countdown keeps running.
                        if (usermodel.getTap().contentEquals("1npick" + usermodel.getPick())) {

                            // Stopping the timer first keeps onFinish from resetting the flags and
                            // jumping to NoCon while the request is being made.
                            if (timerStarted) {
                                TimerR();
                            }
                            // Writing "0" fires the tap listener again, but "0" never matches, so
                            // the request below is placed once per matching tap.
                            users.child(fuser.getUid()).child("tap").setValue("0");


                            //check pending payout, then balance
                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (!snapshot.exists()) {

                                        // The stored balance must be at least the bet: balance
                                        // "100" with sidwin "50" proceeds, balance "40" goes to
                                        // the refusal branch.
                                        if (Double.parseDouble(usermodel.getBal()) >= Double.parseDouble(usermodel.getSidwin())){


                                            Calendar calendar = Calendar.getInstance();
                                            // A 14-digit local time stamp; together with "jep" and
                                            // the phone number it forms the request key, which is
                                            // also stored as p1.
                                            String TimeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(calendar.getTime());



                                            HashMap<String, Object> hashMap = new HashMap<>();
                                            hashMap.put("uid", fuser.getUid());
                                            hashMap.put("phone", fuser.getPhoneNumber());
                                            hashMap.put("pid", usermodel.getPick());
                                            hashMap.put("p1", TimeStamp + "jep" + fuser.getPhoneNumber());
                                            hashMap.put("name", "y");
                                            hashMap.put("btname", "jep");
                                            hashMap.put("bet", usermodel.getSidwin());
                                            hashMap.put("prize", usermodel.getTotwin());
                                            hashMap.put("p2", usermodel.getAka());
                                            pick.child("reqs").child(TimeStamp + "jep" + fuser.getPhoneNumber()).setValue(hashMap);


                                            // Only the bet and prize are zeroed on success; spick
                                            // and evtb stay "1", unlike in both refusal branches.
                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                            users.child(fuser.getUid()).child("totwin").setValue("0");

                                            Intent intent = new Intent(LoadNotifActivity.this, PickGame.class);
                                            // CLEAR_TASK with NEW_TASK empties the back stack, so
                                            // Back cannot return to this waiting screen.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);

                                        }


                                        else {

                                            // Not enough balance: the bet fields and the spick and
                                            // evtb flags are cleared before going to EnterPin.
                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                            users.child(fuser.getUid()).child("totwin").setValue("0");
                                            users.child(fuser.getUid()).child("spick").setValue("0");
                                            users.child(fuser.getUid()).child("evtb").setValue("0");

                                            Toast.makeText(LoadNotifActivity.this, "You do not have enough balance to play this game.", Toast.LENGTH_LONG).show();

                                            Intent intent = new Intent(LoadNotifActivity.this, EnterPin.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);

                                        }


                                    } else {
                                        // A pending payout exists: the same four fields are
                                        // cleared and the user is sent to EnterPin with a retry
                                        // message.
                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                        users.child(fuser.getUid()).child("totwin").setValue("0");
                                        users.child(fuser.getUid()).child("spick").setValue("0");
                                        users.child(fuser.getUid()).child("evtb").setValue("0");

                                        Toast.makeText(LoadNotifActivity.this, "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();

                                        Intent intent = new Intent(LoadNotifActivity.this, EnterPin.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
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





    }//endON Create




    @Override
    protected void onResume() {
        super.onResume();

        // Records this screen as the user's current activity under the act field each time it
        // comes to the foreground.
        users.child(fuser.getUid()).child("act").setValue("lnotif");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from resetting the user and opening NoCon after this
        // screen is gone; removing the listener stops further tap callbacks.
        countDownTimer.cancel();
        users.child(fuser.getUid()).child("tap").removeEventListener(tapListener);
    }






    //START CTIMER: resets the user's game state when it runs out

    private void CTimer() {

        // Counts 30000 ms in 1000 ms ticks, about 30 ticks, and starts the timer immediately.
        timerRemaining = DEFAULT_TIMER_MS;
        countDownTimer = new CountDownTimer(timerRemaining, 1000) {
            @Override
            public void onTick(long l) {
                timerRemaining = l;
                timerStarted = true;

            }


            @Override
            public void onFinish() {
                timerStarted = false;


                // Timeout: resets all seven wait and game fields to "0", so no request can be
                // placed from this wait.
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");
                users.child(fuser.getUid()).child("spick").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("totwin").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");


                // Opens NoCon in a cleared task, so Back cannot return to the timed-out wait.
                Intent dis = new Intent(LoadNotifActivity.this, NoCon.class);
                dis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dis);


            }
        }.start();

    }

    //STOP CTIMER
    private void TimerR() {
        // Cancelling means onFinish never runs for this countdown, and the fields are reset so a
        // later CTimer call starts again from 30 seconds.
        countDownTimer.cancel();
        timerStarted = false;
        timerRemaining = DEFAULT_TIMER_MS;
    }




}//endCL
