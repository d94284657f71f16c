/*
 * Clears the loading flag and the refresh spinner, the same two resets ShowWeatherTask makes, so a
 * later tap or pull can start a new load. It then shows a long snackbar and leaves the reports on
 * screen unchanged.
 */
package unnamed

import com.google.android.material.snackbar.Snackbar
import com.norralix.wxfeed.MainActivity
import com.norralix.wxfeed.R

/**
 * Runs on the UI thread: says that the reports could not be loaded and ends the load that
 * fetchWeather started, so the screen stays usable.
 */
class ShowErrorTask(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.loading = false
        activity.binding.swipeRefresh.isRefreshing = false
        Snackbar.make(activity.binding.coordinatorLayout, R.string.error, Snackbar.LENGTH_LONG).show()
    }
}
