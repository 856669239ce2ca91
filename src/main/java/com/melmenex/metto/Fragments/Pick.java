/*
 * Shows the open game entries and the signed-in user's own entries from the Firebase Realtime
 * Database, and lets the user start a "jep" match (bet, rounds, per-round timer, type and an
 * optional opponent found by phone number) or a raffle. Starting either follows one handshake:
 * confirming writes stat, tap, sidwin and evtb under Users/<uid>, a countdown runs, and the entry
 * under Pick/ent and a pending request under Cashf/reqs are written only when tap has turned into
 * "1ypick" or "1yraf"; otherwise the flags are reset and NoCon is started. The match path checks
 * tap when its 5-second countdown ends, while the raffle path reacts to the change through a
 * listener that cancels its 30-second countdown. evtb acts as a lock that the main screen and
 * every dialog listen to, and the views and values the timers read later are kept in fields that
 * each newly opened dialog rebinds.
 */
package com.melmenex.metto.Fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Adapter.EvtsAdapter;
import com.melmenex.metto.Adapter.JepInitAdapter;
import com.melmenex.metto.Adapter.PickAdapter;
import com.melmenex.metto.Adapter.PickAdapterMb;
import com.melmenex.metto.Adapter.SvPlyrAdapter;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Pick extends Fragment {

    /**
     * Length in milliseconds of the raffle countdown started by CTimer1. Within these 30000 ms the
     * tap node must turn into "1yraf", which the rafL listener sees and answers by cancelling the
     * countdown; if it does not, onFinish clears the user flags and starts NoCon.
     */
    private static final long Tm = 30000L;
    /**
     * Length in milliseconds of the match countdown started by CTimer. Nothing cancels this one
     * early: after 5000 ms onFinish reads the user once and goes on only if tap reads "1ypick" at
     * that moment.
     */
    private static final long Tmj = 5000L;

    /**
     * Main-screen buttons. The evtb listener at the end of onCreateView disables both while a
     * request is in progress, and events is also disabled whenever no event has a stat in the "e1"
     * range.
     */
    Button initiate, events;
    /**
     * Captured once when the fragment is built. Every database path below is keyed by
     * fuser.getUid(), so the fragment needs a signed-in user at construction; FirebaseAuth returns
     * null from getCurrentUser when nobody is signed in, and the first getUid() call would then
     * throw.
     */
    FirebaseUser fuser;
    /**
     * Root of all per-user records. The flags this screen coordinates through, stat, tap, sidwin,
     * evtb, plyrsel, plyrsv, spick, pick and mb, are all children of users.child(uid).
     */
    DatabaseReference users = FirebaseDatabase.getInstance().getReference("Users");
    /**
     * mb shows how many entries include this user and actv mirrors Pick/actv. Their text watchers
     * re-run the list queries, so a change to either node refreshes the matching list without any
     * polling.
     */
    TextView mb, actv;

    /**
     * Adapters for the open-entries list and the user's own entries list; each reload builds a new
     * adapter instead of notifying the old one.
     */
    private PickAdapter pickAdapter;
    private PickAdapterMb pickAdaptermb;
    /**
     * True from the first tick of CTimer1 until it finishes or TimerR cancels it. The raffle tap
     * listener checks it before calling TimerR, so cdt.cancel is only reached while a raffle
     * countdown is running and cdt is therefore set.
     */
    private boolean srtTmr;
    /**
     * Challenge target filled by the phone lookup: the challenged user's uid and aka, or empty
     * strings for an open match. CTimer writes them into p2id and p2 of the new entry and, when
     * cuid is set, marks that user with spick "c".
     */
    String cuid = "";
    String cnname = "";
    /**
     * Entry status written by CTimer. It stays "0" for an open match and becomes "0c" once a valid
     * opponent is chosen; the open-entry queries on this screen match stat "0" exactly, so a
     * challenge entry never appears in those lists.
     */
    String jstat = "0";

    /**
     * Events shown in the events dialog; replaced by a new list on every change of Pick/evts.
     */
    List<PickModel> mPickE;

    EvtsAdapter evtsAdapter;

    /**
     * Database roots. pick and cashf are reassigned in many callbacks, but always to the same
     * "Pick" and "Cashf" references, so code that reads them from another callback sees an
     * equivalent reference.
     */
    DatabaseReference evts;
    DatabaseReference pick;
    DatabaseReference cashf;

    /**
     * Single handle shared by CTimer and CTimer1; starting either overwrites it, so TimerR and
     * onDestroy can only cancel the countdown started last.
     */
    CountDownTimer cdt;
    /**
     * Listeners kept so they can be removed before being added again. betL is swapped on every
     * non-zero bet change and removed when the match dialog closes; rafL is swapped each time a
     * raffle dialog opens, so at most one of each is attached at a time.
     */
    ValueEventListener betL, rafL;
    private int ct;
    /**
     * Milliseconds left on the match and raffle countdowns; reset to Tmj and Tm at each start and
     * overwritten on every tick.
     */
    private long Tmrj = Tmj;
    private long Tmr = Tm;

    /**
     * Reads the signed-in user once. A user who signs in or out later is not seen by this
     * instance, because fuser is never read again from FirebaseAuth.
     */
    public Pick() {
        fuser = FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Inflates the screen and attaches every listener in one pass: the events counter and dialog,
     * the initiate chooser with its match and raffle dialogs, the two entry lists with their
     * refresh chain, and the evtb lock. Only betL, rafL and the countdown are held in fields; the
     * other listeners are attached anonymously.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick, container, false);

        initiate = view.findViewById(R.id.initiate);
        events = view.findViewById(R.id.events);
        // rv lists open entries and rv1 the user's own entries; rv is also hidden by the match
        // dialog's YES handler once a match request is sent, because that handler captures this
        // local.
        RecyclerView rv = view.findViewById(R.id.rv);
        RecyclerView rv1 = view.findViewById(R.id.rv1);

        mb = view.findViewById(R.id.mb);
        actv = view.findViewById(R.id.actv);

        // Roots used by the rest of this method and by the timer helpers, which read pick and
        // cashf after onCreateView has returned.
        evts = FirebaseDatabase.getInstance().getReference("Evts");
        pick = FirebaseDatabase.getInstance().getReference("Pick");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");

        // Counts events whose stat sorts as a string between "e1" and "e1999999999999". The
        // comparison is lexicographic, so "e1", "e10" and "e15" count while "e2" does not. The
        // listener stays attached, so the label follows every change; with no match the button is
        // disabled and shows a bare "EVENTS".
        evts.orderByChild("stat").startAt("e1").endAt("e1999999999999").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    events.setEnabled(true);
                    int tfans = (int) dataSnapshot.getChildrenCount();
                    events.setText("EVENTS ( "+tfans+" )");

                }else{
                    events.setEnabled(false);
                    events.setText("EVENTS");
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Each click builds a new events dialog, so the views captured inside belong to that
        // dialog only.
        events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_events, null);
                Button cls = mView.findViewById(R.id.cls);
                RecyclerView rv = mView.findViewById(R.id.rv);
                TextView tit = mView.findViewById(R.id.tit);

                // Rebinds pick to the Pick root before reading its evts child.
                pick = FirebaseDatabase.getInstance().getReference("Pick");

                // Pick/evts holds the number of events to show, as a string. "0" hides the list;
                // any other value is parsed with Integer.parseInt and used as a limit, so a
                // non-numeric value throws, and a missing node gives null from getValue and fails
                // on contentEquals.
                pick.child("evts").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.getValue(String.class).contentEquals("0")) {
                            rv.setVisibility(View.GONE);
                        } else {

                            rv.setVisibility(View.VISIBLE);
                            rv.setHasFixedSize(true);
                            rv.setLayoutManager(new LinearLayoutManager(getContext()));

                            // A new list per change, so the adapter built in the inner read never
                            // shares its list with an adapter from an earlier change.
                            mPickE = new ArrayList<>();

                            // Orders events by stat starting at "e1" and takes the first n, e.g. n
                            // = 3 shows the three lowest stat values from "e1" on. There is no
                            // endAt here, so the n events are the lowest stats from "e1" onwards,
                            // whatever follows the "e1".
                            evts.orderByChild("stat").startAt("e1").
                                    limitToFirst(Integer.parseInt(dataSnapshot.getValue(String.class))).
                                    addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            mPickE.clear();
                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                PickModel userMc = snapshot.getValue(PickModel.class);
                                                mPickE.add(userMc);
                                            }
                                            // A new adapter per read; the dialog's list is
                                            // replaced rather than notified.
                                            evtsAdapter = new EvtsAdapter(getContext(), mPickE);
                                            rv.setAdapter(evtsAdapter);
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

                // Title counter for the dialog, over stat values from "e1" up to
                // "e19999999999999"; it keeps updating while the dialog is open.
                evts.orderByChild("stat").startAt("e1").endAt("e19999999999999").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            int tfans = (int) dataSnapshot.getChildrenCount();
                            tit.setText("EVENTS ( " + tfans + " )");
                        } else {
                            tit.setText("EVENTS");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

                mBuilder.setView(mView);
                // The dialog instance is created before show so the close button can dismiss
                // exactly this one.
                final AlertDialog dialog2 = mBuilder.create();
                dialog2.show();

                cls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                    }
                });
            }
        });

        // Opens the chooser with two start buttons: jep opens the match dialog, and raffle first
        // checks whether this user already owns an entry.
        initiate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_initiate, null);
                Button init = mView.findViewById(R.id.jep);
                Button init1 = mView.findViewById(R.id.raffle);
                Button cls = mView.findViewById(R.id.cls);

                init.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Match dialog. All views come from this inflation, and those that CTimer
                        // needs later are stored in fields, so opening the dialog again rebinds
                        // them to the newest copy.
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_jep, null);
                        Button entr = mView.findViewById(R.id.entr);
                        Button cncl = mView.findViewById(R.id.cncl);
                        TextView bet = mView.findViewById(R.id.bet);
                        EditText ebet = mView.findViewById(R.id.ebet);
                        Spinner rt = mView.findViewById(R.id.rt);
                        // rtc, prize, net, ttmr, rad, fee, prize1, dtyp, dur and cphn are fields
                        // rather than locals: CTimer's onFinish reads rad, rtc, ttmr, prize1, fee
                        // and dur when the countdown ends, long after this click listener has
                        // returned.
                        rtc = mView.findViewById(R.id.rtc);
                        prize = mView.findViewById(R.id.prize);
                        net = mView.findViewById(R.id.net);
                        ttmr = mView.findViewById(R.id.ttmr);
                        Spinner tmr = mView.findViewById(R.id.tmr);
                        rad = mView.findViewById(R.id.rad);
                        fee = mView.findViewById(R.id.fee);
                        prize1 = mView.findViewById(R.id.prize1);
                        FrameLayout pbh = mView.findViewById(R.id.pbh);
                        Spinner type = mView.findViewById(R.id.type);
                        dtyp = mView.findViewById(R.id.dtyp);
                        dur = mView.findViewById(R.id.dur);
                        LinearLayout tply = mView.findViewById(R.id.tply);
                        TextView txtply = mView.findViewById(R.id.txtply);
                        LinearLayout desc = mView.findViewById(R.id.desc);
                        // rvjepi lists open match entries the user can afford; rvnon and desc wrap
                        // it and are hidden together when cash is short.
                        RecyclerView rvjepi = mView.findViewById(R.id.rvjepi);
                        FrameLayout rvnon = mView.findViewById(R.id.rvnon);

                        // Saved-player controls: rvcpsv lists players from plyrsv, cpsv saves the
                        // current opponent, etphn takes the ten-digit number and cphn holds it
                        // with the "+63" prefix.
                        RecyclerView rvcpsv = mView.findViewById(R.id.rvcpsv);
                        TextView cplyr = mView.findViewById(R.id.cplyr);
                        ImageView cpsv = mView.findViewById(R.id.cpsv);
                        EditText etphn = mView.findViewById(R.id.etphn);
                        cphn = mView.findViewById(R.id.cphn);
                        TextView msg = mView.findViewById(R.id.msg);
                        LinearLayout chalap = mView.findViewById(R.id.chalap);
                        ImageView clr = mView.findViewById(R.id.clr);

                        // Clears plyrsel first, so the plyrsel listener attached further down
                        // cannot refill etphn with a number chosen in an earlier dialog.
                        users.child(fuser.getUid()).child("plyrsel").setValue("");
                        etphn.setText("");
                        // All betting controls start disabled; the bet watcher and the phone
                        // lookups enable them once a non-zero bet or an accepted opponent exists.
                        rt.setEnabled(false);
                        tmr.setEnabled(false);
                        type.setEnabled(false);
                        entr.setEnabled(false);
                        cpsv.setEnabled(false);
                        clr.setEnabled(false);

                        // The estimate stays hidden until the controls are enabled; the watchers
                        // still recompute its text while it is hidden.
                        dur.setVisibility(View.INVISIBLE);

                        // Seed values: bet "0" keeps the bet watcher's Integer.parseInt valid, rad
                        // "s" is the code for "Hybrid", the type spinner's first item, and rtc and
                        // ttmr give the duration maths numbers before the spinners report. ttmr
                        // starts as "5" and only becomes milliseconds, "5000", when the timer
                        // spinner reports its selection.
                        bet.setText("0");
                        rtc.setText("5");
                        ttmr.setText("5");
                        rad.setText("s");
                        cphn.setText("");

                        // The challenge panel starts visible; the evtb listener hides it while a
                        // request is pending.
                        chalap.setVisibility(View.VISIBLE);

                        // Reverse layout with stack-from-end puts the last entry returned by the
                        // query at the top.
                        LinearLayoutManager llm = new LinearLayoutManager(getContext());
                        llm.setStackFromEnd(true);
                        llm.setReverseLayout(true);
                        rvjepi.setLayoutManager(llm);
                        rvjepi.setHasFixedSize(true);

                        mJepI = new ArrayList<>();

                        // Persistent listener on every entry with stat "0", open entries of any
                        // game. Each change re-filters rvjepi against evtb, the bet text and the
                        // balance, so the list follows new and taken entries while the dialog is
                        // open.
                        pick.child("ent").orderByChild("stat").equalTo("0").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapjepis) {
                                if (dataSnapjepis.exists()) {

                                    // Read once per change: evtb "1" means a request from this
                                    // user is in progress, so the entries panel is hidden.
                                    users.child(fuser.getUid()).child("evtb").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            // contentEquals is called on the string value, so the
                                            // user record must carry evtb; a missing node gives
                                            // null and the call throws.
                                            if (dataSnapshot.getValue(String.class).contentEquals("1")) {
                                                tply.setVisibility(View.GONE);

                                            } else if (dataSnapshot.getValue(String.class).contentEquals("0")) {
                                                // No bet typed yet: entries are limited by the
                                                // balance instead, so the list shows what the user
                                                // could join right now.
                                                if (bet.getText().toString().contentEquals("0")) {
                                                    tply.setVisibility(View.VISIBLE);

                                                    rvjepi.setVisibility(View.VISIBLE);

                                                    txtply.setText("Jack-en-Poy entries you can bet.");
                                                    txtply.setTextColor(Color.parseColor("#61d800"));

                                                    desc.setVisibility(View.VISIBLE);

                                                    rvnon.setVisibility(View.VISIBLE);

                                                    // The balance is stored as a string and parsed per
                                                    // entry. Example: balance "150" with open entries of
                                                    // bet "100" and "200" keeps only the 100 entry;
                                                    // entries whose btname is not "jep", such as
                                                    // raffles, are always dropped.
                                                    users.child(fuser.getUid()).child("bal").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            mJepI.clear();
                                                            for (DataSnapshot snapshotj : dataSnapjepis.getChildren()) {
                                                                PickModel userMc = snapshotj.getValue(PickModel.class);
                                                                if (Double.parseDouble(userMc.getBet()) <= Double.parseDouble(dataSnapshot.getValue(String.class))) {
                                                                    if (userMc.getBtname().contentEquals("jep")) {
                                                                        mJepI.add(userMc);
                                                                    }
                                                                }
                                                            }
                                                            // A new adapter per read; the list object mJepI is
                                                            // shared with the other loaders in this dialog.
                                                            jepInitAdapter = new JepInitAdapter(getContext(), mJepI);
                                                            rvjepi.setAdapter(jepInitAdapter);
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });

                                                } else {
                                                    // A bet is typed: the panel is shown and what it
                                                    // contains depends on whether the balance covers the
                                                    // bet.
                                                    tply.setVisibility(View.VISIBLE);

                                                    users.child(fuser.getUid()).child("bal").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            // Balance below bet, e.g. balance 50 and bet 100:
                                                            // the list and its description are hidden and the
                                                            // warning text replaces them.
                                                            if (Double.parseDouble(dataSnapshot.getValue(String.class)) < Double.parseDouble(bet.getText().toString())) {

                                                                rvnon.setVisibility(View.GONE);
                                                                desc.setVisibility(View.GONE);
                                                                txtply.setText("Your cash is not enough for the bet amount.");
                                                                txtply.setTextColor(Color.parseColor("#D32F2F"));

                                                            } else {
                                                                rvnon.setVisibility(View.VISIBLE);
                                                                desc.setVisibility(View.VISIBLE);
                                                                txtply.setText("Jack-en-Poy entries within your bet amount.");
                                                                txtply.setTextColor(Color.parseColor("#61d800"));

                                                                // Enough cash: the ceiling becomes the bet, not the
                                                                // balance. With bet 100, entries of 80 and 100 are
                                                                // listed and one of 120 is not, even if the balance
                                                                // is 500.
                                                                mJepI.clear();
                                                                for (DataSnapshot snapshotj : dataSnapjepis.getChildren()) {
                                                                    PickModel userMc = snapshotj.getValue(PickModel.class);
                                                                    if (Double.parseDouble(userMc.getBet()) <= Double.parseDouble(bet.getText().toString())) {
                                                                        if (userMc.getBtname().contentEquals("jep")) {
                                                                            mJepI.add(userMc);
                                                                        }
                                                                    }
                                                                }
                                                                jepInitAdapter = new JepInitAdapter(getContext(), mJepI);
                                                                rvjepi.setAdapter(jepInitAdapter);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                } else {
                                    // No open entries at all: the panel is hidden. mJepI is
                                    // cleared but no adapter is set, so rvjepi keeps whatever
                                    // adapter it had.
                                    mJepI.clear();
                                    tply.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });


                        // Locks the dialog while evtb is "1": overlay shown, inputs disabled and
                        // the challenge and entries panels hidden. This listener only locks; the
                        // editable state comes back through betL when evtb returns to "0".
                        users.child(fuser.getUid()).child("evtb").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (dataSnapshot.getValue(String.class).contentEquals("1")) {

                                    pbh.setVisibility(View.VISIBLE);
                                    ebet.setEnabled(false);
                                    rt.setEnabled(false);
                                    tmr.setEnabled(false);
                                    type.setEnabled(false);
                                    etphn.setEnabled(false);

                                    chalap.setVisibility(View.GONE);
                                    tply.setVisibility(View.GONE);

                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                        // Mirrors the typed bet into the bet label, the value every other check
                        // reads. An empty box becomes "0", which the bet watcher treats as no bet.
                        ebet.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                if (ebet.getText().toString().isEmpty()) {
                                    bet.setText("0");
                                } else {
                                    bet.setText(ebet.getText().toString());
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });

                        // Rounds offered, highest first, so 5 is the default selection and matches
                        // the seeded rtc of "5".
                        List<String> list = new ArrayList<String>();
                        list.add("5");
                        list.add("4");
                        list.add("3");
                        list.add("2");
                        list.add("1");

                        // Per-round timer in seconds; the timer spinner converts the choice to
                        // milliseconds.
                        List<String> list1 = new ArrayList<String>();
                        list1.add("5");
                        list1.add("4");
                        list1.add("3");
                        list1.add("2");

                        // Game types; each maps to the one-letter code in rad that CTimer stores
                        // as the entry's type.
                        List<String> list2 = new ArrayList<String>();
                        list2.add("Hybrid");
                        list2.add("Manual");
                        list2.add("Automatic");

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                getContext(), android.R.layout.simple_spinner_item, list);

                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        rt.setAdapter(dataAdapter);

                        // Choosing a round count writes rtc, which also fires the rtc watcher and
                        // recomputes the duration estimate; irt is kept in step for the formulas.
                        rt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                String item = adapterView.getItemAtPosition(i).toString();
                                rtc.setText(item);

                                irt = Double.parseDouble(rtc.getText().toString());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(
                                getContext(), android.R.layout.simple_spinner_item, list1);

                        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        tmr.setAdapter(dataAdapter1);

                        // Writes the timer in milliseconds, e.g. "3" becomes "3000"; ttmr is
                        // stored as the entry's tmr and feeds the duration formulas through the
                        // ttmr watcher.
                        tmr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                String item1 = adapterView.getItemAtPosition(i).toString();
                                ttmr.setText(String.valueOf(Integer.parseInt(item1) * 1000));

                                itmr = Double.parseDouble(ttmr.getText().toString());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                                getContext(), android.R.layout.simple_spinner_item, list2);

                        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        type.setAdapter(dataAdapter2);

                        // Sets the type label and its code: Hybrid gives "s", Automatic "a",
                        // Manual "m". Writing dtyp fires the dtyp watcher, which recomputes the
                        // estimate for the new type.
                        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                String item2 = adapterView.getItemAtPosition(i).toString();
                                dtyp.setText(item2);

                                if (dtyp.getText().toString().contentEquals("Hybrid")) {
                                    rad.setText("s");
                                } else if (dtyp.getText().toString().contentEquals("Automatic")) {
                                    rad.setText("a");
                                } else if (dtyp.getText().toString().contentEquals("Manual")) {
                                    rad.setText("m");
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Duration estimate for the chosen type, in milliseconds from the timer
                        // (itmr) and the round count (irt); each value is shown in minutes when it
                        // exceeds one minute and in seconds otherwise, formatted by php2.
                        dtyp.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Automatic: a single value of (timer + 3000 + 2000 + 1500) ×
                                // rounds. With timer 5000 and 5 rounds: 11500 × 5 = 57500 ms,
                                // about 0.96 min, so it shows "57.5 sec". That is the largest
                                // combination the spinners offer, so with spinner values Automatic
                                // always shows seconds.
                                if (dtyp.getText().toString().contentEquals("Automatic")) {
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (itmr + 3000 + 2000 + 1500) * irt;
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    if (z2Dur > 1) {
                                        dur.setText(php2(String.valueOf(z2Dur)) + " min");
                                    } else {
                                        dur.setText(php2(String.valueOf(z1Dur)) + " sec");
                                    }

                                } else if (dtyp.getText().toString().contentEquals("Manual")) {
                                    // Manual: a range from 4500 × rounds to (timer + 3000 + 1500)
                                    // × rounds. With timer 5000 and 5 rounds: 22500 ms and 47500
                                    // ms, shown as "22.5 sec - 47.5 sec".
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (4500 * irt);
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    String fdur1;

                                    if (z2Dur > 1) {
                                        fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                    } else {
                                        fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                    }

                                    double zDur1 = (itmr + 3000 + 1500) * irt;
                                    double z2Dur1 = zDur1 / 60000;
                                    double z1Dur1 = zDur1 / 1000;

                                    String fdur2;

                                    if (z2Dur > 1) {
                                        fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                    } else {
                                        fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                    }

                                    dur.setText(fdur1 + " - " + fdur2);

                                } else if (dtyp.getText().toString().contentEquals("Hybrid")) {
                                    // Hybrid: the same lower bound as Manual and the Automatic
                                    // figure, (timer + 3000 + 2000 + 1500) × rounds, as the upper
                                    // bound. With timer 5000 and 5 rounds: "22.5 sec - 57.5 sec".
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (4500 * irt);
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    String fdur1;

                                    if (z2Dur > 1) {
                                        fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                    } else {
                                        fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                    }

                                    double zDur1 = (itmr + 3000 + 2000 + 1500) * irt;
                                    double z2Dur1 = zDur1 / 60000;
                                    double z1Dur1 = zDur1 / 1000;

                                    String fdur2;

                                    if (z2Dur1 > 1) {
                                        fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                    } else {
                                        fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                    }

                                    dur.setText(fdur1 + " - " + fdur2);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        // Central watcher of the match dialog: every change of the bet label
                        // either resets the dialog to its no-bet state or re-runs the user,
                        // opponent and fee checks for the new amount.
                        bet.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                                // Clearing etphn makes the phone watcher empty cphn and plyrsel,
                                // so any opponent chosen earlier is dropped and must be looked up
                                // again against the new bet.
                                etphn.setText("");

                                // Integer.parseInt accepts only whole numbers, so a bet such as
                                // "1.5" throws here; the label itself is only ever set from ebet
                                // or to "0".
                                if (Integer.parseInt(bet.getText().toString()) == 0) {

                                    // No bet: the figures are blanked and every betting control
                                    // goes back to disabled, as at dialog start.
                                    prize.setText("");
                                    net.setText("");
                                    entr.setEnabled(false);
                                    rt.setEnabled(false);
                                    tmr.setEnabled(false);
                                    type.setEnabled(false);
                                    dur.setVisibility(View.INVISIBLE);

                                    mJepI = new ArrayList<>();

                                    // Single read of the open entries, filtered by balance the
                                    // same way as the persistent listener near the top of the
                                    // dialog.
                                    pick.child("ent").orderByChild("stat").equalTo("0").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapjepi) {
                                            if (dataSnapjepi.exists()) {
                                                tply.setVisibility(View.VISIBLE);

                                                txtply.setText("Jack-en-Poy entries you can bet.");
                                                txtply.setTextColor(Color.parseColor("#61d800"));

                                                rvnon.setVisibility(View.VISIBLE);


                                                users.child(fuser.getUid()).child("bal").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        mJepI.clear();
                                                        for (DataSnapshot snapshotj : dataSnapjepi.getChildren()) {
                                                            PickModel userMc = snapshotj.getValue(PickModel.class);
                                                            if (Double.parseDouble(userMc.getBet()) <= Double.parseDouble(dataSnapshot.getValue(String.class))) {
                                                                if (userMc.getBtname().contentEquals("jep")) {
                                                                    mJepI.add(userMc);
                                                                }
                                                            }
                                                        }
                                                        jepInitAdapter = new JepInitAdapter(getContext(), mJepI);
                                                        rvjepi.setAdapter(jepInitAdapter);
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });

                                            } else {
                                                // Nothing open: the list is emptied and the panel
                                                // hidden.
                                                mJepI.clear();
                                                tply.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                        }
                                    });

                                } else {
                                    // Removes the previous betL before adding the new one; without
                                    // this each keystroke in the bet box would add another
                                    // listener on the user node and all of them would keep
                                    // running.
                                    if (betL != null) users.child(fuser.getUid()).removeEventListener(betL);
                                    // Listens to the whole user record, so it fires once right
                                    // away and then on any change to it, including evtb, bal and
                                    // spick.
                                    betL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            // getValue maps the record onto UserModel; evtb must
                                            // be present, since contentEquals is called on it.
                                            UserModel model = dataSnapshot.getValue(UserModel.class);
                                            // Locked while a request is pending; the entries panel
                                            // is hidden as well.
                                            if (model.getEvtb().contentEquals("1")) {
                                                pbh.setVisibility(View.VISIBLE);
                                                ebet.setEnabled(false);
                                                rt.setEnabled(false);
                                                tmr.setEnabled(false);
                                                type.setEnabled(false);

                                                tply.setVisibility(View.GONE);

                                            } else if (model.getEvtb().contentEquals("0")) {
                                                // Unlocked: inputs are editable again and the
                                                // entries list is rebuilt for the current bet.
                                                pbh.setVisibility(View.GONE);
                                                ebet.setEnabled(true);
                                                rt.setEnabled(true);
                                                tmr.setEnabled(true);
                                                type.setEnabled(true);

                                                // A fresh list object, so an adapter built by an
                                                // earlier callback keeps its own data.
                                                mJepI = new ArrayList<>();

                                                pick.child("ent").orderByChild("stat").equalTo("0").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapjepib) {
                                                        if (dataSnapjepib.exists()) {
                                                            // Same split as in the entries listener: a bet above
                                                            // the balance hides the list behind a warning,
                                                            // otherwise entries up to the bet are shown.
                                                            users.child(fuser.getUid()).child("bal").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                    if (Double.parseDouble(dataSnapshot.getValue(String.class)) < Double.parseDouble(bet.getText().toString())) {

                                                                        rvjepi.setVisibility(View.GONE);
                                                                        txtply.setText("Your cash is not enough for the bet amount.");
                                                                        txtply.setTextColor(Color.parseColor("#D32F2F"));

                                                                        rvnon.setVisibility(View.GONE);
                                                                        desc.setVisibility(View.GONE);
                                                                    } else {

                                                                        rvjepi.setVisibility(View.VISIBLE);
                                                                        txtply.setText("Jack-en-Poy entries within your bet amount.");
                                                                        txtply.setTextColor(Color.parseColor("#61d800"));

                                                                        rvnon.setVisibility(View.VISIBLE);
                                                                        desc.setVisibility(View.VISIBLE);

                                                                        mJepI.clear();
                                                                        for (DataSnapshot snapshotj : dataSnapjepib.getChildren()) {
                                                                            PickModel userMc = snapshotj.getValue(PickModel.class);
                                                                            // The ceiling is the bet: with bet 100, entries of
                                                                            // 100 or less whose btname is "jep" pass.
                                                                            if (Double.parseDouble(userMc.getBet()) <= Double.parseDouble(bet.getText().toString())) {
                                                                                if (userMc.getBtname().contentEquals("jep")) {
                                                                                    mJepI.add(userMc);
                                                                                }
                                                                            }
                                                                        }
                                                                        jepInitAdapter = new JepInitAdapter(getContext(), mJepI);
                                                                        rvjepi.setAdapter(jepInitAdapter);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }
                                                            });
                                                        } else {
                                                            tply.setVisibility(View.GONE);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });

                                                // 13 characters is "+63" plus the ten digits the
                                                // phone watcher requires, so only a complete number
                                                // is looked up; anything shorter resets the
                                                // challenge in the else branch.
                                                if (cphn.length() == 13) {

                                                    // Finds registered users whose phone equals the full
                                                    // number; every match is handled in the loop.
                                                    users.orderByChild("phone").equalTo(cphn.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {

                                                            if (dataSnapshot2.exists()) {

                                                                for (DataSnapshot snapshot : dataSnapshot2.getChildren()) {
                                                                    UserModel userMc = snapshot.getValue(UserModel.class);

                                                                    // Reads this user's stored phone, but the self check
                                                                    // compares with the phone number on the auth
                                                                    // account, fuser.getPhoneNumber().
                                                                    users.child(fuser.getUid()).child("phone").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {

                                                                            // Challenging yourself is refused: the challenge
                                                                            // fields are cleared and jstat goes back to "0", so
                                                                            // a match started now would be open.
                                                                            if (fuser.getPhoneNumber().contentEquals(userMc.getPhone())) {

                                                                                // The empty-string test runs first, so parseInt
                                                                                // never sees "". With a bet present the controls
                                                                                // keep their state and only the challenge is
                                                                                // cleared.
                                                                                if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                                                    prize.setText("");
                                                                                    net.setText("");
                                                                                    entr.setEnabled(false);
                                                                                    rt.setEnabled(false);
                                                                                    tmr.setEnabled(false);
                                                                                    type.setEnabled(false);
                                                                                    dur.setVisibility(View.INVISIBLE);
                                                                                }

                                                                                cuid = "";
                                                                                cnname = "";
                                                                                jstat = "0";
                                                                                cplyr.setText("You");
                                                                                cpsv.setEnabled(false);
                                                                                msg.setText("Not allowed to challenge self.");
                                                                                msg.setTextColor(Color.parseColor("#D32F2F"));
                                                                                msg.setVisibility(View.VISIBLE);

                                                                            } else {
                                                                                // Another player: their aka replaces the "Phone #"
                                                                                // label and the save button is shown.
                                                                                cplyr.setText(userMc.getAka());
                                                                                cpsv.setVisibility(View.VISIBLE);

                                                                                // Saved players keep the number without the "+63"
                                                                                // prefix, so the prefix is stripped before the
                                                                                // lookup; save is disabled while this opponent is
                                                                                // already in plyrsv.
                                                                                users.child(fuser.getUid()).child("plyrsv").orderByChild("phone").equalTo(userMc.getPhone().replace("+63", "")).addValueEventListener(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                                        if (dataSnapshot.exists()) {
                                                                                            cpsv.setEnabled(false);
                                                                                        } else {
                                                                                            cpsv.setEnabled(true);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                    }
                                                                                });

                                                                                // Saves the opponent under plyrsv/<their uid> with
                                                                                // uid, aka and the ten-digit etphn text, the same
                                                                                // form the lookup just above compares with. Saving
                                                                                // again overwrites the one node, and the lookup
                                                                                // listener then disables the button because the
                                                                                // number now exists.
                                                                                cpsv.setOnClickListener(new View.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View view) {
                                                                                        HashMap hashMap = new HashMap();
                                                                                        hashMap.put("uid", userMc.getUid());
                                                                                        hashMap.put("aka", userMc.getAka());

                                                                                        hashMap.put("phone", etphn.getText().toString());

                                                                                        users.child(fuser.getUid()).child("plyrsv").child(userMc.getUid()).setValue(hashMap);
                                                                                    }
                                                                                });

                                                                                // Refuses an opponent whose balance is below the
                                                                                // bet, e.g. balance 80 against bet 100, or whose
                                                                                // spick is "1" or "c", the two values CTimer writes
                                                                                // for a player who has started a match or has been
                                                                                // challenged.
                                                                                if (Double.parseDouble(userMc.getBal()) < Double.parseDouble(bet.getText().toString()) || userMc.getSpick().contentEquals("1") || userMc.getSpick().contentEquals("c")) {

                                                                                    if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                                                        prize.setText("");
                                                                                        net.setText("");
                                                                                        entr.setEnabled(false);
                                                                                        rt.setEnabled(false);
                                                                                        tmr.setEnabled(false);
                                                                                        type.setEnabled(false);
                                                                                        dur.setVisibility(View.INVISIBLE);
                                                                                    }

                                                                                    // Refused opponent: the match falls back to open by
                                                                                    // clearing cuid and cnname and setting jstat to "0".
                                                                                    cuid = "";
                                                                                    cnname = "";
                                                                                    jstat = "0";
                                                                                    msg.setVisibility(View.VISIBLE);
                                                                                    msg.setText("Cannot challenge this player now. Try reducing the bet amount or try later.");
                                                                                    msg.setTextColor(Color.parseColor("#D32F2F"));

                                                                                } else {

                                                                                    // Accepted opponent: the controls are enabled even
                                                                                    // with a zero bet, and the zero figures that follow
                                                                                    // fill the fee and prize labels.
                                                                                    rt.setEnabled(true);
                                                                                    tmr.setEnabled(true);
                                                                                    entr.setEnabled(true);
                                                                                    type.setEnabled(true);
                                                                                    dur.setVisibility(View.VISIBLE);

                                                                                    // With no bet all figures show zero: fee and prize1
                                                                                    // in the plain format, prize and net with grouping,
                                                                                    // net in brackets.
                                                                                    if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                                                        fee.setText(php1("0"));
                                                                                        prize.setText(php("0"));
                                                                                        prize1.setText(php1("0"));
                                                                                        net.setText("(" + php("0") + ")");
                                                                                    }

                                                                                    // Same duration formulas as the type watcher, run
                                                                                    // again because the controls were just enabled with
                                                                                    // whatever type, rounds and timer are selected.
                                                                                    if (dtyp.getText().toString().contentEquals("Automatic")) {
                                                                                        itmr = Double.parseDouble(ttmr.getText().toString());
                                                                                        irt = Double.parseDouble(rtc.getText().toString());

                                                                                        double zDur = (itmr + 3000 + 2000 + 1500) * irt;
                                                                                        double z2Dur = zDur / 60000;
                                                                                        double z1Dur = zDur / 1000;

                                                                                        if (z2Dur > 1) {
                                                                                            dur.setText(php2(String.valueOf(z2Dur)) + " min");
                                                                                        } else {
                                                                                            dur.setText(php2(String.valueOf(z1Dur)) + " sec");
                                                                                        }

                                                                                    } else if (dtyp.getText().toString().contentEquals("Manual")) {
                                                                                        itmr = Double.parseDouble(ttmr.getText().toString());
                                                                                        irt = Double.parseDouble(rtc.getText().toString());

                                                                                        double zDur = (4500 * irt);
                                                                                        double z2Dur = zDur / 60000;
                                                                                        double z1Dur = zDur / 1000;

                                                                                        String fdur1;

                                                                                        if (z2Dur > 1) {
                                                                                            fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                                                                        } else {
                                                                                            fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                                                                        }

                                                                                        double zDur1 = (itmr + 3000 + 1500) * irt;
                                                                                        double z2Dur1 = zDur1 / 60000;
                                                                                        double z1Dur1 = zDur1 / 1000;

                                                                                        String fdur2;

                                                                                        if (z2Dur > 1) {
                                                                                            fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                                                                        } else {
                                                                                            fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                                                                        }

                                                                                        dur.setText(fdur1 + " - " + fdur2);

                                                                                    } else if (dtyp.getText().toString().contentEquals("Hybrid")) {
                                                                                        itmr = Double.parseDouble(ttmr.getText().toString());
                                                                                        irt = Double.parseDouble(rtc.getText().toString());

                                                                                        double zDur = (4500 * irt);
                                                                                        double z2Dur = zDur / 60000;
                                                                                        double z1Dur = zDur / 1000;

                                                                                        String fdur1;

                                                                                        if (z2Dur > 1) {
                                                                                            fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                                                                        } else {
                                                                                            fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                                                                        }

                                                                                        double zDur1 = (itmr + 3000 + 2000 + 1500) * irt;
                                                                                        double z2Dur1 = zDur1 / 60000;
                                                                                        double z1Dur1 = zDur1 / 1000;

                                                                                        String fdur2;

                                                                                        if (z2Dur1 > 1) {
                                                                                            fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                                                                        } else {
                                                                                            fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                                                                        }

                                                                                        dur.setText(fdur1 + " - " + fdur2);
                                                                                    }

                                                                                    // Records the challenge for CTimer: p2id and p2 come
                                                                                    // from cuid and cnname, and stat "0c" keeps the
                                                                                    // entry out of the open lists.
                                                                                    cuid = userMc.getUid();
                                                                                    cnname = userMc.getAka();
                                                                                    jstat = "0c";

                                                                                    msg.setVisibility(View.VISIBLE);
                                                                                    msg.setText("Tap ENTER to challenge " + userMc.getAka() + ".");
                                                                                    msg.setTextColor(Color.parseColor("#61d800"));
                                                                                }
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                        }
                                                                    });
                                                                }
                                                            } else {
                                                                // No user has this number: challenge cleared, save
                                                                // disabled and the label back to "Phone #".
                                                                if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                                    prize.setText("");
                                                                    net.setText("");
                                                                    entr.setEnabled(false);
                                                                    rt.setEnabled(false);
                                                                    tmr.setEnabled(false);
                                                                    type.setEnabled(false);
                                                                    dur.setVisibility(View.INVISIBLE);
                                                                }

                                                                cuid = "";
                                                                cnname = "";
                                                                jstat = "0";
                                                                cplyr.setText("Phone #");
                                                                msg.setText("Phone NOT registered. Please invite your friend to download the app and register.");
                                                                msg.setTextColor(Color.parseColor("#D32F2F"));
                                                                cpsv.setEnabled(false);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                } else {
                                                    // Phone incomplete: the same reset, with a prompt to
                                                    // enter a number.
                                                    if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                        prize.setText("");
                                                        net.setText("");
                                                        entr.setEnabled(false);
                                                        rt.setEnabled(false);
                                                        tmr.setEnabled(false);
                                                        type.setEnabled(false);
                                                        dur.setVisibility(View.INVISIBLE);
                                                    }

                                                    jstat = "0";
                                                    cuid = "";
                                                    cnname = "";
                                                    cplyr.setText("Phone #");
                                                    msg.setText("Enter phone # to challenge a player.");
                                                    msg.setTextColor(Color.parseColor("#D32F2F"));

                                                    cpsv.setEnabled(false);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                    // Enabled at once for a non-zero bet, before any of the
                                    // asynchronous checks report; the opponent callbacks only
                                    // disable them again when the bet is empty or zero, and the
                                    // lock disables them while evtb is "1".
                                    rt.setEnabled(true);
                                    tmr.setEnabled(true);
                                    entr.setEnabled(true);
                                    type.setEnabled(true);
                                    dur.setVisibility(View.VISIBLE);

                                    // Reads the fee rate from the Pick root on each bet change, so
                                    // a changed rate applies from the next keystroke.
                                    pick = FirebaseDatabase.getInstance().getReference("Pick");

                                    pick.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            PickModel userMc = dataSnapshot.getValue(PickModel.class);

                                            // The fee is charged on both stakes: fee = pfee × bet
                                            // × 2, prize = 2 × bet − fee, net = prize − bet. With
                                            // pfee "0.05" and bet 100: fee 10.00, prize 190.00,
                                            // net (90.00).
                                            double dfee = Double.parseDouble(userMc.getPfee());
                                            double d1p1 = Double.parseDouble(bet.getText().toString());
                                            fee.setText(php1(String.valueOf(dfee * d1p1 * 2)));
                                            // The fee is read back from its label, which works
                                            // because php1 writes no grouping separator; a label
                                            // such as "1,000.00" from php would make parseDouble
                                            // throw.
                                            double prize1dbl = ((d1p1 * 2) - Double.parseDouble(fee.getText().toString()));
                                            prize.setText(php(String.valueOf(prize1dbl)));
                                            // prize1 uses the plain format because CTimer stores
                                            // its text in the entry and in the Cashf request.
                                            prize1.setText(php1(String.valueOf(prize1dbl)));
                                            net.setText("(" + php(String.valueOf(prize1dbl - d1p1)) + ")");

                                            // Duration recomputed with the type watcher's
                                            // formulas, since the controls were just enabled.
                                            if (dtyp.getText().toString().contentEquals("Automatic")) {
                                                itmr = Double.parseDouble(ttmr.getText().toString());
                                                irt = Double.parseDouble(rtc.getText().toString());

                                                double zDur = (itmr + 3000 + 2000 + 1500) * irt;
                                                double z2Dur = zDur / 60000;
                                                double z1Dur = zDur / 1000;

                                                if (z2Dur > 1) {
                                                    dur.setText(php2(String.valueOf(z2Dur)) + " min");
                                                } else {
                                                    dur.setText(php2(String.valueOf(z1Dur)) + " sec");
                                                }

                                            } else if (dtyp.getText().toString().contentEquals("Manual")) {
                                                itmr = Double.parseDouble(ttmr.getText().toString());
                                                irt = Double.parseDouble(rtc.getText().toString());

                                                double zDur = (4500 * irt);
                                                double z2Dur = zDur / 60000;
                                                double z1Dur = zDur / 1000;

                                                String fdur1;

                                                if (z2Dur > 1) {
                                                    fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                                } else {
                                                    fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                                }

                                                double zDur1 = (itmr + 3000 + 1500) * irt;
                                                double z2Dur1 = zDur1 / 60000;
                                                double z1Dur1 = zDur1 / 1000;

                                                String fdur2;

                                                if (z2Dur > 1) {
                                                    fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                                } else {
                                                    fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                                }

                                                dur.setText(fdur1 + " - " + fdur2);

                                            } else if (dtyp.getText().toString().contentEquals("Hybrid")) {
                                                itmr = Double.parseDouble(ttmr.getText().toString());
                                                irt = Double.parseDouble(rtc.getText().toString());

                                                double zDur = (4500 * irt);
                                                double z2Dur = zDur / 60000;
                                                double z1Dur = zDur / 1000;

                                                String fdur1;

                                                if (z2Dur > 1) {
                                                    fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                                } else {
                                                    fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                                }

                                                double zDur1 = (itmr + 3000 + 2000 + 1500) * irt;
                                                double z2Dur1 = zDur1 / 60000;
                                                double z1Dur1 = zDur1 / 1000;

                                                String fdur2;

                                                if (z2Dur1 > 1) {
                                                    fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                                } else {
                                                    fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                                }

                                                dur.setText(fdur1 + " - " + fdur2);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // Round count changed: the estimate is recomputed for the current type
                        // with the type watcher's formulas.
                        rtc.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                if (dtyp.getText().toString().contentEquals("Automatic")) {
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (itmr + 3000 + 2000 + 1500) * irt;
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    if (z2Dur > 1) {
                                        dur.setText(php2(String.valueOf(z2Dur)) + " min");
                                    } else {
                                        dur.setText(php2(String.valueOf(z1Dur)) + " sec");
                                    }

                                } else if (dtyp.getText().toString().contentEquals("Manual")) {
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (4500 * irt);
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    String fdur1;

                                    if (z2Dur > 1) {
                                        fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                    } else {
                                        fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                    }

                                    double zDur1 = (itmr + 3000 + 1500) * irt;
                                    double z2Dur1 = zDur1 / 60000;
                                    double z1Dur1 = zDur1 / 1000;

                                    String fdur2;

                                    if (z2Dur > 1) {
                                        fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                    } else {
                                        fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                    }

                                    dur.setText(fdur1 + " - " + fdur2);

                                } else if (dtyp.getText().toString().contentEquals("Hybrid")) {
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (4500 * irt);
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    String fdur1;
                                    if (z2Dur > 1) {
                                        fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                    } else {
                                        fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                    }

                                    double zDur1 = (itmr + 3000 + 2000 + 1500) * irt;
                                    double z2Dur1 = zDur1 / 60000;
                                    double z1Dur1 = zDur1 / 1000;

                                    String fdur2;
                                    if (z2Dur1 > 1) {
                                        fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                    } else {
                                        fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                    }

                                    dur.setText(fdur1 + " - " + fdur2);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // Timer changed: the same recomputation, with ttmr already in milliseconds
                        // from the timer spinner.
                        ttmr.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                if (dtyp.getText().toString().contentEquals("Automatic")) {
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (itmr + 3000 + 2000 + 1500) * irt;
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    if (z2Dur > 1) {
                                        dur.setText(php2(String.valueOf(z2Dur)) + " min");
                                    } else {
                                        dur.setText(php2(String.valueOf(z1Dur)) + " sec");
                                    }

                                } else if (dtyp.getText().toString().contentEquals("Manual")) {
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (4500 * irt);
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    String fdur1;

                                    if (z2Dur > 1) {
                                        fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                    } else {
                                        fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                    }

                                    double zDur1 = (itmr + 3000 + 1500) * irt;
                                    double z2Dur1 = zDur1 / 60000;
                                    double z1Dur1 = zDur1 / 1000;

                                    String fdur2;

                                    if (z2Dur > 1) {
                                        fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                    } else {
                                        fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                    }

                                    dur.setText(fdur1 + " - " + fdur2);

                                } else if (dtyp.getText().toString().contentEquals("Hybrid")) {
                                    itmr = Double.parseDouble(ttmr.getText().toString());
                                    irt = Double.parseDouble(rtc.getText().toString());

                                    double zDur = (4500 * irt);
                                    double z2Dur = zDur / 60000;
                                    double z1Dur = zDur / 1000;

                                    String fdur1;

                                    if (z2Dur > 1) {
                                        fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                    } else {
                                        fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                    }

                                    double zDur1 = (itmr + 3000 + 2000 + 1500) * irt;
                                    double z2Dur1 = zDur1 / 60000;
                                    double z1Dur1 = zDur1 / 1000;

                                    String fdur2;

                                    if (z2Dur1 > 1) {
                                        fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                    } else {
                                        fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                    }

                                    dur.setText(fdur1 + " - " + fdur2);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // Initial prompt for the challenge panel; the lookups overwrite it as the
                        // phone number changes.
                        cplyr.setText("Phone #");
                        msg.setText("Enter your friend's phone # to challenge him/ her.");
                        msg.setTextColor(Color.parseColor("#D32F2F"));

                        // Turns the typed digits into cphn: exactly ten digits give "+63" followed
                        // by them, any other length empties cphn, and either change runs the cphn
                        // watcher's lookup or reset.
                        etphn.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                // A lone "0" is removed, so the number cannot start with zero; the
                                // setText re-enters this watcher with an empty box, which disables
                                // the clear button.
                                if (etphn.getText().toString().contentEquals("0")) {
                                    etphn.setText("");
                                }

                                if (etphn.length() > 0){
                                    clr.setEnabled(true);
                                }else {
                                    clr.setEnabled(false);
                                }

                                // Ten digits d become "+63" + d, 13 characters, the length every
                                // lookup checks for.
                                if (etphn.length() == 10) {
                                    cphn.setText("+63" + etphn.getText().toString());

                                } else {
                                    // Any other length clears cphn and plyrsel, so a stale
                                    // selection cannot refill the box.
                                    cphn.setText("");
                                    users.child(fuser.getUid()).child("plyrsel").setValue("");
                                }

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // Clearing the box runs the phone watcher, which resets cphn and plyrsel
                        // as well.
                        clr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                etphn.setText("");
                            }
                        });


                        // A non-empty plyrsel value is copied into the phone box, which runs the
                        // phone watcher and the lookup; writing a ten-digit number to plyrsel
                        // therefore selects that opponent in this dialog.
                        users.child(fuser.getUid()).child("plyrsel").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists() && !dataSnapshot.getValue(String.class).contentEquals("")) {
                                    etphn.setText(dataSnapshot.getValue(String.class));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                        // Saved players, up to 100 ordered by aka, each read as a UserModel; the
                        // list is rebuilt on every change, including a save made through cpsv.
                        rvcpsv.setHasFixedSize(true);
                        rvcpsv.setLayoutManager(new LinearLayoutManager(getContext()));

                        mJepC = new ArrayList<>();

                        users.child(fuser.getUid()).child("plyrsv").orderByChild("aka").limitToFirst(100).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                mJepC.clear();
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    UserModel userMc = snapshot.getValue(UserModel.class);
                                    mJepC.add(userMc);
                                }

                                svPlyrAdapter = new SvPlyrAdapter(getContext(), mJepC);
                                rvcpsv.setAdapter(svPlyrAdapter);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                        // Looks up the opponent as soon as cphn changes, with the same rules as
                        // the opponent branch of betL: self refused, opponents short of cash or
                        // busy refused, anyone else accepted as a challenge.
                        cphn.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                if (cphn.length() == 13) {

                                    users.orderByChild("phone").equalTo(cphn.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {

                                            if (dataSnapshot2.exists()) {

                                                for (DataSnapshot snapshot : dataSnapshot2.getChildren()) {
                                                    UserModel userMc = snapshot.getValue(UserModel.class);

                                                    users.child(fuser.getUid()).child("phone").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {

                                                            // Compared against the auth account's phone number,
                                                            // so the stored phone read just before does not
                                                            // affect the outcome.
                                                            if (fuser.getPhoneNumber().contentEquals(userMc.getPhone())) {

                                                                if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                                    prize.setText("");
                                                                    net.setText("");
                                                                    entr.setEnabled(false);
                                                                    rt.setEnabled(false);
                                                                    tmr.setEnabled(false);
                                                                    type.setEnabled(false);
                                                                    dur.setVisibility(View.INVISIBLE);
                                                                }

                                                                cuid = "";
                                                                cnname = "";
                                                                jstat = "0";
                                                                cplyr.setText("You");
                                                                cpsv.setEnabled(false);
                                                                msg.setText("Not allowed to challenge self.");
                                                                msg.setTextColor(Color.parseColor("#D32F2F"));
                                                                msg.setVisibility(View.VISIBLE);

                                                            } else {
                                                                cplyr.setText(userMc.getAka());
                                                                cpsv.setVisibility(View.VISIBLE);

                                                                // Same saved-player check as in betL: the number
                                                                // without its prefix is looked up in plyrsv and the
                                                                // save button follows the result.
                                                                users.child(fuser.getUid()).child("plyrsv").orderByChild("phone").equalTo(userMc.getPhone().replace("+63", "")).addValueEventListener(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                        if (dataSnapshot.exists()) {
                                                                            cpsv.setEnabled(false);
                                                                        } else {
                                                                            cpsv.setEnabled(true);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                    }
                                                                });

                                                                // Saves the opponent under their uid; the plyrsv
                                                                // listener just above then disables the button
                                                                // because the number now exists.
                                                                cpsv.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        HashMap hashMap = new HashMap();
                                                                        hashMap.put("uid", userMc.getUid());
                                                                        hashMap.put("aka", userMc.getAka());

                                                                        hashMap.put("phone", etphn.getText().toString());

                                                                        users.child(fuser.getUid()).child("plyrsv").child(userMc.getUid()).setValue(hashMap);
                                                                    }
                                                                });

                                                                // Busy or short opponent: spick "1" or "c", or a
                                                                // balance below the bet.
                                                                if (Double.parseDouble(userMc.getBal()) < Double.parseDouble(bet.getText().toString()) || userMc.getSpick().contentEquals("1") || userMc.getSpick().contentEquals("c")) {

                                                                    if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                                        prize.setText("");
                                                                        net.setText("");
                                                                        entr.setEnabled(false);
                                                                        rt.setEnabled(false);
                                                                        tmr.setEnabled(false);
                                                                        type.setEnabled(false);
                                                                        dur.setVisibility(View.INVISIBLE);
                                                                    }

                                                                    cuid = "";
                                                                    cnname = "";
                                                                    jstat = "0";
                                                                    msg.setVisibility(View.VISIBLE);
                                                                    msg.setText("Cannot challenge this player now. Try reducing the bet amount or try later.");
                                                                    msg.setTextColor(Color.parseColor("#D32F2F"));

                                                                } else {
                                                                    rt.setEnabled(true);
                                                                    tmr.setEnabled(true);
                                                                    entr.setEnabled(true);
                                                                    type.setEnabled(true);
                                                                    dur.setVisibility(View.VISIBLE);

                                                                    // Zero figures for an accepted opponent with no bet
                                                                    // yet.
                                                                    if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                                        fee.setText(php1("0"));
                                                                        prize.setText(php("0"));
                                                                        prize1.setText(php1("0"));
                                                                        net.setText("(" + php("0") + ")");
                                                                    }

                                                                    // Duration recomputed with the type watcher's
                                                                    // formulas for the newly enabled controls.
                                                                    if (dtyp.getText().toString().contentEquals("Automatic")) {
                                                                        itmr = Double.parseDouble(ttmr.getText().toString());
                                                                        irt = Double.parseDouble(rtc.getText().toString());

                                                                        double zDur = (itmr + 3000 + 2000 + 1500) * irt;
                                                                        double z2Dur = zDur / 60000;
                                                                        double z1Dur = zDur / 1000;

                                                                        if (z2Dur > 1) {
                                                                            dur.setText(php2(String.valueOf(z2Dur)) + " min");
                                                                        } else {
                                                                            dur.setText(php2(String.valueOf(z1Dur)) + " sec");
                                                                        }

                                                                    } else if (dtyp.getText().toString().contentEquals("Manual")) {
                                                                        itmr = Double.parseDouble(ttmr.getText().toString());
                                                                        irt = Double.parseDouble(rtc.getText().toString());

                                                                        double zDur = (4500 * irt);
                                                                        double z2Dur = zDur / 60000;
                                                                        double z1Dur = zDur / 1000;

                                                                        String fdur1;

                                                                        if (z2Dur > 1) {
                                                                            fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                                                        } else {
                                                                            fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                                                        }

                                                                        double zDur1 = (itmr + 3000 + 1500) * irt;
                                                                        double z2Dur1 = zDur1 / 60000;
                                                                        double z1Dur1 = zDur1 / 1000;

                                                                        String fdur2;

                                                                        if (z2Dur > 1) {
                                                                            fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                                                        } else {
                                                                            fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                                                        }

                                                                        dur.setText(fdur1 + " - " + fdur2);

                                                                    } else if (dtyp.getText().toString().contentEquals("Hybrid")) {
                                                                        itmr = Double.parseDouble(ttmr.getText().toString());
                                                                        irt = Double.parseDouble(rtc.getText().toString());

                                                                        double zDur = (4500 * irt);
                                                                        double z2Dur = zDur / 60000;
                                                                        double z1Dur = zDur / 1000;

                                                                        String fdur1;

                                                                        if (z2Dur > 1) {
                                                                            fdur1 = php2(String.valueOf(z2Dur)) + " min";
                                                                        } else {
                                                                            fdur1 = php2(String.valueOf(z1Dur)) + " sec";
                                                                        }

                                                                        double zDur1 = (itmr + 3000 + 2000 + 1500) * irt;
                                                                        double z2Dur1 = zDur1 / 60000;
                                                                        double z1Dur1 = zDur1 / 1000;

                                                                        String fdur2;

                                                                        if (z2Dur1 > 1) {
                                                                            fdur2 = php2(String.valueOf(z2Dur1)) + " min";
                                                                        } else {
                                                                            fdur2 = php2(String.valueOf(z1Dur1)) + " sec";
                                                                        }

                                                                        dur.setText(fdur1 + " - " + fdur2);
                                                                    }

                                                                    // Challenge recorded; it only reaches the database
                                                                    // when CTimer finishes after a confirmed ENTER.
                                                                    cuid = userMc.getUid();
                                                                    cnname = userMc.getAka();
                                                                    jstat = "0c";

                                                                    msg.setVisibility(View.VISIBLE);
                                                                    msg.setText("Tap ENTER to challenge " + userMc.getAka() + ".");
                                                                    msg.setTextColor(Color.parseColor("#61d800"));
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                }
                                            } else {
                                                if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                                    prize.setText("");
                                                    net.setText("");
                                                    entr.setEnabled(false);
                                                    rt.setEnabled(false);
                                                    tmr.setEnabled(false);
                                                    type.setEnabled(false);
                                                    dur.setVisibility(View.INVISIBLE);
                                                }

                                                // Number not registered: the match falls back to
                                                // open and the save button is disabled.
                                                cuid = "";
                                                cnname = "";
                                                jstat = "0";
                                                cplyr.setText("Phone #");
                                                msg.setText("Phone NOT registered. Please invite your friend to download the app and register.");
                                                msg.setTextColor(Color.parseColor("#D32F2F"));
                                                cpsv.setEnabled(false);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                } else {
                                    // Phone incomplete: challenge cleared; controls are reset only
                                    // when there is no bet.
                                    if (bet.getText().toString().contentEquals("") || Integer.parseInt(bet.getText().toString()) == 0) {
                                        prize.setText("");
                                        net.setText("");
                                        entr.setEnabled(false);
                                        rt.setEnabled(false);
                                        tmr.setEnabled(false);
                                        type.setEnabled(false);
                                        dur.setVisibility(View.INVISIBLE);
                                    }

                                    jstat = "0";
                                    cuid = "";
                                    cnname = "";
                                    cplyr.setText("Phone #");
                                    msg.setText("Enter phone # to challenge a player.");
                                    msg.setTextColor(Color.parseColor("#D32F2F"));
                                    cpsv.setEnabled(false);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // ENTER for a match: validates the bet and balance, asks for confirmation,
                        // then starts the request handshake.
                        entr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only a zero bet with no phone number is refused here. With a
                                // phone set and a zero bet, the balance check that follows passes
                                // for any balance that is not negative and the confirmation is
                                // shown.
                                if (Integer.parseInt(bet.getText().toString()) == 0 && cphn.getText().toString().contentEquals("")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setMessage("Please enter bet amount.");
                                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.show();
                                } else {

                                    // The balance is read fresh at click time, since it may have
                                    // changed after the bet was typed.
                                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            UserModel userMc = dataSnapshot.getValue(UserModel.class);

                                            // e.g. balance 90 and bet 100: refused with an alert.
                                            if (Double.parseDouble(userMc.getBal()) < Double.parseDouble(bet.getText().toString())) {

                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                builder.setMessage("Your cash is not enough for the bet amount.");

                                                builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                                builder.show();
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                builder.setMessage("Continue initiating match?");
                                                builder.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });

                                                builder.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        // YES writes the request flags: stat "1", tap
                                                        // "ypick", sidwin = bet and evtb "1". evtb locks
                                                        // this dialog and the main screen through their
                                                        // listeners, and sidwin carries the bet to CTimer,
                                                        // which reads it back from the user record rather
                                                        // than from the dialog.
                                                        tply.setVisibility(View.GONE);

                                                        users.child(fuser.getUid()).child("stat").setValue("1");
                                                        users.child(fuser.getUid()).child("tap").setValue("ypick");
                                                        users.child(fuser.getUid()).child("sidwin").setValue(bet.getText().toString());
                                                        users.child(fuser.getUid()).child("evtb").setValue("1");

                                                        // rv is the main screen's open-entries list captured
                                                        // from onCreateView; it stays hidden until evtb
                                                        // returns to "0".
                                                        rv.setVisibility(View.GONE);
                                                        entr.setEnabled(false);

                                                        // Starts the 5-second wait; when it ends CTimer
                                                        // decides from tap whether the entry is written.
                                                        CTimer();

                                                        dialogInterface.dismiss();

                                                    }
                                                });
                                                builder.show();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }
                        });

                        mBuilder.setView(mView);
                        final AlertDialog dialog = mBuilder.create();
                        // Dismissal removes betL so it no longer drives this closed dialog's
                        // views; the other listeners added while the dialog was open stay
                        // attached.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (betL != null) users.child(fuser.getUid()).removeEventListener(betL);
                            }
                        });
                        dialog.show();

                        cncl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

                // Raffle start: first checks whether this user already owns an entry.
                init1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Counts every entry whose p1id is this user, match or raffle, because the
                        // query does not filter on btname.
                        pick.child("ent").orderByChild("p1id").equalTo(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Any such entry blocks a new raffle with the one-raffle notice;
                                // the raffle dialog opens in the else branch, when none exists.
                                if (dataSnapshot.exists()) {
                                    int rfans = (int) dataSnapshot.getChildrenCount();
                                    if (rfans >= 1) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setMessage("You are only allowed to initiate 1 raffle. You can initiate again another raffle after the one you initiated has been drawn and cleared or dissolved.");

                                        builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        builder.show();
                                    } else {
                                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                                        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_raffle, null);
                                        TextView bet = mView.findViewById(R.id.trbet);
                                        dtfund = mView.findViewById(R.id.dtfund);
                                        dtfee = mView.findViewById(R.id.dtfee);
                                        tsp = mView.findViewById(R.id.tsp);
                                        sp = mView.findViewById(R.id.sp);
                                        TableRow tdate = mView.findViewById(R.id.tdate);
                                        bdate = mView.findViewById(R.id.bdate);
                                        ddate = mView.findViewById(R.id.ddate);
                                        ddatea = mView.findViewById(R.id.ddatea);
                                        ddateh = mView.findViewById(R.id.ddateh);
                                        EditText ebet = mView.findViewById(R.id.rbet);
                                        Button entr = mView.findViewById(R.id.entr);
                                        Button cncl = mView.findViewById(R.id.cncl);
                                        FrameLayout pbh = mView.findViewById(R.id.pbh);

                                        TextView pubr = mView.findViewById(R.id.pubr);

                                        CardView toast = mView.findViewById(R.id.toast);
                                        TextView toastt = mView.findViewById(R.id.toastt);
                                        TextView snt = mView.findViewById(R.id.snt);
                                        ImageView imgy = mView.findViewById(R.id.imgy);
                                        ImageView imgx = mView.findViewById(R.id.imgx);

                                        pbh.setVisibility(View.GONE);
                                        entr.setEnabled(false);

                                        tsp.setText("1");
                                        bet.setText("0");
                                        bdate.setText("");
                                        ddate.setText("");
                                        ddatea.setText("");
                                        ddateh.setText("");
                                        snt.setText("0");
                                        snt.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                if (snt.getText().toString().contentEquals("1")) {

                                                    toast.setVisibility(View.VISIBLE);
                                                    toastt.setText("RF Raffle initiated.");

                                                    imgy.setVisibility(View.VISIBLE);
                                                    imgx.setVisibility(View.INVISIBLE);

                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            snt.setText("0");
                                                        }
                                                    }, 1800);

                                                } else if (snt.getText().toString().contentEquals("x1")) {

                                                    toast.setVisibility(View.VISIBLE);
                                                    toastt.setText("No available raffle ballot at the moment.");

                                                    imgy.setVisibility(View.INVISIBLE);
                                                    imgx.setVisibility(View.VISIBLE);

                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            snt.setText("0");
                                                        }
                                                    }, 2500);

                                                } else if (snt.getText().toString().contentEquals("x2")) {

                                                    toast.setVisibility(View.VISIBLE);
                                                    toastt.setText("Pending payment being processed. Request failed. You may try again in a while.");

                                                    imgy.setVisibility(View.INVISIBLE);
                                                    imgx.setVisibility(View.VISIBLE);

                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            snt.setText("0");
                                                        }
                                                    }, 2500);

                                                } else if (snt.getText().toString().contentEquals("0")) {

                                                    toast.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {

                                            }
                                        });

                                        List<String> list2 = new ArrayList<String>();
                                        list2.add("Manual");
                                        list2.add("Automatic");

                                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                                                getContext(), android.R.layout.simple_spinner_item, list2);

                                        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        sp.setAdapter(dataAdapter2);

                                        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                String item2 = adapterView.getItemAtPosition(i).toString();

                                                if (item2.contentEquals("Manual")) {

                                                    tsp.setText("1");
                                                    pubr.setText("(Manual)");
                                                    tdate.setVisibility(View.INVISIBLE);

                                                } else if (item2.contentEquals("Automatic")) {
                                                    tsp.setText("0");
                                                    pubr.setText("(Auto)");
                                                    tdate.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                        tsp.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                if (Integer.parseInt(bet.getText().toString()) == 0) {
                                                    entr.setEnabled(false);
                                                } else if (tsp.getText().toString().contentEquals("0")) {
                                                    if (bdate.getText().toString().contentEquals("")) {
                                                        entr.setEnabled(false);
                                                    } else {
                                                        entr.setEnabled(true);
                                                    }
                                                } else {
                                                    entr.setEnabled(true);
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                            }
                                        });

                                        pick = FirebaseDatabase.getInstance().getReference("Pick");

                                        pick.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                PickModel pickModel = dataSnapshot.getValue(PickModel.class);

                                                srate = pickModel.getRfee();
                                                rirate = pickModel.getRifee();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                        ebet.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                if (ebet.getText().toString().isEmpty()) {
                                                    bet.setText("0");
                                                } else {
                                                    bet.setText(ebet.getText().toString());
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                            }
                                        });

                                        users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                UserModel model = dataSnapshot.getValue(UserModel.class);
                                                if (model.getEvtb().contentEquals("1")) {
                                                    pbh.setVisibility(View.VISIBLE);
                                                    ebet.setEnabled(false);
                                                    entr.setEnabled(false);
                                                    sp.setEnabled(false);
                                                } else if (model.getEvtb().contentEquals("0")) {
                                                    pbh.setVisibility(View.GONE);
                                                    ebet.setEnabled(true);
                                                    sp.setEnabled(true);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                        bet.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                if (Integer.parseInt(bet.getText().toString()) == 0) {
                                                    entr.setEnabled(false);
                                                } else if (pubr.getText().toString().contentEquals("(Auto)")) {
                                                    if (bdate.getText().toString().isEmpty()) {
                                                        entr.setEnabled(false);
                                                    } else {
                                                        entr.setEnabled(true);
                                                    }
                                                } else {
                                                    entr.setEnabled(true);
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                            }
                                        });

                                        bdate.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                if (Integer.parseInt(bet.getText().toString()) == 0) {
                                                    entr.setEnabled(false);
                                                } else if (pubr.getText().toString().contentEquals("(Auto)")) {
                                                    if (bdate.getText().toString().isEmpty()) {
                                                        entr.setEnabled(false);
                                                    } else {
                                                        entr.setEnabled(true);
                                                    }
                                                } else {
                                                    entr.setEnabled(true);
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                            }
                                        });

                                        bdate.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dateTime(bdate);
                                            }
                                        });

                                        ddatea.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                if (!ddatea.getText().toString().isEmpty()) {
                                                    Calendar calendare = Calendar.getInstance();
                                                    SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMddHHmm");
                                                    calendare.add(Calendar.DAY_OF_MONTH, 90);
                                                    String formatedDatee = dateFormate.format(calendare.getTime());
                                                    ddateh.setText(formatedDatee);

                                                    if (Long.parseLong(ddatea.getText().toString()) < Long.parseLong(ddate.getText().toString()) &&
                                                            Long.parseLong(ddateh.getText().toString()) > Long.parseLong(ddate.getText().toString())) {

                                                        CTimer1();

                                                        users.child(fuser.getUid()).child("stat").setValue("1");
                                                        users.child(fuser.getUid()).child("tap").setValue("yraf");
                                                        users.child(fuser.getUid()).child("sidwin").setValue(bet.getText().toString());
                                                        users.child(fuser.getUid()).child("evtb").setValue("1");

                                                    } else {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                        builder.setMessage("Date and time not allowed. Earliest: 6 minutes; Latest: 90 days");

                                                        builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                                dialogInterface.dismiss();
                                                                ddatea.setText("");
                                                                bdate.setText("");
                                                                ddate.setText("");
                                                                ddateh.setText("");
                                                            }
                                                        });
                                                        builder.show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                            }
                                        });

                                        entr.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                pick.child("ent").orderByChild("p1id").equalTo(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        int rfans = (int) dataSnapshot.getChildrenCount();
                                                        if (rfans >= 1) {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                            builder.setMessage("You are only allowed to initiate 1 raffle. You can initiate again another raffle after the one you initiated has been drawn and cleared or dissolved.");

                                                            builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                }
                                                            });
                                                            builder.show();
                                                        } else {

                                                            users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                    UserModel userMc = dataSnapshot.getValue(UserModel.class);

                                                                    if (Double.parseDouble(userMc.getBal()) < Double.parseDouble(bet.getText().toString())) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                        builder.setMessage("Your cash is not enough for the bet amount.");

                                                                        builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                        });
                                                                        builder.show();
                                                                    } else {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                        builder.setMessage("Continue initiating raffle?");
                                                                        builder.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                        });

                                                                        builder.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                                                if (pubr.getText().toString().contentEquals("(Auto)")) {
                                                                                    Calendar calendar = Calendar.getInstance();
                                                                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                                                                                    calendar.add(Calendar.MINUTE, 5);
                                                                                    String formatedDate = dateFormat.format(calendar.getTime());
                                                                                    ddatea.setText(formatedDate);
                                                                                } else {
                                                                                    CTimer1();

                                                                                    users.child(fuser.getUid()).child("stat").setValue("1");
                                                                                    users.child(fuser.getUid()).child("tap").setValue("yraf");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue(bet.getText().toString());
                                                                                    users.child(fuser.getUid()).child("evtb").setValue("1");
                                                                                }
                                                                            }
                                                                        });
                                                                        builder.show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        });

                                        if (rafL != null) users.child(fuser.getUid()).child("tap").removeEventListener(rafL);
                                        rafL = users.child(fuser.getUid()).child("tap").addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                if (dataSnapshot.getValue(String.class).contentEquals("1yraf")) {

                                                    if (srtTmr){
                                                        TimerR();
                                                    }

                                                    users.child(fuser.getUid()).child("tap").setValue("0");

                                                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                            UserModel userMc = dataSnapshot.getValue(UserModel.class);

                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");

                                                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                    if (!dataSnapshot.exists()) {
                                                                        pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                        pick.child("mxraf").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                if (Integer.parseInt(dataSnapshot.getValue(String.class)) == 0) {

                                                                                    ebet.setText("");
                                                                                    bdate.setText("");
                                                                                    ddate.setText("");
                                                                                    ddatea.setText("");
                                                                                    ddateh.setText("");
                                                                                    ebet.setEnabled(true);
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                    users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                                    snt.setText("x1");

                                                                                } else {
                                                                                    pick.child("ent").orderByChild("btname").equalTo("raf").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                        @Override
                                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapmr) {
                                                                                            if (dataSnapmr.exists()) {
                                                                                                int rfans = (int) dataSnapmr.getChildrenCount();
                                                                                                if (rfans >= Integer.parseInt(dataSnapshot.getValue(String.class))) {

                                                                                                    ebet.setText("");
                                                                                                    bdate.setText("");
                                                                                                    ddate.setText("");
                                                                                                    ddatea.setText("");
                                                                                                    ddateh.setText("");
                                                                                                    ebet.setEnabled(true);
                                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                                    users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                                                    snt.setText("x1");
                                                                                                } else {
                                                                                                    pick.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                        @Override
                                                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                                            PickModel pickModel = dataSnapshot.getValue(PickModel.class);

                                                                                                            Calendar calendar = Calendar.getInstance();

                                                                                                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
                                                                                                            SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM.dd.yyyy; hh:mm aa");
                                                                                                            SimpleDateFormat dateFormat3 = new SimpleDateFormat("hh:mm aa");
                                                                                                            SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyyMMddHHmmss");

                                                                                                            String ttrdate1 = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
                                                                                                            String ttrdate = dateFormat.format(calendar.getTime());
                                                                                                            String ttrdate2 = dateFormat2.format(calendar.getTime());
                                                                                                            String ttrtime = dateFormat3.format(calendar.getTime());
                                                                                                            String ttrdate3 = dateFormat4.format(calendar.getTime());

                                                                                                            HashMap hashMap = new HashMap();
                                                                                                            hashMap.put("btname", "raf");
                                                                                                            hashMap.put("prize", userMc.getSidwin());
                                                                                                            hashMap.put("date", ttrdate2);
                                                                                                            hashMap.put("ddate", ddate.getText().toString());
                                                                                                            hashMap.put("bdate", bdate.getText().toString());
                                                                                                            hashMap.put("did", "");
                                                                                                            hashMap.put("stat", "0");
                                                                                                            hashMap.put("bet", userMc.getSidwin());
                                                                                                            hashMap.put("fbet", userMc.getSidwin());
                                                                                                            hashMap.put("who", tsp.getText().toString());
                                                                                                            hashMap.put("rfee", srate);
                                                                                                            hashMap.put("rifee", rirate);

                                                                                                            hashMap.put("pid", ttrdate3 + fuser.getPhoneNumber());
                                                                                                            hashMap.put("p1id", fuser.getUid());
                                                                                                            hashMap.put("wnum", "0");
                                                                                                            hashMap.put("wname", "");
                                                                                                            hashMap.put("wnid", "");
                                                                                                            hashMap.put("fcount", "0");
                                                                                                            hashMap.put("rt", "0");
                                                                                                            hashMap.put(fuser.getUid(), "1");
                                                                                                            hashMap.put("tct", "1");

                                                                                                            hashMap.put("notif", pickModel.getNraf());
                                                                                                            hashMap.put("adv", pickModel.getAdraf());

                                                                                                            pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                                                            pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).setValue(hashMap);

                                                                                                            HashMap hashMap1 = new HashMap();
                                                                                                            hashMap1.put("uid", fuser.getUid());
                                                                                                            hashMap1.put("name", userMc.getAka());
                                                                                                            hashMap1.put("enum", "1");
                                                                                                            hashMap1.put("enum1", "e1");
                                                                                                            hashMap1.put("pid", ttrdate3 + fuser.getPhoneNumber());

                                                                                                            pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                                                            pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).child("ents").child("e1").setValue(hashMap1);

                                                                                                            HashMap hashMap2 = new HashMap();
                                                                                                            hashMap2.put("acct", "");
                                                                                                            hashMap2.put("add", "");
                                                                                                            hashMap2.put("agnt", "");
                                                                                                            hashMap2.put("bal", "");
                                                                                                            hashMap2.put("ci", "0");
                                                                                                            hashMap2.put("co", userMc.getSidwin());
                                                                                                            hashMap2.put("date", ttrdate);
                                                                                                            hashMap2.put("det", userMc.getSidwin());
                                                                                                            hashMap2.put("did", ttrdate1);
                                                                                                            hashMap2.put("fref", "");
                                                                                                            hashMap2.put("frefs", "");
                                                                                                            hashMap2.put("loc", "Sys");
                                                                                                            hashMap2.put("msg", ttrdate + "; " + ttrtime);
                                                                                                            hashMap2.put("name", "");
                                                                                                            hashMap2.put("netco", "");
                                                                                                            hashMap2.put("num", "");
                                                                                                            hashMap2.put("resp", "Processing");
                                                                                                            hashMap2.put("rid", ttrdate3 + "raf" + fuser.getPhoneNumber());
                                                                                                            hashMap2.put("s1", "");
                                                                                                            hashMap2.put("s2", "");
                                                                                                            hashMap2.put("stat", "pending");
                                                                                                            hashMap2.put("time", ttrtime);
                                                                                                            hashMap2.put("tit", "Raffle");
                                                                                                            hashMap2.put("type", "Bet");
                                                                                                            hashMap2.put("url", "");
                                                                                                            hashMap2.put("user", "");
                                                                                                            hashMap2.put("userid", fuser.getUid());

                                                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                                                            cashf.child("reqs").child(ttrdate3 + "raf" + fuser.getPhoneNumber()).setValue(hashMap2);

                                                                                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                                            users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                                                            ebet.setText("");
                                                                                                            bdate.setText("");
                                                                                                            ddate.setText("");
                                                                                                            ddatea.setText("");
                                                                                                            ddateh.setText("");
                                                                                                            ebet.setEnabled(true);

                                                                                                            snt.setText("1");
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                                        }
                                                                                                    });
                                                                                                }
                                                                                            } else {
                                                                                                // No raffle entries yet: the entry is built from the bet amount confirmed for this request.
                                                                                                pick.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                    @Override
                                                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                                        PickModel pickModel = dataSnapshot.getValue(PickModel.class);

                                                                                                        Calendar calendar = Calendar.getInstance();

                                                                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
                                                                                                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM.dd.yyyy; hh:mm aa");
                                                                                                        SimpleDateFormat dateFormat3 = new SimpleDateFormat("hh:mm aa");
                                                                                                        SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyyMMddHHmmss");

                                                                                                        String ttrdate1 = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
                                                                                                        String ttrdate = dateFormat.format(calendar.getTime());
                                                                                                        String ttrdate2 = dateFormat2.format(calendar.getTime());
                                                                                                        String ttrtime = dateFormat3.format(calendar.getTime());
                                                                                                        String ttrdate3 = dateFormat4.format(calendar.getTime());

                                                                                                        HashMap hashMap = new HashMap();
                                                                                                        hashMap.put("btname", "raf");
                                                                                                        hashMap.put("prize", userMc.getSidwin());
                                                                                                        hashMap.put("date", ttrdate2);
                                                                                                        hashMap.put("ddate", ddate.getText().toString());
                                                                                                        hashMap.put("bdate", bdate.getText().toString());
                                                                                                        hashMap.put("did", "");
                                                                                                        hashMap.put("stat", "0");
                                                                                                        hashMap.put("bet", userMc.getSidwin());
                                                                                                        hashMap.put("fbet", userMc.getSidwin());
                                                                                                        hashMap.put("who", tsp.getText().toString());
                                                                                                        hashMap.put("rfee", srate);
                                                                                                        hashMap.put("rifee", rirate);
                                                                                                        hashMap.put("pid", ttrdate3 + fuser.getPhoneNumber());
                                                                                                        hashMap.put("p1id", fuser.getUid());
                                                                                                        hashMap.put("wnum", "0");
                                                                                                        hashMap.put("wname", "");
                                                                                                        hashMap.put("wnid", "");
                                                                                                        hashMap.put("fcount", "0");
                                                                                                        hashMap.put("rt", "0");
                                                                                                        hashMap.put("tct", "1");
                                                                                                        hashMap.put("notif", pickModel.getNraf());
                                                                                                        hashMap.put("adv", pickModel.getAdraf());
                                                                                                        hashMap.put(fuser.getUid(), "1");

                                                                                                        pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                                                        pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).setValue(hashMap);

                                                                                                        HashMap hashMap1 = new HashMap();
                                                                                                        hashMap1.put("uid", fuser.getUid());
                                                                                                        hashMap1.put("name", userMc.getAka());
                                                                                                        hashMap1.put("enum", "1");
                                                                                                        hashMap1.put("enum1", "e1");
                                                                                                        hashMap1.put("pid", ttrdate3 + fuser.getPhoneNumber());

                                                                                                        pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                                                        pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).child("ents").child("e1").setValue(hashMap1);

                                                                                                        HashMap hashMap2 = new HashMap();
                                                                                                        hashMap2.put("acct", "");
                                                                                                        hashMap2.put("add", "");
                                                                                                        hashMap2.put("agnt", "");
                                                                                                        hashMap2.put("bal", "");
                                                                                                        hashMap2.put("ci", "0");
                                                                                                        hashMap2.put("co", userMc.getSidwin());
                                                                                                        hashMap2.put("date", ttrdate);
                                                                                                        hashMap2.put("det", userMc.getSidwin());
                                                                                                        hashMap2.put("did", ttrdate1);
                                                                                                        hashMap2.put("fref", "");
                                                                                                        hashMap2.put("frefs", "");
                                                                                                        hashMap2.put("loc", "Sys");
                                                                                                        hashMap2.put("msg", ttrdate + "; " + ttrtime);
                                                                                                        hashMap2.put("name", "");
                                                                                                        hashMap2.put("netco", "");
                                                                                                        hashMap2.put("num", "");
                                                                                                        hashMap2.put("resp", "Processing");
                                                                                                        hashMap2.put("rid", ttrdate3 + "raf" + fuser.getPhoneNumber());
                                                                                                        hashMap2.put("s1", "");
                                                                                                        hashMap2.put("s2", "");
                                                                                                        hashMap2.put("stat", "pending");
                                                                                                        hashMap2.put("time", ttrtime);
                                                                                                        hashMap2.put("tit", "Raffle");
                                                                                                        hashMap2.put("type", "Bet");
                                                                                                        hashMap2.put("url", "");
                                                                                                        hashMap2.put("user", "");
                                                                                                        hashMap2.put("userid", fuser.getUid());

                                                                                                        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                                                        cashf.child("reqs").child(ttrdate3 + "raf" + fuser.getPhoneNumber()).setValue(hashMap2);

                                                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                                        users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                                                        ebet.setText("");
                                                                                                        bdate.setText("");
                                                                                                        ddate.setText("");
                                                                                                        ddatea.setText("");
                                                                                                        ddateh.setText("");
                                                                                                        ebet.setEnabled(true);

                                                                                                        snt.setText("1");
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                                    }
                                                                                                });
                                                                                            }
                                                                                        }

                                                                                        @Override
                                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                        }
                                                                                    });
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                            }
                                                                        });

                                                                    } else {
                                                                        ebet.setText("");
                                                                        bdate.setText("");
                                                                        ddate.setText("");
                                                                        ddatea.setText("");
                                                                        ddateh.setText("");
                                                                        ebet.setEnabled(true);
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                        snt.setText("x2");

                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                        mBuilder.setView(mView);
                                        final AlertDialog dialogi = mBuilder.create();
                                        dialogi.show();

                                        cncl.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogi.dismiss();
                                            }
                                        });
                                    }
                                } else {

                                    // Raffle dialog for a user with no entry. The views that
                                    // dateTime and the tap listener need later (tsp, sp, bdate,
                                    // ddate, ddatea, ddateh) are fields, so the newest dialog owns
                                    // them.
                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                                    View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_raffle, null);
                                    TextView bet = mView.findViewById(R.id.trbet);
                                    dtfund = mView.findViewById(R.id.dtfund);
                                    dtfee = mView.findViewById(R.id.dtfee);
                                    tsp = mView.findViewById(R.id.tsp);
                                    sp = mView.findViewById(R.id.sp);
                                    TableRow tdate = mView.findViewById(R.id.tdate);
                                    bdate = mView.findViewById(R.id.bdate);
                                    ddate = mView.findViewById(R.id.ddate);
                                    ddatea = mView.findViewById(R.id.ddatea);
                                    ddateh = mView.findViewById(R.id.ddateh);
                                    EditText ebet = mView.findViewById(R.id.rbet);
                                    Button entr = mView.findViewById(R.id.entr);
                                    Button cncl = mView.findViewById(R.id.cncl);
                                    FrameLayout pbh = mView.findViewById(R.id.pbh);
                                    TextView pubr = mView.findViewById(R.id.pubr);

                                    CardView toast = mView.findViewById(R.id.toast);
                                    TextView toastt = mView.findViewById(R.id.toastt);
                                    TextView snt = mView.findViewById(R.id.snt);

                                    // The progress overlay starts hidden; the user-record listener
                                    // shows it while evtb is "1".
                                    pbh.setVisibility(View.GONE);

                                    ImageView imgy = mView.findViewById(R.id.imgy);
                                    ImageView imgx = mView.findViewById(R.id.imgx);

                                    // Starts in Manual mode, tsp "1", with no bet and no dates, so
                                    // ENTER stays disabled until a bet is typed.
                                    entr.setEnabled(false);
                                    tsp.setText("1");
                                    bet.setText("0");
                                    bdate.setText("");
                                    ddate.setText("");
                                    ddatea.setText("");
                                    ddateh.setText("");
                                    // snt is a status channel: the request code sets it to "1",
                                    // "x1" or "x2" to show a result card, and this watcher resets
                                    // it to "0" after a delay, which hides the card again.
                                    snt.setText("0");
                                    snt.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                            // Success card with the tick icon, reset to "0" after
                                            // 1800 ms.
                                            if (snt.getText().toString().contentEquals("1")) {

                                                toast.setVisibility(View.VISIBLE);
                                                toastt.setText("RF Raffle initiated.");

                                                imgy.setVisibility(View.VISIBLE);
                                                imgx.setVisibility(View.INVISIBLE);

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        snt.setText("0");
                                                    }
                                                }, 1800);

                                            } else if (snt.getText().toString().contentEquals("x1")) {

                                                // No-slot card, shown when mxraf is "0" or the
                                                // number of raffle entries has reached it; reset
                                                // after 2500 ms.
                                                toast.setVisibility(View.VISIBLE);
                                                toastt.setText("No available raffle ballot at the moment.");

                                                imgy.setVisibility(View.INVISIBLE);
                                                imgx.setVisibility(View.VISIBLE);

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        snt.setText("0");
                                                    }
                                                }, 2500);

                                            } else if (snt.getText().toString().contentEquals("x2")) {

                                                // Pending-payment card, shown when a Cashf child
                                                // already has "pco" under this user's uid; reset
                                                // after 2500 ms.
                                                toast.setVisibility(View.VISIBLE);
                                                toastt.setText("Pending payment being processed. Request failed. You may try again in a while.");

                                                imgy.setVisibility(View.INVISIBLE);
                                                imgx.setVisibility(View.VISIBLE);

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        snt.setText("0");
                                                    }
                                                }, 2500);

                                            } else if (snt.getText().toString().contentEquals("0")) {

                                                // Reached when a delayed reset writes "0": the card
                                                // is hidden.
                                                toast.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                        }
                                    });

                                    List<String> list2 = new ArrayList<String>();
                                    list2.add("Manual");
                                    list2.add("Automatic");

                                    ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                                            getContext(), android.R.layout.simple_spinner_item, list2);

                                    dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                    sp.setAdapter(dataAdapter2);

                                    // Manual sets tsp "1" and hides the date row; Automatic sets
                                    // tsp "0" and shows it. tsp is stored as the entry's who
                                    // field, and pubr's "(Auto)" text is what the bet and date
                                    // watchers test.
                                    sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            String item2 = adapterView.getItemAtPosition(i).toString();

                                            if (item2.contentEquals("Manual")) {

                                                tsp.setText("1");
                                                pubr.setText("(Manual)");
                                                tdate.setVisibility(View.INVISIBLE);

                                            } else if (item2.contentEquals("Automatic")) {
                                                tsp.setText("0");
                                                pubr.setText("(Auto)");
                                                tdate.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // ENTER rules: no bet means disabled; Automatic (tsp "0") also
                                    // needs a chosen date; Manual only needs the bet. Example: bet
                                    // 50 in Automatic with no date stays disabled until dateTime
                                    // fills bdate.
                                    tsp.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            if (Integer.parseInt(bet.getText().toString()) == 0) {
                                                entr.setEnabled(false);
                                            } else if (tsp.getText().toString().contentEquals("0")) {
                                                if (bdate.getText().toString().contentEquals("")) {
                                                    entr.setEnabled(false);
                                                } else {
                                                    entr.setEnabled(true);
                                                }
                                            } else {
                                                entr.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                        }
                                    });

                                    // Caches the raffle fee rates in srate and rirate for the
                                    // entry written later; they are filled by this asynchronous
                                    // read and copied as strings without parsing.
                                    pick = FirebaseDatabase.getInstance().getReference("Pick");

                                    pick.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            PickModel pickModel = dataSnapshot.getValue(PickModel.class);

                                            srate = pickModel.getRfee();
                                            rirate = pickModel.getRifee();
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                    // Bet box mirrored into the bet label; an empty box becomes
                                    // "0".
                                    ebet.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                            if (ebet.getText().toString().isEmpty()) {
                                                bet.setText("0");
                                            } else {
                                                bet.setText(ebet.getText().toString());
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                        }
                                    });

                                    // Lock tied to evtb, as in the match dialog: "1" shows the
                                    // overlay and disables input, spinner and ENTER; "0"
                                    // re-enables input and spinner but leaves ENTER to the bet and
                                    // date watchers.
                                    users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            UserModel model = dataSnapshot.getValue(UserModel.class);
                                            if (model.getEvtb().contentEquals("1")) {

                                                pbh.setVisibility(View.VISIBLE);
                                                ebet.setEnabled(false);
                                                entr.setEnabled(false);
                                                sp.setEnabled(false);

                                            } else if (model.getEvtb().contentEquals("0")) {

                                                pbh.setVisibility(View.GONE);
                                                ebet.setEnabled(true);
                                                sp.setEnabled(true);

                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                    // Same ENTER rules as the tsp watcher, but Automatic is
                                    // detected from the pubr label; the spinner sets both
                                    // together, so the two tests agree.
                                    bet.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            if (Integer.parseInt(bet.getText().toString()) == 0) {
                                                entr.setEnabled(false);

                                            } else if (pubr.getText().toString().contentEquals("(Auto)")) {
                                                if (bdate.getText().toString().isEmpty()) {
                                                    entr.setEnabled(false);
                                                } else {
                                                    entr.setEnabled(true);
                                                }
                                            } else {
                                                entr.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                        }
                                    });

                                    // Re-evaluated when a date is chosen or cleared, so ENTER
                                    // turns on as soon as Automatic has a date.
                                    bdate.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            if (Integer.parseInt(bet.getText().toString()) == 0) {
                                                entr.setEnabled(false);

                                            } else if (pubr.getText().toString().contentEquals("(Auto)")) {
                                                if (bdate.getText().toString().isEmpty()) {
                                                    entr.setEnabled(false);
                                                } else {
                                                    entr.setEnabled(true);
                                                }
                                            } else {
                                                entr.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                        }
                                    });

                                    // Opens the date and then the time picker; the choice goes
                                    // into bdate for display and ddate as yyyyMMddHHmm.
                                    bdate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dateTime(bdate);
                                        }
                                    });

                                    // Validates an Automatic draw time. ddatea is set on YES to
                                    // now + 5 minutes and ddateh here to now + 90 days, all as
                                    // yyyyMMddHHmm, so comparing them as longs compares times.
                                    // With the clock at hh:00, ddatea is hh:05: a draw at hh:05
                                    // fails the strict test and hh:06 passes, the "6 minutes" of
                                    // the message.
                                    ddatea.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                            // Clearing ddatea, after a refusal or a finished
                                            // request, re-enters this watcher with an empty value,
                                            // which is skipped.
                                            if (!ddatea.getText().toString().isEmpty()) {
                                                Calendar calendare = Calendar.getInstance();
                                                SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMddHHmm");
                                                calendare.add(Calendar.DAY_OF_MONTH, 90);
                                                String formatedDatee = dateFormate.format(calendare.getTime());
                                                ddateh.setText(formatedDatee);

                                                // ENTER is enabled in Automatic mode only once bdate
                                                // has text, and dateTime sets ddate in the same
                                                // step, so ddate holds digits when this parses it.
                                                if (Long.parseLong(ddatea.getText().toString()) < Long.parseLong(ddate.getText().toString()) && Long.parseLong(ddateh.getText().toString()) > Long.parseLong(ddate.getText().toString())) {

                                                    // Valid time: the same request flags as Manual, with
                                                    // tap "yraf"; the 30-second CTimer1 countdown then
                                                    // waits for tap to read "1yraf".
                                                    CTimer1();

                                                    users.child(fuser.getUid()).child("stat").setValue("1");
                                                    users.child(fuser.getUid()).child("tap").setValue("yraf");
                                                    users.child(fuser.getUid()).child("sidwin").setValue(bet.getText().toString());
                                                    users.child(fuser.getUid()).child("evtb").setValue("1");

                                                } else {
                                                    // Refused time: OKAY clears all date fields, which
                                                    // also disables ENTER through the bdate watcher.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                    builder.setMessage("Date and time not allowed. Earliest: 6 minutes; Latest: 90 days");

                                                    builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                            dialogInterface.dismiss();
                                                            ddatea.setText("");
                                                            bdate.setText("");
                                                            ddate.setText("");
                                                            ddateh.setText("");
                                                        }
                                                    });
                                                    builder.show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                        }
                                    });

                                    // Repeats the one-entry check at click time, since an entry
                                    // may have been created after the dialog opened.
                                    entr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            pick.child("ent").orderByChild("p1id").equalTo(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    // Any entry owned by this user shows the one-raffle
                                                    // notice.
                                                    if (dataSnapshot.exists()) {
                                                        int rfans = (int) dataSnapshot.getChildrenCount();
                                                        if (rfans >= 1) {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                            builder.setMessage("You are only allowed to initiate 1 raffle. You can initiate again another raffle after the one you initiated has been drawn and cleared or dissolved.");

                                                            builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                }
                                                            });
                                                            builder.show();
                                                        } else {

                                                            users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                    UserModel userMc = dataSnapshot.getValue(UserModel.class);

                                                                    if (Double.parseDouble(userMc.getBal()) < Double.parseDouble(bet.getText().toString())) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                        builder.setMessage("Your cash is not enough for the bet amount.");

                                                                        builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                        });
                                                                        builder.show();
                                                                    } else {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                        builder.setMessage("Continue initiating raffle?");
                                                                        builder.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                                dialogInterface.dismiss();
                                                                            }
                                                                        });

                                                                        builder.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                                                if (pubr.getText().toString().contentEquals("(Auto)")) {
                                                                                    Calendar calendar = Calendar.getInstance();
                                                                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                                                                                    calendar.add(Calendar.MINUTE, 5);
                                                                                    String formatedDate = dateFormat.format(calendar.getTime());
                                                                                    ddatea.setText(formatedDate);
                                                                                } else {
                                                                                    CTimer1();

                                                                                    users.child(fuser.getUid()).child("stat").setValue("1");
                                                                                    users.child(fuser.getUid()).child("tap").setValue("yraf");
                                                                                    users.child(fuser.getUid()).child("sidwin").setValue(bet.getText().toString());
                                                                                    users.child(fuser.getUid()).child("evtb").setValue("1");
                                                                                }
                                                                            }
                                                                        });
                                                                        builder.show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        // No entry yet: balance check, then confirmation.
                                                        users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                UserModel userMc = dataSnapshot.getValue(UserModel.class);

                                                                // e.g. balance 40 and bet 50: refused with an alert.
                                                                if (Double.parseDouble(userMc.getBal()) < Double.parseDouble(bet.getText().toString())) {
                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                    builder.setMessage("Your cash is not enough for the bet amount.");

                                                                    builder.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                                            dialogInterface.dismiss();
                                                                        }
                                                                    });
                                                                    builder.show();
                                                                } else {
                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                    builder.setMessage("Continue initiating raffle?");
                                                                    builder.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                                            dialogInterface.dismiss();
                                                                        }
                                                                    });

                                                                    builder.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                                            // Automatic: writing ddatea hands over to the ddatea
                                                                            // watcher, which validates the draw time and only
                                                                            // then writes the request flags; nothing is written
                                                                            // if the time is refused.
                                                                            if (pubr.getText().toString().contentEquals("(Auto)")) {
                                                                                Calendar calendar = Calendar.getInstance();
                                                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                                                                                calendar.add(Calendar.MINUTE, 5);
                                                                                String formatedDate = dateFormat.format(calendar.getTime());
                                                                                ddatea.setText(formatedDate);
                                                                            } else {
                                                                                // Manual: there is no draw time to check, so the
                                                                                // countdown and request flags start straight away.
                                                                                CTimer1();

                                                                                users.child(fuser.getUid()).child("stat").setValue("1");
                                                                                users.child(fuser.getUid()).child("tap").setValue("yraf");
                                                                                users.child(fuser.getUid()).child("sidwin").setValue(bet.getText().toString());
                                                                                users.child(fuser.getUid()).child("evtb").setValue("1");
                                                                            }
                                                                        }
                                                                    });
                                                                    builder.show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                        }
                                    });

                                    // Replaces the tap listener of any earlier raffle dialog, so
                                    // only the newest dialog's views receive the result.
                                    if (rafL != null) users.child(fuser.getUid()).child("tap").removeEventListener(rafL);
                                    // Attached when the dialog opens and kept until replaced or
                                    // until onDestroy; it fires at once with the current tap value
                                    // and then on each change.
                                    rafL = users.child(fuser.getUid()).child("tap").addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            // Only "1yraf" goes on. tap must hold a string: a
                                            // missing node gives null and contentEquals throws.
                                            if (dataSnapshot.getValue(String.class).contentEquals("1yraf")) {

                                                // Stops the 30-second countdown if it is running, so
                                                // its onFinish does not reset the flags and start
                                                // NoCon after the request has gone through.
                                                if (srtTmr){
                                                    TimerR();
                                                }

                                                // tap goes back to "0" before the checks; the
                                                // listener fires again with "0", which fails the
                                                // test above, so one "1yraf" is processed once.
                                                users.child(fuser.getUid()).child("tap").setValue("0");

                                                // Reads the user once for sidwin, the bet written on
                                                // confirmation, and aka for the first ballot.
                                                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        UserModel userMc = dataSnapshot.getValue(UserModel.class);

                                                        // Any direct child of Cashf whose <uid> field equals
                                                        // "pco" means a payment is still pending; the
                                                        // request then fails with the "x2" card.
                                                        cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                if (!dataSnapshot.exists()) {
                                                                    // Pick/mxraf is the maximum number of raffle
                                                                    // entries, as a string; "0" means none may be
                                                                    // created.
                                                                    pick.child("mxraf").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                            // Limit 0: inputs cleared, sidwin and evtb reset so
                                                                            // the locks lift, and the "x1" card shown.
                                                                            if (Integer.parseInt(dataSnapshot.getValue(String.class)) == 0) {

                                                                                ebet.setText("");
                                                                                bdate.setText("");
                                                                                ddate.setText("");
                                                                                ddatea.setText("");
                                                                                ddateh.setText("");
                                                                                ebet.setEnabled(true);
                                                                                users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                                snt.setText("x1");

                                                                            } else {
                                                                                // Counts every entry with btname "raf" to compare
                                                                                // with the limit.
                                                                                pick.child("ent").orderByChild("btname").equalTo("raf").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapmr) {
                                                                                        if (dataSnapmr.exists()) {
                                                                                            int rfans = (int) dataSnapmr.getChildrenCount();
                                                                                            // dataSnapshot here is still the mxraf value of the
                                                                                            // enclosing callback, because this callback's own
                                                                                            // parameter is named dataSnapmr. Example: mxraf "10"
                                                                                            // with 10 raffle entries is refused with "x1"; with
                                                                                            // 9 entries the entry is written.
                                                                                            if (rfans >= Integer.parseInt(dataSnapshot.getValue(String.class))) {

                                                                                                ebet.setText("");
                                                                                                bdate.setText("");
                                                                                                ddate.setText("");
                                                                                                ddatea.setText("");
                                                                                                ddateh.setText("");
                                                                                                ebet.setEnabled(true);
                                                                                                users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                                users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                                                snt.setText("x1");
                                                                                            } else {
                                                                                                // Reads the Pick root again for the nraf and adraf
                                                                                                // values copied into the entry as notif and adv.
                                                                                                pick.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                    @Override
                                                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                                        PickModel pickModel = dataSnapshot.getValue(PickModel.class);

                                                                                                        // One Calendar reading feeds every format, so the
                                                                                                        // entry id, the request id and the displayed times
                                                                                                        // describe the same moment.
                                                                                                        Calendar calendar = Calendar.getInstance();

                                                                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
                                                                                                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM.dd.yyyy; hh:mm aa");
                                                                                                        SimpleDateFormat dateFormat3 = new SimpleDateFormat("hh:mm aa");
                                                                                                        SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyyMMddHHmmss");

                                                                                                        String ttrdate1 = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
                                                                                                        String ttrdate = dateFormat.format(calendar.getTime());
                                                                                                        String ttrdate2 = dateFormat2.format(calendar.getTime());
                                                                                                        String ttrtime = dateFormat3.format(calendar.getTime());
                                                                                                        // ttrdate3, yyyyMMddHHmmss, followed by the auth
                                                                                                        // phone number is the entry key, so keys sort by
                                                                                                        // creation time.
                                                                                                        String ttrdate3 = dateFormat4.format(calendar.getTime());

                                                                                                        // Entry body: prize, bet and fbet all start as
                                                                                                        // sidwin, who is the Manual/Automatic flag from tsp,
                                                                                                        // rfee and rifee are the cached rates, and the key
                                                                                                        // named after the uid with value "1" is what the
                                                                                                        // main screen's own-entries query selects on.
                                                                                                        HashMap hashMap = new HashMap();
                                                                                                        hashMap.put("btname", "raf");
                                                                                                        hashMap.put("prize", userMc.getSidwin());
                                                                                                        hashMap.put("date", ttrdate2);
                                                                                                        hashMap.put("ddate", ddate.getText().toString());
                                                                                                        hashMap.put("bdate", bdate.getText().toString());
                                                                                                        hashMap.put("did", "");
                                                                                                        hashMap.put("stat", "0");
                                                                                                        hashMap.put("bet", userMc.getSidwin());
                                                                                                        hashMap.put("fbet", userMc.getSidwin());
                                                                                                        hashMap.put("who", tsp.getText().toString());
                                                                                                        hashMap.put("rfee", srate);
                                                                                                        hashMap.put("rifee", rirate);
                                                                                                        hashMap.put("pid", ttrdate3 + fuser.getPhoneNumber());
                                                                                                        // p1id ties the entry to its creator; the one-entry
                                                                                                        // check queries this field.
                                                                                                        hashMap.put("p1id", fuser.getUid());
                                                                                                        hashMap.put("wnum", "0");
                                                                                                        hashMap.put("wname", "");
                                                                                                        hashMap.put("wnid", "");
                                                                                                        hashMap.put("fcount", "0");
                                                                                                        hashMap.put("rt", "0");

                                                                                                        hashMap.put(fuser.getUid(), "1");
                                                                                                        hashMap.put("tct", "1");

                                                                                                        hashMap.put("notif", pickModel.getNraf());
                                                                                                        hashMap.put("adv", pickModel.getAdraf());

                                                                                                        pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                                                        // setValue replaces the whole node at this key, so
                                                                                                        // the ents and cts children are written after it;
                                                                                                        // written first, they would be wiped by this call.
                                                                                                        pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).setValue(hashMap);

                                                                                                        // First ballot, e1, belongs to the initiator with
                                                                                                        // enum "1".
                                                                                                        HashMap hashMap1 = new HashMap();
                                                                                                        hashMap1.put("uid", fuser.getUid());
                                                                                                        hashMap1.put("name", userMc.getAka());
                                                                                                        hashMap1.put("enum", "1");
                                                                                                        hashMap1.put("enum1", "e1");
                                                                                                        hashMap1.put("pid", ttrdate3 + fuser.getPhoneNumber());

                                                                                                        pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                                                        pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).child("ents").child("e1").setValue(hashMap1);

                                                                                                        // Marks the initiator under cts as well.
                                                                                                        pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).child("cts").child(fuser.getUid()).setValue("1");

                                                                                                        // Pending request in Cashf/reqs with co and det set
                                                                                                        // to the bet; its id puts "raf" between the
                                                                                                        // timestamp and the phone number, so it cannot match
                                                                                                        // a match request id, which uses "bpick".
                                                                                                        HashMap hashMap2 = new HashMap();
                                                                                                        hashMap2.put("acct", "");
                                                                                                        hashMap2.put("add", "");
                                                                                                        hashMap2.put("agnt", "");
                                                                                                        hashMap2.put("bal", "");
                                                                                                        hashMap2.put("ci", "0");
                                                                                                        hashMap2.put("co", userMc.getSidwin());
                                                                                                        hashMap2.put("date", ttrdate);
                                                                                                        hashMap2.put("det", userMc.getSidwin());
                                                                                                        hashMap2.put("did", ttrdate1);
                                                                                                        hashMap2.put("fref", "");
                                                                                                        hashMap2.put("frefs", "");
                                                                                                        hashMap2.put("loc", "Sys");
                                                                                                        hashMap2.put("msg", ttrdate + "; " + ttrtime);
                                                                                                        hashMap2.put("name", "");
                                                                                                        hashMap2.put("netco", "");
                                                                                                        hashMap2.put("num", "");
                                                                                                        hashMap2.put("resp", "Processing");
                                                                                                        hashMap2.put("rid", ttrdate3 + "raf" + fuser.getPhoneNumber());
                                                                                                        hashMap2.put("s1", "");
                                                                                                        hashMap2.put("s2", "");
                                                                                                        hashMap2.put("stat", "pending");
                                                                                                        hashMap2.put("time", ttrtime);
                                                                                                        hashMap2.put("tit", "Raffle");
                                                                                                        hashMap2.put("type", "Bet");
                                                                                                        hashMap2.put("url", "");
                                                                                                        hashMap2.put("user", "");
                                                                                                        hashMap2.put("userid", fuser.getUid());

                                                                                                        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                                                        cashf.child("reqs").child(ttrdate3 + "raf" + fuser.getPhoneNumber()).setValue(hashMap2);

                                                                                                        // sidwin and evtb back to "0": this dialog, the main
                                                                                                        // screen and any match dialog unlock through their
                                                                                                        // evtb listeners.
                                                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                                        users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                                                        // Form cleared for the next raffle; the ddatea
                                                                                                        // watcher skips the empty value.
                                                                                                        ebet.setText("");
                                                                                                        bdate.setText("");
                                                                                                        ddate.setText("");
                                                                                                        ddatea.setText("");
                                                                                                        ddateh.setText("");
                                                                                                        ebet.setEnabled(true);

                                                                                                        // Shows the success card.
                                                                                                        snt.setText("1");
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                                    }
                                                                                                });
                                                                                            }
                                                                                        } else {
                                                                                            // No raffle entries yet: the entry is built from the bet amount confirmed for this request.
                                                                                            pick.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                @Override
                                                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                                    PickModel pickModel = dataSnapshot.getValue(PickModel.class);

                                                                                                    Calendar calendar = Calendar.getInstance();

                                                                                                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
                                                                                                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM.dd.yyyy; hh:mm aa");
                                                                                                    SimpleDateFormat dateFormat3 = new SimpleDateFormat("hh:mm aa");
                                                                                                    SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyyMMddHHmmss");

                                                                                                    String ttrdate1 = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
                                                                                                    String ttrdate = dateFormat.format(calendar.getTime());
                                                                                                    String ttrdate2 = dateFormat2.format(calendar.getTime());
                                                                                                    String ttrtime = dateFormat3.format(calendar.getTime());
                                                                                                    String ttrdate3 = dateFormat4.format(calendar.getTime());

                                                                                                    // Same entry fields as in the limit branch,
                                                                                                    // including the uid key that makes the main screen
                                                                                                    // list it among the user's own entries.
                                                                                                    HashMap hashMap = new HashMap();
                                                                                                    hashMap.put("btname", "raf");
                                                                                                    hashMap.put("prize", userMc.getSidwin());
                                                                                                    hashMap.put("date", ttrdate2);
                                                                                                    hashMap.put("ddate", ddate.getText().toString());
                                                                                                    hashMap.put("bdate", bdate.getText().toString());
                                                                                                    hashMap.put("did", "");
                                                                                                    hashMap.put("stat", "0");
                                                                                                    hashMap.put("bet", userMc.getSidwin());
                                                                                                    hashMap.put("fbet", userMc.getSidwin());
                                                                                                    hashMap.put("who", tsp.getText().toString());
                                                                                                    hashMap.put("rfee", srate);
                                                                                                    hashMap.put("rifee", rirate);
                                                                                                    hashMap.put("pid", ttrdate3 + fuser.getPhoneNumber());
                                                                                                    hashMap.put("p1id", fuser.getUid());
                                                                                                    hashMap.put("wnum", "0");
                                                                                                    hashMap.put("wname", "");
                                                                                                    hashMap.put("wnid", "");
                                                                                                    hashMap.put("fcount", "0");
                                                                                                    hashMap.put("rt", "0");
                                                                                                    hashMap.put("tct", "1");
                                                                                                    hashMap.put("notif", pickModel.getNraf());
                                                                                                    hashMap.put("adv", pickModel.getAdraf());
                                                                                                    hashMap.put(fuser.getUid(), "1");

                                                                                                    pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                                                    pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).setValue(hashMap);

                                                                                                    HashMap hashMap1 = new HashMap();
                                                                                                    hashMap1.put("uid", fuser.getUid());
                                                                                                    hashMap1.put("name", userMc.getAka());
                                                                                                    hashMap1.put("enum", "1");
                                                                                                    hashMap1.put("enum1", "e1");
                                                                                                    hashMap1.put("pid", ttrdate3 + fuser.getPhoneNumber());

                                                                                                    pick = FirebaseDatabase.getInstance().getReference("Pick");

                                                                                                    pick.child("ent").child(ttrdate3 + fuser.getPhoneNumber()).child("ents").child("e1").setValue(hashMap1);

                                                                                                    HashMap hashMap2 = new HashMap();
                                                                                                    hashMap2.put("acct", "");
                                                                                                    hashMap2.put("add", "");
                                                                                                    hashMap2.put("agnt", "");
                                                                                                    hashMap2.put("bal", "");
                                                                                                    hashMap2.put("ci", "0");
                                                                                                    hashMap2.put("co", userMc.getSidwin());
                                                                                                    hashMap2.put("date", ttrdate);
                                                                                                    hashMap2.put("det", userMc.getSidwin());
                                                                                                    hashMap2.put("did", ttrdate1);
                                                                                                    hashMap2.put("fref", "");
                                                                                                    hashMap2.put("frefs", "");
                                                                                                    hashMap2.put("loc", "Sys");
                                                                                                    hashMap2.put("msg", ttrdate + "; " + ttrtime);
                                                                                                    hashMap2.put("name", "");
                                                                                                    hashMap2.put("netco", "");
                                                                                                    hashMap2.put("num", "");
                                                                                                    hashMap2.put("resp", "Processing");
                                                                                                    hashMap2.put("rid", ttrdate3 + "raf" + fuser.getPhoneNumber());
                                                                                                    hashMap2.put("s1", "");
                                                                                                    hashMap2.put("s2", "");
                                                                                                    hashMap2.put("stat", "pending");
                                                                                                    hashMap2.put("time", ttrtime);
                                                                                                    hashMap2.put("tit", "Raffle");
                                                                                                    hashMap2.put("type", "Bet");
                                                                                                    hashMap2.put("url", "");
                                                                                                    hashMap2.put("user", "");
                                                                                                    hashMap2.put("userid", fuser.getUid());

                                                                                                    cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                                                    cashf.child("reqs").child(ttrdate3 + "raf" + fuser.getPhoneNumber()).setValue(hashMap2);

                                                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                                                    users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                                                    ebet.setText("");
                                                                                                    bdate.setText("");
                                                                                                    ddate.setText("");
                                                                                                    ddatea.setText("");
                                                                                                    ddateh.setText("");
                                                                                                    ebet.setEnabled(true);

                                                                                                    snt.setText("1");
                                                                                                }

                                                                                                @Override
                                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                    }
                                                                                });
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                        }
                                                                    });

                                                                } else {
                                                                    // Pending Cashf payment: form cleared, flags reset
                                                                    // and the "x2" card shown.
                                                                    ebet.setText("");
                                                                    bdate.setText("");
                                                                    ddate.setText("");
                                                                    ddatea.setText("");
                                                                    ddateh.setText("");
                                                                    ebet.setEnabled(true);
                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                    users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                    snt.setText("x2");
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                    // The dialog is shown after every listener is attached, so the
                                    // evtb and tap listeners can already update its views.
                                    mBuilder.setView(mView);
                                    final AlertDialog dialogi = mBuilder.create();
                                    dialogi.show();

                                    cncl.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogi.dismiss();
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                });

                // Chooser shown; the match and raffle dialogs open on top of it.
                mBuilder.setView(mView);
                final AlertDialog dialogmc = mBuilder.create();
                dialogmc.show();

                cls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogmc.dismiss();
                    }
                });
            }
        });

        // Both lists show the last entry returned by their query at the top.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setStackFromEnd(true);
        llm.setReverseLayout(true);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        LinearLayoutManager llm1 = new LinearLayoutManager(getContext());
        llm1.setStackFromEnd(true);
        llm1.setReverseLayout(true);
        rv1.setLayoutManager(llm1);
        rv1.setHasFixedSize(true);

        // Same Pick root as pick, but as a local it stays fixed for the two queries built from it.
        DatabaseReference picking = FirebaseDatabase.getInstance().getReference("Pick");

        List<PickModel> mPick = new ArrayList<>();
        // Open entries: every entry whose stat is exactly "0", of any game; challenge entries with
        // "0c" are left out.
        Query query = picking.child("ent").orderByChild("stat").equalTo("0");

        List<PickModel> mPick1 = new ArrayList<>();
        // The user's own entries: a creator writes a child named after their uid with value "1",
        // so ordering by that child and starting at "1" returns the entries that carry it and
        // skips entries where it is absent.
        Query query1 = picking.child("ent").orderByChild(fuser.getUid()).startAt("1");

        // Initial single read; later reloads are driven by the actv watcher.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                mPick.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    PickModel pickModel = snapshot.getValue(PickModel.class);
                    mPick.add(pickModel);
                }
                pickAdapter = new PickAdapter(getContext(), mPick);
                rv.setAdapter(pickAdapter);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Initial single read; later reloads come from the mb watcher.
        query1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mPick1.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    PickModel pickModel1 = snapshot.getValue(PickModel.class);
                    mPick1.add(pickModel1);
                }
                pickAdaptermb = new PickAdapterMb(getContext(), mPick1);
                rv1.setAdapter(pickAdaptermb);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Pick/actv is shown in actv, and the actv watcher re-runs the open-entries query, so
        // writing a new value to that node refreshes this list on every running instance of the
        // screen.
        picking.child("actv").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                actv.setText(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Keeps Users/<uid>/mb equal to the number of the user's own entries, e.g. two entries
        // write "2" and none writes "0".
        query1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int mjans = (int) dataSnapshot.getChildrenCount();
                    users.child(fuser.getUid()).child("mb").setValue(String.valueOf(mjans));
                } else {
                    users.child(fuser.getUid()).child("mb").setValue("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Shows mb; when its text changes the mb watcher reloads the own-entries list, completing
        // the chain entry change, mb count, reload.
        users.child(fuser.getUid()).child("mb").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mb.setText(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Refetches open entries whenever actv's text changes.
        actv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // mPick is shared with the initial read, so it is cleared before
                        // refilling.
                        mPick.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            PickModel pickModel = snapshot.getValue(PickModel.class);
                            mPick.add(pickModel);
                        }
                        pickAdapter = new PickAdapter(getContext(), mPick);
                        rv.setAdapter(pickAdapter);
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Refetches the user's own entries whenever mb's text changes.
        mb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                query1.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        mPick1.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            PickModel pickModel1 = snapshot.getValue(PickModel.class);
                            mPick1.add(pickModel1);
                        }
                        pickAdaptermb = new PickAdapterMb(getContext(), mPick1);
                        rv1.setAdapter(pickAdaptermb);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Main-screen lock: evtb "1" disables both buttons and hides both lists; "0" re-enables
        // initiate, shows the lists, and lets a fresh events query decide whether events is
        // enabled.
        users.child(fuser.getUid()).child("evtb").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue(String.class).contentEquals("1")) {
                    events.setEnabled(false);
                    initiate.setEnabled(false);
                    rv.setVisibility(View.GONE);
                    rv1.setVisibility(View.GONE);
                } else if (dataSnapshot.getValue(String.class).contentEquals("0")) {
                    // Checks again whether any event is in the "e1" range before enabling the
                    // events button.
                    evts.orderByChild("stat").startAt("e1").endAt("e1999999999999").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                events.setEnabled(true);
                            } else {
                                events.setEnabled(false);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                    initiate.setEnabled(true);

                    rv.setVisibility(View.VISIBLE);
                    rv1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return view;
    }

    // Ends with the fragment, not its view: a tab switch that drops the view keeps a request in flight.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish, which would otherwise reset the flags and start
        // NoCon after the fragment is gone.
        if (cdt != null) cdt.cancel();
        // Removes the two tracked listeners, whose callbacks write to views of dialogs opened by
        // this fragment.
        if (betL != null) users.child(fuser.getUid()).removeEventListener(betL);
        if (rafL != null) users.child(fuser.getUid()).child("tap").removeEventListener(rafL);
        PickAdapter.taps.release();
        PickAdapterMb.taps.release();
    }

    /**
     * Adapters for affordable open match entries and for saved players; both are rebuilt on every
     * load.
     */
    private JepInitAdapter jepInitAdapter;
    private SvPlyrAdapter svPlyrAdapter;

    /**
     * mJepI holds filtered open entries and mJepC saved players; several callbacks in the match
     * dialog share mJepI and replace or clear it.
     */
    List<PickModel> mJepI;
    List<UserModel> mJepC;

    Spinner sp;

    /**
     * Raffle fee rates copied from the Pick root when a raffle dialog opens and written unchanged
     * into the entry's rfee and rifee.
     */
    String srate;
    String rirate;

    /**
     * Rounds and timer milliseconds as doubles, refreshed from rtc and ttmr at the start of every
     * duration computation.
     */
    double irt, itmr;

    /**
     * Views of the most recently opened match or raffle dialog, kept as fields because the timers,
     * dateTime and the tap listener read them after the listener that found them has returned.
     */
    TextView tsp, rtc, prize, net, ttmr, fee, prize1, rad, dtyp, dur, ddate, ddatea, ddateh, cphn, dtfund, dtfee;
    /**
     * Raffle date button; dateTime writes the readable date and time here.
     */
    Button bdate;

    /**
     * Money with grouping and two decimals, e.g. "1234.5" gives "1,234.50". DecimalFormat rounds
     * half-even by default, so 0.125 gives "0.12". Display only: once a comma appears, parseDouble
     * cannot read the text back.
     */
    private static String php(String jeppr) {
        double inval = Double.parseDouble(jeppr);
        DecimalFormat deci = new DecimalFormat("###,###,##0.00");
        return deci.format(inval);
    }
    /**
     * Two decimals without grouping, e.g. "1234.5" gives "1234.50"; used where the text is parsed
     * again or stored, as with fee and prize1.
     */
    private static String php1(String jeppr) {
        double inval = Double.parseDouble(jeppr);
        DecimalFormat deci = new DecimalFormat("########0.00");
        return deci.format(inval);
    }
    /**
     * Up to two decimals with trailing zeros dropped, e.g. 57.5 gives "57.5" and 22.0 gives "22";
     * used only for the duration estimate.
     */
    private static String php2(String jeppr) {
        double inval = Double.parseDouble(jeppr);
        DecimalFormat deci = new DecimalFormat("##.##");
        return deci.format(inval);
    }

    /**
     * Five-second wait after a match is confirmed. On finish it reads the user once: only a tap of
     * "1ypick" leads on to the pending-payment check, the mxjep limit and the writes of the entry
     * and the Cashf request; any other value resets stat, tap, sidwin and evtb and starts NoCon.
     * The dialog fields and jstat, cuid and cnname are read as they are at that moment.
     */
    private void CTimer() {

        // Reset so a restarted countdown gets the full 5000 ms rather than the remainder of the
        // last one.
        Tmrj = Tmj;
        // Ticks every 1000 ms; the new handle replaces whatever countdown cdt held.
        cdt = new CountDownTimer(Tmrj,1000) {
            @Override
            public void onTick(long l) {
                Tmrj = l;
            }

            @Override
            public void onFinish() {
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel userH = snapshot.getValue(UserModel.class);

                        // tap still "ypick", or any other value, means the expected change did not
                        // arrive in time.
                        if (userH.getTap().contentEquals("1ypick")) {

                            // Reset before the checks so the same "1ypick" is not acted on again.
                            users.child(fuser.getUid()).child("tap").setValue("0");

                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                            // Same pending-payment test as the raffle path: any direct child of
                            // Cashf whose <uid> field is "pco" blocks the request.
                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (!snapshot.exists()) {

                                        pick = FirebaseDatabase.getInstance().getReference("Pick");
                                        // Pick/mxjep caps the number of match entries, as a
                                        // string; "0" blocks all.
                                        pick.child("mxjep").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapmxjep) {

                                                if (Integer.parseInt(snapmxjep.getValue(String.class)) == 0) {

                                                    // A refusal unlocks the screens by setting evtb and
                                                    // sidwin back to "0".
                                                    users.child(fuser.getUid()).child("evtb").setValue("0");
                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");

                                                    Toast.makeText(getContext(), "No available arena at the moment.", Toast.LENGTH_LONG).show();

                                                } else {

                                                    // Counts all entries with btname "jep", open or not,
                                                    // against the cap; e.g. cap "20" with 20 entries is
                                                    // refused.
                                                    pick.child("ent").orderByChild("btname").equalTo("jep").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (snapshot.exists()) {

                                                                if ((int) snapshot.getChildrenCount() >= Integer.parseInt(snapmxjep.getValue(String.class))){

                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                    users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                    Toast.makeText(getContext(), "No available arena at the moment.", Toast.LENGTH_LONG).show();

                                                                } else {

                                                                    // One Calendar reading for every id and timestamp of
                                                                    // this request.
                                                                    Calendar gcalendar = Calendar.getInstance();
                                                                    SimpleDateFormat gdate = new SimpleDateFormat("MM.dd.yyyy");
                                                                    SimpleDateFormat gtime = new SimpleDateFormat("hh:mm aa");
                                                                    SimpleDateFormat gid = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                    SimpleDateFormat did = new SimpleDateFormat("yyyyMMdd");

                                                                    String dateID = did.format(gcalendar.getTime());
                                                                    String currDate = gdate.format(gcalendar.getTime());
                                                                    String crrntime = gtime.format(gcalendar.getTime());
                                                                    String rid = gid.format(gcalendar.getTime());

                                                                    // Marks the initiator busy with spick "1" and
                                                                    // records the entry id in pick; the opponent checks
                                                                    // refuse a player whose spick is "1".
                                                                    HashMap<String, Object> tmap = new HashMap<>();
                                                                    tmap.put("spick", "1");
                                                                    tmap.put("pick", rid + fuser.getPhoneNumber());
                                                                    users.child(fuser.getUid()).updateChildren(tmap);

                                                                    // Match entry: stat is jstat ("0" open, "0c"
                                                                    // challenge), type the rad code, rt the rounds, tmr
                                                                    // the timer in ms, bet and fbet the confirmed
                                                                    // sidwin, prize and fee the dialog's plain-format
                                                                    // labels.
                                                                    HashMap<String, Object> map = new HashMap<>();
                                                                    map.put("jepm", "n");
                                                                    map.put("btname", "jep");
                                                                    map.put("stat", jstat);
                                                                    map.put("type", rad.getText().toString());
                                                                    map.put("rt", rtc.getText().toString());
                                                                    map.put("bet", userH.getSidwin());
                                                                    map.put("fbet", userH.getSidwin());
                                                                    map.put("prize", prize1.getText().toString());
                                                                    map.put("fee", fee.getText().toString());
                                                                    map.put("tmr", ttmr.getText().toString());
                                                                    map.put("pid", rid + fuser.getPhoneNumber());

                                                                    map.put("p1", userH.getAka());
                                                                    map.put("p1id", fuser.getUid());
                                                                    map.put("p1pt", "0");
                                                                    map.put("p1c", "");
                                                                    map.put("pt1", "0");
                                                                    map.put("tmstat", "1");

                                                                    // Opponent fields; for an open match p2 and p2id are
                                                                    // empty strings.
                                                                    map.put("p2", cnname);
                                                                    map.put("p2id", cuid);
                                                                    map.put("p2pt", "0");
                                                                    map.put("p2c", "");
                                                                    map.put("pt2", "0");
                                                                    map.put("end", "0");

                                                                    map.put("dur", dur.getText().toString());
                                                                    // Child named after the creator's uid with value
                                                                    // "1", the marker the own-entries query selects on.
                                                                    map.put(fuser.getUid(), "1");

                                                                    pick = FirebaseDatabase.getInstance().getReference("Pick");
                                                                    // Key is the yyyyMMddHHmmss timestamp followed by
                                                                    // the auth phone number, also stored as pid.
                                                                    pick.child("ent").child(rid + fuser.getPhoneNumber()).setValue(map);

                                                                    // Pending Cashf request: co is the bet and det the
                                                                    // prize1 text; the id puts "bpick" between timestamp
                                                                    // and phone.
                                                                    HashMap<String, String> hash2map = new HashMap<>();

                                                                    hash2map.put("acct", "");
                                                                    hash2map.put("add", "");
                                                                    hash2map.put("agnt", "");
                                                                    hash2map.put("bal", "");
                                                                    hash2map.put("ci", "0");
                                                                    hash2map.put("co", userH.getSidwin());
                                                                    hash2map.put("date", currDate);
                                                                    hash2map.put("det", prize1.getText().toString());
                                                                    hash2map.put("did", dateID);
                                                                    hash2map.put("fref", "");
                                                                    hash2map.put("frefs", "");
                                                                    hash2map.put("loc", "Sys");
                                                                    hash2map.put("msg", currDate + "; " + crrntime);
                                                                    hash2map.put("name", "");
                                                                    hash2map.put("netco", "");
                                                                    hash2map.put("num", "");
                                                                    hash2map.put("resp", "Processing");
                                                                    hash2map.put("rid", rid + "bpick" + fuser.getPhoneNumber());
                                                                    hash2map.put("s1", "");
                                                                    hash2map.put("s2", "");
                                                                    hash2map.put("stat", "pending");
                                                                    hash2map.put("time", crrntime);
                                                                    hash2map.put("tit", "Jack-en-poy");
                                                                    hash2map.put("type", "Bet");
                                                                    hash2map.put("url", "");
                                                                    hash2map.put("user", "");
                                                                    hash2map.put("userid", fuser.getUid());

                                                                    cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                    cashf.child("reqs").child(rid + "bpick" + fuser.getPhoneNumber()).setValue(hash2map);

                                                                    // sidwin goes back to "0" once the bet is recorded
                                                                    // in the entry and the request.
                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");

                                                                    // Only for a challenge: the opponent gets spick "c"
                                                                    // and the entry id, and this user's addcom records
                                                                    // the opponent's uid.
                                                                    if (cuid != "") {
                                                                        users.child(cuid).child("spick").setValue("c");
                                                                        users.child(cuid).child("pick").setValue(rid + fuser.getPhoneNumber());
                                                                        users.child(fuser.getUid()).child("addcom").setValue(cuid);
                                                                    }
                                                                }

                                                            } else {
                                                                // No match entries yet, so there is nothing to count
                                                                // against the cap; the writes are the same as in the
                                                                // capped branch.
                                                                Calendar gcalendar = Calendar.getInstance();
                                                                SimpleDateFormat gdate = new SimpleDateFormat("MM.dd.yyyy");
                                                                SimpleDateFormat gtime = new SimpleDateFormat("hh:mm aa");
                                                                SimpleDateFormat gid = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                SimpleDateFormat did = new SimpleDateFormat("yyyyMMdd");

                                                                String dateID = did.format(gcalendar.getTime());
                                                                String currDate = gdate.format(gcalendar.getTime());
                                                                String crrntime = gtime.format(gcalendar.getTime());
                                                                String rid = gid.format(gcalendar.getTime());

                                                                HashMap<String, Object> tmap = new HashMap<>();
                                                                tmap.put("spick", "1");
                                                                tmap.put("pick", rid + fuser.getPhoneNumber());
                                                                users.child(fuser.getUid()).updateChildren(tmap);

                                                                HashMap<String, Object> map = new HashMap<>();
                                                                map.put("jepm", "n");
                                                                map.put("btname", "jep");
                                                                map.put("stat", jstat);
                                                                map.put("type", rad.getText().toString());
                                                                map.put("rt", rtc.getText().toString());
                                                                map.put("bet", userH.getSidwin());
                                                                map.put("fbet", userH.getSidwin());
                                                                map.put("prize", prize1.getText().toString());
                                                                map.put("fee", fee.getText().toString());
                                                                map.put("tmr", ttmr.getText().toString());
                                                                map.put("pid", rid + fuser.getPhoneNumber());

                                                                map.put("p1", userH.getAka());
                                                                map.put("p1id", fuser.getUid());
                                                                map.put("p1pt", "0");
                                                                map.put("p1c", "");
                                                                map.put("pt1", "0");
                                                                map.put("tmstat", "1");

                                                                map.put("p2", cnname);
                                                                map.put("p2id", cuid);
                                                                map.put("p2pt", "0");
                                                                map.put("p2c", "");
                                                                map.put("pt2", "0");
                                                                map.put("end", "0");

                                                                map.put("dur", dur.getText().toString());
                                                                map.put(fuser.getUid(), "1");

                                                                pick = FirebaseDatabase.getInstance().getReference("Pick");
                                                                pick.child("ent").child(rid + fuser.getPhoneNumber()).setValue(map);

                                                                HashMap<String, String> hash2map = new HashMap<>();

                                                                hash2map.put("acct", "");
                                                                hash2map.put("add", "");
                                                                hash2map.put("agnt", "");
                                                                hash2map.put("bal", "");
                                                                hash2map.put("ci", "0");
                                                                hash2map.put("co", userH.getSidwin());
                                                                hash2map.put("date", currDate);
                                                                hash2map.put("det", prize1.getText().toString());
                                                                hash2map.put("did", dateID);
                                                                hash2map.put("fref", "");
                                                                hash2map.put("frefs", "");
                                                                hash2map.put("loc", "Sys");
                                                                hash2map.put("msg", currDate + "; " + crrntime);
                                                                hash2map.put("name", "");
                                                                hash2map.put("netco", "");
                                                                hash2map.put("num", "");
                                                                hash2map.put("resp", "Processing");
                                                                hash2map.put("rid", rid + "bpick" + fuser.getPhoneNumber());
                                                                hash2map.put("s1", "");
                                                                hash2map.put("s2", "");
                                                                hash2map.put("stat", "pending");
                                                                hash2map.put("time", crrntime);
                                                                hash2map.put("tit", "Jack-en-poy");
                                                                hash2map.put("type", "Bet");
                                                                hash2map.put("url", "");
                                                                hash2map.put("user", "");
                                                                hash2map.put("userid", fuser.getUid());

                                                                cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                cashf.child("reqs").child(rid + "bpick" + fuser.getPhoneNumber()).setValue(hash2map);

                                                                users.child(fuser.getUid()).child("sidwin").setValue("0");

                                                                if (cuid != "") {
                                                                    users.child(cuid).child("spick").setValue("c");
                                                                    users.child(cuid).child("pick").setValue(rid + fuser.getPhoneNumber());
                                                                    users.child(fuser.getUid()).child("addcom").setValue(cuid);
                                                                }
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

                                    } else {
                                        // Pending payment: flags reset and the request refused
                                        // with a toast.
                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                        users.child(fuser.getUid()).child("evtb").setValue("0");

                                        Toast.makeText(getContext(), "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                }
                            });

                        } else {

                            // Timeout: all request flags are reset so the screens unlock, then
                            // NoCon starts in a new task that clears the current one.
                            users.child(fuser.getUid()).child("stat").setValue("0");
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                            users.child(fuser.getUid()).child("evtb").setValue("0");

                            Intent gorap = new Intent(getContext(), NoCon.class);
                            gorap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(gorap);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        }.start();
    }
    /**
     * Thirty-second countdown for a raffle request. While it ticks srtTmr is true so the tap
     * listener can cancel it through TimerR; if it finishes instead, the flags are reset and NoCon
     * starts, the same timeout handling as CTimer.
     */
    private void CTimer1() {
        // Reset so a restarted countdown gets the full 30000 ms.
        Tmr = Tm;
        cdt = new CountDownTimer(Tmr, 1000) {
            @Override
            public void onTick(long l) {
                // srtTmr is set on every tick, so it reads true for as long as the countdown runs.
                Tmr = l;

                srtTmr = true;
            }

            @Override
            public void onFinish() {
                // Cleared first so a tap change arriving now does not call cancel on a finished
                // countdown.
                srtTmr = false;

                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");

                Intent gorap = new Intent(getContext(), NoCon.class);
                gorap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(gorap);

            }
        }.start();
    }
    /**
     * Cancels the running raffle countdown. It relies on cdt being set, which holds whenever
     * srtTmr is true, because only CTimer1's ticks set srtTmr.
     */
    private void TimerR() {
        cdt.cancel();

        srtTmr = false;
    }

    /**
     * Chains a date picker and a time picker on one Calendar, starting from now. After both are
     * chosen, bdate gets the readable "MMM-dd-yyyy (EEE); hh:mm aa" text and ddate the sortable
     * yyyyMMddHHmm form that the ddatea watcher compares as a number. Cancelling either picker
     * leaves both unchanged.
     */
    private void dateTime(Button bdate) {
        Calendar calender = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Month is 0-based in both DatePicker and Calendar, so the value passes through
                // unchanged.
                calender.set(Calendar.YEAR, year);
                calender.set(Calendar.MONTH, month);
                calender.set(Calendar.DAY_OF_MONTH, day);

                TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        // HOUR_OF_DAY takes the 0 to 23 value the picker reports even on the
                        // 12-hour dial; seconds keep their current value, but neither format
                        // prints them.
                        calender.set(Calendar.HOUR_OF_DAY, hour);
                        calender.set(Calendar.MINUTE, min);

                        SimpleDateFormat sdate = new SimpleDateFormat("MMM-dd-yyyy (EEE); hh:mm aa");
                        SimpleDateFormat sdate1 = new SimpleDateFormat("yyyyMMddHHmm");

                        // Setting bdate fires the bdate watcher, which may enable ENTER.
                        bdate.setText(sdate.format(calender.getTime()));
                        ddate.setText(sdate1.format(calender.getTime()));
                    }
                };

                // false selects the 12-hour dial; the picker opens at the calendar's current time.
                TimePickerDialog tpick = new TimePickerDialog(getContext(), time, calender.get(Calendar.HOUR_OF_DAY), calender.get(Calendar.MINUTE), false);
                tpick.show();

            }
        };

        DatePickerDialog dpick = new DatePickerDialog(getContext(), date, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DATE));
        dpick.show();

    }
}
