package com.ixveren.myav;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.Base64;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.ConsumerIrManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.htc.circontrol.CIRControl;
import com.ixveren.myav.controls.PagerArrowListener;
import com.ixveren.myav.controls.PagerPageListener;
import com.ixveren.myav.dialogs.PairingDialog;
import com.ixveren.myav.ir.IrSender;
import com.ixveren.myav.mdns.MdnsScanner;
import com.ixveren.myav.shared.SharedFlags;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
	public Handler resetHandler;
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
	/**
	 * The saved room profile of each discovery key (deviceUuids) that has one, as "2TV" (profile 2,
	 * type TV), kept in products_found; a row listed again gets it back.
	 */
	public static Map<String, String> roomProfiles = Collections.synchronizedMap(new HashMap<String, String>());

	// Tables. ResetHandler replaces some of them; code holding the old array keeps the old data.
	/** The button table, [device][field][slot]: 0 command code, 1 reply or cookie pattern, 2 button name or tag (null ends the list), 4 delay or timeout in ms, 5 repeat interval in ms, 6 special flag, 8 display name or message, 9 last value sent, 10 HTTP body or ">udpPort", 11 stepped level. */
	public static String[][][] buttons = new String[20][20][400];
	public static String[] cachedValues = new String[20];
	/** The channels, [row][column]: 0 number, 1 name, 2 display order, 3 genre, 4 logo, 5 type, 6 language, 7 visibility (1 shown, 2 hidden), 8 database _id, 9 "1" has a logo, 10 the column that holds the number (queryDb). */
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
	/** The input list (column 9) the input table was filled from. */
	private static String inputList;
	public static String[][] layoutIds = new String[1][1];
	public static String[] lineBuffer = new String[10];
	/** The sound modes, [mode][column]: 0 marks a row, 1 mode code, 2 alias text, 4 button view id. */
	public static String[][] modeTable;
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
	/** The connect running or run last, by device (MyAV.connect). */
	static final ConnectThread[] connectThreads = new ConnectThread[20];
	public static String[] statusLines = new String[3];
	public static String[] statusTexts = new String[2];
	public static String[] typedKeys = new String[999];
	/** [0] volume shown, [2] the offset added to a volume without a decimal point. */
	public static String[] volumeState = { null, null, "0" };
	/** The zone buttons, [zone][column]: 0 code or tag, 3 label, 4 button view id. */
	public static String[][] zoneInputs = new String[10][5];
	/** Seconds a search lasts when its discovery setting is not set. */
	static final int SEARCH_SECONDS = 32;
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
	/**
	 * The key of the discovery lists: a row added here gets a slot in each list beside it
	 * (rowLists), which the finders then write with set, and its saved room profile.
	 */
	public static ArrayList<String> deviceUuids = new ArrayList<String>() {
		@Override
		public synchronized boolean add(String key) {
			super.add(key);
			for (List<?> list : rowLists()) {
				while (list.size() < size()) {
					list.add(null);
				}
			}
			deviceProfiles.set(size() - 1, roomProfiles.get(key));
			return true;
		}
	};
	public static ArrayList<String> deviceWolCommands = new ArrayList<String>();
	public static ArrayList<String> deviceXmlUrls = new ArrayList<String>();
	/** DLNA folders browsed; row 0 of each is a header whose first item is the object id. */
	public static ArrayList<ArrayList<ArrayList<String>>> dlnaFolders = new ArrayList<ArrayList<ArrayList<String>>>();
	public static ArrayList dlnaItems = new ArrayList();
	/** The DLNA playlist. */
	public static ArrayList<ArrayList<String>> playQueue = new ArrayList<ArrayList<String>>();
	public static ArrayList<Integer> selectedProducts = new ArrayList<Integer>();
	public static ArrayList<String> shownAlerts = new ArrayList<String>();
	public static ArrayList<String> startupDevices = new ArrayList<String>();
	public static ArrayList<String> tabNames = new ArrayList<String>();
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
	public static String activeFilter;
	public static Object dlnaBrowseState;
	public static Object lastResult;
	public static Object lastSelection;
	public static Object pendingClick;
	public static SeekBar seekBar;
	public static String androidId;
	public static String appName;
	public static String audioInfo = "";
	public static String avrinputCODE;
	public static String avTransportUrl;
	public static String channelExtra;
	public static String codecPrefix;
	public static String connectionStatus;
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
	public static String modelFlags;
	public static String netAudioStatusXml;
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
	public static boolean playbackMonitorRunning;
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
	public static int activeInput = 999;
	public static int activeItem;
	public static int altProduct = 999;
	public static int artLoadMode;
	public static int authCodeTries;
	public static int authDialogState;
	public static int avrDevice = 999;
	public static int avrInputIndex;
	public static int avrinputSEL = 99;
	public static int beaconScanPhase;
	public static int bluetoothState;
	public static int browseMode;
	public static int browsePosition;
	public static int busyState;
	public static int channelCount;
	public static int channelReload;
	public static int checkedState;
	public static int commandCounter;
	public static int currentDevice = 999;
	public static int currentInput;
	public static int currentPage;
	public static int currentTrack;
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
	public static int hdmiDevice = 999;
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
	// The row of the product that controls the master volume; 999 while none is.
	public static int masterVolumeIndex = 999;
	public static int mdnsMode;
	public static int menuDepth;
	public static int menuMode;
	public static int messageId;
	public static int modeIndex = 99;
	public static int multicastErrorCount;
	public static int orientationMode;
	public static int pageIndex;
	public static int pauseState;
	public static int pendingCommands;
	public static int pendingLayout = 999;
	public static int pendingPings;
	public static int pinCounter;
	public static int pinPrompt;
	public static int pinState;
	/** The thread that pairs with a Sony TV, while it runs. */
	static Thread pairingThread;
	public static int popupCount;
	public static int productOverride;
	public static int promptState;
	public static int refreshSeconds;
	public static int resizedProduct;
	public static int runState;
	public static int saveDlnaDefault;
	public static int scanCount;
	public static int screenDepth;
	public static int screenMode;
	public static int searchMode;
	public static int seekMode;
	public static int selectedDevice = 999;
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
	public static int tvProduct = 999;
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
	/** The activity running, which sends the watch its messages (WearMessageSender). */
	static MyAV running;
	public static long monitorInterval;
	public static long pollIntervalMs = 500;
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
	public Handler seekHandler;
	public Handler scrollHandler;
	public Handler artHandler;
	public Dialog infoDialog;
	public DatagramSocket broadcastSocket;
	public DatagramSocket commandSocket;
	public DatagramSocket kiraSocket;
	public DatagramSocket loginSocket;
	public DatagramSocket onkyoSocket;
	public DatagramSocket oppoSocket;
	public View.OnTouchListener touchListener;
	public View.OnClickListener buttonClickListener;
	public View.OnClickListener settingsClickListener;
	public View.OnClickListener keypadClickListener;
	public View.OnTouchListener holdTouchListener;
	public View.OnTouchListener repeatTouchListener;
	public View.OnTouchListener itemTouchListener;
	/** The touch listener of a DLNA browser's folders and tracks. */
	public View.OnTouchListener buttonTouchListener;
	public View.OnClickListener itemClickListener;
	public View.OnClickListener filteredItemClickListener = new InputTagClickListener(this);
	public View.OnClickListener modelClickListener;
	public AdapterView.OnItemClickListener playlistClickListener;
	/** Device types offered, [row][type]: 0 type key, 1 label, 2 lookup type, 3 colour, 4 icon. */
	public String[][] typeTable;
	/** The kinds of the add menu's mode shown last, and the kinds of a combined tile shown last. */
	private String[][] menuTypes;
	private String[][] stageTypes;
	public int[] powerIds = new int[1];
	public List<String> makeList;
	public List<String> queryResults;
	public Object denonBrowseData;
	public Integer pendingMenu;
	public String albumName = "";
	public String artistName = "";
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
	/** Whether a learned code set is kept with the saved devices (MenuOptionClickListener IRLEARNMAKE-). */
	public boolean saveFlag = true;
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
	/** The thread that keeps the status on the screen, started with the screen. */
	private StatusPoller statusPoller;
	private Thread powerCheck;
	/** The SSDP search of the latest device search. */
	private SsdpDiscoverer ssdpSearch;
	/** The thread of the Global Cache listener. */
	private static Thread globalCacheListening;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = this;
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
		// An HTC phone's own IR unit (CIRControl) learns codes, so IR codes reach it (irMode 2).
		if (manufacturer.equals("htc")) {
			htcControl = new CIRControl();
			irMode = 2;
		}
		// A phone with its own IR unit sends IR codes through it (irMode 2: IR can be sent).
		ConsumerIrManager irUnit = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
		if (irUnit != null && irUnit.hasIrEmitter()) {
			irMode = 2;
			irSenderEnabled = true;
		}
		androidVersion = Build.VERSION.RELEASE;
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiEnabled = wifi != null && wifi.isWifiEnabled();
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		bluetoothEnabled = bluetooth != null;
		if (bluetoothEnabled) {
			bluetoothState = bluetooth.getState();
		}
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
		autoSwitchEnabled = beaconDiscovery > 7;
		currentProfile = settings.getInt("CURRENTPROFILE", 0);
		forceWifi = settings.getInt("FORCEWIFION", 0);
		resizeLogos = settings.getInt("RESIZELOGOS", 0);
		installedVersion = settings.getInt("INSTALLEDVERSION", 0);
		countryCode = settings.getString("COUNTRYCODE", "");
		installTime = Long.parseLong(settings.getString("INSTALLTIME", "0"));
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The build's package names its variant: a trial build holds "trial" and can be locked.
		appName = getPackageName();
		trialState = appName.contains("trial") ? 1 : 0;
		trialDialog = new AlertDialog.Builder(this).create();
		profileNames.clear();
		for (String name : settings.getString("PROFILELIST", "").split("----")) {
			if (name.length() > 0) {
				profileNames.add(name);
			}
		}
		// The maker's notices already shown, each shown once.
		shownAlerts.clear();
		shownAlerts.addAll(savedList("SHOWNALERTS"));

		toastHandler = new ToastHandler();
		toastHandler.setContext(getApplicationContext());
		displayHandle = new UiMessageHandler();
		displayHandle.setActivity(this);
		displayHandle.setContext(this);
		messageHandler = new DialogMessageHandler(this);
		channelHandler = messageHandler;
		progressHandler = new ProgressHandler(this);
		dismissHandler = new DismissHandler(this);
		resetHandler = new ResetHandler(this);
		alertHandler = new AlertPopupHandler(this);
		screenFlagHandler = new ScreenFlagHandler(this);
		touchListener = new TouchHighlightListener(this);
		keypadClickListener = new ButtonClickListener(this);
		buttonClickListener = new RemoteButtonClickListener(this);
		settingsClickListener = new MenuOptionClickListener(this);
		profileHandler = new RefreshHandler(this);
		holdTouchListener = new HoldTouchListener(this);
		repeatTouchListener = new RepeatTouchListener(this);
		buttonTouchListener = new ItemTouchListener(this);
		uiHandler = new PlaylistViewUpdater(this);
		// MenuOptionClickListener asks for a media server through the same handler.
		dlnaHandler = uiHandler;
		playlistClickListener = new ChannelItemClickListener(this);
		seekHandler = new SeekHandler(this);
		scrollHandler = new ScrollHandler(this);
		artHandler = new AlbumArtHandler(this);
		tabSwitchHandler = new SetupHandler(this);
		duplicateTypeHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				askWhichDevices(msg.getData().getInt("itt"));
			}
		};
		typeCountHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				moreDevicesFound();
			}
		};
		noDevicesHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				showNoDevices();
			}
		};
		// No question open yet, and none about a device type.
		promptState = 0;
		pendingType = "";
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
		new SetupTask(this).execute();
	}

	/** Back on the screen, the notification remote goes. */
	@Override
	protected void onStart() {
		super.onStart();
		stopService(new Intent(this, NoteListener.class));
	}

	/** Away from the screen, the notification remote stays for the device shown. */
	@Override
	protected void onStop() {
		super.onStop();
		if (currentDevice != 999) {
			Intent remote = new Intent(this, NoteListener.class).putExtra("device", currentDevice);
			if (Build.VERSION.SDK_INT >= 26) {
				startForegroundService(remote);
			} else {
				startService(remote);
			}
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

	/** A list kept in a setting as its items joined by "----"; empty when unset. */
	public List<String> savedList(String name) {
		List<String> items = new ArrayList<String>();
		for (String item : getSharedPreferences("UserInfo", 0).getString(name, "").split("----")) {
			if (item.length() > 0) {
				items.add(item);
			}
		}
		return items;
	}

	/** Keeps a list in a setting, its items joined by "----". */
	public void saveList(String name, List<String> items) {
		getSharedPreferences("UserInfo", 0).edit().putString(name, TextUtils.join("----", items)).commit();
	}

	/**
	 * Keeps the device icons as they are now (ICONS, read by buildMainLayout): "key%@name" for each
	 * icon of the tab strip 50042 in its order, then "!key" for each icon deleted from it.
	 */
	public void saveLayout() {
		LinearLayout icons = (LinearLayout) findViewById(50042);
		List<String> layout = new ArrayList<String>();
		for (int i = 0; i < icons.getChildCount(); i++) {
			for (int row = 0; row < 35 && iconData[1][row] != null; row++) {
				if (iconData[3][row].equals("" + icons.getChildAt(i).getId())) {
					layout.add(iconData[1][row] + "%@" + iconData[0][row]);
				}
			}
		}
		for (int row = 0; row < 35 && iconData[1][row] != null; row++) {
			if (findViewById(Integer.parseInt(iconData[3][row])) == null) {
				layout.add("!" + iconData[1][row]);
			}
		}
		saveList("ICONS", layout);
	}

	/**
	 * Keeps which devices start with the app (STARTUP: their keys, column 31) from the switches
	 * that PowerToggleListener sets in startupDevices: "START" + key for on, the bare key for off.
	 */
	public void updateStartup() {
		List<String> keys = savedList("STARTUP");
		for (String entry : startupDevices) {
			if (entry != null) {
				keys.remove(entry.replaceFirst("^START", ""));
				if (entry.startsWith("START")) {
					keys.add(entry.substring(5));
				}
			}
		}
		saveList("STARTUP", keys);
	}

	/**
	 * The user's channel list: TV, HDR, SAT, CABLE and IPTV hold the channel's number on a device
	 * of that type, the column that channelTable[..][10] names. visible is 1 shown, 2 hidden, 0
	 * deleted; scaled 0 marks a logo still to fetch; userorder stays NULL until channels are moved.
	 */
	static final String CHANNELS_TABLE = "CREATE TABLE channels (_id INTEGER PRIMARY KEY, name TEXT, genre TEXT, logo TEXT, type TEXT, paytv INTEGER, "
			+ "language TEXT, TV TEXT, HDR TEXT, SAT TEXT, CABLE TEXT, IPTV TEXT, visible INTEGER, scaled INTEGER, userorder INTEGER)";

	/**
	 * Builds the user's channel list, table channels of userDb, from the bundled list's channels
	 * for countryCode; the start builds none while the country is unknown (null).
	 */
	public void createUserChannels(File userDb) {
		SQLiteDatabase.deleteDatabase(userDb);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(userDb, null);
		try {
			db.execSQL(CHANNELS_TABLE);
			db.execSQL("ATTACH DATABASE ? AS bundled", new Object[] { dataPath + "databases/myDB" });
			db.execSQL("INSERT INTO channels (_id, name, genre, logo, type, paytv, language, TV, HDR, SAT, CABLE, IPTV, visible, scaled) "
					+ "SELECT _id, name, genre, logo, type, paytv, language, TV, HDR, SAT, CABLE, IPTV, 1, 0 FROM bundled.channellist WHERE country = ?",
					new Object[] { countryCode });
			// The version ChannelDatabaseHelper opens it at.
			db.setVersion(1);
		} finally {
			db.close();
		}
	}

	/**
	 * Starts the service that fetches and scales the channel logos not yet scaled; device is the
	 * row whose address stands in app logo URLs.
	 */
	public void resizeChannelLogos(int device) {
		Intent intent = new Intent(this, ResizeChanService.class);
		intent.putExtra("product", device);
		startService(intent);
	}

	/**
	 * Takes the user's channel list out of the way of a new country's: its database file (and the
	 * files SQLite keeps beside it) goes. True when no list is left there.
	 */
	public boolean moveChannels(File file) {
		return SQLiteDatabase.deleteDatabase(file) || !file.exists();
	}

	/**
	 * Builds the user's channel list again, for countryCode, and shows the device's channels from
	 * it; the logos of the new list are then fetched and scaled.
	 */
	public void reloadChannels(int device) {
		createUserChannels(new File(dataPath + "databases/user_channels"));
		queryDb("user_channels", "channels", deviceSettings[device][2]);
		showChannels(device, 0);
		resizeChannelLogos(device);
	}

	/**
	 * Imports the apps installed on a device as its app tiles (AppChannelImporter), when its model
	 * has an app list (applists in the product database: the list's URL, the handler of its XML
	 * and the URL of an app's logo, "<controlip>" standing for the device's address); their logos
	 * are then fetched and scaled. Called off the UI thread.
	 */
	public void importApps(int device) {
		SQLiteDatabase db = openDatabase("myDB");
		Cursor c = db.rawQuery("SELECT listurl, handler, logourl FROM applists WHERE model=?", new String[] { deviceSettings[device][1] });
		String[] list = c.moveToFirst() ? new String[] { c.getString(0), c.getString(1), c.getString(2) } : null;
		c.close();
		db.close();
		if (list == null) {
			return;
		}
		String xml = new HttpGetTask().performHttpGet(list[0].replace("<controlip>", deviceSettings[device][3]), "", "NOHEADERS", "5000");
		if (xml != null && new AppChannelImporter(this).importChannels("" + device, xml, list[1], list[2]) != null) {
			resizeChannelLogos(device);
		}
	}

	/**
	 * Loads channelTable with the rows of table in the database db that have a number in column
	 * (a device type's channel numbers, or "APPS_<model>", the app ids imported from that model),
	 * deleted rows left out, in the user's order. Without the database or the column the table is
	 * empty.
	 */
	public void queryDb(String db, String table, String column) {
		List<String[]> rows = new ArrayList<String[]>();
		if (new File(dataPath + "databases/" + db).isFile()) {
			SQLiteDatabase data = openDatabase(db);
			try {
				Cursor c = data.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
				boolean hasColumn = c.getColumnIndex(column) >= 0;
				c.close();
				if (hasColumn) {
					String number = "\"" + column.replace("\"", "\"\"") + "\"";
					c = data.rawQuery("SELECT " + number + ", name, genre, logo, type, language, visible, _id FROM " + table
							+ " WHERE " + number + " IS NOT NULL AND visible <> 0 ORDER BY userorder, _id", null);
					while (c.moveToNext()) {
						String[] row = new String[11];
						row[0] = c.getString(0);
						row[1] = c.getString(1);
						row[2] = "" + rows.size();
						row[3] = c.getString(2);
						row[4] = c.getString(3);
						row[5] = c.getString(4);
						row[6] = c.getString(5);
						row[7] = c.getString(6);
						row[8] = c.getString(7);
						row[9] = row[4] != null && new File(dataPath + "channellogos/" + row[4] + ".png").isFile() ? "1" : "0";
						row[10] = column;
						rows.add(row);
					}
					c.close();
				}
			} finally {
				data.close();
			}
		}
		// The count is 0 while the table is swapped, for the readers on other threads.
		channelCount = 0;
		channelTable = rows.toArray(new String[rows.size()][]);
		channelCount = channelTable.length;
	}

	/**
	 * Fills the channel strip on the screen, if one shows (tile row 50099), with the shown rows of
	 * channelTable: visible (1) and, for channels, of the device's genre (column 28), type (29) and
	 * language (43), each as chosen on the device or else as last saved. A tile shows the
	 * logo (channellogos/, when scaled there), the number and the name; its tag is
	 * "name---CHSEND---number---row" (mode 0, channels) or "name---CHSENDAPP---app id---row" (mode
	 * 1, apps), which the remote screen's listener sends to the device, and its content
	 * description the device.
	 */
	public void showChannels(int device, int mode) {
		LinearLayout tiles = (LinearLayout) findViewById(50099);
		if (tiles == null) {
			return;
		}
		tiles.removeAllViews();
		// On the settings screen a tile is dragged to a new place in the strip or onto a target.
		ChannelOrderDragListener order = findViewById(50035) == null ? null : new ChannelOrderDragListener(this);
		tiles.setOnDragListener(order);
		String genre = channelFilter(device, 28, "CHGENRE");
		String type = channelFilter(device, 29, "CHTYPE");
		String language = channelFilter(device, 43, "CHLANGUAGE");
		int side = (int) (screenHeight * 0.06);
		for (int row = 0; row < channelCount; row++) {
			String[] channel = channelTable[row];
			if (!"1".equals(channel[7]) || mode == 0 && !(passes(genre, channel[3]) && passes(type, channel[5]) && passes(language, channel[6]))) {
				continue;
			}
			LinearLayout tile = new LinearLayout(this);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setGravity(Gravity.CENTER_HORIZONTAL);
			tile.setId(51000 + row);
			tile.setTag(channel[1] + "---" + (mode == 1 ? "CHSENDAPP" : "CHSEND") + "---" + channel[0] + "---" + row);
			tile.setContentDescription("" + device);
			tile.setPadding(8, 8, 8, 8);
			tile.setOnTouchListener(touchListener);
			tile.setOnClickListener(buttonClickListener);
			tile.setOnLongClickListener(order);
			ImageView logo = new ImageView(this);
			if ("1".equals(channel[9])) {
				String path = "channellogos/" + channel[4] + ".png";
				logo.setImageBitmap(loadBitmap(path, dataPath + path));
			}
			tile.addView(logo, new LinearLayout.LayoutParams(side * 4 / 3, side));
			TextView text = new TextView(this);
			text.setText(mode == 1 ? channel[1] : channel[0] + " " + channel[1]);
			text.setTextColor(Color.WHITE);
			tile.addView(text);
			tiles.addView(tile);
		}
	}

	/** A channel filter of the device: its column when chosen, else the saved choice, else "ALL". */
	private String channelFilter(int device, int column, String key) {
		String chosen = deviceSettings[device][column];
		return chosen != null ? chosen : getSharedPreferences("UserInfo", 0).getString(key, "ALL");
	}

	/** Whether a value passes a filter; "ALL" passes every value. */
	private static boolean passes(String filter, String value) {
		return filter.equals("ALL") || filter.equals(value);
	}

	/**
	 * The channel strip of a device that takes channel numbers, added to the end of layout: the
	 * list held in channelTable when it is the device's (its apps only where apps may show), else
	 * the device's channels, the column of its type, loaded from user_channels. Where apps may
	 * show (the settings) the strip is edited: a tile held is dragged along it (ProductInfo 50035)
	 * or onto the targets above it, delete 50036, hide 50039 and, for a channel, number 50048
	 * (ChannelDragListener), shown while a tile is held.
	 */
	private void addChannelStrip(LinearLayout layout, int device, boolean apps) {
		String type = deviceSettings[device][2];
		if (!apps && !type.matches("TV|HDR|SAT|CABLE|IPTV")) {
			return;
		}
		HorizontalScrollView scroll = apps ? new ProductInfo(this) : new HorizontalScrollView(this);
		if (apps) {
			scroll.setId(50035);
			LinearLayout targets = new LinearLayout(this);
			String[] names = { "50036", "Delete", "50039", "Hide", "50048", "Number" };
			for (int i = 0; i < names.length; i += 2) {
				LinearLayout target = new LinearLayout(this);
				target.setId(Integer.parseInt(names[i]));
				target.setVisibility(View.INVISIBLE);
				target.setOnDragListener(new ChannelDragListener(this));
				TextView text = new TextView(this);
				text.setText(names[i + 1]);
				text.setPadding(24, 16, 24, 16);
				target.addView(text);
				targets.addView(target);
			}
			layout.addView(targets);
		}
		scroll.setBackgroundColor(Color.BLACK);
		LinearLayout tiles = new LinearLayout(this);
		tiles.setId(50099);
		scroll.addView(tiles);
		layout.addView(scroll);
		String held = channelCount > 0 ? channelTable[0][10] : null;
		boolean showApps = apps && ("APPS_" + deviceSettings[device][1]).equals(held);
		if (!showApps && !type.equals(held)) {
			queryDb("user_channels", "channels", type);
		}
		showChannels(device, showApps ? 1 : 0);
	}

	/**
	 * The country choice of the channel list, in place of the screen shown: a CHANGECOUNTRY-<code>
	 * option for each country the bundled list has, the one in use in brackets.
	 */
	public void changeCountry(int device) {
		LinearLayout list = settingsScreen("Country", device);
		List<String> countries = queryList(new String[] { "myDB" }, "SELECT DISTINCT country FROM channellist ORDER BY country");
		String[] options = new String[countries.size() * 2];
		for (int i = 0; i < countries.size(); i++) {
			options[2 * i] = "CHANGECOUNTRY-" + countries.get(i);
			options[2 * i + 1] = countries.get(i).equals(countryCode) ? "[" + countries.get(i) + "]" : countries.get(i);
		}
		settingsGroup(list, "Channel list country", device, options);
	}

	/**
	 * A channel filter's options on a device's settings: "ALL" and each value of the column in the
	 * user's channel list, tagged command-value, the one chosen in brackets.
	 */
	private void channelChoices(LinearLayout list, String label, int device, String command, int filterColumn, String column) {
		List<String> values = new ArrayList<String>();
		values.add("ALL");
		if (new File(dataPath + "databases/user_channels").isFile()) {
			values.addAll(queryList(new String[] { "user_channels" }, "SELECT DISTINCT " + column + " FROM channels WHERE " + column + " IS NOT NULL ORDER BY " + column));
		}
		String chosen = channelFilter(device, filterColumn, command);
		List<String> options = new ArrayList<String>();
		for (String value : values) {
			// A value is read back from the tag by split("-").
			if (!value.contains("-")) {
				options.add(command + "-" + value);
				options.add(value.equals(chosen) ? "[" + value + "]" : value);
			}
		}
		settingsGroup(list, label, device, options.toArray(new String[options.size()]));
	}

	/**
	 * The device's settings shown again with menu, when they are the screen shown (its bar is
	 * 50051 and names the device), so that they follow the channel list just loaded.
	 */
	public void refreshMenu(int menu) {
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		if (main.getChildCount() > 0 && main.getChildAt(0).getId() == 50051) {
			openMenu(Integer.parseInt("" + main.getChildAt(0).getContentDescription()), menu);
		}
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
			// Read from a stream of its own: decodeFile's close fails on the host's native graphics.
			try (FileInputStream in = new FileInputStream(path)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				return null;
			}
			if (bitmap != null) {
				bitmapCache.put(cacheKey, bitmap);
			}
		}
		return bitmap;
	}

	/** The art image that hex text gives (an Onkyo receiver's NJA packet data), or null. */
	public Bitmap loadBitmap(String hexData) {
		byte[] data = MdnsScanner.hexToBytes(hexData);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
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
		String text = expandCodes(out.toString(), device);
		// A Samsung 2014-16 TV's commands name the session its pairing made (SamsungPairingTask).
		return AppState.lastSessionId == null ? text : text.replace("<sessionid>", AppState.lastSessionId);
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
	 * given, is sent instead of the body. A paired Sony TV's cookie goes with it.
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
		// A device on Sony's API takes a request only with the cookie it set when paired.
		if (device >= 0 && device < deviceSettings.length && deviceSettings[device][38] != null
				&& deviceSettings[device][4] != null && deviceSettings[device][4].startsWith("/sony/")) {
			request.addHeader("Cookie", "auth=" + deviceSettings[device][38]);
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

	/**
	 * Sends a command to a device on a thread of its own (CommandSender), over the transport its
	 * row names. command is the whole command, mostly the device's prefix (column 5) + the
	 * button's code + its suffix (column 6); its ";Dc<n>;" character codes are expanded here, as
	 * an ISCP frame needs them before its length is counted. code is the button's own code and
	 * slot its button (9999 for none). A device index outside the device table or on an empty row
	 * (999 stands for none) takes only IR codes, which need no device row; anything else is not
	 * sent.
	 */
	public static void sendCommand(Context context, String command, int device, String code, int slot, View view) {
		boolean known = device >= 0 && device < deviceSettings.length && deviceSettings[device][2] != null;
		if (command == null || (!known && !command.contains("IR--"))) {
			System.out.println("not sent, no device " + device + ": " + command);
			return;
		}
		// A light's code (hue.HueUpdateTask) is "path%@JSON state", put to its light bridge.
		if (code != null && code.contains("%@{")) {
			com.ixveren.myav.hue.HueUpdateTask.putState(command, device);
			return;
		}
		new CommandSender(expandCodes(command, device), slot, device, code, context, view).start();
	}

	/**
	 * Opens a device's link (ConnectThread: its TCP socket or WebSocket, the login sequence of
	 * column 10, the socket reader) and returns when that is done, whether the link came up or
	 * not. A connect of the device that is already running is waited for instead of started
	 * again. A device without a port (column 4) has no link to open.
	 */
	public static void connect(Context context, int device) {
		if (deviceSettings[device][4] == null || deviceSettings[device][4].length() == 0) {
			return;
		}
		ConnectThread link;
		synchronized (connectThreads) {
			link = connectThreads[device];
			if (link == null || !link.isAlive()) {
				link = new ConnectThread(device, context);
				connectThreads[device] = link;
				link.start();
			}
		}
		try {
			link.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** Starts reading what the device sends on its socket into its reply buffer. */
	public static void startSocketReader(int device) {
		new SocketReaderThread(device).start();
	}

	/**
	 * Sends a Wake-on-LAN packet for the MAC address to the port, to the address or, when it is
	 * null, to the broadcast address (through host).
	 */
	public static void sendWakeOnLan(String mac, int port, String address) {
		if (mac != null) {
			new Thread(new WakeOnLanRunnable(mac, address, port)).start();
		}
	}

	/** Writes the bytes written as hex digits after "Hx" ("Hx0D0A") to the device's socket. */
	public static void sendHex(String hex, int device) throws IOException {
		String digits = hex.replace("Hx", "").replace(" ", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		sockets[device].getOutputStream().write(bytes);
		sockets[device].getOutputStream().flush();
	}

	/**
	 * Sends an IR code "IR--frequency--repeat--pattern", split at "--", its pattern counted in
	 * carrier cycles, through the IR blaster found on the network, else the phone's own IR unit
	 * (IrSender). A code set's test key sends "IR--1--0--" and the set's code
	 * (CodeSetSelectedListener): the code within goes out. A key of no code yet ("IR--1--0--", as
	 * IrCodeRemoveClickListener leaves it), pressed while IR learning is on, learns its code.
	 */
	public static void sendIrCommand(Context context, String[] parts, int device, int slot, int id, View view) {
		if (parts.length > 6 && parts[3].equals("IR")) {
			parts = Arrays.copyOfRange(parts, 3, parts.length);
		}
		if (parts.length > 3) {
			new IrSender().send(context, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), parts[3], device);
		} else if (AppState.debugEnabled && htcControl != null && device < 20 && slot < 400) {
			learnIrCode(device, slot);
		}
	}

	/**
	 * Asks the HTC IR unit, which IR learning started (HtcWakeToggleListener), for the IR it takes
	 * in within 10 s, and keeps it as the code of the device's key, in the learned codes too.
	 */
	private static void learnIrCode(int device, int slot) {
		String[] learned = htcControl.learn(10000);
		if (learned == null) {
			showToast(running, "No code received", false);
			return;
		}
		buttons[device][0][slot] = "IR--" + learned[0] + "--1--" + learned[1];
		SQLiteDatabase db = openDatabase("myuserIRDB");
		db.execSQL("UPDATE buttons SET code=? WHERE command=? AND codeset=? AND make=? AND type=?",
				new Object[] { buttons[device][0][slot], buttons[device][2][slot], deviceSettings[device][11], deviceSettings[device][0], deviceSettings[device][2] });
		db.close();
		showToast(running, "Code learned", false);
	}

	/** Sends an IR code through the IR blaster found on the network, id the request id it answers with. */
	public static void sendIrBlaster(int frequency, int repeat, String pattern, int id) {
		new IrSender().sendToBlaster(frequency, repeat, pattern, id);
	}

	/**
	 * Runs macros on a thread of their own: each step is a button tag, and the button of that tag
	 * is sent on the device, or with device 999 on every device that has one, from slot on (999
	 * from the first), after the button's own delay (field 4, DelayedRequestThread), waiting delay
	 * ms after each step. SharedFlags.busy is set from the call until the run ends, so that a
	 * caller starting several runs can let each end first.
	 */
	public static void runMacros(final MyAV activity, final String[] macros, final int device, final int slot, final int delay, final View view) {
		SharedFlags.busy = true;
		new Thread() {
			public void run() {
				for (String step : macros) {
					for (int dev = 0; dev < 20; dev++) {
						if ((device == 999 || device == dev) && deviceSettings[dev][2] != null) {
							for (int i = slot == 999 ? 0 : slot; i < 400 && buttons[dev][2][i] != null; i++) {
								if (buttons[dev][2][i].equals(step)) {
									new DelayedRequestThread(activity, dev, i).start();
									break;
								}
							}
						}
					}
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				SharedFlags.busy = false;
			}
		}.start();
	}

	/**
	 * A plain button of a device's remote: sends the device's button of that tag. A key of the
	 * number pad (a digit) is also added to the keys typed since the last enter (typedKeys, which
	 * RemoteButtonClickListener clears on CURSORENTER), shown on the display line 50028.
	 */
	public void handleButton(int device, String key, int viewId) {
		for (int slot = 0; slot < 400 && buttons[device][2][slot] != null; slot++) {
			if (buttons[device][2][slot].equals(key)) {
				sendCommand(this, deviceSettings[device][5] + buttons[device][0][slot] + deviceSettings[device][6], device, buttons[device][0][slot], slot, findViewById(viewId));
				if (key.matches("\\d") && typedKeyCount < typedKeys.length) {
					typedKeys[typedKeyCount++] = key;
					StringBuilder typed = new StringBuilder();
					for (int i = 0; i < typedKeyCount; i++) {
						typed.append(typedKeys[i]);
					}
					updateDisplay("50028%@" + typed);
				}
				return;
			}
		}
	}

	/**
	 * A character typed on the soft keyboard (ANDROIDKEYBOARD), which has no field to type into on
	 * the remote screen, is typed on the device shown with its key of that character
	 * (KeySequenceThread); Back in a DLNA browser's folder goes up one, and on an add screen goes
	 * back; other keys, and keys on other screens, go on as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && folderLevel > 0 && findViewById(50106) != null) {
			browseUp();
			return true;
		}
		// Back on an add screen that IrSetupClickListener counted (navDepth) goes back as its "<" does.
		View back = findViewById(R.id.main).findViewWithTag("MENUBACK");
		if (keyCode == KeyEvent.KEYCODE_BACK && navDepth > 0 && back != null) {
			navDepth--;
			back.performClick();
			return true;
		}
		return typeOnDevice(event.getUnicodeChar() == 0 ? null : "" + (char) event.getUnicodeChar()) || super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the DLNA folder above the one shown (parentFolders, which ItemTouchListener keeps as
	 * folders are opened) as a folder tap shows one, scrolled where it was left (scrollPositions).
	 */
	private void browseUp() {
		folderLevel--;
		currentObjectId = parentFolders[folderLevel];
		((GridLayout) findViewById(50100)).removeAllViews();
		if (!showSavedBrowse(999, "[" + currentObjectId + "]")) {
			new DlnaBrowseTask(this).execute(currentObjectId, "0", "10", "" + folderLevel, "0");
		}
		Bundle data = new Bundle();
		data.putInt("svID", 50103);
		data.putBoolean("isvertical", true);
		data.putInt("scrolltoY", scrollPositions[folderLevel]);
		Message msg = scrollHandler.obtainMessage();
		msg.setData(data);
		scrollHandler.sendMessageDelayed(msg, 100);
	}

	/** Text that the soft keyboard sends at once, such as a word, typed on the device as above. */
	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return typeOnDevice(event.getCharacters()) || super.onKeyMultiple(keyCode, count, event);
	}

	private boolean typeOnDevice(String text) {
		if (text == null || currentDevice == 999 || findViewById(50109) == null) {
			return false;
		}
		new KeySequenceThread(this, text, currentDevice).start();
		return true;
	}

	/**
	 * Shows a display line: "viewId%@text" in that view, and a line without a view id in the
	 * display line 50028.
	 */
	public void updateDisplay(String line) {
		sendMessage(this, line.matches("\\s*\\d+%@[\\s\\S]*") ? line : "50028%@" + line);
	}

	/** Sets an image on a button (ImageTileTask: view id, image, height fraction, width, shrink flag, tag). */
	public void setButtonImage(String viewId, String image, String height, String width, String shrink, String tag) {
		new ImageTileTask(this).execute(viewId, image, height, width, shrink, tag);
	}

	/**
	 * Sends a channel tile's number ("…---CHSEND---<number>") to the device: its digit buttons, then
	 * CURSORENTER (NumberEntryThread).
	 */
	public void sendChannel(String tag, int device) {
		new NumberEntryThread(this, tag.split("---")[2], device).start();
	}

	/**
	 * Moves the cursor of a receiver's net audio list count rows, down (dir 0) or up (dir 1): the
	 * device's CURSORDOWN or CURSORUP button is sent count times, each followed by the device's key
	 * pause (column 20, else 100 ms) so that the list read next finds the cursor moved. It blocks,
	 * so it is called off the UI thread; a count below 1 sends nothing.
	 */
	public void moveCursor(int dir, int count, int zone) {
		String key = dir == 0 ? "CURSORDOWN" : "CURSORUP";
		for (int slot = 0; slot < 400 && buttons[zone][2][slot] != null; slot++) {
			if (buttons[zone][2][slot].equals(key)) {
				for (int i = 0; i < count; i++) {
					sendCommand(this, deviceSettings[zone][5] + buttons[zone][0][slot] + deviceSettings[zone][6], zone, buttons[zone][0][slot], slot, null);
					try {
						Thread.sleep(deviceSettings[zone][20] == null ? 100 : Integer.parseInt(deviceSettings[zone][20]));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return;
			}
		}
	}

	/**
	 * Takes a receiver's net audio list up a folder (or out of what plays) with the device's
	 * RETURN button. The poller reads an Onkyo list again when its layer changes; a Denon or
	 * Marantz list, read over HTTP, is read again here.
	 */
	public void listBack(int dev) {
		for (int slot = 0; slot < 400 && buttons[dev][2][slot] != null; slot++) {
			if (buttons[dev][2][slot].equals("RETURN")) {
				sendCommand(this, deviceSettings[dev][5] + buttons[dev][0][slot] + deviceSettings[dev][6], dev, buttons[dev][0][slot], slot, null);
			}
		}
		if (!"ONKYO".equals(deviceSettings[dev][0])) {
			((GridLayout) findViewById(50100)).removeAllViews();
			new ChannelListTask(this).execute("" + dev, deviceSettings[dev][17], "START", channelExtra);
		}
	}

	/**
	 * The screen of a device's list, in place of its remote pages: the device's tab, which leads
	 * back to them, and scroll view 50103 holding grid 50100, which the list tasks fill (setting
	 * its columns as they add). mode 0 is the DLNA browser; mode 1 a receiver's net audio list,
	 * which also shows the title (50104) and album art (50105) of what plays. The DLNA browser
	 * offers to pick another media server (CHANGEDLNASERVER).
	 */
	public void setupLayout(int mode, final int dev) {
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.removeAllViews();
		TextView tab = new TextView(this);
		tab.setText(deviceSettings[dev][0] + " " + deviceSettings[dev][2]);
		tab.setTag("TAB-" + dev);
		tab.setContentDescription("" + dev);
		tab.setPadding(24, 16, 24, 16);
		tab.setTextColor(Color.WHITE);
		tab.setBackgroundColor(Color.rgb(33, 150, 243));
		tab.setOnTouchListener(touchListener);
		tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProduct(dev, 0);
			}
		});
		main.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A dark ground for the list, which the list tasks write in white.
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.BLACK);
		main.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		ScrollView scroll = new ScrollView(this);
		scroll.setId(50103);
		GridLayout grid = new GridLayout(this);
		grid.setId(50100);
		grid.setColumnCount(1);
		grid.setOrientation(GridLayout.VERTICAL);
		scroll.addView(grid);
		list.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (mode == 1) {
			LinearLayout playing = new LinearLayout(this);
			playing.setGravity(Gravity.CENTER_VERTICAL);
			ImageView art = new ImageView(this);
			art.setId(50105);
			int side = (int) (screenHeight * 0.1);
			playing.addView(art, new LinearLayout.LayoutParams(side, side));
			TextView title = new TextView(this);
			title.setId(50104);
			title.setTextColor(Color.WHITE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.023));
			title.setPadding(16, 0, 16, 0);
			playing.addView(title);
			// Back: the device's RETURN key, up a folder of its list.
			TextView back = new TextView(this);
			back.setText("Back");
			back.setTag("RETURN");
			back.setTextColor(Color.WHITE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listBack(dev);
				}
			});
			playing.addView(back);
			list.addView(playing);
		}
		if (mode == 0) {
			playerControls(list);
			list.addView(settingsOption("Change server", "CHANGEDLNASERVER", dev));
		}
	}

	/**
	 * The DLNA browser's player, under its list: the art of the track playing (50105), the
	 * transport buttons (TransportButtonListener), the seek bar with the time played and the
	 * track's duration, and the playlist (50106), where a track picked plays
	 * (playlistClickListener).
	 */
	private void playerControls(LinearLayout list) {
		LinearLayout controls = new LinearLayout(this);
		controls.setGravity(Gravity.CENTER_VERTICAL);
		ImageView art = new ImageView(this);
		art.setId(50105);
		int side = (int) (screenHeight * 0.1);
		controls.addView(art, new LinearLayout.LayoutParams(side, side));
		TransportButtonListener transport = new TransportButtonListener(this);
		String[][] keys = { { "skipback", "|<<" }, { "Play", ">" }, { "Stop", "[]" }, { "skipforward", ">>|" } };
		for (String[] key : keys) {
			Button button = new Button(this);
			button.setTag(key[0]);
			button.setText(key[1]);
			button.setOnClickListener(transport);
			controls.addView(button);
		}
		list.addView(controls);
		LinearLayout seek = new LinearLayout(this);
		currentTimeView = new TextView(this);
		currentTimeView.setTextColor(Color.WHITE);
		seek.addView(currentTimeView);
		seekBar = new SeekBar(this);
		seek.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		totalTimeView = new TextView(this);
		totalTimeView.setTextColor(Color.WHITE);
		seek.addView(totalTimeView);
		list.addView(seek);
		ListView playlist = new ListView(this);
		playlist.setId(50106);
		playlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		playlist.setOnItemClickListener(playlistClickListener);
		list.addView(playlist, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.2)));
	}

	/** Marks the queue's track index as the one playing in the playlist (50106), when shown. */
	public void showQueuePosition(int index) {
		ListView playlist = (ListView) findViewById(50106);
		if (playlist != null && index < playlist.getCount()) {
			playlist.setItemChecked(index, true);
			playlist.setSelection(index);
		}
	}

	/** Shows the art of the track playing (50105); null, when it could not be had, clears it. */
	public void setAlbumArt(Drawable art) {
		ImageView view = (ImageView) findViewById(50105);
		if (view != null) {
			view.setImageDrawable(art);
		}
	}

	/** The playlist and its track playing, brought up to date from any thread. */
	public void refreshDisplay() {
		runOnUiThread(new Runnable() {
			public void run() {
				uiHandler.handleMessage(new Message());
				showQueuePosition(currentTrack);
			}
		});
	}

	/**
	 * The index of the queue's track whose class holds type ("audio"), looking from start on,
	 * forward or back, round the queue's ends; start itself (kept within the queue) when none has.
	 */
	public int findNextTrack(String type, boolean forward, int start) {
		int size = playQueue.size();
		for (int i = 0; i < size; i++) {
			int index = ((forward ? start + i : start - i) % size + size) % size;
			String upnpClass = playQueue.get(index).get(4);
			if (upnpClass != null && upnpClass.contains(type)) {
				return index;
			}
		}
		return size == 0 ? 0 : (start % size + size) % size;
	}

	/** A copy of the browsed row of the DLNA object id of the class given, for the queue; null when not browsed. */
	public ArrayList<String> createPlaylistItem(String id, String upnpClass) {
		for (ArrayList<ArrayList<String>> folder : dlnaFolders) {
			for (ArrayList<String> row : folder.subList(1, folder.size())) {
				if (id.equals(row.get(0)) && upnpClass.equals(row.get(4))) {
					return new ArrayList<String>(row);
				}
			}
		}
		return null;
	}

	/**
	 * Shows the DLNA folder of key ("[id]") from what was browsed before, as DlnaBrowseTask
	 * shows it; false when it was not browsed. mode is the browser's (999).
	 */
	public boolean showSavedBrowse(int mode, String key) {
		for (ArrayList<ArrayList<String>> folder : dlnaFolders) {
			if (folder.get(0).subList(0, 1).toString().equals(key)) {
				for (ArrayList<String> row : folder.subList(1, folder.size())) {
					new ButtonBuilderTask(this).execute(new String[] { "0", row.get(0), row.get(1), row.get(4), row.get(3), "" + (folder.size() - 1) });
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The media servers that discovery found (rows with a ContentDirectory control URL), to pick
	 * the one to browse (PRODUCTPICKED-999-row, which saves it as the default server); a toast
	 * when there is none.
	 */
	public void showDlnaServers() {
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int row = 0; row < deviceUuids.size(); row++) {
			String ip = deviceIps.get(row);
			if (deviceServiceUrls.get(row) != null && ip != null && !ip.startsWith("$")) {
				list.addView(settingsOption(deviceModelNames.get(row) + " (" + ip + ")", "PRODUCTPICKED-999-" + row, currentDevice));
			}
		}
		if (list.getChildCount() == 0) {
			showToast(this, "No media server found", false);
			return;
		}
		saveDlnaDefault = 1;
		dialog = new AlertDialog.Builder(this).setTitle("Media server").setView(list).show();
	}

	/**
	 * The options of a DLNA track held down (tag "id&lt&pt<class>", description its folder): add
	 * it to the playlist, or play it now as a playlist of its own (PlaylistAddClickListener). A
	 * folder held down can be the one the server opens at (DEFDLNAFOLDER-id).
	 */
	public void showItemOptions(String tag, String description) {
		if (!tag.split("&lt&pt")[1].contains("Item")) {
			dialog = new AlertDialog.Builder(this).setView(settingsOption("Open here at start", "DEFDLNAFOLDER-" + tag.split("&lt&pt")[0], currentDevice)).show();
			return;
		}
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		PlaylistAddClickListener add = new PlaylistAddClickListener(this);
		String[][] options = { { "ADDTOPLAYLIST-", "Add to playlist" }, { "ADDTONEWPLAYLIST-", "Play now" } };
		for (String[] option : options) {
			Button button = new Button(this);
			button.setTag(option[0] + tag);
			button.setText(option[1]);
			button.setContentDescription("" + currentDevice);
			button.setOnClickListener(add);
			content.addView(button);
		}
		popupDialog = new Dialog(this);
		popupDialog.setContentView(content);
		popupDialog.show();
	}

	/**
	 * The values of a button that cycles through them ("a%@b%@c"), held down: a list of them,
	 * under the button's name, where the one picked is sent to the device.
	 */
	public void showCommandOptions(String command, final int device, String name) {
		final String[] values = command.split("%@");
		popupDialog = new AlertDialog.Builder(this).setTitle(name).setItems(values, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendCommand(MyAV.this, deviceSettings[device][5] + values[which] + deviceSettings[device][6], device, values[which], 9999, null);
			}
		}).show();
	}


	/**
	 * Asks for a new number for the channel of channelTable row, in a dialog whose OK stores it
	 * (ChannelEditListener) and shows the device's channels again.
	 */
	public static void applyChannelChange(MyAV activity, int row, int device) {
		EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.setText(channelTable[row][0]);
		activity.dialog = new AlertDialog.Builder(activity).setTitle(channelTable[row][1]).setView(input)
				.setPositiveButton("OK", new ChannelEditListener(activity, input, row, device)).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Launches an app tile's app ("…---CHSENDAPP---<app id>", the id AppChannelImporter keeps in
	 * the device's APPS_ column) on the device: the device's CHSENDAPP button holds its launch
	 * command, with "<appauid>" where the app id goes, sent in the device's prefix and suffix. A
	 * device without that button cannot launch apps, and nothing is sent.
	 */
	public void sendChannelApp(String tag, int device) {
		String app = tag.split("---")[2];
		for (int slot = 0; slot < 400 && buttons[device][2][slot] != null; slot++) {
			if (buttons[device][2][slot].equals("CHSENDAPP")) {
				String code = buttons[device][0][slot].replace("<appauid>", app);
				sendCommand(this, deviceSettings[device][5] + code + deviceSettings[device][6], device, code, slot, null);
				return;
			}
		}
		System.out.println("no app launch command on device " + device + ": " + app);
	}

	/**
	 * The options of a button that has a learned IR code, while IR learning is on
	 * (AppState.debugEnabled): a popup with the button's name, which can be changed
	 * (IrLearnNameWatcher), and a button that removes the code (IrCodeRemoveClickListener).
	 * Learning is off while the popup shows; it is on again when the popup goes
	 * (PopupDismissResetListener, IrCodeRemoveClickListener).
	 */
	public void performExtendedAction(String tag, int device, int slot, View view) {
		learnButton = tag;
		AppState.debugEnabled = false;
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.DKGRAY);
		content.setPadding(32, 32, 32, 32);
		TextView title = new TextView(this);
		title.setText(deviceSettings[device][0] + " " + deviceSettings[device][2] + ": " + tag);
		title.setTextColor(Color.WHITE);
		content.addView(title);
		EditText name = new EditText(this);
		name.setText(buttons[device][8][slot] != null ? buttons[device][8][slot] : tag);
		name.setTextColor(Color.WHITE);
		name.addTextChangedListener(new IrLearnNameWatcher(this, device, slot));
		content.addView(name);
		Button remove = new Button(this);
		remove.setText("Remove code");
		remove.setOnClickListener(new IrCodeRemoveClickListener(this, device, slot, view));
		content.addView(remove);
		popup = new PopupWindow(content, (int) (screenWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popup.setOnDismissListener(new PopupDismissResetListener(this));
		popup.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
	}

	/**
	 * After a watch's action on a device (NoteListener), sends the watch the device's status
	 * (WearMessageSender) once it has changed, within 10 s.
	 */
	static void sendWatchStatus(final int dev) {
		final MyAV activity = running;
		final String before = watchStatus(dev);
		if (activity == null) {
			return;
		}
		new Thread() {
			public void run() {
				for (int i = 0; i < 100 && watchStatus(dev).equals(before); i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!watchStatus(dev).equals(before)) {
					new WearMessageSender(activity, watchStatus(dev)).start();
				}
			}
		}.start();
	}

	/** A device's status as the status bar shows it: its power, input and volume. */
	static String watchStatus(int dev) {
		return deviceSettings[dev][0] + " " + deviceSettings[dev][2] + ": " + ("PWON".equals(deviceSettings[dev][19]) ? "On" : "Off") + ", "
				+ (inputDisplayName == null ? "" : inputDisplayName.trim()) + ", " + (volumeState[0] == null ? "" : volumeState[0]);
	}

	/**
	 * Home: the remote screen of the device shown, with its tabs and pages, in place of a settings
	 * screen, menu or browser; the screens above depth (1, the device's own) are left.
	 */
	public void goHome(int depth) {
		screenDepth = depth;
		refreshLayout();
		// The live status, paused on the settings screens (stopFlag 9), goes on.
		AppState.stopFlag = 11;
	}

	/**
	 * The app's settings (SETTINGS-MYAV), in place of the remote screen: the room profiles, rotation,
	 * how long the UPnP and mDNS searches last, the beacon scan, and the way to the device's own
	 * settings. A room profile shows the tabs of its devices only: each can be switched to
	 * (PROFILE-n) and one added (EXTRAROOMPROFILE); the one in use can be renamed (EDITPROFILENAME
	 * reads the field 60001) and marked by the beacon heard nearest (SETBEACON, CLEARBEACONS). It
	 * also adds a device by hand (MANIP, MANIR) or by a search (MANSEARCH), turns IR learning on
	 * and off, and backs up and restores the learned IR codes (IRDBBACKUP, IRDBRESTORE).
	 */
	public void openSettings(int device) {
		LinearLayout list = settingsScreen("Settings", device);
		settingsGroup(list, "Room profiles", device);
		for (int i = 0; i < profileNames.size(); i++) {
			list.addView(settingsOption(profileNames.get(i) + (i == currentProfile ? " (in use)" : ""), "PROFILE-" + i, device));
		}
		list.addView(settingsOption("Add a room", "EXTRAROOMPROFILE", device));
		if (currentProfile < profileNames.size()) {
			LinearLayout rename = new LinearLayout(this);
			EditText name = new EditText(this);
			name.setId(60001);
			name.setText(profileNames.get(currentProfile));
			rename.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			rename.addView(settingsOption("Rename", "EDITPROFILENAME", device));
			list.addView(rename);
		}
		settingsGroup(list, "Beacons of this room", device, "SETBEACON", "Add the nearest", "CLEARBEACONS", "Clear");
		settingsGroup(list, "Rotation", device, "ROTATE-0", "Auto", "ROTATE-1", "Portrait", "ROTATE-2", "Landscape");
		// A search setting is how long a search lasts: 0 SEARCH_SECONDS, 1 without end, 999 no search.
		settingsGroup(list, "UPnP search", device, "UPNPSEARCH-0", SEARCH_SECONDS + " s", "UPNPSEARCH-1", "Always", "UPNPSEARCH-999", "Off");
		settingsGroup(list, "mDNS search", device, "MDNSSEARCH-0", SEARCH_SECONDS + " s", "MDNSSEARCH-1", "Always", "MDNSSEARCH-999", "Off");
		// Above 7 the beacon scan runs, and the tab follows the nearest beacon's room.
		settingsGroup(list, "Bluetooth beacons", device, "BTEBEACONS-8", "On", "BTEBEACONS-0", "Off");
		settingsSwitch(list, "Keep the screen on", "1".equals(getSetting("SCREENON", "SCREENON")), new ScreenOnListener(this));
		settingsSwitch(list, "Force Wi-Fi", forceWifi == 1, new ForceWifiListener(this));
		if (currentDevice != 999 && deviceSettings[device][2] != null) {
			settingsGroup(list, "Device", device, "SETTINGS-ADV", "Device settings");
		}
		settingsGroup(list, "Add device", device, "MANIP", "By IP address", "MANIR", "IR device", "MANSEARCH", "Search");
		// While IR learning is on (AppState.debugEnabled) a learned code's button shows its options.
		CheckBox learn = new CheckBox(this);
		learn.setText("Learn IR codes");
		learn.setTag("IRLEARN");
		learn.setChecked(AppState.debugEnabled);
		learn.setOnCheckedChangeListener(new HtcWakeToggleListener(this));
		list.addView(learn);
		settingsGroup(list, "Learned IR codes", device, "IRDBBACKUP", "Back up", "IRDBRESTORE", "Restore");
	}

	/**
	 * A device's settings (SETTINGS-ADV), in place of the remote screen: a network device's
	 * address set by hand (UPDATEIP reads its four parts from the fields 60001-60004), the channel
	 * list of a device that takes channel numbers (its country, its apps, the type, genre and
	 * language shown, and the list as they leave it), whether a network device shows in the room
	 * profile in use only (SETPROF) or in every one (REMOVEPROF), an AVR's inputs (with a DLNA
	 * input, its controls; with a net list of its own screen, $GUI in column 33, how it shows), a
	 * TV's HDMI input, the colours of its buttons and background, forgetting a saved pairing
	 * (RESETAUTH), and removing the device. menu is kept in pendingMenu, the menu that MENUBACK
	 * opens again; null is the whole of it.
	 */
	public void openMenu(int device, Integer menu) {
		pendingMenu = menu;
		LinearLayout list = settingsScreen(deviceSettings[device][0] + " " + deviceSettings[device][2], device);
		// The bar, which MENUBACK and refreshMenu know the screen by.
		View bar = ((LinearLayout) findViewById(R.id.main)).getChildAt(0);
		bar.setId(50051);
		bar.setContentDescription("" + device);
		String ip = deviceSettings[device][3];
		if (ip == null || !ip.startsWith("IR")) {
			settingsGroup(list, "IP address", device);
			LinearLayout fields = new LinearLayout(this);
			String[] parts = ip == null ? new String[0] : ip.split("\\.");
			for (int i = 0; i < 4; i++) {
				EditText part = new EditText(this);
				part.setId(60001 + i);
				part.setInputType(InputType.TYPE_CLASS_NUMBER);
				part.setText(parts.length == 4 ? parts[i] : "");
				fields.addView(part, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			fields.addView(settingsOption("Set", "UPDATEIP", device));
			list.addView(fields);
			settingsGroup(list, "Room profile", device, "SETPROF", "Only in this room", "REMOVEPROF", "In every room");
		}
		// The device types that have a column of channel numbers in user_channels; another device
		// whose model lists its apps (applists), such as a player, has its apps.
		SQLiteDatabase db = openDatabase("myDB");
		Cursor c = db.rawQuery("SELECT model FROM applists WHERE model=?", new String[] { deviceSettings[device][1] });
		boolean appList = c.moveToFirst();
		c.close();
		db.close();
		if (deviceSettings[device][2].matches("TV|HDR|SAT|CABLE|IPTV")) {
			settingsGroup(list, "Channels", device, "CHANGECOUNTRY", "Country", "APPLIST", "Apps");
			channelChoices(list, "Channel type", device, "CHTYPE", 29, "type");
			channelChoices(list, "Channel genre", device, "CHGENRE", 28, "genre");
			channelChoices(list, "Channel language", device, "CHLANGUAGE", 43, "language");
			addChannelStrip(list, device, true);
		} else if (appList) {
			settingsGroup(list, "Apps", device, "APPLIST", "Apps");
			addChannelStrip(list, device, true);
		}
		if ("AVR".equals(deviceSettings[device][2])) {
			inputSettings(list, device);
			// An AVR with a volume pair ("a,b") switches to its second value (VOLCHANGE-).
			if (deviceSettings[device][14] != null && deviceSettings[device][14].contains(",")) {
				settingsGroup(list, "Volume preset", device, "VOLCHANGE-" + device, deviceSettings[device][14].split(",")[1]);
			}
			// Read by RemoteButtonClickListener when the input is chosen.
			if (Arrays.asList(inputTable[1]).contains("[DLNA]")) {
				settingsGroup(list, "DLNA input", device, "DLNACONTROLS-BASIC", "Basic", "DLNACONTROLS-NET", "Net list", "DLNACONTROLS-BROWSER", "Browser");
			}
			if (deviceSettings[device][33] != null && deviceSettings[device][33].contains("$GUI")) {
				settingsGroup(list, "Net list", device, "DLNADISPLAY-LIST", "List", "DLNADISPLAY-GRID", "Grid");
			}
		}
		if ("TV".equals(deviceSettings[device][2])) {
			hdmiSettings(list, device);
		}
		settingsGroup(list, "Colours", device, "BUTTONCOLOUR", "Buttons", "BACKGROUNDCOLOUR", "Background");
		// The images (btn_vol<n>, btn_volp<n>) of the held volume and channel buttons, tinted with the button colour.
		settingsGroup(list, "Button style", device, "CHANGEBUTTONSTYLE-1", "1", "CHANGEBUTTONSTYLE-2", "2", "CHANGEBUTTONSTYLE-3", "3");
		settingsSwitch(list, "Volume slider", "Y".equals(getSetting("SLIDERDISPLAY", deviceSettings[device][1])), new SliderDisplayListener(this, device));
		// Network standby for a device that has the commands; start with the app for one with a
		// key (its MAC address) in a row of the discovery lists, where startupDevices keeps it.
		for (int slot = 0; slot < 400 && buttons[device][2][slot] != null; slot++) {
			if (buttons[device][2][slot].equals("NETWORKSTANDBYON")) {
				settingsSwitch(list, "Network standby", "1".equals(getSetting("NETWORKSTANDBY", deviceSettings[device][31])), new NetworkStandbyListener(this, device));
				break;
			}
		}
		int row = deviceSettings[device][23] == null ? -1 : deviceUuids.indexOf(deviceSettings[device][23]);
		if (row >= 0 && deviceSettings[device][31] != null) {
			settingsSwitch(list, "Switch on with the app", savedList("STARTUP").contains(deviceSettings[device][31]), new PowerToggleListener(this, row, device));
		}
		if (getSetting("AUTHCOOKIE", deviceSettings[device][31]) != null) {
			settingsGroup(list, "Pairing", device, "RESETAUTH", "Forget");
		}
		settingsGroup(list, "Remove", device, "REMOVEDEV", "Remove this device");
	}
	/** A switch of a settings screen, shown as it is set, with the listener that keeps its changes. */
	private void settingsSwitch(LinearLayout list, String text, boolean on, CompoundButton.OnCheckedChangeListener listener) {
		Switch toggle = new Switch(this);
		toggle.setText(text);
		toggle.setChecked(on);
		toggle.setOnCheckedChangeListener(listener);
		toggle.setPadding(24, 16, 24, 16);
		list.addView(toggle);
	}



	/**
	 * An AVR's inputs in its settings: for each IR device, the input it is on (NOAVR-ASSIGN the
	 * first time, NOAVR-REASSIGN to move it), a new name for the selected input (RENAMEINPUT reads
	 * the field 60042), HDMI-CEC of a BD or TV input switched (ADDCEC-; its code in brackets while
	 * on), and the input list read again from the product databases (RESETINPUTS).
	 */
	private void inputSettings(LinearLayout list, int avr) {
		loadInputs(avr);
		int count = 0;
		while (count < 35 && inputTable[1][count] != null) {
			count++;
		}
		for (int dev = 0; dev < 20 && count > 0; dev++) {
			if (deviceSettings[dev][3] != null && deviceSettings[dev][3].startsWith("IR")) {
				boolean assigned = Arrays.asList(inputTable[6]).contains("" + dev);
				String[] tagsAndTexts = new String[count * 2];
				for (int p = 0; p < count; p++) {
					tagsAndTexts[2 * p] = assigned ? "NOAVR-REASSIGN-" + p + "-" + dev
							: "NOAVR-ASSIGN-" + p + "-" + deviceSettings[dev][1] + "@" + deviceSettings[dev][9].replace("AVHOME!AVHOME;", "");
					tagsAndTexts[2 * p + 1] = inputTable[0][p];
				}
				settingsGroup(list, deviceSettings[dev][0] + " " + deviceSettings[dev][2] + " is on", avr, tagsAndTexts);
			}
		}
		if (selectedInputSlot < count) {
			settingsGroup(list, "Rename " + inputTable[0][selectedInputSlot], avr);
			LinearLayout fields = new LinearLayout(this);
			EditText name = new EditText(this);
			name.setId(60042);
			name.setText(inputTable[0][selectedInputSlot]);
			fields.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			fields.addView(settingsOption("Rename", "RENAMEINPUT", avr));
			list.addView(fields);
		}
		List<String> cec = new ArrayList<String>();
		for (int p = 0; p < count; p++) {
			String code = inputTable[1][p].replaceAll("^\\[(.*)\\]$", "$1");
			if (code.equals("BD") || code.equals("TV")) {
				cec.add("ADDCEC-" + code);
				cec.add(code + (code.equals(inputTable[1][p]) ? ": off" : ": on"));
			}
		}
		if (cec.size() > 0) {
			settingsGroup(list, "HDMI-CEC control", avr, cec.toArray(new String[0]));
		}
		settingsGroup(list, "Input list", avr, "RESETINPUTS", "Read again");
	}

	/**
	 * A TV's HDMI input in its settings: an HDMI- option for each HDMI entry of its code library
	 * (its name, as "HDMI1"), and OFF for none. The TV is the HDMI device whose code is sent.
	 */
	private void hdmiSettings(LinearLayout list, int tv) {
		List<String> hdmi = new ArrayList<String>();
		for (int i = 0; i < 400 && buttons[tv][2][i] != null; i++) {
			if (buttons[tv][2][i].matches("HDMI[^-]*")) {
				hdmi.add("HDMI-" + buttons[tv][2][i]);
				hdmi.add(buttons[tv][8][i] != null ? buttons[tv][8][i] : buttons[tv][2][i]);
			}
		}
		if (hdmi.size() > 0) {
			hdmiDevice = tv;
			hdmi.add("HDMI-OFF");
			hdmi.add("Off");
			settingsGroup(list, "HDMI input", tv, hdmi.toArray(new String[0]));
		}
	}

	/**
	 * Asks whether to switch the HDMI device to the input of its code library entry slot, and on
	 * OK sends it: command is the entry's code in the device's prefix and suffix, as sendCommand
	 * takes it.
	 */
	public static void showHdmiPrompt(final MyAV activity, final String command, final int device, final String code, final int slot, final View view) {
		activity.dialog = new AlertDialog.Builder(activity)
				.setTitle(deviceSettings[device][0] + " " + deviceSettings[device][2])
				.setMessage("Switch to " + (buttons[device][8][slot] != null ? buttons[device][8][slot] : buttons[device][2][slot]) + "?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendCommand(activity, command, device, code, slot, view);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}


	/**
	 * Empties the main layout for a settings screen: Back (AVHOME, which the remote screen's
	 * listener takes home) and the title, then the list that the options go in, which is returned.
	 */
	private LinearLayout settingsScreen(String title, int device) {
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.removeAllViews();
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = settingsOption("<", "AVHOME", device);
		// Its view id follows the device, as on the settings entry (50020).
		back.setId(50019);
		back.setContentDescription(device + "%-%" + 50019);
		back.setOnClickListener(buttonClickListener);
		bar.addView(back);
		TextView heading = new TextView(this);
		heading.setText(title);
		heading.setTextSize(22);
		heading.setPadding(24, 16, 24, 16);
		bar.addView(heading);
		main.addView(bar);
		ScrollView scroll = new ScrollView(this);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		main.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return list;
	}

	/** A group of a settings screen: its label, then its options, given as pairs of tag and text. */
	private void settingsGroup(LinearLayout list, String label, int device, String... tagsAndTexts) {
		TextView heading = new TextView(this);
		heading.setText(label);
		heading.setPadding(24, 24, 24, 8);
		list.addView(heading);
		LinearLayout row = new LinearLayout(this);
		for (int i = 0; i < tagsAndTexts.length; i += 2) {
			row.addView(settingsOption(tagsAndTexts[i + 1], tagsAndTexts[i], device));
		}
		list.addView(row);
	}

	/** An option of a settings screen: its text, tagged with its command, its content description the device. */
	private TextView settingsOption(String text, String tag, int device) {
		TextView option = new TextView(this);
		option.setText(text);
		option.setTag(tag);
		option.setContentDescription("" + device);
		option.setPadding(24, 16, 24, 16);
		option.setTextColor(Color.WHITE);
		option.setBackgroundColor(Color.DKGRAY);
		option.setOnTouchListener(touchListener);
		option.setOnClickListener(settingsClickListener);
		LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		margins.setMargins(8, 8, 8, 8);
		option.setLayoutParams(margins);
		return option;
	}

	/**
	 * The add-device menu, in place of the remote screen. null is its top: add a network device by
	 * its address (MANIP), an IR device by its code set (MANIR), or search the network
	 * (MANSEARCH). A mode (menuMode: 0 network, 1 IR) shows the device kinds of typeTable as
	 * tiles: tag the kind's types, content description "TYPE%%" and the mode (the setup step that
	 * IrSetupClickListener takes from it: 1 lists a make's code sets, 0 its models).
	 */
	public void showMenu(Integer mode) {
		// The options' device is the one shown (row 0 when there is none), for the listeners.
		int device = currentDevice == 999 ? 0 : currentDevice;
		if (mode == null) {
			LinearLayout list = settingsScreen("Add a device", device);
			settingsGroup(list, "Add a device", device, "MANIP", "Network device by address", "MANIR", "IR device", "MANSEARCH", "Search the network");
			return;
		}
		// Back from a combined tile's kinds gives the kinds of the mode again.
		if (typeTable == stageTypes) {
			typeTable = menuTypes;
		}
		menuTypes = typeTable;
		irdbMode = mode;
		// The room's AVR (999 none): with one, other devices are assigned to its inputs.
		roomProfileId = avrDevice;
		itemClickListener = new IrSetupClickListener(this);
		modelClickListener = itemClickListener;
		LinearLayout list = settingsScreen(mode == 1 ? "Add an IR device" : "Add a network device", device);
		showTiles(list, mode);
	}

	/**
	 * The kinds of a combined tile (typeTable, filled by IrSetupClickListener), each a tile of the
	 * same setup step; back (MENUBACK, screen 50058) gives the kinds of the mode again.
	 */
	public void showStage(int step) {
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		LinearLayout screen = setupScreen(50058);
		stageTypes = typeTable;
		main.addView(screen);
		showTiles(screen, step);
	}

	/**
	 * Empties the main layout for a screen of the add-device steps, and returns the screen: its id,
	 * which MENUBACK knows it by, and Back at its top.
	 */
	private LinearLayout setupScreen(int id) {
		((LinearLayout) findViewById(R.id.main)).removeAllViews();
		LinearLayout screen = new LinearLayout(this);
		screen.setId(id);
		screen.setOrientation(LinearLayout.VERTICAL);
		int height = (int) (screenHeight * .08);
		addButton(buttonStyle, screen, height, "back", null, "MENUBACK", "999", Color.WHITE, 0xFFB4ACAC, Color.BLACK, 0xFF, (int) (height * .45), (int) (screenHeight * .005), "", .55);
		return screen;
	}

	/** A tile for each kind of typeTable: its label on its colour, with its icon when the images folder has it. */
	private void showTiles(LinearLayout list, int step) {
		for (int i = 0; i < typeTable[0].length && typeTable[0][i] != null; i++) {
			TextView tile = new TextView(this);
			tile.setText(typeTable[1][i]);
			tile.setTag(typeTable[0][i]);
			tile.setContentDescription("TYPE%%" + step);
			tile.setTextColor(Color.WHITE);
			tile.setBackgroundColor(Color.parseColor(typeTable[3][i]));
			tile.setPadding(24, 24, 24, 24);
			Bitmap icon = loadBitmap(typeTable[4][i], dataPath + "images/" + typeTable[4][i] + ".png");
			if (icon != null) {
				tile.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), icon), null, null);
			}
			tile.setOnTouchListener(touchListener);
			tile.setOnClickListener(itemClickListener);
			LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			margins.setMargins(8, 8, 8, 8);
			list.addView(tile, margins);
		}
	}

	/**
	 * The makes of a tile's types (comma-separated), from the IR databases or the product
	 * database by irdbMode, in list 50053 (MakeListLoader) of screen 50052, whose back (MENUBACK)
	 * gives the tiles again. On a wide screen the models of a make come beside them, in 50055 of
	 * 50054.
	 */
	public void handleAction(String types) {
		activeFilter = null;
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		LinearLayout screen = setupScreen(50052);
		TextView title = new TextView(this);
		title.setText("Select the make");
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		screen.addView(title);
		LinearLayout columns = new LinearLayout(this);
		ScrollView makeScroll = new ScrollView(this);
		LinearLayout makes = new LinearLayout(this);
		makes.setId(50053);
		makes.setOrientation(LinearLayout.VERTICAL);
		makeScroll.addView(makes);
		columns.addView(makeScroll);
		if (screenScale >= 1) {
			LinearLayout models = new LinearLayout(this);
			models.setId(50054);
			models.setOrientation(LinearLayout.VERTICAL);
			ScrollView modelScroll = new ScrollView(this);
			LinearLayout modelList = new LinearLayout(this);
			modelList.setId(50055);
			modelList.setOrientation(LinearLayout.VERTICAL);
			modelScroll.addView(modelList);
			models.addView(modelScroll);
			columns.addView(models);
		}
		screen.addView(columns);
		main.addView(screen);
		new MakeListLoader(this).execute(new String[] { types });
	}

	/**
	 * A network device's model chosen: screen 50056 (back, MENUBACK, gives the top of the add
	 * menu) takes its address in the fields 60001-60004, the first three filled from this
	 * network's; Connect ("CONNECT%%make%%model", tagged with the types chosen) goes to
	 * IrSetupClickListener, and DeviceConnectTask writes its progress in 60009.
	 */
	public void selectModel(String model, String make) {
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		LinearLayout screen = setupScreen(50056);
		TextView title = new TextView(this);
		title.setText(make + " " + model + ": IP address");
		screen.addView(title);
		LinearLayout fields = new LinearLayout(this);
		String[] prefix = subnetPrefix == null ? new String[0] : subnetPrefix.split("\\.");
		for (int i = 0; i < 4; i++) {
			EditText part = new EditText(this);
			part.setId(60001 + i);
			part.setInputType(InputType.TYPE_CLASS_NUMBER);
			part.setText(i < 3 && prefix.length == 3 ? prefix[i] : "");
			fields.addView(part, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		screen.addView(fields);
		TextView connect = new TextView(this);
		connect.setText("Connect");
		connect.setTag(selectedType);
		connect.setContentDescription("CONNECT%%" + make + "%%" + model);
		connect.setPadding(24, 16, 24, 16);
		connect.setTextColor(Color.WHITE);
		connect.setBackgroundColor(Color.DKGRAY);
		connect.setOnTouchListener(touchListener);
		connect.setOnClickListener(modelClickListener);
		screen.addView(connect);
		TextView status = new TextView(this);
		status.setId(60009);
		screen.addView(status);
		main.addView(screen);
	}

	/**
	 * A model's row of the product database: 0 make, 1 model, 2 type, 3 description path (for
	 * SSDP, may start with "#"), 4 the port to probe; null when there is none.
	 */
	public String[] queryCodeRow(String model) {
		SQLiteDatabase db = openDatabase("myDB");
		Cursor c = db.rawQuery("SELECT make, model, type, xmlurl, openport FROM products WHERE model=?", new String[] { model });
		String[] row = null;
		if (c.moveToFirst()) {
			row = new String[5];
			for (int i = 0; i < row.length; i++) {
				row[i] = c.getString(i);
			}
		}
		c.close();
		db.close();
		return row;
	}

	/**
	 * A button of the setup screens for MenuOptionClickListener: action its tag, description its
	 * content description; size its height, width size / scale; its label, or the image icon
	 * from the images folder, else the icon's name; text, fill, border and text-shadow colours,
	 * text size and border width in px. style and extra are the styled buttons' look, which
	 * these plain ones do not take.
	 */
	public void addButton(int style, LinearLayout parent, int size, String icon, String label, String action, String description, int textColour,
			int fillColour, int borderColour, int shadowColour, int textSize, int border, String extra, double scale) {
		TextView button = new TextView(this);
		button.setTag(action);
		button.setContentDescription(description);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(textColour);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setShadowLayer(2, 1, 1, shadowColour);
		GradientDrawable background = new GradientDrawable();
		background.setColor(fillColour);
		background.setStroke(border, borderColour);
		button.setBackground(background);
		Bitmap image = icon == null ? null : loadBitmap(icon, dataPath + "images/" + icon + ".png");
		if (label == null && image != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), image), null, null, null);
		} else {
			button.setText(label != null ? label : icon);
		}
		button.setOnTouchListener(touchListener);
		button.setOnClickListener(settingsClickListener);
		parent.addView(button, new LinearLayout.LayoutParams((int) (size / scale), size));
	}

	/**
	 * Assigns a device to one of the AVR's inputs: a button for each input of inputTable (label
	 * before its name), tagged prefix + its slot + "-" + key, the AVR its content description,
	 * for MenuOptionClickListener (NOAVR-ASSIGN-).
	 */
	public void addInputAssign(String label, int padding, LinearLayout parent, String key, String prefix) {
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, padding, 0, padding);
		for (int i = 0; i < 35 && inputTable[1][i] != null; i++) {
			TextView input = new TextView(this);
			input.setText(label + inputTable[0][i]);
			input.setTag(prefix + i + "-" + key);
			input.setContentDescription("" + avrDevice);
			input.setPadding(24, 16, 24, 16);
			input.setTextColor(Color.WHITE);
			input.setBackgroundColor(Color.DKGRAY);
			input.setOnTouchListener(touchListener);
			input.setOnClickListener(settingsClickListener);
			row.addView(input);
		}
		parent.addView(row);
	}

	/** The first column of every row that the query finds, in each of the databases in turn. */
	public List<String> queryList(String[] dbNames, String sql) {
		List<String> rows = new ArrayList<String>();
		for (String name : dbNames) {
			SQLiteDatabase db = openDatabase(name);
			Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				rows.add(c.getString(0));
			}
			c.close();
			db.close();
		}
		return rows;
	}

	/** The bundled or saved database of that name in the data folder. */
	static SQLiteDatabase openDatabase(String name) {
		return SQLiteDatabase.openDatabase(dataPath + "databases/" + name, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Loads the saved devices from products_found into the device table, with their models'
	 * buttons and volume pairs as VOLCHANGE keeps them, and the saved room profiles.
	 */
	void loadDevices() {
		if (!new File(dataPath + "databases/products_found").isFile()) {
			return;
		}
		SQLiteDatabase db = openDatabase("products_found");
		Cursor c = db.rawQuery("SELECT slot, col, value FROM devices", null);
		while (c.moveToNext()) {
			deviceSettings[c.getInt(0)][c.getInt(1)] = c.getString(2);
		}
		c.close();
		c = db.rawQuery("SELECT uuid, profile FROM profiles", null);
		while (c.moveToNext()) {
			roomProfiles.put(c.getString(0), c.getString(1));
		}
		c.close();
		// Rows listed before the profiles were loaded get theirs now.
		for (int r = 0; r < deviceUuids.size() && r < deviceProfiles.size(); r++) {
			if (deviceProfiles.get(r) == null) {
				deviceProfiles.set(r, roomProfiles.get(deviceUuids.get(r)));
			}
		}
		db.close();
		for (int dev = 0; dev < 20; dev++) {
			if (deviceSettings[dev][2] != null) {
				loadButtons(dev);
				// The volume pair as VOLCHANGE- left it; its first value is the offset chosen last.
				String pair = getSetting("VOLCHANGE", deviceSettings[dev][1]);
				if (pair != null) {
					deviceSettings[dev][14] = pair;
					volumeState[2] = pair.split(",")[0];
				}
				// The button style as CHANGEBUTTONSTYLE- left it.
				String style = getSetting("BUTSTYLE", deviceSettings[dev][1]);
				deviceSettings[dev][37] = style != null ? style : deviceSettings[dev][37];
			}
		}
	}

	/**
	 * Saves every device row of the device table into products_found, and the room profiles of the
	 * discovery rows listed (those not listed now keep theirs).
	 */
	public void saveDevices() {
		for (int r = 0; r < deviceUuids.size() && r < deviceProfiles.size(); r++) {
			String key = deviceUuids.get(r);
			if (key != null && deviceProfiles.get(r) == null) {
				roomProfiles.remove(key);
			} else if (key != null) {
				roomProfiles.put(key, deviceProfiles.get(r));
			}
		}
		SQLiteDatabase db = openDatabase("products_found");
		db.beginTransaction();
		db.delete("profiles", null, null);
		synchronized (roomProfiles) {
			for (Map.Entry<String, String> saved : roomProfiles.entrySet()) {
				ContentValues profile = new ContentValues();
				profile.put("uuid", saved.getKey());
				profile.put("profile", saved.getValue());
				db.insert("profiles", null, profile);
			}
		}
		db.delete("devices", null, null);
		ContentValues row = new ContentValues();
		for (int dev = 0; dev < 20; dev++) {
			for (int col = 0; deviceSettings[dev][2] != null && col < deviceSettings[dev].length; col++) {
				if (deviceSettings[dev][col] != null) {
					row.put("slot", dev);
					row.put("col", col);
					row.put("value", deviceSettings[dev][col]);
					db.insert("devices", null, row);
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Fills a device's columns from its model's row in the product database: 0 make, 1 model,
	 * 2 type, 4 port, 5/6 command prefix/suffix, 7 year, 9 inputs, 10 login sequence, 16 HTTP body
	 * template, 17 group, 25 power-check URL, 14 the volume pair "a,b" (offsets added to the
	 * volume shown) that VOLCHANGE- swaps, as its saved VOLCHANGE setting keeps it when there is one,
	 * 33 features ($GUI: a net list of its own screen) and 37 the button style its BUTSTYLE setting keeps.
	 */
	private void loadModel(int dev, String model) {
		SQLiteDatabase db = openDatabase("myDB");
		Cursor c = db.rawQuery("SELECT make, model, type, port, prefix, suffix, year, inputs, login, body, powercheck, volumes, features FROM products WHERE model=?", new String[] { model });
		if (c.moveToFirst()) {
			int[] cols = { 0, 1, 2, 4, 5, 6, 7, 9, 10, 16, 25, 14, 33 };
			for (int i = 0; i < cols.length; i++) {
				deviceSettings[dev][cols[i]] = c.getString(i);
			}
			if (deviceSettings[dev][9] != null) {
				deviceSettings[dev][9] = "AVHOME!AVHOME;" + deviceSettings[dev][9];
			}
			deviceSettings[dev][17] = deviceSettings[dev][2];
			String pair = getSetting("VOLCHANGE", model);
			deviceSettings[dev][14] = pair != null ? pair : deviceSettings[dev][14];
			deviceSettings[dev][37] = getSetting("BUTSTYLE", model);
		}
		c.close();
		db.close();
	}

	/**
	 * Fills the button table of a device: an IR device's code set from the IR databases, else
	 * its model's commands from the product database. Field 0 code, 2 command, 4 delay, 5 repeat
	 * interval, 8 name, 10 HTTP body (its code then the URL, "<put>" at its end for a PUT).
	 * Column 32 is the code set of its keys (learned sets 900 and up; none for a network device),
	 * which tells a learned code's key.
	 */
	private void loadButtons(int dev) {
		buttons[dev] = new String[20][400];
		deviceSettings[dev][32] = String.valueOf(deviceSettings[dev][3]).startsWith("IR") ? deviceSettings[dev][11] : "";
		int slot = 0;
		String[] databases;
		String sql;
		String[] args;
		if (deviceSettings[dev][3] != null && deviceSettings[dev][3].startsWith("IR")) {
			databases = new String[] { "myIRDB", "myuserIRDB" };
			sql = "SELECT command, code, delay, name, repeat, NULL FROM buttons WHERE make=? AND type=? AND codeset=? ORDER BY _id";
			args = new String[] { deviceSettings[dev][0], deviceSettings[dev][2], deviceSettings[dev][11] };
		} else {
			databases = new String[] { "myDB" };
			sql = "SELECT command, code, delay, name, repeat, body FROM buttons WHERE model=? ORDER BY _id";
			args = new String[] { deviceSettings[dev][1] };
		}
		for (String name : databases) {
			SQLiteDatabase db = openDatabase(name);
			Cursor c = db.rawQuery(sql, args);
			while (c.moveToNext() && slot < 400) {
				buttons[dev][2][slot] = c.getString(0);
				buttons[dev][0][slot] = c.getString(1);
				buttons[dev][4][slot] = c.getString(2);
				buttons[dev][8][slot] = c.getString(3);
				buttons[dev][5][slot] = c.getString(4);
				buttons[dev][10][slot] = c.getString(5);
				// A pairing start's code is "command%@reply regex": the regex finds the key in the
				// device's replies (dialogs.AuthPollThread).
				if ("PAIRINGSTART".equals(buttons[dev][2][slot]) && buttons[dev][0][slot].contains("%@")) {
					buttons[dev][1][slot] = buttons[dev][0][slot].split("%@", 2)[1];
					buttons[dev][0][slot] = buttons[dev][0][slot].split("%@", 2)[0];
				}
				slot++;
			}
			c.close();
			db.close();
		}
		if (databases.length == 1) {
			loadStatus(dev);
		}
	}

	/**
	 * Fills a device's status entries from its model's rows in the statusentries table (fields 0
	 * type, 1 "query%@reply regex", 2 period, 4 "0" polls in every zone, 7 status key, 8 clean-up
	 * jobs, 12 start delay, 14 command index, 15 view id; 3 and 9 are the device, 5 "0" and 10
	 * the key's group, as "AVR" of "AVR?VOL"), and its reply buffer size and delimiter (columns 15
	 * and 11) from statusmodels.
	 */
	void loadStatus(int dev) {
		entries[dev] = new String[200][20];
		SQLiteDatabase db = openDatabase("myDB");
		String[] model = { deviceSettings[dev][1] };
		Cursor c = db.rawQuery("SELECT type, command, period, allzones, statuskey, cleanup, startdelay, cmdindex, viewid FROM statusentries WHERE model=? ORDER BY _id", model);
		for (int y = 0; y < 200 && c.moveToNext(); y++) {
			String[] entry = entries[dev][y];
			entry[0] = c.getString(0);
			entry[1] = c.getString(1);
			entry[2] = c.getString(2);
			entry[3] = "" + dev;
			entry[4] = c.getString(3);
			entry[5] = "0";
			entry[7] = c.getString(4);
			entry[8] = c.getString(5);
			entry[9] = "" + dev;
			entry[10] = entry[7].split("\\?")[0];
			entry[12] = c.getString(6);
			entry[14] = c.isNull(7) ? "9999" : c.getString(7);
			entry[15] = c.getString(8);
			// A code typed for the device when it paired goes where its query asks for it.
			String code = getSetting("AUTHCOOKIE", deviceSettings[dev][31]);
			if (code != null && entry[1] != null) {
				entry[1] = entry[1].replace("<authcookie>", code);
			}
		}
		c.close();
		c = db.rawQuery("SELECT buffersize, delimiter FROM statusmodels WHERE model=?", model);
		if (c.moveToFirst()) {
			deviceSettings[dev][15] = c.getString(0);
			deviceSettings[dev][11] = c.getString(1);
		}
		c.close();
		db.close();
	}

	/**
	 * The latest value of a status entry, whose field 1 is "query%@reply regex" (or the regex
	 * alone): with check 2 the query is sent; the regex picks the value from the device's replies.
	 * type is the entry's type (field 0) and index its command index.
	 */
	public String fetchValue(String cmd, int zone, String type, int check, int index) {
		String[] queryRegex = cmd.split("%@", 2);
		try {
			return readStatusValue(queryRegex[queryRegex.length - 1], zone, queryRegex.length == 2 ? queryRegex[0] : "", check, index);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The first text the regex finds in the device's reply buffer (AppState.channelBuffers), or
	 * null. With check 2 a query ("" for none) is sent first in the device's prefix and suffix, as
	 * slot index (9999 for none); its answer comes into the buffer later.
	 */
	public String readStatusValue(String regex, int zone, String query, int check, int index) throws IOException {
		if (check == 2 && query.length() > 0) {
			sendCommand(this, deviceSettings[zone][5] + query + deviceSettings[zone][6], zone, query, index, null);
		}
		StringBuilder buffer = AppState.channelBuffers[zone];
		return buffer == null ? null : findMatch(regex, buffer.toString());
	}

	/** The first free row of the device table, or 999 when all are used. */
	private static int freeSlot() {
		for (int dev = 0; dev < 20; dev++) {
			if (deviceSettings[dev][2] == null) {
				return dev;
			}
		}
		return 999;
	}

	/**
	 * Adds a network device found by discovery, unless one with the same uuid is there: its model's
	 * columns and buttons, 3 address, 23 uuid, 31 MAC, 35 AVTransport path, 42 discovery row. It
	 * may be called off the UI thread.
	 */
	public void addUpnpDevice(String ip, String model, String type, String contentDirUrl, String uuid, String urlBase, String mac, String avTransportUrl, boolean save, int row) {
		for (int dev = 0; dev < 20; dev++) {
			if (deviceSettings[dev][2] != null && uuid != null && uuid.equals(deviceSettings[dev][23])) {
				return;
			}
		}
		int dev = freeSlot();
		if (dev == 999) {
			return;
		}
		deviceSettings[dev] = new String[60];
		loadModel(dev, model);
		deviceSettings[dev][1] = model;
		deviceSettings[dev][2] = type;
		deviceSettings[dev][3] = ip;
		deviceSettings[dev][23] = uuid;
		deviceSettings[dev][31] = mac;
		deviceSettings[dev][35] = avTransportUrl;
		deviceSettings[dev][42] = "" + row;
		// A light bridge's API is served where its description is (urlBase, the description's URL).
		String apiPort = urlBase == null ? null : findMatch("(?<=\\d):\\d+", urlBase);
		if ("!LIGHTS".equals(type) && apiPort != null) {
			deviceSettings[dev][4] = apiPort;
		}
		if (deviceSettings[dev][17] == null) {
			deviceSettings[dev][17] = type;
		}
		loadButtons(dev);
		if (save) {
			saveDevices();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				refreshLayout();
			}
		});
	}

	/** Adds an IR device found behind a network IR unit, as setEntry does for one added by hand. */
	public void addIrDevice(String make, String type, String model, boolean save, String urlBase, int row, String mac) {
		setEntry(make + "@" + type + "@" + model + "@", false, save);
	}

	/**
	 * Adds (or with remove, removes) the IR device "make@type@codeset@inputs": its columns 0 make,
	 * 1 "make@type@codeset", 2 type, 3 "IR", 9 inputs, 11 code set, and its code set's buttons.
	 * Returns true when the device was already there.
	 */
	public boolean setEntry(String key, boolean remove, boolean save) {
		String[] parts = key.split("@", -1);
		String id = parts[0] + "@" + parts[1] + "@" + parts[2];
		for (int dev = 0; dev < 20; dev++) {
			if (id.equals(deviceSettings[dev][1])) {
				if (remove) {
					deviceSettings[dev] = new String[60];
					buttons[dev] = new String[20][400];
					saveDevices();
				}
				return true;
			}
		}
		if (remove) {
			return false;
		}
		int dev = freeSlot();
		if (dev != 999) {
			deviceSettings[dev] = new String[60];
			deviceSettings[dev][0] = parts[0];
			deviceSettings[dev][1] = id;
			deviceSettings[dev][2] = parts[1];
			deviceSettings[dev][3] = "IR";
			deviceSettings[dev][9] = "AVHOME!AVHOME;" + parts[3];
			deviceSettings[dev][11] = parts[2];
			deviceSettings[dev][17] = parts[1];
			loadButtons(dev);
			if (save) {
				saveDevices();
			}
		}
		return false;
	}

	/** Re-reads the saved devices and their models after the product database was upgraded. */
	public void upgradeDevices() {
		loadDevices();
		for (int dev = 0; dev < 20; dev++) {
			if (deviceSettings[dev][2] != null && (deviceSettings[dev][3] == null || !deviceSettings[dev][3].startsWith("IR"))) {
				String[] saved = deviceSettings[dev].clone();
				loadModel(dev, saved[1]);
				deviceSettings[dev][2] = saved[2];
				deviceSettings[dev][17] = saved[17];
			}
		}
	}

	/** Chooses the device shown at start: the one shown last, else the first, and shows it. */
	public static void setSelectedDevice(MyAV activity, Context context, Boolean wifiTurnedOn) {
		int dev = context.getSharedPreferences("UserInfo", 0).getInt("CURRENTDEVICE", 999);
		if (dev == 999 || deviceSettings[dev][2] == null) {
			dev = freeSlot() == 0 ? 999 : 0;
		}
		// The start turns Wi-Fi on by itself twice a run (SetupTask), then only with Force Wi-Fi.
		if (wifiTurnedOn) {
			showToast(context, "Wi-Fi was turned on", true);
			wifiPromptCount++;
		}
		if (dev != 999) {
			activity.showProduct(dev, 0);
		}
	}

	/** Shows a device's tab and pages. */
	public void showProduct(int dev, int mode) {
		currentDevice = dev;
		getSharedPreferences("UserInfo", 0).edit().putInt("CURRENTDEVICE", dev).commit();
		refreshLayout();
	}

	/**
	 * Whether a device is in the room profile in use: the profile of its discovery row, found by its
	 * key (column 23), or else its saved one, is none or starts with the profile's number, as "2TV"
	 * in profile 2.
	 */
	static boolean inProfile(int dev) {
		String key = deviceSettings[dev][23];
		int row = key == null ? -1 : deviceUuids.indexOf(key);
		String profile = row >= 0 && row < deviceProfiles.size() ? deviceProfiles.get(row) : key == null ? null : roomProfiles.get(key);
		return deviceSettings[dev][2] != null && (profile == null || profile.startsWith("" + currentProfile));
	}

	/**
	 * Shows again the settings screen that holds a group that changed: "PROFILES" the app's
	 * settings, with the room profiles, else ("DEVICE") the device's settings, at the menu shown.
	 */
	public void refreshItem(int device, String group, int unused) {
		if (group.equals("PROFILES")) {
			openSettings(device);
		} else {
			openMenu(device, pendingMenu);
		}
	}

	/**
	 * Puts the beacon heard strongest in the last scan (a "BEACON" row, from index, the first, on,
	 * with its signal in deviceXmlUrls) in the room profile in use, as "2BEACON", which CLEARBEACONS
	 * takes out again, and saves it. index is -1 when no beacon is listed.
	 */
	public void setBeacon(int index) {
		int nearest = -1;
		for (int row = index; row >= 0 && row < deviceTypes.size() && row < deviceXmlUrls.size(); row++) {
			if ("BEACON".equals(deviceTypes.get(row)) && deviceXmlUrls.get(row) != null
					&& (nearest < 0 || Integer.parseInt(deviceXmlUrls.get(row)) > Integer.parseInt(deviceXmlUrls.get(nearest)))) {
				nearest = row;
			}
		}
		if (nearest < 0) {
			showToast(this, "No beacon heard: turn Bluetooth beacons on and try again", true);
			return;
		}
		deviceProfiles.set(nearest, currentProfile + "BEACON");
		saveDevices();
		showToast(this, "Beacon added to this room", true);
	}

	/** Shows a device's page, the remote screen of the device (MenuDragListener's jump). */
	public void showPage(int dev, int mode) {
		showProduct(dev, mode);
	}

	/** Shows an image of the data folder's images folder ("name" for images/name.png) in a layout, padded by pad px. */
	public void setImage(LinearLayout layout, String image, int pad) {
		ImageView view = new ImageView(this);
		view.setImageBitmap(loadBitmap(image, dataPath + "images/" + image + ".png"));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/** Builds the main layout again for the device shown. */
	public void refreshLayout() {
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		View tabStrip = findViewById(50022);
		Bundle data = new Bundle();
		data.putInt("svID", 50022);
		data.putInt("scrolltoX", tabStrip == null ? 0 : tabStrip.getScrollX());
		main.removeAllViews();
		buildMainLayout(main, currentDevice);
		// The new tab strip is scrolled where the old one was (ScrollHandler), once it is laid out.
		Message msg = scrollHandler.obtainMessage();
		msg.setData(data);
		scrollHandler.sendMessageDelayed(msg, 100);
	}

	/** Rebuilds the layout through the ResetHandler, which also closes the connections. */
	public void resetLayout(int device) {
		Bundle data = new Bundle();
		data.putInt("itt", device);
		Message msg = resetHandler.obtainMessage();
		msg.setData(data);
		resetHandler.sendMessage(msg);
	}

	/**
	 * The main layout, with the saved devices loaded when the device table is empty (at start and
	 * after a reset): a tab for each device of the room profile in use, then the shown device's
	 * buttons on pages that swipe, with arrows and a dot for each page, and a device that takes
	 * channel numbers its channels. The page shown last for a device comes back.
	 */
	public void buildMainLayout(LinearLayout main, int device) {
		if (freeSlot() == 0) {
			loadDevices();
		}
		if (device >= 0 && device < 20 && deviceSettings[device][2] != null) {
			currentDevice = device;
		}
		// A device out of the room profile in use gives way to the first one in it.
		if (currentDevice == 999 || !inProfile(currentDevice)) {
			currentDevice = 999;
			for (int dev = 19; dev >= 0; dev--) {
				if (inProfile(dev)) {
					currentDevice = dev;
				}
			}
		}
		HorizontalScrollView tabScroll = new HorizontalScrollView(this);
		tabScroll.setId(50022);
		LinearLayout tabs = new LinearLayout(this);
		tabs.setId(50042);
		tabScroll.addView(tabs);
		// The way into the settings, beside the tabs on every screen: its device is the one shown
		// (row 0 when there is none), as showMenu takes it, and its view id (50020) follows, as a
		// view that is no button row gives it, so that a learned code's action does not take it.
		LinearLayout tabBar = new LinearLayout(this);
		tabBar.addView(tabScroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView settings = settingsOption("Settings", "SETTINGS-MYAV", 0);
		settings.setId(50020);
		settings.setContentDescription((currentDevice == 999 ? 0 : currentDevice) + "%-%" + 50020);
		settings.setBackgroundColor(Color.BLACK);
		settings.setOnClickListener(buttonClickListener);
		tabBar.addView(settings);
		main.addView(tabBar);
		// The tabs are the device icons (iconData: 0 name, 1 tag, the device's key, 2 jump target,
		// 3 view id, 6 page, the device), in the order and with the names that saveLayout kept, as
		// "key%@name", or "!key" for an icon deleted. A long press drags one (ItemDragListener)
		// onto another icon, which moves it there, or onto a panel (MenuDragListener): delete,
		// rename, or jump to its device.
		final ItemDragListener iconDrag = new ItemDragListener(this);
		List<String> savedIcons = savedList("ICONS");
		iconData = new String[7][35];
		tabNames.clear();
		List<Integer> order = new ArrayList<Integer>();
		String[] names = new String[20];
		for (String entry : savedIcons) {
			for (int dev = 0; dev < 20; dev++) {
				if (inProfile(dev) && !order.contains(dev) && entry.startsWith(deviceSettings[dev][1] + "%@")) {
					order.add(dev);
					names[dev] = entry.substring(deviceSettings[dev][1].length() + 2);
					break;
				}
			}
		}
		for (int dev = 0; dev < 20; dev++) {
			tabNames.add(deviceSettings[dev][2] == null ? null : deviceSettings[dev][0] + " " + deviceSettings[dev][2]);
			if (inProfile(dev) && !order.contains(dev) && !savedIcons.contains("!" + deviceSettings[dev][1])) {
				order.add(dev);
			}
		}
		for (int i = 0; i < order.size(); i++) {
			final int tabDevice = order.get(i);
			final RelativeLayout icon = new RelativeLayout(this);
			icon.setId(50300 + tabDevice);
			icon.setTag(deviceSettings[tabDevice][1]);
			icon.setOnLongClickListener(iconDrag);
			icon.setOnDragListener(iconDrag);
			RelativeLayout inside = new RelativeLayout(this);
			icon.addView(inside);
			iconData[0][i] = names[tabDevice] == null ? tabNames.get(tabDevice) : names[tabDevice];
			iconData[1][i] = deviceSettings[tabDevice][1];
			iconData[2][i] = tabNames.get(tabDevice);
			iconData[3][i] = "" + icon.getId();
			iconData[6][i] = "" + tabDevice;
			TextView tab = new TextView(this);
			tab.setText(iconData[0][i].replace(";", "").replace("!", ""));
			tab.setSingleLine(true);
			tab.setTag("TAB-" + tabDevice);
			tab.setContentDescription("" + tabDevice);
			tab.setPadding(24, 16, 24, 16);
			tab.setTextColor(Color.WHITE);
			tab.setBackgroundColor(tabDevice == currentDevice ? Color.rgb(33, 150, 243) : Color.DKGRAY);
			tab.setOnTouchListener(touchListener);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showProduct(tabDevice, 0);
				}
			});
			tab.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return iconDrag.onLongClick(icon);
				}
			});
			inside.addView(tab);
			tabs.addView(icon);
		}
		showShortcuts();
		// The panels an icon is dropped on, shown while one is dragged and taking no room otherwise.
		LinearLayout panels = new LinearLayout(this);
		MenuDragListener panelDrop = new MenuDragListener(this);
		String[][] panelTexts = { { "50040", "Delete" }, { "50041", "Rename" }, { "50043", "" } };
		for (String[] idText : panelTexts) {
			LinearLayout panel = new LinearLayout(this);
			panel.setId(Integer.parseInt(idText[0]));
			panel.setVisibility(View.GONE);
			panel.setBackgroundColor(Color.DKGRAY);
			panel.setOnDragListener(panelDrop);
			for (String text : new String[] { idText[1], "" }) {
				TextView label = new TextView(this);
				label.setText(text);
				label.setTextColor(Color.WHITE);
				label.setPadding(24, 16, 24, 16);
				panel.addView(label);
			}
			LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			margins.setMargins(8, 8, 8, 8);
			panels.addView(panel, margins);
		}
		main.addView(panels);
		if (currentDevice == 999) {
			TextView none = new TextView(this);
			none.setText("Searching for devices…");
			main.addView(none);
			return;
		}
		int dev = currentDevice;
		// The device's button colour (column 48), kept as colour%@model entries joined by "----"
		// (ButtonColourClickListener); the background colour is the device's BACKGROUNDCOLOUR.
		for (String entry : getSharedPreferences("UserInfo", 0).getString("BUTCOL", "").split("----")) {
			if (entry.endsWith("%@" + deviceSettings[dev][1])) {
				deviceSettings[dev][48] = entry.substring(0, entry.indexOf("%@"));
			}
		}
		// In landscape the status, the slider and the lights scroll in a column beside the buttons.
		LinearLayout column = main;
		LinearLayout sides = null;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sides = new LinearLayout(this);
			column = new LinearLayout(this);
			column.setOrientation(LinearLayout.VERTICAL);
			ScrollView columnScroll = new ScrollView(this);
			columnScroll.addView(column);
			sides.addView(columnScroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			main.addView(sides, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		if (entries[dev][0][0] != null || deviceSettings[dev][25] != null) {
			column.addView(statusBar(dev));
		}
		// The volume slider that the device's settings switch on (SLIDERDISPLAY, column 44).
		if ("Y".equals(getSetting("SLIDERDISPLAY", deviceSettings[dev][1]))) {
			column.addView(volumeSlider(dev));
		}
		if ("!LIGHTS".equals(deviceSettings[dev][2])) {
			LinearLayout lights = new LinearLayout(this);
			lights.setId(50500);
			lights.setOrientation(LinearLayout.VERTICAL);
			column.addView(lights);
			showLights(dev);
		}
		ViewPager pager = new ViewPager(this);
		pager.setId(50109);
		pager.setTag("VIEWERA");
		pager.setContentDescription("" + dev);
		String background = getSetting("BACKGROUNDCOLOUR", deviceSettings[dev][1]);
		if (background != null) {
			pager.setBackgroundColor(Color.parseColor(background));
		}
		ViewListAdapter adapter = new ViewListAdapter();
		// The buttons are the device's rows but its zone mappings (ZONE<n>REPLACES..., read by zoneBar
		// and the zone's status) and the rows its network standby switch sends, 12 to a page that
		// scrolls when they do not fit.
		List<Integer> shown = new ArrayList<Integer>();
		for (int slot = 0; slot < 400 && buttons[dev][2][slot] != null; slot++) {
			if (!buttons[dev][2][slot].matches("ZONE\\d+REPLACES.*|NETWORKSTANDBY(ON|OFF)")) {
				shown.add(slot);
			}
		}
		int perPage = 12;
		for (int first = 0; first == 0 || first < shown.size(); first += perPage) {
			TableLayout page = new TableLayout(this);
			page.setStretchAllColumns(true);
			TableRow row = null;
			for (int i = first; i < first + perPage && i < shown.size(); i++) {
				int slot = shown.get(i);
				if ((i - first) % 3 == 0) {
					row = new TableRow(this);
					page.addView(row);
				}
				Button button = new Button(this);
				button.setText(buttons[dev][8][slot] != null ? buttons[dev][8][slot] : buttons[dev][2][slot]);
				button.setTag(buttons[dev][2][slot]);
				button.setContentDescription(dev + "%-%" + slot);
				if (deviceSettings[dev][48] != null) {
					button.getBackground().mutate().setColorFilter(Color.parseColor(deviceSettings[dev][48]), PorterDuff.Mode.MULTIPLY);
				}
				// A button with a repeat interval sends while held; keys of the number pad are
				// typed; every other button sends its command when clicked. On an IR device, whose
				// codes can be learned, a held button shows a learned code's options while learning
				// (RepeatTouchListener). The pressed look finds the button by its id, 70000 + slot.
				button.setId(70000 + slot);
				if (buttons[dev][0][slot] != null && buttons[dev][0][slot].contains("%@")) {
					// A command of values ("a%@b%@c"): a tap sends the value after the one sent last, a
					// long press lists them to pick one (ItemTouchListener, which knows it by "[name]").
					button.setTag("[" + buttons[dev][2][slot] + "]");
					button.setOnTouchListener(buttonTouchListener);
				} else if (buttons[dev][5][slot] != null) {
					button.setOnTouchListener(String.valueOf(deviceSettings[dev][3]).startsWith("IR") ? repeatTouchListener : holdTouchListener);
				} else {
					button.setOnTouchListener(touchListener);
					button.setOnClickListener(buttons[dev][2][slot].matches("\\d") ? keypadClickListener : buttonClickListener);
				}
				row.addView(button);
			}
			ScrollView scroll = new ScrollView(this);
			scroll.addView(page);
			adapter.addView(scroll);
		}
		pager.setAdapter(adapter);
		if (sides != null) {
			sides.addView(pager, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		} else {
			main.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}

		LinearLayout nav = new LinearLayout(this);
		nav.setGravity(Gravity.CENTER);
		LinearLayout back = pageArrow(50113, "GOLEFT-50109", "<", dev);
		LinearLayout dots = new LinearLayout(this);
		dots.setId(50115);
		dots.setGravity(Gravity.CENTER_VERTICAL);
		for (int p = 0; p < adapter.getCount(); p++) {
			LinearLayout dot = new LinearLayout(this);
			dot.setTag("PG");
			dot.setBackgroundColor(Color.GRAY);
			dot.setAlpha(0.5f);
			LinearLayout.LayoutParams size = new LinearLayout.LayoutParams((int) (screenWidth * 0.029), (int) (screenHeight * 0.015));
			size.setMargins(8, 0, 8, 0);
			dots.addView(dot, size);
		}
		nav.addView(back);
		nav.addView(dots);
		nav.addView(pageArrow(50114, "GORIGHT-50109", ">", dev));
		main.addView(nav);
		addChannelStrip(main, dev, false);

		PagerPageListener pages = new PagerPageListener(this, this);
		pager.setOnPageChangeListener(pages);
		int saved = savedPage(dev);
		pages.onPageSelected(saved);
		pager.setCurrentItem(saved, false);
		layoutReady = true;
		if (statusPoller == null || !statusPoller.isAlive()) {
			makeStatusImages();
			pollingEnabled = true;
			threadAlive = true;
			statusPoller = new StatusPoller(this);
			statusPoller.start();
		}
		refreshInputs();
		if (deviceSettings[dev][25] != null) {
			startPowerCheck(dev);
		}
		pairSony(dev);
		pairByPrompt(dev);
	}

	/**
	 * A device's volume slider (50018): it follows the volume shown (50026, less the offset the
	 * poller adds to a whole number, volumeState[2]), and let go it moves the volume there with
	 * the device's own VOLUP or VOLDOWN key, a step a press.
	 */
	private SeekBar volumeSlider(final int dev) {
		final SeekBar slider = new SeekBar(this);
		slider.setId(50018);
		slider.setMax(100);
		TextView volume = (TextView) findViewById(50026);
		if (volume != null) {
			volume.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					String shown = s.toString().trim();
					if (shown.matches("-?\\d+(\\.\\d+)?") && !slider.isPressed()) {
						slider.setProgress((int) Math.round(Double.parseDouble(shown) - (shown.contains(".") ? 0 : Long.parseLong(volumeState[2]))));
					}
				}
			});
		}
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int from;

			public void onStartTrackingTouch(SeekBar bar) {
				from = bar.getProgress();
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
				int steps = bar.getProgress() - from;
				if (steps != 0) {
					runMacros(MyAV.this, Collections.nCopies(Math.abs(steps), steps > 0 ? "VOLUP" : "VOLDOWN").toArray(new String[0]), dev, 999, 100, bar);
				}
			}
		});
		return slider;
	}

	/**
	 * A device on Sony's API (its control path, column 4, under /sony/) takes commands only with
	 * the cookie it set when paired: the one saved (AUTHCOOKIE under column 31) comes back, and
	 * without one the pairing starts (SonyPairingThread; the TV's PIN is asked for by sendKey).
	 */
	private void pairSony(int dev) {
		if (deviceSettings[dev][4] == null || !deviceSettings[dev][4].startsWith("/sony/")) {
			return;
		}
		if (deviceSettings[dev][38] == null) {
			deviceSettings[dev][38] = getSetting("AUTHCOOKIE", deviceSettings[dev][31]);
		}
		if (deviceSettings[dev][38] == null && (pairingThread == null || !pairingThread.isAlive())) {
			pairingThread = new SonyPairingThread(this, dev);
			pairingThread.start();
		}
	}

	/**
	 * A device with a pairing start entry (PAIRINGSTART) is paired by the key its replies give: the
	 * one saved (AUTHCOOKIE under column 31) comes back, and without one the pairing prompt is shown
	 * over the screen (in the popup area 50001, which a rebuilt screen keeps; PairingDialog),
	 * polling until the device gives it.
	 */
	private void pairByPrompt(int dev) {
		if (deviceSettings[dev][38] == null) {
			deviceSettings[dev][38] = getSetting("AUTHCOOKIE", deviceSettings[dev][31]);
		}
		if (deviceSettings[dev][38] == null && Arrays.asList(buttons[dev][2]).contains("PAIRINGSTART") && findViewById(50001) == null) {
			RelativeLayout area = new RelativeLayout(this);
			area.setId(50001);
			((ViewGroup) findViewById(android.R.id.content)).addView(area);
			new PairingDialog(this, this, dev);
		}
	}

	/**
	 * The lights flagged for the shortcut bar (column 15) of the room in use, after the tabs
	 * (50042), each added once the bridge's poll has read it (HueUpdateTask): a tap switches the
	 * light, a hold dims it (HoldRepeatListener).
	 */
	public void showShortcuts() {
		LinearLayout tabs = (LinearLayout) findViewById(50042);
		for (int i = 0; tabs != null && AppState.discoveredList != null && i < AppState.discoveredList.size(); i++) {
			List light = (List) AppState.discoveredList.get(i);
			if ("true".equals(light.get(15)) && lightInProfile(light) && tabs.findViewWithTag("SHORTCUT-" + light.get(0)) == null) {
				RelativeLayout icon = new RelativeLayout(this);
				icon.setTag("SHORTCUT-" + light.get(0));
				TextView shortcut = new TextView(this);
				shortcut.setText((String) light.get(4));
				shortcut.setSingleLine(true);
				shortcut.setTag("D");
				shortcut.setPadding(24, 16, 24, 16);
				shortcut.setTextColor(Color.BLACK);
				shortcut.setBackgroundColor(Color.rgb(244, 183, 96));
				com.ixveren.myav.controls.HoldRepeatListener hold = new com.ixveren.myav.controls.HoldRepeatListener(this, null, 0, null, null, null, null, 9999, i, null, 0,
						light.get(21) == null ? 300 : Integer.parseInt((String) light.get(21)), Collections.singletonList(i));
				shortcut.setOnClickListener(hold);
				shortcut.setOnLongClickListener(hold);
				shortcut.setOnTouchListener(hold);
				icon.addView(shortcut);
				tabs.addView(icon);
			}
		}
	}

	/**
	 * Shows the lights of a light bridge (AppState.discoveredList rows whose column 2 is the
	 * device) in view 50500: an icon for each group (column 14; 0 or 999 is none, a light of its own),
	 * tagged "LIGHTGROUP-n" or "LIGHT-uuid", with the level (view 50600 + 4 * icon) and the lamp
	 * (the next id) of its first light; the lamp is lit and as bright as the level when that light
	 * is on. A tap switches the group, a hold dims it (HoldRepeatListener), the slider buttons step
	 * its level (SliderHoldListener) and a settings button for each light opens its settings. The icons
	 * are updated in place while the groups stay the same, so a held button stays on the screen.
	 */
	public void showLights(int dev) {
		LinearLayout lights = (LinearLayout) findViewById(50500);
		if (lights == null || AppState.discoveredList == null) {
			return;
		}
		List<String> keys = new ArrayList<String>();
		List<List<Integer>> groups = new ArrayList<List<Integer>>();
		for (int i = 0; i < AppState.discoveredList.size(); i++) {
			List light = (List) AppState.discoveredList.get(i);
			if (!("" + dev).equals(light.get(2)) || !lightInProfile(light)) {
				continue;
			}
			String key = light.get(14) == null || ((String) light.get(14)).matches("0|999") ? "LIGHT-" + light.get(0) : "LIGHTGROUP-" + light.get(14);
			if (!keys.contains(key)) {
				keys.add(key);
				groups.add(new ArrayList<Integer>());
			}
			groups.get(keys.indexOf(key)).add(i);
		}
		boolean same = lights.getChildCount() == keys.size();
		for (int g = 0; same && g < keys.size(); g++) {
			same = keys.get(g).equals(lights.getChildAt(g).getTag());
		}
		if (!same) {
			lights.removeAllViews();
		}
		for (int g = 0; g < keys.size(); g++) {
			List<Integer> ids = groups.get(g);
			List first = (List) AppState.discoveredList.get(ids.get(0));
			int levelId = 50600 + 4 * g;
			if (!same) {
				LinearLayout icon = new LinearLayout(this);
				icon.setOrientation(LinearLayout.VERTICAL);
				icon.setTag(keys.get(g));
				LinearLayout lamp = new LinearLayout(this);
				View bulb = new View(this);
				bulb.setId(levelId + 1);
				lamp.addView(bulb, new LinearLayout.LayoutParams((int) (screenWidth * 0.1), (int) (screenWidth * 0.1)));
				TextView level = new TextView(this);
				level.setId(levelId);
				lamp.addView(level);
				icon.addView(lamp);
				LinearLayout controls = new LinearLayout(this);
				int delay = first.get(21) == null ? 300 : Integer.parseInt((String) first.get(21));
				Button power = new Button(this);
				power.setText(keys.get(g).startsWith("LIGHTGROUP-") ? "Group " + first.get(14) : (String) first.get(4));
				power.setTag("D");
				com.ixveren.myav.controls.HoldRepeatListener hold = new com.ixveren.myav.controls.HoldRepeatListener(this, null, g, null, null, null, null, 9999, ids.get(0), null, levelId + 1, delay, ids);
				power.setOnClickListener(hold);
				power.setOnLongClickListener(hold);
				power.setOnTouchListener(hold);
				controls.addView(power);
				com.ixveren.myav.controls.SliderHoldListener slider = new com.ixveren.myav.controls.SliderHoldListener(this, ids, levelId, delay, 9999);
				for (String[] tagText : new String[][] { { "SLIDERDOWN", "-" }, { "SLIDERUP", "+" } }) {
					Button step = new Button(this);
					step.setText(tagText[1]);
					step.setTag(tagText[0]);
					step.setOnTouchListener(slider);
					controls.addView(step);
				}
				for (int light : ids) {
					Button settings = new Button(this);
					settings.setText("Settings " + ((List) AppState.discoveredList.get(light)).get(4));
					settings.setTag("CLICKLIGHTSETTINGS");
					settings.setContentDescription("" + light);
					settings.setOnClickListener(new com.ixveren.myav.controls.ActionClickListener(this, this, null, 0, null, null, 0, light, null, levelId, null));
					controls.addView(settings);
				}
				icon.addView(controls);
				lights.addView(icon);
			}
			boolean on = Boolean.parseBoolean((String) first.get(7));
			int bri = first.get(6) == null ? 0 : Integer.parseInt((String) first.get(6));
			((TextView) lights.findViewById(levelId)).setText(first.get(6) == null ? "" : (String) first.get(6));
			View bulb = lights.findViewById(levelId + 1);
			String image = on ? "lighton" : "lightoff";
			BitmapDrawable lamp = new BitmapDrawable(loadBitmap(image, dataPath + "images/" + image + ".png"));
			// Tinted as a tap tints it (HoldRepeatListener): the light's hue (of column 23's range)
			// at its saturation (of 254), white without a hue or while off.
			int tint = Color.WHITE;
			if (on && first.get(8) != null) {
				float range = first.get(23) == null ? 360 : Integer.parseInt((String) first.get(23));
				float saturation = first.get(9) == null ? 1 : Integer.parseInt((String) first.get(9)) / 254f;
				tint = Color.HSVToColor(new float[] { Integer.parseInt((String) first.get(8)) / range * 360, saturation, 1 });
			}
			lamp.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
			bulb.setBackgroundDrawable(lamp);
			bulb.setAlpha(on ? Math.max(0.3f, bri / 255f) : 1f);
		}
	}

	/**
	 * Whether a light shows in the room profile in use: one set to a room (column 13, set in its
	 * settings) shows only there; one of none (0, 999) in every room.
	 */
	static boolean lightInProfile(List light) {
		return light.get(13) == null || ((String) light.get(13)).matches("0|999") || light.get(13).equals("" + currentProfile);
	}

	/**
	 * Checks the power of the shown device over its HTTP every three seconds while its screen is
	 * polled: PowerStatusTask gets its power-check URL (column 25, with its address for
	 * "<controlip>") and shows a change on the power tile. Column 22 is cleared so that the new
	 * tile shows the first answer.
	 */
	private void startPowerCheck(int dev) {
		deviceSettings[dev][22] = null;
		if (powerCheck != null && powerCheck.isAlive()) {
			return;
		}
		powerCheck = new Thread(new Runnable() {
			public void run() {
				for (int shown = currentDevice; AppState.stopFlag != 1 && pollingEnabled && shown != 999 && deviceSettings[shown][25] != null
						&& deviceSettings[shown][3] != null; shown = currentDevice) {
					new PowerStatusTask(MyAV.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2000", "" + shown,
							deviceSettings[shown][25].replace("<controlip>", deviceSettings[shown][3]));
					for (int wait = 0; wait < 30 && pollingEnabled; wait++) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		});
		powerCheck.start();
	}

	/**
	 * The status strip of a device with status entries, the views StatusPoller writes to: the
	 * power tile (powerIds[0]), the mute icon (controlIds[0] + 2), the codec logo 50029, the lines
	 * 50028 input, 50027 sound mode and 50026 volume, an AVR's zones, and the row 50044 that
	 * refreshInputs fills with a tile for each of the device's inputs (column 9, "label!code;…").
	 * The input table is the shown device's.
	 */
	private LinearLayout statusBar(final int dev) {
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.VERTICAL);
		LinearLayout line = new LinearLayout(this);
		line.setGravity(Gravity.CENTER_VERTICAL);
		// 50035 is the channel strip being edited (ProductInfo).
		powerIds[0] = 50037;
		controlIds[0] = 50036;
		View power = new View(this);
		power.setId(powerIds[0]);
		power.setTag("POWER");
		power.setContentDescription(dev + "%-%0");
		power.setOnClickListener(buttonClickListener);
		line.addView(power, new LinearLayout.LayoutParams(48, 48));
		View mute = new View(this);
		mute.setId(controlIds[0] + 2);
		line.addView(mute, new LinearLayout.LayoutParams(48, 48));
		ImageView codec = new ImageView(this);
		codec.setId(50029);
		line.addView(codec, new LinearLayout.LayoutParams(48, 48));
		for (int id = 50028; id >= 50026; id--) {
			TextView text = new TextView(this);
			text.setId(id);
			text.setPadding(16, 0, 16, 0);
			line.addView(text);
		}
		bar.addView(line);
		loadInputs(dev);
		if ("AVR".equals(deviceSettings[dev][2])) {
			zoneBar(bar, dev);
		}
		LinearLayout tiles = new LinearLayout(this);
		tiles.setId(50044);
		HorizontalScrollView tileScroll = new HorizontalScrollView(this);
		tileScroll.addView(tiles);
		bar.addView(tileScroll);
		modeBar(bar, dev);
		// The new views start empty: the poller draws each value again at its next read, the reply
		// it last handled (entry field 13) forgotten.
		for (String[] entry : entries[dev]) {
			entry[13] = null;
		}
		return bar;
	}

	/**
	 * A row of tiles for the device's sound modes, its buttons whose command is "MODE-<mode>" (the
	 * mode as the device reports it), each sending the button's code, and the mode table
	 * StatusPoller highlights them by: 0 name, 1 reported mode, 2 other reported names, 4 tile id.
	 */
	private void modeBar(LinearLayout bar, int dev) {
		modeTable = new String[10][5];
		modeIndex = 99;
		LinearLayout modes = new LinearLayout(this);
		for (int i = 0, p = 0; i < 400 && p < 10 && buttons[dev][2][i] != null; i++) {
			if (buttons[dev][2][i].startsWith("MODE-")) {
				modeTable[p] = new String[] { buttons[dev][8][i], buttons[dev][2][i].substring(5), "", null, "" + (50300 + p) };
				modeAspect = createInputButton(50300 + p, dev, modes, "btn_input", "TEXT:" + buttons[dev][8][i] + ":#FFFFFF:0.35", buttons[dev][0][i], 0.06, iconScale, 1.6, 0, 4, 0)[1];
				p++;
			}
		}
		if (modes.getChildCount() > 0) {
			HorizontalScrollView modeScroll = new HorizontalScrollView(this);
			modeScroll.addView(modes);
			bar.addView(modeScroll);
		}
	}

	/**
	 * Fills the input table from a device's input list (column 9, "AVHOME!AVHOME;label!code;…"),
	 * unless it holds that list already, so that a renamed input keeps its name: for each input
	 * after AVHOME, rows 0 label, 1 code, 3 tile id (50200 + slot) and 4 code, and for the first
	 * ten the zone inputs (0 code, 3 label). The devices assigned to an AVR's inputs are read again
	 * every time: each device's AVRINPUTASS setting, under the AVR's key, is the code of its input
	 * (rows 2 type, 6 device). An AVR is the one that devices are assigned to.
	 */
	void loadInputs(int dev) {
		if (activeInput != dev || !String.valueOf(deviceSettings[dev][9]).equals(inputList)) {
			inputTable = new String[7][35];
			zoneInputs = new String[10][5];
			activeInput = dev;
			currentInput = 0;
			inputList = String.valueOf(deviceSettings[dev][9]);
			String[] inputs = deviceSettings[dev][9] == null ? new String[0] : deviceSettings[dev][9].split(";");
			for (int i = 1, p = 0; i < inputs.length && p < 35; i++) {
				String[] labelCode = inputs[i].split("!");
				if (labelCode.length == 2) {
					inputTable[0][p] = labelCode[0];
					inputTable[1][p] = labelCode[1];
					inputTable[3][p] = "" + (50200 + p);
					inputTable[4][p] = labelCode[1];
					if (p < 10) {
						zoneInputs[p][0] = labelCode[1];
						zoneInputs[p][3] = labelCode[0];
					}
					p++;
				}
			}
		}
		if (!"AVR".equals(deviceSettings[dev][2])) {
			return;
		}
		avrDevice = dev;
		for (int p = 0; p < 35; p++) {
			inputTable[2][p] = null;
			inputTable[6][p] = null;
		}
		for (int other = 0; other < 20; other++) {
			String code = deviceSettings[other][1] == null ? null : getSetting("AVRINPUTASS-" + deviceSettings[other][1], deviceSettings[dev][1]);
			for (int p = 0; code != null && p < 35 && inputTable[1][p] != null; p++) {
				if (code.equals(inputTable[1][p])) {
					inputTable[2][p] = deviceSettings[other][2];
					inputTable[6][p] = "" + other;
				}
			}
		}
	}

	/**
	 * Draws the input tiles (row 50044) again from the input table: the selected input in the
	 * highlighted image, an input with a device assigned in the assigned image and with the
	 * device's make and type under its name. AVHOME is not an input.
	 */
	public void refreshInputs() {
		LinearLayout tiles = (LinearLayout) findViewById(50044);
		if (tiles == null) {
			return;
		}
		tiles.removeAllViews();
		for (int p = 0; p < 35 && inputTable[1][p] != null; p++) {
			if (!inputTable[1][p].equals("AVHOME")) {
				String label = inputTable[0][p];
				if (inputTable[6][p] != null) {
					label += "\n" + deviceSettings[Integer.parseInt(inputTable[6][p])][0] + " " + inputTable[2][p];
				}
				String image = (p == selectedInputSlot ? "btn_inputs" : "btn_input") + (inputTable[6][p] != null ? "_prod" : "");
				inputAspect = createInputButton(50200 + p, activeInput, tiles, image, "TEXT:" + label + ":#FFFFFF:0.35", inputTable[1][p], 0.08, iconScale, 1.6, 0, 4, 0)[1];
				inputTable[3][p] = "" + (50200 + p);
				final int slot = p;
				findViewById(50200 + p).setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						showInputOptions(slot);
						return true;
					}
				});
			}
		}
	}

	/**
	 * The options of an input tile held down: rename the input of that row of the input table
	 * (RenameClickListener, by the tag "RENAME-<row>").
	 */
	private void showInputOptions(int slot) {
		Button rename = new Button(this);
		rename.setText("Rename");
		rename.setTag("RENAME-" + slot);
		rename.setContentDescription("" + activeInput);
		rename.setOnClickListener(new RenameClickListener(this));
		popupDialog = new Dialog(this);
		popupDialog.setContentView(rename);
		popupDialog.show();
	}

	/**
	 * Makes an input tile at the end of the parent: the image images/<image>.png behind the text of
	 * textSpec ("TEXT:label:#colour:size", the size a fraction of the tile's height), tagged with
	 * the input's code, which a press sends to the device and makes the selected input (or zone
	 * input). id is the tile's view id, 0 for a new one; height is a fraction of the screen's
	 * height, times scale and on a small screen smallScale (0 for neither); aspect is the width
	 * over the height; margin is the space around it, topMargin above it. Returns the id ([0]) and
	 * the width in px ([1]).
	 */
	public int[] createInputButton(int id, final int device, LinearLayout parent, String image, String textSpec, final String tag, double height, double scale, double aspect, double smallScale, int margin, int topMargin) {
		int tileHeight = (int) (screenHeight * height * (scale > 0 ? scale : 1) * (smallScale > 0 ? smallScale : 1));
		int tileWidth = (int) (tileHeight * aspect);
		String[] text = textSpec.split(":");
		TextView tile = new TextView(this);
		tile.setId(id != 0 ? id : View.generateViewId());
		tile.setText(text[1]);
		tile.setTextColor(Color.parseColor(text[2]));
		tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tileHeight * Double.parseDouble(text[3])));
		tile.setGravity(Gravity.CENTER);
		Bitmap bitmap = loadBitmap("images/" + image + ".png", dataPath + "images/" + image + ".png");
		if (bitmap != null) {
			tile.setBackground(new BitmapDrawable(getResources(), bitmap));
		}
		tile.setTag(tag);
		tile.setContentDescription("" + device);
		tile.setOnTouchListener(touchListener);
		tile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int p = 0; p < 35; p++) {
					if (("" + v.getId()).equals(inputTable[3][p])) {
						selectedInputSlot = p;
					}
				}
				for (int z = 0; z < 10; z++) {
					if (("" + v.getId()).equals(zoneInputs[z][4])) {
						selectedZoneInput = z;
					}
				}
				// A bracketed input ("[NET]") is the device's button of that name, with what its
				// input sets going (RemoteButtonClickListener); any other tag is the code sent.
				(tag.startsWith("[") ? buttonClickListener : new ActionClickListener(MyAV.this)).onClick(v);
			}
		});
		LinearLayout.LayoutParams size = new LinearLayout.LayoutParams(tileWidth, tileHeight);
		size.setMargins(margin, margin + topMargin, margin, margin);
		parent.addView(tile, size);
		return new int[] { tile.getId(), tileWidth };
	}

	/**
	 * Makes an icon button at the end of the parent, as the IR setup's test buttons are: the image
	 * images/<image>.png with a label ("TEXT:label") or a second image (its name) over it, or
	 * neither (null), tagged with its command, which buttonClickListener runs, and described by
	 * device. id is its view id, 0 for a new one; height is a fraction of the screen's height and
	 * width the width in px (the two numbers after it are not read here); margin is the space
	 * around it, topMargin above it. Returns the id.
	 */
	public int[] addIconButton(int id, int device, LinearLayout parent, String image, String over, String tag, double height, double width, double shade, double smallScale, int margin, int topMargin) {
		TextView icon = new TextView(this);
		icon.setId(id != 0 ? id : View.generateViewId());
		icon.setGravity(Gravity.CENTER);
		Bitmap bitmap = loadBitmap("images/" + image + ".png", dataPath + "images/" + image + ".png");
		if (bitmap != null) {
			icon.setBackground(new BitmapDrawable(getResources(), bitmap));
		}
		if (over != null && over.startsWith("TEXT:")) {
			icon.setText(over.substring(5));
		} else if (over != null && (bitmap = loadBitmap("images/" + over + ".png", dataPath + "images/" + over + ".png")) != null) {
			icon.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
		}
		icon.setTag(tag);
		icon.setContentDescription("" + device);
		icon.setOnTouchListener(touchListener);
		icon.setOnClickListener(buttonClickListener);
		LinearLayout.LayoutParams size = new LinearLayout.LayoutParams((int) width, (int) (screenHeight * height));
		size.setMargins(margin, margin + topMargin, margin, margin);
		parent.addView(icon, size);
		return new int[] { icon.getId() };
	}

	/**
	 * An AVR's zones, when its code library has a zone beyond the first (ZONE<n>REPLACES): the
	 * zone label 50030, a ZONE-n option for each zone, and in ScrollView 50021 the column 50045 of
	 * its zone inputs, which zone 1 has.
	 */
	private void zoneBar(LinearLayout bar, int dev) {
		LinearLayout line = new LinearLayout(this);
		line.setGravity(Gravity.CENTER_VERTICAL);
		String zone = deviceSettings[dev][26] == null ? "1" : deviceSettings[dev][26];
		TextView label = new TextView(this);
		label.setId(50030);
		label.setText("Zone " + zone);
		label.setTextColor(Color.parseColor(zone.equals("1") ? "#1AB4F4" : "#FF0000"));
		line.addView(label);
		line.addView(settingsOption("1", "ZONE-1", dev));
		for (int i = 0; i < 400 && buttons[dev][2][i] != null; i++) {
			String n = findMatch("(?<=^ZONE)\\d+(?=REPLACES$)", buttons[dev][2][i]);
			if (n != null) {
				line.addView(settingsOption(n, "ZONE-" + n, dev));
			}
		}
		if (line.getChildCount() == 2) {
			return;
		}
		bar.addView(line);
		ScrollView scroll = new ScrollView(this);
		scroll.setId(50021);
		if (zone.equals("1")) {
			LinearLayout column = new LinearLayout(this);
			column.setId(50045);
			column.setOrientation(LinearLayout.VERTICAL);
			for (int z = 0; z < 10 && zoneInputs[z][0] != null; z++) {
				zoneInputs[z][4] = "" + createInputButton(0, dev, column, z == selectedZoneInput ? "btn_inputs" : "btn_input", "TEXT:" + zoneInputs[z][3] + ":#FFFFFF:0.8", zoneInputs[z][0], 0.06, iconScale, 0.9, screenScale < 1 ? 0.75 : 0, 0, 0)[0];
			}
			scroll.addView(column);
		}
		bar.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.2)));
	}

	/**
	 * The status images StatusPoller and PowerStatusTask show, and the released and pressed image of
	 * each button style (ButtonResetTask, ButtonPressTask), made in the data folder's images
	 * folder as small plain tiles of one colour when missing.
	 */
	private static void makeStatusImages() {
		String[] images = { "power_on:#40FF40", "power_off:#FF0000", "btn_input:#606060", "btn_inputs:#1AB4F4",
				"btn_input_on:#308030", "btn_input_off:#803030", "btn_input_prod:#808030", "btn_inputs_on:#40FF40",
				"btn_inputs_off:#FF4040", "btn_inputs_prod:#FFFF40", "icon_mute:#FF0000", "icon_unmute:#FFFFFF",
				"blank:#00000000", "2.0:#A0A0A0", "2.1:#A0A0A0", "5.1:#A0A0A0", "6.1:#A0A0A0", "bd:#2040C0", "cd:#C0C0C0",
				"dvd:#202020", "dvda:#202020", "sacd:#C08020", "dolbydigital:#E0E0E0", "dolbytruehd:#E0E0E0",
				"dolbyatmos:#E0E0E0", "dts:#FF8000", "dtshd:#FF8000", "dsd:#8020C0", "btn_vol1:#FFFFFF", "btn_volp1:#808080",
				"btn_vol2:#E0E0FF", "btn_volp2:#6060A0", "btn_vol3:#FFE0E0", "btn_volp3:#A06060",
				"lighton:#FFFFFF", "lightoff:#404040" };
		new File(dataPath + "images").mkdirs();
		for (String image : images) {
			String[] nameColour = image.split(":");
			File file = new File(dataPath + "images/" + nameColour[0] + ".png");
			if (!file.exists()) {
				Bitmap tile = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
				tile.eraseColor(Color.parseColor(nameColour[1]));
				try (FileOutputStream out = new FileOutputStream(file)) {
					tile.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private LinearLayout pageArrow(int id, String tag, String text, int dev) {
		LinearLayout arrow = new LinearLayout(this);
		arrow.setId(id);
		arrow.setTag(tag);
		arrow.setContentDescription("" + dev);
		arrow.setOnClickListener(new PagerArrowListener(this));
		TextView label = new TextView(this);
		label.setText(text);
		label.setTextSize(28);
		label.setPadding(32, 8, 32, 8);
		arrow.addView(label);
		return arrow;
	}

	/** The page last shown for a device, kept by PagerPageListener as "page%@key----…" in PPVIEW. */
	private int savedPage(int dev) {
		for (String entry : getSharedPreferences("UserInfo", 0).getString("PPVIEW", "").split("----")) {
			String[] pageKey = entry.split("%@");
			if (pageKey.length == 2 && pageKey[1].equals(deviceSettings[dev][1])) {
				deviceSettings[dev][41] = pageKey[0];
			}
		}
		return deviceSettings[dev][41] == null ? 0 : Integer.parseInt(deviceSettings[dev][41]);
	}

	/**
	 * Asks the user for the key a device wants, "PIN" as a TV shows it when pairing: a pad (50010)
	 * with the entry field 60001 and an OK button that PinClickListener reads, on top of the
	 * screen, while pinState is 2.
	 */
	public void sendKey(String key, int device) {
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		if (findViewById(50010) != null) {
			return;
		}
		LinearLayout pad = new LinearLayout(this);
		pad.setId(50010);
		TextView label = new TextView(this);
		label.setText("Enter the " + key + " shown on the TV");
		pad.addView(label);
		EditText entry = new EditText(this);
		entry.setId(60001);
		entry.setInputType(InputType.TYPE_CLASS_NUMBER);
		pad.addView(entry, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setTag(key);
		ok.setContentDescription("" + currentDevice);
		ok.setOnClickListener(new PinClickListener(this));
		pad.addView(ok);
		main.addView(pad, 0);
		pinState = 2;
	}

	/** Ends the start: records the installed version and gives back rotation to the setting. */
	public void finishStartup() {
		installedVersion = appVersion;
		getSharedPreferences("UserInfo", 0).edit().putInt("INSTALLEDVERSION", installedVersion).commit();
		// The layout is up: the threads that wait for it go on (stopFlag 11), unless the app was
		// stopped meanwhile (1, as by the trial lock). From now on DeviceMonitorThread may ask
		// about the devices found, and says so when none is found within 8 s.
		if (AppState.stopFlag != 1) {
			AppState.stopFlag = 11;
		}
		canPromptUser = true;
		lastInteractionTime = new Date().getTime();
		if (rotation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		if (rotation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (rotation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The screen kept on when the setting says so (ScreenOnListener), once SetupTask has
		// cleared the flag it held during the start.
		if ("1".equals(getSetting("SCREENON", "SCREENON"))) {
			Bundle on = new Bundle();
			on.putBoolean("onoroff", true);
			Message msg = screenFlagHandler.obtainMessage();
			msg.setData(on);
			screenFlagHandler.sendMessage(msg);
		}
		// The devices chosen to start with the app are switched on.
		List<String> startKeys = savedList("STARTUP");
		for (int dev = 0; dev < 20; dev++) {
			if (deviceSettings[dev][2] != null && startKeys.contains(deviceSettings[dev][31])) {
				handleButton(dev, "PWON", 0);
			}
		}
		fetchNotices();
		// The diagnostics report, once discovery has had time to find the devices, ends with the
		// devices that have a tab.
		StringBuilder tabList = new StringBuilder("TABS:");
		for (String name : tabNames) {
			if (name != null) {
				tabList.append(name).append(";");
			}
		}
		new Thread(new CountryLookupRunnable(this, tabList.toString())).start();
	}

	/**
	 * Fetches the maker's notices for this app and shows each one not shown before, one after
	 * another (AlertMessageThread). The answer has a line for each notice: "title%@delay in
	 * ms%@message in HTML%@picture ("name-widthFraction-heightFraction", or empty)%@height
	 * fraction%@width fraction%@alpha%@#colour". The titles shown are kept in SHOWNALERTS, so
	 * that each notice shows once.
	 */
	void fetchNotices() {
		final List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("appname", appName));
		form.add(new BasicNameValuePair("appversion", "" + appVersion));
		new Thread() {
			public void run() {
				String reply = httpPost("http://" + host("lookup.example") + "/alerts.asp", "NOHEADERS", "", 999, 2000, form);
				for (String line : reply == null ? new String[0] : reply.split("\n")) {
					String[] f = line.trim().split("%@", -1);
					try {
						AlertMessageThread notice = new AlertMessageThread(MyAV.this, f[0], Integer.parseInt(f[1]), f[2], f[3].length() == 0 ? null : f[3],
								Double.parseDouble(f[4]), Double.parseDouble(f[5]), Integer.parseInt(f[6]), Color.parseColor(f[7]));
						notice.start();
						notice.join();
						saveList("SHOWNALERTS", shownAlerts);
					} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
						System.out.println("not a notice: " + line);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	/**
	 * Asks which of the devices found of the type of a discovery row to add as tabs, when more than
	 * one of that type has no tab yet (duplicateTypeHandler, from DeviceMonitorThread with
	 * promptState 1). Rows of devices already shown as a tab are marked handled, and a single
	 * device left is added without asking. Those not chosen are marked "N" and not asked about
	 * again; "Not now" puts the question off until more devices of the type are found. While
	 * another dialog shows, the question waits for the monitor's next pass.
	 */
	void askWhichDevices(int row) {
		if ((dialog != null && dialog.isShowing()) || (infoDialog != null && infoDialog.isShowing())) {
			promptState = 0;
			return;
		}
		pendingType = deviceTypes.get(row);
		final List<Integer> rows = new ArrayList<Integer>();
		for (int r = 0; r < deviceUuids.size(); r++) {
			String ip = deviceIps.get(r);
			if (pendingType.equals(deviceTypes.get(r)) && deviceHandled.get(r) == null && ip != null && !ip.startsWith("$")) {
				boolean shown = false;
				for (int dev = 0; dev < 20; dev++) {
					shown |= deviceSettings[dev][2] != null && deviceUuids.get(r).equals(deviceSettings[dev][23]);
				}
				if (shown) {
					deviceHandled.set(r, "Y");
				} else {
					rows.add(r);
				}
			}
		}
		pendingTypeCount = rows.size();
		if (rows.size() < 2) {
			for (int r : rows) {
				addFoundDevice(r);
			}
			promptState = 0;
			return;
		}
		String[] labels = new String[rows.size()];
		final boolean[] chosen = new boolean[rows.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = deviceModels.get(rows.get(i)) + " (" + deviceIps.get(rows.get(i)) + ")";
			chosen[i] = true;
		}
		promptState = 1;
		dialog = new AlertDialog.Builder(this)
				.setTitle("Found " + rows.size() + " devices of type " + pendingType + ": add which?")
				.setMultiChoiceItems(labels, chosen, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface d, int which, boolean isChecked) {
						chosen[which] = isChecked;
					}
				})
				.setPositiveButton("Add", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						for (int i = 0; i < chosen.length; i++) {
							if (chosen[i]) {
								addFoundDevice(rows.get(i));
							} else {
								deviceHandled.set(rows.get(i), "N");
							}
						}
					}
				})
				.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						promptSuppressed = true;
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						promptState = 0;
					}
				})
				.show();
	}

	/**
	 * Adds the device of a discovery row as a tab, as DeviceMonitorThread adds one found alone of
	 * its type: one behind a network IR unit (MAC "IR…") as an IR device, else as a network device.
	 */
	void addFoundDevice(int row) {
		deviceHandled.set(row, "Y");
		String mac = deviceMacs.get(row);
		if (mac != null && mac.startsWith("IR")) {
			addIrDevice(deviceMakes.get(row), deviceTypes.get(row), deviceModels.get(row), true, deviceXmlUrls.get(row), row, mac);
		} else {
			addUpnpDevice(deviceIps.get(row), deviceModels.get(row), deviceTypes.get(row), deviceServiceUrls.get(row), deviceUuids.get(row),
					deviceXmlUrls.get(row), mac, deviceTransportUrls.get(row), true, row);
		}
	}

	/**
	 * More devices of the type asked about were found (typeCountHandler): the open question about
	 * them closes and one put off is allowed again, so that the monitor asks again about them all.
	 */
	void moreDevicesFound() {
		promptSuppressed = false;
		if (promptState == 1 && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * No device has been found within 8 s of the start or of the last search asked for
	 * (noDevicesHandler, from DeviceMonitorThread with promptState 1): says so and offers to search
	 * again, which asks again 8 s later, or to stop asking. While another dialog shows, it waits
	 * for the monitor's next pass.
	 */
	void showNoDevices() {
		if (dialog != null && dialog.isShowing()) {
			promptState = 0;
			return;
		}
		infoDialog = new AlertDialog.Builder(this)
				.setTitle("No devices found")
				.setMessage("MyAV has not found any device on this network yet. Devices must be switched on and "
						+ "connected to the same Wi-Fi network as this phone.")
				.setCancelable(false)
				.setPositiveButton("Search again", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						lastInteractionTime = new Date().getTime();
						startDeviceSearch("");
					}
				})
				.setNegativeButton("Stop asking", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						lastInteractionTime = 0;
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						promptState = 0;
					}
				})
				.show();
	}

	/**
	 * Starts the listeners that run while the app does: the worker that looks up the hosts named
	 * in SSDP and mDNS replies, the monitor that adds found devices as tabs, the Global Cache
	 * listener and, unless mDNS is off (MDNSAUTODISCOVERY 999), the mDNS listener service. They
	 * wait (runState 1) until startDeviceSearch lets the first search run. A second call starts
	 * only those that have ended.
	 */
	public void startListeners() {
		runState = 1;
		mdnsMode = mdnsDiscovery;
		discoveryTimeout = searchSeconds(mdnsDiscovery);
		new Thread(new CommandQueueWorker(this)).start();
		if (!monitorRunning) {
			monitorRunning = true;
			monitorEnabled = true;
			monitorInterval = 1000;
			new DeviceMonitorThread(this).start();
		}
		if (globalCacheListening == null || !globalCacheListening.isAlive()) {
			globalCacheListening = new Thread(new GlobalCacheListener(this));
			globalCacheListening.start();
		}
		if (mdnsMode != 999) {
			startService(new Intent(this, MdnsListener.class));
		}
	}

	/**
	 * Starts the first device search: at once when the phone has an address on the Wi-Fi network,
	 * else, or when Force Wi-Fi turned it on, WifiSetupThread waits for Wi-Fi to connect and notes
	 * the address first.
	 */
	public void startDiscovery() {
		// With Force Wi-Fi (forceWifi 1), Wi-Fi found off is turned on, and the search waits for it.
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		boolean forced = forceWifi == 1 && wifi != null && !wifi.isWifiEnabled() && wifi.setWifiEnabled(true);
		String ip = getIpAddress();
		boolean waitForWifi = forced || ip.equals("0.0.0.0");
		if (!waitForWifi) {
			ipAddress = ip;
			subnetPrefix = ip.substring(0, ip.lastIndexOf(".") + 1);
		}
		new WifiSetupThread(this, waitForWifi, getApplicationContext()).start();
	}

	/** The phone's IPv4 address on the Wi-Fi network, dotted; "0.0.0.0" while it has none. */
	public String getIpAddress() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		// The first byte of the address is the lowest byte of the int.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}

	/**
	 * Searches the network for devices of every kind, or with a filter such as "ONKYO" of that
	 * kind only. Each kind's listener and broadcaster share a socket opened here; they close it
	 * when their time is up, and a kind whose socket is still open is still being searched. Then
	 * the SSDP search starts, and all of them run (runState 0). The delay flags make each listener
	 * start before its broadcaster sends.
	 */
	public synchronized void startDeviceSearch(String filter) {
		localIp = ipAddress;
		lastScanTime = new Date().getTime();
		delayDiscovery = true;
		delayBroadcast = true;
		kiraFirst = true;
		slowStartLogin = true;
		slowStartCommand = true;
		if (searches(filter, "ONKYO") && isClosed(onkyoSocket)) {
			onkyoSocket = openSocket(0);
			startThreads(new OnkyoReceiver(this), new OnkyoBroadcaster(this));
		}
		// Oppo players answer the login notify.
		if (searches(filter, "OPPO") && isClosed(oppoSocket)) {
			oppoSocket = openSocket(0);
			loginSocket = oppoSocket;
			startThreads(new OppoReceiver(this), new LoginBroadcaster(this));
		}
		if (searches(filter, "LG") && isClosed(broadcastSocket)) {
			broadcastSocket = openSocket(0);
			startThreads(new LgBroadcastListener(this), new BroadcastSender(this));
		}
		if (searches(filter, "KEENE") && isClosed(kiraSocket)) {
			kiraSocket = openSocket(0);
			startThreads(new KeeneReceiver(this), new DiscoveryBroadcaster(this));
		}
		if (searches(filter, "GEEKLINK") && isClosed(AppState.broadcastSocket)) {
			AppState.broadcastSocket = openSocket(0);
			startThreads(new GeeklinkReceiver(this), new GeeklinkBroadcaster(this));
		}
		// Orvibo units answer on the query's port, where the query itself also arrives.
		if (searches(filter, "ORVIBO") && isClosed(AppState.unicastSocket)) {
			AppState.unicastSocket = openSocket(10000);
			startThreads(new OrviboReceiver(this), new OrviboBroadcaster(this));
		}
		// A LightwaveRF Wi-Fi Link takes commands on port 9760 and answers on 9761.
		if (searches(filter, "LIGHTWAVERF") && isClosed(commandSocket)) {
			commandSocket = openSocket(9761);
			startThreads(new RegistrationReceiver(this), new CommandBroadcaster(this));
		}
		if (searches(filter, "UPNP") && (ssdpSearch == null || !ssdpSearch.isAlive())) {
			ssdpTimeout = searchSeconds(upnpDiscovery);
			ssdpSearch = new SsdpDiscoverer(this);
			ssdpSearch.start();
		}
		runState = 0;
	}

	/** Whether a search with this filter looks for devices of that kind. */
	private static boolean searches(String filter, String kind) {
		return filter.length() == 0 || filter.equals(kind);
	}

	/** Whether no search uses the socket. */
	private static boolean isClosed(DatagramSocket socket) {
		return socket == null || socket.isClosed();
	}

	/** A UDP socket bound to the port (0 for any free one), or null when it cannot be had. */
	private static DatagramSocket openSocket(int port) {
		try {
			DatagramSocket socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(port));
			return socket;
		} catch (SocketException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Starts each on a thread of its own. */
	private static void startThreads(Runnable... runnables) {
		for (Runnable runnable : runnables) {
			new Thread(runnable).start();
		}
	}

	/**
	 * A discovery setting as a search time in seconds: 1 searches without end, 999 not at all, and
	 * 0 (not set) for SEARCH_SECONDS.
	 */
	private static int searchSeconds(int setting) {
		return setting == 0 ? SEARCH_SECONDS : setting;
	}

	/**
	 * Called off the UI thread after a finder adds a row: counts the devices found and shows the
	 * count on the progress dialog, when one is showing. Once an IR blaster ("^IRB") is listed,
	 * IR codes go through it in place of the phone's IR unit.
	 */
	public void updateDeviceList() {
		discoveryCount++;
		if (deviceTypes.contains("^IRB")) {
			irMode = 2;
			irBlasterEnabled = true;
			irSenderEnabled = false;
		}
		Message msg = messageHandler.obtainMessage();
		msg.getData().putString("My Key", "Searching, devices found: " + discoveryCount);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Looks a found device up in the product database by its model hints, tried in order, with
	 * blanks, hyphens and case not counting. Returns [0] its make, or null when no model matches,
	 * [1] the model, [2] its type and [3] its description path; with extra, the device's
	 * description URL, a model whose description path the URL holds is taken first.
	 */
	public String[] findDeviceDetails(String ip, String hint1, String hint2, String hint3, String extra) {
		String[] details = new String[4];
		if (!new File(dataPath + "databases/myDB").isFile()) {
			return details;
		}
		SQLiteDatabase db = openDatabase("myDB");
		for (String hint : new String[] { hint1, hint2, hint3 }) {
			if (hint == null || details[0] != null) {
				continue;
			}
			Cursor c = db.rawQuery("SELECT make, model, type, xmlurl FROM products WHERE REPLACE(REPLACE(UPPER(model), '-', ''), ' ', '')=?",
					new String[] { hint.replace("-", "").replace(" ", "").toUpperCase(Locale.US) });
			while (c.moveToNext()) {
				String path = c.getString(3) == null ? null : c.getString(3).replace("#", "");
				if (details[0] == null || (extra != null && path != null && extra.contains(path))) {
					for (int i = 0; i < details.length; i++) {
						details[i] = c.getString(i);
					}
				}
			}
			c.close();
		}
		db.close();
		return details;
	}

	/**
	 * The id a device on the network is listed under: its MAC address from the ARP table, or its
	 * IP address while the MAC is not known.
	 */
	public static String lookupDeviceId(String ip) {
		String mac = getMacAddress(ip);
		return mac != null ? mac : ip;
	}

	/** The discovery lists beside deviceUuids, which hold a slot for each of its rows. */
	static List<?>[] rowLists() {
		return new List<?>[] { deviceExtras, deviceFingerprints, deviceFoundMakes, deviceFoundModels,
				deviceFriendlyNames, deviceHandled, deviceIcons, deviceIds, deviceIps, deviceIrCommands, deviceLabels,
				deviceLastSeen, deviceMacs, deviceMakes, deviceManufacturers, deviceModelNames, deviceModelNumbers,
				deviceModels, deviceModuleNames, deviceNames, deviceProfiles, deviceServices, deviceServiceUrls,
				deviceTabKeys, deviceTransportUrls, deviceTypes, deviceWolCommands, deviceXmlUrls,
				startupDevices, useIrList };
	}
}
