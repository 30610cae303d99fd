package com.ixveren.myav;

import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

class IrLearnNameWatcher implements TextWatcher
{
	final MyAV owner;
	final int its;
	final int rfs;
	IrLearnNameWatcher(MyAV owner, int its, int rfs) { this.owner=owner; this.its=its;this.rfs=rfs; }
	public void beforeTextChanged (CharSequence s, int start, int count, int after)
	{
		
	}
	
	/**
	 * Runs on every keystroke, so each edit rewrites both the in-memory name and the database row.
	 */
	public void onTextChanged (CharSequence s, int start, int before, int count)
	{
		
	     if(s!=null)
		 {
			 
			 String stt=s+"";
			 // Single quotes are stripped before the name is stored anywhere.
			 stt=stt.replace("'", "");
			 System.out.println("IRLEARN:"+stt+" COMMAND="+MyAV.buttons[its][2][rfs]+" MAKE="+MyAV.deviceSettings[its][0]+"CODESET="+MyAV.deviceSettings[its][11]+" TYPE="+MyAV.deviceSettings[its][2]);
			 MyAV.buttons[its][8][rfs]=stt;
			 
			 // A new helper is opened and closed for each change.
			 ChannelDatabaseHelper mach1 = new ChannelDatabaseHelper(owner, "myuserIRDB", null, 1);
             SQLiteDatabase dtba = mach1.getWritableDatabase();
             // Rows are matched on command, codeset, make and type. If none match, nothing
             // changes.
             dtba.execSQL("UPDATE buttons set name=? WHERE COMMAND=? AND codeset=? and make=? AND type=? ",
                     new Object[] {stt, MyAV.buttons[its][2][rfs], MyAV.deviceSettings[its][11], MyAV.deviceSettings[its][0], MyAV.deviceSettings[its][2]});
             mach1.close();
		 }
	}

	public void afterTextChanged (Editable s)
	{
		
	}
}
