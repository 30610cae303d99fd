package com.ixveren.myav;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the app's databases in the data folder, databases/NAME ("user_channels",
 * "myuserIRDB", "settings"). Setup copies or builds each of them at version 1, so this helper makes
 * no tables of its own.
 */
public class ChannelDatabaseHelper extends SQLiteOpenHelper {

	public ChannelDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, MyAV.dataPath + "databases/" + name, factory, version);
	}

	/**
	 * Only a database that setup has not made yet comes here, new and empty: the user's channel
	 * list while no country is known gets its table with no channels, for the apps imported.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!getDatabaseName().endsWith("/user_channels")) {
			throw new SQLiteException(getDatabaseName() + " has not been set up");
		}
		db.execSQL(MyAV.CHANNELS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new SQLiteException("Can't upgrade " + getDatabaseName() + " from version " + oldVersion + " to " + newVersion);
	}
}
