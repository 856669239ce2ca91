/*
 * A savings screen built on the Firebase Realtime Database: it shows the user's balance, the
 * minimum balance, an estimated monthly interest with its tax and net, and a list of the user's
 * interest records, and it lets the user deposit or withdraw. onCreateView attaches live listeners
 * to the Savings root (settings), to the user's entry under Savings/ent/uid, to the user's records
 * in Savings/ntrsts, and to the user's evtb flag, which locks the controls at "1" and unlocks them
 * at "0". A button press writes stat, tap and evtb for the user and starts a short CountDownTimer;
 * when the timer ends, CTimer (deposit) or CTimer1 (withdraw) reads the user again. If the user's
 * tap field holds the expected value, the timer method writes two pending request records under
 * Cashf/reqs and updates the entry's amt, min and int fields. The handled finish paths write evtb
 * back to "0", which unlocks the controls through the evtb listener.
 */
package com.melmenex.metto.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Adapter.NtrstsAdapter;
import com.melmenex.metto.Model.SvngsModel;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views, database references and listener handles are kept as fields so that onDestroyView can
 * detach the same listeners onCreateView added and onDestroy can cancel the last timer.
 */
public class Bank extends Fragment {

    /**
     * Total wait in milliseconds between a deposit or withdraw press and the read of the user's
     * tap value, so 1800 is 1.8 seconds.
     */
    private static final long Tm = 1800L;
    /**
     * Reset to Tm at each timer start and updated on each tick.
     */
    private long Tmr = Tm; //countdown in ms

    /**
     * svngs shows the balance, min the minimum balance, eint the estimated interest, tax its tax
     * and tnet the net in plain two-decimal form, while net shows the same net with digit
     * grouping; strt and end show the start and end day of the month from the settings.
     */
    TextView svngs, eint, min, msg, msg1, tax, net, tnet, strt, end;
    EditText amt;
    Button dpst, wdrw;

    /**
     * users and cashf are assigned new references again inside the timer callbacks, and each new
     * reference points to the same root path as the first one.
     */
    DatabaseReference savings, users, cashf;
    FirebaseUser fuser;

    RecyclerView rv;
    List<SvngsModel> mSvngs;
    NtrstsAdapter ntrstsAdapter;
    ImageView hlp;
    FrameLayout pbh;
    CountDownTimer cdt;
    /**
     * These handles let onDestroyView detach each listener; entl is replaced whenever the Savings
     * root changes, so it holds only the newest entry listener.
     */
    ValueEventListener ntrstsl, svngsl, svngsl1, entl, evtbl;
    /**
     * Kept so that the evtb listener can remove the previous watcher before adding a new one,
     * which leaves a single watcher on the amount field.
     */
    TextWatcher amtw;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_bank, viewGroup, false);

        svngs = view.findViewById(R.id.svngs);
        eint = view.findViewById(R.id.eint);
        amt = view.findViewById(R.id.amt);
        dpst = view.findViewById(R.id.dpst);
        wdrw = view.findViewById(R.id.wdrw);
        hlp = view.findViewById(R.id.hlp);
        min = view.findViewById(R.id.min);
        msg = view.findViewById(R.id.msg);
        msg1 = view.findViewById(R.id.msg1);
        tax = view.findViewById(R.id.tax);
        net = view.findViewById(R.id.net);
        tnet = view.findViewById(R.id.tnet);
        rv = view.findViewById(R.id.rv);
        pbh = view.findViewById(R.id.pbh);
        strt = view.findViewById(R.id.strt);
        end = view.findViewById(R.id.end);

        // Both buttons start disabled; only the amount watcher turns them on, and that watcher is
        // attached only once evtb reads "0".
        dpst.setEnabled(false);
        wdrw.setEnabled(false);

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getContext());
        // Reverse layout combined with stack-from-end draws the last item of mSvngs at the top of
        // the list.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        mSvngs = new ArrayList<>();

        savings = FirebaseDatabase.getInstance().getReference("Savings");
        users = FirebaseDatabase.getInstance().getReference("Users");
        cashf = FirebaseDatabase.getInstance().getReference("Cashf");

        // Every listener and timer path below calls fuser.getUid(), so a signed-in user is
        // required when the view is created.
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        // Live query on Savings/ntrsts that keeps only the records whose uid field equals the
        // current user's uid.
        ntrstsl = savings.child("ntrsts").orderByChild("uid").equalTo(fuser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) { //iterate on queried nodes
                // The list is cleared before it is refilled, so each change replaces the shown
                // records instead of appending duplicates.
                mSvngs.clear();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    SvngsModel svngsM = snapshot.getValue(SvngsModel.class);
                    mSvngs.add(svngsM);
                }

                // A new adapter is built on each change rather than notifying the old one, and it
                // reads the refilled mSvngs.
                ntrstsAdapter = new NtrstsAdapter(getContext(), mSvngs);
                rv.setAdapter(ntrstsAdapter);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });

        // Reads the whole Savings root as the settings object, showing the start and end days and
        // deciding which net and minimum views are visible.
        svngsl = savings.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                SvngsModel svngsM = dataSnapshot.getValue(SvngsModel.class);
                if (svngsM == null) return; // no settings yet: the listener below writes the defaults

                strt.setText(svngsM.getStrt());
                end.setText(svngsM.getEnd());

                Calendar cal = Calendar.getInstance();
                Calendar cl = Calendar.getInstance();
                cl.add(Calendar.MONTH, -1);
                SimpleDateFormat dfm = new SimpleDateFormat("dd");

                // dt is the two-digit day of the month, for example "05", and it is compared to
                // end as a string, so a stored end of "5" would never match.
                String dt = dfm.format(cal.getTime());

                // On the end day the net figure, both messages and the minimum are hidden; on any
                // other day they are shown again.
                if(dt.equals(svngsM.getEnd())) {
                    net.setVisibility(View.INVISIBLE);
                    msg.setVisibility(View.INVISIBLE);
                    msg1.setVisibility(View.INVISIBLE);
                    min.setVisibility(View.INVISIBLE);
                } else {
                    net.setVisibility(View.VISIBLE);
                    msg.setVisibility(View.VISIBLE);
                    msg1.setVisibility(View.VISIBLE);
                    min.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });

        // Second listener on the same root: it wires the help dialog and the entry listener when
        // settings exist, and writes default settings when they don't.
        svngsl1 = savings.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                SvngsModel svngsM = dataSnapshot.getValue(SvngsModel.class);

                if(dataSnapshot.exists()) {

                    // The dialog reads the rates from svngsM as captured from this snapshot, so it
                    // shows the figures from the most recent root change.
                    hlp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            LayoutInflater inflatr = LayoutInflater.from(getContext());
                            View view = inflatr.inflate(R.layout.dialog_svngs_info, null);
                            TextView intr = view.findViewById(R.id.intr);
                            TextView td = view.findViewById(R.id.td);
                            Button cls = view.findViewById(R.id.cls);
                            // Stored rates are fractions: a tax of ".2" becomes 20.0, which prcnt
                            // shows as "20", and an interest of ".02" is shown as "2%".
                            double txd = Double.parseDouble(svngsM.getTax()) * 100;
                            String taxd = prcnt(String.valueOf(txd));
                            td.setText("Tax = (Gross int) x "+"(Tax rate or " +taxd+ "%)");

                            double intrd = Double.parseDouble(svngsM.getIntrst()) * 100;
                            String intrst = prcnt(String.valueOf(intrd));
                            intr.setText(intrst+"%");

                            builder.setView(view);
                            AlertDialog dialog = builder.create();

                            dialog.show();

                            cls.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });

                    // Any write below Savings, including the entry writes made further down, fires
                    // this root listener again, so the old entry listener is removed first to
                    // avoid stacking several listeners on the same path.
                    if (entl != null) savings.child("ent").child(fuser.getUid()).removeEventListener(entl);
                    entl = savings.child("ent").child(fuser.getUid()).addValueEventListener(new ValueEventListener() {
                       @Override
                       public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                           if(dataSnapshot.exists()) {

                               SvngsModel entry = dataSnapshot.getValue(SvngsModel.class);

                               // An entry whose amt parses to zero is deleted; that removal fires
                               // this listener again with no data, and the else branch below then
                               // shows zeros.
                               if (Double.parseDouble(entry.getAmt()) == 0) {
                                   savings.child("ent").child(fuser.getUid()).removeValue();
                               } else {
                                   svngs.setText(php(entry.getAmt()));
                                   min.setText(php(entry.getMin()));

                                   // rates come from the savings settings, balance from the user's entry
                                   double m = Double.parseDouble(entry.getMin());
                                   double intr = Double.parseDouble(svngsM.getIntrst());
                                   double tx = Double.parseDouble(svngsM.getTax());
                                   // Thirty days of simple interest on the minimum balance over a
                                   // 360-day year; for example, a min of 1000 at ".02" gives 1000
                                   // × 0.02 × 30 / 360 = 1.666…, shown by php1 as "1.67".
                                   double intst = m * intr * 30.0 / 360.0;
                                   eint.setText(php1(String.valueOf(intst)));

                                   // The tax is computed from the rounded interest text, not from
                                   // intst: 1.67 × 0.2 = 0.334, shown as "0.33".
                                   double gross = Double.parseDouble(eint.getText().toString()) * tx;
                                   tax.setText(php1(String.valueOf(gross)));

                                   // Net is interest minus tax read back from the two texts, so
                                   // 1.67 − 0.33 gives "1.34" here; the next lines compute the
                                   // same figure again for the grouped net view.
                                   double gintr = Double.parseDouble(eint.getText().toString()) - Double.parseDouble(tax.getText().toString());
                                   tnet.setText(php1(String.valueOf(gintr)));

                                   double pnet = Double.parseDouble(eint.getText().toString()) - Double.parseDouble(tax.getText().toString());
                                   net.setText(php(String.valueOf(pnet)));

                                   // The computed interest, tax and net are written back into the
                                   // user's entry as php1 strings.
                                   savings.child("ent").child(fuser.getUid()).child("intrst").setValue(php1(eint.getText().toString()));
                                   savings.child("ent").child(fuser.getUid()).child("tax").setValue(php1(tax.getText().toString()));
                                   savings.child("ent").child(fuser.getUid()).child("net").setValue(php1(tnet.getText().toString()));
                               }
                           } else {
                               // With no entry, only the balance, net and minimum are zeroed;
                               // eint, tax and tnet keep whatever text they had before.
                               svngs.setText("0.00");
                               net.setText("0.00");
                               min.setText("0.00");
                           }
                       }
                       @Override
                       public void onCancelled(@NonNull DatabaseError databaseError) {}
                    });
                } else {
                    // Runs only when the Savings root is missing; setValue on the root replaces
                    // the whole node, and this write fires the listener again, this time with
                    // data.
                    Map<String, Object> map = new HashMap<>();
                    map.put("intrst", ".02");
                    map.put("tax", ".2");
                    map.put("nxt", ".2");
                    savings.setValue(map);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });

        // evtb acts as the input lock: "1" disables the amount field and both buttons, and "0"
        // enables the field and wires the watcher and button handlers; any other value leaves the
        // controls as they are.
        evtbl = users.child(fuser.getUid()).child("evtb").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue(String.class).contentEquals("1")) {
                    amt.setEnabled(false);
                    dpst.setEnabled(false);
                    wdrw.setEnabled(false);
                } else if(dataSnapshot.getValue(String.class).contentEquals("0")) {
                    amt.setEnabled(true);

                    // The old watcher is removed before the new one is added because this branch
                    // runs every time evtb changes to "0".
                    amt.removeTextChangedListener(amtw);
                    amt.addTextChangedListener(amtw = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // An empty field keeps both buttons off; otherwise the text is parsed
                            // as a whole number, and zero also keeps them off.
                            if(amt.getText().toString().isEmpty()) {
                                dpst.setEnabled(false);
                                wdrw.setEnabled(false);
                            } else if(Integer.parseInt(amt.getText().toString()) == 0) {
                                dpst.setEnabled(false);
                                wdrw.setEnabled(false);
                            } else {
                                dpst.setEnabled(true);
                                wdrw.setEnabled(true);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Deposit press: the timer starts first, then the UI is locked and the user's
                    // stat, tap and evtb are written, and the evtb write of "1" also reaches the
                    // evtb listener, which disables the controls.
                    dpst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            CTimer();
                            pbh.setVisibility(View.VISIBLE);
                            dpst.setEnabled(false);
                            wdrw.setEnabled(false);
                            amt.setEnabled(false);
                            users.child(fuser.getUid()).child("stat").setValue("1");
                            // tap is set to "dep", but CTimer later proceeds only if tap reads
                            // "1dep" when the timer ends; nothing in this class writes "1dep".
                            users.child(fuser.getUid()).child("tap").setValue("dep");
                            users.child(fuser.getUid()).child("evtb").setValue("1");
                        }
                    });

                    // Withdraw press mirrors the deposit press, writing tap "wth" and starting
                    // CTimer1, which later expects "1wth".
                    wdrw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            CTimer1();
                            pbh.setVisibility(View.VISIBLE);
                            dpst.setEnabled(false);
                            wdrw.setEnabled(false);
                            amt.setEnabled(false);
                            users.child(fuser.getUid()).child("stat").setValue("1");
                            users.child(fuser.getUid()).child("tap").setValue("wth");
                            users.child(fuser.getUid()).child("evtb").setValue("1");
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same query is built again here so that ntrstsl can be removed from it.
        savings.child("ntrsts").orderByChild("uid").equalTo(fuser.getUid()).removeEventListener(ntrstsl);
        savings.removeEventListener(svngsl);
        savings.removeEventListener(svngsl1);
        if (entl != null) savings.child("ent").child(fuser.getUid()).removeEventListener(entl);
        users.child(fuser.getUid()).child("evtb").removeEventListener(evtbl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recently started timer is held in cdt, so that is the one cancelled.
        if (cdt != null) cdt.cancel();
    }

    /**
     * Display format with grouping and no required integer digit: "1234.5" becomes "1,234.50" and
     * "0.5" becomes ".50".
     */
    private static String php(String ammount){
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");
        return decimalFormat.format(Double.parseDouble(ammount));
    }

    /**
     * Plain two-decimal format with at least one integer digit and no grouping, so its output can
     * be parsed back by Double.parseDouble; for example, "0.5" becomes "0.50" and 1.6666 becomes
     * "1.67".
     */
    private static String php1(String ammount){
        DecimalFormat decimalFormat = new DecimalFormat("########0.00");
        return decimalFormat.format(Double.parseDouble(ammount));
    }

    /**
     * Up to two decimals with trailing zeros dropped: 20.0 becomes "20" and 2.5 becomes "2.5".
     */
    private static String prcnt(String ammount){
        DecimalFormat decimalFormat = new DecimalFormat("##0.##");
        return decimalFormat.format(Double.parseDouble(ammount));
    }

    /**
     * Up to four decimals with trailing zeros dropped, so "0.50" becomes "0.5".
     */
    private static String dcml(String ammount){
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        return decimalFormat.format(Double.parseDouble(ammount));
    }

    /**
     * Deposit path: it waits Tm with one-second ticks, then releases the busy state and reads the
     * user once to decide whether to file the deposit.
     */
    private void CTimer() {

        Tmr = Tm;
        cdt = new CountDownTimer(Tmr,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Tmr = millisUntilFinished;
            }

            @Override
            public void onFinish() {

                // stat is set back to "0" and the amount field is enabled before the user read
                // returns; the buttons stay under the control of the watcher.
                users.child(fuser.getUid()).child("stat").setValue("0");
                pbh.setVisibility(View.GONE);
                amt.setEnabled(true);

                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        UserModel userM = dataSnapshot.getValue(UserModel.class);

                        // Only a tap of "1dep" continues the deposit; the tap is reset to "0"
                        // first, so the same value cannot start a second deposit.
                        if (userM.getTap().contentEquals("1dep")) {
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            // Searches the direct children of Cashf for one whose field named
                            // after the user's uid equals "pco"; if any is found, the deposit is
                            // refused in the else branch below.
                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (!dataSnapshot.exists()) {
                                        double bal = Double.parseDouble(userM.getBal()) ;

                                        // The entered amount is checked against the user's cash
                                        // balance bal, not against savings; if it is larger, a
                                        // dialog is shown, the lock is released and the field is
                                        // cleared.
                                        if (bal < Double.parseDouble(amt.getText().toString())) {
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                                            dialog.setMessage("Your cash is not enough for the transaction. Please enter amount within range of your cash balance.");
                                            dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            dialog.show();
                                            users.child(fuser.getUid()).child("evtb").setValue("0");
                                            amt.setText("");
                                        } else {

                                            // first request: cash out from the user's account
                                            final double damt = Double.parseDouble(amt.getText().toString());

                                            // Both request keys start with the same yyyyMMddHHmmss
                                            // stamp and end with the phone number, and only the
                                            // middle part differs ("deps" or "db"), so the two
                                            // records of one deposit share a stamp.
                                            Calendar cal = Calendar.getInstance();
                                            SimpleDateFormat dfm = new SimpleDateFormat("dd");
                                            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
                                            SimpleDateFormat stf = new SimpleDateFormat("hh:mm aa");
                                            SimpleDateFormat umf = new SimpleDateFormat("yyyyMMddHHmmss");
                                            SimpleDateFormat kmf = new SimpleDateFormat("yyyyMMdd");

                                            String did = kmf.format(cal.getTime());
                                            String date = sdf.format(cal.getTime());
                                            String time = stf.format(cal.getTime());
                                            String rid = umf.format(cal.getTime());
                                            // dt is the two-digit day of the month, compared
                                            // further down with the start day shown in strt.
                                            final String dt = dfm.format(cal.getTime());

                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("acct", "");
                                            map.put("add", "");
                                            map.put("agnt", "");
                                            map.put("bal", "");
                                            map.put("ci", "0");
                                            // On the user's record the deposit is a cash-out: co
                                            // and det hold the amount and ci is "0".
                                            map.put("co", php1(amt.getText().toString()));
                                            map.put("date", date);
                                            map.put("det", php1(amt.getText().toString())); //transaction amt
                                            map.put("did", did);
                                            map.put("fref", "");
                                            map.put("frefs", "");
                                            map.put("loc", "Sys");
                                            map.put("msg", date + "; " + time);
                                            map.put("name", "");
                                            map.put("netco", "");
                                            map.put("num", "");
                                            map.put("resp", "Processing");
                                            map.put("rid", rid+"deps"+fuser.getPhoneNumber());
                                            map.put("s1", "");
                                            map.put("s2", "");
                                            map.put("stat", "pending");
                                            map.put("time", time);
                                            map.put("tit", "Savings");
                                            map.put("type", "Deposit");
                                            map.put("url", "");
                                            map.put("user", "");
                                            map.put("userid", fuser.getUid());
                                            // The field named after the user's uid with the value
                                            // "pco" is the marker that the pending check at the
                                            // start of this path filters on.
                                            map.put(fuser.getUid(), "pco");

                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                            cashf.child("reqs").child(rid+"deps"+fuser.getPhoneNumber()).setValue(map);

                                            // second request: cash in to the bank account
                                            HashMap<String, Object> map1 = new HashMap<>();
                                            map1.put("acct", "");
                                            map1.put("add", "");
                                            map1.put("agnt", "");
                                            map1.put("bal", "");
                                            // The second record is the mirror entry with ci
                                            // holding the amount and co "0"; tit carries the
                                            // user's phone number.
                                            map1.put("ci", php1(amt.getText().toString()));
                                            map1.put("co", "0");
                                            map1.put("date", date);
                                            map1.put("det", php1(amt.getText().toString()));
                                            map1.put("did", did);
                                            map1.put("fref", "");
                                            map1.put("frefs", "");
                                            map1.put("loc", "Sys");
                                            map1.put("msg", date + "; " + time);
                                            map1.put("name", "");
                                            map1.put("netco", "");
                                            map1.put("num", "");
                                            map1.put("resp", "Processing");
                                            map1.put("rid", rid+"db"+fuser.getPhoneNumber());
                                            map1.put("s1", "");
                                            map1.put("s2", "");
                                            map1.put("stat", "pending");
                                            map1.put("time", time);
                                            map1.put("tit", fuser.getPhoneNumber());
                                            map1.put("type", "Deposit");
                                            map1.put("url", "");
                                            map1.put("user", "bankadmin");
                                            map1.put("userid", "'ADMIN_UID_PLACEHOLDER'");
                                            map1.put("'ADMIN_UID_PLACEHOLDER'", "p");

                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                            cashf.child("reqs").child(rid+"db"+fuser.getPhoneNumber()).setValue(map1);

                                            // Reads the entry once and updates it with the
                                            // deposit; the text of amt is read again inside this
                                            // callback, so it must still hold the amount at that
                                            // point.
                                            savings.child("ent").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                    if (dataSnapshot.exists()) {
                                                        SvngsModel svngsM = dataSnapshot.getValue(SvngsModel.class);
                                                        double ads = Double.parseDouble(svngsM.getAmt());
                                                        // New balance is the stored amt plus the deposit,
                                                        // for example 500 + 200 = 700.
                                                        double ad = ads + damt;

                                                        // dt is compared with the start day as shown in
                                                        // strt, which svngsl fills from the settings.
                                                        if ((dt).contentEquals(strt.getText().toString())) {

                                                            HashMap<String, Object> map = new HashMap<>();
                                                            map.put("amt", php1(String.valueOf(ad)));
                                                            // On the start day both amt and min take the new
                                                            // balance and int is set to "y", so the interest
                                                            // estimate is based on the full 700.
                                                            map.put("min", php1(String.valueOf(ad)));
                                                            map.put("int", "y");
                                                            savings.child("ent").child(fuser.getUid()).updateChildren(map);
                                                            amt.setText("");
                                                            Toast.makeText(getContext(), "Deposit successful.", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // On other days only amt changes, and min keeps its
                                                            // earlier value, so a mid-period deposit does not
                                                            // raise the interest estimate, which is computed
                                                            // from min.
                                                            savings.child("ent").child(fuser.getUid()).child("amt").setValue(php1(String.valueOf(ad)));
                                                            amt.setText("");
                                                            Toast.makeText(getContext(), "Deposit successful.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        // With no entry yet, a new one is created; on the
                                                        // start day min equals the deposit and int is "y".
                                                        if ((dt).contentEquals(strt.getText().toString())){
                                                            HashMap<String, Object> map2 = new HashMap<>();
                                                            map2.put("uid", fuser.getUid());
                                                            map2.put("amt", php1(amt.getText().toString()));
                                                            map2.put("min", php1(amt.getText().toString()));
                                                            map2.put("intrst", "0");
                                                            map2.put("tax", "0");
                                                            map2.put("net", "0");
                                                            map2.put("int", "y");

                                                            savings.child("ent").child(fuser.getUid()).setValue(map2);
                                                            amt.setText("");
                                                            Toast.makeText(getContext(), "Deposit successful.", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // Created on any other day, the entry gets a min of
                                                            // "0" and an int of "n", so its interest estimate
                                                            // stays at zero.
                                                            HashMap<String, Object> map2 = new HashMap<>();
                                                            map2.put("uid", fuser.getUid());
                                                            map2.put("amt", php1(amt.getText().toString()));
                                                            map2.put("min", "0");
                                                            map2.put("intrst", "0");
                                                            map2.put("tax", "0");
                                                            map2.put("net", "0");
                                                            map2.put("int", "n");

                                                            savings.child("ent").child(fuser.getUid()).setValue(map2);
                                                            amt.setText("");
                                                            Toast.makeText(getContext(), "Deposit successful.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });

                                            // This line runs as soon as the entry read is
                                            // requested, not after it returns, so the lock is
                                            // released while the entry update is still pending.
                                            users.child(fuser.getUid()).child("evtb").setValue("0");
                                        }
                                    } else {
                                        // A pending "pco" marker exists: nothing is written, the
                                        // field is cleared, the lock is released and the user is
                                        // told to retry.
                                        amt.setText("");
                                        users.child(fuser.getUid()).child("evtb").setValue("0");
                                        Toast.makeText(getContext(), "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();
                                    }
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {}
                            });
                        } else {
                            // If tap did not read "1dep", tap and evtb are reset and NoCon is
                            // started in a new task that clears the current one.
                            users = FirebaseDatabase.getInstance().getReference("Users");
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            users.child(fuser.getUid()).child("evtb").setValue("0");
                            Intent intent = new Intent(getContext(), NoCon.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
            }
        }.start();
    }

    /**
     * Withdraw path, with the same timing as CTimer; it checks the entered amount against the
     * savings entry instead of the cash balance.
     */
    private void CTimer1() {

        Tmr = Tm;
        cdt = new CountDownTimer(Tmr,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Tmr = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                pbh.setVisibility(View.GONE);
                amt.setEnabled(true);

                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        UserModel userM = dataSnapshot.getValue(UserModel.class);
                        // Only a tap of "1wth" continues the withdrawal, and the tap is reset to
                        // "0" before the entry is read.
                        if (userM.getTap().contentEquals("1wth")) {
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            savings.child("ent").child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        SvngsModel svngsM = dataSnapshot.getValue(SvngsModel.class);
                                        double amts = Double.parseDouble(svngsM.getAmt());
                                        double mins = Double.parseDouble(amt.getText().toString());
                                        // ad is the balance left after the withdrawal, for example
                                        // 1000 − 300 = 700.
                                        double ad = amts - mins;

                                        // Withdrawing more than the stored amount shows a dialog,
                                        // clears the field and releases the lock without writing
                                        // anything.
                                        if (amts < Double.parseDouble(amt.getText().toString())) {
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                                            dialog.setMessage("Please enter amount within range of your savings.");
                                            dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                            amt.setText("");
                                            users.child(fuser.getUid()).child("evtb").setValue("0");
                                        } else {
                                            Calendar cal = Calendar.getInstance();
                                            SimpleDateFormat dfm = new SimpleDateFormat("dd");
                                            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
                                            SimpleDateFormat stf = new SimpleDateFormat("hh:mm aa");
                                            SimpleDateFormat umf = new SimpleDateFormat("yyyyMMddHHmmss");
                                            SimpleDateFormat kmf = new SimpleDateFormat("yyyyMMdd");

                                            String did = kmf.format(cal.getTime());
                                            String rid = umf.format(cal.getTime());
                                            String date = sdf.format(cal.getTime());
                                            String time = stf.format(cal.getTime());
                                            String dt = dfm.format(cal.getTime());

                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("acct", "");
                                            map.put("add", "");
                                            map.put("agnt", "");
                                            map.put("bal", "");
                                            // On the user's record a withdrawal is a cash-in (ci
                                            // holds the amount), marked with the value "p" under
                                            // the user's uid; the mirror record below carries the
                                            // amount in co.
                                            map.put("ci", php1(amt.getText().toString()));
                                            map.put("co", "0");
                                            map.put("date", date);
                                            map.put("det", php1(amt.getText().toString()));
                                            map.put("did", did);
                                            map.put("fref", "");
                                            map.put("frefs", "");
                                            map.put("loc", "Sys");
                                            map.put("msg", date + "; " + time);
                                            map.put("name", "");
                                            map.put("netco", "");
                                            map.put("num", "");
                                            map.put("resp", "Processing");
                                            map.put("rid", rid+"wths"+fuser.getPhoneNumber());
                                            map.put("s1", "");
                                            map.put("s2", "");
                                            map.put("stat", "pending");
                                            map.put("time", time);
                                            map.put("tit", "Savings");
                                            map.put("type", "Withdraw");
                                            map.put("url", "");
                                            map.put("user", "");
                                            map.put("userid", fuser.getUid());
                                            map.put(fuser.getUid(), "p");

                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                            cashf.child("reqs").child(rid+"wths"+fuser.getPhoneNumber()).setValue(map);

                                            HashMap<String, Object> map1 = new HashMap<>();
                                            map1.put("acct", "");
                                            map1.put("add", "");
                                            map1.put("agnt", "");
                                            map1.put("bal", "");
                                            map1.put("ci", "0");
                                            map1.put("co", php1(amt.getText().toString()));
                                            map1.put("date", date);
                                            map1.put("det", php1(amt.getText().toString()));
                                            map1.put("did", did);
                                            map1.put("fref", "");
                                            map1.put("frefs", "");
                                            map1.put("loc", "Sys");
                                            map1.put("msg", date + "; " + time);
                                            map1.put("name", "");
                                            map1.put("netco", "");
                                            map1.put("num", "");
                                            map1.put("resp", "Processing");
                                            map1.put("rid", rid+"wb"+fuser.getPhoneNumber());
                                            map1.put("s1", "");
                                            map1.put("s2", "");
                                            map1.put("stat", "pending");
                                            map1.put("time", time);
                                            map1.put("tit", fuser.getPhoneNumber());
                                            map1.put("type", "Withdraw");
                                            map1.put("url", "");
                                            map1.put("user", "");
                                            map1.put("userid", "'ADMIN_UID_PLACEHOLDER'");
                                            map1.put("'ADMIN_UID_PLACEHOLDER'", "pco");

                                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                            cashf.child("reqs").child(rid+"wb"+fuser.getPhoneNumber()).setValue(map1);

                                            // On the start day, min is reset to the remaining
                                            // balance, and int becomes "n" when nothing is left
                                            // (ad at or below zero) and "y" otherwise.
                                            if (dt.contentEquals(strt.getText().toString())) {
                                                if (ad <= 0) {
                                                    savings.child("ent").child(fuser.getUid()).child("int").setValue("n");
                                                } else {
                                                    savings.child("ent").child(fuser.getUid()).child("int").setValue("y");
                                                }
                                                savings.child("ent").child(fuser.getUid()).child("amt").setValue(php1(String.valueOf(ad)));
                                                savings.child("ent").child(fuser.getUid()).child("min").setValue(php1(String.valueOf(ad)));
                                                amt.setText("");
                                                Toast.makeText(getContext(), "Withdraw successful.", Toast.LENGTH_SHORT).show();

                                            } else {
                                                // On other days int is set to "n" only when the
                                                // balance reaches zero, and min moves only downward:
                                                // with an amt of 1000 and a min of 800, withdrawing
                                                // 300 leaves 700, which also lowers min to 700,
                                                // while withdrawing 100 leaves 900 and min stays at
                                                // 800.
                                                if (ad <= 0) {
                                                    savings.child("ent").child(fuser.getUid()).child("int").setValue("n");
                                                }
                                                if (ad < Double.parseDouble(svngsM.getMin())) {
                                                    savings.child("ent").child(fuser.getUid()).child("amt").setValue(php1(String.valueOf(ad)));
                                                    savings.child("ent").child(fuser.getUid()).child("min").setValue(php1(String.valueOf(ad)));
                                                    amt.setText("");
                                                    Toast.makeText(getContext(), "Withdraw successful.", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    savings.child("ent").child(fuser.getUid()).child("amt").setValue(php1(String.valueOf(ad)));
                                                    amt.setText("");
                                                    Toast.makeText(getContext(), "Withdraw successful.", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            users.child(fuser.getUid()).child("evtb").setValue("0");
                                        }

                                    } else {
                                        // With no savings entry there is nothing to withdraw, so
                                        // the same range dialog is shown and the lock is released.
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                                        dialog.setMessage("Please enter amount within range of your savings.");
                                        dialog.setPositiveButton(Html.fromHtml("<font color='#757575'>OKAY</font>"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                        amt.setText("");
                                        users.child(fuser.getUid()).child("evtb").setValue("0");
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });
                        } else {
                            // If tap did not read "1wth", tap and evtb are reset and NoCon is
                            // started in a new task that clears the current one.
                            users = FirebaseDatabase.getInstance().getReference("Users");
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            users.child(fuser.getUid()).child("evtb").setValue("0");
                            Intent intent = new Intent(getContext(), NoCon.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        }.start();
    }
}
