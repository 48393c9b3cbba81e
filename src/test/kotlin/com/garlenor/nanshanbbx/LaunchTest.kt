/*
 * Checks under Robolectric that SimpleLaunchActivity, once set up, starts MainActivity and
 * finishes itself, with MyApplication as the running application.
 */
package com.garlenor.nanshanbbx

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun simpleLaunchGoesStraightToMain() {
        // The manifest names MyApplication, so Robolectric has already run its onCreate.
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val activity = Robolectric.buildActivity(SimpleLaunchActivity::class.java).setup().get()
        // If nothing was started, nextStartedActivity is null and reading component throws instead
        // of failing the assertion.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
