package com.garlenor.nanshanbbx

import android.content.Context
import android.app.job.JobScheduler
import android.os.Looper
import android.provider.Settings
import com.garlenor.nanshanbbx.Taku.SplashAdShowActivity
import com.garlenor.nanshanbbx.api.manager.TokenManager
import com.garlenor.nanshanbbx.api.model.AdInfo
import com.garlenor.nanshanbbx.api.model.SystemInfoData
import com.garlenor.nanshanbbx.api.model.SystemInfoResponse
import com.garlenor.nanshanbbx.api.service.SystemInfoService
import com.garlenor.nanshanbbx.service.KeepAliveJobService
import com.garlenor.nanshanbbx.utils.AdBehaviorTracker
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Jobs 1 and 2 (start-up login, launch routing) against a local backend in the test. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * One received request: its path, its Authorization header (null if absent) and its body as
     * text.
     */
    private data class Req(val path: String, val auth: String?, val body: String)

    private lateinit var server: HttpServer
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Server threads append to this while the test thread reads and clears it.
     */
    private val requests = CopyOnWriteArrayList<Req>()

    @Volatile private var systemInfo = sysInfoJson(id = 7, isAdBool = true)
    @Volatile private var adConfig = adConfigJson(statusType = 3)
    @Volatile private var loginFails = false
    /** While set, the ad config reply waits for it: a reply that comes late. */
    @Volatile private var adConfigHeld: CountDownLatch? = null

    /**
     * code 0 marks success. The error test sends 1001 for a failure.
     */
    private fun sysInfoJson(id: Int, isAdBool: Boolean) =
        """{"code":0,"msg":"ok","data":{"ad":{"id":$id,"isAdBool":$isAdBool}}}"""

    /**
     * buttonSettings holds a null entry, so every start-up case also parses one.
     */
    private fun adConfigJson(statusType: Int) =
        """{"code":0,"msg":"ok","data":{"statusType":$statusType,"numberOfAds":2,"buttonSettings":[{"enabled":1},null]}}"""

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back below for baseUrl.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val req = Req(ex.requestURI.path, ex.requestHeaders.getFirst("Authorization"), ex.requestBody.readBytes().decodeToString())
            requests += req
            val (status, json) = when (req.path) {
                "/api/system/info" -> 200 to systemInfo
                "/api/user/login" -> if (loginFails) 500 to """{"code":500,"msg":"服务器错误"}""" else {
                    // The uid echoes the deviceId it was given, for example dev-123 gives
                    // uid-dev-123. The tests can then tell which id was sent.
                    val deviceId = JsonParser.parseString(req.body).asJsonObject["deviceId"].asString
                    200 to """{"code":0,"msg":"ok","data":{"uid":"uid-$deviceId","token":"tk-test"}}"""
                }
                "/api/ad/config" -> {
                    // Waits only while a latch is set, and never longer than 10 s. A latch left
                    // closed cannot hold a server thread for good.
                    adConfigHeld?.await(10, TimeUnit.SECONDS)
                    // Only the token tk-test is accepted. Any other token, such as tk-stale, gets
                    // 401.
                    if (req.auth == "Bearer tk-test") 200 to adConfig else 401 to """{"code":401,"msg":"未登录"}"""
                }
                else -> 200 to """{"code":0,"msg":"ok","data":null}"""
            }
            val bytes = json.toByteArray()
            // The length is sent before the body, so it must be the byte count, not the character
            // count, of the JSON.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.executor = Executors.newCachedThreadPool()  // a held reply blocks no other request
        server.start()
        // Request paths are appended to this, so it keeps the trailing slash.
        AppConfigManager.baseUrl = "http://127.0.0.1:${server.address.port}/"
        // The login flow MyApplication.onCreate started must end first: with hasLoggedIn set it skips the login.
        setLoggedIn(true)
        pumpUntil { ShadowLog.getLogsForTag("MyApplication").any { "跳过登录" in it.msg } }
        setLoggedIn(false)
        // Drops the requests of the start-up flow, so each test sees only its own requests.
        requests.clear()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * hasLoggedIn is a static field, so it is read and written with a null receiver.
     */
    private fun setLoggedIn(value: Boolean) = loginField().setBoolean(null, value)

    private fun loggedIn() = loginField().getBoolean(null)

    private fun loginField() = MyApplication::class.java.getDeclaredField("hasLoggedIn").apply { isAccessible = true }

    private fun callApp(name: String, vararg args: Any?) {
        // The method is picked by name alone. With overloads, the first one found must match the
        // arguments.
        MyApplication::class.java.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(app, *args)
    }

    /** Runs the main looper (and its clock, in small steps) until [done] holds; network replies come on other threads. */
    private fun pumpUntil(stepMs: Long = 0, timeoutMs: Long = 5000, done: () -> Boolean) {
        // The timeout uses the wall clock, because the looper's clock moves only when it is idled.
        val end = System.currentTimeMillis() + timeoutMs
        val looper = shadowOf(Looper.getMainLooper())
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // A step above 0 also moves the looper clock on, which fires delayed work such as the
            // start-up timeouts.
            if (stepMs > 0) looper.idleFor(Duration.ofMillis(stepMs)) else looper.idle()
            // Gives the server and the network threads time to deliver their replies to the
            // looper.
            Thread.sleep(2)
        }
    }

    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    /**
     * single() fails the test unless exactly one login request was made.
     */
    private fun loginBody() = JsonParser.parseString(requests.single { it.path == "/api/user/login" }.body).asJsonObject

    @Test
    fun deviceIdAndSystemInfoLeadToLoginThenOpenAppReports() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev-123")
        // Before any login no token is kept: the open-app call sends nothing.
        callApp("callOpenAppAsync")
        // Without a token the call ends in the UserService log line instead of a request.
        pumpUntil { logged("UserService", "未登录") }

        callApp("initializeDeviceInfoAndSystemInfo")
        // Device info and system info lead to login. hasLoggedIn turning true marks its end.
        pumpUntil { loggedIn() }

        val body = loginBody()
        assertEquals("dev-123", body["deviceId"].asString)
        assertEquals(7, body["adId"].asInt)
        val prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        assertEquals("uid-dev-123", prefs.getString("user_uid", null))
        val broadcast = shadowOf(app).broadcastIntents.last { it.action == "com.garlenor.nanshanbbx.USER_INFO_UPDATED" }
        assertEquals("uid-dev-123", broadcast.getStringExtra("user_uid"))
        assertEquals("tk-test", TokenManager.getInstance(app).getToken())

        // A second login is refused by hasLoggedIn.
        callApp("performLogin", "dev-123", 7)
        assertEquals(1, requests.count { it.path == "/api/user/login" })

        // Once logged in, each resume's open-app call reaches the backend with the token.
        callApp("callOpenAppAsync")
        pumpUntil { requests.any { it.path == "/api/app/open" } }
        assertEquals("Bearer tk-test", requests.first { it.path == "/api/app/open" }.auth)
    }

    @Test
    fun emptyDeviceIdTakesFallbackWithAdIdZero() {
        // The system info carries ad id 7, yet the fallback path logs in with ad id 0.
        val sysInfo = SystemInfoResponse(data = SystemInfoData(AdInfo(id = 7)))
        callApp("performLoginWithBothIds", "", sysInfo)
        pumpUntil { loggedIn() }

        // The fallback asks for the device id again: no ANDROID_ID here, so the UUID kept in prefs.
        val kept = app.getSharedPreferences("device_prefs", Context.MODE_PRIVATE).getString("device_uuid", null)
        // 32 lowercase hexadecimal digits, the form the fallback keeps under device_uuid.
        assertTrue(kept!!.matches(Regex("[0-9a-f]{32}")))
        val body = loginBody()
        assertEquals(kept, body["deviceId"].asString)
        assertEquals(0, body["adId"].asInt)
        assertEquals("uid-$kept", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_uid", null))
    }

    /** Runs StartupProgressActivity to its first started screen. */
    private fun launch(): android.content.Intent {
        val activity = Robolectric.buildActivity(StartupProgressActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        // Steps of 10 ms let the start-up screen's delayed steps run. peek leaves the intent for
        // nextStartedActivity below.
        pumpUntil(stepMs = 10) { shadow.peekNextStartedActivity() != null }
        return shadow.nextStartedActivity
    }

    private fun builtInMode() =
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("IS_BUILT_IN_MODE", false)

    @Test
    fun startupRoutesByStatusTypeAndIsAdBool() {
        val splash = SplashAdShowActivity::class.java.name
        val main = MainActivity::class.java.name
        // statusType, isAdBool -> next screen, after_splash_mode, IS_BUILT_IN_MODE
        val cases = listOf(
            Triple(1, true, Triple(splash, -1, false)), Triple(1, false, Triple(main, -1, false)),
            Triple(2, true, Triple(splash, -1, true)), Triple(2, false, Triple(main, -1, true)),
            Triple(3, true, Triple(splash, 3, false)), Triple(3, false, Triple(AdsActivity3::class.java.name, -1, false)),
            Triple(5, true, Triple(splash, -1, false)), Triple(5, false, Triple(main, -1, false)),
        )
        // Logged in and holding a token, so each launch fetches the ad config.
        setLoggedIn(true)
        TokenManager.getInstance(app).saveToken("tk-test")
        for ((statusType, isAdBool, expected) in cases) {
            val case = "statusType=$statusType isAdBool=$isAdBool"
            systemInfo = sysInfoJson(7, isAdBool)
            adConfig = adConfigJson(statusType)
            // The flag is written on every branch: start from the opposite value.
            app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("IS_BUILT_IN_MODE", !expected.third).commit()
            // Cleared per case, so single() below sees only this launch's config request.
            requests.clear()

            val next = launch()
            assertEquals(case, expected.first, next.component?.className)
            // -1 is the default, so an expected -1 means the extra is absent.
            assertEquals(case, expected.second, next.getIntExtra("after_splash_mode", -1))
            if (expected.first == splash) assertTrue(case, next.getBooleanExtra("from_startup", false))
            assertEquals(case, expected.third, builtInMode())
            // Exactly one config request per launch, sent with the saved token.
            assertEquals(case, "Bearer tk-test", requests.single { it.path == "/api/ad/config" }.auth)
            assertEquals(case, statusType, AdConfig.getServerStatusType())
            assertEquals(case, isAdBool, MyApplication.getSystemInfoResponse()?.data?.ad?.isAdBool)
        }
    }

    @Test
    fun aLateAdConfigReplyStartsNoSecondScreen() {
        TokenManager.getInstance(app).saveToken("tk-test")
        systemInfo = sysInfoJson(7, isAdBool = false)
        adConfig = adConfigJson(statusType = 1)
        val looper = shadowOf(Looper.getMainLooper())
        // the late callback: the reply, or the client's own timeout if the machine is slow
        fun lateCallbacks() = ShadowLog.getLogsForTag("StartUpProgress").count { "收到广告配置响应" in it.msg || "获取广告配置失败" in it.msg }

        // The config step's 5 s timeout has moved the flow on; the reply comes before routing.
        adConfigHeld = CountDownLatch(1)
        setLoggedIn(true)
        val first = Robolectric.buildActivity(StartupProgressActivity::class.java).setup()
        // The 5 s config timeout is logged under StartupProgress. The reply callbacks log under
        // StartUpProgress, a different tag spelling.
        pumpUntil(stepMs = 10) { logged("StartupProgress", "广告配置获取超时") }
        adConfigHeld!!.countDown()
        pumpUntil { lateCallbacks() == 1 }
        // One more second, so a second start from the late reply would have time to show up.
        looper.idleFor(Duration.ofSeconds(1))
        assertNotNull(shadowOf(first.get()).nextStartedActivity)
        // nextStartedActivity consumes the intent. A second null therefore means only one screen
        // was started.
        assertNull("routed once", shadowOf(first.get()).nextStartedActivity)
        first.pause().stop().destroy()

        // A late login: the global 8 s timeout opens the main screen while the config step still waits.
        adConfigHeld = CountDownLatch(1)
        setLoggedIn(false)
        val second = Robolectric.buildActivity(StartupProgressActivity::class.java).setup()
        // Login is still unset, so the flow waits and uses 3.5 s of the looper clock.
        looper.idleFor(Duration.ofMillis(3500))
        setLoggedIn(true)
        // The second config request, after the first screen's request. Its reply is held.
        pumpUntil(stepMs = 10) { requests.count { it.path == "/api/ad/config" } == 2 }
        // That timeout reads the wall clock: move the start back instead of waiting 8 s.
        StartupProgressActivity::class.java.getDeclaredField("startTime").apply { isAccessible = true }
            .setLong(second.get(), System.currentTimeMillis() - 9_000)
        pumpUntil(stepMs = 10) { shadowOf(second.get()).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(second.get()).nextStartedActivity.component?.className)
        second.pause().stop().destroy()  // as the system does with a finished screen
        adConfigHeld!!.countDown()
        // The count includes the first screen's callback, so 2 means the held reply for the
        // destroyed screen has arrived.
        pumpUntil { lateCallbacks() == 2 }
        looper.idleFor(Duration.ofSeconds(1))
        assertNull("nothing starts from the destroyed screen", shadowOf(second.get()).nextStartedActivity)
    }

    @Test
    fun withoutTokenAdConfigIsSkipped() {
        setLoggedIn(true)
        systemInfo = sysInfoJson(7, isAdBool = false)
        adConfig = adConfigJson(statusType = 3)

        val next = launch()
        assertTrue(requests.any { it.path == "/api/system/info" })
        assertFalse(requests.any { it.path == "/api/ad/config" })
        // Local config (none stored) stays in force: not the ads gate of the server's statusType 3.
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // No server config was taken, because no config request was sent.
        assertFalse(AdConfig.hasServerConfig())
    }

    @Test
    fun errorRepliesReachOnError() {
        // The system info service: a reply with a non-zero code.
        systemInfo = """{"code":1001,"msg":"维护中"}"""
        var reply: String? = null
        SystemInfoService(app).getSystemInfo(object : SystemInfoService.SystemInfoCallback {
            // A success would throw on the server reply's callback and fail the test.
            override fun onSuccess(data: SystemInfoResponse) = throw AssertionError("unexpected success")
            override fun onError(error: String) { reply = error }
        })
        pumpUntil { reply != null }
        assertTrue(reply!!.contains("维护中"))

        // Login: an HTTP error keeps hasLoggedIn false and stores no uid.
        loginFails = true
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev-err")
        callApp("initializeDeviceInfoAndSystemInfo")
        pumpUntil { logged("MyApplication", "登录接口调用失败") }
        assertFalse(loggedIn())
        assertNull(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_uid", null))

        // Ad config with a token the backend rejects (401): start-up still routes, on the local config.
        setLoggedIn(true)
        TokenManager.getInstance(app).saveToken("tk-stale")
        systemInfo = sysInfoJson(7, isAdBool = false)
        val next = launch()
        assertEquals("Bearer tk-stale", requests.single { it.path == "/api/ad/config" }.auth)
        assertTrue(logged("StartUpProgress", "获取广告配置失败"))
        assertEquals(MainActivity::class.java.name, next.component?.className)
    }

    @Test
    fun behaviourReportsStayQueuedUntilTheKeepAliveJobFlushesThem() {
        // MyApplication.onCreate scheduled the periodic job.
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.single().isPeriodic)

        val backend = AppConfigManager.baseUrl
        AppConfigManager.baseUrl = "http://127.0.0.1:1/" // unreachable: sends fail and the reports go back in the queue
        // Setting up the ads gate queues a user behaviour report.
        Robolectric.buildActivity(AdsActivity3::class.java).setup() // reports entering the ads gate
        AdBehaviorTracker.getInstance().track(mapOf("adType" to 1, "behaviorType" to 2))
        // Both trackers log a requeue after their sends fail against the closed port.
        pumpUntil { logged("UserBehaviorTracker", "重新排队") && logged("AdBehaviorTracker", "重新排队") }

        AppConfigManager.baseUrl = backend
        // Called with null job parameters. Starting the job flushes both queues against the
        // working backend.
        Robolectric.buildService(KeepAliveJobService::class.java).get().onStartJob(null)
        pumpUntil { requests.any { it.path == "/api/behavior/user" } && requests.any { it.path == "/api/behavior/ad" } }
        assertTrue(requests.first { it.path == "/api/behavior/user" }.body.contains("外置广告页面"))
        assertTrue(requests.first { it.path == "/api/behavior/ad" }.body.contains("\"behaviorType\":2"))
    }
}
