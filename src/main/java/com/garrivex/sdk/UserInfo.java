/*
 * Plain holder for account details: an id, a name, a country and three quota counters. Unlike
 * MCResponse and TokenPair, its setters return void, so calls cannot be chained. Nothing in this
 * class checks or converts the values.
 */
package com.garrivex.sdk;

public class UserInfo {
    
    private int userId;
    private String userName;
    private String country;
    /**
     * The quota fields are int, so each can hold values up to 2,147,483,647; this class does not
     * fix their unit.
     */
    private int quotaNormalUsed;
    private int quotaSharedUsed;
    private int quotaTotal;
    
    public void setUserId(int uid){
        userId = uid;
    }
    
    public int getUserId(){
        return userId;
    }
    
    public void setUserName(String uname){
        userName = uname;
    }
    
    public String getUserName(){
        return userName;
    }
    
    public void setCountry(String c){
        country = c;
    }
    
    public String getCountry(){
        return country;
    }
    
    public void setQuotaNormalUsed(int q){
        quotaNormalUsed = q;
    }
    
    public int getQuotaNormalUsed(){
        return quotaNormalUsed;
    }

    public void setQuotaSharedUsed(int q){
        quotaSharedUsed = q;
    }
    
    public int getQuotaSharedUsed(){
        return quotaSharedUsed;
    }

    public void setQuotaTotal(int q){
        quotaTotal = q;
    }
    
    public int getQuotaTotal(){
        return quotaTotal;
    }
}
