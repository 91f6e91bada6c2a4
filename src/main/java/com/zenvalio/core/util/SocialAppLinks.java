/*
 * Opens a profile in the Facebook or Instagram app when that package is installed, and otherwise
 * in the browser at the public web address. A package counts as installed when looking it up does
 * not throw NameNotFoundException. The profile string is appended to the URL as given, so it must
 * already be a valid path.
 */
package com.zenvalio.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public abstract class SocialAppLinks {

    public static boolean isFacebookInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // On Android 11 and later the lookup finds only packages visible to this app, so the
            // app's declared package queries decide the result.
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstagramInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static void openFacebookProfile(Context context, String profile) {
        if(isFacebookInstalled(context)) {
            Uri uri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/" + profile);
            // Callers should pass an Activity context: starting an activity from another context
            // needs FLAG_ACTIVITY_NEW_TASK, which these intents do not set.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            openFacebookInWeb(context, profile);
        }
    }

    private static void openFacebookInWeb(Context context, String profile) {
        String link = "https://www.facebook.com/" + profile;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(intent);
    }

    public static void openInstagramProfile(Context context, String profile) {
        if(isInstagramInstalled(context)) {
            Uri uri = Uri.parse("http://instagram.com/_u/" + profile);
            Intent i = new Intent(Intent.ACTION_VIEW,uri);
            // setPackage ties the intent to the Instagram app, so the app handles the _u path
            // instead of the browser.
            i.setPackage("com.instagram.android");
            context.startActivity(i);
        } else {
            openInstagramInWeb(context, profile);
        }
    }

    private static void openInstagramInWeb(Context context, String profile) {
        String link = "http://instagram.com/" + profile;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // If no app can handle the intent, startActivity throws ActivityNotFoundException, and it
        // is not caught here.
        context.startActivity(intent);
    }
}
