/*
 * Keeps one Sina Weibo CShare.Platform alive, built with the "/sina" path and six RMS keys;
 * onDestroy clears it so the next getInstance builds a fresh one.
 */
package com.garnetia.share.sina;

import com.garnetia.localInteract.Const;
import com.garnetia.share.CShare;
import com.garnetia.share.CShareListen;

/**
 * 新浪微博：Config.mUrlTest + "/sina"，RMS 键 100-107。
 */
public class CSinaShare extends CShare.Platform
{
	private static CSinaShare cSinaShare = null;

	private CSinaShare(CShareListen listen)
	{
		super(listen, "/sina", Const.RMS_SAVE_SINA_WEIBO, Const.RMS_SAVE_SINA_TOKEN,
				Const.RMS_SAVE_SINA_EXPIRES_IN, Const.RMS_SAVE_SINA_NAME,
				Const.RMS_SAVE_SINA_ATTENTION, Const.RMS_SAVE_SINA_UID);
	}

	public static CSinaShare getInstance(CShareListen listen)
	{
		// The listener is used only when the instance is first created; later calls keep the first
		// listener.
		if(cSinaShare == null)
			cSinaShare = new CSinaShare(listen);
		return cSinaShare;
	}

	@Override
	public void onDestroy()
	{
		cSinaShare = null;
	}
}
