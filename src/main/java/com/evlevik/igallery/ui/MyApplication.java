/*
 * Builds the app-wide state at process start: registers itself for activity lifecycle callbacks,
 * then initializes the ImageLoader, FileModel and ImageWrapper singletons with the application
 * context. Live activities are added to mActivities when created and removed when destroyed. exit
 * relies on that list to finish every activity before it releases the image loader and kills its
 * own process. The remaining lifecycle callbacks are left empty.
 */
package com.evlevik.igallery.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.evlevik.igallery.model.file.FileModel;
import com.evlevik.igallery.model.image.ImageLoader;
import com.evlevik.igallery.model.media.ImageWrapper;

import java.util.ArrayList;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private final ArrayList<Activity> mActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering in onCreate happens before any activity is created, so mActivities sees
        // every activity from the first one on.
        registerActivityLifecycleCallbacks(this);
        ImageLoader.getInstance().init(this);
        FileModel.getInstance().init(this);
        ImageWrapper.getInstance().init(this);
    }

    /**
     * Finishes every open activity, releases the image caches and ends the process.
     */
    public void exit() {
        // The loop walks a copy, so a removal by onActivityDestroyed while it runs cannot break
        // the iteration over mActivities.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        ImageLoader.getInstance().onDestory();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
