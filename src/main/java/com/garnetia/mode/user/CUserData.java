/*
 * Extends the contact record with the user's profile: contact name, mobile, password, nick names,
 * level, a figure id, a list of fairy ids and a fairy group of id pairs. getSingleUser hands out
 * one shared instance, created on its first call. The list and the group each have a text form
 * that their setters parse and their text getters produce: ids as "3,5," and pairs as "1,2&3,4&".
 * Static helpers convert the group between that text, a string map and an int[][] of pairs.
 */
package com.garnetia.mode.user;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CUserData extends CFriendData
{
    private static CUserData instance = null;
    private int mFairyFigureID;
    private String contactname;
    private String mobile;
    private String userpwd;
    private Map<String, String> mFairyGroup;// 魔灵分组中的魔灵
    private String fairyId;
    private int level;
    private String nickName;
    private String alphaNickName;
    /**
     * Starts true, so a new record reports its resources as changed until
     * setResourcesChanged(false) is called.
     */
    private boolean isResourcesChanged = true;
    private List<String> fairieIDs;
    // im配置
    public static String imCenter;
    
    public CUserData()
    {
        
    }
    
    public CUserData(String xmppAccount)
    {
        super(xmppAccount, "");
    }
    
    public static CUserData getSingleUser()
    {
        if (instance == null)
        {
            instance = new CUserData();
        }
        return instance;
    }
    
    public boolean isResourcesChanged()
    {
        return isResourcesChanged;
    }
    
    public void setResourcesChanged(boolean isResourcesChanged)
    {
        this.isResourcesChanged = isResourcesChanged;
    }
    
    public void setFairyIds(List<String> value)
    {
        fairieIDs = value;
    }
    
    /**
     * Splits on commas and keeps only non-empty pieces, so "3,,5," gives [3, 5]. Null or empty
     * text, or text that splits to nothing such as ",", leaves the list null rather than empty.
     */
    public void setFairyIdsText(String value)
    {
        fairieIDs = null;
        if (value != null && !TextUtils.isEmpty(value))
        {
            String[] tp = value.split(",");
            if (tp.length > 0)
            {
                fairieIDs = new ArrayList<String>();
                for (String s : tp)
                {
                    if (!TextUtils.isEmpty(s))
                    {
                        fairieIDs.add(s);
                    }
                }
            }
        }
    }
    
    /**
     * Returns "" instead of throwing for a negative or too-large index, or when no list is set.
     */
    public String getFairyIdAtIndex(int index)
    {
        if (index >= 0)
        {
            if (fairieIDs != null && fairieIDs.size() > index)
            {
                return fairieIDs.get(index);
            }
        }
        return "";
    }
    
    /**
     * Puts a comma after every id, the last one included, so [3, 5] becomes "3,5,";
     * setFairyIdsText reads that back into the same list. A null or empty list gives "".
     */
    public String getFairyIdsText()
    {
        String ret = "";
        if (fairieIDs != null && fairieIDs.size() != 0)
        {
            StringBuffer sb = new StringBuffer();
            for (String s : fairieIDs)
            {
                sb.append(s).append(",");
            }
            ret = sb.toString();
        }
        return ret;
    }
    
    public void setFairyId(String value)
    {
        fairyId = (value == null) ? "" : value;
    }
    
    public String getFairyId()
    {
        return (fairyId == null) ? "" : fairyId;
    }
    
    public void setLevel(int value)
    {
        level = value;
    }

    public int getLevel()
    {
        return level;
    }
    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, and the figure
     * id is then left unchanged.
     */
    public void setFairyFigureID(String value)
    {
        setFairyFigureID(Integer.parseInt(value));
    }
    
    public void setFairyFigureID(int value)
    {
        mFairyFigureID = value;
    }
    
    public int getFairyFigureID()
    {
        return mFairyFigureID;
    }
    
    public String getFairyGroupText()
    {
        return getFairyGroupText(mFairyGroup);
    }
    
    /**
     * Writes the first two entries of each row as "a,b&", so {{1,2},{3,4}} gives "1,2&3,4&"; a row
     * shorter than two throws. A null array gives "".
     */
    public String getFairyGroupText(int[][] group)
    {
        String result = "";
        if (group != null)
        {
            StringBuffer sb = new StringBuffer();
            for (int[] en : group)
            {
                sb.append(en[0]);
                sb.append(",");
                sb.append(en[1]);
                sb.append("&");
            }
            result = sb.toString();
        }
        return result;
    }
    
    /**
     * Same "key,value&" form for a map, in the map's iteration order; for the HashMap built by
     * setFairyGroup(String) that need not match the parsed text.
     */
    public static String getFairyGroupText(Map<String, String> group)
    {
        String result = "";
        if (group != null)
        {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> en : group.entrySet())
            {
                sb.append(en.getKey());
                sb.append(",");
                sb.append(en.getValue());
                sb.append("&");
            }
            result = sb.toString();
        }
        return result;
    }
    
    public int[][] convertMapToArray()
    {
        return convertMapToArray(mFairyGroup);
    }
    
    /**
     * One row per entry, in iteration order; every key and value must be integer text or
     * NumberFormatException is thrown. A null map gives null.
     */
    public static int[][] convertMapToArray(Map<String, String> group)
    {
        int[][] result = null;
        if (group != null)
        {
            result = new int[group.size()][2];
            int c = 0;
            for (Map.Entry<String, String> en : group.entrySet())
            {
                result[c][0] = Integer.parseInt(en.getKey());
                result[c][1] = Integer.parseInt(en.getValue());
                c++;
            }
        }
        return result;
    }
    
    /**
     * Sizes the array by the number of "&" pieces but fills rows from the top with valid pairs
     * only, so skipped pieces leave null rows at the end: "1,2&x&3,4&" gives [[1,2],[3,4],null]. A
     * piece is skipped if it has two characters or fewer or does not split into exactly two parts;
     * empty text gives null.
     */
    public static int[][] convertMapToArray(String allString)
    {
        int[][] result = null;
        if (!TextUtils.isEmpty(allString))
        {
            String[] tp = allString.trim().split("&");
            if (tp != null)
            {
                result = new int[tp.length][];
                int c = 0;
                for (String s : tp)
                {
                    if (s.length() > 2)
                    {
                        String[] t = s.split(",");
                        if (t != null && t.length == 2 && t[0] != null && t[1] != null)
                        {
                            result[c] = new int[2];
                            result[c][0] = Integer.parseInt(t[0]);
                            result[c][1] = Integer.parseInt(t[1]);
                            c++;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    public void setFairyGroup(Map<String, String> value)
    {
        mFairyGroup = value;
    }
    
    /**
     * Parses the same text as convertMapToArray(String) but keeps both sides as strings, so
     * nothing checks that they are numbers until a conversion runs. A repeated key keeps its last
     * value ("1,2&1,5&" gives {1=5}), and the map stays null if no piece is valid.
     */
    public void setFairyGroup(String valueText)
    {
        mFairyGroup = null;
        if (!TextUtils.isEmpty(valueText))
        {
            String[] tp = valueText.trim().split("&");
            if (tp != null)
            {
                for (String s : tp)
                {
                    if (s.length() > 2)
                    {
                        String[] t = s.split(",");
                        if (t != null && t.length == 2 && t[0] != null && t[1] != null)
                        {
                            if (mFairyGroup == null)
                            {
                                mFairyGroup = new HashMap<String, String>();
                            }
                            mFairyGroup.put(t[0], t[1]);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the stored map itself, so changes made to it change this record.
     */
    public Map<String, String> getFairyGroup()
    {
        return mFairyGroup;
    }
    
    public void setContactName(String value)
    {
        contactname = (value == null) ? "" : value;
    }
    
    public String getContactName()
    {
        return (contactname == null) ? "" : contactname;
    }
    
    public void setMobile(String value)
    {
        mobile = (value == null) ? "" : value;
    }
    
    public String getMobile()
    {
        return (mobile == null) ? "" : mobile;
    }
    
    public void setUserPassword(String value)
    {
        userpwd = (value == null) ? "" : value;
    }
    
    public String getUserPassword()
    {
        return (userpwd == null) ? "" : userpwd;
    }
    
    public void setNickName(String value)
    {
        nickName = (value == null) ? "" : value;
    }
    
    public String getNickName()
    {
        return (nickName == null) ? "" : nickName;
    }
    
    public void setAlphaNickNames(String value)
    {
        alphaNickName = (value == null) ? "" : value;
    }
    
    public String getAlphaNickNames()
    {
        return (alphaNickName == null) ? "" : alphaNickName;
    }
}
