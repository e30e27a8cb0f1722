/*
 * Handles the Done key on the WalkieTalkie user-name field. A non-blank name has its commas and
 * asterisks stripped and is written back to the field. It is then applied through
 * PTTContextManager.setUserNameAll, the soft keyboard is hidden, and updateMyInfo refreshes the
 * display. The activity is reached through the touch listener that installed this handler.
 */
package com.zalmemex.airptt.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.tblock.android.util.Logger;

class UserNameEditorActionListener implements android.widget.TextView.OnEditorActionListener {

    final WalkieTalkieTouchListener touchListener;

    UserNameEditorActionListener(WalkieTalkieTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        boolean result = false;
        
        // Any action other than Done is left unhandled by returning false.
        if(actionId != EditorInfo.IME_ACTION_DONE)
            return result;
        WalkieTalkie walkieTalkie = touchListener.walkieTalkie;
        // A blank or whitespace-only name returns true, consuming Done so nothing is saved and
        // focus stays put.
        if(walkieTalkie.editUserName.getText().toString().trim().length() == 0)
            return true;
        walkieTalkie.editUserName.clearFocus();
        walkieTalkie.layoutSpeaker.requestFocus();
        String userName = walkieTalkie.editUserName.getEditableText().toString();
        // Commas and asterisks are removed, so "a*b,c" becomes "abc". The brackets make the
        // asterisk a literal in the regex.
        userName = userName.replaceAll(",", "");
        userName = userName.replaceAll("[*]", "");
        Logger.debug(wtConst.TAGS, "userName : " + userName);
        walkieTalkie.editUserName.setText(userName);
        PTTContextManager.getInstance().setUserNameAll(userName);
        ((InputMethodManager)walkieTalkie.getSystemService("input_method")).hideSoftInputFromWindow(walkieTalkie.editUserName.getWindowToken(), 0);
        walkieTalkie.updateMyInfo();

        return false;
    }
}
