package com.zalmemex.airptt.popup;

import com.zalmemex.airptt.activity.RootActivity;

/**
 * Base of the popup activities. It is a RootActivity, so popups get the app language and are
 * closed by RootActivityManager.activityAllFinish like the other screens.
 */
public class RootPopupActivity extends RootActivity {
}
