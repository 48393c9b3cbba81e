/*
 * Robolectric tests of the ad flow. They cover the splash screen showing a preloaded splash, the
 * 15 s debounce on splash preloading, the rewarded ads gate that leads to the main screen, and the
 * interstitials shown by the main screen. Each test sets the server ad config through
 * AdConfig.updateFromServer. It then drives activities with clicks and by moving the main looper's
 * clock, and checks the next started activity and the behaviour types logged under
 * AdBehaviorReporter for each trigger point. resetAdState runs before each test and drops the
 * TakuSDKMgr singleton and any preloaded splash, so no load queued by an earlier test is still
 * pending.
 */
package com.garlenor.nanshanbbx

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.anythink.splashad.api.ATSplashAd
import com.garlenor.nanshanbbx.Taku.SplashAdShowActivity
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import com.garlenor.nanshanbbx.Taku.TakuSplashManager
import com.garlenor.nanshanbbx.api.model.AdConfigData
import com.garlenor.nanshanbbx.api.model.ButtonSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetAdState() {
        // Singletons outlive a test, but the main looper's queue does not: start from a fresh SDK manager
        // and no preloaded splash, so nothing waits on a load that a previous test left queued.
        TakuSDKMgr::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TakuSplashManager.getInstance().clearSplashAd()
    }

    /**
     * With no argument this runs only what is already due on the main looper; with ms it also
     * moves the looper clock that far, which fires delayed posts such as the splash countdown and
     * the button cooldown.
     */
    private fun idle(ms: Long = 0) =
        if (ms == 0L) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Behaviour types (1 request, 2 show, 4 close, 5 click) of the ad reports sent with this trigger point. */
    private fun reports(trigger: String) = ShadowLog.getLogsForTag("AdBehaviorReporter")
        .filter { "triggerPoint=$trigger," in it.msg }
        .map { Regex("behaviorType=(\\d)").find(it.msg)!!.groupValues[1].toInt() }

    /**
     * Creates, starts and resumes the splash screen; from_startup picks where it leads:
     * AdsActivity3 when true, MainActivity when false, as the first test checks.
     */
    private fun splash(fromStartup: Boolean) = Robolectric.buildActivity(
        SplashAdShowActivity::class.java,
        Intent(app, SplashAdShowActivity::class.java).putExtra("from_startup", fromStartup)
    ).setup().get()

    @Test
    fun readyPreloadedSplashIsShownAndItsDismissLeadsOn() {
        // statusType 3 with one ad; this single config serves both rounds of the loop.
        AdConfig.updateFromServer(AdConfigData(statusType = 3, numberOfAds = 1))
        for ((fromStartup, next) in listOf(true to AdsActivity3::class.java, false to MainActivity::class.java)) {
            TakuSDKMgr.getInstance().preloadSplashAd(app)
            // The preload finishes only once the main looper runs, so the ad is ready before the
            // screen asks for it.
            idle()
            val preloaded = TakuSDKMgr.getInstance().preloadedSplashAd
            assertTrue(preloaded.isAdReady)

            val activity = splash(fromStartup)
            idle()
            val container = activity.findViewById<ViewGroup>(R.id.splash_ad_container)
            assertEquals(1, container.childCount)
            // Once shown, the same ad object reports not ready, which proves the screen used the
            // preloaded ad and did not load another.
            assertFalse("the preloaded ad itself is shown", preloaded.isAdReady)
            // Two taps on the ad view: the click report must still appear once per splash.
            container.getChildAt(0).performClick()
            container.getChildAt(0).performClick()
            assertNull("nothing leads on while the ad shows", shadowOf(activity).nextStartedActivity)

            // Running 100 ms past the ad's countdown dismisses it, and only then does the screen
            // start the next activity.
            idle(ATSplashAd.COUNTDOWN_MS + 100)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(next.name, started.component?.className)
            assertTrue(started.getBooleanExtra("from_splash", false))
            assertTrue(activity.isFinishing)
            // Cleared so the next round's preload starts a new load at once instead of being
            // debounced.
            TakuSDKMgr.getInstance().clearSplashAd()
        }
        // Per splash: request and show on display, one click however many taps, close on dismiss.
        assertEquals(listOf(1, 1, 2, 2, 4, 4, 5, 5), reports("splash_load").sorted())
    }

    @Test
    fun splashWithoutAnAdLeadsOnAtOnce() {
        // With splashAds 0 there is no ad to wait for, so the screen has already started
        // AdsActivity3 by the end of setup and added nothing to its container, without any idling.
        AdConfig.updateFromServer(AdConfigData(statusType = 3, splashAds = 0))
        val activity = splash(fromStartup = true)
        assertEquals(AdsActivity3::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.splash_ad_container).childCount)
    }

    @Test
    fun splashPreloadIsDebouncedFor15sUnlessCleared() {
        val manager = TakuSplashManager.getInstance()
        // The manager reads the wall clock: move its last load time back instead of waiting.
        val lastLoad = TakuSplashManager::class.java.getDeclaredField("lastSplashLoadTime").apply { isAccessible = true }
        manager.preloadSplashAd(app)
        val first = manager.preloadedSplashAd
        assertNotNull(first)
        // 14 s ago is inside the 15 s window, and the first ad has had no looper time to become
        // ready, so this preload is skipped.
        lastLoad.setLong(manager, System.currentTimeMillis() - 14_000)
        manager.preloadSplashAd(app)
        assertSame("same placement within 15 s, ad not ready yet: skipped", first, manager.preloadedSplashAd)
        // Exactly 15 s already counts as expired, so the boundary starts a new load.
        lastLoad.setLong(manager, System.currentTimeMillis() - 15_000)
        manager.preloadSplashAd(app)
        val second = manager.preloadedSplashAd
        assertNotSame("at 15 s a new load starts", first, second)

        manager.clearSplashAd()
        assertNull(manager.preloadedSplashAd)
        manager.preloadSplashAd(app)
        assertNotSame("after clearSplashAd the next preload loads at once", second, manager.preloadedSplashAd)
        assertNotNull(manager.preloadedSplashAd)
        // The new load completes only when the main looper runs.
        idle()
        assertTrue(manager.preloadedSplashAd.isAdReady)

        // Asked to show with none ready: the ad it loads becomes the preloaded one, and none is claimed ready.
        manager.clearSplashAd()
        // The activity is only constructed and never set up; showSplashAd returns false with
        // nothing ready, but the load it starts still becomes the preloaded ad.
        assertFalse(manager.showSplashAd(Robolectric.buildActivity(SplashAdShowActivity::class.java).get(), "splash_all"))
        idle()
        assertTrue(manager.preloadedSplashAd.isAdReady)
    }

    @Test
    fun adsGateReachesMainAfterNumberOfAdsRewardsAndIgnoresCooldownClicks() {
        // Two rewards are needed to reach main, an interstitial follows each reward, and the
        // button cools down for 3 s; two button settings are given.
        AdConfig.updateFromServer(
            AdConfigData(
                statusType = 3, numberOfAds = 2, combineInterstitial = 1, buttonCooldown = 3,
                buttonSettings = listOf(ButtonSetting(0), ButtonSetting(1))
            )
        )
        val activity = Robolectric.buildActivity(AdsActivity3::class.java).setup().get()
        idle()
        val button = activity.findViewById<View>(R.id.button)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        idle()
        assertNull("one reward of two: stays", shadowOf(activity).nextStartedActivity)
        // Disabled straight after the first reward, for the cooldown.
        assertFalse(button.isEnabled)
        button.performClick()
        idle()
        assertNull("a click during the cooldown is ignored", shadowOf(activity).nextStartedActivity)
        // Show (2) then close (4) for the one reward; the tap during the cooldown adds nothing.
        assertEquals(listOf(2, 4), reports("rewarded_out"))

        // 4 s is past the 3 s cooldown, so the button works again.
        idle(4_000)
        assertTrue(button.isEnabled)
        button.performClick()
        idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // This extra asks MainActivity to show an interstitial on arrival, as the next test
        // checks.
        assertTrue(next.getBooleanExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", false))
        assertTrue(activity.isFinishing)
        assertEquals("an interstitial after each reward", listOf(2, 4, 2, 4), reports("inter_out"))

        // With a count of 0 the gate leaves at once.
        AdConfig.updateFromServer(AdConfigData(statusType = 3, numberOfAds = 0))
        // With numberOfAds 0 the gate starts MainActivity during setup, before any idling.
        val empty = Robolectric.buildActivity(AdsActivity3::class.java).setup().get()
        val leave = shadowOf(empty).nextStartedActivity
        assertEquals(MainActivity::class.java.name, leave.component?.className)
        assertTrue(leave.getBooleanExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", false))
        assertTrue(empty.isFinishing)
    }

    @Test
    fun mainShowsTheGatesInterstitialAndTimedOnesOnlyOnTabs0To2() {
        val intent = Intent(app, MainActivity::class.java).putExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", true)
        // The store tab's loading animation never ends, so a plain idle() would never return: start the page
        // with frames held back, then let each frame move the clock on and wait only with idle(ms).
        ShadowChoreographer.setPaused(true)
        // Once frames resume, each one moves the clock on by 500 ms, so idle(ms) ends instead of
        // waiting for an animation that never stops.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(500))
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        ShadowChoreographer.setPaused(false)
        val activity = controller.get()
        // One second is enough for the interstitial requested by the intent extra to show and
        // close.
        idle(1_000)
        assertEquals(listOf(2, 4), reports("inter_out_back"))

        activity.findViewById<View>(R.id.tab_settings_container).performClick()
        // A full interval on the settings tab gives no timed interstitial.
        idle(InterstitialAdManager.INTERVAL_MS)
        assertEquals(emptyList<Int>(), reports("inter_main_timed"))

        activity.findViewById<View>(R.id.tab_video_container).performClick()
        // On the video tab one interval brings one show and close pair.
        idle(InterstitialAdManager.INTERVAL_MS)
        assertEquals(listOf(2, 4), reports("inter_main_timed"))

        // Paused, the screen adds no timed interstitial even after another full interval.
        controller.pause()
        idle(InterstitialAdManager.INTERVAL_MS)
        assertEquals("not while the page is in the background", listOf(2, 4), reports("inter_main_timed"))
    }
}
