package com.melmenex.metto.Model;

/**
 * One Cashf record: a cash-in, cash-out, bet, win, refund, transfer or savings entry. The request
 * writers fill the same keys; mname and mnum are added by the back office on a confirmed cash-out.
 */
public class CashModel {

    /**
     * Amounts (ci, co, bal, netco, det for bets) are text; parse before any arithmetic. ci is "0" on
     * an outgoing entry, and bal is empty until the back office fills it.
     */
    private String bal,ci,co,date,det,msg,name,netco,num,resp,
            time,tit,type,mname,mnum;

    /**
     * Leaves every field null until set.
     */
    public CashModel() {
    }

    public String getBal() {
        return bal;
    }

    public void setBal(String bal) {
        this.bal = bal;
    }

    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDet() {
        return det;
    }

    public void setDet(String det) {
        this.det = det;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNetco() {
        return netco;
    }

    public void setNetco(String netco) {
        this.netco = netco;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getResp() {
        return resp;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTit() {
        return tit;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMnum() {
        return mnum;
    }

    public void setMnum(String mnum) {
        this.mnum = mnum;
    }
}
