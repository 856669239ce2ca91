/*
 * Turns one user record into a send row and runs a send as a short handshake over the database.
 * Typing updates the signed-in user's pcom and the button state. A tap sets snd, stat and tap,
 * then starts a 1.8 s CountDownTimer. When the timer ends, the user record is read once: a tap of
 * "1snd" moves the send on to a pending-payment check in Cashf, a balance check and two pending
 * request records under Cashf/reqs, one for each side. Any other tap resets the flags and opens
 * NoCon. The fields users, cashf and fuser are shared by every row.
 */
package com.melmenex.metto.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.NoCon;
import com.melmenex.metto.R;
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
import java.util.HashMap;
import java.util.List;

/**
 * The row of the send dialog for the user found by number: the receiver's name and number, an
 * amount and a send button. While an amount is typed the user's "pcom" is "1", which locks the
 * dialog's number field; "snd" is "1" while a send waits for the server.
 */
public class QsendAdapter extends RecyclerView.Adapter<QsendAdapter.ViewHolder> {
    /**
     * The rows' data; position in onBindViewHolder indexes it directly.
     */
    private List<UserModel> mUser;
    private Context mContext;
    /**
     * Shared across rows: onBindViewHolder reassigns these on each bind, and the watcher and timer
     * callbacks read these fields rather than per-row copies.
     */
    FirebaseUser fuser;
    DatabaseReference users, cashf;
    /**
     * Holds only the latest timer; each send tap replaces it with a new one.
     */
    CountDownTimer cdt;

    /**
     * Length of the send wait handed to CountDownTimer, in milliseconds (1800 ms). Tmr starts from
     * it and follows each tick.
     */
    private static final long Tm=1800;
    private long Tmr=Tm;

    public QsendAdapter(Context mContext, List<UserModel> mUser){
        this.mContext = mContext;
        this.mUser = mUser;
    }

    @NonNull
    @Override
    public QsendAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.adapter_qsend,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull QsendAdapter.ViewHolder holder, int position) {
        // The model is captured as final so the click listener and the timer's callbacks use this
        // row's receiver.
        final UserModel userModel = mUser.get(position);

        holder.num.setText(userModel.getPhone());
        // The name shows as "Last, Name Suffix Middle" with each word capitalised. An empty suffix
        // leaves a double space that capFirst collapses, e.g. "abe, bo  cy" becomes "Abe, Bo Cy".
        holder.name.setText(capFirst(userModel.getLast()+", "+userModel.getName()+" "
                +userModel.getSuffix()+" "+userModel.getMiddle()));

        fuser = FirebaseAuth.getInstance().getCurrentUser();
        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");

        // The button starts disabled on each bind and is enabled only by the watcher, once a
        // non-zero amount is typed.
        holder.snd.setEnabled(false);

        // The watcher reads the field's whole text rather than the changed range, so each
        // keystroke re-checks the full amount.
        holder.amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An amount in the row locks the dialog (pcom "1"); an empty row unlocks it.
                String a = holder.amt.getText().toString();
                if (a.isEmpty()){
                    holder.snd.setEnabled(false);
                    users.child(fuser.getUid()).child("pcom").setValue("0");
                }else {
                    // pcom is written on every non-empty keystroke; writing the same "1" again
                    // leaves the value as it was.
                    users.child(fuser.getUid()).child("pcom").setValue("1");
                    // A lone "." is tested first because Double.parseDouble(".") throws
                    // NumberFormatException. "0", "0." and "0.00" parse to zero and also keep the
                    // button off.
                    if (a.contentEquals(".") || Double.parseDouble(a) == 0){
                        holder.snd.setEnabled(false);
                    }else {
                        holder.snd.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        holder.snd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer starts before the flags are written. The send then depends on what tap
                // reads once the 1.8 s have run out.
                CTimer(holder, userModel);
                holder.snd.setEnabled(false);
                // The amount is locked during the wait so the text checked and recorded later is
                // the one the user tapped Send on. onFinish unlocks it.
                holder.amt.setEnabled(false);
                // snd "1" marks a send in progress. stat "1" and tap "snd" are written here, and
                // onFinish goes on only if tap has become "1snd".
                users.child(fuser.getUid()).child("snd").setValue("1");
                users.child(fuser.getUid()).child("stat").setValue("1");
                users.child(fuser.getUid()).child("tap").setValue("snd");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUser.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView num, name;
        EditText amt;
        Button snd;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            num=itemView.findViewById(R.id.num);
            name=itemView.findViewById(R.id.name);
            amt=itemView.findViewById(R.id.amt);
            snd=itemView.findViewById(R.id.snd);
        }
    }

    /**
     * Runs the send wait. Tmr is reset to Tm and a 1.8 s CountDownTimer with 1 s ticks starts.
     * Everything after that happens in onFinish, which works on the row's holder and the
     * receiver's model passed in here.
     */
    private void CTimer(ViewHolder holder, UserModel userModel) {

        Tmr = Tm;
        cdt = new CountDownTimer(Tmr,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Tmr tracks the time left; only this tick and the reset above change it.
                Tmr = millisUntilFinished;
            }

            @Override
            public void onFinish() {

                // stat goes back to "0" before the record is read, whatever the outcome of the
                // send.
                users.child(fuser.getUid()).child("stat").setValue("0");
                holder.amt.setEnabled(true);

                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // userM is the sender's own record: its tap, bal and name are used below.
                        UserModel userM = dataSnapshot.getValue(UserModel.class);

                        // Only "1snd" continues. Any other value, including the unchanged "snd",
                        // takes the else branch that resets the flags and opens NoCon.
                        if (userM.getTap().contentEquals("1snd")) {
                            // tap is cleared before the Cashf query, so a later read does not see
                            // "1snd" again.
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            // Looks for any direct child of Cashf whose child named after the
                            // sender's uid equals "pco". A match refuses the send.
                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (!dataSnapshot.exists()) {
                                        // bal is stored as a string. The comparison below is
                                        // strict, so an amount equal to the balance is allowed:
                                        // bal "100" with amount "100" goes through.
                                        double bal = Double.parseDouble(userM.getBal());

                                        if (bal < Double.parseDouble(holder.amt.getText().toString())) {
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                            dialog.setMessage("Your cash is not enough for the transaction. Please enter amount within range of your cash balance.");
                                            dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            // The dialog reports the shortfall, and clearing the
                                            // field also fires the watcher, which writes pcom "0".
                                            dialog.show();
                                            holder.amt.setText("");
                                        } else {

                                            // All four stamps come from one Calendar reading, so
                                            // date, time, did and rid agree.
                                            Calendar cal = Calendar.getInstance();
                                            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
                                            SimpleDateFormat stf = new SimpleDateFormat("hh:mm aa");
                                            // rid is a 14-digit yyyyMMddHHmmss stamp. Both request
                                            // keys append "snd" or "rcv" and the sender's phone
                                            // number to it, so the two records of one send share a
                                            // prefix.
                                            SimpleDateFormat umf = new SimpleDateFormat("yyyyMMddHHmmss");
                                            SimpleDateFormat kmf = new SimpleDateFormat("yyyyMMdd");

                                            String did = kmf.format(cal.getTime());
                                            String date = sdf.format(cal.getTime());
                                            String time = stf.format(cal.getTime());
                                            String rid = umf.format(cal.getTime());

                                            // first request: cash out from the sender's account
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("acct", "");
                                            map.put("add", "");
                                            map.put("agnt", "");
                                            map.put("bal", "");
                                            map.put("ci", "0");
                                            // co and det hold the amount formatted by php1, e.g.
                                            // "250" becomes "250.00". ci is "0" on this cash-out
                                            // side.
                                            map.put("co", php1(holder.amt.getText().toString()));
                                            map.put("date", date);
                                            map.put("det", php1(holder.amt.getText().toString()));
                                            map.put("did", did);
                                            map.put("fref", "");
                                            map.put("frefs", "");
                                            map.put("loc", "Sys");
                                            map.put("msg", date + "; " + time);
                                            // name and tit give the other party: this sender-side
                                            // record shows the receiver's row name and phone.
                                            map.put("name", holder.name.getText().toString());
                                            map.put("netco", "");
                                            map.put("num", "");
                                            map.put("resp", "Processing");
                                            map.put("rid", rid+"snd"+fuser.getPhoneNumber());
                                            map.put("s1", "");
                                            map.put("s2", "");
                                            map.put("stat", "pending");
                                            map.put("time", time);
                                            map.put("tit", userModel.getPhone());
                                            map.put("type", "Sent to");
                                            map.put("url", "");
                                            map.put("user", "");
                                            map.put("userid", fuser.getUid());
                                            // A key named after the sender's uid with the value
                                            // "pco" marks this record for that user.
                                            map.put(fuser.getUid(), "pco");

                                            // Both records are written without waiting for
                                            // completion, and the toast below follows at once.
                                            cashf.child("reqs").child(rid+"snd"+fuser.getPhoneNumber()).setValue(map);

                                            // second request: cash in to the receiver's account
                                            HashMap<String, Object> map1 = new HashMap<>();
                                            map1.put("acct", "");
                                            map1.put("add", "");
                                            map1.put("agnt", "");
                                            map1.put("bal", "");
                                            // Mirror of the first record: ci carries the amount
                                            // and co is "0".
                                            map1.put("ci", php1(holder.amt.getText().toString()));
                                            map1.put("co", "0");
                                            map1.put("date", date);
                                            map1.put("det", php1(holder.amt.getText().toString()));
                                            map1.put("did", did);
                                            map1.put("fref", "");
                                            map1.put("frefs", "");
                                            map1.put("loc", "Sys");
                                            map1.put("msg", date + "; " + time);
                                            // The receiver-side record names the sender, built
                                            // from the sender's own record the same way as the row
                                            // name.
                                            map1.put("name", capFirst(userM.getLast()+", "+userM.getName()+" "
                                                    +userM.getSuffix()+" "+userM.getMiddle()));
                                            map1.put("netco", "");
                                            map1.put("num", "");
                                            map1.put("resp", "Processing");
                                            map1.put("rid", rid+"rcv"+fuser.getPhoneNumber());
                                            map1.put("s1", "");
                                            map1.put("s2", "");
                                            map1.put("stat", "pending");
                                            map1.put("time", time);
                                            map1.put("tit", fuser.getPhoneNumber());
                                            map1.put("type", "Received from");
                                            map1.put("url", "");
                                            map1.put("user", "");
                                            // userid and the uid-named key point at the receiver,
                                            // with "p" rather than "pco"; tit above carries the
                                            // sender's phone.
                                            map1.put("userid", userModel.getUid());
                                            map1.put(userModel.getUid(), "p");

                                            cashf.child("reqs").child(rid+"rcv"+fuser.getPhoneNumber()).setValue(map1);

                                            // saved receiver: the send dialog lists users whose child named after
                                            // this user's uid is at or after "0"
                                            users.child(userModel.getUid()).child(fuser.getUid()).setValue(rid);

                                            // Clearing the field fires the watcher, which writes
                                            // pcom "0" and disables the button.
                                            holder.amt.setText("");
                                            Toast.makeText(mContext, "Send successful.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Refused because a "pco" entry exists: the amount is
                                        // dropped and the user is told to retry later.
                                        holder.amt.setText("");
                                        Toast.makeText(mContext, "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();
                                    }
                                    // Whether the send went through, ran short of balance or was
                                    // refused, pcom, snd and rcvr are reset after the Cashf check.
                                    users.child(fuser.getUid()).child("pcom").setValue("0");
                                    users.child(fuser.getUid()).child("snd").setValue("0");
                                    users.child(fuser.getUid()).child("rcvr").setValue("0");
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {}
                            });
                        } else {
                            // Without "1snd" the send is abandoned: all four flags are reset.
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            users.child(fuser.getUid()).child("pcom").setValue("0");
                            users.child(fuser.getUid()).child("snd").setValue("0");
                            users.child(fuser.getUid()).child("rcvr").setValue("0");
                            Intent intent = new Intent(mContext, NoCon.class);
                            // These flags clear the back stack, so NoCon becomes the only screen
                            // in its task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
            }
        }.start();
    }

    /**
     * Ungrouped, with at least one integer digit: "1234.5" gives "1234.50" and "0.5" gives "0.50".
     */
    private static String php1(String c){
        // Text that is not a number throws NumberFormatException here. The callers pass the amount
        // field, whose Send button is enabled only when it parses to a non-zero number.
        double php=Double.parseDouble(c);
        DecimalFormat df=new DecimalFormat("########0.00");
        return df.format(php);
    }

    /**
     * Uppercases only the first character of each whitespace-separated word, as RcpntAdapter does.
     */
    private String capFirst(String word){
        String words=word;
        words=words.trim();
        // Trimming first keeps split from giving a leading empty word. The input needs at least
        // one non-blank character so every word has a first letter; the callers always pass text
        // containing ", ".
        String[] splitWord=words.split("\\s+");
        for(int i=0;i<splitWord.length;i++){
            splitWord[i]=splitWord[i].substring(0,1).toUpperCase()+splitWord[i].substring(1);
        }
        // Words are rejoined with single spaces and the trailing space is trimmed, so runs of
        // spaces collapse to one: "abc  def" becomes "Abc Def".
        String twoWords="";
        for(int i=0;i<splitWord.length;i++){
            twoWords=twoWords+splitWord[i]+" ";
        }
        words=twoWords.trim();
        return words;
    }
}
