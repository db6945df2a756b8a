/*
 * Static helpers that call the server's /fums endpoints under Config.mUrlTest and hand each reply
 * to an IHttpSendListener. Each request method builds a parameter map, a Gson-serialized JSON
 * body, or both, often filling the user id, password or fairy data from the CUserData singleton.
 * It then calls HttpClientUtils and passes the returned text to receiveResult on the same thread,
 * so the caller waits for the reply. receiveResult parses that text into the caller-given result
 * class and routes it by BaseResult.isSuccess. The class keeps no fields; calls share only the
 * user singleton and this common reply handling.
 */
package com.garnetia.httpx;

import android.text.TextUtils;

import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.http.HttpClientUtils;
import com.garnetia.mode.contact.ContactItem;
import com.garnetia.mode.user.CUserData;
import com.garnetia.util.Config;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.AddedContactData;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.ContactImportParam;
import com.briterix.dtd.json.DeletedContactData;
import com.briterix.dtd.json.DetailFairyData;
import com.briterix.dtd.json.FairyPostParam;
import com.briterix.dtd.json.UpdatedContactData;
import com.briterix.dtd.json.footprint.AddFootprintParam;
import com.briterix.dtd.json.footprint.FootprintData;
import com.briterix.dtd.json.image.ImageUploadResult;
import com.briterix.dtd.json.interaction.ActionVersionData;
import com.briterix.dtd.json.interaction.ChangedActionListParam;
import com.briterix.dtd.json.microclient.SendBlessingDataParam;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpSender {

	/**
	 * Turns raw reply text into exactly one listener call when the listener is non-null. Null or
	 * empty text gives a NullPointerException and text starting with <html> gives an
	 * IllegalArgumentException, both through receiveException. Otherwise Gson parses the text as
	 * classOfT and isSuccess picks receiveSuccessResult or receiveFailResult. The log line runs
	 * even when callback is null.
	 */
	private static <T> void receiveResult(IHttpSendListener callback,
			String result, Class<T> classOfT) {
		Trace.i("http", "receiveResult "+ result);
		
		try
		{
			if (null != callback) {
				if (!TextUtils.isEmpty(result)) {
					// A reply beginning with <html> is not treated as JSON, so it is rejected
					// before Gson sees it.
					if(result.startsWith("<html>")){
						callback
						.receiveException(new IllegalArgumentException(
						"Invalid Json text!"));
						return;
					}
					Gson gson = new Gson();
					BaseResult ob = null;
					try {
						// classOfT must name a BaseResult subtype; otherwise this cast throws
						// ClassCastException, which the catch below passes to receiveException.
						ob = (BaseResult) gson.fromJson(result, classOfT);
						if (ob.isSuccess()) {
							callback.receiveSuccessResult(ob);
						} else {
							callback.receiveFailResult(ob);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						callback.receiveException(e);
					} catch (Exception e) {
						e.printStackTrace();
						callback.receiveException(e);
					}
				} else {
					if (null != callback){
						try
						{
							callback.receiveException(new NullPointerException(
								"the result is null"));
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}						
					}
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	/**
	 * deviceId and mobile go out as form parameters even when null, unlike loginUser, which leaves
	 * null fields out.
	 */
	public static <T> void registeUser(IHttpSendListener callback,
			String deviceId, String mobile, Class<T> classOfT) {
		String url = Config.mUrlTest + "/fums/user/msgreg";
		HashMap<String, String> amap = new HashMap<String, String>();
		amap.put("deviceId", deviceId);
		amap.put("mobile", mobile);
		String result = HttpClientUtils.post(url, amap);
		receiveResult(callback, result, classOfT);
	}

	public static <T> void loginUser(IHttpSendListener callback,
			String deviceId, String mobile, String password,String smi,String spInfo, Class<T> classOfT) {

		String url = Config.mUrlTest + "/fums/user/login";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceId);
		// Optional fields are sent only when non-null; smi goes out under the name imsi and spInfo
		// under msg.
		if(mobile != null)params.put("mobile", mobile);
		if(password != null)params.put("password", password);
		if(smi != null)params.put("imsi", smi);
		if(spInfo != null)params.put("msg", spInfo);
		
		String result = HttpClientUtils.post(url, params);
		receiveResult(callback, result, classOfT);
	}

	/**
	 * Sorts changed contacts by flag into added, updated and deleted lists and sends them as one
	 * JSON body, with the current user's id and password as parameters. A null or empty list
	 * returns without calling the listener, and exceptions here are only printed.
	 */
	public static <T> void uploadContact(IHttpSendListener callback,
			ArrayList<ContactItem> c, Class<T> classOfT) {
		
		if(c == null || c.size() <= 0){
			return;
		}
		
		try {
			ContactImportParam param = new ContactImportParam();
			param.setUserId(CUserData.getSingleUser().getUserID());
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("userId", CUserData.getSingleUser().getUserID());
			pa.put("password", CUserData.getSingleUser().getUserPassword());
			
			List<AddedContactData> addedContacts = new ArrayList<AddedContactData>();
			List<UpdatedContactData> updatedContacts = new ArrayList<UpdatedContactData>();
			List<DeletedContactData> deletedContacts = new ArrayList<DeletedContactData>();
			
			for (ContactItem i : c) {
				// Flags 0 and 3 both land in the added branch; 2 deletes by mobile; 1 sends the
				// old mobile plus the new mobile and name; any other flag is left out. E.g. flags
				// 0, 1, 5 give one added, one updated and nothing for 5.
				switch (i.getFlag()) {
				case 0:
					
				case 3:
					AddedContactData ac = new AddedContactData();
					ac.setMobile(i.getMobile());
					ac.setName(i.getName());
					addedContacts.add(ac);
					break;
				case 2:
					DeletedContactData object = new DeletedContactData();
					object.setMobile(i.getMobile());
					deletedContacts.add(object);
					
					break;
				case 1:
					UpdatedContactData object2 = new UpdatedContactData();
					object2.setMobile(i.getOldMobile());
					object2.setName(i.getName());
					object2.setNewMobile(i.getMobile());
					updatedContacts.add(object2);
					break;
				default:
				   break;
				}
			}
			param.setAddedContacts(addedContacts);
			param.setUpdatedContacts(updatedContacts);
			param.setDeletedContacts(deletedContacts);
			
			Gson gson = new Gson();
			String jsonString = gson.toJson(param);
			
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/rela/import_contacts", jsonString, pa);
			receiveResult(callback, result, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Posts with no body, only the current user's id and password; exceptions are only printed and
	 * the listener is not told.
	 */
	public static <T> void getFairyDataOfContact(IHttpSendListener callback, Class<T> classOfT){
		try {
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("userId", CUserData.getSingleUser().getUserID());
			pa.put("password", CUserData.getSingleUser().getUserPassword());
			
		    
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/fairy/contact_fairies", null, pa);
			receiveResult(callback, result, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Runs only when the current user has an id; otherwise it returns without calling the
	 * listener. The body is the same fairy snapshot uploadFairyData sends, but the parameters
	 * carry the selected fairy id from UserManager instead of the password.
	 */
	public static <T> void getSelectFairyData(IHttpSendListener callback, Class<T> classOfT){
		try{
	    	CUserData u = CUserData.getSingleUser();
			if(!TextUtils.isEmpty(u.getUserID())){
				
				Map<String, String> pa = new HashMap<String, String>();
				pa.put("userId", u.getUserID());
				pa.put("fairyId", UserManager.getInstance().getSelectFairyID());
				
				FairyPostParam a = new  FairyPostParam();
				DetailFairyData d = new DetailFairyData ();
				d.setUserId(u.getUserID());
				a.setFairyData(d);
				
				// d is already attached to a, so these setters still reach the serialized body.
				d.setFairyId(u.getFairyId());
				d.setFigureId(u.getFairyFigureID());
				d.setDresses(u.getFairyGroup());
				d.setLevel(u.getLevel());
				
				Gson gson = new Gson();
				String json = gson.toJson(a);
				
				String result = HttpClientUtils.post(Config.mUrlTest
						+ "/fums/fairy/fairy_query", json, pa);
				receiveResult(callback, result, classOfT);
			}
	    	
	    }catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same body as getSelectFairyData, sent with the user id and password to fairy_post; a missing
	 * user id skips the request and exceptions are only printed.
	 */
	public static <T> void uploadFairyData(IHttpSendListener callback, Class<T> classOfT){
		try{
	    	CUserData u = CUserData.getSingleUser();
			if(!TextUtils.isEmpty(u.getUserID())){
				
				Map<String, String> pa = new HashMap<String, String>();
				pa.put("userId", u.getUserID());
				pa.put("password", u.getUserPassword());
				
				FairyPostParam a = new  FairyPostParam();
				DetailFairyData d = new DetailFairyData ();
				d.setUserId(u.getUserID());
				a.setFairyData(d);
				
				d.setFairyId(u.getFairyId());
				d.setFigureId(u.getFairyFigureID());
				d.setDresses(u.getFairyGroup());
				d.setLevel(u.getLevel());
				
				Gson gson = new Gson();
				String json = gson.toJson(a);
				
				
				String result = HttpClientUtils.post(Config.mUrlTest
						+ "/fums/fairy/fairy_post", json, pa);
				receiveResult(callback, result, classOfT);
			}
	    	
	    }catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty footprint list returns without a callback, and with no user id nothing is
	 * sent either. Only the fairy id goes as a parameter, and exceptions, unlike in the fairy
	 * methods, reach receiveException.
	 */
	public static <T> void uploadSpriteRecord(IHttpSendListener callback,
			List<FootprintData> c, Class<T> classOfT) {
		
		if(c == null || c.size() <= 0){
			return;
		}
		
		
		try {
			CUserData u = CUserData.getSingleUser();
			if(!TextUtils.isEmpty(u.getUserID())){				
				AddFootprintParam param = new AddFootprintParam();
				Map<String, String> pa = new HashMap<String, String>();
				pa.put("fairyId", CUserData.getSingleUser().getFairyId());
				
				param.setFootprints(c);
				
				Gson gson = new Gson();
				String jsonString = gson.toJson(param);
				Trace.i("JOSN", "" + jsonString);
				
				String result = HttpClientUtils.post(Config.mUrlTest
						+ "/fums/api/footprint/add", jsonString, pa);
				receiveResult(callback, result, classOfT);	
			}
		} catch (Exception e) {
			if (null != callback) {
				callback.receiveException(e);
			}
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Posts a null body with no parameter map; the reply goes through receiveResult and a thrown
	 * exception goes to receiveException. requestFigureTable and requestFootTable follow the same
	 * shape for their own endpoints.
	 */
	public static <T>  void requestTableVersion(IHttpSendListener callback, Class<T> classOfT){
		try {
			String jsonString = null;
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/api/system/dataVersion", jsonString);
			receiveResult(callback, result, classOfT);
			} catch (Exception e) {
				if (null != callback) {
					callback.receiveException(e);
				}
				e.printStackTrace();
			}
	}
	
	public static <T> void requestFigureTable(IHttpSendListener callback, Class<T> classOfT){
		try {
			String jsonString = null;
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/api/figure/figureList", jsonString);
			receiveResult(callback, result, classOfT);
			} catch (Exception e) {
				if (null != callback) {
					callback.receiveException(e);
				}
				e.printStackTrace();
			}
	}
	
	
	public static <T> void requestFootTable(IHttpSendListener callback, Class<T> classOfT){
		try {
			String jsonString = null;
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/api/record/recordTypeList", jsonString);
			receiveResult(callback, result, classOfT);
			} catch (Exception e) {
				if (null != callback) {
					callback.receiveException(e);
				}
				e.printStackTrace();
			}
	}
	
	/**
	 * Sends each action code with its version string converted by StrUtil.toLong; a null list
	 * still sends the request, with an empty actionVersionList.
	 */
	public static <T> void requestActionTable(IHttpSendListener callback,List<CActionData> c, Class<T> classOfT){
		try {
			
			ChangedActionListParam param= new ChangedActionListParam();
			
			ArrayList<ActionVersionData> av = new ArrayList<ActionVersionData>();
			if (c != null){
				for(CActionData i: c){
					ActionVersionData a = new ActionVersionData();
					a.setActionCode(i.getmCode());
					a.setVersion(StrUtil.toLong(i.getmVersion()));
					av.add(a);
				}
			}
			param.setActionVersionList(av);
			Gson gson = new Gson();
			String jsonString = gson.toJson(param);
			
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/api/action/actionList", jsonString);
			receiveResult(callback, result, classOfT);
			} catch (Exception e) {
				if (null != callback) {
					callback.receiveException(e);
				}
				e.printStackTrace();
			}
	}
	
	/**
	 * Sends only the area parameter with a null body; exceptions reach the listener.
	 */
	public static <T> void getWeather(IHttpSendListener callback,  Class<T> classOfT,String area){
		try{
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("area", area);
			String json = null;
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/weather/weatherinfo", json, pa);
			receiveResult(callback, result, classOfT);		
		}catch(Exception e){
			e.printStackTrace();
			if(callback != null){
				callback.receiveException(e);
			}
		}
	    
	}
	
	
	
	/**
	 * The caller supplies the whole JSON body; no parameter map is sent.
	 */
	public static <T> void getResourceList(IHttpSendListener callback,  Class<T> classOfT, String jonstring) {
		
		try{
		String result = HttpClientUtils.post(Config.mUrlTest
				+ "/fums/api/figure/figureResources",jonstring, null);
		receiveResult(callback, result, classOfT);
		  }catch(Exception e){
				e.printStackTrace();
				if(callback != null){
					callback.receiveException(e);
				}
			}
	}
	
	
	
	
	/**
	 * Runs only with a non-empty user id and sends just that id; otherwise it returns without a
	 * callback.
	 */
	public static <T> void xmppRelationVerify(IHttpSendListener callback,  Class<T> classOfT){
		try{
			CUserData u = CUserData.getSingleUser();
			if(!TextUtils.isEmpty(u.getUserID())){
				
				Map<String, String> pa = new HashMap<String, String>();
				pa.put("userId", u.getUserID());
				String json = null;
				
				
				String result = HttpClientUtils.post(Config.mUrlTest
						+ "/fums/rela/relation_verify",json, pa);
				receiveResult(callback, result, classOfT);
				
			}
			    
		}catch(Exception e){
			e.printStackTrace();
			if(callback != null){
				callback.receiveException(e);
			}
		}
	    
	}
	
	
	/**
	 * type, limit and offset go out as decimal strings; e.g. limit 20 and offset 40 become "20"
	 * and "40".
	 */
	public static <T> void RequestDownGoodWord(IHttpSendListener callback,  Class<T> classOfT,int limit,int offset,int festival,int type){
		try{
			
		
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("type", ""+type);
			pa.put("limit",""+ limit);
			pa.put("offset", ""+offset);
			String json = null;
		
			
			
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/api/greetings/getGreetings",json, pa);
			receiveResult(callback, result, classOfT);
				
			
			    
		}catch(Exception e){
			e.printStackTrace();
			if(callback != null){
				callback.receiveException(e);
			}
		}
	    
	}
		
	/**
	 * Wraps the single file in a list and delegates to the list overload.
	 */
	public static <T> void upLoadSharePic(IHttpSendListener callback, 
			File file) {
		ArrayList <File> ls = new ArrayList<File> ();
		ls.add(file);
		upLoadSharePic(callback, ls);
	}
	
	
	/**
	 * Uploads through postFileByHttpClient with the user id as a form field and the file under the
	 * key image. The reply is always parsed as ImageUploadResult.
	 */
	public static <T> void upLoadSharePic(IHttpSendListener callback, 
			List<File> fileList) {
		try{
			CUserData u = CUserData.getSingleUser();
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("userId", u.getUserID());
			
			Map<String, File> files = new HashMap<String, File>();
			for(File f: fileList){
				files.put("image", f);
			}
			String result = HttpClientUtils.postFileByHttpClient(Config.mUrlTest
					+ "/fums/api/image/upload", pa, files);
			    receiveResult(callback, result, ImageUploadResult.class);
			
		}catch(Exception e){
			e.printStackTrace();
			if(callback != null){
				callback.receiveException(e);
			}
		}
	}
	/**
	 * Wraps the text in a SendBlessingDataParam, posts it as JSON with no parameter map and
	 * reports exceptions to the listener.
	 */
	public static <T> void RequestBlessKey(IHttpSendListener callback,  Class<T> classOfT,String text){
		try{
			SendBlessingDataParam s = new SendBlessingDataParam();
			s.setContentText(text);
			Gson gson = new Gson();
			String json = gson.toJson(s);
			String result = HttpClientUtils.post(Config.mUrlTest
					+ "/fums/api/micro/sendBlessingData", json,null);
			receiveResult(callback,result,classOfT);
			} catch (Exception e) {
						e.printStackTrace();
						if (callback != null)
							callback.receiveException(e);
				}
		
	    
	}
}
