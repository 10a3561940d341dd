/*
 * Closes the interstitial dialog it was built with when the close button is clicked, and does
 * nothing else to GetInsert's state.
 */
package com.EVTALIA.insert;

import android.app.AlertDialog;
import android.view.View;

/**
 * 取消dialog监听器
 */
final class DismissClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    final GetInsert owner;

    DismissClickListener(GetInsert owner , AlertDialog dialog) {
    	this.owner = owner ;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
