/*
 * Receives dialog cancel events on behalf of a WalkieTalkie but takes no action when a cancel
 * occurs.
 */
package com.zalmemex.airptt.activity;

import android.content.DialogInterface;

class WalkieTalkieCancelListener implements DialogInterface.OnCancelListener {
    final WalkieTalkie walkieTalkie;

    WalkieTalkieCancelListener(WalkieTalkie walkieTalkie) {
        this.walkieTalkie = walkieTalkie;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
    }
}
