package com.jalrorel.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalrorel.sdk.android.AppCtrl;

import host.MidpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The profile registry with the game's Profile class: profiles made, switched and deleted, then
 * read back by a fresh init as the next launch does, names and saved data (XUTF fields under the
 * game's key) included.
 */
@RunWith(MidpRunner.class)
public class ProfileManagerTest {

	@Test
	public void profilesAndTheirDataSurviveAReload() throws Exception {
		AppCtrl.context = Robolectric.buildActivity(Activity.class).create().get();
		HCLib.XOR_KEY.set(173);
		final Class<?> profileClass = Class.forName("Profile");
		ProfileManager.init(profileClass);
		assertEquals(0, ProfileManager.getProfileQty());

		assertEquals(0, ProfileManager.newProfile("Пилот 1"));
		ProfileManager.getActiveProfile().setPermanentProperty("k", "first", false);
		ProfileManager.getActiveProfile().save();
		assertEquals(1, ProfileManager.newProfile("B"));
		ProfileManager.getActiveProfile().setPermanentProperty("k", "second", false);
		ProfileManager.getActiveProfile().save();
		assertEquals(2, ProfileManager.newProfile("C"));
		ProfileManager.deleteActiveProfile();
		assertEquals(1, ProfileManager.activatePrev());
		ProfileManager.destroy();

		ProfileManager.init(profileClass);
		assertEquals(2, ProfileManager.getProfileQty());
		assertEquals("Пилот 1", ProfileManager.getNameByIndex(0));
		assertEquals("B", ProfileManager.getNameByIndex(1));
		assertEquals(0, ProfileManager.activateProfile(0));
		assertEquals("first", ProfileManager.getActiveProfile().getPermanentProperty("k"));
		assertEquals(1, ProfileManager.activateNext());
		assertEquals("second", ProfileManager.getActiveProfile().getPermanentProperty("k"));
	}
}
