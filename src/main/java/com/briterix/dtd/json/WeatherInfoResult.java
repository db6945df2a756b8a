/*
 * Result type that adds a list of WeatherInfoData entries to BaseResult.
 */
package com.briterix.dtd.json;

import java.util.List;

public class WeatherInfoResult extends BaseResult {

	private static final long serialVersionUID = 2622988345347844043L;

	/**
	 * Null until set; the list reference is stored and returned as is, so changes made through it
	 * are visible to every holder.
	 */
	private List<WeatherInfoData> weatherList;

	public List<WeatherInfoData> getWeatherList() {
		return weatherList;
	}

	public void setWeatherList(List<WeatherInfoData> weatherList) {
		this.weatherList = weatherList;
	}
}
