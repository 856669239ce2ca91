/*
 * Shows a four-digit PIN pad for the signed-in user and, while it is open, watches the Realtime
 * Database to post or cancel game and raffle notifications. When the fourth digit is entered, the
 * PIN is written to the user's pcom field, tap is set to pin and a 30-second countdown starts. A
 * later tap value of 1pin triggers the comparison, which either opens MainActivity or counts a
 * failed attempt. Live listeners on the user node, the Pick entries and Mstat share the fields
 * users, pick, mstat and fuser, and onDestroy removes them. onResume and onPause write act, which
 * the notification branches test before posting.
 */
package com.melmenex.metto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.melmenex.metto.Model.PickModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.Model.VsnModel;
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

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

/**
 * Activity whose state lives mostly in the database. Views are looked up once in onCreate, and the
 * Firebase Android SDK delivers listener callbacks on the main thread by default, so every
 * callback below updates views directly without posting to a Handler.
 */
public class EnterPin extends AppCompatActivity
{
    /**
     * b0 to b9 are the digit keys. Each key's handler copies that key's own label text into the
     * next empty slot, so the layout's button labels are the digits that end up in the PIN.
     */
    Button cncl1, b1, b2, b3, b4, b5, b6, b7, b8, b9, b0;
    /**
     * del and clr start disabled in onCreate. After that they are enabled or disabled only by the
     * d1 watcher and by the handlers that lock the pad, so they are usable exactly while the first
     * slot holds a digit.
     */
    ImageView del, clr;
    /**
     * d1 to d4 are the four PIN slots and fill strictly left to right. ats and atsl show the
     * failed-attempt count, and vsnmsg shows how the local version compares with the one stored
     * under Mstat.
     */
    TextView cncl, d1, d2, d3, d4, ats, atsl,vsn,tnotif,vsnmsg;
    TextView cpin;
    TextView num, msg;
    /**
     * True from the countdown's first tick until it finishes or TimerR cancels it. The tap
     * listener checks it before calling TimerR, so it cancels only a countdown that has started
     * ticking.
     */
    Boolean tpin;
    AudioAttributes audioAttributes;
    /**
     * Progress overlay, made visible when the fourth digit is entered and hidden again when the
     * 1pin result arrives.
     */
    FrameLayout pb;
    /**
     * svsn is the version label this build shows and compares with Mstat's name. deviceid is this
     * device's ANDROID_ID, compared with the user's stored device field.
     */
    String svsn, deviceid;
    View vnl;
    /**
     * Replaced by a new instance on every PIN submission in CTimer. TimerR cancels whichever
     * instance is current.
     */
    CountDownTimer countDownTimer;
    private long remainingMillis =  TIMEOUT_MILLIS; // Initial duration in milliseconds
    private static final long TIMEOUT_MILLIS = 30000; // Timeout after 30 seconds

    /**
     * Roots Users, Pick and Mstat, fetched once in onCreate. Every read, write and listener in
     * this activity hangs off one of these three references.
     */
    DatabaseReference users, pick, mstat;
    FirebaseUser fuser;
    /**
     * Id of the most recent jep notification posted, derived from the creator's digits. It is
     * overwritten on each post.
     */
    int nid=0;
    /**
     * Each live listener is kept in a field so that onDestroy can detach it from the same path it
     * was attached to. The dialog's own cpin listener is not among them; that dialog removes it on
     * dismiss.
     */
    ValueEventListener spickL, jepL, rafL, deviceL, mstatL, userL, cpinL, tapL;

    /**
     * Does all the wiring in one pass: views, database roots, an early exit when no one is signed
     * in, then the listeners and click handlers. Every later handler dereferences fuser. The early
     * return is what guarantees it is non-null for the rest of onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pin);

        // Local version label. It is shown in vsn and compared by string equality with the name
        // field read from Mstat, so both must use exactly the same text for "Latest version." to
        // appear.
        svsn="v2023.2";

        b1 = findViewById(R.id.b1);
        b2 = findViewById(R.id.b2);
        b3 = findViewById(R.id.b3);
        b4 = findViewById(R.id.b4);
        b5 = findViewById(R.id.b5);
        b6 = findViewById(R.id.b6);
        b7 = findViewById(R.id.b7);
        b8 = findViewById(R.id.b8);
        b9 = findViewById(R.id.b9);
        b0 = findViewById(R.id.b0);
        del = findViewById(R.id.del);
        clr = findViewById(R.id.clr);
        cncl = findViewById(R.id.cncl);
        d1 = findViewById(R.id.d1);
        d2 = findViewById(R.id.d2);
        d3 = findViewById(R.id.d3);
        d4 = findViewById(R.id.d4);
        ats = findViewById(R.id.ats);
        atsl = findViewById(R.id.atsl);
        vsn = findViewById(R.id.vsn);
        vsnmsg = findViewById(R.id.vsnmsg);
        tnotif = findViewById(R.id.tnotif);
        vsn.setText(svsn);
        cpin = findViewById(R.id.cpin);

        num = findViewById(R.id.num);
        msg = findViewById(R.id.msg);
        pb = findViewById(R.id.pb);
        // The pad starts with no digits, so clearing and deleting are disabled. They are
        // re-enabled by the d1 watcher as soon as d1 receives a digit.
        clr.setEnabled(false);
        del.setEnabled(false);
        // No countdown is running yet. CTimer's first tick sets this to true.
        tpin=false;


        // FirebaseAuth returns null here when no account is signed in, which leads into the
        // redirect just below.
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        users = FirebaseDatabase.getInstance().getReference("Users");
        mstat = FirebaseDatabase.getInstance().getReference("Mstat");
        pick = FirebaseDatabase.getInstance().getReference("Pick");
        // With no signed-in user (e.g. a notification tapped after sign-out) the sign-in screen opens.
        if(fuser==null){
            // NEW_TASK together with CLEAR_TASK starts the sign-in screen in a fresh task, so Back
            // cannot return to this PIN pad.
            Intent intent = new Intent(EnterPin.this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        if(fuser!=null)
        {
            // The listener fires once with the current spick value as soon as it is registered,
            // and again on every change. It ignores the delivered value and re-reads the whole
            // user node once, so spick, act and pick are all taken from one consistent read.
            spickL = users.child(fuser.getUid()).child("spick").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            UserModel um = snapshot.getValue(UserModel.class);

                            // spick "1" opens PickGame, but only if act is pin or 1pin. Those are
                            // the values this activity's onResume and onPause write, so the jump
                            // happens only while this screen is the user's last recorded activity.
                            // Any other act value does nothing.
                            if(um.getSpick().contentEquals("1")){
                                if(um.getAct().contentEquals("pin") || um.getAct().contentEquals("1pin")){
                                    Intent intent = new Intent(EnterPin.this, PickGame.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }else if(um.getSpick().contentEquals("c")){
                                if(um.getAct().contentEquals("pin") || um.getAct().contentEquals("1pin")){
                                    pick.child("ent").child(um.getPick()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if(snapshot.exists()){
                                                PickModel pm = snapshot.getValue(PickModel.class);

                                                // Builds the custom notification body from
                                                // notif_layout. The title is fixed, the bet is
                                                // formatted by formatAmount (for example "150"
                                                // becomes "150.00"), prize and rt are shown as
                                                // stored, and type goes through capFirst, which
                                                // needs at least one non-blank word.
                                                RemoteViews rem0 = new RemoteViews(getPackageName(), R.layout.notif_layout);
                                                rem0.setTextViewText(R.id.tit, "Jack-en-Poy Challenge");
                                                rem0.setTextViewText(R.id.amt, formatAmount(pm.getBet()));

                                                rem0.setTextViewText(R.id.prz, pm.getPrize());
                                                rem0.setTextViewText(R.id.tp, capFirst(pm.getType()));
                                                rem0.setTextViewText(R.id.rt, pm.getRt());
                                                rem0.setImageViewResource(R.id.img, R.drawable.icon);

                                                Intent intent = new Intent(getApplicationContext(), ChallengeReqsActivity.class);
                                                // Tapping opens ChallengeReqsActivity. Request code
                                                // 100 is shared with every other PendingIntent here,
                                                // but these PendingIntents point to different
                                                // activities, so they do not replace one another.
                                                // FLAG_CANCEL_CURRENT replaces an earlier one aimed
                                                // at the same activity.
                                                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                // The builder is tied to channel MNotif.
                                                // PRIORITY_MAX affects only devices below Android O;
                                                // on O and later, the channel's IMPORTANCE_HIGH
                                                // decides how the notification is shown.
                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(EnterPin.this, "MNotif");
                                                builder.setCustomContentView(rem0);
                                                builder.setSmallIcon(R.drawable.icon);
                                                builder.setContentIntent(pi);
                                                builder.setAutoCancel(true);
                                                builder.setPriority(Notification.PRIORITY_MAX);
                                                // setTimeoutAfter removes the notification 8000 ms
                                                // (8 seconds) after posting, and setAutoCancel
                                                // removes it when tapped. setOnlyAlertOnce keeps a
                                                // re-post under the same id from sounding again
                                                // while it is still shown.
                                                builder.setTimeoutAfter(8000);
                                                builder.setOnlyAlertOnce(true);

                                                Uri sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/" + R.raw.start);
                                                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                        .build();
                                                // Channels exist only from Android O. Creating a
                                                // channel whose id already exists leaves its sound
                                                // and importance as first created. Changing the
                                                // sound passed here therefore does not alter a
                                                // channel already on a device unless its id changes
                                                // too.
                                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                                    NotificationChannel channel = new NotificationChannel("MNotif", "JepNotification", NotificationManager.IMPORTANCE_HIGH);
                                                    channel.setSound(sound, audioAttributes);
                                                    builder.setChannelId("MNotif");
                                                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    manager.createNotificationChannel(channel);
                                                }

                                                // Posted under the fixed id 3, so a newer challenge
                                                // replaces an older one rather than stacking.
                                                NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                                manager.notify(3, builder.build());

                                                // Besides posting the notification, the challenge
                                                // screen is opened directly, in a cleared task,
                                                // while the user is on this pad.
                                                Intent intt = new Intent(EnterPin.this, ChallengeReqsActivity.class);
                                                intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intt);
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
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            // Live query over Pick/ent for entries whose btname is "jep". It fires again whenever
            // any matching entry changes, including the btch child, and that is what lets the
            // notification be withdrawn once btch appears.
            jepL = pick.child("ent").orderByChild("btname").equalTo("jep").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()){
                        // Each matched entry is re-read by its pid with a single read, so the
                        // checks below use that fresh read rather than the query snapshot. bm is
                        // kept for the case where the entry has disappeared by then.
                        for(DataSnapshot snap:snapshot.getChildren()){
                            PickModel bm = snap.getValue(PickModel.class);
                            pick.child("ent").child(bm.getPid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()){
                                        PickModel pm = snapshot.getValue((PickModel.class));
                                        // Open game (stat "0") created by someone else. The
                                        // current user is a potential opponent, so the user's act
                                        // value decides whether to alert or to clear.
                                        if(pm.getStat().contentEquals("0")){
                                            if(!pm.getP1id().contentEquals(fuser.getUid())) {
                                                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        UserModel usm = snapshot.getValue(UserModel.class);
                                                        // Alerts only while act is pin or 1pin, the values
                                                        // written by this activity's onResume and onPause.
                                                        // The act values jep and lnotif clear the
                                                        // notification instead.
                                                        if(usm.getAct().contentEquals("pin") || usm.getAct().contentEquals("1pin")){
                                                            // btch decides the outcome. If it is absent, the
                                                            // game is still open and is announced. If it is
                                                            // present, any earlier announcement for this creator
                                                            // is cancelled.
                                                            pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                    if(!snapshot.exists()){
                                                                        RemoteViews rem0 = new RemoteViews(getPackageName(), R.layout.notif_layout);
                                                                        rem0.setTextViewText(R.id.tit, "Jack-en-Poy");
                                                                        rem0.setTextViewText(R.id.amt, formatAmount(pm.getBet()));

                                                                        rem0.setTextViewText(R.id.prz, pm.getPrize());
                                                                        rem0.setTextViewText(R.id.tp, capFirst(pm.getType()));
                                                                        rem0.setTextViewText(R.id.rt, pm.getRt());
                                                                        rem0.setImageViewResource(R.id.img, R.drawable.icon);

                                                                        // Tapping opens LoadNotifActivity with four extras:
                                                                        // tap set to "npick" followed by the pid, pick set
                                                                        // to the pid, sidwin set to the bet and totwin set
                                                                        // to the prize. For a pid "k7", tap becomes "npick"
                                                                        // followed by "k7".
                                                                        Intent intent = new Intent(getApplicationContext(), LoadNotifActivity.class);
                                                                        intent.putExtra("tap", "npick" + pm.getPid());
                                                                        intent.putExtra("pick", pm.getPid());
                                                                        intent.putExtra("sidwin", pm.getBet());
                                                                        intent.putExtra("totwin", pm.getPrize());
                                                                        // PendingIntent matching ignores extras.
                                                                        // FLAG_CANCEL_CURRENT is what makes a newer entry's
                                                                        // extras replace those of an earlier
                                                                        // LoadNotifActivity intent instead of reusing the
                                                                        // old ones.
                                                                        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(EnterPin.this, "MNotif");
                                                                        builder.setCustomContentView(rem0);
                                                                        builder.setSmallIcon(R.drawable.icon);
                                                                        builder.setContentIntent(pi);
                                                                        builder.setAutoCancel(true);
                                                                        builder.setPriority(Notification.PRIORITY_MAX);
                                                                        builder.setTimeoutAfter(8000);
                                                                        builder.setOnlyAlertOnce(true);

                                                                        Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.ltimer);
                                                                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                                                .build();
                                                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                                                            NotificationChannel channel = new NotificationChannel("MNotif", "JepNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                            channel.setSound(sound, audioAttributes);
                                                                            builder.setChannelId("MNotif");
                                                                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                            manager.createNotificationChannel(channel);
                                                                        }

                                                                        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                                                        // The notification id comes from the creator id with
                                                                        // every non-digit removed. For example "ab12c3"
                                                                        // gives "123", which is then passed to
                                                                        // MainActivity.notificationId. The cancel calls
                                                                        // below use the same digits, so they find this post.
                                                                        nid=MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]", ""));
                                                                        manager.notify(nid, builder.build());
                                                                    }else{
                                                                        // The game now has btch, so the announcement for
                                                                        // this creator is removed using the same id key as
                                                                        // the post.
                                                                        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                                                        manager.cancel(MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]","")));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError error) {

                                                                }
                                                            });
                                                        }else if(usm.getAct().contentEquals("jep") || usm.getAct().contentEquals("lnotif")){
                                                            // The user is on the jep or lnotif screen, so a
                                                            // pending open-game announcement for this creator is
                                                            // cleared rather than left up.
                                                            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                                            manager.cancel(MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]","")));
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                            }
                                        }else if(pm.getStat().contentEquals("1")){
                                            // stat "1" for a game the current user created. The
                                            // creator gets a plain-text notice that an opponent
                                            // joined, which opens PickGame when tapped.
                                            if(pm.getP1id().contentEquals(fuser.getUid()))
                                            {
                                                Intent intent = new Intent(getApplicationContext(), PickGame.class);
                                                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(EnterPin.this, "MNotif");
                                                builder.setContentTitle("Jack-en-Poy");
                                                builder.setContentText("You have an opponent. Game starts.");
                                                builder.setSmallIcon(R.drawable.icon);
                                                builder.setContentIntent(pi);
                                                builder.setAutoCancel(true);
                                                // Unlike the other posts, this notice has no
                                                // timeout. It stays until tapped or until stat "3"
                                                // cancels id 2 below.
                                                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                                                builder.setOnlyAlertOnce(true);

                                                Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.ready);
                                                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                        .build();
                                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                                    // Uses its own channel, MNotif1, so it keeps the
                                                    // ready sound independently of the MNotif channel.
                                                    NotificationChannel channel = new NotificationChannel("MNotif1", "JepNotification", NotificationManager.IMPORTANCE_HIGH);
                                                    channel.setSound(sound, audioAttributes);
                                                    builder.setChannelId("MNotif1");
                                                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    manager.createNotificationChannel(channel);
                                                }

                                                NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                                // Fixed id 2, the same id that the stat "3" branch
                                                // cancels.
                                                manager.notify(2, builder.build());

                                            }
                                        } else if(pm.getStat().contentEquals("3")){
                                            // stat "3" withdraws the opponent-joined notice posted
                                            // under id 2.
                                            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                            manager.cancel(2);
                                        }
                                    }else{
                                        // The entry vanished between the query and the re-read. pm
                                        // is unavailable, so the query snapshot's p1id is used to
                                        // cancel the matching announcement.
                                        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                        manager.cancel(MainActivity.notificationId(bm.getP1id().replaceAll("[\\D]","")));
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

            // Live query over Pick/ent for raffle entries (btname "raf"). Every write made below
            // under an entry's cts or cts0 also changes that entry, so this listener fires again
            // after each post. The marker values written are what stop or allow repeat posts.
            rafL = pick.child("ent").orderByChild("btname").equalTo("raf").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()){
                        for(DataSnapshot snap:snapshot.getChildren()){
                            PickModel pk = snap.getValue(PickModel.class);
                            // Fresh single read of the entry. If the entry is missing, the else
                            // branch cancels its raffle notification.
                            pick.child("ent").child(pk.getPid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()){
                                        PickModel pm = snapshot.getValue((PickModel.class));
                                        // Reads Pick/ent/pid/uid, the current user's own child of
                                        // the entry, named snapbet. Its existence splits the
                                        // logic: users with an entry get the branches just below,
                                        // and users without one get the else branch.
                                        pick.child("ent").child(pm.getPid()).child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapbet) {
                                                if (snapbet.exists()) {
                                                    // tct equal to "1" has its own handling only in the
                                                    // else branch. Entrants here are handled only when
                                                    // tct is something else.
                                                    if (!pm.getTct().contentEquals("1")) {
                                                        if (pm.getStat().contentEquals("0")) {
                                                            // stat "0" with who "1" is the case handled for
                                                            // entrants. Other who values post nothing in this
                                                            // branch.
                                                            if (pm.getWho().contentEquals("1")) {
                                                                // cts/uid holds the marker written after the last
                                                                // post to this user. If it is absent, nothing is
                                                                // posted.
                                                                pick.child("ent").child(pm.getPid()).child("cts").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        if (snapshot.exists()) {

                                                                            // Both values are parsed as integers, and parseInt
                                                                            // throws on non-numeric text. A post happens only
                                                                            // when tct is at least the stored marker: tct "4"
                                                                            // with marker "3" posts, while marker "5" skips.
                                                                            int awho = Integer.parseInt(pm.getTct());
                                                                            int bwho = Integer.parseInt(snapshot.getValue(String.class));
                                                                            if (awho >= bwho) {

                                                                                // Posts only while the entry has no btch child,
                                                                                // matching the jep branch.
                                                                                pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if(!snapshot.exists()){
                                                                                            users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                @Override
                                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                    UserModel um = snapshot.getValue(UserModel.class);

                                                                                                    if(um.getAct().contentEquals("pin") || um.getAct().contentEquals("1pin")){
                                                                                                        // The shown amount is the bet times the quantity
                                                                                                        // stored under the user's own entry. For example bet
                                                                                                        // "20" and entry "3" give "60.0", which formatAmount
                                                                                                        // displays as "60.00".
                                                                                                        String tot = String.valueOf(Double.parseDouble(pm.getBet())*Double.parseDouble(snapbet.getValue(String.class)));

                                                                                                        Calendar cal = Calendar.getInstance();
                                                                                                        // The time of posting is formatted as a 12-hour hour
                                                                                                        // and minute, then seconds, the AM/PM marker, a
                                                                                                        // dash, the short month name and the day, using the
                                                                                                        // device's default locale.
                                                                                                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm ss aa - MMM dd");
                                                                                                        String rafr = sdf.format(cal.getTime());

                                                                                                        RemoteViews rem0 = new RemoteViews(getPackageName(), R.layout.notif_raf);
                                                                                                        rem0.setTextViewText(R.id.amt, formatAmount(tot));
                                                                                                        rem0.setTextViewText(R.id.prz, pm.getPrize());
                                                                                                        rem0.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                                        rem0.setTextViewText(R.id.rafr, rafr);
                                                                                                        rem0.setTextColor(R.id.rafr, Color.parseColor("#757575"));

                                                                                                        // Tapping a raffle notification reopens this PIN
                                                                                                        // screen.
                                                                                                        Intent intent = new Intent(getApplicationContext(), EnterPin.class);
                                                                                                        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                                        // Raffle posts use the RNotif channel, which has the
                                                                                                        // raf sound and a small raffle icon.
                                                                                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(EnterPin.this, "RNotif");
                                                                                                        builder.setCustomContentView(rem0);
                                                                                                        builder.setSmallIcon(R.drawable.raf_icon);
                                                                                                        builder.setContentIntent(pi);
                                                                                                        builder.setAutoCancel(true);
                                                                                                        builder.setPriority(Notification.PRIORITY_HIGH);
                                                                                                        builder.setOnlyAlertOnce(true);
                                                                                                        builder.setTimeoutAfter(8000);

                                                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                                                                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                                                                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                                                                                    .build();

                                                                                                            Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.raf);
                                                                                                            NotificationChannel channel = new NotificationChannel("RNotif", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                            channel.setSound(sound, audioAttributes);
                                                                                                            builder.setChannelId("RNotif");
                                                                                                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                                                            manager.createNotificationChannel(channel);
                                                                                                        }

                                                                                                        // The raffle key is the creator's digits with "1"
                                                                                                        // appended, so "ab12c3" becomes "1231". Raffle posts
                                                                                                        // and cancels therefore use a different key from the
                                                                                                        // jep notifications, which use the bare digits.
                                                                                                        int actid = MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]", "") + "1");
                                                                                                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                        manager.notify(actid, builder.build());

                                                                                                        // After posting, the entry's notif value is stored
                                                                                                        // as this user's cts marker. The next firing of the
                                                                                                        // query compares tct against it.
                                                                                                        pick.child("ent").child(pm.getPid()).child("cts").child(fuser.getUid()).setValue(pm.getNotif());
                                                                                                    }else if(um.getAct().contentEquals("jep") || um.getAct().contentEquals("lnotif")){
                                                                                                        // The user is on the jep or lnotif screen, so the
                                                                                                        // raffle notification for this creator is removed
                                                                                                        // instead.
                                                                                                        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                                                                                        manager.cancel(MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]","") + "1"));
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
                                                            }
                                                        } else if (pm.getStat().contentEquals("r1")) {
                                                            // Result announcement. Once stat is "r1" and wnid
                                                            // names a winner, each entrant holding a cts marker
                                                            // is told the outcome once.
                                                            if (!pm.getWnid().isEmpty()) {
                                                                pick.child("ent").child(pm.getPid()).child("cts").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        if(snapshot.exists()){
                                                                            String dn = snapshot.getValue(String.class);
                                                                            String vd = "d";
                                                                            // "d" is the marker for "result already shown". Any
                                                                            // other marker value means this user has not yet
                                                                            // seen the result.
                                                                            if(!dn.contentEquals(vd)){
                                                                                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        UserModel um = snapshot.getValue(UserModel.class);
                                                                                        if(um.getAct().contentEquals("pin") || um.getAct().contentEquals("1pin")){
                                                                                            // Same amount rule as the open-raffle post: the bet
                                                                                            // multiplied by the user's entry value, formatted to
                                                                                            // two decimals.
                                                                                            String tot = String.valueOf(Double.parseDouble(pm.getBet())*Double.parseDouble(snapbet.getValue(String.class)));
                                                                                            Calendar cal = Calendar.getInstance();
                                                                                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm ss aa - MMM dd");
                                                                                            String rafr = sdf.format(cal.getTime());

                                                                                            RemoteViews rem0 = new RemoteViews(getPackageName(), R.layout.notif_raf);
                                                                                            rem0.setTextViewText(R.id.amt, formatAmount(tot));
                                                                                            rem0.setTextViewText(R.id.prz, pm.getPrize());
                                                                                            rem0.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                            rem0.setTextViewText(R.id.rafr, rafr);
                                                                                            // wnid equal to the user's uid fills the res field
                                                                                            // with a win message. Any other wnid fills res0 with
                                                                                            // a lose message. The unused field in each case is
                                                                                            // set to an empty string.
                                                                                            if(pm.getWnid().contentEquals(fuser.getUid())){
                                                                                                rem0.setTextViewText(R.id.res, "You won!");
                                                                                                rem0.setTextViewText(R.id.res0, "");
                                                                                            }else if(!pm.getWnid().contentEquals(fuser.getUid())){
                                                                                                rem0.setTextViewText(R.id.res, "");
                                                                                                rem0.setTextViewText(R.id.res0, "You lose!");
                                                                                            }
                                                                                            Intent intent = new Intent(getApplicationContext(), EnterPin.class);
                                                                                            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                                                                            // The default notification tone set on the builder
                                                                                            // matters only below Android O. From O on, the
                                                                                            // RNotif1 channel's raf sound is used instead.
                                                                                            Uri defTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                                                                            NotificationCompat.Builder builder = new NotificationCompat.Builder(EnterPin.this, "RNotif1");
                                                                                            builder.setCustomContentView(rem0);
                                                                                            builder.setSmallIcon(R.drawable.raf_icon);
                                                                                            builder.setContentIntent(pi);
                                                                                            builder.setAutoCancel(true);
                                                                                            builder.setPriority(Notification.PRIORITY_HIGH);
                                                                                            builder.setOnlyAlertOnce(true);
                                                                                            builder.setSound(defTone);

                                                                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                                                                                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                                                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                                                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                                                                        .build();

                                                                                                // Separate RNotif1 channel for results, so result
                                                                                                // posts keep their own channel settings apart from
                                                                                                // RNotif.
                                                                                                Uri sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/" + R.raw.raf);
                                                                                                NotificationChannel channel = new NotificationChannel("RNotif1", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                channel.setSound(sound, audioAttributes);
                                                                                                builder.setChannelId("RNotif1");

                                                                                                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                                                manager.createNotificationChannel(channel);
                                                                                            }
                                                                                            // Same creator-plus-"1" key as the open-raffle post,
                                                                                            // so the result replaces that notification in place.
                                                                                            int actid = MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]", "")+"1");
                                                                                            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                            manager.notify(actid, builder.build());

                                                                                            // Writing "d" changes the entry, so the raffle query
                                                                                            // fires again. On that firing the "d" check above
                                                                                            // stops a second result post to this user.
                                                                                            pick.child("ent").child(pm.getPid()).child("cts").child(fuser.getUid()).setValue(vd);

                                                                                        }else if(um.getAct().contentEquals("jep") || um.getAct().contentEquals("lnotif")){
                                                                                            // The user is on the jep or lnotif screen, so the
                                                                                            // raffle notification for this creator is cleared
                                                                                            // instead.
                                                                                            int actid = MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]", "")+"1");
                                                                                            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                            manager.cancel(actid);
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
                                                            }
                                                        }
                                                    }
                                                }else{
                                                    // The user has no entry under this raffle. While it
                                                    // is open (stat "0"), the user may get an
                                                    // invitation-style post that reuses the
                                                    // creator-plus-"1" key.
                                                    if(pm.getStat().contentEquals("0")){
                                                        // For tct "1", the only check is whether this user
                                                        // has a cts0 marker yet. If the marker exists,
                                                        // nothing is posted again.
                                                        if(pm.getTct().contentEquals("1")){
                                                            pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                    if (!snapshot.exists()){
                                                                        pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                if(!snapshot.exists()){
                                                                                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                        @Override
                                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                            UserModel um = snapshot.getValue(UserModel.class);

                                                                                            if(um.getAct().contentEquals("pin") || um.getAct().contentEquals("1pin")){
                                                                                                // prize shown is twice the bet less the raffle fee share
                                                                                                String prz=formatAmount(pm.getRfee());
                                                                                                String sbet= pm.getBet();
                                                                                                double bet= Double.parseDouble(sbet);
                                                                                                double tot= bet*2;
                                                                                                double rf= Double.parseDouble(prz);
                                                                                                // rfee is rounded to two decimals by formatAmount
                                                                                                // before being parsed. For example bet "50" and rfee
                                                                                                // "0.1" give rf 0.10 and tot 100.0, so frz is 100 −
                                                                                                // 0.10×100 = 90.0, shown as "90.00".
                                                                                                double frz=tot-(rf*tot);
                                                                                                prz=formatAmount(String.valueOf(frz));


                                                                                                // notif_rafad is the invitation layout: bet, the
                                                                                                // derived prize, raffle icon, and a draw label in
                                                                                                // tp.
                                                                                                RemoteViews rem0 = new RemoteViews(getPackageName(), R.layout.notif_rafad);
                                                                                                rem0.setTextViewText(R.id.amt, formatAmount(pm.getBet()));
                                                                                                rem0.setTextViewText(R.id.prz, prz);
                                                                                                rem0.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                                // who "1" shows "Manual" as the draw label. Any
                                                                                                // other who value shows the stored bdate text.
                                                                                                if(pm.getWho().contentEquals("1")){
                                                                                                    rem0.setTextViewText(R.id.tp, "Manual");
                                                                                                }else{
                                                                                                    rem0.setTextViewText(R.id.tp, pm.getBdate());
                                                                                                }

                                                                                                Intent intent = new Intent(getApplicationContext(), EnterPin.class);
                                                                                                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                                // Invitations in this branch use the RNotif0
                                                                                                // channel, which has the rafa sound.
                                                                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(EnterPin.this, "RNotif0");
                                                                                                builder.setCustomContentView(rem0);
                                                                                                builder.setSmallIcon(R.drawable.raf_icon);
                                                                                                builder.setContentIntent(pi);
                                                                                                builder.setAutoCancel(true);
                                                                                                builder.setPriority(Notification.PRIORITY_HIGH);
                                                                                                builder.setOnlyAlertOnce(true);
                                                                                                builder.setTimeoutAfter(8000);

                                                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                                                                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                                                                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                                                                            .build();

                                                                                                    Uri sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/" + R.raw.rafa);
                                                                                                    NotificationChannel channel = new NotificationChannel("RNotif0", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                    channel.setSound(sound, audioAttributes);
                                                                                                    builder.setChannelId("RNotif0");
                                                                                                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                                                    manager.createNotificationChannel(channel);
                                                                                                }


                                                                                                int actid = MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]", "")+"1");
                                                                                                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                manager.notify(actid, builder.build());

                                                                                                // Stores adv as this user's cts0 marker. Because
                                                                                                // this branch posts only when cts0 is missing, the
                                                                                                // same user is not invited again for this entry.
                                                                                                pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).setValue(pm.getAdv());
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
                                                        }else{
                                                            // When tct is not "1", it is compared with adv as
                                                            // integers. Both must be numeric text, because
                                                            // parseInt throws otherwise.
                                                            int awho = Integer.parseInt(pm.getTct());
                                                            int bwho = Integer.parseInt(pm.getAdv());

                                                            // Nothing is posted unless tct has reached adv. For
                                                            // example tct "5" with adv "5" passes, while tct "4"
                                                            // with adv "5" stops here.
                                                            if (awho >= bwho) {

                                                                pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        if(snapshot.exists()){
                                                                            // If this user already has a cts0 marker, a re-post
                                                                            // needs tct to be at least that marker. A marker of
                                                                            // "5" allows the post at tct "5" and at any higher
                                                                            // value.
                                                                            if(Integer.parseInt(pm.getTct())>= Integer.parseInt(snapshot.getValue(String.class))){
                                                                                pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if(!snapshot.exists()){
                                                                                            users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                @Override
                                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                    UserModel um = snapshot.getValue(UserModel.class);

                                                                                                    if(um.getAct().contentEquals("pin") || um.getAct().contentEquals("1pin")){
                                                                                                        Calendar cal = Calendar.getInstance();
                                                                                                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm ss aa - MMM dd");
                                                                                                        sdf.format(cal.getTime());

                                                                                                        RemoteViews rem0 = new RemoteViews(getPackageName(), R.layout.notif_rafad);
                                                                                                        rem0.setTextViewText(R.id.amt, formatAmount(pm.getBet()));
                                                                                                        // Unlike the tct "1" invitation, the prize here is
                                                                                                        // the entry's stored prize, formatted, with no fee
                                                                                                        // deduction.
                                                                                                        rem0.setTextViewText(R.id.prz, formatAmount(pm.getPrize()));
                                                                                                        rem0.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                                        if(pm.getWho().contentEquals("1")){
                                                                                                            rem0.setTextViewText(R.id.tp, "Manual");
                                                                                                        }else{
                                                                                                            rem0.setTextViewText(R.id.tp, pm.getBdate());
                                                                                                        }

                                                                                                        Intent intent = new Intent(getApplicationContext(), EnterPin.class);
                                                                                                        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                                        // Re-invitations use the RNotif0a channel with the
                                                                                                        // rafa sound.
                                                                                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(EnterPin.this, "RNotif0a");
                                                                                                        builder.setCustomContentView(rem0);
                                                                                                        builder.setSmallIcon(R.drawable.raf_icon);
                                                                                                        builder.setContentIntent(pi);
                                                                                                        builder.setAutoCancel(true);
                                                                                                        builder.setPriority(Notification.PRIORITY_HIGH);
                                                                                                        builder.setOnlyAlertOnce(true);
                                                                                                        builder.setTimeoutAfter(8000);

                                                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                                                                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                                                                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                                                                                    .build();

                                                                                                            Uri sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/" + R.raw.rafa);
                                                                                                            NotificationChannel channel = new NotificationChannel("RNotif0a", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                            channel.setSound(sound, audioAttributes);
                                                                                                            builder.setChannelId("RNotif0a");
                                                                                                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                                                            manager.createNotificationChannel(channel);
                                                                                                        }


                                                                                                        int actid = MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]", "")+"1");
                                                                                                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                        manager.notify(actid, builder.build());

                                                                                                        // Refreshes the cts0 marker to the current adv,
                                                                                                        // which the comparison above reads on the next
                                                                                                        // firing.
                                                                                                        pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).setValue(pm.getAdv());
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
                                                                        }else{
                                                                            // This user has no cts0 marker yet, so the first
                                                                            // invitation is posted without the tct-versus-marker
                                                                            // check, as long as btch is absent.
                                                                            pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if(!snapshot.exists()){
                                                                                        users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                            @Override
                                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                UserModel um = snapshot.getValue(UserModel.class);

                                                                                                if(um.getAct().contentEquals("pin") || um.getAct().contentEquals("1pin")){
                                                                                                    Calendar cal = Calendar.getInstance();
                                                                                                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm ss aa - MMM dd");
                                                                                                    String rafr = sdf.format(cal.getTime());

                                                                                                    RemoteViews rem0 = new RemoteViews(getPackageName(), R.layout.notif_rafad);
                                                                                                    rem0.setTextViewText(R.id.amt, formatAmount(pm.getBet()));
                                                                                                    rem0.setTextViewText(R.id.prz, formatAmount(pm.getPrize()));
                                                                                                    rem0.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                                    if(pm.getWho().contentEquals("1")){
                                                                                                        rem0.setTextViewText(R.id.tp, "Manual");
                                                                                                    }else{
                                                                                                        rem0.setTextViewText(R.id.tp, pm.getBdate());
                                                                                                    }

                                                                                                    Intent intent = new Intent(getApplicationContext(), EnterPin.class);
                                                                                                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                                    // First invitations in this branch use the RNotif0b
                                                                                                    // channel, which has the raf sound instead of rafa.
                                                                                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(EnterPin.this, "RNotif0b");
                                                                                                    builder.setCustomContentView(rem0);
                                                                                                    builder.setSmallIcon(R.drawable.raf_icon);
                                                                                                    builder.setContentIntent(pi);
                                                                                                    builder.setAutoCancel(true);
                                                                                                    builder.setPriority(Notification.PRIORITY_HIGH);
                                                                                                    builder.setOnlyAlertOnce(true);
                                                                                                    builder.setTimeoutAfter(8000);

                                                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                                                                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                                                                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                                                                                .build();

                                                                                                        Uri sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/" + R.raw.raf);
                                                                                                        NotificationChannel channel = new NotificationChannel("RNotif0b", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                        channel.setSound(sound, audioAttributes);
                                                                                                        builder.setChannelId("RNotif0b");
                                                                                                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                                                        manager.createNotificationChannel(channel);
                                                                                                    }


                                                                                                    int actid = MainActivity.notificationId(pm.getP1id().replaceAll("[\\D]", "")+"1");
                                                                                                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                    manager.notify(actid, builder.build());

                                                                                                    // Records adv as the cts0 marker, so later firings
                                                                                                    // go through the marker comparison branch.
                                                                                                    pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).setValue(pm.getAdv());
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
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }else{
                                        // The raffle entry vanished between the query and the
                                        // re-read, so its notification is removed using the query
                                        // snapshot's creator id.
                                        int actid = MainActivity.notificationId(pk.getP1id().replaceAll("[\\D]", "")+"1");
                                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        manager.cancel(actid);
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


        }

        // ANDROID_ID is the per-device identifier from Settings.Secure. It is compared with the
        // device value stored for the user.
        deviceid=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceL = users.child(fuser.getUid()).child("device").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If another device's id is stored, this session ends: act goes back to start, the
                // user is signed out and the sign-in screen replaces this one. The listener also
                // runs once at registration, so a mismatch at open signs out immediately.
                if(!snapshot.getValue(String.class).contentEquals(deviceid)){
                    users.child(fuser.getUid()).child("act").setValue("start");
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(EnterPin.this, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // One-time version check. A name equal to svsn shows "Latest version."; any other name
        // turns vsnmsg into a blue link.
        mstat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                VsnModel vsnModel = snapshot.getValue(VsnModel.class);
                if (vsnModel.getName().contentEquals(svsn)) {
                    vsnmsg.setText("Latest version.");
                } else {
                    vsnmsg.setText("Old version. Tap to Download latest version");
                    vsnmsg.setTextColor(Color.parseColor("#3F51B5"));
                    vsnmsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the stored link with ACTION_VIEW, letting the system choose an
                            // app that can handle the URI.
                            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(vsnModel.getLink()));
                            startActivity(intent);
                        }
                    });
                }
            }

                @Override
                public void onCancelled (@NonNull DatabaseError error){

                }
         });

           // Live watch on Mstat. Whenever its stats field reads "0", this screen is replaced by
           // the first activity in a cleared task, including right at registration.
           mstatL = mstat.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                   VsnModel vsnM = snapshot.getValue(VsnModel.class);
                   if(vsnM.getStats().contentEquals("0")){
                       Intent intent = new Intent(EnterPin.this, first.class);
                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                       startActivity(intent);
                        finish();
                   }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        // Live view of the user node that drives the failed-attempt display. It fires again each
        // time the attempts value written below changes.
        userL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel userModel = snapshot.getValue(UserModel.class);
                int wa=Integer.parseInt(userModel.getAttempts());
                num.setText(userModel.getPhone());
                // Zero attempts hides the counter and the warning. Any other value shows, for
                // example, "2" followed by " of 3 failed attempt/s."
                if(userModel.getAttempts().contentEquals("0")){
                    ats.setText("");
                    msg.setText("");
                }else{
                    ats.setText(String.valueOf(wa));
                    atsl.setText(" of 3 failed attempt/s.");
                    msg.setText("You will be required to reset PIN after three failed attempts.");
                    // The lockout applies from three failures. Writing attempts "3" after a wrong
                    // PIN disables every key and Cancel, and sends the user to ForgotPin after a
                    // short pause.
                    if(wa>2){
                        b0.setEnabled(false);
                        b1.setEnabled(false);
                        b2.setEnabled(false);
                        b3.setEnabled(false);
                        b4.setEnabled(false);
                        b5.setEnabled(false);
                        b6.setEnabled(false);
                        b7.setEnabled(false);
                        b8.setEnabled(false);
                        b9.setEnabled(false);
                        clr.setEnabled(false);
                        del.setEnabled(false);
                        cncl.setEnabled(false);
                        // The 1200 ms delay leaves the updated counter on screen briefly before
                        // ForgotPin replaces this activity in a cleared task.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(EnterPin.this, ForgotPin.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }, 1200);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Every change to the user node re-registers the Change PIN click handler with that
        // snapshot, so the handler's cpin check always sees the latest value rather than the one
        // from the first read.
        cpinL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel um = snapshot.getValue(UserModel.class);

                cpin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                     // cpin "3" means PIN changes are blocked. Only an informational dialog is
                     // shown, and nothing is written.
                     if(um.getCpin().contentEquals("3")){
                         AlertDialog.Builder malbuilder = new AlertDialog.Builder(view.getContext());
                         malbuilder.setMessage("PIN-change disabled due to multiple failed PIN-change attempts.");
                         malbuilder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialogInterface, int i) {
                                 dialogInterface.dismiss();
                             }
                         });
                         malbuilder.show();
                     }else{
                         AlertDialog.Builder builder = new AlertDialog.Builder(EnterPin.this);
                         LayoutInflater li = LayoutInflater.from(EnterPin.this);
                         View dialogV = li.inflate(R.layout.dialog_cpin, null);

                         EditText etOpin = dialogV.findViewById(R.id.etOpin);
                         EditText etPin = dialogV.findViewById(R.id.etPin);
                         EditText etRpin = dialogV.findViewById(R.id.etRpin);
                         Button cncl = dialogV.findViewById(R.id.cncl);
                         Button entr = dialogV.findViewById(R.id.entr);
                         TextView cpats = dialogV.findViewById(R.id.cpats);

                         // The three fields unlock one after another. New PIN becomes editable
                         // only after four old-PIN characters, re-entry only after four new-PIN
                         // characters, and Enter only after four re-entry characters.
                         etPin.setEnabled(false);
                         etRpin.setEnabled(false);
                         entr.setEnabled(false);

                         etOpin.addTextChangedListener(new TextWatcher() {
                             @Override
                             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                             }

                             @Override
                             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                 // Shortening the old PIN below four characters clears and
                                 // disables the new-PIN field. That clearing fires the new-PIN
                                 // watcher, which in turn clears the re-entry field and disables
                                 // Enter.
                                 if(etOpin.getText().toString().length()<4){
                                     etPin.setText("");
                                     etPin.setEnabled(false);
                                 }else{
                                     etPin.setEnabled(true);
                                 }
                             }

                             @Override
                             public void afterTextChanged(Editable editable) {

                             }
                         });
                         etPin.addTextChangedListener(new TextWatcher() {
                             @Override
                             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                             }

                             @Override
                             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                 // Same cascade one step down. Emptying the new PIN clears the
                                 // re-entry field, which disables Enter through its watcher.
                                 if(etPin.getText().toString().length()<4){
                                     etRpin.setText("");
                                     etRpin.setEnabled(false);
                                 }else{
                                     etRpin.setEnabled(true);
                                 }
                             }

                             @Override
                             public void afterTextChanged(Editable editable) {

                             }
                         });
                         etRpin.addTextChangedListener(new TextWatcher() {
                             @Override
                             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                             }

                             @Override
                             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                 // Enter's enabled state follows only the re-entry length. The
                                 // other two fields reach it indirectly through the clearing
                                 // cascade.
                                 if(etRpin.getText().toString().length()<4){
                                     entr.setEnabled(false);
                                 }else{
                                     entr.setEnabled(true);
                                 }
                             }

                             @Override
                             public void afterTextChanged(Editable editable) {

                             }
                         });

                         builder.setView(dialogV);
                         AlertDialog dialog = builder.create();
                         dialog.show();

                         // This cncl is the dialog's own Button. It shadows the activity's cancel
                         // TextView and only dismisses the dialog.
                         cncl.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                 dialog.dismiss();
                             }
                         });

                         // listener is assigned exactly once, so it is effectively final and the
                         // dismiss handler below can capture it to detach the same instance.
                         ValueEventListener listener;
                         users.child(fuser.getUid()).addValueEventListener(listener=new ValueEventListener() {
                             @Override
                             public void onDataChange(@NonNull DataSnapshot snapshot) {
                                 UserModel userModel = snapshot.getValue(UserModel.class);

                                 int wa=Integer.parseInt(userModel.getCpin());

                                 // Shows the failed-change count and the three-attempt warning. A
                                 // cpin of "0" leaves the label blank.
                                 if(userModel.getCpin().contentEquals("0")){
                                     cpats.setText("");
                                 }else{
                                     cpats.setText(wa+" of 3 failed PIN-change attempt/s. PIN-change will be disabled after three failed attempts.");
                                     // At three failed changes every field is cleared and
                                     // disabled, and the dialog dismisses itself after 1000 ms.
                                     // That dismissal also detaches this listener.
                                     if(wa==3){
                                         etOpin.setText("");
                                         etRpin.setText("");
                                         etPin.setText("");
                                         etOpin.setEnabled(false);
                                         etPin.setEnabled(false);
                                         etRpin.setEnabled(false);
                                         entr.setEnabled(false);
                                         cncl.setEnabled(false);
                                         new Handler().postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 dialog.dismiss();
                                             }
                                         }, 1000);
                                     }
                                 }
                             }

                             @Override
                             public void onCancelled(@NonNull DatabaseError error) {

                             }
                         });
                         // Each dialog owns its live cpin listener, and every way of closing it
                         // (Cancel, success or lockout) removes that listener here.
                         dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                             @Override
                             public void onDismiss(DialogInterface dialogInterface) {
                                 users.child(fuser.getUid()).removeEventListener(listener);
                             }
                         });

                         entr.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {

                                 // The stored PIN and the cpin count are read at click time, so
                                 // the check uses current values rather than those captured when
                                 // the dialog opened.
                                 users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                     @Override
                                     public void onDataChange(@NonNull DataSnapshot snapshot) {
                                         UserModel userModel = snapshot.getValue(UserModel.class);

                                         int wa=Integer.parseInt(userModel.getCpin());
                                         // The incremented count is written only when the old PIN
                                         // is wrong. For example cpin "1" becomes "2", and the
                                         // live listener above then updates the label.
                                         int count=wa+1;
                                         // A wrong old PIN clears all three fields and refocuses
                                         // the first. Clearing it also re-disables the later
                                         // fields through the watchers.
                                         if(!etOpin.getText().toString().contentEquals(userModel.getPin())){
                                             etOpin.setText("");
                                             etPin.setText("");
                                             etRpin.setText("");
                                             etOpin.requestFocus();
                                             UIUtil.showKeyboard(builder.getContext(), etOpin);
                                             users.child(fuser.getUid()).child("cpin").setValue(String.valueOf(count));
                                         }else if(!etPin.getText().toString().contentEquals(etRpin.getText().toString())){
                                             etRpin.setError("Re-entered PIN did not match with new PIN.");
                                             etRpin.requestFocus();
                                             UIUtil.showKeyboard(builder.getContext(), etRpin);
                                         }else{
                                             users.child(fuser.getUid()).child("cpin").setValue("0");
                                             users.child(fuser.getUid()).child("pin").setValue(etPin.getText().toString());
                                             Toast.makeText(EnterPin.this, "PIN-change successful.", Toast.LENGTH_LONG).show();
                                             dialog.dismiss();
                                         }
                                     }

                                     @Override
                                     public void onCancelled(@NonNull DatabaseError error) {

                                     }
                                 });
                             }
                         });

                     }

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Each of the ten digit handlers is identical apart from its key. A press fills the first
        // empty slot among d1 to d4, and a press with all four slots filled is ignored.
        b0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b0.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b0.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b0.getText().toString());
                        }else{
                            // Filling d4 fires the d4 watcher, which submits the PIN and disables
                            // the keys, so the ignored fifth press normally cannot happen.
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b0.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b1.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b1.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b1.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b1.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b2.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b2.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b2.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b2.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b3.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b3.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b3.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b3.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b4.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b4.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b4.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b4.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b5.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b5.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b5.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b5.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b6.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b6.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b6.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b6.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b7.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b7.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b7.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b7.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b8.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b8.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b8.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b8.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        b9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(d1.getText().toString().isEmpty()){
                    d1.setText(b9.getText().toString());
                }else{
                    if(d2.getText().toString().isEmpty()){
                        d2.setText(b9.getText().toString());
                    }else{
                        if(d3.getText().toString().isEmpty()){
                            d3.setText(b9.getText().toString());
                        }else{
                            if(d4.getText().toString().isEmpty()){
                                d4.setText(b9.getText().toString());
                            }
                        }
                    }
                }
            }
        });

        // Removes the last filled slot, working from d4 back to d1. Emptying d1 this way also
        // disables del and clr through the d1 watcher.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!d4.getText().toString().isEmpty()){
                    d4.setText("");
                }else{
                    if(!d3.getText().toString().isEmpty()){
                        d3.setText("");
                    }else{
                        if(!d2.getText().toString().isEmpty()){
                            d2.setText("");
                        }else{
                            if(!d1.getText().toString().isEmpty()){
                                d1.setText("");
                            }else{
                                // With every slot already empty, del disables itself.
                                del.setEnabled(false);
                            }
                        }
                    }
                }
            }
        });

        // Empties all four slots. Clearing d4 fires its watcher with empty text, which does
        // nothing, and clearing d1 disables clr and del.
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d1.setText("");
                d2.setText("");
                d3.setText("");
                d4.setText("");
            }
        });

        // clr and del are enabled exactly while d1 holds a digit. Since slots fill in order, an
        // empty d1 means the whole PIN is empty.
        d1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(d1.getText().toString().isEmpty()){
                    clr.setEnabled(false);
                    del.setEnabled(false);
                }else{
                    clr.setEnabled(true);
                    del.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Cancel leaves the PIN step: act goes back to start, the user is signed out, and the
        // sign-in screen opens in a cleared task.
        cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                users.child(fuser.getUid()).child("act").setValue("start");
                FirebaseAuth.getInstance().signOut();
                Intent intent = new Intent(EnterPin.this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Reacts only when d4 gains a digit, because clearing it also fires this watcher and the
        // isEmpty check ignores that case.
        d4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(!d4.getText().toString().isEmpty()){
                    // The 30-second countdown starts before the writes, so a result that never
                    // arrives still ends in NoCon.
                    CTimer();
                    pb.setVisibility(View.VISIBLE);
                    // Marks the session as checking and sets tap to pin. The tap listener acts
                    // only when that field later reads 1pin; this activity itself writes only pin
                    // or 0 there.
                    users.child(fuser.getUid()).child("stat").setValue("1");
                    users.child(fuser.getUid()).child("tap").setValue("pin");
                    // The four slots are joined in order, so digits 7, 0, 4 and 2 give "7042",
                    // which is stored in pcom.
                    String pin = d1.getText().toString() + d2.getText().toString() + d3.getText().toString() + d4.getText().toString();
                    users.child(fuser.getUid()).child("pcom").setValue(pin);

                    // Every key, including clr and del, is disabled while the check is pending, so
                    // the submitted PIN cannot be edited.
                    b0.setEnabled(false);
                    b1.setEnabled(false);
                    b2.setEnabled(false);
                    b3.setEnabled(false);
                    b4.setEnabled(false);
                    b5.setEnabled(false);
                    b6.setEnabled(false);
                    b7.setEnabled(false);
                    b8.setEnabled(false);
                    b9.setEnabled(false);
                    clr.setEnabled(false);
                    del.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // when the PIN check completes, compare the entered PIN and proceed or count a failed attempt
        tapL = users.child(fuser.getUid()).child("tap").addValueEventListener(new ValueEventListener() {
            // Fires at registration and on every tap change. Only the value 1pin starts the
            // comparison.
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.getValue(String.class).contentEquals("1pin")){
                    // tap is reset to 0 first, so the listener's next firing sees 0 and the
                    // comparison does not run twice.
                    users.child(fuser.getUid()).child("tap").setValue("0");
                    // The countdown is cancelled only if it has ticked. Otherwise its onFinish
                    // would later find tap no longer equal to pin and do nothing.
                    if (tpin){
                        TimerR();
                    }
                    pb.setVisibility(View.GONE);
                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            UserModel userModel = snapshot.getValue(UserModel.class);
                            int wa=Integer.parseInt(userModel.getAttempts());
                            // pcom "0" means no PIN is pending, so nothing is compared.
                            if(!userModel.getPcom().contentEquals("0")){
                                // On a match, the session fields listed are reset to "0",
                                // including attempts and cpin, and MainActivity replaces this
                                // screen in a cleared task.
                                if(userModel.getPin().contentEquals(userModel.getPcom())) {
                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                    users.child(fuser.getUid()).child("addcom").setValue("0");
                                    users.child(fuser.getUid()).child("totwin").setValue("0");
                                    users.child(fuser.getUid()).child("ddwin").setValue("0");
                                    users.child(fuser.getUid()).child("comnum").setValue("0");
                                    users.child(fuser.getUid()).child("namcom").setValue("0");
                                    users.child(fuser.getUid()).child("pcom").setValue("0");
                                    users.child(fuser.getUid()).child("snd").setValue("0");
                                    users.child(fuser.getUid()).child("rcvr").setValue("0");
                                    users.child(fuser.getUid()).child("attempts").setValue("0");
                                    users.child(fuser.getUid()).child("cpin").setValue("0");

                                    Intent intent = new Intent(EnterPin.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();

                                }else {


                                    // On a mismatch only the digit keys are re-enabled. clr and
                                    // del come back through the d1 watcher when the next digit is
                                    // typed.
                                    b0.setEnabled(true);
                                    b1.setEnabled(true);
                                    b2.setEnabled(true);
                                    b3.setEnabled(true);
                                    b4.setEnabled(true);
                                    b5.setEnabled(true);
                                    b6.setEnabled(true);
                                    b7.setEnabled(true);
                                    b8.setEnabled(true);
                                    b9.setEnabled(true);

                                    // Clearing d4 fires its watcher with empty text, so this reset
                                    // does not resubmit.
                                    d1.setText("");
                                    d2.setText("");
                                    d3.setText("");
                                    d4.setText("");

                                    // Counts the failure. For example attempts "2" becomes "3",
                                    // and the user listener above then locks the pad and moves to
                                    // ForgotPin.
                                    users.child(fuser.getUid()).child("attempts").setValue(String.valueOf(wa + 1));
                                    users.child(fuser.getUid()).child("pcom").setValue("0");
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

    }

    /**
     * Starts a fresh 30-second countdown for a submitted PIN. If no 1pin result cancels it first,
     * onFinish treats the check as timed out.
     */
    private void CTimer(){

        remainingMillis =  TIMEOUT_MILLIS;

        // The countdown ticks every 1000 ms. The first tick arrives right after start(), which is
        // what sets tpin.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {

            public void onTick(long millisUntilFinished) {

                // Update remaining time
                remainingMillis = millisUntilFinished;

                tpin=true;
            }
            public void onFinish() {
                // Timer finished without a PIN check result; reset session fields
                tpin=false;
                // On timeout stat is set back to 0, and the user node is read once to see whether
                // the check is still pending.
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel userModel = snapshot.getValue(UserModel.class);
                       // tap still reading pin means no 1pin result arrived within 30 seconds. tap
                       // and the session fields are reset to "0", and NoCon opens in a cleared
                       // task.
                       if(userModel.getTap().contentEquals("pin")){
                           // Fetches the Users root again. It is the same path as the one set in
                           // onCreate, and the later writes go through it.
                           users = FirebaseDatabase.getInstance().getReference("Users");
                           users.child(fuser.getUid()).child("tap").setValue("0");
                           users.child(fuser.getUid()).child("sidwin").setValue("0");
                           users.child(fuser.getUid()).child("addcom").setValue("0");
                           users.child(fuser.getUid()).child("totwin").setValue("0");
                           users.child(fuser.getUid()).child("ddwin").setValue("0");
                           users.child(fuser.getUid()).child("comnum").setValue("0");
                           users.child(fuser.getUid()).child("namcom").setValue("0");
                           users.child(fuser.getUid()).child("pcom").setValue("0");
                           users.child(fuser.getUid()).child("snd").setValue("0");
                           users.child(fuser.getUid()).child("rcvr").setValue("0");

                           Intent intent = new Intent(EnterPin.this, NoCon.class);
                           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                           startActivity(intent);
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
     * Stops the current countdown and marks it as not running. It is called only when tpin is
     * true.
     */
    private void TimerR(){
        countDownTimer.cancel();
        tpin=false;
        remainingMillis = TIMEOUT_MILLIS;
    }

    /**
     * Detaches every live listener registered in onCreate, so no callback runs against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(fuser==null) return; // onCreate stopped before adding any listener
        // Each removal uses the same child path, or a query rebuilt with the same ordering and
        // filter, as the matching add in onCreate.
        users.child(fuser.getUid()).child("spick").removeEventListener(spickL);
        pick.child("ent").orderByChild("btname").equalTo("jep").removeEventListener(jepL);
        pick.child("ent").orderByChild("btname").equalTo("raf").removeEventListener(rafL);
        users.child(fuser.getUid()).child("device").removeEventListener(deviceL);
        mstat.removeEventListener(mstatL);
        users.child(fuser.getUid()).removeEventListener(userL);
        users.child(fuser.getUid()).removeEventListener(cpinL);
        users.child(fuser.getUid()).child("tap").removeEventListener(tapL);
    }

    /**
     * Records act as pin whenever this screen comes to the front. The notification branches test
     * for this value before posting.
     */
    @Override
    protected void onResume() {
        super.onResume();

        users.child(fuser.getUid()).child("act").setValue("pin");
    }

    /**
     * Records act as 1pin when the screen loses focus. Notifications still post for both pin and
     * 1pin, so they continue while the pad is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        users.child(fuser.getUid()).child("act").setValue("1pin");
    }

    /**
     * Formats a numeric string with grouping and exactly two decimals, so "1234.5" gives
     * "1,234.50" and "0" gives "0.00". Null or non-numeric input makes Double.parseDouble throw.
     */
    private static String formatAmount(String amount){

        DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
        return formatter.format(Double.parseDouble(amount));
    }

    /**
     * Capitalises the first letter of each whitespace-separated word and rejoins the words with
     * single spaces, so "  rock paper " becomes "Rock Paper". The input must contain at least one
     * non-blank word.
     */
    private String capFirst(String full){
        String[] strArray = full.trim().split("\\s+");
        for (int i = 0; i < strArray.length; i++) {
            strArray[i] = strArray[i].substring(0,1).toUpperCase() + strArray[i].substring(1);
        }
        // Words are joined with a trailing space each, and the final trim removes the last one.
        String str="";
        for (int a=0; a<strArray.length;a++){
            str=str+strArray[a]+" ";
        }

        return str.trim();
    }

}
