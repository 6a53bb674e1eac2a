package com.h.a.b.f;

/**
 * Stand-in for the WeChat SDK's pay request (shrunk name of modelpay.PayReq): the fields the
 * project fills, c appId, d partnerId, e prepayId, f nonceStr, g timeStamp, h packageValue,
 * i sign.
 */
public class a_2 {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
}
