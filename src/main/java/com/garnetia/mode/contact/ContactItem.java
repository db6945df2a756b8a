/*
 * Serializable holder for one phone contact: name, pinyin name, mobile and previous mobile,
 * contact and row ids, user id and a change flag. Several getters turn null into an empty string,
 * but getMobile can return null.
 */
package com.garnetia.mode.contact;

import java.io.Serializable;

/**
 * 电话联系人信息
 */
public class ContactItem implements Serializable{
	
	/**
	 * Values for flag, marking the contact as unchanged, edited, deleted or added.
	 */
	public static final int FLAG_NORMAL = 0;
	public static final int FLAG_EDITED = 1;
	public static final int FLAG_DELETED = 2;
	public static final int FLAG_ADDED = 3;
	
	private static final long serialVersionUID = -6392612136358457511L;
	
	private long contactid;

	private String name;	
	private String pyName;
	private String mobile;
	private String oldmobile;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly.
	 */
	int flag;
	private int id;
	private String userId;
	
	public String getPyName() {
		return pyName;
	}

	public void setPyName(String pyName) {
		// Null is stored as an empty string, so getPyName returns null only if this setter was
		// never called.
		this.pyName = pyName == null ? "" : pyName;
	}

	/**
	 * @param userid User id，null时存为空串
	 */
	public void setUserId(String userid){
		this.userId = userid == null ? "":userid;
	}
	
	/**
	 * @return 不为null的 User id
	 */
	public String getUserId(){
		return this.userId == null ? "":this.userId;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setContactID(long id){
		this.contactid = id;
	}
	
	public void setMobile(String mobile){
		this.mobile = mobile;
	}
	
	public void setOldMobile(String mobile){
		this.oldmobile = mobile;
	}
	
	public void setFlag(int flag){
		this.flag = flag;
	}
	
	public void setID(int id){
		this.id = id;
	}
	
	/**
	 * 参考 FLAG_* 常量		
	 */
	public int getFlag(){
		return this.flag;
	}
	
	/**
	 * @return 不为null的姓名
	 */
	public String getName(){
		return this.name == null ? "":this.name;
	}
	
	public String getMobile(){
		return this.mobile;
	}
	
	/**
	 * @return 不为null的旧号码
	 */
	public String getOldMobile(){
		return this.oldmobile==null ? "":this.oldmobile;
	}
	
	public long getContactID(){
		return this.contactid;
	}
}
