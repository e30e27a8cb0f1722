/*
 * Chooses which screen follows the intro, starts it, and finishes the intro activity. An intent
 * carrying a non-empty UserId goes straight to WalkieTalkie with its login extras. Otherwise the
 * static PlayerService.nAppMode picks the route: mode 0 goes to selectMode, mode 1 goes to
 * ServiceAgreement or WalkieTalkie depending on isServiceAgreement, and mode 2 goes to login or to
 * WalkieTalkie with stored credentials. Any other mode starts nothing and leaves the intro open.
 * Every route reads its state from the IntroActivity given at construction, so those fields must
 * be set before run.
 */
package com.zalmemex.airptt.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.core.PTTHttpClient;
import com.zalmemex.airptt.service.PlayerService;

class IntroLauncher implements Runnable {
    final IntroActivity activity;

    IntroLauncher(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String userId = activity.getIntent().getStringExtra("UserId");
        // A null or empty UserId falls through to the mode checks, so an external launch only
        // takes priority when it supplies an id.
        if(userId != null && userId.length() > 0) {
            String userHashPwd = activity.getIntent().getStringExtra("UserHashPwd");
            String serverAddress = activity.getIntent().getStringExtra("ServerAddress");
            String gwPort = activity.getIntent().getStringExtra("AirPTTGWPort");
            String launcherAppName = activity.getIntent().getStringExtra("LauncherAppName");
            String launcherLoginOtp = activity.getIntent().getStringExtra("LauncherLoginOTP");
            Intent intent = new Intent(activity, com.zalmemex.airptt.activity.WalkieTalkie.class);
            intent.putExtra("UserId", userId);
            intent.putExtra("UserHashPwd", userHashPwd);
            intent.putExtra("ServerAddress", serverAddress);
            intent.putExtra("AirPTTGWPort", gwPort);
            intent.putExtra("LauncherAppName", launcherAppName);
            intent.putExtra("LauncherLoginOTP", launcherLoginOtp);
            // The same NEW_TASK plus SINGLE_TOP flag pair is used on every route, so a target
            // already at the top of its task is reused instead of stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            // Passing zero for both animations makes the hand-off instant, and finish then removes
            // the intro from the back stack.
            activity.overridePendingTransition(0, 0);
            activity.finish();
        } else
        if(0 == PlayerService.nAppMode) {
            Intent intent = new Intent(activity, com.zalmemex.airptt.activity.selectMode.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
            activity.finish();
        } else
        if(1 == PlayerService.nAppMode) {
            // In mode 1, the agreement screen is shown until PlayerService.isServiceAgreement
            // becomes true.
            if(!PlayerService.isServiceAgreement) {
                Intent intent = new Intent(activity, com.zalmemex.airptt.activity.ServiceAgreement.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            } else {
                // Unlike the UserId route, the agreement flag travels inside a Bundle under the
                // "data" extra, not as a top-level extra.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isServiceAgreement", true);
                Intent intent = new Intent(activity, com.zalmemex.airptt.activity.WalkieTalkie.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("data", bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        } else
        if(2 == PlayerService.nAppMode) {
            PTTContext pttcontext = PTTContextManager.getInstance().getCurrentPTTContext();
            // The login screen appears only when auto-login is off and no PTT context exists. For
            // example, autoLoginChecked false with an existing context still goes to WalkieTalkie.
            if(!activity.autoLoginChecked && pttcontext == null) {
                Intent intent = new Intent(activity, com.zalmemex.airptt.activity.login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            } else {
                // Carriage returns and newlines are removed before trimming, so " user\r\n"
                // becomes "user". activity.userId must be non-null on this branch.
                activity.userId = activity.userId.replace("\r", "").replace("\n", "").trim();
                // The domain is derived from the cleaned id, so this line must come after the
                // cleanup above.
                activity.userDomain = PTTHttpClient.getIdDomain(activity.userId);
                Bundle bundle = new Bundle();
                Intent intent = new Intent(activity, com.zalmemex.airptt.activity.WalkieTalkie.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                bundle.putString("POPUP_USERID", activity.userId);
                bundle.putString("POPUP_USERPASSWD", activity.password);
                bundle.putString("POPUP_USERIP", activity.userIp);
                bundle.putString("POPUP_USERDOMAIN", activity.userDomain);
                bundle.putString("AirPTTGWPort", activity.portText);
                // Save-ID is always sent as true, while auto-login follows autoLoginChecked.
                bundle.putBoolean("POPUP_SAVEID", true);
                bundle.putBoolean("POPUP_AUTOLOGIN", activity.autoLoginChecked);
                bundle.putBoolean("REQUEST_LOGIN_BUTTON", false);
                intent.putExtra("data", bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        }
    }
}
