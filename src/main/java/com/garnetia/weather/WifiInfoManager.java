package com.garnetia.weather;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders WifiManager scan results as JSON objects with the keys mac_address, signal_strength,
 * ssid and age.
 */
public class WifiInfoManager {

	private WifiManager wifi;

	public WifiInfoManager(Context context) {
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	
	/**
	 * Returns an array of all values found in the ScanResult. If wifi is not enabled, returns an empty array.
	 */
	public List<ScanResult> dump() {
		if (!wifi.isWifiEnabled()) {
			// This list is immutable, so callers must not add to it.
			return Collections.emptyList();
		}
		return wifi.getScanResults();
	}
	
	
	/**
	 * convenience method to see if the wifi is enabled
	 */
	public boolean isWifiEnabled() {
		return wifi.isWifiEnabled();
	}
	
	/**
	 * Give acess to the wifiManager instance.
	 */
	public WifiManager wifiManager(){
		return wifi;
	}
	
	

	/**
	 * Returns an array of json wifi objects.
	 * 
	 * @return JSONArray or null
	 */
	public JSONArray wifi_towers(){
		// Unlike cell_towers, any exception discards the partial results and returns null.
		JSONArray array = null;
		try {
			array = new JSONArray();
			Iterator<ScanResult> iter = dump().iterator();
			JSONObject tempJsonObject;
			while (iter.hasNext()) {
				tempJsonObject = toJson(iter.next());
				if (tempJsonObject != null){
					array.put(tempJsonObject);
				}
			}
		} catch (Exception e) {
			array = null;
		}

			return array;
	}

	/**
	 * Returns the WifiTower as a json object with all info populated.
	 * 
	 * @return new JSONObject object
	 */
	public JSONObject toJson(ScanResult scanResult) {
			
			// Always returns a non-null object, with age fixed at 0. A failing put leaves the keys
			// added before it.
			JSONObject wifiTower = new JSONObject();
			try {
				wifiTower.put("mac_address", scanResult.BSSID);
				wifiTower.put("signal_strength", scanResult.level);
				wifiTower.put("ssid", scanResult.SSID);
				wifiTower.put("age", 0);
			} catch (Exception e) {
			}
			
			return wifiTower;
	}
	
}
