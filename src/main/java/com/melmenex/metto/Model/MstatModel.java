/*
 * Holds five text values as a mutable bean. The five-argument constructor fills them all at once,
 * and the empty constructor leaves each one null until its setter runs. Getters and setters pass
 * values through unchanged, with no checks.
 */
package com.melmenex.metto.Model;

public class MstatModel {

    private String betf,lottof,bankf,agntf,nurwrd;

    public MstatModel(String betf, String lottof, String bankf, String agntf, String nurwrd) {
        this.betf = betf;
        this.lottof = lottof;
        this.bankf = bankf;
        this.agntf = agntf;
        this.nurwrd = nurwrd;
    }

    /**
     * Leaves every field null. Together with the public getter and setter pairs, this follows the
     * JavaBeans create-then-populate pattern.
     */
    public MstatModel() {
    }

    public String getBetf() {
        return betf;
    }

    public void setBetf(String betf) {
        this.betf = betf;
    }

    public String getLottof() {
        return lottof;
    }

    public void setLottof(String lottof) {
        this.lottof = lottof;
    }

    public String getBankf() {
        return bankf;
    }

    public void setBankf(String bankf) {
        this.bankf = bankf;
    }

    public String getAgntf() {
        return agntf;
    }

    public void setAgntf(String agntf) {
        this.agntf = agntf;
    }

    public String getNurwrd() {
        return nurwrd;
    }

    public void setNurwrd(String nurwrd) {
        this.nurwrd = nurwrd;
    }
}
