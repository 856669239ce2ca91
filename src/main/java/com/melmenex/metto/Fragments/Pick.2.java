package com.melmenex.metto.Fragments;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import com.melmenex.metto.Model.UserModel;
import com.melmenex.metto.NoCon;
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

public class Pick extends Fragment {

    DatabaseReference users = FirebaseDatabase.getInstance().getReference("Users");
    FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();

    DatabaseReference cashf, pick;

    TextView prize1, fee, dur, rtc, ttmr, rad, ddate;

    CountDownTimer cdt;
    private boolean srtTmr;
    private long Tmrj = 5000;
    private long Tmr = 30000;

    String cuid = "", cnname = "", jstat="0";

    
    private static String php(String jeppr) {
        double inval = Double.parseDouble(jeppr);
        DecimalFormat deci = new DecimalFormat("###,###,##0.00");
        return deci.format(inval);
    }
    private static String php1(String jeppr) {
        double inval = Double.parseDouble(jeppr);
        DecimalFormat deci = new DecimalFormat("########0.00");
        return deci.format(inval);
    }
    private static String php2(String jeppr) {
        double inval = Double.parseDouble(jeppr);
        DecimalFormat deci = new DecimalFormat("##.##");
        return deci.format(inval);
    }

    private void CTimer() {

        Tmrj = 5000;
        cdt = new CountDownTimer(Tmrj,1000) {
            @Override
            public void onTick(long l) {
                Tmrj = l;
            }

            @Override
            public void onFinish() {
                users.child(fuser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserModel userH = snapshot.getValue(UserModel.class);

                        if (userH.getTap().contentEquals("1ypick")) {

                            users.child(fuser.getUid()).child("tap").setValue("0");

                            cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                            cashf.orderByChild(fuser.getUid()).equalTo("pco").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (!snapshot.exists()) {

                                        pick = FirebaseDatabase.getInstance().getReference("Pick");
                                        pick.child("mxjep").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapmxjep) {

                                                if (Integer.parseInt(snapmxjep.getValue(String.class)) == 0) {

                                                    users.child(fuser.getUid()).child("evtb").setValue("0");
                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");

                                                    Toast.makeText(getContext(), "No available arena at the moment.", Toast.LENGTH_LONG).show();

                                                } else {

                                                    pick.child("ent").orderByChild("btname").equalTo("jep").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (snapshot.exists()) {

                                                                if ((int) snapshot.getChildrenCount() >= Integer.parseInt(snapmxjep.getValue(String.class))){

                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");
                                                                    users.child(fuser.getUid()).child("evtb").setValue("0");

                                                                    Toast.makeText(getContext(), "No available arena at the moment.", Toast.LENGTH_LONG).show();

                                                                } else {

                                                                    Calendar gcalendar = Calendar.getInstance();
                                                                    SimpleDateFormat gdate = new SimpleDateFormat("MM.dd.yyyy");
                                                                    SimpleDateFormat gtime = new SimpleDateFormat("hh:mm aa");
                                                                    SimpleDateFormat gid = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                    SimpleDateFormat did = new SimpleDateFormat("yyyyMMdd");

                                                                    String dateID = did.format(gcalendar.getTime());
                                                                    String currDate = gdate.format(gcalendar.getTime());
                                                                    String crrntime = gtime.format(gcalendar.getTime());
                                                                    String rid = gid.format(gcalendar.getTime());

                                                                    HashMap<String, Object> tmap = new HashMap<>();
                                                                    tmap.put("spick", "1");
                                                                    tmap.put("pick", rid + fuser.getPhoneNumber());
                                                                    users.child(fuser.getUid()).updateChildren(tmap);

                                                                    HashMap<String, Object> map = new HashMap<>();
                                                                    map.put("jepm", "n");
                                                                    map.put("btname", "jep");
                                                                    map.put("stat", jstat);
                                                                    map.put("type", rad.getText().toString());
                                                                    map.put("rt", rtc.getText().toString());
                                                                    map.put("bet", userH.getSidwin());
                                                                    map.put("fbet", userH.getSidwin());
                                                                    map.put("prize", prize1.getText().toString());
                                                                    map.put("fee", fee.getText().toString());
                                                                    map.put("tmr", ttmr.getText().toString());
                                                                    map.put("pid", rid + fuser.getPhoneNumber());

                                                                    map.put("p1", userH.getAka());
                                                                    map.put("p1id", fuser.getUid());
                                                                    map.put("p1pt", "0");
                                                                    map.put("p1c", "");
                                                                    map.put("pt1", "0");
                                                                    map.put("tmstat", "1");

                                                                    map.put("p2", cnname);
                                                                    map.put("p2id", cuid);
                                                                    map.put("p2pt", "0");
                                                                    map.put("p2c", "");
                                                                    map.put("pt2", "0");
                                                                    map.put("end", "0");

                                                                    map.put("dur", dur.getText().toString());
                                                                    map.put(fuser.getUid(), "1");

                                                                    pick = FirebaseDatabase.getInstance().getReference("Pick");
                                                                    pick.child("ent").child(rid + fuser.getPhoneNumber()).setValue(map);

                                                                    HashMap<String, String> hash2map = new HashMap<>();

                                                                    hash2map.put("acct", "");
                                                                    hash2map.put("add", "");
                                                                    hash2map.put("agnt", "");
                                                                    hash2map.put("bal", "");
                                                                    hash2map.put("ci", "0");
                                                                    hash2map.put("co", userH.getSidwin());
                                                                    hash2map.put("date", currDate);
                                                                    hash2map.put("det", prize1.getText().toString());
                                                                    hash2map.put("did", dateID);
                                                                    hash2map.put("fref", "");
                                                                    hash2map.put("frefs", "");
                                                                    hash2map.put("loc", "Sys");
                                                                    hash2map.put("msg", currDate + "; " + crrntime);
                                                                    hash2map.put("name", "");
                                                                    hash2map.put("netco", "");
                                                                    hash2map.put("num", "");
                                                                    hash2map.put("resp", "Processing");
                                                                    hash2map.put("rid", rid + "bpick" + fuser.getPhoneNumber());
                                                                    hash2map.put("s1", "");
                                                                    hash2map.put("s2", "");
                                                                    hash2map.put("stat", "pending");
                                                                    hash2map.put("time", crrntime);
                                                                    hash2map.put("tit", "Jack-en-poy");
                                                                    hash2map.put("type", "Bet");
                                                                    hash2map.put("url", "");
                                                                    hash2map.put("user", "");
                                                                    hash2map.put("userid", fuser.getUid());

                                                                    cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                    cashf.child("reqs").child(rid + "bpick" + fuser.getPhoneNumber()).setValue(hash2map);

                                                                    users.child(fuser.getUid()).child("sidwin").setValue("0");

                                                                    if (cuid != "") {
                                                                        users.child(cuid).child("spick").setValue("c");
                                                                        users.child(cuid).child("pick").setValue(rid + fuser.getPhoneNumber());
                                                                        users.child(fuser.getUid()).child("addcom").setValue(cuid);
                                                                    }
                                                                }

                                                            } else {
                                                                Calendar gcalendar = Calendar.getInstance();
                                                                SimpleDateFormat gdate = new SimpleDateFormat("MM.dd.yyyy");
                                                                SimpleDateFormat gtime = new SimpleDateFormat("hh:mm aa");
                                                                SimpleDateFormat gid = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                SimpleDateFormat did = new SimpleDateFormat("yyyyMMdd");

                                                                String dateID = did.format(gcalendar.getTime());
                                                                String currDate = gdate.format(gcalendar.getTime());
                                                                String crrntime = gtime.format(gcalendar.getTime());
                                                                String rid = gid.format(gcalendar.getTime());

                                                                HashMap<String, Object> tmap = new HashMap<>();
                                                                tmap.put("spick", "1");
                                                                tmap.put("pick", rid + fuser.getPhoneNumber());
                                                                users.child(fuser.getUid()).updateChildren(tmap);

                                                                HashMap<String, Object> map = new HashMap<>();
                                                                map.put("jepm", "n");
                                                                map.put("btname", "jep");
                                                                map.put("stat", jstat);
                                                                map.put("type", rad.getText().toString());
                                                                map.put("rt", rtc.getText().toString());
                                                                map.put("bet", userH.getSidwin());
                                                                map.put("fbet", userH.getSidwin());
                                                                map.put("prize", prize1.getText().toString());
                                                                map.put("fee", fee.getText().toString());
                                                                map.put("tmr", ttmr.getText().toString());
                                                                map.put("pid", rid + fuser.getPhoneNumber());

                                                                map.put("p1", userH.getAka());
                                                                map.put("p1id", fuser.getUid());
                                                                map.put("p1pt", "0");
                                                                map.put("p1c", "");
                                                                map.put("pt1", "0");
                                                                map.put("tmstat", "1");

                                                                map.put("p2", cnname);
                                                                map.put("p2id", cuid);
                                                                map.put("p2pt", "0");
                                                                map.put("p2c", "");
                                                                map.put("pt2", "0");
                                                                map.put("end", "0");

                                                                map.put("dur", dur.getText().toString());
                                                                map.put(fuser.getUid(), "1");

                                                                pick = FirebaseDatabase.getInstance().getReference("Pick");
                                                                pick.child("ent").child(rid + fuser.getPhoneNumber()).setValue(map);

                                                                HashMap<String, String> hash2map = new HashMap<>();

                                                                hash2map.put("acct", "");
                                                                hash2map.put("add", "");
                                                                hash2map.put("agnt", "");
                                                                hash2map.put("bal", "");
                                                                hash2map.put("ci", "0");
                                                                hash2map.put("co", userH.getSidwin());
                                                                hash2map.put("date", currDate);
                                                                hash2map.put("det", prize1.getText().toString());
                                                                hash2map.put("did", dateID);
                                                                hash2map.put("fref", "");
                                                                hash2map.put("frefs", "");
                                                                hash2map.put("loc", "Sys");
                                                                hash2map.put("msg", currDate + "; " + crrntime);
                                                                hash2map.put("name", "");
                                                                hash2map.put("netco", "");
                                                                hash2map.put("num", "");
                                                                hash2map.put("resp", "Processing");
                                                                hash2map.put("rid", rid + "bpick" + fuser.getPhoneNumber());
                                                                hash2map.put("s1", "");
                                                                hash2map.put("s2", "");
                                                                hash2map.put("stat", "pending");
                                                                hash2map.put("time", crrntime);
                                                                hash2map.put("tit", "Jack-en-poy");
                                                                hash2map.put("type", "Bet");
                                                                hash2map.put("url", "");
                                                                hash2map.put("user", "");
                                                                hash2map.put("userid", fuser.getUid());

                                                                cashf = FirebaseDatabase.getInstance().getReference("Cashf");
                                                                cashf.child("reqs").child(rid + "bpick" + fuser.getPhoneNumber()).setValue(hash2map);

                                                                users.child(fuser.getUid()).child("sidwin").setValue("0");

                                                                if (cuid != "") {
                                                                    users.child(cuid).child("spick").setValue("c");
                                                                    users.child(cuid).child("pick").setValue(rid + fuser.getPhoneNumber());
                                                                    users.child(fuser.getUid()).child("addcom").setValue(cuid);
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

                                    } else {
                                        users.child(fuser.getUid()).child("sidwin").setValue("0");
                                        users.child(fuser.getUid()).child("evtb").setValue("0");

                                        Toast.makeText(getContext(), "Pending payment being processed. Request failed. You may try again in a while.", Toast.LENGTH_LONG).show();

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                }
                            });

                        } else {

                            users.child(fuser.getUid()).child("stat").setValue("0");
                            users.child(fuser.getUid()).child("tap").setValue("0");
                            users.child(fuser.getUid()).child("sidwin").setValue("0");
                            users.child(fuser.getUid()).child("evtb").setValue("0");

                            Intent gorap = new Intent(getContext(), NoCon.class);
                            gorap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(gorap);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        }.start();
    }
    private void CTimer1() {
        Tmr = 30000;
        cdt = new CountDownTimer(Tmr, 1000) {
            @Override
            public void onTick(long l) {
                Tmr = l;

                srtTmr = true;
            }

            @Override
            public void onFinish() {
                srtTmr = false;

                users.child(fuser.getUid()).child("stat").setValue("0");
                users.child(fuser.getUid()).child("tap").setValue("0");
                users.child(fuser.getUid()).child("sidwin").setValue("0");
                users.child(fuser.getUid()).child("evtb").setValue("0");

                Intent gorap = new Intent(getContext(), NoCon.class);
                gorap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(gorap);

            }
        }.start();
    }
    private void TimerR() {
        cdt.cancel();

        srtTmr = false;
    }

    private void dateTime(Button bdate) {
        Calendar calender = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calender.set(Calendar.YEAR, year);
                calender.set(Calendar.MONTH, month);
                calender.set(Calendar.DAY_OF_MONTH, day);

                TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        calender.set(Calendar.HOUR_OF_DAY, hour);
                        calender.set(Calendar.MINUTE, min);

                        SimpleDateFormat sdate = new SimpleDateFormat("MMM-dd-yyyy (EEE); hh:mm aa");
                        SimpleDateFormat sdate1 = new SimpleDateFormat("yyyyMMddHHmm");

                        bdate.setText(sdate.format(calender.getTime()));
                        ddate.setText(sdate1.format(calender.getTime()));
                    }
                };

                TimePickerDialog tpick = new TimePickerDialog(getContext(), time, calender.get(Calendar.HOUR_OF_DAY), calender.get(Calendar.MINUTE), false);
                tpick.show();

            }
        };

        DatePickerDialog dpick = new DatePickerDialog(getContext(), date, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DATE));
        dpick.show();

    }


}
