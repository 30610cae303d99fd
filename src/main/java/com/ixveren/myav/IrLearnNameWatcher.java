/*
 * Saves a learned IR button's name as the user types. Each text change strips single quotes and
 * stores the name at index 8 for this slot in MyAV.buttons. It also updates the matching row of
 * the buttons table in the myuserIRDB database. The row matches on the slot's command and on the
 * device's codeset, make and type, which are columns 11, 0 and 2.
 */
package com.ixveren.myav;

import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

class IrLearnNameWatcher implements TextWatcher
{
	final MyAV owner;
	final int device;
	final int slot;
	IrLearnNameWatcher(MyAV owner, int device, int slot) { this.owner=owner; this.device=device;this.slot=slot; }
	public void beforeTextChanged (CharSequence s, int start, int count, int after)
	{
		
	}
	
	public void onTextChanged (CharSequence s, int start, int before, int count)
	{
		
	     if(s!=null)
		 {
			 
			 String name=s+"";
			 // Quotes are dropped from every stored name; for example, Lounge's TV is stored as
			 // Lounges TV.
			 name=name.replace("'", "");
			 System.out.println("IRLEARN:"+name+" COMMAND="+MyAV.buttons[device][2][slot]+" MAKE="+MyAV.deviceSettings[device][0]+"CODESET="+MyAV.deviceSettings[device][11]+" TYPE="+MyAV.deviceSettings[device][2]);
			 MyAV.buttons[device][8][slot]=name;
			 
			 // A helper is opened and closed on every keystroke, so each change is written at
			 // once, and an empty field writes an empty name.
			 ChannelDatabaseHelper userIrDb = new ChannelDatabaseHelper(owner, "myuserIRDB", null, 1);
             SQLiteDatabase db = userIrDb.getWritableDatabase();
             db.execSQL("UPDATE buttons set name=? WHERE COMMAND=? AND codeset=? and make=? AND type=? ",
                     new Object[] {name, MyAV.buttons[device][2][slot], MyAV.deviceSettings[device][11], MyAV.deviceSettings[device][0], MyAV.deviceSettings[device][2]});
             userIrDb.close();
		 }
	}

	public void afterTextChanged (Editable s)
	{
		
	}
}
