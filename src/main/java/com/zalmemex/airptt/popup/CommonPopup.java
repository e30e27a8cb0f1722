/*
 * Shows one of many small popup screens, picked by an integer type read from the launching
 * intent's bundle. onCreate stores that type in the static popup_type, setupPopupView inflates the
 * matching layout and wires its widgets, and onClick dispatches each click by view id, often
 * branching again on popup_type. Nested popups are opened by launching this same class with
 * another type through startActivityForResult, and their answers return through onActivityResult
 * keyed by the REQUEST_ constants. Settings are read from and written to the "WalkieTalkie_DATA"
 * shared preferences and mirrored into static PlayerService fields. The PTT history popup plays
 * recorded files through one AudioTrack and schedules message 1000 on popupHandler for when the
 * current clip's time runs out.
 */
package com.zalmemex.airptt.popup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.adapter.ChatCursorAdapter;
import com.zalmemex.airptt.adapter.PttCursorAdapter;
import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.bluetooth.PTTBluetoothManager;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.core.PTTKeyEvent;
import com.zalmemex.airptt.core.PTTStaticFunction;
import com.zalmemex.airptt.db.ChatDBHelper;
import com.zalmemex.airptt.db.PTTDBHelper;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.packet.FavoriteInfoPacket;
import com.zalmemex.airptt.packet.ServerInfoPacket;
import com.zalmemex.airptt.packet.StmChannelConfig;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.statistics.IconBadgeManager;
import com.zalmemex.airptt.util.CommonUtil;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.airptt.util.MemoryStatus;
import com.zalmemex.airptt.util.PacketUtil;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.controller.Controller;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonPopup extends RootPopupActivity implements View.OnClickListener
{	
	/**
	 * Assigned only when a notification popup (type 12) is built, to its OK button, so the static
	 * closePopup can press it from outside this activity.
	 */
	static Button closeButton;
	/**
	 * Values for channel_type: CHANNEL_CURRENT limits PTT folder queries and read-all to the
	 * current server and channel, CHANNEL_ALL queries every channel.
	 */
	public static final int CHANNEL_CURRENT = 0, CHANNEL_ALL = 1;
	/**
	 * Static PTT history pager of the last type 5 popup; isScrollEnd, changePttList, read-all and
	 * play-all all take the current page index from it.
	 */
	public static ViewPager pager;
	/**
	 * Static, so every open instance shares it: creating a nested popup replaces the value, and
	 * finish of any instance sets it back to -1. Checks in onClick, finish and onBackPressed
	 * therefore see the latest type set, not necessarily this instance's.
	 */
	public static int popup_type = -1;
	/**
	 * Reset to CHANNEL_CURRENT when a PTT popup is closed through btn_close and in onDestroy, so
	 * each new PTT popup starts on the current channel unless changed while open.
	 */
	public static int channel_type = CHANNEL_CURRENT;
	/**
	 * First visible PTT history row to restore, or -1 for none; set to -1 whenever a type 5 popup
	 * is built and updated by isScrollEnd when the list is not scrolled to its last row.
	 */
	public static int pttHistoryViewPosition = -1;
	/**
	 * Static flag shared with other screens; a type 5 popup clears it in onResume.
	 */
	public static boolean pttHistoryInShowMapPopup = false;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	final int REQUEST_LANGUAGE = 1;
	final int REQUEST_STORAGE_PATH = 2;
	final int REQUEST_DIRECT_INPUT_SEARCH = 3;
	final int REQUEST_PATH_WARNING = 4;
	final int REQUEST_EXIT = 5;
	final int REQUEST_GPS_CONFIRM = 6;
	final int REQUEST_DELETE_INFO = 7;	
	final int code8 = 8;
	final int REQUEST_MORE_SETTINGS = 9;
	final int REQUEST_AUDIO_SETTINGS = 11;
	final int REQUEST_LOGIN_SETTINGS = 12;
	final int REQUEST_LOGOUT = 13;
	final int REQUEST_VIEW_MODE_CONFIRM = 14;
	final int REQUEST_ABOUT = 15;
	final int REQUEST_LICENSE = 16;
	final int REQUEST_TERMS_OF_USE = 17;
	final int REQUEST_PRIVACY = 18;
	
	/**
	 * Set after a language is picked in the login settings popup; close and back then return
	 * RESULT_OK with "Language" so the opener can redraw in the new language.
	 */
	boolean languageChanged = false;

	/**
	 * Each field is bound only by the setupPopupView case that uses it and stays null for other
	 * popup types.
	 */
	EditText idInput, passwordInput, chatInput, directInput, searchInput, ipInput;
	EditText editMaxStorage;
	
	int state = 0;
	
	Button btnClose, btnAddFavorite, btnOk, btnCancel, btnInput, btnMember, btnSend, btnExit, btnLanguage,
		btnApplyStorage, btnSavePath, btnGpsOn, btnGpsOff, btnSilentOn, btnSilentOff, btnSearch,
		btnAutoForegroundOn, btnAutoForegroundOff, btnPttKeyOn, btnPttKeyOff, btnGroupOn, btnGroupOff,
		btnAllPlayOn, btnAllPlayOff, btnViewModeOff, btnViewModeOn, btnBootOn, btnBootOff, btnPlayAll, btnReadAll,
		btnEarphoneOn, btnEarphoneOff, btnAbout, btnVibratorOn, btnVibratorOff, btnEmergencyOn, btnEmergencyOff,
		btnBatteryOn, btnBatteryOff, btnOptionOn, btnOptionOff, btnLogout, btnDeleteInfo, btnBluetooth,
		btnMoreSettings, btnAudioSettings, btnLoginSettings, btnLicense, btnTermsOfUse, btnPrivacy,
		btnAutoLoginOn, btnAutoLoginOff, btnChatViewing, btnChannelAlarm;
	TextView textHomepage, textAppName, textUserId, textSettingsTitle, textTitle, textStatus, textChannelName,
		textLicense, textVersion, textUserKey, textSettingsAppName;
	RadioGroup radioPttMode, radioButtonType, radioPttButtonMode;
	LinearLayout layoutPttKey, layoutGroupCall, layoutAllPlay, layoutVibrator, layoutEmergency, layoutBattery,
		layoutUserId, layoutAppMode, layoutSettingsTop, layoutChatInput, layoutDeleteInfo, layoutSettings,
		layoutHomepage, layoutLicense, layoutTermsOfUse, layoutPrivacy, layoutExtra, layoutGpsSetting,
		layoutChatFooter, layoutUserKey;
	/**
	 * Bound only in the settings popup (type 4); updateGpsButtons reads it, so GPS buttons can
	 * only be refreshed from that popup.
	 */
	private LinearLayout gpsLayout = null;
	private RadioGroup radioGpsAccuracy = null;

	ExpandableListView expandableList;
	ServerListAdapter serverListAdapter;
	WebView webView;
	ListView listChat;
	ScrollView scrollMember;
	TextView textMemberTitle = null;
	TextView textPlayers = null;
	/**
	 * Counts taps on the version text; the twenty-first tap toggles debug mode and resets it to
	 * zero, and onDestroy also resets it.
	 */
	int debugModeCounter = 0;
	
	/**
	 * Channels of the current configuration that are not connected, shown by the channel list
	 * popup (type 2); an empty list when no channel configuration is present.
	 */
	List notConnectedChannels = null;	
	List favoriteList = null;
	/**
	 * Starts as an empty list but setupPopupView replaces it with the list object held by
	 * PTTContextManager, so clearing it here also empties the manager's list.
	 */
	List serverInfoList = new ArrayList();

	LayoutInflater layoutInflater;
	LinearLayout.LayoutParams layoutParams;
	
	/**
	 * The next five fields are refreshed from PTTContextManager at the start of every
	 * setupPopupView call; the login popup then replaces serverInfo with the one passed in its
	 * arguments.
	 */
	ServerInfoPacket serverInfo = null;
	ChannelInfoPacket channelInfo = null;	
	StmChannelConfig stmChannelConfig = null;
	
	/**
	 * Server id, server address and channel id of the current connection, each "" when no server
	 * or channel information exists; the PTT folder, badge and read-all queries use them as the
	 * current-channel key.
	 */
	String serverId = null;
	String serverAddress = null;
	String channelId = null;

	/**
	 * Bundle from the launching intent; onCreate reads the popup type from it, and the login,
	 * notification and IP popups read their own extra values from it.
	 */
	Bundle args = null;
	
	PTTContext pttContext = null;
	/**
	 * Main screen handler taken from PTTContextManager in onCreate; this class sends it 204 after
	 * a language change, 500 with a chat message and 1200 after PTT messages are marked read.
	 */
	Handler walkieTalkieHandler = null;
	/**
	 * The chat adapter is recreated, not reused, each time the chat cursor is requeried.
	 */
	ChatCursorAdapter chatAdapter = null;
	PTTDBHelper pttDbHelper = null;
	ChatDBHelper chatDbHelper = null;
	SQLiteDatabase pttDb = null, chatDb = null;
	List pttFolders;
	Cursor pttCursor, chatCursor;
	PttFolderAdapter pttFolderAdapter;
	String tempText = "";
	/**
	 * At most one track exists at a time; every stop path cancels message 1000, stops, flushes,
	 * releases and nulls it, so a new play-all press creates a fresh track.
	 */
	AudioTrack audioTrack = null;
	/**
	 * Whole content of the file last loaded by startPlayer, header included; pcmLength is the
	 * count of bytes actually read into it.
	 */
	byte[] pcmData;
	/**
	 * Row index play-all starts from; set to 0 before each new play and used to scroll the page's
	 * list to that row.
	 */
	int position = 0;
	/**
	 * Both maps are keyed by the pager page index: pttAdapters holds the PTT cursor adapter of
	 * each page and pttListViews its list view.
	 */
	HashMap pttAdapters = new HashMap(), pttListViews = new HashMap();
	int playingState = 0;
	String storagePath = "", previousStoragePath = "";
	/**
	 * totalMillis is the expected play time of the current clip plus a 500 ms margin, used to time
	 * message 1000 on start and on resume.
	 */
	int pcmLength = 0, totalMillis = 0;
	/**
	 * Page index of the last play-all press, or -1; a press on a different page while a clip plays
	 * stops everything instead of starting a new clip.
	 */
	int lastPlayIndex = -1;
	/**
	 * Path of the file last loaded by startPlayer, handed to the page adapter so it can mark that
	 * row as playing or paused.
	 */
	String pttFilePath = "";
	StringBuffer logBuffer = null;
	/**
	 * When true, the next resume of a paused play-all reloads the PTT folders through
	 * changePttList and clears the flag.
	 */
	boolean needsPttListUpdate = false;
	
	/**
	 * Notice read marks as strings of the form "serverId,noticeIndex"; loaded only by the server
	 * search popup (type 0) and saved through PlayerService when a notice is opened.
	 */
	Set				serverNotiReadSet		= null;
	/**
	 * Registered with PTTContextManager in onCreate and onResume and removed in finish; message
	 * 1000 on it marks the end of the clip being played by play-all.
	 */
	Handler popupHandler;
	
	public CommonPopup ()
	{
		// The handler is created at construction so it exists before onCreate registers it with
		// PTTContextManager.
		popupHandler = new PopupHandler(this);
	}
	
	/**
	 * Plays one recorded PTT clip and returns its length in milliseconds. It takes the adapter of
	 * page currentPageIndex, moves its cursor to row message, reads the file path from column 7,
	 * loads the whole file, takes the sample rate from the header and plays everything after the
	 * first 44 bytes as 16-bit mono PCM on the voice-call stream. It returns 0 when the page has
	 * no adapter, the row is out of range, the file is missing or reading fails, and then no track
	 * is created.
	 */
	int startPlayer (int message, int currentPageIndex)
	{
		int duration = 0;
		Logger.debug(wtConst.TAGS, "startPlayer - " + message + " lastPlayIdx - " + lastPlayIndex);
		PttCursorAdapter pttAdapter = (PttCursorAdapter) pttAdapters.get(currentPageIndex);
		if (pttAdapter != null)
		{
			Cursor cursor = pttAdapter.getCursor();
			// Guards the requested row against the number of rows the cursor holds before moving
			// to it.
			if (cursor.getCount() >= message)
			{
				Logger.debug(wtConst.TAGS, "startPlayer - cursor.getCount() - " + cursor.getCount());
				cursor.moveToPosition(message);
				pttFilePath = cursor.getString(7);
				Logger.debug(wtConst.TAGS, "startPlayer - filePath - " + pttFilePath);
				File file = new File(pttFilePath);
				if (file.exists())
				{
					FileInputStream ins = null;
					int sampleRate;
					try
					{
						ins = new FileInputStream(file);
						
						// Sizes the buffer from available() and reads the file in one call;
						// pcmLength keeps the count actually read, which sets the track size
						// below.
						int available = ins.available();
						pcmData = new byte[available];
						pcmLength = ins.read(pcmData, 0, available);
						
						// The sample rate comes from header bytes 24 to 27, passed to
						// PacketUtil.byteToInt from the highest index down.
						sampleRate = PacketUtil.byteToInt(pcmData[27], pcmData[26], pcmData[25], pcmData[24]);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return duration;
					}
					finally
					{
						if (ins != null)
						{
							try
							{
								ins.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
								return duration;
							}
						}
					}
					// write a byte array into AudioTrack to play sound, skipping the 44-byte header
					audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, (pcmLength-44), AudioTrack.MODE_STATIC);

					// Bytes the track accepted; the play time is computed from this count, not
					// from the file size.
					int dataSize = 0;

					dataSize = audioTrack.write(pcmData, 44, (pcmLength-44));
					
					Logger.debug(wtConst.TAGS, "startPlayer dataSize = " + dataSize);
					
					audioTrack.play();
					
					// Bytes divided by channels times sample rate times the value of the encoding
					// constant; ENCODING_PCM_16BIT has the value 2, which matches two bytes per
					// sample. Example: 32000 bytes, one channel, 16000 Hz gives 32000 / (1 × 16000
					// × 2) = 1.0, so the clip lasts 1000 ms.
					float val = (float)dataSize / (audioTrack.getChannelCount() * audioTrack.getSampleRate() * audioTrack.getAudioFormat());
					Logger.debug(wtConst.TAGS, "val = " + val);
					
					duration = (int)(val * 1000);
					Logger.debug(wtConst.TAGS, "startPlayer - playtime = " + duration);
				}
			}
		}
		return duration;
	}

	/**
	 * Returns the text last confirmed in the direct input popup, or "" when none was saved; it
	 * prefills that popup's field.
	 */
	private String getLastInputString ()
	{
		String ret = "";
		SharedPreferences pref = getSharedPreferences("WalkieTalkie_DATA", 0);
		ret = pref.getString("lastInputString", "");
		
		return ret;
	}
	
	/**
	 * Stores the limit in megabytes, as typed by the user, both in PlayerService.maxStorageVal and
	 * in the preferences; commit writes synchronously.
	 */
	private void saveMaxStorageSize(long aFileSize)
	{
		PlayerService.maxStorageVal = aFileSize;
	    
	    SharedPreferences.Editor editor = getSharedPreferences("WalkieTalkie_DATA", 0).edit();
	    editor.putLong("maxStorageSize", aFileSize);
	    editor.commit();
	}

	/**
	 * Persists the silent reconnect setting; loadSilentState reads it back with a default of true.
	 */
	private void saveSilentState (boolean state)
	{
		SharedPreferences.Editor editor = getSharedPreferences("WalkieTalkie_DATA", 0).edit();
		editor.putBoolean("silent", state);
		editor.commit();
	}
	
	/**
	 * Tells whether a server's notice, identified by server id and notice index, is already marked
	 * read. Each stored entry is split on commas and only entries with exactly two parts are
	 * compared, both as strings. Example: with {"S1,3"}, ("S1", 3) gives true and ("S1", 4) gives
	 * false. A null or empty set, or any exception, gives false.
	 */
	boolean isServerNotiRead(final String aServerId, final int aNotiIndex)
	{
		boolean isServerNotiRead = false;
		try
		{
			if((this.serverNotiReadSet != null) && (0 < this.serverNotiReadSet.size()))
			{
				String serverNotiIndex = String.valueOf(aNotiIndex);
				String[] token = null;
				for(Iterator iter = this.serverNotiReadSet.iterator(); iter.hasNext();)
				{
					token = ((String)iter.next()).split(",");
					if((token != null) && (2 == token.length))
					{
						if(token[0].equals(aServerId) && (token[1].equals(serverNotiIndex)))
						{
							isServerNotiRead = true;
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Logger.error(this.getClass().getSimpleName(), "findServerNotiReadIndex Exception", e);
		}
		return isServerNotiRead;
	}

	/**
	 * Reloads the PTT folder list for the current channel or for all channels, according to
	 * channel_type, reopening the database first when it was closed. The pager then moves to the
	 * last folder when there is one, and the adapter is told to redraw.
	 */
	final void changePttList()
	{
		Logger.debug(this.getClass().getSimpleName(), "changePTTList");
		if(!pttDb.isOpen())
		{
			pttDb = pttDbHelper.getReadableDatabase();
		}
		
		if (channel_type == CHANNEL_CURRENT) // 현재 채널.
		{
			pttFolders = pttDbHelper.selectPttFolders(pttDb, serverAddress, channelId, serverId);
		}
		else
		{ // 모든 채널.
			pttFolders = pttDbHelper.selectPttFolders(pttDb, null, null, null);
		}
		
		pttFolderAdapter.setPttFolders(pttFolders);
		if (pttFolders.size() > 0)
			pager.setCurrentItem(pttFolders.size() - 1);
		pttFolderAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the PTT button type, turning 0 into 1; loadPttButtonType makes the same change, so a
	 * stored or loaded 0 ends up as 1.
	 */
	void saveButtonType (int type)
	{
		if (type == 0)
			type = 1;
		
		SharedPreferences.Editor editor = getSharedPreferences("WalkieTalkie_DATA", 0).edit();
		editor.putInt("buttonType", type);
		editor.commit();
	}

	/**
	 * Opens a notification popup (type 12) for a server's notice and marks that notice read first,
	 * so the server list can redraw without its unread mark. It returns at once when there is no
	 * notice text. The localized text is used only when it is not empty and its language equals
	 * PlayerService.lang; otherwise the default text is shown.
	 */
	void showNotification (ServerInfoPacket packet)
	{
		Logger.debug(wtConst.TAGS, "showNotification ");
		if (packet == null || packet.notification == null || packet.notification.length() <= 0)
		{
			return;
		}
		
		// 공지 read처리
		this.markServerNotiRead(packet.serverId, packet.notificationIndex);
		this.serverListAdapter.notifyDataSetChanged();
		this.textStatus.setText("");
		
		String noti = null;
		if (packet.notificationLocal != null && packet.notificationLocal.length() > 0 && PlayerService.lang.equals(packet.notificationLocalLang))
		{
			noti = packet.notificationLocal;
		}
		else
		{
			noti = packet.notification;
		}
		Bundle args = new Bundle();
		args.putInt(wtConst.POPUP_TYPE, 12);
		args.putString("POPUP_NOTI_CONTENT", noti);
		Intent intent = new Intent(this, CommonPopup.class);
		intent.putExtra(wtConst.BUNDLE, args);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Adds "serverId,index" to the read set and saves the set through PlayerService only when it
	 * is not already present. If the set was never loaded, the add throws and the exception is
	 * only logged.
	 */
	private void markServerNotiRead(final String aServerId, final int aNotiIndex)
	{
		try
		{
			final boolean isRead = this.isServerNotiRead(aServerId, aNotiIndex);
			if(!isRead)
			{
				this.serverNotiReadSet.add(aServerId + "," + aNotiIndex);
				PlayerService.saveServerNotiReadMap(this, this.serverNotiReadSet);
			}
		}
		catch(Exception e)
		{
			Logger.error(this.getClass().getSimpleName(), "readServerNoti Exception", e);
		}
	}
	
	/**
	 * Sets the GPS flag, saves both location preferences, sends the running service message 201 to
	 * turn location on or 200 to turn it off, and redraws the GPS buttons; when the service is not
	 * running only the flag and preferences change.
	 */
	private void setGpsOn (boolean on)
	{
		PlayerService.isGpsOn = on;
		saveLocationSettings(this);
		
		if (on)
		{
			if (PlayerService.instance != null)
				PlayerService.instance.serviceHandler.sendEmptyMessage(201);
		}
		else
		{
			if (PlayerService.instance != null)
				PlayerService.instance.serviceHandler.sendEmptyMessage(200);
		}
		updateGpsButtons();
	}

	/**
	 * Mode 1 shows the expert button selected; any other value shows the general button selected.
	 */
	private void updateViewModeIcons (int mode)
	{
		if (mode == 1)
		{
			btnViewModeOn.setBackgroundResource(R.drawable.bt_on_selected);
			btnViewModeOff.setBackgroundResource(R.drawable.bt_off_normal);
		}
		else
		{
			btnViewModeOn.setBackgroundResource(R.drawable.bt_on_normal);
			btnViewModeOff.setBackgroundResource(R.drawable.bt_off_selected);	
		}
	}
	 
	/**
	 * Saves the direct input text so the next direct input popup starts with it.
	 */
	private void saveLastInputString (String text)
	{
		SharedPreferences.Editor editor = getSharedPreferences("WalkieTalkie_DATA", 0).edit();
		editor.putString("lastInputString", text);
		editor.commit();
	}
	
	/**
	 * Tells whether the list on the current PTT page shows its last row. When it does not, the
	 * first visible row is stored in pttHistoryViewPosition for later restoring. Example: with 20
	 * rows and rows 5 to 9 visible, the result is false and the position becomes 5; with rows 15
	 * to 19 visible, the result is true and the position is left unchanged. A page with no
	 * adapter, no list view or no rows counts as scrolled to the end.
	 */
	final boolean isScrollEnd ()
	{
		boolean isScrollEnd = true;
		
		int currentIndex = pager.getCurrentItem();

		PttCursorAdapter cursorAdapter = (PttCursorAdapter)pttAdapters.get(currentIndex);
		int listViewCount = 0;
		if(cursorAdapter != null)
		{
			listViewCount = cursorAdapter.getCount();
		}

		int listViewLastPosition = 0;
		int listViewFirstPosition = 0;
		if(0 < listViewCount)
		{
			ListView listView = (ListView)pttListViews.get(currentIndex);
			if (listView != null)
			{
				listViewFirstPosition = listView.getFirstVisiblePosition();
				listViewLastPosition = listView.getLastVisiblePosition();
				if((listViewCount - 1) > listView.getLastVisiblePosition())
				{
					// 마지막 항목이 아니다.
					isScrollEnd = false;
					// The test reduces to firstVisible <= 0, so in both branches the stored value
					// equals the first visible row: rows 0 to 6 visible store 0, rows 5 to 9 store
					// 5.
					if(listViewLastPosition - listViewFirstPosition >= listViewLastPosition)
						CommonPopup.pttHistoryViewPosition = 0;
					else
						pttHistoryViewPosition = listViewFirstPosition;
				}
			}
		}
		Logger.debug(this.getClass().getSimpleName(), "isScrollEndMove pttHistoryViewPosition="+pttHistoryViewPosition);
		Logger.debug(this.getClass().getSimpleName(), "isScrollEndMove listViewCount = "+listViewCount);
		Logger.debug(this.getClass().getSimpleName(), "isScrollEndMove listViewFirstPosition = "+listViewFirstPosition);
		Logger.debug(this.getClass().getSimpleName(), "isScrollEndMove listViewLastPosition = "+listViewLastPosition);
		Logger.debug(this.getClass().getSimpleName(), "isScrollEndMove result = "+isScrollEnd);
		return isScrollEnd;
	}

	/**
	 * Presses the OK button of the last notification popup from outside. The click runs through
	 * onClick, so what it does depends on the static popup_type at that moment; any exception is
	 * printed and ignored.
	 */
	public static void closePopup()
	{
		if (closeButton != null)
		{
			try
			{
				closeButton.performClick();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Checks the megabyte limit typed in the settings field and saves it when valid, otherwise
	 * shows a toast. Empty, non-numeric or negative text is invalid; values under 10 are too
	 * small; values whose size in bytes reaches the free external space are too large. Because the
	 * field also accepts decimal and signed input, "1.5" fails parsing and "-3" parses but is
	 * negative, and both give the invalid-input toast.
	 */
	final void applyMaxStorageInput()
	{
		String text = editMaxStorage.getEditableText().toString();
		
		long fileSize = -1;
		if (text != null && text.length() > 0)
		{
			try
			{
				fileSize = Long.parseLong(text);
			}
			catch (Exception e)
			{
				fileSize = -1;
			}
		}
		
		if(0 <= fileSize)
		{
			// Example: "50" becomes 50 × 1024 × 1024 = 52428800 bytes, which must be below the
			// available external memory to be saved.
			long fileSizeBytes = fileSize * 1024 * 1024; // MB -> bytes
			if (fileSize < 10)
			{
				Toast toast = Toast.makeText(this, getString(R.string.storage_too_small), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else if (fileSizeBytes >= MemoryStatus.getAvailableExternalMemorySize())
			{
				Toast toast = Toast.makeText(this, getString(R.string.storage_too_large), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else
			{
				saveMaxStorageSize(fileSize);
			}
		}
		else
		{
			Toast toast = Toast.makeText(this, getString(R.string.storage_input_invalid), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Stores the new recording folder in PlayerService.storage_path and the preferences;
	 * loadStoragePath returns it on later starts.
	 */
	private void saveStoragePath(String path)
	{
		PlayerService.storage_path = path;
		
		SharedPreferences.Editor editor = getSharedPreferences("WalkieTalkie_DATA", 0).edit();
		editor.putString("storagePath", path);
		editor.commit();
	}

	/**
	 * Empties the given list in place, which may be null, and deletes the favorites file from
	 * app-private storage when it exists.
	 */
	public static void deleteAllFavorit(Context context, List list)
	{
		if (list != null)
			list.clear();
		
		File file = context.getFileStreamPath("favorite_channel.list");		
		if (file.exists())
			context.deleteFile("favorite_channel.list");		
	}
	
	/**
	 * Appends " DEBUG" to the version label while debug mode is on; it does nothing when the about
	 * popup (type 22) has not bound the label.
	 */
	private void updateVersionText ()
	{
		if (textVersion != null)
		{
			if (PlayerService.appIsDebugMode)
			{
				textVersion.setText(getString(R.string.app_version) + " DEBUG");
			}
			else
			{
				textVersion.setText(getString(R.string.app_version));
			}
		}
	}
	
	/**
	 * Rejects a mount path that contains any listed system location anywhere in its text, or that
	 * equals the primary external storage directory. Example: "/storage/extSdCard" passes, while
	 * "/mnt/asec/x" and the primary external directory itself fail; the match is by substring, so
	 * "/storage/datastore" also fails because it contains "/data".
	 */
	private static boolean isUsableMountPath(String path)
	{
		String filterStr[] = {
				"/dev",
				"/mnt/asec",
				"/mnt/obb",
				"/system",
				"/data",
				"/cache",
				"/efs"
			};
		for (String filter : filterStr) {
			if (path.contains(filter))
				return false;
		}
		if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Hides the whole GPS area when the provisioning info sets GPS to "disable", compared without
	 * case; otherwise it marks the on or off button and shows the accuracy options only while GPS
	 * is on.
	 */
	private void updateGpsButtons ()
	{
		if (stmChannelConfig != null && stmChannelConfig.provisionInfoPacket != null
				&& stmChannelConfig.provisionInfoPacket.GPS.equalsIgnoreCase("disable"))
		{
			layoutGpsSetting.setVisibility(View.GONE);
			gpsLayout.setVisibility(View.GONE);
		}
		else if (PlayerService.isGpsOn)
		{
			btnGpsOn.setBackgroundResource(R.drawable.bt_on_selected);
			btnGpsOff.setBackgroundResource(R.drawable.bt_off_normal);
			gpsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			btnGpsOn.setBackgroundResource(R.drawable.bt_on_normal);
			btnGpsOff.setBackgroundResource(R.drawable.bt_off_selected);	
			gpsLayout.setVisibility(View.GONE);
		}		
	}

	/**
	 * Reads the license raw resource byte by byte into memory and decodes it as UTF-8; it returns
	 * null when reading fails.
	 */
	private String readLicenseText()
	{	        
	    	InputStream inputStream = getResources().openRawResource(R.raw.license);
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        int i;
	        String text = null;

	        try 
	        {
	            i = inputStream.read();
	            while (i != -1)
	            {
	                byteArrayOutputStream.write(i);
	                i = inputStream.read();
	            }
	            text = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
	            inputStream.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
		return text;
	}
	
	/**
	 * Looks for a removable storage path by running "df" and scanning its output lines. Each line
	 * is split on spaces or tabs, and the first line with at least four fields, a second field
	 * that contains "G" in any case, and a usable first field is returned with "/" appended.
	 * Example: "/storage/sdcard1 29.7G 1.2G 28.5G 4096" gives "/storage/sdcard1/". When no output
	 * is ready more than 100 ms after the command started, or the output ends, it returns "".
	 */
	public static String getMicroSDCardDirectory()
	{
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try
		{
			Process process = Runtime.getRuntime().exec("df");
			inputStreamReader = new InputStreamReader(process.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);
			long start = System.currentTimeMillis();
			
			while (true)
			{
				long wait = 0;
				// Loops without sleeping while the command has produced no readable output; the
				// 100 ms limit is measured from the start, not from the last line read.
				if (!bufferedReader.ready())
				{
					// give up when no output arrives within 100 ms
					wait = System.currentTimeMillis() - start;
					if (wait > 100L)
						break;
					continue;
				}
				String line = bufferedReader.readLine();
				if (line == null)
					break;
				String[] data = line.split("[ \t]+");
				if( data.length >= 4 && data[1].toUpperCase().contains("G") && isUsableMountPath(data[0])){
					return data[0] + "/";
				}
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (inputStreamReader != null)
			{
				try
				{
					inputStreamReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	
	/**
	 * Loads the favorite list from the app-private file written by saveFavoriteChannel. A missing
	 * or empty file, or any read or deserialization error, yields an empty list, so callers get a
	 * list even on failure.
	 */
	public static List loadFavoriteChannel(Context context)
	{
		List list = new ArrayList();
		try
		{
			if (context.getFileStreamPath("favorite_channel.list").exists())
			{
				FileInputStream fos = context.openFileInput("favorite_channel.list");
				try
				{
					if (fos.available() > 0) 
					{
						ObjectInputStream ois = new ObjectInputStream(fos);
						list = (ArrayList)ois.readObject();
						ois.close();
					}
				}
				finally
				{
					fos.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * Takes the stored language code, falling back to the device's default language when none is
	 * stored or the stored value is "", and keeps it in PlayerService.lang.
	 */
	public static String loadLanguage(Context context)
	{
		PlayerService.lang = context.getSharedPreferences("WalkieTalkie_DATA", 0).getString("language", Locale.getDefault().getLanguage());
		if (PlayerService.lang.equals(""))
			PlayerService.lang = Locale.getDefault().getLanguage();
		
		return PlayerService.lang;
	}
	
	/**
	 * Copies the two location flags from preferences into PlayerService, each defaulting to false;
	 * saveLocationSettings writes them back.
	 */
	public static void loadLocationSettings (Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("WalkieTalkie_DATA", 0);
		PlayerService.isGpsOn = pref.getBoolean("locationUsing", false);
		PlayerService.bLocationHighAccuracy = pref.getBoolean("locationHighAccuracy", false);
	}
	
	/**
	 * The limit is in megabytes, defaulting to 100 when never saved.
	 */
	public static long loadMaxStorageSize (Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("WalkieTalkie_DATA", 0);
		PlayerService.maxStorageVal = pref.getLong("maxStorageSize", 100);
		
		return PlayerService.maxStorageVal;
	}

	/**
	 * The mute flag defaults to true when it was never saved.
	 */
	public static boolean loadMuteState (Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("WalkieTalkie_DATA", 0);
		return pref.getBoolean("mute", true);
	}

	/**
	 * Reads the button type with 0 as default and turns 0 into 1, so the result is 1 or a stored
	 * non-zero value.
	 */
	public static int loadPttButtonType (Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("WalkieTalkie_DATA", 0);
		PlayerService.pttButtonType = pref.getInt("buttonType", 0);
		if(PlayerService.pttButtonType == 0){
			PlayerService.pttButtonType = 1;
		}
		return PlayerService.pttButtonType;
	}

	/**
	 * Silent reconnect defaults to true; the value is also kept in
	 * PlayerService.isSilentReconnect.
	 */
	public static boolean loadSilentState (Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("WalkieTalkie_DATA", 0);
		PlayerService.isSilentReconnect = pref.getBoolean("silent", true);
		return PlayerService.isSilentReconnect;
	}

	/**
	 * A stored path always wins; only when none is stored does the default depend on storage: the
	 * root folder under external storage when mounted, otherwise under the app's internal files
	 * directory.
	 */
	public static String loadStoragePath(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("WalkieTalkie_DATA", 0);
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			PlayerService.storage_path = pref.getString("storagePath", Environment.getExternalStorageDirectory().toString() + "/" + wtConst.ROOT_DIRECT_NAME);
		}
		else
		{
			PlayerService.storage_path = pref.getString("storagePath", context.getFilesDir().toString() + "/" + wtConst.ROOT_DIRECT_NAME);
		}
		
		return PlayerService.storage_path;
	}

	/**
	 * View mode defaults to 0 (general); 1 is the expert mode set by the view mode buttons.
	 */
	public static int loadViewMode (Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("WalkieTalkie_DATA", 0);
		PlayerService.viewMode = pref.getInt("VIEW_MODE", 0);
		
		return PlayerService.viewMode;
	}

	/**
	 * Overwrites the favorites file in app-private mode with the Java-serialized list. Errors are
	 * only printed, and the finally block repeats the closes so the streams are closed even when
	 * writing throws.
	 */
	public static void saveFavoriteChannel(Context context, List list)
	{
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
	    try 
	    {	    	
	    	fos = context.openFileOutput("favorite_channel.list", Context.MODE_PRIVATE);
	    	oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			
			oos.close();
			fos.close();
		}
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    } 
	    finally
	    {	    	
	    	try
	    	{
	    		if (oos != null)
	    			oos.close();
					
				if (fos != null)
					fos.close();
			}
	    	catch (IOException e)
	    	{
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Persists the language code that loadLanguage reads on later starts.
	 */
	public static void saveLanguage(Context context, String lang)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("WalkieTalkie_DATA", 0).edit();
		editor.putString("language", lang);
		editor.commit();
	}
	
	/**
	 * Writes both location flags from PlayerService in one commit.
	 */
	public static void saveLocationSettings (Context context)
	{
	    SharedPreferences.Editor editor = context.getSharedPreferences("WalkieTalkie_DATA", 0).edit();
		editor.putBoolean("locationUsing", PlayerService.isGpsOn);
		editor.putBoolean("locationHighAccuracy", PlayerService.bLocationHighAccuracy);
		editor.commit();
	}
	
	/**
	 * Persists the view mode that loadViewMode reads back.
	 */
	public static void saveViewMode (Context context, int mode)
	{
	    SharedPreferences.Editor editor = context.getSharedPreferences("WalkieTalkie_DATA", 0).edit();
		editor.putInt("VIEW_MODE", mode);
		editor.commit();
	}

	/**
	 * Builds the popup for one type: it first refreshes the current context, server, channel
	 * configuration and ids from PTTContextManager, then sets the layout and binds only that
	 * type's widgets and listeners. Other values set no layout. It is also called again after a
	 * language change so the texts reload in the new language.
	 */
	void setupPopupView (int type)
	{
		pttContext = PTTContextManager.getInstance().getCurrentPTTContext();		
		serverInfoList = PTTContextManager.getInstance().getServerInfoPacketList();		
		serverInfo = PTTContextManager.getInstance().getServerInfoPacket();		
		stmChannelConfig = PTTContextManager.getInstance().getStmChannelConfig();		
		channelInfo = PTTContextManager.getInstance().getChannelConfig();
		
		serverId = serverInfo != null ? serverInfo.serverId : "";
		serverAddress = WalkieTalkie.getCurrentServerAddress(serverInfo, "");
		channelId = channelInfo != null ? channelInfo.chId : "";
		
		switch (type)
		{
			// Server search: starts server discovery, loads the notice read marks and shows the
			// shared server list, which is cleared first; the search button starts disabled and
			// greyed.
			case 0: // POPUP_SERVER_SEARCH
			{
				Logger.debug(wtConst.TAGS, "POPUP_SERVER_SEARCH");
			    setContentView(R.layout.popup_server_search);
			    
			    expandableList = (ExpandableListView)findViewById(R.id.list_server);
			    searchInput = (EditText)findViewById(R.id.edit_name_search);
			    btnSearch = (Button)findViewById(R.id.btn_search);
			    btnInput = (Button)findViewById(R.id.btn_input);
			    textStatus = (TextView)findViewById(R.id.text_searching);
			    
			    btnInput.setOnClickListener(this);
			    btnSearch.setOnClickListener(this);
			    btnSearch.setEnabled(false);
			    btnSearch.setTextColor(Color.GRAY);
			    
			    serverInfoList.clear();
			    pttContext.startServerFind();
				this.serverNotiReadSet = PlayerService.loadServerNotiReadMap(this);
				
			    serverListAdapter = new ServerListAdapter(this, this, 0);
			    serverListAdapter.setServerList(serverInfoList);
			    expandableList.setAdapter(serverListAdapter);
			    searchInput.addTextChangedListener(new SearchTextWatcher(this));
			    break;
			}			
			// Secure server login: the id field is prefilled with the last security id and, when
			// that is not empty, the password field takes focus. OK starts disabled while either
			// field is empty.
			case 1: // POPUP_SECURITY_SERVER_LOGIN
			{
				Logger.debug(wtConst.TAGS, "POPUP_SECURITY_SERVER_LOGIN");
			    setContentView(R.layout.popup_security_server_login);
			    
			    SharedPreferences pref = getSharedPreferences("WalkieTalkie_DATA", 0);
				String otpid = pref.getString("LAST_SECURITY_ID", "");
				
				// The server to log in to comes from the caller's arguments, replacing the one
				// taken from the context manager.
				serverInfo = (ServerInfoPacket)args.getParcelable("SERVER_INFO");
			    
			    btnOk = (Button)findViewById(R.id.btn_ok);
			    btnCancel = (Button)findViewById(R.id.btn_cancel);			    			    
			    idInput = (EditText)findViewById(R.id.edit_id);
			    idInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			    passwordInput = (EditText)findViewById(R.id.edit_passwd);
			    passwordInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			    
			    TextView textSvname = (TextView)findViewById(R.id.text_server_name);
			    textSvname.setText(WalkieTalkie.changeServerNameByCurLang());
			    
			    btnOk.setOnClickListener(this);
			    btnCancel.setOnClickListener(this);
			 
			    idInput.setText(otpid);
			    if(otpid.length()!=0)
			    {
			    	passwordInput.requestFocus();
			    }
			    if (idInput.getText().toString().length() == 0 || passwordInput.getText().toString().length() == 0)
					btnOk.setEnabled(false);
			    	
			    idInput.addTextChangedListener(new IdTextWatcher(this));
			    passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
			    break;
			}
			// Channel list: shows the not connected channels of the current configuration, or an
			// empty list when no configuration exists.
			case 2: // POPUP_CHANNEL_LIST
			{
				Logger.debug(wtConst.TAGS, "POPUP_CHANNEL_LIST");
			    setContentView(R.layout.popup_channel_list);			        
			   
			    expandableList = (ExpandableListView)findViewById(R.id.list_channel);
			    	
			    TextView textSvname = (TextView)findViewById(R.id.text_server_name);			    
			    textSvname.setText(WalkieTalkie.changeServerNameByCurLang());
	
			    if(stmChannelConfig != null)
				{
					notConnectedChannels = PTTContextManager.getInstance().getNotConnectedChannelList();
				}
			    else
			    	notConnectedChannels = new ArrayList();
			    
			    serverListAdapter = new ServerListAdapter(this, this, 2);
			    serverListAdapter.setChannelList(notConnectedChannels);
			    expandableList.setAdapter(serverListAdapter);
			    break;	
			}			
			// Favorites: shows saved favorites and the current server and channel names. The add
			// button is disabled when the current channel is already a favorite, matched by chUrl,
			// or when no channel is joined.
			case 3: // POPUP_FAVORITE
			{
				Logger.debug(wtConst.TAGS, "POPUP_FAVORITE");
			    setContentView(R.layout.popup_favorite);
			    
			    // 즐겨찾기 읽어오기
			    favoriteList = loadFavoriteChannel(this);
			    expandableList = (ExpandableListView)findViewById(R.id.list_channel);
			    	
			    btnAddFavorite = (Button)findViewById(R.id.btn_add);
			    textTitle = (TextView)findViewById(R.id.text_server_name);
			    textChannelName = (TextView)findViewById(R.id.text_channel_name);
				btnAddFavorite.setOnClickListener(this);			    	
			    	
			    serverListAdapter = new ServerListAdapter(this, this, 3);
			    if(favoriteList == null)
			    {
			    	favoriteList = new ArrayList();
				}
			    serverListAdapter.setFavoriteList(favoriteList);
			    expandableList.setAdapter(serverListAdapter);
			    
			    textTitle.append(WalkieTalkie.changeServerNameByCurLang());
				textChannelName.append("- "+WalkieTalkie.changeChannelNameByCurLang());
				
				if(channelInfo != null)
				{
					Iterator iter = favoriteList.iterator();
					while (iter.hasNext())
			        {
						FavoriteInfoPacket packet = (FavoriteInfoPacket)iter.next();
						if (packet.channelPacket.chUrl.equals(channelInfo.chUrl))
						{
							btnAddFavorite.setEnabled(false);
							break;
						}
			        }
				}
				else
				{
					btnAddFavorite.setEnabled(false);
				}
			    break;
			}
			// Settings root: binds the GPS switch, the accuracy choice and the buttons that open
			// the login, more, Bluetooth, audio and about popups. Location settings are loaded
			// before the accuracy radio is checked, and the listener is attached after that check.
			case 4: // POPUP_SETTINGS
			{
				Logger.debug(wtConst.TAGS, "POPUP_SETTINGS");
			    setContentView(R.layout.popup_simple_settings);

				layoutSettingsTop = (LinearLayout)findViewById(R.id.layout_login_ID);
				textSettingsTitle = (TextView)findViewById(R.id.tv_login_id);
				layoutSettings = (LinearLayout)findViewById(R.id.layout_view_mode);
				btnAbout = (Button)findViewById(R.id.btn_about_airptt);

				textSettingsAppName = (TextView)findViewById(R.id.text_about);
				textSettingsAppName.setText(getString(R.string.about_app, getString(R.string.app_name)));
					
			    textSettingsTitle.setText(getString(R.string.settings_title));
			    
			    btnGpsOn = (Button)findViewById(R.id.btn_gps_on);
			    btnGpsOff = (Button)findViewById(R.id.btn_gps_off);
			    
			    gpsLayout = (LinearLayout)findViewById(R.id.layout_location_detail_setting);
			    radioGpsAccuracy = (RadioGroup)findViewById(R.id.radio_group_location_type);
			    
			    btnExit = (Button)findViewById(R.id.btn_exit);
			    layoutGpsSetting = (LinearLayout)findViewById(R.id.layout_gps);
			    btnLoginSettings = (Button)findViewById(R.id.btn_login_setting);			    			    
			    btnMoreSettings = (Button)findViewById(R.id.btn_airptt_setting);
			    btnBluetooth = (Button)findViewById(R.id.btn_more_bluetooth_setting);
			    btnAudioSettings = (Button)findViewById(R.id.btn_more_audio_setting);

			    btnExit.setOnClickListener(this);			    
			    btnGpsOn.setOnClickListener(this);
			    btnGpsOff.setOnClickListener(this);
			    btnLoginSettings.setOnClickListener(this);
			    btnMoreSettings.setOnClickListener(this);
			    btnBluetooth.setOnClickListener(this);
			    btnAudioSettings.setOnClickListener(this);
			    btnAbout.setOnClickListener(this);
				
			    loadLocationSettings(this);
				
				if (PlayerService.bLocationHighAccuracy)
					radioGpsAccuracy.check(R.id.radio_group_location_high);	
				else
					radioGpsAccuracy.check(R.id.radio_group_location_low);
				
				radioGpsAccuracy.setOnCheckedChangeListener(new LocationModeListener(this));
				
				// Updates gps buttons status.
				updateGpsButtons();
				
				Logger.debug(wtConst.TAGS, "MemoryStatus.getTotalInternalMemorySize() = " + MemoryStatus.getTotalInternalMemorySize());
				Logger.debug(wtConst.TAGS, "MemoryStatus.getTotalExternalMemorySize() = " + MemoryStatus.getTotalExternalMemorySize());
				Logger.debug(wtConst.TAGS, "MemoryStatus.getAvailableInternalMemorySize() = " + MemoryStatus.getAvailableInternalMemorySize());
				Logger.debug(wtConst.TAGS, "MemoryStatus.getAvailableExternalMemorySize() = " + MemoryStatus.getAvailableExternalMemorySize());
				break;
			}
		    // PTT history: each pager page is one folder from the PTT database, for the current
		    // channel or for all channels. The pager starts on the last folder, and the read-all
		    // button shows its "new" image when the current channel has unread PTT messages.
		    case 5: // POPUP_PTT
		    {
		    	Logger.debug(wtConst.TAGS, "POPUP_PTT");
		    	setContentView(R.layout.popup_ptt);
		    	pttHistoryViewPosition = -1;
		    	layoutParams = new LinearLayout.LayoutParams(
		    			LinearLayout.LayoutParams.MATCH_PARENT,
		    			LinearLayout.LayoutParams.WRAP_CONTENT);
		    	
		    	layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	btnPlayAll = (Button)findViewById(R.id.btn_play_all);
		    	btnReadAll = (Button)findViewById(R.id.btn_read_all);
		    	pager = (ViewPager) findViewById(R.id.viewpager_history);
		    	radioPttMode = (RadioGroup) findViewById(R.id.radio_channel);
		    	radioPttMode.check(R.id.radio_current_channel);
		    	radioPttMode.setOnCheckedChangeListener(new PttModeChangeListener(this));
		    	btnPlayAll.setOnClickListener(this);
		    	btnReadAll.setOnClickListener(this);
		    	pttDbHelper = PTTDBHelper.getInstance(this, 7);
		    	pttDb = pttDbHelper.getReadableDatabase();

		    	if (channel_type == CHANNEL_CURRENT) // 현재 채널.
		    	{
		    		pttFolders = pttDbHelper.selectPttFolders(pttDb, serverAddress, channelId, serverId);
		    	}
		    	else
		    	{ // 모든 채널.
		    		pttFolders = pttDbHelper.selectPttFolders(pttDb, null, null, null);
		    	}
		    	pttFolderAdapter = new PttFolderAdapter(this, pttFolders);
		    	pager.setAdapter(pttFolderAdapter);
		    	if (pttFolders.size() > 0)
		    		pager.setCurrentItem(pttFolders.size() - 1);
		    	
		    	long pttBadgeCount = pttDbHelper.getBadgeCountOnCurrentChannel(
		    			pttDb, serverAddress, channelId, serverId);
		    	
		    	if(pttBadgeCount > 0)
		    	{
		    		btnReadAll.setBackgroundResource(R.drawable.bt_read_all_new);	
		    	}
		    	break;
		    }		    		
		    // Chat: clears the chat badge and the app icon badge, marks messages read for the
		    // current channel or for all channels, following the view toggle, then lists the chat
		    // rows and scrolls to the last one. Typing is allowed only while the player's
		    // controller is started; otherwise input and send stay disabled.
		    case 6: // POPUP_CHAT
		    {
		    	Logger.debug(wtConst.TAGS, "POPUP_CHAT");
		    	setContentView(R.layout.popup_chat);
		    	PlayerService.chatBadge = 0;
		    	PlayerService.saveChatBadge(this, PlayerService.chatBadge);
				IconBadgeManager.updateIconBadgeCount(false, this);
		    	scrollMember = (ScrollView)findViewById(R.id.scroll_member_list);
		    	btnMember = (Button)findViewById(R.id.btn_member);
		    	btnMember.setOnClickListener(this);
		    	textPlayers = (TextView)findViewById(R.id.text_member_list);
		    	layoutChatFooter = (LinearLayout) findViewById(R.id.alarm_mode_layout);
		    	layoutChatFooter.setVisibility(View.VISIBLE);
		    	
		    	btnChannelAlarm = (Button) findViewById(R.id.btn_alarm_mode);
		    	btnChannelAlarm.setOnClickListener(this);
		    	
		    	textPlayers.setText(pttContext.playerInfo.getPlayerNames());
		    	
		    	scrollMember.setVisibility(View.GONE);
		    	
		    	textMemberTitle = (TextView) findViewById(R.id.text_chat_title);
		    	listChat = (ListView)findViewById(R.id.list_msg);
		    	btnSend = (Button)findViewById(R.id.btn_send);
		    	chatInput = (EditText)findViewById(R.id.edit_chat);
		    	chatInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		    	
			    btnChatViewing = (Button)findViewById(R.id.btn_only_chat);
			    layoutChatInput = (LinearLayout) findViewById(R.id.layout_view_only_chat);
			    
			    if (PlayerService.currentChannelChatViewing == true )
			    {
			    	btnChatViewing.setBackgroundResource(R.drawable.bt_toggle_on);
			    }
			    else
			    {
			    	btnChatViewing.setBackgroundResource(R.drawable.bt_toggle_off);
			    }
			    if (PlayerService.channelAlarmMode == true)
			    {
			    	btnChannelAlarm.setBackgroundResource(R.drawable.bt_toggle_on);
			    }
			    else
			    {
			    	btnChannelAlarm.setBackgroundResource(R.drawable.bt_toggle_off);
			    }
			    // Chat messages are limited to 300 characters.
			    InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(300) };
		    	chatInput.setFilters(filters);
		    	
		    	btnChatViewing.setOnClickListener(this);
		    	btnSend.setOnClickListener(this);
		    	btnSend.setEnabled(false);
		    	
		    	// Opens the chat database into chatDb before selectChatCursor runs, since that
		    	// query reads this field.
		    	chatDbHelper = ChatDBHelper.getInstance(this, 6);
		    	chatDb = chatDbHelper.getReadableDatabase();
			    if (PlayerService.currentChannelChatViewing)
			    {
	    			String newChannelId = (pttContext.getChannelInfo() != null) ? pttContext.getChannelInfo().chId : "";
	    			String newServerAddres = WalkieTalkie.getCurrentServerAddress(pttContext.getServerInfo(), "");
	    			
			    	// 현재채널만 보기일경우 채팅읽음처리
			    	chatDbHelper = ChatDBHelper.getInstance(this, 6);
			    	chatDbHelper.updateReadChatCurrentChannel(chatDbHelper.getReadableDatabase(), newServerAddres, newChannelId);
			    	chatCursor = selectChatCursor(pttContext);
			    }
			    else
			    {
			    	// 전체채널보기일경우 채팅읽음처리
			    	chatDbHelper = ChatDBHelper.getInstance(this, 6);
			    	chatDbHelper.updateReadChat(chatDbHelper.getReadableDatabase());
	    			chatCursor = selectChatCursor(pttContext);
			    }
			    
			    chatCursor.moveToFirst();
					
				while (chatCursor.isLast()) {
					for (int i = 0; i < chatCursor.getColumnCount(); i++) {
						chatCursor.moveToNext();
					}
				}
		    	chatAdapter = new ChatCursorAdapter(this, chatCursor, 0);
				listChat.setAdapter(chatAdapter);
				// Scrolls to the newest row, the last one in the cursor.
				listChat.setSelection(chatCursor.getCount() - 1);
		    	
		    	chatInput.addTextChangedListener(new ChatInputWatcher(this));
		    	
		    	PTTContext context = PTTContextManager.getInstance().getCurrentPTTContext();
		    	if (context != null && context.player != null && context.player.getController() != null
		    		&& context.player.getController().getState() == Controller.STATE_STARTED)
		        {
		    		chatInput.requestFocus();
		        }
		        else
		        {
		        	Logger.debug(wtConst.TAGS, "edit_chat.setEnabled(false) btn_send.setEnabled(false)");
		        	chatInput.setEnabled(false);
		        	btnSend.setEnabled(false);
		        }
		    	break;
		    }		    	
		    // Language list: the order of these six entries must match the index mapping in the
		    // REQUEST_LANGUAGE result (0 ko, 1 en, 2 ja, 3 zh, 4 es, 5 vi).
		    case 7: // POPUP_LANGUAGE
		    {
		    	Logger.debug(wtConst.TAGS, "POPUP_LANGUAGE");
		    	setContentView(R.layout.popup_language);			        
		    	   
		    	ListView listview = (ListView)findViewById(R.id.list_language);
		    	
		    	List temp = new ArrayList();
		    	temp.add(getString(R.string.language_ko));
		    	temp.add(getString(R.string.language_en));
		    	temp.add(getString(R.string.language_ja));
		    	temp.add(getString(R.string.language_zh));
		    	temp.add(getString(R.string.language_es));
		    	temp.add(getString(R.string.language_vi));
		    	
		    	listview.setAdapter(new LanguageListAdapter(this, this, temp));
		    	break;
		    }		    
		    // Storage path choice: the external entry is offered only when external storage is
		    // mounted and its root exists; the internal files directory is offered in every case.
		    // The removable card path is looked up and logged but not added to the list.
		    case 8: // POPUP_PATH
		    {
		    	Logger.debug(wtConst.TAGS, "POPUP_PATH");
		    	setContentView(R.layout.popup_path);			        
		    	   
		    	ListView listview = (ListView)findViewById(R.id.list_path);
		    	
		    	List temp = new ArrayList();
		    	
		    	String mSdPath;
				String externelSdPath;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mSdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
				} else {
					mSdPath ="unmounted/";
				}
				if(new File(mSdPath).exists() == false) {
					mSdPath = "";
				}
				 
				Logger.debug(wtConst.TAGS, "mSdPath = " + mSdPath);
				externelSdPath =  getMicroSDCardDirectory();
				Logger.debug(wtConst.TAGS, "externelSdPath = " + externelSdPath);
				 
				if(mSdPath.length() != 0){
					temp.add(mSdPath+wtConst.ROOT_DIRECT_NAME + " ("+ getString(R.string.storage_external) + ")");
				}
				temp.add(getFilesDir().toString()+ " (" + getString(R.string.storage_internal) + ")");
		        	
				listview.setAdapter(new StoragePathAdapter(this, this, temp));
		    	break;
		    }			  
		    // Direct server input: OK starts disabled and the listener is attached before the last
		    // input is appended, so the listener already sees the prefilled text. The keyboard is
		    // raised after a short delay.
		    case 9: // POPUP_DIRECT_INPUT_SEARCH
		    {
		    	Logger.debug(wtConst.TAGS, "POPUP_DIRECT_INPUT_SEARCH");
		    	setContentView(R.layout.popup_direct_input_search);			        
				directInput = (EditText)findViewById(R.id.edit_search);
				btnOk = (Button)findViewById(R.id.btn_ok);
				btnOk.setEnabled(false);
				btnOk.setOnClickListener(this);
				directInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				directInput.addTextChangedListener(new DirectInputWatcher(this));
				directInput.append(getLastInputString());
				showKeyboardDelayed(directInput);
			    break;
			}
		    // Warning before changing the storage path; OK returns RESULT_OK to the opener.
		    case 10: // POPUP_WARNNING
		    {
		    	Logger.debug(wtConst.TAGS, "POPUP_WARNNING");
		    	setContentView(R.layout.popup_warning);
		    	
				btnOk = (Button)findViewById(R.id.btn_ok);
				btnCancel = (Button)findViewById(R.id.btn_cancel);
				
				btnOk.setOnClickListener(this);
				btnCancel.setOnClickListener(this);
				break;
		    }			  
		    // Update prompt; onCreate hides its close button, so only OK, cancel or back end it.
		    case 11: // POPUP_UPDATE
		    {
		    	Logger.debug(wtConst.TAGS, "POPUP_UPDATE");
			    setContentView(R.layout.popup_update);
			    	
			    btnOk = (Button)findViewById(R.id.btn_ok);
			    btnCancel = (Button)findViewById(R.id.btn_cancel);
			    
			    btnOk.setOnClickListener(this);
			    btnCancel.setOnClickListener(this);
			    break;
		    }			    
			// Notification: the OK button also becomes the static closeButton. The text comes from
			// the arguments and scrolls inside its view.
			case 12: // POPUP_NOTIFICATION
			{
				Logger.debug(wtConst.TAGS, "POPUP_NOTIFICATION");
			    setContentView(R.layout.popup_notification);
			    
				closeButton = (Button)findViewById(R.id.btn_ok);
			    btnOk = (Button)findViewById(R.id.btn_ok);
			    
			    btnOk.setOnClickListener(this);
			    closeButton.setOnClickListener(this);
	
				String noti = args.getString("POPUP_NOTI_CONTENT");
				
			    TextView text_noti = (TextView)findViewById(R.id.text_noti_content);
			    text_noti.setMovementMethod(new ScrollingMovementMethod());
			    text_noti.setText(noti);
			    break;
			}
			case 15:
			{
				Logger.debug(wtConst.TAGS, "POPUP_LANGUAGE");
				setContentView(R.layout.popup_deleteinfo);
				break;
			}
			// User IP entry: the field starts non-editable (TYPE_NULL); tapping it switches to
			// text input and shows the keyboard, and OK returns the text.
			case 16:
			{
				args = getIntent().getBundleExtra(wtConst.BUNDLE);
				setContentView(R.layout.popup_setting_ip);
				ipInput = (EditText)findViewById(R.id.edit_login_ip);
				btnOk = (Button)findViewById(R.id.btn_set_ip_ok);
				String userIp = args.getString("POPUP_USERIP");
				String text = userIp == null ? "" : userIp;
				ipInput.setText(text);
				ipInput.setInputType(InputType.TYPE_NULL);
				ipInput.setSelection(ipInput.getText().toString().length());
				ipInput.setOnClickListener(this);
				btnOk.setOnClickListener(this);
				break;
			}
			// More settings: storage limit and path, toggles stored in PlayerService, the PTT
			// button type and the custom PTT key.
			case 17: // POPUP_MORE_SETTINGS
			{
				setContentView(R.layout.popup_airptt_settings);

				Logger.debug(wtConst.TAGS, "POPUP_MORE_SETTINGS");
				
				btnApplyStorage = (Button)findViewById(R.id.btn_save_storage);
				btnSavePath = (Button)findViewById(R.id.btn_save_path);
				editMaxStorage = (EditText)findViewById(R.id.edit_available_storage);
				btnSilentOn = (Button)findViewById(R.id.btn_silent_on);
				btnSilentOff = (Button)findViewById(R.id.btn_silent_off);
				btnOptionOn = (Button)findViewById(R.id.btn_toggle_on);
				btnOptionOff = (Button)findViewById(R.id.btn_toggle_off);
				btnAutoForegroundOn = (Button)findViewById(R.id.btn_auto_foreground_on);
				btnAutoForegroundOff = (Button)findViewById(R.id.btn_auto_foreground_off);
				btnPttKeyOn = (Button)findViewById(R.id.btn_ptt_key_on);
				btnPttKeyOff = (Button)findViewById(R.id.btn_ptt_key_off);
				layoutPttKey = (LinearLayout)findViewById(R.id.layout_ptt_key_on);
				layoutGroupCall = (LinearLayout)findViewById(R.id.layout_auto_enable);
				btnGroupOn = (Button)findViewById(R.id.btn_group_ptt_enable_on);
				btnGroupOff = (Button)findViewById(R.id.btn_group_ptt_enable_off);
				layoutAllPlay = (LinearLayout)findViewById(R.id.layout_front_play);
				btnAllPlayOn = (Button)findViewById(R.id.btn_front_play_on);
				btnAllPlayOff = (Button)findViewById(R.id.btn_front_play_off);
				
				layoutVibrator = (LinearLayout)findViewById(R.id.vibrator_setting_layout);
				btnVibratorOn = (Button)findViewById(R.id.btn_vibrator_on);
				btnVibratorOff = (Button)findViewById(R.id.btn_vibrator_off);
				layoutEmergency = (LinearLayout) findViewById(R.id.emergencyLock_setting_layout);
				btnEmergencyOn = (Button)findViewById(R.id.btn_emergencyLock_on);
				btnEmergencyOff = (Button)findViewById(R.id.btn_emergencyLock_off);
				layoutBattery = (LinearLayout)findViewById(R.id.doze_setting_layout);
				btnBatteryOn = (Button)findViewById(R.id.btn_doze_on);
				btnBatteryOff = (Button)findViewById(R.id.btn_doze_off);
				
				btnEarphoneOff = (Button)findViewById(R.id.btn_press_hold_off);
				btnEarphoneOn = (Button)findViewById(R.id.btn_press_hold_on);
				
				// The battery optimization setting needs API 23 (M), so the row is hidden on older
				// systems; dozeModeBtnSetting returns early there too.
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					layoutBattery.setVisibility(View.GONE);
					btnBatteryOff.setVisibility(View.GONE);
					btnBatteryOn.setVisibility(View.GONE);
				}
				
				// The group call and play-all rows are shown only when the current context allows
				// group calls.
				if (pttContext.isEnableGroupCall())
				{
					layoutGroupCall.setVisibility(View.VISIBLE);
					layoutAllPlay.setVisibility(View.VISIBLE);
				}
				else
				{					
					layoutGroupCall.setVisibility(View.GONE);
					layoutAllPlay.setVisibility(View.GONE);
				}
				// only channel leaders see the emergency lock setting (none while not joined)
				if(pttContext.getChannelInfo() != null && pttContext.getChannelInfo().leader.equalsIgnoreCase("yes")) {
					layoutEmergency.setVisibility(View.VISIBLE);
				} else {
					layoutEmergency.setVisibility(View.GONE);
				}
				
				btnBatteryOn.setOnClickListener(this);
				btnBatteryOff.setOnClickListener(this);
				
				btnEarphoneOff.setOnClickListener(this);
				btnEarphoneOn.setOnClickListener(this);
				
				btnApplyStorage.setOnClickListener(this);
				btnSavePath.setOnClickListener(this);
				btnSilentOn.setOnClickListener(this);
				btnSilentOff.setOnClickListener(this);
				btnOptionOn.setOnClickListener(this);
				btnOptionOff.setOnClickListener(this);
				btnAutoForegroundOn.setOnClickListener(this);
				btnAutoForegroundOff.setOnClickListener(this);
				btnPttKeyOn.setOnClickListener(this);
				btnPttKeyOff.setOnClickListener(this);
				btnGroupOn.setOnClickListener(this);
				btnGroupOff.setOnClickListener(this);
				btnAllPlayOn.setOnClickListener(this);
				btnAllPlayOff.setOnClickListener(this);
				
				btnVibratorOn.setOnClickListener(this);
				btnVibratorOff.setOnClickListener(this);
				btnEmergencyOn.setOnClickListener(this);
				btnEmergencyOff.setOnClickListener(this);
				
				// The saved limit is put into the field before the text watcher is attached, so
				// loading it does not count as a user edit.
				editMaxStorage.append(Long.toString(loadMaxStorageSize(this)));
				storagePath = loadStoragePath(this);
				// previousStoragePath starts equal to the current path; a path change later keeps
				// the old value here so its files can be deleted.
				previousStoragePath = storagePath;
				btnSavePath.setText(storagePath);
				
				PlayerService.isMute = loadMuteState(this);
				
				Logger.debug(wtConst.TAGS, "isMute = " + PlayerService.isMute);
				
				btnOnOffView(btnSilentOn, getString(R.string.on), btnSilentOff, getString(R.string.off), PlayerService.isSilentReconnect);
				btnOnOffView(btnAutoForegroundOn, getString(R.string.on), btnAutoForegroundOff, getString(R.string.off), PlayerService.isAutoForeground);
				btnOnOffView(btnVibratorOn, getString(R.string.on), btnVibratorOff, getString(R.string.off), PlayerService.vibratorFlag);
				btnOnOffView(btnEarphoneOn, getString(R.string.on), btnEarphoneOff, getString(R.string.off), PlayerService.isEarPhonePressHold);
				
				if (PlayerService.isPTTKeySettingOn) 
				{
					btnPttKeyOn.setBackgroundResource(R.drawable.bt_on_selected);
					btnPttKeyOff.setBackgroundResource(R.drawable.bt_off_normal);
					layoutPttKey.setVisibility(View.VISIBLE);
				}
				else 
				{
					btnPttKeyOff.setBackgroundResource(R.drawable.bt_off_selected);
					btnPttKeyOn.setBackgroundResource(R.drawable.bt_on_normal);
					layoutPttKey.setVisibility(View.GONE);
				}
			    
				btnOnOffView(btnGroupOn, getString(R.string.on), btnGroupOff, getString(R.string.off), PlayerService.isGroupAutoEnable);
				btnOnOffView(btnAllPlayOn, getString(R.string.on), btnAllPlayOff, getString(R.string.off), PlayerService.isALLPlay);
				btnOnOffView(btnEmergencyOn, getString(R.string.on), btnEmergencyOff, getString(R.string.off), PlayerService.emergencyLockFlag);
				
				Logger.debug(wtConst.TAGS, "MemoryStatus.getTotalInternalMemorySize() = " + MemoryStatus.getTotalInternalMemorySize());
				Logger.debug(wtConst.TAGS, "MemoryStatus.getTotalExternalMemorySize() = " + MemoryStatus.getTotalExternalMemorySize());
				Logger.debug(wtConst.TAGS, "MemoryStatus.getAvailableInternalMemorySize() = " + MemoryStatus.getAvailableInternalMemorySize());
				Logger.debug(wtConst.TAGS, "MemoryStatus.getAvailableExternalMemorySize() = " + MemoryStatus.getAvailableExternalMemorySize());
					
				editMaxStorage.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
				editMaxStorage.setOnEditorActionListener(new MaxStorageEditorListener(this));
			    editMaxStorage.addTextChangedListener(new MaxStorageWatcher(this));
			    
			    radioButtonType = (RadioGroup)findViewById(R.id.radio_group_ptt_button_type);
			    // loadPttButtonType turns a stored 0 into 1, so the loaded value selects
			    // press-and-hold or toggle.
			    switch (loadPttButtonType(this))
			    {
				    case 0:
				    	radioButtonType.check(R.id.radio_group_ptt_button_type_auto);
				    	break;
				    case 1:
				    	radioButtonType.check(R.id.radio_group_ptt_button_type_press_and_hold);
				    	break;
				    case 2:
				    	radioButtonType.check(R.id.radio_group_ptt_button_type_toggle);
				    	break;
				    default:
				    	break;
			    }
				
			    radioButtonType.setOnCheckedChangeListener(new PttButtonTypeListener(this));

				radioPttButtonMode = (RadioGroup)findViewById(R.id.radio_group_ptt_key);
				layoutUserKey = (LinearLayout)findViewById(R.id.layout_user_ptt_key);
				textUserKey = (TextView)findViewById(R.id.text_user_ptt_key_code);

				// -1 means no custom key is stored, and the key code label is left empty.
				int userPttKey = PTTKeyEvent.getInstance().getUserPTTButtonKey();
				if (-1 != userPttKey)
					textUserKey.setText(String.valueOf(userPttKey));
				else
					textUserKey.setText("");

				PTTKeyEvent.PTT_BUTTON_MODE pttButtonMode = PTTKeyEvent.getInstance().getPTTButtonMode();
				if (PTTKeyEvent.PTT_BUTTON_MODE.user == pttButtonMode)
					radioPttButtonMode.check(R.id.radio_group_ptt_key_user);
				else
					radioPttButtonMode.check(R.id.radio_group_ptt_key_volume);

				// The custom key row is visible only in user button mode; onKeyDown records the
				// key pressed while that mode is checked.
				if (PTTKeyEvent.PTT_BUTTON_MODE.user == pttButtonMode)
					layoutUserKey.setVisibility(View.VISIBLE);
				else
					layoutUserKey.setVisibility(View.GONE);
				radioPttButtonMode.setOnCheckedChangeListener(new PttButtonModeListener(this));
			    break;
			}
			case 19: // POPUP_AUDIO_SETTINGS
			{
			    Logger.debug(wtConst.TAGS, "POPUP_AUDIO_SETTINGS");
			    setContentView(R.layout.popup_audio_settings);
				break;
			}			
			// Login settings: account rows only in app mode 2, with the user id or "" when
			// unknown, plus language, view mode, boot mode, auto login and logout.
			case 20: // login settings
			{
				setContentView(R.layout.popup_login_settings);
				
				btnAutoLoginOn = (Button)findViewById(R.id.btn_autologin_on);
				btnAutoLoginOff = (Button)findViewById(R.id.btn_autologin_off);
				layoutAppMode = (LinearLayout)findViewById(R.id.layout_autologin);
				layoutUserId = (LinearLayout)findViewById(R.id.layout_setting_logout);
				btnLanguage = (Button)findViewById(R.id.btn_language);
				btnLogout = (Button)findViewById(R.id.btn_setting_logout);
				textUserId = (TextView)findViewById(R.id.txt_setting_logout);
				layoutSettings = (LinearLayout) findViewById(R.id.layout_view_mode);
				
				btnViewModeOff = (Button)findViewById(R.id.btn_view_mode_general);
				btnViewModeOn = (Button)findViewById(R.id.btn_view_mode_expert);
				btnBootOff = (Button)findViewById(R.id.btn_boot_mode_off);
				btnBootOn = (Button)findViewById(R.id.btn_boot_mode_on);
				
				layoutDeleteInfo = (LinearLayout) findViewById(R.id.layout_change_mode);
				btnDeleteInfo = (Button) findViewById(R.id.btn_change_mode);
				layoutDeleteInfo.setVisibility(View.GONE);
				
				if (PlayerService.nAppMode == 2) 
        		{
        			layoutUserId.setVisibility(View.VISIBLE);
        			layoutAppMode.setVisibility(View.VISIBLE);
        			
        			if (pttContext.getServerInfo() != null && pttContext.getServerInfo().userId != null) {
        				textUserId.setText(pttContext.getServerInfo().userId);	
        			}
        			else {
        				textUserId.setText("");
        			}
        		}
				else
        		{
        			layoutUserId.setVisibility(View.GONE);
        			layoutAppMode.setVisibility(View.GONE);
        		}
				
				// Maps the stored language code to its display name; unknown codes show the Korean
				// name.
				String lang;
				if (PlayerService.lang.equals("ko"))
					lang = getString(R.string.language_ko);
				else if (PlayerService.lang.equals("en"))
					lang = getString(R.string.language_en);
				else if (PlayerService.lang.equals("ja"))
					lang = getString(R.string.language_ja);
				else if (PlayerService.lang.equals("zh"))
					lang = getString(R.string.language_zh);
				else if (PlayerService.lang.equals("es"))
					lang = getString(R.string.language_es);
				else if (PlayerService.lang.equals("vi"))
					lang = getString(R.string.language_vi);
				else
					lang = getString(R.string.language_ko);
				
				layoutSettings.setVisibility(View.VISIBLE);
				
				// The mode label stays empty unless the app mode is 1 or 2.
				String mode = "";
				if (PlayerService.nAppMode == 1)
				{
					mode = getString(R.string.app_mode_standard);
				}
				else if (PlayerService.nAppMode == 2)
				{
					mode = getString(R.string.app_mode_enterprise);
				}
				
				btnDeleteInfo.setText(mode);
				
				btnDeleteInfo.setOnClickListener(this);  
				btnViewModeOff.setOnClickListener(this);
				btnViewModeOn.setOnClickListener(this);
				btnBootOff.setOnClickListener(this);
				btnBootOn.setOnClickListener(this);

				btnLanguage.setText(lang);
				btnLanguage.setOnClickListener(this);
				
		        btnAutoLoginOn.setOnClickListener(this);
				btnAutoLoginOff.setOnClickListener(this);
				
				btnLogout.setText(getString(R.string.logout));
				btnLogout.setOnClickListener(this);

				if (PlayerService.requestIsAutoLogin)
				{
				    btnAutoLoginOn.setBackgroundResource(R.drawable.bt_on_selected);
				    btnAutoLoginOff.setBackgroundResource(R.drawable.bt_off_normal);				    	
				}
				else 
				{
					btnAutoLoginOn.setBackgroundResource(R.drawable.bt_on_normal);
					btnAutoLoginOff.setBackgroundResource(R.drawable.bt_off_selected);
				}
				
				if (PlayerService.bootMode)
				{
				    btnBootOff.setBackgroundResource(R.drawable.bt_off_normal);
				    btnBootOn.setBackgroundResource(R.drawable.bt_on_selected);				    	
				}
				else 
				{
				    btnBootOn.setBackgroundResource(R.drawable.bt_on_normal);
				    btnBootOff.setBackgroundResource(R.drawable.bt_off_selected);
				}
					
				// The view mode is reloaded from preferences before the icons are drawn.
				PlayerService.viewMode = loadViewMode(this);
				
				updateViewModeIcons(PlayerService.viewMode);
				break;
			}
			// About: all four info rows are shown, and the version label counts taps for debug
			// mode.
			case 22: // POPUP_ABOUT_AIRPTT
			{
				Logger.debug(wtConst.TAGS, "POPUP_ABOUT_AIRPTT");
			    setContentView(R.layout.popup_about_airptt);
			    
			    layoutHomepage = (LinearLayout) findViewById(R.id.layout_homepage);
			    layoutLicense = (LinearLayout)findViewById(R.id.layout_license);
			    layoutTermsOfUse = (LinearLayout)findViewById(R.id.layout_terms_of_use);
			    layoutPrivacy = (LinearLayout)findViewById(R.id.layout_privacy_policy);
			    
			    textHomepage = (TextView)findViewById(R.id.text_homepage_url);
			    textVersion = (TextView)findViewById(R.id.text_version);			    
			    btnLicense = (Button)findViewById(R.id.btn_license);
			    btnTermsOfUse = (Button)findViewById(R.id.btn_terms_of_use);
			    btnPrivacy = (Button)findViewById(R.id.btn_privacy_policy);
			    textAppName = (TextView)findViewById(R.id.about_title_text);
			    textAppName.setText(getString(R.string.about_app, getString(R.string.app_name)));
			    
		    	layoutHomepage.setVisibility(View.VISIBLE);
			    layoutLicense.setVisibility(View.VISIBLE);
			    layoutTermsOfUse.setVisibility(View.VISIBLE);
			    layoutPrivacy.setVisibility(View.VISIBLE);
			    
			    // The homepage from the provisioning info is shown when present and non-empty,
			    // otherwise the built-in host string; both are underlined through Html.fromHtml.
			    if (stmChannelConfig != null &&  
			    		stmChannelConfig.provisionInfoPacket != null && 
			    		stmChannelConfig.provisionInfoPacket.Homepage != null && 
			    		stmChannelConfig.provisionInfoPacket.Homepage.length() > 0)
			    {
			    	textHomepage.setText(Html.fromHtml("<u>" + stmChannelConfig.provisionInfoPacket.Homepage + "</u>"));
			    }
			    else
			    {
			    	textHomepage.setText(Html.fromHtml("<u>" + getString(R.string.homepage_host) + "</u>"));
			    }
			    
			    textHomepage.setOnClickListener(this);			    
			    textVersion.setOnClickListener(this);
			    btnLicense.setOnClickListener(this);
			    btnTermsOfUse.setOnClickListener(this);
			    btnPrivacy.setOnClickListener(this);
			    
			    updateVersionText();
			    break;
			}
			case 23: // POPUP_LICENSE
			{
				Logger.debug(wtConst.TAGS, "POPUP_LICENSE");
			    setContentView(R.layout.popup_license_info);
			    
			    // The license text is read synchronously from a raw resource while the popup is
			    // built.
			    textLicense = (TextView)findViewById(R.id.license_text);
			    textLicense.setText(readLicenseText());
				break;
			}
			// The terms page is chosen from the device default language ("ko" or any other) and
			// loaded without cache.
			case 24: // terms of use
			{
				setContentView(R.layout.popup_terms_of_use);
				webView = (WebView) findViewById(R.id.web_service_agreement);
				
				StringBuilder urlBuilder = new StringBuilder();
				String lang = Locale.getDefault().getLanguage();
				urlBuilder.append("http://company.example/");
				if(lang.equals("ko")) {
					urlBuilder.append("korean/termsofuse_ko.html");
				} else {
					urlBuilder.append("termsofuse_en.html");
				}
				
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.loadUrl(urlBuilder.toString());
				break;
			}
			// Same as the terms popup, but for the privacy page.
			case 25: // privacy
			{
				setContentView(R.layout.popup_privacy_policy);
				webView = (WebView) findViewById(R.id.web_service_agreement);
				
				StringBuilder urlBuilder = new StringBuilder();
				String lang = Locale.getDefault().getLanguage();
				urlBuilder.append("http://company.example/");
				if(lang.equals("ko")) {
					urlBuilder.append("korean/privacy_ko.html");
				} else {
					urlBuilder.append("privacy_en_new.html");
				}
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.loadUrl(urlBuilder.toString());
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Posts FocusPostRunnable on the field's own message queue 100 ms later, after the layout is
	 * ready.
	 */
	void showKeyboardDelayed(EditText edit)
	{
		// It does not work if started without delay.
		edit.postDelayed(new FocusPostRunnable(this,edit), 100);
	}
	
	/**
	 * Ends this popup with RESULT_OK and a bundle whose "SERVER_INFO" holds the chosen server.
	 */
	void returnServerResult(ServerInfoPacket packet)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable("SERVER_INFO", packet);
		Intent returnIntent = new Intent();
		returnIntent.putExtra(wtConst.RESULT, bundle);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
    boolean isDomain(String text)
    {
    	boolean isDomain = false;
    	try{
    		String regex = "^((http|ftp|https)://)?" + "([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,65}[a-zA-Z0-9])?\\.)+" + "[a-zA-Z]{2,6}$";
    		Pattern pattern = Pattern.compile(regex);
    		Matcher m = pattern.matcher(text);
    		isDomain = m.matches();
    	}
    	catch(Exception e)
    	{
    		isDomain = false;
    		e.printStackTrace();
    	}
    	return isDomain;
    }
	
	/**
	 * Toggles the soft keyboard for the whole window; callers use it only while a field has focus,
	 * so there it hides the open keyboard.
	 */
	void toggleKeyboard(EditText edit)
	{
		InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

    boolean isIpAddress(String text)
    {
    	boolean isIpAddress = false;
    	try
    	{
    		boolean result = false;			
    		String regex = "^([1-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])" + "(\\.([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])){3}$";
    		Pattern pattern = Pattern.compile(regex);
    		Matcher m = pattern.matcher(text);
    		result = m.matches();
    		isIpAddress = result;
    	}
    	catch(Exception e)
    	{
    		isIpAddress = false;
    		e.printStackTrace();
    	}
    	return isIpAddress;
    }

    /**
     * Marks the on or off button of a pair as selected by changing their backgrounds only.
     */
    public void btnOnOffView(Button btnOn,String strOnText,Button btnOff,String strOffText,boolean boolBtnSelectOn)
    {
    	if(boolBtnSelectOn)
    	{
    		btnOn.setBackgroundResource(R.drawable.bt_on_selected);
    	    btnOff.setBackgroundResource(R.drawable.bt_off_normal);
    	}
    	else 
    	{
    		btnOn.setBackgroundResource(R.drawable.bt_on_normal); 
    		btnOff.setBackgroundResource(R.drawable.bt_off_selected);
    	}
    }
    
    /**
     * On API 23 and later, shows the battery setting as on when the system already ignores battery
     * optimizations for this package; onResume of the more settings popup calls it so the state is
     * correct after returning from the system screen.
     */
    public void dozeModeBtnSetting()
    {
    	if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 
    	{
    		return;
    	}
    	
    	String packageName = this.getPackageName();
    	PowerManager powerMgr = (PowerManager) this.getSystemService(POWER_SERVICE);
    	if(powerMgr.isIgnoringBatteryOptimizations(packageName))
    	{
    		btnOnOffView(btnBatteryOn, getString(R.string.on), btnBatteryOff, getString(R.string.off),true);
    	}
    	else
    	{
    		btnOnOffView(btnBatteryOn, getString(R.string.on), btnBatteryOff, getString(R.string.off),false);
    	}
    }
	
	/**
	 * Turns the Bluetooth speaker off when leaving the PTT history popup, where play-all turned it
	 * on, then removes the popup handler from PTTContextManager and resets popup_type. When a
	 * nested popup finishes, this also clears the parent's handler registration, which onResume
	 * restores.
	 */
	@Override
	public void finish ()
	{
		Logger.info(this.getClass().getSimpleName(), "finish");

		if (popup_type == 5)
		{
			PTTBluetoothManager.getInstance().bluetoothSpeakerOff();
		}

		PTTContextManager.getInstance().setPopupHandler(null);

		popup_type = -1;
		super.finish();
	}

	/**
	 * Handles answers from nested popups, matched by the request code used when each was opened;
	 * most cases act only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		Logger.debug(wtConst.TAGS, "requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
		
		switch (requestCode) 
		{
			case REQUEST_LANGUAGE:
			{
				if (resultCode == RESULT_OK) 
				{		
					// The child returns the picked list position; a missing value counts as 0
					// (Korean), and an index above 5 keeps the previous language.
					int answer = data.getIntExtra(wtConst.RESULT, 0);
															
					Logger.debug(wtConst.TAGS, "onActivityResult - position = " + answer);					
					String str = "";
					switch (answer)
					{
						case 0:
							PlayerService.lang = "ko";
							str = getString(R.string.language_ko);
							break;
						case 1:
							PlayerService.lang = "en";
							str = getString(R.string.language_en);
							break;
						case 2:
							PlayerService.lang = "ja";
							str = getString(R.string.language_ja);
							break;
						case 3:
							PlayerService.lang = "zh";
							str = getString(R.string.language_zh);
							break;
						case 4:
							PlayerService.lang = "es";
							str = getString(R.string.language_es);
							break;
						case 5:
							PlayerService.lang = "vi";
							str = getString(R.string.language_vi);
							break;
						default:
							break;
					}
					
					saveLanguage(this, PlayerService.lang);
					// The main screen is told about the change (message 204) before the new locale
					// is applied here.
					walkieTalkieHandler.sendEmptyMessage(204);
					Locale locale = new Locale(PlayerService.lang);
			    	Locale.setDefault(locale);
			    	Configuration config = new Configuration();
			    	config.locale = locale;
			    	getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 
					
					btnLanguage.setText(str);
					
					languageChanged = true;
					// Rebuilds this popup as login settings (type 20) so every label reloads in
					// the new language; the close button must be rewired because setContentView
					// replaced it.
					setupPopupView(20);
					btnClose = (Button)findViewById(R.id.btn_close);
					btnClose.setOnClickListener(this);
				}
				break;
			}
			case REQUEST_STORAGE_PATH:
			{
				if (resultCode == RESULT_OK) 
				{
					String newPath = data.getStringExtra(wtConst.RESULT);													
					
					Logger.debug(wtConst.TAGS, "newPath = " + newPath);
					Logger.debug(wtConst.TAGS, "path = " + storagePath);
					// Only a different path triggers the warning popup; the current path becomes
					// previousStoragePath so its files can be deleted if the user confirms.
					if(!newPath.equals(storagePath))
					{
						previousStoragePath = storagePath;
						storagePath = newPath;

						Bundle args = new Bundle();
						args.putInt(wtConst.POPUP_TYPE, 10);
						Intent intent = new Intent(this, CommonPopup.class);
						intent.putExtra(wtConst.BUNDLE, args);
						startActivityForResult(intent, REQUEST_PATH_WARNING);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
				break;
			}
			case REQUEST_DIRECT_INPUT_SEARCH:
			{
				if (resultCode == RESULT_OK) 
				{
					// Clears the previous results before searching again with the typed text.
					serverInfoList.clear();
					serverListAdapter.notifyDataSetChanged();
					String directMsg = data.getStringExtra(wtConst.RESULT);
					
					// 직접입력 창에서 ip나 도메인이 입력되었는지 확인해야 한다.	
					Logger.debug(wtConst.TAGS, "onActivityResult - directMsg = "	+ directMsg);
					boolean isDomain = isDomain(directMsg);
					boolean isIPAddress = isIpAddress(directMsg);
					Logger.debug(wtConst.TAGS, "isDomain = " + isDomain);
					Logger.debug(wtConst.TAGS, "isIPAddress = " + isIPAddress);
					// The IP check comes first; a dotted number can never pass the domain check
					// anyway, because its last part is numeric.
					if (isIPAddress == true)
					{
						PTTContext context = PTTContextManager.getInstance().getCurrentPTTContext();
						context.getPTTInfo().setIPAddress(directMsg);
						context.findServerUsingIP(1);
					}
					else if (isDomain == true)
					{						
						PTTContext context = PTTContextManager.getInstance().getCurrentPTTContext();
						context.getPTTInfo().setDomain(directMsg);
						context.findServerUsingDomain(1);
					}
					else
					{						
						Toast toast = Toast.makeText(this,getString(R.string.invalid_ip_or_domain),Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			}
			case REQUEST_PATH_WARNING: // warning: files on the previous path are deleted
			{
				if (resultCode == RESULT_OK) 
				{						
					// Confirming the warning deletes the PTT database and the files under the old
					// path, then saves the new path; cancelling restores the old path in memory
					// only.
					PlayerService.deletePttDB(CommonPopup.this);
					
					boolean isDeleted = CommonUtil.deletePttFiles(CommonPopup.this, previousStoragePath);
					
					Logger.debug(wtConst.TAGS, "onActivityResult - previous_path = " + previousStoragePath);
					Logger.debug(wtConst.TAGS, "onActivityResult - isDeleted = " + isDeleted);
					Logger.debug(wtConst.TAGS, "onActivityResult - path = " + storagePath);
					
					btnSavePath.setText(storagePath);
					saveStoragePath(storagePath);
				}
				else
				{
					storagePath = previousStoragePath;
				}
				break;
			}
			case REQUEST_EXIT:
			{
				// The exit popup confirmed, so this popup also ends with RESULT_OK for its opener.
				if (resultCode == RESULT_OK)
				{
			        setResult(RESULT_OK);
					finish();
				}
				break;
			}
			case REQUEST_GPS_CONFIRM:
			{
				// Only confirmation turns GPS on; a cancel leaves it off.
				if (resultCode == RESULT_OK)
					setGpsOn(true);
				break;
			}
			case REQUEST_DELETE_INFO:
			{
				if (resultCode == RESULT_OK) 
				{		
					Logger.debug(this.getClass().getSimpleName(), "REQUEST_DELETEINFO");
					// Resets the view mode and passes "selectMode" up to the opener before
					// closing.
					PlayerService.viewMode = 0;
					
					Intent intent = new Intent();
					intent.putExtra(wtConst.RESULT, "selectMode");
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
			// Answers from the login settings popup (type 20): "Logout" and "selectMode" are
			// passed up and this popup closes; "Language" rebuilds this settings popup (type 4) in
			// the new locale.
			case REQUEST_LOGIN_SETTINGS:
			{
				if (resultCode == RESULT_OK)
				{
					Logger.debug(this.getClass().getSimpleName(), "REQUEST_MORE_LOGIN data="+data);
					if(data!= null)
					{
						String flag =data.getStringExtra(wtConst.RESULT);
						Logger.debug(this.getClass().getSimpleName(), "REQUEST_MORE_LOGIN flag="+flag);
						if("Logout".equals(flag))
						{
							Intent intent = new Intent();
							intent.putExtra(wtConst.RESULT, "Logout");
							setResult(RESULT_OK, intent);
							finish();
						}
						else if("Language".equals(flag))
						{
							Locale locale = new Locale(PlayerService.lang);
					    	Locale.setDefault(locale);
					    	Configuration config = new Configuration();
					    	config.locale = locale;
					    	getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 
							setupPopupView(4);
							btnClose = (Button)findViewById(R.id.btn_close);
							btnClose.setOnClickListener(this);
						}
						else if (flag.equals("selectMode"))
						{
							Intent intent = new Intent();
							intent.putExtra(wtConst.RESULT, "selectMode");
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
				break;
			}
			case REQUEST_LOGOUT:
			{
				// Logout confirmed in the exit popup; "Logout" is passed up so the opener can act
				// on it.
				if (resultCode == RESULT_OK)
				{
					Logger.debug(this.getClass().getSimpleName(), "REQUEST_SETTING_LOGOUT");
					Intent intent = new Intent();
					intent.putExtra(wtConst.RESULT, "Logout");
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
			case REQUEST_VIEW_MODE_CONFIRM:
			{
				// Confirming leaves expert mode: the view mode goes back to 0, is saved, and other
				// channels are stopped.
				if (resultCode == RESULT_OK) 
				{		
					PlayerService.viewMode = 0;
					updateViewModeIcons(PlayerService.viewMode);
					saveViewMode(CommonPopup.this, PlayerService.viewMode);
					WalkieTalkie.stopOtherChannel();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * For every type except the update prompt, it returns the language flag when set and stops all
	 * PTT playback before the default back handling. For the update prompt it returns
	 * RESULT_CANCELED and finishes; the default back handling then runs as well.
	 */
	@Override
	public void onBackPressed()
	{	
		if (popup_type != 11)
		{
			if (languageChanged)
			{
				Intent intent = new Intent();
				intent.putExtra(wtConst.RESULT, "Language");
				setResult(RESULT_OK, intent);
			}
				
			Iterator iterator = pttAdapters.keySet().iterator();
			while (iterator.hasNext())
			{
				PttCursorAdapter adapter = (PttCursorAdapter)pttAdapters.get(iterator.next());
				if(adapter != null)
				{
					adapter.stopPlaying();
				}
			}
			pttAdapters.clear();

			if(audioTrack != null)
			{
				popupHandler.removeMessages(1000);
				audioTrack.stop();
				audioTrack.flush();
				audioTrack.release();
				audioTrack = null;
			}
		}
		else
		{
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		
		super.onBackPressed();
	}

	/**
	 * Dispatches every click by view id; several ids share one handler, and btn_ok and btn_cancel
	 * branch further on the static popup_type.
	 */
	@Override
	public void onClick(View view)
	{
		FileLogger.write("popup", "onClick", "begin", "id="+view.getId());
		switch (view.getId())
		{
			// Returns the language flag when set. For the PTT history popup it also stops every
			// page adapter and the play-all track and resets channel_type before closing.
			case R.id.btn_close:
			{
				if (Logger.isDebugEnabled())
					Logger.debug(wtConst.TAGS, "btn_close");
				if(languageChanged)
				{
					Intent intent = new Intent();
					intent.putExtra(wtConst.RESULT, "Language");
					setResult(RESULT_OK, intent);
				}			
				if(popup_type == 5)
				{
					Logger.debug(wtConst.TAGS, "btn_close - pager.getCurrentItem() = " + pager.getCurrentItem());
					
					Iterator iterator = pttAdapters.keySet().iterator();
					while (iterator.hasNext())
					{
						PttCursorAdapter adapter = (PttCursorAdapter)pttAdapters.get(iterator.next());
						if(adapter != null)
						{
							adapter.stopPlaying();
						}
					}
					if(audioTrack != null)
					{
						popupHandler.removeMessages(1000);
						audioTrack.stop();
						audioTrack.flush();
						audioTrack.release();
						audioTrack = null;
					}
					channel_type = CHANNEL_CURRENT;
				}
				finish();
				break;
			}
			// The tap count must pass 20, so the twenty-first tap switches debug mode; file
			// logging starts or stops with it, the state is saved and the counter returns to 0.
			case R.id.text_version:
			{
				debugModeCounter++;
				Logger.debug(wtConst.TAGS, "text_version debugModeCounting=" + debugModeCounter);
				if (20 < debugModeCounter)
				{
					if (PlayerService.appIsDebugMode)
					{
						FileLogger.write("debug mode off");
						FileLogger.destory();
						PlayerService.appIsDebugMode = false;
						
						Toast toast = Toast.makeText(this, "debug mode off", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						PlayerService.appIsDebugMode = true;
						FileLogger.configure(this);
						FileLogger.write("debug mode on");
						
						Toast toast = Toast.makeText(this, "debug mode on", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PlayerService.setLogLevel(this, true);
					WalkieTalkie.saveAppDebugMode(PlayerService.appIsDebugMode);
					updateVersionText();
					debugModeCounter = 0;
				}
				break;
			}
			case R.id.text_homepage_url:
			{
				if (stmChannelConfig != null && stmChannelConfig.provisionInfoPacket != null &&  
						stmChannelConfig.provisionInfoPacket.Homepage != null && 
							stmChannelConfig.provisionInfoPacket.Homepage.length() > 0)
				{
					Logger.debug(wtConst.TAGS, "URL : " + stmChannelConfig.provisionInfoPacket.Homepage);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + stmChannelConfig.provisionInfoPacket.Homepage)));
				}
				else
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getString(R.string.homepage_host))));
				}
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}  	
			// License, terms and privacy reuse this class with types 23, 24 and 25; their results
			// are not handled in onActivityResult.
			case R.id.btn_license:
			{
				Bundle args = new Bundle();
				args.putInt(wtConst.POPUP_TYPE, 23);
				Intent intent = new Intent(this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_LICENSE);
				break;
			}
			case R.id.btn_terms_of_use:
			{
				Bundle args = new Bundle();
				args.putInt(wtConst.POPUP_TYPE, 24);
				Intent intent = new Intent(this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_TERMS_OF_USE);
				break;
			}
			case R.id.btn_privacy_policy:
			{
				Bundle args = new Bundle();
				args.putInt(wtConst.POPUP_TYPE, 25);
				Intent intent = new Intent(this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_PRIVACY);
				break;
			}
			// Either button flips the flag rather than setting its own value; the same pattern is
			// used by most on and off pairs below. The value is saved through
			// WalkieTalkie.instance.
			case R.id.btn_auto_foreground_on:
			case R.id.btn_auto_foreground_off:
			{
				Logger.debug(wtConst.TAGS, "btn_auto_foreground_on off");
				if (PlayerService.isAutoForeground)
				{
				    PlayerService.isAutoForeground = false;
					btnAutoForegroundOff.setBackgroundResource(R.drawable.bt_off_selected);
				    btnAutoForegroundOn.setBackgroundResource(R.drawable.bt_on_normal);
				}
				else
				{
				    PlayerService.isAutoForeground = true;
					btnAutoForegroundOn.setBackgroundResource(R.drawable.bt_on_selected);
					btnAutoForegroundOff.setBackgroundResource(R.drawable.bt_off_normal);
				}
				WalkieTalkie.instance.saveBoolean("autoForeground", PlayerService.isAutoForeground);
				break;
			}
			// Applies the typed limit, hides the keyboard if the field had focus and removes focus
			// from it.
			case R.id.btn_save_storage:
			{
				applyMaxStorageInput();
				if (editMaxStorage.isFocused())
					toggleKeyboard(editMaxStorage);
				
				editMaxStorage.clearFocus();
				break;
			}
			// Opens the storage path choice (type 8); the chosen path comes back under
			// REQUEST_STORAGE_PATH.
			case R.id.btn_save_path:
			{
				if (Logger.isDebugEnabled())
					Logger.debug(wtConst.TAGS, "btn_save_path");
				
				Bundle args = new Bundle();
				args.putInt(wtConst.POPUP_TYPE, 8);
				Intent intent = new Intent(this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_STORAGE_PATH);
				
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
			// Flips silent reconnect, redraws both buttons and saves the value with
			// saveSilentState.
			case R.id.btn_silent_on:
			case R.id.btn_silent_off:
			{
				Logger.debug(wtConst.TAGS, "btn_silent_on or btn_silent_off isSilentReconnect - " + PlayerService.isSilentReconnect);

				if(PlayerService.isSilentReconnect == true)
				{
					PlayerService.isSilentReconnect = false;
					btnSilentOff.setBackgroundResource(R.drawable.bt_off_selected);
					btnSilentOn.setBackgroundResource(R.drawable.bt_on_normal);
				}
				else
				{
					PlayerService.isSilentReconnect = true;
					btnSilentOn.setBackgroundResource(R.drawable.bt_on_selected);
					btnSilentOff.setBackgroundResource(R.drawable.bt_off_normal);
				}
				
				saveSilentState(PlayerService.isSilentReconnect);
				break;
			}
			// Turning the PTT key setting off first asks the running service to release it; the
			// key row is shown only while the setting is on.
			case R.id.btn_ptt_key_on:
			case R.id.btn_ptt_key_off:
			{
				Logger.debug(wtConst.TAGS, "btn_ptt_key_on off PlayerService.isPTTKeySettingOn="+PlayerService.isPTTKeySettingOn);
				if (PlayerService.isPTTKeySettingOn)
				{
					if (PlayerService.instance != null)	PlayerService.instance.definedRequestUnLock();
					PlayerService.isPTTKeySettingOn = false;
					btnPttKeyOff.setBackgroundResource(R.drawable.bt_off_selected);
					btnPttKeyOn.setBackgroundResource(R.drawable.bt_on_normal);
					layoutPttKey.setVisibility(View.GONE);
				}
				else
				{
					PlayerService.isPTTKeySettingOn = true;
					btnPttKeyOn.setBackgroundResource(R.drawable.bt_on_selected);
					btnPttKeyOff.setBackgroundResource(R.drawable.bt_off_normal);
					layoutPttKey.setVisibility(View.VISIBLE);
				}
				
				WalkieTalkie.instance.saveBoolean("isPTTKeySettingOn", PlayerService.isPTTKeySettingOn);
				break;
			}
			case R.id.btn_press_hold_on:
			case R.id.btn_press_hold_off:
			{
				// The media button press state is cleared before the press-and-hold mode changes.
				PlayerService.isMediaButtonPress = false;
				if(PlayerService.isEarPhonePressHold == true)
				{
					PlayerService.isEarPhonePressHold = false;
				}
				else
				{
					PlayerService.isEarPhonePressHold = true;
				}
				btnOnOffView(btnEarphoneOn, getString(R.string.on), btnEarphoneOff, getString(R.string.off),PlayerService.isEarPhonePressHold);
				WalkieTalkie.instance.saveBoolean("EARPHONE_PRESS_HOLD", PlayerService.isEarPhonePressHold);
				break;
			}
			case R.id.btn_group_ptt_enable_on:
			case R.id.btn_group_ptt_enable_off:
			{
				if(PlayerService.isGroupAutoEnable == true)
				{
					PlayerService.isGroupAutoEnable = false;
				}
				else
				{
					PlayerService.isGroupAutoEnable = true;
				}
				btnOnOffView(btnGroupOn, getString(R.string.on), btnGroupOff, getString(R.string.off),PlayerService.isGroupAutoEnable);
				WalkieTalkie.instance.saveBoolean("GROUP_ENABLE", PlayerService.isGroupAutoEnable);
				break;
			}
			case R.id.btn_front_play_on:
			case R.id.btn_front_play_off:
			{
				if (PlayerService.isALLPlay) {
				    PlayerService.isALLPlay = false;
				} else {
				    PlayerService.isALLPlay = true;
				}
				btnOnOffView(btnAllPlayOn, getString(R.string.on), btnAllPlayOff, getString(R.string.off),PlayerService.isALLPlay);
				WalkieTalkie.instance.saveBoolean("FRONT_PLAY", PlayerService.isALLPlay);
				// Play-all and the audio manager's channel mode are inverse: play-all on passes
				// false.
				PTTAudioManager.getInstance().setChannelModeChange(!PlayerService.isALLPlay);
				break;
			}
			case R.id.btn_vibrator_on:
			case R.id.btn_vibrator_off:
			{
				if(PlayerService.vibratorFlag == true)
				{
					PlayerService.vibratorFlag = false;
				}
				else 
				{
					PlayerService.vibratorFlag = true;
				}
				
				btnOnOffView(btnVibratorOn, getString(R.string.on), btnVibratorOff, getString(R.string.off),PlayerService.vibratorFlag);
				WalkieTalkie.instance.saveBoolean("SHAREDPRE_VIBRATOR", PlayerService.vibratorFlag);				
				break;
			}
			case R.id.btn_emergencyLock_on:
			case R.id.btn_emergencyLock_off:
			{
				if(PlayerService.emergencyLockFlag == true)
				{
					PlayerService.emergencyLockFlag =  false;
				}
				else
				{
					PlayerService.emergencyLockFlag = true;
				}
				btnOnOffView(btnEmergencyOn, getString(R.string.on), btnEmergencyOff,
						getString(R.string.off),PlayerService.emergencyLockFlag);
				WalkieTalkie.instance.saveBoolean("SHAREDPRE_EMERGENCY_LOCK", PlayerService.emergencyLockFlag);				
				break;
			}
			// Opens the system battery optimization settings; the button state is redrawn by
			// onResume when the user comes back.
			case R.id.btn_doze_on:
			case R.id.btn_doze_off:
			{
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				startActivity(intent);
				break;
			}			
			// Hides the keyboard, clears the search field and the listed servers, then starts a
			// search by the typed name.
			case R.id.btn_search:
			{
				Logger.debug(wtConst.TAGS, "btn_search");
				if (searchInput.isFocused())
					toggleKeyboard(searchInput);
				
				String name = searchInput.getEditableText().toString();					
				searchInput.setText("");
				serverListAdapter.clearServerList();
				serverListAdapter.notifyDataSetChanged();
				Logger.debug(wtConst.TAGS, "btn_search name - " + name);
				pttContext.findServerUsingName(name);
				break;
			}
			// Swaps between the member list, whose title shows connected and total players, and
			// the chat list with its input and footer.
			case R.id.btn_member:
			{
				Logger.debug(wtConst.TAGS, "btn_member");
				if(listChat.getVisibility() == View.VISIBLE)
				{
					btnMember.setBackgroundResource(R.drawable.bt_member);
					textMemberTitle.setText(getString(R.string.member_title)+ " (" + pttContext.playerInfo.getPlayerCount() + "/" +  pttContext.playerInfo.getTotalPlayerCount() + ")");
					scrollMember.setVisibility(View.VISIBLE);
					listChat.setVisibility(View.GONE);
					layoutChatInput.setVisibility(View.GONE);
					layoutChatFooter.setVisibility(View.GONE);
				}
				else
				{
					btnMember.setBackgroundResource(R.drawable.bt_member);
					textMemberTitle.setText(getString(R.string.chat_title));
					scrollMember.setVisibility(View.GONE);
					listChat.setVisibility(View.VISIBLE);
					layoutChatInput.setVisibility(View.VISIBLE);
					layoutChatFooter.setVisibility(View.VISIBLE);
				}					
				break;
			}
			// Flips alarm mode, saves it and requeries the chat, because selectChatCursor filters
			// rows by this flag; the old cursor is closed before the new one replaces it.
			case R.id.btn_alarm_mode:
			{
				if (PlayerService.channelAlarmMode == true)
				{
					PlayerService.channelAlarmMode = false;
					btnChannelAlarm.setBackgroundResource(R.drawable.bt_toggle_off);
				}
				else
				{
					PlayerService.channelAlarmMode = true;
					btnChannelAlarm.setBackgroundResource(R.drawable.bt_toggle_on);
				}
				WalkieTalkie.instance.saveBoolean("CHANNEL_ALARM_MODE", PlayerService.channelAlarmMode);
	
				chatDbHelper = ChatDBHelper.getInstance(this, 6);
		    	chatDb = chatDbHelper.getReadableDatabase();
				chatCursor.close();
				chatCursor = selectChatCursor(pttContext);
	
				chatCursor.moveToFirst();
				
				while (chatCursor.isLast()) 
				{
					for (int i = 0; i < chatCursor.getColumnCount(); i++) 
					{
						chatCursor.moveToNext();
					}
				}
		    	chatAdapter = new ChatCursorAdapter(this, chatCursor, 0);
				listChat.setAdapter(chatAdapter);	
				listChat.setSelection(chatCursor.getCount() - 1);
				break;
			}
			// Switching from current channel to all channels marks every chat message read; in
			// both directions the chat is requeried with the new filter.
			case R.id.btn_only_chat:
			{		
				if (PlayerService.currentChannelChatViewing == true )
				{
					PlayerService.currentChannelChatViewing = false;
					btnChatViewing.setBackgroundResource(R.drawable.bt_toggle_off);
				
					// 채팅 모두 읽음 처리.
					chatDbHelper = ChatDBHelper.getInstance(this, 6);
					chatDbHelper.updateReadChat(chatDbHelper.getReadableDatabase());
				}
				else
				{
					PlayerService.currentChannelChatViewing = true;
					btnChatViewing.setBackgroundResource(R.drawable.bt_toggle_on);
				}
				WalkieTalkie.instance.saveBoolean("CUR_CHANNEL_CHAT_VIEW", PlayerService.currentChannelChatViewing);
		    	chatDbHelper = ChatDBHelper.getInstance(this, 6);
		    	chatDb = chatDbHelper.getReadableDatabase();
		    	
				chatCursor.close();
				chatCursor = selectChatCursor(pttContext);

				chatCursor.moveToFirst();
				
				while (chatCursor.isLast()) {
					for (int i = 0; i < chatCursor.getColumnCount(); i++) {
						chatCursor.moveToNext();
					}
				}
		    	chatAdapter = new ChatCursorAdapter(this, chatCursor, 0);
				listChat.setAdapter(chatAdapter);
				listChat.setSelection(chatCursor.getCount() - 1);
				break;
			}
			// Sends the typed text to the main screen handler as message 500 under the "message"
			// key, then clears the field.
			case R.id.btn_send:
			{
				if (Logger.isDebugEnabled())
					Logger.debug(wtConst.TAGS, "btn_send");
				String msg = chatInput.getEditableText().toString();					
				Message message = Message.obtain();
				message.what = 500;					
				Bundle bundle = new Bundle();
				bundle.putString("message", msg);
				message.setData(bundle);					
				walkieTalkieHandler.sendMessage(message);					
				chatInput.setText("");
				break;
			}
			case R.id.btn_cancel:
			{
				if (Logger.isDebugEnabled())
					Logger.debug(wtConst.TAGS, "btn_cancel");				
				if (popup_type == 11)
				{
					setResult(RESULT_CANCELED, new Intent());
					finish();
				}else {
					finish();
				}
				break;
			}
			// OK depends on the popup: login returns the id without line breaks and trimmed plus
			// the password after PTTStaticFunction.getEncryptPassword; direct input saves and
			// returns the text; the warning returns RESULT_OK; update opens the upgrade page;
			// notification marks it read.
			case R.id.btn_ok:
			{
				if (Logger.isDebugEnabled())
					Logger.debug(wtConst.TAGS, "btn_ok");				
				if(popup_type == 1)
				{					
					String id =	idInput.getEditableText().toString();					
					String encPassword = PTTStaticFunction.getEncryptPassword(passwordInput.getEditableText().toString());
					Bundle bundle = new Bundle();
					Intent returnIntent = new Intent();
					bundle.putString("POPUP_USERID", id.replace("\r","").replace("\n","").trim());
					bundle.putString("POPUP_USERPASSWD", encPassword);
					bundle.putParcelable("SERVER_INFO", serverInfo);
					returnIntent.putExtra(wtConst.RESULT, bundle);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				else if(popup_type == 9)
				{
					String directInputMessage = directInput.getEditableText().toString();
					// Only non-empty input replaces the saved last input.
					if (directInputMessage != null && directInputMessage.length() > 0)
						saveLastInputString(directInputMessage);

					Intent returnIntent = new Intent();
					returnIntent.putExtra(wtConst.RESULT, directInputMessage);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				else if (popup_type == 10)
				{
					setResult(RESULT_OK, null);
					finish();
				}
				else if (popup_type == 11)
				{
					if (Logger.isDebugEnabled())
						Logger.debug(wtConst.TAGS, "POPUP_UPDATE");

					// A provisioned upgrade URL is used when present; otherwise the store page is
					// tried first, with the web page as fallback if no app can open it.
					if (stmChannelConfig != null && stmChannelConfig.provisionInfoPacket != null &&
							stmChannelConfig.provisionInfoPacket.upgradeURL.length() > 0)
					{
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(stmChannelConfig.provisionInfoPacket.upgradeURL)));
					}
					else
					{
						try
						{
							// Go to update page.
							startActivity(new Intent(
									Intent.ACTION_VIEW, 
									Uri.parse("market://details?id=com.zalmemex.airptt")));
						}
						catch (Exception e)
						{
							e.printStackTrace();

							// Go to company homepage.
							startActivity(new Intent(
									Intent.ACTION_VIEW, 
									Uri.parse("http://www.company.example")));
						}
					}
					finish();
				}
				else if (popup_type == 12)
				{
					WalkieTalkie.instance.readNotification(CommonPopup.this);
					finish();
				}
				break;
			}
			// Adds the current server and channel as a favorite, shows the new last row, saves the
			// list and disables the button so the same channel is not added twice.
			case R.id.btn_add:
			{
				if (Logger.isDebugEnabled())
					Logger.debug(wtConst.TAGS, "btn_add");
				channelInfo.isFavorite = true;
				FavoriteInfoPacket packet = new FavoriteInfoPacket();
				packet.serverPacket = serverInfo;
				packet.channelPacket = channelInfo;
				favoriteList.add(packet);
				serverListAdapter.notifyDataSetChanged();
				expandableList.setSelection(favoriteList.size() - 1);			
				saveFavoriteChannel(WalkieTalkie.instance, favoriteList);
				btnAddFavorite.setEnabled(false);
				break;
			}
			// Opens DeleteInfoPopup; its confirmation resets the view mode and returns
			// "selectMode" to the opener.
			case R.id.btn_change_mode:
			{
				Intent intent = new Intent(this, DeleteInfoPopup.class);
				startActivityForResult(intent, REQUEST_DELETE_INFO);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
			// Either button switches modes: general to expert happens at once and is saved, while
			// expert to general first asks for confirmation (REQUEST_VIEW_MODE_CONFIRM).
			case R.id.btn_view_mode_expert:
			case R.id.btn_view_mode_general:
			{
				if (PlayerService.viewMode == 0)
				{
					PlayerService.viewMode = 1;
					updateViewModeIcons(PlayerService.viewMode);
					saveViewMode(this, PlayerService.viewMode);
				}
				else if(1 == PlayerService.viewMode)
				{
					Bundle args = new Bundle();
					args.putString("message", getString(R.string.view_mode_confirm));
					WalkieTalkie.startActivityForResult(CommonPopup.this, ConfirmPopup.class, args, REQUEST_VIEW_MODE_CONFIRM);
				}
				break;
			}
			case R.id.btn_boot_mode_on:
			case R.id.btn_boot_mode_off:
			{
			    if (PlayerService.bootMode)
			    {
			    	PlayerService.bootMode = false;
			    }
			    else
			    {
			    	PlayerService.bootMode = true;
			    }
			    btnOnOffView(btnBootOn, getString(R.string.on), btnBootOff, getString(R.string.off),PlayerService.bootMode);
			    WalkieTalkie.instance.saveBoolean("BOOT_MODE", PlayerService.bootMode);
			    break;
			}
			case R.id.btn_language:
			{
				if (Logger.isDebugEnabled())
					Logger.debug(wtConst.TAGS, "btn_language");
					
				Bundle args = new Bundle();
				args.putInt(wtConst.POPUP_TYPE, 7);
				Intent intent = new Intent(this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_LANGUAGE);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		    // Flips auto login and writes the same value under both preference keys in one commit.
		    case R.id.btn_autologin_on:
			case R.id.btn_autologin_off:
			{
				final SharedPreferences pref = WalkieTalkie.instance.getSharedPreferences("WalkieTalkie_DATA", 0);
				final SharedPreferences.Editor editor = pref.edit();

				if (PlayerService.requestIsAutoLogin)
				{
				    PlayerService.requestIsAutoLogin = false;
					btnAutoLoginOn.setBackgroundResource(R.drawable.bt_on_normal);
					btnAutoLoginOff.setBackgroundResource(R.drawable.bt_off_selected);
					editor.putBoolean("tmp_LOAD_LOGIN_AUTO_CHECK", false);
					editor.putBoolean("LOAD_LOGIN_AUTO_CHECK", false);
				}
				else
				{
					PlayerService.requestIsAutoLogin = true;
					btnAutoLoginOn.setBackgroundResource(R.drawable.bt_on_selected);
					btnAutoLoginOff.setBackgroundResource(R.drawable.bt_off_normal);
					editor.putBoolean("tmp_LOAD_LOGIN_AUTO_CHECK", true);
					editor.putBoolean("LOAD_LOGIN_AUTO_CHECK", true);
				}

				editor.commit();
				break;
			}
			// Opens the exit popup in logout mode; its confirmation comes back under
			// REQUEST_LOGOUT.
			case R.id.btn_setting_logout:
			{
				Bundle args = new Bundle();
				args.putString("TWO_BTN_VIEW_MODE", "TWO_BTN_LOGOUT");

				Intent intent = new Intent(this, ExitPopup.class);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_LOGOUT);
				break;
			}
			// Runs only while the PTT badge is not 0. For all channels every message is marked
			// read and the badge becomes 0; for the current channel only its messages are marked
			// read and the badge is recounted over all channels. Either way the main screen gets
			// message 1200 to redraw its badge.
			case R.id.btn_read_all:
			{
				Logger.debug(wtConst.TAGS, "btn_read_all");
				
				if(PlayerService.pttBadge != 0)
				{
					int currentIndex = pager.getCurrentItem();
					PttCursorAdapter pttAdapter = (PttCursorAdapter) pttAdapters.get(currentIndex);
					if (pttAdapter != null)
						pttAdapter.stopPlaying();
					
					if(channel_type == CHANNEL_ALL)
					{					
						pttDbHelper.updateReadAllPttOnAllChannel(pttDb);
						pttFolderAdapter.notifyDataSetChanged();
						PlayerService.pttBadge = 0;
						Message.obtain(walkieTalkieHandler, 1200).sendToTarget();
					}
					else
					{ // 현재 채널.
						pttDbHelper.updateReadAllPttOnCurrentChannel(pttDb, serverAddress, channelId, serverId);
						pttFolderAdapter.notifyDataSetChanged();
						PlayerService.pttBadge = pttDbHelper.getBadgeCountOnAllChannel(pttDb);
						Message.obtain(walkieTalkieHandler, 1200).sendToTarget();
					}
					
					btnReadAll.setBackgroundResource(R.drawable.bt_play_normal);
				}
				break;
			}
			// Play-all control for the current PTT page. A press on a different page while a clip
			// plays stops everything. Otherwise, with a page that has rows: a stopped or missing
			// track starts row 0, a playing track pauses, and a paused track resumes.
			case R.id.btn_play_all:
			{
				int currentIndex = pager.getCurrentItem();
				Logger.debug(wtConst.TAGS, "btn_play_all - isPlaying = " + playingState + " currentIdx - " + currentIndex + " lastPlayIdx - " + lastPlayIndex);
				// The Bluetooth speaker is turned on with each press and turned off in finish and
				// onDestroy of the PTT popup.
				PTTBluetoothManager.getInstance().bluetoothSpeakerOn();
				
				if (lastPlayIndex == -1)
				{
					lastPlayIndex = currentIndex;
				}
				if (currentIndex != lastPlayIndex && (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING))
				{
					Logger.debug(wtConst.TAGS, "btn_play_all - stop");
					// Playing while other ptt list is changed.
					if(audioTrack != null)
					{
						audioTrack.stop();
						audioTrack.flush();
						audioTrack.release();
						audioTrack = null;
					}
					popupHandler.removeMessages(1000);			
					btnPlayAll.setBackgroundResource(R.drawable.bt_play_normal);
					
					Iterator iterator = pttAdapters.keySet().iterator();
					while (iterator.hasNext())
					{
						PttCursorAdapter pttAdapter = (PttCursorAdapter)pttAdapters.get(iterator.next());
						if(pttAdapter != null)
						{
							pttAdapter.stopPlaying();
							pttAdapter.setPlayUri(false,"");
							pttAdapter.notifyDataSetChanged();
						}
					}
					// Reset here, but the assignment after the branch sets lastPlayIndex to the
					// current page again.
					lastPlayIndex = -1;
				}
				else
				{					
					Logger.debug(wtConst.TAGS, "btn_play_all - play");
					
					PttCursorAdapter pttAdapter = (PttCursorAdapter) pttAdapters.get(currentIndex);
					
					if(pttAdapter != null)
					{
						pttAdapter.stopPlaying();
						if(pttAdapter.getCursor().getCount() != 0)
						{
							if(audioTrack == null || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
					        {
								Logger.debug(wtConst.TAGS, "btn_play_all AudioTrack.PLAYSTATE_STOPPED");
								if(audioTrack != null)
								{
									Logger.debug(wtConst.TAGS, "btn_play_all audioTrack.getPlayState() = " + audioTrack.getPlayState());
								}
										
								// Clears every page's play mark before the new clip starts, so
								// only one row shows as playing.
								Iterator iterator = pttAdapters.keySet().iterator();
								while (iterator.hasNext())
								{
									PttCursorAdapter pttAdapter2 = (PttCursorAdapter)pttAdapters.get(iterator.next());
									if(pttAdapter2 != null)
									{
										pttAdapter2.stopPlaying();
										pttAdapter2.setPlayUri(false,"");
										pttAdapter2.notifyDataSetChanged();
									}
								}
								
								btnPlayAll.setBackgroundResource(R.drawable.bt_play_stop);
					        	position = 0;
					        	// The 500 ms margin is added to the clip length. Example: a 1000
					        	// ms clip gives totalMillis 1500, so message 1000 arrives 1.5 s
					        	// after the start.
					        	totalMillis = startPlayer(0,currentIndex) + 500;
					        	Logger.debug(wtConst.TAGS, "btn_play_all isPlaying == MEDIA_STOPPED totalMilsec = " + totalMillis);
					        	
					        	popupHandler.sendEmptyMessageDelayed(1000, totalMillis);
								
					        	pttAdapter.setPlayUri(true,pttFilePath);
					        	pttAdapter.notifyDataSetChanged();
					        	
					        	ListView listView = (ListView)pttListViews.get(currentIndex);
					        	if(listView != null)
					        	{
									listView.setSelection(position);
					        	}
					        }
					        else if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
					        {
					        	Logger.debug(wtConst.TAGS, "btn_play_all AudioTrack.PLAYSTATE_PAUSED sampleRate=" + audioTrack.getSampleRate());
								
								btnPlayAll.setBackgroundResource(R.drawable.bt_play_normal);
					        	popupHandler.removeMessages(1000);
					        	// Pausing keeps the head position, so the time left is totalMillis
					        	// minus the frames played / sample rate, worked out on resume.
					        	// Example: 3500 ms total with 16000 frames played at 16000 Hz
					        	// leaves 2500 ms.
					        	audioTrack.pause();
					        	
				        		pttAdapter.setPlayUri(false,pttFilePath);
				        		pttAdapter.notifyDataSetChanged();
								
								Logger.debug(wtConst.TAGS, "isPlaying == MEDIA_STARTED totalMilsec = " + totalMillis);
							}
							else if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
							{
								// Resuming reschedules message 1000 for the remaining time, the
								// full length less the time played (the head counts every frame
								// played since the start).
								Logger.debug(wtConst.TAGS, "btn_play_all AudioTrack.PLAYSTATE_PAUSED");
											
								btnPlayAll.setBackgroundResource(R.drawable.bt_play_stop);
					        	audioTrack.setPlaybackHeadPosition(audioTrack.getPlaybackHeadPosition()); // resumes where it paused (no header in the track).
					        	audioTrack.play();

								pttAdapter.setPlayUri(true,pttFilePath);
								pttAdapter.notifyDataSetChanged();
								
								Logger.debug(wtConst.TAGS, "isPlaying == MEDIA_PAUSED totalMilsec = " + totalMillis);
								
								// remaining time = total - played time in milli-seconds
								popupHandler.sendEmptyMessageDelayed(1000, (long)(totalMillis - (float)audioTrack.getPlaybackHeadPosition() / audioTrack.getSampleRate() * 1000.0f));
								
								// A folder change that arrived during pause is applied on resume.
								if(needsPttListUpdate)
								{
									needsPttListUpdate = false;
									changePttList();
								}
							}
						}
					}
				}
				
				// Remembers the page of this press for the page change check on the next press.
				lastPlayIndex = currentIndex;
				break;
			}
			// Opens the direct input popup (type 9); its text comes back under
			// REQUEST_DIRECT_INPUT_SEARCH.
			case R.id.btn_input:
			{
				Logger.debug(wtConst.TAGS, "btn_input");
				textStatus.setText("");
				Bundle args = new Bundle();
				args.putInt(wtConst.POPUP_TYPE, 9);
				Intent intent = new Intent(this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_DIRECT_INPUT_SEARCH);				
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
			// The IP field was built with TYPE_NULL; the first tap makes it editable and raises
			// the keyboard.
			case R.id.edit_login_ip: // user ip edit
			{
				ipInput.setInputType(InputType.TYPE_CLASS_TEXT);
				ipInput.setCursorVisible(true);
				showKeyboardDelayed(ipInput);
				break;
			}
			// Returns the typed IP to the opener under "POPUP_USERIP" without checking its format.
			case R.id.btn_set_ip_ok: // user ip ok
			{
				String userIp = ipInput.getEditableText().toString();
				Bundle bundle = new Bundle();
				Intent returnIntent = new Intent();
				bundle.putString("POPUP_USERIP", userIp);
				returnIntent.putExtra(wtConst.RESULT, bundle);
				setResult(RESULT_OK, returnIntent);
				finish();
				break;
			}
			case R.id.btn_gps_on:
			case R.id.btn_gps_off:
			{
				if (Logger.isDebugEnabled())
					Logger.debug(wtConst.TAGS, "btn_gps_on or btn_gps_off isGpsOn = " + PlayerService.isGpsOn);

				// Turning GPS on asks for confirmation first (REQUEST_GPS_CONFIRM). Turning it off takes effect
				// at once.
				if (!PlayerService.isGpsOn)
				{
					Bundle args = new Bundle();
					args.putString("message", getString(R.string.gps_on_confirm));
					WalkieTalkie.startActivityForResult(CommonPopup.this, ConfirmPopup.class, args, REQUEST_GPS_CONFIRM);
				}
				else
					setGpsOn(false);
				
				break;
			}
			// Opens the exit popup in exit mode; confirmation ends this popup with RESULT_OK.
			case R.id.btn_exit:
			{
				Intent intent = new Intent(this, ExitPopup.class);
				Bundle args = new Bundle();
				args.putString("TWO_BTN_VIEW_MODE", "TWO_BTN_EXIT");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_EXIT);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
			// Nested settings popups reuse this class: type 20 for login settings, 17 for more
			// settings, 19 for audio and 22 for about; only the login settings result is handled
			// in onActivityResult.
			case R.id.btn_login_setting:
			{
				Bundle bundle = new Bundle();
				bundle.putInt(wtConst.POPUP_TYPE, 20);
				Intent intent = new Intent(CommonPopup.this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, bundle);
				startActivityForResult(intent, REQUEST_LOGIN_SETTINGS);
				break;
			}
			case R.id.btn_airptt_setting:
			{
				Bundle bundle = new Bundle();
				bundle.putInt(wtConst.POPUP_TYPE, 17);
				Intent intent = new Intent(CommonPopup.this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, bundle);
				startActivityForResult(intent, REQUEST_MORE_SETTINGS);
				break;
			}
			// Bluetooth settings is a separate activity, started without waiting for a result.
			case R.id.btn_more_bluetooth_setting:
			{
				Intent intent = new Intent(this, BluetoothSetting.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			}
			case R.id.btn_more_audio_setting:
			{
				Bundle args = new Bundle();
				args.putInt(wtConst.POPUP_TYPE, 19);
				Intent intent = new Intent(CommonPopup.this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, args);
				startActivityForResult(intent, REQUEST_AUDIO_SETTINGS);
				break;
			}
			case R.id.btn_about_airptt:
			{
				Bundle bundle = new Bundle();
				bundle.putInt(wtConst.POPUP_TYPE, 22);
				Intent intent = new Intent(CommonPopup.this, CommonPopup.class);
				intent.putExtra(wtConst.BUNDLE, bundle);
				startActivityForResult(intent, REQUEST_ABOUT);
				break;
			}
			default: break;
		}
		FileLogger.write("popup", "onClick", "end", "id="+view.getId());
	}

	/**
	 * Registers the popup handler, takes the main screen handler, dims the window behind, and
	 * applies the locale from PlayerService.lang before any layout is inflated, so resource
	 * strings use it. The launching intent must carry the bundle with the popup type;
	 * setupPopupView then builds the view, and only after that can the close button be found and
	 * wired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Logger.info(this.getClass().getSimpleName(), "onCreate");
		PTTContextManager.getInstance().setPopupHandler(popupHandler);		

		walkieTalkieHandler = PTTContextManager.getInstance().getWalkieTalkieHander();
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.65f;
		getWindow().setAttributes(lpWindow);					
		
		Locale locale = new Locale(PlayerService.lang);
    	Locale.setDefault(locale);
    	Configuration config = new Configuration();
    	config.locale = locale;
    	getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		args = getIntent().getBundleExtra(wtConst.BUNDLE);
		popup_type = args.getInt(wtConst.POPUP_TYPE);
		setupPopupView(popup_type);
		
		btnClose = (Button)findViewById(R.id.btn_close);		
		btnClose.setOnClickListener(this);
        
		// The update prompt hides its close button, so it must be answered with OK, cancel or
		// back.
		if(popup_type == 11)
			btnClose.setVisibility(View.GONE);
	}

	/**
	 * Stops playback on every PTT page and the play-all track, clears the adapter map and cancels
	 * the pending end message 1000.
	 */
	public void stopPttPlayerWhilePhone()
	{
		Iterator iterator = pttAdapters.keySet().iterator();
		while (iterator.hasNext())
		{
			PttCursorAdapter pttAdapter = (PttCursorAdapter) pttAdapters.get(iterator.next());
			if (pttAdapter != null)
			{
				pttAdapter.stopPlaying();
			}
		}
		pttAdapters.clear();

		if (audioTrack != null)
		{
			popupHandler.removeMessages(1000);
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * In the more settings popup, while user key mode is checked and the PTT key setting is on,
	 * any key except back is shown and stored as the custom PTT key and consumed. Example:
	 * pressing a key with code 24 shows "24" and stores 24. Other popups never bind these views,
	 * so for them the key passes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.debug(this.getClass().getSimpleName(), "onKeyDown keyCode=" + keyCode);

		if ((KeyEvent.KEYCODE_BACK != keyCode) && (null != radioPttButtonMode) && (null != textUserKey))
		{
			boolean isUserPttKey = (radioPttButtonMode.getCheckedRadioButtonId() == R.id.radio_group_ptt_key_user);
			if (isUserPttKey && PlayerService.isPTTKeySettingOn)
			{
				Logger.debug(this.getClass().getSimpleName(), "onKeyDown keyCode=" + keyCode + ", isUserPttKey=" + isUserPttKey);
				textUserKey.setText(String.valueOf(keyCode));
				PTTKeyEvent.getInstance().setUserPTTButtonKey(keyCode);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Consumes the matching key release under the same conditions as onKeyDown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if ((KeyEvent.KEYCODE_BACK != keyCode) && (null != radioPttButtonMode) && (null != textUserKey))
		{
			boolean isUserPttKey = (radioPttButtonMode.getCheckedRadioButtonId() == R.id.radio_group_ptt_key_user);
			if (isUserPttKey && PlayerService.isPTTKeySettingOn)
			{
				// 이벤트 발생을 막아야 하기 위해서 여기서 리턴.
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Registers the popup handler again, since finish of a nested popup clears it. The chat popup
	 * raises the keyboard and redraws; the PTT popup records the scroll position, clears the map
	 * flag and redraws its folders; the more settings popup refreshes the battery button.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		Logger.info(this.getClass().getSimpleName(), "onResume popup_type=" + popup_type);

		PTTContextManager.getInstance().setPopupHandler(popupHandler);

		if(popup_type == 6)
		{
			showKeyboardDelayed(chatInput);
			chatAdapter.notifyDataSetChanged();
		}
		else if(popup_type == 5)
		{
			isScrollEnd();
			 
			if(CommonPopup.pttHistoryInShowMapPopup == true)
			{
				CommonPopup.pttHistoryInShowMapPopup = false;
			}
			
			this.pttFolderAdapter.notifyDataSetChanged();
		}
		else if(popup_type == 17)
		{
			dozeModeBtnSetting();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();		
		Logger.info(this.getClass().getSimpleName(), "onStart");
	}

	/**
	 * Repeats the playback cleanup so no page adapter or track keeps playing after the popup is
	 * gone, turns the Bluetooth speaker off for the PTT popup, and resets channel_type and the
	 * debug tap count.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Logger.info(this.getClass().getSimpleName(), "onDestroy popup_type=" + popup_type);

		if (popup_type == 5)
		{
			PTTBluetoothManager.getInstance().bluetoothSpeakerOff();
		}

		Iterator iterator = pttAdapters.keySet().iterator();
		while (iterator.hasNext())
		{
			PttCursorAdapter adapter = (PttCursorAdapter)pttAdapters.get(iterator.next());
			if(adapter != null)
			{
				adapter.stopPlaying();
			}
		}
	
		pttAdapters.clear();

		if(audioTrack != null)
		{
			popupHandler.removeMessages(1000);
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		}
		
		channel_type = CHANNEL_CURRENT;
		debugModeCounter = 0;
	}

	/**
	 * Builds the chat query from the current view and alarm settings and runs it on chatDb, which
	 * must already be open. In current channel view it filters by channel and server address; when
	 * alarm mode is off it also keeps only rows whose isSender is 0 or 1. Example: all channels
	 * with alarm mode on runs "SELECT * FROM chat" with no arguments.
	 */
	public Cursor selectChatCursor(PTTContext context)
	{
		String channelId = (context.getChannelInfo() != null) ? context.getChannelInfo().chId : "";
		String serverAddress = WalkieTalkie.getCurrentServerAddress(context.getServerInfo(), "");
		
		// The channel id is bound in Base64 with the DEFAULT flag, which adds a line break at the
		// end, so it equals only stored ids encoded the same way.
		byte[] bytes = channelId.getBytes();
		String encodingId = Base64.encodeToString(bytes, Base64.DEFAULT);
		
		Logger.debug(getClass().getSimpleName(), "selectChatCursor channelId=" + encodingId + ", serverAddress=" + serverAddress);
		
		StringBuffer queryString = new StringBuffer();
		String[] queryArgs = null;
		queryString.append("	SELECT 	* ");
		queryString.append(" 	FROM	chat");
		
		if (PlayerService.currentChannelChatViewing == true)
		{
			queryString.append(" 	WHERE 	channelId = ?");
			queryString.append("  AND 	serverAddress = ?");
			queryArgs = new String[] { encodingId, String.valueOf(serverAddress) };
			if(!PlayerService.channelAlarmMode)
			{
				queryString.append("  AND 	isSender IN (0,1)");
			}
		}
		else
		{
			if(!PlayerService.channelAlarmMode)
			{
				queryString.append("  WHERE 	isSender IN (0,1)");
			}
		}
		
		// queryArgs stays null when the query has no placeholders.
		return chatDb.rawQuery(queryString.toString(), queryArgs);			
	}
}
