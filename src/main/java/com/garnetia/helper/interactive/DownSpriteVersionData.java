/*
 * Records a figure code, an action code, that action's current and last versions, and a type flag,
 * as a Serializable bean. The two version setters call equals on their argument, so passing null
 * throws NullPointerException. Passing "null" keeps the previous value, which starts as "".
 */
package com.garnetia.helper.interactive;

import java.io.Serializable;

public class DownSpriteVersionData implements Serializable {
	private static final long serialVersionUID = -2766709909115379607L;

	private int id;
	private int figurecode;//模型的code//11本地表情
	private int actioncode;//行为的code
	private String actionversion = "";//版本
	private String actionlastversion = "";//上一个版本的dongzuoCode
	/**
	 * The setter stores any int; the 0/1 meaning is not checked here.
	 */
	private int actioncodetype = 0;//行为code的类型(0是行为，1是表情)
	
	/**
	 * Static accessor that only returns the fixed serialization id; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getActioncodetype() {
		return actioncodetype;
	}
	public void setActioncodetype(int actioncodetype) {
		this.actioncodetype = actioncodetype;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFigurecode() {
		return figurecode;
	}
	public void setFigurecode(int figurecode) {
		this.figurecode = figurecode;
	}
	public int getActioncode() {
		return actioncode;
	}
	public void setActioncode(int actioncode) {
		this.actioncode = actioncode;
	}
	public String getActionversion() {
		return actionversion;
	}
	public void setActionversion(String actionversion) {
		if(!actionversion.equals("null"))
			this.actionversion = actionversion;
	}
	public String getActionlastversion() {
		return actionlastversion;
	}
	public void setActionlastversion(String actionlastversion) {
		if(!actionlastversion.equals("null"))
		this.actionlastversion = actionlastversion;
	}
	
}
