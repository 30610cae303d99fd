/*
 * Keyboard action handler for the search dialog built by SearchDialogTask. A search, done or Enter
 * action sends the keyword to the device according to the dialog's brand and leaves the dialog
 * open. Any other action dismisses the dialog and reports the event as not handled.
 */
package com.ixveren.myav;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorListener implements  TextView.OnEditorActionListener  {
	
	final SearchDialogTask owner;
	SearchEditorListener(SearchDialogTask searchDialogTask) {
		owner=searchDialogTask;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		 String keyWord = ""+v.getText();
		
		 boolean handled;
            // anything but search, done or enter closes the dialog
            if (actionId != EditorInfo.IME_ACTION_SEARCH && 
                    actionId != EditorInfo.IME_ACTION_DONE && 
                    (event == null || event.getAction() != KeyEvent.ACTION_DOWN ||
                    event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
    			owner.dialog.dismiss();
                handled = false;
    		} else {
            	 // ONKYO sends "NKY" plus the keyword through MyAV.sendCommand, wrapped between
            	 // deviceSettings columns 5 and 6.
            	 if(owner.brand.equals("ONKYO")){
            		 MyAV.sendCommand(	owner.av,	MyAV.deviceSettings[owner.deviceIndex][5]+"NKY" +keyWord+MyAV.deviceSettings[owner.deviceIndex][6],	owner.deviceIndex,"NKY" +keyWord,9999,null);
            	 }
            	 
            	 if(owner.brand.equals("DENON")){
            		 // & is escaped first so the later entities are not escaped again; "a<b"
            		 // becomes "a&lt;b".
            		 String escapedKeyWord = keyWord.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            		 // replace returns a new string, so owner.xmlData keeps its placeholder for
            		 // the next search.
            		 String xmlData = owner.xmlData.replace("ACCOUNTIDDATA",escapedKeyWord);
 					// Posts with a 1000 ms timeout; the reply is not read here.
 					new HttpPostTask(owner.av).execute(new String[] {
 								"http://" +
 								MyAV.deviceSettings[owner.deviceIndex][3]+
								"/goform/AppCommand.xml",
 								xmlData,
 							"Content-Type,@text/xml; charset=\"utf-8\"%@User-Agent,@CyberGarage-HTTP/1.1 DLNADOC/1.50","1000"});
 			  // START makes the list task wait before its first status request; MyAV.currentPage
 			  // is passed as the device index.
 			  new ChannelListTask(owner.av).execute(new String[] {
							"" + MyAV.currentPage,
							MyAV.deviceSettings[MyAV.currentPage][17], "START",
							MyAV.channelExtra });
 			  
            	 }

            	// Toggles the soft keyboard for every brand once the search action is handled.
            	InputMethodManager mgr = (InputMethodManager) owner.av.getSystemService(Context.INPUT_METHOD_SERVICE);
            	mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
                handled = true;
            }
		            
		            return handled;
	}
}
