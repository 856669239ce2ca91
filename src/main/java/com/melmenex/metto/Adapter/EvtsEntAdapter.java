/*
 * Binds one entry row of an event, showing a PickModel's image, name and fund totals and keeping
 * them live from the Firebase Realtime Database nodes Evts, Users and Pick for the signed-in user.
 * onBindViewHolder registers keyed listeners through the holder's Listeners object, which it
 * releases at the start of each bind and again in onViewRecycled. Tapping a row toggles which
 * entry the user has chosen by writing namcom and three related user fields. The namcom listener
 * then shows the sel marker on the chosen row. Rows are disabled while the user's evtb flag is "1"
 * or while a request under Pick/reqs carries the user's uid.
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

import com.bumptech.glide.Glide;
import com.melmenex.metto.Model.PickModel;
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
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class EvtsEntAdapter extends RecyclerView.Adapter<EvtsEntAdapter.ViewHolder> {
    Context mContext;
    List<PickModel> mPick;
    double betFnd, evtFnd, entFnd;

    /**
     * The list reference is kept as given, so getItemCount and binding read whatever that same
     * list holds at the time.
     */
    public EvtsEntAdapter(Context mContext, List<PickModel> mPick) {
        this.mContext = mContext;
        this.mPick = mPick;
    }

    @NonNull
    @Override
    public EvtsEntAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent
        // only supplies layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_evtentry, parent, false);
        return new EvtsEntAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PickModel pickModel = mPick.get(position);


        // Every listener and write below calls fuser.getUid(), so binding requires a signed-in
        // user.
        DatabaseReference pick = FirebaseDatabase.getInstance().getReference("Pick");
        DatabaseReference users = FirebaseDatabase.getInstance().getReference("Users");
        DatabaseReference evts = FirebaseDatabase.getInstance().getReference("Evts");
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();



        // release() runs before this bind registers any keyed listener, so the listen calls below
        // start from an empty set for this holder.
        holder.listeners.release();
        // Both result icons start hidden, so a reused row shows a win or loss icon only after the
        // "e3" branch below sets one.
        holder.icnWn.setVisibility(View.GONE);
        holder.icnLs.setVisibility(View.GONE);
        // An empty dur clears the ImageView through Glide, so a recycled row does not keep the
        // previous entry's image.
        if (!pickModel.getDur().isEmpty()) Glide.with(mContext).load(pickModel.getDur()).into(holder.img);
        else Glide.with(mContext).clear(holder.img);


        holder.entry.setText(pickModel.getWho());

        // evtb "1" disables the row and "0" enables it; a missing node or any other value leaves
        // the enabled state as it was.
        holder.listeners.listen("evtb", users.child(fuser.getUid()).child("evtb"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    if (Objects.requireNonNull(snapshot.getValue(String.class)).contentEquals("1")){
                        holder.itemView.setEnabled(false);
                    }else if (Objects.requireNonNull(snapshot.getValue(String.class)).contentEquals("0")){
                        holder.itemView.setEnabled(true);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The click reads the whole user record once, so the toggle below compares against the
        // current namcom rather than a cached value.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel u = snapshot.getValue(UserModel.class);
                        assert u != null;
                        // Toggle rule: if namcom already equals this entry's P1, all four fields
                        // are reset to "0", which deselects the entry; otherwise this entry's
                        // btname, who, pid and p1 overwrite them, which moves the selection here
                        // from any other row.
                        if (u.getNamcom().contentEquals(pickModel.getP1())){
                            users.child(fuser.getUid()).child("totwin").setValue("0");
                            users.child(fuser.getUid()).child("ddwin").setValue("0");
                            users.child(fuser.getUid()).child("comnum").setValue("0");
                            users.child(fuser.getUid()).child("namcom").setValue("0");
                        }else{
                            users.child(fuser.getUid()).child("totwin").setValue(pickModel.getBtname());
                            users.child(fuser.getUid()).child("ddwin").setValue(pickModel.getWho());
                            users.child(fuser.getUid()).child("comnum").setValue(pickModel.getPid());
                            users.child(fuser.getUid()).child("namcom").setValue(pickModel.getP1());
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        // sel is visible only on the row whose P1 equals the user's namcom, so after a click every
        // bound row updates its marker from this one node.
        holder.listeners.listen("namcom", users.child(fuser.getUid()).child("namcom"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (Objects.requireNonNull(snapshot.getValue(String.class)).contentEquals(pickModel.getP1())){
                    holder.sel.setVisibility(View.VISIBLE);
                }else{
                    holder.sel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // The event's stat selects the bet label: a value starting with "e1" follows the entry's
        // own bet node, "e2" and "e3" force CLOSE, and "e3" also shows the entry's result.
        holder.listeners.listen("stat", evts.child(pickModel.getPid()).child("stat"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()){

                    // startsWith accepts any stat that begins with "e1", not only the exact
                    // string.
                    if (Objects.requireNonNull(snapshot.getValue(String.class)).startsWith("e1")) {
                        holder.listeners.listen("bet", evts.child(pickModel.getPid()).child("ents").child(pickModel.getP1()).child("bet"), new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    // Within an "e1" event, an entry bet node of "x" closes this
                                    // entry alone; any other existing value shows OPEN.
                                    if (Objects.requireNonNull(snapshot.getValue(String.class)).contentEquals("x")) {
                                        holder.bet.setText("CLOSE");
                                    } else {
                                        holder.bet.setText("OPEN");
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }else if (Objects.requireNonNull(snapshot.getValue(String.class)).contentEquals("e2")){
                        // An "e2" stat closes betting without reading the entry's bet node.
                        holder.bet.setText("CLOSE");
                    }else if (Objects.requireNonNull(snapshot.getValue(String.class)).contentEquals("e3")){
                        holder.bet.setText("CLOSE");
                        // The entry's result is read once, not watched; "en2" shows the win icon
                        // and "en1" the loss icon, and any other value leaves both hidden from the
                        // reset at the top of the bind.
                        evts.child(pickModel.getPid()).child("ents").child(pickModel.getP1()).child("stat").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (Objects.requireNonNull(snapshot.getValue(String.class)).contentEquals("en2")){
                                    holder.icnWn.setVisibility(View.VISIBLE);
                                    holder.icnLs.setVisibility(View.GONE);
                                }
                                else if (Objects.requireNonNull(snapshot.getValue(String.class)).contentEquals("en1")){
                                    holder.icnWn.setVisibility(View.GONE);
                                    holder.icnLs.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });




        // Fund chain: the event fund, then the entry fund, then the user's bet on this entry, then
        // the fee; each level registers the next under a fixed key whenever its own value changes,
        // so the payout uses the latest four values.
        holder.listeners.listen("evtFund", evts.child(pickModel.getPid()).child("fund"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // formatAmount rounds to two decimals with a '.' separator, so
                    // Double.parseDouble accepts the result whatever the device locale.
                    double evtFnd = Double.parseDouble(formatAmount(snapshot.getValue(String.class)));

                    holder.listeners.listen("entFund", evts.child(pickModel.getPid()).child("ents").child(pickModel.getP1()).child("fund"), new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                // tot shows the entry's total fund; entFnd is the divisor for the
                                // user's share below.
                                holder.tot.setText(formatPeso(snapshot.getValue(String.class)));
                                double entFnd = Double.parseDouble(formatAmount(snapshot.getValue(String.class)));

                                // The user's bet on an entry lives under Pick/ent, keyed by the
                                // entry's P1 joined directly to the user's phone number.
                                holder.listeners.listen("myBet", pick.child("ent").child(pickModel.getP1() + fuser.getPhoneNumber()).child("bet"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            holder.mbet.setText(formatPeso(snapshot.getValue(String.class)));
                                            double betFnd = Double.parseDouble(formatAmount(snapshot.getValue(String.class)));

                                            holder.listeners.listen("efee", pick.child("efee"), new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    // efee is read as a fraction, rounded to two
                                                    // decimals first, so "0.125" becomes 0.12 under
                                                    // DecimalFormat's default half-even rounding.
                                                    double d = Double.parseDouble(formatAmount(snapshot.getValue(String.class)));

                                                    // Payout is the bet back plus the user's share of
                                                    // the other entries' funds, minus the fee: with
                                                    // event fund 1000, entry fund 400, bet 100 and fee
                                                    // 0.1, d1 = 600 * 0.25 = 150, minus 15 gives 135.00,
                                                    // plus 100 gives "Php 235.00".
                                                    double d1 = (evtFnd - entFnd) * (betFnd / entFnd);
                                                    String d2 = formatAmount(String.valueOf(d1 - (d1 * d)));
                                                    d2 = formatAmount(String.valueOf(betFnd + Double.parseDouble(d2)));
                                                    holder.mwin.setText(formatPeso(d2));
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                        } else {
                                            // With no bet node, the row shows zero staked, and
                                            // zero winnings once the fee node fires.
                                            holder.mbet.setText(formatPeso("0"));

                                            holder.listeners.listen("efee", pick.child("efee"), new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    holder.mwin.setText(formatPeso("0"));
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


        // Any request under Pick/reqs whose uid child equals the current user disables the row.
        holder.listeners.listen("reqs", pick.child("reqs").orderByChild("uid").equalTo(fuser.getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // Nothing in this listener enables the row again; only an evtb value of "0"
                    // does.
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
        // Releasing on recycle means a row scrolled off screen stops tracking its old entry before
        // it is bound again.
        holder.listeners.release();
    }

    @Override
    public int getItemCount() {
        return mPick.size();
    }

    /**
     * Each holder owns one final Listeners instance, so the keys used in onBindViewHolder are
     * scoped to that row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img, icnWn, icnLs;
        TextView entry, tot, bet, mbet, mwin, pwin;
        CardView cdv, sel;
        final Listeners listeners = new Listeners();


        public ViewHolder(View itemView) {
            super(itemView);

            cdv = itemView.findViewById(R.id.cdv);
            entry = itemView.findViewById(R.id.entry);
            tot = itemView.findViewById(R.id.tot);
            mwin = itemView.findViewById(R.id.mwin);
            mbet = itemView.findViewById(R.id.mbet);
            pwin = itemView.findViewById(R.id.pwin);
            img = itemView.findViewById(R.id.img);
            bet = itemView.findViewById(R.id.bet);
            icnLs = itemView.findViewById(R.id.icnLs);
            icnWn = itemView.findViewById(R.id.icnWn);
            sel = itemView.findViewById(R.id.sel);

        }
    }


    /**
     * The pattern groups by three and always shows two decimals: "1234.5" becomes "Php 1,234.50".
     * The separators come from the device's default locale.
     */
    private static String formatPeso(String s){
        DecimalFormat df = new DecimalFormat("Php ###,###,##0.00");
        return df.format(Double.parseDouble(s));
    }

    /**
     * The output is for parsing, not display: no grouping and US symbols, so "1234.567" becomes
     * "1234.57".
     */
    private static String formatAmount(String s){
        DecimalFormat df = new DecimalFormat("########0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(Double.parseDouble(s));
    }


}
