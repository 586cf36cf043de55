/*
 * Wraps the activity's AssetManager to build URLs for bundled resources and to answer
 * info-dictionary lookups. mainBundle creates a new MainBundle on each call, and MainBundle
 * overrides the lookup to supply the app version.
 */
package com.obbebex.foundation;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;

public class NSBundle extends NSObject {
    AssetManager assetManager;

    protected NSBundle(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public static NSBundle mainBundle() {
        return new NSBundle.MainBundle(AndroidContext.activity().getAssets());
    }

    /**
     * Joins name and extension with a dot, so map and json give map.json; a null extension uses
     * the name alone.
     */
    public URL URLForResource_withExtension(String name, String extension) {
        if (extension!= null) {
            return URL.fileInBundle(this, name + "." + extension);
        } else {
            return URL.fileInBundle(this, name);
        }
    }

    /**
     * Answers null for every key.
     */
    public Object objectForInfoDictionaryKey(String key) {
        return null;
    }

    static class MainBundle extends NSBundle {
        public MainBundle(AssetManager assetManager) {
            super(assetManager);
        }

        public Object objectForInfoDictionaryKey(String key) {
            // Only the short version key is answered, with the package's versionName; every other
            // key is passed to the base lookup.
            if ("CFBundleShortVersionString".equals(key)) {
                PackageManager packageManager = AndroidContext.activity().getPackageManager();
                try {
                    return packageManager.getPackageInfo(AndroidContext.activity().getPackageName(), 0/* basic info */).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // fall back to the default lookup
                }
            }

            return super.objectForInfoDictionaryKey(key);
        }
    }
}
