package com.zalmemex.airptt.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.core.PTTHttpClient;
import com.zalmemex.airptt.service.PlayerService;

/**
 * Picks the next screen from the launch intent, the app mode and the login state, starts it, then
 * finishes the intro activity.
 */
class IntroLauncher implements Runnable {
    final IntroActivity activity;

    IntroLauncher(IntroActivity introactivity) {
        activity = introactivity;
    }

    @Override
    public void run() {
        String s = activity.getIntent().getStringExtra("UserId");
        // A non-empty "UserId" extra wins over every app mode; the six launcher extras are passed
        // on as received, including nulls.
        if(s != null && s.length() > 0) {
            String s1 = activity.getIntent().getStringExtra("UserHashPwd");
            String s2 = activity.getIntent().getStringExtra("ServerAddress");
            String s3 = activity.getIntent().getStringExtra("AirPTTGWPort");
            String s4 = activity.getIntent().getStringExtra("LauncherAppName");
            String s5 = activity.getIntent().getStringExtra("LauncherLoginOTP");
            Intent intent = new Intent(activity, com.zalmemex.airptt.activity.WalkieTalkie.class);
            intent.putExtra("UserId", s);
            intent.putExtra("UserHashPwd", s1);
            intent.putExtra("ServerAddress", s2);
            intent.putExtra("AirPTTGWPort", s3);
            intent.putExtra("LauncherAppName", s4);
            intent.putExtra("LauncherLoginOTP", s5);
            // 0x10000000 is FLAG_ACTIVITY_NEW_TASK; adding 0x20000000 (FLAG_ACTIVITY_SINGLE_TOP)
            // keeps both flags set.
            intent.setFlags(0x10000000);
            intent.addFlags(0x20000000);
            activity.startActivity(intent);
            // Zero for both animations makes the hand-off from the intro happen with no
            // transition.
            activity.overridePendingTransition(0, 0);
            activity.finish();
        } else
        if(0 == PlayerService.nAppMode) {
            Intent intent1 = new Intent(activity, com.zalmemex.airptt.activity.selectMode.class);
            intent1.setFlags(0x10000000);
            intent1.addFlags(0x20000000);
            activity.startActivity(intent1);
            activity.overridePendingTransition(0, 0);
            activity.finish();
        } else
        if(1 == PlayerService.nAppMode) {
            if(!PlayerService.isServiceAgreement) {
                Intent intent2 = new Intent(activity, com.zalmemex.airptt.activity.ServiceAgreement.class);
                intent2.setFlags(0x10000000);
                intent2.addFlags(0x20000000);
                activity.startActivity(intent2);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            } else {
                Bundle bundle = new Bundle();
                // The agreement flag travels inside the "data" bundle, not as a top-level extra.
                bundle.putBoolean("isServiceAgreement", true);
                Intent intent3 = new Intent(activity, com.zalmemex.airptt.activity.WalkieTalkie.class);
                intent3.setFlags(0x10000000);
                intent3.addFlags(0x20000000);
                intent3.putExtra("data", bundle);
                activity.startActivity(intent3);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        } else
        if(2 == PlayerService.nAppMode) {
            PTTContext pttcontext = PTTContextManager.getInstance().getCurrentPTTContext();
            // The login screen opens only when auto-login is unchecked and no current context
            // exists. Otherwise the stored fields are forwarded.
            if(!activity.autoLoginChecked && pttcontext == null) {
                Intent intent5 = new Intent(activity, com.zalmemex.airptt.activity.login.class);
                intent5.setFlags(0x10000000);
                intent5.addFlags(0x20000000);
                activity.startActivity(intent5);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            } else {
                // userId must be non-null here. Removing CR, LF and outer spaces keeps them out of
                // the derived domain.
                activity.userId = activity.userId.replace("\r", "").replace("\n", "").trim();
                activity.pendingLabel = PTTHttpClient.getIdDomain(activity.userId);
                Bundle bundle1 = new Bundle();
                Intent intent4 = new Intent(activity, com.zalmemex.airptt.activity.WalkieTalkie.class);
                intent4.setFlags(0x10000000);
                intent4.addFlags(0x20000000);
                bundle1.putString("POPUP_USERID", activity.userId);
                bundle1.putString("POPUP_USERPASSWD", activity.password);
                bundle1.putString("POPUP_USERIP", activity.userIp);
                bundle1.putString("POPUP_USERDOMAIN", activity.pendingLabel);
                bundle1.putString("AirPTTGWPort", activity.portText);
                // Save-ID is always sent as true, while auto-login follows autoLoginChecked.
                bundle1.putBoolean("POPUP_SAVEID", true);
                bundle1.putBoolean("POPUP_AUTOLOGIN", activity.autoLoginChecked);
                bundle1.putBoolean("REQUEST_LOGIN_BUTTON", false);
                intent4.putExtra("data", bundle1);
                activity.startActivity(intent4);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        }
    }
}
