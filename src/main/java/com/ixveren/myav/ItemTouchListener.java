package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

class ItemTouchListener implements View.OnTouchListener {
	final MyAV activity;
	int commandIndex;

	ItemTouchListener(MyAV activity) {
		this.activity = activity;
		commandIndex = 0;
		longPressRunnable = new LongPressRunnable(this);
	}

	Handler delayHandler;
	Runnable longPressRunnable;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean swallowEvent = false;
		MyAV.touchedTag = (String) (v
				.getTag());
		MyAV.touchedDescription = (String) (v
				.getContentDescription());
		if (MyAV.touchedDescription.contains("%-%")) {
			String[] splitArray = MyAV.touchedDescription
					.split("%-%");
			MyAV.touchedDescription = splitArray[0];
			commandIndex = Integer
					.parseInt(splitArray[1]);
		} else
			commandIndex = 0;

		MyAV.touchedCommand = null;
		int buttonIndex = 0;
		String tail = null;
		if (MyAV.touchedTag.startsWith("[")) {
			if (MyAV.touchedDescription != null)
				MyAV.touchedDevice = Integer
						.parseInt(MyAV.touchedDescription);

			MyAV.touchedCommand = MyAV.touchedTag.replace(
					"[", "").replace("]", "");
			while (commandIndex < 400
					&& MyAV.buttons[MyAV.touchedDevice][2][commandIndex] != null) {
				if (MyAV.buttons[MyAV.touchedDevice][2][commandIndex]
						.equals(MyAV.touchedCommand)) {
					MyAV.touchedCommand = MyAV.buttons[MyAV.touchedDevice][0][commandIndex];
					tail = MyAV.buttons[MyAV.touchedDevice][9][commandIndex];
					MyAV.touchedCommandExtra = MyAV.buttons[MyAV.touchedDevice][8][commandIndex];
					buttonIndex = commandIndex;
				}
				commandIndex++;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (delayHandler != null) {
				delayHandler
						.removeCallbacks(longPressRunnable);
				delayHandler = null;
			}
			MyAV.longPressHandled = false;
			MyAV.touchDownTime = new Date().getTime();
			if (delayHandler != null) {
				swallowEvent = true;
				break;
			} else
				v.setAlpha((float) 0.5);

			delayHandler = new Handler();
			delayHandler
					.post(longPressRunnable);
			break;
		case MotionEvent.ACTION_UP:
			v.setAlpha((float) 1.0);
			if (!MyAV.longPressHandled) {

				if (MyAV.touchedTag.startsWith("[")) {

					// cycle to the value after the last one sent, wrapping round to the first
					String[] numberArray = MyAV.touchedCommand
							.split("%@");

					if (tail != null
							&& tail.length() != 0) {
						int count = numberArray.length;
						for (int n = 0; n < count; n++) {

							if (numberArray[n]
									.equals(tail)) {
								if (n == count - 1) {
									MyAV.touchedCommand = numberArray[0];
									MyAV.buttons[MyAV.touchedDevice][9][buttonIndex] = MyAV.touchedCommand;
								} else {
									MyAV.touchedCommand = numberArray[n + 1];
									MyAV.buttons[MyAV.touchedDevice][9][buttonIndex] = MyAV.touchedCommand;
								}
							}

						}
					} else {
						MyAV.touchedCommand = numberArray[0];
						MyAV.buttons[MyAV.touchedDevice][9][buttonIndex] = MyAV.touchedCommand;
					}

					if (MyAV.touchedCommand
							.contains("${")) {

						MyAV.embeddedValue = MyAV
								.findMatch("((?<=\\$\\{).*(?=\\}\\$))",
										MyAV.touchedCommand);
						MyAV.touchedCommand = MyAV.touchedCommand
								.replace(
										"${"
												+ MyAV.embeddedValue
												+ "}$",
										"");
						MyAV.embeddedValueTime = new Date()
								.getTime();
					}

					if (MyAV.touchedCommand != null
							&& MyAV.touchedCommand.length() > 0)
						MyAV.sendCommand(
								activity,
								MyAV.deviceSettings[MyAV.touchedDevice]
										[5]
										+ MyAV.touchedCommand
										+ MyAV.deviceSettings[MyAV.touchedDevice]
												[6],
								MyAV.touchedDevice,
								MyAV.touchedCommand, buttonIndex, v);
				} else
					/*
					 * Must be BASIC click so either a audio/video item which gets added to the controllers
					 * queue or is an object container
					 */
				{
					String[] splitArray = MyAV.touchedTag
							.split("&lt&pt");
					String objectId = splitArray[0];
					// A tag without the separator has no indicator, and nothing is opened.
					String vidItemIndicator = splitArray.length > 1 ? splitArray[1] : null;
					if (vidItemIndicator != null
							&& (vidItemIndicator
									.contains("audio") || vidItemIndicator
									.contains("video"))) {
						MyAV.stopProcessing = true;

						String deviceNum = "["
								+ MyAV.touchedDescription
								+ "]";
						int folderIndex = 0;

						for (ArrayList<ArrayList<String>> arrayList : MyAV.dlnaFolders) {
							if (arrayList
									.get(0)
									.subList(0, 1) != null
									&& arrayList
											.get(
													0)
											.subList(
													0,
													1)
											.toString()
											.equals(deviceNum)) {

								MyAV.playQueue = new ArrayList<ArrayList<String>>(
										MyAV.dlnaFolders.get(folderIndex));
								MyAV.playQueue.remove(0);
								break;
							}
							folderIndex++;
						}
						if (MyAV.playQueue != null) {
							for (int ida = MyAV.playQueue
									.size() - 1; ida >= 0; ida--) {

								if (MyAV.playQueue.get(ida).toString().contains("container")) {
									MyAV.playQueue.remove(ida);
								}
							}
							// this is now an item
							int qTrack = 0;
							for (ArrayList<String> arraytt : MyAV.playQueue) {
								String lastArray = arraytt.get(0);
								if (lastArray != null && lastArray.equals(objectId)) {
									break;
								}
								qTrack++;
							}
							// wait for any running processing to stop
							while (MyAV.processingActive) {
								MyAV.stopProcessing = true;
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							MyAV.stopProcessing = false;
							new SetAvTransportTask(
									activity)
									.execute(new String[] { qTrack
											+ "" });

							/*
							 * refresh the display 5 seconds later
							 */
							Timer delayTimer = new Timer();
							delayTimer.schedule(new DelayedTouchTask(this), 5000);
							Bundle messageBundle = new Bundle();
							messageBundle.putBoolean("full", true);
							Message m = new Message();

							m.setData(messageBundle);
							activity.uiHandler
									.sendMessage(m);

						}
					} else if (vidItemIndicator != null) {

						MyAV.folderLevel++;

						// we are only interested in objects with children
						MyAV.parentFolders[MyAV.folderLevel] = objectId;

						int scrollPosition = 0;
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						((GridLayout) activity
								.findViewById(50100))
								.removeAllViews();
						scrollPosition = (v
								.getTop() - (int) (MyAV.screenHeight * 0.35));
						if (scrollPosition < 0)
							scrollPosition = 0;

						MyAV.scrollPositions[MyAV.folderLevel - 1] = scrollPosition;
						boolean alreadySaved = activity
								.showSavedBrowse(999, "["
										+ objectId
										+ "]");
						MyAV.currentObjectId = objectId;
						if (!alreadySaved)
							new DlnaBrowseTask(activity)
									.execute(new String[] {
											objectId,
											0
													+ "",
											10
													+ "",
											MyAV.folderLevel
													+ "",
											0
											+ ""
									});
					}
				}
			}
			if (delayHandler != null) {
				delayHandler
						.removeCallbacks(longPressRunnable);
				delayHandler = null;
			} else
				swallowEvent = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha((float) 1.0);
			if (delayHandler != null) {
				delayHandler
						.removeCallbacks(longPressRunnable);
				delayHandler = null;
			} else
				swallowEvent = true;
			break;
		default:
			break;
		}
		return swallowEvent;
	}
}
