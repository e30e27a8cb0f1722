/*
 * Short-lived activity that brings the app's existing task to the front when it can, and otherwise
 * starts WalkieTalkie, then always finishes itself. Task lookup uses getAppTasks on API 21 and
 * later and getRunningTasks on older versions. Whether a task was moved, together with whether
 * WalkieTalkie.instance is set, decides whether to launch.
 */
package com.zalmemex.airptt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalmemex.tblock.android.util.Logger;

import java.util.List;

public class NotificationEventActivity extends RootActivity {

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Logger.isInfoEnabled()) {
            Logger.info(getClass().getSimpleName(), "onCreate");
        }
        boolean moveTask = false;
        
        try {
            ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
            // SDK_INT above 20 means API 21 or newer, where getAppTasks lists only the calling
            // app's own tasks.
            if(Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
                for(ActivityManager.AppTask appTask : appTaskList) {
                    String packageName = appTask.getTaskInfo().baseIntent.getComponent().getPackageName();
                    Logger.debug(getClass().getSimpleName(), "onCreate packageName="+packageName);
                    // The first task whose base intent belongs to this package is moved to the
                    // front, and the loop stops.
                    if(packageName.equals(getPackageName())) {
                        activityManager.moveTaskToFront(appTask.getTaskInfo().id, 0);
                        moveTask = true;
                        break;
                    }
                }
            }
            else {
                // Older versions scan only the three most recent tasks, matching on each task's
                // top activity rather than on its base intent.
                List<ActivityManager.RunningTaskInfo> runningTaskList = activityManager.getRunningTasks(3);
                if(runningTaskList != null && !runningTaskList.isEmpty()) {
                    for(ActivityManager.RunningTaskInfo runningTask : runningTaskList) {
                        Logger.debug(getClass().getSimpleName(), "onCreate packageName="+runningTask.topActivity.getPackageName());
                        if(runningTask.topActivity.getPackageName().equals(getPackageName())) {
                            activityManager.moveTaskToFront( runningTask.id, 0 );
                            moveTask = true;
                            break;
                        }
                    }
                }
            }
        } 
        catch(Exception e) {
            // A failure here only skips the task move; moveTask stays false, so the launch below
            // still happens.
            Logger.error(getClass().getSimpleName(), "onCreate Exception",e);
        }
        
        try {
            Logger.debug(getClass().getSimpleName(), "onCreate moveTask="+moveTask+", WalkieTalkie.instance="+WalkieTalkie.instance);
            // Launches when nothing was moved or when no WalkieTalkie instance exists; for
            // example, a task moved to the front with instance null still launches.
            if(!moveTask || (!(WalkieTalkie.instance != null))) {
                Intent intent = new Intent(this,WalkieTalkie.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TOP with SINGLE_TOP reuses an existing WalkieTalkie by dropping the
                // activities above it instead of creating a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        catch(Exception e) {
            Logger.error(getClass().getSimpleName(), "onCreate Exception",e);
        }
        // Reached on every path, so this activity never stays on screen.
        finish();
    }

    @SuppressLint("NewApi") @Override
    protected void onDestroy() {
        if(Logger.isInfoEnabled()) {
            Logger.info(getClass().getSimpleName(), "onDestroy");
        }
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        if(Logger.isInfoEnabled()) {
            Logger.info(getClass().getSimpleName(), "onResume");
        }
        super.onResume();
    }
    
    
}
