/*
 * The main push-to-talk screen of the app: it inflates the channel view, starts and binds
 * PlayerService, and mirrors the current PTTContext onto its buttons, labels and icons.
 * PTTContextManager holds the contexts "A", "B" and "C", and the dual-channel button moves between
 * them. onCreate loads preferences, creates the audio, key and context managers, starts the
 * service, then takes one of four paths: launcher extras, a service-agreement bundle, a
 * login-button bundle, or select mode. Taps and hardware keys call into the current PTTContext
 * (channel start and stop, lock and unlock). Popups opened with startActivityForResult come back
 * through onActivityResult, which reconfigures the context and repaints through setUIAllRefresh.
 * State is shared through the static instance field, static PlayerService fields and the
 * WalkieTalkie_DATA preferences, and setUIControlInit is called before setUIAllRefresh because it
 * wires the click listeners that the refreshed views need.
 */
package com.zalmemex.airptt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalmemex.airptt.R;
import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.audio.PTTBeepManager;
import com.zalmemex.airptt.bluetooth.PTTBTHeadsetManager;
import com.zalmemex.airptt.bluetooth.PTTBluetoothManager;
import com.zalmemex.airptt.br.MediaButtonReceiver;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.core.PTTHttpClient;
import com.zalmemex.airptt.core.PTTKeyEvent;
import com.zalmemex.airptt.db.ChatDBHelper;
import com.zalmemex.airptt.db.PTTDBHelper;
import com.zalmemex.airptt.map.MapActivity;
import com.zalmemex.airptt.packet.AuthPacket;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.packet.FavoriteInfoPacket;
import com.zalmemex.airptt.packet.ProvisionInfoPacket;
import com.zalmemex.airptt.packet.ServerInfoPacket;
import com.zalmemex.airptt.packet.StmChannelConfig;
import com.zalmemex.airptt.popup.BluetoothSetting;
import com.zalmemex.airptt.popup.ChannelMembersPopup;
import com.zalmemex.airptt.popup.CommonPopup;
import com.zalmemex.airptt.popup.ExitPopup;
import com.zalmemex.airptt.popup.TutorialLockInfoPopup;
import com.zalmemex.airptt.popup.TutorialServerInfoPopup;
import com.zalmemex.airptt.popup.TwoButtonEditPopup;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.CommonUtil;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.airptt.video.VideoPTTEventListener;
import com.zalmemex.airptt.video.VideoPTTManager;
import com.zalmemex.airptt.video.VideoPTTManager.CONNECTION_STATE;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

public class WalkieTalkie extends RootActivity implements View.OnClickListener, VideoPTTEventListener
{
    /**
     * Preference file names. The first file holds the application mode, view mode, cached logo
     * hash, debug flag, data-format version and the login fields cleared after settings. The
     * tutorial file holds only the two "need to show tutorial" booleans read by
     * loadShowTutorialLockInfo and loadShowTutorialServerInfo.
     */
    public static final String SHARED_PREF_NAME = "WalkieTalkie_DATA";
    public static final String SHARED_PREF_NAME_INIT = "WalkieTalkie_Init_DATA";
    public static final String SHARED_PREF_NAME_TUTORIAL = "WalkieTalkie_Tutorial_DATA";

    /**
     * These carry the same values as the Android Intent flags of the same names, 0x10 and 0x20.
     */
    public static final int FLAG_EXCLUDE_STOPPED_PACKAGES = 0x00000010;
    public static final int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each value
	 * must stay distinct, and a popup's result only reaches its handler if it was opened with the
	 * matching code.
	 */
	public static final int REQUEST_ENABLE_BT            = 1;
    public static final int REQUEST_INPUT_CHANNEL_NUMBER = 2;
    public static final int REQUEST_ENTER_PASSWD         = 3;
	public static final int REQUEST_PAIR_DEVICE          = 4;
	public static final int REQUEST_CHANNEL_LIST         = 5;
	public static final int REQUEST_FAVORITE             = 6;
	public static final int REQUEST_SERVER_SEARCH        = 7;
	public static final int REQUEST_SETTINGS             = 8;
	public static final int REQUEST_CHAT                 = 9;
	public static final int REQUEST_PTT                  = 10;	
	public static final int REQUEST_SECURITY_LOGIN       = 11;
	public static final int REQUEST_SELECT_MODE          = 12;
	public static final int REQUEST_LOGIN                = 13;
	public static final int REQUEST_LOGOUT               = 14;
	public static final int REQUEST_LAUNCHER             = 15;
	public static final int REQUEST_USER_SEARCH          = 16;
	public static final int REQUEST_SERVICE_AGREEMENT    = 17;
	public static final int REQUEST_UPDATE_EXIT          = 18;

    /**
     * The live activity, set in onCreate and again in onStart, onResume and onPause if it was
     * cleared, and reset to null in onDestroy. Static helpers such as popupChannelList,
     * saveAppDebugMode and setCurrentPTTContext check it for null and do nothing without it, while
     * stopOtherChannel dereferences it directly and needs a live activity.
     */
    public static WalkieTalkie instance = null;
    
    PlayerInitInfo playerInitInfo = null;

    /**
     * Null means no dialog is showing. isShowProgress answers from this, and hideProgress resets
     * it only after dismiss succeeds.
     */
    ProgressDialog progressDialog = null;
    LinearLayout layoutSpeaker, layoutA, layoutB, layoutC;
    FrameLayout popupContainer, frameChannel, settingsFrame, videoContainer;
    SurfaceViewRenderer videoRenderer;
    TextView textChannelName, textPeopleCount, textChannelNo, textLockerName, textLockerLocation, textTotal;
    TextView textServerName, textChatBadge, textPttBadge, statsText;
    ScrollView sv_stats;
    ImageView imgPrivate, imgTotal, imgRecordable, imgEncrypted, imgGps, imgStatus1, imgStatus2, imgContextIcon, imgGroupCall, imgDualChannel, imgHighQuality, imgLogo, imgChannelMode, img_groupBye, imgVideoStart;
    Button btnSave, btnPrevChannel, btnNextChannel, btnGoToChannel, btnSpeaker, btnBluetooth, btnChannelList, btnVideo, btnServerSearch, btnUserSearch, btnDisconnect, btnFavorite, btnSettings, btnPtt, btnChat, btnDualChannel;
    ImageButton btnLock, btnStopVideo, btnSwitchCamera, btnUnlock;
	EditText editUserName;

    SeekBar seekVolume;
    AudioManager audioManager;
    /**
     * Favourite entries of type FavoriteInfoPacket, loaded in loadInitData and reloaded when the
     * favourite popup is cancelled. While it is null, updateFavoriteButton shows the channel as
     * not a favourite.
     */
    private List favoriteList = null;
	View.OnTouchListener touchListenerLock = null;
	View.OnTouchListener touchListenerUnlock = null;

    Intent serviceIntent;

    /**
     * Tracks whether bindService succeeded, so doBindService binds only once and doUnbindService
     * calls unbindService only on a live connection.
     */
    boolean isBound = false;
	Handler uiHandler = null;
	View rootView = null;
	/**
	 * The context the screen currently shows. It is replaced by the dual-channel button, by
	 * switchPttContext and by the static setCurrentPTTContext, and most UI methods read from it
	 * without a null check, so it must be set before they run.
	 */
	PTTContext pttContext = null;

	/**
	 * Becomes true on the first repeated key-down and false on any key-up. onKeyDown uses it to
	 * send LockPress only for the first down event of a held PTT key.
	 */
	public static boolean isKeyPressing = false;
	
	/**
	 * Registered with PTTContextManager in onCreate. This class itself posts what-codes 99999
	 * (after stopping players) and 123654 (video stats) to it.
	 */
	public Handler handler = new WalkieTalkieHandler(this);

    /**
     * Filled by launcherStart from the launching intent and kept so that the REQUEST_LAUNCHER
     * confirmation can retry requestServerLogin with the same values. launcherPort stays -1 until
     * an intent is parsed.
     */
    String launcherUserId = "";
    String launcherUserPwd = "";
    String launcherServerAddress = "";
    String launcherAppName = "";
    String launcherOtp = "";
    int launcherPort = -1;

    final String ipAddressPattern = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    /**
     * The tutorial overlays are kept so an earlier copy can be removed from popupContainer before
     * a new one is added, and so onPause can take both off screen.
     */
    TutorialLockInfoPopup lockInfoPopup = null;
    TutorialServerInfoPopup serverInfoPopup = null;
    
    /**
     * Set true by any RESULT_OK and by onCreate when stored data is already in the current format,
     * and set false by RESULT_CANCELED. onResume shows the server-info tutorial only while it is
     * false.
     */
    private boolean returnedFromActivity = false;
    /**
     * The last key code seen by onKeyDown or onKeyUp. The lock and unlock calls forward it to the
     * context, so a release is tied to the key that was pressed.
     */
    private int lastKeyCode = -1;
    
    /**
     * Computed once in onCreate from the screen-size bits. When true, setUIDisplayAndButton leaves
     * the channel frame's padding alone.
     */
    boolean isSmallScreen = false;
    /**
     * These three flags mark a login, launcher login or settings reset in progress. onResume in
     * mode 2 consumes them so it does not send the user to the login screen while server info is
     * still being fetched.
     */
    boolean loginButtonRequested = false;
    boolean launcherLoggedIn = false;
    boolean pendingSettingsReset = false;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection serviceConnection = new WalkieTalkieServiceConnection(this);

    Handler connectionHandler = new WalkieTalkieTimerHandler(this);

    /**
     * Downloads and decodes an image on the calling thread and returns null on a malformed URL, an
     * I/O error, or data the decoder rejects. Callers check for null and fall back to a
     * transparent logo.
     */
    private Drawable loadDrawableFromUrl(Context context, String url, String nameSrc)
    {
        URL imageUrl;
        Drawable d = null;
        try
        {
            // StrictMode exists from API level 9. Relaxing the thread policy to permitAll stops
            // the network read below from throwing NetworkOnMainThreadException when this runs on
            // the UI thread.
            if (android.os.Build.VERSION.SDK_INT > 9)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            imageUrl = new URL(url);
            InputStream inputStream = imageUrl.openStream();

            d = Drawable.createFromStream(inputStream, "src");
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Stores the mode both in PlayerService.nAppMode and in preferences, then acts on it. Mode 0
     * turns Bluetooth off, clears data and leaves for select mode. Mode 1 fetches the channel list
     * if a server URL is known and otherwise opens the server-search popup. Mode 2 fetches the
     * channel list only if auto-login is requested or a player is already running and a server URL
     * is known, and otherwise goes to login. Any other value is only saved.
     */
    private void setApplicationMode(int nMode)
    {
        Logger.info(getClass().getSimpleName(), "applicationMode nMode=" + nMode);

        PlayerService.nAppMode = nMode;
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("APPLICATION_MODE", PlayerService.nAppMode);
        editor.commit();

        switch (nMode)
        {
            case 0:
            	PTTBluetoothManager.getInstance().requestBluetoothOff(true);
				PlayerService.clearAllData(this, true);
				startSelectModeActivity();
				break;
            case 1:
				// A server counts as known only when its server_url is non-null and non-empty.
				// Otherwise mode 1 asks the user to pick one, and the REQUEST_SERVER_SEARCH result
				// later starts the channel request.
				if(pttContext != null && pttContext.getServerInfo() != null && (pttContext.getServerInfo().server_url != null && pttContext.getServerInfo().server_url.length() > 0))
                    PTTContextManager.getInstance().firstRequestChannelInfoAll();
				else
				{
					Bundle bundle = new Bundle();
					bundle.putInt(wtConst.POPUP_TYPE, 0);
					startActivityForResult(this, CommonPopup.class, bundle, REQUEST_SERVER_SEARCH);
				}
                break;
            case 2:
                // In mode 2 an auto-login or a running player means a session exists, so the
                // channel list is fetched in place. Without either, the user is sent to the login
                // screen, which finishes this activity.
                if (PlayerService.requestIsAutoLogin || PTTContextManager.getInstance().isPlayerStarted())
            	{
                    if(pttContext != null && pttContext.getServerInfo() != null && (pttContext.getServerInfo().server_url != null && pttContext.getServerInfo().server_url.length() > 0))
                        PTTContextManager.getInstance().firstRequestChannelInfoAll();
                }
                else
                	startLoginActivity(true);
                break;
        }
    }

    /**
     * Writes whatever iv_logo currently shows to DIR_UUID/defaultLogo.png, creating the directory
     * if needed. onCreate and loadLogoImage read this file back so the logo appears before any
     * network access. If the view has no drawable, bitmap stays null, the compress call throws,
     * and the catch only prints the trace. PNG is lossless, so the quality argument 50 has no
     * effect.
     */
    private void saveDefaultLogo(Context context)
    {
        ImageView image = (ImageView) findViewById(R.id.iv_logo);
        Drawable drawable = image.getDrawable();
        Bitmap bitmap = null;
        if (drawable != null)
            bitmap = ((BitmapDrawable) drawable).getBitmap();

        File file = new File(PlayerService.DIR_UUID);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        String logoFilePath = PlayerService.DIR_UUID + "/" + "defaultLogo.png";
        File logoFile = new File(logoFilePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logoFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points the activity, the service and the manager at a new context. The manager is always
     * told "A" whatever the argument is; the only caller, stopOtherChannel, passes context A.
     */
    private static void switchPttContext(PTTContext context)
    {
		setCurrentPTTContext(context);
        PlayerService.setCurrentPTTContext(context);
		
		PTTContextManager.getInstance().setCurrentPTTContext("A");	
    }

    /**
     * Caches the provisioned logo by a hash of its URL stored under LOGO_PATH. With no provisioned
     * logo, the cached file is deleted and the view cleared. A changed hash downloads the logo,
     * shows it, saves the file and stores the new hash. The same hash with the file present
     * decodes the file without network access. The same hash with the file missing downloads again
     * and re-saves.
     */
    void loadLogoImage(StmChannelConfig stmChannelConfig)
    {
        Logger.debug(WalkieTalkie.class.getSimpleName(), "downloadLogoImage stmChannelConfig=" + stmChannelConfig);

        if (null != stmChannelConfig && null != stmChannelConfig.provisionInfoPacket && !stmChannelConfig.provisionInfoPacket.LogoImg.equals(""))
        {
            String logoPath = "";
            try
            {
                logoPath = Util.hashStr(stmChannelConfig.provisionInfoPacket.LogoImg);
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }

            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, 0);
            String logoPathPref = sharedPreferences.getString("LOGO_PATH", "");
            // A new logo URL produces a different hash, so this branch replaces both the cached
            // file and the stored hash. REQUEST_SERVER_SEARCH removes LOGO_PATH so that the next
            // call here downloads again.
            if (!logoPathPref.equals(logoPath))
            {
                Drawable drawable = loadDrawableFromUrl(this, stmChannelConfig.provisionInfoPacket.LogoImg, "image.jpg");
                if (drawable != null)
                {
                    imgLogo.setImageResource(R.drawable.bg_transparent);
                    // measure(0, 0) measures with UNSPECIFIED specs, so getMeasuredHeight returns
                    // the view's natural height once the transparent drawable is set. The height
                    // is then used to scale the logo.
                    imgLogo.measure(0, 0);

                    Bitmap bitmapOrg = ((BitmapDrawable) drawable).getBitmap();
                    ViewGroup.LayoutParams params = imgLogo.getLayoutParams();
                    params.height = imgLogo.getMeasuredHeight();
                    // The logo keeps its aspect ratio at the view's height. For a measured height
                    // of 40 and a 200×100 bitmap, ratio = 40/100 = 0.4 and the width becomes 80.
                    double ratio = (double) params.height / bitmapOrg.getHeight();

                    params.width = (int) (ratio * bitmapOrg.getWidth());
                    imgLogo.setLayoutParams(params);
                    imgLogo.setImageBitmap(bitmapOrg);

                    // Runs after setImageBitmap, so the saved file holds the newly downloaded logo
                    // rather than the previous one.
                    saveDefaultLogo(this);
                    
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LOGO_PATH", logoPath);
                    editor.commit();
                }
                else
                    imgLogo.setImageResource(R.drawable.bg_transparent);
            }
            else
            {
                // The hash matches, so the file saved on an earlier download is trusted to be the
                // same image and the network is skipped.
                String logoFilePath = PlayerService.DIR_UUID + "/" + "defaultLogo.png";
                File logoFile = new File(logoFilePath);
                if (logoFile.exists())
                {
                    Bitmap bitmapOrg = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                    imgLogo.setImageResource(R.drawable.bg_transparent);
                    imgLogo.measure(0, 0);

                    ViewGroup.LayoutParams params = imgLogo.getLayoutParams();
                    params.height = imgLogo.getMeasuredHeight();
                    double ratio = (double) params.height / bitmapOrg.getHeight();
                    params.width = (int) (ratio * bitmapOrg.getWidth());
                    imgLogo.setLayoutParams(params);
                    imgLogo.setImageBitmap(bitmapOrg);
                }
                else
                {
                    Drawable drawable = loadDrawableFromUrl(this, stmChannelConfig.provisionInfoPacket.LogoImg, "image.jpg");
                    if (drawable != null)
                    {
                        Bitmap bitmapOrg = ((BitmapDrawable) drawable).getBitmap();
                        imgLogo.setImageResource(R.drawable.bg_transparent);

                        ViewGroup.LayoutParams params = imgLogo.getLayoutParams();
                        params.height = imgLogo.getMeasuredHeight();
                        double ratio = (double) params.height / bitmapOrg.getHeight();
                        params.width = (int) (ratio * bitmapOrg.getWidth());
                        imgLogo.setLayoutParams(params);
                        imgLogo.setImageBitmap(bitmapOrg);

                        saveDefaultLogo(this);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("LOGO_PATH", logoPath);
                        editor.commit();
                    }
                    else
                        imgLogo.setImageResource(R.drawable.bg_transparent);
                }
            }
        }
        else
        {
            // No logo is provisioned, so the cached file is removed. Otherwise onCreate would keep
            // showing an old logo on the next launch.
            File logoFile = new File(PlayerService.DIR_UUID + "/" + "defaultLogo.png");
            logoFile.delete();
            imgLogo.setImageResource(R.drawable.bg_transparent);
        }
    }

	/**
	 * Re-creates the lock tutorial overlay and places it so that its bottom edge meets the top of
	 * the server-search button. With the button at screen y 900 and an overlay measured at 300,
	 * the top margin is 900 − 300 = 600. An earlier overlay is removed first so only one is ever
	 * attached.
	 */
	final void showLockInfoTutorial()
	{
		if(lockInfoPopup != null)
			popupContainer.removeView(lockInfoPopup);
		lockInfoPopup = new TutorialLockInfoPopup(this);
		popupContainer.addView(lockInfoPopup);

		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(lockInfoPopup.getLayoutParams());

		int[] curLocation = new int[2];
		btnServerSearch.getLocationOnScreen(curLocation);
		marginParams.setMargins(0, curLocation[1] - lockInfoPopup.getMeasuredHeight(), 0, 0);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);
		layoutParams.gravity = Gravity.TOP;
		lockInfoPopup.setLayoutParams(layoutParams);
		lockInfoPopup.setOnCloseClickListener(new WalkieTalkieClickListener(this));
	}

    /**
     * Opens the update popup only when isNeedUpgrade reports the minimum version is not met and
     * the server marks the upgrade as "must" or "select". stmChannelConfig and its
     * provisionInfoPacket are dereferenced directly, so both must be non-null.
     */
    void checkApplicationUpgrade(StmChannelConfig stmChannelConfig)
    {
        Logger.debug(WalkieTalkie.class.getSimpleName(), "applicationUpgrade stmChannelConfig=" + stmChannelConfig);

		if ( PlayerService.isNeedUpgrade(this, stmChannelConfig.provisionInfoPacket.minAppVersion)
	     && (stmChannelConfig.provisionInfoPacket.upgrade.equals("must") || stmChannelConfig.provisionInfoPacket.upgrade.equals("select")) )
		{
			updatePopupCreate();
		}
    }

	/**
	 * Acts only while the tutorial flag is still set. Saving false to preferences keeps the lock
	 * tutorial from returning on later launches.
	 */
	final void dismissLockInfoTutorial()
	{
		if(PlayerService.isShowTutorailLockInfo == true)
		{
			saveLockInfoTutorialFlag(false);
			popupContainer.removeView(lockInfoPopup);
		}
	}
	
	/**
	 * Opens the login screen as a new task without an animation and finishes this activity, so the
	 * walkie-talkie screen is rebuilt through onCreate after login.
	 */
	private void startLoginActivity(boolean isLogin)
	{
	    Intent intent = new Intent(this, login.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
		overridePendingTransition(0, 0);
	    finish();
	}

    /**
     * Each change…ByCurLang lookup follows the same rule. It reads the localized map under
     * PlayerService.lang and falls back to the default field when the entry is missing or empty,
     * and returns "" when there is no packet. With lang "en" and no "en" entry, the plain
     * description is returned.
     */
    public static String changeChannelDescriptionByCurLang()
    {
        ChannelInfoPacket mainPacket = PTTContextManager.getInstance().getChannelConfig();
        String str = "";
        if(null != mainPacket)
        {
            str = (String)mainPacket.descriptionLocal.get(PlayerService.lang);
            if(str == null || str.length() == 0)
                str = mainPacket.description;
        }
        return str;
    }

    public static String changeChannelNameByCurLang()
    {
        ChannelInfoPacket mainPacket = PTTContextManager.getInstance().getChannelConfig();
        String str = "";
        if(null != mainPacket)
        {
            str = (String)mainPacket.chNameLocal.get(PlayerService.lang);
            if(str == null || str.length() == 0)
                str = mainPacket.chName;
        }
        return str;
    }

    /**
     * Like the no-argument version, but it works on the given packet and, as a last resort,
     * returns channelName when both the localized and the default names are null or empty.
     */
    public static String changeChannelNameByCurLang(ChannelInfoPacket channelInfoPacket, String channelName)
    {
        String str = "";
        if(null != channelInfoPacket)
        {
            str = (String)channelInfoPacket.chNameLocal.get(PlayerService.lang);
            if(str == null || str.length() == 0)
                str = channelInfoPacket.chName;
        }
        if(str == null || str.isEmpty())
            str = channelName;

        return str;
    }

    /**
     * Uses the same lookup and fallback rule on the current channel's notification text.
     */
    public static String changeNotificationByCurLang()
    {
        ChannelInfoPacket mainPacket = PTTContextManager.getInstance().getChannelConfig();
        String str = "";
        if(null != mainPacket)
        {
            str = (String)mainPacket.notificationLocal.get(PlayerService.lang);
            if(str == null || str.length() == 0)
                str = mainPacket.notification;
        }
        return str;
    }

    /**
     * Reads the server packet from PTTContextManager rather than from the current context, so it
     * reflects whichever server the manager reports.
     */
    public static String changeServerDescriptionByCurLang()
    {
        ServerInfoPacket serverInfoPacket = PTTContextManager.getInstance().getServerInfoPacket();
        String str = "";

        if(null != serverInfoPacket)
        {
            str = (String)serverInfoPacket.serverDescriptionLocal.get(PlayerService.lang);
            if(str == null || str.length() == 0)
                str = serverInfoPacket.server_description;
        }
        return str;
    }

    public static String changeServerNameByCurLang()
    {
        ServerInfoPacket serverInfoPacket = PTTContextManager.getInstance().getServerInfoPacket();
        String str = "";

        if(null != serverInfoPacket)
        {
            str = (String)serverInfoPacket.serverNameLocal.get(PlayerService.lang);
            if(str == null || str.length() == 0)
                str = serverInfoPacket.server_name;
        }
        return str;
    }

    /**
     * Server-name lookup on an explicit packet, falling back to serverName when neither the
     * localized nor the default name gives text. setUIDisplayAndButton passes "" as that fallback.
     */
    public static String changeServerNameByCurLang(ServerInfoPacket serverInfoPacket, String serverName)
    {
        String str = "";

        if(null != serverInfoPacket)
        {
            str = (String)serverInfoPacket.serverNameLocal.get(PlayerService.lang);
            if(str == null || str.length() == 0)
                str = serverInfoPacket.server_name;
        }
        if(str == null || str.isEmpty())
            str = serverName;

        return str;
    }

	/**
	 * The runnable runs 100 ms later on the UI thread through popupContainer's handler rather than
	 * during onResume itself.
	 */
	private void scheduleServerInfoTutorial()
	{
		popupContainer.postDelayed(new ShowTutorialServerInfoRunnable(this), 100);
	}

	/**
	 * Same rule as the lock tutorial: it acts only while the flag is set, and saving false hides
	 * the server tutorial for good.
	 */
	final void dismissServerInfoTutorial()
	{
		if(PlayerService.isShowTutorailServerInfo == true)
		{
			saveServerInfoTutorialFlag(false);
			popupContainer.removeView(serverInfoPopup);
		}
	}

	/**
	 * Looks through the favourites for an entry whose channel URL equals the current channel's
	 * chUrl and marks that channel isFavorite on a match. The flag is never set back to false
	 * here. The star shows "on" only when a match was found, shows "off" when the context, its
	 * channel or the list is null, and the button is left enabled in every case.
	 */
	private void updateFavoriteButton()
    {
        boolean isFavoriteChannel = false;

        if (null != pttContext
                && null != pttContext.getChannelInfo()
                && null != favoriteList)
        {
            Iterator iter = favoriteList.iterator();

            while (iter.hasNext())
            {
            	FavoriteInfoPacket info = ((FavoriteInfoPacket) iter.next());
            	
            	ChannelInfoPacket packet = info.channelPacket;

                if (pttContext.getChannelInfo().chUrl.equals(packet.chUrl))
                {
                    isFavoriteChannel = true;
                    pttContext.getChannelInfo().isFavorite = true;
                    break;
                }
            }
        }

        if (null != btnFavorite)
        {
            if (true == isFavoriteChannel)
            {
                if (null != pttContext.getChannelInfo() && pttContext.getChannelInfo().isFavorite)
                    btnFavorite.setBackgroundResource(R.drawable.bt_favorite_on);
                else
                    btnFavorite.setBackgroundResource(R.drawable.bt_favorite_off);
            }
            else
                btnFavorite.setBackgroundResource(R.drawable.bt_favorite_off);

            btnFavorite.setEnabled(true);
        }
    }
    
    /**
     * Leaves the main screen for mode selection. It cancels notification 100, turns the speaker
     * off, and unbinds before stopping the service, because a service bound with BIND_AUTO_CREATE
     * stays alive while a binding remains. It then finishes this activity.
     */
    private void startSelectModeActivity()
    {   
		if(PlayerService.instance != null)
		{
			PlayerService.instance.cancelNotification(100);
		}
			
		PTTAudioManager.getInstance().setSpeakerphoneOn(false);
		
		doUnbindService();
        stopService(serviceIntent);

		Intent intent = new Intent(this, selectMode.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	    overridePendingTransition(0, 0);
		finish();	
    }

    /**
     * Reports the address of the server that PTTContextManager holds, with "" as the fallback.
     */
    public static String getCurrentServerAddress()
    {
        return getCurrentServerAddress(PTTContextManager.getInstance().getServerInfoPacket(), "");
    }

    public static String getCurrentServerAddress(ServerInfoPacket serverInfoPacket, String serverAddress)
    {
        String str = "";
        if(serverInfoPacket != null)
        {
            try
            {
                URI uri = new URI(serverInfoPacket.server_url);
                str = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }
        }

        if (null == str || str.isEmpty())
            str = serverAddress;

        Logger.debug(wtConst.TAGS, "getCurrentServerAddress : " + str);

        return str;
    }

	/**
	 * Does nothing unless the service instance exists. It leaves any connected group call, cancels
	 * notification 100, turns the speaker off, shuts video down, unbinds and stops the service,
	 * and then asks the service to log out.
	 */
	final void logout()
    {
    	Logger.debug(getClass().getSimpleName(), "logoutProcess");
    	
    	if (null != PlayerService.instance)
    	{
			if ( pttContext.getGroupChannel().isGroupChannelConnected() )
            {
                pttContext.getGroupChannel().clearGroupSessionID();
                pttContext.getGroupChannel().clearGroupChannelUserID();
            }

			if(PlayerService.instance != null)
				PlayerService.instance.cancelNotification(100);

			PTTAudioManager.getInstance().setSpeakerphoneOn(false);

			VideoPTTManager.getInstance().uninitialize();

			doUnbindService();
    		stopService(serviceIntent);
    		
    		PlayerService.instance.serviceLogout(true);	
    	}
    }

    /**
     * View mode 1 shows the full layout: server name, favourite, the A/B/C rows and the
     * dual-channel button, with go-to-channel hidden. Any other mode shows the compact layout,
     * which swaps those two buttons and hides the extra rows. Several views are null-checked
     * because findViewById returns null for ids absent from the inflated layout.
     */
    private void updateViewModeVisibility() {
        Logger.debug(getClass().getSimpleName(), "setUIViewMode PlayerService.viewMode=" + PlayerService.viewMode);

        if (PlayerService.viewMode == 1) {
            btnDisconnect.setVisibility(Button.VISIBLE);
            editUserName.setVisibility(EditText.VISIBLE);
            btnSave.setVisibility(Button.VISIBLE);
            editUserName.setBackgroundResource(R.drawable.bg_edittext);
            if (imgChannelMode != null)
                imgChannelMode.setVisibility(ImageView.VISIBLE);
            if (textServerName != null)
                textServerName.setVisibility(TextView.VISIBLE);
            if (null != btnFavorite)
                btnFavorite.setVisibility(Button.VISIBLE);
            if (null != layoutA)
                layoutA.setVisibility(LinearLayout.VISIBLE);
            if (null != layoutB)
                layoutB.setVisibility(LinearLayout.VISIBLE);
            if (null != layoutC)
                layoutC.setVisibility(LinearLayout.VISIBLE);
            btnDualChannel.setVisibility(Button.VISIBLE);
            btnGoToChannel.setVisibility(Button.GONE);
            imgGroupCall.setVisibility(ImageView.VISIBLE);
            imgDualChannel.setVisibility(ImageView.VISIBLE);
        } else {
            btnDisconnect.setVisibility(Button.VISIBLE);
            editUserName.setVisibility(EditText.VISIBLE);
            btnSave.setVisibility(Button.VISIBLE);
            editUserName.setBackgroundResource(R.drawable.bg_edittext_mini);
            if (imgChannelMode != null)
                imgChannelMode.setVisibility(ImageView.GONE);
            if (textServerName != null)
                textServerName.setVisibility(TextView.GONE);
            if (null != btnFavorite)
                btnFavorite.setVisibility(Button.GONE);
            if (null != layoutA)
                layoutA.setVisibility(LinearLayout.GONE);
            if (null != layoutB)
                layoutB.setVisibility(LinearLayout.GONE);
            if (null != layoutC)
                layoutC.setVisibility(LinearLayout.GONE);
            btnGoToChannel.setVisibility(Button.VISIBLE);
            btnDualChannel.setVisibility(Button.GONE);
            imgGroupCall.setVisibility(ImageView.VISIBLE);
            imgDualChannel.setVisibility(ImageView.GONE);
    	}
    }

    /**
     * Reads DEBUG_MODE into PlayerService.appIsDebugMode. If preferences cannot be read, debug
     * mode falls back to off.
     */
    public static void loadAppDebugModeLevel(Context context)
    {
        try
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, 0);
            PlayerService.appIsDebugMode = sharedPreferences.getBoolean("DEBUG_MODE", false);
        }
        catch (Exception e)
        {
            Logger.error(WalkieTalkie.class.getSimpleName(), "loadAppDebugModeLevel Exception", e);
            PlayerService.appIsDebugMode = false;
        }
    }

    public static boolean loadBoolean(Context context, String key, boolean defVal)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        return sharedPreferences.getBoolean(key, defVal);
    }

    public static int loadDataFormatVersion(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        return sharedPreferences.getInt("DATA_FORMAT_VERSION", 0);
    }

    /**
     * nAppMode is forced to 2 here whatever APPLICATION_MODE holds, and VIEW_MODE defaults to 0,
     * the compact layout.
     */
    public static void loadSharedPreference(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, 0);

        PlayerService.nAppMode = 2;
        PlayerService.viewMode = sharedPreferences.getInt("VIEW_MODE", 0);

        Logger.debug(wtConst.TAGS, "============= loadSharedPreference ===============");
        Logger.debug(wtConst.TAGS, "PlayerService.nMode = " + PlayerService.nAppMode);
        Logger.debug(wtConst.TAGS, "PlayerService.viewMode = " + PlayerService.viewMode);
        Logger.debug(wtConst.TAGS, "==================================================");
    }

    /**
     * Both tutorial flags default to true, so a fresh install shows each tutorial once until its
     * dismiss method saves false.
     */
    public static boolean loadShowTutorialLockInfo(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME_TUTORIAL, 0);
        boolean bool = sharedPreferences.getBoolean("isNeedToShowTutorialLockInfo", true);
        PlayerService.isShowTutorailLockInfo = bool;
		return bool;
    }

	public static boolean loadShowTutorialServerInfo(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME_TUTORIAL, 0);
        boolean bool = sharedPreferences.getBoolean("isNeedToShowTutorialServerInfo", true);
        PlayerService.isShowTutorailServerInfo = bool;
		return bool;
    }

	/**
	 * The toggle form used on key-up when the PTT button type is 2: one press locks, the next
	 * unlocks, and the context decides which based on its state.
	 */
	public void LockOrUnlockPress(int type)
	{
		Logger.debug(getClass().getSimpleName(), "LockOrUnlockPress lockType=" + type);

		if(pttContext != null)
		{
			pttContext.sendChannelLockOrUnlock(type, lastKeyCode);
		}
	}

    /**
     * Press-to-talk start, from the touch listener, from hardware keys with type 2, or from onStop
     * with type 0. It is refused while a phone call is active or while setUILockChannel has
     * disabled btnLock, so the on-screen lock state also gates hardware keys.
     */
    public void LockPress(int type)
    {
        Logger.debug(getClass().getSimpleName(), "LockPress lockType=" + type + ", btn_lock.isEnabled() : " + btnLock.isEnabled() + ", calling=" + PlayerService.isCalling);

        if (btnLock.isEnabled() && !PlayerService.isCalling && pttContext != null)
            pttContext.sendChannelLock(type, lastKeyCode);
    }

    /**
     * Releases the channel. Unlike LockPress it does not check for a phone call, so a release
     * always goes out while the lock button is enabled.
     */
    public void UnLockPress(int type)
    {
        Logger.debug(getClass().getSimpleName(), "UnLockPress lockType=" + type + ", btn_lock.isEnabled() : " + btnLock.isEnabled());

        if (btnLock.isEnabled() && pttContext != null)
            pttContext.sendChannelUnLock(type, lastKeyCode);
    }

	/**
	 * Static so that code without an activity reference can open the channel list (popup type 2).
	 * The choice comes back as an index under REQUEST_CHANNEL_LIST.
	 */
	public static void popupChannelList()
	{
		if(instance != null)
		{
			Bundle bundle = new Bundle();
    		bundle.putInt(wtConst.POPUP_TYPE, 2);
    		startActivityForResult(instance, CommonPopup.class, bundle, REQUEST_CHANNEL_LIST);
		}
	}

    /**
     * Opens the password popup for a private channel. The trimmed password is applied and the
     * channel started under REQUEST_ENTER_PASSWD.
     */
    public static void popupPrivateChannel()
	{
		if(instance != null)
		{
            Bundle bundle = new Bundle();
            bundle.putString(wtConst.POPUP_TYPE, wtConst.POPUP_TYPE_PASSWD);
            startActivityForResult(instance, TwoButtonEditPopup.class, bundle, REQUEST_ENTER_PASSWD);
		}
	}

    /**
     * Opens popup type 1 with the server packet attached. The returned id and password are written
     * into that packet under REQUEST_SECURITY_LOGIN.
     */
    public static void popupPrivateServer(ServerInfoPacket serverInfoPacket)
	{
		if(instance != null)
		{
            Bundle bundle = new Bundle();
            bundle.putInt(wtConst.POPUP_TYPE, 1);
            bundle.putParcelable("SERVER_INFO", serverInfoPacket);
            startActivityForResult(instance, CommonPopup.class, bundle, REQUEST_SECURITY_LOGIN);
		}
	}

    /**
     * Without a live instance neither the static flag nor the stored preference changes.
     */
    public static void saveAppDebugMode(boolean isDebugMode)
    {
        if(instance != null)
        {
            PlayerService.appIsDebugMode = isDebugMode;
            SharedPreferences.Editor editor = instance.getSharedPreferences(SHARED_PREF_NAME, 0).edit();
            editor.putBoolean("DEBUG_MODE", PlayerService.appIsDebugMode);
            editor.commit();
        }
    }

    /**
     * Stores 2 as the data-format version. onCreate clears all data when the stored version is
     * below 2; a fresh install reads the default 0, so data is cleared once and every later start
     * skips this.
     */
    public static void saveDataForamtVersion(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_NAME, 0).edit();
        editor.putInt("DATA_FORMAT_VERSION", 2);
        editor.commit();
    }

    public static void setCurrentPTTContext(PTTContext context)
    {
        if(instance != null)
            instance.pttContext = context;
    }

    public static void startActivity(Activity activity, Class cls, Bundle bundle)
    {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(wtConst.BUNDLE, bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static synchronized void startActivityForResult(Activity activity, Class cls, Bundle bundle, int requestCode)
    {
        Logger.debug(WalkieTalkie.class.getSimpleName(), "onServiceConnected activity : " + activity + ", requestId : " + requestCode);

        Intent intent = new Intent(activity, cls);
        intent.putExtra(wtConst.BUNDLE, bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Stops contexts B and C if their players run, stopping each retry handler first. Then, if the
     * screen is not on context A, it switches to A and repaints the lock UI. Contexts A, B and C
     * and instance must exist, because they are dereferenced without null checks.
     */
    public static void stopOtherChannel()
    {
        PTTContext contextA = PTTContextManager.getInstance().getPTTContext("A");
        PTTContext contextB = PTTContextManager.getInstance().getPTTContext("B");
        PTTContext contextC = PTTContextManager.getInstance().getPTTContext("C");

        if(contextB.playerIsStarted)
        {
            contextB.retryHandlerStop();
            contextB.requestPlayerStop();
        }

        if(contextC.playerIsStarted)
        {
            contextC.retryHandlerStop();
            contextC.requestPlayerStop();
        }

        if(!instance.pttContext.ctxId.equals("A"))
        {
            switchPttContext(contextA);
            instance.setUILockChannel(instance.pttContext, 1104, instance.pttContext.getLockerID(), instance.pttContext.getLockerName(), instance.pttContext.getLockerLocation());
        }
    }
	
	/**
	 * Shows the channel notice once, while the channel's isRead is false. The text for the current
	 * language wins, and the channel's default notification is the fallback. Nothing opens if both
	 * are empty. The popup is type 12 and is started without a result, and readNotification later
	 * sets isRead.
	 */
	void showChannelNotification()
	{
        Logger.debug(wtConst.TAGS, "showNotification ");

		if(pttContext.getChannelInfo() != null && !pttContext.getChannelInfo().isRead)
		{
			Bundle bundle = new Bundle();
			bundle.putInt(wtConst.POPUP_TYPE, 12);
			
			String langCode = PlayerService.lang;
            Logger.debug(wtConst.TAGS, "showNotification langCode - " + langCode);
            Map map = pttContext.getChannelInfo().notificationLocal;
			String str = (String)map.get(langCode);
            Logger.debug(wtConst.TAGS, "showNotification map - " + map);
            Logger.debug(wtConst.TAGS, "showNotification noti_content - " + str);
			
			if(str != null && !str.equals(""))
			{
	            bundle.putString("POPUP_NOTI_CONTENT", str);
	            Intent intent = new Intent(this, CommonPopup.class);
	            intent.putExtras(bundle);
	    		intent.putExtra(wtConst.BUNDLE, bundle);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(intent);
			}
			else
			{
				str = pttContext.getChannelInfo().notification;
				if(str != null && str.length() > 0)
				{
                    Logger.debug(wtConst.TAGS, "showNotification noti_content - " + str);
					bundle.putString("POPUP_NOTI_CONTENT", str);
					Intent intent = new Intent(this, CommonPopup.class);
		    		intent.putExtra(wtConst.BUNDLE, bundle);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    		startActivity(intent);
                }
			}	
		}
	}

	/**
	 * Keeps the static flag and the stored preference in step, because the tutorial logic reads
	 * the static value while loadShowTutorialLockInfo restores it from preferences at startup.
	 */
	void saveLockInfoTutorialFlag(boolean isShow)
	{
		PlayerService.isShowTutorailLockInfo = isShow;
		SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF_NAME_TUTORIAL, 0).edit();
        editor.putBoolean("isNeedToShowTutorialLockInfo", isShow);
        editor.commit();
	}

	void saveServerInfoTutorialFlag(boolean isShow)
	{
		PlayerService.isShowTutorailServerInfo = isShow;
		SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF_NAME_TUTORIAL, 0).edit();
        editor.putBoolean("isNeedToShowTutorialServerInfo", isShow);
        editor.commit();
	}

	/**
	 * Forwards the call state to whatever popup handler is registered with the manager, using the
	 * state as message.what. Without a registered handler the state is dropped.
	 */
	public void callStateChanged(int callstate)
	{
		Handler popupHandler = PTTContextManager.getInstance().getPopupHandler();
		if(popupHandler != null)
		{
			Message msg = Message.obtain();
			msg.what = callstate;
			popupHandler.sendMessage(msg);
		}
	}

    /**
     * The literal 1 is Context.BIND_AUTO_CREATE. isBound takes bindService's return value, so a
     * failed bind leaves it false and a later call can try again.
     */
    public void doBindService()
    {
        if(Logger.isInfoEnabled())
            Logger.info(wtConst.TAGS, "doBindService mIsBound=" + isBound);

        try
        {
            if (!isBound) {
                isBound = bindService(new Intent(this, PlayerService.class), serviceConnection, 1/*Context.BIND_AUTO_CREATE*/);
            }
        }
        catch (Exception e)
        {
            Logger.error(getClass().getSimpleName(), "doBindService Exception", e);
        }
    }

    /**
     * unbindService throws if the connection is not bound, so the flag check keeps repeated calls
     * from onDestroy, logout and startSelectModeActivity harmless.
     */
    public void doUnbindService()
    {
        if (Logger.isInfoEnabled())
            Logger.info(wtConst.TAGS, "doUnbindService mIsBound=" + isBound);

        try
        {
            if (isBound) {
                unbindService(serviceConnection);
                isBound = false;
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "doUnbindService Exception", e);
        }
    }

	/**
	 * Returns the first non-loopback address found in enumeration order, which may be IPv4 or
	 * IPv6. It returns null when there is none or when the interfaces cannot be listed.
	 */
	public String getLocalIpAddress()
	{ 
		try
		{ 
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
			{ 
				NetworkInterface intf = en.nextElement(); 
				for (Enumeration<InetAddress> inetAddresses = intf.getInetAddresses(); inetAddresses.hasMoreElements(); )
				{
					InetAddress inetAddress = inetAddresses.nextElement(); 
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress().toString(); 
					} 
				} 
			} 
		}
		catch (SocketException ex)
		{ 
			ex.printStackTrace(); 
		} 
		
		return null; 
	}
	
	/**
	 * Disables the disconnect button and clears the server name; setUIDisplayAndButton enables the
	 * button again on the next refresh. It opens the login screen only when startLogin is true.
	 */
	public void goLogout(boolean startLogin)
	{
		Logger.debug(getClass().getSimpleName(), "goLogout goLoginActivity=" + startLogin);
		
		btnDisconnect.setEnabled(false);

		if(textServerName != null)
			textServerName.setText("");

		if(startLogin)
			startLoginActivity(true);
	}

    /**
     * The field is cleared only after dismiss returns normally, so after a failed dismiss
     * isShowProgress still reports a dialog.
     */
    public void hideProgress()
    {
        if(progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            catch (Exception e)
            {
                Logger.error(getClass().getSimpleName(), "hideProgress Exception", e);
            }
        }
    }
    /**
     * Inflates activity_wt without a parent and caches every view this class uses. It must run
     * before setContentView and before any setUI method. Ids missing from the layout leave their
     * fields null.
     */
    public View initLayout()
    {
    	// inflate main view
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_wt, null, false);

        layoutSpeaker = (LinearLayout) view.findViewById(R.id.layout_speaker);
        frameChannel = (FrameLayout) view.findViewById(R.id.frame_channel);
        textChannelName = (TextView) view.findViewById(R.id.text_channelName);
        textPeopleCount = (TextView) view.findViewById(R.id.text_peopleCount);
        textChannelNo = (TextView) view.findViewById(R.id.text_channelNo);
        imgPrivate = (ImageView) view.findViewById(R.id.img_private);
        btnLock = (ImageButton) view.findViewById(R.id.btn_lock);
        editUserName = (EditText) view.findViewById(R.id.edit_userName);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnPrevChannel = (Button) view.findViewById(R.id.btn_prevChannel);
        btnNextChannel = (Button) view.findViewById(R.id.btn_nextChannel);
        btnGoToChannel = (Button) view.findViewById(R.id.btn_gotoChannel);
        btnDualChannel = (Button) view.findViewById(R.id.btn_dualchange_channel);
        textLockerName = (TextView) view.findViewById(R.id.text_lockerName);
        textLockerLocation = (TextView) view.findViewById(R.id.text_lockerLocation);
        btnSpeaker = (Button) view.findViewById(R.id.btn_speaker);
        btnBluetooth = (Button) view.findViewById(R.id.btn_bluetooth);
        textTotal = (TextView) view.findViewById(R.id.text_total);
        seekVolume = (SeekBar) view.findViewById(R.id.seekBar);
        imgContextIcon = (ImageView) view.findViewById(R.id.img_context_icon);
        imgEncrypted = (ImageView) view.findViewById(R.id.img_encrypted);
        imgTotal = (ImageView) view.findViewById(R.id.img_total);
        imgRecordable = (ImageView) view.findViewById(R.id.img_recordable);
        imgGps = (ImageView) view.findViewById(R.id.img_gps);
        imgHighQuality = (ImageView) view.findViewById(R.id.img_high_quality);
        imgStatus1 = (ImageView) view.findViewById(R.id.img_status1);
        imgStatus2 = (ImageView) view.findViewById(R.id.img_status2);
        imgGroupCall = (ImageView) view.findViewById(R.id.img_groupcall);
        imgDualChannel = (ImageView) view.findViewById(R.id.img_dualchannel);
        imgChannelMode = (ImageView) view.findViewById(R.id.img_channel_mode);
        textServerName = (TextView) view.findViewById(R.id.text_serverName);
        btnFavorite = (Button) view.findViewById(R.id.btn_favorite);
        layoutA = (LinearLayout) view.findViewById(R.id.layout_A);
        layoutB = (LinearLayout) view.findViewById(R.id.layout_B);
        layoutC = (LinearLayout) view.findViewById(R.id.layout_C);
        btnChannelList = (Button) view.findViewById(R.id.btn_channelList);
        btnServerSearch = (Button) view.findViewById(R.id.btn_server_search);
        btnUserSearch = (Button) view.findViewById(R.id.btn_user_search);
        btnDisconnect = (Button) view.findViewById(R.id.btn_disconnect);
        btnSettings = (Button) view.findViewById(R.id.btn_settings);
        btnPtt = (Button) view.findViewById(R.id.btn_ptt);
        btnChat = (Button) view.findViewById(R.id.btn_chat);
        settingsFrame = (FrameLayout) view.findViewById(R.id.settings_click_area);
        textChatBadge = (TextView) view.findViewById(R.id.text_chat_badge);
        textPttBadge = (TextView) view.findViewById(R.id.text_ptt_badge);
        imgLogo = (ImageView) view.findViewById(R.id.iv_logo);
        popupContainer = (FrameLayout) view.findViewById(R.id.popup_container);
        videoContainer = (FrameLayout) view.findViewById(R.id.videoLayout);
        videoRenderer = (SurfaceViewRenderer) view.findViewById(R.id.videoRenderer);
        btnVideo = (Button) view.findViewById(R.id.btn_video);
        imgVideoStart = (ImageView) view.findViewById(R.id.img_video_start);
        btnStopVideo = (ImageButton) view.findViewById(R.id.btn_stop_video);
        statsText = (TextView) view.findViewById(R.id.stats_text);
        sv_stats = (ScrollView) view.findViewById(R.id.stats_text_scrollview);
        btnSwitchCamera = (ImageButton) view.findViewById(R.id.btn_switch_camera);
        btnUnlock = (ImageButton) view.findViewById(R.id.btn_unlock);
        img_groupBye = (ImageView) view.findViewById(R.id.img_groupBye);

        return view;
    }

    /**
     * Attaches the listeners that are not click listeners: locker-location tap, volume bar, the
     * two PTT touch listeners (also kept in fields) and the user-name watcher and touch handler.
     * Click listeners are attached later in setUIControlInit.
     */
    public void initListener()
    {
        textLockerLocation.setOnClickListener(new LocationClickListener(this));
        seekVolume.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
        touchListenerLock = new PttTouchListener(this);
        btnLock.setOnTouchListener(touchListenerLock);
        touchListenerUnlock = new SecondPttTouchListener(this);
        btnUnlock.setOnTouchListener(touchListenerUnlock);
        editUserName.addTextChangedListener(new UserNameWatcher(this));
        editUserName.setOnTouchListener(new WalkieTalkieTouchListener(this));
    }

    public boolean isShowProgress()
    {
        if(progressDialog != null)
            return true;
        else
            return false;
    }

    /**
     * Logs in from another app's intent and reports whether the flow went ahead. An empty UserId
     * returns false. Mode 0 logs in at once, and mode 1 asks for confirmation first. Mode 2
     * compares the launcher's server with the stored IP (or the domain when the IP is empty) and
     * then the user id, asking for confirmation on any difference. When both match, it logs in
     * only if the player is stopped and was connected last time; otherwise nothing happens and
     * true is still returned.
     */
    public boolean launcherStart(Intent intent, boolean isFirst)
    {
        boolean result = true;
        Logger.debug(getClass().getSimpleName(), "launcherStart intent=" + intent + ", onCreated=" + isFirst);

        try
        {
            launcherUserId = intent.getStringExtra("UserId");
            launcherUserPwd = intent.getStringExtra("UserHashPwd");
            launcherServerAddress = intent.getStringExtra("ServerAddress");
            String portExtra = intent.getStringExtra("AirPTTGWPort");
            // A missing or empty AirPTTGWPort extra means the default gateway port. A non-numeric
            // value makes parseInt throw, and the outer catch turns that into false.
            launcherPort = (portExtra == null || portExtra.isEmpty()) ? wtConst.GW_HTTP_PORT : Integer.parseInt(portExtra);
            launcherAppName = intent.getStringExtra("LauncherAppName");
            launcherOtp = intent.getStringExtra("LauncherLoginOTP");
            
            Logger.debug(getClass().getSimpleName(), "launcherStart strLauncherID=" + launcherUserId);
            Logger.debug(getClass().getSimpleName(), "launcherStart strLauncherPW=" + (launcherUserPwd == null ? null : "****"));
            Logger.debug(getClass().getSimpleName(), "launcherStart strLauncherIP=" + launcherServerAddress);
            Logger.debug(getClass().getSimpleName(), "launcherStart nLauncherPort=" + launcherPort);
            Logger.debug(getClass().getSimpleName(), "launcherStart strLauncherAppName=" + launcherAppName);
            Logger.debug(getClass().getSimpleName(), "launcherStart strLauncherOTP=" + (launcherOtp == null ? null : "****"));
            Logger.debug(getClass().getSimpleName(), "launcherStart PlayerService.nMode=" + PlayerService.nAppMode);

            Bundle bundle = new Bundle();
            if (launcherUserId == null || launcherUserId.length() <= 0)
            {
                result = false;
            }
            else
            {
                switch (PlayerService.nAppMode)
                {
                    case 0:
                    {
                        result = requestServerLogin(launcherUserId, launcherUserPwd, launcherServerAddress, "", String.valueOf(launcherPort), true, true, true);
                        break;
                    }
                    case 1:
                    {
                        bundle.putString("TWO_BTN_VIEW_MODE", "TWO_BTN_LAUNCHER_LOGIN_FOR_STANDARD");
                        bundle.putString("LauncherAppName", launcherAppName);
                        startActivityForResult(this, ExitPopup.class, bundle, REQUEST_LAUNCHER);
                        break;
                    }
                    case 2:
                    {
                        ServerInfoPacket serverInfo = pttContext.getServerInfo();
                        Logger.debug(getClass().getSimpleName(), "launcherStart serverInfo=" + serverInfo);
                        if (null != serverInfo)
                        {
                            Logger.debug(getClass().getSimpleName(), "launcherStart strLauncherIP=" + launcherServerAddress + ", serverInfo.userIP=" + serverInfo.userIP + ", serverInfo.userDomain=" + serverInfo.userDomain);
                            Logger.debug(getClass().getSimpleName(), "launcherStart strLauncherID=" + launcherUserId + ", serverInfo.userId=" + serverInfo.userId);

                            // When the stored IP is empty the domain is compared instead. With an
                            // empty IP and domain "ptt.host", the launcher address must equal
                            // "ptt.host" or the confirmation popup opens. A null ServerAddress
                            // extra makes equals throw, which ends in false.
                            String userIPOrDomain = (serverInfo.userIP == null || serverInfo.userIP.isEmpty()) ? serverInfo.userDomain : serverInfo.userIP;

                            if (!launcherServerAddress.equals(userIPOrDomain))
                            {
                                bundle.putString("TWO_BTN_VIEW_MODE", "TWO_BTN_LAUNCHER_LOGIN_NOT_EQUAL_IP");
                                bundle.putString("LauncherAppName", launcherAppName);
                                startActivityForResult(this, ExitPopup.class, bundle, REQUEST_LAUNCHER);
                            }
                            else if (!launcherUserId.equals(serverInfo.userId))
                            {
                                bundle.putString("TWO_BTN_VIEW_MODE", "TWO_BTN_LAUNCHER_LOGIN_NOT_EQUAL_ID");
                                bundle.putString("LauncherAppName", launcherAppName);
                                startActivityForResult(this, ExitPopup.class, bundle, REQUEST_LAUNCHER);
                            }
                            else
                            {
                                Logger.debug(getClass().getSimpleName(), "launcherStart curPttContext.playerIsStarted=" + pttContext.playerIsStarted);
                                if (!pttContext.playerIsStarted)
                                {
                                    if(pttContext.getPTTInfo() != null && pttContext.getPTTInfo().lastConnectedStatus)
                                    {
                                        result = requestServerLogin(launcherUserId, launcherUserPwd, launcherServerAddress, "", String.valueOf(launcherPort), true, true, true);
                                    }
                                }
                            }
                        }
                        else
                        {
                            result = requestServerLogin(launcherUserId, launcherUserPwd, launcherServerAddress, "", String.valueOf(launcherPort), true, true, true);
                        }
                        break;
                    }
                    default:
                        result = false;
                        break;
                }

                try
                {
                    // Whatever branch ran, a launcher with a user id moves the app into mode 2 and
                    // saves that mode.
                    PlayerService.nAppMode = 2;
                    SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF_NAME, 0).edit();
                    editor.putInt("APPLICATION_MODE", PlayerService.nAppMode);
                    editor.commit();
                }
                catch (Exception e)
                {
                    Logger.error(getClass().getSimpleName(), "launcherStart Exception", e);
                }
            }

        }
        catch (Exception e)
        {
            result = false;
            Logger.error(getClass().getSimpleName(), "launcherStart Exception", e);
        }

        Logger.debug(getClass().getSimpleName(), "launcherStart result=" + result);
        return result;
    }

    public void loadInitData()
    {
        Logger.debug(getClass().getSimpleName(), "loadInitData");

        favoriteList = CommonPopup.loadFavoriteChannel(this);
    }

    /**
     * Switches on the result code first. RESULT_OK sets returnedFromActivity and handles accepted
     * choices, while RESULT_CANCELED clears it and refreshes whatever the popup may have touched.
     * Other result codes are ignored. Most branches dereference pttContext and, for RESULT_OK,
     * data, so both must be present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.debug(getClass().getSimpleName(), "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);

        switch (resultCode)
        {
            case Activity.RESULT_OK:
			{
				returnedFromActivity = true;

                switch (requestCode)
                {
                    case REQUEST_ENABLE_BT:
                        break;
                    
                    case REQUEST_ENTER_PASSWD:
					{
                        final String enterPassword = data.getStringExtra(wtConst.RESULT);

						// Spaces around the entered password are trimmed before it is stored and
						// the channel is restarted with it.
						pttContext.setChannelPassword(enterPassword.trim());
                        pttContext.startChannel();
						break;
					}
					case REQUEST_INPUT_CHANNEL_NUMBER:
					{
						final String selectedChannelNo = data.getStringExtra(wtConst.RESULT);
						// Looks up the typed channel number in the current context's list. A
						// number not in the list only shows a toast and leaves the current channel
						// unchanged.
						ChannelInfoPacket info = pttContext.findChannelFromChNo(selectedChannelNo);

						if (null != info)
                        {
							pttContext.setChannelInfo(info);
							pttContext.startChannel();
						}
                        else
                        {
							Toast toast = Toast.makeText(this, getString(R.string.message_no_exist_channel), Toast.LENGTH_SHORT);
	                        toast.setGravity(Gravity.CENTER, 0, 0);
	                        toast.show();
						}
						break;
					}
                    case REQUEST_SELECT_MODE:
                    	break;
					case REQUEST_CHANNEL_LIST:
					{
						final int selectChannelIdx = data.getIntExtra(wtConst.RESULT, -1);

						if(Logger.isDebugEnabled())
							Logger.debug(wtConst.TAGS, "REQUEST_CHANNEL_LIST RESULT = " + selectChannelIdx);

						// -1 is the default when the popup returned no index, so the channel stays
						// as it was.
						if (selectChannelIdx != -1)
                        {
							pttContext.setChannelInfoPacket(selectChannelIdx);
							pttContext.startChannel();
						}
						break;
					}
					case REQUEST_FAVORITE:
					{
						// Three cases follow. A favourite on a different server resets everything,
						// but only when the current context is "A"; other contexts only get a
						// toast. A different channel on the same server starts it if it is in the
						// list, and otherwise clears the channel and re-requests the list. The
						// same channel restarts or re-requests only if the player is stopped.
						Bundle bundle = data.getBundleExtra(wtConst.RESULT);	
						FavoriteInfoPacket favInfo = bundle.getParcelable("FAVORITE_INFO");

                        ServerInfoPacket favoriteServerInfoPacket = favInfo.serverPacket;
                        ChannelInfoPacket favoriteChannelInfoPacket = favInfo.channelPacket;

                        Logger.debug(getClass().getSimpleName(), "onActivityResult - curPttContext.serverInfoPacket=" + pttContext.getServerInfo());
                        Logger.debug(getClass().getSimpleName(), "onActivityResult - curPttContext.stmChannelConfig=" + pttContext.getStmConfig());
                        Logger.debug(getClass().getSimpleName(), "onActivityResult - curPttContext.channelInfoPacket=" + pttContext.getChannelInfo());

                        if (pttContext.getServerInfo() == null || !pttContext.getServerInfo().server_url.equals(favoriteServerInfoPacket.server_url))
						{
							if("A".equals(pttContext.ctxId))
							{
								// Changing server invalidates every context, so all players stop
								// and all server, config and channel data is cleared before
								// context A takes the favourite's server and channel and asks for
								// channel info.
								PTTContextManager.getInstance().requestPlayerStopAll();
								PTTContextManager.getInstance().setServerInfoAll(null);
								PTTContextManager.getInstance().setStmConfigInfoAll(null);
								PTTContextManager.getInstance().setChannelInfoAll(null);
                                setUIAllRefresh(favoriteServerInfoPacket, null, favoriteChannelInfoPacket);
                                pttContext.setServerInfo(favoriteServerInfoPacket);
                                pttContext.setChannelInfo(favoriteChannelInfoPacket);
								pttContext.requestChannelInfo();
							}
							else
                            {
								showToast(R.string.toast_change_master_connection);
							}
						}
                        else
                        {
							if (pttContext.getChannelInfo() == null || !favoriteChannelInfoPacket.chId.equals(pttContext.getChannelInfo().chId))
							{
								ChannelInfoPacket findChannelInfoPacket = pttContext.findChannelFromChUrl(favoriteChannelInfoPacket.chUrl);
								if (null != findChannelInfoPacket)
                                {
									pttContext.setChannelInfo(findChannelInfoPacket);
									pttContext.startChannel();
								}
								else
								{
									// 서버는 같고 즐겨찾기 채널이 채널리스트에 없으면 채널정보 다시받아오기.
                                    setUIAllRefresh(favoriteServerInfoPacket, null, favoriteChannelInfoPacket);
                                    pttContext.setServerInfo(favoriteServerInfoPacket);
									pttContext.setChannelInfo(null);
									pttContext.requestChannelInfo();
								}
							}
							else
                            {
								if (!pttContext.playerIsStarted)
                                {
                                    ChannelInfoPacket findChannelInfoPacket = pttContext.findChannelFromChUrl(favoriteChannelInfoPacket.chUrl);
                                    if (findChannelInfoPacket != null)
                                    {
                                        pttContext.setChannelInfo(findChannelInfoPacket);
                                        pttContext.startChannel();
                                    }
                                    else
                                    {
                                        // 서버,채널번호가 둘다 같으면 채널정보 다시받아오기.
                                        pttContext.setServerInfo(favoriteServerInfoPacket);
                                        pttContext.setChannelInfo(null);
                                        pttContext.requestChannelInfo();
                                    }
                                }
							}
						}
						break;
					}
					case REQUEST_SERVER_SEARCH:
					{
						Logger.debug(getClass().getSimpleName(), "onActivityResult REQUEST_SERVER_SEARCH");

						// Removing LOGO_PATH makes the next loadLogoImage treat the logo as new
						// and download it again for the chosen server.
						SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, 0);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.remove("LOGO_PATH");
						editor.commit();

						Bundle bundle = data.getBundleExtra(wtConst.RESULT);	
                        ServerInfoPacket serverInfoPacket = bundle.getParcelable("SERVER_INFO");

						// The same server URL with an auth type other than AUTH_TYPE_9 resets only
						// this context. Any other case stops and clears all contexts first. Both
						// paths then request channel info for the chosen server.
						if(pttContext.getServerInfo() != null && pttContext.getServerInfo().server_url.equals(serverInfoPacket.server_url) && !wtConst.AUTH_TYPE_9.equals(serverInfoPacket.authType))
						{
							pttContext.requestPlayerStop();

							pttContext.setServerInfo(serverInfoPacket);
							pttContext.setChannelInfo(null);
							pttContext.setStmConfig(null);
						}
						else
                        {
							PTTContextManager.getInstance().requestPlayerStopAll();
							PTTContextManager.getInstance().setServerInfoAll(null);
							PTTContextManager.getInstance().setStmConfigInfoAll(null);
							PTTContextManager.getInstance().setChannelInfoAll(null);
							pttContext.setServerInfo(serverInfoPacket);
						}
						editUserName.clearFocus();

                        if(textServerName != null)
                            textServerName.setText(changeServerNameByCurLang());

						pttContext.requestChannelInfo();
						break;
					}
					case REQUEST_SETTINGS:
					{
                        Logger.debug(getClass().getSimpleName(), "REQUEST_SETTINGS data=" + data);

                        // A null result from settings resets the session. It clears the saved
                        // password, clears the user id unless "save login" is checked, sets
                        // pendingSettingsReset so onResume does not jump to login, clears contexts
                        // in mode 2 without auto-login, saves each context's connected state,
                        // stops all players and posts 99999.
                        if (data == null)
                        {
                        	SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            boolean isLoadLoginSaveCheck = sharedPreferences.getBoolean("LOAD_LOGIN_SAVE_CHECK", true);
                            if(!isLoadLoginSaveCheck)
                            {
                            	editor.putString("userId", "");
                            	editor.putString("tmp_userId", "");
                            }
                            editor.putString("tmp_userPasswd", "");
                            editor.commit();

                            pendingSettingsReset = true;

                            if (PlayerService.nAppMode == 2 && !PlayerService.requestIsAutoLogin)
                            	PTTContextManager.getInstance().clearPTTContextInfoAll();

                            PTTContextManager.getInstance().saveLastConnectedStatusAll();
                            PTTContextManager.getInstance().requestPlayerStopAll();
                            handler.sendEmptyMessage(99999);
                        }
                        else
                        {
                            Logger.debug(getClass().getSimpleName(), "REQUEST_SETTINGS data=" + data);

                            String selectedSetting = data.getStringExtra(wtConst.RESULT);
                            // A non-null result names a choice. "selectMode" goes back to mode
                            // selection through mode 0, "Logout" logs out, and any other string is
                            // ignored.
                            if("selectMode".equals(selectedSetting))
                            {
                            	setApplicationMode(0);
                            }
                            else if("Logout".equals(selectedSetting))
                            {
                            	logout();
                            }
                        }
						break;
					}
					case REQUEST_SECURITY_LOGIN:
					{
						Bundle bundle = data.getBundleExtra(wtConst.RESULT);	
                        ServerInfoPacket serverInfoPacket = bundle.getParcelable("SERVER_INFO");
                        // The popup's id and password are written into the returned server packet
                        // before it is set, and the id is saved under LAST_SECURITY_ID.
                        serverInfoPacket.userId = bundle.getString("POPUP_USERID");
                        serverInfoPacket.userPwd = bundle.getString("POPUP_USERPASSWD");
                        pttContext.setServerInfo(serverInfoPacket);
						pttContext.requestChannelInfo();

						SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, 0);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("LAST_SECURITY_ID", serverInfoPacket.userId);
						editor.commit();
						break;
					}
                    case REQUEST_LOGOUT:
                    {
                    	Logger.debug(getClass().getSimpleName(), "RESULT_OK REQUEST_LOGOUT");
                    	logout();
                        break;
                    }
                    case REQUEST_LAUNCHER:
                    {
                    	Logger.debug(getClass().getSimpleName(), "RESULT_OK REQUEST_LAUNCHER");
                    	// The user accepted the launcher login, so all stored data is cleared
                    	// before logging in with the saved launcher values. Failure goes to the
                    	// login screen. Success sets launcherLoggedIn so onResume in mode 2 does
                    	// not redirect while the server is still being found.
                    	PlayerService.clearAllData(this, true);
                    	if ( requestServerLogin(launcherUserId, launcherUserPwd, launcherServerAddress, "", String.valueOf(launcherPort), true, true, true) == false )
                    		startLoginActivity(true);
                    	else
                    		launcherLoggedIn = true;
                    	break;
                    }
				}
				break;
			}
            case Activity.RESULT_CANCELED:
            {
				returnedFromActivity = false;

                switch (requestCode)
                {
                    case REQUEST_ENABLE_BT:
                        break;
                    case REQUEST_SETTINGS:
                    {
                        try {
                            // The GPS icon shows "on" only when GPS is enabled and the channel
                            // sends location updates. Otherwise it shows "off".
                            if (PlayerService.isGpsOn)
                            {
                            	if(pttContext.isLocationUpdatedChannel())
                            	{
                                    Logger.debug(getClass().getSimpleName(), "setting - GPS ON");
                                    imgGps.setImageResource(R.drawable.ic_controll_gps_on);
                            	}
                                else
                                {
                                    Logger.debug(getClass().getSimpleName(), "setting - GPS OFF");
                                    imgGps.setImageResource(R.drawable.ic_controll_gps_off);
                                }
                            }
                            else
                            {
                                Logger.debug(getClass().getSimpleName(), "setting - GPS OFF");
                                imgGps.setImageResource(R.drawable.ic_controll_gps_off);
                            }

                            // Settings may have changed the language or display options, so the
                            // display is rebuilt, the language re-applied and the whole screen
                            // refreshed. Any exception is only printed.
                            setUIDisplayAndButton(pttContext);
                            PlayerService.changeLanguage(PlayerService.lang, this);
                            setUIAllRefresh(pttContext.getServerInfo(), pttContext.getStmConfig(), pttContext.getChannelInfo());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case REQUEST_SERVICE_AGREEMENT:
                    {
                    	startSelectModeActivity();
                    	break;
                    }
                    case REQUEST_USER_SEARCH:
                    {
                    	break;
                    }
					case REQUEST_FAVORITE:
					{
						// Reloads favourites from storage and recomputes the star, even though the
						// popup was cancelled.
						favoriteList = CommonPopup.loadFavoriteChannel(this);
						updateFavoriteButton();
						break;
					}
					case REQUEST_CHAT:
					{
						// Closing the chat popup refreshes only the chat badge, and closing the
						// PTT history refreshes only the PTT badge.
						setUIBadgeButton(true, false);
						break;
					}
					case REQUEST_PTT:
					{
						setUIBadgeButton(false, true);
						break;
					}
                    case REQUEST_UPDATE_EXIT:
                    {
                    	// Matters only for a mandatory upgrade. When data is returned, the state
                    	// is saved, all players stop and 99999 is posted. A cancel without data
                    	// reopens the popup, so it cannot simply be dismissed.
                    	if (PlayerService.instance.isMustAppUpgrade(PTTContextManager.getInstance().getStmChannelConfig()) == true)
                    	{
                    		if (data != null)
                    		{
                    			pttContext.saveLastConnectedStatus(true);
                                PTTContextManager.getInstance().requestPlayerStopAll();
                                
                                handler.sendEmptyMessage(99999);
                    		}
                    		else
                    		{
                                updatePopupCreate();
                    		}
                    	}
                        
                    	break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Without a video session, Back moves the task to the background instead of finishing, so the
     * activity and its players keep running. During a video session, Back ends the session and
     * refreshes the video controls.
     */
    @Override
    public void onBackPressed()
    {
        if(Logger.isInfoEnabled())
            Logger.info(getClass().getSimpleName(), "onBackPressed");

        if (VideoPTTManager.getInstance().getConnectionState() == CONNECTION_STATE.disconnected)
        {
            moveTaskToBack(true);
        }
		else
		{
            VideoPTTManager.getInstance().stop(pttContext);
            rtcUIRefresh();
		}
    }

    @Override
    public void onClick(View v)
    {
        FileLogger.write("onclick", "begin", "id=" + v.getId());

		switch(v.getId())
		{
            case R.id.btn_disconnect:
			{
				Logger.debug(wtConst.TAGS,  "btn_disconnect");

                // The enabled check, followed by disabling, ignores repeated taps until
                // setUIDisplayAndButton enables the button again. A running player is stopped, a
                // pending retry is cancelled and the channel started at once, and an idle context
                // simply starts.
                if (btnDisconnect.isEnabled())
                {
					btnDisconnect.setEnabled(false);

					Logger.debug(wtConst.TAGS,  "btn_disconnect curPttContext.playerIsStarted=" + pttContext.playerIsStarted + ", isRetry=" + pttContext.isRetry());
                    if (pttContext.playerIsStarted)
                    {
                        pttContext.retryHandlerStop();
						pttContext.requestPlayerStop();
                    }
                    else if(pttContext.isRetry())
                    {
						pttContext.retryHandlerStop();
						pttContext.startChannel();
                    }
                    else
                    {
                    	pttContext.startChannel();
					}
				}

				break;
			}
            case R.id.btn_save:
            {
            	// In mode 2 this button is Logout and asks for confirmation through
            	// REQUEST_LOGOUT. In other modes it saves the typed name, unless the profile
            	// supplies it.
            	if(2 == PlayerService.nAppMode)
            	{
            		Bundle bundle = new Bundle();
        			bundle.putString("TWO_BTN_VIEW_MODE", "TWO_BTN_LOGOUT");
        			startActivityForResult(this, ExitPopup.class, bundle, REQUEST_LOGOUT);
            	}
                else
                {
                	if(!pttContext.isProfileUserName())
                	{
	                	Log.d(wtConst.TAGS, "btn_save");
                        editUserName.clearFocus();
                        layoutSpeaker.requestFocus();
                        String str = editUserName.getEditableText().toString();
                        // Commas and asterisks are removed and the ends trimmed, so " a,b*c "
                        // becomes "abc". The cleaned name is written back, applied to every
                        // context, and the keyboard hidden.
                        str = str.replaceAll(",", "");
                        str = str.replaceAll("[*]", "");
                        str = str.trim();
                        Logger.debug(wtConst.TAGS, "userName : " + str);
                        editUserName.setText(str);
                        PTTContextManager.getInstance().setUserNameAll(str);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editUserName.getWindowToken(), 0);
                        updateMyInfo();
                	}
                }

                break;
            }
            case R.id.btn_prevChannel:
            {
                // setNextChannelInfoPacket moves by -1 or +1 and returns false at the ends of the
                // list, in which case no channel is started.
                if (pttContext.setNextChannelInfoPacket(-1))
                    pttContext.startChannel();
                break;
            }
            case R.id.btn_nextChannel:
            {
                if (pttContext.setNextChannelInfoPacket(1))
                    pttContext.startChannel();
                break;
            }
            case R.id.btn_channelList:
            {
            	popupChannelList();
                break;
            }
            case R.id.btn_lock:
            {
                Log.d(wtConst.TAGS, "btn_lock onClick");
                break;
            }
            case R.id.img_groupcall:
  			case R.id.img_groupBye:
  			{
				// Either group icon ends the group call, but only while one is connected.
				if ( pttContext.getGroupChannel().isGroupChannelConnected() )
					pttContext.getGroupChannel().bye();
				break;
  			}
  			case R.id.btn_speaker:
            {
            	Logger.debug(wtConst.TAGS, "btn_speaker - audioManager.isSpeakerphoneOn()=" + audioManager.isSpeakerphoneOn() + ", audioManager.isWiredHeadsetOn() = " + audioManager.isWiredHeadsetOn() + " audioManager.isBluetoothScoOn() : " + audioManager.isBluetoothScoOn());

            	// With a wired headset plugged in the speaker button does nothing.
            	if(audioManager.isWiredHeadsetOn())
            		break;

                Logger.debug(wtConst.TAGS, "audioManager.getMode() = " + audioManager.getMode() + " PlayerService.lastspeakerState = " + PlayerService.isSpeakerOn);

                // Turning the speaker on stops Bluetooth SCO when not in a call, so audio can
                // route to the speaker. Turning it off restarts SCO if a headset is connected. The
                // choice is saved first, applied to every player, the beep is reinitialised, and
                // the button redrawn.
                if (!audioManager.isSpeakerphoneOn())
                {
                	PTTAudioManager.getInstance().saveSpeakerState(true);

                	if (PTTAudioManager.getInstance().isCalling() == false)
                	{
                		if (PTTBTHeadsetManager.getInstance().isHeadsetConnected(this) == true)
                		{
                    		PTTBTHeadsetManager.getInstance().stopBluetoothSCO(audioManager);
                		}
                	}
                	
                    PTTAudioManager.getInstance().setSpeakerphoneOn(true);
                    PTTContextManager.getInstance().setPlayerSpeakerPhoneAll(true);
                }
                else
                {
                	PTTAudioManager.getInstance().saveSpeakerState(false);

                	if (PTTAudioManager.getInstance().isCalling() == false)
                	{
                		if ( PTTBTHeadsetManager.getInstance().isHeadsetConnected(this) == true )
                        {
                            PTTBTHeadsetManager.getInstance().startBluetoothSCO(PTTAudioManager.getInstance().getAudioManager(), this);
                        }
                	}
                	
                    PTTAudioManager.getInstance().setSpeakerphoneOn(false);
                    PTTContextManager.getInstance().setPlayerSpeakerPhoneAll(false);
                }

                PTTBeepManager.getInstance().initBeep();

                setUISpeakerButtonUpdate();
                break;
            }
            case R.id.btn_bluetooth:
            {
            	Logger.debug(wtConst.TAGS,  "btn_bluetooth audioManager.isBluetoothScoOn() - " + audioManager.isBluetoothScoOn());

                Intent intent = new Intent(this, BluetoothSetting.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }
            case R.id.btn_server_search:
            {
                Logger.debug(wtConst.TAGS, "btn_server_search");

                Bundle bundle = new Bundle();
                bundle.putInt(wtConst.POPUP_TYPE, 0);
                startActivityForResult(this, CommonPopup.class, bundle, REQUEST_SERVER_SEARCH);
                break;
            }
            case R.id.btn_user_search:
            {
                Logger.debug(wtConst.TAGS, "btn_user_search");
                // Only with group calls enabled: the member list is emptied and the player asked
                // to send player info, so the members popup is filled from fresh replies.
                if (pttContext.isEnableGroupCall())
                {
	            	pttContext.getMemberInfoList().clearMemberInfo();
	            	pttContext.player.sendPlayerInfo2(pttContext);
	            	startActivity(this, ChannelMembersPopup.class, new Bundle());
                }
            	break;
            }
  			case R.id.btn_favorite:
  			{
				Logger.debug(wtConst.TAGS, "btn_favorite");

  				Bundle bundle = new Bundle();
				bundle.putInt(wtConst.POPUP_TYPE, 3);
				startActivityForResult(this, CommonPopup.class, bundle, REQUEST_FAVORITE);
  				break;
  			}
            case R.id.settings_click_area:
            case R.id.btn_settings:
            {
            	Bundle bundle = new Bundle();
                bundle.putInt(wtConst.POPUP_TYPE, 4);
                startActivityForResult(this, CommonPopup.class, bundle, REQUEST_SETTINGS);
                break;
            }
            case R.id.btn_ptt:
            {
                Logger.debug(wtConst.TAGS, "btn_ptt");

                Bundle bundle = new Bundle();
                bundle.putInt(wtConst.POPUP_TYPE, 5);
                startActivityForResult(this, CommonPopup.class, bundle, REQUEST_PTT);
                break;
            }
            case R.id.btn_chat:
            {
                Logger.debug(wtConst.TAGS, "btn_chat");	
	    		
				// The service receives the title as "server - channel" under message type 9032
				// before the chat popup (type 6) opens.
				String channelName = changeServerNameByCurLang() + " - " + changeChannelNameByCurLang();

				sendMessageToPlayerService(9032, channelName);

                Bundle bundle = new Bundle();
                bundle.putInt(wtConst.POPUP_TYPE, 6);
                startActivityForResult(this, CommonPopup.class, bundle, REQUEST_CHAT);
                break;
            }
            case R.id.btn_gotoChannel:
            {
            	Logger.debug(getClass().getSimpleName(), "btn_go_to_channel");

                Bundle bundle = new Bundle();
                bundle.putString(wtConst.POPUP_TYPE, wtConst.POPUP_TYPE_CHANNEL_NUM);
                startActivityForResult(this, TwoButtonEditPopup.class, bundle, REQUEST_INPUT_CHANNEL_NUMBER);
                break;
            }
            case R.id.btn_dualchange_channel:
            	Logger.debug(getClass().getSimpleName(), "btn_dual_change_channel");
            	
            	// Switching contexts is refused while the current lock status is any of the six
            	// listed codes. Otherwise the manager's next context becomes current, the service
            	// is told, and the screen is re-initialised and refreshed.
            	int status = pttContext.getCurrentLockStatus();
            	
            	if(status == 1703 ||
        		   status == 1701 ||
        		   status == 1704 ||
        		   status == 1708 ||
        		   status == 1706 ||
        		   status == 1709)
            	{
            		Logger.debug(getClass().getSimpleName(), "lock status=" + status);
            		break;
            	}
            	
				pttContext = PTTContextManager.getInstance().nextPTTContext();

				PlayerService.setCurrentPTTContext(pttContext);
				setUIControlInit();
                setUIAllRefresh(pttContext.getServerInfo(), pttContext.getStmConfig(), pttContext.getChannelInfo());
				break;
				
            case R.id.btn_video:
                // When the start overlay is visible, the second argument to start is false;
                // otherwise it is true. rtcUIRefresh shows that overlay only for a non-announcer
                // with no connection.
                if(imgVideoStart.getVisibility()==View.VISIBLE)
                {
                    VideoPTTManager.getInstance().start(pttContext, false, videoContainer, videoRenderer);
                }
                else
                {
                    VideoPTTManager.getInstance().start(pttContext, true, videoContainer, videoRenderer);
                }
                rtcUIRefresh();
                break;
                
            case R.id.btn_stop_video:
                VideoPTTManager.getInstance().stop(pttContext);
                rtcUIRefresh();
                break;

            case R.id.btn_switch_camera:
                 VideoPTTManager.getInstance().swtichCamera();
                break;

            case R.id.btn_video_start:
            {
                VideoPTTManager.getInstance().start(pttContext, false, videoContainer, videoRenderer);
                rtcUIRefresh();
                break;
            }
        }
		
		FileLogger.write("onclick", "end", "id=" + v.getId());
	}

	/**
	 * While video is connected the window stays on, turns the screen on and shows over the lock
	 * screen. Disconnecting clears those flags, and other states leave them unchanged.
	 */
	@Override
	public void onConnectionStateChagned(CONNECTION_STATE connectionState)
	{
        Logger.debug(getClass().getSimpleName(), "onConnectionStateChagned connectionState=" + connectionState);

		rtcUIRefresh();
		if (CONNECTION_STATE.connected == connectionState)
        {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
		}
		else if(CONNECTION_STATE.disconnected == connectionState)
        {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set first, because managers created below and static helpers may reach the activity
        // through instance.
        instance = this;

        PlayerService.setLogLevel(this, false);
        if(Logger.isInfoEnabled())
            Logger.info(getClass().getSimpleName(), "onCreate");

        rootView = initLayout();
        Configuration con = getResources().getConfiguration();
        int smallBit = Configuration.SCREENLAYOUT_SIZE_SMALL;
        // Reads the screenLayout field by reflection. If that fails, size stays 1, which masks to
        // SCREENLAYOUT_SIZE_SMALL (1), so the screen is then treated as small.
        int size = 1;
        try{
        	size =con.getClass().getDeclaredField("screenLayout").getInt(con);
        }catch(Exception ignore){
        	
        }
        if ((size&Configuration.SCREENLAYOUT_SIZE_MASK) == smallBit) {
        	isSmallScreen = true;
        }
        
        loadShowTutorialLockInfo(this);
		loadShowTutorialServerInfo(this);

		setContentView(rootView);

        // Shows the cached logo from the last session right away, scaled to the view's height the
        // same way loadLogoImage does.
        String logoFilePath = PlayerService.DIR_UUID + "/" + "defaultLogo.png";
        File logoFile = new File(logoFilePath);
        if (logoFile.exists())
        {
            Bitmap bitmapOrg = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
            imgLogo.setImageResource(R.drawable.bg_transparent);
            imgLogo.measure(0, 0);

            ViewGroup.LayoutParams params = imgLogo.getLayoutParams();
            params.height = imgLogo.getMeasuredHeight();
            double ratio = (double) params.height / bitmapOrg.getHeight();
            params.width = (int) (ratio * bitmapOrg.getWidth());
            imgLogo.setLayoutParams(params);
            imgLogo.setImageBitmap(bitmapOrg);
        }
        else
            imgLogo.setImageResource(R.drawable.bg_transparent);


        // Older stored data is wiped once and the version raised to 2. With current data,
        // returnedFromActivity is set so onResume skips the server tutorial on this start.
        if(WalkieTalkie.loadDataFormatVersion(this) < 2)
        {
            PlayerService.clearAllData(this, true);
            WalkieTalkie.saveDataForamtVersion(this);
        }
        else
        	returnedFromActivity = true;

        loadAppDebugModeLevel(this);

        FileLogger.write("WalkieTalkie", "onCreate", "begin", Build.MANUFACTURER, Build.MODEL);

		// The handler is registered before create so the manager can post to it from the start.
		// The current context is read only after create has set up the contexts.
		PTTContextManager.getInstance().setWalkieTalkieHander(handler);
        PTTContextManager.getInstance().create(this);
		pttContext = PTTContextManager.getInstance().getCurrentPTTContext();

        PTTAudioManager.getInstance().create(this);
        PTTKeyEvent.getInstance().create(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // init data
    	loadInitData();

		// The service is started as well as bound, so it keeps running after onDestroy unbinds and
		// stops only through stopService in logout or startSelectModeActivity.
		serviceIntent = new Intent(this, PlayerService.class);
        startService(serviceIntent);
        doBindService();

        initListener();

        PlayerService.isAutoForeground = loadBoolean(this, "autoForeground", false);
        PlayerService.currentChannelChatViewing = loadBoolean(this, "CUR_CHANNEL_CHAT_VIEW", true);

        // A wired headset forces the speaker off and saves that state; otherwise the saved speaker
        // choice is restored.
        if (audioManager.isWiredHeadsetOn())
        {
        	PTTAudioManager.getInstance().saveSpeakerState(false);
    		audioManager.setSpeakerphoneOn(false);
        }
    	else
    	{
    		boolean isSpeaker = PTTAudioManager.getInstance().loadSpeakerState();
            PTTAudioManager.getInstance().setSpeakerphoneOn(isSpeaker);
    	}

        try
        {
            PTTBluetoothManager.getInstance().setApplicationContext(getApplicationContext());
        }
        catch (Exception e)
        {
            Logger.error(getClass().getSimpleName(), "PTTBluetoothManager Create Exception", e);
        }

        Logger.debug(getClass().getSimpleName(), "RESULT_OK REQUEST_LOGIN");
    	String currLauncherUserId = getIntent().getStringExtra("UserId");
    	// Launcher extras take priority. A successful launcherStart shows the main screen in mode
    	// 2; otherwise the login screen opens.
    	if(currLauncherUserId != null && currLauncherUserId.length() > 0)
    	{
    		launcherLoggedIn = launcherStart(getIntent(), true);
    		if(launcherLoggedIn)
    			startWalkieTalkie(2);
    		else
    			startLoginActivity(true);
    	}
    	else
    	{
    		Bundle bundle = getIntent().getExtras();
	        if(bundle != null)
	        {
	            Bundle serviceAgreeBundle = bundle.getBundle("data");
	            if(serviceAgreeBundle != null)
	            {
	            	boolean isServiceAgreement = serviceAgreeBundle.getBoolean("isServiceAgreement", false);
	            	// An accepted service agreement is saved and the app starts in mode 1.
	            	if(isServiceAgreement)
	            	{
                        if(isServiceAgreement)
                        {
	            			PlayerService.saveServiceAgreement(this, isServiceAgreement);
	            			startWalkieTalkie(1);
                        }
	            	}
	            	else
	    	        {
		    	        loginButtonRequested = serviceAgreeBundle.getBoolean("REQUEST_LOGIN_BUTTON", false);
	                    // A login-button bundle logs in with the popup's fields. The domain, port
	                    // and save flags come from the bundle, and any failure goes to the login
	                    // screen.
	                    if(loginButtonRequested)
	                    {
	                    	if(!requestServerLogin(serviceAgreeBundle.getString("POPUP_USERID"), serviceAgreeBundle.getString("POPUP_USERPASSWD"), serviceAgreeBundle.getString("POPUP_USERIP"), serviceAgreeBundle.getString("POPUP_USERDOMAIN"), serviceAgreeBundle.getString("AirPTTGWPort"), serviceAgreeBundle.getBoolean("POPUP_SAVEID", true), serviceAgreeBundle.getBoolean("POPUP_SAVEPW", false), serviceAgreeBundle.getBoolean("POPUP_AUTOLOGIN",false)))
	                            startLoginActivity(true);
	                    	else
	                    		startWalkieTalkie(2);
	                    }
	                    else
	                    {
	                        //	Auto Login
	                    	setApplicationMode(2);

	                    	setUIControlInit();
		                    setUIAllRefresh(pttContext.getServerInfo(), pttContext.getStmConfig(), pttContext.getChannelInfo());
	                    }
	    	        }
	    	    }
	            else
	            {
	    	        setUIControlInit();
	                setUIAllRefresh(pttContext.getServerInfo(), pttContext.getStmConfig(), pttContext.getChannelInfo());
	    	    }
	        }
	    	else
	        {
	        	// An intent with no extras at all starts at mode selection, and this activity
	        	// finishes.
	        	Intent i = new Intent(this, selectMode.class);
	    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(i);
	    		overridePendingTransition(0, 0);
	    		finish();
	        }
    	}

    	VideoPTTManager.getInstance().setVideoPTTEventListener(this);

		FileLogger.write("WalkieTalkie", "onCreate", "end");
    }

    @Override
    protected void onDestroy()
    {
    	if(Logger.isInfoEnabled())
            Logger.info(getClass().getSimpleName(), "onDestroy");

		FileLogger.write("WalkieTalkie", "onDestroy", "begin");
		
		// Each context's connected state is saved so a later start can decide on auto-reconnect.
		// Only the binding is released here, so the started service keeps running.
		PTTContextManager.getInstance().saveLastConnectedStatusAll();

		doUnbindService();

		instance = null;

		super.onDestroy();

		FileLogger.write("WalkieTalkie", "onDestroy", "end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.debug(getClass().getSimpleName(), "onKeyDown keyCode=" + keyCode + ", event.getAction()= " + event.getAction()+ " repeating count : "+ event.getRepeatCount());

        // The first repeated down event marks the key as held, so later downs of the same press do
        // not send LockPress again.
        if(!isKeyPressing)
        {
            if(event.getRepeatCount() >= 1)
                isKeyPressing = true;
        }
        lastKeyCode = keyCode;
        if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode //79
                || KeyEvent.KEYCODE_MEDIA_PLAY == keyCode //126
                || KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode ) //127
        {
            Logger.debug(getClass().getSimpleName(), "onKeyDown KeyEvent.KEYCODE_HEADSETHOOK return false");
            return false;
        }
        else if(PlayerService.pttButtonType == 0 || PlayerService.pttButtonType == 1)
        {
            // For button types 0 and 1, a mapped PTT key starts talking on its first down. A key
            // mapped to HEADSETHOOK falls through to the default handling. Volume keys adjust the
            // stream, save it, update the ringer state and redraw the bar, and they are consumed
            // even while the bar is disabled.
            int findPTTKeyCode = PTTKeyEvent.getInstance().getPTTKey(keyCode);

            Logger.debug(wtConst.TAGS, "onKeyDown findPTTKeyCode=" + findPTTKeyCode);	
            
            if (-1 != findPTTKeyCode)
            {
                if(findPTTKeyCode != KeyEvent.KEYCODE_HEADSETHOOK)
                {
                    if(!isKeyPressing)
                        LockPress(2);
                    return true;
                }
            }
            else
            {
            	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                {
            		if(seekVolume != null && seekVolume.isEnabled())
                	{
                        PTTAudioManager.getInstance().adjustStreamVolume(AudioManager.ADJUST_RAISE);
                        PTTAudioManager.getInstance().saveCurrentAudioVolume();
                        PTTAudioManager.getInstance().setRingerModeChanged();
                    	setUISeekkBarUpdate();
                    }
                    return true;	
	        	}			
	        	else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                {   
            		if(seekVolume != null && seekVolume.isEnabled())
                    {
                        PTTAudioManager.getInstance().adjustStreamVolume(AudioManager.ADJUST_LOWER);
                        PTTAudioManager.getInstance().saveCurrentAudioVolume();
                        PTTAudioManager.getInstance().setRingerModeChanged();

                    	setUISeekkBarUpdate();
                    }
	        		return true;
	        	}
            }
        }
        else if(PlayerService.pttButtonType == 2)
        {
            // For type 2 the PTT key-down is consumed without action, because toggling happens on
            // key-up through LockOrUnlockPress.
            int findPTTKeyCode = PTTKeyEvent.getInstance().getPTTKey(keyCode);

            Logger.debug(wtConst.TAGS, "onKeyDown findPTTKeyCode=" + findPTTKeyCode);

            if (-1 != findPTTKeyCode)
                return true;
            
            else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
            	if(seekVolume != null && seekVolume.isEnabled())
            	{
                    PTTAudioManager.getInstance().adjustStreamVolume(AudioManager.ADJUST_RAISE);
                    PTTAudioManager.getInstance().saveCurrentAudioVolume();
                    PTTAudioManager.getInstance().setRingerModeChanged();
            		
	            	setUISeekkBarUpdate();
            	}
	        	
	        	return true;	
        	}			
        	else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        	{
        		if(seekVolume != null && seekVolume.isEnabled())
                {	
                    PTTAudioManager.getInstance().adjustStreamVolume(AudioManager.ADJUST_LOWER);
                    PTTAudioManager.getInstance().saveCurrentAudioVolume();
                    PTTAudioManager.getInstance().setRingerModeChanged();

                    setUISeekkBarUpdate();
                }
        		return true;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
    	Logger.debug(wtConst.TAGS, "onKeyLongPress keyCode = "+keyCode+" event = "+event.getAction());
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
    	Logger.debug(wtConst.TAGS, "onKeyMultiple keyCode = "+keyCode+" event = "+event.getAction());
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event)
    {
    	Logger.debug(wtConst.TAGS, "onKeyShortcut keyCode = "+keyCode+" event = "+event.getAction());
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event)
	 {
        Logger.debug(getClass().getSimpleName(), "onKeyUp keyCode = "+keyCode+" event = "+event.getAction());

        // Any key-up ends a hold, and a cancelled event goes to the default handling before any
        // PTT action.
        isKeyPressing = false;
        lastKeyCode = keyCode;

        if(event.isCanceled())
	        	return super.onKeyUp(keyCode, event);

        if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode //79
                || KeyEvent.KEYCODE_MEDIA_PLAY == keyCode //126
                || KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode ) //127
        {
            Logger.debug(getClass().getSimpleName(), "onKeyUp KeyEvent.KEYCODE_HEADSETHOOK return false");
            return false;
        }

        // Type 2 toggles the lock on release, while types 0 and 1 release the channel. In both
        // cases a mapped PTT key is consumed.
        if (PlayerService.pttButtonType == 2)
            {
          	  int findPTTKeyCode = PTTKeyEvent.getInstance().getPTTKey(keyCode);

            	Logger.debug(wtConst.TAGS, "onKeyUp findPTTKeyCode=" + findPTTKeyCode);
            	
            	if (-1 != findPTTKeyCode)
                {
                    LockOrUnlockPress(2);
                    return true;
            	}
        	}
            else if (PlayerService.pttButtonType == 0 || PlayerService.pttButtonType == 1)
         	{
          	  int findPTTKeyCode = PTTKeyEvent.getInstance().getPTTKey(keyCode);

            	Logger.debug(wtConst.TAGS, "onKeyUp findPTTKeyCode=" + findPTTKeyCode);
            	
            	if (-1 != findPTTKeyCode)
                {
                    UnLockPress(2);
                    return true;
            	}
            }

        return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		if(Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onPause");

		if(instance == null)
            instance = this;

		FileLogger.write("WalkieTalkie", "onPause", "begin");
		
		// Tutorial overlays are removed when the screen leaves the foreground and are re-created
		// by onResume if still due.
		if ( serverInfoPopup != null )
			popupContainer.removeView(serverInfoPopup);
		
		if ( lockInfoPopup != null )
			popupContainer.removeView(lockInfoPopup);

        super.onPause();

        // Video stops whenever the activity pauses.
        VideoPTTManager.getInstance().stop(pttContext);

		FileLogger.write("WalkieTalkie", "onPause", "end");
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        if (Logger.isInfoEnabled())
            Logger.info(getClass().getSimpleName(), "onResume PlayerService.isShowTutorailServerInfo : " + PlayerService.isShowTutorailServerInfo + " isActivityResult : " + returnedFromActivity);

        if (instance == null)
            instance = this;

        FileLogger.write("WalkieTalkie", "onResume", "begin");
        
        if(PlayerService.instance != null)
    		PlayerService.instance.fileLogWriteAppSettingInfo();

        try {
            // Unregistering before registering keeps repeated onResume calls from leaving
            // duplicate media-button registrations.
            MediaButtonReceiver.getInstance().unregisterMediaButtonEvent(this);
            MediaButtonReceiver.getInstance().registerMediaButtonEvent(this);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "MediaButtonEventReceiver Exception", e);
        }

        setUIBluetoothButton();

        setUISpeakerButtonUpdate();

        rtcUIRefresh();

        if(PlayerService.instance != null)
        	PlayerService.instance.updateChangeRingerMode();

        // The server tutorial is skipped in view mode 2, after it was dismissed, and on resumes
        // that follow a RESULT_OK or a current-format start.
        if(2 != PlayerService.viewMode && (PlayerService.isShowTutorailServerInfo == true) && returnedFromActivity == false)
        	scheduleServerInfoTutorial();

        PTTContext curContext = PTTContextManager.getInstance().getCurrentPTTContext();
    	// The lock tutorial appears only once a player is running, because it points at controls
    	// that are live only then.
    	if(curContext != null && curContext.playerIsStarted && PlayerService.isShowTutorailLockInfo == true)
    		showLockInfoTutorial();
    	
        if(PlayerService.instance != null && PlayerService.instance.serviceHandler != null)
        	PlayerService.instance.serviceHandler.removeMessages(18);
        	
        // Mode 2 with no server info goes to login unless a login or reset is in flight. The login,
        // launcher and reset flags are consumed here.
        if(2 == PlayerService.nAppMode)
		{
			if(pttContext.getServerInfo() != null || loginButtonRequested || launcherLoggedIn || pendingSettingsReset)
			{
				loginButtonRequested = false;
				launcherLoggedIn = false;
				pendingSettingsReset = false;
			}
			else
			{
				// The reset flag is cleared on this path too, so a later resume without server
				// info still goes to login.
				pendingSettingsReset = false;
				startLoginActivity(true);
			}
		}

        FileLogger.write("WalkieTalkie", "onResume", "end");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if(Logger.isInfoEnabled())
            Logger.info(getClass().getSimpleName(), "onStart");

        if(instance == null)
            instance = this;
    }

    /**
     * Stats text is written only in debug mode, matching rtcUIRefresh, which shows the stats views
     * only then.
     */
    public void onStatsRefresh(String statsStr)
    {
        if(PlayerService.appIsDebugMode)
            statsText.setText("" + statsStr);
    }

	/**
	 * Routes stats through the handler with what 123654, so the text update runs on the thread
	 * that created the activity instead of the caller's thread.
	 */
	@Override
    public void onStatsUpdatedData(String statsString) {
		Message msg = new Message();
		msg.obj = statsString;
		msg.what = 123654;
		handler.sendMessage(msg);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if(Logger.isInfoEnabled())
            Logger.info(getClass().getSimpleName(), "onStop");
        
        Logger.debug(getClass().getSimpleName(), "onStop curPttContext.getLockType()=" + pttContext.getLockType() + ", curPttContext.getLastLockKeyCode()=" + pttContext.getLastLockKeyCode() + ", PlayerService.pttButtonType=" + PlayerService.pttButtonType);
        
        // If the channel is held with lock type 0 when the screen stops, it is released, so
        // talking does not continue in the background.
        if(pttContext.getLockType() == 0)
        {
        	UnLockPress(0);
        }
    }
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Stores the read state and marks the current channel as read, which stops
     * showChannelNotification from showing it again.
     */
    public void readNotification(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_NAME, 0).edit();
        editor.putBoolean("isRead", true);
        editor.commit();
        if(pttContext.getChannelInfo() != null)
        	pttContext.getChannelInfo().isRead = true;
    }

    public void requestLockReadyUI()
    {
        btnLock.setImageResource(R.drawable.ic_btn_ptt_lock_start);
        btnUnlock.setImageResource(R.drawable.ic_btn_ptt_unlock);
    }
    
    public boolean requestServerLogin(String userId, String userPwd, String userIp, String userDomain, String userPort, boolean saveId, boolean savePw, boolean autoLogin)
    {
        Logger.debug(getClass().getSimpleName(), "requestServerLogin");
        
        boolean result = false;

        PlayerService.isRequestLogin = true;
        PlayerService.requestUserId = userId;
        PlayerService.requestUserPwdHashed = userPwd;
        PlayerService.requestUserIp = userIp;
        PlayerService.requestUserDomain = userDomain;
        PlayerService.requestUserPort = userPort;
        PlayerService.requestUserIdSaved = saveId;
        PlayerService.requestUserPwSaved = savePw;
        PlayerService.requestIsAutoLogin = autoLogin;
        PlayerService.saveRequestLoginInfo(this, PlayerService.requestUserId, "", PlayerService.requestUserIp, PlayerService.requestUserPort, true, PlayerService.requestUserPwSaved, false);

        // 로그인하기 위해 Connect를 연결한다.
        String domainURL = "";
        String ipURL = "";

        boolean isIP = true;

        if (!PlayerService.requestUserIp.equals(""))
            isIP = CommonUtil.isIPAddress(PlayerService.requestUserIp);

        if (!PlayerService.requestUserDomain.equals(""))
            domainURL = PTTHttpClient.getURL(PlayerService.requestUserDomain, PlayerService.requestUserPort);

        if (!PlayerService.requestUserIp.equals(""))
            ipURL = PTTHttpClient.getURL(PlayerService.requestUserIp, PlayerService.requestUserPort);

        if (!ipURL.equals(""))
        {
            if(isIP)
            {
                pttContext.getPTTInfo().setFullIp(ipURL);
                pttContext.findServerUsingIP(5);
            }
            else
            {
            	pttContext.getPTTInfo().setFullDoamin(ipURL);
            	pttContext.findServerUsingDomain(5);
            }

		   result = true;
        }
        else if (!domainURL.equals(""))
        {
            pttContext.getPTTInfo().setFullDoamin(domainURL);
            pttContext.findServerUsingDomain(5);
            result = true;
        }
        
        return result;
    }

    public void rtcUIRefresh()
    {
        // Nothing changes until the current context has a stream config.
        if(pttContext == null || pttContext.getStmConfig() == null )
            return;

        // A non-empty videoPTTUrl enables video. The video button shows and PTT and chat take
        // their disabled look. With no active video chat the start overlay is hidden. An announcer
        // gets the camera switch and Bluetooth is made non-clickable. A viewer sees the start
        // overlay only while disconnected, and Bluetooth stays clickable only then.
        if(pttContext.getStmConfig().provisionInfoPacket.videoPTTUrl != null && pttContext.getStmConfig().provisionInfoPacket.videoPTTUrl.length() > 0)
        {
            btnVideo.setVisibility(View.VISIBLE);
            btnPtt.setBackgroundResource(R.drawable.btn_swicting_ptt_selector_disable);
            btnChat.setBackgroundResource(R.drawable.selector_chat_disable);
            if(VideoPTTManager.getInstance().getActiveVideoPTTChat(pttContext) == null)
            {
                imgVideoStart.setVisibility(View.GONE);
                btnBluetooth.setClickable(true);
            }
            else
            {
                if(VideoPTTManager.getInstance().getActiveVideoPTTChat(pttContext).isAnnouncer)
                {
                    imgVideoStart.setVisibility(View.GONE);
                    btnSwitchCamera.setVisibility(View.VISIBLE);
                    btnBluetooth.setClickable(false);
                }
                else
                {
                    btnSwitchCamera.setVisibility(View.GONE);
                    if (VideoPTTManager.getInstance().getConnectionState() == CONNECTION_STATE.disconnected)
                    {
                        imgVideoStart.setVisibility(View.VISIBLE);
                        btnBluetooth.setClickable(true);
                    }
                    else
                    {
                        imgVideoStart.setVisibility(View.GONE);
                        btnBluetooth.setClickable(false);
                    }
                }
            }
            if(PlayerService.appIsDebugMode) {
                sv_stats.setVisibility(View.VISIBLE);
                statsText.setVisibility(View.VISIBLE);
            }else{
                sv_stats.setVisibility(View.GONE);
                statsText.setVisibility(View.GONE);
            }
        }
        else
        {
            // Without a video URL, the video button hides and PTT and chat get their normal
            // backgrounds.
            btnVideo.setVisibility(View.GONE);
            btnChat.setBackgroundResource(R.drawable.selector_chat_normal);
            btnPtt.setBackgroundResource(R.drawable.icon_home_ptt_normal);
        }
    }

    public void saveBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF_NAME, 0).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

	/**
	 * Sends an object to the service's handler under the given type. A missing service or handler
	 * makes the call throw, which is caught and printed, so the message is dropped.
	 */
	public void sendMessageToPlayerService(int type, Object object)
	{
		try
        {
            Message mesg = Message.obtain(null, type);
            mesg.obj = object;
            PlayerService.instance.serviceHandler.sendMessage(mesg);
        }
        catch(Exception e)
        {
            e.printStackTrace();            
        }
	}

	/**
	 * Repaints the whole screen from the current context. The config and channel arguments drive
	 * only the prev/next buttons, and all three arguments are logged. Mode 2 turns the save button
	 * into Logout with user search. Other modes show server search, which is usable only on
	 * context "A", and the save button is disabled when the profile supplies the name.
	 */
	public void setUIAllRefresh(ServerInfoPacket serverInfoPacket, StmChannelConfig stmChannelConfig, ChannelInfoPacket mainPacket)
	{
		Logger.debug(WalkieTalkie.class.getSimpleName(), "setUIAllRefresh curPttContext=" + pttContext);
        Logger.debug(WalkieTalkie.class.getSimpleName(), "setUIAllRefresh serverInfoPacket=" + serverInfoPacket);
        Logger.debug(WalkieTalkie.class.getSimpleName(), "setUIAllRefresh stmChannelConfig=" + stmChannelConfig);
        Logger.debug(WalkieTalkie.class.getSimpleName(), "setUIAllRefresh channelInfoPacket=" + mainPacket);
        Logger.debug(WalkieTalkie.class.getSimpleName(), "setUIAllRefresh getPTTInfo=" + pttContext.getPTTInfo());

		updateFavoriteButton();

		setUIPrevOrNextButton(stmChannelConfig, mainPacket);
		setUIBadgeButton(true, true);
		setUIBluetoothButton();
		setUIDisplayAndButton(pttContext);
        setUILockChannel(pttContext, 1104, pttContext.getLockerID(), pttContext.getLockerName(), pttContext.getLockerLocation());

        if(2 == PlayerService.nAppMode)
        {
        	btnSave.setBackgroundResource(R.drawable.button_logout_selector);
            btnSave.setText(R.string.logout);
            btnUserSearch.setVisibility(View.VISIBLE);
            btnServerSearch.setVisibility(View.GONE);
            setUIGroupListButtonUpdate();
        }
        else
        {
        	btnSave.setBackgroundResource(R.drawable.ic_btnsave_selector);
    		btnSave.setText("");
    		btnUserSearch.setVisibility(View.GONE);
    		btnServerSearch.setVisibility(View.VISIBLE);

    	    if("A".equals(pttContext.ctxId))
    			btnServerSearch.setEnabled(true);
    		else
    			btnServerSearch.setEnabled(false);
    		
    		if(pttContext.isProfileUserName())
    			btnSave.setEnabled(false);
            else
                btnSave.setEnabled(true);
        }

        rtcUIRefresh();
    }
	
	/**
	 * The counts come from the databases only when a server and channel are known; otherwise the
	 * last stored counts are shown. A chat count of 150 is stored as 100 and shown as "99+". A PTT
	 * count of 250 stays stored as 250 but is also shown as "99+". A count of 0 hides the badge.
	 */
	public void setUIBadgeButton(boolean chat, boolean ptt)
	{
		String chatBadgeStr = "";
		String chatAdditionalStr = "";
		String pttBadgeStr = "";
		String pttAdditionalStr = "";
		
		Logger.debug(getClass().getSimpleName(), "setUIBadgeButton PlayerService.chatBadge=" + PlayerService.chatBadge + ", PlayerService.pttBadge=" + PlayerService.pttBadge);
		Logger.debug(getClass().getSimpleName(), "setUIBadgeButton curPttContext.getServerInfo=" + pttContext.getServerInfo() + ", curPttContext.getChannelInfo=" + pttContext.getChannelInfo());
		
		if(chat)
		{
			if(pttContext.getServerInfo() != null && pttContext.getChannelInfo() != null)
            {	
				ChatDBHelper chatDBHelper = ChatDBHelper.getInstance(this, 6);
				PlayerService.chatBadge = chatDBHelper.getBadgeCountOnAllChannel(chatDBHelper.getReadableDatabase());
			
				if(PlayerService.chatBadge > 99)
					PlayerService.chatBadge = 100;
			}
			
			int chatBadge = PlayerService.chatBadge;

			if (chatBadge >= 100)
            {
				chatAdditionalStr = "+";
				chatBadge = 99;
			}
			
			if(PlayerService.chatBadge == 0)
			{
				textChatBadge.setText(chatBadgeStr);
				textChatBadge.setVisibility(TextView.INVISIBLE);
			}
			else
			{
				chatBadgeStr = Integer.toString(chatBadge) + chatAdditionalStr;
				textChatBadge.setText(chatBadgeStr);
				textChatBadge.setVisibility(TextView.VISIBLE);
			}	
		}
		
		if(ptt)
		{
			if(pttContext.getServerInfo() != null && pttContext.getChannelInfo() != null)
			{	
				PTTDBHelper pttDBHelper = PTTDBHelper.getInstance(this, 7);
				PlayerService.pttBadge = pttDBHelper.getBadgeCountOnAllChannel(pttDBHelper.getReadableDatabase());
			}

			int pttBadge = PlayerService.pttBadge;
			
			if(PlayerService.pttBadge >= 100)
            {
				pttAdditionalStr = "+";
				pttBadge = 99;
			}
			
			if(PlayerService.pttBadge == 0)
			{
				textPttBadge.setText(pttBadgeStr);
				textPttBadge.setVisibility(TextView.INVISIBLE);
			}
			else
			{
				pttBadgeStr = Integer.toString(pttBadge) + pttAdditionalStr;
				textPttBadge.setText(pttBadgeStr);
				textPttBadge.setVisibility(TextView.VISIBLE);
			}	
		}
	}
	
	/**
	 * The button stays enabled in both cases; only its background reflects the Bluetooth
	 * connection.
	 */
	public void setUIBluetoothButton()
	{
		if(PTTBluetoothManager.getInstance().isConnectedBluetooth())
        {
			btnBluetooth.setBackgroundResource(R.drawable.btn_bluetooth_on_selector);
			btnBluetooth.setEnabled(true);
		}
		else
		{
			btnBluetooth.setBackgroundResource(R.drawable.btn_bluetooth_off_selector);
			btnBluetooth.setEnabled(true);
		}
	}

	/**
	 * Caps the user name at 50 characters, applies the digital font to the channel number,
	 * refreshes the control states, applies the view mode and registers this activity as click
	 * handler for each button. Calling it again simply re-sets the same listeners.
	 */
	public void setUIControlInit()
	{
        Logger.debug(getClass().getSimpleName(), "setUIControlInit - curPttContext=" + pttContext);

		InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(50);
		editUserName.setFilters(FilterArray);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ds_digib.ttf");
        textChannelNo.setTypeface(font);
        
		setUIGroupListButtonUpdate();
		setUIGroupConnectButtonUpdate();
		setUISeekkBarUpdate();
		setUISpeakerButtonUpdate();		
		imgDualChannel.setEnabled(false);
		imgGroupCall.setBackgroundResource(R.drawable.bt_groupcall_on_off);
		imgDualChannel.setBackgroundResource(R.drawable.bt_dualchannel_off);

		updateViewModeVisibility();
				
		btnSave.setOnClickListener(this);
        btnPrevChannel.setOnClickListener(this);
        btnNextChannel.setOnClickListener(this);
        btnGoToChannel.setOnClickListener(this);
        btnDualChannel.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);
        btnBluetooth.setOnClickListener(this);
        btnChannelList.setOnClickListener(this);
        btnServerSearch.setOnClickListener(this);
        btnUserSearch.setOnClickListener(this);
        btnDisconnect.setOnClickListener(this);		
        if(null != btnFavorite)
            btnFavorite.setOnClickListener(this);	
		if(settingsFrame != null)
	        settingsFrame.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnPtt.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        imgGroupCall.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnStopVideo.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);
        img_groupBye.setOnClickListener(this);
	}
	
	/**
	 * The parameter shadows the field, so everything shown here comes from the context passed in.
	 * A connected group channel's name replaces the channel name. The channel number falls back to
	 * chId, and the total is shown only when above 0.
	 */
	public void setUIDisplayAndButton(PTTContext pttContext)
	{
		String userNameStr = "";
		String serverStr = "";
		String channelNameStr = "";
		String channelNoStr  = "";
		String totalStr = "";
		
		userNameStr = pttContext.getUserName();
        serverStr = changeServerNameByCurLang(pttContext.getServerInfo(), "");
        channelNameStr = PlayerService.getChannelNameString(this, pttContext);

		if(pttContext.getGroupChannel().isGroupChannelConnected()) {
            channelNameStr = pttContext.getGroupChannel().getGroupChannelName();
        }

		setUIPeopleCount(pttContext);
		
		if(pttContext.getChannelInfo() != null)
        {
			if(pttContext.getChannelInfo().tot > 0)
				totalStr = String.valueOf(pttContext.getChannelInfo().tot);
			
			if(pttContext.getChannelInfo().chNo != null && pttContext.getChannelInfo().chNo.length() > 0)
				channelNoStr = pttContext.getChannelInfo().chNo;
			else
				channelNoStr = pttContext.getChannelInfo().chId;
		}

		editUserName.setText(userNameStr);
		
		if(textServerName != null)
            textServerName.setText(serverStr);
		
		textChannelName.setText(channelNameStr);
        textChannelNo.setText(channelNoStr);
        textTotal.setText(totalStr);

        int imgChannelId = R.drawable.layout_bg_a_mini;
        int imgIconId = R.drawable.ic_indicator_a;
        int imgDualId = R.drawable.bt_dual_selector;

		// The background and indicator follow the context id, with the "mini" backgrounds used in
		// view mode 1. An unknown id keeps the "A" defaults.
		if("A".equals(pttContext.ctxId))
        {
          	imgIconId = R.drawable.ic_indicator_a;
            imgDualId = R.drawable.bt_dual_selector_sub;
            imgChannelId = 1 == PlayerService.viewMode ? R.drawable.layout_bg_a_mini : R.drawable.layout_bg_a;
        }
        else if("B".equals(pttContext.ctxId))
        {
           	imgIconId = R.drawable.ic_indicator_b;
            imgDualId = R.drawable.bt_dual_selector_sub;
            imgChannelId = 1 == PlayerService.viewMode ? R.drawable.layout_bg_b_mini : R.drawable.layout_bg_b;
        }
        else if("C".equals(pttContext.ctxId))
        {
           	imgIconId = R.drawable.ic_indicator_c;
            imgDualId = R.drawable.bt_dual_selector_sub;
            imgChannelId = 1 == PlayerService.viewMode ? R.drawable.layout_bg_c_mini : R.drawable.layout_bg_c;
        }

        // Outside view mode 1 the channel frame gets 8 dp of padding at top and bottom, except on
        // small screens, where the padding is left as it is.
        int paddingTop = (1 == PlayerService.viewMode ? 0 : CommonUtil.getDpToPixel(this, 8));
		int paddingBottom = (1 == PlayerService.viewMode ? 0 : CommonUtil.getDpToPixel(this, 8));
        if(!isSmallScreen)
			frameChannel.setPadding(0, paddingTop, 0, paddingBottom);
        
        frameChannel.setBackgroundResource(imgChannelId);
        imgContextIcon.setImageResource(imgIconId);
        imgStatus2.setImageResource(R.drawable.ic_img_status_silence);
        imgStatus1.setImageResource(R.drawable.ic_img_status_ready);
        imgPrivate.setImageResource(R.drawable.ic_img_status_private);
        imgRecordable.setImageResource(R.drawable.ic_img_status_record);
        imgTotal.setImageResource(R.drawable.ic_img_status_user_total);
        btnDualChannel.setBackgroundResource(imgDualId);
        imgHighQuality.setImageResource(R.drawable.ic_img_status_high_quality);
        
        if(pttContext.getChannelInfo() != null)
        {
        	if(pttContext.getChannelInfo().isRecordable)
                imgRecordable.setVisibility(View.VISIBLE);
			else
				imgRecordable.setVisibility(View.INVISIBLE);
			
			if(pttContext.getChannelInfo().isPrivate)
                imgPrivate.setVisibility(View.VISIBLE);
			else
                imgPrivate.setVisibility(View.INVISIBLE);

            if(pttContext.getChannelInfo().isEncrypted)
                imgEncrypted.setVisibility(View.VISIBLE);
            else
                imgEncrypted.setVisibility(View.INVISIBLE);

            if (pttContext.getChannelInfo().chAudioQuality != null && "high".equalsIgnoreCase(pttContext.getChannelInfo().chAudioQuality))
                imgHighQuality.setVisibility(View.VISIBLE);
            else
			    imgHighQuality.setVisibility(View.GONE);
			
			if(!totalStr.isEmpty())
			    imgTotal.setVisibility(View.VISIBLE);
			else
			    imgTotal.setVisibility(View.INVISIBLE);
        }

        if(pttContext.getStmConfig() != null && pttContext.getStmConfig().provisionInfoPacket != null && pttContext.getStmConfig().provisionInfoPacket.LocationUpdate.length() > 0)
        {
        	if(PlayerService.isGpsOn)
                imgGps.setImageResource(R.drawable.ic_controll_gps_on);
        	else
                imgGps.setImageResource(R.drawable.ic_controll_gps_off);
        	
        	// The GPS icon shows only when LocationUpdate parses as true (case-insensitive "true")
        	// and GPS is not "disable". An empty LocationUpdate hides it in the outer check.
        	if("disable".equalsIgnoreCase(pttContext.getStmConfig().provisionInfoPacket.GPS) == false && Boolean.valueOf(pttContext.getStmConfig().provisionInfoPacket.LocationUpdate) == true)
        		imgGps.setVisibility(View.VISIBLE);
        	else
        		imgGps.setVisibility(View.INVISIBLE);
        }
        else
            imgGps.setVisibility(View.INVISIBLE);

        // The disconnect button is enabled in both states, which also undoes the disabling done by
        // onClick. Its background shows whether the player runs.
        if (pttContext.playerIsStarted)
        {
            btnDisconnect.setEnabled(true);
            btnDisconnect.setBackgroundResource(R.drawable.btn_connect_selector);
        }
        else
        {
            btnDisconnect.setEnabled(true);
            btnDisconnect.setBackgroundResource(R.drawable.ic_btndisconnect_selector);
        }

        updateViewModeVisibility();
	}
	
	/**
	 * The group controls are usable only while a group channel is connected and the lock status is
	 * 1705.
	 */
	public void setUIGroupConnectButtonUpdate()
	{
		if(pttContext != null && pttContext.getGroupChannel() != null)
        {
			int lockState = pttContext.getCurrentLockStatus();
            if( pttContext.getGroupChannel().isGroupChannelConnected() && lockState == 1705)
			{
	            imgGroupCall.setEnabled(true);
                if(img_groupBye != null)
                	img_groupBye.setEnabled(true);
			}
            else
            {
	            imgGroupCall.setEnabled(false);
                if(img_groupBye != null)
	            	img_groupBye.setEnabled(false);
            }
		}
	}
	
	public void setUIGroupListButtonUpdate()
	{
		// User search is disabled when group call is off or when the lock status is 1706, 1708,
		// 1701 or 1703.
		if (pttContext.isEnableGroupCall())
        {
            int curStatus = pttContext.getCurrentLockStatus();

            if(curStatus == 1706 || curStatus == 1708 || curStatus == 1701 || curStatus == 1703)
				btnUserSearch.setEnabled(false);
			else
				btnUserSearch.setEnabled(true);
		}
		else
			btnUserSearch.setEnabled(false);
	}
	
	/**
	 * The lockStatus argument is only logged; each context's own current lock status is read
	 * instead. "Mine" means the context on screen (this.pttContext), while the parameter supplies
	 * the user id and group state for the lock owner check. The scan records whether this context
	 * and any other context are running or locked. A lock counts only when the context has a
	 * player with a controller, and the status must be 1707 or 1708 in a group call and 1702 or
	 * 1703 otherwise.
	 */
	public void setUILockChannel(PTTContext pttContext, int lockStatus, String lockerID, String lockerName, String lockerLocation)
	{
        Logger.debug(WalkieTalkie.class.getSimpleName(), "setUILockChannel pttContext.ctxId=" + pttContext.ctxId + ", curPttContext.ctxId=" + this.pttContext.ctxId + ", status=" + lockStatus + ", lockerId=" + lockerID);

		boolean otherChannelOnMine = false;
		boolean otherChannelOnLock = false;
		boolean myChannelOnMine = false;
		boolean myChannelOnLock = false;
		
		Collection<PTTContext> contextList = PTTContextManager.getInstance().getPTTContextList();
		Iterator<PTTContext> iterator = contextList.iterator();
		
		while(iterator.hasNext())
		{
			PTTContext p = iterator.next();
			
			if (p.ctxId.equals(this.pttContext.ctxId) && p.playerIsStarted == true)
				myChannelOnMine = true;
			
			if (!p.ctxId.equals(this.pttContext.ctxId) && p.playerIsStarted == true)
				otherChannelOnMine = true;
			
			int lockStateEach = p.getCurrentLockStatus();

            Logger.debug(WalkieTalkie.class.getSimpleName(), "setUILockChannel p.ctxId=" + p.ctxId + ", lockStatus=" + lockStateEach);
            
			if(p.getGroupChannel().isGroupChannelConnected())
			{
				if ( p.player != null && p.player.getController() != null && (1707 == lockStateEach || 1708 == lockStateEach) )
				{
					if (p.ctxId.equals(this.pttContext.ctxId))
						myChannelOnLock = true;
					else
						otherChannelOnLock = true;					
				}
			}
			else
			{
				if ( p.player != null && p.player.getController() != null && (1702 == lockStateEach || 1703 == lockStateEach) )
				{
					if (p.ctxId.equals(this.pttContext.ctxId))
						myChannelOnLock = true;
					else
						otherChannelOnLock = true;
				}
			}
		}

        Logger.debug(WalkieTalkie.class.getSimpleName(), "setUILockChannel otherChannelConnected=" + otherChannelOnMine + ", otherChannelLocking=" + otherChannelOnLock);
		
		int lockDefaultDrawable = R.drawable.lock_selector_a;

		if ("A".equals(this.pttContext.ctxId))
        {
			lockDefaultDrawable = R.drawable.lock_selector_a;		
		}
		else if ("B".equals(this.pttContext.ctxId))
        {
			lockDefaultDrawable = R.drawable.lock_selector_b_c;
		}
		else if ("C".equals(this.pttContext.ctxId))
        {
			lockDefaultDrawable = R.drawable.lock_selector_b_c;
		}

        if (true == myChannelOnMine)
        {
            if (true == myChannelOnLock)
			{
				// Locked by someone else: the locker's name is shown and the PTT buttons are
				// dimmed. A leader keeps start and stop icons during an emergency lock outside
				// group calls, and a locked call function disables the buttons again.
				if (lockerID.equals(pttContext.getServerInfo().userId) == false)
                {
					textLockerName.setEnabled(true);

					if(this.pttContext.getChannelInfo().leader.equalsIgnoreCase("yes") && PlayerService.emergencyLockFlag && !pttContext.getGroupChannel().isGroupChannelConnected())
					{
						btnLock.setImageResource(R.drawable.bt_start_icon);
						btnUnlock.setImageResource(R.drawable.bt_stop_icon);
					}
					else
					{
						btnLock.setEnabled(false);
						btnUnlock.setEnabled(false);

						btnLock.setImageResource(R.drawable.bt_start_dim);
						btnUnlock.setImageResource(R.drawable.bt_stop_dim);

					}

					textLockerName.setText(lockerName);
					
					if(lockerLocation == null || (lockerLocation.equals("") || lockerLocation.length() == 0))
					{
						textLockerLocation.setText("");	
					}
					else
					{
						// The location has the form "lat|lng" and each part is truncated to whole
						// degrees, so "37.56|126.97" shows as "37N 126E" underlined.
						String[] location = lockerLocation.split("\\|");
						String latStr = location[0];
						String lngStr = location[1];
						double lat = Double.parseDouble(latStr);
						double lng = Double.parseDouble(lngStr);
						textLockerLocation.setText(Html.fromHtml("<u>" + (int)lat + "N " + (int)lng + "E" + "</u>"));						
					}

					if(this.pttContext.isCallFunctionSupproted() && this.pttContext.isCallFunctionLocked())
					{
						btnLock.setEnabled(false);
						btnUnlock.setEnabled(false);
					}
				}
				else
                {
					// Locked by this user: the name is cleared and both buttons play their ready
					// animations.
					textLockerName.setText("");
					btnLock.setImageResource(R.drawable.bt_ready_chat);
                    ((AnimationDrawable) btnLock.getDrawable()).start();
					btnUnlock.setImageResource(R.drawable.bt_ready_unlock);
                    ((AnimationDrawable) btnUnlock.getDrawable()).start();
				}
			}
			else
            {
				btnLock.setImageResource(lockDefaultDrawable);
				
				textLockerName.setText("");
				textLockerLocation.setText("");
				
				btnLock.setEnabled(true);
				btnUnlock.setImageResource(R.drawable.bt_stop_dim);
				btnUnlock.setEnabled(true);
			}
		}
        else
        {
			// While this context's player is stopped, both buttons are dimmed and disabled
			// whatever the lock state.
			btnLock.setImageResource(R.drawable.bt_start_dim_a);
			btnLock.setEnabled(false);

			textLockerName.setText("");
			textLockerLocation.setText("");
			
			btnUnlock.setImageResource(R.drawable.bt_stop_dim);
			btnUnlock.setEnabled(false);
		}
		
		int dualLockDefaultDrawable = 0;
        int duallockingDefaultDrawable = 0;

		if ("A".equals(this.pttContext.ctxId)) {
			dualLockDefaultDrawable = R.drawable.bt_dual_selector_a;
			duallockingDefaultDrawable = R.drawable.bt_dual_animation_a;
		} else if ("B".equals(this.pttContext.ctxId)) {
			dualLockDefaultDrawable = R.drawable.bt_dual_selector_b;
			duallockingDefaultDrawable = R.drawable.bt_dual_animation_b;
		} else if ("C".equals(this.pttContext.ctxId)) {
			dualLockDefaultDrawable = R.drawable.bt_dual_selector_c;
			duallockingDefaultDrawable = R.drawable.bt_dual_animation_c;
		}

        // The dual-channel icon animates while another context holds a lock, is enabled while
        // another context runs, and is disabled when no other context runs.
        if (true == otherChannelOnMine)
        {
            if (true == otherChannelOnLock)
            {
                imgDualChannel.setBackgroundResource(duallockingDefaultDrawable);
                ((AnimationDrawable) imgDualChannel.getBackground()).start();
				imgDualChannel.setEnabled(true);
			}
            else
            {
            	imgDualChannel.setBackgroundResource(dualLockDefaultDrawable);
            	imgDualChannel.setEnabled(true);
            }
		}
        else
        {
			imgDualChannel.setBackgroundResource(dualLockDefaultDrawable);
			imgDualChannel.setEnabled(false);
		}	
	}
	
	/**
	 * Shows the player's count string, or clears it when there is no context or player info.
	 */
	public void setUIPeopleCount(PTTContext ptt)
	{
		String peopleCountStr = "";
		
		if(ptt != null && ptt.playerInfo != null)
			peopleCountStr = ptt.playerInfo.getDisplayPlayerCountString();

		textPeopleCount.setText(peopleCountStr);	
	}
	
	public void setUIPrevOrNextButton(StmChannelConfig stmChannelConfig, ChannelInfoPacket channelInfoPacket)
	{
		// Both buttons are disabled with fewer than two channels or with no config or channel. An
		// index of 0, or -1 when the URL is not found, disables only Prev, and the last index
		// disables only Next. With 5 channels, index 4 leaves Prev on and Next off.
		if (stmChannelConfig != null && channelInfoPacket != null && stmChannelConfig.channelInfoList.size() != 0 && 1 != stmChannelConfig.channelInfoList.size())
		{
            int index = pttContext.findChannelIndexFromChUrl(channelInfoPacket.chUrl);

            if (index <= 0)
            {
				btnPrevChannel.setEnabled(false);
				btnNextChannel.setEnabled(true);
			}
            else if (index >= (stmChannelConfig.channelInfoList.size() - 1))
            {
				btnPrevChannel.setEnabled(true);
				btnNextChannel.setEnabled(false);
			}
            else
            {
				btnPrevChannel.setEnabled(true);
				btnNextChannel.setEnabled(true);
			}
		}
        else
        {
			btnPrevChannel.setEnabled(false);
			btnNextChannel.setEnabled(false);
		}		
	}

    public void setUISeekkBarUpdate()
    {
        Logger.debug(getClass().getSimpleName(), "setUISeekkBarUpdate");

        int audioMaxVolume = PTTAudioManager.getInstance().getStreamMaxVolume();
        int audioVolume = PTTAudioManager.getInstance().loadAudioVolume();

        Logger.debug(getClass().getSimpleName(), "setUISeekkBarUpdate audioMaxVolume=" + audioMaxVolume + ", audioVolume=" + audioVolume);
		
		// Both values are multiplied by 10, so a maximum of 15 and a volume of 7 give a bar of 150
		// at 70. The bar can be dragged only in normal ringer mode.
		seekVolume.setMax(audioMaxVolume * 10);
		seekVolume.setProgress(audioVolume * 10);

        if (PTTAudioManager.getInstance().isRingerModeNormal())
			seekVolume.setEnabled(true);
		else
			seekVolume.setEnabled(false);
	}

    public void setUISpeakerButtonUpdate() {
        Logger.debug(getClass().getSimpleName(), "setUISpeakerButtonUpdate PTTAudioManager.getInstance().isBluetoothScoOn() : " + PTTAudioManager.getInstance().isBluetoothScoOn() + " audioManager.isSpeakerphoneOn()=" + audioManager.isSpeakerphoneOn() + ", PlayerService.isSpeakerOn=" + PlayerService.isSpeakerOn);
		
		// Speaker output highlights the button. Earphone, Bluetooth or both show the disabled
		// look, since onClick ignores the button with a wired headset. Every other state shows the
		// normal "off" look.
		wtConst.AUDIO_STATE curState = PTTAudioManager.getInstance().PTTAudioState();
		
		if (curState.equals(wtConst.AUDIO_STATE.speaker))
        {
			btnSpeaker.setBackgroundResource(R.drawable.ic_btn_speaker_on_selector);
			layoutSpeaker.setBackgroundResource(R.drawable.layout_bg_selected);

		}
        else if (curState.equals(wtConst.AUDIO_STATE.earphone) || curState.equals(wtConst.AUDIO_STATE.bluetooth) || curState.equals(wtConst.AUDIO_STATE.bluetoothAndEarphone))
        {
			btnSpeaker.setBackgroundResource(R.drawable.ic_btn_speaker_off_disable);
			layoutSpeaker.setBackgroundResource(R.drawable.layout_bg_noselect);
		}
        else
        {
			btnSpeaker.setBackgroundResource(R.drawable.ic_btn_speaker_off_selector);
			layoutSpeaker.setBackgroundResource(R.drawable.layout_bg_noselect);
		}
	}
	
	public void showGoogleMapActivity(String lockerName, String lockerLocation)
	{	
		// Opens the map with the locker's name and location only when Google Play services report
		// SUCCESS; otherwise it shows a toast asking for an update.
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (statusCode == ConnectionResult.SUCCESS)
        {
			Bundle bundle = new Bundle();
			bundle.putString("POPUP_LOCKER_NAME", lockerName);
			bundle.putString("POPUP_LOCKER_LOCATION", lockerLocation);

            Intent intent = new Intent(this, MapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		intent.putExtra(wtConst.BUNDLE, bundle);
            startActivity(intent);
            return;
		}
		else
        {
			showToast(R.string.google_map_update);
            return;
		}
	}

    public void showProgress()
    {
		showProgress(this);
	}
	
	/**
	 * Any earlier dialog is hidden first, so only one exists at a time. Back can cancel it through
	 * the cancel listener, but touching outside cannot. Failures, such as a window that is gone,
	 * are only logged.
	 */
	public void showProgress(Context context)
    {
        try
        {
            hideProgress();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Connecting...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new WalkieTalkieCancelListener(this));
            progressDialog.show();
        }
        catch (Exception e)
        {
            Logger.error(getClass().getSimpleName(), "showProgress contex : " + context, e);
        }
	}

    public void showToast(final int strId)
    {
        showToast(getString(strId));
    }

    public void showToast(final int strId, final int toastLength)
    {
        showToast(getString(strId), toastLength);
    }

    public void showToast(final String string)
    {
        Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(final String string, final int toastLength)
    {
        Toast toast = Toast.makeText(this, string, toastLength);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Saves the mode, then acts on it. Mode 0 stops every player and posts 99999. Mode 1 runs
     * setApplicationMode, which fetches channels or opens server search, and then initialises and
     * refreshes the screen. Mode 2 only initialises and refreshes the screen.
     */
    public void startWalkieTalkie(int nAppMode)
    {
        Logger.debug(getClass().getSimpleName(), "startWalkieTalkie nMode=" + nAppMode);

        PlayerService.nAppMode = nAppMode;
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("APPLICATION_MODE", PlayerService.nAppMode);
        editor.commit();

        if(nAppMode == 0)
        {
        	PTTContextManager.getInstance().requestPlayerStopAll();
        	handler.sendEmptyMessage(99999);
        }
        else if(1 == nAppMode)
        {
        	setApplicationMode(nAppMode);
        	setUIControlInit();
        	setUIAllRefresh(pttContext.getServerInfo(), pttContext.getStmConfig(), pttContext.getChannelInfo());
        }
        else if(2 == nAppMode)
        {
        	setUIControlInit();
        	setUIAllRefresh(pttContext.getServerInfo(), pttContext.getStmConfig(), pttContext.getChannelInfo());
        }
    }
	
	/**
	 * Formats the video stats JSON for the debug view. An announcer reads the "sendStats" object;
	 * others read the first element of "recvStats". A missing required key throws before anything
	 * is appended, so a bad payload yields "". The two bandwidth fields use optString and read as
	 * "" when absent.
	 */
	public String statsUpdateParser(final String stats){
		StringBuffer sb = new StringBuffer();
		try{
			JSONObject stats_o = new JSONObject(stats);
			String sessionID=stats_o.get("SessionID").toString();
			if(VideoPTTManager.getInstance().getActiveVideoPTTChat(pttContext).isAnnouncer){
				JSONObject send = new JSONObject(stats_o.get("sendStats").toString());
	            String videoFrameWidthSent = send.get("VideoFrameWidthSent").toString();
	            String videoFrameHeightSent = send.get("VideoFrameHeightSent").toString();
	            String videoFrameRateSent = send.get("VideoFrameRateSent").toString();
				String videoBandWidthSent = send.optString("VideoBandwidthSent");
	            String availableSendBandWidth = send.get("AvailableSendBandWidth").toString();
				sb.append("SessionID : "+sessionID+"\n");
	            sb.append("VideoFrameWidthSent : "+videoFrameWidthSent+"\n");
	            sb.append("VideoFrameHeightSent : "+videoFrameHeightSent+"\n");
	            sb.append("VideoFrameRateSent : "+videoFrameRateSent+"\n");
				sb.append("VideoBandwidthSent : "+videoBandWidthSent+"kbps\n");
	            sb.append("AvailableSendBandWidth : "+availableSendBandWidth+"\n");
			}
			else{
	            JSONArray recv_tmp = (JSONArray) stats_o.get("recvStats");
	            JSONObject recv= new JSONObject(recv_tmp.get(0).toString());
	            String connectionID = recv.get("ConnectionID").toString();
	            String videoFrameWidthReceived = recv.get("VideoFrameWidthReceived").toString();
	            String videoFrameHeightReceived = recv.get("VideoFrameHeightReceived").toString();
	            String videoFrameRateReceived = recv.get("VideoFrameRateReceived").toString();
	            String googAvailableReceiveBandwidth = recv.get("googAvailableReceiveBandwidth").toString();
				String videoBandWidthReceived = recv.optString("VideoBandwidthReceived");
				sb.append("SessionID : "+sessionID+"\n");
				sb.append("ConnectionID : "+connectionID+"\n");
	            sb.append("VideoFrameWidthReceived : "+videoFrameWidthReceived+"\n");
	            sb.append("VideoFrameHeightReceived : "+videoFrameHeightReceived+"\n");
	            sb.append("VideoFrameRateReceived : "+videoFrameRateReceived+"\n");
	            sb.append("googAvailableReceiveBandwidth : "+googAvailableReceiveBandwidth+"\n");
				sb.append("VideoBandwidthReceived : "+videoBandWidthReceived+"kbps\n");
			}
		}
		catch (Exception e){
		}
		return sb.toString();
	}
	
	/**
	 * Republishes this user's id and name to the player info and confirms with a toast. Without
	 * server info nothing is sent.
	 */
	public void updateMyInfo()
	{
		if(pttContext.getServerInfo() != null)
		{
			pttContext.playerInfo.putPlayerInifo(pttContext.getServerInfo().userId, pttContext.getUserName());

			Toast toast = Toast.makeText(this, getString(R.string.my_info_update_refresh), Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
		}
	}
	
	/**
	 * Popup type 11. Its result arrives under REQUEST_UPDATE_EXIT, where a mandatory upgrade
	 * reopens it when cancelled without data.
	 */
	public void updatePopupCreate()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(wtConst.POPUP_TYPE, 11);
		startActivityForResult(this, CommonPopup.class, bundle, REQUEST_UPDATE_EXIT);
	}

	/**
	 * Hides the video area that VideoPTTManager.start made visible, once the video session ended.
	 */
	public void hideVideoViews()
	{
		videoContainer.setVisibility(View.GONE);
	}

	/**
	 * A plain holder for one player start: server, channel, provision, auth packet and channel
	 * password, with the password starting as "".
	 */
	public static class PlayerInitInfo {
		
		public Context context = null; 	
		public ServerInfoPacket curServer = null;
		public ChannelInfoPacket curChannel = null;	
		public ProvisionInfoPacket provision = null;
		public AuthPacket authPacket = null;
		public String chPassword = "";
	}
}
