package com.ixveren.myav;

import android.util.LruCache;

class MyAvLruCache extends LruCache {

	final MyAV activity;
	MyAvLruCache(MyAV activity, int maxMemory) {
		
		super(maxMemory);
		this.activity = activity;
	}
}
