/*
 * Handles a click on a remote-control button. The view's tag names the action, and its content
 * description holds a product index, optionally followed by a starting button index. Most paths
 * use static tables on MyAV: buttons[product][2][i] holds a button name and buttons[product][0][i]
 * its command code. That code is sent through MyAV.sendCommand, wrapped between
 * deviceSettings[product][5] and [6]. Power-all tags fan out over the configured products and
 * discovered devices, and input buttons also update the input tables, the display, a browse screen
 * or a DLNA refresh task. All state is shared static fields on MyAV and AppState, and every wait
 * in this class sleeps the thread that runs onClick.
 */
package com.ixveren.myav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixveren.myav.shared.SharedFlags;

import java.util.Date;

/**
 * Click handler shared by remote buttons; it keeps no state of its own beyond the activity it
 * calls back into.
 */
class RemoteButtonClickListener implements View.OnClickListener {
	RemoteButtonClickListener(MyAV activity){this.activity=activity;} final MyAV activity;
/**
 * Runs a set of independent tag checks first, then one if/else-if chain keyed on tag substrings.
 * Each branch of that chain either returns or falls to the end, so a click triggers at most one
 * branch.
 */
@Override
public void onClick(final View v) {
	
	// Cleared on every click before any parsing, so an earlier pending value is dropped even if
	// this click throws below.
	MyAV.pendingClick=null;
	String tag = (String)v.getTag();
	// Index where the button search starts; it stays 0 when the description has no separator.
	int isp=0;
	
	// content description is "product" or "product%-%button index"
	String pnow = (String)v.getContentDescription();
	
	int pr=0;
	// For example, "3%-%12" gives pr=3 and isp=12, while "3" gives pr=3 and isp=0. A non-numeric
	// part throws NumberFormatException.
	if(pnow.contains("%-%")){
	String[] f = pnow.split("%-%");
	pr = Integer.parseInt(f[0]);
		isp=Integer.parseInt(f[1]);
	}else{
	pr = Integer.parseInt(pnow);
	}
	
	// The override replaces the parsed product, so every table indexed by pr below must have a row
	// 999.
	if(MyAV.productOverride==999) { pr=999; }
	
	
	// The checks run in this order so that isp is bounded before it indexes the table. The
	// extended action needs debug on, a command longer than 15 characters and
	// deviceSettings[pr][32] starting with "9"; anything else goes through the tag handling.
	if (AppState.debugEnabled && isp<1000 && MyAV.buttons[pr][0][isp]!=null && MyAV.buttons[pr][0][isp].length()>15  && MyAV.deviceSettings[pr][32].startsWith("9")){
		activity.performExtendedAction(tag, pr, isp,v);
	
	}
	
	else{
		
		
		// These checks are separate ifs, not part of the chain, so a tag such as AVHOME still
		// reaches the button search further down.
		if (tag.equals("AVHOME")) {
			activity.goHome(1);
		}
		
		if (tag.equals("ANDROIDKEYBOARD")) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	    	
		}
	
		// Starts a fresh 999-slot typed-key buffer whenever the enter key or tag "97" is pressed.
		if(tag.equals("CURSORENTER") || tag.equals("97")) { MyAV.typedKeys = new String[999]; MyAV.typedKeyCount=0; } 
		
		
		
		if (tag.contains("ALLPOWER")){
			
			// Expected form is "ALLPOWER=macros=wake=delay", with at least four parts. For
			// example, "ALLPOWER=a--b=null=300" runs macros a and b with a 300 ms gap and sends no
			// wake packet, because the literal text "null" means none.
			if(tag.startsWith("ALLPOWER=")){
				String [] tempTAG = tag.split("=");
				
				final String macros = tempTAG[1];
				final String wolCommand = tempTAG[2];
				final int allpowerdelay = Integer.parseInt(tempTAG[3]);
				
				System.out.println("thiswol;"+wolCommand);
				System.out.println("thisiron;"+macros);
				
			if(macros != null && !macros.equals("null")){
				String[] allmacros = macros.split("--");
				MyAV.runMacros(activity, allmacros, 999, 999, allpowerdelay,v);
			}
			if(wolCommand != null && !wolCommand.equals("null")){
				MyAV.sendWakeOnLan(wolCommand,7,null);
			}
			}
			
			
			
				// Sends the stored wake command for each discovered device whose profile is null
				// or starts with the current profile number. With currentProfile 2, the profiles
				// "2-den" and "21" both match and "3" does not.
				if(tag.equals("ALLPOWERON") && AppState.wolEnabled){
				// deviceUuids bounds the loop, and the other device lists are read at the same
				// index, so they must be at least as long.
				for (int i=0;i<MyAV.deviceUuids.size();i++) {
			    String tmpcommand = (String) MyAV.deviceWolCommands.get(i);
					if( tmpcommand!= null){
				    String profile = MyAV.deviceProfiles.get(i);
					String tmpdlnaMac = (String) MyAV.deviceMacs.get(i);
					boolean foundthis = false;
				    if(profile != null && !profile.startsWith(MyAV.currentProfile+"")){
					   foundthis=false;
				    }else{
				     foundthis=true;
				    }
					    if(foundthis){
						MyAV.sendWakeOnLan(tmpcommand, 7,null);
					    }
			 		 }
				}
			    }
		
				// Applies the same profile filter as the wake loop, but runs each device's IR
				// macro string, whose parts are split on "--".
				if(tag.equals("ALLPOWERON") && MyAV.irMode==2 && MyAV.irEnabled){
						for (int si=0;si<MyAV.deviceUuids.size();si++) {
							String alliron = (String) MyAV.deviceIrCommands.get(si);		
							if( alliron!= null){
								String profile = MyAV.deviceProfiles.get(si);
																
							    String tmpdlnaMac = (String) MyAV.deviceMacs.get(si);
								boolean foundthis = false;
								
							   if(profile != null && !profile.startsWith(MyAV.currentProfile+"")){
								   foundthis=false;
							   }else{
								   foundthis=true;
							  }
							if(foundthis){
					    		String[] allmacros = alliron.split("--");
				    			
					    		// Waits in 100 ms steps while SharedFlags.busy is set. The wait
					    		// ends early once AppState.stopFlag becomes 1, and the macros then
					    		// run anyway.
					    		while(AppState.stopFlag!=1 && SharedFlags.busy){
						    		try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
					    		}
								// The gap between steps is the 100 ms used between the parts of a macro.
								MyAV.runMacros(activity, allmacros, 999, 999,100,v);
							}
					    }
		   		 	}
		        }
			
				
				// Walks products from 0 until the first with a null deviceSettings[p][2] or until
				// 20, and each product's buttons until the first null name or until 400.
				for ( int p=0;p<20 && MyAV.deviceSettings[p][2]!=null;p++){
						 for (int i = 0; i < 400 && MyAV.buttons[p][2][i]!=null; i++) {		
								// Sends every matching power-off button, not just the first, with
								// a 250 ms pause after each.
								if(tag.equals("ALLPOWEROFF") && (MyAV.buttons[p][2][i].equals("PWOFF") || MyAV.buttons[p][2][i].equals("CECTVPWOFF") || MyAV.buttons[p][2][i].equals("CECBDPWOFF") )){ 
									MyAV.sendCommand(activity, MyAV.deviceSettings[p][5]+MyAV.buttons[p][0][i]+MyAV.deviceSettings[p][6], p, MyAV.buttons[p][0][i],i,v);
									
									try {Thread.sleep(250);} catch (InterruptedException e){e.printStackTrace();}
								}
								// Plain power-on codes go out with no pause, while the two other
								// power-on names wait 250 ms before sending.
								if(tag.equals("ALLPOWERON") && MyAV.buttons[p][2][i].equals("PWON")){ MyAV.sendCommand(activity, MyAV.deviceSettings[p][5]+MyAV.buttons[p][0][i]+MyAV.deviceSettings[p][6], p, MyAV.buttons[p][0][i],i,v); }
								if(tag.equals("ALLPOWERON") && (MyAV.buttons[p][2][i].equals("CECTVPWON") || MyAV.buttons[p][2][i].equals("CECBDPWON"))){ 
									try {
										Thread.sleep(250);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									MyAV.sendCommand(activity, MyAV.deviceSettings[p][5]+MyAV.buttons[p][0][i]+MyAV.deviceSettings[p][6], p, MyAV.buttons[p][0][i],i,v); }
						 }
				}
			
		
		}else if( tag.contains("SETTINGS-") ){
			// Any other SETTINGS- tag falls through and does nothing.
			if (tag.equals("SETTINGS-MYAV") ) {	activity.openSettings(pr); }
			if (tag.equals("SETTINGS-ADV") ) {	activity.openMenu(pr,null); }
		}else if( tag.contains("CHSEND")){
			
			// CHSENDAPP is tested first because any tag that contains it also contains CHSEND.
			if(tag.contains("CHSENDAPP")){
				activity.sendChannelApp(tag, pr);
			}else{
				activity.sendChannel(tag, pr);
			}
			
		}else if( tag.contains("NOAVR-")){
			
			// Form "NOAVR-IRTEST>>code": the raw code is sent for product 999 with no prefix or
			// suffix, and the method returns. A tag without ">>" throws.
			if (tag.contains("NOAVR-IRTEST") ) {
				String [] tempstr = tag.split(">>");
				MyAV.sendCommand(activity, tempstr[1],999, tempstr[1], 999,v);
				return;
			}
			
			// stopFlag is set to 10 before the screen switch and to 11 after it, the same
			// bracketing used around every setupLayout call here.
			AppState.stopFlag=10;
			// For "NOAVR-4", the second dash-separated part gives tv_pr=4, which must parse as an
			// integer.
			String [] tempstr = tag.split("-");
			int tv_pr = Integer.parseInt(tempstr[1]);
			
			// Only the first power-on button of the target product is sent.
			for (int i = 0; i < 400 && MyAV.buttons[tv_pr][2][i] != null; i++) {	
					String matchedcommand = MyAV.buttons[tv_pr][0][i];
					if (MyAV.buttons[tv_pr][2][i].equals("PWON")){
						MyAV.sendCommand(activity, MyAV.deviceSettings[tv_pr][5]+matchedcommand+MyAV.deviceSettings[tv_pr][6], tv_pr, matchedcommand, i,v);
						break;
					}	
			 }
			// switch the alternate device to the input set for this product
			if(MyAV.altProduct != 999 && MyAV.deviceSettings[tv_pr][39] !=null && !MyAV.deviceSettings[tv_pr][39].equals("OFF") && !MyAV.deviceSettings[tv_pr][39].equals("1") ){
					System.out.println(MyAV.deviceSettings[tv_pr][39]);
					for (int i = 0; i < 400 && MyAV.buttons[MyAV.altProduct][2][i]!=null; i++) {		
			   			// Sends the first button of the alternate product whose name equals the
			   			// target's slot 39 value; the values "OFF" and "1" skip this step.
			   			if(MyAV.buttons[MyAV.altProduct][2][i].equals(MyAV.deviceSettings[tv_pr][39])){
			   				MyAV.sendCommand(activity, MyAV.deviceSettings[MyAV.altProduct][5]+MyAV.buttons[MyAV.altProduct][0][i]+MyAV.deviceSettings[MyAV.altProduct][6],MyAV.altProduct, MyAV.buttons[MyAV.altProduct][0][i], i,v);
							break;		
						}
					}
				}
			
			// Resets the screen stack to a single level holding the target product, rather than
			// pushing onto it.
			MyAV.screenStack[1][0]=""+ tv_pr;
			MyAV.screenDepth=1;
			MyAV.currentDevice=tv_pr;
			// showProduct gets 0 when no TV product is set (999), otherwise 1.
			if(MyAV.tvProduct==999){
				 activity.showProduct(tv_pr,0);
			}else{
				 activity.showProduct(tv_pr,1);
			}
			AppState.stopFlag=11;
		}else if( !tag.contains("NOCODE-")){
			// 9999 means no button matched, and the KEYBOARDINPUT check below depends on this.
			int matchedinput=9999;
			String matchedcommand ="";
			// Pause in ms between the parts of a ",@" sequence; field 4 of the matched button can
			// override it.
			int startmacro=100;
		    // Starting at isp lets the description pick a specific button among several with the
		    // same name. A tag also matches when it equals the name wrapped in square brackets.
		    for (int i = isp; i < 400 && MyAV.buttons[pr][2][i]!=null; i++) {
			
			if(MyAV.buttons[pr][2][i].equals(tag) || tag.equals("["+MyAV.buttons[pr][2][i]+"]")){
				matchedcommand = MyAV.buttons[pr][0][i];
			// After the keyboard toggles, matchedcommand keeps this value, so the send at the end
			// of the method still runs with it.
			if(matchedcommand.equals("ANDROIDKEYBOARD")){
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
			    	                InputMethodManager.HIDE_IMPLICIT_ONLY);
			    	matchedinput=i;
			    	startmacro=100;
			    	break;
			}
			// An empty or null field 4 gives 100 ms; non-numeric text throws.
			startmacro = MyAV.buttons[pr][4][i]!=null && MyAV.buttons[pr][4][i].length()>0 ? Integer.parseInt( MyAV.buttons[pr][4][i] ) : 100;
			//*****TOGGLES BUTTONS WHEN CLICKED*************************************
			String uplastspecialflag = MyAV.buttons[pr][6][i];
			String textbuttonlabel = MyAV.buttons[pr][9][i];
			 // Field 9 remembers the last command sent. For "A%@B%@C", label B sends C, label C
			 // wraps to A, and an empty label sends A. A label that matches no part leaves the
			 // whole joined string as the command and field 9 unchanged.
			 if(matchedcommand.contains("%@")){//each command can be a toggle: advance to the next one
					String[] mutlcommands = matchedcommand.split("%@");
						int sizeofmutl= mutlcommands.length;
							if(textbuttonlabel==null || textbuttonlabel.length()==0) {
								matchedcommand = mutlcommands[0];
								MyAV.buttons[pr][9][i]=matchedcommand;
							}else{
								for(int ci=0;ci<sizeofmutl;ci++) {
									if(mutlcommands[ci].equals(textbuttonlabel)){
										if(ci==sizeofmutl-1) {
										matchedcommand = mutlcommands[0];
										MyAV.buttons[pr][9][i]=matchedcommand;
										}else {
											matchedcommand = mutlcommands[ci+1];
											MyAV.buttons[pr][9][i]=matchedcommand;
										}}
								}
						}
							//***********EXTRACTS ${} from command and urls
							if(matchedcommand.contains("${")){
								// This runs only for toggle commands. For "PLAY${5}$",
								// embeddedValue becomes "5" and the command "PLAY". The pattern is
								// greedy, so with two markers it spans from the first "${" to the
								// last "}$".
								MyAV.embeddedValue= MyAV.findMatch("((?<=\\$\\{).*(?=\\}\\$))", matchedcommand);
								matchedcommand = matchedcommand.replace("${"+MyAV.embeddedValue+"}$", "");
								MyAV.embeddedValueTime=new Date().getTime();
								
								
							}
							
							System.out.println("IS TOGGLE=="+matchedcommand);
					}
			//************************************************************************
			
			 int beginnext = 1;
			 Boolean avrinput = false;
			  // 999 means no screen switch after the input handling.
			  int goto_tv_prod = 999;
			 if(MyAV.inputTable!=null) {
			 // Scans up to 35 input entries and stops at the first with a null row 1, which holds
			 // the input codes compared with button names.
			 for (int inputsi=0;inputsi<35 && MyAV.inputTable[1][inputsi]!=null;inputsi++) {
				 // On an exact name match, if the TV product's slot 19 is "PWOFF", its first
				 // power-on code is sent, followed by a 1550 ms wait before the input handling
				 // goes on.
				 if(MyAV.inputTable[1][inputsi].equals(MyAV.buttons[pr][2][i])){
						avrinput=true;
						MyAV.avrInputIndex=inputsi;
						// turn on the TV if it is switched off
						if(MyAV.tvProduct!=999 && MyAV.deviceSettings[MyAV.tvProduct][19]!=null && MyAV.deviceSettings[MyAV.tvProduct][19].equals("PWOFF")){	
								for(int i2=0; i2<400 && MyAV.buttons[MyAV.tvProduct][2][i2]!=null;i2++){
								   	if(MyAV.buttons[MyAV.tvProduct][2][i2].equals("PWON")){
										MyAV.sendCommand(activity, MyAV.deviceSettings[MyAV.tvProduct][5]+MyAV.buttons[MyAV.tvProduct][0][i2]+MyAV.deviceSettings[MyAV.tvProduct][6],MyAV.tvProduct, MyAV.buttons[MyAV.tvProduct][0][i2],i2,v);
										try {
											Thread.sleep(1550);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										break;
								   	}
								}
						}
						
					}
				 // Either row 2 is set for an exact match, or the entry is the bracketed button
				 // name. Only bracketed entries change the source.
				 if( (MyAV.inputTable[2][inputsi]!=null && MyAV.inputTable[1][inputsi].equals(MyAV.buttons[pr][2][i])) || MyAV.inputTable[1][inputsi].equals("["+MyAV.buttons[pr][2][i]+"]")){
					avrinput=true;
					MyAV.avrInputIndex=inputsi;
					
					if(MyAV.inputTable[1][inputsi].contains("[")){
						String tmpSoucres = MyAV.inputTable[1][inputsi].replace("[", "").replace("]", "");
						// For slot 2 "AVR" and entry "[TUNER]", slot 17 becomes "AVR-TUNER". An
						// unlisted entry such as "[USB]" is treated as NET, so slot 17 becomes
						// "AVR-NET".
						MyAV.deviceSettings[pr][17]=null; MyAV.deviceSettings[pr][17]=MyAV.deviceSettings[pr][2]+"-"+tmpSoucres;
							if(!tmpSoucres.equals("TUNER") && !tmpSoucres.equals("HDRADIO") && !tmpSoucres.equals("CD") && !tmpSoucres.equals("TV") && !tmpSoucres.equals("BD") && !tmpSoucres.equals("XM") && !tmpSoucres.equals("SIRIUS") && !tmpSoucres.equals("DLNA") && !tmpSoucres.equals("IPOD")){
								tmpSoucres="NET";
								// The display shows the current device's slots 17 and 33, not
								// necessarily pr's.
								activity.updateDisplay("----"+MyAV.deviceSettings[MyAV.currentDevice][17]+"----"+MyAV.deviceSettings[MyAV.currentDevice][33]);
								
								MyAV.deviceSettings[pr][17]=MyAV.deviceSettings[pr][2]+"-NET";
								
							}
							
					//-----------CONFIGURE DLNA------------------------------------------------------------------
							String dlnaCTRLmode = activity.getSetting("DLNACONTROLS",MyAV.deviceSettings[pr][1]);	
							// For a DLNA source, mode BASIC or NET only asks for a refresh, with
							// NET switching slot 17 to "-NET". A null or other mode opens the DLNA
							// browser directly.
							if(tmpSoucres.equals("DLNA")) {
								
								if (dlnaCTRLmode==null){ MyAV.deviceSettings[pr][17]="DLNA"; }
								
							if(dlnaCTRLmode != null && (dlnaCTRLmode.equals("BASIC") || dlnaCTRLmode.equals("NET"))  && tmpSoucres.equals("DLNA") ){
								
								if(dlnaCTRLmode.equals("NET")){
									MyAV.deviceSettings[pr][17]=MyAV.deviceSettings[pr][2]+"-NET";
									tmpSoucres="NET";
									
								}
								MyAV.refreshRequested=true;
							   
							}else{
								MyAV.deviceSettings[pr][17]="DLNA";
								
						if(activity.progressDialog!=null &&  activity.progressDialog.isShowing()) { activity.progressDialog.dismiss(); }
								String setresult = activity.getSetting("DLNASERVER","DEFAULT");
								String defaultfolder = null;
								if(setresult!=null){
										int uuidsize = MyAV.deviceUuids.size();
								System.out.println("setresult=="+setresult+"uuidsize=="+uuidsize);
							        for (int ii = 0; ii < uuidsize; ii++) {
								  if(MyAV.deviceServiceUrls.get(ii)!=null){
									  String uuid = MyAV.deviceUuids.get(ii);
									 String tmpdlnaMac = (String) MyAV.deviceMacs.get(ii);
									 System.out.println("friendlyname=="+uuid+" dlnamac"+tmpdlnaMac);
									 if(uuid!=null && tmpdlnaMac!=null && setresult.equals(uuid+tmpdlnaMac)){
										MyAV.dlnaServerUrl="http://"+(String) MyAV.deviceIps.get(ii)+(String) MyAV.deviceServiceUrls.get(ii);MyAV.dlnaServerIndex=ii;
										defaultfolder = activity.getSetting("DEFDLNAFOLDER",uuid+tmpdlnaMac);
										if(defaultfolder!=null && defaultfolder.equals("NONE")) { defaultfolder = "0"; }
										break;
								}
							   }
					        }
							}
								System.out.println("serverIP="+MyAV.dlnaServerUrl);
							// dlnaServerUrl is static and is not cleared here, so a URL found on
							// an earlier click also skips this message.
							if(MyAV.dlnaServerUrl==null){
								Bundle instateBundle = new Bundle();
								instateBundle.putInt("itt", 999);
								Message instatemsg = new Message();
								instatemsg.setData(instateBundle);
								activity.uiHandler.sendMessage(instatemsg);
							
						}
							if(defaultfolder==null){ defaultfolder = "0"; }
							AppState.stopFlag=10;
							activity.setupLayout(0,pr);
							AppState.stopFlag=11;
							DlnaRefreshTask dlnainithandle = new DlnaRefreshTask(activity);
							// The task receives the current device number, its slot 17 source and
							// the starting folder. beginnext is then set to 999 so the screen is
							// not rebuilt again.
							dlnainithandle.execute(new String[] { ""+MyAV.currentDevice , MyAV.deviceSettings[MyAV.currentDevice][17] , defaultfolder } );
							beginnext = 999;
						
						}
						
					}else{
						// Entries without brackets need no source change; they only request a
						// display refresh.
						MyAV.refreshRequested=true;
					}
						// A NET source opens the browse screen only when the mode is not BASIC and
						// slot 33 contains "$GUI".
						if(tmpSoucres != null && tmpSoucres.equals("NET")){
							
							if(dlnaCTRLmode!=null && dlnaCTRLmode.equals("BASIC")){ MyAV.deviceSettings[pr][17]=MyAV.deviceSettings[pr][2]+"-DLNA"; }else{
						
								if(tmpSoucres.equals("NET") && MyAV.deviceSettings[pr][33]!=null && MyAV.deviceSettings[pr][33].contains("$GUI")){
									// The display mode is cached in a static field. The first
									// time, it is loaded per device and defaults to LIST when
									// displaySize is under 70, otherwise GRID, and that default is
									// saved.
									if(MyAV.dlnaDisplayMode==null){
									MyAV.dlnaDisplayMode = activity.getSetting("DLNADISPLAY",MyAV.deviceSettings[pr][1]);
									if(MyAV.dlnaDisplayMode==null){
										if(MyAV.displaySize<70) { MyAV.dlnaDisplayMode="LIST"; }else{ MyAV.dlnaDisplayMode="GRID"; }
										activity.saveSetting("DLNADISPLAY",MyAV.deviceSettings[pr][1],MyAV.dlnaDisplayMode);
										}
									}
									if(MyAV.dlnaDisplayMode!=null && MyAV.dlnaDisplayMode.equals("LIST")) { MyAV.listMode=true; }
									if(MyAV.dlnaDisplayMode!=null && MyAV.dlnaDisplayMode.equals("GRID")) { MyAV.listMode=false; }
								
							// Polls every 10 ms until the activity finishes loading, setting
							// guiState to 1 on each pass.
							while(activity.loadBusy){
								MyAV.guiState=1;
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							MyAV.browseMode=1;
							System.out.println("starting gui");
							Bitmap icon1G = MyAV.loadBitmap("folder_icon",MyAV.dataPath+"images/folder_icon.png");  MyAV.folderIcon = new BitmapDrawable(icon1G);
					 		Bitmap icon2G = MyAV.loadBitmap("music_icon",MyAV.dataPath+"images/music_icon.png");  MyAV.musicIcon = new BitmapDrawable(icon2G);
					 		Bitmap icon3G = MyAV.loadBitmap("video_icon",MyAV.dataPath+"images/video_icon.png");  MyAV.videoIcon = new BitmapDrawable(icon3G);
					 		// For a screen height of 1080, the text size is 24, and the small size
					 		// is 16 when scale is under 1, otherwise 19.
					 		MyAV.dlnaTextSize = (int) (MyAV.screenHeight*0.023);
					 		if(MyAV.screenScale<1){
					 			MyAV.dlnaSmallTextSize = (int) (MyAV.screenHeight*0.015);
					 		}else{
					 			MyAV.dlnaSmallTextSize = (int) (MyAV.screenHeight*0.018);	
					 		}
					 		
					 		// Icons are 9% of width by 10% of height, so 1920x1080 gives 172x108.
					 		int iconwidth = (int) (MyAV.screenWidth*0.09);
					 		System.out.println("screenwidth="+MyAV.screenWidth+" iconwidth"+(int) (MyAV.screenWidth*0.07));
					 		int iconheight = (int) (MyAV.screenHeight*0.10);
					 		MyAV.folderIcon.setBounds(0,0, iconwidth,iconheight);
					 		MyAV.musicIcon.setBounds(0, 0, iconwidth,iconheight);
							MyAV.videoIcon.setBounds(0, 0, iconwidth,iconheight);
							MyAV.guiState=1;
							System.out.println("starting gui");
							AppState.stopFlag=10;
							activity.setupLayout(1,pr);
							AppState.stopFlag=11;
							// Clears field 13 of up to 200 browse entries of pr, stopping at the
							// first empty entry.
							for(int i8=0; i8<200 && MyAV.entries[pr][i8][0]!=null;i8++){
								MyAV.entries[pr][i8][13]="";
							}
							MyAV.browsePosition=0;
							// A command containing "NSV" must be at least 12 characters long,
							// since characters 10 and 11 are kept. Two fixed codes map to fixed
							// values, and any other command clears the field.
							if(matchedcommand!=null){
								if(matchedcommand.contains("NSV")){
									MyAV.lastOnkyoCode=matchedcommand.substring(10,12);
								}else if(matchedcommand.equals("SLI29")){
									MyAV.lastOnkyoCode="F0";
								}else if(matchedcommand.equals("SLI2A")){
									MyAV.lastOnkyoCode="F1";
								}else{
									MyAV.lastOnkyoCode=null;
								}
							}
							// One brand value in slot 0 sends "NTCTOP" to the current device, with
							// button index 9999.
							if(MyAV.deviceSettings[pr][0]!=null && MyAV.deviceSettings[pr][0].equals("ONKYO")){
								MyAV.sendCommand(activity, MyAV.deviceSettings[MyAV.currentDevice][5]+"NTCTOP"+MyAV.deviceSettings[MyAV.currentDevice][6], MyAV.currentDevice, "NTCTOP", 9999, v);
							}
							// Two other brand values start a channel-list task with the product,
							// its source, "START" and the stored GUI path, after clearing the
							// cached browse data.
							if(MyAV.deviceSettings[pr][0]!=null && (MyAV.deviceSettings[pr][0].equals("DENON") || MyAV.deviceSettings[MyAV.currentDevice][0].equals("MARANTZ"))){
								activity.denonBrowseData=null;
								MyAV.guiState=1;
								MyAV.browsePosition=0;
								new ChannelListTask(activity).execute(new String[] { ""+pr, MyAV.deviceSettings[pr][17], "START", MyAV.denonGuiPath } );
								System.out.println("DENONGUI=="+MyAV.denonGuiPath);
							}
							beginnext = 999;
							
							}
							
							
							}
							
							}
							// Every bracketed input makes pr the product to switch to, unless row
							// 6 overrides it below.
							MyAV.refreshRequested=true;
							goto_tv_prod = pr;
					  }else{
						// Resets the current device's source to its plain slot 2 value, then
						// re-requests a refresh every 200 ms for as long as one is running.
						MyAV.deviceSettings[MyAV.currentDevice][17]=MyAV.deviceSettings[MyAV.currentDevice][2];
						while(MyAV.refreshRunning){
							MyAV.refreshRequested=true;
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					  }
						// Row 6, when set, names the product to switch to, and that product's
						// first power-on code is sent. When neither row 6 nor a bracketed entry
						// set a target, the loop reads product 999's table.
						if(MyAV.inputTable[6][inputsi]!=null){
							goto_tv_prod = Integer.parseInt(MyAV.inputTable[6][inputsi]);
						}
						for(int i2=0; i2<400 && MyAV.buttons[goto_tv_prod][2][i2] != null;i2++){
					    	String thiscommand = MyAV.buttons[goto_tv_prod][0][i2];
							if (MyAV.buttons[goto_tv_prod][2][i2].equals("PWON")){
								MyAV.sendCommand(activity, MyAV.deviceSettings[goto_tv_prod][5]+thiscommand+MyAV.deviceSettings[goto_tv_prod][6], goto_tv_prod, thiscommand,i2,v);
								break;
							}
						}
						
					}
				 }
			}
			// mark the newly selected AVR input button
			if(MyAV.tvProduct!=999 && MyAV.deviceSettings[MyAV.tvProduct][3].startsWith("IR")){
				
						// 99 marks no previous selection, and it is treated as entry 0.
						if(MyAV.avrinputSEL==99){ MyAV.avrinputSEL=0;  }
				  if(MyAV.avrinputSEL!=MyAV.avrInputIndex){
						
						// Restores the previous input's plain image; entries with row 2 set use
						// the _prod variant.
						if(MyAV.inputTable[2][MyAV.avrinputSEL]!=null && MyAV.inputTable[2][MyAV.avrinputSEL].length()>0) {
							activity.setButtonImage(MyAV.inputTable[3][MyAV.avrinputSEL],"images/btn_input_prod.png","0.06",""+activity.inputAspect,"",null);
						}else {
							activity.setButtonImage(MyAV.inputTable[3][MyAV.avrinputSEL],"images/btn_input.png","0.06",""+activity.inputAspect,"",null);
						}
		   			
					String cecpnow = MyAV.inputTable[1][MyAV.avrInputIndex];
					MyAV.avrinputCODE=cecpnow;
					MyAV.avrinputSEL=MyAV.avrInputIndex;
					System.out.println("avrinputCODE==="+MyAV.avrinputCODE);
					
				if(MyAV.displayHandle!=null){
					activity.updateDisplay("50028"+"%@"+"     "+MyAV.inputTable[0][MyAV.avrInputIndex]);
				}
				
				System.out.println("avrinputs[3][avrinputSEL]=="+MyAV.inputTable[3][MyAV.avrinputSEL]);
				if(MyAV.inputTable[2][MyAV.avrinputSEL]!=null && MyAV.inputTable[2][MyAV.avrinputSEL].length()>0) {
					System.out.println("images/btn_inputs_prod.png");
					activity.setButtonImage(MyAV.inputTable[3][MyAV.avrinputSEL],"images/btn_inputs_prod.png","0.06",""+activity.inputAspect,"",null);
				}else {
					System.out.println("images/btn_inputs.png");
					activity.setButtonImage(MyAV.inputTable[3][MyAV.avrinputSEL],"images/btn_inputs.png","0.06",""+activity.inputAspect,"",null);
				}
				  }
			}
				// The layout product is the switch target, or pr when there is none. Its own
				// non-empty slot 39 wins; otherwise pr's slot 39 is used when the two differ. For
				// example, pr=2 with no target and slot 39 "HDMI1" sends the alternate product's
				// first "HDMI1" button.
				if (avrinput && MyAV.altProduct != 999) { 
					int dosellayout;
					
					if(goto_tv_prod == 999 ){ dosellayout=pr; }else{ dosellayout=goto_tv_prod; }
						
							if(MyAV.deviceSettings[pr][39]!=null && MyAV.deviceSettings[dosellayout][39]!=null && !MyAV.deviceSettings[dosellayout][39].contains("OFF") ){
							
							System.out.println("TN="+pr+" sellay="+dosellayout+" "+MyAV.deviceSettings[dosellayout][39]);
								String doaction=null;
							
							if(dosellayout!=MyAV.altProduct){ doaction = MyAV.deviceSettings[pr][39]; }
							if(MyAV.deviceSettings[dosellayout][39].length()>0) { doaction=MyAV.deviceSettings[dosellayout][39]; }
							
							
							if(doaction!=null && !doaction.equals("OFF") ){
							for(int i2=0; i2<400 && MyAV.buttons[MyAV.altProduct][2][i2]!=null;i2++){
							   	if(MyAV.buttons[MyAV.altProduct][2][i2].equals(doaction)){
							   		
									MyAV.sendCommand(activity, MyAV.deviceSettings[MyAV.altProduct][5]+MyAV.buttons[MyAV.altProduct][0][i2]+MyAV.deviceSettings[MyAV.altProduct][6],MyAV.altProduct, MyAV.buttons[MyAV.altProduct][0][i2], i2,v);
									break;
							   	}
							}
							}
								
							}
				 }
			
				// Like NOAVR, this resets the stack to one level. Unless a layout was already
				// built, it clears browse fields 13 and 15 and shows the target with beginnext 1.
				if(goto_tv_prod!=999){
					
					AppState.stopFlag=10;
					MyAV.screenStack[1][0]=""+goto_tv_prod;
					MyAV.screenDepth=1;
					MyAV.currentDevice=goto_tv_prod;
					
					System.out.println("resizetype"+beginnext+" productsPICKED[prod][17="+MyAV.deviceSettings[pr][17]);
					if(beginnext != 999 ){
						MyAV.browsePosition = 0;//RESET
						MyAV.refreshRequested=true;
						MyAV.refreshRequested=true;
						// The loop bound reads goto_tv_prod while the body writes currentDevice.
						// Both are the same product here, since currentDevice was just set.
						for(int i2=0; i2<200 && MyAV.entries[goto_tv_prod][i2][0]!=null;i2++){
							MyAV.entries[MyAV.currentDevice][i2][13]=""; MyAV.entries[MyAV.currentDevice][i2][15]=null;
						}
						activity.showProduct(goto_tv_prod,beginnext);
					}
											    		
					matchedinput=i;
					AppState.stopFlag=11;
				
				}
			
		        		// Records the matched index and stops at the first matching button, so
		        		// later duplicates are never reached.
		        		matchedinput=i;
		        break;
			}
	    }
	    
		// For "A,@B" with field 4 set to "300", the method sends A, waits 300 ms, sends B, waits
		// 300 ms, then returns without the single send below.
		if(matchedcommand.contains(",@")){
			String[] mutlcommands = matchedcommand.split(",@");
			int sizeofmutl= mutlcommands.length;
								for(int ci=0;ci<sizeofmutl;ci++) {
									MyAV.sendCommand(activity, MyAV.deviceSettings[pr][5]+mutlcommands[ci]+MyAV.deviceSettings[pr][6],pr, mutlcommands[ci],matchedinput,v);
							    	try {
							    		Thread.sleep( startmacro );
									} catch (InterruptedException ee) {
										ee.printStackTrace();
									}
								}
								return;
		}
		
		// A matched KEYBOARDINPUT button opens the text-input task with the product, button index
		// and tag, and sends nothing itself.
		if(tag.equals("KEYBOARDINPUT") && matchedinput!=9999){
				TextInputDialogTask kbrinput = new TextInputDialogTask(activity);
				String[] strtmpinloadtest = {""+pr,""+matchedinput,tag};
				kbrinput.execute(strtmpinloadtest);
				return;
		}
		// With no match, matchedcommand is still empty, so nothing is sent.
		if(matchedcommand != null && matchedcommand.length()>0){	
		MyAV.sendCommand(activity, MyAV.deviceSettings[pr][5]+matchedcommand+MyAV.deviceSettings[pr][6],pr, matchedcommand,matchedinput,v);	
		}
		return;
		
		}else if( tag.split("-")[1].equals("DLNA")){
				if(activity.progressDialog!=null &&  activity.progressDialog.isShowing()) { activity.progressDialog.dismiss(); }
				String setresult = activity.getSetting("DLNASERVER","DEFAULT");
				String defaultfolder = null;
				if(setresult!=null){
						for (int ii = 0; ii < MyAV.deviceUuids.size(); ii++) {
							  if(MyAV.deviceServiceUrls.get(ii)!=null){
								  String uuid = MyAV.deviceUuids.get(ii);
								 String tmpdlnaMac = (String) MyAV.deviceMacs.get(ii);
								 if(uuid!=null && tmpdlnaMac!=null && setresult.equals(uuid+tmpdlnaMac)){
									MyAV.dlnaServerUrl="http://"+(String) MyAV.deviceIps.get(ii)+(String) MyAV.deviceServiceUrls.get(ii);
									defaultfolder = activity.getSetting("DEFDLNAFOLDER",uuid+tmpdlnaMac);
									if(defaultfolder!=null && defaultfolder.equals("NONE")) { defaultfolder = "0"; }
									break;
							}
						 }
				        }
				        }
				if(MyAV.dlnaServerUrl==null){
						Bundle instateBundle = new Bundle();
						instateBundle.putInt("itt", 999);
						Message instatemsg = new Message();
						instatemsg.setData(instateBundle);
						activity.uiHandler.sendMessage(instatemsg);
					
				}    
				// Unlike the input path, this sets the source to "<slot 2>-DLNA" whatever the DLNA
				// control mode.
				MyAV.deviceSettings[pr][17]=MyAV.deviceSettings[pr][2]+"-DLNA";
				if(defaultfolder==null){ defaultfolder="0"; }
				String[] tempv = {""+pr,MyAV.deviceSettings[pr][17],defaultfolder};
				// Pushes a new screen level rather than resetting the stack to depth 1 as the
				// other paths do.
				MyAV.screenDepth++;
				MyAV.screenStack[MyAV.screenDepth][0]=""+pr;
				MyAV.currentDevice=pr;
				AppState.stopFlag=10;
				activity.setupLayout(0,pr);
				AppState.stopFlag=11;
				DlnaRefreshTask dlnainithandle = new DlnaRefreshTask(activity);
				dlnainithandle.execute(tempv);
				MyAV.refreshRequested=true;
				// After starting the task, it re-requests a refresh every 200 ms for as long as
				// one is running.
				while(MyAV.refreshRunning){
					MyAV.refreshRequested=true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException ee) {
						ee.printStackTrace();}
				}
			}
		
	}
	
}
}
