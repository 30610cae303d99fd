/*
 * Runs app start-up in three phases that share MyAV's static state. onPreExecute, on the UI
 * thread, locks the orientation, keeps the screen on, may switch Wi-Fi on, resolves an empty
 * country code and shows a progress dialog for updates. runSetup, in the background, copies
 * bundled databases from assets into dataPath, builds the user channel list and resizes logos as
 * needed. finishSetup then rebuilds the main layout, starts beacon scanning, services, listeners
 * and discovery, and clears the keep-screen-on flag set at the start.
 */
package com.ixveren.myav;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixveren.myav_pioneer_trial.R;

import beacon.JellyBeanBeaconScanner;
import beacon.LollipopBeaconScanner;
import com.ixveren.myav.mdns.MdnsScanner;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class SetupTask extends AsyncTask<String, Void, String> {

	final MyAV activity;
	/**
	 * Set by onPreExecute once it asks for Wi-Fi to be turned on; finishSetup passes it to
	 * setSelectedDevice.
	 */
	Boolean wifiTurnedOn = false;

	SetupTask(MyAV m) {
		this.activity = m;
	}

	protected String runSetup(String... params) {

		// A products_found file that is present marks an earlier setup (dbVersion 1).
		File foundDb = new File(MyAV.dataPath + "databases/products_found");
		int dbVersion = 0;
		boolean dbExists = foundDb.exists();

		if (dbExists) {
			dbVersion = 1;
		}

		int resizePending = 0;
		if (MyAV.resizeLogos == 1) {
			resizePending = 1;
		}

		// A missing products_found, a forced setup, a pending logo resize, a newer app version or
		// a missing user_channels each enters the block below.
		int doSetup = 0;

		if (!dbExists) {
			doSetup = 1;
		}

		if (MyAV.forceSetup == 1) {
			doSetup = 1;
		}

		if (resizePending == 1) {
			doSetup = 1;
		}

		if (MyAV.appVersion > MyAV.installedVersion) {
			doSetup = 1;
		}

		// A user channel list not built yet (its country was unknown) is tried again.
		if (!new File(MyAV.dataPath + "databases/user_channels").exists()) {
			doSetup = 1;
		}

		if (doSetup != 0) {

			// Any exception, such as a missing asset, ends this block; logo resizing and the steps
			// below still run. A copy that failed part way (storage full) leaves no first-time
			// database behind, so the next start copies them again.
			try {

				File folder = new File(MyAV.dataPath + "databases/");
				// mkdirs leaves existing folders as they are and creates any missing parents.
				folder.mkdirs();

				File folder1 = new File(MyAV.dataPath + "channellogos/");
				folder1.mkdirs();

				File folder2 = new File(MyAV.dataPath + "channellogos/applogos/");
				folder2.mkdirs();

				File folder3 = new File(MyAV.dataPath + "images/");
				folder3.mkdirs();

				File folder4 = new File(MyAV.dataPath + "albumArt/");
				folder4.mkdirs();


				File file = new File(MyAV.dataPath + "databases/myDB");
				boolean exists = file.exists();

				// Recomputed for the database copy alone: a logo resize or a missing user_channels
				// by itself does not recopy.
				doSetup = 0;

				if (exists == false) {
					doSetup = 1;
				}

				if (dbVersion == 0) {
					doSetup = 1;
				}

				if (MyAV.forceSetup == 1) {
					doSetup = 1;
				}

				if (MyAV.appVersion > MyAV.installedVersion) {
					doSetup = 1;
				}

				if (doSetup != 0) {

					Bundle data = new Bundle();
					data.putString("My Key",
							"Performing first time setup. \n This may take a few minutes on slower devices");
					Message msg = new Message();
					msg.setData(data);
					// The notice goes to activity.messageHandler under the key "My Key".
					activity.messageHandler.sendMessage(msg);


					SharedPreferences settings = activity
							.getSharedPreferences("UserInfo", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("INSTALLTIME", MyAV.installTime + "");
					editor.commit();

					// myDB is overwritten every time this branch runs. Each copy reads 1 KB chunks
					// until read returns no more data.
					InputStream myInput = activity.getAssets().open("database.db");

					FileOutputStream myOutput = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
					myOutput.close();
					myInput.close();

					// Copied on a first install or when products_found was missing, so a forced
					// setup or an upgrade keeps the existing file.
					if (dbVersion == 0 || MyAV.installedVersion == 0) {
						System.out
								.println("copying products found++++++++++++++++++++++++++++++++++++++++++++++++++");
						file = new File(MyAV.dataPath + "databases/products_found");

						myInput = activity.getAssets().open("products_found.db");

						myOutput = new FileOutputStream(file);
						buffer = new byte[1024];
						length = 0;
						while ((length = myInput.read(buffer)) > 0) {
							myOutput.write(buffer, 0, length);
						}
						myOutput.flush();
						myOutput.close();
						myInput.close();
					}

					Boolean settingsExists = new File(MyAV.dataPath + "databases/settings")
							.isFile();

					// settings is replaced only on a first install or when it is missing, which
					// keeps the current file across upgrades.
					if (MyAV.installedVersion == 0 || !settingsExists) {
						file = new File(MyAV.dataPath + "databases/settings");

						myInput = activity.getAssets().open("settings.db");

						myOutput = new FileOutputStream(file);
						buffer = new byte[1024];
						length = 0;
						while ((length = myInput.read(buffer)) > 0) {
							myOutput.write(buffer, 0, length);
						}
						myOutput.flush();
						myOutput.close();
						myInput.close();

					}

					// myIRDB is always replaced from assets in this branch, while myuserIRDB below
					// follows the same keep-if-present rule as settings.
					file = new File(MyAV.dataPath + "databases/myIRDB");

					myInput = activity.getAssets().open("irdatabase.db");

					myOutput = new FileOutputStream(file);
					buffer = new byte[1024];
					length = 0;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
					myOutput.close();
					myInput.close();

					Boolean useriRDBExists = new File(MyAV.dataPath
							+ "databases/myuserIRDB").isFile();

					if (MyAV.installedVersion == 0 || !useriRDBExists) {
						file = new File(MyAV.dataPath + "databases/myuserIRDB");

						myInput = activity.getAssets().open("userirdatabase.db");

						myOutput = new FileOutputStream(file);
						buffer = new byte[1024];
						length = 0;
						while ((length = myInput.read(buffer)) > 0) {
							myOutput.write(buffer, 0, length);
						}
						myOutput.flush();
						myOutput.close();
						myInput.close();
					}
				}

				// Third decision: the channel list is built when user_channels is missing or setup
				// is forced.
				doSetup = 0;

				File userDb = new File(MyAV.dataPath + "databases/user_channels");
				boolean userDbExists = userDb.exists();
				if(userDbExists == false){
					doSetup = 1;
				}

				if (MyAV.forceSetup == 1) {
					doSetup = 1;
				}

				if(doSetup != 0){
					// With an unknown (null) country nothing is built, so user_channels stays
					// missing.
					if(MyAV.countryCode != null){
						activity.createUserChannels(userDb);
					}
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				
				


			} catch (IOException e) {
				// The deletes follow the copy tests above: products_found under its own test, and
				// settings and myuserIRDB only on a first install. myDB and myIRDB are left in
				// place.
				if (dbVersion == 0 || MyAV.installedVersion == 0) {
					new File(MyAV.dataPath + "databases/products_found").delete();
				}
				if (MyAV.installedVersion == 0) {
					new File(MyAV.dataPath + "databases/settings").delete();
					new File(MyAV.dataPath + "databases/myuserIRDB").delete();
				}
			} catch (Exception e) {
			}
		}

		// This runs even when the setup block failed. Storing RESIZELOGOS as 0 clears the request
		// for later starts.
		if (MyAV.resizeLogos == 1 || MyAV.appVersion > MyAV.installedVersion) {

			activity.resizeChannelLogos(0);
			MyAV.lastUpdateTime = new Date().getTime();

			MyAV.resizeLogos = 0;
			SharedPreferences settings = activity
					.getSharedPreferences("UserInfo", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("RESIZELOGOS", MyAV.resizeLogos);
			editor.commit();
		}

		// Closes the dialog that onPreExecute shows when an update is due.
		if(MyAV.progressDialog != null){
			if(MyAV.progressDialog.isShowing()){
				MyAV.progressDialog.cancel();
			}
		}
		System.out.println("INSTALL TIME="+MyAV.installTime);
		
		if(MyAV.testMode == 1){
			// In test mode, one fixed sample device is registered before the UI is built.
			activity.addUpnpDevice(MyAV.host("192.168.5.64"),"BDV","AVR",null,"444D5276-3253-6B79-436F-0019fb784924",null,null,null,true,9999);
		}
		
		MyAV.lastUpdateTime = new Date().getTime();
		MyAV.layoutIds[0][0] = "2130903040";
		MyAV.statusTexts[1] = "";
		MyAV.cachedValues = new String[20];

		// The result is always null, and finishSetup does not read it.
		return null;
	}

	protected void finishSetup(String result) {
		super.onPostExecute(result);
		
		LinearLayout l = (LinearLayout) activity.findViewById(R.id.main);
		// The main layout is emptied before it is rebuilt or refreshed below.
		l.removeAllViewsInLayout();
		l.removeAllViews();

		if (MyAV.bluetoothEnabled == true) {
			boolean bluetoothOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
			System.out.println("blte==" + bluetoothOn);
			if (bluetoothOn == true && MyAV.bluetoothState != BluetoothAdapter.STATE_OFF) {
				// API 21 and up use the Lollipop scanner, API 18 to 20 use the Jelly Bean one, and
				// older versions scan nothing.
				if (MyAV.apiLevel >= 21 ) {
					LollipopBeaconScanner scanner = new LollipopBeaconScanner();
					scanner.startScan(0);
				} else if (MyAV.apiLevel >= 18 ) {
					JellyBeanBeaconScanner scanner = new JellyBeanBeaconScanner();
					scanner.startScan(0);
				}
			}
		}
		
		// On an app upgrade, types marked "NOTFOUND" are reset to null.
		if (MyAV.installedVersion > 82) {
			activity.upgradeDevices();

			if(MyAV.appVersion > MyAV.installedVersion){
			for (int i1 = 0; i1 < MyAV.deviceTypes.size(); i1++) {
				if (MyAV.deviceTypes.get(i1) != null
						&& MyAV.deviceTypes.get(i1).equals("NOTFOUND")) {
					MyAV.deviceTypes.set(i1, null);
				}

			}
			}
		}
		
		if(MyAV.selectedDevice == 999){
			activity.buildMainLayout(l, MyAV.startupView);
		}
		

		// The wifiTurnedOn value from onPreExecute is passed on here.
		MyAV.setSelectedDevice(activity, activity, wifiTurnedOn);

		System.out.println("starting run listeners");
		
		// Start order: the UpnpListener service, the listeners, the mDNS scanner unless mdnsMode
		// is 999, discovery, the layout refresh, then finishStartup.
		Intent intent = new Intent(activity, UpnpListener.class);
		activity.startService(intent);

		activity.startListeners();
		
		if(MyAV.mdnsMode != 999){
			MdnsScanner scanner = new MdnsScanner();
			scanner.start();
		}

		activity.startDiscovery();
		activity.refreshLayout();
		
		activity.finishStartup();
		// Pairs with the addFlags in onPreExecute, so keep-screen-on ends only after start-up is
		// done.
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected String doInBackground(String... params) {
		return runSetup(params);
	}

	@Override
	protected void onPostExecute(String result) {
		finishSetup(result);
	}

	@Override
	protected void onPreExecute() {

		// The current orientation is locked in its sensor form, so the screen can flip within
		// portrait or within landscape but cannot switch between them while setup runs.
		int orientNum = activity.getResources().getConfiguration().orientation;

		if (orientNum == Configuration.ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		if (orientNum == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Wi-Fi is tried only while wifiPromptCount is under 2. wifiTurnedOn is set once the
		// request is made, whatever setWifiEnabled returns.
		if (activity.wifiEnabled == false && MyAV.wifiPromptCount < 2) {
			WifiManager wifi = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				wifi.setWifiEnabled(true);
				wifiTurnedOn = true;
			}
		}


		// Lookup only for an empty, non-null code; get() waits up to 3000 ms on the UI thread, and
		// a code not found is left unknown.
		if (MyAV.countryCode != null && MyAV.countryCode.length() == 0) {
			CountryLookupTask clTask = null;
			try {
				clTask = new CountryLookupTask(activity);
				// On a timeout or a failure, the exception is logged and the code stays empty; it
				// then becomes null below.
				String cl = clTask.execute().get(3000,
						TimeUnit.MILLISECONDS);
				if (cl != null) {
					MyAV.countryCode = cl;
					// A list made while no country was known (its apps only) gives way to the country's.
					activity.moveChannels(new File(MyAV.dataPath + "databases/user_channels"));
					SharedPreferences settings3 = activity
							.getSharedPreferences("UserInfo", 0);
					SharedPreferences.Editor editor3 = settings3.edit();
					editor3.putString("COUNTRYCODE", MyAV.countryCode);
					editor3.commit();
					System.out.println("COUNTRYCODE===" + MyAV.countryCode);

				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			} catch (TimeoutException e1) {
				e1.printStackTrace();
			}
			// A country the lookup did not find is unknown (null), and no channel list is built for it.
			if (MyAV.countryCode.length() == 0) {
				MyAV.countryCode = null;
			}
			
		}
		
		// Unlike runSetup, missing databases alone do not show the dialog; in that case setup runs
		// without it.
		int doSetup = 0;

		if (MyAV.resizeLogos == 1) {
			doSetup = 1;
		}

		if (MyAV.forceSetup == 1) {
			doSetup = 1;
		}

		if (MyAV.appVersion > MyAV.installedVersion) {
			doSetup = 1;
		}

		if (doSetup != 0) {
			System.out.println("==========UPDATING============" + MyAV.appVersion);
			MyAV.progressDialog = ProgressDialog.show(activity,
						"Please wait...", "Checking Files...", true, true);
			// The user cannot dismiss the dialog; runSetup closes it.
			MyAV.progressDialog.setCancelable(false);
			MyAV.progressDialog.setCanceledOnTouchOutside(false);
			if (wifiTurnedOn != false) {
					// The Wi-Fi notice replaces the "Checking Files..." text.
					MyAV.progressDialog.setMessage("Your Wi-Fi was turned OFF, MyAV will now attempt to turn it ON \n"
								+"Devices cannot be discovered by MyAV unless they are on the same Wi-Fi network. Please restart MyAV if you are not connected to the right network");
			}
		}
	}

}
