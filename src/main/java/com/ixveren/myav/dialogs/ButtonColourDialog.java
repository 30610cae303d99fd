/*
 * Shows a popup in which the user picks a new button colour for one device. showColourMenu stores
 * the activity, context and device row in fields, then builds the popup: a header with a prompt
 * and a close button, above a PresetColourPalette. The shared ButtonColourClickListener reads
 * those fields when a view is clicked. On the tag CBUTTONCOLOURHANGE it writes
 * AppState.pendingMessage into column 48 of MyAV.deviceSettings for selectedIndex and into the
 * "BUTCOL" preference. On AVHOME it resets the popup count and recreates the activity.
 * addColourButton reads the context field, so showColourMenu must set it first.
 */
package com.ixveren.myav.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.views.CircleBadgeView;
import com.ixveren.myav_pioneer_trial.R;

import java.util.List;

public class ButtonColourDialog extends Activity  {
	public Activity activity;
	public PopupWindow popup;
	Context context;
	/**
	 * The listener keeps a reference to this dialog, so it reads whatever activity, context and
	 * selectedIndex the latest showColourMenu call set.
	 */
	public View.OnClickListener clickListener = new ButtonColourClickListener(this);
	/**
	 * Attached only to buttons that addColourButton gives a click listener; it dims them while
	 * pressed.
	 */
	public View.OnTouchListener touchListener= new ButtonColourTouchListener(this);

	/**
	 * 999 is the starting value. The click listener uses selectedIndex as the row into
	 * MyAV.deviceSettings.
	 */
	int selectedIndex=999;
	

	@SuppressWarnings("deprecation")
	public void showColourMenu(Activity activity, int index, Context context,int popupY, List screensQuery) {
		this.context=context;
		this.activity=activity;
		// ButtonColourClickListener uses this value as the row of MyAV.deviceSettings whose column
		// 48 gets the chosen colour.
		selectedIndex=index;
		System.out.println("color===button menu");
		int screenHeight = MyAV.screenHeight;
		int screenWidth = MyAV.screenWidth;

		double screenRatio=MyAV.screenScale;
		int margin=(int)(screenHeight*0.038);
		// close button size depends on the screen ratio
		int buttonSize=(int)(screenHeight*0.08);
		// A narrow screen uses 6% of the height instead of 8%. For example, on a screen 1000 px
		// high the button is 60 px instead of 80 px.
		if (screenRatio < 1.0) {
			buttonSize=(int)(screenHeight*0.06);
		}
		int width;
		// With screenHeight 1000, a ratio of 1.2 gives a width of 800 and a ratio of 1.5 or more
		// gives 1000. Below 1.0 the next block overrides it to 500.
		if (screenRatio < 1.5) {
			width =(int)(screenHeight*0.8);
		} else {
			width = screenHeight;
		}
		
		if (screenRatio < 1.0 ) {
			width =(int)(screenHeight*0.5);
			margin=(int)(width*0.028);
		}
 
		int buttonPadding=(int)(width*0.015);
		int widthPadding=(int)(width*0.024);
 
		// Counts open popups. ButtonColourClickListener sets the count back to 0 on AVHOME before
		// recreating the activity.
		MyAV.popupCount++;
		View content =null;

		LinearLayout presetsContent = new LinearLayout(context);
		presetsContent.setOrientation(LinearLayout.VERTICAL);
		presetsContent.setBackgroundColor(0xffdedcdc);
		// The palette is a square half the screen height on each side, and it receives popupY and
		// screensQuery unchanged. Its clicks go to the shared listener, which only acts on the
		// tags it knows.
		PresetColourPalette presettable = new PresetColourPalette(activity, context,0,0,(int)(screenHeight*0.5),(int)(screenHeight*0.5),popupY, screensQuery);
		presettable.setOnClickListener(clickListener);
	 
		// LightingSettingsDialog gives its popup root the same id 50051.
		presetsContent.setId(50051);
		ViewGroup.LayoutParams LLp5 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		presetsContent.setLayoutParams(LLp5);
		presetsContent.setGravity(Gravity.TOP | Gravity.CENTER);

		LinearLayout line = new LinearLayout(context);
		line.setGravity(Gravity.CENTER);
		line.setOrientation(LinearLayout.VERTICAL);

		presetsContent.setOrientation(LinearLayout.VERTICAL);
				
		//Add Header
		LinearLayout headerrow = new LinearLayout(context);
		headerrow.setOrientation(LinearLayout.HORIZONTAL);
				
		int menuPadding = (int) (screenHeight * 0.005);

		// Passed to addColourButton as the text size of the close button; a buttonSize of 80 gives
		// 36.
		int imageSize = (int) (buttonSize * 0.45);

		LinearLayout backbutton = new LinearLayout(context);
		LinearLayout backbuttonline = new LinearLayout(context);
		backbuttonline.setOrientation(LinearLayout.VERTICAL);
		headerrow.addView(backbuttonline);

		// add text
		LinearLayout headertxtlayout = new LinearLayout(context);
 
		TextView headertxt = new TextView(context);
		headertxt.setText("Please choose a new button colour for this device");

		headertxt.setTextColor(Color.BLACK);
		headertxt.setTypeface(MyAV.appTypeface, Typeface.NORMAL);
		headertxt.setGravity(Gravity.CENTER_HORIZONTAL);
		// text size depends on screen size and ratio
		if (screenRatio<1.0)
		{
			headertxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (screenHeight * 0.019));
		} else {
			headertxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (screenHeight * 0.029));
		}
		headertxtlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		headertxtlayout.addView(headertxt);
		headerrow.addView(headertxtlayout);

		// add close button
		LinearLayout backbuttonline2 = new LinearLayout(context);
		backbuttonline2.setOrientation(LinearLayout.VERTICAL);
		// The close button draws "X" with no icon. Its tag AVHOME makes the click listener reset
		// MyAV.popupCount and recreate the activity, and "999" becomes its content description.
		addColourButton(clickListener, backbuttonline2, buttonSize,null,
				"X", "AVHOME", "999", -1, -4936532, Color.BLACK, 255,
				imageSize, menuPadding, "", .55);
				
		backbuttonline2.setGravity(Gravity.RIGHT);
		headerrow.addView(backbuttonline2);
				
		line.addView(headerrow);
		line.addView(presettable);
		presetsContent.addView(line);

		content=presetsContent;

		popup = new PopupWindow(activity);

		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		
		// Narrow screens get 90% of the width and 70% of the height; other screens get 70% of the
		// width and 80% of the height.
		if(screenRatio<1.0)
		{
			popup.setWidth((int) (screenWidth*0.9));
			popup.setHeight((int) (screenHeight*0.7));
		} else {
			popup.setHeight((int) (screenHeight*0.8));
			popup.setWidth((int) (screenWidth*0.7));
		}

		popup.setContentView(content);
		presetsContent.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);

		// The popup is centred over the activity's R.id.main view, so that view must exist in the
		// current layout.
		popup.showAtLocation((View) activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds a square RelativeLayout buttonSize wide holding a CircleBadgeView of radius
	 * buttonSize/2, and appends it to row1. A non-null icon is loaded from MyAV.dataPath +
	 * "images/" + icon + ".png". When comms is null the view gets no listeners and only its alpha
	 * is changed.
	 */
	public void addColourButton(View.OnClickListener comms,
			LinearLayout row1, int buttonSize,  String icon,
			String txt, String ID, String descr, int BackgroundRGB,
			int CircleRGB, int TxtRGB, int Trans, int TxtSize, int RadPad,
			String IECODE, double IEwidth) {

		RelativeLayout rowlayout = new RelativeLayout(context);
		
		Bitmap bit = null;

		if (icon != null) {
			String filepath = MyAV.dataPath+"images/" + icon + ".png";
			String IconName = icon;
			bit = MyAV.loadBitmap(IconName, filepath);
		}

		rowlayout.setLayoutParams(new TableRow.LayoutParams(buttonSize, buttonSize));

		CircleBadgeView badgeview;
		
		badgeview = new CircleBadgeView(context, buttonSize/2,
				Trans, CircleRGB, BackgroundRGB, TxtSize, RadPad, txt,
				TxtRGB, MyAV.appTypeface, bit,IECODE, IEwidth);

		rowlayout.addView(badgeview);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Both the click and the touch listener look only at views with a non-null tag, so ID
		// decides what a click does.
		rowlayout.setTag(ID);
		rowlayout.setContentDescription(descr);
		rowlayout.setLayoutParams(new TableRow.LayoutParams(buttonSize, buttonSize));
		if (comms != null) {
			rowlayout.setOnClickListener(comms);
			rowlayout.setOnTouchListener(touchListener);
		} else {
			rowlayout.setAlpha(200);
		}

		rowlayout.setGravity(Gravity.CENTER_HORIZONTAL);

		row1.addView(rowlayout);
	}

}
