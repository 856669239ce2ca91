/*
 * Groups 25 text values into one mutable object with no behaviour of its own. The 25-argument
 * constructor sets them in declaration order, the empty constructor leaves them all null, and each
 * getter and setter reads or replaces exactly one field. Nothing is validated, so values in minco
 * and maxco, or in tstart and tend, are only strings. Any rule relating one of them to the other
 * has to be enforced by the code that reads them.
 */
package com.melmenex.metto.Model;

/**
 * equals is inherited from Object, so instances compare by identity, never by field values.
 */
public class PmtModel {

    /**
     * Declared in constructor order, with add first and min twenty-fifth. The ci and co names come
     * in sets (cinote/conote, cistat/costat, citime/cotime) that no code here keeps consistent.
     */
    private String add,com,loc,name,cinote,conote,cistat,
            costat,minco,maxco,citime,cotime,num,
            pname,pnum,url,tstart,tend,qurl,site,
            app,ref,nm,stat,min;

    /**
     * Copies each parameter into the same-named field. All 25 are String, so the compiler cannot
     * catch two swapped arguments: passing url where qurl belongs stores each value in the other's
     * field.
     */
    public PmtModel(String add, String com, String loc, String name,
                    String cinote, String conote, String cistat, String costat,
                    String minco, String maxco, String citime, String cotime,
                    String num, String pname, String pnum, String url,
                    String tstart, String tend, String qurl,
                    String site, String app,
                    String ref, String nm, String stat, String min) {
        this.add = add;
        this.com = com;
        this.loc = loc;
        this.name = name;
        this.cinote = cinote;
        this.conote = conote;
        this.cistat = cistat;
        this.costat = costat;
        this.minco = minco;
        this.maxco = maxco;
        this.citime = citime;
        this.cotime = cotime;
        this.num = num;
        this.pname = pname;
        this.pnum = pnum;
        this.url = url;
        this.tstart = tstart;
        this.tend = tend;
        this.qurl = qurl;
        this.site = site;
        this.app = app;
        this.ref = ref;
        this.nm = nm;
        this.stat = stat;
        this.min = min;
    }

    /**
     * Leaves all 25 fields null, for callers that populate the object through setters one at a
     * time.
     */
    public PmtModel() {
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCinote() {
        return cinote;
    }

    public void setCinote(String cinote) {
        this.cinote = cinote;
    }

    public String getConote() {
        return conote;
    }

    public void setConote(String conote) {
        this.conote = conote;
    }

    public String getCistat() {
        return cistat;
    }

    public void setCistat(String cistat) {
        this.cistat = cistat;
    }

    public String getCostat() {
        return costat;
    }

    public void setCostat(String costat) {
        this.costat = costat;
    }

    public String getMinco() {
        return minco;
    }

    /**
     * setMinco accepts a value above maxco, a non-numeric string or null without complaint; minco
     * and maxco are never compared here.
     */
    public void setMinco(String minco) {
        this.minco = minco;
    }

    public String getMaxco() {
        return maxco;
    }

    public void setMaxco(String maxco) {
        this.maxco = maxco;
    }

    public String getCitime() {
        return citime;
    }

    public void setCitime(String citime) {
        this.citime = citime;
    }

    public String getCotime() {
        return cotime;
    }

    public void setCotime(String cotime) {
        this.cotime = cotime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPnum() {
        return pnum;
    }

    public void setPnum(String pnum) {
        this.pnum = pnum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTstart() {
        return tstart;
    }

    public void setTstart(String tstart) {
        this.tstart = tstart;
    }

    public String getTend() {
        return tend;
    }

    public void setTend(String tend) {
        this.tend = tend;
    }

    public String getQurl() {
        return qurl;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    /**
     * min is a field separate from minco; changing one never affects the other.
     */
    public String getMin() {
        return min;
    }

    /**
     * Final setter. As with every setter here it returns void, so calls cannot be chained.
     */
    public void setMin(String min) {
        this.min = min;
    }
}
