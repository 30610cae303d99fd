/*
 * Runs a polling loop that turns raw discovery entries in MyAV's parallel device lists into
 * devices the owner adds through addUpnpDevice or addIrDevice. It marks each added entry handled
 * so it is processed once. Each pass walks every index: it skips handled, incomplete or
 * already-tabbed entries, marks same-IP duplicates with a "$" prefix, shares details among
 * same-MAC entries, and asks the user through handlers when a type appears more than once. After
 * each pass it may post a no-devices prompt and, in beacon scan phases 8 and 9, switch the current
 * room to the strongest beacon's. It ends when stopFlag is 1 or monitoring is disabled, then
 * clears monitorRunning.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Message;

import java.util.Collections;
import java.util.Date;

/**
* Thread for monitoring devices
*/
class DeviceMonitorThread extends Thread {
	final MyAV owner;
	
		DeviceMonitorThread(MyAV MyAV_this){
			super();
			owner = MyAV_this;
		}
		@Override
		public void run() {

    			// Both conditions are checked once per loop, so a stop request takes effect only
    			// after the current pass and its sleep.
    			while(AppState.stopFlag != 1 && MyAV.monitorEnabled == true){
    				// Until the layout is up (stopFlag 10 or more) the monitor waits without a pass.
    				if(AppState.stopFlag < 10) android.os.SystemClock.sleep(MyAV.monitorInterval);
    				if(AppState.stopFlag > 9){
				
    					// The count is taken once, so entries appended during a pass wait for the
    					// next one.
    					int deviceCount = MyAV.deviceUuids.size();
    					// Details are shared between same-MAC entries only within 15 seconds of
    					// the owner's lastScanTime.
    					long scrnIdleMaxTime=15000;
    					
    					for(int sss = 0; sss < deviceCount; sss ++) {
    						
        					boolean duplicateFound = false;
        					// A non-null value means the entry was already given to the owner. It
        					// still sets devicesFound, which holds back the no-devices prompt.
        					if(MyAV.deviceHandled.get(sss) != null){
        						
        						owner.devicesFound = true;
        						continue;
        						
        					}
        					
        					String sIP = (String) MyAV.deviceIps.get(sss);
        					
        					// An entry with a null IP, or an IP marked with "$" as a duplicate, is
        					// never added; it only takes part in the sharing step below.
        					if(sIP == null || sIP.startsWith("$") == true)
        					{

            					// share details between entries of the same model with the same MAC address
            					if(owner.lastScanTime + scrnIdleMaxTime >= (new Date()).getTime()){
            				
	            					String sMAC = (String) MyAV.deviceMacs.get(sss);
	            					
	            					if(sMAC != null){
	            						
	            						int deviceFrequency = Collections.frequency(MyAV.deviceMacs, sMAC);
	            						
	            						if(deviceFrequency > 1){
	            							
		        							// Every index between the first and last use of the
		        							// MAC is scanned, and those with a different MAC or
		        							// model are passed over.
		        							int itt_start = MyAV.deviceMacs.indexOf(sMAC);
		        							int itt_end = MyAV.deviceMacs.lastIndexOf(sMAC);
		        							
		        							String dbTabKey   = null;
		        							String dbModName  = null;
		        							String dbIpAddr   = null;
		        							
		        							int newInfo       = 0;
		        							
		        							int removeIttsbase      = 0;
		        							
		        							// At most deviceFrequency indexes can match, since
		        							// every match carries this MAC, so the array is large
		        							// enough.
		        							int devsFound[] = new int[deviceFrequency];
		        							
		        							for(int gg = itt_start; gg < itt_end+1; gg++){
		        								
		        								String z = (String) MyAV.deviceMacs.get(gg);
		        								
		        								if(z == null || z.equals(sMAC) != true)
		        									continue;
		        								
		        								if(MyAV.deviceModels.get(gg) == null || MyAV.deviceModels.get(sss) == null || ((String) MyAV.deviceModels.get(gg)).equals(MyAV.deviceModels.get(sss)) != true)
			        								continue;
		        								
		        								devsFound[removeIttsbase] = gg;
		        								
		        								// The last non-null tab key and module name seen
		        								// win, and the IP is the last non-null one with its
		        								// "$" removed. newInfo records that at least one
		        								// matching entry lacked one of these.
		        								String tempTabKey   = MyAV.deviceTabKeys.get(gg);
		        								String tempModName  = MyAV.deviceModuleNames.get(gg);
		        								String tempIpAddr   = MyAV.deviceIps.get(gg);
		        								
		        								if(tempTabKey != null){
		        									dbTabKey = tempTabKey;
		        								}
		        								else{
		        									
		        									newInfo = 1;
		        									
		        								}
		        								
		        								if(tempIpAddr != null){
		        									dbIpAddr = tempIpAddr.replace("$", "");
		        								}
		        								else{
		        									
		        									newInfo = 1;
		        									
		        								}
		        								
		        								if(tempModName == null){
		        									
		        									newInfo = 1;
		        									tempModName = dbModName;
		        									
		        								}
		        								
		    									dbModName = tempModName;
		        								
		        								removeIttsbase++;
		        								
		        							}
		        							
		        							// The collected values are written to every matching
		        							// index only when some entry lacked one. Example:
		        							// entries 3 and 6 share a MAC and model, 3 has tab key
		        							// "K" and 6 has none, so both end with "K".
		        							if(newInfo == 1){
		        								
		        								for(int g = 0; g < removeIttsbase; g++ ){
		        									
		        									if(dbTabKey != null)
		        										MyAV.deviceTabKeys.set(devsFound[g],dbTabKey);
		        									
		        									if(dbModName != null)
		        										MyAV.deviceModuleNames.set(devsFound[g],dbModName);
		        									
		        									if(dbIpAddr != null)
		        										MyAV.deviceIps.set(devsFound[g], dbIpAddr);
		        									
		        								}
		        								
		        							}
	            						}
	            						
	            					}
            				
            					}
            				
        						// Entries in this branch never reach the type checks below.
        						continue;
        						
        					}
        					
        					String sType = (String) MyAV.deviceTypes.get(sss);
        					// NOTFOUND and "$"-marked types are not added, and these entries are
        					// looked at again on later passes.
        					if(sType == null || sType.equals("NOTFOUND") == true || sType.startsWith("$") == true){
        					
        							continue;
        					}
        					if(sType.equals("BEACON") != true)
        						owner.devicesFound = true;
        					
            				String sTypemodnum = (String) MyAV.deviceTabKeys.get(sss);
            				// A tab key that doesn't start with noTabMarker ends the work on this
            				// entry for this pass, without marking it handled.
            				if(sTypemodnum != null && sTypemodnum.startsWith("" + MyAV.noTabMarker) != true){
            					continue;
            					
            				}

        					String sFname = (String) MyAV.deviceModels.get(sss);
        					// mark this entry as a duplicate if another entry has the same IP, model and type
        					if(Collections.frequency(MyAV.deviceIps, sIP) > 1){
        						
        						int itt_start = MyAV.deviceIps.indexOf(sIP);
        						int itt_end = MyAV.deviceIps.lastIndexOf(sIP);
        						if(itt_start >= 0){
        						
	        						for(int gg = itt_start; gg < itt_end+1; gg++){
	        							
	        							String z = (String) MyAV.deviceIps.get(gg);
	        							String otherFname = (String) MyAV.deviceModels.get(gg);
	        							String otherType = (String) MyAV.deviceTypes.get(gg);
	        							
	        							if(gg == sss)
	        								continue;
	        							
	        							if(otherFname == null || z == null || otherType == null )
	        								continue;
	        							
	        							if (otherFname.equals(sFname) == true && sIP.equals(z) == true && sType.equals(otherType) == true){
	        								
	        	        					// Only the entry being checked is marked. Of two
	        	        					// matching entries, the lower index is marked first,
	        	        					// and the other then sees its IP once and survives.
	        	        					// Example: indexes 2 and 5 share IP, model and type;
	        	        					// at 2 the IP gains a "$" prefix, so at 5 its
	        	        					// frequency is 1.
	        	        					MyAV.deviceIps.set(sss, ( "$" + sIP) );
	        	        					MyAV.deviceTypes.set(sss, ( "$" + sType) );
	            							
	        								duplicateFound =true;
	        							}
	        						}
        						}
        						
        					}
        					if(duplicateFound == true)
        						continue;

        					// Here a non-null tab key must start with noTabMarker. Such entries,
        					// and "^IRB" entries such as those GlobalCacheListener records, are
        					// added directly with a false last argument and no duplicate-type
        					// prompt.
        					if((sTypemodnum != null && sTypemodnum.startsWith("" + MyAV.noTabMarker)) || sType.equals("^IRB")){
        						
        						String sUUID = (String) MyAV.deviceUuids.get(sss);
        						String sUrlbase = (String) MyAV.deviceXmlUrls.get(sss);
        						String sConnmgr = (String) MyAV.deviceTransportUrls.get(sss);
        						String sContdir = (String) MyAV.deviceServiceUrls.get(sss);
        						String sMAC = (String) MyAV.deviceMacs.get(sss);
        						// The entry is marked handled even when its MAC is null and
        						// nothing is added, so it is never looked at again.
        						MyAV.deviceHandled.set(sss,"Y");
        						
        						if(sMAC != null){
        							// A MAC starting with "IR" sends the entry to addIrDevice with
        							// its make, and beacons are never added as devices.
        							if(sMAC.startsWith("IR")){
        								String sAudcont = (String) MyAV.deviceMakes.get(sss);
        								owner.addIrDevice(sAudcont,sType,sFname,true,sUrlbase,sss,sMAC);
        							}
        							else if(sType.equals("BEACON") != true){
        								owner.addUpnpDevice(sIP,sFname,sType,sContdir,sUUID,sUrlbase,sMAC,sConnmgr,false,sss);
        							}
        						}
        						continue;
        					}
           					
        					// Unnamed entries wait for a later pass.
        					if(sFname == null || sFname.equals("NONAME") == true){
        						continue;
        					}
        					
            				if(sType.equals("BEACON") != true && !sType.startsWith("$")){
            					owner.devicesFound = true;
            				}

            				// The tab key is read again from the list. A non-null key ends this
            				// entry's pass, and the entry is added with a true last argument only
            				// when the key carries noTabMarker and the type is not BEACON.
            				sTypemodnum = (String) MyAV.deviceTabKeys.get(sss);
            				if(sTypemodnum != null){
                				if(sTypemodnum.startsWith("" + MyAV.noTabMarker)){
	    								String sUUID = (String) MyAV.deviceUuids.get(sss);
	    								String sUrlbase = (String) MyAV.deviceXmlUrls.get(sss);
	    								String sConnmgr = (String) MyAV.deviceTransportUrls.get(sss);
	    								String sContdir = (String) MyAV.deviceServiceUrls.get(sss);
	    								String sMAC = (String) MyAV.deviceMacs.get(sss);
	
	    								if(sType.equals("BEACON") != true){
		    								
		    								MyAV.deviceHandled.set(sss,"Y");
		    								owner.addUpnpDevice(sIP,sFname,sType,sContdir,sUUID,sUrlbase,sMAC,sConnmgr,true,sss);
	    								}
                				}
                				continue;
            				}

            				// A type that appears once is added below. The recount runs only for
            				// non-beacon types for which no tab key equals noTabMarker plus the
            				// type.
            				int sameFnameCount = Collections.frequency(MyAV.deviceTypes, sType);
            				if(sameFnameCount > 1 && sType.equals("BEACON") == false && MyAV.deviceTabKeys.indexOf(MyAV.noTabMarker + sType) < 0){

        						int itt_start = MyAV.deviceTypes.indexOf(sType);
        						int itt_end = MyAV.deviceTypes.lastIndexOf(sType);
        							
    							// count the entries of this type that have no tab yet
    							sameFnameCount = 0;
    							int newer_count = 0;
    							
        						// The recount counts entries of this type with no tab key. At this
        						// entry's IP only the first in list order counts, and null IPs are
        						// skipped. Example: TV at 1 (IP A), 4 (IP A) and 7 (IP B), none
        						// tabbed; at 4, index 1 counts, 4 doesn't and 7 does, giving 2.
        						for(int gg = itt_start; gg < itt_end+1; gg++){
        							
        							String z = (String) MyAV.deviceTypes.get(gg);
        							
        							if(z == null || z.equals(sType) != true)
        								continue;
        							
        							String thisDevIP = (String) MyAV.deviceIps.get(gg);
    								if(thisDevIP !=null){
    									if(thisDevIP.equals(sIP) == true)
    										newer_count++;
    									if(thisDevIP.equals(sIP) == false || newer_count == 1){
    								
    										if(MyAV.deviceTabKeys.get(gg) == null)
    											sameFnameCount++;
    									}
    								}
        						}
        						// With two or more untabbed devices of one type the user must
        						// choose, so the entry stays unhandled.
        						if(sameFnameCount > 1){
        							
        							// ask the user about the devices of this type
        							if(MyAV.promptState == 0 && owner.canPromptUser == true && owner.promptSuppressed == false){
    
       									// Setting promptState to 1 blocks further prompts from
       									// later passes while it stays 1, and the handler receives
       									// this entry's index as "itt".
       									MyAV.promptState = 1;
										Bundle missingUserb = new Bundle();
										missingUserb.putInt("itt",sss);
										Message missingUserm = new Message();
										missingUserm.setData(missingUserb);
										owner.duplicateTypeHandler.sendMessage(missingUserm);
        							}
        							
        							else{
        								// While a prompt is open for this type, a count above the
        								// owner's recorded pendingTypeCount sends an empty message
        								// to typeCountHandler.
        								if(owner.pendingType.equals(sType) && sameFnameCount > owner.pendingTypeCount){
        									Message fiveSecond = new Message();
        		        					owner.typeCountHandler.sendMessage(fiveSecond);
        								}
        								
        							}
        						}
            					
            				}
            				
            				// Reached with 1 either when the type is unique or when the recount
            				// found one untabbed device. A BEACON, or a type with a noTabMarker
            				// key, that appears several times keeps its frequency as the count and
            				// is not added here.
            				if(sameFnameCount == 1){
            					
	            				String sUUID = (String) MyAV.deviceUuids.get(sss);
	            				String sUrlbase = (String) MyAV.deviceXmlUrls.get(sss);
	            				String sConnmgr = (String) MyAV.deviceTransportUrls.get(sss);
	            				String sContdir = (String) MyAV.deviceServiceUrls.get(sss);
	            				String sMAC = (String) MyAV.deviceMacs.get(sss);
	            				MyAV.deviceHandled.set(sss,"Y");
	
	            				if(sMAC != null && sMAC.startsWith("IR") == true){
	            					String sAudcont = (String) MyAV.deviceMakes.get(sss);
	        						owner.addIrDevice(sAudcont,sType,sFname,true,sUrlbase,sss,sMAC);
	            				}
	            				else if(sType.equals("BEACON") != true){
		            				System.out.println("TYPE+============" + sType);
		        					owner.addUpnpDevice(sIP,sFname,sType,sContdir,sUUID,sUrlbase,sMAC,sConnmgr,true,sss);
	            				}
            				}
        				
        				}
        			
					try {
						
						// This sleep follows every pass, and the checks below run after it.
						Thread.sleep(MyAV.monitorInterval);
						
					} catch (InterruptedException e1) {
						
						e1.printStackTrace();
						
					}
			
					// devicesFound is set by any handled entry or any non-beacon type seen, so
					// this prompt appears only when neither occurred.
					if(owner.devicesFound != true){
	
						boolean scrnshow = false;
						if(owner.infoDialog != null && owner.infoDialog.isShowing()){
							scrnshow = true;
						}
						if(MyAV.popupDialog != null && MyAV.popupDialog.isShowing()){
							scrnshow = true;
						}
						
						// The prompt needs no open dialog, a last interaction more than 8 seconds
						// ago, screenMode 0 and no pending prompt. The "itt" value 999 marks it as
						// the no-devices case for the handler.
						if(scrnshow == false && MyAV.lastInteractionTime != 0 && MyAV.lastInteractionTime + 8000 < (new Date()).getTime() && MyAV.screenMode == 0 && MyAV.promptState != 1){
			
							MyAV.promptState = 1;
							Bundle noDevicesData = new Bundle();
							noDevicesData.putInt("itt",999);
							Message noDevicesMessage = new Message();
							noDevicesMessage.setData(noDevicesData);
							owner.noDevicesHandler.sendMessage(noDevicesMessage);
						}
					}
					
					// switch to the room of the beacon with the strongest signal, the room SETBEACON put it in
					if(MyAV.autoSwitchEnabled){
	
						// Only beacon scan phases 8 and 9 run the room switch.
						if(MyAV.beaconScanPhase < 10 && MyAV.beaconScanPhase > 7){
												
							int biggestSignal = -9999;
							int winnerIttss = 999;
							int winnerCount=0;
	
	            			int beaconCount = Collections.frequency(MyAV.deviceTypes, "BEACON");
	            			
	            			if(beaconCount > 0){
		        				int itt_start = MyAV.deviceTypes.indexOf("BEACON");
		        				int itt_end = MyAV.deviceTypes.lastIndexOf("BEACON");
	    						for(int gg = itt_start; gg < itt_end+1; gg++){
	    							
	    							String z = (String) MyAV.deviceTypes.get(gg);
	    							
	    							if(z == null || z.equals("BEACON") != true)
	    								continue;
	    							
	    							// A beacon entry keeps its signal strength as text in
	    							// deviceXmlUrls and its room profile in deviceProfiles, and
	    							// entries missing either are ignored.
	    							String beaconIp = MyAV.deviceIps.get(gg);
	    							
	    							if(beaconIp == null)
	    								continue;
	    							
	        						String signalText = MyAV.deviceXmlUrls.get(gg);
	        	    				String beaconProfile = MyAV.deviceProfiles.get(gg);
	
	        	    				if(signalText != null && beaconProfile != null){
	        							
	        	    					winnerCount++;
	        	    					int thisBeaconSignal = Integer.parseInt(signalText);
	        							// The strict comparison keeps the earliest of equal
	        							// signals. Example: "-70" at index 2 and "-55" at index 6
	        							// make 6 the winner, and a signal at or below -9999 can
	        							// never win.
	        							if(thisBeaconSignal > biggestSignal){
	        								biggestSignal = thisBeaconSignal;
	        								winnerIttss = gg;
	        								
	        							}
	        							
	        	    				}
	        						
	    						}
	
	    						if(winnerIttss != 999 && winnerCount > 0){
	    							
				    				String sTypemodnum = (String) MyAV.deviceProfiles.get(winnerIttss);
				    					
			    					// A beacon of the room in use leaves it as it is.
			    					if(sTypemodnum.equals(MyAV.currentProfile + MyAV.deviceTypes.get(winnerIttss)) != true){
			    						
		    							// The room is the profile with the type removed.
		    							// Example: "3BEACON" gives 3.
		    							int prefferedtabnumber = Integer.parseInt(sTypemodnum.replace((String) MyAV.deviceTypes.get(winnerIttss), ""));
				    					
			            				// commit writes the room synchronously, so CURRENTPROFILE
			            				// is stored before profileHandler is sent the message.
			            				owner.getSharedPreferences("UserInfo", 0).edit().putInt("CURRENTPROFILE", prefferedtabnumber).commit();
			            				Bundle profileData = new Bundle();
			        					profileData.putInt("itt", prefferedtabnumber);
					
			        					Message profileMessage = new Message();
			        					profileMessage.setData(profileData);
			        					owner.profileHandler.sendMessage(profileMessage);
						
				    					// The room name comes from profileNames when the number is
				    					// in range, and otherwise the word "room" is used.
				    					MyAV.showToast(owner,"Automatically switching to " + (prefferedtabnumber < MyAV.profileNames.size() ? MyAV.profileNames.get(prefferedtabnumber) : "room") + "(" + prefferedtabnumber + ")", true);
		        					
				    				}
	    						}
	    				
	            			}
						}
					}
    				}
    			
    		}
    		
    		// Cleared only after the loop exits, so it stays true while any pass is running.
    		MyAV.monitorRunning=false;
    	
	}
}
