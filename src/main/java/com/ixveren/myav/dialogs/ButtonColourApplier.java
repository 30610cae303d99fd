package com.ixveren.myav.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixveren.myav.MyAV;

/**
 * The colour of a device's buttons (BUTTONCOLOUR): opens the colour popup for the device. The
 * colour chosen is kept by the popup's listener (column 48 and BUTCOL, which buildMainLayout
 * draws the buttons in); then the popup closes and the remote screen comes back.
 */
public class ButtonColourApplier {

	/** MenuOptionClickListener passes mode 0; main is the layout the popup shows over. */
	public void apply(final MyAV activity, int mode, Context context, LinearLayout main, int device) {
		final ButtonColourDialog dialog = new ButtonColourDialog();
		dialog.showColourMenu(activity, device, context, 0, null);
		dialog.popup.getContentView().findViewWithTag("CBUTTONCOLOURHANGE").setOnClickListener(new View.OnClickListener() {
			public void onClick(View palette) {
				dialog.clickListener.onClick(palette);
				dialog.popup.dismiss();
				activity.goHome(0);
			}
		});
	}
}
