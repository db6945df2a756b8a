/*
 * Keeps one Tencent Weibo CShare.Platform alive, built with the "/qq" path and its RMS keys;
 * onDestroy clears it so the next getInstance builds a fresh one.
 */
package com.garnetia.share.qq;

import com.garnetia.localInteract.Const;
import com.garnetia.share.CShare;
import com.garnetia.share.CShareListen;

/**
 * 腾讯微博：Config.mUrlTest + "/qq"，RMS 键 400-407（uid 存为 OPEN_ID）。
 */
public class CQQShare extends CShare.Platform
{
	private static CQQShare cQQShare = null;

	private CQQShare(CShareListen listen)
	{
		super(listen, "/qq", Const.RMS_SAVE_QQ_WEIBO, Const.RMS_SAVE_QQ_TOKEN,
				Const.RMS_SAVE_QQ_EXPIRES_IN, Const.RMS_SAVE_QQ_NAME,
				Const.RMS_SAVE_QQ_ATTENTION, Const.RMS_SAVE_QQ_OPEN_ID);
	}

	public static CQQShare getInstance(CShareListen listen)
	{
		// The listener is used only when the instance is first created; later calls keep the first
		// listener.
		if(cQQShare == null)
			cQQShare = new CQQShare(listen);
		return cQQShare;
	}

	@Override
	public void onDestroy()
	{
		cQQShare = null;
	}
}
