/*
 * Hosts the game view. onCreate links myCanvas to this activity, the banner view and the package's
 * version name, and restores it from a saved bundle. onResume and onPause add and remove the view
 * as orientation listener around its own resume and pause, and onSaveInstanceState passes the
 * bundle on to the view.
 */
package com.dornevan.engine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Launcher: shows the game view and joins it to Android (ad banner, version, orientation sensor,
 * lifecycle).
 */
public class MainActivity extends Activity {
	private myCanvas graphics;
	private SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		graphics = findViewById(R.id.graphics);
		graphics.setParentActivity(this);
		graphics.advert = findViewById(R.id.banner_adview);
		try {
			graphics.myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that can't be found leaves the version empty rather than null.
			graphics.myVersion = "";
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only a re-created activity gets a bundle, so a first launch skips restoring.
		if (savedInstanceState != null) {
			graphics.restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(graphics, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		graphics.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(graphics);
		graphics.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		graphics.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		graphics.saveState(outState);
	}
}
