package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.observe.JsonHelper;
import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.modules.AppRunTime;
import com.quatafen.tt.modules.LoginData;
import com.quatafen.tt.modules.SendPost;
import com.quatafen.tt.modules.UserHomeResult;
import com.quatafen.tt.modules.UserInfo;

/**
 * Process-wide wrapper over the private "QUATAFEN" preferences file. Every put commits synchronously
 * through one shared editor before returning.
 */
public class SessionManager {

	// Sharedpref file name
	public static String PREFS_NAME = "QUATAFEN";
	static SessionManager instance;
	// 25 days, in seconds
	public static int AUTH_CODE_TIMEOUT_S = 25 * 24 * 60 * 60;
	public static int DEFAULT_ON = 1;
	
	// Shared Preferences reference
	SharedPreferences prefs;

	// Editor reference for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context context;

	String tag="Settings";

	/**
	 * A stored 0 and a missing key both read as 0 here. So each of these three flags is rewritten
	 * to DEFAULT_ON whenever a new instance is built, and a 0 does not outlast the instance.
	 */
	private SessionManager() {
		context = MyApp.getInstance();
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();

		if (getIntOrDefault("KEY_PRIVATE_CHAT_ENABLE",0) == 0) {
			putInt("KEY_PRIVATE_CHAT_ENABLE", DEFAULT_ON);
		}

		if (getIntOrDefault("KEY_NEWS_PUSH",0) == 0) {
			putInt("KEY_NEWS_PUSH", DEFAULT_ON);
		}

		if (getIntOrDefault("KEY_RESPOND_ME",0) == 0) {
			putInt("KEY_RESPOND_ME", DEFAULT_ON);
		}
	}

	/**
	 * Built on first call from MyApp.getInstance(); later calls return the same object.
	 */
	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public void release()
	{

	}
	public String getString2(String key,String defaultValue)
	{
		return prefs.getString(key, defaultValue);
	}

	public String getUid() {
		return getStringOrEmpty("KEY_UID");
	}

	public String getUsername() {
		return getString2("KEY_USERNAME", "");
	}

	/**
	 * A missing write time counts as fresh. It is stamped with the current time and false is
	 * returned, so the 25-day window starts at the first check. Example: stamped at 1,000,000,
	 * this turns true from 3,160,000.
	 */
	public boolean isAuthCodeTimeOut() {
		int writeTime = getAuthCodeWriteTime();
		
		if (0 == writeTime) {
			putAuthCodeWriteTime();
			AppUtils.debugLog(tag,"isAuthCodeTimeOut return false");
			return false;
		}

		int currentTime = (int) (System.currentTimeMillis() / 1000);
		AppUtils.debugLog(tag,"isAuthCodeTimeOut currentTime:"+currentTime+" time:"+writeTime);
		if (currentTime - writeTime >= AUTH_CODE_TIMEOUT_S) {
			AppUtils.debugLog(tag,"isAuthCodeTimeOut return true");
			return true;
		}

		AppUtils.debugLog(tag,"isAuthCodeTimeOut return false");
		return false;
	}

	public boolean isSkinMode() {
		return 1 == prefs.getInt("KEY_SKIN_MODE",0);
	}

	public boolean isHistoryPrivate() {
		return getBoolean("KEY_HISTORY_PRIVATE");
	}
	
	public boolean isUidValid() {
		// Valid only when the stored uid parses to a number above zero; an empty uid after
		// clearGlobalSetting fails.
		return AppUtils.parseIntOrZero(getUid()) > 0; 
	}

	// true when the last login happened less than a minute ago
	public boolean isLoggedInRecently() {
		long loginTime = getLong("KEY_LOGIN_TIME_MS");
		long currentTime = System.currentTimeMillis();
		AppUtils.debugLog(tag,"isLogin1M KEY_LOGIN_TIME_MS:"+loginTime+" currentTime:"+currentTime);
		if (currentTime - loginTime < 60000L) {
			AppUtils.debugLog(tag,"isLogin1M return true");
			return true;
		}

		AppUtils.debugLog(tag,"isLogin1M return false");
		return false;
	}

	public boolean isUidChanged(String inUid) {
		// Compares parsed numbers, not the raw strings.
		if (AppUtils.parseIntOrZero(getUid()) != AppUtils.parseIntOrZero(inUid)) {
			AppUtils.appendLogFile("Settings","============ERR isUidChange uid:"+getUid()+" inUid:"+inUid);
			return true;
		}

		return false;
	}

	/**
	 * Ignored within one minute of the last login or clear. The write time is stamped before the
	 * code itself is stored.
	 */
	public void putAuthCode(String authCode) {
		if (isLoggedInRecently()) {
			AppUtils.debugLog(tag,"putAuthCode empty return");
			return;
		}

		putAuthCodeWriteTime();
		// The log shows only "***" or "", never the code.
		AppUtils.debugLog(tag,"putAuthCode KEY_AUTH_CODE:"+(TextUtils.isEmpty(authCode) ? "" : "***"));
		putString("KEY_AUTH_CODE", authCode);
	}

	public void putAuthCodeWriteTime() {
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		AppUtils.debugLog(tag,"putAuthCodeWriteTime:" + currentTime);
		putInt("KEY_AUTH_CODE_WRITE_TIME", currentTime);
	}

	public void putBbsList(String str) {
		putString("KEY_BBS_LIST", str);
	}

	public void putBoolean(String key, boolean val) {
		editor.putBoolean(key, val);
		editor.commit();
	}

	public void putInt(String key, int val) {
		editor.putInt(key, val);
		editor.commit();
	}

	public void putLong(String key, long val) {
		editor.putLong(key, val);
		editor.commit();
	}

	private void saveSendPost(SendPost album, String key) {

		if (album == null) {
			return;
		}

		String json = JsonHelper.getInstance().toJson(album);
		putString(key, json);
	}

	public void putLastPostSendData(SendPost album) {
		saveSendPost(album, "KEY_LAST_POST_SEND_DATA");
	}

	public void putLastPostHighSendData(SendPost album) {
		saveSendPost(album,"KEY_LAST_POST_HIGH_SEND_DATA");

	}

	/**
	 * 保存回复贴子 
	 * @param sendReplyPost
	 */
	public void putLastPostSendReplyData(SendPost sendReplyPost) {
		if (sendReplyPost == null) {
			return;
		}

		String json = JsonHelper.getInstance().toJson(sendReplyPost);
		putString("KEY_LAST_POST_SEND_REPLY_DATA", json);
	}

	public void putSitemap(String str) {
		putString("KEY_SITEMAP", str);
	}

	public void setSkinMode(int skinMode) {
		putInt("KEY_SKIN_MODE", skinMode);
	}

	public void putString(String key, String val) {
		editor.putString(key, val);
		editor.commit();
	}

	public void putUid(String str) {
		putString("KEY_UID", str);
	}

	/**
	 * Stored as "start|end"; for example, putAppRunTime(100, 250) stores "100|250".
	 */
	public void putAppRunTime(int startTime, int endTime) {
		AppUtils.debugLog(tag,"setAppRunTime startTime:"+startTime +" endTime:"+endTime);
		putString("KEY_APP_RUN_TIME_S", startTime+"|" + endTime);
	}

	public void setHistoryPrivate(boolean historyPrivate) {
		putBoolean("KEY_HISTORY_PRIVATE", historyPrivate);
	}

	/**
	 * Stores "0|0" rather than removing the key, so getAppRunTime afterwards returns an object
	 * with both times 0, not null.
	 */
	public void clearAppRunTime() {
		AppUtils.debugLog(tag,"clearAppRunTime");
		putAppRunTime(0, 0);
	}

	public void setHideWritePermission(Boolean hideWritePermission) {
		putBoolean("KEY_HIDE_WRITE_PERMISSION",hideWritePermission);
	}

	/**
	 * KEY_LOGIN_TIME_MS is set to now, not cleared. This opens the one-minute window that
	 * setUserHomeInfo and putAuthCode check.
	 */
	public void clearGlobalSetting() {
		AppUtils.debugLog(tag,"clearGlobalSetting");
		putUid("");
		putString("KEY_AUTH_CODE", "");
		putLong("KEY_LOGIN_TIME_MS", System.currentTimeMillis());
		putString("KEY_USERNAME", "");
		putString("KEY_SHAREID", "");
		putString("KEY_SEX", "");
		putString("KEY_EMAIL", "");
		MyApp.getInstance().userHome = null;
	}

	/**
	 * 保存原创贴
	 * @param isOrigin
	 */
	public void putIsOrigin(String isOrigin) {
		putString("KEY_ISORIGIN", isOrigin);
	}

	public void clearLastPostSendData() {
		putString("KEY_LAST_POST_SEND_DATA", "");
	}


	/**
	 * A null loginData writes nothing. The login time and the auth-code write time are stamped
	 * after the account values are stored.
	 */
	public void setLoginData(LoginData loginData,String uname) {
		AppUtils.debugLog(tag,"setLoginData data:"+loginData+" uname:"+uname);

		if (loginData != null) {
			putString("KEY_UID", loginData.getParkUidNum());
			putString("KEY_AUTH_CODE", loginData.getNews_tmp_name());
			putString("KEY_SHAREID", loginData.getShareId());
			putString("KEY_USERNAME", uname);
			putString("KEY_SEX", "");
			putString("KEY_EMAIL", "");

			long currentTimeMillis = System.currentTimeMillis();
			AppUtils.debugLog(tag,"setLoginData putString KEY_AUTH_CODE:"+(TextUtils.isEmpty(loginData.getNews_tmp_name()) ? "" : "***")+ " KEY_LOGIN_TIME_MS:"+currentTimeMillis);
			putLong("KEY_LOGIN_TIME_MS", currentTimeMillis);
			putAuthCodeWriteTime();
		}
	}

	public void clearLastPostHighSendData() {
		putString("KEY_LAST_POST_HIGH_SEND_DATA", "");
	}

	public void putDV(String dv) {
		putString("KEY_D_V", dv);
	}

	public void clearLastPostSendReplyData() {
		putString("KEY_LAST_POST_SEND_REPLY_DATA", "");
	}

	public void setUserHome(UserHomeResult userHome) {
		AppUtils.debugLog(tag,"setUserHome userHome:"+userHome);
		if (userHome == null) {
			return;
		}

		setUserHomeInfo(userHome.getParkUidNum(),userHome.getNews_tmp_name(),userHome.getShareId(),userHome.getUserInfo());
	}

	/**
	 * Returns null only when nothing or an empty string is stored. split takes a regex, so the bar
	 * is escaped; a bare "|" would split between every character. A value without a second part
	 * leaves the end time unset.
	 */
	public AppRunTime getAppRunTime() {
		String runtime = getStringOrEmpty("KEY_APP_RUN_TIME_S");
		if (!TextUtils.isEmpty(runtime)) {
			String[] ss = runtime.split("\\|");
			if (ss != null && ss.length > 0) {
				AppRunTime t = new AppRunTime();
				if (!TextUtils.isEmpty(ss[0])) {
					t.setStartTime((int)AppUtils.parseLongOrZero(ss[0]));
				}
				if (ss.length > 1) {
					t.setEndTime((int)AppUtils.parseLongOrZero(ss[1]));
				}
				AppUtils.debugLog(tag,"getAppRunTime startTime:"+t.getStartTime() +" endTime:"+t.getEndTime());

				return t;
			}
		}
		AppUtils.debugLog(tag,"getAppRunTime empty");

		return null;
	}

	/**
	 * Writes only within one minute of the last login or clear; outside that window the call
	 * changes nothing.
	 */
	public void setUserHomeInfo(String uid,String authCode,String shareId,UserInfo userInfo) {

		if (isLoggedInRecently()) {
			AppUtils.debugLog(tag,"setUserHome write KEY_UID:"+uid+" KEY_SHAREID:"+shareId);
			putString("KEY_UID", uid);
			putAuthCode(authCode);
			putString("KEY_SHAREID", shareId);
			putUserInfo(userInfo);
		}
	}

	/**
	 * A timed-out code wipes the whole login state through clearGlobalSetting before "" is
	 * returned.
	 */
	public String getAuthCode() {
		if (isAuthCodeTimeOut()) {
			clearGlobalSetting();
			AppUtils.debugLog(tag,"getAuthCode call clearGlobalSetting");
			return "";
		}

		String authCode = getString2("KEY_AUTH_CODE", "");
		AppUtils.debugLog(tag,"getAuthCode authCode:"+(TextUtils.isEmpty(authCode) ? "" : "***"));
		return authCode;
	}

	public void putUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			// An empty sex is replaced by the localized R.string.secret text.
			if ("".equals(userInfo.getSex())) {
				putString("KEY_SEX",
						context.getResources().getString(R.string.secret));
			} else {
				putString("KEY_SEX", userInfo.getSex());
			}
			putString("KEY_EMAIL", userInfo.getEmail());
			putString("KEY_USERNAME", userInfo.getUsername());
			putString("KEY_STATUS",userInfo.getStatus());
		}
	}

	public int getAuthCodeWriteTime() {
		int writeTime = getInt("KEY_AUTH_CODE_WRITE_TIME");
		AppUtils.debugLog(tag,"getAuthCodeWriteTime:"+writeTime);
		return writeTime;
	}

	public String getBbsList() {
		return getString2("KEY_BBS_LIST", "");
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public int getFontSize() {
		return prefs.getInt("KEY_FONT_SIZE",15);
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public int getIntOrDefault(String key,int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public boolean isHideWritePermission() {
		return getBoolean("KEY_HIDE_WRITE_PERMISSION");
	}

	/**
	 * 原创贴
	 * @return
	 */
	public String getIsOrigin() {
		return getString2("KEY_ISORIGIN", "");
	}

	public String getLanguage() {
		String languageCode = getString2("KEY_LAUNGUAGE_CONTENT","");
		// Missing or empty language falls back to "CN".
		if (TextUtils.isEmpty(languageCode)){
			languageCode = "CN";
		}
		return languageCode;
	}
	

	public long getLong(String key) {
		return getLongOrDefault(key, 0);
	}

	public long getLongOrDefault(String key,long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}
	
	public String getDV() {
		return getStringOrEmpty("KEY_D_V");
	}

	public SendPost getLastPostSendData() {

		return getPostData("KEY_LAST_POST_SEND_DATA");

	}

	/**
	 * An empty stored string (as written by the clear methods) and a parse failure both give null.
	 */
	public SendPost getPostData(String key) {
		String json = getStringOrEmpty(key);
		if (!TextUtils.isEmpty(json)) {
			try {
				return JsonHelper.getInstance().fromJson(json,
						SendPost.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public SendPost getLastPostHighSendData() {

		return getPostData("KEY_LAST_POST_HIGH_SEND_DATA");
	}

	public SendPost getLastPostSendReplyData() {
		String json = getStringOrEmpty("KEY_LAST_POST_SEND_REPLY_DATA");
		if (!TextUtils.isEmpty(json)) {
			try {
				return JsonHelper.getInstance().fromJson(json,SendPost.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getSitemap() {
		return getString2("KEY_SITEMAP", "");
	}

	public String getStringOrEmpty(String key) {
		return getString2(key, "");
	}

	/** The country of the chosen app language: "", "CN", "TW" or "HK" (stored by LauguageAct). */
	public String getRegion() {
		return getStringOrEmpty("KEY_COUNTRY");
	}
}
