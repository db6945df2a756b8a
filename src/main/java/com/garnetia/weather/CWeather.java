package com.garnetia.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.briterix.dtd.json.WeatherInfoResult;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.service.CMainService;

import java.util.List;
import java.util.Locale;

/**
 * Finds the city the phone is in and asks the server for its forecast. The result goes to the
 * listener given by setSendListener (HttpSender.getWeather calls it).
 * getNeighboringCellInfo is gone from the SDK, so CellInfoManager and WifiInfoManager, which only
 * gather tower data for a network locator, cannot name a city; the city comes from the system's
 * location and Geocoder instead.
 */
public class CWeather {

	private IHttpSendListener mListener;

	public void setSendListener(IHttpSendListener listener) {
		mListener = listener;
	}

	// 异步获取天气：先取最新的已知位置，没有就请求一次网络定位，定位到后再查城市
	public void getWeather() {
		try {
			LocationManager lm = (LocationManager) CMainService.getInstance().appContext
					.getSystemService(Context.LOCATION_SERVICE);
			Location loc = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (loc == null || l.getTime() > loc.getTime())) {
					loc = l;
				}
			}
			if (loc != null) {
				sendByLocation(loc);
			} else {
				lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
					public void onLocationChanged(Location l) { sendByLocation(l); }
					public void onStatusChanged(String provider, int status, Bundle extras) {}
					public void onProviderEnabled(String provider) {}
					public void onProviderDisabled(String provider) {}
				}, Looper.getMainLooper());
			}
		} catch (Exception e) {
			// 没有定位权限或网络定位不可用：本次不取，等下一次轮询
			e.printStackTrace();
		}
	}

	// 在后台线程里把位置换成城市名，查到地区码才请求天气
	private void sendByLocation(final Location loc) {
		new Thread() {
			public void run() {
				try {
					List<Address> list = new Geocoder(CMainService.getInstance().appContext, Locale.CHINA)
							.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
					if (list == null || list.isEmpty()) {
						return;
					}
					Address a = list.get(0);
					for (String city : new String[] { a.getLocality(), a.getSubAdminArea(), a.getAdminArea() }) {
						// 空名字会匹配表里的第一行，所以要跳过
						String code = TextUtils.isEmpty(city) ? "" : CAreaCode.getCodeByCityname(city);
						if (code.length() > 0) {
							HttpSender.getWeather(mListener, WeatherInfoResult.class, code);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
