/*
 * Groups a list of CardBean entries and a list of ServerBean entries. Each list is null until it
 * is set through the two-argument constructor or its setter. The getters return the stored list
 * itself, so a caller's changes to it are also seen here.
 */
package com.quanonor.sdk.model.bean;

import java.util.ArrayList;

public class BTListDataBean {
    @Override
    public String toString() {
        return "BTListDataBean{" +
                "cardlist=" + cardlist +
                ", serverlist=" + serverlist +
                '}';
    }

    public BTListDataBean() {
    }

    public BTListDataBean(ArrayList<CardBean> cardlist, ArrayList<ServerBean> serverlist) {
        this.cardlist = cardlist;
        this.serverlist = serverlist;
    }
    public ArrayList<CardBean> cardlist;
    public ArrayList<ServerBean> serverlist;

    public ArrayList<CardBean> getCardlist() {
        return cardlist;
    }

    public void setCardlist(ArrayList<CardBean> cardlist) {
        this.cardlist = cardlist;
    }

    public ArrayList<ServerBean> getServerlist() {
        return serverlist;
    }

    public void setServerlist(ArrayList<ServerBean> serverlist) {
        this.serverlist = serverlist;
    }

}
