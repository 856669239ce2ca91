package com.melmenex.metto.Model;

/**
 * Read from three places: the Savings root (strt, end, intrst, tax, nxt: the period days and the
 * rates), a user's Savings/ent entry (uid, amt, min, intrst, tax, net) and a Savings/ntrsts
 * record of credited interest (uid, strt, end, intrst, tax, net). The entry's "int" flag has no
 * field here, as "int" is no Java name and nothing reads it.
 */
public class SvngsModel {

    /**
     * Rates and amounts are text; parse before any arithmetic.
     */
    private String strt,end,intrst,tax,nxt,
            uid,amt,min,net;

    /**
     * Leaves every field null until set.
     */
    public SvngsModel() {
    }

    public String getStrt() {
        return strt;
    }

    public void setStrt(String strt) {
        this.strt = strt;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getIntrst() {
        return intrst;
    }

    public void setIntrst(String intrst) {
        this.intrst = intrst;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getNxt() {
        return nxt;
    }

    public void setNxt(String nxt) {
        this.nxt = nxt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }
}
