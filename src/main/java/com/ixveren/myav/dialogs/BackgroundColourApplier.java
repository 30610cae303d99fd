package com.ixveren.myav.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

/**
 * The background colour of a device's remote screen (BACKGROUNDCOLOUR): a popup of colour choices
 * over main. The colour chosen is saved as the device's BACKGROUNDCOLOUR setting, which
 * buildMainLayout draws behind the buttons; then the popup closes and the remote screen comes back.
 */
public class BackgroundColourApplier {

	/** MenuOptionClickListener passes mode 0. */
	public void apply(final MyAV activity, int mode, Context context, LinearLayout main, final int device) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xffdedcdc);
		TextView heading = new TextView(context);
		heading.setText("Please choose a new background colour for this device");
		heading.setTextColor(Color.BLACK);
		content.addView(heading);
		PresetColourPalette palette = new PresetColourPalette(activity, context, 0, 0, (int) (MyAV.screenHeight * 0.5), (int) (MyAV.screenHeight * 0.5), 0, null);
		content.addView(palette);
		final PopupWindow popup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		palette.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				activity.saveSetting("BACKGROUNDCOLOUR", MyAV.deviceSettings[device][1], AppState.pendingMessage);
				popup.dismiss();
				activity.goHome(0);
			}
		});
		popup.showAtLocation(main, Gravity.CENTER, 0, 0);
	}
}
