/*
 * Serves as the signed-in home screen: it shows the user's name, phone and balance, builds the
 * pager tabs that the "Mstat" flags allow, and opens a dialog for choosing a recipient to send
 * cash to. onCreate first makes sure a user is signed in, then attaches standing Realtime Database
 * listeners on the user's record, the "Pick" entries, "Mstat" and "Cashf". These listeners
 * redirect to other screens, toggle buttons and post or cancel local notifications for "jep" and
 * "raf" entries. Much of that depends on the user's "act" field, which onResume sets to "pinmain"
 * and onPause to "main1". onDestroy detaches the listeners kept in fields, and the send dialog
 * detaches its own when it is dismissed.
 */
package com.melmenex.metto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melmenex.metto.Adapter.EvtsAdapter;
import com.melmenex.metto.Adapter.QsendAdapter;
import com.melmenex.metto.Adapter.RcpntAdapter;
import com.melmenex.metto.Fragments.Bank;
import com.melmenex.metto.Fragments.Cash;
import com.melmenex.metto.Fragments.Info;
import com.melmenex.metto.Fragments.Pick;
import com.melmenex.metto.Model.MstatModel;
import com.melmenex.metto.Model.PickModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.Model.VsnModel;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.jetbrains.annotations.NotNull;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds view references, database references and the handles of the standing listeners. onDestroy
 * needs those handles to detach the listeners again from equal references.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * These three buttons are disabled while the user's "evtb" is "1" and enabled again when it is
     * "0"; any other value leaves them as they are.
     */
    Button in, out, send;
    TextView user, cash, num;
    ProgressBar pB;
    LinearLayout pbevtb;
    /**
     * All of these are set in onCreate, mstat only just before its listener is attached. The send
     * dialog points users at the same "Users" root again.
     */
    DatabaseReference users, evts, mstat, cashf, pick;
    /**
     * Read once in onCreate and again when the send dialog opens; every per-user path below is
     * keyed by its uid.
     */
    FirebaseUser fuser;
    /**
     * The device's ANDROID_ID, compared with the "device" string stored for the user to detect a
     * sign-in on another device.
     */
    String deviceid;
    /**
     * Assigned at the end of onCreate and used by onResume, which runs after onCreate, to cancel
     * every notification this app has posted.
     */
    NotificationManagerCompat managerCompat;
    RcpntAdapter rcpntAdapter;
    QsendAdapter qsendAdapter;
    /**
     * mUser backs the saved-recipient list and qUser the phone-number search results; both are
     * rebuilt on each query instead of being updated in place.
     */
    List<UserModel> mUser, qUser;
    CountDownTimer cdt;
    EvtsAdapter evtsAdapter;
    /**
     * Filled from "Evts" for the events dialog; it is replaced by a new list each time that dialog
     * is built and cleared before each refill.
     */
    List<PickModel> mPickE;
    private static final long minuteMillis = 60000;
    private long timerMillis = minuteMillis;
    /**
     * Last notification id posted for a jep offer, starting at 0.
     */
    int nid = 0;
    /** This screen's standing listeners, removed in onDestroy. */
    ValueEventListener spickL, jepL, rafL, deviceL, evtbL, mstatL, userL, cashfL;

    /**
     * Sets up the whole screen in a fixed order: views, database references, the signed-in check,
     * the standing listeners, the toolbar, the tab layout chosen from "Mstat", the button handlers
     * and finally the notification manager. The listeners run asynchronously, so none of their
     * effects can be relied on when this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        in = findViewById(R.id.in);
        out = findViewById(R.id.out);
        send = findViewById(R.id.send);
        cash = findViewById(R.id.cash);
        user = findViewById(R.id.user);
        num = findViewById(R.id.num);
        pB = findViewById(R.id.progressBar);
        pbevtb = findViewById(R.id.pbevtb);

        // The references are obtained before the signed-in check, but nothing is attached to them
        // until a user is known to exist.
        pick = FirebaseDatabase.getInstance().getReference("Pick");
        users = FirebaseDatabase.getInstance().getReference("Users");
        evts = FirebaseDatabase.getInstance().getReference("Evts");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        // Every listener path below uses this user's uid, so the next check must come before any
        // of them.
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user (e.g. a notification tapped after logout) the sign-in screen opens.
        if (fuser == null) {
            Intent intent = new Intent(MainActivity.this, StartActivity.class);
            // CLEAR_TASK with NEW_TASK starts the target as the only activity in a fresh task, so
            // Back cannot return to this screen; the same pair is used for every redirect in this
            // class.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            // Returning here leaves every listener field null, and onDestroy checks fuser for
            // exactly this case.
            return;
        }

        // Fires with the current value when attached and again on each change of the user's
        // "spick" node. The snapshot itself is ignored; the full user record is read once so that
        // spick, act and pick are judged together.
        spickL = users.child(fuser.getUid()).child("spick").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                        UserModel um = snapshot.getValue(UserModel.class);
                        // With spick "1" the user is sent to PickGame, but only while act is
                        // "main1" or "pinmain". With "c" and act "main1", "pinmain", "ci" or "co",
                        // the entry named by the user's pick is looked up and a challenge is
                        // announced. Any other spick value does nothing.
                        if(um.getSpick().contentEquals("1")){
                            if(um.getAct().contentEquals("main1") || um.getAct().contentEquals("pinmain")) {
                                Intent intent = new Intent(MainActivity.this, PickGame.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }else if(um.getSpick().contentEquals("c")){
                            if(um.getAct().contentEquals("main1") || um.getAct().contentEquals("pinmain") || um.getAct().contentEquals("ci") || um.getAct().contentEquals("co")) {
                                // The user's pick value is the key of the entry under "Pick/ent";
                                // if no such entry exists, neither a notification nor a redirect
                                // follows.
                                pick.child("ent").child(um.getPick()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            PickModel pm = snapshot.getValue(PickModel.class);
                                            // The custom layout shows the entry's bet through
                                            // formatAmount, so a bet of "1500" reads "1,500.00",
                                            // while the prize and rt values are shown unchanged
                                            // and the type is passed through capFirst.
                                            RemoteViews customView2 = new RemoteViews(getPackageName(), R.layout.notif_layout);
                                            customView2.setTextViewText(R.id.tit, "Jack-en-Poy Challenge");
                                            customView2.setTextViewText(R.id.amt, formatAmount(pm.getBet()));
                                            customView2.setTextViewText(R.id.prz, pm.getPrize());
                                            customView2.setTextViewText(R.id.tp, capFirst(pm.getType()));
                                            customView2.setTextViewText(R.id.rt, pm.getRt());
                                            customView2.setImageViewResource(R.id.img, R.drawable.icon);

                                            // Tapping the notification opens
                                            // ChallengeReqsActivity; the intent has no extras.
                                            Intent bintent = new Intent(MainActivity.this.getApplicationContext() ,ChallengeReqsActivity.class);
                                            // With FLAG_CANCEL_CURRENT, an existing PendingIntent
                                            // with the same request code and an equal intent is
                                            // cancelled and a new one is made. Request code 100 is
                                            // used by every notification in this class, so only
                                            // the target class tells them apart.
                                            PendingIntent pintent = PendingIntent.getActivity(MainActivity.this.getApplicationContext() ,100, bintent, PendingIntent.FLAG_CANCEL_CURRENT);

                                            NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "MNotif");
                                            builder2.setCustomContentView(customView2);
                                            builder2.setSmallIcon(R.drawable.icon);
                                            builder2.setContentIntent(pintent);
                                            builder2.setAutoCancel(true);
                                            builder2.setPriority(NotificationCompat.PRIORITY_MAX);
                                            // On Android 8.0 and later the system removes the
                                            // notification after 8000 ms if it is still showing.
                                            builder2.setTimeoutAfter(8000);
                                            // Posting again under the same id while the
                                            // notification is still showing updates it without
                                            // sounding again.
                                            builder2.setOnlyAlertOnce(true);
                                            // The sound is addressed by the resource id of
                                            // R.raw.start inside this package.
                                            Uri notif = Uri.parse("android.resource://" + MainActivity.this.getApplicationContext().getPackageName() + "/" + R.raw.start);
                                            AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                            // From Android 8.0 the channel's sound decides what
                                            // plays. Re-creating a channel id that already exists
                                            // keeps its first settings, so giving this
                                            // notification a different sound needs a new channel
                                            // id rather than a new setSound here.
                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                                NotificationChannel notificationChannel = new NotificationChannel("MNotif", "JepNotification", NotificationManager.IMPORTANCE_HIGH);
                                                notificationChannel.setSound(notif, aa);
                                                builder2.setChannelId("MNotif");
                                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                notificationManager.createNotificationChannel(notificationChannel);
                                            }

                                            NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                            // The fixed id 3 means a newer challenge replaces the
                                            // one still showing instead of adding another.
                                            notificationManager2.notify(3, builder2.build());

                                            // The challenge screen is opened directly as well as
                                            // being offered through the notification.
                                            Intent intent = new Intent(MainActivity.this, ChallengeReqsActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });

        if(fuser != null) {
            // Attached to every "Pick/ent" entry whose btname is "jep". Each change to any of them
            // re-runs the loop over all matching entries. For each one: stat "0" may announce an
            // open offer to other users, stat "1" tells the host an opponent was found, and stat
            // "3" removes that message.
            jepL = pick.child("ent").orderByChild("btname").equalTo("jep").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            PickModel pmx = ds.getValue(PickModel.class);
                            // Each entry is read again by its pid so the branches below judge its
                            // current state rather than the query's copy.
                            pick.child("ent").child(pmx.getPid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        PickModel pm = snapshot.getValue(PickModel.class);
                                        // Entries with a stat other than "0", "1" or "3" are
                                        // ignored.
                                        if (pm.getStat().contentEquals("0")) {
                                            // An open offer is never announced to the user who
                                            // hosts it.
                                            if (!pm.getP1id().contentEquals(fuser.getUid())) {
                                                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot1) {
                                                        UserModel um = snapshot1.getValue(UserModel.class);
                                                        // The offer is announced only when act is none of
                                                        // "jep", "pinmain", "lnotif", "evt", "pin" and
                                                        // "1pin". While this screen is in front, onResume
                                                        // has set act to "pinmain", so nothing is posted.
                                                        // After onPause writes "main1", offers are posted.
                                                        if (!um.getAct().contentEquals("jep") && !um.getAct().contentEquals("pinmain") && !um.getAct().contentEquals("lnotif") && !um.getAct().contentEquals("evt") && !um.getAct().contentEquals("pin") && !um.getAct().contentEquals("1pin")) {
                                                            // A "btch" child under the entry is taken here to
                                                            // mean the offer is no longer open: its notification
                                                            // is cancelled instead of posted.
                                                            pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot2) {
                                                                    if (!snapshot2.exists()) {
                                                                        RemoteViews customView2 = new RemoteViews(getPackageName(), R.layout.notif_layout);
                                                                        customView2.setTextViewText(R.id.tit, "Jack-en-Poy");
                                                                        customView2.setTextViewText(R.id.amt, formatAmount(pm.getBet()));
                                                                        customView2.setTextViewText(R.id.prz, pm.getPrize());
                                                                        customView2.setTextViewText(R.id.tp, capFirst(pm.getType()));
                                                                        customView2.setTextViewText(R.id.rt, pm.getRt());
                                                                        customView2.setImageViewResource(R.id.img, R.drawable.icon);

                                                                        // The tap goes to LoadNotifActivity with the entry's
                                                                        // id, bet and prize. For example, pid "abc" gives
                                                                        // the tap extra "npickabc".
                                                                        Intent bintent = new Intent(MainActivity.this.getApplicationContext(), LoadNotifActivity.class);
                                                                        bintent.putExtra("tap", "npick" + pm.getPid());
                                                                        bintent.putExtra("pick", pm.getPid());
                                                                        bintent.putExtra("sidwin", pm.getBet());
                                                                        bintent.putExtra("totwin", pm.getPrize());
                                                                        // This intent targets LoadNotifActivity for every
                                                                        // offer and uses the same request code, so posting a
                                                                        // new offer cancels the PendingIntent of an earlier
                                                                        // one.
                                                                        PendingIntent pintent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 100, bintent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "MNotif");
                                                                        builder2.setCustomContentView(customView2);
                                                                        builder2.setSmallIcon(R.drawable.icon);
                                                                        builder2.setContentIntent(pintent);
                                                                        builder2.setAutoCancel(true);
                                                                        builder2.setPriority(NotificationCompat.PRIORITY_MAX);
                                                                        builder2.setTimeoutAfter(8000);
                                                                        builder2.setOnlyAlertOnce(true);
                                                                        // The offer uses the ltimer sound, but it shares
                                                                        // channel "MNotif" with the challenge notification
                                                                        // above; on Android 8.0 and later whichever of the
                                                                        // two creates the channel first fixes its sound.
                                                                        Uri notif = Uri.parse("android.resource://" + MainActivity.this.getApplicationContext().getPackageName() + "/" + R.raw.ltimer);
                                                                        AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                                                            NotificationChannel notificationChannel = new NotificationChannel("MNotif", "JepNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                            notificationChannel.setSound(notif, aa);
                                                                            builder2.setChannelId("MNotif");
                                                                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                            notificationManager.createNotificationChannel(notificationChannel);
                                                                        }

                                                                        // The id comes from the host's uid. For example, uid
                                                                        // "a1b2c3" keeps the digits "123", and
                                                                        // notificationId gives 123, so two offers from the
                                                                        // same host share one notification.
                                                                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                                        // notification id is built from the digits of the host's uid
                                                                        nid = notificationId(pm.getP1id().replaceAll("[\\D]", ""));
                                                                        // nid keeps only the id of the most recently posted
                                                                        // offer.
                                                                        notificationManager2.notify(nid, builder2.build());

                                                                    } else {
                                                                        // The cancel rebuilds the same id from the host's
                                                                        // uid, so it removes exactly the offer posted above.
                                                                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                        notificationManager2.cancel(notificationId(pm.getP1id().replaceAll("[\\D]","")));

                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                }
                                                            });

                                                        } else if (um.getAct().contentEquals("jep") || um.getAct().contentEquals("lnotif")) {
                                                            // While act is "jep" or "lnotif", the offer's
                                                            // notification is removed instead of posted; under
                                                            // "pinmain", "evt", "pin" or "1pin" it is left as it
                                                            // is.
                                                            NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                            notificationManager2.cancel(notificationId(pm.getP1id().replaceAll("[\\D]","")));
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                    }
                                                });

                                            }
                                        } else if (pm.getStat().contentEquals("1")) {
                                            // Only the host is told that the game has an opponent,
                                            // and unlike the offer this message is posted whatever
                                            // act is.
                                            if (pm.getP1id().contentEquals(fuser.getUid())) {
                                                // The tap opens PickGame without extras.
                                                Intent intent = new Intent(MainActivity.this.getApplicationContext(), PickGame.class);

                                                PendingIntent pintent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                // This message has a title and text instead of a
                                                // custom layout, uses PRIORITY_HIGH and no timeout,
                                                // so it stays until tapped, cancelled by stat "3",
                                                // or cleared in onResume.
                                                NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "MNotif");
                                                builder2.setContentTitle("Jack-en-Poy");
                                                builder2.setContentText("You have an opponent. Game starts.");
                                                builder2.setSmallIcon(R.drawable.icon);
                                                builder2.setContentIntent(pintent);
                                                builder2.setAutoCancel(true);
                                                builder2.setPriority(NotificationCompat.PRIORITY_HIGH);
                                                builder2.setOnlyAlertOnce(true);
                                                // The ready sound goes on its own channel "MNotif1",
                                                // so it does not depend on which sound "MNotif" was
                                                // created with.
                                                Uri notif = Uri.parse("android.resource://" + MainActivity.this.getApplicationContext().getPackageName() + "/" + R.raw.ready);
                                                AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                                    NotificationChannel notificationChannel = new NotificationChannel("MNotif1", "JepNotification", NotificationManager.IMPORTANCE_HIGH);
                                                    notificationChannel.setSound(notif, aa);
                                                    builder2.setChannelId("MNotif1");
                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    notificationManager.createNotificationChannel(notificationChannel);
                                                }

                                                NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                // The fixed id 2 lets the stat "3" branch cancel
                                                // this message without knowing which entry it came
                                                // from.
                                                notificationManager2.notify(2, builder2.build());

                                            }
                                        } else if (pm.getStat().contentEquals("3")) {
                                            // Stat "3" cancels id 2 for every user who receives
                                            // the change, host or not.
                                            NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                            notificationManager2.cancel(2);
                                        }
                                    } else {
                                        // The entry vanished between the query result and this
                                        // fetch, so its offer id is rebuilt from pmx and cancelled.
                                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        notificationManager2.cancel(notificationId(pmx.getP1id().replaceAll("[\\D]","")));
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                }
                            });

                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                }
            });



            // Attached to every "Pick/ent" entry whose btname is "raf", and again each change
            // re-processes all of them. Raf notifications use the host's uid digits with "1"
            // appended, so they never share an id with a jep offer from the same host. For
            // example, digits "123" give 1231.
            rafL = pick.child("ent").orderByChild("btname").equalTo("raf").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                    if(snapshot.exists()){
                        for(DataSnapshot ds : snapshot.getChildren()){
                            PickModel pmx = ds.getValue(PickModel.class);
                            // The entry is read again by pid; if it has meanwhile been removed,
                            // the else branch at the end cancels its raf notification.
                            pick.child("ent").child(pmx.getPid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        PickModel pm = snapshot.getValue(PickModel.class);
                                        // snapbet is this user's own child under the entry, keyed
                                        // by uid. Its existence splits users with a stake, handled
                                        // first, from users without one, handled in the outer else
                                        // branch.
                                        pick.child("ent").child(pm.getPid()).child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull @NotNull DataSnapshot snapbet) {
                                                if(snapbet.exists()) {
                                                    // For a staked user, the entry's tct value decides
                                                    // the path: any value other than "1" leads to the
                                                    // stat checks here, and a tct of "1" with a stake
                                                    // does nothing.
                                                    if (!pm.getTct().contentEquals("1")) {
                                                        if (pm.getStat().contentEquals("0")) {
                                                            // Only a who of "1" is handled for a staked user
                                                            // while stat is "0"; other who values post nothing.
                                                            if(pm.getWho().contentEquals("1")){
                                                                // The user's "cts" child holds the tct value last
                                                                // acted on; when it does not exist, nothing is
                                                                // posted.
                                                                pick.child("ent").child(pm.getPid()).child("cts").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                                        if(snapshot.exists()) {
                                                                            // Both values must be integer strings, or
                                                                            // Integer.parseInt throws NumberFormatException. For
                                                                            // example, tct "5" with a stored cts of "3" passes,
                                                                            // while tct "2" against "3" does not.
                                                                            if (Integer.parseInt(pm.getTct()) >= Integer.parseInt(snapshot.getValue(String.class))) {

                                                                                pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot2) {
                                                                                        // Nothing is posted once the entry has a "btch"
                                                                                        // child.
                                                                                        if (!snapshot2.exists()) {
                                                                                            users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                @Override
                                                                                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot1) {
                                                                                                    UserModel um = snapshot1.getValue(UserModel.class);
                                                                                                    // This uses the same act filter as the jep offer:
                                                                                                    // nothing is posted while this screen is in front
                                                                                                    // ("pinmain") or while act is one of the other
                                                                                                    // listed values.
                                                                                                    if (!um.getAct().contentEquals("jep") && !um.getAct().contentEquals("pinmain") && !um.getAct().contentEquals("lnotif") && !um.getAct().contentEquals("evt") && !um.getAct().contentEquals("pin") && !um.getAct().contentEquals("1pin")) {
                                                                                                        // tot holds the user's stake total. For example,
                                                                                                        // bet "50" and count "3" give "150.0", which
                                                                                                        // formatAmount shows as "150.00".
                                                                                                        // Non-numeric strings throw NumberFormatException
                                                                                                        // here.
                                                                                                        double betAmount = Double.parseDouble(pm.getBet());
                                                                                                        double betCount = Double.parseDouble(snapbet.getValue(String.class));
                                                                                                        String tot = String.valueOf(betAmount * betCount);

                                                                                                        // The time of posting is shown on the notification,
                                                                                                        // formatted as a 12-hour time with seconds and an
                                                                                                        // AM/PM marker, then the abbreviated month and the
                                                                                                        // day of the month, in the default locale.
                                                                                                        Calendar calendar = Calendar.getInstance();
                                                                                                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm ss aa - MMM dd");
                                                                                                        String fDate = sdf.format(calendar.getTime());

                                                                                                        // notif_raf shows the user's stake total, the prize
                                                                                                        // as stored and the time of posting.
                                                                                                        RemoteViews customView2 = new RemoteViews(getPackageName(), R.layout.notif_raf);
                                                                                                        customView2.setTextViewText(R.id.amt, formatAmount(tot));
                                                                                                        customView2.setTextViewText(R.id.prz, pm.getPrize());
                                                                                                        customView2.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                                        customView2.setTextViewText(R.id.rafr, fDate);
                                                                                                        // The time text gets a fixed grey colour given as a
                                                                                                        // hex string, which Color.parseColor turns into an
                                                                                                        // int.
                                                                                                        customView2.setTextColor(R.id.rafr, Color.parseColor("#757575"));


                                                                                                        // Tapping opens MainActivity itself; the intent has
                                                                                                        // no extras or flags.
                                                                                                        Intent bintent = new Intent(MainActivity.this.getApplicationContext(), MainActivity.class);

                                                                                                        PendingIntent pintent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 100, bintent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                                        // This stake notification uses channel "RNotif" with
                                                                                                        // the raf sound, which is set only on Android 8.0
                                                                                                        // and later.
                                                                                                        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "RNotif");
                                                                                                        builder2.setCustomContentView(customView2);
                                                                                                        builder2.setSmallIcon(R.drawable.raf_icon);
                                                                                                        builder2.setContentIntent(pintent);
                                                                                                        builder2.setAutoCancel(true);
                                                                                                        builder2.setPriority(NotificationCompat.PRIORITY_HIGH);
                                                                                                        builder2.setOnlyAlertOnce(true);
                                                                                                        builder2.setTimeoutAfter(8000);
                                                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                            AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                                                                                            Uri notif = Uri.parse("android.resource://" + MainActivity.this.getApplicationContext().getPackageName() + "/" + R.raw.raf);
                                                                                                            NotificationChannel notificationChannel = new NotificationChannel("RNotif", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                            notificationChannel.setSound(notif, aa);
                                                                                                            builder2.setChannelId("RNotif");
                                                                                                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                            notificationManager.createNotificationChannel(notificationChannel);
                                                                                                        }


                                                                                                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                                                                        // The raf id differs from the jep id of the same
                                                                                                        // host only by the appended "1".
                                                                                                        int p = notificationId(pm.getP1id().replaceAll("[\\D]", "") + "1");
                                                                                                        notificationManager2.notify(p, builder2.build());

                                                                                                        // The entry's notif value is stored in the user's
                                                                                                        // cts child. Later changes are compared against it
                                                                                                        // at the tct check, so another notification follows
                                                                                                        // only once tct reaches that value.
                                                                                                        pick.child("ent").child(pm.getPid()).child("cts").child(fuser.getUid()).setValue(pm.getNotif());
                                                                                                    } else if (um.getAct().contentEquals("jep") || um.getAct().contentEquals("lnotif")) {
                                                                                                        // While act is "jep" or "lnotif", the stake
                                                                                                        // notification is removed instead.
                                                                                                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                        int p = notificationId(pm.getP1id().replaceAll("[\\D]", "") + "1");
                                                                                                        notificationManager2.cancel(p);

                                                                                                    }
                                                                                                }

                                                                                                @Override
                                                                                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                                    }
                                                                                });

                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                    }
                                                                });
                                                            }

                                                        } else if (pm.getStat().contentEquals("r1")) {
                                                            // A stat of "r1" with a non-empty wnid is treated as
                                                            // a result; an empty wnid posts nothing yet.
                                                            if (!pm.getWnid().isEmpty()) {

                                                                // The result is posted only when cts exists and does
                                                                // not hold "d". After posting, "d" is written there,
                                                                // so each user gets the result once per entry.
                                                                pick.child("ent").child(pm.getPid()).child("cts").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                                        if (snapshot.exists()) {
                                                                            if (!snapshot.getValue(String.class).contentEquals("d")) {
                                                                                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot1) {
                                                                                        UserModel um = snapshot1.getValue(UserModel.class);
                                                                                        if (!um.getAct().contentEquals("jep") && !um.getAct().contentEquals("pinmain") && !um.getAct().contentEquals("lnotif") && !um.getAct().contentEquals("evt") && !um.getAct().contentEquals("pin") && !um.getAct().contentEquals("1pin")) {
                                                                                            // The stake total is computed as in the stat "0"
                                                                                            // path, so non-numeric bet or count strings throw
                                                                                            // NumberFormatException here as well.
                                                                                            double betAmount = Double.parseDouble(pm.getBet());
                                                                                            double betCount = Double.parseDouble(snapbet.getValue(String.class));
                                                                                            String tot = String.valueOf(betAmount * betCount);

                                                                                            Calendar calendar = Calendar.getInstance();
                                                                                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm ss aa - MMM dd");
                                                                                            String fDate = sdf.format(calendar.getTime());

                                                                                            RemoteViews customView2 = new RemoteViews(getPackageName(), R.layout.notif_raf);
                                                                                            customView2.setTextViewText(R.id.amt, formatAmount(tot));
                                                                                            customView2.setTextViewText(R.id.prz, pm.getPrize());
                                                                                            customView2.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                            customView2.setTextViewText(R.id.rafr, fDate);

                                                                                            // The uid in wnid decides the text. When it matches
                                                                                            // this user, "You won!" is shown and the loss slot
                                                                                            // is left empty; otherwise the two slots are
                                                                                            // reversed.
                                                                                            if (pm.getWnid().contentEquals(fuser.getUid())) {
                                                                                                customView2.setTextViewText(R.id.res, "You won!");
                                                                                                customView2.setTextViewText(R.id.res0, "");
                                                                                            } else if (!pm.getWnid().contentEquals(fuser.getUid())) {
                                                                                                customView2.setTextViewText(R.id.res, "");
                                                                                                customView2.setTextViewText(R.id.res0, "You lose!");
                                                                                            }

                                                                                            // As with the stake notification, tapping opens this
                                                                                            // screen again without extras.
                                                                                            Intent bintent = new Intent(MainActivity.this.getApplicationContext(), MainActivity.class);

                                                                                            PendingIntent pintent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 100, bintent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                            // The default notification sound set on the builder
                                                                                            // only plays below Android 8.0. From 8.0 the
                                                                                            // "RNotif1" channel's raf sound is used.
                                                                                            Uri notif2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                                                                            // The result has no timeout, unlike the stake and
                                                                                            // entry notifications, so it stays until tapped or
                                                                                            // cleared in onResume.
                                                                                            NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "RNotif1");
                                                                                            builder2.setCustomContentView(customView2);
                                                                                            builder2.setSmallIcon(R.drawable.raf_icon);
                                                                                            builder2.setContentIntent(pintent);
                                                                                            builder2.setAutoCancel(true);
                                                                                            builder2.setPriority(NotificationCompat.PRIORITY_HIGH);
                                                                                            builder2.setOnlyAlertOnce(true);
                                                                                            builder2.setSound(notif2);

                                                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                                                                                Uri notif = Uri.parse("android.resource://" + MainActivity.this.getApplicationContext().getPackageName() + "/" + R.raw.raf);
                                                                                                NotificationChannel notificationChannel = new NotificationChannel("RNotif1", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                notificationChannel.setSound(notif, aa);
                                                                                                builder2.setChannelId("RNotif1");
                                                                                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                notificationManager.createNotificationChannel(notificationChannel);
                                                                                            }

                                                                                            NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                                                            // The result replaces any stake notification for the
                                                                                            // same entry, because both use the host's digits
                                                                                            // with "1" appended.
                                                                                            int p = notificationId(pm.getP1id().replaceAll("[\\D]", "") + "1");
                                                                                            notificationManager2.notify(p, builder2.build());

                                                                                            // Writing "d" marks the result as delivered; the
                                                                                            // check on cts above then skips it on later changes.
                                                                                            pick.child("ent").child(pm.getPid()).child("cts").child(fuser.getUid()).setValue("d");
                                                                                        } else if (um.getAct().contentEquals("jep") || um.getAct().contentEquals("lnotif")) {
                                                                                            NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                            int p = notificationId(pm.getP1id().replaceAll("[\\D]", "") + "1");
                                                                                            notificationManager2.cancel(p);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                    }
                                                                });

                                                            }
                                                        }
                                                    }
                                                }else{
                                                    // Users without a stake are only told about entries
                                                    // whose stat is "0". The tct value picks one of two
                                                    // announcement paths: "1" or anything else.
                                                    if (pm.getStat().contentEquals("0")) {
                                                        if (pm.getTct().contentEquals("1")) {
                                                            // With tct "1", the user's "cts0" child acts as a
                                                            // once-only flag. The announcement is posted only if
                                                            // it is missing, and writing adv there afterwards
                                                            // stops repeats.
                                                            pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                                    if (!snapshot.exists()) {
                                                                        pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot2) {
                                                                                if (!snapshot2.exists()) {
                                                                                    users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                        @Override
                                                                                        public void onDataChange(@NonNull @NotNull DataSnapshot snapshot1) {
                                                                                            UserModel um = snapshot1.getValue(UserModel.class);
                                                                                            if (!um.getAct().contentEquals("jep") && !um.getAct().contentEquals("pinmain") && !um.getAct().contentEquals("lnotif") && !um.getAct().contentEquals("evt") && !um.getAct().contentEquals("pin") && !um.getAct().contentEquals("1pin")) {
                                                                                                // rfee is read as a fraction of the pot. For
                                                                                                // example, bet "100" and rfee "0.1" give a pot of
                                                                                                // 200.0 and a shown prize of 200 − 20 = 180,
                                                                                                // formatted "180.00".
                                                                                                double feeRate = Double.parseDouble(pm.getRfee());
                                                                                                double pot = Double.parseDouble(pm.getBet()) * 2;

                                                                                                // notif_rafad shows the bet, the prize and, in the
                                                                                                // tp slot, "Manual" when who is "1" or the entry's
                                                                                                // bdate otherwise.
                                                                                                RemoteViews customView2 = new RemoteViews(getPackageName(), R.layout.notif_rafad);
                                                                                                customView2.setTextViewText(R.id.amt, formatAmount(pm.getBet()));
                                                                                                customView2.setTextViewText(R.id.prz, formatAmount(String.valueOf(pot - (feeRate * pot))));
                                                                                                customView2.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                                if (pm.getWho().contentEquals("1")) {
                                                                                                    customView2.setTextViewText(R.id.tp, "Manual");
                                                                                                } else {
                                                                                                    customView2.setTextViewText(R.id.tp, pm.getBdate());
                                                                                                }


                                                                                                Intent bintent = new Intent(MainActivity.this.getApplicationContext(), MainActivity.class);

                                                                                                PendingIntent pintent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 100, bintent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                                // This first announcement uses channel "RNotif0"
                                                                                                // with the rafa sound on Android 8.0 and later.
                                                                                                NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "RNotif0");
                                                                                                builder2.setCustomContentView(customView2);
                                                                                                builder2.setSmallIcon(R.drawable.raf_icon);
                                                                                                builder2.setContentIntent(pintent);
                                                                                                builder2.setAutoCancel(true);
                                                                                                builder2.setPriority(NotificationCompat.PRIORITY_HIGH);
                                                                                                builder2.setOnlyAlertOnce(true);
                                                                                                builder2.setTimeoutAfter(8000);
                                                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                    AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                                                                                    Uri notif = Uri.parse("android.resource://" + MainActivity.this.getApplicationContext().getPackageName() + "/" + R.raw.rafa);
                                                                                                    NotificationChannel notificationChannel = new NotificationChannel("RNotif0", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                    notificationChannel.setSound(notif, aa);
                                                                                                    builder2.setChannelId("RNotif0");
                                                                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                    notificationManager.createNotificationChannel(notificationChannel);
                                                                                                }

                                                                                                NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                                                                // The announcement shares the raf id of its host, so
                                                                                                // it replaces a stake notification for the same host
                                                                                                // still showing.
                                                                                                int p = notificationId(pm.getP1id().replaceAll("[\\D]", "") + "1");
                                                                                                notificationManager2.notify(p, builder2.build());

                                                                                                // Writing adv fills the "cts0" flag checked at the
                                                                                                // top of this path.
                                                                                                pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).setValue(pm.getAdv());
                                                                                            }
                                                                                        }

                                                                                        @Override
                                                                                        public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                                        }
                                                                                    });
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                            }
                                                                        });

                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                }
                                                            });
                                                        } else {
                                                            // With any tct other than "1", users without a stake
                                                            // are told only once tct has reached adv. Both must
                                                            // be integer strings; for example, tct "4" and adv
                                                            // "3" pass.
                                                            if (Integer.parseInt(pm.getTct()) >= Integer.parseInt(pm.getAdv())) {
                                                                // If "cts0" already holds a value, tct must also
                                                                // reach that value. If it does not, the else branch
                                                                // below posts through a separate channel.
                                                                pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                                        if (snapshot.exists()) {
                                                                            // Here the stored value is compared with tct. For
                                                                            // example, tct "4" against a stored "3" posts, while
                                                                            // tct "2" does not.
                                                                            if (Integer.parseInt(pm.getTct()) >= Integer.parseInt(snapshot.getValue(String.class))) {
                                                                                pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot2) {
                                                                                        // As everywhere else in this listener, a "btch"
                                                                                        // child stops the announcement.
                                                                                        if (!snapshot2.exists()) {
                                                                                            users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                @Override
                                                                                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot1) {
                                                                                                    UserModel um = snapshot1.getValue(UserModel.class);
                                                                                                    if (!um.getAct().contentEquals("jep") && !um.getAct().contentEquals("pinmain") && !um.getAct().contentEquals("lnotif") && !um.getAct().contentEquals("evt") && !um.getAct().contentEquals("pin") && !um.getAct().contentEquals("1pin")) {

                                                                                                        // Unlike in the stake and result notifications, the
                                                                                                        // prize here is shown through formatAmount as
                                                                                                        // stored, not computed from rfee.
                                                                                                        Calendar calendar = Calendar.getInstance();
                                                                                                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm ss aa - MMM dd");
                                                                                                        String fDate = sdf.format(calendar.getTime());

                                                                                                        RemoteViews customView2 = new RemoteViews(getPackageName(), R.layout.notif_rafad);
                                                                                                        customView2.setTextViewText(R.id.amt, formatAmount(pm.getBet()));
                                                                                                        customView2.setTextViewText(R.id.prz, formatAmount(pm.getPrize()));
                                                                                                        customView2.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                                        if (pm.getWho().contentEquals("1")) {
                                                                                                            customView2.setTextViewText(R.id.tp, "Manual");
                                                                                                        } else {
                                                                                                            customView2.setTextViewText(R.id.tp, pm.getBdate());
                                                                                                        }


                                                                                                        Intent bintent = new Intent(MainActivity.this.getApplicationContext(), MainActivity.class);

                                                                                                        PendingIntent pintent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 100, bintent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                                        // "RNotif0a" is used when cts0 already existed; it
                                                                                                        // plays the rafa sound.
                                                                                                        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "RNotif0a");
                                                                                                        builder2.setCustomContentView(customView2);
                                                                                                        builder2.setSmallIcon(R.drawable.raf_icon);
                                                                                                        builder2.setContentIntent(pintent);
                                                                                                        builder2.setAutoCancel(true);
                                                                                                        builder2.setPriority(NotificationCompat.PRIORITY_HIGH);
                                                                                                        builder2.setOnlyAlertOnce(true);
                                                                                                        builder2.setTimeoutAfter(8000);
                                                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                            AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                                                                                            Uri notif = Uri.parse("android.resource://" + MainActivity.this.getApplicationContext().getPackageName() + "/" + R.raw.rafa);
                                                                                                            NotificationChannel notificationChannel = new NotificationChannel("RNotif0a", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                            notificationChannel.setSound(notif, aa);
                                                                                                            builder2.setChannelId("RNotif0a");
                                                                                                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                            notificationManager.createNotificationChannel(notificationChannel);
                                                                                                        }

                                                                                                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                                                                        // Same host-based raf id as every other raf
                                                                                                        // notification.
                                                                                                        int p = notificationId(pm.getP1id().replaceAll("[\\D]", "") + "1");
                                                                                                        notificationManager2.notify(p, builder2.build());

                                                                                                        // adv is written back, so the next comparison
                                                                                                        // against cts0 uses it.
                                                                                                        pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).setValue(pm.getAdv());
                                                                                                    }
                                                                                                }

                                                                                                @Override
                                                                                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                                    }
                                                                                });

                                                                            }
                                                                        } else {

                                                                            // Reached when the user has no "cts0" value yet; the
                                                                            // same notification is posted through channel
                                                                            // "RNotif0b".
                                                                            pick.child("ent").child(pm.getPid()).child("btch").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot2) {
                                                                                    if (!snapshot2.exists()) {
                                                                                        users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                            @Override
                                                                                            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot1) {
                                                                                                UserModel um = snapshot1.getValue(UserModel.class);
                                                                                                if (!um.getAct().contentEquals("jep") && !um.getAct().contentEquals("pinmain") && !um.getAct().contentEquals("lnotif") && !um.getAct().contentEquals("evt") && !um.getAct().contentEquals("pin") && !um.getAct().contentEquals("1pin")) {

                                                                                                    Calendar calendar = Calendar.getInstance();
                                                                                                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm ss aa - MMM dd");
                                                                                                    String fDate = sdf.format(calendar.getTime());

                                                                                                    // The layout is filled exactly as in the branch
                                                                                                    // above; only the channel and sound differ.
                                                                                                    RemoteViews customView2 = new RemoteViews(getPackageName(), R.layout.notif_rafad);
                                                                                                    customView2.setTextViewText(R.id.amt, formatAmount(pm.getBet()));
                                                                                                    customView2.setTextViewText(R.id.prz, formatAmount(pm.getPrize()));
                                                                                                    customView2.setImageViewResource(R.id.img, R.drawable.raf_icon);
                                                                                                    if (pm.getWho().contentEquals("1")) {
                                                                                                        customView2.setTextViewText(R.id.tp, "Manual");
                                                                                                    } else {
                                                                                                        customView2.setTextViewText(R.id.tp, pm.getBdate());
                                                                                                    }


                                                                                                    Intent bintent = new Intent(MainActivity.this.getApplicationContext(), MainActivity.class);

                                                                                                    PendingIntent pintent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 100, bintent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                                                                    NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "RNotif0b");
                                                                                                    builder2.setCustomContentView(customView2);
                                                                                                    builder2.setSmallIcon(R.drawable.raf_icon);
                                                                                                    builder2.setContentIntent(pintent);
                                                                                                    builder2.setAutoCancel(true);
                                                                                                    builder2.setPriority(NotificationCompat.PRIORITY_HIGH);
                                                                                                    builder2.setOnlyAlertOnce(true);
                                                                                                    builder2.setTimeoutAfter(8000);
                                                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                        AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                                                                                        // This channel uses the raf sound instead of rafa.
                                                                                                        Uri notif = Uri.parse("android.resource://" + MainActivity.this.getApplicationContext().getPackageName() + "/" + R.raw.raf);
                                                                                                        NotificationChannel notificationChannel = new NotificationChannel("RNotif0b", "RafNotification", NotificationManager.IMPORTANCE_HIGH);
                                                                                                        notificationChannel.setSound(notif, aa);
                                                                                                        builder2.setChannelId("RNotif0b");
                                                                                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                                                                        notificationManager.createNotificationChannel(notificationChannel);
                                                                                                    }

                                                                                                    NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                                                                                    int p = notificationId(pm.getP1id().replaceAll("[\\D]", "") + "1");
                                                                                                    notificationManager2.notify(p, builder2.build());

                                                                                                    // Writing adv here creates "cts0", so later changes
                                                                                                    // take the comparing branch above.
                                                                                                    pick.child("ent").child(pm.getPid()).child("cts0").child(fuser.getUid()).setValue(pm.getAdv());
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                                            }
                                                                                        });
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                                }
                                                                            });
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                            }
                                        });


                                    } else {
                                        // The entry is gone by the time it is read again, so its
                                        // id is rebuilt from the query's copy and any raf
                                        // notification for that host is removed.
                                        int p = notificationId(pmx.getP1id().replaceAll("[\\D]", "") + "1");
                                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        notificationManager2.cancel(p);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                }
            });
        }

        // ANDROID_ID is read once here; the listener below compares the stored device string
        // against it on every change.
        deviceid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fires on each change of the user's "device" node. Any value that differs from this
        // device's id signs the user out and returns to StartActivity.
        deviceL = users.child(fuser.getUid()).child("device").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                if(!snapshot.getValue(String.class).contentEquals(deviceid)){
                    // Signing out comes before the redirect, so StartActivity finds no current
                    // user.
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(MainActivity.this, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });


        // Fires on each change anywhere in the user's record; only "evtb" is looked at.
        evtbL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                UserModel um = snapshot.getValue(UserModel.class);
                // "1" locks the three money buttons and shows the pbevtb layout; "0" unlocks them
                // and hides it.
                if(um.getEvtb().contentEquals("1")){
                    in.setEnabled(false);
                    out.setEnabled(false);
                    send.setEnabled(false);
                    pbevtb.setVisibility(View.VISIBLE);
                }else if(um.getEvtb().contentEquals("0")){
                    in.setEnabled(true);
                    out.setEnabled(true);
                    send.setEnabled(true);
                    pbevtb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });


        // mstat is assigned here, after the other references, and both this listener and the
        // single read further down use it.
        mstat = FirebaseDatabase.getInstance().getReference("Mstat");
        // A stats value of "0" sends every open home screen to the first activity and closes this
        // one; it is checked on each change of "Mstat".
        mstatL = mstat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                VsnModel vm;
                vm = snapshot.getValue(VsnModel.class);
                if(vm.getStats().contentEquals("0")){
                    Intent intent = new Intent(MainActivity.this, first.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });

        // Refreshes the header on each change of the user's record, so the shown balance follows
        // database updates without a reload.
        userL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                UserModel um = snapshot.getValue(UserModel.class);
                // The name parts are joined and passed through capFirst, which also collapses the
                // double space an empty suffix leaves. For example, "abc", "def", "" and "g" give
                // "Abc, Def G".
                user.setText(capFirst(um.getLast() + ", " + um.getName() +" "+ um.getSuffix() + " " + um.getMi()));
                num.setText(um.getPhone());
                // The balance string is shown with two decimals and grouping, so "2500" reads
                // "2,500.00".
                cash.setText(formatAmount(um.getBal()));
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });

        // Orders the children of "Cashf" by the child named after this user's uid and keeps those
        // from "p" upward. String values compare lexicographically, so "p" and "px" match while
        // "0" and "c" do not. Any match shows the progress bar.
        cashfL = cashf.orderByChild(fuser.getUid()).startAt("p").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    pB.setVisibility(View.VISIBLE);
                }else{
                    pB.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });

        // The toolbar becomes the action bar after the listeners are attached; its title is
        // blanked so only the toolbar's own layout shows.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // A single read of "Mstat" decides the tab set. betf and bankf both "1" give Pick, Bank,
        // Cash and Info; "1" and "0" give Pick, Cash and Info; "0" and "1" give Bank, Cash and
        // Info; "0" and "0" give Cash and Info. Any other pair leaves the pager without an
        // adapter.
        mstat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                MstatModel mstatModel = snapshot.getValue(MstatModel.class);
                // Only when betf is "1" can the events dialog appear.
                if(mstatModel.getBetf().contentEquals("1") && mstatModel.getBankf().contentEquals("1")){
                    // The range from "e1" to "e1999999999999" compares lexicographically. So "e1",
                    // "e15" and "e1234" fall inside, while "e2" and "e1a" fall outside. The dialog
                    // is considered only if at least one event matches.
                    evts.orderByChild("stat").startAt("e1").endAt("e1999999999999").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                // The dialog is shown only when the user's "madEvt" differs from
                                // the global "adEvt"; closing it with the button copies adEvt into
                                // madEvt, so it stays hidden until adEvt changes again.
                                mstat.child("adEvt").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull @NotNull DataSnapshot snads) {
                                        users.child(fuser.getUid()).child("madEvt").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                if (!snapshot.getValue(String.class).contentEquals(snads.getValue(String.class))) {
                                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                                                    // The layout is inflated without a parent because
                                                    // the AlertDialog supplies the container once
                                                    // setView is called.
                                                    View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_events, null);
                                                    TextView tit = v.findViewById(R.id.tit);
                                                    Button cls = v.findViewById(R.id.cls);
                                                    RecyclerView rv = v.findViewById(R.id.rv);
                                                    rv.setHasFixedSize(true);
                                                    rv.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                                                    // A fresh list is created for each dialog, so an
                                                    // adapter from an earlier dialog keeps its own list.
                                                    mPickE = new ArrayList<>();
                                                    // A standing listener that keeps the title's count
                                                    // current while the dialog is open. For example,
                                                    // three matching events show "EVENTS ( 3 )", and
                                                    // none shows "EVENTS".
                                                    evts.orderByChild("stat").startAt("e1").endAt("e1999999999999").addValueEventListener(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                            if (snapshot.exists()) {
                                                                int xc = (int) snapshot.getChildrenCount();
                                                                tit.setText("EVENTS ( " + xc + " )");
                                                            } else {
                                                                tit.setText("EVENTS");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                        }
                                                    });
                                                    // "Pick/evts" holds how many events to list, as an
                                                    // integer string. "0" hides the list. For example,
                                                    // "5" loads the first five events ordered by stat
                                                    // from "e1". This query has no upper bound, so stat
                                                    // values beyond the title's range can fill the
                                                    // limit.
                                                    pick.child("evts").addValueEventListener(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                            if (!snapshot.getValue(String.class).contentEquals("0")) {
                                                                rv.setVisibility(View.VISIBLE);
                                                                // A value that is not an integer string makes
                                                                // Integer.parseInt throw NumberFormatException here.
                                                                evts.orderByChild("stat").startAt("e1").limitToFirst(Integer.parseInt(snapshot.getValue(String.class))).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                                        // Each load clears the list and installs a new
                                                                        // adapter over it, so repeated changes to
                                                                        // "Pick/evts" never duplicate rows.
                                                                        mPickE.clear();
                                                                        for (DataSnapshot ds : snapshot.getChildren()) {
                                                                            PickModel pickModel = ds.getValue(PickModel.class);
                                                                            mPickE.add(pickModel);
                                                                        }
                                                                        evtsAdapter = new EvtsAdapter(MainActivity.this, mPickE);
                                                                        rv.setAdapter(evtsAdapter);
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                    }
                                                                });

                                                            } else {
                                                                rv.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                        }
                                                    });
                                                    // The dialog is shown at once; its title and list
                                                    // fill in as the listeners above report.
                                                    alertDialog.setView(v);
                                                    AlertDialog dialog = alertDialog.create();
                                                    dialog.show();
                                                    // Only this button records adEvt into madEvt.
                                                    // Dismissing the dialog with Back or a tap outside
                                                    // writes nothing, so the dialog appears again the
                                                    // next time this screen is created.
                                                    cls.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            users.child(fuser.getUid()).child("madEvt").setValue(snads.getValue(String.class));
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull @NotNull DatabaseError error) {

                        }
                    });

                    // The same view pager and tab layout are used by all four branches; only the
                    // fragments and icons differ.
                    TabLayout tabLayout = findViewById(R.id.tab);
                    ViewPager viewPager = findViewById(R.id.view_pager);

                    ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

                    // Titles are empty, so the tabs show icons only.
                    viewPagerAdapter.addFragment(new Pick(), "");
                    viewPagerAdapter.addFragment(new Bank(), "");
                    viewPagerAdapter.addFragment(new Cash(), "");
                    viewPagerAdapter.addFragment(new Info(), "");

                    // setupWithViewPager rebuilds the tabs from the adapter, which is why the
                    // icons are set only after it.
                    viewPager.setAdapter(viewPagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);

                    // The tab indexes must follow the order of the addFragment calls above; adding
                    // or removing a fragment means shifting these indexes too.
                    tabLayout.getTabAt(0).setIcon(R.drawable.icon);
                    tabLayout.getTabAt(1).setIcon(R.drawable.ic_baseline_account_balance_24);
                    tabLayout.getTabAt(2).setIcon(R.drawable.cbook);
                    tabLayout.getTabAt(3).setIcon(R.drawable.info);
                }else if(mstatModel.getBetf().contentEquals("1") && mstatModel.getBankf().contentEquals("0")){
                    // betf "1" with bankf "0" shows the same events dialog as the branch above,
                    // followed by a pager without the Bank tab.
                    evts.orderByChild("stat").startAt("e1").endAt("e1999999999999").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                mstat.child("adEvt").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull @NotNull DataSnapshot snads) {
                                        users.child(fuser.getUid()).child("madEvt").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                // As above, the dialog appears only while madEvt
                                                // differs from adEvt.
                                                if(!snapshot.getValue(String.class).contentEquals(snads.getValue(String.class))){
                                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                                                    View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_events, null);
                                                    Button cls = v.findViewById(R.id.cls);
                                                    RecyclerView rv = v.findViewById(R.id.rv);
                                                    TextView tit = v.findViewById(R.id.tit);
                                                    rv.setHasFixedSize(true);
                                                    rv.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                                                    mPickE = new ArrayList<>();
                                                    evts.orderByChild("stat").startAt("e1").endAt("e1999999999999").addValueEventListener(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                            if(snapshot.exists()){
                                                                int xc = (int) snapshot.getChildrenCount();
                                                                tit.setText("EVENTS ( " + xc + " )");
                                                            }else{
                                                                tit.setText("EVENTS");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                        }
                                                    });
                                                    pick.child("evts").addValueEventListener(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                            if(!snapshot.getValue(String.class).contentEquals("0")){
                                                                rv.setVisibility(View.VISIBLE);
                                                                evts.orderByChild("stat").startAt("e1").limitToFirst(Integer.parseInt(snapshot.getValue(String.class))).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                                                        mPickE.clear();
                                                                        for(DataSnapshot ds : snapshot.getChildren()){
                                                                            PickModel pickModel = ds.getValue(PickModel.class);
                                                                            mPickE.add(pickModel);
                                                                        }
                                                                        evtsAdapter = new EvtsAdapter(MainActivity.this, mPickE);
                                                                        rv.setAdapter(evtsAdapter);
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                                    }
                                                                });
                                                            }else{
                                                                rv.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                                        }
                                                    });
                                                    alertDialog.setView(v);
                                                    AlertDialog dialog = alertDialog.create();
                                                    dialog.show();
                                                    cls.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            users.child(fuser.getUid()).child("madEvt").setValue(snads.getValue(String.class));
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull @NotNull DatabaseError error) {

                        }
                    });

                    // Three tabs: Pick, Cash and Info, in that order.
                    TabLayout tabLayout = findViewById(R.id.tab);
                    ViewPager viewPager = findViewById(R.id.view_pager);

                    ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

                    // The order here must match the icon indexes below.
                    viewPagerAdapter.addFragment(new Pick(), "");
                    viewPagerAdapter.addFragment(new Cash(), "");
                    viewPagerAdapter.addFragment(new Info(), "");

                    viewPager.setAdapter(viewPagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);

                    tabLayout.getTabAt(0).setIcon(R.drawable.icon);
                    tabLayout.getTabAt(1).setIcon(R.drawable.cbook);
                    tabLayout.getTabAt(2).setIcon(R.drawable.info);
                }else if(mstatModel.getBetf().contentEquals("0") && mstatModel.getBankf().contentEquals("1")){

                    // With betf "0" no events dialog is considered; the pager starts with the Bank
                    // tab.
                    TabLayout tabLayout = findViewById(R.id.tab);
                    ViewPager viewPager = findViewById(R.id.view_pager);

                    ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

                    // Bank, Cash and Info fill indexes 0 to 2.
                    viewPagerAdapter.addFragment(new Bank(), "");
                    viewPagerAdapter.addFragment(new Cash(), "");
                    viewPagerAdapter.addFragment(new Info(), "");

                    viewPager.setAdapter(viewPagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);

                    tabLayout.getTabAt(0).setIcon(R.drawable.ic_baseline_account_balance_24);
                    tabLayout.getTabAt(1).setIcon(R.drawable.cbook);
                    tabLayout.getTabAt(2).setIcon(R.drawable.info);
                }else if(mstatModel.getBetf().contentEquals("0") && mstatModel.getBankf().contentEquals("0")){

                    // With both flags "0", only Cash and Info remain.
                    TabLayout tabLayout = findViewById(R.id.tab);
                    ViewPager viewPager = findViewById(R.id.view_pager);

                    ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

                    // Cash is index 0 here, so its icon is set on tab 0.
                    viewPagerAdapter.addFragment(new Cash(), "");
                    viewPagerAdapter.addFragment(new Info(), "");

                    viewPager.setAdapter(viewPagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);

                    tabLayout.getTabAt(0).setIcon(R.drawable.cbook);
                    tabLayout.getTabAt(1).setIcon(R.drawable.info);
                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });

        // Opens CashIn on top of this screen without clearing the task, so Back returns here.
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cashin = new Intent(MainActivity.this, CashIn.class);
                startActivity(cashin);
            }
        });

        // Opens CashOut the same way.
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cashout = new Intent(MainActivity.this, CashOut.class);
                startActivity(cashout);
            }
        });

        // Builds the send dialog. Its standing listeners keep balance, pending state, chosen
        // receiver, recipient count and input lock current, and its dismiss listener detaches all
        // of them.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting "rcvr" and "pcom" first clears any receiver or input lock left over
                // from an earlier dialog. The lock listener below then sees pcom "0".
                users.child(fuser.getUid()).child("rcvr").setValue("0");
                users.child(fuser.getUid()).child("pcom").setValue("0");
                // The dialog's cash, num and pB views below are local variables that hide the
                // activity fields of the same names, so inside this handler they refer to the
                // dialog's views.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_send, null);
                // rvq lists phone-search matches and rv lists saved recipients.
                RecyclerView rv, rvq;
                EditText num;
                TextView clr, ct, cash, nf;
                ImageView cls;
                CardView cd;
                ProgressBar pB;
                rv = v.findViewById(R.id.rv);
                rvq = v.findViewById(R.id.rvq);
                num = v.findViewById(R.id.num);
                clr = v.findViewById(R.id.clr);
                ct = v.findViewById(R.id.ct);
                cls = v.findViewById(R.id.cls);
                cash = v.findViewById(R.id.cash);
                nf = v.findViewById(R.id.nf);
                pB = v.findViewById(R.id.progressBar1);
                cd = v.findViewById(R.id.cdvct);
                rvq.setLayoutManager(new LinearLayoutManager(rvq.getContext()));
                rvq.setHasFixedSize(true);
                qUser = new ArrayList<>();
                clr.setEnabled(false);
                nf.setVisibility(View.GONE);
                // users is pointed at the same "Users" root it already holds, so the activity's
                // other listeners are unaffected.
                users = FirebaseDatabase.getInstance().getReference("Users");
                // Keeps the dialog's balance label current on each change of the user's record.
                ValueEventListener balL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                        UserModel um = snapshot.getValue(UserModel.class);
                            cash.setText(formatAmount(um.getBal()));
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                    }
                });
                // Same "Cashf" query as the screen's own cashfL, driving the dialog's progressBar1
                // instead.
                ValueEventListener pendL = cashf.orderByChild(fuser.getUid()).startAt("p").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            pB.setVisibility(View.VISIBLE);
                        }else{
                            pB.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                    }
                });
                // When "rcvr" is set to a uid, that user's phone is fetched and put into the field
                // with "+63" removed. For example, "+63123" becomes "123". A value of "0" leaves
                // the field as it is.
                ValueEventListener rcvrL = users.child(fuser.getUid()).child("rcvr").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                        if(!snapshot.getValue(String.class).contentEquals("0")){
                            users.child(snapshot.getValue(String.class)).child("phone").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                    // Setting the text fires the field's TextWatcher. A phone with
                                    // ten or more digits left after the prefix therefore starts
                                    // the phone search at once.
                                    num.setText(snapshot.getValue(String.class).replace("+63", ""));
                                }

                                @Override
                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                    }
                });
                // Reacts to every edit of the phone field. A non-empty field enables the clear
                // control, a lone "0" is removed, ten or more characters start the phone search,
                // and anything shorter hides the results and resets pcom and rcvr.
                num.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(num.length() > 0){
                            clr.setEnabled(true);
                        }else{
                            clr.setEnabled(false);
                        }
                        // setText inside onTextChanged re-enters this watcher. The second pass
                        // sees an empty field and takes the shorter-than-ten branch.
                        if(num.getText().toString().contentEquals("0")){
                            num.setText("");
                        }
                        // The search runs on each edit from the tenth character on, so an
                        // eleven-character entry queries again.
                        if(num.length() >= 10) {
                            users = FirebaseDatabase.getInstance().getReference("Users");
                            // The search matches the stored phone exactly after "+63" is put in
                            // front of the typed text.
                            users.orderByChild("phone").equalTo("+63" + num.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        // Results from an earlier search are dropped before the
                                        // new ones are added.
                                        qUser.clear();
                                        for (DataSnapshot ds : snapshot.getChildren()) {
                                            UserModel um = ds.getValue(UserModel.class);
                                            // A match is added only when it is not the signed-in
                                            // user. A match on the user's own number shows the
                                            // message and hides the result list.
                                            if(!um.getUid().equals(fuser.getUid())) {
                                                qUser.add(um);
                                                nf.setVisibility(View.GONE);
                                                rvq.setVisibility(View.VISIBLE);
                                                // The adapter is recreated after each added match,
                                                // so with several matches the last one set holds the
                                                // whole list.
                                                qsendAdapter = new QsendAdapter(MainActivity.this, qUser);
                                                rvq.setAdapter(qsendAdapter);
                                            }else{
                                                nf.setVisibility(View.VISIBLE);
                                                nf.setText("You cannot send cash to your own account.");
                                                rvq.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        // No user has that phone; the message is shown, and rvq
                                        // keeps whatever visibility it had.
                                        nf.setVisibility(View.VISIBLE);
                                        nf.setText("Number not registered.");
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                                }
                            });
                        }else{
                            // Below ten characters the result list and message are hidden, and
                            // "pcom" and "rcvr" are written as "0" on every such edit, including
                            // when the field is cleared.
                            rvq.setVisibility(View.GONE);
                            nf.setVisibility(View.GONE);
                            users.child(fuser.getUid()).child("pcom").setValue("0");
                            users.child(fuser.getUid()).child("rcvr").setValue("0");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Clearing the field goes through the TextWatcher like typing, so it also resets
                // pcom and rcvr.
                clr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        num.setText("");
                    }
                });
                rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
                rv.setHasFixedSize(true);
                users = FirebaseDatabase.getInstance().getReference("Users");
                // fuser is read again from FirebaseAuth, so the dialog keys its queries by whoever
                // is signed in now.
                fuser = FirebaseAuth.getInstance().getCurrentUser();
                // Users whose record has a child named after this user's uid, with a string value
                // of "0" or above, form the saved-recipient list. String values sort
                // lexicographically, so "0", "1" and "abc" all match.
                Query query = users.orderByChild(fuser.getUid()).startAt("0");
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                        // An empty result hides rv; otherwise a new list and adapter replace the
                        // previous ones.
                        if(snapshot.exists()){
                            mUser = new ArrayList<>();
                            rv.setVisibility(View.VISIBLE);
                            mUser.clear();
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                UserModel userModel = ds.getValue(UserModel.class);
                                mUser.add(userModel);
                            }
                            rcpntAdapter = new RcpntAdapter(MainActivity.this, mUser);
                            rv.setAdapter(rcpntAdapter);
                        }else{
                            rv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                    }
                });
                // A standing listener on the same query keeps the count current. count adds
                // grouping, so 1234 recipients show as "1,234".
                ValueEventListener ctL = query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            int xc = (int) snapshot.getChildrenCount();
                            ct.setText("Saved Recepients ( " + count(String.valueOf(xc)) + " )");
                        } else {
                            ct.setText("Saved Recepients ( 0 )");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                    }
                });
                // Whenever the count label's text is set, the saved-recipient list is reloaded
                // once. That reload starts at "" instead of "0", so values sorting below "0" are
                // listed too.
                ct.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        users.orderByChild(fuser.getUid()).startAt("").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                                if(snapshot.exists()){
                                    mUser = new ArrayList<>();
                                    rv.setVisibility(View.VISIBLE);
                                    mUser.clear();
                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                        UserModel userModel = ds.getValue(UserModel.class);
                                        mUser.add(userModel);
                                    }
                                    rcpntAdapter = new RcpntAdapter(MainActivity.this, mUser);
                                    rv.setAdapter(rcpntAdapter);
                                }else{
                                    rv.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull @NotNull DatabaseError error) {

                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // The "pcom" value locks or unlocks the dialog. "1" hides the saved list and the
                // card and disables input; "0" re-enables them only when "snd" is also "0". Any
                // other combination leaves the dialog as it is.
                ValueEventListener lockL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                        UserModel um = snapshot.getValue(UserModel.class);
                        if(um.getPcom().contentEquals("1")){
                            rv.setVisibility(View.GONE);
                            cd.setVisibility(View.GONE);
                            clr.setEnabled(false);
                            num.setEnabled(false);
                        }else if(um.getPcom().contentEquals("0")){
                            if(um.getSnd().contentEquals("0")){
                                num.setEnabled(true);
                                clr.setEnabled(true);
                                rv.setVisibility(View.VISIBLE);
                                cd.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {

                    }
                });
                // The dismiss listener is attached before show, so every way of closing the dialog
                // detaches its listeners.
                alertDialog.setView(v);
                AlertDialog dialog = alertDialog.create();
                // The dialog's standing listeners end with it, and its saved-recipient rows' too
                // (setAdapter(null) recycles them).
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        rv.setAdapter(null);
                        // removeEventListener is matched on path, query parameters and listener.
                        // Building the same reference or query again, as here, finds the
                        // registration made when the dialog opened.
                        users.child(fuser.getUid()).removeEventListener(balL);
                        // The query must be rebuilt with the same orderByChild and startAt values
                        // as pendL's, or the listener would stay attached.
                        cashf.orderByChild(fuser.getUid()).startAt("p").removeEventListener(pendL);
                        users.child(fuser.getUid()).child("rcvr").removeEventListener(rcvrL);
                        // This uses the query object itself, which also covers ctL's registration.
                        query.removeEventListener(ctL);
                        users.child(fuser.getUid()).removeEventListener(lockL);
                    }
                });
                // show is called after setView and the listeners, so the dialog opens with its
                // views already wired.
                dialog.show();

                // The close icon only dismisses the dialog; the listener cleanup runs in
                // onDismiss.
                cls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        });

        // Assigned last, but before onResume, which is the only method shown using it.
        managerCompat = NotificationManagerCompat.from(this);

    }

    /**
     * Upper-cases the first character of each whitespace-separated word and leaves the rest
     * unchanged, re-joining with single spaces. For example, "  jack  en poy " gives "Jack En Poy"
     * and "mIXed" gives "MIXed". A blank string leaves one empty word, and its substring(0, 1)
     * throws StringIndexOutOfBoundsException.
     */
    private String capFirst(String str) {
        // Trimming first keeps split from producing a leading empty word.
        String[] words = str.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            // toUpperCase uses the default locale.
            words[i] = words[i].substring(0, 1).toUpperCase() + words[i].substring(1);
        }
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            builder.append(word).append(" ");
        }
        // The final trim removes the space appended after the last word.
        return builder.toString().trim();
    }

    /**
     * Returning true makes the menu resource appear in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Handles the logout item. It writes act "start", signs out, opens StartActivity on a cleared
     * task and finishes this screen, then writes stat "0" using the uid of the user captured
     * earlier.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.logout:
                // act is written before signOut, while the user is still signed in.
                users.child(fuser.getUid()).child("act").setValue("start");
                FirebaseAuth.getInstance().signOut();
                Intent setupintent = new Intent(MainActivity.this, StartActivity.class);
                setupintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setupintent);
                finish();
                users.child(fuser.getUid()).child("stat").setValue("0");
                return true;
            default:
                // Returning false lets other handlers process items this switch does not know.
                return false;
        }
    }

    /**
     * Supplies the pager's pages from two parallel lists filled in call order, so position n is
     * the nth fragment added and the nth title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments and titles must stay the same length, which addFragment keeps by adding to
         * both together.
         */
        private ArrayList<Fragment> fragments = new ArrayList<>();
        private ArrayList<String> titles = new ArrayList<>();

        /**
         * Pages are kept by the fragment manager passed in, here the activity's own.
         */
        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so get never goes out of range.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Fragments must be added before setAdapter, because the pager reads getCount when the
         * adapter is set.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * The titles here are all empty strings, so tabs built by setupWithViewPager show no text.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Parses the amount as a double and formats it with exactly two decimals and grouping by
     * three. For example, "1234.5" gives "1,234.50" and "0" gives "0.00". DecimalFormat rounds
     * half-even, so "0.125" gives "0.12". A non-numeric string throws NumberFormatException, and
     * null throws NullPointerException.
     */
    private static String formatAmount(String amt){
        DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
        return formatter.format(Double.parseDouble(amt));
    }
    /**
     * Formats with grouping by three and no decimals, so "1234" gives "1,234"; any fraction is
     * rounded away half-even.
     */
    private static String count(String amt){
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        return formatter.format(Double.parseDouble(amt));
    }

    /** A notification id from a uid's digits: none give 0, a number too long for an int keeps its low 32 bits. */
    static int notificationId(String digits) {
        // Putting "0" in front lets an empty digit string parse. intValue keeps the low 32 bits,
        // so "2147483648" gives -2147483648 and "4294967297" gives 1.
        return new BigInteger("0" + digits).intValue();
    }

    /**
     * Detaches the listeners kept in fields, each from a reference or query rebuilt with the same
     * path and parameters it was added to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fuser == null) return; // onCreate stopped before adding any listener
        // Each rebuilt query must repeat the original's orderByChild, equalTo or startAt exactly,
        // or its listener stays attached.
        users.child(fuser.getUid()).child("spick").removeEventListener(spickL);
        pick.child("ent").orderByChild("btname").equalTo("jep").removeEventListener(jepL);
        pick.child("ent").orderByChild("btname").equalTo("raf").removeEventListener(rafL);
        users.child(fuser.getUid()).child("device").removeEventListener(deviceL);
        users.child(fuser.getUid()).removeEventListener(evtbL);
        mstat.removeEventListener(mstatL);
        users.child(fuser.getUid()).removeEventListener(userL);
        cashf.orderByChild(fuser.getUid()).startAt("p").removeEventListener(cashfL);
    }

    /**
     * Decides between the PIN screen and staying here. A stored act of "main1" sends the user to
     * EnterPin and closes this screen; any other value is replaced with "pinmain", which the
     * notification listeners treat as "screen in front".
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The read is asynchronous, so act is still as onPause left it until the callback writes
        // "pinmain".
        users.child(fuser.getUid()).child("act").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                // onPause writes "main1", so returning to this screen after it was paused normally
                // finds "main1" and asks for the PIN again.
                if(snapshot.getValue(String.class).contentEquals("main1")){
                    Intent intent = new Intent(MainActivity.this, EnterPin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    users.child(fuser.getUid()).child("act").setValue("pinmain");
                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });
        // Removes every notification this app has posted, including offers, results and the
        // opponent message, whenever the screen comes back to the front.
        managerCompat.cancelAll();
    }

    /**
     * Marks the user as away from this screen. From then on, the jep and raf listeners can post
     * notifications and the spick listener can redirect.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // "main1" is not in the act filter of the jep and raf listeners, which is what lets their
        // notifications through while the screen is paused.
        users.child(fuser.getUid()).child("act").setValue("main1");
    }
}
