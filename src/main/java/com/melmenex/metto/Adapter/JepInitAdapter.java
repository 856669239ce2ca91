/*
 * Lists pick games with their bet, prize, rt value and timer, and runs the join flow when the user
 * taps play. The handler reads the user's record. A user already holding a pick goes straight to
 * PickGame; otherwise the balance is checked against the bet, and confirming writes the pending
 * pick into the user's node, starts a 30-second CountDownTimer and watches the user's tap value.
 * When tap becomes "1opick" plus the pick id, the timer is cancelled and a request is written
 * under Pick/reqs, unless a Cashf entry marks a pending payment. If the timer finishes first, the
 * user's fields are reset and NoCon opens.
 */
package com.melmenex.metto.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Model.PickModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.NoCon;
import com.melmenex.metto.PickGame;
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

public class JepInitAdapter extends RecyclerView.Adapter<JepInitAdapter.ViewHolder> {
    Context mContext;
    List<PickModel> mPick;

    /**
     * The list reference is kept as given, so the adapter reflects later changes to the same list.
     */
    public JepInitAdapter(Context mContext, List<PickModel> mPick) {
        this.mContext = mContext;
        this.mPick = mPick;
    }

    @NonNull
    @Override
    public JepInitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_jep_init, parent, false);
        return new JepInitAdapter.ViewHolder(view);

    }

    /**
     * These references are adapter fields, reassigned on every bind and shared with the timer and
     * tap callbacks, which may run after a later bind has replaced them.
     */
    DatabaseReference users;
    DatabaseReference cashf;
    DatabaseReference pick;
    FirebaseUser fuser;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final PickModel pickM = mPick.get(position);

        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        pick = FirebaseDatabase.getInstance().getReference("Pick");

        fuser = FirebaseAuth.getInstance().getCurrentUser();


        holder.bt.setText(formatPeso(pickM.getBet()));
        holder.prz.setText(formatPeso(pickM.getPrize()));
        holder.rt.setText(pickM.getRt());
        // tmr holds milliseconds; integer division truncates, so "30000" shows "30s" and "1500"
        // shows "1s".
        String secNum = String.valueOf(Integer.parseInt(pickM.getTmr())/1000);
        holder.tmr.setText(secNum+"s");



        // Play reads the user record once at tap time, so balance and pick state are current when
        // the choice is made.
        holder.ply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel u = snapshot.getValue(UserModel.class);
                        assert u != null;
                        // Balance and bet are stored as strings and must parse as numbers, or the
                        // handler throws.
                        double b = Double.parseDouble(u.getBal());
                        double p = Double.parseDouble(pickM.getBet());
                        // A pick value of "0" means the user has no active pick; any other value
                        // sends them straight to PickGame.
                        if (u.getPick().contentEquals("0")){
                            if (b < p){
                                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                alert.setMessage("Your balance is not enough to bet in this game.");
                                // Html.fromHtml colors the button label grey.
                                alert.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });



                                alert.show();
                            }else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                alert.setMessage("Do you want to bet in this game?");



                                alert.setNegativeButton(Html.fromHtml("<font color='#757575'>NO</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });




                                // Confirming writes the pending pick: tap is set to "opick" plus
                                // the pick id, and sidwin and totwin carry the bet and prize for
                                // the request built later.
                                alert.setPositiveButton(Html.fromHtml("<font color='#757575'>YES</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        users.child(fuser.getUid()).child("stat").setValue("1");
                                        users.child(fuser.getUid()).child("tap").setValue("opick"+pickM.getPid());
                                        users.child(fuser.getUid()).child("pick").setValue(pickM.getPid());
                                        users.child(fuser.getUid()).child("spick").setValue("1");
                                        users.child(fuser.getUid()).child("sidwin").setValue(pickM.getBet());
                                        users.child(fuser.getUid()).child("totwin").setValue(pickM.getPrize());
                                        // evtb "1" is the flag that EvtsEntAdapter reads to
                                        // disable its entry rows while a join is pending.
                                        users.child(fuser.getUid()).child("evtb").setValue("1");


                                        // The 30-second window starts before the tap listener is
                                        // attached; if no confirmation arrives in time, onFinish
                                        // undoes these writes.
                                        CTimer();

                                        // tapL is one adapter-wide field, so any previous tap
                                        // listener is removed before a new one replaces it.
                                        if (tapL != null) users.child(fuser.getUid()).child("tap").removeEventListener(tapL);
                                        // The listener first fires with the value just written,
                                        // "opick" plus the id, which fails the check below; only a
                                        // later change to "1opick" plus the id proceeds.
                                        tapL = users.child(fuser.getUid()).child("tap").addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        UserModel u1 = snapshot.getValue(UserModel.class);
                                                        assert u1 != null;
                                                        // The expected value is rebuilt from the freshly
                                                        // read pick, so a tap change for a different pick
                                                        // does not match.
                                                        if (u1.getTap().contentEquals("1opick"+u1.getPick())){
                                                            // The countdown is cancelled only when a tick has
                                                            // already set timerStarted.
                                                            if(timerStarted)  TimerR();
                                                            // Removing the listener and resetting tap to "0"
                                                            // ensures the request below is created once for this
                                                            // confirmation.
                                                            users.child(fuser.getUid()).child("tap").removeEventListener(tapL);
                                                            users.child(fuser.getUid()).child("tap").setValue("0");
                                                            // The query matches Cashf children whose child named
                                                            // by the user's uid equals "pco"; any match blocks
                                                            // the request.
                                                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                    if (!snapshot.exists()){
                                                                        Calendar cal = Calendar.getInstance();
                                                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                        // The timestamp is 14 digits, from year down to
                                                                        // seconds, in the device's time zone.
                                                                        String tym = sdf.format(cal.getTime());

                                                                        HashMap<String, Object> hm1 = new HashMap<>();
                                                                        hm1.put("uid",fuser.getUid());
                                                                        hm1.put("phone",fuser.getPhoneNumber());
                                                                        hm1.put("pid",u1.getPick());
                                                                        hm1.put("p1",tym + "jep" + fuser.getPhoneNumber());
                                                                        hm1.put("name","y");
                                                                        hm1.put("btname","jep");
                                                                        hm1.put("bet",u1.getSidwin());
                                                                        hm1.put("prize",u1.getTotwin());
                                                                        hm1.put("p2",u1.getAka());
                                                                        // The request key is the timestamp, then "jep", then
                                                                        // the phone number, and p1 repeats it; two requests
                                                                        // from one user within the same second share a key.
                                                                        pick.child("reqs").child(tym + "jep" + fuser.getPhoneNumber()).setValue(hm1);




                                                                        // sidwin and totwin go back to "0" once copied into
                                                                        // the request, but evtb stays "1", so entry rows
                                                                        // remain disabled.
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("totwin").setValue("0");



                                                                        // CLEAR_TASK with NEW_TASK replaces the whole back
                                                                        // stack with PickGame, which also allows starting
                                                                        // from a non-Activity context.
                                                                        Intent intent = new Intent(mContext, PickGame.class);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                        mContext.startActivity(intent);
                                                                    }else{
                                                                        // On a pending payment, the staged amounts and evtb
                                                                        // are reset so the rows re-enable, but pick and
                                                                        // spick keep the values written at confirmation.
                                                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("totwin").setValue("0");
                                                                        users.child(fuser.getUid()).child("evtb").setValue("0");
                                                                        Toast.makeText(mContext,"Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();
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

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });

                                    }
                                });

                                alert.show();

                            }
                        }else{
                            // A user with an active pick skips the balance check and the dialog.
                            Intent intent = new Intent(mContext, PickGame.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


            }
        });



    }

    @Override
    public int getItemCount() {
        return mPick.size();
    }

    /**
     * tp is looked up but never set in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tp, bt, prz, rt, tmr;
        Button ply;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            bt = itemView.findViewById(R.id.bt);
            prz = itemView.findViewById(R.id.prz);
            rt = itemView.findViewById(R.id.rt);
            tmr = itemView.findViewById(R.id.tmr);
            ply = itemView.findViewById(R.id.ply);

            tp = itemView.findViewById(R.id.tp);

        }
    }

    /**
     * Display-only format without a currency prefix: "1500" becomes "1,500.00".
     */
    private static String formatPeso(String s){
        DecimalFormat df = new DecimalFormat("###,###,##0.00");
        return df.format(Double.parseDouble(s));
    }

    /**
     * Timer state is shared by all rows; CTimer cancels any earlier countdown, so only one join
     * window runs at a time.
     */
    CountDownTimer countdown;
    ValueEventListener tapL;
    Boolean timerStarted;
    /**
     * timerLimit is a compile-time constant, so this initializer sees 30000 even though it is
     * declared after this field.
     */
    private long timeLeft = timerLimit;
    private static final long timerLimit = 30000;


    /**
     * Each call restarts from the full 30000 ms, ticking every 1000 ms.
     */
    private void CTimer(){
        if (countdown != null) countdown.cancel();
        timeLeft = timerLimit;
        countdown = new CountDownTimer(timeLeft,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // timerStarted turns true only on the first tick, which CountDownTimer delivers at
                // the start of the countdown.
                timeLeft = millisUntilFinished;
                timerStarted = true;
            }

            @Override
            public void onFinish() {
                // On timeout, every field written at confirmation, plus stat and tap, is set back
                // to "0" and the tap listener is removed, so a late confirmation is ignored.
                timerStarted = false;
                users.child(fuser.getUid()).child("tap").removeEventListener(tapL);
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("pick").setValue("0");
                users.child(fuser.getUid()).child("spick").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("totwin").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");

                // NoCon replaces the whole task, the same way PickGame does on success.
                Intent intent= new Intent(mContext, NoCon.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);

            }
        }.start();

    }
    /**
     * Must follow CTimer, since it cancels countdown without a null check; timeLeft is reset so
     * the next CTimer starts from the full window.
     */
    private void TimerR(){
        countdown.cancel();
        timerStarted = false;
        timeLeft = timerLimit;
    }
}
