/*
 * Shows a toast whose text comes from the message bundle's "mess" string, long if "longmess" is
 * true and short otherwise. The context is held weakly, and setContext must be called before the
 * first message arrives, because contextRef is null until then.
 */
package com.ixveren.myav;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

 public class ToastHandler extends Handler{
     private WeakReference contextRef;

     public void setContext(  Context context) {
          contextRef = new WeakReference(context);
     }

      @Override
      public void handleMessage(Message msg) {
          Context context = (Context) contextRef.get();
          Bundle b= msg.getData();
          String mess =b.getString("mess");
          boolean longmess=b.getBoolean("longmess");
		    if(longmess==true){
		    	Toast.makeText(context, mess,Toast.LENGTH_LONG).show();
		    }else{
		    	Toast.makeText(context, mess,Toast.LENGTH_SHORT).show();
		    }   
		  
     }
}
