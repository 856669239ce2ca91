/*
 * Stores 48 text values for a single record in one mutable object, built either with the
 * 48-argument constructor or empty and filled through setters. Every accessor is a direct read or
 * write of one field with no parsing, trimming or checks, so empty, null or malformed strings stay
 * exactly as given. Fields that also occur in other model classes, such as vsn on VsnModel and
 * agntf on MstatModel, are separate copies here, and nothing links an instance of this class to
 * one of those.
 */
package com.melmenex.metto.Model;

/**
 * Object's toString is inherited, so printing an instance shows the class name and hash code
 * rather than any field value. equals and hashCode are likewise identity-based.
 */
public class UserModel {

    /**
     * Declared in constructor order, from vsn first to act forty-eighth. The sets q1/a1, q2/a2 and
     * q3/a3 are stored as six independent strings.
     */
    private String vsn,phone,name,middle,last,suffix,uid,mi,bdate,byear,pin,
            q1,a1,q2,a2,q3,a3,bal,attempts,cpin,pick,spick,tap,
            stat,snd,rcvr,co,pcom,namcom,comnum,addcom,totwin,sidwin,
            wintit,ddwin,device,btview,cp,aka,idevt,nmevt,identy,nmenty,
            evtb,agntf,agnt,agntw,act;

    /**
     * Assigns all 48 arguments by position. Because every parameter is a String, a value passed
     * one slot early lands in the wrong field with no compile error; putting the phone value
     * first, for instance, would store it in vsn. Passing null for any slot is accepted and leaves
     * that field null.
     */
    public UserModel(String vsn, String phone, String name, String middle,
                     String last, String suffix, String uid, String mi,
                     String bdate, String byear, String pin, String q1,
                     String a1, String q2, String a2, String q3, String a3,
                     String bal, String attempts, String cpin, String pick,
                     String spick, String tap, String stat, String snd,
                     String rcvr, String co, String pcom, String namcom,
                     String comnum, String addcom, String totwin,
                     String sidwin, String wintit, String ddwin, String device,
                     String btview, String cp, String aka, String idevt,
                     String nmevt, String identy, String nmenty, String evtb,
                     String agntf, String agnt, String agntw, String act) {
        this.vsn = vsn;
        this.phone = phone;
        this.name = name;
        this.middle = middle;
        this.last = last;
        this.suffix = suffix;
        this.uid = uid;
        this.mi = mi;
        this.bdate = bdate;
        this.byear = byear;
        this.pin = pin;
        this.q1 = q1;
        this.a1 = a1;
        this.q2 = q2;
        this.a2 = a2;
        this.q3 = q3;
        this.a3 = a3;
        this.bal = bal;
        this.attempts = attempts;
        this.cpin = cpin;
        this.pick = pick;
        this.spick = spick;
        this.tap = tap;
        this.stat = stat;
        this.snd = snd;
        this.rcvr = rcvr;
        this.co = co;
        this.pcom = pcom;
        this.namcom = namcom;
        this.comnum = comnum;
        this.addcom = addcom;
        this.totwin = totwin;
        this.sidwin = sidwin;
        this.wintit = wintit;
        this.ddwin = ddwin;
        this.device = device;
        this.btview = btview;
        this.cp = cp;
        this.aka = aka;
        this.idevt = idevt;
        this.nmevt = nmevt;
        this.identy = identy;
        this.nmenty = nmenty;
        this.evtb = evtb;
        this.agntf = agntf;
        this.agnt = agnt;
        this.agntw = agntw;
        this.act = act;
    }

    /**
     * Creates an instance whose 48 fields are all null; each getter then returns null until its
     * setter has been called.
     */
    public UserModel() {
    }

    public String getVsn() {
        return vsn;
    }

    public void setVsn(String vsn) {
        this.vsn = vsn;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * name, middle, last and suffix are stored apart, and nothing here joins them. Concatenating
     * them with + turns any unset part into the text null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMiddle() {
        return middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    /**
     * bdate and byear are independent; setting one never updates the other, so the two can
     * disagree.
     */
    public String getBdate() {
        return bdate;
    }

    public void setBdate(String bdate) {
        this.bdate = bdate;
    }

    public String getByear() {
        return byear;
    }

    public void setByear(String byear) {
        this.byear = byear;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Bean introspection lower-cases the Q of getQ1 because the second character, 1, is not upper
     * case, giving property q1 to match the field. q2 and q3 follow the same rule.
     */
    public String getQ1() {
        return q1;
    }

    public void setQ1(String q1) {
        this.q1 = q1;
    }

    public String getA1() {
        return a1;
    }

    public void setA1(String a1) {
        this.a1 = a1;
    }

    public String getQ2() {
        return q2;
    }

    public void setQ2(String q2) {
        this.q2 = q2;
    }

    public String getA2() {
        return a2;
    }

    public void setA2(String a2) {
        this.a2 = a2;
    }

    public String getQ3() {
        return q3;
    }

    public void setQ3(String q3) {
        this.q3 = q3;
    }

    public String getA3() {
        return a3;
    }

    public void setA3(String a3) {
        this.a3 = a3;
    }

    /**
     * bal and attempts are plain text, so any arithmetic needs parsing first. Integer.parseInt on
     * null or an empty string throws NumberFormatException.
     */
    public String getBal() {
        return bal;
    }

    public void setBal(String bal) {
        this.bal = bal;
    }

    public String getAttempts() {
        return attempts;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public String getCpin() {
        return cpin;
    }

    public void setCpin(String cpin) {
        this.cpin = cpin;
    }

    public String getPick() {
        return pick;
    }

    public void setPick(String pick) {
        this.pick = pick;
    }

    public String getSpick() {
        return spick;
    }

    public void setSpick(String spick) {
        this.spick = spick;
    }

    public String getTap() {
        return tap;
    }

    public void setTap(String tap) {
        this.tap = tap;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    /**
     * snd and rcvr are independent fields, and nothing here stops both from holding the same
     * value.
     */
    public String getSnd() {
        return snd;
    }

    public void setSnd(String snd) {
        this.snd = snd;
    }

    public String getRcvr() {
        return rcvr;
    }

    public void setRcvr(String rcvr) {
        this.rcvr = rcvr;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getPcom() {
        return pcom;
    }

    public void setPcom(String pcom) {
        this.pcom = pcom;
    }

    public String getNamcom() {
        return namcom;
    }

    public void setNamcom(String namcom) {
        this.namcom = namcom;
    }

    public String getComnum() {
        return comnum;
    }

    public void setComnum(String comnum) {
        this.comnum = comnum;
    }

    public String getAddcom() {
        return addcom;
    }

    public void setAddcom(String addcom) {
        this.addcom = addcom;
    }

    /**
     * totwin is stored, not computed: setting sidwin, wintit or ddwin leaves it unchanged.
     */
    public String getTotwin() {
        return totwin;
    }

    public void setTotwin(String totwin) {
        this.totwin = totwin;
    }

    public String getSidwin() {
        return sidwin;
    }

    public void setSidwin(String sidwin) {
        this.sidwin = sidwin;
    }

    public String getWintit() {
        return wintit;
    }

    public void setWintit(String wintit) {
        this.wintit = wintit;
    }

    public String getDdwin() {
        return ddwin;
    }

    public void setDdwin(String ddwin) {
        this.ddwin = ddwin;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getBtview() {
        return btview;
    }

    public void setBtview(String btview) {
        this.btview = btview;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getAka() {
        return aka;
    }

    public void setAka(String aka) {
        this.aka = aka;
    }

    public String getIdevt() {
        return idevt;
    }

    public void setIdevt(String idevt) {
        this.idevt = idevt;
    }

    public String getNmevt() {
        return nmevt;
    }

    public void setNmevt(String nmevt) {
        this.nmevt = nmevt;
    }

    public String getIdenty() {
        return identy;
    }

    public void setIdenty(String identy) {
        this.identy = identy;
    }

    public String getNmenty() {
        return nmenty;
    }

    public void setNmenty(String nmenty) {
        this.nmenty = nmenty;
    }

    public String getEvtb() {
        return evtb;
    }

    public void setEvtb(String evtb) {
        this.evtb = evtb;
    }

    /**
     * Shares its name with MstatModel's agntf but is an independent field. Moving a value between
     * the two takes an explicit getAgntf and setAgntf.
     */
    public String getAgntf() {
        return agntf;
    }

    public void setAgntf(String agntf) {
        this.agntf = agntf;
    }

    /**
     * agnt, agntf and agntw are three separate fields with no link between their setters.
     */
    public String getAgnt() {
        return agnt;
    }

    public void setAgnt(String agnt) {
        this.agnt = agnt;
    }

    public String getAgntw() {
        return agntw;
    }

    public void setAgntw(String agntw) {
        this.agntw = agntw;
    }

    public String getAct() {
        return act;
    }

    /**
     * Last of the 48 setters. Like the rest it replaces the stored reference without checks and
     * returns nothing.
     */
    public void setAct(String act) {
        this.act = act;
    }
}
