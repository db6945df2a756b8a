package com.briterix.dtd.json;

/**
 * 推送记录对象
 *
 */
public class RecordData {

	/** 序号 */
	private long index;
	
	/** 推送记录ID */
	private String recordId;
	
	/** 推送记录动作ID */
	private String recordActionId;
	
	/** 创建时间 */
	private long createDate;
	
	/** 推送记录内容（JSON形式） */
	private String recordContent;
	
	/** 发送文字 */
	private String sendText;
	
	/** 发送图片 */
	private String sendImage;
	
	/** 推送方用户ID */
	private String fromUserId;
	
	/** 推送方用户名 */
	private String fromUserName;
	
	/** 接收方用户ID */
	private String toUserId;
	
	/** 接收方用户名 */
	private String toUserName;
	
	/** 推送方异次元ID */
	private String fromFairyId;
	
	/** 接收方异次元ID */
	private String toFairyId;
	
	/** 推送方异次元形象ID */
	private String fromFairyFigureId;
	
	/** 接收方异次元形象ID */
	private String toFairyFigureId;
	
	/** 推送方心情文字 */
	private String fromFairyGroupText;
	
	/** 接收方心情文字 */
	private String toFairyGroupText;
	
	/** 记录类型 */
	private String recordType;
	
	/**
	 * 取得序号
	 * @return
	 */
	public long getIndex() {
		// index defaults to 0, so an unset sequence number reads as 0.
		return index;
	}

	/**
	 * 设定序号
	 * @param index
	 */
	public void setIndex(long index) {
		this.index = index;
	}

	/**
	 * 取得推送记录ID
	 * @return
	 */
	public String getRecordId() {
		return recordId;
	}

	/**
	 * 设定推送记录ID
	 * @param recordId
	 */
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * 取得推送记录动作ID
	 * @return
	 */
	public String getRecordActionId() {
		// recordActionId is a String here but an int in MsgRecord, so copying between them needs
		// parsing.
		return recordActionId;
	}

	/**
	 * 设定推送记录动作ID
	 * @param recordActionId
	 */
	public void setRecordActionId(String recordActionId) {
		this.recordActionId = recordActionId;
	}

	/**
	 * 取得推送记录内容（JSON形式）
	 * @return
	 */
	public String getRecordContent() {
		// JSON text held as a plain String. Nothing in this class parses or validates it.
		return recordContent;
	}

	/**
	 * 设定推送记录内容（JSON形式）
	 * @param recordContent
	 */
	public void setRecordContent(String recordContent) {
		this.recordContent = recordContent;
	}

	/**
	 * 取得发送文字
	 * @return
	 */
	public String getSendText() {
		return sendText;
	}

	/**
	 * 设定发送文字
	 * @param sendText
	 */
	public void setSendText(String sendText) {
		this.sendText = sendText;
	}

	/**
	 * 取得发送图片
	 * @return
	 */
	public String getSendImage() {
		// Stored as an unchecked String. Its format is not constrained here.
		return sendImage;
	}

	/**
	 * 设定发送图片
	 * @param sendImage
	 */
	public void setSendImage(String sendImage) {
		this.sendImage = sendImage;
	}

	/**
	 * 取得推送方用户ID
	 * @return
	 */
	public String getFromUserId() {
		return fromUserId;
	}

	/**
	 * 设定推送方用户ID
	 * @param fromUserId
	 */
	public void setFromUserId(String fromUserId) {
		// All setters store values as given, so null and empty strings are accepted.
		this.fromUserId = fromUserId;
	}

	/**
	 * 取得推送方用户名
	 * @return
	 */
	public String getFromUserName() {
		return fromUserName;
	}

	/**
	 * 设定推送方用户名
	 * @param fromUserName
	 */
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	/**
	 * 取得接收方用户ID
	 * @return
	 */
	public String getToUserId() {
		return toUserId;
	}

	/**
	 * 设定接收方用户ID
	 * @param toUserId
	 */
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	/**
	 * 取得接收方用户名
	 * @return
	 */
	public String getToUserName() {
		return toUserName;
	}

	/**
	 * 设定接收方用户名
	 * @param toUserName
	 */
	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	/**
	 * 取得推送方异次元ID
	 * @return
	 */
	public String getFromFairyId() {
		return fromFairyId;
	}

	/**
	 * 设定推送方异次元ID
	 * @param fromFairyId
	 */
	public void setFromFairyId(String fromFairyId) {
		this.fromFairyId = fromFairyId;
	}

	/**
	 * 取得接收方异次元ID
	 * @return
	 */
	public String getToFairyId() {
		return toFairyId;
	}

	/**
	 * 设定接收方异次元ID
	 * @param toFairyId
	 */
	public void setToFairyId(String toFairyId) {
		this.toFairyId = toFairyId;
	}

	/**
	 * 取得推送方异次元形象ID
	 * @return
	 */
	public String getFromFairyFigureId() {
		// The figure IDs are Strings here but ints in FimsMessage. A non-numeric value cannot be
		// carried across.
		return fromFairyFigureId;
	}

	/**
	 * 设定推送方异次元形象ID
	 * @param fromFairyFigureId
	 */
	public void setFromFairyFigureId(String fromFairyFigureId) {
		this.fromFairyFigureId = fromFairyFigureId;
	}

	/**
	 * 取得接收方异次元形象ID
	 * @return
	 */
	public String getToFairyFigureId() {
		return toFairyFigureId;
	}

	/**
	 * 设定接收方异次元形象ID
	 * @param toFairyFigureId
	 */
	public void setToFairyFigureId(String toFairyFigureId) {
		this.toFairyFigureId = toFairyFigureId;
	}

	/**
	 * 取得推送方心情文字
	 * @return
	 */
	public String getFromFairyGroupText() {
		return fromFairyGroupText;
	}

	/**
	 * 设定推送方心情文字
	 * @param fromFairyGroupText
	 */
	public void setFromFairyGroupText(String fromFairyGroupText) {
		this.fromFairyGroupText = fromFairyGroupText;
	}

	/**
	 * 取得接收方心情文字
	 * @return
	 */
	public String getToFairyGroupText() {
		return toFairyGroupText;
	}

	/**
	 * 设定接收方心情文字
	 * @param toFairyGroupText
	 */
	public void setToFairyGroupText(String toFairyGroupText) {
		this.toFairyGroupText = toFairyGroupText;
	}

	/**
	 * 取得记录类型
	 * @return
	 */
	public String getRecordType() {
		return recordType;
	}

	/**
	 * 设定记录类型
	 * @param recordType
	 */
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	/**
	 * 取得创建时间
	 * @return
	 */
	public long getCreateDate() {
		// createDate is a long that defaults to 0, so an unset time reads as 0.
		return createDate;
	}

	/**
	 * 设定创建时间
	 * @param createDate
	 */
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

}
