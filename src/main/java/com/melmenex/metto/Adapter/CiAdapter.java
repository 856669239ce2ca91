/*
 * Binds each PmtModel in mCi to a cash-in card with a logo, a time-window message, an account name
 * and number, a help dialog, an app or site launcher, an optional QR download and an account
 * panel. The help dialog and the account-name dialog each attach a Firebase listener when they
 * open and remove it when dismissed, so their contents stay live only while shown. The account
 * panel is driven by getRef and keeps its listener in the holder's listeners, which every bind
 * releases before listening again. Saves and deletes go to PmtOps/<com>/accts/<uid>, and the
 * panel's listener reflects each change back onto the card.
 */
package com.melmenex.metto.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmenex.metto.Model.PmtModel;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CiAdapter extends RecyclerView.Adapter<CiAdapter.ViewHolder>{

    /**
     * mContext serves inflation, Glide loads, system services and every startActivity call in this
     * adapter.
     */
    Context mContext;
    List<PmtModel> mCi;
    FirebaseUser fuser;
    /**
     * These are adapter-wide fields, reassigned inside bind and click handlers and read later from
     * callbacks; pmtOps is only ever assigned the PmtOps root, so each reassignment points at the
     * same place.
     */
    DatabaseReference users, pmtOps, cashf;
    /**
     * Replaced by a new PmtHlpAdapter on each help-list update, so it holds only the latest one
     * built for any row.
     */
    PmtHlpAdapter pmtHlpAdapter;

    public CiAdapter(Context mContext, List<PmtModel> mCi) {
        this.mContext = mContext;
        this.mCi = mCi;
    }

    @NonNull
    @Override
    public CiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_ci,parent,false);
        return new CiAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CiAdapter.ViewHolder holder, int position) {

        // Both are read again on every bind. A signed-in user is required whenever getRef is "1"
        // or "a", because fuser.getUid() is called without a check.
        users = FirebaseDatabase.getInstance().getReference("Users");
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        PmtModel pmtModel = mCi.get(position);

        holder.com.setText(pmtModel.getCom());
        // The URL is trimmed before loading, so spaces stored around it don't end up in the
        // request.
        Glide.with(mContext).load((pmtModel.getUrl().trim())).into(holder.imgcom);
        // With citime "30 minutes", tstart "9 AM" and tend "5 PM" this reads "Update within 30
        // minutes for cash-in from 9 AM to 5 PM. Cash-in after 5 PM will be updated the following
        // day."
        holder.msg.setText(
                "Update within " + pmtModel.getCitime() +
                " for cash-in from " + pmtModel.getTstart() + " to " + pmtModel.getTend() +
                ". Cash-in after "+ pmtModel.getTend() + " will be updated the following day."
        );
// --------------------------------- click hlp to open
        holder.hlp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated with a null root because the dialog supplies the parent through
                // setView.
                View vw = inflater.inflate(R.layout.dialog_pmt_hlp, null);

                TextView com = vw.findViewById(R.id.com);
                RecyclerView rv = vw.findViewById(R.id.rv);
                Button cls = vw.findViewById(R.id.cls);

                rv.setLayoutManager(new LinearLayoutManager(mContext));
                rv.setHasFixedSize(true);

                final List<PmtModel> pmtOpsM1 = new ArrayList<>();
                com.setText(pmtModel.getCom() + " cash-in (how)");

                // Reads PmtOps/<com>/how ordered by num; limitToLast(99) keeps at most the 99
                // children with the highest num, and they arrive in ascending num order.
                pmtOps = FirebaseDatabase.getInstance().getReference("PmtOps");
                Query howQ = pmtOps.child(pmtModel.getCom()).child("how")
                        .orderByChild("num")
                        .limitToLast(99);
                ValueEventListener howL = howQ.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // The listener fires on every change, so the list is emptied
                                // first; without this each update would append another copy of the
                                // steps.
                                pmtOpsM1.clear();
                                for (DataSnapshot snapshot1 : snapshot.getChildren()){
                                    PmtModel pmtModel = snapshot1.getValue(PmtModel.class);
                                    pmtOpsM1.add(pmtModel);
                                }
                                // A fresh PmtHlpAdapter is set on each update rather than
                                // notifying the old one; rv.getContext() is the dialog view's
                                // context.
                                pmtHlpAdapter =  new PmtHlpAdapter(rv.getContext(), pmtOpsM1);
                                rv.setAdapter(pmtHlpAdapter);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                alert.setView(vw);
                final AlertDialog dialog = alert.create();
                // The listener ends with the dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        howQ.removeEventListener(howL);
                    }
                });
                dialog.show();

                cls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing runs the dismiss listener above, which detaches howL.
                        dialog.dismiss();
                    }
                });
            }
        });
        // --------------------------------------------- app launch

        if (pmtModel.getQurl().isEmpty()){
            // An empty getQurl hides the QR button, and the card then opens getApp as a URI; if no
            // activity can handle it, ActivityNotFoundException sends the user to getSite instead.
            holder.svqr.setVisibility(View.GONE);
            holder.cdvcom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(pmtModel.getApp()));
                        mContext.startActivity(web);
                    } catch (ActivityNotFoundException ex){
                        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(pmtModel.getSite()));
                        mContext.startActivity(web);
                    }
                }
            });
        } else {
            holder.svqr.setVisibility(View.VISIBLE);
            // ---------------------------------------- save qr

            holder.svqr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The QR is fetched by DownloadManager over Wi-Fi or mobile data but not
                        // while roaming, and saved in the public Pictures folder as
                        // Metto-<com>.jpg, so com "Bank" gives Metto-Bank.jpg. The toast only
                        // confirms that the request was queued; the system notification reports
                        // completion. An exception, such as one from a URL that isn't HTTP or
                        // HTTPS, shows the failure toast instead.
                        DownloadManager downloadmanager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

                        Uri uri = Uri.parse(pmtModel.getQurl());
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverRoaming(false).setTitle("Metto GCash QR code")
                                .setMimeType("image/jpeg")
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, File.separator + "Metto" + "-"
                                        + pmtModel.getCom() + ".jpg");
                        downloadmanager.enqueue(request);
                        Toast.makeText(mContext, "QR code saved.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e){
                        Toast.makeText(mContext, "QR code not saved.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        holder.cdvcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this branch getApp is read as a package name, unlike the URI reading in the
                // no-QR branch. getLaunchIntentForPackage returns null when that package isn't
                // installed or has no launch activity, and getSite is opened instead.
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(pmtModel.getApp());
                    if (launchIntent != null) {
                        mContext.startActivity(launchIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pmtModel.getSite()));
                        mContext.startActivity(intent);
                    }
            }
        });
        }
// --------- account

        holder.name.setText(pmtModel.getName());
        holder.num.setText(pmtModel.getNum());

        holder.cdvdet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager copy = (ClipboardManager)
                        mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the number as displayed, so the clipboard matches what the card shows.
                ClipData cd = ClipData.newPlainText("Text", holder.num.getText().toString());
                copy.setPrimaryClip(cd);
                cd.getDescription();
                Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
            }
        });

        // getRef chooses the account panel. "1" shows a reference built from the user's phone
        // number, and "a" shows a bank account name stored per user. Any other value leaves the
        // panel as this bind found it.
        // The listener of this holder's previous bind is removed first.
        holder.listeners.release();
        if (pmtModel.getRef().contentEquals("1")){
            // The snapshot of the user's node only triggers the update; the text comes from
            // fuser's phone number, so +15550100 shows as 15550100MLoad in dan.
            holder.listeners.listen("acct", users.child(fuser.getUid()), new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    UserModel user = snapshot.getValue(UserModel.class);
                    holder.acctNum.setText(fuser.getPhoneNumber());
                    holder.dan.setText(fuser.getPhoneNumber().replace("+", "") + "MLoad");
                    // This branch hides bpi and shows the copy icon, and the "a" branch does the
                    // reverse; each branch sets both so a recycled holder doesn't keep the other
                    // branch's state.
                    holder.bpi.setVisibility(View.INVISIBLE);
                    holder.cpyNum.setVisibility(View.VISIBLE);

                    // Tapping the account card copies dan, the derived reference, rather than
                    // acctNum.
                    holder.cdvacct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager copy = (ClipboardManager)
                                    mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData cd = ClipData.newPlainText("Text", holder.dan.getText().toString());
                            copy.setPrimaryClip(cd);
                            cd.getDescription();
                            Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } else if (pmtModel.getRef().contentEquals("a")){
            // bpi is shown and edt is enabled so the account-name dialog below can be opened.
            holder.bpi.setVisibility(View.VISIBLE);
            holder.cpyNum.setVisibility(View.INVISIBLE);
            holder.edt.setEnabled(true);
            pmtOps = FirebaseDatabase.getInstance().getReference("PmtOps");
            // Listens on PmtOps/<com>/accts/<uid>. When the node exists, its pick is shown and del
            // is enabled. Deleting removes the node, which fires this listener again with no data,
            // so the card falls back to the prompt and del is disabled.
            holder.listeners.listen("acct", pmtOps.child(pmtModel.getCom())
                    .child("accts")
                    .child(fuser.getUid()), new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()){
                                UserModel user = snapshot.getValue(UserModel.class);
                                holder.acctNum.setText(user.getPick());
                                holder.acctNum.setTextColor(Color.parseColor("#FF000000"));
                                holder.del.setEnabled(true);

                                // The delete handler is reattached on each update and removes the
                                // whole node, including uid, phone, pick and spick.
                                holder.del.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pmtOps.child(pmtModel.getCom())
                                                .child("accts")
                                                .child(fuser.getUid())
                                                .removeValue();
                                    }
                                });
                            } else {
                                holder.acctNum.setText("Enter your bank account name.");
                                holder.acctNum.setTextColor(Color.parseColor("#C62828"));
                                holder.del.setEnabled(false);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

            holder.edt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    LayoutInflater inflater = LayoutInflater.from(v.getContext());
                    View vw = inflater.inflate(R.layout.dialog_acctname, null);

                    EditText acctName = vw.findViewById(R.id.acctName);
                    ImageView sv = vw.findViewById(R.id.sv);
                    ImageView cancelView = vw.findViewById(R.id.cncl);

                    // Save starts disabled, and the watchers below enable it only for a usable
                    // change.
                    sv.setEnabled(false);

                    // A second listener on the same node fills the dialog; it lives only while the
                    // dialog is open.
                    DatabaseReference acctsRef = pmtOps.child(pmtModel.getCom())
                            .child("accts")
                            .child(fuser.getUid());
                    ValueEventListener acctsL = acctsRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()){
                                        UserModel user = snapshot.getValue(UserModel.class);
                                        // The text is set before the watcher is added, so
                                        // prefilling it doesn't enable save.
                                        acctName.setText(user.getPick());
                                        acctName.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                // Save is enabled only when the trimmed text is
                                                // non-empty and differs from the stored pick. With
                                                // pick "Main", typing "Main " trims to "Main" and
                                                // keeps save disabled, while "Main 2" enables it.
                                                if (acctName.getText().toString().trim().contentEquals(user.getPick())){
                                                    sv.setEnabled(false);
                                                } else {
                                                    if (!acctName.getText().toString().trim().isEmpty()){
                                                        sv.setEnabled(true);
                                                    } else {
                                                        sv.setEnabled(false);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {

                                            }
                                        });
                                    } else {
                                        acctName.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                // With no stored name, any non-blank text enables
                                                // save.
                                                if (acctName.getText().toString().trim().isEmpty()){
                                                    sv.setEnabled(false);
                                                } else {
                                                    sv.setEnabled(true);
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                            alert.setView(vw);
                            AlertDialog dialog = alert.create();
                            // The listener ends with the dialog.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface d) {
                                    acctsRef.removeEventListener(acctsL);
                                }
                            });
                            dialog.show();

                            sv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // setValue replaces the node with these four entries. pick is
                                    // trimmed, and spick is lower-cased and then trimmed, so "
                                    // Main Acct " is stored as pick "Main Acct" and spick "main
                                    // acct".
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("uid", fuser.getUid());
                                    hashMap.put("phone", fuser.getPhoneNumber());
                                    hashMap.put("pick", acctName.getText().toString().trim());
                                    hashMap.put("spick", acctName.getText().toString().toLowerCase().trim());

                                    pmtOps = FirebaseDatabase.getInstance().getReference("PmtOps");
                                    pmtOps.child(pmtModel.getCom())
                                            .child("accts")
                                            .child(fuser.getUid())
                                            .setValue(hashMap);
                                    // Dismissing detaches acctsL; the card's own listener then
                                    // shows the saved name.
                                    dialog.dismiss();
                                }
                            });

                            cancelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One card per PmtModel. mCi is read directly, so the adapter must be notified after the
        // list changes.
        return mCi.size();
    }

//    =================================================== VIEWHOLDER
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView num, name, acctNum, com, msg, dan;
        ImageView cpydet, cpyNum, edt, sv, del, imgcom, hlp, svqr;
        LinearLayout bpi;
        CardView cdvdet, cdvacct, cdvcom;
        /**
         * Holds this holder's account-panel listener between binds so the next bind can release
         * it.
         */
        final Listeners listeners = new Listeners();

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            num = itemView.findViewById(R.id.num);
            name = itemView.findViewById(R.id.name);
            cpydet = itemView.findViewById(R.id.cpydet);
            acctNum = itemView.findViewById(R.id.acctNum);
            cpyNum = itemView.findViewById(R.id.cpyNum);
            com = itemView.findViewById(R.id.com);
            msg = itemView.findViewById(R.id.msg);
            edt = itemView.findViewById(R.id.edt);
            sv = itemView.findViewById(R.id.sv);
            del = itemView.findViewById(R.id.del);
            imgcom = itemView.findViewById(R.id.imgcom);
            cdvdet = itemView.findViewById(R.id.cdvdet);
            cdvacct = itemView.findViewById(R.id.cdvacct);
            cdvcom = itemView.findViewById(R.id.cdvcom);
            bpi = itemView.findViewById(R.id.bpi);

            hlp = itemView.findViewById(R.id.hlp);

            dan = itemView.findViewById(R.id.dan);

            svqr = itemView.findViewById(R.id.svqr);
        }
    }
}
