/*
 * Builds the pairing prompt on the UI thread. It first clears either the holder view 50001 or the
 * main layout. It then builds a vertical layout with id 50010 holding the device name and pairing
 * message, the dialog's status text, and, for PIN or TEXT input, an entry field with an OK button.
 * The OK button forwards clicks to PairingDialog.submitComms.
 */
package com.ixveren.myav.dialogs;

import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.views.CircleBadgeView;

class PairingLayoutTask implements Runnable {
    final PairingDialog pairingDialog;
    final RelativeLayout layoutHolder;
    final LinearLayout contentLayout;
    final int index;

    PairingLayoutTask(PairingDialog pairingDialog, RelativeLayout layoutHolder,LinearLayout contentLayout, int index) {
        this.pairingDialog=pairingDialog;
        this.layoutHolder = layoutHolder;
        this.contentLayout = contentLayout;
        this.index = index;
    }


    @Override
    public void run() {
        // Only the holder path increments MyAV.popupCount; without view 50001 the main layout is
        // cleared instead.
        if (layoutHolder != null) {

            MyAV.popupCount++;
            layoutHolder.removeAllViews();
        } else {
            contentLayout.removeAllViews();
        }

        int padding = (int) (MyAV.screenHeight * 0.015);
        LinearLayout authlayout = new LinearLayout(pairingDialog.context);
        authlayout.setId(50010);
        authlayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout authlayoutRow = new LinearLayout(pairingDialog.context);

        authlayoutRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout authRowtxt = new LinearLayout(pairingDialog.context);
        authRowtxt.setBackgroundColor(Color.BLACK);
        TextView authTxt = new TextView(pairingDialog.context);
        authTxt.setText("MyAV needs to register with your " + MyAV.deviceSettings[index][1]
                + " to connect.\n " + pairingDialog.message);
        authTxt.setTextColor(Color.WHITE);
        // Text is 3.6% of the screen height, or 2.6% when the scale is below 1.0: 36 px or 26 px
        // at 1000 px. The status line uses the same size.
        int size = (int) (MyAV.screenHeight * 0.036);
        if (MyAV.screenScale < 1.0) {
            size = (int) (MyAV.screenHeight * 0.026);
        }
        authTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size
        );
        authTxt.setGravity(Gravity.CENTER);
        authRowtxt.addView(authTxt);
        authlayout.addView(authRowtxt);
        if (pairingDialog.inputType.equals("PIN")
                || pairingDialog.inputType.equals("TEXT")) {

            LinearLayout inputlayout = new LinearLayout(pairingDialog.context);
            EditText input = new EditText(pairingDialog.context);
            input.setWidth((int) (MyAV.screenWidth * 0.3));
            input.setFocusable(true);
            // The field carries id 60001, the input type as its tag and the device index as its
            // content description.
            input.setId(60001);
            // A PIN takes digits, a TEXT code any text.
            input.setInputType(pairingDialog.inputType.equals("TEXT") ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);

            input.setTag(pairingDialog.inputType);
            input.setContentDescription(index + "");

            inputlayout.addView(input);
            authlayoutRow.addView(inputlayout);

            LinearLayout Ibuttonlayout = new LinearLayout(pairingDialog.context);
            RelativeLayout button = new RelativeLayout(pairingDialog.context);
            int buttonsize = (int) (MyAV.screenHeight * 0.1);
            button.setLayoutParams(new TableRow.LayoutParams(
                    buttonsize, buttonsize));
            button.addView(new CircleBadgeView(pairingDialog.activity, buttonsize / 2, 255,
                    Color.WHITE, Color.BLACK, (int) (buttonsize * 0.45),
                    (int) (MyAV.screenHeight * 0.007), "OK", Color.WHITE, MyAV.appTypeface, null, null,
                    0));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // The OK button is tagged "PIN" for TEXT input too; its content description carries
            // the device index.
            button.setTag("PIN");
            button.setContentDescription(index + "");
            button.setLayoutParams(new TableRow.LayoutParams(buttonsize,
                    buttonsize));
            button.setOnClickListener(pairingDialog.submitComms);

            Ibuttonlayout.addView(button);
            authlayoutRow.addView(Ibuttonlayout);

            authlayoutRow.setGravity(Gravity.CENTER);
        }
        // statusText is the PairingDialog field, so the prompt shows that same TextView, starting
        // as red "Not paired".
        pairingDialog.statusText.setText("Not paired");
        pairingDialog.statusText.setTextColor(Color.RED);
        pairingDialog.statusText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, size);
        pairingDialog.statusText.setGravity(Gravity.CENTER);

        // The status line is added before the input row, so it appears above the entry field.
        authlayout.addView(pairingDialog.statusText);

        authlayout.addView(authlayoutRow);
        authlayout.setGravity(Gravity.CENTER);
        // Looked up again here because layoutHolder may be null.
        RelativeLayout areaView = (RelativeLayout) pairingDialog.activity
                .findViewById(50001);
        // If view 50001 is absent, the prompt goes in the main layout, cleared above.
        if (areaView != null) {
            areaView.setGravity(Gravity.CENTER);
            areaView.addView(authlayout);
        } else {
            contentLayout.addView(authlayout);
        }

    }
}
