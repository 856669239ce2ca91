package com.melmenex.metto.Model;

/**
 * Read from three places: the Savings root (strt, end, intrst, tax: the period days and the
 * rates), a user's Savings/ent entry (amt, min, intrst, tax, net) and a Savings/ntrsts record of
 * credited interest (strt, end, intrst, tax, net). Their nxt, uid and "int" keys have no field
 * here, as nothing reads them.
 */
public class SvngsModel {

    /**
     * Rates and amounts are text; parse before any arithmetic.
     */
    private String strt,end,intrst,tax,
            amt,min,net;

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
