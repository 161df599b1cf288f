/*
 * Detects signs of a rooted device and reports whether the app build is debuggable. Debuggability
 * is read from the application flags once in the constructor, and on debuggable builds the
 * constructor seeds default test settings into the default SharedPreferences. isRooted runs
 * several checks in order and returns true at the first that matches.
 */
package app.security;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;

import app.config.Environment;
import check.SecurityCheck;
import logging.Logger;

public class RootDetector implements SecurityCheck
{
    private static final String logTag = "a";

    private boolean debuggable;

    public RootDetector(Application context) {
        // Set once from FLAG_DEBUGGABLE in the application info; isNotDebuggable returns its
        // negation.
        debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            String version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "Failed to resolve package name", e);
        }
        // Seeding runs only on debuggable builds; existing values are kept, so user-chosen test
        // settings survive restarts.
        if (!isNotDebuggable()) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            boolean commit = false;
            SharedPreferences.Editor editor = settings.edit();
            if (!settings.contains("test_env")) {
                // Stores the enum name, which differs from its toString host authority, so reading
                // it back needs Environment.valueOf.
                editor.putString("test_env", Environment.PROD.name());
                commit = true;
            }
            if (!settings.contains("test_ignore_ssl")) {
                editor.putBoolean("test_ignore_ssl", false);
                commit = true;
            }
            if (!settings.contains("test_debug_http")) {
                editor.putBoolean("test_debug_http", false);
                commit = true;
            }
            // Writes synchronously, and only when at least one default was added, so a fully
            // populated store skips the disk write.
            if (commit) {
                editor.commit();
            }
        }
    }

    /**
     * Builds each candidate by plain concatenation, so "/system/xbin/" with "su" checks
     * "/system/xbin/su"; it reports existence only, not whether the file is executable.
     */
    private boolean isBinaryInPaths(String binaryName) {
        final String[] searchPaths = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/",
                "/data/local/"};
        for (String searchPath : searchPaths) {
            File fileBinary = new File(searchPath.concat(binaryName));
            if (fileBinary.exists())
                return true;
        }
        return false;
    }

    @Override
    public boolean isRooted() {
        Logger.debug(logTag, "Checking system root by test key build tags");
        String buildTags = android.os.Build.TAGS;
        // Build.TAGS may be null, hence the null guard before the substring check.
        if ((null != buildTags) && buildTags.contains("test-keys")) {
            Logger.debug(logTag, "The system may be rooted by test key build tags");
            return true;
        }
        Logger.debug(logTag, "Checking system root by presence of superuser");
        try {
            File superuser = new File("/system/app/Superuser.apk");
            if (superuser.exists()) {
                Logger.debug(logTag, "The system may be rooted by presence of superuser");
                return true;
            }
        } catch (Throwable ignore) {
        }
        Logger.debug(logTag, "Checking system root by accessing /data/data");
        try {
            File datadata = new File("/data/data");
            // listFiles returns null when the directory cannot be read, which throws
            // NullPointerException; the catch swallows it and the next check runs, so only a
            // readable, non-empty /data/data counts as rooted.
            if (datadata.listFiles().length > 0) {
                Logger.debug(logTag, "The system may be rooted by accessing /data/data");
                return true;
            }
        } catch (Throwable ignore) {
        }
        Logger.debug(logTag, "Checking system root by busybox");
        try {
            File busybox = new File("/system/xbin/busybox");
            // Uses canRead, not exists, so a busybox file the app cannot read is not counted.
            if (busybox.canRead()) {
                Logger.debug(logTag, "The system may be rooted by busybox");
                return true;
            }
        } catch (Throwable ignore) {
        }
        // The su search runs last, outside any try block.
        if (isBinaryInPaths("su")) {
            Logger.debug(logTag, "The system may be rooted by su binary");
            return true;
        }
        return false;
    }

    @Override
    public boolean isNotDebuggable() {
        return !debuggable;
    }
}
