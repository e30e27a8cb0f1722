/*
 * Shows the tutorial popup that explains the server information, placing it just above the server
 * search button. Any earlier popup is removed first, so the container holds at most one instance.
 * The new popup is stored in the activity's serverInfoPopup field, where other activity code can
 * find and dismiss it. Its close button is wired to a HolderClickListener built around this
 * runnable.
 */
package com.zalmemex.airptt.activity;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalmemex.airptt.popup.TutorialServerInfoPopup;

class ShowTutorialServerInfoRunnable implements Runnable{
    final WalkieTalkie walkieTalkie;

    ShowTutorialServerInfoRunnable(WalkieTalkie walkieTalkie) {
        this.walkieTalkie = walkieTalkie;
    }

    @Override
    public void run() {
        // Popup 표시
        if (walkieTalkie.serverInfoPopup != null) {
            // Removing the previous popup before creating a new one keeps repeated runs from
            // stacking popups in the container.
            walkieTalkie.popupContainer.removeView(walkieTalkie.serverInfoPopup);
        }

        walkieTalkie.serverInfoPopup = new TutorialServerInfoPopup(walkieTalkie);
        // The popup is added before its layout params are read, so the container has already given
        // it params to copy.
        walkieTalkie.popupContainer.addView(walkieTalkie.serverInfoPopup);

        // Popup 위치 조정
        ViewGroup.MarginLayoutParams lp =
                new ViewGroup.MarginLayoutParams(walkieTalkie.serverInfoPopup.getLayoutParams());

        int[] location = new int[2];
        walkieTalkie.btnServerSearch.getLocationOnScreen(location);
        // The popup's height is subtracted from the button's screen Y so that the popup's bottom
        // edge lines up with the button's top, e.g. a button at y=1200 and a 300 px popup give a
        // top margin of 900.
        lp.setMargins(0, location[1] - walkieTalkie.serverInfoPopup.getMeasuredHeight(), 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lp);
        // With TOP gravity the top margin is measured from the top of the FrameLayout.
        layoutParams.gravity = Gravity.TOP;
        walkieTalkie.serverInfoPopup.setLayoutParams(layoutParams);

        walkieTalkie.serverInfoPopup.setOnCloseClickListener(new HolderClickListener(this));
    }
}
