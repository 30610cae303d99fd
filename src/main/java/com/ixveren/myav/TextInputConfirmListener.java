/*
 * Sends the text typed in the dialog to the device at owner.deviceIndex. For ONKYO it goes as an
 * NKY command framed by settings columns 5 and 6. For DENON, owner.xmlData is posted with
 * ACCOUNTIDDATA filled in to the host in column 3, and a channel list fetch is then started.
 */
package com.ixveren.myav;

import android.content.DialogInterface;
import android.widget.EditText;

class TextInputConfirmListener implements DialogInterface.OnClickListener {

	    // Capture the outer class instance.
	    final SearchDialogTask owner;
	    final EditText input;

	    TextInputConfirmListener(SearchDialogTask owner, EditText i) {
	        this.owner = owner;
	        this.input = i;
	    }

	    public void onClick(DialogInterface dialog, int whichButton) {
				  String value = input.getText().toString();
				  // owner.brand must not be null, and any other brand sends nothing.
				  if(owner.brand.equals("ONKYO")){
					  MyAV.sendCommand(owner.av, MyAV.deviceSettings[owner.deviceIndex][5]+"NKY"+value+MyAV.deviceSettings[owner.deviceIndex][6], owner.deviceIndex, "NKY"+value, 9999, null);
				  }
				  if(owner.brand.equals("DENON")){

					  // The placeholder is filled in a copy, so owner.xmlData keeps it for the next keyword.
					  String xmlData = owner.xmlData.replace("ACCOUNTIDDATA", value);
					  new HttpPostTask(owner.av).execute("http://"+MyAV.deviceSettings[owner.deviceIndex][3]+"/goform/AppCommand.xml",xmlData,"Content-Type,@text/xml; charset=\"utf-8\"%@User-Agent,@CyberGarage-HTTP/1.1 DLNADOC/1.50","1000");
	    			  // The channel list task is queued right after the post, with column 17 and
	    			  // START.
	    			  new ChannelListTask(owner.av).execute(owner.deviceIndex+"",MyAV.deviceSettings[owner.deviceIndex][17],"START",MyAV.channelExtra);
				  }

	    }
	}
