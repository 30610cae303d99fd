package com.ixveren.myav;

import android.view.View;

class AddDeviceClickListener implements View.OnClickListener { final CodeSetSelectedListener parent; final String codeSet; final String inputs;
    AddDeviceClickListener(CodeSetSelectedListener parent, String codeSet, String inputs) {
        this.parent = parent; this.codeSet = codeSet; this.inputs = inputs;
    }
    public void onClick(View view) {
        // A false result from setEntry is reported as added, and true as already found. The key
        // is make@type@codeset@inputs.
        if(!parent.outer.activity.setEntry(   parent.make + "@" +  parent.deviceTag + "@" + codeSet + "@" + inputs, false, true)) {
            MyAV.showToast(parent.outer.activity, parent.make + " " +  parent.deviceTag + " Device added, to remove it see settings",true); }else{
            MyAV.showToast(parent.outer.activity, parent.make + " " +  parent.deviceTag + "Already found",true);
        } }
}
