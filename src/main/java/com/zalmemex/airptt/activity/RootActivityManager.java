/*
 * Keeps a synchronized static list of live activities so they can be finished or recreated
 * together. Activities add and remove themselves through putActivity and removeActivity, and
 * activityAllFinish can spare the WalkieTalkie activity.
 */
package com.zalmemex.airptt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.zalmemex.tblock.android.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootActivityManager {
	
	@SuppressWarnings("rawtypes")
	private static List activities = Collections.synchronizedList(new ArrayList());;
	

	public static void activityAllFinish(boolean isWalkieTalkieActivityFinish){
        Logger.debug(RootActivityManager.class.getSimpleName(), "activityAllFinish isWalkieTalkieActivityFinish="+isWalkieTalkieActivityFinish+", size="+activities.size());
	    
        // Iterating a synchronized list requires holding its lock, and walking backwards keeps
        // removal by index from skipping entries.
        synchronized(activities) {
            for(int loop=activities.size()-1;loop>=0;loop--){
                Activity activity = (Activity)activities.get(loop);
                Logger.debug(RootActivityManager.class.getSimpleName(), "activityAllFinish ("+loop+"), activity="+activity);
                
                // A WalkieTalkie is finished and dropped only when the flag is true; every other
                // activity always is.
                if(activity instanceof WalkieTalkie){
                    if(isWalkieTalkieActivityFinish){
                        Logger.debug(RootActivityManager.class.getSimpleName(), "activityAllFinish activity="+activity);                
                        activity.finish();
                        activities.remove(loop);
                    }
                }else{
                    Logger.debug(RootActivityManager.class.getSimpleName(), "activityAllFinish activity="+activity);                
                    activity.finish();
                    // Removed at once, so a RootActivity's later onDestroy call to removeActivity
                    // finds nothing and logs false.
                    activities.remove(loop);
                }
            }
        }
	}
	
	@SuppressLint("NewApi")
	public static void allActivityRecreate(){
		if(activities.size() >0){
			for(int loop=activities.size()-1;loop>=0;loop--){
				Activity activity = (Activity)activities.get(loop);
				// recreate rebuilds each activity, which for RootActivity subclasses reapplies
				// LocaleHelper's context.
				activity.recreate();
			}
		}
	}
	
	public static void putActivity(Activity activity)
	{	
		Logger.debug(RootActivityManager.class.getSimpleName(), "putActivity activity="+activity);
		
	    // add accepts duplicates, so registering the same activity twice keeps two entries.
	    boolean result = activities.add(activity);
	    
	    Logger.debug(RootActivityManager.class.getSimpleName(), "putActivity activity="+activity+", result="+result);
	}
	
	public static void removeActivity(Activity activity)
	{
	  Logger.debug(RootActivityManager.class.getSimpleName(), "removeActivity activity="+activity);
		
      // Removes only the first matching entry; result is false when the activity was not listed.
      boolean result = activities.remove(activity);
      
      Logger.debug(RootActivityManager.class.getSimpleName(), "removeActivity activity="+activity+", result="+result);
	}
}
