/*
 * Runs a background polling loop over the shared status table in MyAV.entries. For each entry
 * whose interval has passed, it asks the owning activity to fetch a value, rewrites the raw
 * response through the text jobs stored with that entry, and then updates shared MyAV state and
 * queues view updates as task objects. All state it reads and writes is static on MyAV and
 * AppState, so the activity and other tasks see the same fields. After each pass over the zones it
 * handles the list-history buffer, pin-pad checks and any pending layout request. It keeps looping
 * until the stop flag, the polling switch or the running activity tells it to end.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Message;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.hue.HueUpdateTask;

import java.util.Date;

/**
 * A Thread bound to one activity. run() keeps looping only while that activity is still
 * MyAV.running, so a poller left behind by an older screen ends on its own.
 */
class StatusPoller extends Thread {

	/**
	 * The owning screen. It supplies fetchValue, the view lookups, the message handler and the
	 * per-screen fields such as threadState, albumName and inputAspect, and it is compared against
	 * MyAV.running on every iteration.
	 */
	final MyAV activity;

	/**
	 * Only stores the activity; nothing is polled until the caller invokes start().
	 */
	StatusPoller(MyAV theActivity) {
		this.activity = theActivity;
	}

	/**
	 * Each iteration runs at most one polling pass, then sleeps 500 ms, then services the pin-pad
	 * and pending-layout requests. When the loop ends, threadState is marked and threadAlive is
	 * cleared only if this poller's activity is still the running one.
	 */
	@Override
	public void run() {

		// stopFlag 1 ends the thread, as does another screen in front (a recreated activity polls
		// with its own). Values above 10 enable polling, and anything else idles with extra sleeps.
		while (AppState.stopFlag != 1 && MyAV.pollingEnabled && MyAV.running == activity) {
			if (AppState.stopFlag > 10) {
				// One timestamp is taken per pass, so every entry in the pass is measured against
				// the same instant. The same value is published in MyAV.lastPollTime for other
				// code to read.
				long pollTime = MyAV.lastPollTime = new Date().getTime();
				// threadState 1 marks a pass in progress; it becomes 2 only after the outer while
				// loop exits.
				activity.threadState = 1;
				// Any exception inside the pass (a parse error, a null field, an index out of
				// range) is caught by the empty handler at the end. The rest of that pass is
				// skipped, and the loop carries on with its usual sleeps and checks.
				try {
					// After a 100 ms pause the pass scans 20 zones. Within each zone it reads
					// entries only up to the first one whose field 3 or field 7 is null, so each
					// zone's entries must be packed from index 0 with no gaps.
					try {
						// Put loop to sleep - timer function
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

					// Iterate through all zones
					for (int z = 0; z < 20; z++) {

						// Iterate through poll-able entries
						for (int y = 0; y < 200 && MyAV.entries[z][y][3] != null && MyAV.entries[z][y][7] != null; y++) {
							// Poll entries of the active zone, or entries that poll on every cycle (field 4 is "0")
							if ((z == MyAV.currentDevice && MyAV.entries[z][y][10].equals(MyAV.deviceSettings[MyAV.currentDevice][17])) || MyAV.entries[z][y][4].equals("0")) {

								// Convert timestamp of last update from string into long
								long lastRun = Long.parseLong(MyAV.entries[z][y][5]);

								// Convert polling frequency from string into int
								int pollFrequency = Integer.parseInt(MyAV.entries[z][y][2]);

								// startTime stays 0 except on the pass that seeds a first run, and
								// that matters for the single-shot interval chosen below.
								int startTime = 0;
								// Check if this is a first time run
								if (lastRun == 0 && MyAV.entries[z][y][12] != null) {

									// Field 12 holds a start delay in ms; it is used only while
									// field 5 still reads 0, meaning the entry has never run.
									startTime = Integer.parseInt(MyAV.entries[z][y][12]);

									// For a normal entry the last run is backdated so the first
									// poll comes startTime ms after seeding. With frequency 5000
									// and delay 2000 seeded at T, lastRun is T-3000, so
									// pollTime-lastRun first exceeds 5000 about 2 s later.
									// Frequency 99999 instead marks a single shot, and its lastRun
									// is put startTime ms in the future.
									if (pollFrequency != 99999) {
										// normal polling time
										lastRun = (new Date().getTime() - pollFrequency) + startTime;
									} else {
										// single shot delayed time
										lastRun = new Date().getTime() + startTime;
									}

									// Writing the seeded time back makes field 5 non-zero, so this
									// seeding happens only once per entry.
									MyAV.entries[z][y][5] = "" + lastRun;
								}

								// The stored frequency is the interval by default; 99999 here
								// means no timed check runs at all.
								int interval = pollFrequency;
								boolean intervalOverride = false;
								// Check for a single shot firing
								if (MyAV.entries[z][y][6] == null && pollFrequency == 99999 && MyAV.entries[z][y][12] != null) {
									// For a single shot that has no value yet and still has a
									// delay, the interval is the delay on the seeding pass and 0
									// on later passes. With delay 3000 seeded at T, lastRun is
									// T+3000, so the entry fires on the first pass after T+3000.
									intervalOverride = true;
									interval = startTime;
								}

								// cCheck is passed to fetchValue: 2 when the interval has elapsed
								// and 0 otherwise. fetchValue is called on every pass for every
								// selected entry, whether or not the entry is due.
								int cCheck = 0;
								// Check if it is time to trigger
								if (interval != 99999) {
									// Normal polling time if timestamp difference since last time is greater than the interval
									if (pollTime - lastRun > interval) {

										// The entry is restamped with the current time rather than
										// pollTime, so the next interval counts from this moment.
										MyAV.entries[z][y][5] = "" + new Date().getTime();

										// Clear out delay once sent for single shot
										if (intervalOverride) {
											// Dropping the delay turns the override off on later
											// passes, so the interval returns to 99999 and the
											// single shot does not fire again.
											MyAV.entries[z][y][12] = null;
										}
										if (MyAV.entries[z][y][0] != null && MyAV.entries[z][y][0].equals("HUEUPDATE")) {
											// A due HUEUPDATE entry is handed to a HueUpdateTask
											// for this zone. continue then skips the fetch and all
											// response handling, moving on to the next entry.
											new HueUpdateTask(activity, activity, z);
											continue;
										}
										cCheck = 2;
									} else {
										cCheck = 0;
									}
								}

								// Send configured fetch command for required port
								MyAV.entries[z][y][6] = activity.fetchValue(MyAV.entries[z][y][1], z, MyAV.entries[z][y][0], cCheck, Integer.parseInt(MyAV.entries[z][y][14]));

								// A response is processed only when it is non-null and either
								// differs from the last processed value in field 13, or arrives
								// within 1000 ms of MyAV.lastUpdate. That window lets repeated
								// values be handled again shortly after an update.
								if (MyAV.entries[z][y][6] != null && (!MyAV.entries[z][y][6].equals(MyAV.entries[z][y][13]) || new Date().getTime() - MyAV.lastUpdate < 1000)) {
									// Field 13 keeps the last processed response for the change
									// test above; the AUTHCODE branch clears it so the same answer
									// is handled again.
									MyAV.entries[z][y][13] = MyAV.entries[z][y][6];

									// Skip incomplete ARCAM responses that don't match the current channel layout
									if (!(MyAV.deviceSettings[z][0] != null && MyAV.deviceSettings[z][0].equals("ARCAM") && (MyAV.audioChannels < 2.1 && MyAV.entries[z][y][6].startsWith("\u0011") || MyAV.audioChannels > 2.1 && MyAV.entries[z][y][6].startsWith("\u0010")))) {

										// Field 8 is the job string. Jobs are separated by "!" and
										// a job's arguments by "%@"; a string of one character or
										// less runs no jobs.
										String cleanupJobs = MyAV.entries[z][y][8];
										if (cleanupJobs != null && cleanupJobs.length() > 1) {

											/*
											 * ALL SNIPPETS OF CLEANUP FEATURES - FORMATTING, FILTERS, MATHS, REPLACE PARTIAL RESPONSES ETC.
											 */
											String cleanedValue = null;
											// cJobs is reused by each job family below, and each
											// family re-splits the job string for its own pass.
											String[] cJobs;

											// Convert user friendly status string to hex command using same criteria as setparams routine
											if (MyAV.deviceSettings[z][2].equals("AVR") && MyAV.deviceSettings[z][26] != null && MyAV.deviceSettings[z][36] != null) {
												// Only AVR devices whose field 26 is set and not "1"
												// get this substitution. Field 26 "1" or unset is
												// treated as the main zone elsewhere in this method.
												if (!MyAV.deviceSettings[z][26].equals("1")) {

													// Field 36 lists "from!to" pairs separated by "%@",
													// applied in order to the job string before any job
													// runs. "A!B%@C!D" first turns every A into B, then
													// every C into D. A pair without "!" makes
													// iniParams2[1] throw, which ends the pass.
													String[] iniParams = MyAV.deviceSettings[z][36].split("%@");
													for (int l = 0; l < iniParams.length; l++) {
														String[] iniParams2 = iniParams[l].split("!");
														cleanupJobs = cleanupJobs.replace(iniParams2[0], iniParams2[1]);
													}
												}
											}

											// ALTER jobs build the result from scratch. Any job in
											// the chain containing EMPTY can blank it, and an
											// empty result leaves the raw response in place at the
											// write-back step.
											if (cleanupJobs.contains("ALTER")) {

												cJobs = cleanupJobs.split("!");
												cleanedValue = "";
												for (int p = 0, e = cJobs.length; p < e; ++p) {
													if (cJobs[p].contains("ALTER")) {
														// The job format is "ALTER(fff,ttt)match%@append".
														// The two three-digit numbers sit at fixed offsets
														// 6-9 and 10-13, so they must be zero-padded to
														// exactly three digits.
														String fromValue = cJobs[p].substring(6, 9);
														String toValue = cJobs[p].substring(10, 13);
														// Stripping the ALTER header leaves "match" or
														// "match%@append" in currentSett.
														String currentSett = cJobs[p].replace("ALTER(" + fromValue + "," + toValue + ")", "");
														String[] cSProc = currentSett.split("%@");

														// Example: with the job "ALTER(002,004)01%@ON" and
														// the response "AB01X", characters 2 to 4 are "01",
														// which equals the match, so "ON" is appended.
														// Responses shorter than the end position are
														// skipped.
														if (MyAV.entries[z][y][6].length() >= Integer.valueOf(toValue) && MyAV.entries[z][y][6].substring(Integer.valueOf(fromValue), Integer.valueOf(toValue)).equals(cSProc[0])) {
															String addValue = "";
															if (cSProc.length == 2) {
																addValue = cSProc[1];
															}
															// Several ALTER jobs concatenate their appended
															// texts in job order.
															cleanedValue = cleanedValue + addValue;
														}
													}
													// NUKE RESPONSE IF EMPTY
													if (cJobs[p].contains("EMPTY") && cleanedValue.length() < 2) {
														// An EMPTY job reached while the result is shorter
														// than two characters replaces it with a single
														// space and stops the remaining jobs. Because the
														// space is non-empty it is still written back, so
														// EMPTY must come after the ALTER jobs it judges.
														cleanedValue = " ";
														break;
													}
												}
											}

											if (cleanupJobs.contains("HEX2DEC")) {
												if (cleanupJobs.contains("HEX2DECFULL")) {
													// HEX2DECFULL gives the character code of the first
													// character in decimal, so "A..." becomes "65".
													int value = (int) MyAV.entries[z][y][6].charAt(0);
													cleanedValue = "" + value;
												} else {
													String value = MyAV.entries[z][y][6];
													String sign = "";
													// Signed handling applies only when the whole job
													// string is exactly "HEX2DECPM". The sign is removed
													// and a single digit is padded, so "-5" becomes
													// "05", which is summed to 5 and returned as "-5".
													if (cleanupJobs.equals("HEX2DECPM")) {
														if (value.startsWith("+")) sign = "+";
														if (value.startsWith("-")) sign = "-";
														value = value.replace(sign, "");
														if (value.length() == 1) {
															value = "0" + value;
														}
													}
													// Sum the hex byte pairs
													int valueLength = value.length();
													// Each two-digit hex pair is added as a separate
													// byte: "0A14" gives 10+20 = 30. An odd-length value
													// leaves the result unchanged, which may still be
													// null.
													if (valueLength % 2 == 0) {
														int total = 0;
														for (int h = 0; h < valueLength; h++) {
															if (h % 2 == 0) {
																total += Integer.parseInt(value.substring(h, h + 2), 16);
															}
														}
														cleanedValue = sign + total;
													}
												}
											}

											if (cleanupJobs.contains("FORMATYAMAHA")) {
												// The first three hex pairs become decimal parts
												// joined by colons, with the second and third padded
												// to two digits: "0A1E05" becomes "10:30:05". The
												// response must hold at least six hex digits.
												String yVal = Integer.parseInt(MyAV.entries[z][y][6].substring(0, 2), 16) + "";
												String mVal = Integer.parseInt(MyAV.entries[z][y][6].substring(2, 4), 16) + "";
												if (mVal.length() == 1) {
													mVal = "0" + mVal;
												}
												String sVal = Integer.parseInt(MyAV.entries[z][y][6].substring(4, 6), 16) + "";
												if (sVal.length() == 1) {
													sVal = "0" + sVal;
												}
												cleanedValue = yVal + ":" + mVal + ":" + sVal;
											}

											// REPLACE starts from the earlier job result, or from
											// the raw response when no earlier job produced one.
											if (cleanupJobs.contains("REPLACE")) {
												if (cleanedValue == null) {
													cleanedValue = MyAV.entries[z][y][6];
												}
												cJobs = cleanupJobs.split("!");
												for (int p = 0, e = cJobs.length; p < e; ++p) {
													if (cJobs[p].contains("REPLACE")) {
														// The job "REPLACEfrom%@to" replaces every
														// occurrence of from with to, "REPLACEfrom" deletes
														// it, and a to of "NULL" discards the value. A
														// discarded value is not written back unless a later
														// job family sets one.
														String currentSett = cJobs[p].replace("REPLACE", "");
														String[] cSProc = currentSett.split("%@");

														// A search text containing ";Dc" is first expanded
														// by MyAV.expandCodes for this zone, so it can refer
														// to zone settings.
														if (cSProc[0].contains(";Dc")) {
															cSProc[0] = MyAV.expandCodes(cSProc[0], z);
														}
														if (cSProc.length == 2) {
															if (cSProc[1].equals("NULL")) {
																cleanedValue = null;
															} else {
																cleanedValue = cleanedValue.replace(cSProc[0], cSProc[1]);
															}
														} else {
															cleanedValue = cleanedValue.replace(cSProc[0], "");
														}
													}

													// Converts tricolon into timecode from seconds and sub seconds
													if (cJobs[p].contains("FORMATPIONEER")) {
														// FORMATPIONEER runs inside the REPLACE loop, so it
														// takes effect only when the job string also
														// contains REPLACE. It acts on the result after any
														// replacement in the same job.
														String[] cPorP = cleanedValue.split(" ");
														String ftrack = "";
														// With three parts or fewer, part 1 is the track
														// number (parsed to drop leading zeros) and part 2
														// is the time. With more parts, the track is left
														// empty and part 3 is the time.
														if (cPorP.length > 3) {
															ftrack = "";
														} else {
															ftrack = "" + Integer.valueOf(cPorP[1]);
														}
														String fTime = cPorP[cPorP.length > 3 ? 3 : 2];
														// The last two digits are sub-seconds and the rest
														// are whole seconds. "PLAY 007 12534" gives track 7,
														// 125 s and 34, so the output is "PLAY 7 2:05:34".
														int seconds = Integer.valueOf(fTime.substring(0, fTime.length() - 2));
														int subseconds = Integer.valueOf(fTime.substring(fTime.length() - 2, fTime.length()));

														int minutes = seconds / 60;
														int secs = seconds - minutes * 60;
														String outSeconds = "" + secs;
														if (secs < 10) outSeconds = "0" + secs;
														String outSubSeconds = "" + subseconds;
														if (subseconds < 10) outSubSeconds = "0" + subseconds;
														cleanedValue = cPorP[0] + " " + ftrack + " " + minutes + ":" + outSeconds + ":" + outSubSeconds;
													}
												}
											}
											// CH2AS discards earlier results. Each
											// "CH2AS(fff,ttt)" job takes the hex digits between
											// the two zero-padded positions and appends the
											// character with that code, so "xx41" with
											// CH2AS(002,004) adds "A".
											if (cleanupJobs.contains("CH2AS")) {
												cJobs = cleanupJobs.split("!");
												cleanedValue = "";
												for (int p = 0, e = cJobs.length; p < e; ++p) {
													if (cJobs[p].contains("CH2AS")) {
														String fromValue = cJobs[p].substring(6, 9);
														String toValue = cJobs[p].substring(10, 13);
														String cSProc = MyAV.entries[z][y][6].substring(Integer.valueOf(fromValue), Integer.valueOf(toValue));
														if (cSProc != null) {
															char ch = (char) Integer.parseInt(cSProc, 16);
															cleanedValue = cleanedValue + ch;
														}
													}
												}
											}

											if (cleanupJobs.contains("MATHS")) {
												// MATHS restarts from the raw response, which must
												// be a decimal integer; anything else throws and
												// ends the pass. Earlier job results are dropped.
												cleanedValue = "" + Integer.parseInt(MyAV.entries[z][y][6]);
												cJobs = cleanupJobs.split("!");
												for (int p = 0, e = cJobs.length; p < e; ++p) {

													if (cJobs[p].contains("MATHS")) {

														// The operator is the character at index 5 and the
														// operand is the rest of the job, so "MATHS/10"
														// divides by 10. MATHS jobs chain in job order.
														String mathsOperand = cJobs[p].substring(5, 6);
														String mathsVal = cJobs[p].substring(6, (cJobs[p].length()));
														float mVal = Float.parseFloat(mathsVal);

														if (mathsOperand.equals("/")) {
															// Division always leaves a float string: "255" with
															// "MATHS/2" gives "127.5".
															cleanedValue = "" + (Float.parseFloat(cleanedValue) / mVal);
															System.out.println("MATHS==" + MyAV.entries[z][y][7] + " A=" + cleanedValue);
														}

														if (mathsOperand.equals("+")) {
															float aValue = Float.parseFloat(cleanedValue);
															float aResult = aValue + mVal;

															// For + and -, an operand written with a "." keeps
															// the float result, while an integer operand
															// truncates it toward zero. With raw "80",
															// "MATHS-80.5" gives "-0.5" and "MATHS-80" gives
															// "0".
															if (mathsVal.contains(".")) {
																cleanedValue = aResult + "";
															} else {
																int aFinal = (int) aResult;
																cleanedValue = aFinal + "";
															}
														}

														if (mathsOperand.equals("-")) {
															float aValue = Float.parseFloat(cleanedValue);
															float aResult = aValue - mVal;

															if (mathsVal.contains(".")) {
																cleanedValue = aResult + "";
															} else {
																int aFinal = (int) aResult;
																cleanedValue = aFinal + "";
															}
														}
													}
												}
											}
											// REGREP runs last. It works on the result of the
											// earlier jobs, or on the raw response when there is
											// none.
											if (cleanupJobs.contains("REGREP") && MyAV.entries[z][y][6] != null) {
												cJobs = cleanupJobs.split("!");
												cleanedValue = cleanedValue == null ? MyAV.entries[z][y][6] : cleanedValue;

												for (int p = 0, e = cJobs.length; p < e; ++p) {
													if (cJobs[p].contains("REGREP")) {
														String currentSett = cJobs[p].replace("REGREP", "");
														String[] cSProc = currentSett.split("%@");
														if (cSProc.length == 2) {
															// REGREP patterns are regular expressions applied to
															// the result of the earlier jobs (else the response), so regex
															// metacharacters in the job string must be escaped.
															cleanedValue = cleanedValue.replaceAll(cSProc[0], cSProc[1]);
														} else {
															// A REGREP job without a "%@" replacement deletes
															// every match.
															cleanedValue = cleanedValue.replaceAll(cSProc[0], "");
														}
													}
												}
											}
											// Set processed value back into polling cycle array
											if (cleanedValue != null && cleanedValue.length() > 0) {
												// Only a non-empty result replaces field 6, after
												// zone codes are expanded. A chain that ends empty,
												// such as ALTER with no match and no EMPTY job,
												// therefore keeps the raw response.
												String rCleanedValue = MyAV.expandCodes(cleanedValue, z);
												MyAV.entries[z][y][6] = rCleanedValue;
											}
										}
										// The AUTHCODE key is the entry's field 10 prefix followed
										// by "?AUTHCODE". Clearing field 13 defeats the change
										// test, so the next answer is counted as well.
										if (MyAV.entries[z][y][7].equals(MyAV.entries[z][y][10] + "?AUTHCODE")) {
											MyAV.authCodeTries++;
											MyAV.entries[z][y][13] = "";
											// On the third counted answer the zone's button table
											// is searched for the event AUTHCODESHOW.
											if (MyAV.authCodeTries > 2 || MyAV.entries[z][y][13] == null) {
												String echCmd = "";
												int cmdIndex = 0;
												while (true) {
													// The search stops at 400 slots or at the first
													// empty slot. When nothing is found, an empty
													// command with index 0 is sent.
													if (cmdIndex >= 400 || MyAV.buttons[z][2][cmdIndex] == null) {
														cmdIndex = 0;
														break;
													}
													if (MyAV.buttons[z][2][cmdIndex].equals("AUTHCODESHOW")) {
														echCmd = MyAV.buttons[z][0][cmdIndex];
														break;
													}
													cmdIndex++;
												}
												// The command is wrapped in the zone's prefix and
												// suffix from settings fields 5 and 6. The dialog
												// opens, and the counter resets, only if busyState
												// reads 0 after the send.
												MyAV.sendCommand(activity, MyAV.deviceSettings[z][5] + echCmd + MyAV.deviceSettings[z][6], z, echCmd, cmdIndex, null);
												if (MyAV.busyState == 0) {
													new AuthCodeDialogTask(activity).execute(z + "");
													MyAV.authCodeTries = 0;
												}
											}
										}

										// Entries whose key contains "+" and that carry a view id
										// in field 15 show their value in that view.
										if (MyAV.entries[z][y][7].contains("+") && MyAV.entries[z][y][15] != null) {

											int cellId = Integer.parseInt(MyAV.entries[z][y][15]);

											if (activity.findViewById(cellId) != null) {
												new TextUpdateTask(activity).execute(cellId + "", "" + MyAV.entries[z][y][6], "");
											}

											// Place command pointer-1 into reserved parameter array location
											int paramIndex = Integer.parseInt(MyAV.entries[z][y][14]);
											// The value is also copied into parameter row 11, two
											// and three slots before the index in field 14. That
											// index must be at least 3, or the write throws and
											// ends the pass.
											MyAV.buttons[z][11][paramIndex - 2] = MyAV.entries[z][y][6];
											MyAV.buttons[z][11][paramIndex - 3] = MyAV.entries[z][y][6];
										}

										// Entries whose key contains "~" drive a two-state
										// indicator. The layout's content description must end in
										// "%-%N", where N indexes button row 0; slots N+1 and N+2
										// hold the two expected responses.
										if (MyAV.entries[z][y][7].contains("~") && MyAV.entries[z][y][15] != null) {

											int cellId = Integer.parseInt(MyAV.entries[z][y][15]);

											RelativeLayout thisContainer = (RelativeLayout) activity.findViewById(cellId);

											if (thisContainer != null) {
												String tagSett = (String) thisContainer.getTag();
												String contDesc = (String) thisContainer.getContentDescription();
												if (contDesc.contains("%-%")) {
													int paramIndex = Integer.parseInt(contDesc.split("%-%")[1]);
													if (MyAV.buttons[z][0][paramIndex] != null) {

														// Matching slot N+1 rewrites slot N as
														// "slotN+2%@slotN+1" and colours the view with id
														// cellId+1 red. Matching slot N+2 reverses the pair
														// and colours it green.
														if (MyAV.entries[z][y][6].equals(MyAV.buttons[z][0][paramIndex + 1])) {
															// LED OFF
															MyAV.buttons[z][0][paramIndex] = MyAV.buttons[z][0][paramIndex + 2] + "%@" + MyAV.buttons[z][0][paramIndex + 1];
															new BackgroundColorTask(activity).execute((cellId + 1) + "", "#FF0000");
														}
														if (MyAV.entries[z][y][6].equals(MyAV.buttons[z][0][paramIndex + 2])) {
															System.out.println("ON");
															// LED ON
															MyAV.buttons[z][0][paramIndex] = MyAV.buttons[z][0][paramIndex + 1] + "%@" + MyAV.buttons[z][0][paramIndex + 2];
															new BackgroundColorTask(activity).execute((cellId + 1) + "", "#40FF40");
														}
													}
												}
											}
										}

										if (MyAV.entries[z][y][7].contains("?TVVOLUME")) {
											// The TV volume goes to label 50057 normally, or to
											// 50026 when activeInput is 999. Only in the 999 case
											// is it also sent to the large display as
											// "50026%@value".
											int vLabel = 50057;
											if (MyAV.activeInput == 999) {
												vLabel = 50026;
											}
											if (activity.findViewById(vLabel) != null) {
												new TextUpdateTask(activity).execute(vLabel + "", "" + MyAV.entries[z][y][6], "");
												// Display eMu TCP to large display
												if (MyAV.displayHandle != null && MyAV.activeInput == 999) {
													MyAV.sendMessage(activity, "50026%@" + MyAV.entries[z][y][6]);
												}
											}
										}

										// Any key containing ?PROGRAM updates view 50031 when it
										// exists.
										if (MyAV.entries[z][y][7].contains("?PROGRAM") && activity.findViewById(50031) != null) {
											new TextUpdateTask(activity).execute("50031", MyAV.entries[z][y][6], "");
										}

										// Display channel number and name on change of channel and fetch the channel logo
										if ((MyAV.deviceSettings[MyAV.currentDevice][2].equals("HDR") || MyAV.deviceSettings[MyAV.currentDevice][2].equals("TV") || MyAV.deviceSettings[MyAV.currentDevice][2].equals("SAT") || MyAV.deviceSettings[MyAV.currentDevice][2].equals("CABLE") || MyAV.deviceSettings[MyAV.currentDevice][2].equals("IPTV")) && MyAV.entries[z][y][7].contains("?CHANNEL") && activity.findViewById(50027) != null) {
											// Channel handling runs only when the current device's
											// type is one of the five listed. SKY answers are hex,
											// so "3E9" is channel 1001.
											int currentChannel = 0;
											// Cater for sky hex output
											if (MyAV.deviceSettings[z][0].equals("SKY")) {
												currentChannel = Integer.parseInt(MyAV.entries[z][y][6], 16);
											} else {
												currentChannel = Integer.parseInt(MyAV.entries[z][y][6]);
											}
											for (int k = 0; k < MyAV.channelCount && MyAV.channelTable[k][0] != null && MyAV.channelTable[k][0].length() > 0; ++k) {

												int channelCheck;
												int channelDisplay;
												// A table number written as "display-check", such as
												// "101-1001", matches a received 1001 and shows "101
												// Name". A plain number is used for both matching
												// and display.
												if (MyAV.channelTable[k][0].contains("-")) {
													String[] channelNums = MyAV.channelTable[k][0].split("-");
													channelCheck = Integer.parseInt(channelNums[1]);
													channelDisplay = Integer.parseInt(channelNums[0]);
												} else {
													channelCheck = Integer.parseInt(MyAV.channelTable[k][0]);
													channelDisplay = channelCheck;
												}
												if (currentChannel == channelCheck) {

													if (activity.findViewById(50027) != null) {
														new TextUpdateTask(activity).execute("50027", channelDisplay + " " + MyAV.channelTable[k][1], "");
													}

													// A row with field 9 set to "1" also loads
													// channellogos/<field 4>.png and stops the search.
													// Other matching rows only set the label, and the
													// scan continues.
													if (MyAV.channelTable[k][9].equals("1")) {
														// Image fetch process - fetch channel image and animate display
														if (activity.findViewById(50029) != null) {
															new ImageLoadTask(activity).execute("50029", "channellogos/" + MyAV.channelTable[k][4] + ".png", "0.10");
														}
														break;
													}
												}
											}
										}

										// Update power state of the zone that answered
										if (MyAV.entries[z][y][7].equals(MyAV.entries[z][y][10] + "?POWER") && !MyAV.entries[z][y][0].startsWith("ISALIVE") && MyAV.deviceSettings[z][17] != null && MyAV.deviceSettings[z][2] != null && MyAV.deviceSettings[z][2].equals(MyAV.deviceSettings[z][17])) {
											// Reverse power true and false values
											if (MyAV.deviceSettings[z][2].equals("AVR") && MyAV.deviceSettings[z][26] != null) {
												// This reverses the field 36 direction: each "a!b"
												// pair in field 29 turns b back into a in the
												// received value. It applies only to AVR zones whose
												// field 26 is set and not "1".
												if (!MyAV.deviceSettings[z][26].equals("1")) {

													String[] iniParams = MyAV.deviceSettings[z][29].split("%@");
													for (int p = 0; p < iniParams.length; ++p) {
														String[] iniParams2 = iniParams[p].split("!");
														MyAV.entries[z][y][6] = MyAV.entries[z][y][6].replace(iniParams2[1], iniParams2[0]);
													}
												}
											}

											MyAV.lastPowerCommand = MyAV.entries[z][y][6];
											String linkedEvent;
											String linkedEvent2;
											String powerState;
											int x;

											// A value other than PWON or PWOFF is a
											// device-specific code. Buttons whose event is PWON,
											// PWOFF or POWER and whose code equals it supply the
											// power state, which is stored for the zone given in
											// entry field 9.
											if (!MyAV.entries[z][y][6].equals("PWON") && !MyAV.entries[z][y][6].equals("PWOFF")) {
												x = 999;
												powerState = "";
												// Find which linked event is true for the returned power event (PW2ZONE etc.)
												for (int p = 0; p < 400 && MyAV.buttons[z][2][p] != null; ++p) {
													if (MyAV.buttons[z][2][p].equals("PWON") || MyAV.buttons[z][2][p].equals("PWOFF") || MyAV.buttons[z][2][p].equals("POWER")) {
														if (MyAV.buttons[z][2][p].equals("POWER")) {
															// Every POWER button in the table records the last
															// raw power code in row 9.
															MyAV.buttons[z][9][p] = MyAV.lastPowerCommand;
														}

														if (MyAV.buttons[z][0][p].equals(MyAV.lastPowerCommand) && MyAV.deviceSettings[Integer.parseInt(MyAV.entries[z][y][3])][19] != MyAV.buttons[z][2][p]) {
															powerState = MyAV.buttons[z][2][p];
															// x stays 999 when no button code matches, and then
															// the input buttons below are left alone.
															x = Integer.parseInt(MyAV.entries[z][y][9]);
															MyAV.deviceSettings[x][19] = powerState;
														}
													}
												}
												// For raw codes, the power icon is linked to PWOFF
												// while showing on and to PWON while showing off;
												// plain PWON or PWOFF answers link both states to
												// POWER.
												linkedEvent2 = "PWOFF";
												linkedEvent = "PWON";
											} else {
												// A plain PWON or PWOFF answer applies directly to
												// this zone, and field 19 keeps the state for later
												// image choices.
												linkedEvent = "POWER";
												linkedEvent2 = "POWER";
												MyAV.deviceSettings[z][19] = MyAV.entries[z][y][6];
												powerState = MyAV.entries[z][y][6];
												x = z;
											}

											// Update power button image on current device screen
											if (z == MyAV.currentDevice && activity.findViewById(activity.powerIds[0]) != null) {
												// Field 19 of the current device decides the icon; z
												// equals currentDevice here, so it is the state just
												// stored.
												if (MyAV.deviceSettings[MyAV.currentDevice][19].contains("PWON") && activity.findViewById(activity.powerIds[0]) != null) {
													new ImageTileTask(activity).execute(activity.powerIds[0] + "", "images/power_on.png", "0.09", null, "true", linkedEvent2);
												} else {
													new ImageTileTask(activity).execute(activity.powerIds[0] + "", "images/power_off.png", "0.09", null, "true", linkedEvent);
												}
											}

											// Update the input buttons of the associated zone
											if (z != MyAV.activeInput && x != 999) {
												// Rows are read until row 1 has a null or 35 rows
												// have been checked. Only inputs whose zone in row 6
												// equals x are redrawn, with the selected variant
												// for currentInput and the plain variant for the
												// others.
												for (int cb = 0; cb < 35 && MyAV.inputTable[1][cb] != null; ++cb) {
													if (MyAV.inputTable[6][cb] != null && Integer.parseInt(MyAV.inputTable[6][cb]) == x && MyAV.inputTable[3][cb] != null) {
														// Current Input position buttons (zone secondary images)
														if (powerState.equals("PWON")) {
															if (MyAV.currentInput == cb) {
																new ImageTileTask(activity).execute(MyAV.inputTable[3][cb], "images/btn_inputs_on.png", "0.06", activity.inputAspect + "", "", null);
															} else {
																new ImageTileTask(activity).execute(MyAV.inputTable[3][cb], "images/btn_input_on.png", "0.06", activity.inputAspect + "", "", null);
															}
														}
														if (powerState.equals("PWOFF")) {
															if (MyAV.currentInput == cb) {
																new ImageTileTask(activity).execute(MyAV.inputTable[3][cb], "images/btn_inputs_off.png", "0.06", activity.inputAspect + "", "", null);
															} else {
																new ImageTileTask(activity).execute(MyAV.inputTable[3][cb], "images/btn_input_off.png", "0.06", activity.inputAspect + "", "", null);
															}
														}
													}
												}
											}
										} // POWER
										// Field 22 of the current device copies its power state
										// after every processed value, not only after power
										// answers.
										MyAV.deviceSettings[MyAV.currentDevice][22] = MyAV.deviceSettings[MyAV.currentDevice][19];

										if (MyAV.activeInput != 999) {
											// Mute event
											if (MyAV.entries[z][y][7].equals("AVR?MUTE")) {
												// A mute value of 0 selects the unmute icon and any
												// other integer the mute icon; it is drawn on the
												// view at controlIds[0] + 2.
												int muteValue = Integer.parseInt(MyAV.entries[z][y][6]);
												String muteState = "icon_mute";
												if (muteValue == 0) {
													muteState = "icon_unmute";
												}
												Double scaleFactor = 0.5;
												if (MyAV.amplifierVersion < 1.0) scaleFactor = 0.3;

												new BackgroundImageTask(activity).execute((MyAV.controlIds[0] + 2) + "", muteState);
											}

											// Change source input name display and input button images
											if (MyAV.entries[z][y][7].equals("AVR?INPUT")) {
												// The input name is reverse-mapped through field 29
												// the same way as the power state before it is
												// matched.
												if (MyAV.deviceSettings[z][2].equals("AVR") && MyAV.deviceSettings[z][26] != null) {
													if (!MyAV.deviceSettings[z][26].equals("1")) {
														String[] iniParams = MyAV.deviceSettings[z][29].split("%@");
														for (int p = 0; p < iniParams.length; ++p) {
															String[] iniParams2 = iniParams[p].split("!");
															MyAV.entries[z][y][6] = MyAV.entries[z][y][6].replace(iniParams2[1], iniParams2[0]);
														}
													}
												}
												MyAV.currentInputName = MyAV.entries[z][y][6];
												String check1, check2, check3;
												for (int p = 0; p < 35 && MyAV.inputTable[3][p] != null; ++p) {

													// Input table rows used here: 0 display name, 1
													// code, 2 device type, 3 view id, 4 expected name, 5
													// alternative names joined by "%@", and 6 zone.
													check1 = MyAV.inputTable[1][p];
													check2 = MyAV.inputTable[5][p];
													check3 = MyAV.inputTable[4][p];

													if (check2 != null) {
														if (check2.equals(MyAV.currentInputName)) {
															check3 = check2;
														} else if (check2.contains("%@")) {
															String[] cSProc = check2.split("%@");
															for (int u = 0, r = cSProc.length; u < r; ++u) {
																if (cSProc[u].equals(MyAV.currentInputName)) {
																	check3 = cSProc[u];
																	break;
																}
															}
														}
													}

													// A row matches when its expected or alternative
													// name equals the received name, or when the
													// received name is that text in brackets: "HDMI1"
													// matches "[HDMI1]".
													if (check3 != null && (MyAV.currentInputName.equals("[" + check3 + "]") || check3.equals(MyAV.currentInputName)) && check1 != null) {
														int fC = MyAV.currentInput;
														if (MyAV.inputTable[1][p] != null && check1.equals(MyAV.inputTable[1][p])) {
															// The scroll is skipped when the current device's
															// type starts with "!". Amplifier versions above 1.0
															// scroll view 50022, and others use 50049.
															if (MyAV.activeInput != 999 && MyAV.deviceSettings[MyAV.currentDevice][2] != null && !MyAV.deviceSettings[MyAV.currentDevice][2].startsWith("!")) {

																if (MyAV.amplifierVersion > 1.0) {
																	new ScrollToTask(activity).execute("50022", MyAV.inputTable[3][p]);
																} else {
																	new ScrollToViewTask(activity).execute("50049", MyAV.inputTable[3][p]);
																}
															}
															MyAV.currentInput = p;

															// A row bound to a zone whose device type matches
															// row 2 shows that zone's power state, or the prod
															// image when the state is unknown. Rows without that
															// binding get the plain selected image.
															if (MyAV.inputTable[2][p] != null && MyAV.inputTable[2][p].length() > 0 && MyAV.inputTable[6][p] != null) {
																int ipz = Integer.parseInt(MyAV.inputTable[6][p]);

																if (MyAV.deviceSettings[ipz][2] != null && MyAV.deviceSettings[ipz][2].equals(MyAV.inputTable[2][p])) {
																	// Do current button on/off image replacements
																	if (MyAV.deviceSettings[ipz][19] != null) {
																		if (MyAV.deviceSettings[ipz][19].contains("PWON")) {
																			new ImageTileTask(activity).execute(MyAV.inputTable[3][p], "images/btn_inputs_on.png", "0.06", activity.inputAspect + "", "", null);
																		}
																		if (MyAV.deviceSettings[ipz][19].contains("PWOFF")) {
																			new ImageTileTask(activity).execute(MyAV.inputTable[3][p], "images/btn_inputs_off.png", "0.06", activity.inputAspect + "", "", null);
																		}
																	} else {
																		new ImageTileTask(activity).execute(MyAV.inputTable[3][p], "images/btn_inputs_prod.png", "0.06", activity.inputAspect + "", "", null);
																	}
																}
															} else {
																// Do current button image replacements
																new ImageTileTask(activity).execute(MyAV.inputTable[3][p], "images/btn_inputs.png", "0.06", activity.inputAspect + "", "", null);
															}
															MyAV.inputDisplayName = MyAV.inputTable[0][p];
															MyAV.inputCode = MyAV.inputTable[1][p];
															// Pad the name to centre it
															int newL = (15 - MyAV.inputDisplayName.length()) / 2;

															for (int l = 0; l < newL; l++) {
																if (newL < 7) {
																	MyAV.inputDisplayName = " " + MyAV.inputDisplayName;
																}
															}
														}
														// When the selection moved, the previous row fC is
														// redrawn with the unselected variant of the same
														// rules.
														if (MyAV.currentInput != fC) {
															// Reset the previously selected button image
															if (MyAV.inputTable[2][fC] != null && MyAV.inputTable[2][fC].length() > 0 && MyAV.inputTable[6][fC] != null) {
																int ipz = Integer.parseInt(MyAV.inputTable[6][fC]);

																if (MyAV.deviceSettings[ipz][2] != null && MyAV.deviceSettings[ipz][2].equals(MyAV.inputTable[2][fC])) {
																	if (MyAV.deviceSettings[ipz][19] != null) {
																		if (MyAV.deviceSettings[ipz][19].contains("PWON")) {
																			new ImageTileTask(activity).execute(MyAV.inputTable[3][fC], "images/btn_input_on.png", "0.06", activity.inputAspect + "", "", null);
																		}
																		if (MyAV.deviceSettings[ipz][19].contains("PWOFF")) {
																			new ImageTileTask(activity).execute(MyAV.inputTable[3][fC], "images/btn_input_off.png", "0.06", activity.inputAspect + "", "", null);
																		}
																	} else {
																		new ImageTileTask(activity).execute(MyAV.inputTable[3][fC], "images/btn_input_prod.png", "0.06", activity.inputAspect + "", "", null);
																	}
																}
															} else {
																new ImageTileTask(activity).execute(MyAV.inputTable[3][fC], "images/btn_input.png", "0.06", activity.inputAspect + "", "", null);
															}
														}
														// previousInput is updated for every matching row,
														// even when the selection did not change.
														MyAV.previousInput = MyAV.currentInputName;
														// Display eMu TCP to large display
														if (MyAV.displayHandle != null) {
															MyAV.sendMessage(activity, "50028%@" + MyAV.inputDisplayName);
														}
													}
												}
											}

											// ZONE2 MODE
											if (MyAV.entries[z][y][7].equals("AVR?MODE") && (MyAV.deviceSettings[z][26] == null || MyAV.deviceSettings[z][26].equals("1"))) {

												// This runs only in the main zone (field 26 "1" or unset). A response
												// matches if it equals row 1 or is contained in row
												// 2, and the first match wins. modeIndex 99 means no
												// button has been highlighted yet.
												for (int p = 0; p < 10 && MyAV.modeTable[p][0] != null; ++p) {

													if (MyAV.modeTable[p][1].equals(MyAV.entries[z][y][6]) || MyAV.modeTable[p][2].contains(MyAV.entries[z][y][6])) {
														// Reset previously indexed mode button
														if (MyAV.modeIndex != 99) {
															// modeIndex still points at the last highlighted
															// row, so its view id in column 4 is restored before
															// the new one is marked.
															new ImageTileTask(activity).execute(MyAV.modeTable[MyAV.modeIndex][4], "images/btn_input.png", "0.06", activity.modeAspect + "", "", null);
														}
														MyAV.modeIndex = p;
														new ImageTileTask(activity).execute(MyAV.modeTable[p][4], "images/btn_inputs.png", "0.06", activity.modeAspect + "", "", null);
														// Scroll directly to view of mode button id
														new ScrollToViewTask(activity).execute("50021", MyAV.modeTable[p][4]);
														// Signal that current mode has changed
														activity.modeChanged = 1;
														break;
													}
												}
											}

											// AVR VOLUME DISPLAY
											if (MyAV.entries[z][y][7].equals("AVR?VOL")) {
												System.out.println("MATHS=" + MyAV.entries[z][y][6]);

												// A value containing "." is shown as sent. An
												// integer value is offset by volumeState[2]: "-35"
												// with an offset of "80" shows 45.
												if (MyAV.entries[z][y][6].contains(".")) {
													MyAV.volumeState[0] = MyAV.entries[z][y][6];
													if (activity.findViewById(50026) != null) {
														new TextUpdateTask(activity).execute("50026", MyAV.entries[z][y][6] + "", "");
														// Display eMu TCP to large display
														if (MyAV.displayHandle != null) {
															MyAV.sendMessage(activity, "50026%@" + MyAV.entries[z][y][6]);
														}
													}
												} else {
													long aValue = Long.parseLong(MyAV.entries[z][y][6]);
													long bValue = Long.parseLong(MyAV.volumeState[2]);

													long cValue = aValue + bValue;
													MyAV.volumeState[0] = cValue + "";

													if (activity.findViewById(50026) != null) {
														new TextUpdateTask(activity).execute("50026", cValue + "", "");
														// Display eMu TCP to large display
														if (MyAV.displayHandle != null) {
															MyAV.sendMessage(activity, "50026%@" + cValue);
														}
													}
												}
											}

											/*
											 * NETWORK MUSIC CHANGE
											 */
											if (MyAV.deviceSettings[z][17].equals("AVR-NET")) {

												// Update last message with details of current track
												if (MyAV.entries[z][y][7].equals("AVR-NET?NETUPDATE") && (GridLayout) activity.findViewById(50100) != null) {
													// Only the ONKYO branch below acts on the stored
													// update; any other device just records it.
													MyAV.netUpdateData = MyAV.entries[z][y][6];
													if (MyAV.deviceSettings[z][0] != null && MyAV.deviceSettings[z][0].equals("ONKYO")) {
														// Characters 0-1 are a code and character 2 selects
														// the action.
														String onkyoCode = MyAV.netUpdateData.substring(0, 2);
														String onkyoControl = MyAV.netUpdateData.substring(2, 3);
														String onkyoControl2 = MyAV.netUpdateData.substring(3, 4);

														if (MyAV.lastOnkyoCode != null) {

															// When the stored code differs from the new one
															// (except 00 followed by F3), an NSV command with
															// the stored code is sent. Nothing happens while
															// lastOnkyoCode is null.
															if (!MyAV.lastOnkyoCode.equals(onkyoCode) && !(MyAV.lastOnkyoCode.equals("00") && onkyoCode.equals("F3"))) {
																MyAV.sendCommand(activity, MyAV.deviceSettings[z][5] + "NSV" + MyAV.lastOnkyoCode + "0" + MyAV.deviceSettings[z][6], z, "NSV" + MyAV.lastOnkyoCode + "0", 9999, null);
															} else {

																if (onkyoControl.equals("0")) {
																	// Get track number
																	String cnStr = MyAV.netUpdateData.substring(12, 14);
																	MyAV.listRequest = 1;
																	new LoadingMessageTask(activity).execute("LOADING").get();
																	new ListLoadTask(activity).execute(z + "", MyAV.deviceSettings[z][17], "0000", "0", null, cnStr);
																} else {
																	if (onkyoControl.equals("2")) {
																		new TrackInfoLoader(activity).execute(z + "");
																	}
																	if (onkyoControl.equals("4")) {
																		new SearchDialogTask(activity).execute(z + "", "ONKYO");
																	}
																}
															}
														}
													}
												}

												if (MyAV.entries[z][y][7].equals("AVR-NET?TRACKTIME") && (TextView) activity.findViewById(50031) != null) {
													new TextUpdateTask(activity).execute("50031", MyAV.entries[z][y][6], "");
												}

												if (MyAV.entries[z][y][7].equals("AVR-NET?ALBUM")) {
													activity.albumName = MyAV.entries[z][y][6];
												}

												if (MyAV.entries[z][y][7].equals("AVR-NET?ARTIST")) {
													activity.artistName = MyAV.entries[z][y][6];
												}

												if (MyAV.entries[z][y][7].equals("AVR-NET?TRACKTITLE")) {
													if ((TextView) activity.findViewById(50104) != null) {
														// Only the &apos; and &amp; entities are translated,
														// and "&amp;" becomes the word "and".
														String tempMessage = MyAV.entries[z][y][6].replace("&apos;", "'");
														String tempMessage2 = tempMessage.replace("&amp;", "and");

														// Album and artist come from earlier ALBUM and
														// ARTIST entries, so the title shows whatever values
														// were stored last, possibly from a previous pass.
														String currentTitle = activity.albumName + " - " + activity.artistName + " - " + tempMessage2;
														new TextUpdateTask(activity).execute("50104", currentTitle, "");
													}
													// Album art fetch request for 2014 and later amplifiers
													int amplifierYear = 0;
													// Settings field 7 holds the amplifier year; when
													// unset it counts as 0, which selects the pre-2014
													// paths.
													if (MyAV.deviceSettings[z][7] != null) {
														amplifierYear = Integer.parseInt(MyAV.deviceSettings[z][7]);
													}
													if (amplifierYear >= 2014) {
														// For 2014 and later, art is requested from
														// album_art.cgi on the host held in settings field
														// 3.
														new AlbumArtLoader(activity).execute(z + "", "0", "http://" + MyAV.deviceSettings[z][3] + "/album_art.cgi", "1580", "2000", null);
													}
												}

												if (MyAV.entries[z][y][7].equals("AVR-NET?ALBUMART") && (ImageView) activity.findViewById(50105) != null) {
													int amplifierYear = 0;
													if (MyAV.deviceSettings[z][7] != null) {
														amplifierYear = Integer.parseInt(MyAV.deviceSettings[z][7]);
													}
													String trackArt = (MyAV.entries[z][y][6]);

													if (amplifierYear <= 2013) {
														// Up to 2013 the art value has its first two
														// characters removed and "00" appended before the
														// local loader uses it.
														trackArt = trackArt.substring(2) + "00";
													}

													new TrackInfoLoader(activity).execute(z + "");

													if (amplifierYear < 2014) {
														new LocalArtLoader(activity).execute(trackArt, z + "");
													}
												}
											}

											// AVR tuner frequency display
											if (MyAV.entries[z][y][7].equals("AVR-TUNER?TUNERFREQ")) {
												// Values above 8000 are FM in units of 10 kHz, so
												// 9810 shows "FM 98.10MHz"; smaller values show as
												// AM kHz, such as "AM 1017kHz".
												int fMhz = Integer.parseInt(MyAV.entries[z][y][6]);
												if (fMhz > 8000) {
													String fMhzTxt = fMhz + "";
													MyAV.frontDisplayText = "FM " + fMhzTxt.substring(0, fMhzTxt.length() - 2) + "." + fMhzTxt.substring((fMhzTxt.length() - 2), fMhzTxt.length()) + "MHz";
												} else {
													MyAV.frontDisplayText = "AM " + fMhz + "kHz";
												}
												new TextUpdateTask(activity).execute("50028", MyAV.frontDisplayText, "");
											}

											if (MyAV.entries[z][y][7].equals("AVR?VIDEOINFO") && activity.findViewById(50023) != null) {
												new TextUpdateTask(activity).execute("50023", "Video IN:" + MyAV.entries[z][y][6], "");
											}

											if (MyAV.entries[z][y][7].equals("AVR?AUDIOINFO")) {
												MyAV.audioInfo = MyAV.entries[z][y][6];

												// Only strings containing 2.1, 5.1, 2.0 or 6.1 pass
												// this test. Within it the last matching check wins,
												// so "5.1 (7.1)" gives 7.1, while "PCM 7.1" alone
												// gives 0.
												if (MyAV.audioInfo.contains("2.1") || MyAV.audioInfo.contains("5.1") || MyAV.audioInfo.contains("2.0") || MyAV.audioInfo.contains("6.1")) {

													if (MyAV.audioInfo.contains("2.0")) {
														MyAV.audioChannels = 2.0;
													}
													if (MyAV.audioInfo.contains("2.1")) {
														MyAV.audioChannels = 2.1;
													}
													if (MyAV.audioInfo.contains("5.0")) {
														MyAV.audioChannels = 5.0;
													}
													if (MyAV.audioInfo.contains("5.1")) {
														MyAV.audioChannels = 5.1;
													}
													if (MyAV.audioInfo.contains("6.1")) {
														MyAV.audioChannels = 6.1;
													}
													if (MyAV.audioInfo.contains("7.1")) {
														MyAV.audioChannels = 7.1;
													}
												} else {
													// audioChannels also feeds the ARCAM filter at the
													// top of each pass.
													MyAV.audioChannels = 0;
												}
												if (activity.findViewById(50024) != null) {
													new TextUpdateTask(activity).execute("50024", "Audio IN:" + MyAV.audioInfo, "");
												}
												if (activity.findViewById(50025) != null) {
													// The image name comes from the double's text, such
													// as images/5.1.png. Counts of 5.0, 7.1 and 0 show
													// blank.
													if (MyAV.audioChannels == 2.1 || MyAV.audioChannels == 5.1 || MyAV.audioChannels == 2.0 || MyAV.audioChannels == 6.1) {
														new ImageLoadTask(activity).execute("50025", "images/" + MyAV.audioChannels + ".png", "0.12");
													} else {
														new ImageLoadTask(activity).execute("50025", "images/blank.png", "0.09");
													}
												}
											}
										}

										// BDP CONDITIONALS - COVER AND DISC STATUS
										if (MyAV.deviceSettings[MyAV.currentDevice][2].equals("BDP") || MyAV.deviceSettings[MyAV.currentDevice][2].equals("PC")) {

											// Disc types without an image of their own fall back
											// to blank. NODISC also sets the label shown in place
											// of the track time.
											if (MyAV.entries[z][y][7].equals("BDP?DISCTYPE")) {
												MyAV.discType = MyAV.entries[z][y][6];

												String bdTypeImage = null;
												if (MyAV.discType != null) {
													if (MyAV.discType.equals("BD"))
														bdTypeImage = "bd";
													if (MyAV.discType.equals("CD"))
														bdTypeImage = "cd";
													if (MyAV.discType.equals("DVD"))
														bdTypeImage = "dvd";
													if (MyAV.discType.equals("DVDA"))
														bdTypeImage = "dvda";
													if (MyAV.discType.equals("SACD"))
														bdTypeImage = "sacd";
													if (MyAV.discType.equals("NODISC")) {
														bdTypeImage = "blank";
														MyAV.discLabel = "NO DISC";
													}

													if (bdTypeImage == null) {
														bdTypeImage = "blank";
													}
													new ImageLoadTask(activity).execute("50029", "images/" + bdTypeImage + ".png", "0.08");
												}
											}

											if (MyAV.entries[z][y][7].equals("BDP?STATUS")) {
												MyAV.discStatus = MyAV.entries[z][y][6];
												if (MyAV.discStatus != null) {
													// Any status other than "Play" replaces the track
													// time in view 50027 until a "Play" status clears
													// it.
													if (MyAV.discStatus.equals("Play")) {
														MyAV.discLabel = null;
													} else {
														MyAV.discLabel = MyAV.discStatus;
													}
												}
											}

											// Every key ending in ?TRACKTIME is shown here while
											// the current device is BDP or PC.
											if (MyAV.entries[z][y][7].endsWith("?TRACKTIME")) {
												if (MyAV.discLabel != null) {
													new TextUpdateTask(activity).execute("50027", MyAV.discLabel, "");
												} else {
													new TextUpdateTask(activity).execute("50027", MyAV.entries[z][y][6], "");
												}
											}
										}
										// AVR CONDITIONALS - FRONT DISPLAY
										if (MyAV.deviceSettings[MyAV.currentDevice][17].equals("AVR")) {

											if (MyAV.entries[z][y][7].equals("AVR?FLDISPLAY")) {
												MyAV.frontDisplayText = MyAV.entries[z][y][6];
											}

											if (MyAV.entries[z][y][7].equals("AVR?DSP")) {
												MyAV.dspMode = MyAV.entries[z][y][6];
											}

											// The DSP label is refreshed from dspMode on every
											// processed value, not only on DSP answers.
											MyAV.dspLabel = MyAV.dspMode;

											String codecText = null;

											String displayText = null;
											// Temporary display text is shown for up to 3 seconds
											if (MyAV.tempDisplay != null) {
												// A temporary text expires 3000 ms after
												// tempDisplayTime and is then cleared. A non-null
												// frontDisplayText overrides it in any case.
												if (((new Date().getTime()) - MyAV.tempDisplayTime) < 3000) {
													displayText = MyAV.tempDisplay;
												} else {
													MyAV.tempDisplay = null;
													displayText = null;
												}
											}

											// Display Front display text box if it has content
											if (MyAV.frontDisplayText != null) {
												displayText = MyAV.frontDisplayText;
											}

											// Display DSP box as first priority
											if (displayText == null && MyAV.dspLabel != null && activity.findViewById(50027) != null) {
												// Both blocks below run on every value. When
												// displayText is null, 50028 ends with the input
												// name; otherwise the second block's write of
												// displayText comes last.
												new TextUpdateTask(activity).execute("50027", MyAV.dspLabel, "");
												new TextUpdateTask(activity).execute("50028", MyAV.inputDisplayName, "");
											} else {
												if (MyAV.inputDisplayName != null && activity.findViewById(50028) != null) {
													new TextUpdateTask(activity).execute("50028", MyAV.inputDisplayName, "");
												}
											}

											// Display FL temp display box as second priority
											if (displayText != null && MyAV.dspLabel != null && activity.findViewById(50027) != null) {
												new TextUpdateTask(activity).execute("50027", MyAV.dspLabel, "");
												new TextUpdateTask(activity).execute("50028", displayText, "");
											} else {
												if (MyAV.inputDisplayName != null && activity.findViewById(50028) != null) {
													new TextUpdateTask(activity).execute("50028", MyAV.inputDisplayName, "");
												}
											}
											// Codec display logo
											String codecImageName = "blank";

											// The checks run in order and the last match wins:
											// "DTS-HD MA" first selects dts, then dtshd. The codec
											// logo is redrawn for every value processed while the
											// current device is an AVR.
											if (MyAV.entries[z][y][6].contains("Dolby Digital") || MyAV.audioInfo.contains("Dolby Digital")) {
												codecText = MyAV.codecPrefix + " Dolby Digital";
												codecImageName = "dolbydigital";
											}
											if (MyAV.entries[z][y][6].contains("Dolby TrueHD") || MyAV.audioInfo.contains("Dolby TrueHD")) {
												codecText = MyAV.codecPrefix + " Dolby TrueHD";
												codecImageName = "dolbytruehd";
											}
											if (MyAV.entries[z][y][6].contains("Dolby Atmos") || MyAV.audioInfo.contains("Dolby Atmos")) {
												codecText = MyAV.codecPrefix + " Dolby Atmos";
												codecImageName = "dolbyatmos";
											}
											if (MyAV.entries[z][y][6].contains("DTS") || MyAV.audioInfo.contains("DTS")) {
												codecImageName = "dts";
											}
											if (MyAV.entries[z][y][6].contains("DTS-ES Discrete") || MyAV.audioInfo.contains("DTS-ES Discrete")) {
												codecImageName = "dts";
											}
											if (MyAV.entries[z][y][6].contains("DTS-HD") || MyAV.audioInfo.contains("DTS-HD")) {
												codecImageName = "dtshd";
											}
											if (MyAV.entries[z][y][6].contains("2.0")) {
											}
											if (MyAV.entries[z][y][6].contains("DSD") || MyAV.audioInfo.contains("DSD")) {
												codecImageName = "dsd";
											}

											new ImageLoadTask(activity).execute("50029", "images/" + codecImageName + ".png", "0.08");

											// Zone 2 feature
											if (MyAV.deviceSettings[MyAV.currentDevice][26] != null && !MyAV.deviceSettings[MyAV.currentDevice][26].equals(MyAV.deviceSettings[MyAV.currentDevice][27]) && (TextView) activity.findViewById(50030) != null) {
												// Field 26 must parse as an integer. Zone 1 is shown
												// in blue and higher zones in red.
												int zoneNo = Integer.parseInt(MyAV.deviceSettings[MyAV.currentDevice][26]);
												String fontColour = "#1AB4F4";
												if (zoneNo > 1) {
													fontColour = "#FF0000";
												}

												new TextUpdateTask(activity).execute("50030", "Zone " + zoneNo, fontColour);
											}
										}
									} // filters
								} // value changed
							} // Zone check
						} // entries loop
					} // zones loop

					if (activity.findViewById(50034) != null) {
						// Debug line showing debugInfo and the current device's channel buffer
						// entry from AppState.
						new TextUpdateTask(activity).execute("50034", "IN: test=" + MyAV.debugInfo + "# lines=" + AppState.channelBuffers[MyAV.currentDevice], "");
					}

					if (MyAV.listRequest == 99) {

						// reverse check - search list
						boolean cLine = true;
						String mHistory = "";
						// If the first buffered line is already in the history (searching up to
						// 999 entries), nothing is added, and listRequest stays 99 so the check
						// repeats next pass.
						for (int p = 0; p < 999 && MyAV.historyLines[p] != null; ++p) {
							if (MyAV.historyLines[p].equals(MyAV.lineBuffer[0])) {
								cLine = false;
								break;
							}
						}

						// Add history - multi line
						if (cLine) {
							for (int p = 0; p < 10 && MyAV.lineBuffer[p] != null; ++p) {

								// A cursor position above 9 keeps only its last digit: "12"
								// becomes "2".
								if (MyAV.cursorPos != null && Integer.parseInt(MyAV.cursorPos) > 9) {
									int cPLn = MyAV.cursorPos.length();
									MyAV.cursorPos = MyAV.cursorPos.substring(cPLn - 1, cPLn);
								}

								MyAV.lineBuffer[p] = MyAV.lineBuffer[p].replace(">", "");

								// History stores lines without the ">" marker; only the buffer
								// line at the cursor position gets it back.
								MyAV.historyLines[MyAV.historyCount] = MyAV.lineBuffer[p];
								if (MyAV.cursorPos != null && Integer.parseInt(MyAV.cursorPos) == p) {
									MyAV.lineBuffer[p] = ">" + MyAV.lineBuffer[p];
								}
								mHistory = mHistory + "\r\n" + MyAV.lineBuffer[p];
								MyAV.historyCount++;
							}

							// The request is cleared only after new lines were added.
							MyAV.listRequest = 0;
						}
					}
				} catch (Exception ex) {
				}
			} else {
				try {
					// When polling is not enabled this adds to the common sleep, so an idle loop
					// wakes about once a second.
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			} //stopflag - check

			try {
				// Every iteration sleeps here, so an active pass repeats roughly every 600 ms plus
				// the time the pass itself takes.
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			// Do pin pad display check
			if (MyAV.pinState == 1) {
				// While pinState is 1, a PinResendTask built with this poller is posted to the UI
				// thread on every iteration.
				Runnable myRunnable = new PinResendTask(this);
				activity.runOnUiThread(myRunnable);
			}

			if (MyAV.pinState == 2) {
				// With pinState 2, the resend runnable is posted only while the pin entry layout
				// 50010 is missing.
				LinearLayout pinEntry = (LinearLayout) activity.findViewById(50010);

				if (pinEntry == null) {
					System.out.println("pinEntry==" + pinEntry);
					Runnable runResend = new PinResendRunnable(this);
					activity.runOnUiThread(runResend);
				}
			}

			if (MyAV.pendingLayout != 999) {

				int layoutZone = MyAV.pendingLayout;
				// The request is taken and reset before it is checked. A request that fails the
				// test (busy, layout not ready, or another zone current) is dropped rather than
				// retried.
				MyAV.pendingLayout = 999;
				if (MyAV.busyState != 1 && activity.layoutReady && MyAV.currentDevice == layoutZone) {
					Bundle bundle = new Bundle();
					bundle.putInt("lay", MyAV.currentDevice);
					bundle.putInt("area", 1);

					// The handler receives the current device as "lay" and area 1.
					Message msg = new Message();
					msg.setData(bundle);
					activity.messageHandler.sendMessage(msg);
				}
			}
		}

		// threadState 2 and threadAlive false mark that the loop has ended because stopFlag became
		// 1 or polling was disabled; the poller of the screen in front keeps threadAlive.
		activity.threadState = 2;
		if (MyAV.running == activity) {
			MyAV.threadAlive = false;
		}
	}
}
