/*
 * Keeps one Renren CShare.Platform alive, built with the "/renren" path and four RMS keys;
 * onDestroy clears it so the next getInstance builds a fresh one.
 */
package com.garnetia.share.renren;

import com.garnetia.localInteract.Const;
import com.garnetia.share.CShare;
import com.garnetia.share.CShareListen;

/**
 * 人人网：Config.mUrlTest + "/renren"，RMS 键 200-205；人人没有关注和 uid 的记录。
 */
public class CRenRenShare extends CShare.Platform
{
	private static CRenRenShare cRenRenShare = null;

	private CRenRenShare(CShareListen listen)
	{
		super(listen, "/renren", Const.RMS_SAVE_RENREN_WEIBO, Const.RMS_SAVE_RENREN_TOKEN,
				Const.RMS_SAVE_RENREN_EXPIRES_IN, Const.RMS_SAVE_RENREN_NAME, -1, -1);
	}

	public static CRenRenShare getInstance(CShareListen listen)
	{
		// The listener is used only when the instance is first created; later calls keep the first
		// listener.
		if(cRenRenShare == null)
			cRenRenShare = new CRenRenShare(listen);
		return cRenRenShare;
	}

	@Override
	public void onDestroy()
	{
		cRenRenShare = null;
	}
}
