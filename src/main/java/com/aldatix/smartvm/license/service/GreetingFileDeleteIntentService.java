/*
 * Deletes the greeting voice cache when the service handles an intent. It gets the cache directory
 * from GreetingUtil, removes each file directly inside it, and then removes the directory itself;
 * the intent's contents are not read.
 */
package com.aldatix.smartvm.license.service;

import android.content.Intent;
import android.util.Log;

import com.aldatix.smartvm.license.greeting.GreetingUtil;

import java.io.File;

import org.androidannotations.annotations.EService;

import roboguice.service.RoboIntentService;

/**
 * DESCRIPTION   グリーティング音声削除のIntentService
 */
@EService
public class GreetingFileDeleteIntentService extends RoboIntentService {
    private static final String TAG = GreetingFileDeleteIntentService.class.getName();

    public GreetingFileDeleteIntentService(String name) {
        super(name);
    }

    /**
     * Android creates services through a public no-argument constructor, so this one passes the
     * class's simple name as the worker thread name.
     */
    public GreetingFileDeleteIntentService() {
        super(GreetingFileDeleteIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Start onHandleIntent");

        File voiceCacheDir = GreetingUtil.getGreetingCacheDir(this.getApplicationContext(), false);
        if (voiceCacheDir.exists()) {
            File[] files = voiceCacheDir.listFiles();
            for (int i = 0 ; i < files.length ; i++) {
                files[i].delete();
            }
            // The directory is deleted last because File.delete does not remove a directory that
            // still holds files.
            voiceCacheDir.delete();
        }
    }

}
