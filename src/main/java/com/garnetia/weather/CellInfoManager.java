package com.garnetia.weather;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads cell tower data from TelephonyManager and renders it as JSON objects. The keys are
 * cell_id, location_area_code, mobile_country_code, mobile_network_code, age and signal_strength.
 */
public class CellInfoManager {

	private TelephonyManager telManager;
	private boolean isGsm;
	private boolean isCdma;
	private int mcc;
	private int mnc;

	public CellInfoManager(Context context) {
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator string is MCC followed by MNC, so "31026" gives mcc 310 and mnc 26. Leading
		// zeros are lost, so "001" becomes 1. A short, null or non-numeric string is swallowed,
		// and the codes then keep 0.
		String temp = telManager.getNetworkOperator();
		try {
			mcc = Integer.parseInt(temp.substring(0, 3));
			mnc = Integer.parseInt(temp.substring(3, temp.length()));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns mobile tower information
	 */
	public List<NeighboringCellInfo> dump() {
		List<NeighboringCellInfo> tempLisCellInfos = telManager.getNeighboringCellInfo();
		return tempLisCellInfos;
	}

	/**
	 * Returns an array of json mobile tower information.
	 * 
	 * @return JSONArray
	 */
	public JSONArray cell_towers() {
		// Neighbouring cells are added first and the serving cell last. Any exception stops
		// collection early. The array is never null and keeps whatever was added before the
		// failure. Without a neighbour list (null) only the serving cell is added.
		JSONArray tempJSONArray = new JSONArray();
		try {
			List<NeighboringCellInfo> neighbours = dump();
			Iterator<NeighboringCellInfo> iter = neighbours != null ? neighbours.iterator() : null;
			JSONObject tempJsonObject;
			while (iter != null && iter.hasNext()) {
				tempJsonObject = toJson(iter.next());
				// toJson always returns an object, so this check always passes. An entry may still
				// be partial or empty.
				if (tempJsonObject != null) {
					tempJSONArray.put(tempJsonObject);
				}
			}
			// current location
			tempJsonObject = toJson(telManager.getCellLocation());
			if (tempJsonObject != null) {
				tempJSONArray.put(tempJsonObject);
			}
		} catch (Exception e) {
		}

		return tempJSONArray;
	}

	/**
	 * Returns the mobile tower as a json with all info populated.
	 * 
	 * @return new JSONObject object
	 */
	public JSONObject toJson(NeighboringCellInfo cellInfo) {
		JSONObject tempJsonObject = new JSONObject();
		
		try {
			tempJsonObject.put("cell_id", cellInfo.getCid());
			// The LAC is read in its own try, so a missing getLac only drops location_area_code.
			// getDeclaredMethod sees only methods declared on NeighboringCellInfo itself.
			try {
			Method m = NeighboringCellInfo.class.getDeclaredMethod("getLac");
			tempJsonObject.put("location_area_code", m.invoke(cellInfo));
			} catch (Exception e) {
			}
			tempJsonObject.put("mobile_country_code", mcc);
			tempJsonObject.put("mobile_network_code", mnc);
			// age is always 0.
			tempJsonObject.put("age", 0);
			tempJsonObject.put("signal_strength", cellInfo.getRssi());
		} catch (Exception e) {
		}
		return tempJsonObject;
	}
	
	/**
	 * Returns the mobile tower as a json with all info populated.
	 * 
	 * @return new JSONObject object
	 **/
	public JSONObject toJson(CellLocation cellLocation) {
		JSONObject tempJsonObject = new JSONObject();
		try {
			// These three keys are written first, so a null or unreadable location still yields an
			// object with them.
			tempJsonObject.put("mobile_country_code", mcc);
			tempJsonObject.put("mobile_network_code", mnc);
			tempJsonObject.put("age", 0);
			if (cellLocation != null){
				// current location
				if (cellLocation instanceof GsmCellLocation){
					GsmCellLocation tempCellLocation = (GsmCellLocation) cellLocation;
					
					tempJsonObject.put("cell_id", tempCellLocation.getCid());
					tempJsonObject.put("location_area_code", tempCellLocation.getLac());
				}else {
					 // The only other kind is a CDMA location: its base station is the cell and its
					 // network the area.
					 CdmaCellLocation tempCellLocation = (CdmaCellLocation) cellLocation;
					 tempJsonObject.put("cell_id", tempCellLocation.getBaseStationId());
					 tempJsonObject.put("location_area_code", tempCellLocation.getNetworkId());
				}
			}
		} catch (Exception e) {
		}

		return tempJsonObject;
	}

	
	/**
	 * This is a non-static inner class, so creating one needs an enclosing CellInfoManager. Its
	 * country and network codes are Strings, unlike the int mcc and mnc.
	 */
	public class CellIDInfo
	{
	    public int cellId; //the cell id
        public int locationAreaCode; //Location area code
        public String mobileCountryCode; //Mobile Country Code
        public String mobileNetworkCode; //Mobile network Code
        public String radioType;
	}
}
