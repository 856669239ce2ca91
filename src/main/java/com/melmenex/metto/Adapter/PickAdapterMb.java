/*
 * Binds PickModel rows in two forms chosen by btname, raffle ("raf") and event ("evt"), kept
 * current by Realtime Database listeners on Pick/ent, Users and Evts. A raffle row's dialog lets
 * the signed-in user buy entries, draw or dissolve. Each of those actions writes a tap code on the
 * user's node and starts a 30-second countdown. When the static taps listener sees that code with
 * a leading "1", it cancels the countdown, writes requests under Pick/reqs, clears the user's
 * pending fields and reports the outcome through the snt TextView. If the countdown finishes
 * first, the user's fields are reset and NoCon opens on a cleared task, while event rows store
 * their fields on the user node and open EventLive.
 */
package com.melmenex.metto.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmenex.metto.EventLive;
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

/**
 * The adapter-wide state below is shared by every row and every dialog the adapter opens: one
 * countdown (countDownTimer, timerStarted) and one set of entry-dialog values (dent, ident,
 * tcost). Starting any CTimer replaces countDownTimer, so TimerR always cancels the countdown
 * started last, whichever row or dialog started it. Row listeners, by contrast, belong to each
 * ViewHolder, and dialog listeners belong to each opened dialog.
 */
public class PickAdapterMb extends RecyclerView.Adapter<PickAdapterMb.ViewHolder> {

    /**
     * Used to inflate rows and dialogs, build every AlertDialog and the spinner's ArrayAdapter,
     * load event images through Glide, and start EventLive and NoCon. It is kept for the adapter's
     * whole life and used from asynchronous database callbacks long after binding.
     */
    Context mContext;
    /**
     * Items in display order. The constructor stores the caller's list itself, so getItemCount and
     * onBindViewHolder read whatever it holds at call time, and any change the caller makes must
     * be followed by a notify call on this adapter.
     */
    List<PickModel> mPick;

    public PickAdapterMb(Context mContext, List<PickModel> mPick) {
        this.mContext = mContext;
        this.mPick = mPick;
    }

    /**
     * Length handed to each new CountDownTimer. Every CTimer method resets it to DEFAULT_TIMER_MS
     * before building the timer, so the millisUntilFinished value left by a previous countdown's
     * onTick never shortens the next one. Apart from that it only records the latest tick.
     */
    private long timerRemaining = DEFAULT_TIMER_MS;
    /**
     * The most recently started countdown from CTimer1, CTimer2 or CTimer3. TimerR cancels it and
     * is only called when timerStarted is true. Only a tick of a started timer sets that flag, so
     * by then this field has been assigned.
     */
    private CountDownTimer countDownTimer;
    /**
     * Thirty seconds, counted down in one-second ticks (the 1000 passed to each CountDownTimer).
     * This is the time for an entry, draw or dissolve confirmation to arrive before onFinish
     * resets the user and opens NoCon.
     */
    private static final long DEFAULT_TIMER_MS = 30000;
    /**
     * True from the first onTick of a countdown until its onFinish or TimerR; start() itself does
     * not set it. The dialog's user listener keeps strt and bet disabled while it is true, and the
     * taps listener calls TimerR only when it is true.
     */
    private boolean timerStarted;
    /**
     * Reassigned to the Users, Cashf and Evts roots on every bind and read later by dialog, taps
     * and timer callbacks. The references point at the same paths each time, so reassignment does
     * not change what earlier callbacks reach.
     */
    DatabaseReference users, cashf, evts;
    /**
     * The current user at the latest bind. Every listener path and timer callback calls getUid()
     * on it, and the send path also reads getPhoneNumber(), so rows are expected to be bound only
     * while a user is signed in.
     */
    FirebaseUser fuser;
    String sent;
    /**
     * Cost label of the entry dialog opened last. The spinner writes the whole-number total into
     * it, and the send button parses it back to compare against the user's balance, so it must
     * hold digits only, as ctent produces.
     */
    TextView dent;
    /**
     * Entry count picked in the spinner, 1 until a selection arrives. YES on the send confirmation
     * writes ctent of it to addcom (3.0 becomes "3"), and that value selects how many requests the
     * taps listener writes.
     */
    double ident = 1;
    /**
     * Total for the picked count, ident times the item's bet. For example, 4 entries at 25 give
     * 100.0, shown as "Php 100.00" in cent and "100" in dent.
     */
    double tcost;
    // The raffle dialog's handshake listener: one at a time, also across the adapters that Pick builds
    // anew; it outlives the dialog and the adapter, and ends with the Pick tab.
    public static final Listeners taps = new Listeners();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the returned view itself. The
        // parent is passed only so the layout params of adapter_pick are resolved against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_pick, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Branches on btname: "raf" fills a raffle row and wires its dialog, and "evt" fills an event
     * row and its click. Any other value leaves the row with the visibility and text it last had,
     * apart from cdv being shown. Data arrives through listeners registered on holder.listeners
     * under fixed keys, so the row updates live while bound. Firebase delivers each value
     * asynchronously, so every view change happens in callbacks after this method returns.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PickModel pickModel = mPick.get(position);
        // References and the current user are fetched afresh on each bind and stored in adapter
        // fields. The pick reference stays local and is captured by the callbacks below.
        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        DatabaseReference pick = FirebaseDatabase.getInstance().getReference("Pick");
        evts = FirebaseDatabase.getInstance().getReference("Evts");
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        String spid = pickModel.getPid();
        // Listeners from the item this holder showed before are released before new ones are
        // registered. cdv is made visible again because the "entry" listener below hides it for a
        // missing entry, and that hidden state would otherwise carry over to the next item bound
        // into this holder.
        holder.listeners.release();
        holder.cdv.setVisibility(View.VISIBLE);

        // Raffle layout: shows the ticket icon, the publicity label, the raffle block, the name
        // block, the user's entry count and the raffle type frame. It hides the rps block, the
        // type label, the jep block and the image. The title is fixed text and the cost is the
        // per-entry bet from the bound item.
        if (pickModel.getBtname().contentEquals("raf")) {
            holder.rps.setVisibility(View.GONE);
            holder.tkt.setVisibility(View.VISIBLE);
            holder.btname.setText("RF RAFFLE");
            holder.type.setVisibility(View.GONE);
            holder.pub.setVisibility(View.VISIBLE);
            holder.jep.setVisibility(View.GONE);
            holder.raf.setVisibility(View.VISIBLE);
            holder.nm.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.GONE);
            holder.rcnt.setVisibility(View.VISIBLE);
            holder.rtyp.setVisibility(View.VISIBLE);
            holder.cost.setText(formatPeso(pickModel.getBet()));
            // Watches the whole entry node. On stat "0" or "r1" it reads the user's act value once
            // and, only when act equals "pinmain", writes into the entry's cts map under the
            // user's id. Other stat values write nothing. The entry must deserialize with a
            // non-null stat, and act must exist, since contentEquals is called on both.
            holder.listeners.listen("status", pick.child("ent").child(spid), new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        final PickModel pickUp = snapshot.getValue(PickModel.class);
                        if (pickUp.getStat().contentEquals("0")) {
                            users.child(fuser.getUid()).child("act").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot1) {
                                    if (snapshot1.getValue(String.class).contentEquals("pinmain")) {
                                        // While the raffle is open, the entry's own notif value is
                                        // copied into its cts map under this user's id. Repeated
                                        // updates write the same value again.
                                        pick.child("ent").child(spid).child("cts").child(fuser.getUid()).setValue(pickUp.getNotif());
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        } else if (pickUp.getStat().contentEquals("r1")) {
                            users.child(fuser.getUid()).child("act").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot1) {
                                    if (snapshot1.getValue(String.class).contentEquals("pinmain")) {
                                        // Once stat reads "r1", the user's cts value becomes "d".
                                        // The "r2", "rd" and "x" states leave cts untouched.
                                        pick.child("ent").child(spid).child("cts").child(fuser.getUid()).setValue("d");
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
            // Also watches the entry node, this time for display. A who of "1" shows "(M)" and
            // hides the maker frame. Any other who shows "(A)" and the maker frame, filled with
            // bdate from the bound item rather than from the snapshot.
            holder.listeners.listen("entry", pick.child("ent").child(spid), new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        final PickModel value = snapshot.getValue(PickModel.class);
                        if (value.getWho().contentEquals("1")) {
                            holder.pub.setText("(M)");
                            holder.rafmkr.setVisibility(View.GONE);
                        } else {
                            holder.pub.setText("(A)");
                            holder.rafmkr.setVisibility(View.VISIBLE);
                            holder.mkr.setText(pickModel.getBdate());
                        }

                        // While stat is "0" the winner frame stays hidden. Any other stat shows
                        // it, including "rd" and "x", where wnid and wname must still be non-null
                        // strings.
                        if (value.getStat().contentEquals("0")) {
                            holder.rafwn.setVisibility(View.GONE);
                        } else {
                            holder.rafwn.setVisibility(View.VISIBLE);
                            // wnid is compared with the signed-in user's id. The row shows the
                            // stored name as is, while the dialog capitalises it.
                            if (value.getWnid().contentEquals(fuser.getUid())) {
                                holder.wnr.setText("You won!");
                            } else {
                                holder.wnr.setText("Winner: " + value.getWname());
                            }
                        }

                    } else {
                        // A missing entry hides the whole card; the item stays in the adapter's
                        // list.
                        holder.cdv.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Counts the entries under ents and shows the count with grouping, so 1234 children
            // read "1,234". When the node is absent nothing is updated, and the labels keep
            // whatever this holder showed before.
            holder.listeners.listen("ents", pick.child("ent").child(spid).child("ents"), new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        int cents = (int) snapshot.getChildrenCount();
                        holder.entries.setText(count(String.valueOf(cents)));
                        double bet = Double.parseDouble(pickModel.getBet());
                        double fe = Double.parseDouble(pickModel.getRfee());

                        // Prize with a single entrant: twice the bet less the fee fraction of that
                        // doubled amount. With bet 100 and rfee 0.1 this is 200 - 0.1 * 200 =
                        // 180.0, shown as "Php 180.00". Both fields must be numeric strings.
                        double tprize = (2 * bet) - (fe * (bet * 2));
                        // The computed value is used only for exactly one entry. With two or more,
                        // the stored prize is read once from the entry node instead.
                        if (cents == 1) {
                            holder.prize.setText(formatPeso(String.valueOf(tprize)));
                        } else {
                            pick.child("ent").child(spid).child("prize").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    // The stored prize is expected to exist as a numeric string,
                                    // since formatPeso parses it.
                                    holder.prize.setText(formatPeso(snapshot.getValue(String.class)));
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
            // The user's own entry count, stored as a string at Pick/ent/<pid>/<uid>, is shown as
            // "( 3 )" for "3". No node means the user holds no entry, and the label is cleared.
            holder.listeners.listen("mine", pick.child("ent").child(pickModel.getPid()).child(fuser.getUid()), new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        String z = snapshot.getValue(String.class);
                        holder.rcnt.setText("( " + count(z) + " )");
                    } else {
                        holder.rcnt.setText("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            // Each tap builds a fresh dialog with its own view lookups and its own
            // dialogListeners. Nothing from an earlier dialog carries over except the adapter
            // fields (timer, dent, ident, tcost) and the static taps registration.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    // Inflated with a null parent because the AlertDialog supplies the container
                    // once the view is set on it.
                    View rdialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_rafbet, null);
                    final TextView mp = rdialog.findViewById(R.id.mp);
                    final TextView mb = rdialog.findViewById(R.id.mb);
                    final TextView na = rdialog.findViewById(R.id.na);
                    final TextView pub = rdialog.findViewById(R.id.pub);
                    final TextView e = rdialog.findViewById(R.id.e);
                    final TextView c = rdialog.findViewById(R.id.c);
                    final TextView wnr = rdialog.findViewById(R.id.wnr);
                    TextView wp = rdialog.findViewById(R.id.wp);
                    TableLayout actv = rdialog.findViewById(R.id.actv);
                    LinearLayout fwnr = rdialog.findViewById(R.id.fwnr);
                    Button strt = rdialog.findViewById(R.id.strt);
                    Button bet = rdialog.findViewById(R.id.bet);
                    Button cls = rdialog.findViewById(R.id.cls);
                    FrameLayout pbh = rdialog.findViewById(R.id.pbh);
                    FrameLayout pbh1 = rdialog.findViewById(R.id.pbh1);
                    final TextView bddate = rdialog.findViewById(R.id.bddate);
                    TableRow adate = rdialog.findViewById(R.id.adate);
                    final TextView snt = rdialog.findViewById(R.id.snt);
                    final TextView toastt = rdialog.findViewById(R.id.toastt);
                    final CardView toast = rdialog.findViewById(R.id.toast);
                    final ImageView imgx = rdialog.findViewById(R.id.imgx);
                    final ImageView imgy = rdialog.findViewById(R.id.imgy);
                    // Listeners registered for this dialog only. They are released in the dismiss
                    // listener set below, whether the dialog is closed by cls or dismissed any
                    // other way.
                    final Listeners dialogListeners = new Listeners();

                    // Both progress frames start hidden. pbh is shown by the user listener while
                    // an action is pending, and pbh1 by the "rd" status while the winner is
                    // fetched.
                    pbh.setVisibility(View.GONE);
                    pbh1.setVisibility(View.GONE);

                    // snt acts as the dialog's status channel: "0" is idle, "1" is success, and
                    // "x1" to "x4" are the failures written by the taps listener. It starts at "0"
                    // so the watcher hides the toast. Every shown message is followed by a delayed
                    // reset to "0", which hides the toast again.
                    snt.setText("0");

                    snt.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // "1" shows the check icon (imgy) with "Request sent!" and schedules
                            // the reset after 1800 ms. The no-argument Handler binds to the looper
                            // of the thread running the watcher, the UI thread, so the reset runs
                            // there too.
                            if (snt.getText().toString().contentEquals("1")) {
                                toast.setVisibility(View.VISIBLE);
                                toastt.setText("Request sent!");
                                imgy.setVisibility(View.VISIBLE);
                                imgx.setVisibility(View.INVISIBLE);
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        snt.setText("0");
                                    }
                                }, 1800);
                            } else if (snt.getText().toString().contentEquals("x1")) {
                                // "x1": the raffle had already moved to "rd", "r1", "r2" or "x"
                                // when the entry would have been written. Shows the cross icon and
                                // resets after 2000 ms.
                                toast.setVisibility(View.VISIBLE);
                                toastt.setText("Entry no longer accepted.");
                                imgy.setVisibility(View.INVISIBLE);
                                imgx.setVisibility(View.VISIBLE);
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        snt.setText("0");
                                    }
                                }, 2000);
                            } else if (snt.getText().toString().contentEquals("x2")) {
                                // "x2": the entry node no longer existed when it was checked.
                                // Shows the cross icon and resets after 1800 ms.
                                toast.setVisibility(View.VISIBLE);
                                toastt.setText("Request failed.");
                                imgy.setVisibility(View.INVISIBLE);
                                imgx.setVisibility(View.VISIBLE);
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        snt.setText("0");
                                    }
                                }, 1800);
                            } else if (snt.getText().toString().contentEquals("x3")) {
                                // "x3": the Cashf query matched this user, so no request was
                                // written. The longest message gets the longest delay, 2500 ms.
                                toast.setVisibility(View.VISIBLE);
                                toastt.setText("Pending payment being processed. Request failed. You may try again in a while.");
                                imgy.setVisibility(View.INVISIBLE);
                                imgx.setVisibility(View.VISIBLE);
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        snt.setText("0");
                                    }
                                }, 2500);
                            } else if (snt.getText().toString().contentEquals("x4")) {
                                // "x4": a draw was confirmed, but stat already read "rd" or "r1".
                                // Shows the cross icon and resets after 2200 ms.
                                toast.setVisibility(View.VISIBLE);
                                toastt.setText("Raffle drawn by another participant.");
                                imgy.setVisibility(View.INVISIBLE);
                                imgx.setVisibility(View.VISIBLE);
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        snt.setText("0");
                                    }
                                }, 2200);
                            } else if (snt.getText().toString().contentEquals("0")) {
                                // Reaching "0" hides the toast. Any text outside "0", "1" and "x1"
                                // to "x4" matches no branch and leaves the toast as it is.
                                toast.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // The mode label comes from the bound item, not from live data. A who of "1"
                    // is shown as manual and hides the date row; anything else shows as auto, with
                    // bdate from the item.
                    if (pickModel.getWho().contentEquals("1")) {
                        pub.setText("(Manual)");
                        adate.setVisibility(View.GONE);
                    } else {
                        pub.setText("(Auto)");
                        adate.setVisibility(View.VISIBLE);
                        bddate.setText(pickModel.getBdate());
                    }

                    // Keeps the action buttons in step with the user node. An evtb of "1" disables
                    // strt and bet and shows pbh. An evtb of "0" disables them while tap starts
                    // with a draw or dissolve code, pending or done; otherwise they are disabled
                    // while a countdown runs, and enabled with pbh hidden when none does. Other
                    // evtb values change nothing, and evtb and tap must be non-null.
                    dialogListeners.listen("user", users.child(fuser.getUid()), new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            UserModel user = snapshot.getValue(UserModel.class);

                            if (user.getEvtb().contentEquals("1")) {
                                strt.setEnabled(false);
                                bet.setEnabled(false);
                                pbh.setVisibility(View.VISIBLE);
                            }

                            if (user.getEvtb().contentEquals("0")) {
                                // Entry codes ("oraf", "1oraf") are not in this prefix list.
                                // During an entry send the buttons are held disabled through evtb,
                                // which the send writes as "1".
                                if (user.getTap().startsWith("braf") || user.getTap().startsWith("1braf") || user.getTap().startsWith("xraf") || user.getTap().startsWith("1xraf")) {
                                    strt.setEnabled(false);
                                    bet.setEnabled(false);
                                    pbh.setVisibility(View.VISIBLE);
                                } else {
                                    // A running countdown disables the buttons but leaves pbh as
                                    // it is, so the progress frame can stay hidden while the
                                    // buttons are off.
                                    if (timerStarted) {
                                        strt.setEnabled(false);
                                        bet.setEnabled(false);
                                    } else {
                                        strt.setEnabled(true);
                                        bet.setEnabled(true);
                                        pbh.setVisibility(View.GONE);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                    // The same per-user count the row shows, placed here in the dialog's mb label.
                    // It is cleared when the user holds no entry.
                    dialogListeners.listen("mine", pick.child("ent").child(pickModel.getPid()).child(fuser.getUid()), new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                String z = snapshot.getValue(String.class);
                                mb.setText("( " + count(z) + " )");
                            } else {
                                mb.setText("");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                    // Lays out the dialog from the entry's stat on every change: "r1" or "r2" is
                    // finished, "rd" is drawing, "0" is open and "x" is dissolved. A missing entry
                    // shows only the na notice. Each call also reattaches the strt and bet click
                    // handlers, so a tap always runs the handler set by the latest snapshot.
                    dialogListeners.listen("status", pick.child("ent").child(pickModel.getPid()), new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (snapshot.exists()) {

                                final PickModel pickModelA = snapshot.getValue(PickModel.class);

                                strt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // strt's current text chooses the action. DISSOLVE acts at
                                        // once, while DRAW first asks for confirmation. Both start
                                        // a countdown before writing stat "1", the tap code with
                                        // the raffle id appended, and pick, so the timeout covers
                                        // the whole round trip. Any other text does nothing.
                                        if (strt.getText().toString().contentEquals("DISSOLVE")) {
                                            //STARTING TIMER 3
                                            CTimer3();
                                            users.child(fuser.getUid()).child("stat").setValue("1");
                                            // The taps listener compares tap with "1xraf" plus the
                                            // user's pick. tap and pick must therefore both carry
                                            // this raffle's id for the finish to be recognised.
                                            users.child(fuser.getUid()).child("tap").setValue("xraf" + pickModel.getPid());
                                            users.child(fuser.getUid()).child("pick").setValue(pickModel.getPid());
                                        } else if (strt.getText().toString().contentEquals("DRAW")) {
                                            // Confirmation dialog: only YES starts the countdown
                                            // and writes the fields, and NO just dismisses.
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                            dialog.setMessage("Start raffle draw?");
                                            dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //STARTING TIMER 2
                                                    CTimer2();
                                                    users.child(fuser.getUid()).child("stat").setValue("1");
                                                    // Draw handshake: "braf<pid>" here, answered as
                                                    // "1braf<pid>". pick is written as well because the
                                                    // taps listener builds its comparison from it.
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

                                // Finished raffle: the action rows are hidden and the result frame
                                // is shown with the stored prize. An empty prize string shows
                                // blank, because formatPeso could not parse it.
                                if (pickModelA.getStat().contentEquals("r1") || pickModelA.getStat().contentEquals("r2")) {
                                    strt.setVisibility(View.GONE);
                                    bet.setVisibility(View.GONE);
                                    actv.setVisibility(View.GONE);
                                    fwnr.setVisibility(View.VISIBLE);
                                    if (pickModelA.getPrize().isEmpty()) {
                                        wp.setText("");
                                    } else {
                                        wp.setText(formatPeso(pickModelA.getPrize()));
                                    }
                                    // The winner line and the hidden spinner need both name and
                                    // id; until both are set, the text keeps its previous value.
                                    // The name is capitalised per word, so "red fox" shows as "Red
                                    // Fox".
                                    if (!pickModelA.getWname().isEmpty() && !pickModelA.getWnid().isEmpty()) {
                                        pbh1.setVisibility(View.GONE);
                                        if (pickModelA.getWnid().contentEquals(fuser.getUid())) {
                                            wnr.setText("You won!");
                                        } else {
                                            wnr.setText("Winner: " + capFirst(pickModelA.getWname()));
                                        }
                                    }
                                } else if (pickModelA.getStat().contentEquals("rd")) {
                                    strt.setVisibility(View.GONE);
                                    bet.setVisibility(View.GONE);
                                    actv.setVisibility(View.GONE);
                                    fwnr.setVisibility(View.VISIBLE);
                                    pbh1.setVisibility(View.VISIBLE);
                                    wnr.setText("Fetching winner...");
                                    if (pickModelA.getPrize().isEmpty()) {
                                        wp.setText("");
                                    } else {
                                        wp.setText(formatPeso(pickModelA.getPrize()));
                                    }
                                } else if (pickModelA.getStat().contentEquals("0")) {
                                    actv.setVisibility(View.VISIBLE);
                                    fwnr.setVisibility(View.GONE);
                                    na.setVisibility(View.GONE);

                                    // Prize for a two-entry pot, with each step rounded to two
                                    // decimals through formatDecimal2 and parsed back. With rfee
                                    // 0.1 and bet 100: ffee = 10.00, prz = 100 - 10 = 90.00, and
                                    // prize = 100 + 90 = 190.00. rfee and bet must be numeric
                                    // strings.
                                    double fee = Double.parseDouble(pickModelA.getRfee());
                                    double rez = Double.parseDouble(pickModelA.getBet());
                                    double ffee = Double.parseDouble(formatDecimal2(String.valueOf((fee * rez))));
                                    double prz = Double.parseDouble(formatDecimal2(String.valueOf(rez - ffee)));
                                    double prize = Double.parseDouble(formatDecimal2(String.valueOf(rez + prz)));

                                    // fbet divided by bet is 1 when fbet equals bet (for example
                                    // 100 and 100); then the bet button is hidden and the computed
                                    // prize is shown. Any other ratio, such as fbet 300 over bet
                                    // 100 giving 3, shows the bet button and the stored prize,
                                    // which must then be numeric.
                                    double bvalue = Double.parseDouble(pickModelA.getFbet()) / Double.parseDouble(pickModelA.getBet());
                                    if (bvalue == 1) {
                                        bet.setVisibility(View.GONE);
                                        mp.setText(formatPeso(String.valueOf(prize)));
                                    } else {
                                        bet.setVisibility(View.VISIBLE);
                                        mp.setText(formatPeso(pickModelA.getPrize()));
                                    }
                                    // Entry total for the dialog's e label. It is registered
                                    // inside the status callback, so it is only set up once the
                                    // entry is known to be open.
                                    dialogListeners.listen("ents", pick.child("ent").child(spid).child("ents"), new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@androidx.annotation.NonNull DataSnapshot snapshot) {
                                            if (snapshot.exists()) {
                                                int cents = (int) snapshot.getChildrenCount();
                                                // The count is shown with grouping; an absent ents
                                                // node leaves the label unchanged.
                                                e.setText(count(String.valueOf(cents)));
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                                        }
                                    });
                                    // The per-entry cost is read from live data here, while the
                                    // row shows the bound item's value.
                                    c.setText(formatPeso(pickModelA.getBet()));
                                    // The creator, whose id is p1id, gets strt decided by child
                                    // count. Any other user gets strt only through the "joined"
                                    // listener below.
                                    if (pickModelA.getP1id().contentEquals(fuser.getUid())) {
                                        double mbet = Double.parseDouble(pickModelA.getFbet()) / Double.parseDouble(pickModelA.getRifee());

                                        // getChildrenCount counts the direct children of the whole
                                        // entry snapshot, its fields plus any per-user keys, not
                                        // the ents list. At 28 or more, a manual raffle (who "1")
                                        // offers DRAW and an automatic one hides strt. Below 28
                                        // the creator is offered DISSOLVE.
                                        if (snapshot.getChildrenCount() >= 28) {
                                            if (pickModelA.getWho().contentEquals("1")) {
                                                strt.setVisibility(View.VISIBLE);
                                                strt.setText("DRAW");
                                            } else {
                                                strt.setVisibility(View.GONE);
                                            }
                                        } else {
                                            strt.setVisibility(View.VISIBLE);
                                            strt.setText("DISSOLVE");
                                        }
                                    } else {
                                        // A non-creator gets DRAW only when their uid key exists
                                        // under the entry and the raffle is manual; otherwise strt
                                        // is hidden.
                                        dialogListeners.listen("joined", pick.child("ent").child(pickModelA.getPid()).child(fuser.getUid()), new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    if (pickModelA.getWho().contentEquals("1")) {
                                                        strt.setVisibility(View.VISIBLE);
                                                        strt.setText("DRAW");
                                                    } else {
                                                        strt.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    strt.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                } else if (pickModelA.getStat().contentEquals("x")) {
                                    // Dissolved: both buttons are hidden, and the activity table
                                    // and result frame keep the visibility they had.
                                    strt.setVisibility(View.GONE);
                                    bet.setVisibility(View.GONE);
                                }

                                // Entry dialog: the spinner picks 1 to 10 entries and shows the
                                // total. Send checks the balance, asks for confirmation and then
                                // starts the entry handshake.
                                bet.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                        View edialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_rafentry, null);
                                        Button send = edialog.findViewById(R.id.snd);
                                        Button cls = edialog.findViewById(R.id.clsent);
                                        final TextView cent = edialog.findViewById(R.id.cent);
                                        dent = edialog.findViewById(R.id.dent);
                                        Spinner spinner = edialog.findViewById(R.id.ent);

                                        // The choices stop at 10 to match the addcom values "1" to
                                        // "10" that the taps listener turns into requests.
                                        List<String> list = new ArrayList<String>();
                                        list.add("1");
                                        list.add("2");
                                        list.add("3");
                                        list.add("4");
                                        list.add("5");
                                        list.add("6");
                                        list.add("7");
                                        list.add("8");
                                        list.add("9");
                                        list.add("10");

                                        // The per-entry cost comes from the bound item and is
                                        // captured once when the dialog opens.
                                        final double dcost = Double.parseDouble(pickModel.getBet());
                                        // Stock platform spinner layouts are used for the closed
                                        // view and the dropdown rows.
                                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);
                                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner.setAdapter(dataAdapter);
                                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                // Recomputes the shared ident and tcost on every
                                                // selection. Picking "3" with bet 50 gives tcost
                                                // 150.0, cent "Php 150.00" and dent "150". ctent
                                                // rounds half-even to a whole number, so a total of
                                                // 150.5 would show as "150".
                                                String labelA = parent.getItemAtPosition(position).toString();

                                                ident = Double.parseDouble(labelA);
                                                tcost = ident * dcost;
                                                cent.setText(formatPeso(String.valueOf(tcost)));
                                                dent.setText(ctent(String.valueOf(tcost)));

                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });


                                        // The dialog is shown before its buttons are wired. No
                                        // click can arrive in between, because both steps run on
                                        // the UI thread within this same call.
                                        dialog.setView(edialog);
                                        final AlertDialog dialog0 = dialog.create();
                                        dialog0.show();

                                        cls.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Closing the entry dialog leaves ident and tcost at
                                                // the last selection.
                                                dialog0.dismiss();
                                            }
                                        });
                                        send.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // The balance is read once at send time, not from
                                                // the live user listener, and compared with dent,
                                                // the whole-number total. Equal amounts pass, and
                                                // bal must be a numeric string.
                                                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        UserModel user = snapshot.getValue(UserModel.class);
                                                        if (Double.parseDouble(user.getBal()) < Double.parseDouble(dent.getText().toString())) {
                                                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                                            // Balance too low: an information dialog only.
                                                            // Nothing is written and no countdown starts.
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
                                                            dialog.setMessage("Continue sending entry?");
                                                            dialog.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            // YES starts the entry countdown, then writes the
                                                            // handshake fields: stat "1", tap "oraf<pid>",
                                                            // addcom as the whole-number count, pick, sidwin as
                                                            // the per-entry bet, and evtb "1", which makes the
                                                            // user listener disable the dialog's buttons. The
                                                            // entry dialog closes, and the raffle dialog stays
                                                            // open to show the outcome.
                                                            dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    //add raffle entry *amount

                                                                    CTimer1();
                                                                    users.child(fuser.getUid()).child("stat").setValue("1");
                                                                    users.child(fuser.getUid()).child("tap").setValue("oraf" + pickModel.getPid());
                                                                    // ctent turns the double count into the plain string
                                                                    // the taps listener branches on, so 3.0 becomes "3".
                                                                    users.child(fuser.getUid()).child("addcom").setValue(ctent(String.valueOf(ident)));
                                                                    users.child(fuser.getUid()).child("pick").setValue(pickModel.getPid());
                                                                    users.child(fuser.getUid()).child("sidwin").setValue(pickModel.getBet());
                                                                    users.child(fuser.getUid()).child("evtb").setValue("1");
                                                                    dialog0.dismiss();
                                                                }
                                                            });
                                                            dialog.show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                            } else {
                                strt.setVisibility(View.GONE);
                                bet.setVisibility(View.GONE);
                                actv.setVisibility(View.GONE);
                                fwnr.setVisibility(View.GONE);
                                na.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                    // Dismissing the dialog by any route releases its listeners. The taps
                    // registration below is not among them and keeps running.
                    dialog.setView(rdialog);
                    final AlertDialog dialog1 = dialog.create();
                    dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dialogListeners.release();
                        }
                    });
                    dialog1.show();

                    cls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cls closes through dismiss, so the dismiss listener releases the
                            // dialog listeners too.
                            dialog1.dismiss();
                        }
                    });

                    // On every change of the user's tap value, the whole user node is read once
                    // and tap is compared with "1oraf", "1braf" or "1xraf" followed by the user's
                    // current pick. A later dialog registers through the same static taps object
                    // under the same key. Each matching branch first cancels a running countdown
                    // and sets tap to "0". That change fires this listener again but matches no
                    // branch, which ends the handshake.
                    taps.listen("raffle", users.child(fuser.getUid()).child("tap"), new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            /*STATUS CODE:
                             * braf -- start raffle; 1braf -- done starting raffle; xraf -- start raffle dissolve; 1xraf -- done dissolve raffle
                             * oraf -- start enter joiner; 1oraf -- done enter joiner*/

                            users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot1) {

                                    // A fresh copy of the user, read at callback time. pick,
                                    // addcom, sidwin and aka come from here, not from the
                                    // triggering snapshot, which holds tap alone.
                                    final UserModel userH = snapshot1.getValue(UserModel.class);

                                    // Entry handshake finished. The countdown is cancelled first
                                    // so its onFinish cannot reset the user and open NoCon after
                                    // the requests are written.
                                    if (userH.getTap().contentEquals("1oraf" + userH.getPick())) {
                                        if (timerStarted) {
                                            TimerR();
                                        }
                                        // Clearing tap here means the next read of the user finds
                                        // "0" and matches no branch.
                                        users.child(fuser.getUid()).child("tap").setValue("0");
                                        // Cashf is queried for children whose value under this
                                        // user's id equals "pco". Any match stops the entry,
                                        // resets the pending fields including evtb, and reports
                                        // "x3".
                                        cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (!snapshot.exists()) {
                                                    final DatabaseReference pickH = FirebaseDatabase.getInstance().getReference("Pick");
                                                    // The entry state is read once, at the time of the
                                                    // request.
                                                    pickH.child("ent").child(userH.getPick()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (snapshot.exists()) {
                                                                PickModel value = snapshot.getValue(PickModel.class);
                                                                // Only an open raffle (stat "0") gets requests.
                                                                // Within it, an addcom outside "1" to "10" writes
                                                                // nothing, resets nothing and leaves snt as it is.
                                                                if (value.getStat().contentEquals("0")) {

                                                                    // addcom "1": one request, keyed by the timestamp,
                                                                    // "raf" and the phone number.
                                                                    if (userH.getAddcom().contentEquals("1")) {

                                                                        // A timestamp to the second in yyyyMMddHHmmss form,
                                                                        // 14 digits. It starts every request key, so keys
                                                                        // under reqs sort by time.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        // Each request carries the user id, phone, display
                                                                        // name (aka), raffle id, the per-entry bet from
                                                                        // sidwin, and the game type "raf".
                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        // p1 repeats the request's own key, so a single
                                                                        // record names its key without the path.
                                                                        requestMap.put("p1", currentDate + "raf" + fuser.getPhoneNumber());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        pickH.child("reqs").child(currentDate + "raf" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        // After writing, pick, sidwin and addcom go back to
                                                                        // "0". evtb is not touched on this path, so the user
                                                                        // listener keeps the buttons disabled until evtb
                                                                        // changes elsewhere.
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        // Success is reported through snt, which shows
                                                                        // "Request sent!".
                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("2")) {

                                                                        // addcom "2": two requests, one per entry, keyed
                                                                        // with the suffixes "raf1" and "raf2". The keys
                                                                        // differ even though they share the timestamp and
                                                                        // phone.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        // The second entry has the same fields and the
                                                                        // suffix "raf2"; p1 again repeats the key.
                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("3")) {

                                                                        // addcom "3": three requests with the suffixes
                                                                        // "raf1" to "raf3", all sharing one timestamp taken
                                                                        // before the first write.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        HashMap<String, String> requestMap2 = new HashMap<>();
                                                                        requestMap2.put("uid", fuser.getUid());
                                                                        requestMap2.put("phone", fuser.getPhoneNumber());
                                                                        requestMap2.put("name", userH.getAka());
                                                                        requestMap2.put("pid", userH.getPick());
                                                                        requestMap2.put("bet", userH.getSidwin());
                                                                        requestMap2.put("btname", "raf");
                                                                        requestMap2.put("p1", currentDate + "raf3" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf3" + fuser.getPhoneNumber()).setValue(requestMap2);


                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("4")) {

                                                                        // addcom "4": four requests with the suffixes "raf1"
                                                                        // to "raf4", each a separate map with identical
                                                                        // fields apart from p1 and the key.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        HashMap<String, String> requestMap2 = new HashMap<>();
                                                                        requestMap2.put("uid", fuser.getUid());
                                                                        requestMap2.put("phone", fuser.getPhoneNumber());
                                                                        requestMap2.put("name", userH.getAka());
                                                                        requestMap2.put("pid", userH.getPick());
                                                                        requestMap2.put("bet", userH.getSidwin());
                                                                        requestMap2.put("btname", "raf");
                                                                        requestMap2.put("p1", currentDate + "raf3" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf3" + fuser.getPhoneNumber()).setValue(requestMap2);

                                                                        HashMap<String, String> requestMap3 = new HashMap<>();
                                                                        requestMap3.put("uid", fuser.getUid());
                                                                        requestMap3.put("phone", fuser.getPhoneNumber());
                                                                        requestMap3.put("name", userH.getAka());
                                                                        requestMap3.put("pid", userH.getPick());
                                                                        requestMap3.put("bet", userH.getSidwin());
                                                                        requestMap3.put("btname", "raf");
                                                                        requestMap3.put("p1", currentDate + "raf4" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf4" + fuser.getPhoneNumber()).setValue(requestMap3);


                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("5")) {

                                                                        // addcom "5": five requests with the suffixes "raf1"
                                                                        // to "raf5", then the same three resets and the
                                                                        // success report.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        HashMap<String, String> requestMap2 = new HashMap<>();
                                                                        requestMap2.put("uid", fuser.getUid());
                                                                        requestMap2.put("phone", fuser.getPhoneNumber());
                                                                        requestMap2.put("name", userH.getAka());
                                                                        requestMap2.put("pid", userH.getPick());
                                                                        requestMap2.put("bet", userH.getSidwin());
                                                                        requestMap2.put("btname", "raf");
                                                                        requestMap2.put("p1", currentDate + "raf3" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf3" + fuser.getPhoneNumber()).setValue(requestMap2);

                                                                        HashMap<String, String> requestMap3 = new HashMap<>();
                                                                        requestMap3.put("uid", fuser.getUid());
                                                                        requestMap3.put("phone", fuser.getPhoneNumber());
                                                                        requestMap3.put("name", userH.getAka());
                                                                        requestMap3.put("pid", userH.getPick());
                                                                        requestMap3.put("bet", userH.getSidwin());
                                                                        requestMap3.put("btname", "raf");
                                                                        requestMap3.put("p1", currentDate + "raf4" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf4" + fuser.getPhoneNumber()).setValue(requestMap3);

                                                                        HashMap<String, String> requestMap4 = new HashMap<>();
                                                                        requestMap4.put("uid", fuser.getUid());
                                                                        requestMap4.put("phone", fuser.getPhoneNumber());
                                                                        requestMap4.put("name", userH.getAka());
                                                                        requestMap4.put("pid", userH.getPick());
                                                                        requestMap4.put("bet", userH.getSidwin());
                                                                        requestMap4.put("btname", "raf");
                                                                        requestMap4.put("p1", currentDate + "raf5" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf5" + fuser.getPhoneNumber()).setValue(requestMap4);


                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("6")) {

                                                                        // addcom "6": six requests with the suffixes "raf1"
                                                                        // to "raf6". The bet in each is sidwin, the
                                                                        // per-entry amount, not the total.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        HashMap<String, String> requestMap2 = new HashMap<>();
                                                                        requestMap2.put("uid", fuser.getUid());
                                                                        requestMap2.put("phone", fuser.getPhoneNumber());
                                                                        requestMap2.put("name", userH.getAka());
                                                                        requestMap2.put("pid", userH.getPick());
                                                                        requestMap2.put("bet", userH.getSidwin());
                                                                        requestMap2.put("btname", "raf");
                                                                        requestMap2.put("p1", currentDate + "raf3" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf3" + fuser.getPhoneNumber()).setValue(requestMap2);

                                                                        HashMap<String, String> requestMap3 = new HashMap<>();
                                                                        requestMap3.put("uid", fuser.getUid());
                                                                        requestMap3.put("phone", fuser.getPhoneNumber());
                                                                        requestMap3.put("name", userH.getAka());
                                                                        requestMap3.put("pid", userH.getPick());
                                                                        requestMap3.put("bet", userH.getSidwin());
                                                                        requestMap3.put("btname", "raf");
                                                                        requestMap3.put("p1", currentDate + "raf4" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf4" + fuser.getPhoneNumber()).setValue(requestMap3);

                                                                        HashMap<String, String> requestMap4 = new HashMap<>();
                                                                        requestMap4.put("uid", fuser.getUid());
                                                                        requestMap4.put("phone", fuser.getPhoneNumber());
                                                                        requestMap4.put("name", userH.getAka());
                                                                        requestMap4.put("pid", userH.getPick());
                                                                        requestMap4.put("bet", userH.getSidwin());
                                                                        requestMap4.put("btname", "raf");
                                                                        requestMap4.put("p1", currentDate + "raf5" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf5" + fuser.getPhoneNumber()).setValue(requestMap4);


                                                                        HashMap<String, String> requestMap5 = new HashMap<>();
                                                                        requestMap5.put("uid", fuser.getUid());
                                                                        requestMap5.put("phone", fuser.getPhoneNumber());
                                                                        requestMap5.put("name", userH.getAka());
                                                                        requestMap5.put("pid", userH.getPick());
                                                                        requestMap5.put("bet", userH.getSidwin());
                                                                        requestMap5.put("btname", "raf");
                                                                        requestMap5.put("p1", currentDate + "raf6" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf6" + fuser.getPhoneNumber()).setValue(requestMap5);

                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("7")) {

                                                                        // addcom "7": seven requests with the suffixes
                                                                        // "raf1" to "raf7", followed by the pick, sidwin and
                                                                        // addcom resets.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        HashMap<String, String> requestMap2 = new HashMap<>();
                                                                        requestMap2.put("uid", fuser.getUid());
                                                                        requestMap2.put("phone", fuser.getPhoneNumber());
                                                                        requestMap2.put("name", userH.getAka());
                                                                        requestMap2.put("pid", userH.getPick());
                                                                        requestMap2.put("bet", userH.getSidwin());
                                                                        requestMap2.put("btname", "raf");
                                                                        requestMap2.put("p1", currentDate + "raf3" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf3" + fuser.getPhoneNumber()).setValue(requestMap2);

                                                                        HashMap<String, String> requestMap3 = new HashMap<>();
                                                                        requestMap3.put("uid", fuser.getUid());
                                                                        requestMap3.put("phone", fuser.getPhoneNumber());
                                                                        requestMap3.put("name", userH.getAka());
                                                                        requestMap3.put("pid", userH.getPick());
                                                                        requestMap3.put("bet", userH.getSidwin());
                                                                        requestMap3.put("btname", "raf");
                                                                        requestMap3.put("p1", currentDate + "raf4" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf4" + fuser.getPhoneNumber()).setValue(requestMap3);

                                                                        HashMap<String, String> requestMap4 = new HashMap<>();
                                                                        requestMap4.put("uid", fuser.getUid());
                                                                        requestMap4.put("phone", fuser.getPhoneNumber());
                                                                        requestMap4.put("name", userH.getAka());
                                                                        requestMap4.put("pid", userH.getPick());
                                                                        requestMap4.put("bet", userH.getSidwin());
                                                                        requestMap4.put("btname", "raf");
                                                                        requestMap4.put("p1", currentDate + "raf5" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf5" + fuser.getPhoneNumber()).setValue(requestMap4);

                                                                        HashMap<String, String> requestMap5 = new HashMap<>();
                                                                        requestMap5.put("uid", fuser.getUid());
                                                                        requestMap5.put("phone", fuser.getPhoneNumber());
                                                                        requestMap5.put("name", userH.getAka());
                                                                        requestMap5.put("pid", userH.getPick());
                                                                        requestMap5.put("bet", userH.getSidwin());
                                                                        requestMap5.put("btname", "raf");
                                                                        requestMap5.put("p1", currentDate + "raf6" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf6" + fuser.getPhoneNumber()).setValue(requestMap5);


                                                                        HashMap<String, String> requestMap6 = new HashMap<>();
                                                                        requestMap6.put("uid", fuser.getUid());
                                                                        requestMap6.put("phone", fuser.getPhoneNumber());
                                                                        requestMap6.put("name", userH.getAka());
                                                                        requestMap6.put("pid", userH.getPick());
                                                                        requestMap6.put("bet", userH.getSidwin());
                                                                        requestMap6.put("btname", "raf");
                                                                        requestMap6.put("p1", currentDate + "raf7" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf7" + fuser.getPhoneNumber()).setValue(requestMap6);

                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("8")) {

                                                                        // addcom "8": eight requests with the suffixes
                                                                        // "raf1" to "raf8", all written before the fields
                                                                        // are reset.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        HashMap<String, String> requestMap2 = new HashMap<>();
                                                                        requestMap2.put("uid", fuser.getUid());
                                                                        requestMap2.put("phone", fuser.getPhoneNumber());
                                                                        requestMap2.put("name", userH.getAka());
                                                                        requestMap2.put("pid", userH.getPick());
                                                                        requestMap2.put("bet", userH.getSidwin());
                                                                        requestMap2.put("btname", "raf");
                                                                        requestMap2.put("p1", currentDate + "raf3" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf3" + fuser.getPhoneNumber()).setValue(requestMap2);

                                                                        HashMap<String, String> requestMap3 = new HashMap<>();
                                                                        requestMap3.put("uid", fuser.getUid());
                                                                        requestMap3.put("phone", fuser.getPhoneNumber());
                                                                        requestMap3.put("name", userH.getAka());
                                                                        requestMap3.put("pid", userH.getPick());
                                                                        requestMap3.put("bet", userH.getSidwin());
                                                                        requestMap3.put("btname", "raf");
                                                                        requestMap3.put("p1", currentDate + "raf4" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf4" + fuser.getPhoneNumber()).setValue(requestMap3);

                                                                        HashMap<String, String> requestMap4 = new HashMap<>();
                                                                        requestMap4.put("uid", fuser.getUid());
                                                                        requestMap4.put("phone", fuser.getPhoneNumber());
                                                                        requestMap4.put("name", userH.getAka());
                                                                        requestMap4.put("pid", userH.getPick());
                                                                        requestMap4.put("bet", userH.getSidwin());
                                                                        requestMap4.put("btname", "raf");
                                                                        requestMap4.put("p1", currentDate + "raf5" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf5" + fuser.getPhoneNumber()).setValue(requestMap4);

                                                                        HashMap<String, String> requestMap5 = new HashMap<>();
                                                                        requestMap5.put("uid", fuser.getUid());
                                                                        requestMap5.put("phone", fuser.getPhoneNumber());
                                                                        requestMap5.put("name", userH.getAka());
                                                                        requestMap5.put("pid", userH.getPick());
                                                                        requestMap5.put("bet", userH.getSidwin());
                                                                        requestMap5.put("btname", "raf");
                                                                        requestMap5.put("p1", currentDate + "raf6" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf6" + fuser.getPhoneNumber()).setValue(requestMap5);


                                                                        HashMap<String, String> requestMap6 = new HashMap<>();
                                                                        requestMap6.put("uid", fuser.getUid());
                                                                        requestMap6.put("phone", fuser.getPhoneNumber());
                                                                        requestMap6.put("name", userH.getAka());
                                                                        requestMap6.put("pid", userH.getPick());
                                                                        requestMap6.put("bet", userH.getSidwin());
                                                                        requestMap6.put("btname", "raf");
                                                                        requestMap6.put("p1", currentDate + "raf7" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf7" + fuser.getPhoneNumber()).setValue(requestMap6);

                                                                        HashMap<String, String> requestMap7 = new HashMap<>();
                                                                        requestMap7.put("uid", fuser.getUid());
                                                                        requestMap7.put("phone", fuser.getPhoneNumber());
                                                                        requestMap7.put("name", userH.getAka());
                                                                        requestMap7.put("pid", userH.getPick());
                                                                        requestMap7.put("bet", userH.getSidwin());
                                                                        requestMap7.put("btname", "raf");
                                                                        requestMap7.put("p1", currentDate + "raf8" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf8" + fuser.getPhoneNumber()).setValue(requestMap7);

                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("9")) {

                                                                        // addcom "9": nine requests with the suffixes "raf1"
                                                                        // to "raf9".
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        HashMap<String, String> requestMap2 = new HashMap<>();
                                                                        requestMap2.put("uid", fuser.getUid());
                                                                        requestMap2.put("phone", fuser.getPhoneNumber());
                                                                        requestMap2.put("name", userH.getAka());
                                                                        requestMap2.put("pid", userH.getPick());
                                                                        requestMap2.put("bet", userH.getSidwin());
                                                                        requestMap2.put("btname", "raf");
                                                                        requestMap2.put("p1", currentDate + "raf3" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf3" + fuser.getPhoneNumber()).setValue(requestMap2);

                                                                        HashMap<String, String> requestMap3 = new HashMap<>();
                                                                        requestMap3.put("uid", fuser.getUid());
                                                                        requestMap3.put("phone", fuser.getPhoneNumber());
                                                                        requestMap3.put("name", userH.getAka());
                                                                        requestMap3.put("pid", userH.getPick());
                                                                        requestMap3.put("bet", userH.getSidwin());
                                                                        requestMap3.put("btname", "raf");
                                                                        requestMap3.put("p1", currentDate + "raf4" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf4" + fuser.getPhoneNumber()).setValue(requestMap3);

                                                                        HashMap<String, String> requestMap4 = new HashMap<>();
                                                                        requestMap4.put("uid", fuser.getUid());
                                                                        requestMap4.put("phone", fuser.getPhoneNumber());
                                                                        requestMap4.put("name", userH.getAka());
                                                                        requestMap4.put("pid", userH.getPick());
                                                                        requestMap4.put("bet", userH.getSidwin());
                                                                        requestMap4.put("btname", "raf");
                                                                        requestMap4.put("p1", currentDate + "raf5" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf5" + fuser.getPhoneNumber()).setValue(requestMap4);

                                                                        HashMap<String, String> requestMap5 = new HashMap<>();
                                                                        requestMap5.put("uid", fuser.getUid());
                                                                        requestMap5.put("phone", fuser.getPhoneNumber());
                                                                        requestMap5.put("name", userH.getAka());
                                                                        requestMap5.put("pid", userH.getPick());
                                                                        requestMap5.put("bet", userH.getSidwin());
                                                                        requestMap5.put("btname", "raf");
                                                                        requestMap5.put("p1", currentDate + "raf6" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf6" + fuser.getPhoneNumber()).setValue(requestMap5);


                                                                        HashMap<String, String> requestMap6 = new HashMap<>();
                                                                        requestMap6.put("uid", fuser.getUid());
                                                                        requestMap6.put("phone", fuser.getPhoneNumber());
                                                                        requestMap6.put("name", userH.getAka());
                                                                        requestMap6.put("pid", userH.getPick());
                                                                        requestMap6.put("bet", userH.getSidwin());
                                                                        requestMap6.put("btname", "raf");
                                                                        requestMap6.put("p1", currentDate + "raf7" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf7" + fuser.getPhoneNumber()).setValue(requestMap6);

                                                                        HashMap<String, String> requestMap7 = new HashMap<>();
                                                                        requestMap7.put("uid", fuser.getUid());
                                                                        requestMap7.put("phone", fuser.getPhoneNumber());
                                                                        requestMap7.put("name", userH.getAka());
                                                                        requestMap7.put("pid", userH.getPick());
                                                                        requestMap7.put("bet", userH.getSidwin());
                                                                        requestMap7.put("btname", "raf");
                                                                        requestMap7.put("p1", currentDate + "raf8" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf8" + fuser.getPhoneNumber()).setValue(requestMap7);

                                                                        HashMap<String, String> requestMap8 = new HashMap<>();
                                                                        requestMap8.put("uid", fuser.getUid());
                                                                        requestMap8.put("phone", fuser.getPhoneNumber());
                                                                        requestMap8.put("name", userH.getAka());
                                                                        requestMap8.put("pid", userH.getPick());
                                                                        requestMap8.put("bet", userH.getSidwin());
                                                                        requestMap8.put("btname", "raf");
                                                                        requestMap8.put("p1", currentDate + "raf9" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf9" + fuser.getPhoneNumber()).setValue(requestMap8);

                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    } else if (userH.getAddcom().contentEquals("10")) {

                                                                        // addcom "10": ten requests. The first nine use the
                                                                        // suffixes "raf1" to "raf9", and the tenth uses
                                                                        // "raf0", so every suffix stays a single digit.
                                                                        Calendar calForDate = Calendar.getInstance();
                                                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        String currentDate = format.format(calForDate.getTime());

                                                                        HashMap<String, String> requestMap = new HashMap<>();
                                                                        requestMap.put("uid", fuser.getUid());
                                                                        requestMap.put("phone", fuser.getPhoneNumber());
                                                                        requestMap.put("name", userH.getAka());
                                                                        requestMap.put("pid", userH.getPick());
                                                                        requestMap.put("bet", userH.getSidwin());
                                                                        requestMap.put("btname", "raf");
                                                                        requestMap.put("p1", currentDate + "raf1" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf1" + fuser.getPhoneNumber()).setValue(requestMap);


                                                                        HashMap<String, String> requestMap1 = new HashMap<>();
                                                                        requestMap1.put("uid", fuser.getUid());
                                                                        requestMap1.put("phone", fuser.getPhoneNumber());
                                                                        requestMap1.put("name", userH.getAka());
                                                                        requestMap1.put("pid", userH.getPick());
                                                                        requestMap1.put("bet", userH.getSidwin());
                                                                        requestMap1.put("btname", "raf");
                                                                        requestMap1.put("p1", currentDate + "raf2" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf2" + fuser.getPhoneNumber()).setValue(requestMap1);

                                                                        HashMap<String, String> requestMap2 = new HashMap<>();
                                                                        requestMap2.put("uid", fuser.getUid());
                                                                        requestMap2.put("phone", fuser.getPhoneNumber());
                                                                        requestMap2.put("name", userH.getAka());
                                                                        requestMap2.put("pid", userH.getPick());
                                                                        requestMap2.put("bet", userH.getSidwin());
                                                                        requestMap2.put("btname", "raf");
                                                                        requestMap2.put("p1", currentDate + "raf3" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf3" + fuser.getPhoneNumber()).setValue(requestMap2);

                                                                        HashMap<String, String> requestMap3 = new HashMap<>();
                                                                        requestMap3.put("uid", fuser.getUid());
                                                                        requestMap3.put("phone", fuser.getPhoneNumber());
                                                                        requestMap3.put("name", userH.getAka());
                                                                        requestMap3.put("pid", userH.getPick());
                                                                        requestMap3.put("bet", userH.getSidwin());
                                                                        requestMap3.put("btname", "raf");
                                                                        requestMap3.put("p1", currentDate + "raf4" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf4" + fuser.getPhoneNumber()).setValue(requestMap3);

                                                                        HashMap<String, String> requestMap4 = new HashMap<>();
                                                                        requestMap4.put("uid", fuser.getUid());
                                                                        requestMap4.put("phone", fuser.getPhoneNumber());
                                                                        requestMap4.put("name", userH.getAka());
                                                                        requestMap4.put("pid", userH.getPick());
                                                                        requestMap4.put("bet", userH.getSidwin());
                                                                        requestMap4.put("btname", "raf");
                                                                        requestMap4.put("p1", currentDate + "raf5" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf5" + fuser.getPhoneNumber()).setValue(requestMap4);

                                                                        HashMap<String, String> requestMap5 = new HashMap<>();
                                                                        requestMap5.put("uid", fuser.getUid());
                                                                        requestMap5.put("phone", fuser.getPhoneNumber());
                                                                        requestMap5.put("name", userH.getAka());
                                                                        requestMap5.put("pid", userH.getPick());
                                                                        requestMap5.put("bet", userH.getSidwin());
                                                                        requestMap5.put("btname", "raf");
                                                                        requestMap5.put("p1", currentDate + "raf6" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf6" + fuser.getPhoneNumber()).setValue(requestMap5);


                                                                        HashMap<String, String> requestMap6 = new HashMap<>();
                                                                        requestMap6.put("uid", fuser.getUid());
                                                                        requestMap6.put("phone", fuser.getPhoneNumber());
                                                                        requestMap6.put("name", userH.getAka());
                                                                        requestMap6.put("pid", userH.getPick());
                                                                        requestMap6.put("bet", userH.getSidwin());
                                                                        requestMap6.put("btname", "raf");
                                                                        requestMap6.put("p1", currentDate + "raf7" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf7" + fuser.getPhoneNumber()).setValue(requestMap6);

                                                                        HashMap<String, String> requestMap7 = new HashMap<>();
                                                                        requestMap7.put("uid", fuser.getUid());
                                                                        requestMap7.put("phone", fuser.getPhoneNumber());
                                                                        requestMap7.put("name", userH.getAka());
                                                                        requestMap7.put("pid", userH.getPick());
                                                                        requestMap7.put("bet", userH.getSidwin());
                                                                        requestMap7.put("btname", "raf");
                                                                        requestMap7.put("p1", currentDate + "raf8" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf8" + fuser.getPhoneNumber()).setValue(requestMap7);

                                                                        HashMap<String, String> requestMap8 = new HashMap<>();
                                                                        requestMap8.put("uid", fuser.getUid());
                                                                        requestMap8.put("phone", fuser.getPhoneNumber());
                                                                        requestMap8.put("name", userH.getAka());
                                                                        requestMap8.put("pid", userH.getPick());
                                                                        requestMap8.put("bet", userH.getSidwin());
                                                                        requestMap8.put("btname", "raf");
                                                                        requestMap8.put("p1", currentDate + "raf9" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf9" + fuser.getPhoneNumber()).setValue(requestMap8);

                                                                        // The tenth request takes "raf0" rather than
                                                                        // "raf10", keeping all ten keys the same length.
                                                                        HashMap<String, String> requestMap9 = new HashMap<>();
                                                                        requestMap9.put("uid", fuser.getUid());
                                                                        requestMap9.put("phone", fuser.getPhoneNumber());
                                                                        requestMap9.put("name", userH.getAka());
                                                                        requestMap9.put("pid", userH.getPick());
                                                                        requestMap9.put("bet", userH.getSidwin());
                                                                        requestMap9.put("btname", "raf");
                                                                        requestMap9.put("p1", currentDate + "raf0" + fuser.getPhoneNumber());
                                                                        pickH.child("reqs").child(currentDate + "raf0" + fuser.getPhoneNumber()).setValue(requestMap9);

                                                                        //resets
                                                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");

                                                                        snt.setText("1");

                                                                    }
                                                                } else if (value.getStat().contentEquals("rd") || value.getStat().contentEquals("r1") || value.getStat().contentEquals("r2") || value.getStat().contentEquals("x")) {

                                                                    //resets
                                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                    // Closed raffle ("rd", "r1", "r2" or "x"): unlike
                                                                    // the success paths, evtb is also reset here, so the
                                                                    // dialog's buttons return, and "x1" is reported. Any
                                                                    // other stat writes nothing.
                                                                    users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                    snt.setText("x1");

                                                                }
                                                            } else {

                                                                //reset
                                                                users.child(fuser.getUid()).child("pick").setValue("0");
                                                                users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                // Missing entry: the same reset including evtb,
                                                                // reported as "x2".
                                                                users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                snt.setText("x2");

                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                                                        }
                                                    });
                                                } else {

                                                    //reset
                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                                    // Cashf match: the same reset including evtb,
                                                    // reported as "x3". The entry node is never read on
                                                    // this path.
                                                    users.child(fuser.getUid()).child("evtb").setValue("0");

                                                    snt.setText("x3");

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                                            }
                                        });
                                    } else if (userH.getTap().contentEquals("1braf" + userH.getPick())) {
                                        // Draw handshake finished: the countdown is cancelled and
                                        // tap cleared before stat is checked.
                                        if (timerStarted) {
                                            TimerR();
                                        }
                                        users.child(fuser.getUid()).child("tap").setValue("0");
                                        final DatabaseReference pickH = FirebaseDatabase.getInstance().getReference("Pick");
                                        pickH.child("ent").child(userH.getPick()).child("stat").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                // stat is read as a bare string, and "0".equals also
                                                // handles a missing value. An open raffle gets one
                                                // draw request. A raffle already at "rd" or "r1"
                                                // reports "x4" and writes nothing; other values such
                                                // as "r2" or "x" report nothing.
                                                if ("0".equals(snapshot.getValue(String.class))) {

                                                    Calendar calForDate = Calendar.getInstance();
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                    String currentDate = format.format(calForDate.getTime());

                                                    HashMap<String, String> requestMap = new HashMap<>();
                                                    // Draw requests carry empty uid and name, and bet
                                                    // holds "rd" instead of an amount.
                                                    requestMap.put("uid", "");
                                                    requestMap.put("name", "");
                                                    requestMap.put("phone", fuser.getPhoneNumber());
                                                    requestMap.put("pid", userH.getPick());
                                                    requestMap.put("p1", currentDate + "raf" + fuser.getPhoneNumber());
                                                    requestMap.put("bet", "rd");
                                                    requestMap.put("btname", "raf");
                                                    pickH.child("reqs").child(currentDate + "raf" + fuser.getPhoneNumber()).setValue(requestMap);

                                                    // Only pick is reset here, since a draw never sets
                                                    // sidwin or addcom.
                                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                                    snt.setText("1");

                                                } else if ("rd".equals(snapshot.getValue(String.class)) || "r1".equals(snapshot.getValue(String.class))) {

                                                    snt.setText("x4");

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    } else if (userH.getTap().contentEquals("1xraf" + userH.getPick())) {
                                        // Dissolve handshake finished. No stat check is made, and
                                        // a request with bet "x" is written at once through the
                                        // pick reference captured at bind, which points at the
                                        // same Pick root as pickH.
                                        if (timerStarted) {
                                            TimerR();
                                        }
                                        users.child(fuser.getUid()).child("tap").setValue("0");

                                        Calendar calForDate = Calendar.getInstance();
                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                        String currentDate = format.format(calForDate.getTime());

                                        HashMap<String, String> requestMap = new HashMap<>();
                                        // The dissolve request has the same shape as a draw
                                        // request, with bet "x".
                                        requestMap.put("uid", "");
                                        requestMap.put("name", "");
                                        requestMap.put("phone", fuser.getPhoneNumber());
                                        requestMap.put("pid", userH.getPick());
                                        requestMap.put("p1", currentDate + "raf" + fuser.getPhoneNumber());
                                        requestMap.put("bet", "x");
                                        requestMap.put("btname", "raf");
                                        pick.child("reqs").child(currentDate + "raf" + fuser.getPhoneNumber()).setValue(requestMap);

                                        // pick is reset and success is reported, as for a draw.
                                        users.child(fuser.getUid()).child("pick").setValue("0");
                                        snt.setText("1");

                                    }
                                }

                                @Override
                                public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                                }
                            });
                        }

                        @Override
                        public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                        }
                    });
                }
            });

        } else if (pickModel.getBtname().contentEquals("evt")) {
            // Event layout: shows the raffle block, the name block and the image, and hides the
            // raffle-only parts (ticket, publicity label, maker frame, entry count, type frame).
            holder.rps.setVisibility(View.GONE);
            holder.tkt.setVisibility(View.GONE);
            holder.pub.setVisibility(View.GONE);
            holder.type.setVisibility(View.GONE);
            holder.jep.setVisibility(View.GONE);
            holder.rafmkr.setVisibility(View.GONE);
            holder.raf.setVisibility(View.VISIBLE);
            holder.nm.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            holder.rcnt.setVisibility(View.GONE);
            holder.rtyp.setVisibility(View.GONE);

            // Event rows reuse PickModel fields: wname as the title, p1 as the entries text, wnum
            // as the event id, and p1id as the event entry id.
            holder.btname.setText(pickModel.getWname());
            holder.cost.setText(formatPeso(pickModel.getBet()));
            holder.entries.setText(pickModel.getP1());

            // Event rows never show the winner frame.
            holder.rafwn.setVisibility(View.GONE);

            // Four nested listeners: the event fund, this entry's fund, the bet on Pick/ent/<pid>,
            // and the fee rate at Pick/efee. Each inner one is registered only after the outer one
            // reports an existing value, so the prize is computed only when the first three exist.
            // A later change of an outer value registers the inner ones again under the same key
            // and recomputes.
            holder.listeners.listen("evtFund", evts.child(pickModel.getWnum()).child("fund"), new ValueEventListener() {
                @Override
                public void onDataChange(@androidx.annotation.NonNull DataSnapshot snapEvt) {
                    if (snapEvt.exists()) {
                        holder.listeners.listen("entFund", evts.child(pickModel.getWnum()).child("ents").child(pickModel.getP1id()).child("fund"), new ValueEventListener() {
                            @Override
                            public void onDataChange(@androidx.annotation.NonNull DataSnapshot snapEnt) {
                                if (snapEnt.exists()) {
                                    holder.listeners.listen("myBet", pick.child("ent").child(pickModel.getPid()).child("bet"), new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@androidx.annotation.NonNull DataSnapshot snapBet) {
                                            if (snapBet.exists()) {
                                                holder.listeners.listen("efee", pick.child("efee"), new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@androidx.annotation.NonNull DataSnapshot snapshot) {
                                                        // Every input passes through formatDecimal2 first,
                                                        // rounding to two decimals, and each must be a
                                                        // numeric string.
                                                        double x1 = Double.parseDouble(formatDecimal2(snapEvt.getValue(String.class)));
                                                        double x2 = Double.parseDouble(formatDecimal2(snapEnt.getValue(String.class)));
                                                        double x3 = Double.parseDouble(formatDecimal2(snapshot.getValue(String.class)));
                                                        double x5 = Double.parseDouble(formatDecimal2(snapBet.getValue(String.class)));
                                                        // The fund minus the entry fund, scaled by the bet
                                                        // over the entry fund, less the fee rate's share,
                                                        // plus the bet. With fund 1000, entry fund 400, bet
                                                        // 100 and fee 0.05: x6 = 600 * 0.25 = 150, x7 = 150
                                                        // - 7.5 = 142.5, and x8 = 100 + 142.50 = 242.50,
                                                        // shown as "Php 242.50".
                                                        double x6 = (x1 - x2) * (x5 / x2);
                                                        double x7 = x6 - (x3 * x6);
                                                        double x8 = x5 + Double.parseDouble(formatDecimal2(String.valueOf(x7)));
                                                        holder.prize.setText(formatPeso(formatDecimal2(String.valueOf(x8))));
                                                    }

                                                    @Override
                                                    public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                }
            });

            // The image URL is read once from the entry's dur value and loaded by Glide into the
            // row image. An empty string hides the image, and a missing node leaves it visible, as
            // set above.
            evts.child(pickModel.getWnum()).child("ents").child(pickModel.getP1id()).child("dur").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@androidx.annotation.NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        if (!snapshot.getValue(String.class).isEmpty()) {
                            Glide.with(mContext).load(snapshot.getValue(String.class)).into(holder.img);
                        } else {
                            holder.img.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onCancelled(@androidx.annotation.NonNull DatabaseError error) {

                }
            });

            // Stores the event's title, entries text, event id and entry id on the user node under
            // totwin, ddwin, comnum and namcom, then opens EventLive with the event id as "id".
            // The writes are not awaited before the activity starts.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    users.child(fuser.getUid()).child("totwin").setValue(pickModel.getWname());
                    users.child(fuser.getUid()).child("ddwin").setValue(pickModel.getP1());
                    users.child(fuser.getUid()).child("comnum").setValue(pickModel.getWnum());
                    users.child(fuser.getUid()).child("namcom").setValue(pickModel.getP1id());
                    Intent intent = new Intent(mContext, EventLive.class);
                    intent.putExtra("id", pickModel.getWnum());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Releases the holder's listeners when its view goes to the recycled pool, so an off-screen
     * row stops receiving updates. Binding releases again before registering new listeners.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        holder.listeners.release();
    }

    @Override
    public int getItemCount() {
        return mPick.size();
    }

    /**
     * Looks up every row view once at creation. The views are reused for whichever item is bound
     * next, so each bind has to set every visibility it relies on.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView type, btname, cost, entries, rt, tmr, min, bet, win, prize, tmr1;
        LinearLayout jep, raf, nm;
        CardView cdv;
        TextView pub, mkr, rcnt, wnr;
        FrameLayout rafmkr, rtyp, rafwn;
        ImageView img, tkt;
        LinearLayout rps;
        /**
         * A per-holder listener set, released on each bind and on recycling. It belongs to the
         * holder rather than to an item.
         */
        final Listeners listeners = new Listeners();

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cdv = itemView.findViewById(R.id.cdv);
            rcnt = itemView.findViewById(R.id.rcnt);
            type = itemView.findViewById(R.id.type);
            raf = itemView.findViewById(R.id.raf);
            nm = itemView.findViewById(R.id.nm);
            wnr = itemView.findViewById(R.id.wnr);
            rafwn = itemView.findViewById(R.id.rafwn);
            mkr = itemView.findViewById(R.id.mkr);
            jep = itemView.findViewById(R.id.jep);
            cost = itemView.findViewById(R.id.cost);
            entries = itemView.findViewById(R.id.entries);
            prize = itemView.findViewById(R.id.prize);
            btname = itemView.findViewById(R.id.btname);
            win = itemView.findViewById(R.id.win);
            rt = itemView.findViewById(R.id.rt);
            bet = itemView.findViewById(R.id.bet);
            tmr = itemView.findViewById(R.id.tmr);
            min = itemView.findViewById(R.id.min);
            tmr1 = itemView.findViewById(R.id.tmr1);
            pub = itemView.findViewById(R.id.pub);
            rafmkr = itemView.findViewById(R.id.rafmkr);
            img = itemView.findViewById(R.id.img);
            rtyp = itemView.findViewById(R.id.rtyp);
            tkt = itemView.findViewById(R.id.tkt);
            rps = itemView.findViewById(R.id.rps);
        }
    }

    /**
     * Peso label with grouping and two decimals, so "1234.5" becomes "Php 1,234.50" in a locale
     * using a comma and a dot. No symbols are passed, so other locales show their own separators,
     * and the amount must parse as a double.
     */
    private static String formatPeso(String amount) {
        DecimalFormat formatter = new DecimalFormat("Php ###,###,##0.00");
        return formatter.format(Double.parseDouble(amount));
    }

    /**
     * Two-decimal string with US symbols and no grouping, so the output always parses back with
     * Double.parseDouble. For example, "10" gives "10.00" and "1234.567" gives "1234.57".
     */
    private static String formatDecimal2(String amount) {
        DecimalFormat formatterx = new DecimalFormat("########0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return formatterx.format(Double.parseDouble(amount));
    }

    /**
     * Whole-number count with grouping, so "1234" becomes "1,234". The input is parsed as a
     * double, so "3.0" gives "3".
     */
    private static String count(String amount) {
        DecimalFormat formatterx = new DecimalFormat("###,###,##0");
        return formatterx.format(Double.parseDouble(amount));
    }

    /**
     * Whole number without grouping, rounded half-even: "150.0" gives "150", "150.5" gives "150",
     * and "151.5" gives "152".
     */
    private static String ctent(String amount) {
        DecimalFormat formatterx = new DecimalFormat("#0");
        return formatterx.format(Double.parseDouble(amount));
    }

    /**
     * Entry countdown. When it runs out, every field the entry send wrote is reset (stat, tap,
     * pick, sidwin, addcom, evtb), and NoCon is started.
     */
    private void CTimer1() {
        timerRemaining = DEFAULT_TIMER_MS;
        countDownTimer = new CountDownTimer(timerRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // timerStarted is set on every tick rather than by start(), so callers see true
                // only once ticking has begun.
                timerRemaining = millisUntilFinished;
                timerStarted = true;
            }

            @Override
            public void onFinish() {
                timerStarted = false;
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("addcom").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");

                Intent intent = new Intent(mContext, NoCon.class);
                // NEW_TASK together with CLEAR_TASK clears the existing activities of the task, so
                // NoCon replaces the screen that holds this list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            }
        }.start();
    }

    /**
     * Draw countdown. On expiry it resets stat, tap and pick, the fields a draw writes, then opens
     * NoCon on a cleared task.
     */
    private void CTimer2() {
        timerRemaining = DEFAULT_TIMER_MS;
        countDownTimer = new CountDownTimer(timerRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerRemaining = millisUntilFinished;
                timerStarted = true;
            }

            @Override
            public void onFinish() {
                timerStarted = false;
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");

                Intent intent = new Intent(mContext, NoCon.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            }
        }.start();
    }

    /**
     * Dissolve countdown, with the same expiry resets and NoCon start as the draw countdown.
     */
    private void CTimer3() {
        timerRemaining = DEFAULT_TIMER_MS;
        countDownTimer = new CountDownTimer(timerRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerRemaining = millisUntilFinished;
                timerStarted = true;
            }

            @Override
            public void onFinish() {
                timerStarted = false;
                users.child(fuser.getUid()).child("stat").setValue("0");
                DatabaseReference pick = FirebaseDatabase.getInstance().getReference("Pick");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");

                Intent intent = new Intent(mContext, NoCon.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            }
        }.start();
    }

    /**
     * Cancels the countdown started last and clears timerStarted, so the dialog's user listener
     * can enable the buttons on its next update. Callers check timerStarted first.
     */
    private void TimerR() {
        countDownTimer.cancel();
        timerStarted = false;
    }

    /**
     * Capitalises each whitespace-separated word and joins the words with single spaces, so "  red
     * fox " becomes "Red Fox". The name needs at least one non-blank character, since substring(0,
     * 1) is taken from every word.
     */
    private String capFirst(String name) {
        String[] words = name.trim().split("\\s+");
        String cname = "";

        String capitalizedString = "";
        String finalString = "";

        for (int x = 0; x < words.length; x++) {
            // Only the first character is upper-cased, and the rest of each word keeps its case,
            // so "aBc" becomes "ABc".
            capitalizedString = words[x].substring(0, 1).toUpperCase() + words[x].substring(1);
            words[x] = capitalizedString;
        }

        for (int i = 0; i < words.length; i++) {
            // Each word is followed by a space, and the trailing one is trimmed off below.
            finalString += words[i] + " ";
        }

        cname = finalString.trim();
        return cname;
    }
}
