package com.ixveren.myav;

import android.view.View;

class IrCodeRemoveClickListener implements View.OnClickListener
{
	final MyAV owner;
	final int rfs;
	final int its;
	final View pd;
	IrCodeRemoveClickListener(MyAV owner, int its, int rfs, View plp) 
	{ 
		this.owner=owner; this.its=its;this.rfs=rfs;this.pd=plp;
	}

	public void onClick(View view)
	{
		 // The code slot is overwritten with a fixed placeholder, here and in the learned codes.
		 // Then the status label and this button's label are updated and the popup is closed.
		 MyAV.buttons[its][0][rfs]="IR--1--0--";
		 ChannelDatabaseHelper userIrDb = new ChannelDatabaseHelper(owner, "myuserIRDB", null, 1);
		 userIrDb.getWritableDatabase().execSQL("UPDATE buttons SET code=? WHERE command=? AND codeset=? AND make=? AND type=?",
				 new Object[] {MyAV.buttons[its][0][rfs], MyAV.buttons[its][2][rfs], MyAV.deviceSettings[its][11], MyAV.deviceSettings[its][0], MyAV.deviceSettings[its][2]});
		 userIrDb.close();
	 	 MyAV.updateLabel("Code Removed","#00FF00",50028,1,false,0);
	     MyAV.updateLabel("","",pd.getId(),0.5f,false,0);
	     AppState.debugEnabled=true;
	     owner.popup.dismiss();
	        	         System.out.println("IRLEARN=="+"=bn="+MyAV.learnButton);
		
			
	}
}
