package com.ixveren.myav;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * A mode ending in "RESTORE" copies the backup over the app database; any other mode copies the
 * database into the folder myav/ of the external storage.
 */
class BackupThread extends Thread {
	final MenuOptionClickListener owner;
	final String mode;

	BackupThread(MenuOptionClickListener owner, String mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			if ((mode.endsWith("RESTORE"))) {
				boolean backupFound=new File(Environment.getExternalStorageDirectory(), "myav/myuserIRDB").isFile();
				if (backupFound==false) {
					MyAV.showToast(owner.activity, "Backup not found", false);
				} else if (new Date().getTime()-owner.activity.lastRestoreRequest<=2000) {
					File dst = new File( MyAV.dataPath+"databases/myuserIRDB");
					File src = new File(Environment.getExternalStorageDirectory(), "myav/myuserIRDB");
					InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(dst);
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1){
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					out.flush();
					// The toast follows the copy, so a failed copy shows none.
					MyAV.showToast(owner.activity, "Backup restored", false);
				} else {
					// restoring needs a second press within two seconds
					MyAV.showToast(owner.activity, "Press again to confirm", false);
					owner.activity.lastRestoreRequest=new Date().getTime();
				}
			} else {

				File newFile = new File(Environment.getExternalStorageDirectory(), "myav/");
				newFile.mkdirs();
						try {
							// Waits 500 ms after creating the folder before writing into it.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						File dst = new File(newFile, "myuserIRDB");
						File src = new File( MyAV.dataPath+"databases/myuserIRDB");
						InputStream in = new FileInputStream(src);
						OutputStream out = new FileOutputStream(dst);
						// Transfer bytes from in to out
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) != -1){
							out.write(buf, 0, len);
						}
						out.close();
						in.close();
						out.flush();
						MyAV.showToast(owner.activity, "Backup copied to MyAV folder in root directory", false);
			}
		} catch (Exception e) {
		}
	}
}
