/*
 * One day of weather in which every value arrives as a String, including the numeric condition
 * code and both temperatures. Callers must parse these themselves and cope with text that is
 * missing or not a number.
 */
package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 一天的天气：星期、天气代码（数字文本）、天气描述、最低/最高气温
 */
public class WeatherInfoData implements Serializable {

	private static final long serialVersionUID = -8897339847524126535L;

	private String dayOfWeek;
	private String conditionCode;
	private String condition;
	private String low;
	private String high;

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public String getConditionCode() {
		return conditionCode;
	}

	public String getCondition() {
		return condition;
	}

	public String getLow() {
		return low;
	}

	public String getHigh() {
		return high;
	}
}
