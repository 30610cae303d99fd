/*
 * Prepares DLNA browsing for one device. It loads the folder, music and video icons, sizes them
 * and the DLNA text from the screen, resets the shared DLNA item list and folder stack, and builds
 * the AV transport URL. When a media server URL is known, it then starts a DlnaBrowseTask for the
 * default folder. All of this runs in doInBackground, with no UI-thread step.
 */
package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.util.ArrayList;

public class DlnaRefreshTask extends AsyncTask<String, String, String> {
	final MyAV av;
	
	public DlnaRefreshTask(MyAV av) {
		this.av = av;
	}

	protected String loadDlna(String... params) {
		MyAV.dlnaTimeout = 4000;
		Bitmap bmap, bmap2,bmap3;
		bmap = MyAV.loadBitmap("folder_icon", MyAV.dataPath + "images/folder_icon.png");
		MyAV.folderIcon = new BitmapDrawable(bmap);
		bmap2 = MyAV.loadBitmap("music_icon", MyAV.dataPath + "images/music_icon.png");
		MyAV.musicIcon = new BitmapDrawable(bmap2);
		
		bmap3 = MyAV.loadBitmap("videoc_icon", MyAV.dataPath + "images/video_icon.png");
		MyAV.videoIcon = new BitmapDrawable(bmap3);

		// Text sizes scale with screen height: at 1000 px the main size is 23, and the small size
		// is 15 on scale below 1, else 18.
		MyAV.dlnaTextSize = (int) (MyAV.screenHeight * 0.023);

		// smaller text and icons on low scale screens
		if (MyAV.screenScale < 1) {
			MyAV.dlnaSmallTextSize = (int)(MyAV.screenHeight*0.015);
		} else {
			MyAV.dlnaSmallTextSize = (int)(MyAV.screenHeight*0.018);
		}

		int iconWidth = (int) (MyAV.screenWidth * 0.09);
		System.out.println("screenwidth=" + MyAV.screenWidth + " iconwidth"	+ (int) (MyAV.screenWidth * 0.07));
		
		// Icons are 9% of screen width wide and 10% of screen height tall, or 5% tall on scale
		// below 1.
		int iconHeight = (int) (MyAV.screenHeight * 0.1);
		if (MyAV.screenScale < 1) {
			iconHeight = (int) (MyAV.screenHeight * 0.05);
		}
		MyAV.folderIcon.setBounds(0, 0, iconWidth, iconHeight);
		MyAV.musicIcon.setBounds(0, 0, iconWidth, iconHeight);
		MyAV.videoIcon.setBounds(0, 0, iconWidth, iconHeight);

		av.loadBusy = true;
		MyAV.dlnaItems = new ArrayList<>();
		// params[0] indexes MyAV.deviceSettings and params[2] is the folder that browsing starts
		// from.
		int dlnaID = Integer.parseInt(params[0]);
		String restReference = params[1];
		String deffolder = params[2];
		
		MyAV.avTransportUrl = "http://" + MyAV.deviceSettings[dlnaID][3] + MyAV.deviceSettings[dlnaID][35];
		System.out.println("mediaRendererIP=" + MyAV.avTransportUrl);

			MyAV.folderLevel=0;
			MyAV.defaultFolder = deffolder;
			// parentfolders is the same array as MyAV.parentFolders, so this sets the shared
			// folder stack's root to the default folder.
			String parentfolders[] = MyAV.parentFolders; 
			parentfolders[MyAV.folderLevel] = deffolder;
		if (MyAV.dlnaServerUrl != null) {
			System.out.println("MEDIA SERVER IP="+MyAV.dlnaServerUrl);
			System.out.println("deffolder="+deffolder);
				try {
					Thread.sleep(1300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Browsing starts at the default folder after a 1.3 s wait; without a server URL
				// only the icons, sizes and URLs are set up.
				new DlnaBrowseTask(av).execute(new String[]{deffolder, "0", "10","0","0"});
		}

		av.loadBusy = false;
		System.out.println("EXITING GUIDLNA");

		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		return loadDlna(params);
	}
}
