/*
 * Lists events from mPick as cards with an image, title, category and time, and opens EventLive
 * with the event's pid when a card is tapped. Each bound card also watches Evts/<pid>/stat live
 * and is shown only while stat starts with "e1". The stat listener is kept in the holder's
 * listeners and released on each rebind and when the view is recycled, so a reused card no longer
 * follows its earlier event.
 */
package com.melmenex.metto.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmenex.metto.EventLive;
import com.melmenex.metto.Model.PickModel;
import com.melmenex.metto.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class EvtsAdapter extends RecyclerView.Adapter<EvtsAdapter.ViewHolder> {

    Context mContext;
    List<PickModel> mPick;

    public EvtsAdapter(Context mContext, List<PickModel> mPick) {
        this.mContext = mContext;
        this.mPick = mPick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_evts,parent,false);
        return new EvtsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  ViewHolder holder, int position) {

        PickModel pickModel = mPick.get(position);

        final DatabaseReference evts = FirebaseDatabase.getInstance().getReference("Evts");
        // Each bind makes the card visible first, so a recycled holder hidden by its earlier event
        // appears again. If stat is missing, the card stays visible.
        holder.cdv.setVisibility(View.VISIBLE);
        // Releasing first drops the listener from this holder's previous bind before a new one is
        // kept under "stat".
        holder.listeners.release();
        holder.listeners.listen("stat", evts.child(pickModel.getPid()).child("stat"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    String stat = snapshot.getValue(String.class);
                    // A stat such as "e1" or "e1x" shows the card; any other value, such as "e2",
                    // hides it.
                    if (stat.startsWith("e1")){
                        holder.cdv.setVisibility(View.VISIBLE);
                    } else {
                        holder.cdv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // getDur is used as the image source. An empty value clears the image.
        if(!pickModel.getDur().isEmpty()){
            // The clear in the else branch matters on recycled holders, where the last row's image
            // would otherwise stay.
            Glide.with(mContext).load(pickModel.getDur()).into(holder.img);
        } else {
            Glide.with(mContext).clear(holder.img);
        }

        holder.tit.setText(pickModel.getWho());

        // The category label is hidden only for exactly "No category".
        if (pickModel.getType().contentEquals("No category")){
            holder.cat.setVisibility(View.GONE);
        } else {
            holder.cat.setVisibility(View.VISIBLE);
            holder.cat.setText(pickModel.getType());
        }

        // The exact date string "999999999999" shows "Schedule TBD"; any other date shows getTmr.
        if (pickModel.getDate().contentEquals("999999999999")){
            holder.dt.setText("Schedule TBD");
        } else {
            holder.dt.setText(pickModel.getTmr());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ic = new Intent(mContext, EventLive.class);
                ic.putExtra("id", pickModel.getPid());
                mContext.startActivity(ic);
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Releasing on recycle detaches the stat listener while the holder shows no row, not only
        // on the next bind.
        holder.listeners.release();
    }

    @Override
    public int getItemCount() {
        return mPick.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        TextView dt, tit, cat;
        CardView cdv;
        final Listeners listeners = new Listeners();

        public ViewHolder(@NonNull  View itemView) {
            super(itemView);
            cdv = itemView.findViewById(R.id.cdv);
            img = itemView.findViewById(R.id.img);
            tit = itemView.findViewById(R.id.tit);
            dt = itemView.findViewById(R.id.dt);
            cat = itemView.findViewById(R.id.cat);
        }
    }
}
