/*
 * Request parameters for sending a blessing: BaseParam's fields plus the blessing text, which can
 * be set but not read back.
 */
package com.briterix.dtd.json.microclient;

import com.briterix.dtd.json.BaseParam;

/**
 * 发送祝福的请求参数
 */
public class SendBlessingDataParam extends BaseParam {

	private static final long serialVersionUID = 280536444050124431L;

	private String contentText;

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
}
