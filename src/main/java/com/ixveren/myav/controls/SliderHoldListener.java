/*
 * Steps the level of a group of lights while a view is held, one step every currentDelay
 * milliseconds, in the direction given by whether the view's tag ends in "DOWN". onTouch starts a
 * Handler that posts the repeater at once on press and removes it on release. On each run, every
 * light whose send string holds a marker is switched on if off, moved by the marker's step, and
 * has its level stored back in AppState.discoveredList; every light's string is then sent. After
 * the loop the level goes to text view sliderViewId and, as alpha, to the view with the next id.
 */
package com.ixveren.myav.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

import java.util.Date;
import java.util.List;

public class SliderHoldListener implements OnTouchListener
{
	Handler handler;
	 String tag="";
	 String code="";
	 String label="";
	 int requestCode=9999;

	 String hint="";
	 
	 int delay=0;
	 /**
	  * delay is copied here on every touch event and zeroed on release; with a delay of 0 the
	  * repeater does nothing at all.
	  */
	 int currentDelay=0;
	 
     View view=null;
	 
Context context;

	/**
	 * Id of the level TextView under the view's grandparent; the fade view has the next id.
	 */
	int sliderViewId;
	
	/**
	 * Positions in AppState.discoveredList of the lights stepped together; elements are read by
	 * the same fixed positions as the other light listeners.
	 */
	List lightIds;

public SliderHoldListener(Context context,List lightIds, int sliderViewId,int delay,int requestCode)
{
	 this.delay=delay;
	 this.context=context;
	 this.requestCode=requestCode;
	 this.sliderViewId=sliderViewId;
	 this.lightIds=lightIds;
}


	 
@Override
public boolean onTouch(View v, MotionEvent event) 
{
	currentDelay=0;
	//record button location so can repeat action until released
	this.view=v;

	tag = (String)v.getTag();
	
	currentDelay=delay;
// Down, up, cancel and outside all return true, consuming the touch so the view's own click
// handling doesn't see it; other actions return false.
boolean result=false;
	  switch (event.getAction()) 
      {
     
      case MotionEvent.ACTION_DOWN:  
    	  
 				  AppState.stopFlag=10;

				  // A down that finds a handler still set stops it instead of starting another, so
				  // no two repeaters run at once.
				  if (handler != null) 
				  {
                      // stop the repeat operation
                      handler.removeCallbacks(repeater);
                      handler = null;
                      result=true;
				  }
				   else
				   {

		                   //start the repeat operation
		                   handler = new Handler();
		                   handler.post(repeater);
		                   result=true;
				   }
            
        	break; 
          

      case MotionEvent.ACTION_CANCEL:
    	  AppState.stopFlag=11;
    	  
          if (handler != null) 
          {
              // stop the repeat operation
              handler.removeCallbacks(repeater);
             
          }
          
          if (handler == null) 
          {
        	  result=true;
          }
          else
          {
          currentDelay=0;

          handler=null;
          
          result=true;
          }
          break; 
          
      case MotionEvent.ACTION_OUTSIDE: 
    	  AppState.stopFlag=11;
    	  
    	  if (handler == null) 
          {
        	  result=true;
          }
          else
          {
          // stop the repeat operation
          handler.removeCallbacks(repeater);
          currentDelay=0;

          handler=null;
          // OUTSIDE and UP also clear the view's pressed state; CANCEL does not.
          v.setPressed(false);
          result=true;
          }
          
          
          break; 

          
      case MotionEvent.ACTION_UP:  
    	  AppState.stopFlag=11;


    	  if (handler == null) 
          {
        	  result=true;
          }
          else
          {
          // stop the repeat operation
          handler.removeCallbacks(repeater);
          currentDelay=0;
          handler=null;
          v.setPressed(false);

          result=true;
          }
          
          
          break; 
         
      } 
	



	return result;

}



/**
 * Unlike a hold that waits for a long click, this starts stepping on the first post, right at the
 * press.
 */
Runnable repeater = new Runnable()
    {
        @Override
        public void run()
        {
			int maxVal=100;
            if(currentDelay!=0)
            {

    			AppState.lastActivityTime=new Date().getTime();
    			List paramList;
				String actionValue ;
				int uniqueId ;
				int procId ;
				
            //**THIS SENDS THE COMMAND AGAIN AFTER DELAY TIME***
    			int brightness=0;
    			int currentVal=0;
    			
    			Boolean lightOn=false;
    			
    			for (int j = 0; j < lightIds.size(); j++) {
    				 paramList = (List) AppState.discoveredList.get((Integer)lightIds.get(j));
    				 actionValue = (String) paramList.get(19);
    				 uniqueId = Integer.parseInt((String) paramList.get(2));
    				 procId = Integer.parseInt((String) paramList.get(14));
    				 
    					// a send string holding \u00AC%step,min,max\u00AC% gets the
    					// new level put in the place of the marked part
    					
    					if (actionValue.contains("\u00AC%")) {
    						String vals2[] = actionValue.split("\u00AC%", -1);
    						
    						String vals3[] = vals2[1].split(",");
    						
    					
    						//is power off
    						Boolean lightState=Boolean.parseBoolean((String)paramList.get(7));

						
    						// lightOn is set only here, so the lighton image is drawn only on the
    						// step that switched a light on.
    						if(lightState==false)
    						{
    									MyAV.sendCommand(context, MyAV.deviceSettings[uniqueId][5]
    											+ (String) paramList.get(17)
    											 + MyAV.deviceSettings[uniqueId][6], uniqueId,
    											(String) paramList.get(17),requestCode, view);
    					
    									lightState=true;
    									lightOn=true;
    						}

    						String useval = (String) paramList.get(6);
							Integer.parseInt(vals3[1]);
    						// maxVal scales the alpha below; it is shared across the loop, so it
    						// keeps the value from the last light with a marker, or 100.
    						maxVal=Integer.parseInt(vals3[2]);
    						if (useval != null) {

    							// means modify default value
    							if (tag.endsWith("DOWN")) {
    								brightness = Integer.parseInt(useval)
    										- Integer.parseInt(vals3[0]);
    								if(brightness<Integer.parseInt(vals3[1]))
									{
    									brightness=Integer.parseInt(vals3[1]);
									}
    							} else {
    								brightness = Integer.parseInt(useval)
    										+ Integer.parseInt(vals3[0]);
    								if( brightness>Integer.parseInt(vals3[2]))
									{
    									brightness= Integer.parseInt(vals3[2]);
									}
    							}
    						}
    						else
    						{
    							// With no stored level the step is skipped and 50 is stored and
    							// sent.
    							brightness=50;
    						}
    						
    						currentVal=brightness;

    						paramList.set(6,""+brightness);
    						paramList.set(7,""+lightState);
    						AppState.discoveredList.set((Integer)lightIds.get(j),paramList);

							// Example: "BRI:¬%5,1,254¬%" at level 100 stepping up becomes
							// "BRI:105", since splitting with -1 keeps the empty suffix.
							actionValue=vals2[0]+brightness+vals2[2];

    						}

    					// do the send
    					MyAV.sendCommand(context,MyAV.deviceSettings[uniqueId][5]
    							+ actionValue + MyAV.deviceSettings[uniqueId][6], uniqueId,
    							actionValue,requestCode, view);
    				
    			}
    			
    			
    			Bitmap b;

	    		// The display is updated once, after the loop, and shows the level of the last
	    		// light with a marker.
	    		if(view.getParent().getParent()!=null)
	    		{
	    		View v2=(View)view.getParent().getParent();
	    		
					TextView tv=(TextView) v2.findViewById(sliderViewId);
					
			    	if(tv!=null)
			    	{
			    	tv.setText(""+currentVal);

		   			View fadeView = v2.findViewById(sliderViewId+1);

					if(fadeView!=null)
			    	{
							
						if(lightOn)
						{
						b = MyAV.loadBitmap("lighton",
								MyAV.dataPath + "lighton");
						BitmapDrawable tb = new BitmapDrawable(b);
						if (tb != null) {
							fadeView.setBackgroundDrawable(tb);
						}
						
						}
			    		
						// Alpha is the level over max, floored at 0.2: 127 of 254 gives 0.5, and
						// 20 of 254 gives about 0.08, raised to 0.2.
						float alphaval=(float)currentVal/maxVal;
						if(alphaval<0.2)
						{
							alphaval=0.2f;
						}

						fadeView.setAlpha(alphaval);
					}
			    	}
            // The next step is scheduled only when the view has a grandparent, so without one a
            // press sends a single step.
            handler.postDelayed(this, currentDelay);
	    		}
        		
        		
    			

            }

        }
    };
}
