/*
 * Holds one contact's XMPP account, password, status, user id, type and online flag. String
 * setters store "" in place of null, and string getters return "" while unset, except the user id,
 * which can stay null; setting the account also fills in the user id.
 */
package com.garnetia.mode.user;

public class CFriendData
{
    private String mXmppAccount = null;
    private String mXmppPwd = null;
    private String mStatus;
    private String userid;
    private int type;
    private boolean isOnLine = false;
    
    public CFriendData()
    {
        
    }
    
    public CFriendData(String xmppAccount, String xmppPwd)
    {
        setXMPPAccount(xmppAccount);
        setXMPPPassword(xmppPwd);
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setIsOnLine(boolean value)
    {
        isOnLine = value;
    }
    
    public boolean getIsOnLine()
    {
        return isOnLine;
    }
    
    public void setStatus(String value)
    {
        mStatus = (value == null) ? "" : value;
    }
    
    public String getStatus()
    {
        return (mStatus == null) ? "" : mStatus;
    }
    
    /**
     * Keeps the account up to the first "/" and takes the user id from the raw input up to the
     * first "@", each only when that character is past position 0, so "alice@host/phone" gives
     * account "alice@host" and id "alice". Without an "@" the earlier user id is kept.
     */
    public void setXMPPAccount(String xmppacc)
    {
        mXmppAccount = (xmppacc == null) ? "" : xmppacc;
        if (mXmppAccount != null && mXmppAccount.indexOf("/") > 0)
        {
            mXmppAccount = mXmppAccount.substring(0, mXmppAccount.indexOf("/"));
        }
        if (xmppacc != null && xmppacc.indexOf("@") > 0)
        {
            userid = xmppacc.substring(0, xmppacc.indexOf("@"));
        }
    }
    
    public void setXMPPPassword(String xmppPwd)
    {
        mXmppPwd = (xmppPwd == null) ? "" : xmppPwd;
    }
    
    public String getXMPPAccount()
    {
        return (mXmppAccount == null) ? "" : mXmppAccount;
    }
    
    public String getXMPPPassword()
    {
        return (mXmppPwd == null) ? "" : mXmppPwd;
    }
    
    public void setUserID(String value)
    {
        userid = value;
    }
    
    public String getUserID()
    {
        return userid;
    }
}
