/*
 * Reads the model names for a make and one or more device types from the local products table and
 * builds a vertical list of buttons for them. onPreExecute clears the container with id 50055 and
 * shows LOADING there. loadModels runs the query and builds the views into modelList on the worker
 * thread, and showModels then replaces the container's contents with that list. The query result
 * goes through the activity's queryResults field, which loadModels both sets and reads.
 */
package com.ixveren.myav;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.views.RoundRectLabelView;

public class ModelListTask extends AsyncTask<String, Object, String> {
	final MyAV activity;
	LinearLayout listContainer;
	/**
	 * Created in the constructor, filled by loadModels and attached to the container by
	 * showModels.
	 */
	LinearLayout modelList;
	String selectedType;
		
	protected ModelListTask(MyAV mActivity) {
		   super();
		activity = mActivity;
		
		 listContainer = (LinearLayout) activity.findViewById(50055);
		 modelList=new LinearLayout(activity);	
	} 

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	protected String loadModels(String... z_args)
	{
		int optionIndex;
		selectedType = z_args[0];
		String[] typeCheck = selectedType.split(",");
		// Turns the comma list into the inside of an OR clause, with quotes doubled in each value.
		// For TV,DVD the string becomes TV' OR type='DVD', and the query wraps it as (type='TV' OR
		// type='DVD').
		String orString = escapeSql(typeCheck[0]);
		for (int s = 1; s < typeCheck.length; s++) {
			orString = orString + "' OR type='" + escapeSql(typeCheck[s]);

		}
		orString=orString+"'";
		// The type filter chosen (TagFilterClickListener, built in the same form) narrows the types.
		if (MyAV.activeFilter != null) orString = MyAV.activeFilter;
		
		String[] dbSource = { "myDB" };
		
		// With a third argument, models without - and blanks must start with it through LIKE 'prefix%'. Only quotes are
		// doubled, so % and _ in the prefix still act as wildcards.
		if(z_args.length>2)	activity.queryResults=activity.queryList(dbSource,"SELECT model FROM products WHERE (type='"+orString+") AND make='" + escapeSql(z_args[1]) + "'  AND REPLACE(REPLACE(model,'-',''),' ','') LIKE'" + escapeSql(z_args[2]) + "%' GROUP by model ORDER BY make ASC");
		else activity.queryResults = activity
				.queryList(dbSource,"SELECT model FROM products WHERE (type='"+orString+") AND make='" + escapeSql(z_args[1])+ "'  GROUP by model ORDER BY make ASC");
	
		// Sizes are screen fractions. For example, a 1080 px width gives buttonWidth = 216 and a 1920 px
		// height gives buttonHeight = 115. Below 100 dpi rows are taller. When screenRatio < 1, buttons
		// take 80% of the width and 12% of the height.
		int buttonWidth= (int) (MyAV.screenWidth * 0.2);
		int buttonHeight= (int) (MyAV.screenHeight * 0.06);
		
					
		if(MyAV.screenDpi<100)buttonHeight= (int) (MyAV.screenHeight * 0.08);						
				
		int px36= (int) (MyAV.screenHeight * 0.035);
		int px12= (int) (MyAV.screenHeight * 0.015);
		
		if(MyAV.screenScale<1){	 
			buttonWidth= (int) (MyAV.screenWidth * 0.8);
			buttonHeight= (int) (MyAV.screenHeight * 0.12);
		}
								
		modelList.setOrientation(LinearLayout.VERTICAL);
		// With several types, a button for each narrows the list to it, and All shows them all.
		if (typeCheck.length > 1) {
			LinearLayout filters = new LinearLayout(activity);
			// The loop runs one step past the last type to add the All button, whose tag is the
			// full comma list. Every filter button also carries the full list as its content
			// description.
			for (int t = 0; t <= typeCheck.length; t++) {
				TextView filter = new TextView(activity);
				filter.setText(t < typeCheck.length ? typeCheck[t] : "All");
				filter.setTag(t < typeCheck.length ? typeCheck[t] : selectedType);
				filter.setContentDescription(selectedType);
				filter.setPadding(px12, px12, px12, px12);
				filter.setOnClickListener(new TagFilterClickListener(activity));
				filters.addView(filter);
			}
			modelList.addView(filters);
		}
		
		LinearLayout.LayoutParams breakparams = null;
		// Each model gets a thin spacer row and then a fixed-size button. The button's tag holds
		// the type string and its content description is MODELSELECTED%% plus the model name, and
		// both are on the view the activity's touch and click listeners receive.
		for (optionIndex = 0; optionIndex < activity.queryResults.size(); optionIndex++) {
			
			LinearLayout break1=new LinearLayout(activity);
			breakparams=new TableRow.LayoutParams(			
					(int) (MyAV.screenWidth*0.005), (int) (MyAV.screenHeight* 0.005));
			break1.setLayoutParams(breakparams);
			modelList.addView(break1);
						
			RelativeLayout menuopt = new RelativeLayout(activity);
												
			menuopt.setLayoutParams(new TableRow.LayoutParams(
					buttonWidth,
					buttonHeight));
			
			String modelName = activity.queryResults.get(optionIndex);
										
			RoundRectLabelView modView = new RoundRectLabelView(activity.getApplicationContext(),(int) (buttonHeight*0.05),255,
						 0xffffffff,0xFF000000,35,(int) (buttonWidth * 0.95),(int) (buttonHeight * 0.95),px12,modelName,0xffffffff,MyAV.appTypeface);
						menuopt.addView(modView);							
							
						
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				
					menuopt.setOnTouchListener(activity.touchListener);
				menuopt.setTag(selectedType);
				menuopt.setContentDescription("MODELSELECTED%%" + modelName );
				 menuopt.setLayoutParams(new TableRow.LayoutParams(buttonWidth,buttonHeight));
					menuopt.setGravity(Gravity.CENTER_HORIZONTAL);
											
				menuopt.setOnClickListener(activity.modelClickListener);
					
				modelList.addView(menuopt);
			
		
		}
		
		
		
			return null;
		
	}

	
	@Override
	protected void onPreExecute() {
		int px36= (int) (MyAV.screenHeight * 0.035);
		
		if(listContainer!=null){
			listContainer.removeAllViewsInLayout();
			TextView brandsLoading=new TextView(activity);
			brandsLoading.setText("LOADING");
			brandsLoading.setTextColor(0xFF000000);
			brandsLoading.setTypeface(MyAV.appTypeface,Typeface.NORMAL);
			brandsLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX,px36);
			brandsLoading.setGravity(Gravity.CENTER_HORIZONTAL);
			listContainer.addView(brandsLoading);							
		}
		
    }
		
	protected void showModels(String s){
		super.onPostExecute(s);
		// The container is looked up again instead of being taken from the field. When no view
		// with id 50055 exists at this point, the list is not shown.
		LinearLayout listContainer = (LinearLayout) activity.findViewById(50055);
		if (listContainer != null) {
		listContainer.removeAllViewsInLayout();
		listContainer.addView(this.modelList);
		modelList.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		
	}
	
	@Override
    protected void onPostExecute(String result) {
        showModels(result);
    }

	@Override
	protected String doInBackground(String... z_args) {
		return loadModels(z_args);
	}

}
