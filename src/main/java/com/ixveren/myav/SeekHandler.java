/*
 * Updates the shared seek bar and time labels from posted messages, but only while MyAV.seekMode
 * is 0. The bundle must carry Duration and CurrentTime as integer strings, and totTime and curTime
 * as display text.
 */
package com.ixveren.myav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SeekHandler extends Handler {
				final MyAV activity;

				SeekHandler(MyAV activity) {
			        this.activity = activity;
			    }
				@Override
				public void handleMessage(Message msg) {
					//updating seekbar
					if (MyAV.seekMode==0) {
						String seekMax;
						String seekPos;
						String totTimeVal;
						String curTimeVal;
						Bundle data = msg.getData();
						seekMax=data.getString("Duration");
						seekPos=data.getString("CurrentTime");
						totTimeVal=data.getString("totTime");
						curTimeVal=data.getString("curTime");
						MyAV.seekBar.setTag("mSeek");
						// The max is set before the progress so the new position is not clamped to
						// the old max. For example, Duration 300 and CurrentTime 250 after a max
						// of 100 shows 250.
						MyAV.seekBar.setMax(Integer.parseInt(seekMax));
						MyAV.seekBar.setProgress(Integer.parseInt(seekPos));
						MyAV.totalTimeView.setText(totTimeVal);
						MyAV.currentTimeView.setText(curTimeVal);
					}
				}
			}
