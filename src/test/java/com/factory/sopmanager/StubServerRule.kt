package com.factory.sopmanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.factory.sopmanager.network.ApiService
import com.factory.sopmanager.network.RetrofitClient
import com.factory.sopmanager.util.PrefsManager
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stub.SopStubServer

/**
 * Starts the server stand-in for one test and saves the settings a user would have made: its URL,
 * an operator name and the schedule teams. Put it before any rule that starts an activity.
 */
class StubServerRule(
    private val teams: List<String> = emptyList(),
    private val schedule: List<SopStubServer.ScheduleRow> = SopStubServer.loadSchedule(),
) : ExternalResource() {
    lateinit var server: SopStubServer
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** The app's own client, as the screens get it. */
    val api: ApiService get() = RetrofitClient.getApi(PrefsManager.getServerUrl(), OPERATOR)

    override fun before() {
        server = SopStubServer(0, schedule).start()
        PrefsManager.setServerUrl(server.baseUrl)
        PrefsManager.setOperatorName(OPERATOR)
        PrefsManager.setScheduleTeams(teams)
    }

    /** Starts [activity] as the launcher would; it is destroyed when the test ends. */
    fun <A : Activity> launch(activity: Class<A>): ActivityScenario<A> =
        ActivityScenario.launch(activity).also { scenarios += it }

    override fun after() {
        scenarios.forEach { it.close() }
        server.stop()
    }

    companion object {
        const val OPERATOR = "测试员"
    }
}

/** Runs the main looper until [condition] holds, so that network results reach the view models. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Whether some node shows exactly [text]. */
fun ComposeTestRule.exists(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

/** Sends [value] as the hardware scanner's broadcast does. */
fun ComposeTestRule.scan(value: String) {
    ApplicationProvider.getApplicationContext<Context>()
        .sendBroadcast(Intent("android.intent.action.SCANRESULT").putExtra("value", value))
    waitForIdle()
}
