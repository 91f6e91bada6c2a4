/*
 * Reads and writes two unread counters, news and chats, in the default shared preferences. Both
 * default to 0, and hasNews is true when either is above 0. The setters use apply, so the disk
 * write happens asynchronously while the getters see the new value at once.
 */
package com.zenvalio.core.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

public abstract class NewsCountStore {
    public static int getUnreadChats(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.zenvalio.service.NewsCheckService.SHARED_PREF_UNREAD_CHATS", 0);
    }

    public static int getNewsCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.zenvalio.service.NewsCheckService.SHARED_PREF_NEWS_COUNT", 0);
    }

    public static boolean hasNews(Context context) {
        return (NewsCountStore.getNewsCount(context) > 0 || NewsCountStore.getUnreadChats(context) > 0);
    }

    public static void setUnreadChats(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("com.zenvalio.service.NewsCheckService.SHARED_PREF_UNREAD_CHATS", count).apply();
    }

    public static void setNewsCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("com.zenvalio.service.NewsCheckService.SHARED_PREF_NEWS_COUNT", count).apply();
    }
}
