/*
 * Read-only reply to the home background check that adds an update flag, an image address and a
 * long update time to BaseResult's code.
 */
package com.briterix.dtd.json.resource;

import com.briterix.dtd.json.BaseResult;

/**
 * 首页背景图检查结果：是否需要更新、图片地址、更新时间
 */
public class OperatePendingImageResult extends BaseResult {

	private static final long serialVersionUID = 4071586453336386965L;

	private boolean isNeedUpdate;
	private String imgUrl;
	private long updateTime;

	public boolean getIsNeedUpdate() {
		return isNeedUpdate;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
