/*
 * Click listener that closes the lock-info tutorial popup on the WalkieTalkie activity.
 */
package com.zalmemex.airptt.activity;

import android.view.View;

class WalkieTalkieClickListener implements View.OnClickListener {
    final WalkieTalkie walkieTalkie;

    WalkieTalkieClickListener(WalkieTalkie walkieTalkie) {
        this.walkieTalkie = walkieTalkie;
    }

    @Override
    public void onClick(View v) {
        // Popup 닫기
        walkieTalkie.dismissLockInfoTutorial();
    }
}
