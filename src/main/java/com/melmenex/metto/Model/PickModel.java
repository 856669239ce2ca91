/*
 * Carries 48 text fields as one mutable record, filled either all at once through the positional
 * constructor or one at a time after the empty constructor. Nothing is computed, parsed or
 * checked: each setter stores its argument and each getter returns it, so null or malformed text
 * passes straight through to whoever reads it. Names come in parallel p1 and p2 sets, so p1num and
 * p2num, p1id and p2id and so on are separate fields that nothing here keeps in step.
 */
package com.melmenex.metto.Model;

/**
 * Inherits equals and hashCode from Object, so two instances holding identical values are still
 * unequal. List.contains, indexOf and HashSet lookups find only the same object.
 */
public class PickModel {

    /**
     * Fields are declared in the same order as the full constructor's parameters. A new field
     * needs an entry here, a parameter and assignment in that constructor, and a getter/setter
     * pair; without the pair, nothing outside the class can read or set it.
     */
    private String btname,stat,rt,
            bet,prize,fee,
            pid,p1x,p2x,p1,p1num,p1id,p1pt,p1c,
            p2,p2num,p2id,p2pt,p2c,pfee,rfee,rifee,tmr,pt1,tmstat,pt2,
            pt,p1stat,p2stat,type,lft,dur,fund,who,wname,fbet,date,
            wnid,wnum,did,bdate,ptap1,ptap2,nraf,adraf,tct,notif,adv;

    /**
     * Assigns each of the 48 arguments to the field of the same name. Every parameter is a String,
     * so swapping two arguments at a call site still compiles and simply stores values in the
     * wrong fields. Callers must keep the exact order, with btname first, stat second and adv
     * forty-eighth.
     */
    public PickModel(String btname, String stat, String rt, String bet, String prize, String fee, String pid, String p1x, String p2x, String p1, String p1num, String p1id, String p1pt, String p1c, String p2, String p2num, String p2id, String p2pt, String p2c, String pfee, String rfee, String rifee, String tmr, String pt1, String tmstat, String pt2, String pt, String p1stat, String p2stat, String type, String lft, String dur, String fund, String who, String wname, String fbet, String date, String wnid, String wnum, String did, String bdate, String ptap1, String ptap2, String nraf, String adraf, String tct, String notif, String adv) {
        this.btname = btname;
        this.stat = stat;
        this.rt = rt;
        this.bet = bet;
        this.prize = prize;
        this.fee = fee;
        this.pid = pid;
        this.p1x = p1x;
        this.p2x = p2x;
        this.p1 = p1;
        this.p1num = p1num;
        this.p1id = p1id;
        this.p1pt = p1pt;
        this.p1c = p1c;
        this.p2 = p2;
        this.p2num = p2num;
        this.p2id = p2id;
        this.p2pt = p2pt;
        this.p2c = p2c;
        this.pfee = pfee;
        this.rfee = rfee;
        this.rifee = rifee;
        this.tmr = tmr;
        this.pt1 = pt1;
        this.tmstat = tmstat;
        this.pt2 = pt2;
        this.pt = pt;
        this.p1stat = p1stat;
        this.p2stat = p2stat;
        this.type = type;
        this.lft = lft;
        this.dur = dur;
        this.fund = fund;
        this.who = who;
        this.wname = wname;
        this.fbet = fbet;
        this.date = date;
        this.wnid = wnid;
        this.wnum = wnum;
        this.did = did;
        this.bdate = bdate;
        this.ptap1 = ptap1;
        this.ptap2 = ptap2;
        this.nraf = nraf;
        this.adraf = adraf;
        this.tct = tct;
        this.notif = notif;
        this.adv = adv;
    }

    /**
     * Builds an instance with all 48 fields null. Getters return null until the matching setter
     * runs, so calling getBet().length() before setBet throws NullPointerException.
     */
    public PickModel() {
    }

    public String getBtname() {
        return btname;
    }

    public void setBtname(String btname) {
        this.btname = btname;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    /**
     * bet, prize and the fee-named fields are kept as text, and nothing here converts them. Any
     * arithmetic on them has to parse first and cope with null or non-numeric content.
     */
    public String getBet() {
        return bet;
    }

    public void setBet(String bet) {
        this.bet = bet;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Under the JavaBeans naming rule, getP1x gives property p1x: the leading P is lower-cased
     * because the next character, 1, is not upper case, so the property name equals the field
     * name.
     */
    public String getP1x() {
        return p1x;
    }

    public void setP1x(String p1x) {
        this.p1x = p1x;
    }

    public String getP2x() {
        return p2x;
    }

    public void setP2x(String p2x) {
        this.p2x = p2x;
    }

    /**
     * The same rule turns getP1 into property p1; p1 and p1x remain distinct properties despite
     * the shared prefix.
     */
    public String getP1() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public String getP1num() {
        return p1num;
    }

    public void setP1num(String p1num) {
        this.p1num = p1num;
    }

    public String getP1id() {
        return p1id;
    }

    public void setP1id(String p1id) {
        this.p1id = p1id;
    }

    public String getP1pt() {
        return p1pt;
    }

    public void setP1pt(String p1pt) {
        this.p1pt = p1pt;
    }

    public String getP1c() {
        return p1c;
    }

    public void setP1c(String p1c) {
        this.p1c = p1c;
    }

    public String getP2() {
        return p2;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public String getP2num() {
        return p2num;
    }

    public void setP2num(String p2num) {
        this.p2num = p2num;
    }

    public String getP2id() {
        return p2id;
    }

    public void setP2id(String p2id) {
        this.p2id = p2id;
    }

    public String getP2pt() {
        return p2pt;
    }

    public void setP2pt(String p2pt) {
        this.p2pt = p2pt;
    }

    public String getP2c() {
        return p2c;
    }

    public void setP2c(String p2c) {
        this.p2c = p2c;
    }

    public String getPfee() {
        return pfee;
    }

    public void setPfee(String pfee) {
        this.pfee = pfee;
    }

    public String getRfee() {
        return rfee;
    }

    public void setRfee(String rfee) {
        this.rfee = rfee;
    }

    public String getRifee() {
        return rifee;
    }

    public void setRifee(String rifee) {
        this.rifee = rifee;
    }

    public String getTmr() {
        return tmr;
    }

    public void setTmr(String tmr) {
        this.tmr = tmr;
    }

    /**
     * pt1, pt2 and pt are three independent fields; setting one leaves the other two unchanged.
     */
    public String getPt1() {
        return pt1;
    }

    public void setPt1(String pt1) {
        this.pt1 = pt1;
    }

    public String getTmstat() {
        return tmstat;
    }

    public void setTmstat(String tmstat) {
        this.tmstat = tmstat;
    }

    public String getPt2() {
        return pt2;
    }

    public void setPt2(String pt2) {
        this.pt2 = pt2;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    /**
     * stat, tmstat, p1stat and p2stat are four separate fields, and no setter touches any field
     * but its own.
     */
    public String getP1stat() {
        return p1stat;
    }

    public void setP1stat(String p1stat) {
        this.p1stat = p1stat;
    }

    public String getP2stat() {
        return p2stat;
    }

    public void setP2stat(String p2stat) {
        this.p2stat = p2stat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLft() {
        return lft;
    }

    public void setLft(String lft) {
        this.lft = lft;
    }

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public String getFund() {
        return fund;
    }

    public void setFund(String fund) {
        this.fund = fund;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public String getWname() {
        return wname;
    }

    public void setWname(String wname) {
        this.wname = wname;
    }

    public String getFbet() {
        return fbet;
    }

    public void setFbet(String fbet) {
        this.fbet = fbet;
    }

    /**
     * date and bdate are unconstrained strings. compareTo on them orders by characters, not by
     * time, unless every writer uses one fixed-width format.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWnid() {
        return wnid;
    }

    public void setWnid(String wnid) {
        this.wnid = wnid;
    }

    public String getWnum() {
        return wnum;
    }

    public void setWnum(String wnum) {
        this.wnum = wnum;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getBdate() {
        return bdate;
    }

    public void setBdate(String bdate) {
        this.bdate = bdate;
    }

    public String getPtap1() {
        return ptap1;
    }

    public void setPtap1(String ptap1) {
        this.ptap1 = ptap1;
    }

    public String getPtap2() {
        return ptap2;
    }

    public void setPtap2(String ptap2) {
        this.ptap2 = ptap2;
    }

    public String getNraf() {
        return nraf;
    }

    public void setNraf(String nraf) {
        this.nraf = nraf;
    }

    public String getAdraf() {
        return adraf;
    }

    public void setAdraf(String adraf) {
        this.adraf = adraf;
    }

    public String getTct() {
        return tct;
    }

    public void setTct(String tct) {
        this.tct = tct;
    }

    public String getNotif() {
        return notif;
    }

    public void setNotif(String notif) {
        this.notif = notif;
    }

    public String getAdv() {
        return adv;
    }

    /**
     * Last of the 48 setters. Like the rest it replaces the stored reference outright, and because
     * String is immutable the caller cannot alter the value later through its own reference.
     */
    public void setAdv(String adv) {
        this.adv = adv;
    }
}
