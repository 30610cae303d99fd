package com.ixveren.myav;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.htc.circontrol.CIRControl;
import com.ixveren.myav.ui.UiMessageHandler;
import com.ixveren.myav_pioneer_trial.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main Activity: holds the app's state, which the other classes read and write, and the
 * helpers they share.
 */
public class MyAV extends Activity {

	// Handlers that the app's threads post to.
	public static ToastHandler toastHandler;
	public static UiMessageHandler displayHandle;
	public Handler messageHandler;
	public Handler progressHandler;
	public Handler dismissHandler;
	public static MyAvLruCache bitmapCache;
	public static ProgressDialog progressDialog;
	public Dialog dialog;
	public PopupWindow popup;
	public static int popupLock;

	/** Replaces every fixed broadcast, multicast, device and server address when set. */
	public static String hostAddress;
	/** The app's data folder, with a trailing "/". */
	public static String dataPath;
	public static int apiLevel;
	public static int appVersion;
	public static int screenWidth;
	public static int screenHeight;
	public static double screenScale;
	public static int screenDpi;
	public static String phoneMake;
	public static String phoneModel;
	public static String manufacturer;
	public static String androidVersion;
	public static int rotation;
	public static int upnpDiscovery;
	public static int mdnsDiscovery;
	public static int beaconDiscovery;
	public static int currentProfile;
	public static int forceWifi;
	public static int resizeLogos;
	public static String countryCode;
	public static long installTime;
	public static ArrayList<String> profileNames = new ArrayList<String>();

	// Tables. ResetHandler replaces some of them; code holding the old array keeps the old data.
	/** The button table, [device][field][slot]: 0 command code, 1 reply or cookie pattern, 2 button name or tag (null ends the list), 4 delay or timeout in ms, 5 repeat interval in ms, 6 special flag, 8 display name or message, 9 last value sent, 10 HTTP body or ">udpPort", 11 stepped level. */
	public static String[][][] buttons = new String[20][20][400];
	public static String[] cachedValues = new String[20];
	/** The channels, [row][column]: 0 number, 1 name, 2 display order, 4 logo, 7 visibility (0 deleted, 2 hidden), 8 database _id, 9 "1" has a logo, 10 the column that holds the number. */
	public static String[][] channelTable;
	/** [device][0][11] is "1" once the device's connection is up. */
	public static String[][][] connectionStates = new String[20][1][12];
	public static int[] controlIds = new int[1];
	/** The device table, [device][column]: 0 make, 1 model (the settings key), 2 type, 3 IP address ("IR…" for IR), 4 port, WebSocket URL or HTTP path template, 5/6 command prefix/suffix, 7 model year, 9 input list, 10 login sequence, 11 IR code set or reply delimiter, 13 text colour, 14 volume pair, 15 read-buffer size, 16 HTTP body template, 17 current source or group key, 19 power state, 20 inter-key delay, 22 last power state, 23 uuid, 25 power-check URL, 26 zone, 28/29/30/36 zone replacements, 31 serial or device key, 32 flags, 33 capabilities, 34 connected "1", 35 renderer path, 37 volume image suffix, 38 auth cookie, 39 TV HDMI, 40 network standby, 41 pager page, 42 discovery index, 43 channel language, 44 slider display, 45 use IR, 48 tint colour. */
	public static String[][] deviceSettings = new String[20][60];
	/** The status entries, [zone][entry][field]: 0 entry type (non-null marks a row), 1 query command, 2 poll period in ms, 3 zone, 4 "0" polls in every zone, 5 last-run time, 6 latest value, 7 status key such as "AVR?VOL", 8 clean-up jobs, 9 target zone, 10 group key, 12 start delay, 13 last raw value, 14 command index, 15 view id. */
	public static String[][][] entries = new String[20][200][20];
	/** Devices added by hand, [row][column]: 1 model, 2 type (non-null marks a row), 3 IP address. */
	public static String[][] extraDevices = new String[10][4];
	public static String[] historyLines = new String[999];
	/** The shortcut icons, [row][icon]: 0 name, 1 tag, 2 jump target, 3 view id, 6 page. */
	public static String[][] iconData = new String[7][35];
	/** Their input streams. */
	public static InputStream[] inputStreams = new InputStream[20];
	/** The inputs, [row][input]: 0 label, 1 input code, 2 assigned device type, 3 tile view id, 4 library code, 5 library value or aliases, 6 owning device. */
	public static String[][] inputTable = new String[7][35];
	public static String[][] layoutIds = new String[1][1];
	public static String[] lineBuffer = new String[10];
	/** The sound modes, [mode][column]: 0 marks a row, 1 mode code, 2 alias text, 4 button view id. */
	public static String[][] modeTable;
	/** Renameable items, [row][item]: 0 name, 3 view id. */
	public static String[][] namedItems = new String[4][35];
	/** [1][0]: the page jumped to. */
	public static String[][] pageHistory = new String[2][1];
	public static String[][] pageSettings = new String[10][35];
	/** Object id of each DLNA folder level. */
	public static String[] parentFolders = new String[20];
	/** The screens gone through, [depth][0]: the device shown. */
	public static String[][] screenStack = new String[20][1];
	public static int[] scrollPositions = new int[20];
	/** Open TCP sockets, by device. */
	public static Socket[] sockets = new Socket[20];
	public static String[] statusLines = new String[3];
	public static String[] statusTexts = new String[2];
	public static String[] typedKeys = new String[999];
	/** [0] volume shown, [2] the new volume. */
	public static String[] volumeState = new String[3];
	/** The zone buttons, [zone][column]: 0 code or tag, 3 label, 4 button view id. */
	public static String[][] zoneInputs = new String[10][5];
	public static ArrayList<String> artUrls = new ArrayList<String>();
	public static ArrayList<Integer> checkedIds = new ArrayList<Integer>();
	/** Discovery replies (SSDP and mDNS) waiting for CommandQueueWorker. */
	public static List<String> commandQueue = Collections.synchronizedList(new ArrayList<String>());
	public static ArrayList<String> deviceExtras = new ArrayList<String>();
	public static ArrayList<String> deviceFingerprints = new ArrayList<String>();
	public static ArrayList<String> deviceFoundMakes = new ArrayList<String>();
	public static ArrayList<String> deviceFoundModels = new ArrayList<String>();
	public static ArrayList<String> deviceFriendlyNames = new ArrayList<String>();
	public static ArrayList<String> deviceHandled = new ArrayList<String>();
	public static ArrayList<String> deviceIcons = new ArrayList<String>();
	public static ArrayList<String> deviceIds = new ArrayList<String>();
	public static ArrayList<String> deviceIps = new ArrayList<String>();
	public static ArrayList<String> deviceIrCommands = new ArrayList<String>();
	public static ArrayList<String> deviceLabels = new ArrayList<String>();
	public static ArrayList<String> deviceLastSeen = new ArrayList<String>();
	public static ArrayList<String> deviceMacs = new ArrayList<String>();
	public static ArrayList<String> deviceMakes = new ArrayList<String>();
	public static ArrayList<String> deviceManufacturers = new ArrayList<String>();
	public static ArrayList<String> deviceModelNames = new ArrayList<String>();
	public static ArrayList<String> deviceModelNumbers = new ArrayList<String>();
	public static ArrayList<String> deviceModels = new ArrayList<String>();
	public static ArrayList<String> deviceModuleNames = new ArrayList<String>();
	public static ArrayList<String> deviceNames = new ArrayList<String>();
	public static ArrayList<String> deviceProfiles = new ArrayList<String>();
	public static ArrayList<String> deviceServices = new ArrayList<String>();
	public static ArrayList<String> deviceServiceUrls = new ArrayList<String>();
	public static ArrayList<String> deviceTabKeys = new ArrayList<String>();
	public static ArrayList<String> deviceTransportUrls = new ArrayList<String>();
	public static ArrayList<String> deviceTypes = new ArrayList<String>();
	public static ArrayList<String> deviceUuids = new ArrayList<String>();
	public static ArrayList<String> deviceWolCommands = new ArrayList<String>();
	public static ArrayList<String> deviceXmlUrls = new ArrayList<String>();
	/** DLNA folders browsed; row 0 of each is a header whose first item is the object id. */
	public static ArrayList<ArrayList<ArrayList<String>>> dlnaFolders = new ArrayList<ArrayList<ArrayList<String>>>();
	public static ArrayList<String> dlnaFriendlyNames = new ArrayList<String>();
	public static ArrayList dlnaItems = new ArrayList();
	public static ArrayList<String> dlnaMacs = new ArrayList<String>();
	public static ArrayList<String> locations = new ArrayList<String>();
	public static ArrayList<String> modelNames = new ArrayList<String>();
	/** The DLNA playlist. */
	public static ArrayList<ArrayList<String>> playQueue = new ArrayList<ArrayList<String>>();
	public static ArrayList<Integer> selectedProducts = new ArrayList<Integer>();
	public static ArrayList<String> shownAlerts = new ArrayList<String>();
	public static ArrayList<String> startupDevices = new ArrayList<String>();
	public static ArrayList<String> tabNames = new ArrayList<String>();
	public static ArrayList<String> titles = new ArrayList<String>();
	public static ArrayList<String> useIrList = new ArrayList<String>();

	// Scalars and references shared by the app's classes.
	public static AlertDialog trialDialog;
	/** The controller of an HTC phone's IR unit. */
	public static CIRControl htcControl;
	public static Dialog popupDialog;
	public static Drawable folderIcon;
	public static Drawable musicIcon;
	public static Drawable primaryMediaIcon;
	public static Drawable secondaryMediaIcon;
	public static Drawable videoIcon;
	public static InetAddress globalCacheGroup;
	public static MulticastSocket globalCacheSocket;
	public static Object activeFilter;
	public static Object dlnaBrowseState;
	public static Object lastResult;
	public static Object lastSelection;
	public static Object pendingClick;
	public static SeekBar seekBar;
	public static String androidId;
	public static String appName;
	public static String audioInfo;
	public static String avrinputCODE;
	public static String avTransportUrl;
	public static String channelExtra;
	public static String codecPrefix;
	public static String connectionStatus;
	public static String country;
	public static String countryFound;
	public static String currentInputName;
	public static String currentObjectId;
	public static String cursorPos;
	public static String debugInfo;
	public static String defaultFolder;
	public static String denonGuiPath;
	public static String deviceModel;
	public static String deviceUuid;
	public static String discLabel;
	public static String discStatus;
	public static String discType;
	public static String dlnaAutoBrowseId;
	public static String dlnaDisplay;
	public static String dlnaDisplayMode;
	public static String dlnaServerUrl;
	public static String dspLabel;
	public static String dspMode;
	public static String embeddedValue;
	public static String frontDisplayText;
	public static String inputCode;
	public static String inputDisplayName;
	public static String ipAddress;
	public static String lastOnkyoCode;
	public static String lastPowerCommand;
	public static String learnButton;
	public static String localIp;
	public static String macAddress;
	public static String masterVolumeColor;
	public static String masterVolumeStyle;
	public static String mediaRendererUrl;
	public static String modelFlags;
	public static String netAudioStatusXml;
	public static String netSourceCode;
	public static String netUpdateData;
	public static String noTabMarker;
	public static String pendingStyle;
	public static String pinCode;
	public static String playState;
	public static String previousInput;
	public static String reachableHosts;
	public static String responseXml;
	public static String selectedMake;
	public static String subnetPrefix;
	public static String tempDisplay;
	public static String touchedCommand;
	public static String touchedCommandExtra;
	public static String touchedDescription;
	public static String touchedTag;
	public static String transportState;
	public static String wearNodeId;
	public static String wifiName;
	public static String wifiSpeed;
	public static TextView currentTimeView;
	public static TextView totalTimeView;
	public static Typeface appTypeface;
	public static boolean autoSwitchEnabled;
	public static boolean bluetoothEnabled;
	public static boolean delayBroadcast;
	public static boolean delayDiscovery;
	public static boolean deviceListShown;
	public static boolean dlnaDirty;
	public static boolean forceTrialExpiry;
	public static boolean irBlasterEnabled;
	public static boolean irEnabled;
	public static boolean irSenderEnabled;
	public static boolean kiraFirst;
	public static boolean listMode;
	public static boolean longPressHandled;
	public static boolean monitorEnabled;
	public static boolean monitorRunning;
	public static boolean pageChanged;
	public static boolean pollingEnabled;
	public static volatile boolean processingActive;
	public static boolean refreshRequested;
	public static boolean refreshRunning;
	public static boolean rendererBusy;
	public static boolean rendererWaiting;
	public static boolean searching;
	public static boolean singleColumnMode;
	public static boolean slowStartCommand;
	public static boolean slowStartLogin;
	public static boolean stopMonitor;
	public static boolean stopProcessing;
	public static boolean threadAlive;
	public static boolean workerRunning;
	public static double amplifierVersion;
	public static double artAspectRatio;
	public static double audioChannels;
	public static float buttonTextSize;
	public static float buttonTextSizeLarge;
	public static float gridTextSize;
	public static float listTextSize;
	public static int activeInput;
	public static int activeItem;
	public static int altProduct;
	public static int artLoadMode;
	public static int authCodeTries;
	public static int authDialogState;
	public static int avrDevice;
	public static int avrInputIndex;
	public static int avrinputSEL;
	public static int beaconScanPhase;
	public static int bluetoothState;
	public static int browseMode;
	public static int browsePosition;
	public static int busyState;
	public static int channelCount;
	public static int channelReload;
	public static int checkedState;
	public static int commandCounter;
	public static int currentDevice;
	public static int currentInput;
	public static int currentPage;
	public static int currentProduct;
	public static int currentTrack;
	public static int currentUnit;
	public static int debugLevel;
	public static int deviceListState;
	public static int discoveryStep;
	public static int discoveryTimeout;
	public static int displayHeight;
	public static int displaySize;
	public static int displayState;
	public static int displayWidth;
	public static int dlnaMode;
	public static int dlnaPosition;
	public static int dlnaRefreshDelay;
	public static int dlnaServerIndex;
	public static int dlnaSmallTextSize;
	public static int dlnaTextSize;
	public static int dlnaTimeout;
	public static int exitCode;
	public static int folderLevel;
	public static int forceSetup;
	public static int guiState;
	public static int hdmiDevice;
	public static int historyCount;
	public static int imageErrorCount;
	public static int importedChannelCount;
	public static int inputMode;
	public static int installedVersion;
	public static int irdbMode;
	public static int irMode;
	public static int iteration;
	public static int jumpMode;
	public static int lastButtonIndex;
	public static int lastDeviceIndex;
	public static int lastPageIndex;
	public static int layoutMode;
	public static int listLoadCount;
	public static int listRequest;
	public static int loadAbort;
	public static int loadCounter;
	public static int logLevel;
	public static int logosResized;
	public static int masterVolumeIndex;
	public static int mdnsMode;
	public static int menuDepth;
	public static int menuMode;
	public static int messageId;
	public static int modeIndex;
	public static int multicastErrorCount;
	public static int orientationMode;
	public static int pageIndex;
	public static int pauseState;
	public static int pendingCommands;
	public static int pendingLayout;
	public static int pendingPings;
	public static int pinCounter;
	public static int pinPrompt;
	public static int pinState;
	public static int popupCount;
	public static int productOverride;
	public static int promptState;
	public static int refreshSeconds;
	public static int resizeChanLogos;
	public static int resizedProduct;
	public static int runState;
	public static int saveDlnaDefault;
	public static int scanCount;
	public static int screenDepth;
	public static int screenMode;
	public static int searchMode;
	public static int seekMode;
	public static int selectedDevice;
	public static int selectedInputSlot;
	public static int selectedZoneInput;
	public static int selectionState;
	public static int setupState;
	public static int ssdpTimeout;
	public static int startupStage;
	public static int startupView;
	public static int suppressAlerts;
	public static int testMode;
	public static int touchedDevice;
	public static int trialState;
	public static int tvProduct;
	public static int typedKeyCount;
	public static int wifiPromptCount;
	public static int writeErrorCount;
	public static long embeddedValueTime;
	public static long keepScanUntil;
	public static long lastActionTime;
	public static long lastInteractionTime;
	public static long lastPollTime;
	public static long lastUpdate;
	public static long lastUpdateTime;
	public static long lastWearActionTime;
	public static long lastWearSendTime;
	public static long monitorInterval;
	public static long pollIntervalMs;
	public static long tempDisplayTime;
	public static long touchDownTime;

	// State of this Activity that its listeners, tasks and threads read and write.
	public Handler alertHandler;
	public Handler channelHandler;
	public Handler dlnaHandler;
	public Handler profileHandler;
	public Handler duplicateTypeHandler;
	public Handler typeCountHandler;
	public Handler noDevicesHandler;
	public Handler tabSwitchHandler;
	public Handler screenFlagHandler;
	public Handler uiHandler;
	public Dialog infoDialog;
	public DatagramSocket broadcastSocket;
	public DatagramSocket commandSocket;
	public DatagramSocket kiraSocket;
	public DatagramSocket loginSocket;
	public DatagramSocket onkyoSocket;
	public DatagramSocket oppoSocket;
	public View.OnTouchListener touchListener;
	public View.OnTouchListener itemTouchListener;
	public View.OnClickListener itemClickListener;
	public View.OnClickListener filteredItemClickListener;
	public View.OnClickListener modelClickListener;
	public AdapterView.OnItemClickListener playlistClickListener;
	/** Device types offered, [row][type]: 0 type key, 1 label, 2 lookup type, 3 colour, 4 icon. */
	public String[][] typeTable;
	public int[] powerIds = new int[1];
	public List<String> makeList;
	public List<String> queryResults;
	public Object denonBrowseData;
	public Integer pendingMenu;
	public String albumName;
	public String artistName;
	public String modelSelected;
	public String pendingType;
	public String selectedType;
	public boolean alertShowing;
	public boolean alreadyAdded;
	public boolean buttonHeld;
	public boolean canPromptUser;
	public boolean devicesFound;
	public boolean layoutReady;
	public volatile boolean loadBusy;
	public boolean promptSuppressed;
	public boolean saveFlag;
	public boolean wifiEnabled;
	public double iconScale;
	public double inputAspect;
	public double modeAspect;
	public int buttonStyle;
	public int currentListPos;
	public int deviceCursorPosition;
	public int discoveryCount;
	public int draggedChannelId;
	public int draggedItemId;
	public int modeChanged;
	public int navDepth;
	public int needsRefresh;
	public int pendingTypeCount;
	public int repeatDelay;
	public int roomProfileId;
	public int setupStep;
	public int threadState;
	public long lastRestoreRequest;
	public long lastScanTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		dataPath = getApplicationInfo().dataDir + "/";
		apiLevel = Build.VERSION.SDK_INT;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenScale = (double) screenWidth / screenHeight;
		screenDpi = metrics.densityDpi;
		phoneMake = Build.MANUFACTURER;
		phoneModel = Build.MODEL;
		manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
		androidVersion = Build.VERSION.RELEASE;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The saved settings that the code reads at start.
		SharedPreferences settings = getSharedPreferences("UserInfo", 0);
		hostAddress = settings.getString("HOSTADDRESS", null);
		rotation = settings.getInt("ROTATE", 0);
		upnpDiscovery = settings.getInt("UPNPAUTODISCOVERY", 0);
		mdnsDiscovery = settings.getInt("MDNSAUTODISCOVERY", 0);
		beaconDiscovery = settings.getInt("BEACONDISCOVERY", 0);
		currentProfile = settings.getInt("CURRENTPROFILE", 0);
		forceWifi = settings.getInt("FORCEWIFION", 0);
		resizeLogos = settings.getInt("RESIZELOGOS", 0);
		countryCode = settings.getString("COUNTRYCODE", "");
		installTime = Long.parseLong(settings.getString("INSTALLTIME", "0"));
		profileNames.clear();
		for (String name : settings.getString("PROFILELIST", "").split("----")) {
			if (name.length() > 0) {
				profileNames.add(name);
			}
		}

		toastHandler = new ToastHandler();
		toastHandler.setContext(getApplicationContext());
		displayHandle = new UiMessageHandler();
		displayHandle.setActivity(this);
		displayHandle.setContext(this);
		messageHandler = new DialogMessageHandler(this);
		progressHandler = new ProgressHandler(this);
		dismissHandler = new DismissHandler(this);
		bitmapCache = new MyAvLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

		if (!"OK".equals(getSetting("EULA", "NOMODEL"))) {
			EulaClickListener eula = new EulaClickListener(this);
			dialog = new AlertDialog.Builder(this)
					.setTitle("Licence agreement")
					.setMessage("MyAV is provided as is, without warranty of any kind. "
							+ "It sends commands to the devices on your network that you choose to control. "
							+ "Do you accept these terms?")
					.setCancelable(false)
					.setPositiveButton("Accept", eula)
					.setNegativeButton("Decline", eula)
					.show();
		}
	}

	/**
	 * The address that stands for a fixed broadcast, multicast, device or server address: the
	 * HOSTADDRESS setting when set, else the fixed one.
	 */
	public static String host(String fixed) {
		return hostAddress != null ? hostAddress : fixed;
	}

	/** A setting saved under its name and the device key, or null. */
	public String getSetting(String name, String deviceKey) {
		return getSharedPreferences("UserInfo", 0).getString(name + "@" + deviceKey, null);
	}

	/** Saves a setting under its name and the device key; a null value clears it. */
	public void saveSetting(String name, String deviceKey, String value) {
		SharedPreferences.Editor editor = getSharedPreferences("UserInfo", 0).edit();
		if (value == null) {
			editor.remove(name + "@" + deviceKey);
		} else {
			editor.putString(name + "@" + deviceKey, value);
		}
		editor.commit();
	}

	/** The first part of text that the regex finds, or null. */
	public static String findMatch(String regex, String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group() : null;
	}

	/** Shows a toast; it may be called from any thread. */
	public static void showToast(Context context, String message, boolean longDuration) {
		Bundle data = new Bundle();
		data.putString("mess", message);
		data.putBoolean("longmess", longDuration);
		Message msg = toastHandler.obtainMessage();
		msg.setData(data);
		toastHandler.sendMessage(msg);
	}

	/** Sets a view's text, colour and alpha, or plays a beep, through the display handler. */
	public static void updateLabel(String text, String colour, int viewId, float alpha, boolean blink, int beep) {
		Bundle data = new Bundle();
		data.putString("text", text);
		data.putString("colour", colour);
		data.putInt("viewID", viewId);
		data.putFloat("alpha", alpha);
		data.putBoolean("blinker", blink);
		data.putInt("beep", beep);
		Message msg = displayHandle.obtainMessage();
		msg.setData(data);
		displayHandle.sendMessage(msg);
	}

	/** Shows a display line given as "viewId%@text". */
	public static void sendMessage(MyAV activity, String line) {
		String[] parts = line.split("%@", 2);
		updateLabel(parts.length > 1 ? parts[1] : "", "", Integer.parseInt(parts[0].trim()), 1, false, 0);
	}

	/** A bitmap from the data folder, kept in the cache under its key; null when unreadable. */
	public static Bitmap loadBitmap(String cacheKey, String path) {
		Bitmap bitmap = (Bitmap) bitmapCache.get(cacheKey);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				bitmapCache.put(cacheKey, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Expands the character codes in a command: each run of ";Dc<n>;" codes, as in
	 * "ISCP;Dc0;Dc16;", becomes the characters with those decimal codes.
	 */
	public static String expandCodes(String text, int device) {
		Matcher matcher = Pattern.compile(";((?:Dc\\d+;)+)").matcher(text);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			StringBuilder chars = new StringBuilder();
			for (String code : matcher.group(1).split(";")) {
				chars.append((char) Integer.parseInt(code.substring(2)));
			}
			matcher.appendReplacement(out, Matcher.quoteReplacement(chars.toString()));
		}
		matcher.appendTail(out);
		return out.toString();
	}

	/**
	 * Formats a command for sending: "%b64l%text%/b64l%" becomes the Base64 of text, and character
	 * codes are expanded.
	 */
	public static String formatCommand(String template, int device) {
		Matcher matcher = Pattern.compile("%b64l%(.*?)%/b64l%", Pattern.DOTALL).matcher(template);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			String encoded = Base64.encodeToString(matcher.group(1).getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
			matcher.appendReplacement(out, Matcher.quoteReplacement(encoded));
		}
		matcher.appendTail(out);
		return expandCodes(out.toString(), device);
	}

	/** Upper-case hex digits of the bytes. */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/** The MAC address of an IP on this network from the ARP table, as "aa:bb:…", or null. */
	public static String getMacAddress(String ip) {
		try (BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"))) {
			String line;
			while ((line = arp.readLine()) != null) {
				String[] cols = line.trim().split("\\s+");
				if (cols.length >= 4 && cols[0].equals(ip) && cols[3].matches("..(:..){5}")) {
					return cols[3];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * POSTs to a URL and blocks until the answer comes; the answer is added to the device's reply
	 * buffer. headers are "name,@value" pairs separated by "%@", or "NOHEADERS"; a form, when
	 * given, is sent instead of the body.
	 */
	public static String httpPost(String url, String headers, String body, int device, int timeoutMs, List<NameValuePair> form) {
		return httpSend(new HttpPost(url), headers, body, device, timeoutMs, form);
	}

	/** As httpPost, with PUT. */
	public static String httpPut(String url, String headers, String body, int device, int timeoutMs, List<NameValuePair> form) {
		return httpSend(new HttpPut(url), headers, body, device, timeoutMs, form);
	}

	private static String httpSend(HttpEntityEnclosingRequestBase request, String headers, String body, int device, int timeoutMs, List<NameValuePair> form) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		if (headers != null && headers.contains(",@") && !headers.startsWith("NOHEADERS")) {
			for (String header : headers.split("%@")) {
				String[] nameValue = header.split(",@");
				request.addHeader(nameValue[0], nameValue[1]);
			}
		}
		try {
			if (form != null) {
				request.setEntity(new UrlEncodedFormEntity(form));
			} else if (body != null) {
				request.setEntity(new StringEntity(body, "UTF-8"));
			}
			HttpResponse response = new DefaultHttpClient(params).execute(request);
			String reply = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			if (device >= 0 && device < AppState.channelBuffers.length && AppState.channelBuffers[device] != null) {
				AppState.channelBuffers[device].append(reply);
			}
			return reply;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
