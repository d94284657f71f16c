/*
 * Sets up the activity and idles the main looper through await until the first load ends, giving
 * up after 20 seconds. It then prints the four favorite labels and each visible report under its
 * title. Without -Dwxfeed.baseUrl the app reads its default service.
 */
package com.norralix.wxfeed

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as its host would: the real MainActivity under Robolectric, against the weather
 * service that -Dwxfeed.baseUrl names. Once the first load has ended it prints what the screen
 * shows. The test run leaves it out; README.md tells how to start it.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await(activity)
        val bar = activity.binding.bottomBar
        val content = activity.binding.content
        println("Favorites: " + listOf(bar.txtFav1, bar.txtFav2, bar.txtFav3, bar.txtFav4).joinToString("  ") { it.text })
        // isShown is false when the view or any ancestor is hidden, so for a station with no TAF
        // only the parts still visible are printed.
        listOf(content.txtTitleMetar to content.txtResultMetar, content.txtTitleTaf to content.txtResultTaf,
            content.txtTitleDecoded to content.txtResultDecoded).forEach { (title, text) ->
            if (text.isShown) println("\n== ${title.text}\n${text.text}")
        }
    }
}
