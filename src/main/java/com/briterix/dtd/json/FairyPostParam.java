/*
 * Request body that posts one DetailFairyData. The FAIRY_DATA key text equals the field name, and
 * FAIRY_DATA_CLASS gives that field's class, so the key can be matched to the type to build.
 */
package com.briterix.dtd.json;

/**
 * 异次元状况更新request对象
 *
 */
public class FairyPostParam extends BaseParam {
	
	/** 使元素可序列化 */
	private static final long serialVersionUID = -9074474610298927448L;

	private DetailFairyData fairyData;
	
	
	/**
	 * 安卓接口调用时用 key=fairyData, value=Class
	 */
	public static final String FAIRY_DATA = "fairyData";
	
	/**
	 * Class. 安卓接口调用时用
	 */
	public static final Class FAIRY_DATA_CLASS = DetailFairyData.class;
	
	/**
	 * 取得异次元状态详细信息，包括位置信息
	 * @return
	 */
	public DetailFairyData getFairyData() {
		return fairyData;
	}

	/**
	 * 设定异次元状态详细信息，包括位置信息
	 * @param fairyData
	 */
	public void setFairyData(DetailFairyData fairyData) {
		this.fairyData = fairyData;
	}
	

}
