/*
 * Three standing listeners keep the page current: evtL fills the header texts, entsL rebuilds the
 * entry list, and evtbL enables or disables the send button. A click checks a fresh read of the
 * user record, starts a 30-second timer and writes the handshake fields. The tap listener then
 * waits for tap to become "1oevt" plus the event id. It cancels the timer, checks Cashf for a
 * pending payment, re-reads the event and only then writes the Pick/reqs record. If no answer
 * comes in time, CTimer resets the same fields and leaves for NoCon.
 */
package com.melmenex.metto;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Adapter.EvtsEntAdapter;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Event page, opened with extra "id" = the event's key under Evts. It shows the event and its
 * entries (Evts/<id>/ents) through EvtsEntAdapter, where tapping an entry stores the selection in
 * Users comnum (event id) and namcom (entry key). A bet on the selected entry is sent like a raffle
 * entry: tap handshake "oevt<id>", pending-payment check on Cashf, then a Pick/reqs record that the
 * server books as Pick/ent/<entry><phone>. While shown, Users act is "evt".
 */
public class EventLive extends AppCompatActivity {
    /**
     * Header texts written only by evtL; fnd shows the event's fund after formatPeso.
     */
    TextView tit, cat, dt, fnd;
    EditText amt;
    Button snd;
    RecyclerView rv;
    /**
     * The event key from the intent; every Evts path here and the handshake value "oevt" plus id
     * are built from it.
     */
    String id;
    FirebaseUser fuser;
    DatabaseReference users, evts, cashf, pick;
    EvtsEntAdapter evtsEntAdapter;
    List<PickModel> mEnts;
    /**
     * Null until the first send; CTimer replaces it on each send, which is why the answer handler
     * checks for null before cancelling.
     */
    CountDownTimer countDownTimer;
    /**
     * 30 * 1000 = 30000 ms, the whole wait for the handshake answer; CountDownTimer takes
     * milliseconds.
     */
    private static final long TIMER_DURATION_MS = 30 * 1000;
    /**
     * Stored so onDestroy can remove these exact listener objects; the tap listener is not stored
     * and so is never removed.
     */
    ValueEventListener evtL, entsL, evtbL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_live);
        tit = findViewById(R.id.tit);
        cat = findViewById(R.id.cat);
        dt = findViewById(R.id.dt);
        fnd = findViewById(R.id.fnd);
        rv = findViewById(R.id.rv);
        amt = findViewById(R.id.amt);
        snd = findViewById(R.id.snd);

        // Read before any reference is built, since every event path below depends on it.
        id = getIntent().getStringExtra("id");

        users = FirebaseDatabase.getInstance().getReference("Users");
        evts = FirebaseDatabase.getInstance().getReference("Evts");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        pick = FirebaseDatabase.getInstance().getReference("Pick");
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        // Same texts as the event cards of EvtsAdapter, plus the event's fund.
        evtL = evts.child(id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A deleted or missing event leaves the texts as they were and does not close the
                // page.
                if (snapshot.exists()) {
                    PickModel evt = snapshot.getValue(PickModel.class);
                    tit.setText(evt.getWho());
                    // Only the exact text "No category" hides the label; any other type, even an
                    // empty one, is shown.
                    if (evt.getType().contentEquals("No category")) {
                        cat.setVisibility(View.GONE);
                    } else {
                        cat.setVisibility(View.VISIBLE);
                        cat.setText(evt.getType());
                    }
                    // Only a date stored as exactly this string shows "Schedule TBD"; any other
                    // date shows the tmr text as stored.
                    if (evt.getDate().contentEquals("999999999999")) {
                        dt.setText("Schedule TBD");
                    } else {
                        dt.setText(evt.getTmr());
                    }
                    // The fund is stored as text and parsed here; for example, "1234.5" is shown
                    // as "Php 1,234.50".
                    fnd.setText(formatPeso(evt.getFund()));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        // Rows come from the list alone, so the list's size does not change with its content.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mEnts = new ArrayList<>();

        entsL = evts.child(id).child("ents").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each change delivers the whole ents node, so the list is emptied first; without
                // this, entries would be appended again on every update.
                mEnts.clear();
                for (DataSnapshot ent : snapshot.getChildren()) {
                    mEnts.add(ent.getValue(PickModel.class));
                }
                // A new adapter is built on every change over the same mEnts list, which resets
                // the view to the fresh data.
                evtsEntAdapter = new EvtsEntAdapter(EventLive.this, mEnts);
                rv.setAdapter(evtsEntAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        // "1" while a request is on its way (until the server books it); "0" lets a bet be sent.
        evtbL = users.child(fuser.getUid()).child("evtb").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing evtb, or any value other than "1" or "0", leaves the button as it was.
                if (snapshot.exists()) {
                    if (snapshot.getValue(String.class).contentEquals("1")) {
                        snd.setEnabled(false);
                    } else if (snapshot.getValue(String.class).contentEquals("0")) {
                        snd.setEnabled(true);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        snd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One fresh read of the user record, so the selection and balance checks use the
                // current comnum, namcom and bal rather than cached values.
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel user = snapshot.getValue(UserModel.class);
                        String samt = amt.getText().toString();

                        // The selection must belong to this page: comnum must equal id and namcom
                        // must not be "0". An entry picked on another event's page fails here.
                        if (!user.getComnum().contentEquals(id) || user.getNamcom().contentEquals("0")) {
                            Toast.makeText(EventLive.this, "Select an entry.", Toast.LENGTH_SHORT).show();
                        } else if (samt.isEmpty() || Double.parseDouble(samt) <= 0) {
                            Toast.makeText(EventLive.this, "Enter an amount.", Toast.LENGTH_SHORT).show();
                        } else if (Double.parseDouble(user.getBal()) < Double.parseDouble(samt)) {
                            Toast.makeText(EventLive.this, "Your cash is not enough.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The timer starts before the writes, so the 30-second window covers
                            // the whole handshake. Disabling here covers the gap until evtbL sees
                            // "1".
                            CTimer();
                            snd.setEnabled(false);
                            users.child(fuser.getUid()).child("stat").setValue("1");
                            // tap carries the request tag; the answer is expected as the same text
                            // with "1" in front.
                            users.child(fuser.getUid()).child("tap").setValue("oevt" + id);
                            // The amount is parked in sidwin because the answer handler reads it
                            // back from the user record, not from the text box.
                            users.child(fuser.getUid()).child("sidwin").setValue(samt);
                            users.child(fuser.getUid()).child("evtb").setValue("1");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {}
                });
            }
        });

        // Fires on every change of tap, including this page's own writes of "oevt" plus id and
        // "0"; the guard below ignores everything but the answer.
        users.child(fuser.getUid()).child("tap").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Only the answer itself, as Pick does with "1yraf": a read started by an earlier
                // tap value could also find the answer and send the request twice.
                if (!snapshot.getValue(String.class).contentEquals("1oevt" + id)) return;
                // Re-reads the whole user record so namcom, sidwin and aka are taken as they are
                // when the answer arrives.
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel user = snapshot.getValue(UserModel.class);
                        // Checked again because tap may have changed between the listener firing
                        // and this read completing.
                        if (user.getTap().contentEquals("1oevt" + id)) {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Consuming the answer makes a later read unable to see "1oevt" again;
                            // the listener fires once more with "0" and returns at the guard.
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            // Any Cashf record whose child keyed by this uid equals "pco" blocks
                            // the request; only an empty result lets it through.
                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (!snapshot.exists()) {
                                        // The event is read again at answer time, since it may
                                        // have closed or the entry may have changed after the
                                        // click.
                                        evts.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                // Only an open event (stat "e1...") and an open entry (bet not "x") take bets.
                                                if (snapshot.exists() && snapshot.child("stat").getValue(String.class).startsWith("e1")
                                                        && snapshot.child("ents").child(user.getNamcom()).exists()
                                                        && !snapshot.child("ents").child(user.getNamcom()).child("bet").getValue(String.class).contentEquals("x")) {

                                                    // The key prefix is the phone's local time from year
                                                    // down to second, so request keys sort in time
                                                    // order.
                                                    Calendar icalendar = Calendar.getInstance();
                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                    mhashMap.put("uid", fuser.getUid());
                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                    mhashMap.put("name", user.getAka());
                                                    mhashMap.put("pid", id);
                                                    mhashMap.put("p1", user.getNamcom());
                                                    mhashMap.put("bet", user.getSidwin());
                                                    mhashMap.put("btname", "evt");

                                                    // Two requests from the same phone in the same
                                                    // second share one key, and the later write replaces
                                                    // the earlier one.
                                                    pick.child("reqs").child(fulldate + "evt" + fuser.getPhoneNumber()).setValue(mhashMap);
                                                    // evtb is left at "1" here, so the button stays
                                                    // disabled until evtb is written "0" outside this
                                                    // page.
                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                    amt.setText("");
                                                    Toast.makeText(EventLive.this, "Request sent.", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // On refusal both sidwin and evtb go back to "0",
                                                    // which lets evtbL re-enable the button for another
                                                    // try.
                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                    users.child(fuser.getUid()).child("evtb").setValue("0");
                                                    Toast.makeText(EventLive.this, "Entry no longer accepted.", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {}
                                        });
                                    } else {
                                        // Same reset as a refused entry, so the user can retry
                                        // once the pending payment clears.
                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                        users.child(fuser.getUid()).child("evtb").setValue("0");
                                        Toast.makeText(EventLive.this, "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {}
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {}
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    /**
     * Groups digits by thousands and always shows two decimals; for example, "0" becomes "Php
     * 0.00" and "1500" becomes "Php 1,500.00".
     */
    private static String formatPeso(String s) {
        DecimalFormat df = new DecimalFormat("Php ###,###,##0.00");
        return df.format(Double.parseDouble(s));
    }

    // No answer to the handshake in time: reset the request state and show NoCon.
    private void CTimer() {
        // Ticks every second but onTick does nothing; only onFinish has an effect, 30 s after the
        // start unless cancelled.
        countDownTimer = new CountDownTimer(TIMER_DURATION_MS, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // All four handshake fields return to "0", so a late answer no longer matches and
                // the next send starts clean.
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");

                Intent it = new Intent(EventLive.this, NoCon.class);
                // Clears the task, so NoCon replaces this page and the rest of the back stack.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
            }
        }.start();
    }

    // The page's listeners end with it, and its rows' too (setAdapter(null) recycles them). The tap
    // listener and its timer stay: they carry a bet in flight.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal must use the same path and listener object that was added, which is why the
        // listeners were kept in fields.
        evts.child(id).removeEventListener(evtL);
        evts.child(id).child("ents").removeEventListener(entsL);
        users.child(fuser.getUid()).child("evtb").removeEventListener(evtbL);
        rv.setAdapter(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "evt" keeps MainActivity from posting game and raffle notifications while this page shows.
        users.child(fuser.getUid()).child("act").setValue("evt");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Not "main1" (that would make MainActivity ask for the PIN on the way back) and not in
        // MainActivity's suppressed list, so notifications post again once this page is left.
        users.child(fuser.getUid()).child("act").setValue("evt0");
    }
}
