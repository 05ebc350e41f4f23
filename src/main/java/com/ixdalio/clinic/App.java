package com.ixdalio.clinic;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the instance for code without a Context at hand and sets up, once, the
 * image loader that the photo picker's adapter displays with.
 */
public class App extends Application {

    private static App instance;

    /**
     * Null until the application's onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the loader is initialised, so it is available once any other component
        // starts.
        instance = this;
        // Runs once per process before any activity, so the picker's adapter can display images
        // without initialising the loader itself.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
