/*
 * Runs as a Runnable on a worker thread. It fetches the METAR, TAF and decoded files one after
 * another, each over its own connection, then hands one WxData to the callback, or the first
 * exception to onError. Both calls happen on that same worker thread, so the callback must move to
 * the UI thread itself.
 */
package unnamed

import com.norralix.wxfeed.entity.WxData
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Loads the METAR, TAF and decoded report of one station from the weather service's plain-text
 * files and hands them on as HTML: the code in bold, one line break per line of the file. A report
 * the service has none of (404) is "". Any other failure goes to onError.
 */
class FetchWeatherTask(
    private val code: String,
    private val callback: WeatherCallback
) : Runnable {

    override fun run() {
        try {
            callback.onWeatherLoaded(
                WxData(
                    code,
                    fetch("observations/metar/stations"),
                    fetch("forecasts/taf/stations"),
                    fetch("observations/metar/decoded")
                )
            )
        } catch (e: Exception) {
            // A failure in any of the three fetches discards the reports already loaded; none of
            // them is passed on.
            callback.onError(e)
        }
    }

    private fun fetch(path: String): String {
        // The system property wxfeed.baseUrl points runs and tests at another server, such as the
        // stand-in in stubs/.
        val baseUrl = System.getProperty("wxfeed.baseUrl", "https://tgftp.nws.noaa.gov/data")
        val connection = URL("$baseUrl/$path/$code.TXT").openConnection() as HttpURLConnection
        try {
            // Ten-second limits on connecting and on each read stop a stalled server from holding
            // the worker indefinitely.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            val text = try {
                connection.inputStream.bufferedReader().readText()
            } catch (e: FileNotFoundException) {
                // HttpURLConnection throws FileNotFoundException for a 404, which is how a missing
                // report becomes "". Other error statuses throw IOException and reach onError.
                return ""
            }
            // For code LYBE, the body "A LYBE\nB\n" trims to two lines and becomes "A
            // <b>LYBE</b><br>\nB". Every occurrence of the code on a line is bolded, and an empty
            // body gives "".
            return text.trim().lines().joinToString("<br>\n") { it.replace(code, "<b>$code</b>") }
        } finally {
            // Runs on every path, including the early return for a 404.
            connection.disconnect()
        }
    }
}
