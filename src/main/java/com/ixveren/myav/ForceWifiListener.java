/*
 * Saves the force-Wi-Fi switch: MyAV.forceWifi becomes 1 when ticked and 2 when cleared, and is
 * written under FORCEWIFION in the UserInfo preferences.
 */
package com.ixveren.myav;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class ForceWifiListener implements CompoundButton.OnCheckedChangeListener
{
	final MyAV owner;
	ForceWifiListener(MyAV owner) { this.owner=owner;  }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
			if(isChecked) 
			{ 
				MyAV.forceWifi=1;
					 
			}
			else 
			{ 
				 MyAV.forceWifi=2;
				
			}


			SharedPreferences userInfo = owner.getSharedPreferences("UserInfo", 0);
			SharedPreferences.Editor editor = userInfo.edit();
			editor.putInt("FORCEWIFION", MyAV.forceWifi);
			// commit writes the preference synchronously, so the value is stored before the
			// callback returns.
			editor.commit();
			
			
	}	
}
