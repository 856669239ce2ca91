/*
 * The launch screen waits on one read of Mstat to decide whether the app is open. The maintenance
 * text is set once with no standing listener, so a later change to Mstat is only seen on the next
 * launch.
 */
package com.melmenex.metto;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melmenex.metto.Model.VsnModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The launcher. Reads Mstat once: with stats "0" it stays and shows Mstat's msg; otherwise it
 * opens StartActivity when no user is signed in, else EnterPin, clearing the task.
 */
public class first extends AppCompatActivity {

    TextView msg;
    DatabaseReference mstat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        msg = findViewById(R.id.msg);

        mstat = FirebaseDatabase.getInstance().getReference("Mstat");
        // A single read; onCancelled does nothing, so a failed read leaves the screen blank with
        // no route taken.
        mstat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                VsnModel vsnModel = snapshot.getValue(VsnModel.class);

                // Only the exact text "0" holds the user here; any other stats value continues.
                if (vsnModel.getStats().contentEquals("0")) {
                    msg.setText(vsnModel.getMsg());
                } else {
                    Intent i;
                    // Being signed in only decides between sign-up and the PIN screen; the user
                    // record is not checked here.
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        i = new Intent(first.this, StartActivity.class);
                    } else {
                        i = new Intent(first.this, EnterPin.class);
                    }
                    // Clearing the task means Back from the next screen cannot return to this
                    // launcher.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
