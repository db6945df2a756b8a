/*
 * Feedback result that can carry a single FeedBackData, a list of them, or both. The two fields
 * are independent, so setting one leaves the other as it was. Both start as null, and the list is
 * kept by reference.
 */
package com.briterix.dtd.json;

import java.util.List;

/**
 * 意见或反馈结果对象
 *
 */
public class FeedbackResult extends BaseResult {

	/** 使元素可序列化 */
	private static final long serialVersionUID = -6678052359542242758L;
	
	/**
	 * 反馈信息
	 */
	private FeedBackData feedback;
	
	/** 反馈信息一览 */
	private List<FeedBackData> feedbackList;

	/**
	 * 取得意见与反馈信息
	 * @return
	 */
	public FeedBackData getFeedback() {
		return feedback;
	}

	/**
	 * 设定意见与反馈信息
	 * @param feedback
	 */
	public void setFeedback(FeedBackData feedback) {
		this.feedback = feedback;
	}

	/**
	 * 取得反馈信息一览
	 * @return
	 */
	public List<FeedBackData> getFeedbackList() {
		return feedbackList;
	}

	/**
	 * 设定反馈信息一览
	 * @param feedbackList
	 */
	public void setFeedbackList(List<FeedBackData> feedbackList) {
		this.feedbackList = feedbackList;
	}

}
