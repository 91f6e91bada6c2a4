/*
 * Activity opened by tapping a news or direct notification: it turns the intent action into a
 * preference flag and finishes at once. Unknown or missing actions write no flag. If it is the
 * only activity in its task, MainActivity is started first in a new task so the user lands on the
 * main screen.
 */
package com.zenvalio.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.zenvalio.app.BaseActivity;
import com.zenvalio.app.MainActivity;

public class NotificationActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        Intent starterIntent = getIntent();
        if (starterIntent != null && starterIntent.getAction() != null)
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Each flag is only ever set to true here, so it stays true until other code clears
            // it.
            if (starterIntent.getAction().equals("com.zenvalio.notification.ACTION_OPEN_NEWS"))
                sharedPreferences.edit().putBoolean("com.zenvalio.notification.SHARED_PREF_OPEN_NEWS", true).apply();
            else if (starterIntent.getAction().equals("com.zenvalio.notification.ACTION_OPEN_DIRECT"))
                sharedPreferences.edit().putBoolean("com.zenvalio.notification.SHARED_PREF_OPEN_DIRECT", true).apply();
        }
        if( isTaskRoot() ) {
            // no other activity of the app is running, so start the main screen
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity( mainActivityIntent );
        }
        // Always finishes, so this activity never stays on screen or in the back stack.
        finish();
    }
}
