/*
 * Inflates every layout file found in src/main/res/layout into a throwaway FrameLayout parent,
 * without attaching it. Each file's resource id is looked up by reflection on R.layout. Runtime
 * failures are collected rather than stopping at the first, so one run reports every broken
 * layout.
 */
package com.netease.hearthstoneapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout the code uses inflates with the views and custom view classes it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<String>();
		// The path is relative to the working directory. If it is not a directory, list() returns
		// null and the for loop throws.
		String[] layouts = new File("src/main/res/layout").list();
		for (String file : layouts) {
			// The file name up to its first dot is used as the field name, so main.xml gives main.
			// A missing field throws NoSuchFieldException, which is not caught here and fails the
			// whole test.
			String name = file.substring(0, file.indexOf('.'));
			try {
				assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false));
			} catch (RuntimeException e) {
				failed.add(name + ": " + e);
			}
		}
		// Requiring more than 200 layouts keeps a wrong or nearly empty folder from passing with
		// an empty failure list.
		assertTrue(layouts.length > 200);
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
