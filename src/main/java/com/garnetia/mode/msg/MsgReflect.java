/*
 * Converts between footprint messages and their typed bodies. A FootprintData, or its JSON,
 * becomes a MsgHead by copying the header fields and parsing the content string with
 * getStringToMsgObject, which chooses MsgRecord or MsgLetterShare by footprint type. toHashMap
 * flattens the top-level keys of a JSON object into strings. getObjectToString serializes a body
 * only for record types.
 */
package com.garnetia.mode.msg;

import android.text.TextUtils;

import com.garnetia.util.Trace;
import com.briterix.dtd.json.MsgBasicExt;
import com.briterix.dtd.json.MsgHead;
import com.briterix.dtd.json.MsgLetterShare;
import com.briterix.dtd.json.MsgRecord;
import com.briterix.dtd.json.footprint.FootprintData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * message映射到某一类中。
 * 
 * @see #toMsgHead(String)
 * @see #toHashMap(String)
 * @see #getObjectToString(Object, int)
 * @see #getStringToMsgObject(String, int)
 */
public class MsgReflect {

	public static MsgHead toMsgHead(FootprintData fpd) {
		if (fpd != null) {
			MsgHead mh = new MsgHead();
			mh.setFootprintId(fpd.getFootprintId());
			mh.setFootprinttype(fpd.getFootprintType());
			mh.setFromFairyId(fpd.getFromFairyId());
			mh.setFromFigureCode(fpd.getFromFigureCode());
			mh.setFromUserId(fpd.getFromUserId());
			mh.setId(fpd.getId());
			mh.setToUserMap(fpd.getToUserMap());

			MsgBasicExt mroot = MsgReflect.getStringToMsgObject(fpd.getContent(), fpd.getFootprintType());
			mh.setExtObj(mroot);

			return mh;
		}
		return null;
	}

	public static MsgHead toMsgHead(String jsfoot) {
		try {
			// Malformed JSON is logged and yields null. A null or empty string makes Gson return
			// null, which toMsgHead(FootprintData) also turns into null.
			FootprintData msg = new Gson().fromJson(jsfoot, FootprintData.class);
			return MsgReflect.toMsgHead(msg);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HashMap<String, String> toHashMap(String jsr) {
		if (TextUtils.isEmpty(jsr)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsr);
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			String value;
			HashMap<String, String> valueMap = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				key = (String) keyIter.next();
				// getString turns values that are not strings into text, so numbers become digits
				// and nested objects become JSON text.
				value = (String) jsonObject.getString(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
			Trace.i("LEN", "getMap error = " + e);
			Trace.i("LEN", "getMap jsr = " + jsr);
		}
		return null;
	}

	/**
	 * @param obj
	 *            消息内容对象
	 * @param type
	 *            足迹类型
	 */
	public static String getObjectToString(Object obj, int type) {
		String applyStr = null;
		// Only types 0 to 3, 10 and 11 are serialized, always as MsgRecord; any other type returns
		// null.
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 10:
		case 11:
			applyStr = new Gson().toJson(obj, MsgRecord.class);
			break;
		default:
			break;
		}
		return applyStr;
	}

	/**
	 * @param str
	 *            ：msg 的content
	 * @param type
	 *            :足迹类型
	 * @return msg的extObj
	 */
	public static MsgBasicExt getStringToMsgObject(String str, int type) {
		MsgBasicExt obj = null;
		// Example: type 12 or 13 is parsed as MsgLetterShare, type 2 as MsgRecord, and type 5
		// returns null.
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 10:
		case 11:
			obj = new Gson().fromJson(str, MsgRecord.class);
			break;
		case 12:
		case 13:
			obj = new Gson().fromJson(str, MsgLetterShare.class);
			break;
		default:
			break;
		}
		return obj;
	}

}
