/*
 * Shows the blocked-account screen: the signed-in user's phone number from Users/<uid>, a list
 * built from every child of ContactOps, and a button that signs out and restarts at StartActivity.
 * A live Mstat watcher sends the user to first whenever stats reads "0". onCreate registers three
 * value listeners and keeps each in a field, and onDestroy detaches them from the same paths, so
 * the screen needs a signed-in user for its whole life.
 */
package com.melmenex.metto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Adapter.ContactOpsAdapter;
import com.melmenex.metto.Model.ContactOpsModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.Model.VsnModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class Blocked extends AppCompatActivity {
    FirebaseUser fuser;
    DatabaseReference users,contactOps,mstat;
    TextView num;
    Button cls;
    RecyclerView rv;
    ContactOpsAdapter contactOpsAdapter;
    List<ContactOpsModel> contactOpsM;
    /**
     * Held so onDestroy can detach each one; a listener left attached keeps calling back into this
     * activity after it is gone.
     */
    ValueEventListener mstatL, userL, contactOpsL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
        cls = findViewById(R.id.cls);
        num = findViewById(R.id.num);
        rv = findViewById(R.id.rv);

        // Must be non-null here, because its uid keys the Users listener now and its removal in
        // onDestroy.
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        users = FirebaseDatabase.getInstance().getReference("Users");
        mstat = FirebaseDatabase.getInstance().getReference("Mstat");

        // This listener stays registered until onDestroy. A later change of Mstat
        // stats to "0" also sends the user to first, not only the value at start-up.
        mstatL = mstat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                VsnModel vC = snapshot.getValue(VsnModel.class);
                if(vC.getStats().contentEquals("0")){
                    Intent intent = new Intent(Blocked.this, first.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from first
                    // cannot return to this screen.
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
                num.setText(uM.getPhone());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

        cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out before starting StartActivity means that screen finds no current
                // user.
                FirebaseAuth.getInstance().signOut();
                Intent intent = new Intent(Blocked.this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));

        contactOpsM = new ArrayList<>();

        contactOps = FirebaseDatabase.getInstance().getReference("ContactOps");
        contactOpsL = contactOps.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each snapshot holds the whole ContactOps node, so the list is emptied and
                // refilled; with 3 children and then 2, the list shows 2 rows, not 5.
                contactOpsM.clear();
                for(DataSnapshot ecashN: snapshot.getChildren()){
                    ContactOpsModel eC = ecashN.getValue(ContactOpsModel.class);

                    contactOpsM.add(eC);
                }

                // A new adapter is built on each change instead of notifying the old one.
                contactOpsAdapter = new ContactOpsAdapter(rv.getContext(), contactOpsM);

                rv.setAdapter(contactOpsAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mstat.removeEventListener(mstatL);
        // The reference is built again from the same path, which is enough for the listener to be
        // found and removed.
        users.child(fuser.getUid()).removeEventListener(userL);
        contactOps.removeEventListener(contactOpsL);
    }
}
