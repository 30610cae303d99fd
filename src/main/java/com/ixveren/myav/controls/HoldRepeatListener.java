/*
 * Drives a group of lights from one button: a tap switches every light in lightIds on or off, and
 * a hold steps their level at a fixed interval. onTouch starts a Handler that posts the repeater
 * on press and removes it on release, flipping the view's tag between "D" and "U" so the next hold
 * goes the other way. The repeater only sends once onLongClick has set longClicked, and onClick
 * skips its switch after a hold and then clears the flag. All three read and write shared entries
 * of AppState.discoveredList by fixed element positions, and redraw a fade view found under the
 * button's grandparent.
 */
package com.ixveren.myav.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

import java.util.Date;
import java.util.List;

public class HoldRepeatListener implements OnClickListener,OnLongClickListener,OnTouchListener
{
	Handler handler;
	 String currentTag="";
	 String code="";
	 String label="";
	 int id=999;
	 int requestCode=9999;
	 /**
	  * Position in AppState.discoveredList whose element 7, "true" or "false", decides whether a
	  * tap sends the group its on or its off string.
	  */
	 int stateIndex=999;
	
	 int delay=0;
	 /**
	  * delay is copied here on every touch event and set to 0 on release; the repeater sends only
	  * while it is non-zero.
	  */
	 int currentDelay=0;
     View view=null;
	 /**
	  * Set by onLongClick and cleared at the end of onClick; the repeater sends nothing until it
	  * is set.
	  */
	 public boolean longClicked=false;
Context context;
	/**
	 * Positions in AppState.discoveredList of the lights this button drives; each entry is read by
	 * fixed elements: 2 the MyAV.deviceSettings row, 6 the level, 7 the on state, 17 and 18 the on
	 * and off strings, 19 and 20 the up and down step strings.
	 */
	List lightIds;
	/**
	 * Id of the fade view under the button's grandparent; the level TextView has the id one below
	 * it.
	 */
	int alphaViewId;
public HoldRepeatListener(Context context, String lastPressedValue,int id,String code,String hint,String state,String label,int requestCode,int stateIndex,String val,int alphaViewId,int del,List lightIds)
{
	 this.id=id;
	this.context=context;
	 this.code=code;
	 this.requestCode=requestCode;
	this.delay=del;
	this.label=label;
this.alphaViewId=alphaViewId;
this.stateIndex=stateIndex;
this.lightIds=lightIds;
}
/*
 * (non-Javadoc)
 * 
 * @see android.view.View.OnClickListener#onClick(android.view.View)
 */
@Override
public void onClick(View v) {
	System.out.println("JSONtagCLICK=" + currentTag+" longclick="+longClicked+id+" code"+code+" delay="+currentDelay);
	
	currentTag = (String)v.getTag();

	// onLongClick returns false, so Android still performs the click when a long press is
	// released; that click arrives with longClicked true and is skipped, so a hold never also
	// switches the lights.
	if (currentTag != null &&  longClicked==false) 
	{
		// The state is read once, from the stateIndex entry, so every light in the group is sent
		// the same on or off string whatever its own element 7 holds.
		Boolean lightOn=Boolean.parseBoolean((String)((List) AppState.discoveredList.get(stateIndex)).get(7));

		for (int j = 0; j < lightIds.size(); j++) 
		{
					System.out.println("HUE=====" + lightIds.get(j)+" tag="+currentTag);
               // get the list that this device lives in
				List paramList = (List) AppState.discoveredList.get((Integer)lightIds.get(j));

				String actionValue = (String) paramList.get(19);
				// Element 2 picks the row of MyAV.deviceSettings whose columns 5 and 6 wrap every
				// string sent to this light.
				int uniqueId = Integer.parseInt((String) paramList.get(2));
				int procId = Integer.parseInt((String) paramList.get(14));
				Boolean powerState=false;
				// An off state sends element 17 and records the light as on; an on state sends
				// element 18 and leaves powerState false.
				if (lightOn==false) 
				{
					System.out.println("HUE=====on" + lightIds.get(j));
					MyAV.sendCommand(context, MyAV.deviceSettings[uniqueId][5] + (String) paramList.get(17)
								+ MyAV.deviceSettings[uniqueId][6], uniqueId,(String) paramList.get(17), requestCode, v);
					powerState=true;
				}
				else
				{
				MyAV.sendCommand(context, MyAV.deviceSettings[uniqueId][5] + (String) paramList.get(18)
						+ MyAV.deviceSettings[uniqueId][6], uniqueId, (String) paramList.get(18), requestCode, v);
				}
				
				//change button displayed state
				String stateLabel="lightoff";
				Bitmap b;
				View fadeView=null;

	    		// The fade view is looked up from the button's grandparent, so the button must sit
	    		// two levels below the layout that holds the view with alphaViewId.
	    		if(v.getParent().getParent()!=null)
	    		{
	    		View v2=(View)v.getParent().getParent();
	   			fadeView = v2.findViewById(alphaViewId);
	    		}

				if(fadeView!=null)
		    	{
					
					if(powerState==true)
					{
						stateLabel="lighton";
					}
					b = MyAV.loadBitmap(stateLabel, MyAV.dataPath + "images/" + stateLabel+".png");
					BitmapDrawable tb = new BitmapDrawable(b);
	           // set the colour for the picker here

					float alphav=1;
					int outputcolour=Color.parseColor("#FFFFFF");;
				    
				    
				    if(powerState==true)
				    {
				    	// A light with no level yet shows at full level.
				    	int brightness= paramList.get(6)==null ? 254 : Integer.parseInt((String) paramList.get(6));
				    	String hueValue=(String) paramList.get(8);
				    	if(hueValue!=null)
				    	{
					    String satValue=(String) paramList.get(9);
					    // The saturation is out of 254; the colour is at full value.
					    float sValue=1;
						if(satValue!=null)
						{
							sValue=Integer.parseInt(satValue)/254f;
						}

				    	float hue=Integer.parseInt(hueValue);
				    	int maxHue=360;
						if(paramList.get(23)!=null)
						{
							maxHue=Integer.parseInt((String) paramList.get(23));
						}

				    	// Element 8 is a hue on a scale of maxHue (element 23, default 360),
				    	// rescaled to degrees: hue 16384 with maxHue 65535 gives about 90 degrees.
				    	float hueAngle=hue/maxHue*360;
				    	// HSV value is fixed at 1, so the tint carries only hue and saturation;
				    	// the level shows through the alpha instead.
				    	outputcolour=Color.HSVToColor(new float[]{hueAngle,sValue,1});

				    	}

				    	System.out.println("HUE====powerstat="+powerState+" outputcolour"+outputcolour+" alpha="+alphav);
				    	if(powerState)
				    	{
							// Level is taken out of 255 and floored at 0.3 so a dim light stays
							// visible: level 51 gives 0.2, raised to 0.3, and the default 254
							// gives about 0.996.
							alphav= (float)brightness/255;
							if(alphav<0.3)
							{
							alphav=0.3f;
							}
				    	}
				    	else
				    	{
							alphav=1;
							outputcolour=Color.parseColor("#FFFFFF");
				    	}
						System.out.println("HUE====powerstat="+powerState+" outputcolour"+outputcolour+" alpha="+alphav);

						// MULTIPLY tints the lighton image by the colour; with no hue the colour
						// stays white and the image looks unchanged.
						tb.setColorFilter(outputcolour,PorterDuff.Mode.MULTIPLY);

				    }
				    
					
					if (tb != null) {
						fadeView.setBackgroundDrawable(tb);
					}
					
					// For a light sent its off string, alphav keeps its initial 1 and the lightoff
					// image is shown untinted.
					fadeView.setAlpha(alphav);
					
					
		    	}
	    		
	    		//change state in memory
	    		paramList.set(7,""+powerState);
	    		// Element 7 is written for each light, but the next tap reads the state from the
	    		// stateIndex entry only, so that tap sees this change only if stateIndex is among
	    		// lightIds.
	    		AppState.discoveredList.set((Integer)lightIds.get(j),paramList);

	    		
	    		
	    		
		}
		
	}

	// Cleared on every click, so only the one click that ends a hold is skipped.
	longClicked=false;
}


	/*
	 * mark the press as a long click so the repeater keeps sending while
	 * the button is held down
	 * 
	 * @see
	 * android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v) 
	{
		// The view is kept because the repeater passes it to sendCommand and finds the display
		// views from its grandparent.
		this.view=v;
		longClicked=true;
		System.out.println("JSONtag=long click" + currentTag+" "+id+" code"+code+" delay="+currentDelay);




		return false;
	}

	 /**
	  * Runs on the Handler made in onTouch and re-posts itself every currentDelay milliseconds
	  * until onTouch removes it; before a long click is seen it only polls without sending.
	  */
	 Runnable repeater = new Runnable()
	    {
	        @Override
	        public void run()
	        {

	        //**THIS SENDS THE COMMAND AGAIN AFTER DELAY TIME***	
	        	List paramList;
				String actionValue ;
				int uniqueId ;
				int procId ;
				
			if(currentDelay!=0 && longClicked==true)	
			{
				for (int j = 0; j < lightIds.size(); j++) {
					 paramList = (List) AppState.discoveredList.get((Integer)lightIds.get(j));
					 actionValue = (String) paramList.get(19);
					 uniqueId = Integer.parseInt((String) paramList.get(2));
					 procId = Integer.parseInt((String) paramList.get(14));
					 
					 	// Tag "D" steps down and takes its send string from element 20 instead of
					 	// 19.
					 	if (currentTag.equals("D")) 
						{
									actionValue = (String) paramList.get(20);
						}
						
						AppState.lastActivityTime=new Date().getTime();

						int maxVal=100;

						int brightness=0;
						int currentVal=0;
						Boolean lightOn=false;

						// a send string holding \u00AC%step,min,max\u00AC% gets the
						// new level put in the place of the marked part
						
						if (actionValue.contains("\u00AC%")) {
							// vals2[0] is the prefix, vals2[1] is "step,min,max" and vals2[2] is
							// the suffix. Example: "L¬%10,0,100¬%;" at level 50 stepping down
							// becomes "L40;". A marker at the very end leaves vals2[2] empty.
							String vals2[] = actionValue.split("\u00AC%", -1);
							
							String vals3[] = vals2[1].split(",");
							
							
							//is power off
							Boolean lightState=Boolean.parseBoolean((String)paramList.get(7));

							// A light that is off is first sent its on string (element 17), before
							// the level string, and is then recorded as on.
							if(lightState==false)
							{
										MyAV.sendCommand(context, MyAV.deviceSettings[uniqueId][5]
												+ (String) paramList.get(17)  + MyAV.deviceSettings[uniqueId][6], uniqueId,
												(String) paramList.get(17),requestCode, view);
			 					lightState=true;
							}
							lightOn=lightState;

							String useval = (String) paramList.get(6);
							Integer.parseInt(vals3[1]);
							maxVal=Integer.parseInt(vals3[2]);
							
							// With no stored level the step is skipped and the level starts at 50.
							if (useval != null) {

								// means modify default value
								if (currentTag.equals("D")) 
								{
									// Down subtracts the step and stops at min; up adds it and
									// stops at max. With "10,0,100", up from 95 gives 105, capped
									// to 100, and down from 5 gives -5, raised to 0.
									brightness = Integer.parseInt(useval)
											- Integer.parseInt(vals3[0]);
									if( brightness<Integer.parseInt(vals3[1]))
									{
										brightness=Integer.parseInt(vals3[1]);
									}
								} 
								else 
								{
									brightness = Integer.parseInt(useval)
											+ Integer.parseInt(vals3[0]);
									if(brightness>Integer.parseInt(vals3[2]))
									{
										brightness=Integer.parseInt(vals3[2]);
									}
								}
							}
							else
							{
								paramList.set(6,"50");
								brightness=50;
							}
							
							currentVal=brightness;
							
							
							//modify paramList with current light level
							paramList.set(6,""+brightness);
							paramList.set(7,""+lightState);
							AppState.discoveredList.set((Integer)lightIds.get(j),paramList);

							// Only the marked middle is replaced; prefix and suffix are kept, and
							// a send string without a marker is sent as it is.
							actionValue=vals2[0]+brightness+vals2[2];
							
							}

						// do the send
						MyAV.sendCommand(context, MyAV.deviceSettings[uniqueId][5]
								+ actionValue + MyAV.deviceSettings[uniqueId][6], uniqueId,
								actionValue,requestCode, view);

						// The display is refreshed inside the loop, once per light, so with
						// several lights it ends showing the last light's level.
						if (view.getParent().getParent() != null) 
						{
							View v2 = (View) view.getParent().getParent();
							
							// The fade view is only updated when the level TextView, one id below
							// alphaViewId, is found.
							TextView tv=(TextView) v2.findViewById(alphaViewId-1);
					    	if(tv!=null)
					    	{
					    		tv.setText(""+currentVal);
			    		
								View fadeView = v2.findViewById(alphaViewId);

								if (fadeView != null) {
									Bitmap b;

									BitmapDrawable tb = null;

									if(lightOn)
									{
										b = MyAV.loadBitmap("lighton",MyAV.dataPath + "images/lighton.png");
									}
									else
									{
										b= MyAV.loadBitmap("lightoff",MyAV.dataPath + "images/lightoff.png");
									}
									tb = new BitmapDrawable(b);


									if (tb != null) {
										fadeView.setBackgroundDrawable(tb);
									}
									
									// Alpha is the level over the marker's max, floored at 0.2:
									// level 10 of 100 gives 0.1, raised to 0.2. Without a marker
									// currentVal stays 0, which gives the floor.
									float alphaval=(float)currentVal/maxVal;
									if(alphaval<0.2)
									{
										alphaval=0.2f;
									}

									fadeView.setAlpha(alphaval);
								}
					    	}
						}
					
				}

			}
	            // Re-posting sits outside the check, so the runnable keeps polling while the
	            // finger is down, even before the long click fires.
	            handler.postDelayed(this, currentDelay);

	        }
	    };
/**
 * The tag and delay are copied on every event, so a changed tag or delay applies from the next
 * touch; returning false leaves the events to the view so its click and long-click handling still
 * run.
 */
@Override
public boolean onTouch(View v, MotionEvent event) 
{
	this.view=v;
	
	Boolean result=false;
	currentTag = (String)v.getTag();
	currentDelay=delay;
	  switch (event.getAction()) 
      {
      case MotionEvent.ACTION_DOWN:  
    	 System.out.println("JSONDOWN");
 				  AppState.stopFlag=10;
				  // A down that finds a handler still set stops it instead of starting another, so
				  // no two repeaters run at once.
				  if (handler != null) 
				  {
                      handler.removeCallbacks(repeater);
                      handler = null;
				  }
				   else
				   {
	                   //start the repeat operation
	                   handler = new Handler();
	                   handler.post(repeater);
				   }
            
        	break; 
          
      // CANCEL, OUTSIDE and UP stop the repeater in the same way, and zeroing currentDelay and
      // handler lets the next down start fresh.
      case MotionEvent.ACTION_CANCEL:
    	  AppState.stopFlag=11;
    	  
          if (handler != null) 
          {
              // stop the repeat operation
              handler.removeCallbacks(repeater);
             
          }
          currentDelay=0;
          v.setAlpha(1.0f);
          handler=null;
          
          // Each release flips the tag, "D" to "U" and any other tag to "D", so successive holds
          // alternate between dimming and brightening.
          if(currentTag.equals("D"))
          {
        	  v.setTag("U");
          }
          else
          {
        	  v.setTag("D");
          }
          break; 
          
          
      case MotionEvent.ACTION_OUTSIDE: 
    	  AppState.stopFlag=11;
    	  
          if (handler != null) 
          {
              // stop the repeat operation
              handler.removeCallbacks(repeater);
              
          }
          currentDelay=0;
          v.setAlpha(1.0f);
          handler=null;
          if(currentTag.equals("D"))
          {
        	  v.setTag("U");
          }
          else
          {
        	  v.setTag("D");
          }
          break; 
      case MotionEvent.ACTION_UP:  
    	  AppState.stopFlag=11;
    	  
          if (handler != null) 
          {
              // stop the repeat operation
              handler.removeCallbacks(repeater);
             
          }

          currentDelay=0;
          v.setAlpha(1.0f);
          handler=null;
          if(currentTag.equals("D"))
          {
        	  v.setTag("U");
          }
          else
          {
        	  v.setTag("D");
          }
          break; 
      } 
	

	return result;
}
}
