/*
 * Parses a device's app list from XML and stores each app as a row in the user_channels database.
 * The handler type picks the SAX handler, whose static channels list is then read for names, app
 * ids and logos. Rows are written under a per-model column with ids above the existing ones. The
 * name count is returned as a string, or null for an unknown handler type.
 */
package com.ixveren.myav;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import xmlhandlers.ChannelListSource;
import xmlhandlers.LgTvXmlHandler;
import xmlhandlers.RokuXmlHandler;
import xmlhandlers.SonyBdpXmlHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AppChannelImporter extends AsyncTask<String, Void, String>{

	final MyAV app;
	
	public AppChannelImporter(MyAV app)
	{
		this.app=app;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return importChannels(params);
	}

	
	protected String importChannels(String... params){
		String result=null;
		// Params are zone index, the XML text, the handler type name and a list URL template; the
		// template may be null only when the handler supplies logos.
		int zoneIndex=Integer.parseInt(params[0]);
		String xmlSource=params[1];
		String appType=params[2];
		String listUrl=params[3];
		XMLReader parser = null;
		
		System.out.println("apploader"+zoneIndex);
		
		// The "<controlip>" placeholder becomes deviceSettings[zone][3], the device address.
		if(listUrl!=null)listUrl=listUrl.replace("<controlip>", MyAV.deviceSettings[zoneIndex][3]);
		
		String model=MyAV.deviceSettings[zoneIndex][1];
		
		try {
			parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			//do not resolve external entities
			try {
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				//the parser does not support these features
			}
			// An unmatched type sets no content handler, and ch stays null below, so nothing is
			// written.
			if(appType.equals("LGTVXMLHandler")){
				parser.setContentHandler(new LgTvXmlHandler());
			}
			if(appType.equals("SONYBDPXMLHandler")){
				parser.setContentHandler(new SonyBdpXmlHandler());
			}
			if(appType.equals("ROKUXMLHandler")){
				parser.setContentHandler(new RokuXmlHandler());
			}
			
			ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(xmlSource.getBytes());
			parser.parse(new InputSource(xmlInputStream));
        } catch (Exception e) {
        	System.out.println("SAX Error");
        }
		
		ChannelListSource ch = null;
		if(appType.equals("LGTVXMLHandler")){
			ch = LgTvXmlHandler.channels;
		}
		if(appType.equals("SONYBDPXMLHandler")){
			ch = SonyBdpXmlHandler.channels;			
		}
		if(appType.equals("ROKUXMLHandler")){
			ch = RokuXmlHandler.channels;			
		}

		if(ch!=null){
			
		ArrayList<String> names = ch.getNames();
		 ArrayList<String> apps = ch.getAppIds();
		 ArrayList<String> logos = ch.getLogos();
		 result=""+names.size();
		 
		 int chid,startid=9000;
		 
		 ChannelDatabaseHelper dbHelper = new ChannelDatabaseHelper(app.getBaseContext(), "user_channels", null, 1);				
			SQLiteDatabase writeDb = dbHelper.getWritableDatabase();			
			SQLiteDatabase readDb = dbHelper.getReadableDatabase();
			
			String appColumn=quoteIdentifier("APPS_"+model);
			// A list imported before is replaced.
			try{
			// Adding the column throws SQLException once it exists, and that is the cue to clear
			// this model's rows.
			writeDb.execSQL("ALTER TABLE channels ADD COLUMN "+appColumn+" TEXT");
			}catch(SQLException e){
				writeDb.execSQL("DELETE FROM channels WHERE "+appColumn+" IS NOT NULL");
			}
			
	        Cursor c=readDb.rawQuery("SELECT MAX(_id) FROM channels",null);
	        c.moveToFirst();
		    int maxId = c.getInt(0);
		    c.close();
		    // Ids start at 9000, or 1000 above the current maximum once that reaches 9000: a
		    // maximum of 9050 gives ids from 10050.
		    if(maxId>=9000)startid=maxId+1000;
		 
		    String insertSql="INSERT INTO channels (_id,name,genre,logo,type,paytv,visible,scaled, "+appColumn+") VALUES (?,?,'APP',?,'APP',0,1,0,?)";
		    //newer devices take all rows in a single transaction
		    boolean batch=MyAV.apiLevel>15;
		    if(batch)writeDb.beginTransaction();
		    try{
			for(int i=0;i<names.size();i++){
				// The count and chid advance for every name, so an entry skipped for a null title
				// or app id leaves a gap in the ids.
				MyAV.importedChannelCount++;
				
				chid=startid+i;
				String title=names.get(i);
				String appParam=apps.get(i);
				if(title!=null&&appParam!=null){
					String logo;
					// A non-empty logo list must be as long as the name list; a null logo turns
					// into the text null, which holds no http, so no logo is stored.
					if(logos.size()>0){	
						String logoUrl = logos.get(i)+"";
						if(!logoUrl.contains("http"))logo=null;
						else logo=logoUrl.replace(" ", "");
					}else{
						// Without logos, the URL is the template with <appauid> set to the app id,
						// followed by the title with spaces as '+', so My App ends in My+App.
						logo=listUrl.replace("<appauid>", appParam)+title.replace(" ", "+");
					}
				System.out.println("("+chid+","+title+","+logo+","+appParam+")");
				
				writeDb.execSQL(insertSql, new Object[]{chid, title, logo, appParam});
				
				}
			}
			
			if(batch)writeDb.setTransactionSuccessful();
		    }finally{
		    	if(batch)writeDb.endTransaction();
		    }
			dbHelper.close();
		}
		
		return result;
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so APPS_x"y becomes
	 * "APPS_x""y".
	 */
	private static String quoteIdentifier(String name){
		return "\""+name.replace("\"", "\"\"")+"\"";
	}
}
