/*
 * Shows contact options, each a ContactOpsModel whose getType picks the icon and the action.
 * "Call", "Sms", "Email" and "Visit" rows show a drawable in img2 and a copy button that puts the
 * det text on the clipboard. "Fb" and "Messenger" rows show a logo in img and a go button that
 * opens getApp. Types are compared exactly and are case-sensitive, and a type matching none of the
 * six leaves the icons as the recycled view last had them.
 */
package com.melmenex.metto.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmenex.metto.Model.ContactOpsModel;
import com.melmenex.metto.R;

import java.util.List;

public class ContactOpsAdapter extends RecyclerView.Adapter<ContactOpsAdapter.ViewHolder>{

    private Context mContext;
    private List<ContactOpsModel> mContactOps;

    public ContactOpsAdapter(Context mContext, List<ContactOpsModel> mContactOps) {
        this.mContext = mContext;
        this.mContactOps = mContactOps;
    }

    @NonNull
    @Override
    public ContactOpsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_ops,parent,false);
        return new ContactOpsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactOpsAdapter.ViewHolder holder, int position) {

        ContactOpsModel contactOpsModel = mContactOps.get(position);

        holder.det.setText(contactOpsModel.getDet());
        // Each type has its own if rather than else-if; all of them compare the same string, so at
        // most one matches.
        if (contactOpsModel.getType().contentEquals("Call")){
            holder.img.setVisibility(View.GONE);
            holder.img2.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.GONE);
            holder.copy.setVisibility(View.VISIBLE);
            holder.gt.setVisibility(View.GONE);
            // Glide loads the local drawable resource into img2, just as it would a remote image.
            Glide.with(mContext).load(R.drawable.ic_baseline_call_24).into(holder.img2);
        }

        if (contactOpsModel.getType().contentEquals("Sms")){
            holder.img.setVisibility(View.GONE);
            holder.img2.setVisibility(View.VISIBLE);
            holder.copy.setVisibility(View.VISIBLE);
            holder.gt.setVisibility(View.GONE);
            Glide.with(mContext).load(R.drawable.ic_baseline_sms_24).into(holder.img2);
        }

        if (contactOpsModel.getType().contentEquals("Email")){
            holder.img.setVisibility(View.GONE);
            holder.img2.setVisibility(View.VISIBLE);
            holder.copy.setVisibility(View.VISIBLE);
            holder.gt.setVisibility(View.GONE);
            Glide.with(mContext).load(R.drawable.ic_baseline_email_24).into(holder.img2);
        }

        if (contactOpsModel.getType().contentEquals("Visit")){
            holder.img.setVisibility(View.GONE);
            holder.img2.setVisibility(View.VISIBLE);
            holder.copy.setVisibility(View.VISIBLE);
            holder.gt.setVisibility(View.GONE);
            Glide.with(mContext).load(R.drawable.ic_baseline_business_24).into(holder.img2);
        }

        if (contactOpsModel.getType().contentEquals("Fb")){
            holder.img.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.GONE);
            holder.copy.setVisibility(View.GONE);
            holder.gt.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.fb).into(holder.img);

            holder.gt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+contactOpsModel.getApp()));
                        mContext.startActivity(intent);

                    } catch (Exception e){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+contactOpsModel.getApp()));
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        if (contactOpsModel.getType().contentEquals("Messenger")){
            holder.img.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.GONE);
            holder.copy.setVisibility(View.GONE);
            holder.gt.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.msgr).into(holder.img);

            holder.gt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here getApp is used as the whole URI, with no fallback.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactOpsModel.getApp()));
                    mContext.startActivity(intent);
                }
            });
        }

        // The copy listener is set on every row, although Fb and Messenger rows hide the button;
        // it copies the text currently shown in det.
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager copy = (ClipboardManager)
                        mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("Text", holder.det.getText().toString());
                copy.setPrimaryClip(cd);
                cd.getDescription();
                Toast.makeText(mContext, "Copied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContactOps.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        CardView cdv;
        ImageView img, gt, copy, img2;
        TextView det;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            gt = itemView.findViewById(R.id.gt);
            copy = itemView.findViewById(R.id.copy);
            det = itemView.findViewById(R.id.det);
            img2 = itemView.findViewById(R.id.img2);
        }
    }
}
