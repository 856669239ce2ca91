/*
 * Binds PmtModel steps to rows inflated from adapter_pmt_hlp, one row per list element in list
 * order. Each bind copies two values into the holder's text views.
 */
package com.melmenex.metto.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Model.PmtModel;
import com.melmenex.metto.R;

import java.util.List;

/**
 * Rows for a payment provider's how-to steps (PmtOps/<com>/how): the step's num and its text,
 * held in name.
 */
public class PmtHlpAdapter extends RecyclerView.Adapter<PmtHlpAdapter.ViewHolder> {
    Context mContext;
    List<PmtModel> mPmt;

    public PmtHlpAdapter(Context mContext, List<PmtModel> mPmt) {
        this.mContext = mContext;
        this.mPmt = mPmt;
    }

    @NonNull
    @Override
    public PmtHlpAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_pmt_hlp, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PmtHlpAdapter.ViewHolder holder, int position) {
        PmtModel pmtModel = mPmt.get(position);

        // Both values go to setText unchanged, with no label or formatting added.
        holder.num.setText(pmtModel.getNum());
        holder.name.setText(pmtModel.getName());
    }

    @Override
    public int getItemCount() {
        // The row count tracks the list passed in; a change to that list shows only after the
        // adapter is notified.
        return mPmt.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView num, name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            num = itemView.findViewById(R.id.num);
            name = itemView.findViewById(R.id.name);
        }
    }
}
