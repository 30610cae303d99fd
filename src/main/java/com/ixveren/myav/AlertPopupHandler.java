/*
 * Builds and shows an alert popup from the Bundle an AlertMessageThread sends. The popup is a
 * scrolling column of title, HTML message with tappable links, an optional picture and a round OK
 * button. It lies over a RoundRectView of the given colour and alpha. Sizes are fractions of
 * MyAV.screenHeight and MyAV.screenWidth. Closing with OK or by dismissal clears
 * owner.alertShowing through AlertCloseClickListener or AlertDismissListener.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.views.CircleBadgeView;
import com.ixveren.myav.views.RoundRectView;
import com.ixveren.myav_pioneer_trial.R;

class AlertPopupHandler extends Handler
{
	final MyAV owner;
	AlertPopupHandler(MyAV owner) { this.owner=owner; }

	@SuppressWarnings("deprecation")
	public void handleMessage(Message msg)
	{
		PopupWindow pw;
		Bundle data=msg.getData();
        String title=data.getString("title");
        String message=data.getString("mess");
        String picture=data.getString("pngpic");
        double hPer=data.getDouble("hper");
        double wPer=data.getDouble("wper");
        int alpha=data.getInt("alpha");
        int bgColour=data.getInt("bgcolour");
		int wds=MyAV.screenHeight;
		// Resets the shared checkbox flag that CheckedIdListener sets for ids below 9000.
		MyAV.checkedState=0;
		int terobj=(int)((double)wds*0.015);
		ScrollView svw = new ScrollView(owner);
        LinearLayout content = new LinearLayout(owner);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        
        LinearLayout titleLayout = new LinearLayout(owner);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView tv = new TextView(owner);
		tv.setTypeface(MyAV.appTypeface, Typeface.NORMAL);
		tv.setTextColor(Color.BLACK);
        tv.setText(title);
        // Text sizes are pixels taken from screen height, smaller when screenScale is below 1: at
        // a height of 1000 the title is 34 px, otherwise 42 px.
        if(MyAV.screenScale<1d)
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)wds*0.034));
        else
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)wds*0.042));
		tv.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        titleLayout.addView(tv);
        titleLayout.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        content.addView(titleLayout);
        
        LinearLayout messageLayout = new LinearLayout(owner);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView tv2 = new TextView(owner);
        
        tv2.setTextColor(Color.BLACK);
        tv2.setClickable(true);
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        // The message is parsed as HTML, and LinkMovementMethod makes its links respond to taps;
        // at a height of 1000 the text is 20 px or 34 px.
        tv2.setText(Html.fromHtml(message));
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
		if(MyAV.screenScale<1d)
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)wds*0.020));
		else
			 tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)wds*0.034));
		tv2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        messageLayout.addView(tv2);
        messageLayout.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        content.addView(messageLayout);
        if(picture!=null)
        {
        // picture is "name-widthFraction-heightFraction"
        String[] s=picture.split("-");
        // Example: picture "logo-0.5-0.25" on a 1080 by 1920 screen loads image logo into a 540 by
        // 480 px box.
        Double wid=Double.parseDouble(s[1]);
        Double hei=Double.parseDouble(s[2]);
        LinearLayout pictureLayout = new LinearLayout(owner);
        owner.setImage(pictureLayout,s[0],0);
        pictureLayout.setLayoutParams(new TableRow.LayoutParams ((int)((double)MyAV.screenWidth*wid),(int)((double)MyAV.screenHeight*hei) ));
		pictureLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        content.addView(pictureLayout);
        }
        pw = new PopupWindow(owner);

		RelativeLayout okLayout = new RelativeLayout(owner);
		// The OK button is a square 12% of screen height, so a height of 1000 gives 120 px and a
		// badge built with 60 and 54 from it.
		int okSize=(int)((double)MyAV.screenHeight*0.12);
		okLayout.setLayoutParams(new TableRow.LayoutParams (okSize, okSize));

		CircleBadgeView bv = new CircleBadgeView(owner.getApplicationContext(), okSize/2, 255, Color.WHITE,Color.BLACK,(int)((double)okSize*0.45),(int)((double)MyAV.screenHeight*0.01),"OK",Color.WHITE,MyAV.appTypeface,null,null,0d);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
		okLayout.addView(bv);
		// The owner's shared touch listener also gets touches here, with tag ALERTCANCEL plus the
		// title and content description 999 set on the view, while the click listener does the
		// closing.
		okLayout.setOnTouchListener(owner.touchListener);	       	        
		okLayout.setTag("ALERTCANCEL"+title);
		okLayout.setContentDescription("999");
		okLayout.setLayoutParams(new TableRow.LayoutParams (okSize, okSize));
		okLayout.setOnClickListener(new AlertCloseClickListener(this,pw) );
		content.addView(okLayout);
        svw.addView(content);
 
        // Outside touches dismiss the popup and so trigger AlertDismissListener; a background
        // drawable is set because PopupWindow needs one for outside touches to dismiss it.
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);
        pw.setOnDismissListener(new AlertDismissListener(this));
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Popup and frame get one size from the fractions, so hPer 0.6 at a height of 1000 gives
        // 600 px.
        pw.setHeight((int)((double)MyAV.screenHeight*hPer));
		pw.setWidth((int)((double)MyAV.screenWidth*wPer));
		
		RelativeLayout frame = new RelativeLayout(owner);
        frame.setLayoutParams(new TableRow.LayoutParams ((int)((double)MyAV.screenWidth*wPer),(int)((double)MyAV.screenHeight*hPer)));
		// The RoundRectView is added to the frame first, so the scroll view with the content is
		// drawn on top of it.
		RoundRectView rt = new RoundRectView(owner.getApplicationContext(), 0,  alpha,  bgColour, (int)((double)MyAV.screenHeight*0.045),(int)((double)MyAV.screenHeight*0.045),(int)((double)MyAV.screenWidth*wPer),(int)((double)MyAV.screenHeight*hPer),0);
        frame.addView(rt);
        RelativeLayout.LayoutParams params111 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		params111.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		frame.addView(svw, params111);
        pw.setContentView(frame);
        content.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        // If main is missing or hidden, nothing is shown and alertShowing is cleared, so the
        // next alert can show.
        if (owner.findViewById(R.id.main) != null)
        if (owner.findViewById(R.id.main).isShown()) 
        {
        	pw.showAtLocation((android.view.View) owner.findViewById(R.id.main), 49, 0, 0);
        }
        if (!pw.isShowing()) owner.alertShowing = false;
	}
}
