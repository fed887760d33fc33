/*
 * Holds one card record as twenty-two text fields. It offers a no-argument constructor for
 * building the record step by step, a full constructor for setting everything at once, paired
 * getters and setters, and a toString that prints every field. Unlike the account beans, it
 * implements neither Parcelable nor Serializable, so it cannot go into an Intent extra or Bundle
 * as it stands. Nothing here validates or converts values; whatever text is assigned is stored and
 * returned unchanged.
 */
package com.quanonor.sdk.model.bean;

/**
 * All fields are public, so direct writes and the setters are interchangeable, and neither path
 * runs any check.
 */
public class CardBean {
    /**
     * Every field is a String, including any that hold numbers, times or flags. Callers parse them
     * and must cope with null or malformed text, because a missing value stays null here.
     */
    public String begintime;
    public String card_type;
    public String cardcontent;
    public String cardcountall;
    public String cardcountget;
    public String cardid;
    public String cardname;
    public String cardusage;
    public String endtime;
    public String gameid;
    public String is_gh;
    public String is_gw;
    public String is_recommend;
    public String label;
    public String libaokucun;
    public String need_pay_begin;
    public String need_pay_end;
    public String need_pay_total;
    public String need_pay_type;
    public String serverid;
    public String sort;
    public String youxiaoqi;


    /**
     * Leaves all twenty-two fields null until they are assigned.
     */
    public CardBean() {
    }
    /**
     * Parameters follow the field declaration order exactly. Since all twenty-two are Strings,
     * passing two arguments in the wrong order compiles without error and stores each value under
     * the other's name.
     */
    public CardBean(String begintime, String card_type, String cardcontent, String cardcountall, String cardcountget, String cardid, String cardname, String cardusage, String endtime, String gameid, String is_gh, String is_gw, String is_recommend, String label, String libaokucun, String need_pay_begin, String need_pay_end, String need_pay_total, String need_pay_type, String serverid, String sort, String youxiaoqi) {
        this.begintime = begintime;
        this.card_type = card_type;
        this.cardcontent = cardcontent;
        this.cardcountall = cardcountall;
        this.cardcountget = cardcountget;
        this.cardid = cardid;
        this.cardname = cardname;
        this.cardusage = cardusage;
        this.endtime = endtime;
        this.gameid = gameid;
        this.is_gh = is_gh;
        this.is_gw = is_gw;
        this.is_recommend = is_recommend;
        this.label = label;
        this.libaokucun = libaokucun;
        this.need_pay_begin = need_pay_begin;
        this.need_pay_end = need_pay_end;
        this.need_pay_total = need_pay_total;
        this.need_pay_type = need_pay_type;
        this.serverid = serverid;
        this.sort = sort;
        this.youxiaoqi = youxiaoqi;
    }

    /**
     * Getters return the stored reference as is, so a field that was never set comes back null
     * rather than as an empty string, unlike BtListBean.getMsg.
     */
    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getCardcontent() {
        return cardcontent;
    }

    public void setCardcontent(String cardcontent) {
        this.cardcontent = cardcontent;
    }

    public String getCardcountall() {
        return cardcountall;
    }

    public void setCardcountall(String cardcountall) {
        this.cardcountall = cardcountall;
    }

    /**
     * cardcountget and cardcountall are independent strings; nothing here checks one against the
     * other.
     */
    public String getCardcountget() {
        return cardcountget;
    }

    public void setCardcountget(String cardcountget) {
        this.cardcountget = cardcountget;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getCardname() {
        return cardname;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public String getCardusage() {
        return cardusage;
    }

    public void setCardusage(String cardusage) {
        this.cardusage = cardusage;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    /**
     * Returns the raw text without interpreting it.
     */
    public String getIs_gh() {
        return is_gh;
    }

    public void setIs_gh(String is_gh) {
        this.is_gh = is_gh;
    }

    public String getIs_gw() {
        return is_gw;
    }

    public void setIs_gw(String is_gw) {
        this.is_gw = is_gw;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLibaokucun() {
        return libaokucun;
    }

    public void setLibaokucun(String libaokucun) {
        this.libaokucun = libaokucun;
    }

    public String getNeed_pay_begin() {
        return need_pay_begin;
    }

    public void setNeed_pay_begin(String need_pay_begin) {
        this.need_pay_begin = need_pay_begin;
    }

    public String getNeed_pay_end() {
        return need_pay_end;
    }

    public void setNeed_pay_end(String need_pay_end) {
        this.need_pay_end = need_pay_end;
    }

    /**
     * Kept as text like the other need_pay fields; no arithmetic or range check happens in this
     * class.
     */
    public String getNeed_pay_total() {
        return need_pay_total;
    }

    public void setNeed_pay_total(String need_pay_total) {
        this.need_pay_total = need_pay_total;
    }

    public String getNeed_pay_type() {
        return need_pay_type;
    }

    public void setNeed_pay_type(String need_pay_type) {
        this.need_pay_type = need_pay_type;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getSort() {
        return sort;
    }

    /**
     * Stores the value as given; no logic in this class reads it.
     */
    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getYouxiaoqi() {
        return youxiaoqi;
    }

    public void setYouxiaoqi(String youxiaoqi) {
        this.youxiaoqi = youxiaoqi;
    }

    @Override
    public String toString() {
        // Prints all twenty-two fields in declaration order, each one quoted. A null field prints
        // as the text null inside quotes, for example cardname='null', so logs cannot tell a null
        // from the literal string "null".
        return "CardBean{" +
                "begintime='" + begintime + '\'' +
                ", card_type='" + card_type + '\'' +
                ", cardcontent='" + cardcontent + '\'' +
                ", cardcountall='" + cardcountall + '\'' +
                ", cardcountget='" + cardcountget + '\'' +
                ", cardid='" + cardid + '\'' +
                ", cardname='" + cardname + '\'' +
                ", cardusage='" + cardusage + '\'' +
                ", endtime='" + endtime + '\'' +
                ", gameid='" + gameid + '\'' +
                ", is_gh='" + is_gh + '\'' +
                ", is_gw='" + is_gw + '\'' +
                ", is_recommend='" + is_recommend + '\'' +
                ", label='" + label + '\'' +
                ", libaokucun='" + libaokucun + '\'' +
                ", need_pay_begin='" + need_pay_begin + '\'' +
                ", need_pay_end='" + need_pay_end + '\'' +
                ", need_pay_total='" + need_pay_total + '\'' +
                ", need_pay_type='" + need_pay_type + '\'' +
                ", serverid='" + serverid + '\'' +
                ", sort='" + sort + '\'' +
                ", youxiaoqi='" + youxiaoqi + '\'' +
                '}';
    }
}
