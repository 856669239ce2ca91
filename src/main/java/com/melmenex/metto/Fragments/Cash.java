/*
 * Shows a live list of the Cashf records whose userid equals the signed-in user's uid. The query
 * and its listener are kept in fields so onDestroyView can detach the same listener that
 * onCreateView attached. Each data change rebuilds mCash from the full query result and installs a
 * fresh CashAdapter on the list.
 */
package com.melmenex.metto.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmenex.metto.Adapter.CashAdapter;
import com.melmenex.metto.Model.CashModel;
import com.melmenex.metto.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class Cash extends Fragment {
    RecyclerView rv;
    List<CashModel> mCash;
    CashAdapter cashAdapter;
    FirebaseUser fuser;
    Query cashQ;
    ValueEventListener cashL;
    public Cash() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cash, container, false);
        rv = root.findViewById(R.id.rv);
        fuser= FirebaseAuth.getInstance().getCurrentUser();

        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        // Reverse layout with stack-from-end puts item 0 at the bottom, so the last record in the
        // result is drawn first at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);

        mCash = new ArrayList<>();


        cashQ = FirebaseDatabase.getInstance().getReference("Cashf").orderByChild("userid").equalTo(fuser.getUid());
        cashL = cashQ.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clearing first makes each snapshot a full replacement of the list rather than an
                // append; a new adapter is built on every change.
                mCash.clear();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                    CashModel cashModel =dataSnapshot.getValue(CashModel.class);
                    mCash.add(cashModel);
                }
                cashAdapter=new CashAdapter(rv.getContext(),mCash);
                rv.setAdapter(cashAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches through the same query object and listener handle that were registered, so no
        // update reaches the views of a destroyed layout.
        cashQ.removeEventListener(cashL);
    }
}
