/*
 * Starts the app through the harness, then checks that the main service instance exists and that
 * the harness's windows include a CBaseView.
 */
package com.garnetia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.garnetia.service.CMainService;
import com.garnetia.view.CBaseView;

@RunWith(TestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsServiceWithDesktopWindow() throws Exception {
		AppHarness.start();
		assertNotNull(CMainService.getInstance());
		boolean added = false;
		for (View v : AppHarness.windows())
			added |= v instanceof CBaseView;
		assertTrue(added);
	}
}
