/*
 * Binds each payment provider entry into a card row where the signed-in user stages and sends a
 * cash-in request through the Firebase Realtime Database. A bind fills in the provider's name,
 * number and minimum, and wires the copy, paste, clear and help actions. It also keeps a
 * net-amount preview live by combining the typed amount with a percentage read from the provider's
 * node under Users. Send validates the reference and amount, writes the staged fields into the
 * current user's node and starts a short timer; when it ends, the user's tap field decides between
 * checking Cashf and writing the request there, or resetting everything and restarting at NoCon.
 * Per-row watchers and database listeners are kept on the ViewHolder so that each rebind and each
 * recycle can detach the previous ones.
 */
package com.melmenex.metto.Adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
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

/**
 * The adapter keeps the database references, the current user and the clipboard service in fields
 * that every bind overwrites, so the timer and recycle callbacks use whatever the most recent bind
 * set.
 */
public class Ci1Adapter extends RecyclerView.Adapter<Ci1Adapter.ViewHolder>  {

    /**
     * Context used for inflation, Glide loads, clipboard lookups, dialogs, toasts and activity
     * launches.
     */
    Context mContext;
    /**
     * Held by reference as passed in; getItemCount reads its current size on every call.
     */
    List<PmtModel> pmtModels;
    /**
     * Signed-in user, re-read on every bind and again when the timer finishes; its uid names the
     * node under Users that send writes and the timer reads.
     */
    FirebaseUser fuser ;
    /**
     * Delay between send and the timer's onFinish: 1800 ms, that is 1.8 seconds. With the 1000 ms
     * tick interval, onTick runs only a couple of times before finish.
     */
    private static final long TIMEOUT_MS = 1800;
    /**
     * Holds the most recently started timer; each send stores a new one here.
     */
    CountDownTimer countDownTimer;
    /**
     * Fetched on each bind and used by the paste action; the copy action looks up its own
     * instance.
     */
    ClipboardManager clipboardManager;
    /**
     * Root of Users. Its children are keyed both by the provider's getName() value, for the rate
     * and minimum, and by the signed-in uid, for the staged request.
     */
    DatabaseReference users;
    /**
     * Root of Cashf, where finished cash-in requests are written and where earlier requests are
     * searched by their loc and fref children.
     */
    DatabaseReference cashf;
    /**
     * Countdown time left; reset to TIMEOUT_MS at each start and lowered on each tick.
     */
    private long timeRemaining = TIMEOUT_MS;
    /**
     * Only stores the context and the list. The database references and the user are set in
     * onBindViewHolder, so onViewRecycled and the timer rely on at least one bind having run.
     */
    public Ci1Adapter(Context mContext, List<PmtModel> pmtModels) {
        this.mContext = mContext;
        this.pmtModels = pmtModels;
    }

    /**
     * Creates a row holder; all per-row state and listeners are attached later, in
     * onBindViewHolder.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_ci1,parent,false);
        return new Ci1Adapter.ViewHolder(view);
    }

    /**
     * Rebinds the whole row on every call: texts, the provider logo, click actions, the amount
     * watcher, the live rate listener and the send action. All of them close over this position's
     * PmtModel.
     */
    @Override
    public void onBindViewHolder(@NonNull Ci1Adapter.ViewHolder holder, int position) {

        // Fetched again on every bind, so these shared fields always reflect the latest bind, and
        // a changed sign-in is picked up at the next one.
        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The position indexes the list directly, so the list must match what the adapter was last
        // notified of.
        PmtModel pmtModel = pmtModels.get(position);
        holder.nm.setText(pmtModel.getNm());
        holder.num.setText(pmtModel.getNum());
        holder.min.setText(pmtModel.getMin());
        // Cleared first because only one provider branch sets a click action. Without this, a
        // recycled holder would keep the launch action of a row it showed earlier.
        holder.cdvcom.setOnClickListener(null);
        // The provider is picked by the exact text of getCom(). Only the first branch also makes
        // the card clickable; any value outside the three branches loads no logo here.
        if (pmtModel.getCom().contentEquals("GCash")){
            Glide.with(mContext).load(R.drawable.gcash_logo).into(holder.imgcom);
            holder.cdvcom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting the provider's app can fail, for example when no launch intent
                    // exists for that package. Any exception falls back to opening the provider's
                    // website in a browser.
                    try {
                        Intent i = mContext.getPackageManager().getLaunchIntentForPackage("com.globe.gcash.android");
                        mContext.startActivity(i);
                    } catch (Exception exception){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.gcash.com/"));
                        mContext.startActivity(browserIntent);
                    }
                }
            });
        }else if (pmtModel.getCom().contentEquals("BPI")){
            Glide.with(mContext).load(R.drawable.bpi_logo).into(holder.imgcom);
        }else if (pmtModel.getCom().contentEquals("Palawan")){
            Glide.with(mContext).load(R.drawable.palawan_logo).into(holder.imgcom);
        }

        // Copies the number currently shown in the row, not the model field, under the label
        // "Text", then confirms with a short toast.
        holder.cpydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Text", holder.num.getText().toString());
                clipboard.setPrimaryClip(clip);
                android.content.ClipDescription description = clip.getDescription();
                Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
            }
        });

        // Builds a fresh help dialog on each tap from dialog_pmt_agnt, showing the provider name
        // and provider-specific images; its close button dismisses it.
        holder.hlp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                View view_dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_pmt_agnt,null);

                TextView com, n1,n2,n3,n4,n5;
                ImageView img1,img2,img3,img4,img5;
                com = view_dialog.findViewById(R.id.com);
                n1 = view_dialog.findViewById(R.id.n1);
                n2 = view_dialog.findViewById(R.id.n2);
                n3 = view_dialog.findViewById(R.id.n3);
                n4 = view_dialog.findViewById(R.id.n4);
                n5 = view_dialog.findViewById(R.id.n5);
                img1 = view_dialog.findViewById(R.id.img1);
                img2 = view_dialog.findViewById(R.id.img2);
                img3 = view_dialog.findViewById(R.id.img3);
                img4 = view_dialog.findViewById(R.id.img4);
                img5 = view_dialog.findViewById(R.id.img5);
                Button cls = view_dialog.findViewById(R.id.cls);
                com.setText(pmtModel.getCom());
                // Only two provider values change the layout. The one that also gets the
                // app-launch action shows labels n1 to n3 with three images and hides n4 and n5.
                // The other loads just img2 and hides all five labels, and every other provider
                // keeps the layout's defaults.
                if (pmtModel.getCom().contentEquals("GCash")){
                    n1.setVisibility(View.VISIBLE);
                    Glide.with(alertDialog.getContext()).load(R.drawable.gcash_agnta).into(img1);
                    n2.setVisibility(View.VISIBLE);
                    Glide.with(alertDialog.getContext()).load(R.drawable.gcash_agnt2).into(img2);
                    n3.setVisibility(View.VISIBLE);
                    Glide.with(alertDialog.getContext()).load(R.drawable.gcash_agntc).into(img3);
                    n4.setVisibility(View.GONE);
                    n5.setVisibility(View.GONE);
                }else if (pmtModel.getCom().contentEquals("Palawan")){
                    Glide.with(alertDialog.getContext()).load(R.drawable.palawan_agntc).into(img2);
                    n1.setVisibility(View.GONE);
                    n2.setVisibility(View.GONE);
                    n3.setVisibility(View.GONE);
                    n4.setVisibility(View.GONE);
                    n5.setVisibility(View.GONE);
                }

                // The dialog is created before the close listener is wired because that listener
                // needs the final dialog reference to dismiss it.
                alertDialog.setView(view_dialog);
                final AlertDialog dialog = alertDialog.create();
                dialog.show();
                cls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Pastes clipboard text into the reference field, reading through the clipboard service
        // fetched at bind time.
        holder.pst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                // nothing to paste when the clipboard is empty or holds no text
                if (clipData == null || clipData.getItemCount() == 0) return;
                // Only the first clip item is used, even when the clip holds several.
                ClipData.Item item = clipData.getItemAt(0);
                if (item.getText() == null) return;
                // Replaces the reference field's text rather than appending to it.
                holder.etRef.setText(item.getText().toString());
            }
        });

        // Clears only the reference; the typed amount is kept.
        holder.clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.etRef.setText("");
            }
        });

        // The watcher and listener of this holder's previous bind are removed first.
        if (holder.amtW != null) holder.etAmt.removeTextChangedListener(holder.amtW);
        holder.listeners.release();
        // Stored on the holder so that the next bind can remove exactly this instance before
        // adding its own.
        holder.amtW = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty amount shows 0.00 without a database read; dCi keeps whatever it last
                // held.
                if (holder.etAmt.getText().toString().isEmpty()){
                    holder.nCi.setText("0.00");
                }else {
                    // Reads the provider's evtb rate once per text change; rate changes made later
                    // are handled by the live listener registered below.
                    users.child(pmtModel.getName()).child("evtb").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()){
                            // The stored rate is a percentage: the fee is rounded to two decimals
                            // through formatPlain, then subtracted. Rate "2" with amount "500"
                            // gives a fee of 10.00 and a net of 490.00. Rate "1.5" with amount
                            // "1234.5" gives 18.5175, rounded to 18.52, for a net of 1215.98. The
                            // rate must be stored as string text and the amount must parse as a
                            // double.
                            Double mark = Double.parseDouble(snapshot.getValue(String.class))/100;
                            Double mark1 = Double.parseDouble(holder.etAmt.getText().toString());
                            Double mark2 = Double.parseDouble(formatPlain(String.valueOf(mark*mark1)));
                            Double mark3 = mark1 - mark2;
                            // nCi shows the grouped form, for example "1,215.98".
                            holder.nCi.setText(formatMoney(String.valueOf(mark3)));
                            // dCi holds the ungrouped form, for example "1215.98", because send
                            // stores its text as ddwin, which later becomes part of the Cashf loc
                            // key.
                            holder.dCi.setText(formatPlain(String.valueOf(mark3)));
                            }else {
                                // With no rate node for this provider, the preview shows 0.00.
                                holder.nCi.setText("0.00");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Attached after removal of the previous bind's watcher, so each holder has one active
        // watcher at a time.
        holder.etAmt.addTextChangedListener(holder.amtW);

        // Registered through the holder's listeners object under the key "evtb", so its release()
        // on the next bind or on recycle can detach it. A value listener fires once with the
        // current value and again on each rate change, repeating the watcher's arithmetic on the
        // typed amount.
        holder.listeners.listen("evtb", users.child(pmtModel.getName()).child("evtb"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the rate node is missing, this listener, unlike the watcher, leaves nCi
                // unchanged.
                if (snapshot.exists()){
                    if (!holder.etAmt.getText().toString().isEmpty()) {
                        Double mark = Double.parseDouble(snapshot.getValue(String.class))/100;
                        Double mark1 = Double.parseDouble(holder.etAmt.getText().toString());
                        Double mark2 = Double.parseDouble(formatPlain(String.valueOf(mark*mark1)));
                        Double mark3 = mark1 - mark2;
                        holder.nCi.setText(formatMoney(String.valueOf(mark3)));
                        holder.dCi.setText(formatPlain(String.valueOf(mark3)));
                    }else {
                        holder.nCi.setText("0.00");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Send reads the provider's minimum first, then validates and stages the request; the
        // request is only submitted later, when the timer finishes.
        holder.snd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads load/<com>/min under the provider's node once, then checks in order:
                // reference, amount, minimum. The first failing check sets an error on its field,
                // focuses it and writes nothing.
                users.child(pmtModel.getName()).child("load").child(pmtModel.getCom()).child("min").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // References shorter than 10 characters are rejected. The length counts
                        // the raw text, before the trim applied when saving.
                        if(holder.etRef.getText().toString().length()<10){
                            holder.etRef.setError("Enter valid ref #?");
                            holder.etRef.requestFocus();
                        }else if (holder.etAmt.getText().toString().isEmpty()){
                            holder.etAmt.setError("Amount?");
                            holder.etAmt.requestFocus();
                        }else if(Integer.parseInt(snapshot.getValue(String.class))>Integer.parseInt(holder.etAmt.getText().toString())){
                            holder.etAmt.setError("Minimum load amount is "+ snapshot.getValue(String.class)+".");
                            holder.etAmt.requestFocus();
                        }else {
                            // The timer starts before the writes below. Its finish reads the user
                            // node about 1.8 s later and acts on whatever tap holds at that
                            // moment.
                            CTimer();
                            // Each field is a separate setValue, so listeners on the user node see
                            // a series of updates rather than one. stat "1" marks a request in
                            // progress until the timer's finish writes "0".
                            users.child(fuser.getUid()).child("stat").setValue("1");
                            users.child(fuser.getUid()).child("co").setValue(holder.etAmt.getText().toString());
                            // ddwin takes the net amount from dCi, so it reflects the last preview
                            // computed, not a fresh calculation.
                            users.child(fuser.getUid()).child("ddwin").setValue(holder.dCi.getText().toString());
                            users.child(fuser.getUid()).child("pcom").setValue(pmtModel.getCom());
                            users.child(fuser.getUid()).child("namcom").setValue(pmtModel.getName());
                            users.child(fuser.getUid()).child("comnum").setValue(pmtModel.getNum());
                            // The reference is stored lowercased and trimmed; the later Cashf
                            // lookups build their loc keys from this stored value.
                            users.child(fuser.getUid()).child("addcom").setValue(holder.etRef.getText().toString().toLowerCase().trim());
                            // The user's own evtb field receives the provider's display name here,
                            // unlike the provider node's evtb, which holds the rate.
                            users.child(fuser.getUid()).child("evtb").setValue(pmtModel.getNm());
                            // tap starts at "cir". The timer's finish submits only if tap reads
                            // "1cir" by then.
                            users.child(fuser.getUid()).child("tap").setValue("cir");
                            // Clearing the amount fires the watcher, which resets nCi to 0.00.
                            holder.etAmt.setText("");
                            holder.etRef.setText("");
                            // Any earlier tap listener on this holder is detached first, so
                            // repeated sends keep a single listener per holder.
                            if (holder.tapL != null) users.child(fuser.getUid()).removeEventListener(holder.tapL);
                            holder.tapL = users.child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                    // Input state follows tap. "cir" or "cir1" locks the four
                                    // inputs. "0" locks them while addcom is "0" and unlocks them
                                    // otherwise, and any other tap value leaves them unchanged.
                                    // After a submission, tap "0" arrives while addcom still holds
                                    // the reference, which unlocks the inputs; the later addcom
                                    // "0" write locks them again.
                                    UserModel userModel = snapshot2.getValue(UserModel.class);
                                    if (userModel.getTap().contentEquals("cir")||userModel.getTap().contentEquals("cir1")){
                                        holder.etAmt.setEnabled(false);
                                        holder.etRef.setEnabled(false);
                                        holder.pst.setEnabled(false);
                                        holder.clr.setEnabled(false);
                                    }else if (userModel.getTap().contentEquals("0")){
                                        if(userModel.getAddcom().contentEquals("0")){
                                        holder.etAmt.setEnabled(false);
                                        holder.etRef.setEnabled(false);
                                        holder.pst.setEnabled(false);
                                        holder.clr.setEnabled(false);
                                        }else {
                                            holder.etAmt.setEnabled(true);
                                            holder.etRef.setEnabled(true);
                                            holder.pst.setEnabled(true);
                                            holder.clr.setEnabled(true);
                                        }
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
        });

    }



    // A recycled row shows another provider next: its listeners end here.
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // The tap listener is removed from the current user's node, where send added it. This
        // relies on users and fuser having been set by an earlier bind.
        holder.listeners.release();
        if (holder.tapL != null) users.child(fuser.getUid()).removeEventListener(holder.tapL);
    }

    @Override
    public int getItemCount() {
        // The size is read from the shared list on every call, so a caller changing the list must
        // notify the adapter.
        return pmtModels.size();
    }
    /**
     * Display format with grouping and two decimals: "1215.98" becomes "1,215.98" and "5" becomes
     * "5.00". DecimalFormat rounds half-even by default.
     */
    private static String formatMoney(String money) {
        DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
        return formatter.format(Double.parseDouble(money));
    }
    /**
     * Two decimals without grouping separators, so the bind can hand the text back to
     * Double.parseDouble when rounding the fee. For example, "18.5175" gives "18.52".
     */
    private static String formatPlain(String money) {
        DecimalFormat formatter = new DecimalFormat("########0.00");
        return formatter.format(Double.parseDouble(money));
    }
    /**
     * Holds the row's views plus per-bind registrations. amtW, listeners and tapL outlive a single
     * bind so the next bind or onViewRecycled can detach them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView num, nm, nCi, dCi;
        EditText etRef, etAmt;
        ImageView imgcom;
        ImageView snd, hlp;

        TextView min;

        ImageView cpydet;

        CardView cdvcom;

        ImageView clr,pst;
        TextWatcher amtW;
        /**
         * One instance for the holder's whole lifetime; its listen and release calls pair
         * registrations across binds.
         */
        final Listeners listeners = new Listeners();
        /**
         * Null until the first send on this holder reaches the staging writes.
         */
        ValueEventListener tapL;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            num = itemView.findViewById(R.id.num);
            nm = itemView.findViewById(R.id.nm);
            nCi = itemView.findViewById(R.id.nCi);
            dCi = itemView.findViewById(R.id.dCi);
            etRef = itemView.findViewById(R.id.etRef);
            etAmt = itemView.findViewById(R.id.etAmt);
            imgcom = itemView.findViewById(R.id.imgcom);
            snd = itemView.findViewById(R.id.snd);
            hlp = itemView.findViewById(R.id.hlp);
            min = itemView.findViewById(R.id.min);
            cpydet = itemView.findViewById(R.id.cpydet);
            cdvcom = itemView.findViewById(R.id.cdvcom);
            pst = itemView.findViewById(R.id.pst);
            clr = itemView.findViewById(R.id.clr);


        }
    }
    /**
     * Schedules the submit step. After TIMEOUT_MS it clears stat and reads the user node once.
     * With tap "1cir" it runs the Cashf checks and writes the request; with any other tap it
     * resets the staged fields and restarts at NoCon.
     */
    private void CTimer() {
        timeRemaining = TIMEOUT_MS;
        // start the timer
        countDownTimer = new CountDownTimer(timeRemaining, 1000) {
            public void onTick(long millisUntilFinished) {
                // Updated on each tick only; the timer's length was fixed when it was built.
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Refetched at finish, so the writes target whoever is signed in at that moment.
                users = FirebaseDatabase.getInstance().getReference("Users");
                fuser = FirebaseAuth.getInstance().getCurrentUser();
                // Written before the read, so the in-progress flag ends whatever the outcome.
                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel userModel = snapshot.getValue(UserModel.class);
                        // Only "1cir" goes on to submission. Send itself wrote "cir", so the
                        // request proceeds only if the stored tap has become "1cir" within the 1.8
                        // s window.
                        if (userModel.getTap().contentEquals("1cir")){
                            // tap is reset before the checks, so a rejection below clears only
                            // tap. co, addcom, ddwin and the other staged fields keep their
                            // values, and with addcom not "0" the row's tap listener unlocks the
                            // inputs.
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            // Runs four loc lookups in sequence, each only if the previous found
                            // nothing: ref+"-y", ref+"-nf", ref+"-"+net+"-nm", then ref+"-"+net.
                            // For reference "abc1234567" and net "490.00", these are
                            // "abc1234567-y", "abc1234567-nf", "abc1234567-490.00-nm" and
                            // "abc1234567-490.00". The first hit shows a toast and a dialog, then
                            // stops.
                            cashf.orderByChild("loc").equalTo(userModel.getAddcom()+"-y").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                    if (snapshot2.exists()){
                                        Toast.makeText(mContext, "Used reference number.", Toast.LENGTH_LONG).show();

                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                        builder.setMessage("An approved request with the same reference# already existed.");
                                        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();

                                    }else {
                                        // Reached only when no "-y" record exists for this
                                        // reference.
                                        cashf.orderByChild("loc").equalTo(userModel.getAddcom()+"-nf").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot3) {
                                                if (snapshot3.exists()){
                                                    Toast.makeText(mContext, "Not found reference number.", Toast.LENGTH_LONG).show();

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                    builder.setMessage("Reference# not found.");
                                                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.show();
                                                }else {
                                                    // Looks for the same reference and net amount
                                                    // carrying the "-nm" suffix.
                                                    cashf.orderByChild("loc").equalTo(userModel.getAddcom()+"-"+userModel.getDdwin()+"-nm").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot4) {
                                                            if(snapshot4.exists()){
                                                                Toast.makeText(mContext, "Mismatch reference and amount.", Toast.LENGTH_LONG).show();

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                                builder.setMessage("Existing request with same reference# and amount denied as not match.");
                                                                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                                builder.show();
                                                            }else{
                                                                // An unsuffixed loc equal to the key this request
                                                                // would write means the same reference and net
                                                                // amount were already submitted.
                                                                cashf.orderByChild("loc").equalTo(userModel.getAddcom()+"-"+userModel.getDdwin()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot5) {
                                                                        if(snapshot5.exists()){
                                                                            Toast.makeText(mContext, "Duplicate request.", Toast.LENGTH_LONG).show();

                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                                            builder.setMessage("This is a duplicate request.");
                                                                            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            builder.show();
                                                                        }else {
                                                                            // Counts Cashf records whose fref equals the user's
                                                                            // phone. Three or more block the request. One or two
                                                                            // let it through with frefs set to the agent name
                                                                            // plus provider, and none lets it through with frefs
                                                                            // empty; otherwise both branches write the same
                                                                            // record.
                                                                            cashf.orderByChild("fref").equalTo(userModel.getPhone()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot snapshot6) {
                                                                                    if(snapshot6.exists()){
                                                                                        // getChildrenCount returns a long, cast to int for
                                                                                        // the comparison.
                                                                                        int mk = (int) snapshot6.getChildrenCount();
                                                                                        if (mk >= 3){
                                                                                            Toast.makeText(mContext, "Multiple pending request.", Toast.LENGTH_LONG).show();

                                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                                                            builder.setMessage("You still have multiple pending requests. Please try again later.");
                                                                                            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                                                                                @Override
                                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                                    dialog.dismiss();
                                                                                                }
                                                                                            });
                                                                                            builder.show();
                                                                                        }else {
                                                                                            // The date and time strings use the device's default
                                                                                            // time zone and locale; rref is a 14-digit
                                                                                            // yyyyMMddHHmmss stamp.
                                                                                            Calendar calendar = Calendar.getInstance();
                                                                                            SimpleDateFormat currentDate = new SimpleDateFormat("MM.dd.yyyy");
                                                                                            SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm aa");
                                                                                            SimpleDateFormat rid = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                            SimpleDateFormat cdate = new SimpleDateFormat("yyyyMMdd");
                                                                                            String dtads = cdate.format(calendar.getTime());
                                                                                            String date = currentDate.format(calendar.getTime());
                                                                                            String time = currentTime.format(calendar.getTime());
                                                                                            String rref = rid.format(calendar.getTime());
                                                                                            // Fields come from the staged user node: ci is the
                                                                                            // net amount (ddwin), netco the typed amount (co),
                                                                                            // agnt and num the provider's name and number, and
                                                                                            // det the reference. loc is ref-net, the exact value
                                                                                            // the duplicate lookup searched.
                                                                                            HashMap<String, String> hashMap = new HashMap<>();
                                                                                            hashMap.put("acct", fuser.getPhoneNumber());
                                                                                            hashMap.put("add","");
                                                                                            hashMap.put("agnt",userModel.getNamcom());
                                                                                            hashMap.put("bal","");
                                                                                            hashMap.put("ci",userModel.getDdwin());
                                                                                            hashMap.put("co","0");
                                                                                            hashMap.put("date",date);
                                                                                            hashMap.put("det",userModel.getAddcom());
                                                                                            hashMap.put("did","99999999");
                                                                                            hashMap.put("fref",userModel.getPhone());
                                                                                            hashMap.put("frefs",userModel.getNamcom()+userModel.getPcom());
                                                                                            hashMap.put("loc",userModel.getAddcom()+"-"+userModel.getDdwin());
                                                                                            hashMap.put("msg","");
                                                                                            hashMap.put("name",userModel.getEvtb());
                                                                                            hashMap.put("netco",userModel.getCo());
                                                                                            hashMap.put("num",userModel.getComnum());
                                                                                            hashMap.put("resp","Pending");
                                                                                            // rid and the child key are the same string: rref,
                                                                                            // "cir", the provider value and the account phone
                                                                                            // number. Two sends by one user for the same
                                                                                            // provider within the same second give the same key,
                                                                                            // and the second write replaces the first.
                                                                                            hashMap.put("rid",rref+"cir"+userModel.getPcom()+fuser.getPhoneNumber());
                                                                                            hashMap.put("s1","");
                                                                                            hashMap.put("s2","");
                                                                                            hashMap.put("stat","cipending");
                                                                                            hashMap.put("time",time);
                                                                                            hashMap.put("tit",userModel.getPcom());
                                                                                            hashMap.put("type","Cash-in");
                                                                                            hashMap.put("url","");
                                                                                            // Built as last, comma, then name, suffix and middle
                                                                                            // separated by spaces. Last "L", name "N", empty
                                                                                            // suffix and middle "M" give "L, N  M".
                                                                                            hashMap.put("user",userModel.getLast()+", "+userModel.getName()+" "+userModel.getSuffix()+" "+userModel.getMiddle());
                                                                                            hashMap.put("userid",fuser.getUid());
                                                                                            // The write is not awaited; the success toast and
                                                                                            // the resets follow at once.
                                                                                            cashf.child(rref+"cir"+userModel.getPcom()+fuser.getPhoneNumber()).setValue(hashMap);

                                                                                            Toast.makeText(mContext, "Cash-in request sent.", Toast.LENGTH_SHORT).show();

                                                                                            // Every staged field returns to "0", tap first, so
                                                                                            // the next send starts from a clean node.
                                                                                            users.child(fuser.getUid()).child("tap").setValue("0");
                                                                                            users.child(fuser.getUid()).child("co").setValue("0");
                                                                                            users.child(fuser.getUid()).child("pcom").setValue("0");
                                                                                            users.child(fuser.getUid()).child("namcom").setValue("0");
                                                                                            users.child(fuser.getUid()).child("comnum").setValue("0");
                                                                                            users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                            users.child(fuser.getUid()).child("evtb").setValue("0");
                                                                                            users.child(fuser.getUid()).child("ddwin").setValue("0");

                                                                                        }
                                                                                    }else {

                                                                                        // Same record as the branch above, except that frefs
                                                                                        // is empty.
                                                                                        Calendar calendar = Calendar.getInstance();
                                                                                        SimpleDateFormat currentDate = new SimpleDateFormat("MM.dd.yyyy");
                                                                                        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm aa");
                                                                                        SimpleDateFormat rid = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                                        SimpleDateFormat cdate = new SimpleDateFormat("yyyyMMdd");
                                                                                        String dtads = cdate.format(calendar.getTime());
                                                                                        String date = currentDate.format(calendar.getTime());
                                                                                        String time = currentTime.format(calendar.getTime());
                                                                                        String rref = rid.format(calendar.getTime());
                                                                                        HashMap<String, String> hashMap = new HashMap<>();
                                                                                        hashMap.put("acct", fuser.getPhoneNumber());
                                                                                        hashMap.put("add","");
                                                                                        hashMap.put("agnt",userModel.getNamcom());
                                                                                        hashMap.put("bal","");
                                                                                        hashMap.put("ci",userModel.getDdwin());
                                                                                        hashMap.put("co","0");
                                                                                        hashMap.put("date",date);
                                                                                        hashMap.put("det",userModel.getAddcom());
                                                                                        hashMap.put("did","99999999");
                                                                                        hashMap.put("fref",userModel.getPhone());
                                                                                        hashMap.put("frefs","");
                                                                                        hashMap.put("loc",userModel.getAddcom()+"-"+userModel.getDdwin());
                                                                                        hashMap.put("msg","");
                                                                                        hashMap.put("name",userModel.getEvtb());
                                                                                        hashMap.put("netco",userModel.getCo());
                                                                                        hashMap.put("num",userModel.getComnum());
                                                                                        hashMap.put("resp","Pending");
                                                                                        hashMap.put("rid",rref+"cir"+userModel.getPcom()+fuser.getPhoneNumber());
                                                                                        hashMap.put("s1","");
                                                                                        hashMap.put("s2","");
                                                                                        hashMap.put("stat","cipending");
                                                                                        hashMap.put("time",time);
                                                                                        hashMap.put("tit",userModel.getPcom());
                                                                                        hashMap.put("type","Cash-in");
                                                                                        hashMap.put("url","");
                                                                                        hashMap.put("user",userModel.getLast()+", "+userModel.getName()+" "+userModel.getSuffix()+" "+userModel.getMiddle());
                                                                                        hashMap.put("userid",fuser.getUid());
                                                                                        cashf.child(rref+"cir"+userModel.getPcom()+fuser.getPhoneNumber()).setValue(hashMap);

                                                                                        Toast.makeText(mContext, "Cash-in request sent.", Toast.LENGTH_SHORT).show();

                                                                                        users.child(fuser.getUid()).child("tap").setValue("0");
                                                                                        users.child(fuser.getUid()).child("co").setValue("0");
                                                                                        users.child(fuser.getUid()).child("pcom").setValue("0");
                                                                                        users.child(fuser.getUid()).child("namcom").setValue("0");
                                                                                        users.child(fuser.getUid()).child("comnum").setValue("0");
                                                                                        users.child(fuser.getUid()).child("addcom").setValue("0");
                                                                                        users.child(fuser.getUid()).child("evtb").setValue("0");
                                                                                        users.child(fuser.getUid()).child("ddwin").setValue("0");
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
                        }else {
                            // Any tap other than "1cir" at finish discards the staged request
                            // field by field. It then starts NoCon in a new task that clears the
                            // existing one, leaving this screen.
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            users.child(fuser.getUid()).child("co").setValue("0");
                            users.child(fuser.getUid()).child("pcom").setValue("0");
                            users.child(fuser.getUid()).child("namcom").setValue("0");
                            users.child(fuser.getUid()).child("comnum").setValue("0");
                            users.child(fuser.getUid()).child("addcom").setValue("0");
                            users.child(fuser.getUid()).child("evtb").setValue("0");
                            users.child(fuser.getUid()).child("ddwin").setValue("0");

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
