/*
 * Saves a channel value typed in a dialog: the text is left-padded with zeros to the stored
 * value's length, '*' and '#' become '-', the user_channels row is updated, and then the in-memory
 * table and list are refreshed.
 */
package com.ixveren.myav;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

class ChannelEditListener implements DialogInterface.OnClickListener {
	final MyAV activity;
	final EditText input;
	final int channel;		
	final int position;

	ChannelEditListener(MyAV activity, EditText input, int channel, int position) {
		this.activity = activity;
		this.input = input;
		this.channel = channel;
		this.position = position;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		String rawtext=input.getText().toString();
		if (rawtext!=null) {
			// Stored "007" and typed "5" give "005"; input already as long or longer is kept as
			// typed.
			while ( rawtext.length()<MyAV.channelTable[channel][0].length()) {
				rawtext="0"+rawtext;
			}
			rawtext=rawtext.replace("*", "-").replace("#", "-");
			System.out.println("RAWTEXT:"+ rawtext+" id="+MyAV.channelTable[channel][8]);
			ChannelDatabaseHelper dbhelper = new ChannelDatabaseHelper(activity.getBaseContext(),"user_channels",null,1);
	        SQLiteDatabase db =  dbhelper.getWritableDatabase();
    		// channelTable[channel][10] names the column and channelTable[channel][8] the row id; only the
    		// values are bound.
    		db.execSQL("UPDATE channels SET "+MyAV.channelTable[channel][10]+"  = ? WHERE _id=?",
    				new Object[] { rawtext, MyAV.channelTable[channel][8] });
    		dbhelper.close();
	   		
	   		// The table copy is updated before showChannels runs, so the redraw shows the new
	   		// value.
	   		MyAV.channelTable[channel][0]=rawtext;
	   		activity.showChannels(position,0);
		}
	}
}
