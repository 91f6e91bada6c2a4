/*
 * Keeps removed nicknames as one semicolon-separated string in the default shared preferences.
 * addRemovedUser appends to it, getRemovedUsers splits it back into entries, and isUserRemoved
 * checks for a whole entry. Adding a name twice stores it twice.
 */
package com.zenvalio.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Arrays;

public abstract class RemovedUsersStore {
    public static void clearRemovedUsers(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("com.zenvalio.app.SHARED_PREF_REMOVED_USERS").apply();
    }

    public static String[] getRemovedUsers(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("com.zenvalio.app.SHARED_PREF_REMOVED_USERS", null);
        if(value == null || value.length() < 2) {
            return new String[]{};
        }
        // Example: the stored string "ann;bob" gives ["ann", "bob"].
        return value.split(";");
    }

    public static boolean isUserRemoved(Context context, String nickName) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("com.zenvalio.app.SHARED_PREF_REMOVED_USERS", "");
        // compare whole entries, so a name is not matched inside a longer one
        return Arrays.asList(value.split(";")).contains(nickName);
    }

    public static void addRemovedUser(Context context, String nickName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString("com.zenvalio.app.SHARED_PREF_REMOVED_USERS", "");
        // The separator is added only between entries, so the first name is stored without a
        // leading semicolon.
        if(!value.isEmpty()) {
            value += ";";
        }
        value += nickName;
        sharedPreferences.edit().putString("com.zenvalio.app.SHARED_PREF_REMOVED_USERS", value).apply();
    }
}
