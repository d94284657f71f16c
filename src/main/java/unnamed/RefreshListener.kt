/*
 * On each pull it passes currentCode to fetchWeather as a string, so the load repeats the station
 * that the last successful load set.
 */
package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norralix.wxfeed.MainActivity

/**
 * A pull on the swipe refresh layout loads the code on screen again.
 */
class RefreshListener(private val activity: MainActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        activity.fetchWeather(activity.currentCode.toString())
    }
}
