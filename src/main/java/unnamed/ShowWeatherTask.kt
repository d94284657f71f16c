/*
 * Copies the reports into the activity's fields, redraws the result views and highlights the
 * favorite for the loaded code.
 */
package unnamed

import com.norralix.wxfeed.MainActivity
import com.norralix.wxfeed.entity.WxData

/**
 * Runs on the UI thread: shows the loaded reports, highlights the matching favorite and ends the
 * load that fetchWeather started.
 */
class ShowWeatherTask(
    private val activity: MainActivity,
    private val data: WxData?
) : Runnable {

    override fun run() {
        // A null data leaves the screen as it was, but the load is still ended below.
        data?.let {
            activity.currentCode = it.code
            activity.metarText = it.metar
            activity.tafText = it.taf
            activity.decodedText = it.decoded
            activity.updateResultViews()
            activity.highlightMatchingFavorite(it.code)
        }
        // These resets run whether data is null or not, so loading is false once this task has
        // run.
        activity.loading = false
        activity.binding.swipeRefresh.isRefreshing = false
    }
}
