package com.melmenex.metto.Model;

/**
 * One contact option under ContactOps. type picks the icon and action (Call, Sms, Email, Visit,
 * Fb, Messenger); det is the text shown; app is the page id or link the go button opens.
 */
public class ContactOpsModel {

    /**
     * All values are text as stored.
     */
    private String type,det,app;

    /**
     * Leaves every field null until set.
     */
    public ContactOpsModel() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDet() {
        return det;
    }

    public void setDet(String det) {
        this.det = det;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }
}
