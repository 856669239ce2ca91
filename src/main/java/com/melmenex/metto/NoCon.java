/*
 * Shows a static retry screen after the game wait on LoadNotifActivity times out. onCreate hides
 * the progress bar and image, shows the message and refresh button, and the button restarts the
 * app at the first activity in a cleared task.
 */
package com.melmenex.metto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class NoCon extends AppCompatActivity {


    FirebaseUser fuser;

    DatabaseReference users;
    ProgressBar progressBar;
    TextView msg;
    ImageView nnet;
    Button refreshButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_con);


        users = FirebaseDatabase.getInstance().getReference("Users");
        fuser = FirebaseAuth.getInstance().getCurrentUser();



        progressBar = findViewById(R.id.pb);
        nnet = findViewById(R.id.nnet);
        msg = findViewById(R.id.msg);
        refreshButton = findViewById(R.id.rfrsh);


        // Fixes the screen in its retry state; nothing on this screen makes the progress bar or
        // image visible again.
        progressBar.setVisibility(View.GONE);
        nnet.setVisibility(View.GONE);
        msg.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);




        //refresh
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NoCon.this,  first.class);
                // NEW_TASK with CLEAR_TASK drops this screen and everything beneath it, so the app
                // restarts at first with an empty back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });






























    }//endOCreate
}//endCL
