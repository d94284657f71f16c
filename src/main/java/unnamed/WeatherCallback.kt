/*
 * onError also receives an exception thrown by onWeatherLoaded itself, since both calls sit in one
 * try.
 */
package unnamed

import com.norralix.wxfeed.entity.WxData

/**
 * Receives the outcome of a FetchWeatherTask, on the thread that ran it.
 */
interface WeatherCallback {
    fun onWeatherLoaded(data: WxData?)

    fun onError(e: Exception?)
}
