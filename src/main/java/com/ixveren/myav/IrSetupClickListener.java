/*
 * Handles taps on the IR device setup screens, choosing what to do from the tapped view's tag,
 * which holds a device type or several joined by commas, and from its content description. A
 * description starting with TYPE%% sets the activity's setupStep first. The branches are then
 * tried in order: AVR and AMP tags are refused outside profile 999; comma tags at step 1 fill
 * typeTable and show stage 1; when AppState.debugEnabled is set, tags without "--" get a manual
 * make and model form; MAKESELECTED%% builds either the code set screen with a
 * CodeSetSelectedListener at step 1 or a model list with a ModelSearchWatcher search box;
 * MODELSELECTED%% and CONNECT%% pass a model on; anything else goes to handleAction. Each screen
 * is rebuilt inside the activity's R.id.main container and found again later through fixed view
 * ids such as 50054, 50055, 60007 and 60017.
 */
package com.ixveren.myav;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav_pioneer_trial.R;

import java.util.List;

class IrSetupClickListener implements View.OnClickListener{

    /**
     * The activity carries setup state between taps (setupStep, selectedMake, modelSelected,
     * navDepth, typeTable) and supplies the helpers that build buttons and run queries; it is also
     * handed to every listener and task created here.
     */
    final MyAV activity;

    IrSetupClickListener(MyAV activity) {
        this.activity = activity;
    }

    public void onClick(final View v) {
        // modelSelected is cleared on every tap, before the tag is checked, so even a tap on a
        // view with no tag resets it.
        activity.modelSelected=null;
        // A null tag makes the whole tap do nothing beyond the reset above, because every branch
        // sits inside the tag check.
        String tag = (String) v.getTag();
        int button_id=v.getId();
        int buttonIdentifier=v.getId();

        // The description holds an action prefix followed by %%-separated arguments, e.g.
        // MAKESELECTED%%<make> or CONNECT%%<make>%%<model>.
        String buttonText = (String)v.getContentDescription();

        if(tag!=null) {
            // The comma list is joined with ' OR type=' and a closing quote, e.g. "BDP,DVD" gives
            // BDP' OR type='DVD'.
            String sts[] = tag.split(",");
            String ards="";
            ards=sts[0];
            for(int q=1;q<sts.length;q++){
                ards+="' OR type='"+sts[q];
            }ards+="'";

            // TYPE%%n sets setupStep to n before the branches below read it, so a single tap can
            // both set the step and be handled at it; a non-numeric n throws
            // NumberFormatException.
            if (buttonText != null && buttonText.startsWith("TYPE%%")) {
                activity.setupStep = Integer.parseInt(buttonText.split("%%")[1]);
            }

            // This check comes first, so for an AVR or AMP tag in any profile other than 999 only
            // the warning is shown and no other branch runs.
            if(activity.roomProfileId!=999 &&( tag.equals("AVR") || tag.equals("AMP"))){
                MyAV.showToast(activity, "Cannot add another AVR/AMP to this room profile.\n Please change to a different room profile first",true);

            }else if (activity.setupStep == 1 && tag.contains(",")) {
                //if your adding a combo device
                activity.typeTable = new String[5][8];
                // typeTable is rebuilt as 5 rows by 8 columns: row 0 holds the type code, row 1
                // the display name, row 2 a type code, row 3 a colour string and row 4 an icon
                // name, and ctr is the next free column. Types are matched as substrings of the
                // whole tag and checked in this fixed order, so "CD,BDP" puts BDP in column 0 and
                // CD in column 1 whatever order the tag lists them in.
                int ctr=0;
                if(tag.contains("BDP")) {
                    activity.typeTable[0][ctr]="BDP";
                    activity.typeTable[1][ctr]="Blu-Ray Player";
                    activity.typeTable[2][ctr]="BDP";
                    activity.typeTable[3][ctr]="#4980FB";
                    activity.typeTable[4][ctr]="device_bdp";
                    ctr++;}
                if(tag.contains("DVD")) {
                    activity.typeTable[0][ctr]="DVD";
                    activity.typeTable[1][ctr]="DVD Player";
                    activity.typeTable[2][ctr]="DVD";
                    activity.typeTable[3][ctr]="#4980FB";
                    activity.typeTable[4][ctr]="device_bdp";
                    ctr++;}
                if(tag.contains("LD")) {
                    activity.typeTable[0][ctr]="LD";
                    activity.typeTable[1][ctr]="Laserdisc Player";
                    activity.typeTable[2][ctr]="LD";
                    activity.typeTable[3][ctr]="#4980FB";
                    activity.typeTable[4][ctr]="device_bdp";
                    ctr++;}
                if(tag.contains("MD")) {
                    activity.typeTable[0][ctr]="MD";
                    activity.typeTable[1][ctr]="Minidisc Player";
                    activity.typeTable[2][ctr]="MD";
                    activity.typeTable[3][ctr]="#4980FB";
                    activity.typeTable[4][ctr]="device_bdp";
                    ctr++;}
                if(tag.contains("CD")) {
                    activity.typeTable[0][ctr]="CD";
                    activity.typeTable[1][ctr]="CD Player";
                    activity.typeTable[2][ctr]="CD";
                    activity.typeTable[3][ctr]="#4980FB";
                    activity.typeTable[4][ctr]="device_bdp";
                    ctr++;}
              // HDR stores STB in row 2 and uses the set-top-box icon, like CABLE, SAT and IPTV,
              // which keep their own codes in row 2.
              if(tag.contains("HDR")) {
                    activity.typeTable[0][ctr]="HDR";
                    activity.typeTable[1][ctr]="HDR/STB";
                    activity.typeTable[2][ctr]="STB";
                    activity.typeTable[3][ctr]="#000000";
                    activity.typeTable[4][ctr]="device_set-top-box";
                    ctr++;}
                if(tag.contains("CABLE")) {
                    activity.typeTable[0][ctr]="CABLE";
                    activity.typeTable[1][ctr]="Cable Box";
                    activity.typeTable[2][ctr]="CABLE";
                    activity.typeTable[3][ctr]="#000000";
                    activity.typeTable[4][ctr]="device_set-top-box";
                    ctr++;}
                if(tag.contains("SAT")) {
                    activity.typeTable[0][ctr]="SAT";
                    activity.typeTable[1][ctr]="Satellite Receiver";
                    activity.typeTable[2][ctr]="SAT";
                    activity.typeTable[3][ctr]="#000000";
                    activity.typeTable[4][ctr]="device_set-top-box";
                    ctr++;}
                if(tag.contains("IPTV")) {
                    activity.typeTable[0][ctr]="IPTV";
                    activity.typeTable[1][ctr]="IPTV STB";
                    activity.typeTable[2][ctr]="IPTV";
                    activity.typeTable[3][ctr]="#000000";
                    activity.typeTable[4][ctr]="device_set-top-box";
                    ctr++;}

                // Stage 1 is shown with the filled table; columns from ctr onward stay null.
                activity.showStage(1);
            }else if (AppState.debugEnabled&&!tag.contains("--")) {
                // let the user type in make and model
                LinearLayout main_container = (LinearLayout) activity.findViewById(R.id.main);
                // Because this test comes before the MAKESELECTED, MODELSELECTED and CONNECT
                // checks, when debugEnabled is set any tag without "--" shows this manual form
                // whatever the description says. Everything in the main container is removed and
                // replaced by a full-screen grey panel.
                main_container.removeAllViewsInLayout();
                LinearLayout overall_table_row = new LinearLayout(activity);
                overall_table_row.setId(50056);
                TableRow.LayoutParams mParams = new TableRow.LayoutParams(activity.screenWidth, activity.screenHeight);
                overall_table_row.setLayoutParams(mParams);
                overall_table_row.setBackgroundColor(0xFF727272);
                overall_table_row.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout inner_table = new LinearLayout(activity);
                inner_table.setOrientation(LinearLayout.VERTICAL);
                inner_table.setGravity(Gravity.CENTER_HORIZONTAL);

                // The fields are half the screen width and the labels 3.5% of its height, e.g. 540
                // px and 67 px on a 1080 by 1920 screen.
                int button_width= (int)(activity.screenWidth*.5);
                int button_text_size =(int)(activity.screenHeight*.035);

                TextView make_text = new TextView(activity);
                make_text.setText("Make:");
                make_text.setTextColor(Color.WHITE);
                make_text.setTypeface(activity.appTypeface, Typeface.NORMAL);
                make_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
                make_text.setGravity(Gravity.CENTER_HORIZONTAL);
                inner_table.addView(make_text);
                EditText make_edit = new EditText(activity);
                make_edit.setWidth(button_width);
                make_edit.setFocusable(true);
                // The make field gets id 60001 and the model field 60002; moving focus down goes
                // from make to model, and the model field points back to itself.
                make_edit.setId(60001);
                make_edit.setNextFocusDownId(60002);
                inner_table.addView(make_edit);
                LinearLayout blank_row = new LinearLayout(activity);
                blank_row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, (int) (activity.screenHeight * .018)));
                inner_table.addView(blank_row);

                TextView model_text = new TextView(activity);
                model_text.setText("Model:");
                model_text.setTextColor(Color.WHITE);
                model_text.setTypeface(activity.appTypeface, Typeface.NORMAL);
                model_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
                model_text.setGravity(Gravity.CENTER_HORIZONTAL);
                inner_table.addView(model_text);

                EditText model_edit = new EditText(activity);
                model_edit.setWidth(button_width);
                model_edit.setFocusable(true);
                model_edit.setId(60002);
                model_edit.setNextFocusDownId(60002);
                inner_table.addView(model_edit);

                int connect_button_width = (int) (activity.screenWidth * .2);
                int connect_button_height = (int) (activity.screenHeight * .2);
                int button_border_width = (int) (activity.screenHeight * .015);
                // The padding is 19% of the screen height, e.g. 364 on a 1920 px screen, and the
                // value passed as padding*.45 is then 163.
                int padding = (int) (activity.screenHeight * .19);

                LinearLayout connect_button_table = new LinearLayout(activity);
                connect_button_table.setOrientation(LinearLayout.VERTICAL);
                // The Add button's action is IRLEARNMAKE- followed by the raw tag, so a combo tag
                // keeps its commas.
                activity.addButton(activity.buttonStyle, connect_button_table, padding, null, "Add", "IRLEARNMAKE-" + tag, "999",
                        Color.BLACK, 0xFFB4ACAC, Color.WHITE, 0x000000FF, (int) (padding * .45), button_border_width, null, .55);
                connect_button_table.setGravity(Gravity.CENTER_HORIZONTAL);
                inner_table.addView(connect_button_table);
                overall_table_row.addView(inner_table);
                main_container.addView(overall_table_row);


            } else if (buttonText != null && buttonText.startsWith("MAKESELECTED%%")) {
              //if you hit a make button, generate all the sub model and code set controls
                String makeSelected = buttonText.split("%%")[1];

                // selectedMake is kept on the activity because a later MODELSELECTED tap reads the
                // make back from there.
                activity.selectedMake = makeSelected;
                // At step 1 a make leads to a code set picker; at any other step it leads to a
                // model list.
                if (activity.setupStep == 1) {

                    // One more level of navigation is counted for the code set screen.
                    activity.navDepth += 1;
                    LinearLayout main_container = (LinearLayout) activity.findViewById(R.id.main);
                    main_container.removeAllViewsInLayout();
                    ScrollView main_scroll = new ScrollView(activity);
                    TableRow.LayoutParams mParams = new TableRow.LayoutParams((int) (activity.screenWidth * .8), (int) (activity.screenHeight * .8));
                    main_scroll.setLayoutParams(mParams);
                    LinearLayout overall_table_row = new LinearLayout(activity);
                    overall_table_row.setOrientation(LinearLayout.VERTICAL);
                    overall_table_row.setLayoutParams(new TableRow.LayoutParams(activity.screenWidth, activity.screenHeight));
                    overall_table_row.setGravity(Gravity.CENTER_HORIZONTAL);
                    overall_table_row.setBackgroundColor(0xFF727272);
                    overall_table_row.setId(50054);

                    String DBList[] = new String[]{"myIRDB", "myuserIRDB"};
                    // Distinct set numbers for this tag and make, highest first, from both IR
                    // databases; the spinner lists them in this order, so the item selected by
                    // default is the highest set.
                    String row = "SELECT setnumber FROM products WHERE type='" + tag + "' AND make='" + makeSelected + "' GROUP by setnumber ORDER BY setnumber DESC";
                    List<String> entryNames = activity.queryList(DBList, row);
                    LinearLayout back_table_row = new LinearLayout(activity);
                    back_table_row.setOrientation(LinearLayout.HORIZONTAL);
                    int button_height=(int)(activity.screenHeight * .08);
                    // The back row is 8% of the screen height, or 6% when screenScale is below 1,
                    // e.g. 153 or 115 px on a 1920 px screen.
                    if(activity.screenScale<1) button_height=(int)(activity.screenHeight * .06);

                    back_table_row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,button_height));
                    int button_border_width=(int)(activity.screenHeight * .005);
                    LinearLayout back_row = new LinearLayout(activity);
                    LinearLayout back_table = new LinearLayout(activity);
                    back_table.setOrientation(LinearLayout.VERTICAL);
                    // The back button sends MENUBACK, with its value passed as 45% of the row
                    // height.
                    activity.addButton(activity.buttonStyle, back_table, button_height, "back", null, "MENUBACK", "999",
                            Color.WHITE, 0xFFB4ACAC, Color.BLACK, 0xFF, (int)(button_height*.45), button_border_width, "", .55);
                    back_table_row.addView(back_table);
                    overall_table_row.addView(back_table_row);

                    int list_text_size =(int)(activity.screenHeight*.035);
                    TextView list_text = new TextView(activity);

                    String text2=("Select a code set for \n" + makeSelected + " " + tag);
                    // With exactly one code set the heading asks the user to test rather than
                    // choose, since the spinner offers nothing else.
                    if(entryNames.size()==1) text2=("Test buttons for \n" + makeSelected + " " + tag);
                    list_text.setText(text2);
                    list_text.setTextColor(Color.WHITE);
                    list_text.setTypeface(activity.appTypeface, Typeface.NORMAL);
                    list_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,list_text_size);
                    list_text.setGravity(Gravity.CENTER_HORIZONTAL);
                    overall_table_row.addView(list_text);

                    LinearLayout table_row = new LinearLayout(activity);
                    TextView code_text = new TextView(activity);
                    code_text.setText("(Usually the highest number is the newest code set)");
                    code_text.setTextColor(Color.WHITE);


                    code_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (activity.screenHeight * .022));
                    code_text.setGravity(Gravity.CENTER);
                    table_row.addView(code_text);
                    table_row.setGravity(Gravity.CENTER);
                    // The hint about the highest number is shown only when at least one set was
                    // found.
                    if (entryNames.size() != 0) overall_table_row.addView(table_row);

                    table_row = new LinearLayout(activity);
                    Spinner codeSelection = new Spinner(activity);
                    codeSelection.setId(60017);
                    codeSelection.setGravity(Gravity.CENTER);
                    table_row.setGravity(Gravity.CENTER);
                    table_row.addView(codeSelection);
                    overall_table_row.addView(table_row);
                    LinearLayout inner_table = new LinearLayout(activity);
                    inner_table.setOrientation(LinearLayout.VERTICAL);
                    // CodeSetSelectedListener finds this table by id 50055 and replaces its
                    // contents on each selection. Only this table sits in the scroll view, so the
                    // heading and spinner stay fixed above the test controls.
                    inner_table.setId(50055);

                    inner_table.setGravity(Gravity.CENTER_HORIZONTAL);
                    TableRow.LayoutParams lParams = new TableRow.LayoutParams((int) (activity.screenWidth * .8), TableRow.LayoutParams.WRAP_CONTENT);
                    inner_table.setLayoutParams(lParams);
                    main_scroll.addView(inner_table);

                    overall_table_row.addView(main_scroll);
                    main_container.addView(overall_table_row);
                    int padding = (int) (activity.screenHeight * .015);
                    // The spinner text is 3.2% of the screen height, or 2.2% on small screens,
                    // e.g. 61 or 42 px on a 1920 px screen.
                    int codeSetTextSize =(int)(activity.screenHeight * .032);

                    if(activity.screenScale<1) codeSetTextSize =(int)(activity.screenHeight * .022);
                    codeSelection = (Spinner)activity.findViewById(60017);

                    // The adapter wraps the set numbers with R.layout.spinner_layout rows; an
                    // empty list gives an empty spinner, and then no selection callback builds the
                    // test panel.
                    ArrayAdapter entryArrayAdapter = new ArrayAdapter(activity,R.layout.spinner_layout,entryNames);
                    codeSelection.setAdapter(entryArrayAdapter);
                    // tag is passed as both the device tag and the type, so the notes query uses
                    // the same value as the other lookups.
                    codeSelection.setOnItemSelectedListener(new CodeSetSelectedListener(this, codeSetTextSize, tag, makeSelected, tag, padding));


                    } else {
                    // Only small screens (screenScale below 1) get a fresh scrolling screen with a
                    // back button and heading here; on larger screens the current layout is kept
                    // and only the task and search box below are added.
                    if(activity.screenScale<1) {
                        activity.navDepth += 1;
                        LinearLayout main_container = (LinearLayout) activity.findViewById(R.id.main);
                        main_container.removeAllViewsInLayout();
                        ScrollView main_scroll = new ScrollView(activity);
                        TableRow.LayoutParams mParams = new TableRow.LayoutParams((int) (activity.screenWidth * .8), (int) (activity.screenHeight * .8));
                        main_scroll.setLayoutParams(mParams);
                        LinearLayout overall_table_row = new LinearLayout(activity);
                        overall_table_row.setOrientation(LinearLayout.VERTICAL);
                        overall_table_row.setLayoutParams(new TableRow.LayoutParams(activity.screenWidth, activity.screenHeight));
                        overall_table_row.setGravity(Gravity.CENTER_HORIZONTAL);
                        overall_table_row.setBackgroundColor(0xFF727272);
                        // The id 50054 marks the table that the search box further down is added
                        // to.
                        overall_table_row.setId(50054);
                        // Back (MENUBACK) gives the top of the add menu, as on the code set screen.
                        int button_height = (int) (activity.screenHeight * .06);
                        activity.addButton(activity.buttonStyle, overall_table_row, button_height, "back", null, "MENUBACK", "999",
                                Color.WHITE, 0xFFB4ACAC, Color.BLACK, 0xFF, (int) (button_height * .45), (int) (activity.screenHeight * .005), "", .55);

                        int list_text_size = (int) (activity.screenHeight * .035);
                        TextView list_text = new TextView(activity);
                        list_text.setText("Please select the model number");
                        list_text.setTextColor(Color.BLACK);
                        list_text.setTypeface(activity.appTypeface, Typeface.NORMAL);
                        list_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, list_text_size);
                        list_text.setGravity(Gravity.CENTER_HORIZONTAL);
                        overall_table_row.addView(list_text);
                        LinearLayout inner_table = new LinearLayout(activity);
                        inner_table.setId(50055);
                        inner_table.setGravity(Gravity.CENTER_HORIZONTAL);
                        TableRow.LayoutParams lParams = new TableRow.LayoutParams((int) (activity.screenWidth * .8), TableRow.LayoutParams.WRAP_CONTENT);
                        inner_table.setLayoutParams(lParams);
                        main_scroll.addView(inner_table);
                        overall_table_row.addView(main_scroll);
                        main_container.addView(overall_table_row);
                    }
                    // The model list is loaded with type and make only; ModelSearchWatcher later
                    // starts the same task again with a third, search argument.
                    new ModelListTask(activity).execute(tag, makeSelected);
                    final LinearLayout parent_table = (LinearLayout) activity.findViewById(50054);

                    EditText edText=(EditText) activity.findViewById(60007);
                    // The search box is added only when a 50054 table exists and no field with id
                    // 60007 exists yet, so tapping a make again on the same screen does not add a
                    // second box.
                    if (parent_table != null&&edText==null) {

                        LinearLayout table_row = new LinearLayout(activity);
                        table_row.setOrientation(LinearLayout.HORIZONTAL);
                        if(activity.screenScale<1) {
                            // The search row spans the full width on small screens and 70% of it
                            // elsewhere, with the field at 70% and 50% of the width.
                            table_row.setLayoutParams(new TableRow.LayoutParams(activity.screenWidth, (int) (activity.screenHeight * .1)));
                        }else {table_row.setLayoutParams(new TableRow.LayoutParams((int) (activity.screenWidth * .7), (int) (activity.screenHeight * .1)));
                        }
                        int button_text_size = (int) (activity.screenHeight * .035);
                        TextView model_text = new TextView(activity);
                        model_text.setText("Search:");
                        model_text.setTextColor(Color.WHITE);
                        model_text.setTypeface(activity.appTypeface, Typeface.NORMAL);
                        model_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
                        model_text.setGravity(Gravity.CENTER_HORIZONTAL);
                        table_row.addView(model_text);
                        EditText model_edit = new EditText(activity);
                        if(activity.screenScale<1) {
                            model_edit.setWidth((int) (activity.screenWidth * .7));
                        } else   model_edit.setWidth((int) (activity.screenWidth * .5));
                        // The field asks for capitals, and ModelSearchWatcher strips dashes,
                        // spaces and underscores from the text before each search.
                        model_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        model_edit.setAllCaps(true);
                        model_edit.setFocusable(true);
                         model_edit.setId(60007);
                        // The watcher gets this listener, the tag and the make so that every
                        // keystroke reruns the model search for the same type and make.
                        model_edit.addTextChangedListener(new ModelSearchWatcher(this, tag, makeSelected));
                        model_edit.setTag("MODEL");
                        table_row.addView(model_edit);
                        parent_table.addView(table_row);//end of search box being added
                    }
                    }

                // when a model is selected pass into modelselect screen
            } else if (buttonText != null && buttonText.startsWith("MODELSELECTED%%")) {
                // The model comes from the description and the make from selectedMake, so the
                // result depends on the last make tap saved on the activity.
                String modelSelected = buttonText.split("%%")[1];
                System.out.println("modelSelected=" + modelSelected + " make=" + activity.selectedMake);
                activity.selectModel(modelSelected, activity.selectedMake);

            } else if (buttonText != null && buttonText.startsWith("CONNECT%%")) {
                //on connect button hit for manual connect
                sts = buttonText.split("%%");
                // CONNECT%%make%%model puts the make at index 1 and the model at index 2; a
                // description with fewer parts throws ArrayIndexOutOfBoundsException.
                String modelSelected = sts[2];
                String makeSelected = sts[1];
                // The address is read from four fields with ids 60001 to 60004, one per dotted
                // part, and nothing is sent unless the first field exists and all four are
                // non-empty.
                EditText edText = (EditText) activity.findViewById(60001);

                if(edText!=null) {
                    String ip1 = "" + edText.getText();
                    String ip2 = "" + ((EditText) activity.findViewById(60002)).getText();
                    String ip3 = "" + ((EditText) activity.findViewById(60003)).getText();
                    edText = (EditText) activity.findViewById(60004);
                    String ip4 = "" + edText.getText();
                    if(ip1!=null&&ip1.length()>0&&ip2!=null&&ip2.length()>0&&ip3!=null&&ip3.length()>0
                            &&ip4!=null&&ip4.length()>0) {
                        System.out.println("modelSelected=" + modelSelected + " make=" + makeSelected + ip1 + "." + ip2 + "." + ip3 + "." + ip4);
                        // Index 3 of the model row is used as a path appended to the address, and
                        // indexes 4 and 2 are passed to DeviceConnectTask; with no row, nothing
                        // happens.
                        String model_details[] = activity.queryCodeRow(modelSelected);
                        if (model_details != null) {
                            String ssdpString = model_details[3];
                            String ipaddress = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
                            if (ssdpString != null) {
                                // A leading # is dropped, so "#/x.xml" becomes "/x.xml", which is
                                // appended directly after the dotted address in the LOCATION line.
                                if (ssdpString.startsWith("#"))
                                    ssdpString = ssdpString.substring(1);
                                System.out.println(" pre url==LOCATION:http://" + ipaddress + ssdpString + "\n");
                                // Discovery starts only when the path is non-null, with 5000 as
                                // its first argument and MANIP as its last.
                                new DeviceDiscoveryTask(activity).execute(new String[]{"5000", "LOCATION: http://" + ipaddress+ssdpString + "\n\r", ipaddress, "MANIP"});
                            }
                            // The connect task starts whether or not discovery did, and may
                            // receive a null path.
                            new DeviceConnectTask(activity).execute(makeSelected, modelSelected, ipaddress, ssdpString, model_details[4], model_details[2]);
                        }

                    }
                }

            } else {
                // Any tap not matched above, such as a single type tag with no recognised
                // description, is passed to handleAction with its tag.
                activity.handleAction( tag);
            }}

    }





}
