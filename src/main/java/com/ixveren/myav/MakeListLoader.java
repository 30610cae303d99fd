/*
 * Fills list 50053 with one rounded label per make for the selected types. onPreExecute shows a
 * LOADING text. doInBackground queries the makes into activity.makeList and builds the rows into
 * listContainer, and onPostExecute swaps listContainer into the list. The constructor captures
 * list 50053 and creates the container on the constructing thread. Because an AsyncTask runs only
 * once and listContainer keeps its rows, each load uses a new instance.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.ixveren.myav.views.RoundRectLabelView;

public class MakeListLoader extends AsyncTask {
		LinearLayout listContainer;
		LinearLayout listLayout;
		String typeList;
		final MyAV activity;

		protected MakeListLoader(MyAV activity) {
		        this.activity = activity;
		        listLayout = (LinearLayout) activity.findViewById(50053);
				listContainer = new LinearLayout(activity);
		}
		
		/**
		 * params[0] is a comma-separated type list; when it is null, the makeList from an earlier
		 * load is displayed again.
		 */
		protected String loadMakes(String... params) {
			int listWidth;
			int listHeight;
			// activity.selectedType changes only when a type list is given, and every row tag
			// takes that value.
			typeList = params[0];
			if (typeList != null) {
				activity.selectedType=typeList;
				
				String[] splitTypeList=typeList.split(",");
				String typeQuery=splitTypeList[0];
				for (int i=1; i<splitTypeList.length; i++) {
					typeQuery+="' OR type='"+splitTypeList[i];
				}
				typeQuery+="'";
				// With irdbMode 1, products is read from both myIRDB and myuserIRDB, or
				// blankproducts from myuserIRDB alone when debugging is on. Any other mode reads
				// products from myDB.
				String[] databases = {"myIRDB","myuserIRDB"};
				String useDB="products";
				if (MyAV.irdbMode==1) {
					if (AppState.debugEnabled) {
						String[] databases2 = {"myuserIRDB"};
						databases=databases2;
						useDB="blankproducts";
					}
				} else {
					String[] databases2 = {"myDB"};
					databases=databases2;
				}
				String dbCmd="SELECT make FROM "+useDB+" WHERE type='"+typeQuery+" GROUP by make ORDER BY make ASC";
				activity.makeList=activity.queryList(databases,dbCmd);
			}
			
			
			// Rows are 20% of the width by 10% of the height, or 80% by 11% on small screens. A
			// 1080x1920 screen gives 216x192 normally and 864x211 on a small screen.
			listWidth=(int) (MyAV.screenWidth*.2);
			listHeight=(int) (MyAV.screenHeight*.1);
			if (MyAV.screenScale<1) {
				listWidth = (int) (MyAV.screenWidth*.8);
				listHeight=(int) (MyAV.screenHeight*.11);
			}
			listContainer.setOrientation(LinearLayout.VERTICAL);
			
			int cellHeight = (int) (MyAV.screenHeight*.035);
			// Each make adds a spacer row of 0.5% of the screen each way, then its label row, so
			// listContainer ends up with two children per make.
			for (int mListCount=0; mListCount<activity.makeList.size(); mListCount++) {
				LinearLayout marginLayout = new LinearLayout(activity);
				TableRow.LayoutParams marginRowParams= new TableRow.LayoutParams((int) (MyAV.screenWidth*.005),(int) (MyAV.screenHeight*.005));
				marginLayout.setLayoutParams(marginRowParams);
				listContainer.addView(marginLayout);
				RelativeLayout linear = new RelativeLayout(activity);
				TableRow.LayoutParams listRowParams= new TableRow.LayoutParams  (listWidth,listHeight);
				linear.setLayoutParams(listRowParams);
				
				String listItem = activity.makeList.get(mListCount);
				// The label is drawn at 95% of the row width and height.
				linear.addView(new RoundRectLabelView(activity.getApplicationContext(),(int) (listHeight*.05),255,Color.WHITE,Color.BLACK,35,(int)(listWidth*.95),(int) (listHeight*.95),(int) (MyAV.screenHeight*.015),listItem,Color.WHITE,MyAV.appTypeface));
				
				RelativeLayout.LayoutParams txParams2= new RelativeLayout.LayoutParams  (RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				txParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				linear.setOnTouchListener(activity.itemTouchListener);
				// The tag holds the selected types and the content description holds
				// MAKESELECTED%% plus the make, for the activity's shared touch and click
				// listeners.
				linear.setTag(activity.selectedType);
				linear.setContentDescription("MAKESELECTED%%" + listItem);
				linear.setLayoutParams(listRowParams);
				linear.setGravity(Gravity.CENTER_HORIZONTAL);
				linear.setOnClickListener(activity.itemClickListener);
		       
				listContainer.addView(linear);
			}
		
			return null;
        }
		

		
		
        /**
         * Finds list 50053 again on the UI thread and replaces whatever it holds, including the
         * LOADING text, with the built container.
         */
        protected void showMakes(String result) {
        	super.onPostExecute(result);
        	LinearLayout listLayout = (LinearLayout)activity.findViewById(50053);
			if (listLayout!=null) {
				listLayout.removeAllViewsInLayout();
				listLayout.addView(listContainer);
				listContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			
        }	
		
		@Override
		protected Object doInBackground(Object[] params) {
			return  loadMakes((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showMakes((String) result);
		}
		
		@Override
		protected void onPreExecute() {
			TextView listItemTextView;
			listLayout.setGravity(Gravity.CENTER_VERTICAL);
			int cellHeight = (int) (MyAV.screenHeight*.035);
			if (listLayout!=null) {
				
				// Shows a black LOADING text, sized at 3.5% of the screen height, until showMakes
				// replaces it.
				listLayout.removeAllViewsInLayout();
				listItemTextView = new TextView(activity); 
				listItemTextView.setText("LOADING");
				listItemTextView.setTextColor(Color.BLACK);
				listItemTextView.setTypeface(MyAV.appTypeface,0);
				listItemTextView.setTextSize(0, cellHeight);
				listItemTextView.setGravity(Gravity.CENTER_HORIZONTAL);
				listLayout.addView(listItemTextView);
			}
		}
		
	}
