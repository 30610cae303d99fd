/*
 * Rebuilds the test-and-add panel each time a code set is picked in the spinner that
 * IrSetupClickListener builds for a chosen make and device tag. Each selection first empties the
 * inner table with view id 50055. It then queries both IR databases for the POWER, 1 and PLAY
 * codes of that make, tag and code set, and adds a test button for each code found. Any notes row
 * and the product's inputs string follow. Rooms on profile 999, tags starting with "!", and AVR or
 * AMP tags get an "Add this device" button whose AddDeviceClickListener stores the entry; every
 * other tag gets an input-assignment control from the activity instead.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.views.RoundRectLabelView;

import java.util.List;

/**
 * Holds values fixed when IrSetupClickListener attached this listener: the owning click listener,
 * used to reach the activity, the spinner text size in pixels, the tag used in the button and
 * inputs queries and in the stored key, the make, the type used only by the notes query, and the
 * vertical padding of the add row.
 */
class CodeSetSelectedListener implements AdapterView.OnItemSelectedListener { final IrSetupClickListener outer; final int codeSetTextSize; final String deviceTag; final String make;
    final String deviceType; final int padding;
    CodeSetSelectedListener(IrSetupClickListener outer, int codeSetTextSize, String deviceTag, String make, String deviceType, int padding) {
        this.outer = outer; this.codeSetTextSize = codeSetTextSize; this.deviceTag = deviceTag; this.make = make; this.deviceType = deviceType;
        this.padding = padding;}
    /**
     * The panel is rebuilt from scratch on each call because the inner table is emptied first, so
     * picking the same set again replaces the controls rather than stacking a second copy.
     */
    public void onItemSelected(final AdapterView<?> view, View view2, int position, long id) {
        // Needs the code set screen's inner table (id 50055) to be on screen, since the result is
        // used without a null check.
        LinearLayout inner_table = (LinearLayout)outer.activity.findViewById(50055); inner_table.removeAllViews();
        LinearLayout table_row = new LinearLayout(outer.activity); TextView code_text = new TextView(outer.activity);
        code_text.setText("Use the buttons to test before adding"); code_text.setGravity(Gravity.CENTER); code_text.setTextColor(Color.WHITE);
        // Screens with screenScale below 1 use 2.2% of the screen height for this text and others
        // 3%, e.g. 22 px against 30 px on a 1000 px tall screen.
        if(outer.activity.screenScale<1)code_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(outer.activity.screenHeight*.022));
        else code_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(outer.activity.screenHeight*.03)); table_row.addView(code_text); table_row.setGravity(Gravity.CENTER);
        inner_table.addView(table_row);
        // Child 0 of the spinner is the view showing the current item; its text is resized to
        // codeSetTextSize and also read as the code set, so the code set is exactly what the
        // spinner row displays.
        TextView resultText=(TextView)(view.getChildAt(0)); resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, codeSetTextSize);
        String code_set=resultText.getText()+"";
        View dummy_button=(View)view2.getParent().getParent(); String buttonText2=resultText.getText()+"";
        int buttonIdentifier=998; String buttonText; double in;
        // Each query runs through queryList with both database names, and only the first code
        // returned is used.
        String DBList[]=new String[]{"myIRDB","myuserIRDB"};  String row = "SELECT code FROM buttons WHERE type='"+ deviceTag+"' AND make='"+make+"' AND codeset='"+code_set+"' AND command='POWER' ";
        List<String> entryNames = outer.activity.queryList(DBList,row);
        // A test button is added only when a POWER code exists, so a code set without one shows no
        // power test; the code goes at the end of the button text after a fixed prefix.
        if(entryNames.size()>0) { buttonText= "NOAVR-IRTEST>>IR--" + 1+ "--" + 0+ "--"+ entryNames.get(0);
            outer.activity.addIconButton(0, buttonIdentifier, inner_table, "powerg", null, buttonText, 0.1, outer.activity.screenHeight*.1,0.5,0.0,0,0); }
        row = "SELECT code FROM buttons WHERE type='"+ deviceTag+"' AND make='"+make+"' AND codeset='"+code_set+"' AND command='1' ";
        entryNames = outer.activity.queryList(DBList,row);
        if(entryNames.size()>0) { buttonText= "NOAVR-IRTEST>>IR--" + 1+ "--" + 0+ "--"+ entryNames.get(0);
            // The 1 and PLAY buttons get 1.2 times 11% of the screen height, e.g. 132 on a 1000 px
            // screen, where the power button got 100.
            in=(outer.activity.screenHeight*.11);
            outer.activity.addIconButton(0, buttonIdentifier, inner_table, "btn_rectangle0", "TEXT:1", buttonText, 0.11, in*1.2,0.5,0.0,0,0); }
        row = "SELECT code FROM buttons WHERE type='"+ deviceTag+"' AND make='"+make+"' AND codeset='"+code_set+"' AND command='PLAY' ";
        entryNames = outer.activity.queryList(DBList,row);
        if(entryNames.size()>0) { buttonText= "NOAVR-IRTEST>>IR--" + 1+ "--" + 0+ "--"+ entryNames.get(0);
            in=(outer.activity.screenHeight*.11);
            outer.activity.addIconButton(0, buttonIdentifier, inner_table, "btn_rectangle0", "transport_playb", buttonText, 0.11, in*1.2,0.5,0.0,0,0); }
        row = "SELECT notes FROM products WHERE type='"+ deviceType+ "' AND make='"+make+
                "' AND setnumber="+code_set +"  GROUP by setnumber ORDER BY setnumber DESC";
        // A null list, an empty list or a null first value leaves notes null, and then no extra
        // text row is added.
        entryNames = outer.activity.queryList(DBList,row); String notes=(entryNames==null||entryNames.size()<1||entryNames.get(0)==null?null:entryNames.get(0));
        if(notes!=null) {
            code_text = new TextView(outer.activity); code_text.setText("Extra info about this codeset :"+ entryNames.get(0)); code_text.setGravity(Gravity.CENTER);
            code_text.setTextColor(Color.WHITE);
            if(outer.activity.screenScale<1)code_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(outer.activity.screenHeight*.022));
            else code_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(outer.activity.screenHeight*.03)); table_row = new LinearLayout(outer.activity); table_row.addView(code_text);
            table_row.setGravity(Gravity.CENTER);  inner_table.addView(table_row);
        }
        // The inputs string becomes part of the stored key and of the input-assignment value; it
        // stays empty when no product row matches.
        String inputs=""; row = "SELECT inputs FROM products WHERE type='"+ deviceTag+ "' AND make='"+make+ "' AND setnumber='"+code_set+"'  ";
        entryNames = outer.activity.queryList(DBList,row); inputs="";
        // The activity's alreadyAdded flag is cleared for each new selection, before the add or
        // assign controls are built.
        outer.activity.alreadyAdded=false; if(entryNames!=null && entryNames.size()>0) inputs= entryNames.get(0);
        // The add button appears for profile 999, a tag starting with "!", or an AVR or AMP tag;
        // every other tag is assigned to one of the room's inputs through addInputAssign.
        if(outer.activity.roomProfileId==999 || deviceTag.startsWith("!") || deviceTag.equals("AVR") || deviceTag.equals("AMP")){
            LinearLayout button_row= new LinearLayout(outer.activity); int button_height=(int)(outer.activity.screenHeight * .1);
            int button_width=(int)(outer.activity.screenWidth * .2);
            // Small screens get a wide button, 80% of the width by 11% of the height; others get
            // 20% by 10%, e.g. 216 by 192 px on a 1080 by 1920 screen at scale 1.
            if(outer.activity.screenScale<1) {button_width=(int)(outer.activity.screenWidth * .8);button_height=(int)(outer.activity.screenHeight * .11);
            }else {button_width=(int)(outer.activity.screenWidth * .2);button_height=(int)(outer.activity.screenHeight * .1);}
            LinearLayout space2=new LinearLayout(outer.activity);
            space2.setLayoutParams(new TableRow.LayoutParams((int)(outer.activity.screenWidth *.008),(int)(outer.activity.screenHeight *.008)));
            button_row.addView(space2);
            RelativeLayout button = new RelativeLayout(outer.activity);
            button.setLayoutParams(new TableRow.LayoutParams(button_width,button_height));
           // The label is drawn at 95% of the button size with corners of 5% of its height, e.g.
           // 205 by 182 px with radius 9 for a 216 by 192 button.
           int corner= (int)(button_height * .05);
            int bwidth=(int)(button_width*.95);
            int bheight=(int)(button_height* .95);
            RoundRectLabelView roundRectLabelView = new RoundRectLabelView(outer.activity.getApplicationContext(), corner,
                    255, Color.WHITE, Color.BLACK, 35, bwidth, bheight,
                    (int) (outer.activity.screenHeight * .015), "Add this device", Color.WHITE, outer.activity.appTypeface);
            button.addView(roundRectLabelView);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            button.setOnTouchListener(outer.activity.touchListener);
            button.setTag("APPLIST"); button.setContentDescription("");
            button.setLayoutParams(new TableRow.LayoutParams(button_width,button_height));
            // The click listener receives this listener plus the code set and inputs, so the
            // stored key combines make, tag, code set and inputs exactly as they are here.
            button.setOnClickListener(new AddDeviceClickListener(this, code_set, inputs)); button_row.setPadding(0,padding,0,padding);
            button_row.setGravity(Gravity.CENTER); button_row.addView(button); inner_table.addView(button_row);
        }else{
            // This is the same make@tag@codeset@inputs string the add button stores, handed to
            // addInputAssign with the NOAVR-ASSIGN- prefix.
            String make_model_set_in=make+"@"+ deviceTag+"@"+code_set+"@"+inputs;
            outer.activity.addInputAssign("",padding, inner_table, make_model_set_in,"NOAVR-ASSIGN-");
            TextView select1_view = new TextView(outer.activity);
            select1_view.setText("Please select the input to assign this device to.");
            select1_view.setGravity(Gravity.CENTER);
            select1_view.setTextColor(Color.BLACK);
            if(outer.activity.screenScale<1){
                int codeSetTxtSize =(int)(outer.activity.screenHeight * .022);
                select1_view.setTextSize(TypedValue.COMPLEX_UNIT_PX,codeSetTxtSize);} else{
                int  codeSetTxtSize =(int)(outer.activity.screenHeight * .03);
                select1_view.setTextSize(TypedValue.COMPLEX_UNIT_PX,codeSetTxtSize); }
            inner_table.addView(select1_view);
        }
        inner_table.setGravity(Gravity.CENTER);
    }
    /**
     * When the selection goes empty nothing is cleared, so the last panel stays on screen.
     */
    public void onNothingSelected(AdapterView<?> parent) { }
}
