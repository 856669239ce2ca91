/*
 * Holds nine text values in a mutable object. They are set all at once by the nine-argument
 * constructor, or individually through setters after the empty constructor leaves them null. No
 * accessor checks or converts anything.
 */
package com.melmenex.metto.Model;

public class VsnModel {

    /**
     * vsn and vsn1 are separate fields, as are stat and stats. A one-letter slip between the
     * paired getters reads the wrong value without any compile error.
     */
    private String vsn,vsn1,stat,link,stats,name,msg,date,rdt;

    /**
     * Argument order matches the field list, with vsn first and rdt ninth.
     */
    public VsnModel(String vsn, String vsn1, String stat, String link, String stats, String name, String msg, String date, String rdt) {
        this.vsn = vsn;
        this.vsn1 = vsn1;
        this.stat = stat;
        this.link = link;
        this.stats = stats;
        this.name = name;
        this.msg = msg;
        this.date = date;
        this.rdt = rdt;
    }

    public VsnModel() {
    }

    public String getVsn() {
        return vsn;
    }

    public void setVsn(String vsn) {
        this.vsn = vsn;
    }

    public String getVsn1() {
        return vsn1;
    }

    public void setVsn1(String vsn1) {
        this.vsn1 = vsn1;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRdt() {
        return rdt;
    }

    public void setRdt(String rdt) {
        this.rdt = rdt;
    }
}
