/*
 * Reports whether the calling app's package owns the top running task, using ActivityManager's
 * running-task list; any failure is logged and reported as false.
 */
package com.zalmemex.airptt.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.zalmemex.tblock.android.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityUtil {

	private static List taskList = Collections.synchronizedList(new ArrayList());
	
	public static boolean isCurrentAppForegroundPackage(Context context)
	{
		boolean foregroundPackage = false;
		try{
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			
			// Asking for at most one task returns only the most recent one, whose top activity is
			// compared below.
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1); 
			  
			if(taskList != null && taskList.size() > 0){
				ComponentName topActivity = taskList.get(0).topActivity;
				String packageName = topActivity.getPackageName();
				
				if(context.getPackageName().equals(packageName)){
					foregroundPackage = true;
				}
			}
		}catch(Exception e){
			// Any exception leaves the result at its initial false.
			Logger.error(ActivityUtil.class.getSimpleName(), "isTopForegroundPackage Exception", e);
		}finally{
			// Runs on both paths, so every call logs the value it returns.
			Logger.debug(ActivityUtil.class.getSimpleName(), "isTopForegroundPackage foregroundPackage="+foregroundPackage);
		}
		
		return foregroundPackage;
	}	

}
