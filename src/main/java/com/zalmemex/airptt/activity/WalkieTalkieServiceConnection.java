/*
 * Tracks WalkieTalkie's binding to a service. On connect it logs the component and binder and, if
 * the activity already holds a PTT context, redraws the whole UI from that context's server info,
 * getStmConfig result and channel info. On disconnect it only logs.
 */
package com.zalmemex.airptt.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.tblock.android.util.Logger;

class WalkieTalkieServiceConnection implements ServiceConnection {

    final WalkieTalkie walkieTalkie;

    WalkieTalkieServiceConnection(WalkieTalkie walkieTalkie) {
        this.walkieTalkie = walkieTalkie;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        if(Logger.isInfoEnabled()) {
        	Logger.info(wtConst.TAGS, "ServiceConnection onServiceConnected"
                    + " - className = " + componentname.toString() + " iservice = " + ibinder);
        }
        // Without a context there is nothing to draw from yet, so the refresh is skipped.
        if(walkieTalkie.pttContext != null) {
            walkieTalkie.setUIAllRefresh(walkieTalkie.pttContext.getServerInfo(), walkieTalkie.pttContext.getStmConfig(), walkieTalkie.pttContext.getChannelInfo());
        }
            
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
    	if(Logger.isInfoEnabled())
    		Logger.info(wtConst.TAGS, "ServiceConnection onServiceDisconnected"
                + " - className = " + componentname.toString());
    }
}
