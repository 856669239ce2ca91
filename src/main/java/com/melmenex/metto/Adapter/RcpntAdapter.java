/*
 * Shows the signed-in user's saved receivers as rows with a phone number and a name built from
 * last, given, suffix and middle parts, and lets the user pick or delete one. Each bind points
 * fuser and users at the current account and the Users root. A row tap toggles Users/<me>/rcvr
 * between the row's uid and "0". A live listener on Users/<me> marks the row whose uid matches
 * rcvr and enables taps only while snd is "0". Deletion goes through a confirm dialog.
 */
package com.melmenex.metto.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.util.List;

public class RcpntAdapter extends RecyclerView.Adapter<RcpntAdapter.ViewHolder> {
    private List<UserModel> mUser;
    private Context mContext;
    /**
     * fuser and users are reassigned on every bind and read by every row's click handlers when
     * they fire, so all rows act for whichever account was current at the latest bind.
     */
    FirebaseUser fuser;
    DatabaseReference users;
    CountDownTimer cdt;

    private static final long Tm=1800;
    private long Tmr=Tm;

    /**
     * Stores the caller's list reference, so getItemCount and binds see later changes to that
     * list.
     */
    public RcpntAdapter(Context mContext, List<UserModel> mUser){
        this.mContext = mContext;
        this.mUser = mUser;
    }

    @NonNull
    @Override
    public RcpntAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.adapter_rcpnts,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RcpntAdapter.ViewHolder holder, int position) {
        final UserModel userModel = mUser.get(position);

        holder.num.setText(userModel.getPhone());
        // Example: last "dela cruz", name "juan", suffix "", middle "santos" give "dela cruz, juan
        // santos". capFirst splits on runs of whitespace, so the empty suffix leaves no gap and
        // the result is "Dela Cruz, Juan Santos".
        holder.name.setText(capFirst(userModel.getLast()+", "+userModel.getName()+" "
                +userModel.getSuffix()+" "+userModel.getMiddle()));
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        users = FirebaseDatabase.getInstance().getReference("Users");

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setMessage("Delete saved receiver?");

                builder.setNegativeButton(Html.fromHtml("<font color='#757575'>CANCEL</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                builder.setPositiveButton(Html.fromHtml("<font color='#757575'>CONTINUE</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes Users/<row uid>/<my uid>, the current user's key under the row
                        // user's node; the list is not touched here, and the toast shows as soon
                        // as the write is issued without waiting for it.
                        users.child(userModel.getUid()).child(fuser.getUid()).removeValue();
                        Toast.makeText(mContext,"Deleted.",Toast.LENGTH_SHORT).show();
                    }
                });

                builder.show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads rcvr once and flips it: if it already holds this row's uid it becomes "0",
                // otherwise it becomes this row's uid. Example: with rcvr "abc", tapping row "abc"
                // writes "0" and tapping row "xyz" writes "xyz"; the live listener below then
                // moves the mark.
                users.child(fuser.getUid()).child("rcvr").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.getValue(String.class).contentEquals(userModel.getUid())){
                            users.child(fuser.getUid()).child("rcvr").setValue("0");
                        }else {
                            users.child(fuser.getUid()).child("rcvr").setValue(userModel.getUid());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        });

        // This listener stays attached until the holder is bound again or recycled, so the mark and
        // the enabled state follow every later change to the user's node.
        holder.listeners.listen("user", users.child(fuser.getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel userM = snapshot.getValue(UserModel.class);
                if (userM.getRcvr().contentEquals(userModel.getUid())){
                    holder.sel.setVisibility(View.VISIBLE);
                }else {
                    holder.sel.setVisibility(View.INVISIBLE);
                }

                // Taps are allowed only while snd is exactly "0"; any other value disables the row
                // view, so the rcvr toggle can't be fired from it.
                if (userM.getSnd().contentEquals("0")){
                    holder.itemView.setEnabled(true);
                }else {
                    holder.itemView.setEnabled(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        holder.listeners.release();
    }

    @Override
    public int getItemCount() {
        return mUser.size();
    }

    /**
     * Caches the row's views once per inflated layout; listeners belongs to the holder, so each
     * row's database registrations are kept apart from other rows'.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView num, name;
        CardView sel;
        ImageView del;
        final Listeners listeners = new Listeners();

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            del=itemView.findViewById(R.id.del);
            num=itemView.findViewById(R.id.num);
            name=itemView.findViewById(R.id.name);
            sel=itemView.findViewById(R.id.sel);
        }
    }

    private static String php(String c){
        double php=Double.parseDouble(c);
        DecimalFormat df=new DecimalFormat("###,###,###.00");
        return df.format(php);
    }

    private static String php1(String c){
        double php=Double.parseDouble(c);
        DecimalFormat df=new DecimalFormat("########0.00");
        return df.format(php);
    }

    /**
     * Trims, splits on whitespace runs, upper-cases each word's first character and rejoins with
     * single spaces, leaving the rest of each word as is: "mcDONALD  jr" becomes "McDONALD Jr".
     * Blank input leaves one empty word, and substring(0,1) then throws
     * StringIndexOutOfBoundsException.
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
