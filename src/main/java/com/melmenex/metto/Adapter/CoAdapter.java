/*
 * Shows each cash-out channel (a PmtModel) as a card. On the card the signed-in user keeps saved
 * payout details, enters an amount and submits a cash-out request through Firebase Realtime
 * Database. onBindViewHolder fills the card, adds text watchers that turn the amount field and
 * submit button on or off, and attaches live listeners on Users/<uid>/cOut/<com> and Users/<uid>.
 * Save, cancel and delete read or write the per-channel details; submit checks the balance and
 * limits, writes pending fields on the user node and starts CTimer. When the countdown ends,
 * CTimer writes a request under Cashf/reqs, or resets those pending fields and either warns the
 * user or opens NoCon.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmenex.metto.Model.PmtModel;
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

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

/**
 * Adapter over a caller-owned list of channels; the users, fuser and cashf fields below are shared
 * by every row and reassigned on each bind and in several callbacks, so any handler uses the
 * references assigned last.
 */
public class CoAdapter extends RecyclerView.Adapter<CoAdapter.ViewHolder> {
    /**
     * Countdown length in milliseconds, as passed to CountDownTimer in CTimer, so onFinish acts on
     * the pending state written at submit about 1.8 seconds later.
     */
    private static final long TIMER_DURATION_MS = 1800 ;

    /**
     * Milliseconds left on the current countdown; CTimer resets it to TIMER_DURATION_MS and each
     * onTick overwrites it.
     */
    private long timeRemaining = TIMER_DURATION_MS;

    /**
     * Holds the most recently started timer; each CTimer call replaces this reference with a newly
     * started one.
     */
    CountDownTimer countDownTimer;

    /**
     * Reference to the PmtOps root, assigned in CTimer just before it reads the channel record
     * named by the user's pcom.
     */
    DatabaseReference pmtOpsRef;

    Context mContext;
    /**
     * Signed-in user whose uid keys every database path here; binding and the handlers call getUid
     * on it without a null check, so a signed-in user is a precondition.
     */
    FirebaseUser fuser;

    DatabaseReference users, cashf;
    /**
     * Channel list shown by the adapter, kept by reference; getItemCount reads its current size.
     */
    List<PmtModel> mCo;

    /**
     * The context serves inflation, Glide, toasts, dialogs, the keyboard helper and starting
     * NoCon.
     */
    public CoAdapter(Context mContext, List<PmtModel> mCo){
        this.mContext = mContext;
        this.mCo = mCo;
    }

    @NonNull
    @Override
    public CoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // Inflates adapter_cashout without attaching it to parent, because RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_cashout,parent,false);

        return new CoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CoAdapter.ViewHolder holder, int position){
        PmtModel co = mCo.get(position);
        // Card header: channel name, a logo that Glide loads from the channel url, and the channel
        // note.
        holder.com.setText(co.getCom());
        Glide.with(mContext).load(co.getUrl()).into(holder.img);
        holder.note.setText(co.getConote());

        // Every bind starts with the detail fields, save, cancel and submit disabled. The edit
        // button and the listeners below turn them back on.
        holder.name.setEnabled(false);
        holder.num.setEnabled(false);
        holder.add.setEnabled(false);
        holder.save.setEnabled(false);
        holder.cancel.setEnabled(false);
        holder.submit.setEnabled(false);

        // The shared roots and the current user are fetched again on each bind; cashf is the root
        // that CTimer's pending-request query runs on.
        users = FirebaseDatabase.getInstance().getReference("Users");
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        cashf = FirebaseDatabase.getInstance().getReference("Cashf");

        // An empty maxco hides the whole Max line by blanking its three TextViews. Otherwise the
        // limit shows through formatAmount, e.g. "25000" displays as "25,000".
        if (co.getMaxco().isEmpty()){
            holder.maxt.setText("");
            holder.maxd.setText("");
            holder.maxco.setText("");
        } else {
            holder.maxt.setText("Max");
            holder.maxd.setText(":");
            holder.maxco.setText(formatAmount(co.getMaxco()));
        }

        // Same for the minimum, e.g. a minco of "100.50" displays as "100.5" because the pattern
        // drops trailing zero decimals.
        if (co.getMinco().isEmpty()){
            holder.mint.setText("");
            holder.mind.setText("");
            holder.minco.setText("");
        } else {
            holder.mint.setText("Min");
            holder.mind.setText(":");
            holder.minco.setText(formatAmount(co.getMinco()));
        }

        // Sets the amount field's enabled state from whatever text name and number hold at bind
        // time: enabled only when both are non-empty, disabled in the other three cases.
        if (holder.name.getText().toString().isEmpty()){
            if (holder.num.getText().toString().isEmpty()){
                //edit disabled - no data
                holder.amt.setEnabled(false);
            }else {
                //edit enabled - chk num
                holder.amt.setEnabled(false);
            }
        } else {
            if (holder.num.getText().toString().isEmpty()){
                //edit enabled - chk num
                holder.amt.setEnabled(false);
            }else {
                //edit enabled - ok
                holder.amt.setEnabled(true);
            }
        }

        // Applies the same rule on each change to the name. When both name and number are empty,
        // save is also disabled; in the other cases save keeps its current state.
        holder.name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (holder.name.getText().toString().isEmpty()){
                    if (holder.num.getText().toString().isEmpty()){
                        //edit disabled - no data
                        holder.amt.setEnabled(false);
                        holder.save.setEnabled(false);
                    }else {
                        //edit enabled - chk num
                        holder.amt.setEnabled(false);
                    }
                } else {
                    if (holder.num.getText().toString().isEmpty()){
                        //edit enabled - chk num
                        holder.amt.setEnabled(false);
                    }else {
                        //edit enabled - ok
                        holder.amt.setEnabled(true);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirror of the name watcher for the number field, so editing either field updates the
        // amount field.
        holder.num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (holder.name.getText().toString().isEmpty()){
                    if (holder.num.getText().toString().isEmpty()){
                        //edit disabled - no data
                        holder.amt.setEnabled(false);
                        holder.save.setEnabled(false);
                    }else {
                        //edit enabled - chk num
                        holder.amt.setEnabled(false);
                    }
                } else {
                    if (holder.num.getText().toString().isEmpty()){
                        //edit enabled - chk num
                        holder.amt.setEnabled(false);
                    }else {
                        //edit enabled - ok
                        holder.amt.setEnabled(true);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Controls the submit button from the amount text. An empty amount or a lone "." disables
        // it; otherwise the text is parsed as a double and compared with the channel minimum. With
        // no minimum, any value above zero enables submit; with minco "100", "99.5" keeps it
        // disabled and "100" enables it.
        holder.amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (holder.amt.getText().toString().isEmpty() || holder.amt.getText().toString().contentEquals(".")){
                    //Cash out btn - disabled - no data
                    holder.submit.setEnabled(false);
                } else {
                    if (co.getMinco().isEmpty()){
                        if (Double.parseDouble(holder.amt.getText().toString()) <= 0){
                            //cash out btn - disabled - no min
                            holder.submit.setEnabled(false);
                        }else {
                            //Cash out btn - enabled
                            holder.submit.setEnabled(true);
                        }
                    }else {
                        if (Double.parseDouble(holder.amt.getText().toString()) < Double.parseDouble(co.getMinco())){
                            //cash out btn - disabled - below min
                            holder.submit.setEnabled(false);
                        }else {
                            //Cash out btn - enabled
                            holder.submit.setEnabled(true);
                        }
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The listeners of this holder's previous bind are removed first.
        holder.listeners.release();
        // Live listener on this user's saved details for the channel, keyed by com. Existing data
        // fills name, number and address and enables delete. When nothing is saved, the fields
        // keep their text, the hints depend on loc ("o" asks for an account, any other value for a
        // receiver phone), the address is cleared and delete is disabled.
        holder.listeners.listen("cOut", users.child(fuser.getUid()).child("cOut").child(co.getCom()), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                PmtModel pmt = snapshot.getValue(PmtModel.class);
                if (snapshot.exists()){
                    holder.name.setText(pmt.getName());
                    holder.num.setText(pmt.getNum());
                    holder.add.setText(pmt.getAdd());
                    holder.del.setEnabled(true);
                }else {
                    if (co.getLoc().contentEquals("o")){
                        holder.name.setHint("- Account name -");
                        holder.num.setHint("- Account # -");
                        holder.add.setText("");
                        holder.del.setEnabled(false);
                    }else {
                        holder.name.setHint("- Receiver name -");
                        holder.num.setHint("- Receiver phone # -");
                        holder.add.setText("");
                        holder.del.setEnabled(false);
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Live listener on the whole user node. A co value other than "0" marks a pending
        // cash-out: submit is disabled on every row and the progress frame shows only on the row
        // whose com equals the user's pcom. When co is "0" the frame hides, and submit depends
        // only on the amount text being non-empty and not ".".
        holder.listeners.listen("user", users.child(fuser.getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel user = snapshot.getValue(UserModel.class);
                if (!user.getCo().contentEquals("0")){
                    holder.submit.setEnabled(false);
                    if (user.getPcom().contentEquals(co.getCom())){
                        holder.pbh.setVisibility(View.VISIBLE);
                    }else {
                        holder.pbh.setVisibility(View.GONE);
                    }
                }else {
                    if (holder.amt.getText().toString().isEmpty() || holder.amt.getText().toString().contentEquals(".")){
                        //Cash out btn - disabled - no data
                        holder.submit.setEnabled(false);
                    } else {
                        //Cash out btn - enabled
                        holder.submit.setEnabled(true);
                    }
                    holder.pbh.setVisibility(View.GONE);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Edit unlocks the three detail fields together with save and cancel, then focuses the
        // name field and opens the keyboard through UIUtil.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.name.setEnabled(true);
                holder.num.setEnabled(true);
                holder.add.setEnabled(true);
                holder.save.setEnabled(true);
                holder.cancel.setEnabled(true);

                holder.name.requestFocus();
                UIUtil.showKeyboard(mContext, holder.name);
            }
        });

        // Cancel reads the saved details once and restores them. If nothing is saved, it clears
        // name and number and puts back the loc-dependent hints. The fields are disabled at once,
        // before that asynchronous read returns.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                users = FirebaseDatabase.getInstance().getReference("Users");
                fuser = FirebaseAuth.getInstance().getCurrentUser();

                users.child(fuser.getUid()).child("cOut").child(co.getCom()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            PmtModel pmt = snapshot.getValue(PmtModel.class);
                            holder.name.setText(pmt.getName());
                            holder.num.setText(pmt.getNum());
                            holder.add.setText(pmt.getAdd());
                        }else {
                            if (co.getLoc().contentEquals("o")){
                                holder.name.setText("");
                                holder.num.setText("");
                                holder.name.setHint("- Account name -");
                                holder.num.setHint("- Account # -");
                                holder.add.setText("");
                            }else {
                                holder.name.setText("");
                                holder.num.setText("");
                                holder.name.setHint("- Receiver name -");
                                holder.num.setHint("- Receiver phone # -");
                                holder.add.setText("");
                            }
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

                holder.name.setEnabled(false);
                holder.num.setEnabled(false);
                holder.add.setEnabled(false);
                holder.cancel.setEnabled(false);
            }
        });

        // Save checks in order: name non-empty, trimmed number non-empty, then the untrimmed
        // number's length, at least 10 characters when loc is "o" and at least 11 otherwise. For
        // example, "1234567890" passes for an "o" channel but is rejected for any other channel.
        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_name, str_num, str_add;
                str_name = holder.name.getText().toString();
                str_num = holder.num.getText().toString().trim();
                str_add = holder.add.getText().toString();

                if (str_name.isEmpty()){
                    if (co.getLoc().contentEquals("o")){
                        holder.name.setError("Enter account name.");
                        holder.name.requestFocus();
                    }else {
                        holder.name.setError("Enter sender name.");
                        holder.name.requestFocus();
                    }
                }else {
                    if (str_num.isEmpty()){
                        if (co.getLoc().contentEquals("o")){
                            holder.num.setError("Enter account #.");
                            holder.num.requestFocus();
                        }else {
                            holder.num.setError("Enter sender phone #.");
                            holder.num.requestFocus();
                        }
                    }else {
                        if (co.getLoc().contentEquals("o")){
                            //min = 10
                            if (holder.num.getText().toString().length() < 10){
                                holder.num.setError("Recheck account #.");
                                holder.num.requestFocus();
                            }else {
                                users = FirebaseDatabase.getInstance().getReference("Users");
                                fuser = FirebaseAuth.getInstance().getCurrentUser();
                                // The details go out as four separate setValue calls on children
                                // of Users/<uid>/cOut/<com>, with com stored beside name, num and
                                // add.
                                users.child(fuser.getUid()).child("cOut").child(co.getCom()).child("com").setValue(co.getCom());
                                users.child(fuser.getUid()).child("cOut").child(co.getCom()).child("name").setValue(str_name);
                                users.child(fuser.getUid()).child("cOut").child(co.getCom()).child("num").setValue(str_num);
                                users.child(fuser.getUid()).child("cOut").child(co.getCom()).child("add").setValue(str_add);
                                // After a save the card returns to its locked state. Focus moves
                                // to the amount field with the keyboard shown, ready for the
                                // amount.
                                holder.name.setEnabled(false);
                                holder.num.setEnabled(false);
                                holder.add.setEnabled(false);
                                holder.save.setEnabled(false);
                                holder.cancel.setEnabled(false);
                                holder.amt.requestFocus();
                                UIUtil.showKeyboard(mContext, holder.amt);
                                Toast.makeText(mContext, "Saved.", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            //min = 11
                            if (holder.num.getText().toString().length() < 11){
                                holder.num.setError("Recheck sender phone #.");
                                holder.num.requestFocus();
                            }else {
                                // Same writes and locking as the "o" branch; only the length rule
                                // and the error text differ.
                                users = FirebaseDatabase.getInstance().getReference("Users");
                                fuser = FirebaseAuth.getInstance().getCurrentUser();
                                users.child(fuser.getUid()).child("cOut").child(co.getCom()).child("com").setValue(co.getCom());
                                users.child(fuser.getUid()).child("cOut").child(co.getCom()).child("name").setValue(str_name);
                                users.child(fuser.getUid()).child("cOut").child(co.getCom()).child("num").setValue(str_num);
                                users.child(fuser.getUid()).child("cOut").child(co.getCom()).child("add").setValue(str_add);
                                holder.name.setEnabled(false);
                                holder.num.setEnabled(false);
                                holder.add.setEnabled(false);
                                holder.save.setEnabled(false);
                                holder.cancel.setEnabled(false);
                                holder.amt.requestFocus();
                                UIUtil.showKeyboard(mContext, holder.amt);
                                Toast.makeText(mContext, "Saved.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        // Delete asks for confirmation first. CONTINUE removes the whole cOut/<com> node and
        // clears the three detail fields.
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Delete account details?");
                // Html.fromHtml turns the button label grey; each dialog in this class uses the
                // same label style.
                builder.setNegativeButton(Html.fromHtml("<font color='#757575'>CANCEL</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(Html.fromHtml("<font color='#757575'>CONTINUE</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        users.child(fuser.getUid()).child("cOut").child(co.getCom()).removeValue();
                        holder.name.setText("");
                        holder.num.setText("");
                        holder.add.setText("");
                        Toast.makeText(mContext, "Deleted.", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
            }
        });

        // Pressing Enter in the number field moves focus to the amount field. Only the key-down is
        // handled and consumed; every other key event passes through.
        holder.num.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    holder.amt.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Submit reads the user node once and checks in order: the balance covers the amount, the
        // amount stays within maxco and minco where they are set, and the number has at least 10
        // characters. With bal "500" and amount "600" the balance error shows; with bal "5000",
        // maxco "3000" and amount "3500" the maximum error shows.
        holder.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                users = FirebaseDatabase.getInstance().getReference("Users");
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel user = snapshot.getValue(UserModel.class);
                        // The balance is stored as a string on the user node and parsed here. The
                        // amount comes straight from the field text, so both must parse as
                        // numbers.
                        Double devBal = Double.parseDouble(user.getBal());
                        Double devCo = Double.parseDouble(holder.amt.getText().toString());
                        if (devBal < devCo){
                            holder.amt.setError("Not enough balance for this cash-out amount.");
                            holder.amt.requestFocus();
                        }else if (!co.getMaxco().isEmpty() && devCo > Double.parseDouble(co.getMaxco())){
                            holder.amt.setError("Maximum cash-out amount is " + formatAmount(co.getMaxco()) + ".");
                            holder.amt.requestFocus();
                        }else if (!co.getMinco().isEmpty() && devCo < Double.parseDouble(co.getMinco())){
                            holder.amt.setError("Minimum cash-out amount is " + formatAmount(co.getMinco()) + ".");
                            holder.amt.requestFocus();
                        }else {
                            // This last check looks at the number text currently shown, saved or
                            // not. loc "f" gets the phone wording and every other loc the account
                            // wording.
                            if (holder.num.getText().toString().length() < 10){
                                if (co.getLoc().contentEquals("f")){
                                    holder.num.setError("Recheck phone #.");
                                    holder.num.requestFocus();
                                }else {
                                    holder.num.setError("Recheck account #.");
                                    holder.num.requestFocus();
                                }
                            }else {
                                // The confirmation text is built from the channel's schedule
                                // fields cotime, tstart and tend.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(co.getCom() + " cash out");
                                builder.setMessage("Cash-out update within " + co.getCotime() + " for requests from " + co.getTstart() + " to " + co.getTend() + ". Requests after " + co.getTend() + " will be updated the following day.");
                                builder.setNegativeButton(Html.fromHtml("<font color='#757575'>CANCEL</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton(Html.fromHtml("<font color='#757575'>CONTINUE</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // CONTINUE starts the countdown, then marks the user node
                                        // as pending: stat "1", the amount in co, the channel in
                                        // pcom, the entered details in namcom, comnum and addcom,
                                        // tap "co" and evtb "1". Once co holds a value other than
                                        // "0", the live user listener disables submit on every row
                                        // and shows this row's progress frame.
                                        CTimer();
                                        users.child(fuser.getUid()).child("stat").setValue("1");
                                        users.child(fuser.getUid()).child("co").setValue(holder.amt.getText().toString());
                                        // pcom takes the card title, which bind set to the
                                        // channel's com, so CTimer can later look up
                                        // PmtOps/<pcom>.
                                        users.child(fuser.getUid()).child("pcom").setValue(holder.com.getText().toString());
                                        users.child(fuser.getUid()).child("namcom").setValue(holder.name.getText().toString());
                                        users.child(fuser.getUid()).child("comnum").setValue(holder.num.getText().toString());
                                        users.child(fuser.getUid()).child("addcom").setValue(holder.add.getText().toString());
                                        users.child(fuser.getUid()).child("tap").setValue("co");
                                        users.child(fuser.getUid()).child("evtb").setValue("1");
                                        holder.name.setEnabled(false);
                                        holder.num.setEnabled(false);
                                        holder.add.setEnabled(false);
                                        holder.save.setEnabled(false);
                                        holder.cancel.setEnabled(false);
                                        // Clearing the amount fires the amount watcher, which
                                        // disables submit. The saved details are then read again,
                                        // so unsaved edits in the fields are replaced by the
                                        // stored values or the hints.
                                        holder.amt.setText("");
                                        users.child(fuser.getUid()).child("cOut").child(co.getCom()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()){
                                                    PmtModel pmt = snapshot.getValue(PmtModel.class);
                                                    holder.name.setText(pmt.getName());
                                                    holder.num.setText(pmt.getNum());
                                                    holder.add.setText(pmt.getAdd());
                                                }else {
                                                    if (co.getLoc().contentEquals("o")){
                                                        holder.name.setText("");
                                                        holder.num.setText("");
                                                        holder.name.setHint("- Account name -");
                                                        holder.num.setHint("- Account # -");
                                                        holder.add.setText("");
                                                    }else {
                                                        holder.name.setText("");
                                                        holder.num.setText("");
                                                        holder.name.setHint("- Receiver name -");
                                                        holder.num.setHint("- Receiver phone # -");
                                                        holder.add.setText("");
                                                    }
                                                }
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });
    }

    /**
     * Formats a numeric string with grouping and up to two decimals, dropping trailing zeros, e.g.
     * "1234567.891" gives "1,234,567.89". parseDouble throws NumberFormatException on non-numeric
     * text, so maxco and minco must hold numbers whenever they are non-empty.
     */
    private static String formatAmount(String amount) {
        DecimalFormat formatter = new DecimalFormat("###,###,###.##");
        double value = Double.parseDouble(amount);
        return formatter.format(value);
    }

    /**
     * Fixed two decimals, at least one integer digit and no grouping, e.g. "1500" gives "1500.00"
     * and "0.5" gives "0.50".
     */
    private static String formatAmountFixed(String amount) {
        DecimalFormat formatter = new DecimalFormat("########0.00");
        double value = Double.parseDouble(amount);
        return formatter.format(value);
    }

    @Override
    public int getItemCount(){
        return mCo.size();
    }

    /**
     * Caches the row's views once per inflated row. listeners is final, so the same object stays
     * with this holder across every rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView com;
        EditText name;
        EditText num;
        EditText add;
        TextView note;
        ImageView img;
        EditText amt;
        ImageView edit;
        ImageView save;
        ImageView cancel;
        ImageView del;
        Button submit;
        TextView user;
        TextView maxt;
        TextView maxd;
        TextView maxco;
        TextView mint;
        TextView mind;
        TextView minco;
        /**
         * Progress frame that the user listener shows only on the row of the channel with a
         * pending cash-out.
         */
        FrameLayout pbh;
        final Listeners listeners = new Listeners();

        public ViewHolder(@NonNull View itemView){
            super(itemView);

            com = itemView.findViewById(R.id.com);
            name = itemView.findViewById(R.id.name);
            num = itemView.findViewById(R.id.num);
            add = itemView.findViewById(R.id.add);
            note = itemView.findViewById(R.id.note);
            img = itemView.findViewById(R.id.img);
            amt = itemView.findViewById(R.id.amt);
            edit = itemView.findViewById(R.id.edit);
            save = itemView.findViewById(R.id.save);
            cancel = itemView.findViewById(R.id.cancel);
            del = itemView.findViewById(R.id.del);
            submit = itemView.findViewById(R.id.submit);
            user = itemView.findViewById(R.id.user);
            maxt = itemView.findViewById(R.id.maxt);
            maxd = itemView.findViewById(R.id.maxd);
            maxco = itemView.findViewById(R.id.maxco);
            mint = itemView.findViewById(R.id.mint);
            mind = itemView.findViewById(R.id.mind);
            minco = itemView.findViewById(R.id.minco);
            pbh = itemView.findViewById(R.id.pbh);

        }
    }

    /**
     * Starts a fresh countdown of TIMER_DURATION_MS with one-second ticks. All the real work is in
     * onFinish, which runs against whichever user is signed in when the countdown ends.
     */
    private void CTimer(){
        timeRemaining = TIMER_DURATION_MS;
        countDownTimer = new CountDownTimer(timeRemaining, 1000) {
            public void onTick(long millisUntilFinished) {
                timeRemaining = millisUntilFinished;
            }
            public void onFinish() {
                users = FirebaseDatabase.getInstance().getReference("Users");
                fuser = FirebaseAuth.getInstance().getCurrentUser();

                // stat is cleared first; the user node is then read once to decide what happens to
                // the pending fields written at submit.
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel user = snapshot.getValue(UserModel.class);
                        // A request is written only if tap equals "1co" at this point. The "co"
                        // written at submit, or any other value, takes the else branch, which
                        // resets everything and opens NoCon.
                        if (user.getTap().contentEquals("1co")){
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            // Looks for direct children of Cashf whose field named by the user's
                            // uid equals "pco", the marker each request map below stores. A match
                            // leads to the retry-later branch, and no new request is written.
                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (!snapshot.exists()){
                                        pmtOpsRef = FirebaseDatabase.getInstance().getReference("PmtOps");
                                        // Loads the channel record named by pcom to fill the
                                        // request's title, reference, location and image fields.
                                        pmtOpsRef.child(user.getPcom()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                PmtModel pmt = snapshot.getValue(PmtModel.class);

                                                users = FirebaseDatabase.getInstance().getReference("Users");

                                                // All the stamps come from one Calendar reading, so
                                                // date, time and key agree. The key timestamp uses
                                                // 24-hour HH, while the displayed time uses 12-hour
                                                // hh with AM/PM.
                                                Calendar calendar = Calendar.getInstance();

                                                SimpleDateFormat dates = new SimpleDateFormat("MM.dd.yyyy");
                                                SimpleDateFormat times = new SimpleDateFormat("hh:mm aa");
                                                SimpleDateFormat ts = new SimpleDateFormat("yyyyMMddHHmmss");
                                                SimpleDateFormat ids = new SimpleDateFormat("yyyyMMdd");

                                                String id = ids.format(calendar.getTime());
                                                String date = dates.format(calendar.getTime());
                                                String time = times.format(calendar.getTime());
                                                String timestamp = ts.format(calendar.getTime());

                                                cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                fuser = FirebaseAuth.getInstance().getCurrentUser();

                                                // Request record. Empty strings fill fields not
                                                // known yet, and resp and stat start as "Processing"
                                                // and "pending". fref and s2 come from the channel
                                                // com in lower case, e.g. com "Abc" gives fref "abc"
                                                // and s2 "pabc".
                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("acct",fuser.getPhoneNumber());
                                                hashMap.put("add",user.getAddcom());
                                                hashMap.put("agnt","");
                                                hashMap.put("bal","");
                                                hashMap.put("ci","0");
                                                hashMap.put("co",user.getCo());
                                                hashMap.put("date",date);
                                                hashMap.put("det","");
                                                hashMap.put("did","99999999");
                                                hashMap.put("fref",pmt.getCom().toLowerCase());
                                                hashMap.put("frefs","");
                                                hashMap.put("loc",pmt.getLoc());
                                                hashMap.put("msg","");
                                                hashMap.put("name",user.getNamcom());
                                                hashMap.put("netco","");
                                                hashMap.put("num",user.getComnum());
                                                hashMap.put("resp","Processing");
                                                // The request id joins the 14-digit timestamp, "co",
                                                // the channel com and the user's phone number; a
                                                // timestamp T, com "Abc" and phone P give T +
                                                // "coAbc" + P. The same string is the child key
                                                // under Cashf/reqs.
                                                hashMap.put("rid",timestamp + "co" + pmt.getCom() + fuser.getPhoneNumber());
                                                hashMap.put("s1","");
                                                hashMap.put("s2","p" + pmt.getCom().toLowerCase());
                                                hashMap.put("stat","pending");
                                                hashMap.put("time",time);
                                                hashMap.put("tit",pmt.getCom());
                                                hashMap.put("type","Cash-out");
                                                hashMap.put("url",pmt.getUrl());
                                                // The display name is built as last, comma, first,
                                                // suffix, middle; an empty suffix leaves two spaces
                                                // between the first and middle names.
                                                hashMap.put("user",user.getLast() + ", " + user.getName() + " " + user.getSuffix() + " " +user.getMiddle());
                                                hashMap.put("userid",fuser.getUid());
                                                // Stores "pco" under a key equal to the uid; this is
                                                // the field the orderByChild query above filters on.
                                                hashMap.put(fuser.getUid(),"pco");
                                                cashf.child("reqs").child(timestamp + "co" + pmt.getCom() + fuser.getPhoneNumber()).setValue(hashMap);
                                                // Once the request is written, the pending fields go
                                                // back to "0". With co at "0", the live user
                                                // listener hides the progress frame and lets the
                                                // amount text enable submit again.
                                                users.child(fuser.getUid()).child("co").setValue("0");
                                                users.child(fuser.getUid()).child("pcom").setValue("0");
                                                users.child(fuser.getUid()).child("namcom").setValue("0");
                                                users.child(fuser.getUid()).child("comnum").setValue("0");
                                                users.child(fuser.getUid()).child("addcom").setValue("0");
                                                users.child(fuser.getUid()).child("evtb").setValue("0");
                                                Toast.makeText(mContext, "Request sent", Toast.LENGTH_SHORT).show();
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }else {
                                        // A matching pending entry resets the same pending fields
                                        // without writing a request, then tells the user to retry
                                        // later.
                                        users.child(fuser.getUid()).child("co").setValue("0");
                                        users.child(fuser.getUid()).child("pcom").setValue("0");
                                        users.child(fuser.getUid()).child("namcom").setValue("0");
                                        users.child(fuser.getUid()).child("comnum").setValue("0");
                                        users.child(fuser.getUid()).child("addcom").setValue("0");
                                        users.child(fuser.getUid()).child("evtb").setValue("0");
                                        Toast.makeText(mContext, "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();
                                    }
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }else {
                            // For any tap value other than "1co", tap and the pending fields are
                            // reset and NoCon starts. FLAG_ACTIVITY_CLEAR_TASK only works together
                            // with FLAG_ACTIVITY_NEW_TASK, so the existing task is emptied and
                            // NoCon becomes the only activity in it.
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            users.child(fuser.getUid()).child("co").setValue("0");
                            users.child(fuser.getUid()).child("pcom").setValue("0");
                            users.child(fuser.getUid()).child("namcom").setValue("0");
                            users.child(fuser.getUid()).child("comnum").setValue("0");
                            users.child(fuser.getUid()).child("addcom").setValue("0");
                            users.child(fuser.getUid()).child("evtb").setValue("0");
                            Intent intent = new Intent(mContext, NoCon.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        }.start();
    }
}
