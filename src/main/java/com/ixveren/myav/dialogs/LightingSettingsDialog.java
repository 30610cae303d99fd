/*
 * Shows a settings popup for one discovered light, whose row in AppState.discoveredList holds the
 * room in column 3, the name in column 4, the profile in column 13, the group in column 14 and a
 * shortcut flag in column 15. The popup offers group radio buttons "None" and 1–5, a profile row
 * when more than one profile exists, and a shortcut-bar checkbox. Each choice is written straight
 * back into that row: LightingClickListener handles GROUP-n and PROFILE-n tags, using the light
 * index stored as content description, and ShortcutCheckListener writes column 15. Closing through
 * AVHOME, or dismissing the popup, constructs a SettingsLoader and recreates the activity.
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
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.views.CircleBadgeView;
import com.ixveren.myav_pioneer_trial.R;

import java.util.List;

public class LightingSettingsDialog extends Activity {
    public Activity activity;
    public PopupWindow popup;
    Context context;
    int selectedIndex = 999;

    /**
     * Installed only after the popup is shown, at the end of showSettings.
     */
    public PopupWindow.OnDismissListener dismissListener = new LightingDismissListener(this);
    /**
     * Shared by the close button and every radio button; LightingClickListener chooses its action
     * from the view's tag.
     */
    public View.OnClickListener clickListener = new LightingClickListener(this);
    public View.OnTouchListener touchListener = new LightingTouchListener(this);

    /**
     * lightIndex must be a valid position in AppState.discoveredList, and its row needs at least
     * 16 entries with integers in columns 13 and 14. Otherwise the get calls or the parseInt calls
     * throw before any view is built.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public void showSettings(Activity activity, int index, Context context, int lightIndex) {
        List<String> lightInfo = (List<String>) AppState.discoveredList.get(lightIndex);
        String lightName = lightInfo.get(4);
        String lightRoom = lightInfo.get(3);
        // 999 in either column means no choice; the radio loops below then check nothing.
        int lightProfile = Integer.parseInt(lightInfo.get(13)); // column 13 = profile
        int lightGroup = Integer.parseInt(lightInfo.get(14));  // column 14 = group
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
        // null included, unchecks the box.
        boolean shortcutBar = Boolean.parseBoolean(lightInfo.get(15)); // column 15 = true/false
        this.context = context;
        this.activity = activity;
        int screenHeight = MyAV.screenHeight;
        int screenWidth = MyAV.screenWidth;

        double screenRatio = MyAV.screenScale;
        int margin = (int) (screenHeight * 0.038);
        // close button size depends on the screen ratio
        int buttonSize = (int) (screenHeight * 0.08);
        if (screenRatio < 1.0) {
            buttonSize = (int) (screenHeight * 0.06);
        }
        // With screenHeight 1000: a ratio of 1.2 gives 800 and a ratio of 2.0 gives 1000. Below
        // 1.0 the next block sets 500.
        int width = screenRatio < 1.5 ? (int) (screenHeight * 0.8) : screenHeight;

        if (screenRatio < 1.0) {
            width = (int) (screenHeight * 0.5);
            margin = (int) (width * 0.028);

        }

        int buttonPadding = (int) (width * 0.015);
        int widthPadding = (int) (width * 0.024);


        View content = null;
        LinearLayout presetsContent = new LinearLayout(context);
        presetsContent.setOrientation(LinearLayout.VERTICAL);
        presetsContent.setBackgroundColor(0xffdedcdc);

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


        int imageSize = (int) (buttonSize * 0.45);

        LinearLayout headertxtlayout = new LinearLayout(context);

        TextView headertxt = new TextView(context);
        headertxt.setText("Settings for " + lightName + "\n" + lightRoom);

        headertxt.setTextColor(Color.BLACK);
        headertxt.setTypeface(MyAV.appTypeface, Typeface.NORMAL);
        headertxt.setGravity(Gravity.CENTER_HORIZONTAL);
        if (screenRatio < 1.0) {
            headertxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (screenHeight * 0.019));
        } else {
            headertxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (screenHeight * 0.029));
        }
        headertxtlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headertxtlayout.addView(headertxt);
        headerrow.addView(headertxtlayout);

        headerrow.setGravity(Gravity.CENTER_HORIZONTAL);

        // add close button
        LinearLayout backbuttonline3 = new LinearLayout(context);
        backbuttonline3.setOrientation(LinearLayout.VERTICAL);

        // Tagged AVHOME, so a click constructs SettingsLoader with "lightingsettings" and
        // recreates the activity.
        addMenuButton(clickListener, backbuttonline3, buttonSize, null,
                "X", "AVHOME", "999", -1, -4936532, Color.BLACK, 255, imageSize,
                menuPadding, "", .55);

        backbuttonline3.setGravity(Gravity.RIGHT);
        headerrow.addView(backbuttonline3);


        //now a group picker
        HorizontalScrollView swipeMenu = new HorizontalScrollView(context);
        // The RadioGroup keeps one button checked at a time. The "Group " label is a plain
        // TextView child that the group does not toggle.
        RadioGroup choices = new RadioGroup(context);
        choices.setOrientation(LinearLayout.HORIZONTAL);
        TextView groupText = new TextView(context);
        groupText.setText("Group ");
        groupText.setTypeface(MyAV.appTypeface, Typeface.NORMAL);
        groupText.setTextColor(Color.BLACK);
        groupText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (width * 0.033));
        choices.addView(groupText);
        RadioButton[] rb = new RadioButton[6];
        // Button 0 is labelled "None" and buttons 1–5 show their number. Each tag is GROUP-i, so
        // clicking "3" makes the listener split "GROUP-3" and store "3" in column 14 of the row
        // named by the content description.
        for (int i = 0; i < 6; i++) {
            rb[i] = new RadioButton(context);
            if (i == 0) {
                rb[i].setText("None");
            } else {
                rb[i].setText(i + "");
            }
            rb[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (screenHeight * 0.028));
            rb[i].setTag("GROUP-" + i);
            rb[i].setContentDescription(lightIndex + "");
            rb[i].setOnClickListener(clickListener);
            rb[i].setTypeface(MyAV.appTypeface, Typeface.NORMAL);
            rb[i].setTextColor(Color.BLACK);
            choices.addView(rb[i]);
            // Only the button equal to the stored group is checked; a stored group outside 0–5,
            // including 999, leaves all of them unchecked.
            if (i == lightGroup && lightGroup != 999) {
                rb[i].setChecked(true);
            } else {
                rb[i].setChecked(false);
            }
        }
        swipeMenu.addView(choices);

        line.addView(headerrow);
        line.addView(swipeMenu);
        TextView groupTextLabel = new TextView(context);
        groupTextLabel.setText("Group lights together (within this profile)");
        groupTextLabel.setTextColor(Color.BLACK);
        groupTextLabel.setTypeface(MyAV.appTypeface, Typeface.ITALIC);
        groupTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (screenHeight * 0.02));
        groupTextLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        line.addView(groupTextLabel);

        //Add profile mover if there is more than one profile
        int profileCount = MyAV.profileNames.size();
        // With a single profile the profile row and its hint are left out entirely.
        if (profileCount > 1) {
            HorizontalScrollView profilescrollMenu = new HorizontalScrollView(context);
            RadioGroup profilechoices = new RadioGroup(context);
            profilechoices.setOrientation(LinearLayout.HORIZONTAL);
            TextView profileText = new TextView(context);
            profileText.setText("Profile ");
            profileText.setTypeface(MyAV.appTypeface, Typeface.NORMAL);
            profileText.setTextColor(Color.BLACK);
            profileText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (width * 0.033));
            profilechoices.addView(profileText);

            // The loop starts at 1, so pb[0] stays null and profile 0 gets no button. Names [A, B,
            // C] give the buttons "B(1)" and "C(2)".
            RadioButton[] pb = new RadioButton[profileCount];
            for (int i = 1; i < profileCount; i++) {
                pb[i] = new RadioButton(context);
                pb[i].setText(MyAV.profileNames.get(i) + "(" + i + ")");
                pb[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) (screenHeight * 0.028));
                // A click on PROFILE-2 makes the listener store "2" in column 13 of this light's
                // row.
                pb[i].setTag("PROFILE-" + i);
                pb[i].setContentDescription(lightIndex + "");
                pb[i].setOnClickListener(clickListener);
                pb[i].setTypeface(MyAV.appTypeface, Typeface.NORMAL);
                pb[i].setTextColor(Color.BLACK);
                profilechoices.addView(pb[i]);
                if (i == lightProfile && lightProfile != 999) {
                    pb[i].setChecked(true);
                } else {
                    pb[i].setChecked(false);
                }
            }

            profilescrollMenu.addView(profilechoices);

            line.addView(profilescrollMenu);
            TextView profileTextLabel = new TextView(context);
            profileTextLabel.setText("Assign this light to a specfic profile, it will no longer appear in this profile");
            profileTextLabel.setTextColor(Color.BLACK);
            profileTextLabel.setTypeface(MyAV.appTypeface, Typeface.ITALIC);
            profileTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (screenHeight * 0.02));
            profileTextLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            line.addView(profileTextLabel);
        }

        //add shortcut bar option
        CheckBox shortcutcb = new CheckBox(context);
        // The initial state is set before the listener is attached, so opening the popup does not
        // write column 15.
        if (shortcutBar) {
            shortcutcb.setChecked(true);
        } else {
            shortcutcb.setChecked(false);
        }
        // Toggling writes "true" or "false" into column 15 of the same row at once.
        shortcutcb.setOnCheckedChangeListener(new ShortcutCheckListener(this, lightIndex));
        shortcutcb.setText("Add to shortcut bar");
        shortcutcb.setTextColor(Color.BLACK);
        shortcutcb.setTypeface(MyAV.appTypeface, Typeface.NORMAL);
        shortcutcb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (width * 0.025));
        TextView shortcutTextLabel = new TextView(context);
        shortcutTextLabel.setText("Adds on/off button to the shortcut bar, long click on bulb to dim");
        shortcutTextLabel.setTextColor(Color.BLACK);
        shortcutTextLabel.setTypeface(MyAV.appTypeface, Typeface.ITALIC);
        shortcutTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (screenHeight * 0.02));
        shortcutTextLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        line.addView(shortcutcb);
        line.addView(shortcutTextLabel);


        presetsContent.addView(line);

		content=presetsContent;

		popup = new PopupWindow(activity);

		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		
		// Narrow screens get 90% × 70% of the screen; others get 30% of the width by 60% of the
		// height, for example 576 × 648 on 1920 × 1080.
		if(screenRatio<1.0)
		{
		popup.setWidth((int) (screenWidth*0.9));
		popup.setHeight((int) (screenHeight*0.7));
		} else {
		popup.setHeight((int) (screenHeight*0.6));
		popup.setWidth((int) (screenWidth*0.3));	
		}

		popup.setContentView(content);
		presetsContent.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);

		popup.showAtLocation((View) activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
		// From here on, dismissing the popup runs LightingDismissListener, which constructs
		// SettingsLoader and recreates the activity.
		popup.setOnDismissListener(dismissListener);

	}

	/**
	 * Matches ButtonColourDialog.addColourButton, except that a button without listeners keeps
	 * full opacity. It reads the context field, so showSettings must run first.
	 */
	public void addMenuButton(View.OnClickListener comms,
                              LinearLayout row1, int buttonsize, String icon,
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
		rowlayout.setLayoutParams(new TableRow.LayoutParams(buttonsize, buttonsize));

		CircleBadgeView badgeview;
  		badgeview = new CircleBadgeView(context, buttonsize/2,
					Trans, CircleRGB, BackgroundRGB, TxtSize, RadPad, txt,
					TxtRGB, MyAV.appTypeface, bit,IECODE, IEwidth);

		rowlayout.addView(badgeview);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	 	rowlayout.setTag(ID);
		rowlayout.setContentDescription(descr);
		rowlayout.setLayoutParams(new TableRow.LayoutParams(buttonsize, buttonsize));
		if (comms != null) {
			rowlayout.setOnClickListener(comms);
			rowlayout.setOnTouchListener(touchListener);

		} else {
			rowlayout.setAlpha(1.0f);

		}
		rowlayout.setGravity(Gravity.CENTER_HORIZONTAL);

		row1.addView(rowlayout);
	}
}
