/*
 * Defines the operations of one sharing platform, and in Platform a shared implementation
 * parameterised by RMS keys. Authorization is a token-in-redirect web flow with a random state
 * check. The token and its expiry go to RMS, and status posts, follow changes and the user name
 * lookup are form POSTs carrying that token. Platform reports bind and unbind through
 * CShareListen, so the controller's sending list follows the stored authorization. getAuthorizeUrl
 * must run on the same instance before saveToken, because saveToken compares the redirect's state
 * with the one generated there.
 */
package com.garnetia.share;

import android.net.Uri;

import com.garnetia.helper.rms.RMS;
import com.garnetia.http.HttpClientUtils;
import com.garnetia.localInteract.Const;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;
import com.garnetia.util.Trace;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class CShare 
{	
	abstract public void SendWeiBo(String msg);	
	abstract public void SendWeiBo(String msg, String img_Path);//好了微博的分享	
	abstract public void Restoration();//好了微博过期了恢复数据
	abstract public boolean isExpired();
	abstract public int getAuthorizeState();	
	abstract public String getAuthorizeUrl();	
	abstract public boolean saveToken(Uri uri);	
	abstract public boolean isSend();
	
	abstract public void Attention();	
	abstract public void clearAttention();
	abstract public void clearAuthorize();	
	abstract public void getUserInfo();
	
	abstract public void onDestroy();

	/**
	 * 三个平台共用的实现：平台地址为 Config.mUrlTest + path，令牌和账号信息存在
	 * RMS "FLYSPRITE@WEIBO_2.4" 中该平台的键下（键为 -1 表示该平台不存此项）。
	 */
	public static abstract class Platform extends CShare
	{
		//授权回调地址，由 CHomeBackActity 的 intent-filter 接收
		public static final String CALLBACK = "garnetia://oauth";
		static final String CLIENT_ID = "com.garnetia";

		CShareListen listen;
		final String path;
		/**
		 * RMS keys for this platform. kAttention and kUid are checked for > 0 before use, and
		 * clearAuthorize skips any key ≤ 0.
		 */
		final int kOn, kToken, kExpires, kName, kAttention, kUid;
		/**
		 * Outcome of the latest SendWeiBo call; it is set to false when the token had expired.
		 */
		boolean bSend = false;
		//本次授权页的 state，回调带回的须与之相同
		String state;

		protected Platform(CShareListen listen, String path, int kOn, int kToken, int kExpires,
				int kName, int kAttention, int kUid)
		{
			this.listen = listen;
			this.path = path;
			this.kOn = kOn;
			this.kToken = kToken;
			this.kExpires = kExpires;
			this.kName = kName;
			this.kAttention = kAttention;
			this.kUid = kUid;
		}

		/**
		 * Opens a fresh RMS each call; callers close it right after their reads or writes.
		 */
		RMS rms()
		{
			return new RMS(CMainService.getInstance().appContext, Const.RMS_WEIBO);
		}

		/**
		 * POSTs a form with the stored access_token plus the given name/value pairs (null values
		 * left out). Returns the JSON reply, or null without a token, on a failed call, or when
		 * the reply has "error".
		 */
		JSONObject post(String sub, String... kv)
		{
			RMS rms = rms();
			String token = rms.getStringofRMS(kToken);
			rms.closeRMS();
			if(token == null)
				return null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", token);
			// Arguments alternate name, value; a trailing odd element is ignored. For example,
			// ("status","hi","pic",null) sends access_token and status only.
			for (int intI = 0; intI + 1 < kv.length; intI += 2)
				if(kv[intI + 1] != null)
					params.put(kv[intI], kv[intI + 1]);
			try
			{
				JSONObject json = new JSONObject(HttpClientUtils.post(Config.mUrlTest + path + sub, params));
				// A reply carrying "error" is treated the same as a failed call.
				return json.has("error") ? null : json;
			}
			catch (Exception e)
			{
				Trace.e("LEN", path + sub + " error = " + e);
				return null;
			}
		}

		public void SendWeiBo(String msg)
		{
			SendWeiBo(msg, null);
		}

		public void SendWeiBo(String msg, String img_Path)
		{
			//过期了就恢复为未绑定，这次算发送失败，用户需要重新绑定
			if(isExpired())
			{
				Restoration();
				bSend = false;
				return;
			}
			bSend = post("/statuses/update", "status", msg, "pic", img_Path) != null;
		}

		public void Restoration()
		{
			if(isExpired())
				clearAuthorize();
		}

		public boolean isExpired()
		{
			RMS rms = rms();
			// A missing expiry reads as 0, so a token without a stored expiry counts as expired.
			boolean b = rms.getStringofRMS(kToken) == null
					|| System.currentTimeMillis() >= rms.getLongofRMS(kExpires, 0);
			rms.closeRMS();
			return b;
		}

		public int getAuthorizeState()
		{
			//回调由 CHomeBackActity 接收
			return Const.AUTHORIZE_WEBVIEW;
		}

		public String getAuthorizeUrl()
		{
			// A new state on each call means only the redirect from the most recently built page
			// passes saveToken.
			state = UUID.randomUUID().toString();
			return Uri.parse(Config.mUrlTest + path + "/oauth/authorize").buildUpon()
					.appendQueryParameter("client_id", CLIENT_ID)
					.appendQueryParameter("redirect_uri", CALLBACK)
					.appendQueryParameter("response_type", "token")
					.appendQueryParameter("state", state).build().toString();
		}

		/**
		 * Saves access_token, the expiry time (now + expires_in seconds) and uid from the
		 * redirect, marks the platform bound, adds it to the sending list and fetches the user
		 * name in the background. False when the URI carries no token, or not the state that
		 * getAuthorizeUrl sent.
		 */
		public boolean saveToken(Uri uri)
		{
			try
			{
				String token = uri.getQueryParameter("access_token");
				// A missing or non-numeric expires_in throws here and ends in the catch, returning
				// false. For example, expires_in=3600 stores now + 3,600,000 ms.
				long expires = System.currentTimeMillis()
						+ Long.parseLong(uri.getQueryParameter("expires_in")) * 1000;
				if(token == null || token.length() == 0 || state == null || !state.equals(uri.getQueryParameter("state")))
					return false;
				RMS rms = rms();
				// The bound flag is read before kOn is rewritten, so the listener is told only on
				// the first bind and the sending list gets no duplicate.
				boolean bound = rms.getBooleanofRMS(kOn, false);
				rms.addRecord(kToken, token);
				rms.addRecord(kExpires, expires);
				if(kUid > 0)
					rms.addRecord(kUid, uri.getQueryParameter("uid"));
				rms.addRecord(kOn, true);
				rms.closeRMS();
				if(!bound)
					listen.addCShare(this);
				// post does network I/O, so the name lookup runs on its own thread instead of the
				// calling activity code.
				new Thread()
				{
					public void run()
					{
						getUserInfo();
					}
				}.start();
				return true;
			}
			catch (Exception e)
			{
				Trace.e("LEN", path + " saveToken error = " + e);
				return false;
			}
		}

		public boolean isSend()
		{
			return bSend;
		}

		private void follow(boolean on)
		{
			RMS rms = rms();
			// Nothing is sent when the stored flag already matches the target. With kAttention ≤ 0
			// the request is always sent and the result is not stored.
			boolean done = kAttention > 0 && rms.getBooleanofRMS(kAttention, false) == on;
			rms.closeRMS();
			if(!done && post(on ? "/friendships/create" : "/friendships/destroy") != null && kAttention > 0)
			{
				rms = rms();
				rms.addRecord(kAttention, on);
				rms.closeRMS();
			}
		}

		public void Attention()
		{
			follow(true);
		}

		public void clearAttention()
		{
			follow(false);
		}

		public void clearAuthorize()
		{
			RMS rms = rms();
			// Storing null removes each key, while kOn is written false rather than removed.
			for (int k : new int[] { kToken, kExpires, kName, kAttention, kUid })
				if(k > 0)
					rms.addRecord(k, (String) null);//存 null 即删除该键
			rms.addRecord(kOn, false);
			rms.closeRMS();
			listen.removeCShare(this);
		}

		public void getUserInfo()
		{
			// optString gives "" when the reply has no name field.
			JSONObject json = post("/users/show");
			if(json != null)
			{
				RMS rms = rms();
				rms.addRecord(kName, json.optString("name"));
				rms.closeRMS();
			}
		}
	}

}
