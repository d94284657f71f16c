/*
 * Drives the real MainActivity under Robolectric against a local weather server started from
 * stubs/. The tests cover favorites, search, sharing, copying, help, refresh, recreation, return
 * after a pause, unknown stations and an unreachable service. Each test sets wxfeed.baseUrl before
 * setup, so FetchWeatherTask reads from that server. await links the fetch thread to the paused
 * main looper: the worker posts ShowWeatherTask or ShowErrorTask, and these run only when the test
 * idles the looper. Expected texts match the report files under stubs/data.
 */
package com.norralix.wxfeed

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Idles the main looper until the load that fetchWeather started has ended. */
fun await(activity: MainActivity) {
    // Gives up after 20 seconds instead of hanging, so a load that never ends shows up as a failed
    // assertion afterwards.
    val end = System.currentTimeMillis() + 20000
    // do-while idles at least once, so tasks already posted still run when loading has already
    // ended.
    do {
        // The sleep gives the worker thread time to post its result; idle then runs it on the main
        // looper.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    } while (activity.loading && System.currentTimeMillis() < end)
}

/** The view and all views below it. */
fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/**
 * Collects the text of every TextView in the tree, which is how the tests find a snackbar's
 * message inside the coordinator layout.
 */
fun shownTexts(view: View) = views(view).filterIsInstance<TextView>().map { it.text.toString() }

/** The stand-in weather server of stubs/, started once for the tests. */
object StandIn {
    /**
     * lazy starts the server once per JVM, on the first read of url; later tests reuse it, and a
     * shutdown hook stops it.
     */
    val url: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        // The server runs on the same Java as the tests, in single-file source mode. Its paths are
        // relative, so the working directory must be the project root.
        val java = File(System.getProperty("java.home"), "bin/java").path
        val server = ProcessBuilder(java, "stubs/WeatherServer.java", "$port")
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        // Tries up to 400 times, 50 ms apart (about 20 seconds), until a connection succeeds, then
        // returns the server's base URL.
        repeat(400) {
            try {
                Socket("127.0.0.1", port).close()
                return@lazy "http://127.0.0.1:$port"
            } catch (e: IOException) {
                Thread.sleep(50)
            }
        }
        // Reached only when every attempt has failed; error throws IllegalStateException, which
        // fails each test that needs the server.
        error("the stand-in weather server did not start")
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh controller; recreate,
     * pause and resume all drive this same one.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // The property is JVM-wide. Setting it here also undoes the change made by
        // unreachableServiceShowsAnErrorAndStaysUsable, and it must be set before setup, which
        // starts the first load.
        System.setProperty("wxfeed.baseUrl", StandIn.url)
        // setup runs create, start, resume and visible, and the first load begins during it.
        activity = controller.setup().get()
        await(activity)
    }

    /**
     * The activity marks the current favorite by colouring its text colorPrimary, and the tests
     * read that as highlighted.
     */
    private fun highlighted(slot: TextView) =
        slot.currentTextColor == ContextCompat.getColor(activity, R.color.colorPrimary)

    private fun metar() = activity.binding.content.txtResultMetar.text.toString()

    @Test
    fun startShowsFavoritesAndLoadsTheFirst() {
        val bar = activity.binding.bottomBar
        // The four default favorites, shown while no preference is stored; the first one is loaded
        // at start.
        assertEquals(listOf("LYBE", "KJFK", "ESSA", "RKSI"), listOf(bar.txtFav1, bar.txtFav2, bar.txtFav3, bar.txtFav4).map { it.text.toString() })
        assertTrue(metar().contains("LYBE 151650Z 32008KT"))
        assertTrue(activity.binding.content.txtResultTaf.text.contains("TAF LYBE"))
        assertTrue(activity.binding.content.txtResultDecoded.text.contains("Belgrade"))
        // The decoded title is visible only when a decoded report was found;
        // unknownStationShowsNotFoundAndSharesNothing checks the other case.
        assertEquals(View.VISIBLE, activity.binding.content.txtTitleDecoded.visibility)
        assertTrue(highlighted(bar.txtFav1))
        assertFalse(activity.binding.swipeRefresh.isRefreshing)
    }

    @Test
    fun tapFavoriteHighlightsAndLoadsIt() {
        activity.binding.bottomBar.txtFav2.performClick()
        // loading is still true right after the click, because the fetch runs on another thread
        // and its result waits in the looper.
        assertTrue(activity.loading)
        await(activity)
        assertEquals("KJFK", activity.currentCode)
        assertTrue(metar().contains("KJFK 151650Z"))
        assertTrue(highlighted(activity.binding.bottomBar.txtFav2))
        assertFalse(highlighted(activity.binding.bottomBar.txtFav1))
    }

    /**
     * Opens a slot's edit dialog by long press, types code into its only EditText and presses
     * Save. The dialog is found by its fragment tag, such as edt3 for the third slot.
     */
    private fun editFavorite(slot: TextView, tag: String, code: String) {
        slot.performLongClick()
        // The dialog fragment is committed asynchronously, so findFragmentByTag sees it only after
        // the looper has idled.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A valid code starts a load to wait for; after an invalid one, await returns after a
        // single idle.
        await(activity)
    }

    @Test
    fun longPressFavoriteStoresAValidCodeOnly() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        editFavorite(activity.binding.bottomBar.txtFav3, "edt3", "egll")
        // The lower-case input comes back upper-cased under fav3.
        assertEquals("EGLL", preferences.getString("fav3", null))
        assertEquals("EGLL", activity.binding.bottomBar.txtFav3.text.toString())
        assertTrue(highlighted(activity.binding.bottomBar.txtFav3))
        assertTrue(metar().contains("EGLL 151650Z"))

        // An empty code fails QueryValidator, so nothing is stored, the slot keeps its default and
        // the screen keeps EGLL.
        editFavorite(activity.binding.bottomBar.txtFav4, "edt4", "")
        assertFalse(preferences.contains("fav4"))
        assertEquals("RKSI", activity.binding.bottomBar.txtFav4.text.toString())
        assertEquals("EGLL", activity.currentCode)
    }

    @Test
    fun searchLoadsAValidCodeAndRefusesAnInvalidOne() {
        // Idling first lets the options menu be created, so findItem can find the search item.
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.binding.toolbar.menu
        val search = menu.findItem(R.id.action_search)
        val searchView = search.actionView as SearchView
        search.expandActionView()
        // Expanding search hides the help item, and collapsing it shows help again.
        assertFalse(menu.findItem(R.id.action_help).isVisible)
        // The mask keeps only the input class and drops the flag bits.
        assertEquals(InputType.TYPE_CLASS_TEXT, searchView.inputType and InputType.TYPE_MASK_CLASS)

        // "k1x" has three characters and fails validation, so submitting it shows the
        // invalid_input dialog, keeps the search open and starts no load.
        searchView.setQuery("k1x", true)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.invalid_input), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(search.isActionViewExpanded)
        assertFalse(activity.loading)

        // A valid lower-case query loads its upper-case form and collapses the search.
        searchView.setQuery("essa", true)
        await(activity)
        assertEquals("ESSA", activity.currentCode)
        assertTrue(metar().contains("ESSA 151650Z"))
        assertFalse(search.isActionViewExpanded)
        assertTrue(menu.findItem(R.id.action_help).isVisible)
    }

    @Test
    fun tapReportSharesItsPlainText() {
        // A tap on a report starts a chooser that wraps a send intent.
        activity.binding.content.txtResultMetar.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The subject is the report type and station. The text is the report as plain text,
        // without the <b> and <br> markup that FetchWeatherTask adds.
        assertEquals("METAR LYBE", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("2026/12/15 16:50\nLYBE 151650Z 32008KT 9999 FEW030 04/M01 Q1021 NOSIG", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun longPressReportCopiesTextAndHtml() {
        // A long press puts one clip item carrying both plain text and the fetched HTML, then
        // shows the taf_copied snackbar.
        activity.binding.content.txtResultTaf.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0)
        assertTrue(clip.text.startsWith("2026/12/15 16:00\nTAF LYBE 151600Z"))
        // The HTML keeps the bold code that FetchWeatherTask wrapped.
        assertTrue(clip.htmlText.contains("TAF <b>LYBE</b> 151600Z"))
        assertTrue(shownTexts(activity.binding.coordinatorLayout).contains(activity.getString(R.string.taf_copied)))
    }

    @Test
    fun helpShowsTheVersionAndOkClosesIt() {
        shadowOf(activity).clickMenuItem(R.id.action_help)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The help message starts with the app name and version.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("WxFeed 6.0.0"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the dismissal, so isShowing turns false.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pullToRefreshReloadsTheCodeOnScreen() {
        // Setting currentCode by hand shows that refresh reloads the code on screen, not the last
        // favorite tapped.
        activity.currentCode = "RKSI"
        // The listener is read from the private mListener field by reflection, so this test
        // depends on that field's name in the library.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(activity.binding.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // onRefresh was called directly rather than through a gesture, so the spinner being on
        // here was set by fetchWeather.
        assertTrue(activity.binding.swipeRefresh.isRefreshing)
        await(activity)
        assertTrue(metar().contains("RKSI 151650Z"))
        assertFalse(activity.binding.swipeRefresh.isRefreshing)
    }

    @Test
    fun recreateRestoresReportsWithoutLoading() {
        activity.binding.bottomBar.txtFav2.performClick()
        await(activity)
        val old = activity
        // recreate destroys the old activity, whose executor is shut down, and builds a new one
        // that restores the reports without fetching.
        activity = controller.recreate().get()
        assertTrue(old.executorService.isShutdown)
        // No load starts on recreation, so loading is false without awaiting.
        assertFalse(activity.loading)
        assertTrue(metar().contains("KJFK 151650Z"))
        assertTrue(activity.binding.content.txtResultDecoded.text.contains("New York"))
        assertTrue(highlighted(activity.binding.bottomBar.txtFav2))
        assertFalse(highlighted(activity.binding.bottomBar.txtFav1))
    }

    @Test
    fun returnLoadsAgainOnlyAfterTwoSeconds() {
        controller.pause()
        // idleFor advances Robolectric's simulated clock, so the pause lasts 1.5 seconds as the
        // activity sees it: too short to reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        controller.resume()
        assertFalse(activity.loading)

        controller.pause()
        // A 2.5-second pause passes the two-second threshold, so resume starts a load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        controller.resume()
        assertTrue(activity.loading)
        await(activity)
        assertTrue(metar().contains("LYBE 151650Z"))
    }

    @Test
    fun unknownStationShowsNotFoundAndSharesNothing() {
        // ZZZZ passes validation but the local server has no file for it, so each fetch gets a 404
        // and returns "".
        activity.fetchWeather("ZZZZ")
        await(activity)
        // An empty METAR shows not_found and hides the TAF and decoded parts.
        assertEquals(activity.getString(R.string.not_found), metar())
        assertEquals(View.GONE, activity.binding.content.txtResultTaf.visibility)
        assertEquals(View.GONE, activity.binding.content.txtTitleDecoded.visibility)
        activity.binding.content.txtResultMetar.performClick()
        // With no report to share, the tap starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun unreachableServiceShowsAnErrorAndStaysUsable() {
        // A port just released by a ServerSocket has nothing listening, so the connection is
        // refused and FetchWeatherTask calls onError.
        System.setProperty("wxfeed.baseUrl", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        activity.binding.bottomBar.txtFav2.performClick()
        await(activity)
        assertFalse(activity.loading)
        assertFalse(activity.binding.swipeRefresh.isRefreshing)
        // The error snackbar's text is found among the layout's views.
        assertTrue(shownTexts(activity.binding.coordinatorLayout).contains(activity.getString(R.string.error)))

        // Restoring the property shows that the same activity can load again after an error.
        System.setProperty("wxfeed.baseUrl", StandIn.url)
        activity.binding.bottomBar.txtFav2.performClick()
        await(activity)
        assertTrue(metar().contains("KJFK 151650Z"))
    }
}
