/*
 * Drives the profile screen: it lists ContactOps entries, fills the user's name fields from
 * Users/<me>, and shows the user's assigned agent read from another node under Users. Three live
 * listeners are held in fields (opsl, userl, agntl) so onDestroyView can detach them, and the
 * agent listener is replaced each time the user's node changes. The name fields start read-only.
 * The edit icon unlocks them; save checks that given name, surname and alias are filled and writes
 * all five fields; cancel reloads the stored values once and locks the fields again.
 */
package com.melmenex.metto.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Adapter.ContactOpsAdapter;
import com.melmenex.metto.Model.ContactOpsModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Info extends Fragment {

    ImageView edt, sv, cncl;
    EditText gname, mi, sname, suf, aka;
    TextView id, nm, ml, num, rprt;
    /**
     * agntr and agntl are assigned together and describe the agent listener currently attached;
     * agntl stays null until an agent is first looked up.
     */
    DatabaseReference contactOps, users, agntr;
    ValueEventListener opsl, userl, agntl;
    RecyclerView rv;
    List<ContactOpsModel> mContactOps;
    ContactOpsAdapter contactOpsAdapter;
    FirebaseUser fuser;
    LinearLayout agntlo;


    public Info() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info, container, false);
        id=root.findViewById(R.id.id);
        gname=root.findViewById(R.id.gname);
        mi=root.findViewById(R.id.mi);
        rv=root.findViewById(R.id.rv);
        sname=root.findViewById(R.id.sname);
        suf=root.findViewById(R.id.suf);
        edt=root.findViewById(R.id.edt);
        sv=root.findViewById(R.id.sv);
        aka=root.findViewById(R.id.aka);
        nm=root.findViewById(R.id.nm);
        ml=root.findViewById(R.id.ml);
        num=root.findViewById(R.id.num);
        rprt=root.findViewById(R.id.rprt);
        cncl=root.findViewById(R.id.cncl);
        agntlo=root.findViewById(R.id.agntlo);

        // Fields start locked; only the edit icon unlocks them, and only a successful save or a
        // cancel locks them again.
        gname.setEnabled(false);
        mi.setEnabled(false);
        sname.setEnabled(false);
        suf.setEnabled(false);
        sv.setEnabled(false);
        aka.setEnabled(false);
        cncl.setEnabled(false);
        agntlo.setVisibility(View.VISIBLE);

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        mContactOps = new ArrayList<>();

        contactOps = FirebaseDatabase.getInstance().getReference("ContactOps");
        // Rebuilds the whole list and a fresh adapter on every change under ContactOps.
        opsl = contactOps.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                mContactOps.clear();
                for (DataSnapshot dataSnapshot:snapshot.getChildren()) {
                    ContactOpsModel contactOpsModel=dataSnapshot.getValue(ContactOpsModel.class);
                    mContactOps.add(contactOpsModel);
                }
                contactOpsAdapter = new ContactOpsAdapter(getContext(),mContactOps);
                rv.setAdapter(contactOpsAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        fuser = FirebaseAuth.getInstance().getCurrentUser();

        users = FirebaseDatabase.getInstance().getReference("Users");
        // Fires with the current data and again on every write to the user's node, including
        // save's writes and the default-agent writes below, so the fields and the agent section
        // follow the stored profile.
        userl = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel userModel = snapshot.getValue(UserModel.class);
                id.setText(userModel.getPhone());
                gname.setText(capFirst(userModel.getName()));
                sname.setText(capFirst(userModel.getLast()));
                aka.setText(capFirst(userModel.getAka()));
                // The middle-name box and the suffix box are filled only when the stored value is
                // not blank (capFirst throws on blank text); otherwise they keep what they held.
                if (!userModel.getMiddle().trim().isEmpty()){
                    mi.setText(capFirst(userModel.getMiddle()));
                }
                if (!userModel.getSuffix().trim().isEmpty()){
                    suf.setText(capFirst(userModel.getSuffix()));
                }

                // replace removes every "*" from agntw, and the result is used as the key under
                // Users to watch. The previous agent listener is detached first because this
                // branch runs on every change to the user's node; without that, an earlier agent's
                // listener would keep writing into nm, ml and num.
                if (!userModel.getAgntw().isEmpty()){
                    if (agntl != null) agntr.removeEventListener(agntl);
                    agntr = users.child(userModel.getAgntw().replace("*",""));
                    agntl = agntr.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()){
                                UserModel userModel1 = snapshot.getValue(UserModel.class);
                                // With an empty suffix the leading space is trimmed away by
                                // capFirst: suffix "" and name "ana" give "Ana".
                                nm.setText(capFirst(userModel1.getSuffix()+" "+userModel1.getName()));
                                ml.setText(userModel1.getLast());

                                // When the agent is the fixed uid that the dialog below assigns as
                                // the default agent, the number and the remove option are hidden;
                                // any other agent gets both shown.
                                if (userModel1.getUid().contentEquals("FfeTWcc5DTUvCIa3YACJxNjfTkI3")){
                                    rprt.setVisibility(View.GONE);
                                    num.setVisibility(View.GONE);
                                }else {
                                    num.setVisibility(View.VISIBLE);
                                    num.setText(userModel1.getMi());
                                    rprt.setVisibility(View.VISIBLE);
                                    // The click listener is set again on each agent update,
                                    // replacing the one rprt held before.
                                    rprt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                                            builder.setTitle("Remove your Agent");
                                            builder.setMessage("You will be reassigned to our default agent once you continue removing your current agent." +
                                                    " Are you sure you want to remove your agent?");
                                            builder.setPositiveButton(Html.fromHtml("<font color='#757575'>CONTINUE</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Writes both fields in one updateChildren call:
                                                    // agnt gets the bare uid and agntw the same uid
                                                    // followed by "*". The user listener then sees the
                                                    // change and attaches to this agent instead.
                                                    HashMap<String,Object> agnt= new HashMap<>();
                                                    agnt.put("agnt","FfeTWcc5DTUvCIa3YACJxNjfTkI3");
                                                    agnt.put("agntw","FfeTWcc5DTUvCIa3YACJxNjfTkI3*");
                                                    users.child(fuser.getUid()).updateChildren(agnt);
                                                }
                                            });
                                            builder.setNegativeButton(Html.fromHtml("<font color='#757575'>CANCEL</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }
                                    });
                                }
                            }else {
                                // A missing agent node hides the whole agent section; only
                                // onCreateView makes it visible, so it stays hidden until the view
                                // is recreated.
                                agntlo.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }else {
                    // An empty agntw gets the same default pair written at once; the resulting
                    // change re-runs this listener, which then takes the branch above because
                    // agntw is no longer empty.
                    HashMap<String,Object> agnt= new HashMap<>();
                    agnt.put("agnt","FfeTWcc5DTUvCIa3YACJxNjfTkI3");
                    agnt.put("agntw","FfeTWcc5DTUvCIa3YACJxNjfTkI3*");
                    users.child(fuser.getUid()).updateChildren(agnt);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gname.setEnabled(true);
                mi.setEnabled(true);
                sname.setEnabled(true);
                suf.setEnabled(true);
                sv.setEnabled(true);
                aka.setEnabled(true);
                cncl.setEnabled(true);

            }
        });

        sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Given name, surname and alias must be non-blank, while middle name and suffix
                // may be empty and are saved as typed. The first failing check shows its toast and
                // nothing is written.
                if (gname.getText().toString().trim().isEmpty()){
                    Toast.makeText(getContext(),"Please enter your given name.",Toast.LENGTH_LONG).show();
                }else if(sname.getText().toString().trim().isEmpty()){
                    Toast.makeText(getContext(),"Please enter your surname.",Toast.LENGTH_LONG).show();
                }else if(aka.getText().toString().trim().isEmpty()){
                    Toast.makeText(getContext(),"Please enter alias.",Toast.LENGTH_LONG).show();
                }else {
                    users = FirebaseDatabase.getInstance().getReference("Users");
                    // Five separate setValue calls rather than one update, so the user listener
                    // may fire between them; the Saved toast appears without waiting for any write
                    // to finish.
                    users.child(fuser.getUid()).child("name").setValue(gname.getText().toString());
                    users.child(fuser.getUid()).child("middle").setValue(mi.getText().toString());
                    users.child(fuser.getUid()).child("last").setValue(sname.getText().toString());
                    users.child(fuser.getUid()).child("suffix").setValue(suf.getText().toString());
                    users.child(fuser.getUid()).child("aka").setValue(aka.getText().toString());
                    sv.setEnabled(false);
                    cncl.setEnabled(false);
                    gname.setEnabled(false);
                    mi.setEnabled(false);
                    sname.setEnabled(false);
                    suf.setEnabled(false);
                    aka.setEnabled(false);
                    Toast.makeText(getContext(),"Saved.",Toast.LENGTH_SHORT).show();

                }
            }
        });

        cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                users = FirebaseDatabase.getInstance().getReference("Users");
                // Reads the stored profile once and puts it back into the boxes, discarding edits.
                // Unlike the live listener, it clears middle name and suffix when they are blank,
                // so text typed there is dropped too.
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel userModel = snapshot.getValue(UserModel.class);
                        gname.setText(capFirst(userModel.getName()));
                        sname.setText(capFirst(userModel.getLast()));
                        aka.setText(capFirst(userModel.getAka()));
                        if (!userModel.getMiddle().trim().isEmpty()){
                            mi.setText(capFirst(userModel.getMiddle()));
                        }else {
                            mi.setText("");
                        }
                        if (!userModel.getSuffix().trim().isEmpty()){
                            suf.setText(capFirst(userModel.getSuffix()));
                        }else {
                            suf.setText("");
                        }
                        sv.setEnabled(false);
                        cncl.setEnabled(false);
                        gname.setEnabled(false);
                        mi.setEnabled(false);
                        sname.setEnabled(false);
                        suf.setEnabled(false);
                        aka.setEnabled(false);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contactOps.removeEventListener(opsl);
        // users may have been reassigned by save or cancel, but only to the Users root, so this
        // child path is the one userl was added on.
        users.child(fuser.getUid()).removeEventListener(userl);
        if (agntl != null) agntr.removeEventListener(agntl);
    }

    /**
     * Trims, splits on whitespace runs, upper-cases each word's first character and rejoins with
     * single spaces: "  ana   maria " becomes "Ana Maria".
     */
    private String capFirst(String word){
        String words=word;
        words=words.trim();
        String[] splitWord=words.split("\\s+");
        for(int i=0;i<splitWord.length;i++){
            splitWord[i]=splitWord[i].substring(0,1).toUpperCase()+splitWord[i].substring(1);
        }
        String twoWords="";
        for(int i=0;i<splitWord.length;i++){
            twoWords=twoWords+splitWord[i]+" ";
        }
        words=twoWords.trim();
        return words;
    }
}
