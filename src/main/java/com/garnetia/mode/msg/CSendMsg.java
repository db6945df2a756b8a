/*
 * Builds an outgoing message. The constructor creates a FootprintData with a fresh id. Each
 * sendMsg or sendMsgShare overload resolves recipients, fills sender and recipient fields, sets
 * the footprint type and stores the Gson-serialized record or letter-share body as the footprint
 * content. The overloads only prepare data, which is read back through getSmackMsg along with
 * getDestServer and getToCenter. Calling a second builder on the same instance overwrites the type
 * and content but keeps the same footprint id.
 */
package com.garnetia.mode.msg;

import android.text.TextUtils;

import com.garnetia.helper.db.UserManager;
import com.garnetia.mode.user.CUserData;
import com.garnetia.service.CSmackService;
import com.garnetia.util.UUIDGenerator;
import com.briterix.dtd.json.MsgBasicExt;
import com.briterix.dtd.json.MsgLetterShare;
import com.briterix.dtd.json.MsgRecord;
import com.briterix.dtd.json.footprint.FootprintData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 构建发送信息的dto
 */
public class CSendMsg {
	/**
	 * Both defaults are read from static fields when the object is constructed, so later changes
	 * to those fields do not affect this instance.
	 */
	private String toCenter = CUserData.imCenter;//发送数据中心
	private String destServer = "@" + CSmackService.mServerName;
	
	private FootprintData smackmsg;


	public CSendMsg() {
		synchronized (this) {
			smackmsg = new FootprintData();
			smackmsg.setFootprintId(UUIDGenerator.getInstance().generateUUID());
		}
	}

	public synchronized void sendMsg(CUserData toUser, String sendtext, int recordType, int arecordActionId) {
		List<CUserData> list = new ArrayList<CUserData>();
		list.add(toUser);
		sendMsgList(list,sendtext,recordType,arecordActionId);
	}
	
	public synchronized void sendMsg(String toUserid, String sendtext, int recordType,int arecordActionId) {
		// Recipients unknown to UserManager are skipped; for a single id this means nothing is
		// built and no exception is thrown.
		CUserData cu = UserManager.getInstance().getUser(toUserid);
		if (cu != null) {
			List<CUserData> list = new ArrayList<CUserData>();
			list.add(cu);
			sendMsgList(list,sendtext,recordType,arecordActionId);
		}
	}

	public synchronized void sendMsg(List<String> toUseridList, String sendtext, int recordType,int arecordActionId) {
		List<CUserData> list = new ArrayList<CUserData>();
		// Unknown ids are dropped; if none resolve, the empty list makes sendMsgList throw
		// IllegalArgumentException.
		for (String userid : toUseridList) {
			CUserData cu = UserManager.getInstance().getUser(userid);
			if(cu != null ){
				list.add(cu);
			}
		}
		sendMsgList(list,sendtext,recordType,arecordActionId);
	}
	
	private synchronized void sendMsgList(List<CUserData> toUseridList, String sendtext, int recordType,
			int arecordActionId) {
		// A null or empty recipient list is rejected before any footprint field is changed.
		if (toUseridList == null || toUseridList.size() == 0) {
			throw new IllegalArgumentException("the param to user's ids can't is null.");
		}
		// Plain records carry sender and recipient dress data, meaning group text and figure
		// codes, which share messages leave out.
		MsgRecord msgrd = new MsgRecord();
		setFromUser(CUserData.getSingleUser(), msgrd);
		setFromUserDress(CUserData.getSingleUser(), msgrd);
		setToUser(toUseridList, msgrd);
		setToUserDress(toUseridList, msgrd);
		msgrd.setSendText(sendtext);
		msgrd.setRecordActionID(arecordActionId);
		smackmsg.setFootprintType(recordType);
		
		String js = new Gson().toJson(msgrd);
		smackmsg.setContent(js);
		
	}
	
	/**
	 * 
	 * @param toUser 接收人，必填
	 * @param url 图片地址，http://203.0.113.5:8099/aa/a.png 或 /aa/a.png
	 * @param sendtext 发送的文字
	 * @param recordType 足迹类型
	 */
	public synchronized void sendMsgShare(CUserData toUser, String url, String sendtext, int recordType) {
		List<CUserData> list = new ArrayList<CUserData>();
		list.add(toUser);
		sendMsgShareList(list,url,sendtext,recordType);
	}

	public synchronized void sendMsgShare(String toUserid, String urlroot, String sendtext, int recordType) {
		CUserData cu = UserManager.getInstance().getUser(toUserid);
		if (cu != null) {
			List<CUserData> list = new ArrayList<CUserData>();
			list.add(cu);
			sendMsgShareList(list,urlroot,sendtext,recordType);
		}
	}

	public synchronized void sendMsgShare(List<String> toUseridList, String urlroot, String sendtext, int recordType) {
		List<CUserData> list = new ArrayList<CUserData>();
		for (String userid : toUseridList) {
			CUserData cu = UserManager.getInstance().getUser(userid);
			if(cu != null ){
				list.add(cu);
			}
		}
		sendMsgShareList(list, urlroot, sendtext, recordType);
	}

	private synchronized void sendMsgShareList(List<CUserData> toUseridList, String url, String sendtext,
			int recordType) {
		if (toUseridList == null || toUseridList.size() == 0) {
			throw new IllegalArgumentException("the param to user's ids can't is null.");
		}
		// TextUtils.isEmpty rejects both a null url and an empty one.
		if(TextUtils.isEmpty(url)){
			throw new IllegalArgumentException("the param url can't is null.");
		}
		MsgLetterShare msgrd = new MsgLetterShare();
		setFromUser(CUserData.getSingleUser(), msgrd);
		setToUser(toUseridList, msgrd);
		// Relative paths get a leading slash, so "aa/a.png" becomes "/aa/a.png". Paths that
		// already start with a slash or backslash, and http: addresses, are kept as they are.
		if(!(url.startsWith("\\")||url.startsWith("/") ||url.startsWith("http:")) ){
			url = "/" + url;
		}
		msgrd.setPicUrl(url);
		// The picture name is the text after the last slash, for example "a.png" from "/aa/a.png".
		// A url whose only slash is at index zero, such as "/a.png", gets no picture name.
		int pos = url.lastIndexOf("/");
		if(pos>0){
			String filename = url.substring(pos+1);
			msgrd.setPicName(filename);
		}
		msgrd.setSendText(sendtext);
		smackmsg.setFootprintType(recordType);
		
		String js = new Gson().toJson(msgrd);
		smackmsg.setContent(js);
	}
	
	/**
	 * The sender ids and figure code go on the footprint, while the display name goes in the body:
	 * the nickname first, then the contact name, and otherwise an empty string.
	 */
	private void setFromUser(CUserData fromUser,MsgBasicExt msgrd){
		smackmsg.setFromFairyId(fromUser.getFairyId());
		smackmsg.setFromUserId(fromUser.getUserID());
		smackmsg.setFromFigureCode(fromUser.getFairyFigureID());
		if(!TextUtils.isEmpty(fromUser.getNickName())){
			msgrd.setFromUserName(fromUser.getNickName());
		}else if(!TextUtils.isEmpty(fromUser.getContactName())){
			msgrd.setFromUserName(fromUser.getContactName());
		}else{
			msgrd.setFromUserName("");
		}
	}
	private void setFromUserDress(CUserData fromUser,MsgRecord msgrd){
		msgrd.setFromFairyGroupText(fromUser.getFairyGroupText());
	}
	private void setToUser(List<CUserData> toUser,MsgBasicExt msgrd){
		// Both maps are keyed by user id, so a recipient listed twice appears once, with the later
		// entry winning.
		Map<String, String> touserMap = new HashMap<String, String>();
		Map<String, String> toUserNameMap = new HashMap<String, String>();
		for(CUserData cu : toUser){
			touserMap.put(cu.getUserID(), cu.getFairyId());
			String toName = cu.getNickName();
			if(TextUtils.isEmpty(toName)){
				if(!TextUtils.isEmpty(cu.getContactName())){
					toName = cu.getContactName();
				}else{
					toName = "";
				}
			}
			toUserNameMap.put(cu.getUserID(), toName);
		}
		smackmsg.setToUserMap(touserMap);
		msgrd.setToUserNameMap(toUserNameMap);
	}
	private void setToUserDress(List<CUserData> toUser,MsgRecord msgrd){
		Map<String, String> toUserFigureMap = new HashMap<String, String>();
		Map<String, String> toFairyGroupTextMap = new HashMap<String, String>();
		for(CUserData cu : toUser){
			toUserFigureMap.put(cu.getUserID(), "" + cu.getFairyFigureID());
			toFairyGroupTextMap.put(cu.getUserID(), cu.getFairyGroupText());
		}
		msgrd.setToFairyGroupTextMap(toFairyGroupTextMap);
		msgrd.setToUserFigureMap(toUserFigureMap);		
	}
	
	/**
	 * After this replacement, later builder calls fill the new object instead of the one made in
	 * the constructor.
	 */
	public void setSmackMsg(FootprintData asmackmsg) {
		this.smackmsg = asmackmsg;
	}

	public FootprintData getSmackMsg() {
		return smackmsg;
	}

	public String getDestServer() {
		return destServer;
	}

	public void setDestServer(String adestServer) {
		this.destServer = adestServer;
	}

	/**
	 * 数据中心
	 */
	public String getToCenter() {
		return toCenter;
	}

	public void setToCenter(String aToCenter) {
		this.toCenter = aToCenter;
	}
}
