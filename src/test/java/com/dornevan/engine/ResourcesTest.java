/*
 * Checks that the resource ids resolve. Each drawable except paused decodes to a bitmap and each
 * raw file is non-empty. The main and alderen layouts inflate to the view types that the code
 * casts them to.
 */
package com.dornevan.engine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyIdTheCodeUsesResolves() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Field f : R.drawable.class.getFields()) {
			// paused is left out; every other drawable must decode to a non-null bitmap.
			if (!f.getName().equals("paused")) {
				assertNotNull(f.getName(), BitmapFactory.decodeResource(res, f.getInt(null)));
			}
		}
		for (Field f : R.raw.class.getFields()) {
			assertTrue(f.getName(), res.openRawResourceFd(f.getInt(null)).getLength() > 0);
		}
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		View main = inflater.inflate(R.layout.main, null);
		assertTrue(main.findViewById(R.id.graphics) instanceof myCanvas);
		// The banner must inflate as the ad view class that MainActivity assigns to
		// myCanvas.advert.
		assertTrue(main.findViewById(R.id.banner_adview) instanceof MobclixMMABannerXLAdView);
		assertTrue(inflater.inflate(R.layout.alderen, null).findViewById(R.id.edName) instanceof EditText);
	}
}
