/*
 * Keeps app-wide state in statics and runs a sticky background service whose instance reacts to
 * device events. onCreate records itself as instance, creates a main-looper handler and loads
 * saved settings into the statics. It then listens to the call state, to headset plug and
 * ringer-mode broadcasts and, when isGpsOn is set, to location updates; onDestroy undoes each of
 * these. Screens send numbered messages to serviceHandler, call the logout and data-clearing
 * methods, and read and write the statics, which SharedPreferences under SHARED_PREF_NAME back
 * through the load and save helpers.
 */
package com.zalmemex.airptt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.activity.ActivityUtil;
import com.zalmemex.airptt.activity.NotificationEventActivity;
import com.zalmemex.airptt.activity.RootActivityManager;
import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.bluetooth.PTTBluetoothManager;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.db.ChatDBHelper;
import com.zalmemex.airptt.db.PTTDBHelper;
import com.zalmemex.airptt.packet.StmChannelConfig;
import com.zalmemex.airptt.popup.CommonPopup;
import com.zalmemex.airptt.util.CommonUtil;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's background service, started and bound by WalkieTalkie. Its statics hold the settings and
 * the login request that every screen reads; the instance shows the ongoing notification (id 100),
 * follows phone calls, the wired headset, the ringer mode and the location, and logs out.
 */
public class PlayerService extends Service {

	/**
	 * Every preference helper here opens this file in private mode (0).
	 */
	public static final String SHARED_PREF_NAME = "WalkieTalkie_DATA";

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at that service, so a newer
	 * service's value is not wiped.
	 */
	public static PlayerService instance = null;

	/**
	 * Starts as the default locale's language code when the class loads. changeLanguage replaces
	 * it, and localized lookups such as ServerListAdapter.byLang key on it.
	 */
	public static String lang = Locale.getDefault().getLanguage();
	/** 0 select mode, 1 server search, 2 member login. */
	public static int nAppMode = 0;
	/** 0 single channel, 1 channels A/B/C. */
	public static int viewMode = 0;
	/** 0/1 press and hold, 2 toggle. */
	public static int pttButtonType = 1;
	/**
	 * Reset to 0 when deletePttDB removes the PTT history.
	 */
	public static int pttBadge = 0;
	/**
	 * Restored from the "chatBadge" preference by loadSettings, and set to 0 by clearAllData when
	 * deleteDB is set.
	 */
	public static int chatBadge = 0;

	public static boolean appIsDebugMode = false;
	public static boolean isSpeakerOn = true;
	public static boolean isCalling = false;
	public static boolean isAutoForeground = false;
	public static boolean currentChannelChatViewing = true;
	public static boolean isPTTKeySettingOn = false;
	public static boolean isEarPhonePressHold = false;
	public static boolean isGroupAutoEnable = false;
	public static boolean isALLPlay = false;
	public static boolean vibratorFlag = false;
	public static boolean emergencyLockFlag = false;
	public static boolean channelAlarmMode = false;
	public static boolean bootMode = false;
	public static boolean isSilentReconnect = true;
	public static boolean isGpsOn = false;
	public static boolean bLocationHighAccuracy = false;
	public static boolean isMute = true;
	public static boolean isMediaButtonPress = false;
	public static boolean isShowTutorailLockInfo = true;
	public static boolean isShowTutorailServerInfo = true;
	public static boolean isServiceAgreement = false;

	/**
	 * Login request fields, filled from preferences by loadRequestLoginInfo and written there by
	 * saveRequestLoginInfo.
	 */
	public static boolean isRequestLogin = false;
	public static String requestUserId = "";
	public static String requestUserPwdHashed = "";
	public static String requestUserIp = "";
	public static String requestUserDomain = "";
	public static String requestUserPort = "";
	public static boolean requestUserIdSaved = true;
	public static boolean requestUserPwSaved = false;
	public static boolean requestIsAutoLogin = false;

	/** Directory of the app's own files, such as the server logo defaultLogo.png. */
	public static String DIR_UUID = Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + wtConst.ROOT_DIRECT_NAME;
	/** Folder of the PTT recordings. */
	public static String storage_path = "";
	/** Most space the recordings may take, in MB. */
	public static long maxStorageVal = 100;

	/** Device info, read at start. */
	public static String phoneNumber = "";
	public static String carrierName = "";
	public static String networkType = "";

	/** Last position from the location updates (messages 201/200), null while unknown or off. */
	public static Location lastLocation = null;

	/**
	 * Set by setCurrentPTTContext; while it is null, getCurrentPTTContext asks PTTContextManager
	 * instead.
	 */
	private static PTTContext currentPTTContext = null;

	/**
	 * Null until onCreate runs, so a sender must wait for the service to be created.
	 */
	public Handler serviceHandler;

	/**
	 * A plain Binder, which lets clients bind but exposes no methods to them.
	 */
	private final IBinder binder = new Binder();

	/**
	 * Kept so that showNotification(null) can rebuild the notification with the last title.
	 */
	private String notificationTitle = "";

	private TelephonyManager telephonyManager;

	private LocationManager locationManager;

	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			callStateChanged(state);
		}
	};

	/**
	 * One receiver handles both the headset plug and the ringer-mode change; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver deviceEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// Registering for the sticky headset broadcast delivers the last one at once.
				// Skipping it keeps registration alone from switching the speaker or messaging the
				// main screen.
				if (isInitialStickyBroadcast())
					return;
				// 11101 HEADSET_PLUGGED, 11102 HEADSET_UNPLUGGED
				boolean plugged = intent.getIntExtra("state", 0) == 1;
				if (PTTAudioManager.getInstance().getAudioManager() != null)
					PTTAudioManager.getInstance().setSpeakerphoneOn(!plugged && isSpeakerOn);
				sendWalkieTalkieMessage(plugged ? 11101 : 11102);
			} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
				updateChangeRingerMode();
			}
		}
	};

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each update replaces the static; stopLocationUpdates sets it back to null.
			lastLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onCreate");

		instance = this;
		// Bound to the main looper, so handleServiceMessage runs on the main thread whichever
		// thread sends the message.
		serviceHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleServiceMessage(msg);
			}
		};

		// Fills the statics from saved preferences before any listener registered below can read
		// them.
		loadSettings(this);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "listen call state Exception", e);
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerReceiver(deviceEventReceiver, filter);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Updates start here only when GPS is on; after that, messages 201 and 200 turn them on
		// and off.
		if (isGpsOn)
			startLocationUpdates();

		// The app name is the first title; message 9032 replaces it.
		showNotification(getString(R.string.app_name));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it; the start intent
		// itself is not read.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onDestroy");

		try {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			unregisterReceiver(deviceEventReceiver);
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "onDestroy Exception", e);
		}
		stopLocationUpdates();
		// Drops pending messages, so none reaches handleServiceMessage after the service is gone.
		serviceHandler.removeCallbacksAndMessages(null);
		cancelNotification(100);
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * 9032 title of the notification, 9050 beep ended, 201/200 location updates on/off, 18 bring
	 * the app back to the front while it is in the background.
	 */
	void handleServiceMessage(Message msg) {
		Logger.debug(getClass().getSimpleName(), "handleMessage what=" + msg.what);
		switch (msg.what) {
			case 9032:
				showNotification((String) msg.obj);
				break;
			case 9050:
				// The beep was routed to the headset; keep it there only while a talk goes on.
				PTTContext context = getCurrentPTTContext();
				// With no context the status is 0, which is not among the listed statuses, so the
				// headset speaker is turned off.
				int status = (context != null) ? context.getCurrentLockStatus() : 0;
				if (status != 1702 && status != 1703 && status != 1707 && status != 1708)
					PTTBluetoothManager.getInstance().bluetoothSpeakerOff();
				break;
			case 201:
				startLocationUpdates();
				break;
			case 200:
				stopLocationUpdates();
				break;
			case 18:
				// Acts only when isAutoForeground is set and the app's package is not already in
				// front. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
				if (isAutoForeground && !ActivityUtil.isCurrentAppForegroundPackage(this)) {
					Intent intent = new Intent(this, NotificationEventActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The ongoing notification 100; touching it brings the app to the front.
	 */
	private void showNotification(String title) {
		// A null title keeps the previous one, so only the notification is rebuilt.
		if (title != null)
			notificationTitle = title;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating one with the same id on every call
		// updates the existing channel rather than adding another.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(wtConst.TAGS, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, wtConst.TAGS);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, NotificationEventActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
		// FLAG_IMMUTABLE states the mutability that newer Android versions require.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(notificationTitle)
				.setContentIntent(pendingIntent)
				.setOngoing(true);
		// The same id 100 each time replaces the notification instead of adding another; onDestroy
		// cancels that id.
		manager.notify(100, builder.build());
	}

	public void cancelNotification(int id) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

	/**
	 * A call mutes the channels and blocks talk (isCalling); its hang-up gives them back and
	 * tells the main screen (11100 CALL_HANGUP). The popup gets the call state too.
	 */
	void callStateChanged(int state) {
		Logger.debug(getClass().getSimpleName(), "callStateChanged state=" + state);
		// Ringing and off-hook both count as calling; only CALL_STATE_IDLE ends a call.
		boolean calling = state != TelephonyManager.CALL_STATE_IDLE;
		// The previous value lets the hang-up steps run only on a real change from calling to
		// idle, not on repeated IDLE reports.
		boolean wasCalling = isCalling;
		isCalling = calling;
		PTTAudioManager.getInstance().setCalling(calling);
		if (PTTAudioManager.getInstance().getAudioManager() != null) {
			PTTAudioManager.getInstance().setRingerModeChanged();
			// Example: a call turns the speaker off; when it ends, the speaker goes back to
			// isSpeakerOn, and 11100 is sent.
			if (calling)
				PTTAudioManager.getInstance().setSpeakerphoneOn(false);
			else if (wasCalling)
				PTTAudioManager.getInstance().setSpeakerphoneOn(isSpeakerOn);
		}

		if (WalkieTalkie.instance != null)
			WalkieTalkie.instance.callStateChanged(state);
		if (!calling && wasCalling)
			sendWalkieTalkieMessage(11100);
	}

	private void sendWalkieTalkieMessage(int what) {
		Handler handler = PTTContextManager.getInstance().getWalkieTalkieHander();
		// With no main-screen handler, the message is dropped.
		if (handler != null)
			handler.sendEmptyMessage(what);
	}

	private void startLocationUpdates() {
		// Stopping first removes any earlier registration, so sending 201 again after changing
		// bLocationHighAccuracy switches the provider without doubling the updates.
		stopLocationUpdates();
		// High accuracy uses the GPS provider; otherwise the network provider is used.
		String provider = bLocationHighAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// Seeds lastLocation with the cached fix, which may be null, before the first update
			// arrives.
			lastLocation = locationManager.getLastKnownLocation(provider);
			// Asks for updates at least 10 seconds and 10 metres apart, delivered on the main
			// looper.
			locationManager.requestLocationUpdates(provider, 10000, 10, locationListener, Looper.getMainLooper());
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "startLocationUpdates Exception", e);
		}
	}

	private void stopLocationUpdates() {
		// Cleared even while locationManager is null, so a stopped service keeps no old position.
		lastLocation = null;
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}

	public void updateChangeRingerMode() {
		if (PTTAudioManager.getInstance().getAudioManager() != null)
			PTTAudioManager.getInstance().setRingerModeChanged();
	}

	/**
	 * Releases a lock taken with the hardware PTT key (lock type 2).
	 */
	public void definedRequestUnLock() {
		PTTContext context = getCurrentPTTContext();
		// Only lock type 2 is released, and with the key code that took the lock; other lock types
		// are left alone.
		if (context != null && context.getLockType() == 2)
			context.sendChannelUnLock(2, context.getLastLockKeyCode());
	}

	/**
	 * Stops every channel, turns auto-login off, closes the popups and, with startLogin, opens
	 * the login screen.
	 */
	public void serviceLogout(boolean startLogin) {
		Logger.debug(getClass().getSimpleName(), "serviceLogout startLogin=" + startLogin);
		// Players stop before the channel contexts are cleared.
		PTTContextManager.getInstance().requestPlayerStopAll();
		PTTContextManager.getInstance().clearPTTContextInfoAll();

		requestIsAutoLogin = false;
		SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF_NAME, 0).edit();
		// Both auto-login keys are turned off: the tmp_ one read by loadRequestLoginInfo and the
		// saved one. The id and password keys stay.
		editor.putBoolean("tmp_LOAD_LOGIN_AUTO_CHECK", false);
		editor.putBoolean("LOAD_LOGIN_AUTO_CHECK", false);
		editor.commit();

		// Screens and popups close before WalkieTalkie decides whether to open the login screen.
		RootActivityManager.activityAllFinish(false);
		if (WalkieTalkie.instance != null)
			WalkieTalkie.instance.goLogout(startLogin);
	}

	/**
	 * True when the server demands an upgrade ("must") and this version is below its minimum.
	 */
	public boolean isMustAppUpgrade(StmChannelConfig config) {
		// A null config or null provision info means no forced upgrade.
		return config != null && config.provisionInfoPacket != null
				&& "must".equals(config.provisionInfoPacket.upgrade)
				&& isNeedUpgrade(this, config.provisionInfoPacket.minAppVersion);
	}

	public void fileLogWriteAppSettingInfo() {
		FileLogger.write("settings", "lang=" + lang, "appMode=" + nAppMode + ", viewMode=" + viewMode + ", buttonType=" + pttButtonType,
				"speaker=" + isSpeakerOn + ", silent=" + isSilentReconnect + ", allPlay=" + isALLPlay + ", gps=" + isGpsOn + "/" + bLocationHighAccuracy,
				"pttKey=" + isPTTKeySettingOn + ", earPhoneHold=" + isEarPhonePressHold + ", group=" + isGroupAutoEnable + ", autoForeground=" + isAutoForeground);
	}

	/**
	 * True when the app's versionName is below minAppVersion, compared number by number
	 * ("1.2.10" is above "1.2.9"). An empty or unreadable version needs no upgrade.
	 */
	public static boolean isNeedUpgrade(Context context, String minAppVersion) {
		try {
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String[] cur = current.split("\\.");
			String[] min = minAppVersion.trim().split("\\.");
			// Runs to the longer length, counting missing parts as 0. "1.2" against "1.2.1"
			// compares 0 with 1 in the third place and returns true; "1.2.10" against "1.2.9"
			// compares 10 with 9 and returns false.
			for (int i = 0; i < Math.max(cur.length, min.length); i++) {
				int c = (i < cur.length) ? Integer.parseInt(cur[i].trim()) : 0;
				int m = (i < min.length) ? Integer.parseInt(min[i].trim()) : 0;
				// The first differing part decides; equal versions run through the loop and reach
				// false.
				if (c != m)
					return c < m;
			}
		} catch (Exception e) {
			// A non-numeric part such as "1.2-beta", or a null minAppVersion, throws here, so the
			// method returns false.
			Logger.debug(wtConst.TAGS, "isNeedUpgrade minAppVersion=" + minAppVersion + " : " + e);
		}
		return false;
	}

	public static void setCurrentPTTContext(PTTContext context) {
		currentPTTContext = context;
	}

	/**
	 * The context on screen (WalkieTalkie switches it here), else the manager's current one.
	 */
	static PTTContext getCurrentPTTContext() {
		return (currentPTTContext != null) ? currentPTTContext : PTTContextManager.getInstance().getCurrentPTTContext();
	}

	/**
	 * Reads the settings the popups save, so every screen finds them in the statics.
	 */
	static void loadSettings(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, 0);
		// The CommonPopup loaders set their own statics from the same preferences.
		CommonPopup.loadSilentState(context);
		CommonPopup.loadStoragePath(context);
		CommonPopup.loadMaxStorageSize(context);
		CommonPopup.loadLocationSettings(context);
		CommonPopup.loadPttButtonType(context);
		// loadMuteState returns its value, which is stored here.
		isMute = CommonPopup.loadMuteState(context);
		// Each flag defaults to false when its key was never saved.
		isPTTKeySettingOn = pref.getBoolean("isPTTKeySettingOn", false);
		isEarPhonePressHold = pref.getBoolean("EARPHONE_PRESS_HOLD", false);
		isGroupAutoEnable = pref.getBoolean("GROUP_ENABLE", false);
		isALLPlay = pref.getBoolean("FRONT_PLAY", false);
		vibratorFlag = pref.getBoolean("SHAREDPRE_VIBRATOR", false);
		emergencyLockFlag = pref.getBoolean("SHAREDPRE_EMERGENCY_LOCK", false);
		channelAlarmMode = pref.getBoolean("CHANNEL_ALARM_MODE", false);
		bootMode = pref.getBoolean("BOOT_MODE", false);
		chatBadge = pref.getInt("chatBadge", 0);
	}

	/**
	 * Wipes the saved settings and login, the servers and channels kept, the favourites and the logo,
	 * and with deleteDB the chat and PTT databases with their recordings.
	 */
	public static void clearAllData(Context context, boolean deleteDB) {
		Logger.debug(wtConst.TAGS, "clearAllData deleteDB=" + deleteDB);
		// The data format version stays, so the next start does not wipe again.
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, 0);
		// Read before the clear, which would otherwise remove it.
		int version = pref.getInt("DATA_FORMAT_VERSION", 0);
		// On commit the clear is applied before the put in the same editor, so the version
		// survives while every other key goes.
		pref.edit().clear().putInt("DATA_FORMAT_VERSION", version).commit();
		PTTContextManager.getInstance().clearPTTContextInfoAll();
		// Deletes the top-level files only; File.delete fails on a non-empty directory, so
		// subdirectories stay.
		File[] files = context.getFilesDir().listFiles();
		if (files != null) {
			for (File file : files)
				file.delete();
		}
		new File(DIR_UUID + "/" + "defaultLogo.png").delete();
		if (deleteDB) {
			// The database is closed before its file is deleted.
			ChatDBHelper.getInstance(context, 6).close();
			context.deleteDatabase(ChatDBHelper.DB_NAME);
			deletePttDB(context);
			// Recordings are deleted here from storage_path, since deletePttDB leaves them.
			CommonUtil.deletePttFiles(context, storage_path);
			chatBadge = 0;
		}
		// The in-memory flags are reset to match the cleared preferences.
		requestIsAutoLogin = false;
		isServiceAgreement = false;
	}

	/**
	 * Deletes the PTT history; its recordings stay for the caller to delete.
	 */
	public static void deletePttDB(Context context) {
		// The database is closed before it is deleted.
		PTTDBHelper.getInstance(context, 7).close();
		context.deleteDatabase(PTTDBHelper.DB_NAME);
		pttBadge = 0;
	}

	/**
	 * Applies the debug mode to the log level; with fileLog the change goes to the file log too.
	 */
	public static void setLogLevel(Context context, boolean fileLog) {
		// Debug mode logs at debug level; otherwise only errors are logged.
		Logger.setLogLevel(appIsDebugMode ? Logger.LOG_LEVEL_DEBUG : Logger.LOG_LEVEL_ERROR);
		if (fileLog)
			FileLogger.write("setLogLevel", "debugMode=" + appIsDebugMode);
	}

	public static void saveServiceAgreement(Context context, boolean agreement) {
		isServiceAgreement = agreement;
		context.getSharedPreferences(SHARED_PREF_NAME, 0).edit().putBoolean("isServiceAgreement", agreement).commit();
	}

	public static void loadServiceAgreement(Context context) {
		isServiceAgreement = context.getSharedPreferences(SHARED_PREF_NAME, 0).getBoolean("isServiceAgreement", false);
	}

	public static void setPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			phoneNumber = (number != null) ? number : "";
		} catch (Exception e) {
			// Any failure leaves the number empty.
			phoneNumber = "";
		}
	}

	public static void loadCarrierName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm.getNetworkOperatorName();
		// A null operator name becomes an empty string.
		carrierName = (name != null) ? name : "";
	}

	public static void loadNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the type is an empty string.
		networkType = (info != null) ? info.getTypeName() : "";
	}

	/**
	 * Restores the login request saveRequestLoginInfo wrote.
	 */
	public static void loadRequestLoginInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, 0);
		requestUserId = pref.getString("tmp_userId", "");
		requestUserIp = pref.getString("tmp_userIP", "");
		// The port defaults to wtConst.GW_HTTP_PORT as a string.
		requestUserPort = pref.getString("tmp_userPort", String.valueOf(wtConst.GW_HTTP_PORT));
		// The password is kept under a key without the tmp_ prefix, the one saveRequestLoginInfo
		// writes.
		requestUserPwdHashed = pref.getString("LOAD_LOGIN_PASSWORD", "");
		requestUserIdSaved = pref.getBoolean("tmp_LOAD_LOGIN_SAVE_CHECK", true);
		requestUserPwSaved = pref.getBoolean("tmp_LOAD_LOGIN_PW_SAVE_CHECK", false);
		requestIsAutoLogin = pref.getBoolean("tmp_LOAD_LOGIN_AUTO_CHECK", false);
	}

	/**
	 * Saves the login fields that IntroActivity and login read (the tmp_ keys) and the saved
	 * ones the settings read. The id is kept only with saveId.
	 */
	public static void saveRequestLoginInfo(Context context, String userId, String userPwd, String userIp, String userPort,
			boolean saveId, boolean savePw, boolean autoLogin) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_NAME, 0).edit();
		// With saveId false an empty id is stored, so the next load shows no id.
		editor.putString("tmp_userId", saveId ? userId : "");
		editor.putString("tmp_userIP", userIp);
		editor.putString("tmp_userPort", userPort);
		// userPwd is written whatever savePw is; savePw only stores its own flag.
		editor.putString("LOAD_LOGIN_PASSWORD", userPwd);
		editor.putBoolean("tmp_LOAD_LOGIN_SAVE_CHECK", saveId);
		editor.putBoolean("LOAD_LOGIN_SAVE_CHECK", saveId);
		editor.putBoolean("tmp_LOAD_LOGIN_PW_SAVE_CHECK", savePw);
		editor.putBoolean("tmp_LOAD_LOGIN_AUTO_CHECK", autoLogin);
		editor.putBoolean("LOAD_LOGIN_AUTO_CHECK", autoLogin);
		editor.commit();
	}

	/**
	 * Makes lang the app's language for the resources of the context and of the application.
	 */
	public static void changeLanguage(String language, Context context) {
		lang = language;
		Locale locale = new Locale(language);
		// Makes later Locale.getDefault lookups return the new language.
		Locale.setDefault(locale);
		// Both the given context's resources and the application's are updated, so strings loaded
		// through either come in the new language.
		Resources[] all = { context.getResources(), context.getApplicationContext().getResources() };
		for (Resources res : all) {
			Configuration config = new Configuration(res.getConfiguration());
			config.setLocale(locale);
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	public static boolean isSupportedLanguage(String language) {
		// Accepts only these six codes; for any other code the caller decides what to do.
		return "ko".equals(language) || "en".equals(language) || "ja".equals(language)
				|| "zh".equals(language) || "es".equals(language) || "vi".equals(language);
	}

	public static String getChannelNameString(Context context, PTTContext pttContext) {
		// Gives the localized channel name through the same helper the channel list rows use.
		return WalkieTalkie.changeChannelNameByCurLang(pttContext.getChannelInfo(), "");
	}

	public static void saveIntPreference(Context context, String key, int value) {
		context.getSharedPreferences(SHARED_PREF_NAME, 0).edit().putInt(key, value).commit();
	}

	public static void saveDuplicatedChannelLoginTime(Context context, long time) {
		context.getSharedPreferences(SHARED_PREF_NAME, 0).edit().putLong("DUPLICATED_CHANNEL_LOGIN_TIME", time).commit();
	}

	public static long loadDuplicatedChannelLoginTime(Context context, long defValue) {
		return context.getSharedPreferences(SHARED_PREF_NAME, 0).getLong("DUPLICATED_CHANNEL_LOGIN_TIME", defValue);
	}

	/**
	 * The server notices already read, as "serverId,index".
	 */
	public static void saveServerNotiReadMap(Context context, Set set) {
		// Stores a fresh copy, because the set passed to putStringSet should not be changed by the
		// caller later.
		context.getSharedPreferences(SHARED_PREF_NAME, 0).edit().putStringSet("SERVER_NOTI_READ", new HashSet<String>(set)).commit();
	}

	public static Set loadServerNotiReadMap(Context context) {
		// Copies the stored set, which must not be modified, so callers can add to the returned
		// one.
		return new HashSet<String>(context.getSharedPreferences(SHARED_PREF_NAME, 0).getStringSet("SERVER_NOTI_READ", new HashSet<String>()));
	}

	public static void saveChatBadge(Context context, int count) {
		context.getSharedPreferences(SHARED_PREF_NAME, 0).edit().putInt("chatBadge", count).commit();
	}
}
