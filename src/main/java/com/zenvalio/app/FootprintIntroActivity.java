/*
 * Shows an introduction before a footprint is created and decides where to go next from the
 * signed-in user's map list. With no maps it opens NoTripActivity first and, when that returns an
 * intent whose action is "newTrip", forwards that intent as this screen's own OK result. Otherwise
 * it finishes at once with an OK intent whose action is "newFootprint". Up and back finish without
 * setting a result.
 */
package com.zenvalio.app;

import session.SessionManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class FootprintIntroActivity extends BaseActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint_intro);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
	}

	private void continueWithFootprint() {
		// onActivityResult ignores request code 1; only the returned action decides what happens.
		if (SessionManager.getInstance().getUser().mapList.size() == 0) {
			startActivityForResult(new Intent(FootprintIntroActivity.this, NoTripActivity.class), 1);
		}
		else {
			final Intent intent = new Intent();
			intent.setAction("newFootprint");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		}
		else if (id == R.id.action_skip) {
			continueWithFootprint();
		}

		return super.onOptionsItemSelected(item);
	}

	public void newFootprintTrips(final View v) {
		continueWithFootprint();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, including a null intent, leaves this screen open.
		if (data != null && data.getAction() != null && data.getAction().equals("newTrip")) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
