/*
 * Shows the user's balance, a spinner while any Cashf entry for this user is pending, and a
 * one-time list of PmtOps entries whose costat is "YES". It signs the user out when
 * Users/<uid>/device no longer matches this device's ANDROID_ID, and checks Mstat once at start.
 * onResume uses the act field: finding "co" sends the user to first, and any other value is
 * replaced by "co". Only the three live listeners are kept in fields and removed in onDestroy.
 */
package com.melmenex.metto;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Adapter.CoAdapter;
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
import java.util.List;

public class CashOut extends AppCompatActivity {
    TextView cash;
    String deviceid;
    Button exit;
    FirebaseUser fuser;
    DatabaseReference users,cashf,pmtOps,mstat,pick;
    RecyclerView rv;
    CoAdapter coAdapter;
    List<PmtModel> mCo;
    ProgressBar pB;
    /**
     * The Mstat and PmtOps reads use single-value listeners, which detach after one callback and
     * need no removal.
     */
    ValueEventListener deviceL, userL, pendingL;
    Query pendingQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out);
        rv = findViewById(R.id.rv);
        cash = findViewById(R.id.cash);
        pB = findViewById(R.id.progressBar1);
        exit = findViewById(R.id.exit);

        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        pick = FirebaseDatabase.getInstance().getReference("Pick");
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceL = users.child(fuser.getUid()).child("device").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String string =   snapshot.getValue(String.class);
                // A stored device value different from this device's ANDROID_ID means the account
                // is recorded elsewhere; the check repeats on every change of that value.
                if(!string.contentEquals(deviceid)) {
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(CashOut.this, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    // Still reaches the right path after signOut, because fuser keeps the user
                    // read in onCreate.
                    users.child(fuser.getUid()).child("stat").setValue("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        mstat = FirebaseDatabase.getInstance().getReference("Mstat");


        // Read only once, so a later change of Mstat does not move this screen.
        mstat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                VsnModel vC = snapshot.getValue(VsnModel.class);
                if(vC.getStats().contentEquals("0")){
                    Intent intent = new Intent(CashOut.this, first.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        userL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel uM = snapshot.getValue(UserModel.class);
                String amount = formatAmount(uM.getBal());
                cash.setText(amount);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        // Uses the same string range as CashIn: values "p" through "pco" match, so "pci" shows the
        // spinner and "q" does not.
        pendingQ = cashf.orderByChild(fuser.getUid()).startAt("p").endAt("pco");
        pendingL = pendingQ.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    pB.setVisibility(View.VISIBLE);
                }else{
                    pB.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mCo = new ArrayList<>();
        pmtOps = FirebaseDatabase.getInstance().getReference("PmtOps");
        // Read once, so the rows stay as they were at start even if PmtOps changes; children with
        // costat "YES", "NO", "YES" give two rows.
        pmtOps.orderByChild("costat").equalTo("YES").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                mCo.clear();

                for(DataSnapshot ecashN: snapshot.getChildren()){
                    PmtModel eC = ecashN.getValue(PmtModel.class);

                    mCo.add(eC);
                }
                // The adapter is built with the filtered list after the read completes; until then
                // rv has none.
                coAdapter = new CoAdapter(CashOut.this,mCo);

                rv.setAdapter(coAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity starts without clearing flags, and finish removes this screen from
                // the stack.
                Intent intent = new Intent(CashOut.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Formats with grouping and exactly two decimals in the default locale: "2500" gives
     * "2,500.00" in an English locale, and a non-numeric string throws NumberFormatException.
     */
    private static String formatAmount(String amount) {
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
                // Nothing in this class sets act to anything but "co", so unless other code
                // changes it, resuming this same screen after it went to the background finds "co"
                // and goes to first.
                if(string.contentEquals("co")) {
                    Intent intent = new Intent(CashOut.this, first.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    users.child(fuser.getUid()).child("act").setValue("co");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are rebuilt from the paths used in onCreate, which is enough to find and
        // remove each listener.
        users.child(fuser.getUid()).child("device").removeEventListener(deviceL);
        users.child(fuser.getUid()).removeEventListener(userL);
        pendingQ.removeEventListener(pendingL);
    }

}
