package com.ixveren.myav;

import android.view.View;

class IrCodeRemoveClickListener implements View.OnClickListener
{
	final MyAV owner;
	final int slot;
	final int device;
	final View buttonView;
	IrCodeRemoveClickListener(MyAV owner, int device, int slot, View buttonView) 
	{ 
		this.owner=owner; this.device=device;this.slot=slot;this.buttonView=buttonView;
	}

	public void onClick(View view)
	{
		 // The code slot is overwritten with a fixed placeholder, here and in the learned codes.
		 // Then the status label and this button's label are updated and the popup is closed.
		 MyAV.buttons[device][0][slot]="IR--1--0--";
		 ChannelDatabaseHelper userIrDb = new ChannelDatabaseHelper(owner, "myuserIRDB", null, 1);
		 userIrDb.getWritableDatabase().execSQL("UPDATE buttons SET code=? WHERE command=? AND codeset=? AND make=? AND type=?",
				 new Object[] {MyAV.buttons[device][0][slot], MyAV.buttons[device][2][slot], MyAV.deviceSettings[device][11], MyAV.deviceSettings[device][0], MyAV.deviceSettings[device][2]});
		 userIrDb.close();
	 	 MyAV.updateLabel("Code Removed","#00FF00",50028,1,false,0);
	     MyAV.updateLabel("","",buttonView.getId(),0.5f,false,0);
	     AppState.debugEnabled=true;
	     owner.popup.dismiss();
	        	         System.out.println("IRLEARN=="+"=bn="+MyAV.learnButton);
		
			
	}
}
