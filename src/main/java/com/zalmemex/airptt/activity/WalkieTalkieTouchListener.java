/*
 * Decides on each touch whether the WalkieTalkie user-name field may be edited. When the name
 * comes from the profile, or the app is in mode 2, a press is consumed so editing never starts.
 * Otherwise the cursor moves to the end and a Done handler is attached.
 */
package com.zalmemex.airptt.activity;

import android.view.MotionEvent;
import android.view.View;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;

class WalkieTalkieTouchListener implements android.view.View.OnTouchListener {

    final WalkieTalkie walkieTalkie;

    WalkieTalkieTouchListener(WalkieTalkie walkieTalkie) {
        this.walkieTalkie = walkieTalkie;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        Logger.debug(wtConst.TAGS, "edit_name.setOnTouchListener"
                + " - event.getAction" + " - " + motionevent.getAction());
        // walkieTalkie.pttContext must be non-null here. Only ACTION_DOWN is consumed, and other
        // actions fall through to return false.
        if(walkieTalkie.pttContext.isProfileUserName()) {
            switch(motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            default:
                break;
            }
        } else if(2 == PlayerService.nAppMode) {
            switch(motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            default:
                break;
            }
        } else {
            // Setting the selection to the text length puts the cursor after the last character. A
            // new editor-action listener is created on every touch.
            walkieTalkie.editUserName.setSelection(walkieTalkie.editUserName.getText().toString().length());
            walkieTalkie.editUserName.setOnEditorActionListener(new UserNameEditorActionListener(this));
        }
        return false;
    }
}
