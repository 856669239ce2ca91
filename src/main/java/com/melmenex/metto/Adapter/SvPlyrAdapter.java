/*
 * Lists saved players for the signed-in user, each row showing the player's live alias and phone
 * with a leading 0. The selection is kept in Users/<me>/plyrsel as a phone number. Each bind
 * registers two listeners through the holder. One marks the row whose phone equals plyrsel; the
 * other follows the player's own aka node and copies changes into the saved entry under
 * Users/<me>/plyrsv/<uid>. Tapping a row writes its phone to plyrsel, and the delete icon removes
 * its plyrsv entry.
 */
package com.melmenex.metto.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.List;

public class SvPlyrAdapter extends RecyclerView.Adapter<SvPlyrAdapter.ViewHolder> {
    Context mContext;
    List<UserModel> Muser;
    FirebaseUser fuser;
    /**
     * Set on every bind and read later by click handlers, so those handlers use the latest bind's
     * account and root.
     */
    DatabaseReference pick, users;

    public SvPlyrAdapter(Context mContext, List<UserModel> muser) {
        this.mContext = mContext;
        Muser = muser;
    }

    @NonNull
    @Override
    public SvPlyrAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.adapter_sv_plyr,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SvPlyrAdapter.ViewHolder holder, int position) {
        final UserModel userM = Muser.get(position);
        users = FirebaseDatabase.getInstance().getReference("Users");
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        // A recycled row drops the listeners of the player it showed before.
        holder.listeners.release();

        holder.listeners.listen("plyrsel", users.child(fuser.getUid()).child("plyrsel"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing plyrsel means nothing is selected, so the mark is hidden without
                // comparing.
                if (snapshot.exists()){
                    if (snapshot.getValue(String.class).contentEquals(userM.getPhone())){
                        holder.sel.setVisibility(View.VISIBLE);
                    }else {
                        holder.sel.setVisibility(View.INVISIBLE);
                    }
                }else {
                    holder.sel.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        holder.listeners.listen("aka", users.child(userM.getUid()).child("aka"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Shows the alias from the player's own node. When it differs from the aka held by
                // the list's model, it is written into the saved plyrsv entry so the saved copy
                // follows renames.
                holder.name.setText(snapshot.getValue(String.class));
                if (!snapshot.getValue(String.class).contentEquals(userM.getAka())){
                    users.child(fuser.getUid()).child("plyrsv").child(userM.getUid()).child("aka").setValue(snapshot.getValue(String.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Prepends 0 as text: phone "9171234567" shows as "09171234567".
        holder.num.setText("0"+userM.getPhone());

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the whole saved entry; plyrsel is left as it is, so a deleted player's
                // phone can stay selected.
                users.child(fuser.getUid()).child("plyrsv").child(userM.getUid()).removeValue();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is stored by phone, not uid, matching the comparison made in the
                // plyrsel listener.
                users.child(fuser.getUid()).child("plyrsel").setValue(userM.getPhone());
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull SvPlyrAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.listeners.release();
    }

    @Override
    public int getItemCount() {
        return Muser.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView del;
        TextView name, num;
        CardView sel;
        final Listeners listeners = new Listeners();

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sel=itemView.findViewById(R.id.sel);
            name=itemView.findViewById(R.id.name);
            num=itemView.findViewById(R.id.num);
            del=itemView.findViewById(R.id.del);
        }
    }
}
