/*
 * Restarts ModelListTask for the same type and make on every change in the model search box,
 * passing the typed text with dashes, spaces and underscores removed, so "AB-12 C" is searched as
 * "AB12C".
 */
package com.ixveren.myav;

import android.text.Editable;
import android.text.TextWatcher;

class ModelSearchWatcher implements TextWatcher { final IrSetupClickListener owner; final String type; final String make;
    ModelSearchWatcher(IrSetupClickListener owner, String type, String make) {
        this.owner = owner; this.type = type; this.make = make;
    }
    public void afterTextChanged(Editable s) { }
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s!=null){
            String stringSearched=(""+s).replace("-","").replace(" ","").replace("_","");
            new ModelListTask(owner.activity).execute(type, make, stringSearched);
        }}
}
