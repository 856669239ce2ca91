/*
 * Shows the user's balance, a list of the assigned agent's load entries whose stat is "1", a
 * spinner while any Cashf entry for this user is pending, and an overlay while the tap field reads
 * "cir" or "1cir". It signs the user out when Users/<uid>/device no longer matches this device's
 * ANDROID_ID, and checks Mstat once at start. The act field marks the screen as open: onResume
 * claims "ci", and onPause writes "ci0" and starts a three-minute timer. Live listeners are kept
 * in fields for onDestroy, and the load listener is re-pointed each time agntw changes.
 */
package com.melmenex.metto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Adapter.Ci1Adapter;
import com.melmenex.metto.Adapter.CiAdapter;
import com.melmenex.metto.Model.PmtModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.Model.VsnModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CashIn extends AppCompatActivity {
    TextView cash;
    String deviceid;
    Button exit;
    FirebaseUser fuser;
    DatabaseReference users,cashf,pmtOps,mstat,pick;
    RecyclerView rv,rvA;
    CiAdapter ciAdapter;
    Ci1Adapter ci1Adapter;
    List<PmtModel> mCi,mCi1;
    ProgressBar pB;
    FrameLayout pbe;
    /**
     * Each live listener is kept so onDestroy can remove it; loadL and loadRef stay null until a
     * non-empty agntw arrives.
     */
    ValueEventListener deviceL, tapL, userL, pendingL, agntwL, loadL;
    DatabaseReference loadRef;
    Query pendingQ;
    /**
     * Created during construction on the main thread, so the posted runnable runs on that thread
     * too.
     */
    Handler actTimer = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in);
        rv = findViewById(R.id.rv);
        cash = findViewById(R.id.cash);
        pB = findViewById(R.id.progressBar1);
        rvA = findViewById(R.id.rvA);
        pbe = findViewById(R.id.pbe);
        exit = findViewById(R.id.exit);

        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        pick = FirebaseDatabase.getInstance().getReference("Pick");
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        // Compared on every change of the stored device value; a different value means the account
        // is recorded on another device.
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceL = users.child(fuser.getUid()).child("device").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String string =   snapshot.getValue(String.class);
                if(!string.contentEquals(deviceid)) {
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(CashIn.this, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    // Runs after signOut but still reaches the right path, as the fuser field
                    // keeps the user read in onCreate and its uid.
                    users.child(fuser.getUid()).child("stat").setValue("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        mstat = FirebaseDatabase.getInstance().getReference("Mstat");


        // Read only once, unlike the Blocked screen's listener, so a later change of Mstat does
        // not move this screen.
        mstat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                VsnModel vC = snapshot.getValue(VsnModel.class);
                if(vC.getStats().contentEquals("0")){
                    Intent intent = new Intent(CashIn.this, first.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        tapL = users.child(fuser.getUid()).child("tap").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String string =   snapshot.getValue(String.class);
                // Any value other than these two, such as "ci", hides the overlay.
                if(string.contentEquals("cir") || string.contentEquals("1cir")){
                    pbe.setVisibility(View.VISIBLE);
                }else{
                    pbe.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        userL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel uM = snapshot.getValue(UserModel.class);
                // bal is stored as a string and is parsed in formatMoney.
                String money = formatMoney(uM.getBal());
                cash.setText(money);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        // Matches Cashf children whose value under this user's uid sorts between "p" and "pco" as
        // strings: "p", "pci" and "pco" match, "pcx" and "q" do not, and children without that key
        // are left out.
        pendingQ = cashf.orderByChild(fuser.getUid()).startAt("p").endAt("pco");
        pendingL = pendingQ.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // One matching child is enough to show the spinner.
                if(snapshot.exists()) {
                    pB.setVisibility(View.VISIBLE);
                }else{
                    pB.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        rvA.setHasFixedSize(true);
        rvA.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mCi1 = new ArrayList<>();

        agntwL = users.child(fuser.getUid()).child("agntw").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(!snapshot.getValue(String.class).isEmpty()) {
                    // The agent key is agntw with its asterisks removed, so "abc*" becomes "abc".
                    // The previous agent's load listener is removed first.
                    if (loadL != null) loadRef.removeEventListener(loadL);
                    // The listener follows Users/<agent>/load, where <agent> is agntw without its
                    // asterisks.
                    loadRef = users.child(snapshot.getValue(String.class).replace("*","")).child("load");
                    loadL = loadRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            mCi1.clear();
                            for (DataSnapshot ecashN : snapshot.getChildren()) {

                                PmtModel eC = ecashN.getValue(PmtModel.class);
                                // Only entries with stat "1" become rows; children with stats "1",
                                // "0", "1" give two rows.
                                if (eC.getStat().contentEquals("1"))
                                    mCi1.add(eC);

                            }

                            // Rebuilt on every change of the load node.
                            ci1Adapter = new Ci1Adapter(CashIn.this,mCi1);

                            rvA.setAdapter(ci1Adapter);

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                }else{
                    // No agent assigned yet: fall back to the default agent
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // The same fixed key goes into agnt and, with a trailing asterisk, into agntw.
                    // That write fires agntwL again with a non-empty value, which then takes the
                    // first branch and loads that key's entries.
                    hashMap.put("agnt", "FfeTWcc5DTUvCIa3YACJxNjfTkI3");
                    hashMap.put("agntw", "FfeTWcc5DTUvCIa3YACJxNjfTkI3*");

                    users.child(fuser.getUid()).updateChildren(hashMap);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        // rv gets no adapter or layout manager in this class; only rvA shows rows.
        rv.setVisibility(View.GONE);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity starts without clearing flags, and finish removes this screen from
                // the stack.
                Intent intent = new Intent(CashIn.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Parses the string and formats it with grouping and exactly two decimals, using the default
     * locale's symbols; "1234567.5" gives "1,234,567.50" in an English locale. A non-numeric
     * string throws NumberFormatException.
     */
    private static String formatMoney(String amount) {
        double parsed = Double.parseDouble(amount);
        return new DecimalFormat("###,###,##0.00").format(parsed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        users.child(fuser.getUid()).child("act").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String string =   snapshot.getValue(String.class);
                // Finding "ci" here sends the user to first. Any other value, including "ci0" left
                // by onPause, is replaced by "ci" and the screen stays.
                if(string.contentEquals("ci")) {
                    Intent intent = new Intent(CashIn.this, first.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    users.child(fuser.getUid()).child("act").setValue("ci");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Written on every pause, so act no longer reads "ci" while the screen is in the
        // background.
        users.child(fuser.getUid()).child("act").setValue("ci0");

        // After 180000 ms (3 minutes), an act still at "ci0" is set back to "ci". If nothing else
        // writes act, resuming within 3 minutes finds "ci0" and stays; resuming later finds "ci"
        // and goes to first.
        // A timer from an earlier pause is cancelled first.
        actTimer.removeCallbacksAndMessages(null);
        actTimer.postDelayed(new Runnable() {
            @Override
            public void run() {

                // act is read again rather than written without checking, so a value changed
                // during the wait, such as "co", is left alone.
                users.child(fuser.getUid()).child("act").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String string =   snapshot.getValue(String.class);
                        if(string.contentEquals("ci0")) {
                            users.child(fuser.getUid()).child("act").setValue("ci");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {}
                });

            }
        }, 180000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause always runs before onDestroy, so the timer it just posted is dropped here and
        // act stays "ci0" after this screen closes.
        actTimer.removeCallbacksAndMessages(null);
        // Each reference is rebuilt from the same path used in onCreate, which is enough to find
        // and remove its listener.
        users.child(fuser.getUid()).child("device").removeEventListener(deviceL);
        users.child(fuser.getUid()).child("tap").removeEventListener(tapL);
        users.child(fuser.getUid()).removeEventListener(userL);
        pendingQ.removeEventListener(pendingL);
        users.child(fuser.getUid()).child("agntw").removeEventListener(agntwL);
        if (loadL != null) loadRef.removeEventListener(loadL);
        rvA.setAdapter(null); // recycles the agent's rows, which release their listeners
    }

}
