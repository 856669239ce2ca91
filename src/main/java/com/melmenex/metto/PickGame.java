/*
 * Runs one player's side of a two-player rock-paper-scissors match held in a Firebase entry under
 * Pick/ent. onCreate reads the user record once to get the entry id. It then listens to that entry
 * and redraws the screen from its stat and tmstat fields, taking the P1 or P2 branch by matching
 * the uid with p1id or p2id. Picks are written as p1c or p2c and round results as pt1 and pt2; the
 * device whose player reaches rt writes payout and fee requests under Cashf/reqs. CountDownTimer
 * helpers run each phase's countdown and share running flags and remaining-time fields with the
 * listener, which cancels and restarts them.
 */
package com.melmenex.metto;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * Each change to the entry rebuilds the visible state from the full snapshot, so views double as
 * state holders. The listener and timers read back text such as ptap's "0" or "1", or the
 * countdown digits in rtmr and tmr, to decide what to do next. Code in the callbacks must
 * therefore tolerate being run again with the same data.
 */
public class PickGame extends AppCompatActivity{
    /**
     * Cancel window for CTimer in milliseconds: 6000 ms with one-second ticks. When it runs out,
     * the user's stat goes back to "0" and the tap value decides whether a cancel request is
     * filed.
     */
    private static final long cancelWindowMillis = 6000;
    /**
     * Milliseconds left in the cancel window. CTimer resets it to the full window before each
     * start, and each tick overwrites it with the time remaining.
     */
    private long cancelRemainingMillis = cancelWindowMillis;
    private CountDownTimer cancelTimer;
    /**
     * Text views looked up in onCreate. Several carry state as well as display: ptap reads "0"
     * until the round's pick sound has played and then "1". The TextWatchers in the pick
     * countdowns react to the digits written into rtmr and tmr.
     */
    TextView msg,coinamt,pt,rt,opt,oprt,cash,bet,prize,tc,op,smsg,wt,rtmr,rmsg,
            htmr,tmr,optmr,net,ptmsg,opmsg,type,ptap;
    /**
     * Image views toggled by the entry listener. blast and oblast stay GONE from onCreate until
     * the finished phase shows a win for this player.
     */
    ImageView ocr,ocp,ocs,cr,cp,cs,cor,cop,cos,blast,oblast;
    FirebaseUser fuser;
    /**
     * References to the Users, Pick, Cashf and Mstat roots. users and cashf are reassigned inside
     * callbacks to fresh references to the same paths, so the listener removals in onDestroy still
     * address the same locations.
     */
    DatabaseReference users,pick,cashf,mstat;
    /**
     * Persistent listeners kept so onDestroy can detach them. entListener stays null until the
     * one-time user read returns and attaches it.
     */
    private ValueEventListener deviceListener, balListener, cashfListener, entListener;
    /**
     * Sound players created once in onCreate and released together in onDestroy. music is set to
     * loop in the opponent-found phase, and the pick countdowns set timerc to loop on every tick.
     */
    MediaPlayer timerc, timeup, beep, rockm, paperm, scissorsm, music, countdown, nopt, tie, pnt, win, lose;
    ProgressBar pB;
    Button btn;
    private CountDownTimer countdownTimer;
    /**
     * sbet and sprize are copied from each complete snapshot so that CTimer can put them into its
     * cancel request. spid is the entry id used by the timers' follow-up reads and by onDestroy.
     * deviceid is this device's ANDROID_ID.
     */
    String sbet,sprize,spid,deviceid;
    /**
     * Milliseconds left on countdownTimer. startTimer and startTimerOp both write it because both
     * store their timer in countdownTimer.
     */
    private long countdownMillis;
    LinearLayout r,p,sc;
    FrameLayout pbh;
    TextView tcor,tcop,tcos;
    /**
     * A flag is set to true in its timer's onTick and cleared by the matching reset method. The
     * listener tests the flag before calling that reset. This matters because CountDownTimer
     * delivers its first tick through a Handler message after start() returns, so by the time a
     * flag is true the timer field it guards has already been assigned.
     */
    private boolean countdownRunning,pickTimerRunning,readyTimerRunning,pickTimerFallbackRunning,
            pickTimerPlayer2Running,syncTimerRunning,resultTimerRunning,spareTimerRunning,opCountdownRunning,
            autoTimerRunning;
    /**
     * Ready countdown length. 3000 ms at one-second ticks, with Timer1's plus-one display, reads
     * Ready in 3, 2, 1.
     */
    private static final long readyCountdownMillis = 3000;
    /**
     * Sync phase wait in milliseconds, used by Timer3 and restored by Timer3R.
     */
    private static final long syncWaitMillis = 2000;
    /**
     * Result phase length in milliseconds for Timer4, restored by Timer4R.
     */
    private static final long resultWaitMillis = 1500;
    private static final long spareCountdownMillis = 3000;
    /**
     * Timer fields. Timer2 and TimerA2 both store into pickTimer. Timer3 stores into readyTimer,
     * as Timer1 does. Timer1R and Timer3R therefore cancel whichever timer was stored there most
     * recently.
     */
    private CountDownTimer pickTimer,pickTimerPlayer2,readyTimer,pickTimerFallback,resultTimer;

    /**
     * Remaining-time fields, reset to their constants when the matching timer starts and again by
     * the matching reset method.
     */
    private long readyRemainingMillis = readyCountdownMillis;
    private long syncRemainingMillis = syncWaitMillis;
    private long resultRemainingMillis = resultWaitMillis;
    private long spareRemainingMillis = spareCountdownMillis;
    /**
     * Milliseconds left on the current pick countdown. Written by whichever of Timer2, Timer2p2
     * and TimerA2 is ticking; TimerA2R resets it to start.
     */
    private long pickRemainingMillis;
    private long pickRemainingMillisP2;
    /**
     * Pick window in milliseconds, parsed from the entry's tmr on each complete snapshot and used
     * as the duration of every pick and reply countdown. Because it is static, it is shared by all
     * instances of the activity in the process. Example: tmr "10000" gives ten-second countdowns.
     */
    private static long start;
    double ubal;

    /**
     * Binds the views and sound players, starts three independent listeners (device, balance,
     * Cashf query), then reads the user record once and attaches the entry listener that drives
     * the game. Everything after that happens in callbacks on the main thread; onCreate itself
     * only wires things up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_game);

        // Views are looked up before any listener is attached, so callbacks that fire with the
        // first data find these fields set.
        r=findViewById(R.id.r);
        p=findViewById(R.id.p);
        sc=findViewById(R.id.s);
        btn=findViewById(R.id.btn);
        op=findViewById(R.id.op);
        prize=findViewById(R.id.prize);
        bet=findViewById(R.id.bet);
        tmr=findViewById(R.id.tmr);
        optmr=findViewById(R.id.optmr);
        opt=findViewById(R.id.opt);
        oprt=findViewById(R.id.oprt);
        pt=findViewById(R.id.pt);
        rt=findViewById(R.id.rt);
        ocp=findViewById(R.id.ocp);
        ocr=findViewById(R.id.ocr);
        ocs=findViewById(R.id.ocs);
        cp=findViewById(R.id.cp);
        cs=findViewById(R.id.cs);
        cr=findViewById(R.id.cr);
        cor=findViewById(R.id.cor);
        cop=findViewById(R.id.cop);
        cos=findViewById(R.id.cos);
        tcor=findViewById(R.id.tcor);
        tcop=findViewById(R.id.tcop);
        tcos=findViewById(R.id.tcos);
        cash=findViewById(R.id.cash);
        msg=findViewById(R.id.msg);
        tc=findViewById(R.id.tc);
        ptmsg=findViewById(R.id.ptmsg);
        opmsg=findViewById(R.id.opmsg);
        net=findViewById(R.id.net);
        htmr=findViewById(R.id.htmr);
        smsg=findViewById(R.id.smsg);
        wt=findViewById(R.id.wt);
        rtmr=findViewById(R.id.rtmr);
        rmsg=findViewById(R.id.rmsg);
        type=findViewById(R.id.type);
        pbh=findViewById(R.id.pbh);
        pB=findViewById(R.id.progressBar1);
        ptap=findViewById(R.id.ptap);
        coinamt=findViewById(R.id.coinamt);
        blast=findViewById(R.id.blast);
        oblast=findViewById(R.id.oblast);
        // Hidden here; the finished phase makes them visible only when it reports a win for this
        // player.
        blast.setVisibility(View.GONE);
        oblast.setVisibility(View.GONE);

        // A signed-in user is a precondition: getUid is called on this value throughout with no
        // null check.
        fuser= FirebaseAuth.getInstance().getCurrentUser();
        // Top-level paths used below. Pick holds the ent entries and the reqs cancel requests,
        // Cashf holds the money requests under reqs, Mstat holds the agntl setting, and Users
        // holds each player's record.
        users= FirebaseDatabase.getInstance().getReference("Users");
        cashf= FirebaseDatabase.getInstance().getReference("Cashf");
        pick= FirebaseDatabase.getInstance().getReference("Pick");
        mstat= FirebaseDatabase.getInstance().getReference("Mstat");

        // Per-device id, compared with the device value stored on the user record to detect a
        // sign-in elsewhere.
        deviceid= Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Fires when attached and on every change of the stored device id. Any value other than
        // this device's id signs the user out and restarts at StartActivity with NEW_TASK and
        // CLEAR_TASK, so back navigation cannot return to this match.
        deviceListener = users.child(fuser.getUid()).child("device").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String othdev=snapshot.getValue(String.class);
                // contentEquals compares the whole text, so any difference, including letter case,
                // counts as another device.
                if(!othdev.contentEquals(deviceid)){
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(PickGame.this, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            // Database errors are ignored here and in the other empty onCancelled methods; the
            // screen keeps whatever it last showed.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });


        // Resets evtb to "0" each time this screen is created, before any game data is read.
        users.child(fuser.getUid()).child("evtb").setValue("0");

        wt.setVisibility(View.GONE);

        // One MediaPlayer per sound, created once so repeated starts reuse the same player. All
        // thirteen are released in onDestroy.
        beep = MediaPlayer.create(this, R.raw.beep2);
        rockm = MediaPlayer.create(this, R.raw.rock);
        paperm = MediaPlayer.create(this, R.raw.paper);
        scissorsm = MediaPlayer.create(this, R.raw.scissors);
        music = MediaPlayer.create(this, R.raw.music);
        countdown = MediaPlayer.create(this, R.raw.countdown);
        nopt = MediaPlayer.create(this, R.raw.nopt);
        tie = MediaPlayer.create(this, R.raw.tie);
        pnt = MediaPlayer.create(this, R.raw.pt);
        win = MediaPlayer.create(this, R.raw.win);
        lose = MediaPlayer.create(this, R.raw.lose);
        timeup = MediaPlayer.create(this, R.raw.timeup);
        timerc = MediaPlayer.create(this, R.raw.timer);

        // Hidden until the finished phase shows this player's prize.
        coinamt.setVisibility(View.GONE);

        // Shows the balance whenever it changes, with grouping and two decimals, e.g. "1500"
        // becomes "1,500.00". The value must be numeric text, because both the formatter and the
        // parse below call Double.parseDouble on it.
        balListener = users.child(fuser.getUid()).child("bal").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String balance=snapshot.getValue(String.class);
                cash.setText(formatPhpAmount(balance));
                // Keeps the numeric balance in ubal alongside the formatted text.
                ubal= Double.parseDouble(snapshot.getValue(String.class));

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // Watches direct children of Cashf whose value at the child named by this uid sorts from
        // "p" to "pco" inclusive, in string order. "p" itself, "pc" and "pco" are inside that
        // range, and "pd" is outside it. The same query must be rebuilt in onDestroy to remove the
        // listener.
        cashfListener = cashf.orderByChild(fuser.getUid()).startAt("p").endAt("pco").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // pB visibility follows the query: at least one match makes it visible, none hides
                // it.
                if(snapshot.exists()){
                    pB.setVisibility(View.VISIBLE);
                }else{
                    pB.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        //User checker start
        users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // One-time read of the user record. Its pick field names the entry under Pick/ent
                // that this screen follows for its whole life; later changes to pick are not
                // picked up here.
                UserModel userM=snapshot.getValue(UserModel.class);
                // Stored before the entry listener is attached, so the timers' follow-up reads and
                // onDestroy address the same entry as the listener.
                spid=userM.getPick();
                //Ent checker start
                entListener = pick.child("ent").child(userM.getPick()).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // An entry with 24 or more children is treated as complete and played. One
                        // with fewer is deleted further down, and a missing entry falls to the
                        // not-available branch. Only the count is checked, not which fields are
                        // present.
                        if (snapshot.exists() && snapshot.getChildrenCount() >= 24) {
                            // Marks the user's act as "jep" on each complete snapshot; both leave
                            // paths set it to "main1".
                            users.child(fuser.getUid()).child("act").setValue("jep");
                            // Maps the snapshot into PickModel. Its getters return strings, which
                            // the code compares with contentEquals and parses only where a number
                            // is needed.
                            PickModel pickM = snapshot.getValue(PickModel.class);
                            sprize = pickM.getPrize();
                            sbet = pickM.getBet();

                            // The type decides both the label and the pick-phase behaviour: "m" is
                            // MANUAL, "s" HYBRID and "a" AUTO. Any other value leaves the label
                            // unchanged and matches none of the pick-phase branches.
                            if (pickM.getType().contentEquals("m")) {
                                type.setTextColor(Color.parseColor("#212121"));
                                type.setText("MANUAL");
                            } else if (pickM.getType().contentEquals("s")) {
                                type.setTextColor(Color.parseColor("#BDBDBD"));
                                type.setText("HYBRID");
                            } else if (pickM.getType().contentEquals("a")) {
                                type.setTextColor(Color.parseColor("#FFFFFFFF"));
                                type.setText("AUTO");
                            }

                            // Prize keeps two decimals and bet is shown as a whole number. For
                            // example, prize "190" shows Php 190.00 and bet "100" shows Php 100.
                            prize.setText("Php " + formatPhpAmount(pickM.getPrize()));
                            bet.setText("Php " + formatPhpWhole(pickM.getBet()));

                            // Refreshed on each complete snapshot, before any timer below is
                            // started, so every countdown uses the entry's current tmr. A
                            // non-numeric tmr throws here.
                            start = Long.parseLong(pickM.getTmr());
                            // The net gain shown in brackets is prize minus bet. Prize "190" and
                            // bet "100" give 90.0, which String.valueOf turns into "90.0" and the
                            // formatter into "(Php 90.00)".
                            double calnet = Double.parseDouble(pickM.getPrize()) - Double.parseDouble(pickM.getBet());
                            net.setText("(Php " + formatPhpAmount(String.valueOf(calnet)) + ")");


                            //Start of P1
                            if (fuser.getUid().contentEquals(pickM.getP1id())) {
                                // P1's view: own score from p1pt and the opponent's from p2pt,
                                // each shown against rt, e.g. rt "3" gives " / 3". The scores are
                                // shown exactly as stored, not formatted.
                                pt.setText(pickM.getP1pt());
                                rt.setText(" / " + formatPhpWhole(pickM.getRt()));
                                opt.setText(pickM.getP2pt());
                                oprt.setText(" / " + formatPhpWhole(pickM.getRt()));
                                // The opponent's name is set only once p2 is non-empty. capFirst
                                // needs at least one non-space character because it takes the
                                // first letter of each word.
                                if (!pickM.getP2().isEmpty()) {
                                    op.setText(capFirst(pickM.getP2()));
                                }

                                //Stat start
                                if (pickM.getStat().startsWith("0")) {
                                    // Waiting phase, matched by any stat that begins with "0". The
                                    // opponent's score and all pick controls stay hidden, and the
                                    // only action offered is cancel. The P2 branch has no case for
                                    // this phase.
                                    opt.setVisibility(View.INVISIBLE);
                                    oprt.setVisibility(View.INVISIBLE);
                                    r.setVisibility(View.INVISIBLE);
                                    p.setVisibility(View.INVISIBLE);
                                    sc.setVisibility(View.INVISIBLE);
                                    cr.setVisibility(View.INVISIBLE);
                                    cp.setVisibility(View.INVISIBLE);
                                    cs.setVisibility(View.INVISIBLE);

                                    // The waiting views become visible. smsg warns that cancelling
                                    // ends once an opponent appears, which matches the stat "1"
                                    // branch blanking and disabling this button.
                                    pbh.setVisibility(View.VISIBLE);
                                    wt.setVisibility(View.VISIBLE);

                                    smsg.setText("Once opponent appears, you can no longer cancel the match.");
                                    btn.setText("cancel");
                                    // Replaced on each snapshot in this phase. A View holds a
                                    // single OnClickListener, so only the latest one runs.
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The button is disabled first so a second tap cannot
                                            // start a second CTimer. The cancel writes go to the
                                            // user record, not the entry: tap becomes "xpick" and
                                            // stat "1". CTimer decides after six seconds whether a
                                            // cancel request is filed.
                                            btn.setEnabled(false);
                                            CTimer();

                                            btn.setText("canceling...");
                                            users.child(fuser.getUid()).child("tap").setValue("xpick");
                                            users.child(fuser.getUid()).child("stat").setValue("1");
                                        }
                                    });

                                } else if (pickM.getStat().contentEquals("1")) {
                                    // Opponent-found phase for P1: the beep plays, music loops,
                                    // pick controls stay hidden and the button is blanked and
                                    // disabled. Since the listener reruns on each write, these
                                    // calls repeat if the entry changes while stat is still "1".
                                    beep.start();
                                    music.setLooping(true);
                                    music.start();
                                    wt.setVisibility(View.GONE);
                                    pbh.setVisibility(View.INVISIBLE);
                                    opt.setVisibility(View.VISIBLE);
                                    oprt.setVisibility(View.VISIBLE);
                                    smsg.setText("You have an opponent! Get ready!");
                                    r.setVisibility(View.INVISIBLE);
                                    p.setVisibility(View.INVISIBLE);
                                    sc.setVisibility(View.INVISIBLE);
                                    btn.setEnabled(false);
                                    btn.setText("");
                                    // P1 moves the entry to stat "2" six seconds after seeing stat
                                    // "1". P2 can write the same value sooner with START, so
                                    // whichever write lands first starts play. The Handler is
                                    // created on the main thread and uses its looper.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            pick.child("ent").child(pickM.getPid()).child("stat").setValue("2");
                                        }
                                    }, 6000);

                                } else if (pickM.getStat().contentEquals("2")) {
                                    // Playing phase. Before any round phase is handled, the
                                    // listener checks whether this player's total has reached rt.
                                    // If it has, it settles the match and runs no tmstat branch
                                    // for this snapshot.
                                    smsg.setText("");

                                    // This is string equality, so p1pt and rt must be stored in
                                    // the same form: "3" equals "3" but not "3.0".
                                    if (pickM.getP1pt().contentEquals(pickM.getRt())) {
                                        // Reads the end flag once and settles only while it is
                                        // "0". Setting it to "1" before writing anything keeps
                                        // later snapshots of the same entry, which keep arriving
                                        // while stat is still "2", from writing the payout again.
                                        pick.child("ent").child(pickM.getPid()).child("end").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot snapshot) {
                                                // If the end node is missing, this snapshot writes
                                                // no settlement and changes no phase.
                                                if(snapshot.exists()) {
                                                    String endchk = snapshot.getValue(String.class);
                                                    if (endchk.contentEquals("0")) {

                                                        pick.child("ent").child(pickM.getPid()).child("end").setValue("1");

                                                        // One Calendar instant feeds four formats: an
                                                        // MM.dd.yyyy date, an hh:mm aa time, a 14-digit
                                                        // yyyyMMddHHmmss id and an 8-digit yyyyMMdd day id.
                                                        // All use the device's default time zone and locale.
                                                        Calendar c = Calendar.getInstance();
                                                        SimpleDateFormat dateformat = new SimpleDateFormat("MM.dd.yyyy");
                                                        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");
                                                        SimpleDateFormat idformat = new SimpleDateFormat("yyyyMMddHHmmss");
                                                        SimpleDateFormat did = new SimpleDateFormat("yyyyMMdd");
                                                        String iddid = did.format(c.getTime());
                                                        String date = dateformat.format(c.getTime());
                                                        String time = timeformat.format(c.getTime());
                                                        String id = idformat.format(c.getTime());
                                                        // Win payout request for this player. ci carries the
                                                        // full prize and co is "0"; stat is pending, resp is
                                                        // Processing and userid is this uid. The map also
                                                        // stores this uid as a key with the value "p".
                                                        HashMap<String, Object> wcashmap = new HashMap<>();
                                                        wcashmap.put("acct", "");
                                                        wcashmap.put("add", "");
                                                        wcashmap.put("agnt", "");
                                                        wcashmap.put("bal", "");
                                                        wcashmap.put("ci", pickM.getPrize());
                                                        wcashmap.put("co", "0");
                                                        wcashmap.put("date", date);
                                                        wcashmap.put("det", pickM.getPrize());
                                                        wcashmap.put("did", iddid);
                                                        wcashmap.put("fref", "");
                                                        wcashmap.put("frefs", "");
                                                        wcashmap.put("loc", "Sys");
                                                        wcashmap.put("msg", date + "; " + time);
                                                        wcashmap.put("name", "");
                                                        wcashmap.put("netco", "");
                                                        wcashmap.put("num", "");
                                                        wcashmap.put("resp", "Processing");
                                                        // The rid field repeats the key under which the
                                                        // record is stored below, so the record can be found
                                                        // from either.
                                                        wcashmap.put("rid", id + "wpick" + fuser.getPhoneNumber());
                                                        wcashmap.put("s1", "");
                                                        wcashmap.put("s2", "");
                                                        wcashmap.put("stat", "pending");
                                                        wcashmap.put("time", time);
                                                        wcashmap.put("tit", "Jack-en-poy");
                                                        wcashmap.put("type", "Win");
                                                        wcashmap.put("url", "");
                                                        wcashmap.put("user", "");
                                                        wcashmap.put("userid", fuser.getUid());
                                                        wcashmap.put(fuser.getUid(), "p");
                                                        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                        // Written under Cashf/reqs. The key is the 14-digit
                                                        // id, the tag wpick and the phone number. The fee
                                                        // records use other tags, so all requests from the
                                                        // same second get different keys.
                                                        cashf.child("reqs").child(id + "wpick" + fuser.getPhoneNumber()).setValue(wcashmap);

                                                        // Reads P1's record and, inside that callback, P2's,
                                                        // so both users are available before the fee is
                                                        // split. These reads complete after the stat and
                                                        // fbet writes at the end of this block have already
                                                        // been issued.
                                                        users.child(pickM.getP1id()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot snapshot) {
                                                                // userP1 is captured by the inner callback and used
                                                                // together with userP2 in the case analysis.
                                                                UserModel userP1 = snapshot.getValue(UserModel.class);
                                                                users.child(pickM.getP2id()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                        UserModel userP2 = snapshot.getValue(UserModel.class);
                                                                        // agntf is stored as text and parsed as an int for
                                                                        // the countdown below. A non-integer value throws
                                                                        // here, before any fee record is written.
                                                                        int agntfp1 = Integer.parseInt(userP1.getAgntf());
                                                                        int agntfp2 = Integer.parseInt(userP2.getAgntf());
                                                                        // In the agent cases, each party gets half the fee,
                                                                        // formatted without grouping. Fee "10" gives 5.0 and
                                                                        // cred "5.00"; fee "7" gives 3.5 and cred "3.50".
                                                                        double iniprize = Double.parseDouble(pickM.getFee()) / 2;
                                                                        String cred = formatPhpRaw(String.valueOf(iniprize));

                                                                        // Four cases, by which players have a non-empty
                                                                        // agnt: none, only P1, only P2, or both. With none,
                                                                        // the whole fee goes to the fixed sysadmin userid in
                                                                        // a single record.
                                                                        if (userP1.getAgnt().isEmpty() && userP2.getAgnt().isEmpty()) {

                                                                            // Fee record for the no-agent case. ci is the full
                                                                            // fee rather than cred, det is the prize, and the
                                                                            // map also stores the sysadmin userid as a key with
                                                                            // the value "p". The fpick tag keeps its key apart
                                                                            // from the win record written in the same second.
                                                                            HashMap<String, Object> creditsadminmap = new HashMap<>();
                                                                            creditsadminmap.put("acct", "");
                                                                            creditsadminmap.put("add", "");
                                                                            creditsadminmap.put("agnt", "");
                                                                            creditsadminmap.put("bal", "");
                                                                            creditsadminmap.put("ci", pickM.getFee());
                                                                            creditsadminmap.put("co", "0");
                                                                            creditsadminmap.put("date", date);
                                                                            creditsadminmap.put("det", pickM.getPrize());
                                                                            creditsadminmap.put("did", iddid);
                                                                            creditsadminmap.put("fref", "");
                                                                            creditsadminmap.put("frefs", "");
                                                                            creditsadminmap.put("loc", "Sys");
                                                                            creditsadminmap.put("msg", date + "; " + time);
                                                                            creditsadminmap.put("name", "");
                                                                            creditsadminmap.put("netco", "");
                                                                            creditsadminmap.put("num", "");
                                                                            creditsadminmap.put("resp", "Processing");
                                                                            creditsadminmap.put("rid", id + "fpick" + fuser.getPhoneNumber());
                                                                            creditsadminmap.put("s1", "");
                                                                            creditsadminmap.put("s2", "");
                                                                            creditsadminmap.put("stat", "pending");
                                                                            creditsadminmap.put("time", time);
                                                                            creditsadminmap.put("tit", "Pick");
                                                                            creditsadminmap.put("type", "Fee");
                                                                            creditsadminmap.put("url", "");
                                                                            creditsadminmap.put("user", "sysadmin");
                                                                            creditsadminmap.put("userid", "ADMIN_UID_PLACEHOLDER'");
                                                                            creditsadminmap.put("ADMIN_UID_PLACEHOLDER'", "p");
                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                            cashf.child("reqs").child(id + "fpick" + fuser.getPhoneNumber()).setValue(creditsadminmap);


                                                                        } else if (!userP1.getAgnt().isEmpty() && userP2.getAgnt().isEmpty()) {

                                                                            // Counter on P1's agent link. Above 1 it is
                                                                            // decremented and written back as text, e.g. "4"
                                                                            // becomes "3". At 1 or below, the Mstat agntl value
                                                                            // decides: "0" clears agnt and sets agntf to "0",
                                                                            // "1" keeps agntf at "1", and any other value
                                                                            // changes nothing.
                                                                            if (agntfp1 <= 1) {

                                                                                mstat.child("agntl").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                                        if (snapshot.getValue(String.class).contentEquals("0")) {
                                                                                            users.child(userP1.getUid()).child("agntf").setValue("0");
                                                                                            users.child(userP1.getUid()).child("agnt").setValue("");
                                                                                        } else if (snapshot.getValue(String.class).contentEquals("1")) {
                                                                                            users.child(userP1.getUid()).child("agntf").setValue("1");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                // Decrement path. agntfp1 was parsed before this
                                                                                // case began, so the new value is based on the
                                                                                // record as read in this settlement.
                                                                                users.child(userP1.getUid()).child("agntf").setValue(String.valueOf(agntfp1 - 1));
                                                                            }

                                                                            // Fresh reference to the same Cashf path; both
                                                                            // records below go under its reqs child.
                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");

                                                                            // First half of the fee, cred, goes to P1's agent as
                                                                            // userid. The record is titled with P1's aka and has
                                                                            // det set to the bet. The fpick1 tag keeps it apart
                                                                            // from the fpick2 record of the same instant.
                                                                            HashMap<String, Object> creditsadminmap = new HashMap<>();
                                                                            creditsadminmap.put("acct", "");
                                                                            creditsadminmap.put("add", "");
                                                                            creditsadminmap.put("agnt", "");
                                                                            creditsadminmap.put("bal", "");
                                                                            creditsadminmap.put("ci", cred);
                                                                            creditsadminmap.put("co", "0");
                                                                            creditsadminmap.put("date", date);
                                                                            creditsadminmap.put("det", pickM.getBet());
                                                                            creditsadminmap.put("did", iddid);
                                                                            creditsadminmap.put("fref", "");
                                                                            creditsadminmap.put("frefs", "");
                                                                            creditsadminmap.put("loc", "Sys");
                                                                            creditsadminmap.put("msg", date + "; " + time);
                                                                            creditsadminmap.put("name", "");
                                                                            creditsadminmap.put("netco", "");
                                                                            creditsadminmap.put("num", "");
                                                                            creditsadminmap.put("resp", "Processing");
                                                                            creditsadminmap.put("rid", id + "fpick1" + fuser.getPhoneNumber());
                                                                            creditsadminmap.put("s1", "");
                                                                            creditsadminmap.put("s2", "");
                                                                            creditsadminmap.put("stat", "pending");
                                                                            creditsadminmap.put("time", time);
                                                                            creditsadminmap.put("tit", userP1.getAka());
                                                                            creditsadminmap.put("type", "Jack-en-poy");
                                                                            creditsadminmap.put("url", "");
                                                                            creditsadminmap.put("user", "");
                                                                            creditsadminmap.put("userid", userP1.getAgnt());
                                                                            cashf.child("reqs").child(id + "fpick1" + fuser.getPhoneNumber()).setValue(creditsadminmap);

                                                                            // Second half, also cred, goes to the fixed sysadmin
                                                                            // userid with det set to the prize. The fpick2 tag
                                                                            // keeps its key distinct from fpick1 and from the
                                                                            // win record.
                                                                            HashMap<String, Object> creditadminmap = new HashMap<>();
                                                                            creditadminmap.put("acct", "");
                                                                            creditadminmap.put("add", "");
                                                                            creditadminmap.put("agnt", "");
                                                                            creditadminmap.put("bal", "");
                                                                            creditadminmap.put("ci", cred);
                                                                            creditadminmap.put("co", "0");
                                                                            creditadminmap.put("date", date);
                                                                            creditadminmap.put("det", pickM.getPrize());
                                                                            creditadminmap.put("did", iddid);
                                                                            creditadminmap.put("fref", "");
                                                                            creditadminmap.put("frefs", "");
                                                                            creditadminmap.put("loc", "Sys");
                                                                            creditadminmap.put("msg", date + "; " + time);
                                                                            creditadminmap.put("name", "");
                                                                            creditadminmap.put("netco", "");
                                                                            creditadminmap.put("num", "");
                                                                            creditadminmap.put("resp", "Processing");
                                                                            creditadminmap.put("rid", id + "fpick2" + fuser.getPhoneNumber());
                                                                            creditadminmap.put("s1", "");
                                                                            creditadminmap.put("s2", "");
                                                                            creditadminmap.put("stat", "pending");
                                                                            creditadminmap.put("time", time);
                                                                            creditadminmap.put("tit", "Pick");
                                                                            creditadminmap.put("type", "Fee");
                                                                            creditadminmap.put("url", "");
                                                                            creditadminmap.put("user", "sysadmin");
                                                                            creditadminmap.put("userid", "ADMIN_UID_PLACEHOLDER'");
                                                                            cashf.child("reqs").child(id + "fpick2" + fuser.getPhoneNumber()).setValue(creditadminmap);


                                                                        } else if (userP1.getAgnt().isEmpty() && !userP2.getAgnt().isEmpty()) {

                                                                            // Same counter rule as the P1-only case, applied to
                                                                            // P2's agntf and agnt.
                                                                            if (agntfp2 <= 1) {

                                                                                mstat.child("agntl").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                                        if (snapshot.getValue(String.class).contentEquals("0")) {
                                                                                            users.child(userP2.getUid()).child("agntf").setValue("0");
                                                                                            users.child(userP2.getUid()).child("agnt").setValue("");
                                                                                        } else if (snapshot.getValue(String.class).contentEquals("1")) {
                                                                                            users.child(userP2.getUid()).child("agntf").setValue("1");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                users.child(userP2.getUid()).child("agntf").setValue(String.valueOf(agntfp2 - 1));
                                                                            }

                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");

                                                                            // P2's agent receives the first half as userid,
                                                                            // titled with P2's aka. The record keeps the fpick1
                                                                            // tag used in every agent case, so only one agent
                                                                            // case's records exist per settlement.
                                                                            HashMap<String, Object> creditsadminmap = new HashMap<>();
                                                                            creditsadminmap.put("acct", "");
                                                                            creditsadminmap.put("add", "");
                                                                            creditsadminmap.put("agnt", "");
                                                                            creditsadminmap.put("bal", "");
                                                                            creditsadminmap.put("ci", cred);
                                                                            creditsadminmap.put("co", "0");
                                                                            creditsadminmap.put("date", date);
                                                                            creditsadminmap.put("det", pickM.getBet());
                                                                            creditsadminmap.put("did", iddid);
                                                                            creditsadminmap.put("fref", "");
                                                                            creditsadminmap.put("frefs", "");
                                                                            creditsadminmap.put("loc", "Sys");
                                                                            creditsadminmap.put("msg", date + "; " + time);
                                                                            creditsadminmap.put("name", "");
                                                                            creditsadminmap.put("netco", "");
                                                                            creditsadminmap.put("num", "");
                                                                            creditsadminmap.put("resp", "Processing");
                                                                            creditsadminmap.put("rid", id + "fpick1" + fuser.getPhoneNumber());
                                                                            creditsadminmap.put("s1", "");
                                                                            creditsadminmap.put("s2", "");
                                                                            creditsadminmap.put("stat", "pending");
                                                                            creditsadminmap.put("time", time);
                                                                            creditsadminmap.put("tit", userP2.getAka());
                                                                            creditsadminmap.put("type", "Jack-en-poy");
                                                                            creditsadminmap.put("url", "");
                                                                            creditsadminmap.put("user", "");
                                                                            creditsadminmap.put("userid", userP2.getAgnt());
                                                                            cashf.child("reqs").child(id + "fpick1" + fuser.getPhoneNumber()).setValue(creditsadminmap);

                                                                            // Sysadmin half for the P2-only case, the same shape
                                                                            // as the P1-only one: cred, det set to the prize,
                                                                            // tag fpick2.
                                                                            HashMap<String, Object> creditadminmap = new HashMap<>();
                                                                            creditadminmap.put("acct", "");
                                                                            creditadminmap.put("add", "");
                                                                            creditadminmap.put("agnt", "");
                                                                            creditadminmap.put("bal", "");
                                                                            creditadminmap.put("ci", cred);
                                                                            creditadminmap.put("co", "0");
                                                                            creditadminmap.put("date", date);
                                                                            creditadminmap.put("det", pickM.getPrize());
                                                                            creditadminmap.put("did", iddid);
                                                                            creditadminmap.put("fref", "");
                                                                            creditadminmap.put("frefs", "");
                                                                            creditadminmap.put("loc", "Sys");
                                                                            creditadminmap.put("msg", date + "; " + time);
                                                                            creditadminmap.put("name", "");
                                                                            creditadminmap.put("netco", "");
                                                                            creditadminmap.put("num", "");
                                                                            creditadminmap.put("resp", "Processing");
                                                                            creditadminmap.put("rid", id + "fpick2" + fuser.getPhoneNumber());
                                                                            creditadminmap.put("s1", "");
                                                                            creditadminmap.put("s2", "");
                                                                            creditadminmap.put("stat", "pending");
                                                                            creditadminmap.put("time", time);
                                                                            creditadminmap.put("tit", "Pick");
                                                                            creditadminmap.put("type", "Fee");
                                                                            creditadminmap.put("url", "");
                                                                            creditadminmap.put("user", "sysadmin");
                                                                            creditadminmap.put("userid", "ADMIN_UID_PLACEHOLDER'");
                                                                            cashf.child("reqs").child(id + "fpick2" + fuser.getPhoneNumber()).setValue(creditadminmap);


                                                                        } else if (!userP1.getAgnt().isEmpty() && !userP2.getAgnt().isEmpty()) {

                                                                            // Both players have agents. Each agent-link counter
                                                                            // advances independently, with its own agntl read
                                                                            // when it is at 1 or below. The fee is split between
                                                                            // the two agents, and no sysadmin record is written.
                                                                            if (agntfp1 <= 1) {

                                                                                mstat.child("agntl").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                                        if (snapshot.getValue(String.class).contentEquals("0")) {
                                                                                            users.child(userP1.getUid()).child("agntf").setValue("0");
                                                                                            users.child(userP1.getUid()).child("agnt").setValue("");
                                                                                        } else if (snapshot.getValue(String.class).contentEquals("1")) {
                                                                                            users.child(userP1.getUid()).child("agntf").setValue("1");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                users.child(userP1.getUid()).child("agntf").setValue(String.valueOf(agntfp1 - 1));
                                                                            }

                                                                            // P2's counter is handled after P1's with the same
                                                                            // rule. The two agntl reads are separate, so each
                                                                            // applies whatever agntl holds when its own read
                                                                            // returns.
                                                                            if (agntfp2 <= 1) {

                                                                                mstat.child("agntl").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                                        if (snapshot.getValue(String.class).contentEquals("0")) {
                                                                                            users.child(userP2.getUid()).child("agntf").setValue("0");
                                                                                            users.child(userP2.getUid()).child("agnt").setValue("");
                                                                                        } else if (snapshot.getValue(String.class).contentEquals("1")) {
                                                                                            users.child(userP2.getUid()).child("agntf").setValue("1");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                users.child(userP2.getUid()).child("agntf").setValue(String.valueOf(agntfp2 - 1));
                                                                            }

                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");

                                                                            // P1's agent receives cred under tag fpick1, titled
                                                                            // with P1's aka.
                                                                            HashMap<String, Object> creditsadminmap = new HashMap<>();
                                                                            creditsadminmap.put("acct", "");
                                                                            creditsadminmap.put("add", "");
                                                                            creditsadminmap.put("agnt", "");
                                                                            creditsadminmap.put("bal", "");
                                                                            creditsadminmap.put("ci", cred);
                                                                            creditsadminmap.put("co", "0");
                                                                            creditsadminmap.put("date", date);
                                                                            creditsadminmap.put("det", pickM.getBet());
                                                                            creditsadminmap.put("did", iddid);
                                                                            creditsadminmap.put("fref", "");
                                                                            creditsadminmap.put("frefs", "");
                                                                            creditsadminmap.put("loc", "Sys");
                                                                            creditsadminmap.put("msg", date + "; " + time);
                                                                            creditsadminmap.put("name", "");
                                                                            creditsadminmap.put("netco", "");
                                                                            creditsadminmap.put("num", "");
                                                                            creditsadminmap.put("resp", "Processing");
                                                                            creditsadminmap.put("rid", id + "fpick1" + fuser.getPhoneNumber());
                                                                            creditsadminmap.put("s1", "");
                                                                            creditsadminmap.put("s2", "");
                                                                            creditsadminmap.put("stat", "pending");
                                                                            creditsadminmap.put("time", time);
                                                                            creditsadminmap.put("tit", userP1.getAka());
                                                                            creditsadminmap.put("type", "Jack-en-poy");
                                                                            creditsadminmap.put("url", "");
                                                                            creditsadminmap.put("user", "");
                                                                            creditsadminmap.put("userid", userP1.getAgnt());
                                                                            cashf.child("reqs").child(id + "fpick1" + fuser.getPhoneNumber()).setValue(creditsadminmap);

                                                                            // P2's agent receives the other cred under tag
                                                                            // fpick2. In this case det is the bet in both
                                                                            // records, whereas the one-agent cases give the
                                                                            // sysadmin record the prize.
                                                                            HashMap<String, Object> creditadminmap = new HashMap<>();
                                                                            creditadminmap.put("acct", "");
                                                                            creditadminmap.put("add", "");
                                                                            creditadminmap.put("agnt", "");
                                                                            creditadminmap.put("bal", "");
                                                                            creditadminmap.put("ci", cred);
                                                                            creditadminmap.put("co", "0");
                                                                            creditadminmap.put("date", date);
                                                                            creditadminmap.put("det", pickM.getBet());
                                                                            creditadminmap.put("did", iddid);
                                                                            creditadminmap.put("fref", "");
                                                                            creditadminmap.put("frefs", "");
                                                                            creditadminmap.put("loc", "Sys");
                                                                            creditadminmap.put("msg", date + "; " + time);
                                                                            creditadminmap.put("name", "");
                                                                            creditadminmap.put("netco", "");
                                                                            creditadminmap.put("num", "");
                                                                            creditadminmap.put("resp", "Processing");
                                                                            creditadminmap.put("rid", id + "fpick2" + fuser.getPhoneNumber());
                                                                            creditadminmap.put("s1", "");
                                                                            creditadminmap.put("s2", "");
                                                                            creditadminmap.put("stat", "pending");
                                                                            creditadminmap.put("time", time);
                                                                            creditadminmap.put("tit", userP2.getAka());
                                                                            creditadminmap.put("type", "Jack-en-poy");
                                                                            creditadminmap.put("url", "");
                                                                            creditadminmap.put("user", "");
                                                                            creditadminmap.put("userid", userP2.getAgnt());
                                                                            cashf.child("reqs").child(id + "fpick2" + fuser.getPhoneNumber()).setValue(creditadminmap);

                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(DatabaseError error) {

                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError error) {

                                                            }
                                                        });

                                                        // Issued right after the settlement reads are
                                                        // started, without waiting for them. stat "3" moves
                                                        // both devices to the finished phase and fbet
                                                        // becomes "0"; the nested user reads and fee writes
                                                        // finish afterwards.
                                                        pick.child("ent").child(pickM.getPid()).child("stat").setValue("3");
                                                        pick.child("ent").child(pickM.getPid()).child("fbet").setValue("0");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError error) {

                                            }
                                        });

                                    } else if (pickM.getTmstat().contentEquals("1")) {
                                        // Round start. smsg is cleared because this phase can
                                        // follow a disconnect warning left by an earlier timer.
                                        smsg.setText("");
                                        // countdown is paused in the result phase. Starting it
                                        // again here resumes it for the new round.
                                        countdown.start();

                                        // Reopens the once-per-round gate for the pick sound.
                                        ptap.setText("0");

                                        // A new round is set up only while neither total equals
                                        // rt. Once either does, this branch leaves the screen as
                                        // it is, and the settlement check handles the snapshot
                                        // instead.
                                        if (!pickM.getP1pt().contentEquals(pickM.getRt()) && !pickM.getP2pt().contentEquals(pickM.getRt())) {
                                            // Stops a result timer left over from the previous
                                            // round before the ready countdown starts.
                                            if (resultTimerRunning) {
                                                Timer4R();
                                            }
                                            pbh.setVisibility(View.GONE);
                                            // Three-second ready countdown. Its onFinish checks
                                            // whether the entry is still at tmstat "1" to warn
                                            // about a lost connection.
                                            Timer1();
                                            rmsg.setVisibility(View.INVISIBLE);
                                            // Both picks are cleared in the entry at round start.
                                            // P2's client writes the same empty values, so the
                                            // duplicate writes agree.
                                            pick.child("ent").child(pickM.getPid()).child("p1c").setValue("");
                                            pick.child("ent").child(pickM.getPid()).child("p2c").setValue("");
                                            ptmsg.setText("");
                                            tc.setText("");
                                            ocr.setVisibility(View.INVISIBLE);
                                            ocp.setVisibility(View.INVISIBLE);
                                            ocs.setVisibility(View.INVISIBLE);
                                            cr.setVisibility(View.INVISIBLE);
                                            cp.setVisibility(View.INVISIBLE);
                                            cs.setVisibility(View.INVISIBLE);
                                            r.setVisibility(View.INVISIBLE);
                                            p.setVisibility(View.INVISIBLE);
                                            sc.setVisibility(View.INVISIBLE);
                                            btn.setEnabled(false);
                                            btn.setText("");
                                        }
                                    } else if (pickM.getTmstat().contentEquals("2")) {
                                        smsg.setText("");
                                        //READY
                                        if (readyTimerRunning) {
                                            // Any ready countdown still ticking is cancelled
                                            // first, so its text does not overlap the pick
                                            // countdown.
                                            Timer1R();
                                        }

                                        pbh.setVisibility(View.GONE);
                                        // Green ptmsg marks the pick phase. The result phase
                                        // switches it to grey, and an expired pick countdown
                                        // switches it to red.
                                        ptmsg.setTextColor(Color.parseColor("#41c300"));
                                        rmsg.setVisibility(View.VISIBLE);

                                        // Auto type: no pick controls are shown and this branch
                                        // writes no pick. TimerA2 only shows the countdown.
                                        if (pickM.getType().contentEquals("a")) {

                                            TimerA2();
                                            ptmsg.setText("Auto-pick");
                                            btn.setText("");
                                            btn.setEnabled(false);

                                        } else if (pickM.getType().contentEquals("s")) {

                                            // Hybrid type: P1 may pick by hand, and a countdown
                                            // runs while neither side has picked. A pick is
                                            // written to p1c, and the snapshot that write triggers
                                            // takes the already-picked branch.
                                            ptmsg.setText("Pick now!");

                                            // Controls show only while p1c is empty. Once it is
                                            // set, the next snapshot takes the else branch and
                                            // hides them.
                                            if (pickM.getP1c().isEmpty()) {
                                                r.setVisibility(View.VISIBLE);
                                                p.setVisibility(View.VISIBLE);
                                                sc.setVisibility(View.VISIBLE);
                                                btn.setText("random pick");
                                                btn.setEnabled(true);
                                                // Each control writes its own letter to p1c. The
                                                // following snapshot sees p1c non-empty and hides
                                                // the controls.
                                                r.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p1c").setValue("r");
                                                    }
                                                });
                                                p.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p1c").setValue("p");
                                                    }
                                                });
                                                sc.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p1c").setValue("s");
                                                    }
                                                });
                                                // Random pick. The six-slot array holds each letter
                                                // twice. Arrays.asList wraps that same array, so
                                                // shuffle reorders arr itself. P1 takes slot 1, and
                                                // each letter lands there with probability 2/6, one
                                                // third.
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String[] arr = {"r", "p", "s", "r", "p", "s"};
                                                        Collections.shuffle(Arrays.asList(arr));
                                                        pick.child("ent").child(pickM.getPid()).child("p1c").setValue(arr[1]);
                                                    }
                                                });

                                                // If the opponent has not picked either, Timer2
                                                // counts down from start. If the opponent already
                                                // has, only the messages change and no timer starts
                                                // here.
                                                if (pickM.getP2c().isEmpty()) {
                                                    Timer2();
                                                    rmsg.setText("Random both in ");
                                                } else {
                                                    rmsg.setText("Opponent's point in ");
                                                    opmsg.setText("Opponent picked!");
                                                }
                                            } else {
                                                // P1 has picked: the choice is shown and the
                                                // controls hidden, since the snapshot now carries
                                                // p1c.
                                                ptmsg.setText("");
                                                if (pickM.getP1c().contentEquals("r")) {
                                                    cr.setVisibility(View.VISIBLE);
                                                    tc.setText("ROCK");
                                                } else if (pickM.getP1c().contentEquals("p")) {
                                                    cp.setVisibility(View.VISIBLE);
                                                    tc.setText("PAPER");
                                                } else if (pickM.getP1c().contentEquals("s")) {
                                                    cs.setVisibility(View.VISIBLE);
                                                    tc.setText("SCISSORS");
                                                }
                                                r.setVisibility(View.INVISIBLE);
                                                p.setVisibility(View.INVISIBLE);
                                                sc.setVisibility(View.INVISIBLE);
                                                btn.setText("");
                                                btn.setEnabled(false);
                                                if (pickM.getP2c().isEmpty()) {
                                                    // Own pick in, opponent's still missing: rmsg now
                                                    // reads as this player's point, and any running
                                                    // countdown keeps going.
                                                    rmsg.setText("Your point in ");

                                                } else {
                                                    rmsg.setText("");
                                                    // Both picks are in: the hybrid countdown is
                                                    // cancelled, but only if it has ticked and set its
                                                    // flag.
                                                    if (pickTimerRunning) Timer2R();
                                                }
                                            }

                                        } else if (pickM.getType().contentEquals("m")) {
                                            // Manual type: no countdown runs while neither side
                                            // has picked. The clock starts only after the opponent
                                            // picks, when startTimer gives this player start
                                            // milliseconds to answer.
                                            ptmsg.setText("Pick now!");
                                            rmsg.setText("");
                                            rtmr.setText("");

                                            if (pickM.getP1c().isEmpty()) {
                                                r.setVisibility(View.VISIBLE);
                                                p.setVisibility(View.VISIBLE);
                                                sc.setVisibility(View.VISIBLE);
                                                // The controls are re-enabled explicitly because the
                                                // reply countdown's watcher and the already-picked
                                                // branch disable them.
                                                r.setEnabled(true);
                                                p.setEnabled(true);
                                                sc.setEnabled(true);
                                                btn.setText("random pick");
                                                btn.setEnabled(true);
                                                r.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p1c").setValue("r");
                                                    }
                                                });
                                                p.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p1c").setValue("p");
                                                    }
                                                });
                                                sc.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p1c").setValue("s");
                                                    }
                                                });
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String[] arr = {"r", "p", "s", "r", "p", "s"};
                                                        Collections.shuffle(Arrays.asList(arr));
                                                        pick.child("ent").child(pickM.getPid()).child("p1c").setValue(arr[1]);
                                                    }
                                                });

                                                // The opponent picked first: this player gets a
                                                // reply countdown on tmr and a notice.
                                                if (!pickM.getP2c().isEmpty()) {
                                                    startTimer();
                                                    opmsg.setText("Opponent picked!");
                                                }
                                            } else {
                                                ptmsg.setText("");
                                                if (pickM.getP1c().contentEquals("r")) {
                                                    cr.setVisibility(View.VISIBLE);
                                                    tc.setText("ROCK");
                                                } else if (pickM.getP1c().contentEquals("p")) {
                                                    cp.setVisibility(View.VISIBLE);
                                                    tc.setText("PAPER");
                                                } else if (pickM.getP1c().contentEquals("s")) {
                                                    cs.setVisibility(View.VISIBLE);
                                                    tc.setText("SCISSORS");
                                                }
                                                r.setVisibility(View.INVISIBLE);
                                                p.setVisibility(View.INVISIBLE);
                                                sc.setVisibility(View.INVISIBLE);
                                                r.setEnabled(false);
                                                p.setEnabled(false);
                                                sc.setEnabled(false);
                                                btn.setEnabled(false);
                                                btn.setText("");
                                                // P1 has picked. If the opponent has not,
                                                // startTimerOp shows the opponent's countdown on
                                                // optmr. Once both have picked, either countdown
                                                // still marked running is cancelled.
                                                if (pickM.getP2c().isEmpty()) {
                                                    startTimerOp();
                                                } else {
                                                    if (countdownRunning) {
                                                        reset();
                                                    }
                                                    if (opCountdownRunning) {
                                                        resetOp();
                                                    }
                                                }
                                            }
                                        }

                                        // Pick sound for P1's choice, played once per round. ptap
                                        // flips from "0" to "1" after the first play and returns
                                        // to "0" only at the next round start, so later snapshots
                                        // in this phase stay silent.
                                        if (pickM.getP1c().contentEquals("r")) {
                                            if(ptap.getText().toString().contentEquals("0")) {
                                                rockm.start();
                                                ptap.setText("1");
                                            }
                                        } else if (pickM.getP1c().contentEquals("p")) {
                                            if(ptap.getText().toString().contentEquals("0")) {
                                                paperm.start();
                                                ptap.setText("1");
                                            }
                                        } else if (pickM.getP1c().contentEquals("s")) {
                                            if(ptap.getText().toString().contentEquals("0")) {
                                                scissorsm.start();
                                                ptap.setText("1");
                                            }
                                        }

                                    } else if (pickM.getTmstat().contentEquals("3")){
                                        // Sync phase. Pick and auto countdowns are stopped, Timer3
                                        // waits two seconds, and all choices are hidden while the
                                        // waiting view shows.
                                        smsg.setText("");
                                        if (pickTimerRunning) {
                                            Timer2R();
                                        }
                                        if (autoTimerRunning) {
                                            TimerA2R();
                                        }
                                        // Timer3's onFinish checks whether the entry is still at
                                        // tmstat "3" to warn about a lost connection.
                                        Timer3();
                                        rmsg.setVisibility(View.INVISIBLE);
                                        opmsg.setText("");
                                        tc.setText("");
                                        pbh.setVisibility(View.VISIBLE);
                                        // ptmsg is GONE during sync; the result phase makes it
                                        // visible again, with grey text.
                                        ptmsg.setVisibility(View.GONE);
                                        ocr.setVisibility(View.INVISIBLE);
                                        ocp.setVisibility(View.INVISIBLE);
                                        ocs.setVisibility(View.INVISIBLE);
                                        cr.setVisibility(View.INVISIBLE);
                                        cp.setVisibility(View.INVISIBLE);
                                        cs.setVisibility(View.INVISIBLE);
                                        r.setVisibility(View.INVISIBLE);
                                        p.setVisibility(View.INVISIBLE);
                                        sc.setVisibility(View.INVISIBLE);
                                        btn.setEnabled(false);
                                        btn.setText("");

                                    } else if(pickM.getTmstat().contentEquals("4")) {
                                        // Result phase. The countdown and tick sounds pause, the
                                        // pick and sync timers stop, and Timer4 runs while both
                                        // choices are revealed and the round is scored.
                                        smsg.setText("");
                                        countdown.pause();
                                        timerc.pause();
                                        if (pickTimerRunning) {
                                            Timer2R();
                                        }
                                        if (syncTimerRunning) {
                                            Timer3R();
                                        }
                                        // Started before the reveal below so its ticks can stop
                                        // any sync or pick timer still marked running.
                                        Timer4();
                                        pbh.setVisibility(View.GONE);
                                        rmsg.setVisibility(View.INVISIBLE);
                                        ptmsg.setTextColor(Color.parseColor("#757575"));
                                        ptmsg.setVisibility(View.VISIBLE);
                                        r.setVisibility(View.INVISIBLE);
                                        p.setVisibility(View.INVISIBLE);
                                        sc.setVisibility(View.INVISIBLE);
                                        opmsg.setText("");
                                        btn.setEnabled(false);
                                        btn.setText("");

                                        // P1 made no pick. Its own choice images stay hidden, and
                                        // the outcome depends on whether the opponent picked.
                                        if (pickM.getP1c().isEmpty()) {
                                            cr.setVisibility(View.INVISIBLE);
                                            cp.setVisibility(View.INVISIBLE);
                                            cs.setVisibility(View.INVISIBLE);

                                            if (pickM.getP2c().isEmpty()) {
                                                ocr.setVisibility(View.INVISIBLE);
                                                ocp.setVisibility(View.INVISIBLE);
                                                ocs.setVisibility(View.INVISIBLE);
                                                // Neither side picked: no point is written, and P1
                                                // sets tmstat back to "1" to replay the round. P2's
                                                // client writes the same value.
                                                pick.child("ent").child(pickM.getPid()).child("tmstat").setValue("1");
                                            } else {
                                                // Only the opponent picked, so the opponent takes
                                                // the round. P1 writes no score here; P2's client
                                                // writes the point in its own branch.
                                                nopt.start();
                                                ptmsg.setText("Opponent's point!");
                                                if (pickM.getP2c().contentEquals("r")) {
                                                    ocr.setVisibility(View.VISIBLE);
                                                } else if (pickM.getP2c().contentEquals("p")) {
                                                    ocp.setVisibility(View.VISIBLE);
                                                } else if (pickM.getP2c().contentEquals("s")) {
                                                    ocs.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } else {
                                            if (pickM.getP1c().contentEquals("r")) {
                                                cr.setVisibility(View.VISIBLE);
                                                tc.setText("ROCK");
                                            } else if (pickM.getP1c().contentEquals("p")) {
                                                cp.setVisibility(View.VISIBLE);
                                                tc.setText("PAPER");
                                            } else if (pickM.getP1c().contentEquals("s")) {
                                                cs.setVisibility(View.VISIBLE);
                                                tc.setText("SCISSORS");
                                            }

                                            // Only P1 picked, so P1 takes the round and writes pt1
                                            // "1", pt2 "0". These are round results, separate from
                                            // the p1pt and p2pt totals shown on screen.
                                            if (pickM.getP2c().isEmpty()) {
                                                pnt.start();
                                                ptmsg.setText("Your point!");
                                                pick.child("ent").child(pickM.getPid()).child("pt1").setValue("1");
                                                pick.child("ent").child(pickM.getPid()).child("pt2").setValue("0");
                                            } else {
                                                // Standard rules: rock beats scissors, scissors
                                                // beats paper, paper beats rock, checked by the
                                                // opponent's choice first. Example: P2 r and P1 p
                                                // reaches the p case, so P1 writes pt1 "1", pt2 "0".
                                                // Ties and losses write nothing from this device.
                                                if (pickM.getP2c().contentEquals("r")) {
                                                    ocr.setVisibility(View.VISIBLE);

                                                    if (pickM.getP1c().contentEquals("r")) {
                                                        tie.start();
                                                        ptmsg.setText("Tie!");
                                                    } else if (pickM.getP1c().contentEquals("p")) {
                                                        pnt.start();
                                                        ptmsg.setText("Your point!");
                                                        pick.child("ent").child(pickM.getPid()).child("pt1").setValue("1");
                                                        pick.child("ent").child(pickM.getPid()).child("pt2").setValue("0");
                                                    } else if (pickM.getP1c().contentEquals("s")) {
                                                        nopt.start();
                                                        ptmsg.setText("Opponent's point!");
                                                    }
                                                } else if (pickM.getP2c().contentEquals("p")) {
                                                    ocp.setVisibility(View.VISIBLE);
                                                    if (pickM.getP1c().contentEquals("r")) {
                                                        nopt.start();
                                                        ptmsg.setText("Opponent's point!");
                                                    } else if (pickM.getP1c().contentEquals("p")) {
                                                        tie.start();
                                                        ptmsg.setText("Tie!");
                                                    } else if (pickM.getP1c().contentEquals("s")) {
                                                        pnt.start();
                                                        ptmsg.setText("Your point!");
                                                        pick.child("ent").child(pickM.getPid()).child("pt1").setValue("1");
                                                        pick.child("ent").child(pickM.getPid()).child("pt2").setValue("0");
                                                    }
                                                } else if (pickM.getP2c().contentEquals("s")) {
                                                    ocs.setVisibility(View.VISIBLE);

                                                    if (pickM.getP1c().contentEquals("r")) {
                                                        pnt.start();
                                                        ptmsg.setText("Your point!");
                                                        pick.child("ent").child(pickM.getPid()).child("pt1").setValue("1");
                                                        pick.child("ent").child(pickM.getPid()).child("pt2").setValue("0");
                                                    } else if (pickM.getP1c().contentEquals("p")) {
                                                        nopt.start();
                                                        ptmsg.setText("Opponent's point!");
                                                    } else if (pickM.getP1c().contentEquals("s")) {
                                                        tie.start();
                                                        ptmsg.setText("Tie!");
                                                    }
                                                }
                                            }


                                        }


                                    }
                                } else if (pickM.getStat().contentEquals("3")){
                                    // Finished phase. Music and countdown stop, the ready
                                    // countdown is cancelled if still ticking, and the outcome is
                                    // drawn on each snapshot in this phase.
                                    smsg.setText("");
                                    music.stop();
                                    countdown.stop();

                                    if (readyTimerRunning) {
                                        Timer1R();
                                    }
                                    pbh.setVisibility(View.GONE);
                                    ptmsg.setTextColor(Color.parseColor("#757575"));
                                    ptmsg.setVisibility(View.VISIBLE);
                                    opmsg.setText("");
                                    msg.setText("");
                                    // A win means p1pt equals rt as strings. The winner's screen
                                    // shows the prize with two decimals, e.g. "190" as Php 190.00,
                                    // and reveals blast and oblast.
                                    if (pickM.getP1pt().contentEquals(pickM.getRt())) {
                                        win.start();
                                        ptmsg.setText("You won");
                                        // coinamt was hidden in onCreate and appears only here and
                                        // in the matching P2 win branch.
                                        coinamt.setText("Php " + formatPhpAmount(pickM.getPrize()));
                                        coinamt.setVisibility(View.VISIBLE);
                                        blast.setVisibility(View.VISIBLE);
                                        oblast.setVisibility(View.VISIBLE);
                                    } else {
                                        lose.start();
                                        ptmsg.setText("Opponent won");
                                    }
                                    tc.setText("");
                                    ocr.setVisibility(View.INVISIBLE);
                                    ocp.setVisibility(View.INVISIBLE);
                                    ocs.setVisibility(View.INVISIBLE);
                                    cr.setVisibility(View.INVISIBLE);
                                    cp.setVisibility(View.INVISIBLE);
                                    cs.setVisibility(View.INVISIBLE);
                                    r.setVisibility(View.INVISIBLE);
                                    p.setVisibility(View.INVISIBLE);
                                    sc.setVisibility(View.INVISIBLE);
                                    btn.setEnabled(false);
                                }
                                //Stat end
                                //Start of P2
                            } else if (fuser.getUid().contentEquals(pickM.getP2id())) {
                                // P2's view. sidwin and totwin are reset to "0" on every complete
                                // snapshot in which this user is P2.
                                users.child(fuser.getUid()).child("sidwin").setValue("0");
                                users.child(fuser.getUid()).child("totwin").setValue("0");
                                // Scores are mirrored: own from p2pt and the opponent's from p1pt,
                                // each shown against rt.
                                pt.setText(pickM.getP2pt());
                                opt.setText(pickM.getP1pt());

                                rt.setText(" / " + formatPhpWhole(pickM.getRt()));
                                oprt.setText(" / " + formatPhpWhole(pickM.getRt()));
                                if (!pickM.getP1().isEmpty()) {
                                    op.setText(capFirst(pickM.getP1()));
                                }




                                //Stat start
                                if (pickM.getStat().contentEquals("1")) {
                                    // Opponent-found phase for P2: music loops and START is
                                    // offered. If START is not tapped, P1's delayed write moves
                                    // the match on.
                                    music.setLooping(true);
                                    music.start();
                                    btn.setEnabled(true);
                                    btn.setText("START");
                                    smsg.setText("Tap START to start match. Otherwise match will automatically start after few seconds.");
                                    // START writes stat "2" at once. The listener on both devices
                                    // then switches to the playing phase.
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pick.child("ent").child(pickM.getPid()).child("stat").setValue("2");

                                        }
                                    });
                                } else if (pickM.getStat().contentEquals("2")){
                                    smsg.setText("");

                                    // P2's settlement mirrors P1's. It runs only when p2pt equals
                                    // rt, is guarded by the same end flag, and the win record
                                    // names P2's uid.
                                    if (pickM.getP2pt().contentEquals(pickM.getRt())) {
                                        pick.child("ent").child(pickM.getPid()).child("end").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot snapshot) {
                                                if(snapshot.exists()) {
                                                    String endchk = snapshot.getValue(String.class);
                                                    if (endchk.contentEquals("0")) {

                                                        pick.child("ent").child(pickM.getPid()).child("end").setValue("1");

                                                        Calendar c = Calendar.getInstance();
                                                        SimpleDateFormat dateformat = new SimpleDateFormat("MM.dd.yyyy");
                                                        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");
                                                        SimpleDateFormat idformat = new SimpleDateFormat("yyyyMMddHHmmss");
                                                        SimpleDateFormat did = new SimpleDateFormat("yyyyMMdd");
                                                        String iddid = did.format(c.getTime());
                                                        String date = dateformat.format(c.getTime());
                                                        String time = timeformat.format(c.getTime());
                                                        String id = idformat.format(c.getTime());
                                                        // Win request for P2, with the same fields and key
                                                        // layout as P1's, so the record has the same shape
                                                        // whichever player wins.
                                                        HashMap<String, Object> wcashmap = new HashMap<>();
                                                        wcashmap.put("acct", "");
                                                        wcashmap.put("add", "");
                                                        wcashmap.put("agnt", "");
                                                        wcashmap.put("bal", "");
                                                        wcashmap.put("ci", pickM.getPrize());
                                                        wcashmap.put("co", "0");
                                                        wcashmap.put("date", date);
                                                        wcashmap.put("det", pickM.getPrize());
                                                        wcashmap.put("did", iddid);
                                                        wcashmap.put("fref", "");
                                                        wcashmap.put("frefs", "");
                                                        wcashmap.put("loc", "Sys");
                                                        wcashmap.put("msg", date + "; " + time);
                                                        wcashmap.put("name", "");
                                                        wcashmap.put("netco", "");
                                                        wcashmap.put("num", "");
                                                        wcashmap.put("resp", "Processing");
                                                        wcashmap.put("rid", id + "wpick" + fuser.getPhoneNumber());
                                                        wcashmap.put("s1", "");
                                                        wcashmap.put("s2", "");
                                                        wcashmap.put("stat", "pending");
                                                        wcashmap.put("time", time);
                                                        wcashmap.put("tit", "Jack-en-poy");
                                                        wcashmap.put("type", "Win");
                                                        wcashmap.put("url", "");
                                                        wcashmap.put("user", "");
                                                        wcashmap.put("userid", fuser.getUid());
                                                        wcashmap.put(fuser.getUid(), "p");
                                                        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                        cashf.child("reqs").child(id + "wpick" + fuser.getPhoneNumber()).setValue(wcashmap);

                                                        // The fee split follows the same four agent cases as
                                                        // P1's settlement. Both players are looked up by
                                                        // p1id and p2id, not by the current user, so the
                                                        // records are the same whichever device settles.
                                                        users.child(pickM.getP1id()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot snapshot) {
                                                                UserModel userP1 = snapshot.getValue(UserModel.class);
                                                                users.child(pickM.getP2id()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                        UserModel userP2 = snapshot.getValue(UserModel.class);
                                                                        int agntfp1 = Integer.parseInt(userP1.getAgntf());
                                                                        int agntfp2 = Integer.parseInt(userP2.getAgntf());
                                                                        double iniprize = Double.parseDouble(pickM.getFee()) / 2;
                                                                        String cred = formatPhpRaw(String.valueOf(iniprize));

                                                                        if (userP1.getAgnt().isEmpty() && userP2.getAgnt().isEmpty()) {

                                                                            HashMap<String, Object> creditsadminmap = new HashMap<>();
                                                                            creditsadminmap.put("acct", "");
                                                                            creditsadminmap.put("add", "");
                                                                            creditsadminmap.put("agnt", "");
                                                                            creditsadminmap.put("bal", "");
                                                                            creditsadminmap.put("ci", pickM.getFee());
                                                                            creditsadminmap.put("co", "0");
                                                                            creditsadminmap.put("date", date);
                                                                            creditsadminmap.put("det", pickM.getPrize());
                                                                            creditsadminmap.put("did", iddid);
                                                                            creditsadminmap.put("fref", "");
                                                                            creditsadminmap.put("frefs", "");
                                                                            creditsadminmap.put("loc", "Sys");
                                                                            creditsadminmap.put("msg", date + "; " + time);
                                                                            creditsadminmap.put("name", "");
                                                                            creditsadminmap.put("netco", "");
                                                                            creditsadminmap.put("num", "");
                                                                            creditsadminmap.put("resp", "Processing");
                                                                            creditsadminmap.put("rid", id + "fpick" + fuser.getPhoneNumber());
                                                                            creditsadminmap.put("s1", "");
                                                                            creditsadminmap.put("s2", "");
                                                                            creditsadminmap.put("stat", "pending");
                                                                            creditsadminmap.put("time", time);
                                                                            creditsadminmap.put("tit", "Pick");
                                                                            creditsadminmap.put("type", "Fee");
                                                                            creditsadminmap.put("url", "");
                                                                            creditsadminmap.put("user", "sysadmin");
                                                                            creditsadminmap.put("userid", "ADMIN_UID_PLACEHOLDER'");
                                                                            creditsadminmap.put("ADMIN_UID_PLACEHOLDER'", "p");
                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                            cashf.child("reqs").child(id + "fpick" + fuser.getPhoneNumber()).setValue(creditsadminmap);


                                                                        } else if (!userP1.getAgnt().isEmpty() && userP2.getAgnt().isEmpty()) {

                                                                            if (agntfp1 <= 1) {

                                                                                mstat.child("agntl").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                                        if (snapshot.getValue(String.class).contentEquals("0")) {
                                                                                            users.child(userP1.getUid()).child("agntf").setValue("0");
                                                                                            users.child(userP1.getUid()).child("agnt").setValue("");
                                                                                        } else if (snapshot.getValue(String.class).contentEquals("1")) {
                                                                                            users.child(userP1.getUid()).child("agntf").setValue("1");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                users.child(userP1.getUid()).child("agntf").setValue(String.valueOf(agntfp1 - 1));
                                                                            }

                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");

                                                                            HashMap<String, Object> creditsadminmap = new HashMap<>();
                                                                            creditsadminmap.put("acct", "");
                                                                            creditsadminmap.put("add", "");
                                                                            creditsadminmap.put("agnt", "");
                                                                            creditsadminmap.put("bal", "");
                                                                            creditsadminmap.put("ci", cred);
                                                                            creditsadminmap.put("co", "0");
                                                                            creditsadminmap.put("date", date);
                                                                            creditsadminmap.put("det", pickM.getBet());
                                                                            creditsadminmap.put("did", iddid);
                                                                            creditsadminmap.put("fref", "");
                                                                            creditsadminmap.put("frefs", "");
                                                                            creditsadminmap.put("loc", "Sys");
                                                                            creditsadminmap.put("msg", date + "; " + time);
                                                                            creditsadminmap.put("name", "");
                                                                            creditsadminmap.put("netco", "");
                                                                            creditsadminmap.put("num", "");
                                                                            creditsadminmap.put("resp", "Processing");
                                                                            creditsadminmap.put("rid", id + "fpick1" + fuser.getPhoneNumber());
                                                                            creditsadminmap.put("s1", "");
                                                                            creditsadminmap.put("s2", "");
                                                                            creditsadminmap.put("stat", "pending");
                                                                            creditsadminmap.put("time", time);
                                                                            creditsadminmap.put("tit", userP1.getAka());
                                                                            creditsadminmap.put("type", "Jack-en-poy");
                                                                            creditsadminmap.put("url", "");
                                                                            creditsadminmap.put("user", "");
                                                                            creditsadminmap.put("userid", userP1.getAgnt());
                                                                            cashf.child("reqs").child(id + "fpick1" + fuser.getPhoneNumber()).setValue(creditsadminmap);

                                                                            HashMap<String, Object> creditadminmap = new HashMap<>();
                                                                            creditadminmap.put("acct", "");
                                                                            creditadminmap.put("add", "");
                                                                            creditadminmap.put("agnt", "");
                                                                            creditadminmap.put("bal", "");
                                                                            creditadminmap.put("ci", cred);
                                                                            creditadminmap.put("co", "0");
                                                                            creditadminmap.put("date", date);
                                                                            creditadminmap.put("det", pickM.getPrize());
                                                                            creditadminmap.put("did", iddid);
                                                                            creditadminmap.put("fref", "");
                                                                            creditadminmap.put("frefs", "");
                                                                            creditadminmap.put("loc", "Sys");
                                                                            creditadminmap.put("msg", date + "; " + time);
                                                                            creditadminmap.put("name", "");
                                                                            creditadminmap.put("netco", "");
                                                                            creditadminmap.put("num", "");
                                                                            creditadminmap.put("resp", "Processing");
                                                                            creditadminmap.put("rid", id + "fpick2" + fuser.getPhoneNumber());
                                                                            creditadminmap.put("s1", "");
                                                                            creditadminmap.put("s2", "");
                                                                            creditadminmap.put("stat", "pending");
                                                                            creditadminmap.put("time", time);
                                                                            creditadminmap.put("tit", "Pick");
                                                                            creditadminmap.put("type", "Fee");
                                                                            creditadminmap.put("url", "");
                                                                            creditadminmap.put("user", "sysadmin");
                                                                            creditadminmap.put("userid", "ADMIN_UID_PLACEHOLDER'");
                                                                            cashf.child("reqs").child(id + "fpick2" + fuser.getPhoneNumber()).setValue(creditadminmap);


                                                                        } else if (userP1.getAgnt().isEmpty() && !userP2.getAgnt().isEmpty()) {

                                                                            if (agntfp2 <= 1) {

                                                                                mstat.child("agntl").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                                        if(snapshot.getValue(String.class).contentEquals("0")){
                                                                                            users.child(userP2.getUid()).child("agntf").setValue("0");
                                                                                            users.child(userP2.getUid()).child("agnt").setValue("");
                                                                                        }else if(snapshot.getValue(String.class).contentEquals("1")){
                                                                                            users.child(userP2.getUid()).child("agntf").setValue("1");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                users.child(userP2.getUid()).child("agntf").setValue(String.valueOf(agntfp2 - 1));
                                                                            }

                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");

                                                                            HashMap<String, Object> creditsadminmap = new HashMap<>();
                                                                            creditsadminmap.put("acct", "");
                                                                            creditsadminmap.put("add", "");
                                                                            creditsadminmap.put("agnt", "");
                                                                            creditsadminmap.put("bal", "");
                                                                            creditsadminmap.put("ci", cred);
                                                                            creditsadminmap.put("co", "0");
                                                                            creditsadminmap.put("date", date);
                                                                            creditsadminmap.put("det", pickM.getBet());
                                                                            creditsadminmap.put("did", iddid);
                                                                            creditsadminmap.put("fref", "");
                                                                            creditsadminmap.put("frefs", "");
                                                                            creditsadminmap.put("loc", "Sys");
                                                                            creditsadminmap.put("msg", date + "; " + time);
                                                                            creditsadminmap.put("name", "");
                                                                            creditsadminmap.put("netco", "");
                                                                            creditsadminmap.put("num", "");
                                                                            creditsadminmap.put("resp", "Processing");
                                                                            creditsadminmap.put("rid", id + "fpick1" + fuser.getPhoneNumber());
                                                                            creditsadminmap.put("s1", "");
                                                                            creditsadminmap.put("s2", "");
                                                                            creditsadminmap.put("stat", "pending");
                                                                            creditsadminmap.put("time", time);
                                                                            creditsadminmap.put("tit", userP2.getAka());
                                                                            creditsadminmap.put("type", "Jack-en-poy");
                                                                            creditsadminmap.put("url", "");
                                                                            creditsadminmap.put("user", "");
                                                                            creditsadminmap.put("userid", userP2.getAgnt());
                                                                            cashf.child("reqs").child(id + "fpick1" + fuser.getPhoneNumber()).setValue(creditsadminmap);

                                                                            HashMap<String, Object> creditadminmap = new HashMap<>();
                                                                            creditadminmap.put("acct", "");
                                                                            creditadminmap.put("add", "");
                                                                            creditadminmap.put("agnt", "");
                                                                            creditadminmap.put("bal", "");
                                                                            creditadminmap.put("ci", cred);
                                                                            creditadminmap.put("co", "0");
                                                                            creditadminmap.put("date", date);
                                                                            creditadminmap.put("det", pickM.getPrize());
                                                                            creditadminmap.put("did", iddid);
                                                                            creditadminmap.put("fref", "");
                                                                            creditadminmap.put("frefs", "");
                                                                            creditadminmap.put("loc", "Sys");
                                                                            creditadminmap.put("msg", date + "; " + time);
                                                                            creditadminmap.put("name", "");
                                                                            creditadminmap.put("netco", "");
                                                                            creditadminmap.put("num", "");
                                                                            creditadminmap.put("resp", "Processing");
                                                                            creditadminmap.put("rid", id + "fpick2" + fuser.getPhoneNumber());
                                                                            creditadminmap.put("s1", "");
                                                                            creditadminmap.put("s2", "");
                                                                            creditadminmap.put("stat", "pending");
                                                                            creditadminmap.put("time", time);
                                                                            creditadminmap.put("tit", "Pick");
                                                                            creditadminmap.put("type", "Fee");
                                                                            creditadminmap.put("url", "");
                                                                            creditadminmap.put("user", "sysadmin");
                                                                            creditadminmap.put("userid", "ADMIN_UID_PLACEHOLDER'");
                                                                            cashf.child("reqs").child(id + "fpick2" + fuser.getPhoneNumber()).setValue(creditadminmap);


                                                                        } else if (!userP1.getAgnt().isEmpty() && !userP2.getAgnt().isEmpty()) {

                                                                            if (agntfp1 <= 1) {

                                                                                mstat.child("agntl").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                                        if(snapshot.getValue(String.class).contentEquals("0")){
                                                                                            users.child(userP1.getUid()).child("agntf").setValue("0");
                                                                                            users.child(userP1.getUid()).child("agnt").setValue("");
                                                                                        }else if(snapshot.getValue(String.class).contentEquals("1")){
                                                                                            users.child(userP1.getUid()).child("agntf").setValue("1");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                users.child(userP1.getUid()).child("agntf").setValue(String.valueOf(agntfp1 - 1));
                                                                            }

                                                                            if (agntfp2 <= 1) {

                                                                                mstat.child("agntl").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot snapshot) {
                                                                                        if(snapshot.getValue(String.class).contentEquals("0")){
                                                                                            users.child(userP2.getUid()).child("agntf").setValue("0");
                                                                                            users.child(userP2.getUid()).child("agnt").setValue("");
                                                                                        }else if(snapshot.getValue(String.class).contentEquals("1")){
                                                                                            users.child(userP2.getUid()).child("agntf").setValue("1");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                users.child(userP2.getUid()).child("agntf").setValue(String.valueOf(agntfp2 - 1));
                                                                            }

                                                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");

                                                                            HashMap<String, Object> creditsadminmap = new HashMap<>();
                                                                            creditsadminmap.put("acct", "");
                                                                            creditsadminmap.put("add", "");
                                                                            creditsadminmap.put("agnt", "");
                                                                            creditsadminmap.put("bal", "");
                                                                            creditsadminmap.put("ci", cred);
                                                                            creditsadminmap.put("co", "0");
                                                                            creditsadminmap.put("date", date);
                                                                            creditsadminmap.put("det", pickM.getBet());
                                                                            creditsadminmap.put("did", iddid);
                                                                            creditsadminmap.put("fref", "");
                                                                            creditsadminmap.put("frefs", "");
                                                                            creditsadminmap.put("loc", "Sys");
                                                                            creditsadminmap.put("msg", date + "; " + time);
                                                                            creditsadminmap.put("name", "");
                                                                            creditsadminmap.put("netco", "");
                                                                            creditsadminmap.put("num", "");
                                                                            creditsadminmap.put("resp", "Processing");
                                                                            creditsadminmap.put("rid", id + "fpick1" + fuser.getPhoneNumber());
                                                                            creditsadminmap.put("s1", "");
                                                                            creditsadminmap.put("s2", "");
                                                                            creditsadminmap.put("stat", "pending");
                                                                            creditsadminmap.put("time", time);
                                                                            creditsadminmap.put("tit", userP1.getAka());
                                                                            creditsadminmap.put("type", "Jack-en-poy");
                                                                            creditsadminmap.put("url", "");
                                                                            creditsadminmap.put("user", "");
                                                                            creditsadminmap.put("userid", userP1.getAgnt());
                                                                            cashf.child("reqs").child(id + "fpick1" + fuser.getPhoneNumber()).setValue(creditsadminmap);

                                                                            HashMap<String, Object> creditadminmap = new HashMap<>();
                                                                            creditadminmap.put("acct", "");
                                                                            creditadminmap.put("add", "");
                                                                            creditadminmap.put("agnt", "");
                                                                            creditadminmap.put("bal", "");
                                                                            creditadminmap.put("ci", cred);
                                                                            creditadminmap.put("co", "0");
                                                                            creditadminmap.put("date", date);
                                                                            creditadminmap.put("det", pickM.getBet());
                                                                            creditadminmap.put("did", iddid);
                                                                            creditadminmap.put("fref", "");
                                                                            creditadminmap.put("frefs", "");
                                                                            creditadminmap.put("loc", "Sys");
                                                                            creditadminmap.put("msg", date + "; " + time);
                                                                            creditadminmap.put("name", "");
                                                                            creditadminmap.put("netco", "");
                                                                            creditadminmap.put("num", "");
                                                                            creditadminmap.put("resp", "Processing");
                                                                            creditadminmap.put("rid", id + "fpick2" + fuser.getPhoneNumber());
                                                                            creditadminmap.put("s1", "");
                                                                            creditadminmap.put("s2", "");
                                                                            creditadminmap.put("stat", "pending");
                                                                            creditadminmap.put("time", time);
                                                                            creditadminmap.put("tit", userP2.getAka());
                                                                            creditadminmap.put("type", "Jack-en-poy");
                                                                            creditadminmap.put("url", "");
                                                                            creditadminmap.put("user", "");
                                                                            creditadminmap.put("userid", userP2.getAgnt());
                                                                            cashf.child("reqs").child(id + "fpick2" + fuser.getPhoneNumber()).setValue(creditadminmap);

                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(DatabaseError error) {

                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError error) {

                                                            }
                                                        });

                                                        // As in P1's settlement, the move to stat "3" is
                                                        // issued without waiting for the fee reads.
                                                        pick.child("ent").child(pickM.getPid()).child("stat").setValue("3");
                                                        pick.child("ent").child(pickM.getPid()).child("fbet").setValue("0");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError error) {

                                            }
                                        });
                                    }else if (pickM.getTmstat().contentEquals("1")) {
                                        // Round start for P2, as for P1, with the pick-sound gate
                                        // reopened.
                                        smsg.setText("");
                                        countdown.start();
                                        ptap.setText("0");

                                        if (!pickM.getP1pt().contentEquals(pickM.getRt()) && !pickM.getP2pt().contentEquals(pickM.getRt())) {
                                            // Besides the result timer, P2 also cancels its own
                                            // pick countdown if it is still marked running.
                                            if (pickTimerPlayer2Running) {
                                                Timer2p2R();
                                            }
                                            if (resultTimerRunning) {
                                                Timer4R();
                                            }
                                            pbh.setVisibility(View.GONE);
                                            Timer1();
                                            rmsg.setVisibility(View.INVISIBLE);
                                            // P2 clears both picks too, duplicating P1's writes
                                            // with the same empty values.
                                            pick.child("ent").child(pickM.getPid()).child("p1c").setValue("");
                                            pick.child("ent").child(pickM.getPid()).child("p2c").setValue("");
                                            ptmsg.setText("");
                                            tc.setText("");
                                            ocr.setVisibility(View.INVISIBLE);
                                            ocp.setVisibility(View.INVISIBLE);
                                            ocs.setVisibility(View.INVISIBLE);
                                            cr.setVisibility(View.INVISIBLE);
                                            cp.setVisibility(View.INVISIBLE);
                                            cs.setVisibility(View.INVISIBLE);
                                            r.setVisibility(View.INVISIBLE);
                                            p.setVisibility(View.INVISIBLE);
                                            sc.setVisibility(View.INVISIBLE);
                                            btn.setEnabled(false);
                                            btn.setText("");
                                        }
                                    } else if (pickM.getTmstat().contentEquals("2")) {
                                        smsg.setText("");
                                        //READY
                                        if (readyTimerRunning) {
                                            Timer1R();
                                        }

                                        ptmsg.setTextColor(Color.parseColor("#41c300"));
                                        rmsg.setVisibility(View.VISIBLE);
                                        pbh.setVisibility(View.GONE);


                                        // Auto type for P2 uses the same TimerA2 as P1.
                                        if (pickM.getType().contentEquals("a")) {
                                            TimerA2();

                                            ptmsg.setText("Auto-pick");
                                            btn.setText("");
                                            btn.setEnabled(false);

                                        } else if (pickM.getType().contentEquals("s")) {

                                            ptmsg.setText("Pick now!");

                                            // Hybrid for P2: the controls write to p2c, and the
                                            // countdown is Timer2p2, which keeps its own timer
                                            // field so it does not cancel a pickTimer.
                                            if (pickM.getP2c().isEmpty()) {
                                                r.setVisibility(View.VISIBLE);
                                                p.setVisibility(View.VISIBLE);
                                                sc.setVisibility(View.VISIBLE);
                                                btn.setText("random pick");
                                                btn.setEnabled(true);
                                                r.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p2c").setValue("r");
                                                    }
                                                });
                                                p.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p2c").setValue("p");
                                                    }
                                                });
                                                sc.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p2c").setValue("s");
                                                    }
                                                });
                                                // P2's random pick shuffles the same six-slot array
                                                // and takes slot 2. Each letter still has a
                                                // one-third chance.
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String[] arr = {"r", "p", "s", "r", "p", "s"};
                                                        Collections.shuffle(Arrays.asList(arr));
                                                        pick.child("ent").child(pickM.getPid()).child("p2c").setValue(arr[2]);
                                                    }
                                                });
                                                if (pickM.getP1c().isEmpty()) {
                                                    Timer2p2();

                                                    rmsg.setText("Random both in ");
                                                } else {

                                                    opmsg.setText("Opponent picked!");
                                                    rmsg.setText("Opponent's point in ");
                                                }
                                            } else {
                                                // P2 has picked. Unlike P1, whose sound block comes
                                                // after the type branches, P2's pick sound is gated
                                                // by ptap here, before the choice is shown.
                                                ptmsg.setText("");
                                                if (pickM.getP2c().contentEquals("r")) {
                                                    if(ptap.getText().toString().contentEquals("0")) {
                                                        rockm.start();
                                                        ptap.setText("1");
                                                    }else if(ptap.getText().toString().contentEquals("1")){

                                                    }
                                                    cr.setVisibility(View.VISIBLE);
                                                    tc.setText("ROCK");
                                                } else if (pickM.getP2c().contentEquals("p")) {
                                                    if(ptap.getText().toString().contentEquals("0")) {
                                                        paperm.start();
                                                        ptap.setText("1");
                                                    }else if(ptap.getText().toString().contentEquals("1")){

                                                    }
                                                    cp.setVisibility(View.VISIBLE);
                                                    tc.setText("PAPER");
                                                } else if (pickM.getP2c().contentEquals("s")) {
                                                    if(ptap.getText().toString().contentEquals("0")) {
                                                        scissorsm.start();
                                                        ptap.setText("1");
                                                    }else if(ptap.getText().toString().contentEquals("1")){

                                                    }
                                                    cs.setVisibility(View.VISIBLE);
                                                    tc.setText("SCISSORS");
                                                }

                                                r.setVisibility(View.INVISIBLE);
                                                p.setVisibility(View.INVISIBLE);
                                                sc.setVisibility(View.INVISIBLE);
                                                btn.setEnabled(false);
                                                btn.setText("");
                                                if (pickM.getP1c().isEmpty()) {
                                                    rmsg.setText("Your point in ");

                                                } else {
                                                    rmsg.setText("");
                                                    if (pickTimerPlayer2Running) Timer2p2R();
                                                }
                                            }

                                        } else if (pickM.getType().contentEquals("m")) {
                                            // Manual for P2 uses the same rule as for P1: the
                                            // reply countdown starts only once P1 has picked.
                                            ptmsg.setText("Pick now!");
                                            rmsg.setText("");
                                            rtmr.setText("");

                                            if (pickM.getP2c().isEmpty()) {
                                                r.setVisibility(View.VISIBLE);
                                                p.setVisibility(View.VISIBLE);
                                                sc.setVisibility(View.VISIBLE);
                                                r.setEnabled(true);
                                                p.setEnabled(true);
                                                sc.setEnabled(true);
                                                btn.setText("random pick");
                                                btn.setEnabled(true);
                                                r.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p2c").setValue("r");
                                                    }
                                                });
                                                p.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p2c").setValue("p");
                                                    }
                                                });
                                                sc.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        pick.child("ent").child(pickM.getPid()).child("p2c").setValue("s");
                                                    }
                                                });
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String[] arr = {"r", "p", "s", "r", "p", "s"};
                                                        Collections.shuffle(Arrays.asList(arr));
                                                        pick.child("ent").child(pickM.getPid()).child("p2c").setValue(arr[2]);
                                                    }
                                                });

                                                // P1 picked first: P2 gets the reply countdown on
                                                // tmr.
                                                if (!pickM.getP1c().isEmpty()) {
                                                    startTimer();
                                                    opmsg.setText("Opponent picked!");
                                                }
                                            } else {
                                                ptmsg.setText("");
                                                if (pickM.getP2c().contentEquals("r")) {
                                                    if(ptap.getText().toString().contentEquals("0")) {
                                                        rockm.start();
                                                        ptap.setText("1");
                                                    }else if(ptap.getText().toString().contentEquals("1")){

                                                    }
                                                    cr.setVisibility(View.VISIBLE);
                                                    tc.setText("ROCK");
                                                } else if (pickM.getP2c().contentEquals("p")) {
                                                    if(ptap.getText().toString().contentEquals("0")) {
                                                        paperm.start();
                                                        ptap.setText("1");
                                                    }else if(ptap.getText().toString().contentEquals("1")){

                                                    }
                                                    cp.setVisibility(View.VISIBLE);
                                                    tc.setText("PAPER");
                                                } else if (pickM.getP2c().contentEquals("s")) {
                                                    if(ptap.getText().toString().contentEquals("0")) {
                                                        scissorsm.start();
                                                        ptap.setText("1");
                                                    }else if(ptap.getText().toString().contentEquals("1")){

                                                    }
                                                    cs.setVisibility(View.VISIBLE);
                                                    tc.setText("SCISSORS");
                                                }
                                                r.setVisibility(View.INVISIBLE);
                                                p.setVisibility(View.INVISIBLE);
                                                sc.setVisibility(View.INVISIBLE);
                                                r.setEnabled(false);
                                                p.setEnabled(false);
                                                sc.setEnabled(false);
                                                btn.setEnabled(false);
                                                btn.setText("");
                                                // P2 has picked. If P1 has not, P1's countdown shows
                                                // on optmr; otherwise whichever countdown is still
                                                // running is cancelled.
                                                if (pickM.getP1c().isEmpty()) {
                                                    startTimerOp();

                                                } else {
                                                    rmsg.setText("");
                                                    if (countdownRunning) {
                                                        reset();
                                                    }
                                                    if (opCountdownRunning) {
                                                        resetOp();
                                                    }
                                                }
                                            }
                                        }
                                    } else if (pickM.getTmstat().contentEquals("3")){
                                        // Sync phase for P2, the same as P1's except that it stops
                                        // Timer2p2 rather than pickTimer.
                                        smsg.setText("");
                                        if (pickTimerPlayer2Running) {
                                            Timer2p2R();
                                        }
                                        if (autoTimerRunning) {
                                            TimerA2R();
                                        }
                                        Timer3();
                                        rmsg.setVisibility(View.INVISIBLE);
                                        opmsg.setText("");
                                        tc.setText("");
                                        pbh.setVisibility(View.VISIBLE);
                                        ptmsg.setVisibility(View.GONE);
                                        ocr.setVisibility(View.INVISIBLE);
                                        ocp.setVisibility(View.INVISIBLE);
                                        ocs.setVisibility(View.INVISIBLE);
                                        cr.setVisibility(View.INVISIBLE);
                                        cp.setVisibility(View.INVISIBLE);
                                        cs.setVisibility(View.INVISIBLE);
                                        r.setVisibility(View.INVISIBLE);
                                        p.setVisibility(View.INVISIBLE);
                                        sc.setVisibility(View.INVISIBLE);
                                        btn.setEnabled(false);
                                        btn.setText("");
                                    } else if(pickM.getTmstat().contentEquals("4")) {
                                        // Result phase for P2 with the roles swapped: P2's choice
                                        // is shown as its own and P1's as the opponent's.
                                        smsg.setText("");
                                        countdown.pause();
                                        timerc.pause();
                                        if (pickTimerPlayer2Running) {
                                            Timer2p2R();
                                        }
                                        if (syncTimerRunning) {
                                            Timer3R();
                                        }
                                        Timer4();
                                        rmsg.setVisibility(View.INVISIBLE);
                                        ptmsg.setTextColor(Color.parseColor("#757575"));
                                        ptmsg.setVisibility(View.VISIBLE);
                                        pbh.setVisibility(View.GONE);
                                        r.setVisibility(View.INVISIBLE);
                                        p.setVisibility(View.INVISIBLE);
                                        sc.setVisibility(View.INVISIBLE);
                                        opmsg.setText("");
                                        btn.setEnabled(false);
                                        btn.setText("");

                                        // P2 made no pick. The outcome depends on whether P1
                                        // picked.
                                        if (pickM.getP2c().isEmpty()) {
                                            cr.setVisibility(View.INVISIBLE);
                                            cp.setVisibility(View.INVISIBLE);
                                            cs.setVisibility(View.INVISIBLE);

                                            if (pickM.getP1c().isEmpty()) {
                                                ocr.setVisibility(View.INVISIBLE);
                                                ocp.setVisibility(View.INVISIBLE);
                                                ocs.setVisibility(View.INVISIBLE);
                                                // Neither picked: P2 also sets tmstat back to "1",
                                                // matching P1's write.
                                                pick.child("ent").child(pickM.getPid()).child("tmstat").setValue("1");
                                            } else {
                                                // Only P1 picked, so P1 takes the round. P2 writes
                                                // nothing; P1's client writes pt1 "1", pt2 "0".
                                                nopt.start();
                                                ptmsg.setText("Opponent's point!");
                                                if (pickM.getP1c().contentEquals("r")) {
                                                    ocr.setVisibility(View.VISIBLE);
                                                } else if (pickM.getP1c().contentEquals("p")) {
                                                    ocp.setVisibility(View.VISIBLE);
                                                } else if (pickM.getP1c().contentEquals("s")) {
                                                    ocs.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } else {
                                            if (pickM.getP2c().contentEquals("r")) {
                                                cr.setVisibility(View.VISIBLE);
                                                tc.setText("ROCK");
                                            } else if (pickM.getP2c().contentEquals("p")) {
                                                cp.setVisibility(View.VISIBLE);
                                                tc.setText("PAPER");
                                            } else if (pickM.getP2c().contentEquals("s")) {
                                                cs.setVisibility(View.VISIBLE);
                                                tc.setText("SCISSORS");
                                            }

                                            // Only P2 picked, so P2 takes the round and writes pt1
                                            // "0", pt2 "1", the mirror of P1's write.
                                            if (pickM.getP1c().isEmpty()) {
                                                pnt.start();
                                                ptmsg.setText("Your point!");
                                                pick.child("ent").child(pickM.getPid()).child("pt1").setValue("0");
                                                pick.child("ent").child(pickM.getPid()).child("pt2").setValue("1");
                                            } else {
                                                // The same rules, checked from P2's side with P1's
                                                // choice first. Example: P1 s and P2 r reaches the r
                                                // case under s, so P2 writes pt1 "0", pt2 "1".
                                                if (pickM.getP1c().contentEquals("r")) {
                                                    ocr.setVisibility(View.VISIBLE);

                                                    if (pickM.getP2c().contentEquals("r")) {
                                                        tie.start();
                                                        ptmsg.setText("Tie!");
                                                    } else if (pickM.getP2c().contentEquals("p")) {
                                                        pnt.start();
                                                        ptmsg.setText("Your point!");
                                                        pick.child("ent").child(pickM.getPid()).child("pt1").setValue("0");
                                                        pick.child("ent").child(pickM.getPid()).child("pt2").setValue("1");
                                                    } else if (pickM.getP2c().contentEquals("s")) {
                                                        nopt.start();
                                                        ptmsg.setText("Opponent's point!");
                                                    }
                                                } else if (pickM.getP1c().contentEquals("p")) {
                                                    ocp.setVisibility(View.VISIBLE);
                                                    if (pickM.getP2c().contentEquals("r")) {
                                                        nopt.start();
                                                        ptmsg.setText("Opponent's point!");
                                                    } else if (pickM.getP2c().contentEquals("p")) {
                                                        tie.start();
                                                        ptmsg.setText("Tie!");
                                                    } else if (pickM.getP2c().contentEquals("s")) {
                                                        pnt.start();
                                                        ptmsg.setText("Your point!");
                                                        pick.child("ent").child(pickM.getPid()).child("pt1").setValue("0");
                                                        pick.child("ent").child(pickM.getPid()).child("pt2").setValue("1");
                                                    }
                                                } else if (pickM.getP1c().contentEquals("s")) {
                                                    ocs.setVisibility(View.VISIBLE);

                                                    if (pickM.getP2c().contentEquals("r")) {
                                                        pnt.start();
                                                        ptmsg.setText("Your point!");
                                                        pick.child("ent").child(pickM.getPid()).child("pt1").setValue("0");
                                                        pick.child("ent").child(pickM.getPid()).child("pt2").setValue("1");
                                                    } else if (pickM.getP2c().contentEquals("p")) {
                                                        nopt.start();
                                                        ptmsg.setText("Opponent's point!");
                                                    } else if (pickM.getP2c().contentEquals("s")) {
                                                        tie.start();
                                                        ptmsg.setText("Tie!");
                                                    }
                                                }
                                            }


                                        }
                                    }
                                } else if (pickM.getStat().contentEquals("3")){
                                    // Finished phase for P2; the win test compares p2pt with rt.
                                    smsg.setText("");
                                    music.stop();
                                    countdown.stop();

                                    if (readyTimerRunning) {
                                        Timer1R();
                                    }
                                    ptmsg.setTextColor(Color.parseColor("#757575"));
                                    ptmsg.setVisibility(View.VISIBLE);
                                    opmsg.setText("");
                                    msg.setText("");
                                    if (pickM.getP2pt().contentEquals(pickM.getRt())) {
                                        win.start();
                                        ptmsg.setText("You won");
                                        coinamt.setText("Php " + formatPhpAmount(pickM.getPrize()));
                                        coinamt.setVisibility(View.VISIBLE);
                                        blast.setVisibility(View.VISIBLE);
                                        oblast.setVisibility(View.VISIBLE);
                                    } else {
                                        lose.start();
                                        ptmsg.setText("Opponent won");
                                    }
                                    tc.setText("");
                                    ocr.setVisibility(View.INVISIBLE);
                                    ocp.setVisibility(View.INVISIBLE);
                                    ocs.setVisibility(View.INVISIBLE);
                                    cr.setVisibility(View.INVISIBLE);
                                    cp.setVisibility(View.INVISIBLE);
                                    cs.setVisibility(View.INVISIBLE);
                                    r.setVisibility(View.INVISIBLE);
                                    p.setVisibility(View.INVISIBLE);
                                    sc.setVisibility(View.INVISIBLE);
                                    btn.setEnabled(false);
                                }
                                //Stat end
                                //End of P2
                                //Start non p1 or p2
                            } else if (!fuser.getUid().contentEquals(pickM.getP1id()) && !fuser.getUid().contentEquals(pickM.getP2id())) {
                                // The entry exists and is complete, but this user is neither p1id
                                // nor p2id. Every game view is hidden or cleared.
                                ocr.setVisibility(View.INVISIBLE);
                                ocp.setVisibility(View.INVISIBLE);
                                ocs.setVisibility(View.INVISIBLE);
                                cr.setVisibility(View.INVISIBLE);
                                cp.setVisibility(View.INVISIBLE);
                                cs.setVisibility(View.INVISIBLE);
                                wt.setVisibility(View.GONE);
                                pbh.setVisibility(View.GONE);
                                r.setVisibility(View.INVISIBLE);
                                p.setVisibility(View.INVISIBLE);
                                sc.setVisibility(View.INVISIBLE);
                                tcor.setVisibility(View.INVISIBLE);
                                tcop.setVisibility(View.INVISIBLE);
                                tcos.setVisibility(View.INVISIBLE);
                                blast.setVisibility(View.INVISIBLE);
                                oblast.setVisibility(View.INVISIBLE);
                                rt.setText("");
                                oprt.setText("");
                                pt.setText("");
                                opt.setText("");
                                prize.setText("");
                                net.setText("");
                                bet.setText("");
                                type.setText("");
                                // The prize amount is hidden as well, in case an earlier snapshot
                                // had shown a win.
                                coinamt.setVisibility(View.GONE);

                                ptmsg.setVisibility(View.GONE);
                                // While p2id is empty the match shows as queuing and no action is
                                // offered. Once a second player is set, this user can only leave.
                                if (pickM.getP2id().isEmpty()) {
                                    smsg.setText("Queuing...");
                                    btn.setText("");
                                    btn.setEnabled(false);
                                } else {
                                    btn.setEnabled(true);
                                    smsg.setText("Game no longer available.");
                                    btn.setText("leave");
                                    // act goes back to "main1" as soon as the leave option
                                    // appears, before the button is tapped.
                                    users.child(fuser.getUid()).child("act").setValue("main1");
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Leaving resets pick, spick, sidwin and totwin to "0"
                                            // and restarts at EnterPin with a cleared task. The
                                            // user and the Users reference are fetched again
                                            // before these writes.
                                            btn.setEnabled(false);
                                            fuser = FirebaseAuth.getInstance().getCurrentUser();
                                            users = FirebaseDatabase.getInstance().getReference("Users");
                                            users.child(fuser.getUid()).child("pick").setValue("0");
                                            users.child(fuser.getUid()).child("spick").setValue("0");
                                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                                            users.child(fuser.getUid()).child("totwin").setValue("0");
                                            Intent intent = new Intent(PickGame.this, EnterPin.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                            // Clears all of this app's notifications on each complete snapshot,
                            // whichever branch ran.
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();
                            //End non p1 or p2
                        } else if (snapshot.exists() && snapshot.getChildrenCount() < 24) {

                            // An entry with fewer than 24 children is deleted. The listener then
                            // fires again with no data, and the not-available branch runs.
                            pick.child("ent").child(userM.getPick()).removeValue();
                            //Incomplete entry end
                        } else {
                            //Not in list start

                            users.child(fuser.getUid()).child("namcom").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    // namcom "reject" shows the rejection message; any other value
                                    // shows the generic one. The read is one-time, so later
                                    // changes to namcom do not update the text.
                                    String com = snapshot.getValue(String.class);
                                    if (com.contentEquals("reject")) {
                                        smsg.setText("Opponent REJECTED the challenge!");
                                    } else {
                                        smsg.setText("Game no longer available.");
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {

                                }
                            });
                            // The entry is gone: all game views are hidden and the scores cleared,
                            // leaving only the message and the leave button.
                            ocr.setVisibility(View.INVISIBLE);
                            ocp.setVisibility(View.INVISIBLE);
                            ocs.setVisibility(View.INVISIBLE);
                            cr.setVisibility(View.INVISIBLE);
                            cp.setVisibility(View.INVISIBLE);
                            cs.setVisibility(View.INVISIBLE);
                            wt.setVisibility(View.GONE);
                            pbh.setVisibility(View.GONE);
                            cor.setVisibility(View.INVISIBLE);
                            cop.setVisibility(View.INVISIBLE);
                            cos.setVisibility(View.INVISIBLE);
                            tcor.setVisibility(View.INVISIBLE);
                            tcop.setVisibility(View.INVISIBLE);
                            tcos.setVisibility(View.INVISIBLE);

                            rt.setText("");
                            oprt.setText("");
                            pt.setText("");
                            opt.setText("");
                            prize.setText("");
                            net.setText("");
                            bet.setText("");
                            type.setText("");

                            // leave is the only action here; it stays enabled until tapped.
                            btn.setText("leave");
                            btn.setEnabled(true);
                            // As in the non-participant case, act returns to "main1" before the
                            // user taps leave.
                            users.child(fuser.getUid()).child("act").setValue("main1");
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Leaving from a missing entry does everything the
                                    // non-participant leave does, and also resets namcom to "0"
                                    // and handles addcom.
                                    btn.setEnabled(false);
                                    fuser = FirebaseAuth.getInstance().getCurrentUser();
                                    users = FirebaseDatabase.getInstance().getReference("Users");
                                    users.child(fuser.getUid()).child("pick").setValue("0");
                                    users.child(fuser.getUid()).child("spick").setValue("0");
                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                    users.child(fuser.getUid()).child("totwin").setValue("0");
                                    users.child(fuser.getUid()).child("namcom").setValue("0");
                                    users.child(fuser.getUid()).child("addcom").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snapshot) {
                                            String com = snapshot.getValue(String.class);
                                            // addcom holds another user's id or "0". A non-zero
                                            // value also has that user's spick reset to "0".
                                            // addcom returns to "0" either way. The EnterPin
                                            // activity is started without waiting for this read.
                                            if(!com.contentEquals("0")){
                                                users.child(com).child("spick").setValue("0");
                                                users.child(fuser.getUid()).child("addcom").setValue("0");
                                            }else{
                                                users.child(fuser.getUid()).child("addcom").setValue("0");
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError error) {

                                        }
                                    });
                                    Intent intent = new Intent(PickGame.this, EnterPin.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            //Not in list end
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });



    }

    /**
     * Detaches the persistent listeners, cancels the pick and reply countdowns, and releases every
     * sound player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is removed from the same path it was added to. Removing it from another
        // reference would leave it attached.
        users.child(fuser.getUid()).child("device").removeEventListener(deviceListener);
        users.child(fuser.getUid()).child("bal").removeEventListener(balListener);
        // The query is rebuilt with the same order and range, because the Firebase client matches
        // a removal by query and listener together.
        cashf.orderByChild(fuser.getUid()).startAt("p").endAt("pco").removeEventListener(cashfListener);
        // entListener is null if the one-time user read never returned, and spid may then be unset
        // too, so the removal is skipped.
        if (entListener != null) pick.child("ent").child(spid).removeEventListener(entListener);
        // these timers play timerc on each tick
        if (pickTimer != null) pickTimer.cancel();
        // P2's pick countdown is stopped alongside pickTimer so no tick sound starts on a released
        // player.
        if (pickTimerPlayer2 != null) pickTimerPlayer2.cancel();
        if (countdownTimer != null) countdownTimer.cancel();
        // Release follows the listener removals and timer cancels above, so those callbacks do not
        // start a released player.
        for (MediaPlayer player : new MediaPlayer[]{beep, rockm, paperm, scissorsm, music, countdown, nopt, tie, pnt, win, lose, timeup, timerc}) {
            player.release();
        }
    }

    //CT
    private void CTimer() {
        // Six-second cancel window. Its ticks only record the time left; the outcome is decided in
        // onFinish.
        cancelRemainingMillis = cancelWindowMillis;
        cancelTimer = new CountDownTimer(cancelRemainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Only updates the remaining time; nothing is shown during the cancel countdown
                // apart from the button's text.
                cancelRemainingMillis = millisUntilFinished;


            }

            @Override
            public void onFinish() {
                // When the window ends, the user's stat returns to "0" and the user record is read
                // once to check tap.
                users= FirebaseDatabase.getInstance().getReference("Users");
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        UserModel userM=snapshot.getValue(UserModel.class);
                        // A cancel request is filed only when tap reads "1xpick". This activity
                        // writes "xpick", so the value must have been changed elsewhere within the
                        // six seconds. Either way, tap is reset to "0".
                        if(userM.getTap().contentEquals("1xpick")) {
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat id = new SimpleDateFormat("yyyyMMddHHmmss");
                            String ids = id.format(c.getTime());

                            // Cancel request under Pick/reqs, keyed by the 14-digit timestamp, the
                            // tag xjep and the phone number. It carries the entry id plus the bet
                            // and prize saved from the last complete snapshot; these are null if
                            // no complete snapshot arrived.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("uid", fuser.getUid());
                            map.put("pid", userM.getPick());
                            map.put("p1", ids + "xjep" + fuser.getPhoneNumber());
                            map.put("bet", sbet);
                            map.put("prize", sprize);
                            map.put("name", "x");
                            map.put("btname", "jep");
                            pick.child("reqs").child(ids + "xjep" + fuser.getPhoneNumber()).setValue(map);
                        }else{
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            // Otherwise the app goes to NoCon with NEW_TASK and CLEAR_TASK, which
                            // removes this activity from the task.
                            Intent intent = new Intent(PickGame.this, NoCon.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }
        }.start();
    }
    //CT

    //ReadyTimer
    private void Timer1(){
        // Ready countdown. Each tick shows the whole seconds left plus one, so a 3000 ms run reads
        // Ready in 3, 2, 1 as millisUntilFinished passes about 2999, 1999 and 999.
        readyRemainingMillis = readyCountdownMillis;
        readyTimer = new CountDownTimer(readyRemainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flag is set on the first tick, not at start(), and stays true until Timer1R
                // clears it.
                readyTimerRunning = true;
                readyRemainingMillis = millisUntilFinished;
                // ptmsg is hidden while the ready text shows, and comes back in onFinish or in
                // Timer1R.
                ptmsg.setVisibility(View.INVISIBLE);
                htmr.setText("Ready in " + ((millisUntilFinished / 1000) + 1));
                htmr.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFinish() {
                htmr.setVisibility(View.INVISIBLE);
                ptmsg.setVisibility(View.VISIBLE);
                // 2.5 seconds after finishing, the entry is read once. If tmstat is still "1", the
                // phase has not advanced and the disconnect warning is shown. Every phase timer's
                // onFinish runs this check for its own phase value.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pick.child("ent").child(spid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                PickModel pickM=snapshot.getValue(PickModel.class);
                                if(pickM.getTmstat().contentEquals("1")) {
                                    smsg.setText("You got disconnected. You'll stop gaining points.");
                                    tc.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                }, 2500);
            }
        }.start();
    }
    /**
     * Cancels the ready countdown, hides its text and restores ptmsg. It is only called when
     * readyTimerRunning is true, so readyTimer has been assigned.
     */
    private void Timer1R() {
        readyTimer.cancel();
        htmr.setVisibility(View.INVISIBLE);
        ptmsg.setVisibility(View.VISIBLE);
        readyTimerRunning = false;
        readyRemainingMillis = readyCountdownMillis;
    }
    private void Timer1CD() {
        htmr.setText(String.valueOf((readyRemainingMillis / 1000) + 1));
    }
    //ReadyTimer

    //PickTimer
    private void Timer2(){
        // Pick countdown for P1 in the hybrid type, lasting start milliseconds.
        pickRemainingMillis=start;
        // Any earlier pickTimer, including one started by TimerA2, is cancelled first so the field
        // only refers to the newest timer.
        if (pickTimer != null) pickTimer.cancel();
        pickTimer = new CountDownTimer(pickRemainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                pickTimerRunning = true;
                // The tick sound is started and set to loop on every tick. The timeup watcher or
                // onFinish pauses it.
                timerc.start();
                timerc.setLooping(true);
                pickRemainingMillis = millisUntilFinished;
                // Shows whole seconds left without adding one, so the last second reads "0" rather
                // than "1". The watcher below keys on that "0".
                rtmr.setText(String.valueOf(pickRemainingMillis / 1000));
                rtmr.setVisibility(View.VISIBLE);
                // When rtmr's text becomes "0", the watcher pauses the tick sound, plays timeup,
                // disables and hides the choices and shows Time is up! in red. Any other value
                // re-enables the three choices.
                rtmr.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(rtmr.getText().toString().contentEquals("0")){
                            timerc.pause();
                            timeup.start();
                            r.setEnabled(false);
                            p.setEnabled(false);
                            sc.setEnabled(false);
                            btn.setEnabled(false);
                            r.setVisibility(View.INVISIBLE);
                            p.setVisibility(View.INVISIBLE);
                            sc.setVisibility(View.INVISIBLE);
                            btn.setText("");
                            ptmsg.setText("Time is up!");
                            ptmsg.setTextColor(Color.parseColor("#E53935"));
                        }else{
                            r.setEnabled(true);
                            p.setEnabled(true);
                            sc.setEnabled(true);
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
            }
            @Override
            public void onFinish() {
                // Warns of a lost connection if, 2.5 seconds after the countdown ends, the entry
                // is still at tmstat "2".
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pick.child("ent").child(spid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                PickModel pickM=snapshot.getValue(PickModel.class);
                                if(pickM.getTmstat().contentEquals("2")) {
                                    smsg.setText("You got disconnected. You'll stop gaining points.");
                                    tc.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                }, 2500);
            }
        }.start();
    }
    /**
     * Cancels the pick countdown and hides rtmr. It leaves pickRemainingMillis unchanged, because
     * the next Timer2 resets it from start.
     */
    private void Timer2R() {
        pickTimer.cancel();
        pickTimerRunning = false;
        rtmr.setVisibility(View.INVISIBLE);
    }
    private void Timer2CD() {
        rtmr.setText("Random both in " + String.valueOf((pickRemainingMillis / 1000) + 1));
    }
    //PickTimer

    //PickTimerPlayer2
    private void Timer2p2(){
        // Hybrid pick countdown for P2. It writes the shared pickRemainingMillis, but keeps its
        // own timer in pickTimerPlayer2, so Timer2R and TimerA2R do not cancel it.
        pickRemainingMillis=start;
        if (pickTimerPlayer2 != null) pickTimerPlayer2.cancel();
        pickTimerPlayer2 = new CountDownTimer(pickRemainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                pickTimerPlayer2Running = true;
                timerc.start();
                timerc.setLooping(true);
                pickRemainingMillis = millisUntilFinished;
                rtmr.setText(String.valueOf(pickRemainingMillis / 1000));
                rtmr.setVisibility(View.VISIBLE);
                // The same "0" watcher as Timer2: the choices lock and Time is up! shows when the
                // last second is reached.
                rtmr.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(rtmr.getText().toString().contentEquals("0")){
                            timerc.pause();
                            timeup.start();
                            r.setEnabled(false);
                            p.setEnabled(false);
                            sc.setEnabled(false);
                            btn.setEnabled(false);
                            r.setVisibility(View.INVISIBLE);
                            p.setVisibility(View.INVISIBLE);
                            sc.setVisibility(View.INVISIBLE);
                            btn.setText("");
                            ptmsg.setText("Time is up!");
                            ptmsg.setTextColor(Color.parseColor("#E53935"));
                        }else{
                            r.setEnabled(true);
                            p.setEnabled(true);
                            sc.setEnabled(true);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
            @Override
            public void onFinish() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pick.child("ent").child(spid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                PickModel pickM=snapshot.getValue(PickModel.class);
                                if(pickM.getTmstat().contentEquals("2")) {
                                    smsg.setText("You got disconnected. You'll stop gaining points.");
                                    tc.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                }, 2500);
            }
        }.start();
    }
    /**
     * Stops P2's pick countdown and hides rtmr. Every call site checks pickTimerPlayer2Running
     * first.
     */
    private void Timer2p2R() {
        pickTimerPlayer2.cancel();
        pickTimerPlayer2Running = false;
        rtmr.setVisibility(View.INVISIBLE);
    }
    private void Timer2p2CD() {
        rtmr.setText("Random both in " + String.valueOf((pickRemainingMillis / 1000) + 1));
    }
    //PickTimerPlayer2

    //PickTimerAuto
    private void TimerA2(){
        // Auto-type countdown, used by both players. It reuses pickTimer, so starting it cancels a
        // running Timer2. Each tick keeps the button disabled and the Random both in text visible.
        pickRemainingMillis=start;
        if (pickTimer != null) pickTimer.cancel();
        pickTimer = new CountDownTimer(pickRemainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                autoTimerRunning = true;
                timerc.start();
                timerc.setLooping(true);
                pickRemainingMillis = millisUntilFinished;
                rtmr.setText(String.valueOf(millisUntilFinished / 1000));
                rtmr.setVisibility(View.VISIBLE);
                rmsg.setVisibility(View.VISIBLE);
                btn.setEnabled(false);
                rmsg.setText("Random both in ");

                // Unlike Timer2, this watcher has no re-enable branch. It only locks the choices
                // and shows Time is up! once rtmr reads "0".
                rtmr.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(rtmr.getText().toString().contentEquals("0")){
                            timerc.pause();
                            timeup.start();
                            r.setEnabled(false);
                            p.setEnabled(false);
                            sc.setEnabled(false);
                            btn.setEnabled(false);
                            r.setVisibility(View.INVISIBLE);
                            p.setVisibility(View.INVISIBLE);
                            sc.setVisibility(View.INVISIBLE);
                            btn.setText("");
                            ptmsg.setText("Time is up!");
                            ptmsg.setTextColor(Color.parseColor("#E53935"));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
            @Override
            public void onFinish() {
                // When the countdown ends, the button stays disabled and the countdown texts are
                // hidden before the usual 2.5-second connection check.
                btn.setEnabled(false);
                rtmr.setVisibility(View.INVISIBLE);
                rmsg.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pick.child("ent").child(spid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                PickModel pickM=snapshot.getValue(PickModel.class);
                                if(pickM.getTmstat().contentEquals("2")) {
                                    smsg.setText("You got disconnected. You'll stop gaining points.");
                                    tc.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                }, 2500);
            }
        }.start();
    }
    /**
     * Stops the auto countdown, hides its texts and resets pickRemainingMillis to start.
     */
    private void TimerA2R() {
        pickTimer.cancel();
        rtmr.setVisibility(View.INVISIBLE);
        rmsg.setVisibility(View.INVISIBLE);
        pickRemainingMillis=start;
        autoTimerRunning = false;
    }
    //PickTimerAuto



    //SyncTimer
    private void Timer3() {
        // Two-second sync wait. Its timer is stored in readyTimer, so Timer3R cancels that field.
        syncRemainingMillis = syncWaitMillis;
        readyTimer = new CountDownTimer(syncRemainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                syncTimerRunning = true;
                // Each tick stops any pick countdown still marked running, so no pick timer
                // outlives the sync phase.
                if(pickTimerRunning) {
                    Timer2R();
                }
                if(pickTimerPlayer2Running) {
                    Timer2p2R();
                }
                syncRemainingMillis = millisUntilFinished;
            }
            @Override
            public void onFinish() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pick.child("ent").child(spid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                PickModel pickM=snapshot.getValue(PickModel.class);
                                if(pickM.getTmstat().contentEquals("3")) {
                                    smsg.setText("You got disconnected. You'll stop gaining points.");
                                    tc.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                }, 2500);
            }
        }.start();
    }
    /**
     * Cancels the sync timer held in readyTimer and restores its remaining time.
     */
    private void Timer3R() {
        readyTimer.cancel();
        syncTimerRunning = false;
        syncRemainingMillis = syncWaitMillis;
    }
    //SyncTimer

    //Timer Result Start
    private void Timer4(){
        // Result display timer. Each tick stops a sync timer or a P1 pick timer still marked
        // running.
        resultRemainingMillis = resultWaitMillis;
        resultTimer = new CountDownTimer(resultRemainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resultTimerRunning = true;
                if (syncTimerRunning) {
                    Timer3R();
                }
                if (pickTimerRunning) {
                    Timer2R();
                }
                resultRemainingMillis = millisUntilFinished;
                // Keeps ptmsg visible on every tick so the round result stays on screen.
                ptmsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pick.child("ent").child(spid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                PickModel pickM=snapshot.getValue(PickModel.class);
                                if(pickM.getTmstat().contentEquals("4")) {
                                    smsg.setText("You got disconnected. You'll stop gaining points.");
                                    tc.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                }, 2500);
            }
        }.start();
    }
    /**
     * Cancels the result timer. It is only called when resultTimerRunning is true.
     */
    private void Timer4R() {
        resultTimer.cancel();
        resultTimerRunning = false;
        resultRemainingMillis = resultWaitMillis;
    }
    //Timer Result End

    //Countdown

    private void startTimer() {
        // Reply countdown on tmr, started in the manual type once the opponent has picked. It
        // shares countdownTimer with startTimerOp, so starting either one cancels the other.
        countdownMillis = start;
        if (countdownTimer != null) countdownTimer.cancel();
        countdownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Set on each tick; reset() is the only place it is cleared.
                countdownRunning = true;
                timerc.start();
                timerc.setLooping(true);
                countdownMillis = millisUntilFinished;
                countDown();
                // Adds one to the whole seconds so the display ends at "1" rather than "0". With
                // start 10000, the first tick reads "10" and the last reads "1".
                tmr.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                tmr.setVisibility(View.VISIBLE);
                // When tmr shows "1", the final second, the choices are disabled and hidden and
                // ptmsg is cleared. Other values re-enable the three choices.
                tmr.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(tmr.getText().toString().contentEquals("1")){
                            r.setEnabled(false);
                            p.setEnabled(false);
                            sc.setEnabled(false);
                            btn.setEnabled(false);
                            r.setVisibility(View.INVISIBLE);
                            p.setVisibility(View.INVISIBLE);
                            sc.setVisibility(View.INVISIBLE);
                            btn.setText("");
                            ptmsg.setText("");
                        }else{
                            r.setEnabled(true);
                            p.setEnabled(true);
                            sc.setEnabled(true);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            }
            @Override
            public void onFinish() {
                // When the reply countdown ends, the tick sound pauses, timeup plays and tmr is
                // hidden.
                timerc.pause();
                timeup.start();
                tmr.setVisibility(View.INVISIBLE);
                // Then comes the usual 2.5-second check for an entry still at tmstat "2".
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pick.child("ent").child(spid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                PickModel pickM=snapshot.getValue(PickModel.class);
                                if(pickM.getTmstat().contentEquals("2")) {
                                    smsg.setText("You got disconnected. You'll stop gaining points.");
                                    tc.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                }, 2500);
            }
        }.start();
    }
    /**
     * Cancels the shared countdownTimer, clears countdownRunning, refills countdownMillis from
     * start and redraws the hidden tmr.
     */
    private void reset() {
        countdownTimer.cancel();
        countdownRunning = false;
        countdownMillis = start;
        tmr.setVisibility(View.INVISIBLE);
        countDown();
    }

    /**
     * Writes countdownMillis as whole seconds plus one into tmr.
     */
    private void countDown() {
        tmr.setText(String.valueOf((countdownMillis / 1000) + 1));
    }

    /**
     * Countdown for the opponent's reply on optmr, started after this player has picked and the
     * opponent has not. It uses the same plus-one display as startTimer but adds no watcher, so it
     * does not touch the choices.
     */
    private void startTimerOp() {
        countdownMillis = start;
        if (countdownTimer != null) countdownTimer.cancel();
        countdownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                opCountdownRunning = true;
                timerc.start();
                timerc.setLooping(true);
                countdownMillis = millisUntilFinished;
                countDownOp();
                // With start 10000, optmr reads "10" on the first tick and "1" on the last.
                optmr.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                optmr.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFinish() {
                timerc.pause();
                timeup.start();
                optmr.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pick.child("ent").child(spid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                PickModel pickM=snapshot.getValue(PickModel.class);
                                if(pickM.getTmstat().contentEquals("2")) {
                                    smsg.setText("You got disconnected. You'll stop gaining points.");
                                    tc.setText("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                }, 2500);
            }
        }.start();
    }

    /**
     * Same as reset, but for the optmr countdown. Both cancel countdownTimer, so either one stops
     * whichever countdown is running.
     */
    private void resetOp() {
        countdownTimer.cancel();
        opCountdownRunning = false;
        countdownMillis = start;
        optmr.setVisibility(View.INVISIBLE);
        countDownOp();
    }
    /**
     * Writes countdownMillis as whole seconds plus one into optmr.
     */
    private void countDownOp() {
        optmr.setText(String.valueOf((countdownMillis / 1000) + 1));
    }
    //Countdown End


    private static String formatPhpAmount(String inputAmount) {
        // Grouped, with exactly two decimals: "1234.5" gives "1,234.50" and "0.1" gives "0.10".
        // The input must be numeric text; null or non-numeric text makes Double.parseDouble throw.
        DecimalFormat phpFormat = new DecimalFormat("###,###,##0.00");
        return phpFormat.format(Double.parseDouble(inputAmount));
    }
    private static String formatPhpWhole(String inputAmount) {
        // Grouped whole number, rounded half-even by DecimalFormat's default: "1234.6" gives
        // "1,235". The input must be numeric text.
        DecimalFormat phpFormat = new DecimalFormat("###,###,###");
        return phpFormat.format(Double.parseDouble(inputAmount));
    }
    private static String formatPhpRaw(String inputAmount) {
        // Exactly two decimals with no grouping, as used for the cred amounts in the fee records:
        // 3.5 becomes "3.50" and 1234.5 becomes "1234.50".
        DecimalFormat phpFormat = new DecimalFormat("########0.00");
        return phpFormat.format(Double.parseDouble(inputAmount));
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and joins the words with
     * single spaces, so "  blue   fox " becomes "Blue Fox". The input needs at least one non-space
     * character, since substring(0, 1) on an empty word throws.
     */
    private String capFirst(String input) {
        String words[]=input.trim().split("\\s+");
        String output = "";
        for (int i = 0; i < words.length; i++){
            // Only the first character changes; the rest of each word keeps its case, so "mIX"
            // becomes "MIX".
            words[i] = words[i].substring(0, 1).toUpperCase() + words[i].substring(1);
        }
        // Appends a space after every word; the trim on return removes the trailing one.
        for (int i = 0; i < words.length; i++){
            output += words[i] + " ";
        }

        return output.trim();
    }



}
