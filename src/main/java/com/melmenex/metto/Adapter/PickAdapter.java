/*
 * Binds each PickModel of a list to a card that either offers a "jep" bet or shows a raffle, and
 * drives both through request handshakes with the Firebase Realtime Database. A join, entry, draw
 * or dissolve writes a request value into the current user's Users node under tap and starts a
 * 30-second CountDownTimer. A listener on tap waits for that value to come back with a leading
 * "1", then stops the timer, checks Cashf and the raffle state, and writes request records under
 * Pick/reqs. If the timer finishes first, the user's fields are reset and the NoCon activity
 * starts on a cleared task. Row and dialog views are fed by keyed ValueEventListeners, released on
 * rebind, recycle or dismiss.
 */
package com.melmenex.metto.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Model.PickModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.NoCon;
import com.melmenex.metto.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PickAdapter extends RecyclerView.Adapter<PickAdapter.ViewHolder> {

    /**
     * Used to inflate rows and dialogs, build AlertDialogs and toasts, and start NoCon from the
     * timers; AlertDialog windows need an Activity context, so the adapter is expected to be built
     * with one.
     */
    Context mContext;
    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read the caller's list
     * directly, so the caller has to notify the adapter after changing it.
     */
    List<PickModel> mPick;
    /**
     * Reassigned from FirebaseAuth on every bind and read by every callback and timer for the uid
     * and phone number; getUid is called on it without a null check, so a signed-in user is a
     * precondition for binding any row.
     */
    FirebaseUser fuser;
    /**
     * users and cashf point at the Users and Cashf roots; they are reassigned on every bind to the
     * same paths and read as fields by the listeners and timers, including ones registered by
     * earlier binds.
     */
    DatabaseReference users, cashf, eventRef;
    /**
     * Set true by each tick of the current countdown and false by onFinish or TimerR. The tap
     * listeners call TimerR only when this is true, and a tick can only come from a countdown this
     * adapter stored in countDownTimer, so there is always one to cancel.
     */
    Boolean timerRunning = false;
    /**
     * ident is the entry count picked in the spinner (1 to 10, starting at 1) and tcost that count
     * times the single-entry bet. Both are adapter fields, so the last selection made in any entry
     * dialog is what the send confirmation writes into addcom.
     */
    double ident=1, tcost;
    /**
     * Holds the countdown most recently started by one of the four CTimer methods; each start
     * replaces the reference, and TimerR cancels whatever it points at.
     */
    CountDownTimer countDownTimer;
    /**
     * The 30 s timeout shared by all four countdowns; each ticks every 1 000 ms, so about thirty
     * ticks pass before onFinish.
     */
    private static final long TIMER_DURATION_MS = 30 * 1000;
    /**
     * Remaining time of the running countdown, refreshed on each tick and set back to 30 000 at
     * each start and in TimerR.
     */
    private long timerRemainingMs = TIMER_DURATION_MS;
    /**
     * Whole-number total of the most recently opened entry dialog: onItemSelected writes it and
     * the send handler parses it back as the amount compared with the balance, so its text has to
     * stay plain digits without grouping.
     */
    TextView dent;
    String sent;
    // The handshake listeners (a join's, a raffle dialog's): one of each at a time, also across the adapters
    // that Pick builds anew; they outlive the dialog and the adapter, and end with the Pick tab.
    public static final Listeners taps = new Listeners();

    /**
     * Stores only the context and list; Firebase references and the signed-in user are looked up
     * in onBindViewHolder.
     */
    public PickAdapter(Context mContext, List<PickModel> mPick) {
        this.mContext = mContext;
        this.mPick = mPick;
    }

    /**
     * Inflates adapter_pick with attachToRoot false: the parent supplies layout params, and
     * RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public PickAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_pick, parent, false);
        return new PickAdapter.ViewHolder(view);
    }

    /**
     * A row's content arrives asynchronously: after clearing the holder's old listeners, bind
     * registers one on the user's child under the item, and the layout, labels and click handler
     * are all set inside that callback. Each later change to that child runs the callback again,
     * which sets the panels and click handler afresh and registers the inner raffle listeners
     * again under the same keys.
     */
    @Override
    public void onBindViewHolder(@NonNull final PickAdapter.ViewHolder holder, final int position) {
        // The callbacks below capture pickModel rather than position, so they keep reading this
        // item's values even if the list shifts after binding.
        final PickModel pickModel = mPick.get(position);

        // getReference returns references to the same three roots on every bind; pick stays local
        // to this bind, while users and cashf go into fields shared with the timers and other
        // rows.
        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        DatabaseReference pick = FirebaseDatabase.getInstance().getReference("Pick");
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        // The same holder can be bound again without passing through onViewRecycled, for example
        // when its position is re-notified, so the previous item's listeners are released here as
        // well; otherwise they would keep writing into views that now show another item.
        holder.listeners.release();
        // Undoes what a previous item may have done to this holder: the joined check or an empty
        // fee hides the card, and only this line shows it again.
        holder.cardView.setVisibility(View.VISIBLE);
        holder.img.setVisibility(View.GONE);
        sent="0";
        String spid = pickModel.getPid();

        // A child at Pick/ent/<pid>/<uid> means this user already holds entries in the item, and
        // the card is hidden. A ValueEventListener fires once with the current data on attach and
        // again on every change, so the card disappears as soon as that child appears, without a
        // rebind.
        holder.listeners.listen("joined", pick.child("ent").child(spid).child(fuser.getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists())
                {
                    holder.cardView.setVisibility(View.GONE);
                } else
                {
                    // btname selects the layout: "jep" rows need a non-empty fee, "raf" rows are
                    // always shown, and any other value sets neither panel nor click handler in
                    // this bind.
                    if (pickModel.getBtname().contentEquals("jep")) {

                        // The fee is only tested for being non-empty; its value is not displayed
                        // or used in any amount.
                        if(!pickModel.getFee().contentEquals(""))
                        {
                            // Every panel is set explicitly because the holder may last have shown
                            // a raffle, whose layout uses the ticket image, publisher tag and
                            // raffle panel.
                            holder.rpsPanel.setVisibility(View.VISIBLE);
                            holder.ticketImage.setVisibility(View.GONE);
                            holder.jepButtonNameText.setText("JACK-EN-POY");
                            holder.rafflePanel.setVisibility(View.GONE);
                            holder.jepPanel.setVisibility(View.VISIBLE);
                            holder.namePanel.setVisibility(View.VISIBLE);
                            holder.publisherText.setVisibility(View.GONE);

                            // win always shows two decimals while bet drops them when whole: prize
                            // "150" reads Php 150.00, bet "50" reads Php 50 and "50.5" reads Php
                            // 50.5. A non-numeric string makes parseDouble throw inside this
                            // callback.
                            holder.win.setText(""+formatPhp(pickModel.getPrize()));
                            holder.betText.setText(""+formatPhpWhole(pickModel.getBet()));
                            holder.roundText.setText(pickModel.getRt());

                            // tmr is in milliseconds: "15000" parses to 15000.0, divides to 15.0,
                            // becomes the string "15.0", and formatSeconds prints "15", so the
                            // label reads 15 sec; "7500" reads 7.5 sec.
                            double da = Double.parseDouble(pickModel.getTmr());
                            holder.timerValueText.setText(""+formatSeconds(""+da/1000)+" sec");

                            // dur, like rt above, is shown exactly as stored, with no formatting.
                            holder.min.setText(pickModel.getDur());

                            // type maps "a" to a white A, "m" to a black M and "s" to a grey H;
                            // any other value leaves the label's text and colour as the holder
                            // last had them.
                            if(pickModel.getType().contentEquals("a")){
                                holder.type.setText("A");
                                holder.type.setTextColor(Color.parseColor("#FFFFFFFF"));
                            } else if(pickModel.getType().contentEquals("m")){
                                holder.type.setText("M");
                                holder.type.setTextColor(Color.parseColor("#FF000000"));
                            } else if(pickModel.getType().contentEquals("s")){
                                holder.type.setText("H");
                                holder.type.setTextColor(Color.parseColor("#BDBDBD"));
                            }

                            // The handler reads the user node at tap time, so bal and pick reflect
                            // the moment of the tap rather than the moment of the bind.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            // bal and bet are stored as strings and parsed here;
                                            // the user node has to exist and both values have to
                                            // be numeric, or the callback throws.
                                            UserModel user = snapshot.getValue(UserModel.class);
                                            final double dsb = Double.parseDouble(user.getBal());
                                            final double mafc = Double.parseDouble(pickModel.getBet());

                                            // pick "0" means no join is pending; the YES branch
                                            // below sets pick to this item's pid and CTimer's
                                            // timeout puts it back to "0". While pick holds
                                            // anything else, a tap on a jep card does nothing and
                                            // shows nothing.
                                            if(user.getPick().contentEquals("0")) {

                                                // Example: bal "40" against bet "50" gives 40 < 50
                                                // and the refusal dialog; a balance equal to the bet
                                                // passes to the confirmation.
                                                if (dsb < mafc) {
                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                                    dialog.setMessage("Your balance is not enough to bet in this game.");
                                                    dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    dialog.show();
                                                } else {
                                                    // Confirmation comes before any write; NO only
                                                    // dismisses, so nothing is stored until YES.
                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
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
                                                            // The join is filed by writing the user node: tap
                                                            // carries "opick<pid>", sidwin and totwin carry the
                                                            // bet and prize so the request can later be built
                                                            // from the user node alone, and evtb "1" is the
                                                            // value the raffle dialog reads to lock its buttons.
                                                            users.child(fuser.getUid()).child("stat").setValue("1");
                                                            users.child(fuser.getUid()).child("tap").setValue("opick" + pickModel.getPid());
                                                            users.child(fuser.getUid()).child("pick").setValue(pickModel.getPid());
                                                            users.child(fuser.getUid()).child("sidwin").setValue(pickModel.getBet());
                                                            users.child(fuser.getUid()).child("totwin").setValue(pickModel.getPrize());
                                                            users.child(fuser.getUid()).child("evtb").setValue("1");

                                                            // The countdown starts before the tap listener
                                                            // attaches; if no accepted answer stops it within 30
                                                            // s, its onFinish clears these fields and moves the
                                                            // app to NoCon.
                                                            CTimer();
                                                            // Runs on attach and on every change of tap,
                                                            // including the "opick<pid>" just written and the
                                                            // "0" written below; only a tap equal to "1opick"
                                                            // plus the stored pick passes. For pid "p7": write
                                                            // "opickp7", wait for "1opickp7", then reset tap to
                                                            // "0".
                                                            taps.listen("join", users.child(fuser.getUid()).child("tap"), new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                    // Rereads the whole user node instead of using the
                                                                    // tap snapshot, because the check needs pick and the
                                                                    // request needs sidwin, totwin and aka too.
                                                                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                            UserModel user = snapshot.getValue(UserModel.class);
                                                                            if (user.getTap().contentEquals("1opick" + user.getPick())) {
                                                                                // Checked first because TimerR calls cancel on
                                                                                // countDownTimer without testing it.
                                                                                if (timerRunning) {
                                                                                    TimerR();
                                                                                }
                                                                                // tap goes back to "0" before the Cashf query, so
                                                                                // the change this write triggers fails the check
                                                                                // above and the request is written at most once per
                                                                                // accepted answer.
                                                                                users.child(fuser.getUid()).child("tap").setValue("0");
                                                                                // Looks for any Cashf child whose field named after
                                                                                // this uid equals "pco"; a single match is enough to
                                                                                // refuse the request.
                                                                                cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                                                        if (!snapshot.exists()) {

                                                                                            // yyyyMMddHHmmss gives a 14-digit stamp to the
                                                                                            // second in the device's default time zone. Joined
                                                                                            // with "jep" and the phone number it forms both the
                                                                                            // reqs key and p1, so two requests from one phone
                                                                                            // within the same second land on one key, the later
                                                                                            // replacing the earlier.
                                                                                            Calendar icalendar = Calendar.getInstance();
                                                                                            SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                            String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                            // bet and prize come from sidwin and totwin as
                                                                                            // stored at join time, not from pickModel; name is
                                                                                            // the fixed "y", and p2 carries aka.
                                                                                            HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                            mhashMap.put("uid", fuser.getUid());
                                                                                            mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                            mhashMap.put("pid", user.getPick());
                                                                                            mhashMap.put("p1", fulldate + "jep" + fuser.getPhoneNumber());
                                                                                            mhashMap.put("name", "y");
                                                                                            mhashMap.put("btname", "jep");
                                                                                            mhashMap.put("bet", user.getSidwin());
                                                                                            mhashMap.put("prize", user.getTotwin());
                                                                                            mhashMap.put("p2", user.getAka());

                                                                                            // getPhoneNumber returns null for an account signed
                                                                                            // in without a phone; string concatenation then puts
                                                                                            // the word null into the key and p1.
                                                                                            pick.child("reqs").child(fulldate + "jep" + fuser.getPhoneNumber()).setValue(mhashMap);
                                                                                            // After filing, only the carried amounts and spick
                                                                                            // change; the countdown was cancelled above, so its
                                                                                            // onFinish resets do not run on this path.
                                                                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                            users.child(fuser.getUid()).child("totwin").setValue("0");
                                                                                            users.child(fuser.getUid()).child("spick").setValue("1");
                                                                                        } else {
                                                                                            // Refused because of a pending Cashf entry: the
                                                                                            // amounts and evtb go back to "0" and a long toast
                                                                                            // explains; pick keeps this item's pid.
                                                                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                            users.child(fuser.getUid()).child("totwin").setValue("0");
                                                                                            users.child(fuser.getUid()).child("evtb").setValue("0");
                                                                                            Toast.makeText(mContext, "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();
                                                                                        }
                                                                                    }

                                                                                    // A failed query is dropped; tap is already "0", so
                                                                                    // the answer is not processed again.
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
                                        }

                                        // If the user read fails, the tap on the card has no
                                        // visible effect.
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            });

                        } else
                        {
                            // A jep row with an empty fee is hidden rather than shown with an
                            // unfilled layout.
                            holder.cardView.setVisibility(View.GONE);
                        }

                    } else if (pickModel.getBtname().contentEquals("raf")) {

                        // Raffle layout: rpsPanel, the type label and jepPanel give way to the
                        // ticket image, publisher tag and raffle panel; each view is set because
                        // the holder may last have shown a jep row.
                        holder.rpsPanel.setVisibility(View.GONE);
                        holder.ticketImage.setVisibility(View.VISIBLE);
                        holder.btname.setText("RF RAFFLE");
                        holder.type.setVisibility(View.GONE);
                        holder.publisherText.setVisibility(View.VISIBLE);
                        // cost is the single-entry bet with two decimals, so "20" reads Php 20.00.
                        holder.cost.setText(formatPhp(pickModel.getBet()));
                        holder.jepPanel.setVisibility(View.GONE);
                        holder.rafflePanel.setVisibility(View.VISIBLE);
                        holder.namePanel.setVisibility(View.VISIBLE);
                        holder.rtyp.setVisibility(View.VISIBLE);

                        // While the raffle node exists with stat "0" and the user has no child
                        // under it, a user whose act is "pinmain" gets the raffle's adv value
                        // written to cts0/<uid> under the raffle. The listener stays attached, so
                        // that write repeats on every change to the raffle node while those
                        // conditions hold; other act values write nothing.
                        holder.listeners.listen("status", pick.child("ent").child(spid), new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    // Deserialises the raffle node into PickModel; stat has to be
                                    // present for the comparison below.
                                    PickModel pickEntry = snapshot.getValue(PickModel.class);

                                    if (pickEntry.getStat().contentEquals("0")) {
                                        pick.child("ent").child(spid).child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (!snapshot.exists()) {
                                                    users.child(fuser.getUid()).child("act").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            // Expects act to hold a string value.
                                                            if (snapshot.getValue(String.class).contentEquals("pinmain")) {
                                                                pick.child("ent").child(spid).child("adv").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        // A raffle without an adv child leaves cts0
                                                                        // untouched.
                                                                        if (snapshot.exists()) {
                                                                            String adv = snapshot.getValue(String.class);
                                                                            pick.child("ent").child(spid).child("cts0").child(fuser.getUid()).setValue(adv);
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
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                        // Watches the same raffle node as "status" under its own key. who "1"
                        // shows "(M)" and hides the draw date; any other who shows "(A)" with the
                        // date taken from the bound pickModel's bdate, not from the snapshot.
                        holder.listeners.listen("entry", pick.child("ent").child(spid), new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    PickModel pickz = snapshot.getValue(PickModel.class);
                                    if (pickz.getWho().contentEquals("1")) {
                                        holder.publisherText.setText("(M)");
                                        holder.drawDatePanel.setVisibility(View.GONE);
                                    } else {
                                        holder.publisherText.setText("(A)");
                                        holder.drawDatePanel.setVisibility(View.VISIBLE);
                                        holder.drawDateText.setText(pickModel.getBdate());
                                    }
                                    // rafwn is hidden whenever the raffle node has data.
                                    holder.rafwn.setVisibility(View.GONE);

                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                        // Each child of ents counts as one entry; the count sets the entries label
                        // and the prize. If ents is absent, both labels keep their previous text.
                        holder.listeners.listen("ents", pick.child("ent").child(spid).child("ents"), new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                if (snapshot.exists()) {
                                    // getChildrenCount returns a long, narrowed to int here.
                                    int ent = (int) snapshot.getChildrenCount();
                                    holder.entries.setText(formatCount(String.valueOf(ent)));
                                    double a = Double.parseDouble(pickModel.getBet());
                                    double b = Double.parseDouble(String.valueOf(ent));
                                    double c = Double.parseDouble(pickModel.getRfee());
                                    // d is the pool for two entries and e the pool for the actual
                                    // count; f and g take the rfee share off each, so an rfee of
                                    // 0.1 removes a tenth of the pool.
                                    double d = a * 2.0;
                                    double e = a * b;
                                    double f = d - (c * d);
                                    double g = e - (c * e);

                                    // One entry shows the two-entry figure; from two on, the real
                                    // pool. With bet 50 and rfee 0.1: one entry gives 100 - 10 =
                                    // 90, Php 90.00; three give 150 - 15 = 135, Php 135.00.
                                    if (ent == 1) {
                                        holder.prize.setText(formatPhp(String.valueOf(f)));
                                    } else {
                                        holder.prize.setText(formatPhp(String.valueOf(g)));
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                        // The user's child under the raffle holds a count as a string: "12" shows
                        // as ( 12 ) and "1234" as ( 1,234 ) under a US locale. An absent child
                        // clears the label.
                        holder.listeners.listen("mine", pick.child("ent").child(pickModel.getPid()).child(fuser.getUid()), new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                if (snapshot.exists()) {
                                    String en = snapshot.getValue(String.class);
                                    holder.raffleCountText.setText("( " + formatCount(en) + " )");
                                } else {
                                    holder.raffleCountText.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


                        // Each tap opens a new dialog_rafbet dialog with its own Listeners and
                        // attaches the shared "raffle" tap listener, whose result codes are shown
                        // through this dialog's sntt banner.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                                // Inflated without a parent because the dialog supplies one
                                // through setView; the layout's root layout params are ignored as
                                // a result.
                                View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_rafbet, null);

                                final TextView rafPrizeText = layout.findViewById(R.id.mp);
                                final TextView myEntriesText = layout.findViewById(R.id.mb);
                                final TextView unavailableText = layout.findViewById(R.id.na);
                                final TextView raffleMakerText = layout.findViewById(R.id.pub);
                                final TextView entriesText = layout.findViewById(R.id.e);
                                final TextView costText = layout.findViewById(R.id.c);
                                final TextView winnerNameText = layout.findViewById(R.id.wnr);
                                final TextView winPrizeText = layout.findViewById(R.id.wp);
                                final TableLayout detailsTable = layout.findViewById(R.id.actv);
                                final LinearLayout winnerInfoPanel = layout.findViewById(R.id.fwnr);
                                final Button startButton = layout.findViewById(R.id.strt);
                                final Button betButton = layout.findViewById(R.id.bet);
                                final Button closeButton = layout.findViewById(R.id.cls);
                                final FrameLayout topProgressFrame = layout.findViewById(R.id.pbh);
                                final FrameLayout bottomProgressFrame = layout.findViewById(R.id.pbh1);
                                final TextView bddateText = layout.findViewById(R.id.bddate);
                                final TableRow dateRow = layout.findViewById(R.id.adate);
                                final TextView sntt = layout.findViewById(R.id.snt);
                                final TextView toastt = layout.findViewById(R.id.toastt);
                                final CardView toast = layout.findViewById(R.id.toast);
                                final ImageView imgx = layout.findViewById(R.id.imgx);
                                final ImageView imgy = layout.findViewById(R.id.imgy);
                                // Collects every listener the dialog registers, so the dismiss
                                // listener can release them in one call.
                                final Listeners dialogListeners = new Listeners();

                                // Both progress frames start hidden, and sntt starts at "0", the
                                // idle value of the banner protocol below.
                                topProgressFrame.setVisibility(View.GONE);
                                bottomProgressFrame.setVisibility(View.GONE);
                                sntt.setText("0");

                                // sntt serves as a message slot: the handshake sets it to a short
                                // code, this watcher shows the matching banner, and a delayed
                                // reset to "0" brings the watcher round again to hide it. Delays
                                // run from 1 800 ms for "1" and "x2" to 2 500 ms for "x3"; values
                                // other than "0", "1" and "x1" to "x4" change nothing.
                                sntt.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        // Branches on the view's own text, which already holds the
                                        // new value inside onTextChanged. "1" is the only success
                                        // code and shows imgy with imgx hidden; every x code swaps
                                        // the two.
                                        if (sntt.getText().toString().contentEquals("1")) {
                                            toast.setVisibility(View.VISIBLE);
                                            toastt.setText("Request sent!");
                                            imgy.setVisibility(View.VISIBLE);
                                            imgx.setVisibility(View.INVISIBLE);

                                            // The no-argument Handler binds to the current
                                            // thread's Looper, the main one here since text
                                            // watchers run on the UI thread. If another code
                                            // arrives before this delay ends, this pending reset
                                            // still fires and hides the newer banner early.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sntt.setText("0");
                                                }
                                            }, 1800);
                                        } else if (sntt.getText().toString().contentEquals("x1")) {
                                            // x1 is set when the raffle's stat is rd, r1, r2 or x
                                            // at the moment the entries would be filed.
                                            toast.setVisibility(View.VISIBLE);
                                            toastt.setText("Entry no longer accepted.");
                                            imgy.setVisibility(View.INVISIBLE);
                                            imgx.setVisibility(View.VISIBLE);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sntt.setText("0");
                                                }
                                            }, 2000);
                                        } else if (sntt.getText().toString().contentEquals("x2")) {
                                            // x2 is set when the raffle node no longer exists at
                                            // filing time.
                                            toast.setVisibility(View.VISIBLE);
                                            toastt.setText("Request failed.");
                                            imgy.setVisibility(View.INVISIBLE);
                                            imgx.setVisibility(View.VISIBLE);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sntt.setText("0");
                                                }
                                            }, 1800);
                                        } else if (sntt.getText().toString().contentEquals("x3")) {
                                            // x3 is set when Cashf holds a "pco" entry for this
                                            // user.
                                            toast.setVisibility(View.VISIBLE);
                                            toastt.setText("Pending payment being processed. Request failed. You may try again in a while.");
                                            imgy.setVisibility(View.INVISIBLE);
                                            imgx.setVisibility(View.VISIBLE);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sntt.setText("0");
                                                }
                                            }, 2500);

                                        } else if (sntt.getText().toString().contentEquals("x4")) {
                                            // x4 is set when a draw request meets stat rd or r1.
                                            toast.setVisibility(View.VISIBLE);
                                            toastt.setText("Raffle drawn by another participant.");
                                            imgy.setVisibility(View.INVISIBLE);
                                            imgx.setVisibility(View.VISIBLE);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sntt.setText("0");
                                                }
                                            }, 2200);
                                        } else if (sntt.getText().toString().contentEquals("0")) {
                                            // "0" hides the banner; every delayed reset above ends
                                            // here.
                                            toast.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });

                                // Same who rule as the row's entry listener, but read once from
                                // the bound pickModel, so later changes of who do not reach this
                                // label.
                                if (pickModel.getWho().contentEquals("1")) {
                                    raffleMakerText.setText("(Manual)");
                                    dateRow.setVisibility(View.GONE);
                                } else {
                                    raffleMakerText.setText("(Auto)");
                                    dateRow.setVisibility(View.VISIBLE);
                                    bddateText.setText(pickModel.getBdate());
                                }

                                // Same path as the row's mine listener, registered separately so
                                // the dialog's label has its own listener, released on dismiss.
                                dialogListeners.listen("mine", pick.child("ent").child(pickModel.getPid()).child(fuser.getUid()), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        if (snapshot.exists()) {
                                            String en = snapshot.getValue(String.class);
                                            myEntriesText.setText("( " + formatCount(en) + " )");
                                        } else {
                                            myEntriesText.setText("");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                                // Drives the dialog from the raffle node. Every change sets the
                                // start button's handler again with the new snapshot, then
                                // switches the view by stat: rd shows a fetching state, r1 and r2
                                // a result, "0" the details and bet button, x hides both buttons;
                                // other values leave the views as they were. A missing node shows
                                // the unavailable text.
                                dialogListeners.listen("status", pick.child("ent").child(pickModel.getPid()), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            final PickModel pickAddz = snapshot.getValue(PickModel.class);

                                            // The action is chosen by the button's current text,
                                            // which the stat branches below set to DRAW or
                                            // DISSOLVE; with any other text a tap does nothing.
                                            startButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Dissolve has no confirmation: it starts CTimer3
                                                    // and writes tap "xraf<pid>" at once. The answer is
                                                    // handled by the "raffle" tap listener below, which
                                                    // waits for "1xraf" plus the stored pick.
                                                    if (startButton.getText().toString().contentEquals("DISSOLVE")) {
                                                        CTimer3();
                                                        users.child(fuser.getUid()).child("stat").setValue("1");
                                                        users.child(fuser.getUid()).child("tap").setValue("xraf" + pickAddz.getPid());
                                                        users.child(fuser.getUid()).child("pick").setValue(pickAddz.getPid());
                                                    } else if (startButton.getText().toString().contentEquals("DRAW")) {
                                                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                                        dialog.setMessage("Start raffle draw?");
                                                        dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                CTimer2();
                                                                users.child(fuser.getUid()).child("stat").setValue("1");
                                                                users.child(fuser.getUid()).child("tap").setValue("braf" + pickModel.getPid());
                                                                users.child(fuser.getUid()).child("pick").setValue(pickModel.getPid());
                                                            }
                                                        });
                                                        dialog.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialog.show();
                                                    }
                                                }
                                            });

                                            // Draw under way: buttons and details hide, and the
                                            // winner panel shows "Fetching winner..." with the
                                            // bottom progress frame until stat moves on.
                                            if (pickAddz.getStat().contentEquals("rd")) {
                                                startButton.setVisibility(View.GONE);
                                                betButton.setVisibility(View.GONE);
                                                detailsTable.setVisibility(View.GONE);
                                                winnerInfoPanel.setVisibility(View.VISIBLE);
                                                bottomProgressFrame.setVisibility(View.VISIBLE);
                                                winnerNameText.setText("Fetching winner...");

                                                // An empty prize blanks the label instead of
                                                // reaching formatPhp, whose parseDouble would throw
                                                // on it.
                                                if (pickAddz.getPrize().isEmpty()) {
                                                    winPrizeText.setText("");
                                                } else {
                                                    winPrizeText.setText(formatPhp(pickAddz.getPrize()));
                                                }
                                            } else if (pickAddz.getStat().contentEquals("r1") || pickAddz.getStat().contentEquals("r2")) {
                                                startButton.setVisibility(View.GONE);
                                                betButton.setVisibility(View.GONE);
                                                detailsTable.setVisibility(View.GONE);
                                                winnerInfoPanel.setVisibility(View.VISIBLE);

                                                if (pickAddz.getPrize().isEmpty()) {
                                                    winPrizeText.setText("");
                                                } else {
                                                    winPrizeText.setText(formatPhp(pickAddz.getPrize()));
                                                }

                                                // The winner is shown only when both wname and wnid
                                                // are filled; until then the label keeps its
                                                // previous text.
                                                if (!pickAddz.getWname().isEmpty() && !pickAddz.getWnid().isEmpty()) {
                                                    bottomProgressFrame.setVisibility(View.GONE);
                                                    // A wnid equal to the signed-in uid shows "You
                                                    // won!"; any other winner is named through capFirst,
                                                    // which turns "red fox" into "Red Fox".
                                                    if (pickAddz.getWnid().contentEquals(fuser.getUid())) {
                                                        winnerNameText.setText("You won!");
                                                    } else {
                                                        winnerNameText.setText("Winner: " + capFirst(pickAddz.getWname()));
                                                    }
                                                }

                                            } else if (pickAddz.getStat().contentEquals("0")) {
                                                // Open raffle: details and bet button show, and the
                                                // start button is chosen below from p1id and the
                                                // raffle node's child count.
                                                detailsTable.setVisibility(View.VISIBLE);
                                                winnerInfoPanel.setVisibility(View.GONE);
                                                unavailableText.setVisibility(View.GONE);
                                                betButton.setVisibility(View.VISIBLE);

                                                // Each intermediate goes through formatTwoDecimals,
                                                // which rounds to cents with US symbols so
                                                // parseDouble can read it back. With bet 50 and rfee
                                                // 0.1: a2 = 5.00, a3 = 45.00 and a4 = 50 + 45 =
                                                // 95.00, shown as Php 95.00.
                                                double a0 = Double.parseDouble(pickAddz.getRfee());
                                                double a1 = Double.parseDouble(pickAddz.getBet());
                                                double a3a = Double.parseDouble(pickAddz.getBet());
                                                double a2 = Double.parseDouble(formatTwoDecimals(String.valueOf(a1 * a0)));
                                                double a3 = Double.parseDouble(formatTwoDecimals(String.valueOf(a1 - a2)));
                                                double a4 = Double.parseDouble(formatTwoDecimals(String.valueOf(a3a + a3)));

                                                // a5 compares fbet with bet: equal non-zero values
                                                // give exactly 1 and the computed a4 is shown; any
                                                // other ratio, including NaN or Infinity from a zero
                                                // bet, shows the stored prize instead.
                                                double a5 = Double.parseDouble(pickAddz.getFbet()) / Double.parseDouble(pickAddz.getBet());

                                                if (a5 == 1) {
                                                    rafPrizeText.setText(formatPhp(String.valueOf(a4)));
                                                } else {
                                                    rafPrizeText.setText(formatPhp(pickAddz.getPrize()));
                                                }

                                                // Registered again on every status change while stat
                                                // is "0"; the entries label keeps its last value
                                                // when ents is missing.
                                                dialogListeners.listen("ents", pick.child("ent").child(spid).child("ents"), new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if (snapshot.exists()) {
                                                            int raf = (int) snapshot.getChildrenCount();
                                                            entriesText.setText(formatCount(String.valueOf(raf)));
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });
                                                // The per-entry cost is the raffle node's bet,
                                                // formatted with two decimals.
                                                costText.setText(formatPhp(pickAddz.getBet()));

                                                // A p1id equal to the signed-in uid selects the
                                                // branch based on the raffle node's child count;
                                                // other users see DRAW only once they have their own
                                                // child under the raffle and who is "1".
                                                if (pickAddz.getP1id().contentEquals(fuser.getUid())) {
                                                    // snapshot here is the raffle node from the status
                                                    // listener, so its child count includes every field
                                                    // and every user child. At 28 or more children the
                                                    // button offers DRAW when who is "1" and is hidden
                                                    // otherwise; below 28 it offers DISSOLVE.
                                                    if (snapshot.getChildrenCount() >= 28) {
                                                        if (pickAddz.getWho().contentEquals("1")) {
                                                            startButton.setVisibility(View.VISIBLE);
                                                            startButton.setText("DRAW");
                                                        } else {
                                                            startButton.setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        startButton.setVisibility(View.VISIBLE);
                                                        startButton.setText("DISSOLVE");
                                                    }
                                                } else {
                                                    // Tracks whether this user has a child under the
                                                    // raffle; the button follows it live, hiding again
                                                    // if the child is removed.
                                                    dialogListeners.listen("joined", pick.child("ent").child(pickAddz.getPid()).child(fuser.getUid()), new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (snapshot.exists()) {
                                                                if (pickAddz.getWho().contentEquals("1")) {
                                                                    startButton.setVisibility(View.VISIBLE);
                                                                    startButton.setText("DRAW");
                                                                } else {
                                                                    startButton.setVisibility(View.GONE);
                                                                }
                                                            } else {
                                                                startButton.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                                }
                                            } else if (pickAddz.getStat().contentEquals("x")) {
                                                // Closed raffle: both buttons hide, while the
                                                // details table and winner panel keep their previous
                                                // visibility.
                                                startButton.setVisibility(View.GONE);
                                                betButton.setVisibility(View.GONE);
                                            }

                                            // Locks the dialog's buttons while a request of this
                                            // user is pending: evtb "1" disables them and shows
                                            // the top progress frame, and evtb "0" unlocks them
                                            // unless tap still holds a draw or dissolve value.
                                            // Other evtb values change nothing.
                                            dialogListeners.listen("user", users.child(fuser.getUid()), new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    final UserModel us = snapshot.getValue(UserModel.class);

                                                    if (us.getEvtb().contentEquals("1")) {
                                                        startButton.setEnabled(false);
                                                        betButton.setEnabled(false);
                                                        topProgressFrame.setVisibility(View.VISIBLE);
                                                    }
                                                    if (us.getEvtb().contentEquals("0")) {
                                                        // Only a sent of "1" shows the short toast, and it
                                                        // is set back to "0" first so the toast shows once.
                                                        if (sent.contentEquals("1")) {
                                                            sent = "0";
                                                            Toast.makeText(mContext, "Request sent.", Toast.LENGTH_SHORT).show();
                                                        }

                                                        // The DISSOLVE and DRAW writes above leave evtb
                                                        // alone, so their tap values, with or without the
                                                        // leading "1", are what keep the buttons locked
                                                        // until tap returns to "0".
                                                        if (us.getTap().startsWith("braf") || us.getTap().startsWith("1braf") || us.getTap().startsWith("xraf") || us.getTap().startsWith("1xraf")) {
                                                            startButton.setEnabled(false);
                                                            betButton.setEnabled(false);
                                                            topProgressFrame.setVisibility(View.VISIBLE);
                                                        } else {
                                                            startButton.setEnabled(true);
                                                            betButton.setEnabled(true);
                                                            topProgressFrame.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });

                                            // Opens a second dialog, dialog_rafentry, on top of
                                            // the raffle dialog to choose how many entries to buy.
                                            betButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                    View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_rafentry, null);
                                                    final TextView totalCostText = layout.findViewById(R.id.cent);
                                                    final Spinner ent = layout.findViewById(R.id.ent);
                                                    final Button send = layout.findViewById(R.id.snd);
                                                    final Button clsent = layout.findViewById(R.id.clsent);
                                                    // Stored in the adapter field so the send handler
                                                    // reads the total of this dialog.
                                                    dent = layout.findViewById(R.id.dent);
                                                    // Choices 1 to 10 as strings; the value chosen ends
                                                    // up in addcom, which the tap listener compares
                                                    // against these same ten strings.
                                                    List<String> csent = new ArrayList<>();
                                                    csent.add("1");
                                                    csent.add("2");
                                                    csent.add("3");
                                                    csent.add("4");
                                                    csent.add("5");
                                                    csent.add("6");
                                                    csent.add("7");
                                                    csent.add("8");
                                                    csent.add("9");
                                                    csent.add("10");
                                                    // The per-entry price comes from the bound
                                                    // pickModel, not from the live raffle snapshot.
                                                    final double dcost = Double.parseDouble(pickModel.getBet());

                                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, csent);
                                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                    ent.setAdapter(dataAdapter);

                                                    // Spinner reports its initial selection after
                                                    // layout, so the totals fill in for "1" without a
                                                    // tap. With bet 25, picking "4" gives ident 4, tcost
                                                    // 100, Php 100.00 in the total and "100" in dent.
                                                    ent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            String scost = adapterView.getItemAtPosition(i).toString();
                                                            ident = Double.parseDouble(scost);
                                                            tcost = ident * dcost;
                                                            totalCostText.setText(formatPhp(String.valueOf(tcost)));
                                                            // formatInteger leaves no grouping or decimals, so
                                                            // the send handler can parse dent back with
                                                            // parseDouble.
                                                            dent.setText(formatInteger(String.valueOf(tcost)));
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    });

                                                    builder.setView(layout);

                                                    // Created before the buttons are wired so clsent and
                                                    // the YES branch of send can dismiss this dialog
                                                    // directly.
                                                    final AlertDialog dialog0 = builder.create();
                                                    dialog0.show();

                                                    clsent.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialog0.dismiss();
                                                        }
                                                    });

                                                    // Reads the user node fresh at send time; the cost
                                                    // comes from dent, the total for the current
                                                    // selection.
                                                    send.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                    UserModel userSnap = snapshot.getValue(UserModel.class);
                                                                    double dsb = Double.parseDouble(userSnap.getBal());
                                                                    double mafc = Double.parseDouble(dent.getText().toString());

                                                                    // Example: a balance of 90 against a total of 100 is
                                                                    // refused; 100 against 100 passes to the
                                                                    // confirmation.
                                                                    if (dsb < mafc) {
                                                                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                                                        dialog.setMessage("Your cash is not enough.");
                                                                        dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                        dialog.show();
                                                                    } else {
                                                                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                                                        dialog.setMessage("Continue submitting?");
                                                                        dialog.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                        dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // The countdown starts before the writes; if no
                                                                                // "1oraf" answer arrives within 30 s, CTimer1's
                                                                                // onFinish clears these fields and moves to NoCon.
                                                                                CTimer1();
                                                                                users.child(fuser.getUid()).child("stat").setValue("1");
                                                                                // tap "oraf<pid>" is the request the tap listener
                                                                                // waits to see come back as "1oraf" plus the stored
                                                                                // pick.
                                                                                users.child(fuser.getUid()).child("tap").setValue("oraf" + pickModel.getPid());
                                                                                // formatInteger turns ident 3.0 into "3", the exact
                                                                                // form the addcom branches compare against; "3.0"
                                                                                // would match none of them.
                                                                                users.child(fuser.getUid()).child("addcom").setValue(formatInteger(String.valueOf(ident)));
                                                                                users.child(fuser.getUid()).child("pick").setValue(pickModel.getPid());
                                                                                // sidwin is the single-entry bet, not the total;
                                                                                // each filed record carries this amount.
                                                                                users.child(fuser.getUid()).child("sidwin").setValue(pickModel.getBet());
                                                                                // evtb "1" locks this raffle dialog's buttons
                                                                                // through the user listener until a reset sets it
                                                                                // back.
                                                                                users.child(fuser.getUid()).child("evtb").setValue("1");
                                                                                dialog0.dismiss();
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
                                                    });
                                                }
                                            });
                                        } else {
                                            // The raffle node is gone: both buttons, details and
                                            // winner panel hide, and the unavailable text shows.
                                            startButton.setVisibility(View.GONE);
                                            betButton.setVisibility(View.GONE);
                                            detailsTable.setVisibility(View.GONE);
                                            winnerInfoPanel.setVisibility(View.GONE);
                                            unavailableText.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                                builder.setView(layout);

                                final AlertDialog dialog = builder.create();
                                // The dismiss listener covers the close button and any other way
                                // the dialog closes, so the dialog's listeners are released on
                                // every exit; the taps listener is not part of them.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        dialogListeners.release();
                                    }
                                });
                                dialog.show();

                                // Wired after show; the button already exists because the layout
                                // was inflated before the dialog was built.
                                closeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                // Answers all three raffle requests through tap: "1oraf" plus pick
                                // files entries, "1braf" plus pick files a draw, "1xraf" plus pick
                                // files a dissolve. It also fires on attach and on its own "0"
                                // writes, and those values match no branch.
                                taps.listen("raffle", users.child(fuser.getUid()).child("tap"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                UserModel user = snapshot.getValue(UserModel.class);
                                                // The expected tap is built from pick as stored now;
                                                // if pick changed since the request was written, no
                                                // branch matches.
                                                if (user.getTap().contentEquals("1oraf" + user.getPick())) {

                                                    // Stopping the countdown first keeps its onFinish
                                                    // from resetting the fields this branch is about to
                                                    // use.
                                                    if (timerRunning) {
                                                        TimerR();
                                                    }
                                                    // tap returns to "0" before the filing work, so the
                                                    // change this write triggers cannot match a branch
                                                    // again.
                                                    users.child(fuser.getUid()).child("tap").setValue("0");
                                                    // A "pco" entry for this uid in Cashf refuses the
                                                    // entries and ends in banner code x3.
                                                    cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (!snapshot.exists()) {

                                                                // Reads the raffle node at the stored pick now, so a
                                                                // raffle drawn or closed while the answer was
                                                                // pending is caught before anything is filed.
                                                                DatabaseReference gamez = FirebaseDatabase.getInstance().getReference("Pick");
                                                                gamez.child("ent").child(user.getPick()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        if (snapshot.exists()) {
                                                                            PickModel pickEnts = snapshot.getValue(PickModel.class);
                                                                            if (pickEnts.getStat().contentEquals("0")) {
                                                                                // Each branch writes as many reqs records as addcom
                                                                                // says, one per entry, all identical except key and
                                                                                // p1. One entry uses "raf" in the key; two to nine
                                                                                // use "raf1" up to "raf<N>"; ten use "raf1" to
                                                                                // "raf9" then "raf0". An addcom outside "1" to "10"
                                                                                // files nothing and resets nothing.
                                                                                if (user.getAddcom().contentEquals("1")) {

                                                                                    // One 14-digit stamp per branch, shared by every
                                                                                    // record it writes.
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    // p1 repeats the record's own key, stamp plus "raf"
                                                                                    // plus phone number.
                                                                                    mhashMap.put("p1", fulldate + "raf" + fuser.getPhoneNumber());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");

                                                                                    gamez.child("reqs").child(fulldate + "raf" + fuser.getPhoneNumber()).setValue(mhashMap);
                                                                                    // Banner code "1" shows the sent message in the
                                                                                    // raffle dialog that attached this listener; pick,
                                                                                    // sidwin and addcom then return to "0", while evtb
                                                                                    // keeps its value on this path.
                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("2")) {

                                                                                    // Two entries: two records, keyed with "raf1" and
                                                                                    // "raf2" between stamp and phone.
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    // The second record differs from the first only in
                                                                                    // the digit after "raf" in its key and p1.
                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);
                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("3")) {

                                                                                    // Three entries, raf1 to raf3; every record repeats
                                                                                    // uid, phone, name, pid and bet, so the number of
                                                                                    // records alone carries the entry count.
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);

                                                                                    HashMap<String, Object> mhashMap3 = new HashMap<>();
                                                                                    mhashMap3.put("uid", fuser.getUid());
                                                                                    mhashMap3.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap3.put("name", user.getAka());
                                                                                    mhashMap3.put("pid", user.getPick());
                                                                                    mhashMap3.put("bet", user.getSidwin());
                                                                                    mhashMap3.put("btname", "raf");
                                                                                    mhashMap3.put("p1", fulldate + "raf3" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf3" + fuser.getPhoneNumber()).setValue(mhashMap3);

                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("4")) {

                                                                                    // Four records, raf1 to raf4. Each setValue is an
                                                                                    // independent write that is not awaited; sntt turns
                                                                                    // to "1" right after the calls are issued.
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);

                                                                                    HashMap<String, Object> mhashMap3 = new HashMap<>();
                                                                                    mhashMap3.put("uid", fuser.getUid());
                                                                                    mhashMap3.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap3.put("name", user.getAka());
                                                                                    mhashMap3.put("pid", user.getPick());
                                                                                    mhashMap3.put("bet", user.getSidwin());
                                                                                    mhashMap3.put("btname", "raf");
                                                                                    mhashMap3.put("p1", fulldate + "raf3" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf3" + fuser.getPhoneNumber()).setValue(mhashMap3);

                                                                                    HashMap<String, Object> mhashMap4 = new HashMap<>();
                                                                                    mhashMap4.put("uid", fuser.getUid());
                                                                                    mhashMap4.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap4.put("name", user.getAka());
                                                                                    mhashMap4.put("pid", user.getPick());
                                                                                    mhashMap4.put("bet", user.getSidwin());
                                                                                    mhashMap4.put("btname", "raf");
                                                                                    mhashMap4.put("p1", fulldate + "raf4" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf4" + fuser.getPhoneNumber()).setValue(mhashMap4);

                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("5")) {

                                                                                    // Five records, raf1 to raf5, all sharing the stamp
                                                                                    // taken above.
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);

                                                                                    HashMap<String, Object> mhashMap3 = new HashMap<>();
                                                                                    mhashMap3.put("uid", fuser.getUid());
                                                                                    mhashMap3.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap3.put("name", user.getAka());
                                                                                    mhashMap3.put("pid", user.getPick());
                                                                                    mhashMap3.put("bet", user.getSidwin());
                                                                                    mhashMap3.put("btname", "raf");
                                                                                    mhashMap3.put("p1", fulldate + "raf3" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf3" + fuser.getPhoneNumber()).setValue(mhashMap3);

                                                                                    HashMap<String, Object> mhashMap4 = new HashMap<>();
                                                                                    mhashMap4.put("uid", fuser.getUid());
                                                                                    mhashMap4.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap4.put("name", user.getAka());
                                                                                    mhashMap4.put("pid", user.getPick());
                                                                                    mhashMap4.put("bet", user.getSidwin());
                                                                                    mhashMap4.put("btname", "raf");
                                                                                    mhashMap4.put("p1", fulldate + "raf4" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf4" + fuser.getPhoneNumber()).setValue(mhashMap4);

                                                                                    HashMap<String, Object> mhashMap5 = new HashMap<>();
                                                                                    mhashMap5.put("uid", fuser.getUid());
                                                                                    mhashMap5.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap5.put("name", user.getAka());
                                                                                    mhashMap5.put("pid", user.getPick());
                                                                                    mhashMap5.put("bet", user.getSidwin());
                                                                                    mhashMap5.put("btname", "raf");
                                                                                    mhashMap5.put("p1", fulldate + "raf5" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf5" + fuser.getPhoneNumber()).setValue(mhashMap5);

                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("6")) {

                                                                                    // Six records, raf1 to raf6; each carries the
                                                                                    // single-entry bet from sidwin, not the total paid.
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);

                                                                                    HashMap<String, Object> mhashMap3 = new HashMap<>();
                                                                                    mhashMap3.put("uid", fuser.getUid());
                                                                                    mhashMap3.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap3.put("name", user.getAka());
                                                                                    mhashMap3.put("pid", user.getPick());
                                                                                    mhashMap3.put("bet", user.getSidwin());
                                                                                    mhashMap3.put("btname", "raf");
                                                                                    mhashMap3.put("p1", fulldate + "raf3" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf3" + fuser.getPhoneNumber()).setValue(mhashMap3);

                                                                                    HashMap<String, Object> mhashMap4 = new HashMap<>();
                                                                                    mhashMap4.put("uid", fuser.getUid());
                                                                                    mhashMap4.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap4.put("name", user.getAka());
                                                                                    mhashMap4.put("pid", user.getPick());
                                                                                    mhashMap4.put("bet", user.getSidwin());
                                                                                    mhashMap4.put("btname", "raf");
                                                                                    mhashMap4.put("p1", fulldate + "raf4" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf4" + fuser.getPhoneNumber()).setValue(mhashMap4);

                                                                                    HashMap<String, Object> mhashMap5 = new HashMap<>();
                                                                                    mhashMap5.put("uid", fuser.getUid());
                                                                                    mhashMap5.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap5.put("name", user.getAka());
                                                                                    mhashMap5.put("pid", user.getPick());
                                                                                    mhashMap5.put("bet", user.getSidwin());
                                                                                    mhashMap5.put("btname", "raf");
                                                                                    mhashMap5.put("p1", fulldate + "raf5" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf5" + fuser.getPhoneNumber()).setValue(mhashMap5);

                                                                                    HashMap<String, Object> mhashMap6 = new HashMap<>();
                                                                                    mhashMap6.put("uid", fuser.getUid());
                                                                                    mhashMap6.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap6.put("name", user.getAka());
                                                                                    mhashMap6.put("pid", user.getPick());
                                                                                    mhashMap6.put("bet", user.getSidwin());
                                                                                    mhashMap6.put("btname", "raf");
                                                                                    mhashMap6.put("p1", fulldate + "raf6" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf6" + fuser.getPhoneNumber()).setValue(mhashMap6);

                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("7")) {

                                                                                    // Seven records, raf1 to raf7; name is aka here,
                                                                                    // unlike the jep request's fixed "y".
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);

                                                                                    HashMap<String, Object> mhashMap3 = new HashMap<>();
                                                                                    mhashMap3.put("uid", fuser.getUid());
                                                                                    mhashMap3.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap3.put("name", user.getAka());
                                                                                    mhashMap3.put("pid", user.getPick());
                                                                                    mhashMap3.put("bet", user.getSidwin());
                                                                                    mhashMap3.put("btname", "raf");
                                                                                    mhashMap3.put("p1", fulldate + "raf3" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf3" + fuser.getPhoneNumber()).setValue(mhashMap3);

                                                                                    HashMap<String, Object> mhashMap4 = new HashMap<>();
                                                                                    mhashMap4.put("uid", fuser.getUid());
                                                                                    mhashMap4.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap4.put("name", user.getAka());
                                                                                    mhashMap4.put("pid", user.getPick());
                                                                                    mhashMap4.put("bet", user.getSidwin());
                                                                                    mhashMap4.put("btname", "raf");
                                                                                    mhashMap4.put("p1", fulldate + "raf4" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf4" + fuser.getPhoneNumber()).setValue(mhashMap4);

                                                                                    HashMap<String, Object> mhashMap5 = new HashMap<>();
                                                                                    mhashMap5.put("uid", fuser.getUid());
                                                                                    mhashMap5.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap5.put("name", user.getAka());
                                                                                    mhashMap5.put("pid", user.getPick());
                                                                                    mhashMap5.put("bet", user.getSidwin());
                                                                                    mhashMap5.put("btname", "raf");
                                                                                    mhashMap5.put("p1", fulldate + "raf5" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf5" + fuser.getPhoneNumber()).setValue(mhashMap5);

                                                                                    HashMap<String, Object> mhashMap6 = new HashMap<>();
                                                                                    mhashMap6.put("uid", fuser.getUid());
                                                                                    mhashMap6.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap6.put("name", user.getAka());
                                                                                    mhashMap6.put("pid", user.getPick());
                                                                                    mhashMap6.put("bet", user.getSidwin());
                                                                                    mhashMap6.put("btname", "raf");
                                                                                    mhashMap6.put("p1", fulldate + "raf6" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf6" + fuser.getPhoneNumber()).setValue(mhashMap6);

                                                                                    HashMap<String, Object> mhashMap7 = new HashMap<>();
                                                                                    mhashMap7.put("uid", fuser.getUid());
                                                                                    mhashMap7.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap7.put("name", user.getAka());
                                                                                    mhashMap7.put("pid", user.getPick());
                                                                                    mhashMap7.put("bet", user.getSidwin());
                                                                                    mhashMap7.put("btname", "raf");
                                                                                    mhashMap7.put("p1", fulldate + "raf7" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf7" + fuser.getPhoneNumber()).setValue(mhashMap7);

                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("8")) {

                                                                                    // Eight records, raf1 to raf8; pid is the user's
                                                                                    // stored pick, the same value the tap check used.
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);

                                                                                    HashMap<String, Object> mhashMap3 = new HashMap<>();
                                                                                    mhashMap3.put("uid", fuser.getUid());
                                                                                    mhashMap3.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap3.put("name", user.getAka());
                                                                                    mhashMap3.put("pid", user.getPick());
                                                                                    mhashMap3.put("bet", user.getSidwin());
                                                                                    mhashMap3.put("btname", "raf");
                                                                                    mhashMap3.put("p1", fulldate + "raf3" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf3" + fuser.getPhoneNumber()).setValue(mhashMap3);

                                                                                    HashMap<String, Object> mhashMap4 = new HashMap<>();
                                                                                    mhashMap4.put("uid", fuser.getUid());
                                                                                    mhashMap4.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap4.put("name", user.getAka());
                                                                                    mhashMap4.put("pid", user.getPick());
                                                                                    mhashMap4.put("bet", user.getSidwin());
                                                                                    mhashMap4.put("btname", "raf");
                                                                                    mhashMap4.put("p1", fulldate + "raf4" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf4" + fuser.getPhoneNumber()).setValue(mhashMap4);

                                                                                    HashMap<String, Object> mhashMap5 = new HashMap<>();
                                                                                    mhashMap5.put("uid", fuser.getUid());
                                                                                    mhashMap5.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap5.put("name", user.getAka());
                                                                                    mhashMap5.put("pid", user.getPick());
                                                                                    mhashMap5.put("bet", user.getSidwin());
                                                                                    mhashMap5.put("btname", "raf");
                                                                                    mhashMap5.put("p1", fulldate + "raf5" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf5" + fuser.getPhoneNumber()).setValue(mhashMap5);

                                                                                    HashMap<String, Object> mhashMap6 = new HashMap<>();
                                                                                    mhashMap6.put("uid", fuser.getUid());
                                                                                    mhashMap6.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap6.put("name", user.getAka());
                                                                                    mhashMap6.put("pid", user.getPick());
                                                                                    mhashMap6.put("bet", user.getSidwin());
                                                                                    mhashMap6.put("btname", "raf");
                                                                                    mhashMap6.put("p1", fulldate + "raf6" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf6" + fuser.getPhoneNumber()).setValue(mhashMap6);

                                                                                    HashMap<String, Object> mhashMap7 = new HashMap<>();
                                                                                    mhashMap7.put("uid", fuser.getUid());
                                                                                    mhashMap7.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap7.put("name", user.getAka());
                                                                                    mhashMap7.put("pid", user.getPick());
                                                                                    mhashMap7.put("bet", user.getSidwin());
                                                                                    mhashMap7.put("btname", "raf");
                                                                                    mhashMap7.put("p1", fulldate + "raf7" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf7" + fuser.getPhoneNumber()).setValue(mhashMap7);

                                                                                    HashMap<String, Object> mhashMap8 = new HashMap<>();
                                                                                    mhashMap8.put("uid", fuser.getUid());
                                                                                    mhashMap8.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap8.put("name", user.getAka());
                                                                                    mhashMap8.put("pid", user.getPick());
                                                                                    mhashMap8.put("bet", user.getSidwin());
                                                                                    mhashMap8.put("btname", "raf");
                                                                                    mhashMap8.put("p1", fulldate + "raf8" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf8" + fuser.getPhoneNumber()).setValue(mhashMap8);

                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("9")) {

                                                                                    // Nine records, raf1 to raf9, the last branch whose
                                                                                    // key digits match the record numbers.
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);

                                                                                    HashMap<String, Object> mhashMap3 = new HashMap<>();
                                                                                    mhashMap3.put("uid", fuser.getUid());
                                                                                    mhashMap3.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap3.put("name", user.getAka());
                                                                                    mhashMap3.put("pid", user.getPick());
                                                                                    mhashMap3.put("bet", user.getSidwin());
                                                                                    mhashMap3.put("btname", "raf");
                                                                                    mhashMap3.put("p1", fulldate + "raf3" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf3" + fuser.getPhoneNumber()).setValue(mhashMap3);

                                                                                    HashMap<String, Object> mhashMap4 = new HashMap<>();
                                                                                    mhashMap4.put("uid", fuser.getUid());
                                                                                    mhashMap4.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap4.put("name", user.getAka());
                                                                                    mhashMap4.put("pid", user.getPick());
                                                                                    mhashMap4.put("bet", user.getSidwin());
                                                                                    mhashMap4.put("btname", "raf");
                                                                                    mhashMap4.put("p1", fulldate + "raf4" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf4" + fuser.getPhoneNumber()).setValue(mhashMap4);

                                                                                    HashMap<String, Object> mhashMap5 = new HashMap<>();
                                                                                    mhashMap5.put("uid", fuser.getUid());
                                                                                    mhashMap5.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap5.put("name", user.getAka());
                                                                                    mhashMap5.put("pid", user.getPick());
                                                                                    mhashMap5.put("bet", user.getSidwin());
                                                                                    mhashMap5.put("btname", "raf");
                                                                                    mhashMap5.put("p1", fulldate + "raf5" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf5" + fuser.getPhoneNumber()).setValue(mhashMap5);

                                                                                    HashMap<String, Object> mhashMap6 = new HashMap<>();
                                                                                    mhashMap6.put("uid", fuser.getUid());
                                                                                    mhashMap6.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap6.put("name", user.getAka());
                                                                                    mhashMap6.put("pid", user.getPick());
                                                                                    mhashMap6.put("bet", user.getSidwin());
                                                                                    mhashMap6.put("btname", "raf");
                                                                                    mhashMap6.put("p1", fulldate + "raf6" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf6" + fuser.getPhoneNumber()).setValue(mhashMap6);

                                                                                    HashMap<String, Object> mhashMap7 = new HashMap<>();
                                                                                    mhashMap7.put("uid", fuser.getUid());
                                                                                    mhashMap7.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap7.put("name", user.getAka());
                                                                                    mhashMap7.put("pid", user.getPick());
                                                                                    mhashMap7.put("bet", user.getSidwin());
                                                                                    mhashMap7.put("btname", "raf");
                                                                                    mhashMap7.put("p1", fulldate + "raf7" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf7" + fuser.getPhoneNumber()).setValue(mhashMap7);

                                                                                    HashMap<String, Object> mhashMap8 = new HashMap<>();
                                                                                    mhashMap8.put("uid", fuser.getUid());
                                                                                    mhashMap8.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap8.put("name", user.getAka());
                                                                                    mhashMap8.put("pid", user.getPick());
                                                                                    mhashMap8.put("bet", user.getSidwin());
                                                                                    mhashMap8.put("btname", "raf");
                                                                                    mhashMap8.put("p1", fulldate + "raf8" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf8" + fuser.getPhoneNumber()).setValue(mhashMap8);

                                                                                    HashMap<String, Object> mhashMap9 = new HashMap<>();
                                                                                    mhashMap9.put("uid", fuser.getUid());
                                                                                    mhashMap9.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap9.put("name", user.getAka());
                                                                                    mhashMap9.put("pid", user.getPick());
                                                                                    mhashMap9.put("bet", user.getSidwin());
                                                                                    mhashMap9.put("btname", "raf");
                                                                                    mhashMap9.put("p1", fulldate + "raf9" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf9" + fuser.getPhoneNumber()).setValue(mhashMap9);

                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                } else if (user.getAddcom().contentEquals("10")) {

                                                                                    // Ten records: raf1 to raf9 and then raf0 for the
                                                                                    // tenth, so the key keeps a single digit after
                                                                                    // "raf".
                                                                                    Calendar icalendar = Calendar.getInstance();
                                                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                                                    mhashMap.put("uid", fuser.getUid());
                                                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap.put("name", user.getAka());
                                                                                    mhashMap.put("pid", user.getPick());
                                                                                    mhashMap.put("bet", user.getSidwin());
                                                                                    mhashMap.put("btname", "raf");
                                                                                    mhashMap.put("p1", fulldate + "raf1" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf1" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                                                    HashMap<String, Object> mhashMap2 = new HashMap<>();
                                                                                    mhashMap2.put("uid", fuser.getUid());
                                                                                    mhashMap2.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap2.put("name", user.getAka());
                                                                                    mhashMap2.put("pid", user.getPick());
                                                                                    mhashMap2.put("bet", user.getSidwin());
                                                                                    mhashMap2.put("btname", "raf");
                                                                                    mhashMap2.put("p1", fulldate + "raf2" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf2" + fuser.getPhoneNumber()).setValue(mhashMap2);

                                                                                    HashMap<String, Object> mhashMap3 = new HashMap<>();
                                                                                    mhashMap3.put("uid", fuser.getUid());
                                                                                    mhashMap3.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap3.put("name", user.getAka());
                                                                                    mhashMap3.put("pid", user.getPick());
                                                                                    mhashMap3.put("bet", user.getSidwin());
                                                                                    mhashMap3.put("btname", "raf");
                                                                                    mhashMap3.put("p1", fulldate + "raf3" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf3" + fuser.getPhoneNumber()).setValue(mhashMap3);

                                                                                    HashMap<String, Object> mhashMap4 = new HashMap<>();
                                                                                    mhashMap4.put("uid", fuser.getUid());
                                                                                    mhashMap4.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap4.put("name", user.getAka());
                                                                                    mhashMap4.put("pid", user.getPick());
                                                                                    mhashMap4.put("bet", user.getSidwin());
                                                                                    mhashMap4.put("btname", "raf");
                                                                                    mhashMap4.put("p1", fulldate + "raf4" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf4" + fuser.getPhoneNumber()).setValue(mhashMap4);

                                                                                    HashMap<String, Object> mhashMap5 = new HashMap<>();
                                                                                    mhashMap5.put("uid", fuser.getUid());
                                                                                    mhashMap5.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap5.put("name", user.getAka());
                                                                                    mhashMap5.put("pid", user.getPick());
                                                                                    mhashMap5.put("bet", user.getSidwin());
                                                                                    mhashMap5.put("btname", "raf");
                                                                                    mhashMap5.put("p1", fulldate + "raf5" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf5" + fuser.getPhoneNumber()).setValue(mhashMap5);

                                                                                    HashMap<String, Object> mhashMap6 = new HashMap<>();
                                                                                    mhashMap6.put("uid", fuser.getUid());
                                                                                    mhashMap6.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap6.put("name", user.getAka());
                                                                                    mhashMap6.put("pid", user.getPick());
                                                                                    mhashMap6.put("bet", user.getSidwin());
                                                                                    mhashMap6.put("btname", "raf");
                                                                                    mhashMap6.put("p1", fulldate + "raf6" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf6" + fuser.getPhoneNumber()).setValue(mhashMap6);

                                                                                    HashMap<String, Object> mhashMap7 = new HashMap<>();
                                                                                    mhashMap7.put("uid", fuser.getUid());
                                                                                    mhashMap7.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap7.put("name", user.getAka());
                                                                                    mhashMap7.put("pid", user.getPick());
                                                                                    mhashMap7.put("bet", user.getSidwin());
                                                                                    mhashMap7.put("btname", "raf");
                                                                                    mhashMap7.put("p1", fulldate + "raf7" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf7" + fuser.getPhoneNumber()).setValue(mhashMap7);

                                                                                    HashMap<String, Object> mhashMap8 = new HashMap<>();
                                                                                    mhashMap8.put("uid", fuser.getUid());
                                                                                    mhashMap8.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap8.put("name", user.getAka());
                                                                                    mhashMap8.put("pid", user.getPick());
                                                                                    mhashMap8.put("bet", user.getSidwin());
                                                                                    mhashMap8.put("btname", "raf");
                                                                                    mhashMap8.put("p1", fulldate + "raf8" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf8" + fuser.getPhoneNumber()).setValue(mhashMap8);

                                                                                    HashMap<String, Object> mhashMap9 = new HashMap<>();
                                                                                    mhashMap9.put("uid", fuser.getUid());
                                                                                    mhashMap9.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap9.put("name", user.getAka());
                                                                                    mhashMap9.put("pid", user.getPick());
                                                                                    mhashMap9.put("bet", user.getSidwin());
                                                                                    mhashMap9.put("btname", "raf");
                                                                                    mhashMap9.put("p1", fulldate + "raf9" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf9" + fuser.getPhoneNumber()).setValue(mhashMap9);

                                                                                    HashMap<String, Object> mhashMap10 = new HashMap<>();
                                                                                    mhashMap10.put("uid", fuser.getUid());
                                                                                    mhashMap10.put("phone", fuser.getPhoneNumber());
                                                                                    mhashMap10.put("name", user.getAka());
                                                                                    mhashMap10.put("pid", user.getPick());
                                                                                    mhashMap10.put("bet", user.getSidwin());
                                                                                    mhashMap10.put("btname", "raf");
                                                                                    mhashMap10.put("p1", fulldate + "raf0" + fuser.getPhoneNumber());
                                                                                    gamez.child("reqs").child(fulldate + "raf0" + fuser.getPhoneNumber()).setValue(mhashMap10);

                                                                                    sntt.setText("1");
                                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                }
                                                                            } else if (pickEnts.getStat().contentEquals("rd") || pickEnts.getStat().contentEquals("r1") || pickEnts.getStat().contentEquals("r2") || pickEnts.getStat().contentEquals("x")) {
                                                                                // rd, r1, r2 and x mean the raffle no longer takes
                                                                                // entries: the carried fields and evtb reset and the
                                                                                // banner shows x1. A stat outside these and "0"
                                                                                // files nothing and leaves the fields set.
                                                                                users.child(fuser.getUid()).child("pick").setValue("0");
                                                                                users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                users.child(fuser.getUid()).child("evtb").setValue("0");
                                                                                sntt.setText("x1");
                                                                            }
                                                                        } else {
                                                                            // The raffle node was removed while the answer was
                                                                            // pending; the same resets run and the banner shows
                                                                            // x2.
                                                                            users.child(fuser.getUid()).child("pick").setValue("0");
                                                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                            users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                            users.child(fuser.getUid()).child("evtb").setValue("0");
                                                                            sntt.setText("x2");
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                    }
                                                                });
                                                            } else {
                                                                // Refused because of a pending Cashf entry; nothing
                                                                // is filed, the fields reset and the banner shows
                                                                // x3.
                                                                users.child(fuser.getUid()).child("pick").setValue("0");
                                                                users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                users.child(fuser.getUid()).child("evtb").setValue("0");
                                                                sntt.setText("x3");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                                } else if (user.getTap().contentEquals("1braf" + user.getPick())) {

                                                    // Draw answer: same guard on the countdown, then tap
                                                    // back to "0" before anything else.
                                                    if (timerRunning) {
                                                        TimerR();
                                                    }
                                                    users.child(fuser.getUid()).child("tap").setValue("0");

                                                    DatabaseReference gamez = FirebaseDatabase.getInstance().getReference("Pick");
                                                    // Reads only the stat child; a draw is filed only
                                                    // while it is "0".
                                                    gamez.child("ent").child(user.getPick()).child("stat").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            // Putting the literal first makes a missing stat
                                                            // compare false instead of throwing, and then no
                                                            // branch runs.
                                                            if ("0".equals(snapshot.getValue(String.class))) {

                                                                Calendar icalendar = Calendar.getInstance();
                                                                SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                                // A draw record has empty uid and name, and bet
                                                                // holds "rd" instead of an amount; the key uses the
                                                                // single-record "raf" form.
                                                                HashMap<String, Object> mhashMap = new HashMap<>();
                                                                mhashMap.put("uid", "");
                                                                mhashMap.put("name", "");
                                                                mhashMap.put("phone", fuser.getPhoneNumber());
                                                                mhashMap.put("pid", user.getPick());
                                                                mhashMap.put("p1", fulldate + "raf" + fuser.getPhoneNumber());
                                                                mhashMap.put("bet", "rd");
                                                                mhashMap.put("btname", "raf");

                                                                gamez.child("reqs").child(fulldate + "raf" + fuser.getPhoneNumber()).setValue(mhashMap);
                                                                // Success shows banner "1" and clears addcom, pick,
                                                                // sidwin and evtb.
                                                                sntt.setText("1");
                                                                users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                users.child(fuser.getUid()).child("pick").setValue("0");
                                                                users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                users.child(fuser.getUid()).child("evtb").setValue("0");
                                                            } else if ("rd".equals(snapshot.getValue(String.class)) || "r1".equals(snapshot.getValue(String.class))) {
                                                                // rd or r1 gives banner x4; any other stat, such as
                                                                // r2 or x, shows nothing and leaves pick set.
                                                                sntt.setText("x4");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });

                                                } else if (user.getTap().contentEquals("1xraf" + user.getPick())) {

                                                    // Dissolve answer: unlike the draw branch, the
                                                    // raffle's stat is not read before filing.
                                                    if (timerRunning) {
                                                        TimerR();
                                                    }
                                                    users.child(fuser.getUid()).child("tap").setValue("0");

                                                    Calendar icalendar = Calendar.getInstance();
                                                    SimpleDateFormat simpleDateFormatss = new SimpleDateFormat("yyyyMMddHHmmss");
                                                    String fulldate = simpleDateFormatss.format(icalendar.getTime());

                                                    // A dissolve record mirrors the draw record, with
                                                    // bet "x" in place of "rd".
                                                    HashMap<String, Object> mhashMap = new HashMap<>();
                                                    mhashMap.put("uid", "");
                                                    mhashMap.put("name", "");
                                                    mhashMap.put("phone", fuser.getPhoneNumber());
                                                    mhashMap.put("pid", user.getPick());
                                                    mhashMap.put("p1", fulldate + "raf" + fuser.getPhoneNumber());
                                                    mhashMap.put("bet", "x");
                                                    mhashMap.put("btname", "raf");

                                                    // Written through a new Pick reference, since gamez
                                                    // exists only inside the draw branch.
                                                    FirebaseDatabase.getInstance().getReference("Pick").child("reqs").child(fulldate + "raf" + fuser.getPhoneNumber()).setValue(mhashMap);

                                                    // Only pick is reset here; addcom, sidwin and evtb
                                                    // keep their values.
                                                    sntt.setText("1");
                                                    users.child(fuser.getUid()).child("pick").setValue("0");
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
                            }
                        });
                    }
                }
            }

            // A failed joined listener leaves the card as reset at the top of bind.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    /**
     * Releases the row's listeners when the holder leaves the screen for the pool, so an
     * off-screen row stops receiving updates.
     */
    @Override
    public void onViewRecycled(@NonNull PickAdapter.ViewHolder holder) {
        holder.listeners.release();
    }

    /**
     * One card per list item, including items whose card ends up hidden by the joined or fee
     * checks.
     */
    @Override
    public int getItemCount() {
        return mPick.size();
    }

    /**
     * One holder type serves both jep and raffle rows; bind toggles rpsPanel, jepPanel,
     * rafflePanel and the ticket image to decide which of these views show.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView btname, type, raffleCountText, publisherText, drawDateText, winnerText, entries, cost, jepButtonNameText,
                prize, win, roundText, betText, timerText, timerValueText, min;
        CardView cardView;
        LinearLayout rafflePanel, jepPanel, namePanel;
        FrameLayout drawDatePanel, rafwn, rtyp;
        ImageView ticketImage, img;
        LinearLayout rpsPanel;
        /**
         * Per-holder listener set, filled by onBindViewHolder and released on rebind and on
         * recycle.
         */
        final Listeners listeners = new Listeners();

        /**
         * findViewById runs once per inflated row; every later bind reuses these references.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cdv);
            btname = itemView.findViewById(R.id.btname);
            raffleCountText=itemView.findViewById(R.id.rcnt);
            type = itemView.findViewById(R.id.type);
            rafflePanel = itemView.findViewById(R.id.raf);
            winnerText = itemView.findViewById(R.id.wnr);
            rafwn = itemView.findViewById(R.id.rafwn);
            drawDateText = itemView.findViewById(R.id.mkr);
            entries =itemView.findViewById(R.id.entries);
            prize =itemView.findViewById(R.id.prize);
            publisherText = itemView.findViewById(R.id.pub);
            cost =itemView.findViewById(R.id.cost);
            drawDatePanel = itemView.findViewById(R.id.rafmkr);
            jepPanel = itemView.findViewById(R.id.jep);
            win = itemView.findViewById(R.id.win);
            roundText = itemView.findViewById(R.id.rt);
            betText = itemView.findViewById(R.id.bet);
            timerText = itemView.findViewById(R.id.tmr);
            timerValueText = itemView.findViewById(R.id.tmr1);
            min = itemView.findViewById(R.id.min);
            namePanel = itemView.findViewById(R.id.nm);
            img = itemView.findViewById(R.id.img);
            rtyp = itemView.findViewById(R.id.rtyp);
            ticketImage=itemView.findViewById(R.id.tkt);
            jepButtonNameText = itemView.findViewById(R.id.btnamej);
            rpsPanel = itemView.findViewById(R.id.rps);
        }
    }

    /**
     * Prefixes "Php " and always shows two decimals, with grouping in the default locale's
     * symbols: "1234.5" gives Php 1,234.50 under a US locale. The input has to be a numeric
     * string; "" or null makes parseDouble throw.
     */
    private static String formatPhp(String value) {
        DecimalFormat formatter = new DecimalFormat("Php ###,###,##0.00");
        return formatter.format(Double.parseDouble(value));
    }
    /**
     * Same prefix and grouping, but decimals appear only when needed, up to two: "50" gives Php
     * 50, "50.5" gives Php 50.5 and "50.456" gives Php 50.46.
     */
    private static String formatPhpWhole(String value) {
        DecimalFormat formatter = new DecimalFormat("Php ###,###,###.##");
        return formatter.format(Double.parseDouble(value));
    }
    /**
     * Up to two decimals and none when whole: "15.0" gives 15, "7.25" gives 7.25.
     */
    private static String formatSeconds(String value) {
        DecimalFormat formatter = new DecimalFormat("##.##");
        return formatter.format(Double.parseDouble(value));
    }
    /**
     * Always two decimals with US symbols and no grouping, so the result parses back with
     * parseDouble under any device locale: "5.0" gives 5.00, "1234.5" gives 1234.50.
     */
    private static String formatTwoDecimals(String value) {
        DecimalFormat formatter = new DecimalFormat("########0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return formatter.format(Double.parseDouble(value));
    }
    /**
     * Whole number with grouping: "1234" gives 1,234 under a US locale; fractional input is
     * rounded half-even.
     */
    private static String formatCount(String value) {
        DecimalFormat formatter = new DecimalFormat("###,###,##0");
        return formatter.format(Double.parseDouble(value));
    }
    /**
     * Whole number without grouping or decimals: "3.0" gives 3 and "100.0" gives 100, used where
     * the text is parsed again or compared as a string.
     */
    private static String formatInteger(String value) {
        DecimalFormat formatter = new DecimalFormat("#0");
        return formatter.format(Double.parseDouble(value));
    }
    /**
     * Timeout for a jep join: 30 s with 1 s ticks. onFinish runs only if TimerR did not cancel
     * first; it then sets stat, tap, pick, spick, sidwin, totwin and evtb to "0" and starts NoCon
     * on a cleared task.
     */
    private void CTimer() {
        timerRemainingMs = TIMER_DURATION_MS;

        countDownTimer = new CountDownTimer(timerRemainingMs, 1000) {
            public void onTick(long millisUntilFinished) {
                // The remaining time is stored on each tick, and timerRunning turns true from the
                // first tick on.
                timerRemainingMs = millisUntilFinished;
                timerRunning = true;
            }

            public void onFinish() {
                timerRunning = false;
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");
                users.child(fuser.getUid()).child("spick").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("totwin").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");

                Intent it = new Intent(mContext, NoCon.class);
                // NEW_TASK with CLEAR_TASK finishes every activity in the task before NoCon
                // starts, so NoCon is left with no back stack.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(it);
            }
        }.start();
    }

    /**
     * Timeout for raffle entries: resets addcom with the other fields the entry request wrote, and
     * leaves spick and totwin alone since that request does not write them.
     */
    private void CTimer1() {
        timerRemainingMs = TIMER_DURATION_MS;

        countDownTimer = new CountDownTimer(timerRemainingMs, 1000) {
            public void onTick(long millisUntilFinished) {
                timerRemainingMs = millisUntilFinished;
                timerRunning = true;
            }

            public void onFinish() {
                timerRunning = false;
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("addcom").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");

                Intent it = new Intent(mContext, NoCon.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(it);
            }
        }.start();
    }

    /**
     * Timeout for a draw request: resets only stat, tap and pick, the three fields the DRAW button
     * writes.
     */
    private void CTimer2() {
        timerRemainingMs = TIMER_DURATION_MS;

        countDownTimer = new CountDownTimer(timerRemainingMs, 1000) {
            public void onTick(long millisUntilFinished) {
                timerRemainingMs = millisUntilFinished;
                timerRunning = true;
            }

            public void onFinish() {
                timerRunning = false;
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");

                Intent it = new Intent(mContext, NoCon.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(it);
            }
        }.start();
    }

    /**
     * Timeout for a dissolve request, resetting the same three fields the DISSOLVE button writes.
     */
    private void CTimer3() {
        timerRemainingMs = TIMER_DURATION_MS;

        countDownTimer = new CountDownTimer(timerRemainingMs, 1000) {
            public void onTick(long millisUntilFinished) {
                timerRemainingMs = millisUntilFinished;
                timerRunning = true;
            }

            public void onFinish() {
                timerRunning = false;
                users.child(fuser.getUid()).child("stat").setValue("0");

                DatabaseReference gamez = FirebaseDatabase.getInstance().getReference("Pick");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");

                Intent it = new Intent(mContext, NoCon.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(it);
            }
        }.start();
    }
    /**
     * Stops the countdown once an answer is accepted so onFinish never runs, and restores the full
     * duration for the next start.
     */
    private void TimerR() {
        countDownTimer.cancel();
        timerRunning = false;
        timerRemainingMs = TIMER_DURATION_MS;
    }
    /**
     * Capitalises the first letter of each word and joins the words with single spaces: "  red
     * fox " becomes "Red Fox". The text needs at least one non-space character; an empty trimmed
     * string splits into one empty word, and substring(0, 1) throws on it.
     */
    private String capFirst(String s) {
        s = s.trim();
        // Splitting on \\s+ after trim collapses each run of spaces, tabs or newlines into one
        // break, so no empty words appear for non-blank input.
        String[] splitS = s.split("\\s+");

        for(int i = 0; i < splitS.length; i++) {
            // Only the first character changes case, using the default locale; the rest of each
            // word stays as given.
            splitS[i] =
                    splitS[i].substring(0, 1).toUpperCase()
                            + splitS[i].substring(1);
        }

        // Every word gets a trailing space, and the final trim removes the last one.
        String DataString = "";

        for(int i = 0; i < splitS.length; i++) {
            DataString += splitS[i] + " ";
        }

        return DataString.trim();
    }
}
