/*
 * Carries one figure's key, name, code, sign, save type and path, download result, and current and
 * previous version as a Serializable bean. String setters skip the literal text "null", so a field
 * that starts as "" stays "" instead of holding that text. A Java null is still stored.
 */
package com.garnetia.helper.interactive;

import java.io.Serializable;

public class CFigureData implements Serializable {
	private static final long serialVersionUID = -7294076937103899407L;
	
	private String PrimaryKey;			//模型的主键
	private String Name;				//模型的名称
	private int Code;					//模型的code
	private String Sign;				//模型的标示
	private int Savetype = 0;				//模型的保存类型
	/**
	 * Savepath, LastVersion and Version start as "", so their getters return "" rather than null
	 * unless a null is set explicitly.
	 */
	private String Savepath = "";			//模型的保存路径
	private int  DownResult = 0;			//是否下载成功
	private String LastVersion="";
	private String Version = "";
	
	public String getPrimaryKey() {
		return PrimaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		if(!"null".equals(primaryKey))
			PrimaryKey = primaryKey;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		if(!"null".equals(name))
			Name = name;
	}
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public String getSign() {
		return Sign;
	}
	public void setSign(String sign) {
		if(!"null".equals(sign))
			Sign = sign;
	}
	public int getSavetype() {
		return Savetype;
	}
	public void setSavetype(int savetype) {
		Savetype = savetype;
	}
	public String getSavepath() {
		return Savepath;
	}
	public void setSavepath(String savepath) {
		if(!"null".equals(savepath))
			Savepath = savepath;
	}
	public int getDownResult() {
		return DownResult;
	}
	/**
	 * The argument is stored in DownResult even though the parameter is named saveResult. Any int
	 * is accepted.
	 */
	public void setDownResult(int saveResult) {
		DownResult = saveResult;
	}
	public String getLastVersion() {
		return LastVersion;
	}
	public void setLastVersion(String lastVersion) {
		if(!"null".equals(lastVersion))
			LastVersion = lastVersion;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		if(!"null".equals(version))
			Version = version;
	}
}
