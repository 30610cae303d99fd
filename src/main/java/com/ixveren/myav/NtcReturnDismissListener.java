/*
 * A button handler that, for an ONKYO device, sends the NTCRETURN command and then closes the
 * dialog.
 */
package com.ixveren.myav;

import android.content.DialogInterface;

class NtcReturnDismissListener implements DialogInterface.OnClickListener {
	    // Capture the outer class instance.
	    final SearchDialogTask owner;
	    
	    NtcReturnDismissListener(SearchDialogTask owner) {
	        this.owner = owner;
	    }

	    public void onClick(DialogInterface dialog, int whichButton) {
 			  if(owner.brand.equals("ONKYO")){
				  // This uses MyAV.selectedDevice rather than owner.deviceIndex, and the command
				  // is framed by that device's settings columns 5 and 6.
				  MyAV.sendCommand(owner.av, MyAV.deviceSettings[MyAV.selectedDevice][5]+"NTCRETURN"+MyAV.deviceSettings[MyAV.selectedDevice][6], MyAV.selectedDevice, "NTCRETURN", 9999, null);
 			  }
 			
 			  dialog.dismiss();
	    }
	}
