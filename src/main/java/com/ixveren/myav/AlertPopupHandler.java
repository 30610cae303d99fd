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

/**
 * Builds and shows the alert popup from the Bundle sent by AlertMessageThread: title, HTML
 * message, optional picture and an OK badge.
 */
class AlertPopupHandler extends Handler
{
	final MyAV owner;
	AlertPopupHandler(MyAV owner) { this.owner=owner; }

	@SuppressWarnings("deprecation")
	public void handleMessage(Message msg)
	{
		PopupWindow pw;
		Bundle ddf = new Bundle();
		ddf=msg.getData();
        String title=ddf.getString("title");
        String message=ddf.getString("mess");
        String picture=ddf.getString("pngpic");
        double hPer=ddf.getDouble("hper");
        double wPer=ddf.getDouble("wper");
        int alpha=ddf.getInt("alpha");
        int bgColour=ddf.getInt("bgcolour");
		int wds=MyAV.screenHeight;
		MyAV.checkedState=0;
		int terobj=(int)((double)wds*0.015);
		ScrollView svw = new ScrollView(owner);
        LinearLayout hollywood = new LinearLayout(owner);
        hollywood.setOrientation(LinearLayout.VERTICAL);
        hollywood.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        
        LinearLayout chandler = new LinearLayout(owner);
        chandler.setOrientation(LinearLayout.VERTICAL);
        final TextView tv = new TextView(owner);
		tv.setTypeface(MyAV.appTypeface, Typeface.NORMAL);
		tv.setTextColor(Color.BLACK);
        tv.setText(title);
        // Text sizes are fractions of screen height. On a 2000 px screen the title is 68 px below
        // scale 1 and 84 px otherwise.
        if(MyAV.screenScale<1d)
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)wds*0.034));
        else
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)wds*0.042));
		tv.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        chandler.addView(tv);
        chandler.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        hollywood.addView(chandler);
        
        LinearLayout chandler1 = new LinearLayout(owner);
        chandler1.setOrientation(LinearLayout.VERTICAL);
        final TextView tv2 = new TextView(owner);
        
        tv2.setTextColor(Color.BLACK);
        tv2.setClickable(true);
        // LinkMovementMethod makes links in the HTML message respond to taps.
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        tv2.setText(Html.fromHtml(message));
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
		if(MyAV.screenScale<1d)
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)wds*0.020));
		else
			 tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)wds*0.034));
		tv2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        chandler1.addView(tv2);
        chandler1.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        hollywood.addView(chandler1);
        if(picture!=null)
        {
        // picture is "name-widthFraction-heightFraction"
        String[] s=picture.split("-");
        // For "logo-0.5-0.2" on a 1080x1920 screen the image is 540x384 px. Fewer than two dashes
        // throws, and a dash inside the name shifts the fields.
        Double wid=Double.parseDouble(s[1]);
        Double hei=Double.parseDouble(s[2]);
        LinearLayout mimbo = new LinearLayout(owner);
        owner.setImage(mimbo,s[0],0);
        mimbo.setLayoutParams(new TableRow.LayoutParams ((int)((double)MyAV.screenWidth*wid),(int)((double)MyAV.screenHeight*hei) ));
		mimbo.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        hollywood.addView(mimbo);
        }
        pw = new PopupWindow(owner);

		RelativeLayout nimbo = new RelativeLayout(owner);
		// The OK badge is a square 12% of screen height, e.g. 240 px on a 2000 px screen, with
		// radius half that.
		int tee=(int)((double)MyAV.screenHeight*0.12);
		nimbo.setLayoutParams(new TableRow.LayoutParams (tee, tee));

		CircleBadgeView bv = new CircleBadgeView(owner.getApplicationContext(), tee/2, 255, Color.WHITE,Color.BLACK,(int)((double)tee*0.45),(int)((double)MyAV.screenHeight*0.01),"OK",Color.WHITE,MyAV.appTypeface,null,null,0d);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
		nimbo.addView(bv);
		nimbo.setOnTouchListener(owner.touchListener);	       	        
		// The tag carries the title after ALERTCANCEL. The click listener below closes the popup.
		nimbo.setTag("ALERTCANCEL"+title);
		nimbo.setContentDescription("999");
		nimbo.setLayoutParams(new TableRow.LayoutParams (tee, tee));
		nimbo.setOnClickListener(new AlertCloseClickListener(this,pw) );
		hollywood.addView(nimbo);
        svw.addView(hollywood);
 
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);
        // Dismissal by an outside touch also clears alertShowing through this listener.
        pw.setOnDismissListener(new AlertDismissListener(this));
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is hPer by wPer of the screen. The rounded background is given the same size
        // so the two match.
        pw.setHeight((int)((double)MyAV.screenHeight*hPer));
		pw.setWidth((int)((double)MyAV.screenWidth*wPer));
		
		RelativeLayout margo = new RelativeLayout(owner);
        margo.setLayoutParams(new TableRow.LayoutParams ((int)((double)MyAV.screenWidth*wPer),(int)((double)MyAV.screenHeight*hPer)));
		RoundRectView rt = new RoundRectView(owner.getApplicationContext(), 0,  alpha,  bgColour, (int)((double)MyAV.screenHeight*0.045),(int)((double)MyAV.screenHeight*0.045),(int)((double)MyAV.screenWidth*wPer),(int)((double)MyAV.screenHeight*hPer),0);
        margo.addView(rt);
        RelativeLayout.LayoutParams params111 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		params111.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		margo.addView(svw, params111);
        pw.setContentView(margo);
        hollywood.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        // If main is missing or hidden, nothing is shown and alertShowing is cleared, so the
        // next alert can show.
        if (owner.findViewById(R.id.main) != null)
        if (owner.findViewById(R.id.main).isShown()) 
        {
        	// 49 is Gravity.TOP|Gravity.CENTER_HORIZONTAL (48|1).
        	pw.showAtLocation((android.view.View) owner.findViewById(R.id.main), 49, 0, 0);
        }
        if (!pw.isShowing()) owner.alertShowing = false;
	}
}
