/*
 * Renders a list of CashModel transaction records as rows in a RecyclerView. Each row is inflated
 * once into a ViewHolder that caches its text views; onBindViewHolder then fills them from the
 * record at that position. What the details and message lines show depends on the record's type
 * string, and for game types also on its title. Amounts arrive as numeric strings and go through
 * two DecimalFormat helpers, one that drops trailing decimals and one that always shows two.
 */
package com.melmenex.metto.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Model.CashModel;
import com.melmenex.metto.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DecimalFormat;
import java.util.List;

public class CashAdapter extends RecyclerView.Adapter<CashAdapter.ViewHolder> {

    Context mContext;
    /**
     * The adapter reads this list by position and reports its size as the item count, so the list
     * can change only if the adapter is then notified, or the rows will be out of step with it.
     */
    List<CashModel> mCash;
    DatabaseReference cashf;



    public CashAdapter(Context mContext, List<CashModel> mCash){
        this.mContext = mContext;
        this.mCash = mCash;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still lets the row's layout parameters resolve against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_cash, parent, false);
        return new CashAdapter.ViewHolder(view);
    }

    /**
     * Looks up every row view once when the row is inflated, so rebinding a recycled row only sets
     * text and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView time;
        TextView type;
        TextView titleView;
        TextView detailsView;
        TextView amountInView;

        TextView resp;
        TextView msg;
        TextView msg2;
        TextView balanceView;



        public ViewHolder(@NonNull View itemView) {
            super(itemView);




            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            type = itemView.findViewById(R.id.type);
            titleView = itemView.findViewById(R.id.tit);
            detailsView = itemView.findViewById(R.id.det);
            amountInView = itemView.findViewById(R.id.in);

            resp = itemView.findViewById(R.id.resp);
            msg = itemView.findViewById(R.id.msg);
            msg2 = itemView.findViewById(R.id.msg2);
            balanceView = itemView.findViewById(R.id.bal);


        }

    }

    @Override
    public void onBindViewHolder(@NonNull CashAdapter.ViewHolder holder, int position) {
        // The same holder is reused for different positions, so every field set below must be set
        // on each bind or it keeps the previous record's value.
        CashModel cashmodel = mCash.get(position);


         cashf = FirebaseDatabase.getInstance().getReference("Cashf");



        holder.date.setText(cashmodel.getDate());
        holder.time.setText(cashmodel.getTime());
        holder.type.setText(cashmodel.getType());
        holder.titleView.setText(cashmodel.getTit());
        holder.resp.setText(cashmodel.getResp());

        // A cash-in of exactly "0" marks an outgoing record, so the cash-out amount is shown with
        // a minus prefix instead: ci "0" with co "250" gives "- 250", while ci "1500.5" gives
        // "1,500.5".
        if (cashmodel.getCi().contentEquals("0")){
                holder.amountInView.setText("- " + formatAmount(cashmodel.getCo()));
            }
        else {holder.amountInView.setText(formatAmount(cashmodel.getCi()));}

        // An empty balance string is shown as blank rather than parsed, since Double.parseDouble
        // throws NumberFormatException on an empty string; "980" becomes "980.00".
        if (cashmodel.getBal().isEmpty()){
            holder.balanceView.setText("");
        }
        else {
            holder.balanceView.setText(formatAmountFixed(cashmodel.getBal()));
        }



        // The type decides the details text, and each branch sets msg and msg2 visibility
        // explicitly, because a recycled holder would otherwise keep the lines shown or hidden for
        // its last record.
        if (cashmodel.getType().contentEquals("Cash-in")){
            holder.detailsView.setText(cashmodel.getDet());
            holder.msg2.setVisibility(View.GONE);
            // For a cash-in the optional message line appears only when the record carries
            // non-empty text.
            if (cashmodel.getMsg().isEmpty()){
                holder.msg.setVisibility(View.GONE);
            }
            else {
                holder.msg.setVisibility(View.VISIBLE);
                holder.msg.setText(cashmodel.getMsg());
            }
        }


        else if (cashmodel.getType().contentEquals("Cash-out")){
            // A cash-out lists the recipient as name and number joined by "/ ".
            holder.detailsView.setText(cashmodel.getName() + "/ " + cashmodel.getNum());
            // A confirmed cash-out shows the message plus a reference line built from det, netco,
            // mname and mnum; a failed one shows only netco on the second line; any other response
            // hides both lines.
            if (cashmodel.getResp().contentEquals("Confirmed")){
                holder.msg2.setVisibility(View.VISIBLE);
                holder.msg.setVisibility(View.VISIBLE);
                holder.msg.setText(cashmodel.getMsg());
                holder.msg2.setText("Ref#: " + cashmodel.getDet() + "/ Amt: "+  cashmodel.getNetco() + "/ " + cashmodel.getMname() + " - " + cashmodel.getMnum());
            }
            else if (cashmodel.getResp().contentEquals("Failed")){
                holder.msg2.setVisibility(View.VISIBLE);
                holder.msg.setVisibility(View.VISIBLE);
                holder.msg.setText(cashmodel.getMsg());
                holder.msg2.setText(cashmodel.getNetco());
            }
            else {
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }
        }


        else if (cashmodel.getType().contentEquals("Bet")) {
            // For bets, the Jack-en-poy and Raffle titles store a numeric det, which is shown with
            // two decimals; any other title shows det as it is. Refund and Win below follow the
            // same rule.
            if (cashmodel.getTit().contentEquals("Jack-en-poy")){
                holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }else if (cashmodel.getTit().contentEquals("Raffle")){
                holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }
            else {
                holder.detailsView.setText(cashmodel.getDet());
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }

        }


        else if (cashmodel.getType().contentEquals("Refund")) {
            if (cashmodel.getTit().contentEquals("Jack-en-poy")){
                holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }else if (cashmodel.getTit().contentEquals("Raffle")){
                holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }
            else {
                holder.detailsView.setText(cashmodel.getDet());
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }

        }



        else if (cashmodel.getType().contentEquals("Win")) {

            if (cashmodel.getTit().contentEquals("Jack-en-poy")){
                holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }
            else if (cashmodel.getTit().contentEquals("Raffle")){
                holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }
            else {
                holder.detailsView.setText(cashmodel.getDet());
                holder.msg.setVisibility(View.GONE);
                holder.msg2.setVisibility(View.GONE);
            }

        }


        else if (cashmodel.getType().contentEquals("Sent to")) {
            // Transfers in either direction show only the other party's name and hide both message
            // lines.
            holder.detailsView.setText(cashmodel.getName());
            holder.msg.setVisibility(View.GONE);
            holder.msg2.setVisibility(View.GONE);
        }

        else if (cashmodel.getType().contentEquals("Received from")) {
            holder.detailsView.setText(cashmodel.getName());
            holder.msg.setVisibility(View.GONE);
            holder.msg2.setVisibility(View.GONE);
        }



        else if (cashmodel.getType().contentEquals("Deposit")) {
            // Deposit, Withdraw and Incentive all treat det as a numeric string and show it with
            // two decimals.
            holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
            holder.msg.setVisibility(View.GONE);
            holder.msg2.setVisibility(View.GONE);
        }

        else if (cashmodel.getType().contentEquals("Withdraw")) {
            holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
            holder.msg.setVisibility(View.GONE);
            holder.msg2.setVisibility(View.GONE);
        }


        else if (cashmodel.getType().contentEquals("Incentive")) {
            holder.detailsView.setText(formatAmountFixed(cashmodel.getDet()));
            holder.msg.setVisibility(View.GONE);
            holder.msg2.setVisibility(View.GONE);
        }








    }// end onBindViewHolder






    @Override
    public int getItemCount() {
        return mCash.size();
    }


    /**
     * Shows up to two decimals and drops trailing zeros, with thousands grouping: "1234.5" gives
     * "1,234.5" and "1234" gives "1,234".
     */
    private static String formatAmount(String amt){
        DecimalFormat behold = new DecimalFormat("###,###,##0.##");
        return behold.format(Double.parseDouble(amt));
    }

    /**
     * Always shows two decimals with thousands grouping: "1234.5" gives "1,234.50". A string that
     * is not numeric throws NumberFormatException from Double.parseDouble.
     */
    private static String formatAmountFixed(String amt){
        DecimalFormat behold = new DecimalFormat("###,###,##0.00");
        return behold.format(Double.parseDouble(amt));
    }



}// endCL
