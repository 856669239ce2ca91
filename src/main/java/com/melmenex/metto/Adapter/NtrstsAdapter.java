/*
 * Binds a list of SvngsModel records to rows inflated from adapter_ntrsts, one row per list
 * element in list order. Each bind copies four values into the holder's text views, and the list
 * is read as it stands at bind time, so a caller that changes it has to notify the adapter before
 * the rows show the change.
 */
package com.melmenex.metto.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Model.SvngsModel;
import com.melmenex.metto.R;

import java.util.List;

/**
 * Rows for the signed-in user's credited interest (Savings/ntrsts): the period, then the interest,
 * the tax and the net, as stored.
 */
public class NtrstsAdapter extends RecyclerView.Adapter<NtrstsAdapter.ViewHolder> {
    Context mContext;
    List<SvngsModel> mSvngs;

    public NtrstsAdapter(Context mContext, List<SvngsModel> mSvngs) {
        this.mContext = mContext;
        this.mSvngs = mSvngs;
    }

    @NonNull
    @Override
    public NtrstsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_ntrsts, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NtrstsAdapter.ViewHolder holder, int position) {
        // position indexes mSvngs directly, so the list's order is the row order.
        SvngsModel svngsM = mSvngs.get(position);

        // The period is the stored start and end joined by " - ". The three amounts get only a
        // label, with no number formatting.
        holder.prd.setText(svngsM.getStrt() + " - " + svngsM.getEnd());
        holder.intrst.setText("Int: " + svngsM.getIntrst());
        holder.tax.setText("Tax: " + svngsM.getTax());
        holder.net.setText("Net: " + svngsM.getNet());
    }

    @Override
    public int getItemCount() {
        // The row count follows the live list size; an empty list shows no rows.
        return mSvngs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView prd, intrst, tax, net;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            prd = itemView.findViewById(R.id.prd);
            intrst = itemView.findViewById(R.id.intrst);
            tax = itemView.findViewById(R.id.tax);
            net = itemView.findViewById(R.id.net);
        }
    }
}
