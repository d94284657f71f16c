/*
 * Shows weather reports for a station code in three text sections (METAR, TAF and decoded) and
 * lets the user pick one of four stored favorite codes or search for a new one. Each selection
 * goes through fetchWeather, which sets the loading flag, starts the swipe-refresh spinner and
 * hands a FetchWeatherTask to a single background thread. Results come back through
 * onWeatherLoaded or onError and are posted to the UI thread. The three text fields plus
 * currentCode are the shared state: updateResultViews renders them, taps share them, long presses
 * copy them, and onSaveInstanceState and onCreate carry them across recreation. The favorite codes
 * live in SharedPreferences under fav1 to fav4, are edited through FavoriteDialog and are reported
 * back through onDialogSaved.
 */
package com.norralix.wxfeed

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.preference.PreferenceManager
import com.norralix.wxfeed.databinding.MainActivityBinding
import com.norralix.wxfeed.entity.WxData
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import unnamed.AppDialogs
import unnamed.DialogSavedListener
import unnamed.FavoriteDialog
import unnamed.FetchWeatherTask
import unnamed.QueryValidator
import unnamed.RefreshListener
import unnamed.ShowErrorTask
import unnamed.ShowWeatherTask
import unnamed.WeatherCallback

/**
 * Acts as the click and long-click listener for all six result and favorite views and as the
 * callback given to FetchWeatherTask, so user input and fetch results are dispatched through this
 * one instance.
 */
class MainActivity : AppCompatActivity(),
    DialogSavedListener,
    View.OnClickListener,
    View.OnLongClickListener,
    WeatherCallback {

    /**
     * Assigned in onCreate before any listener is registered; all view access in this class goes
     * through it.
     */
    lateinit var binding: MainActivityBinding

    /**
     * The station code the results belong to; in this class it is assigned only in onCreate, while
     * share subjects, clipboard labels, saved state and onResume read it.
     */
    var currentCode: String? = null
    /**
     * Each text field has three states that updateResultViews tells apart: null leaves its section
     * untouched, an empty string shows the not_found message, and any other text is rendered as
     * HTML. The share and copy handlers act only when the field differs from "".
     */
    var metarText: String? = null
    var tafText: String? = null
    var decodedText: String? = null
    /**
     * Guards against overlapping fetches: fetchWeather sets it, and while it is true fetchWeather,
     * onClick and onLongClick return without acting.
     */
    var loading = false

    /**
     * A single-thread executor, so submitted fetches run one at a time in the order they were
     * given.
     */
    lateinit var executorService: ExecutorService
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        executorService = Executors.newSingleThreadExecutor()
        // Holds the four favorite codes and the pause timestamp that onResume checks.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext)

        // Explicitly inflate the binding
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set the toolbar as the app bar
        setSupportActionBar(binding.toolbar)

        // Initially hide the elements
        binding.content.txtTitleMetar.visibility = View.GONE
        // A section becomes visible only once updateResultViews finds its text non-null.
        binding.content.txtResultMetar.visibility = View.GONE
        binding.content.txtTitleTaf.visibility = View.GONE
        binding.content.txtResultTaf.visibility = View.GONE
        binding.content.txtTitleDecoded.visibility = View.GONE
        binding.content.txtResultDecoded.visibility = View.GONE

        // Set on click listeners for the result views
        binding.content.txtResultMetar.setOnClickListener(this)
        binding.content.txtResultMetar.setOnLongClickListener(this)
        binding.content.txtResultTaf.setOnClickListener(this)
        binding.content.txtResultTaf.setOnLongClickListener(this)
        binding.content.txtResultDecoded.setOnClickListener(this)
        binding.content.txtResultDecoded.setOnLongClickListener(this)

        // Set on click listeners for the bottom bar favorites
        binding.bottomBar.txtFav1.setOnClickListener(this)
        binding.bottomBar.txtFav1.setOnLongClickListener(this)
        binding.bottomBar.txtFav2.setOnClickListener(this)
        binding.bottomBar.txtFav2.setOnLongClickListener(this)
        binding.bottomBar.txtFav3.setOnClickListener(this)
        binding.bottomBar.txtFav3.setOnLongClickListener(this)
        binding.bottomBar.txtFav4.setOnClickListener(this)
        binding.bottomBar.txtFav4.setOnLongClickListener(this)

        // Populate bottom bar
        binding.bottomBar.txtFav1.text = sharedPreferences.getString("fav1", "LYBE")
        // The second argument is the default used until that key is written; the same defaults are
        // repeated in onDialogSaved and in the FavoriteDialog calls, so a change here must be
        // mirrored there.
        binding.bottomBar.txtFav2.text = sharedPreferences.getString("fav2", "KJFK")
        binding.bottomBar.txtFav3.text = sharedPreferences.getString("fav3", "ESSA")
        binding.bottomBar.txtFav4.text = sharedPreferences.getString("fav4", "RKSI")

        // Apply line spacing for decoded text
        binding.content.txtResultDecoded.setLineSpacing(
            0.3f, 1.3f
        )

        // Set up the swipe refresh listener
        binding.swipeRefresh.apply {
            setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimary
            )
            // The spinner shown during a pull is the same one that fetchWeather turns on.
            setOnRefreshListener(RefreshListener(this@MainActivity))
        }

        // After recreation the saved texts are shown without a new request, and the favorite whose
        // label equals the saved code is highlighted.
        if (savedInstanceState != null) {
            currentCode = savedInstanceState.getString("code")
            metarText = savedInstanceState.getString("metar")
            tafText = savedInstanceState.getString("taf")
            decodedText = savedInstanceState.getString("decoded")
            updateResultViews()
            highlightMatchingFavorite(currentCode) // Highlight based on saved code
        } else {
            // On a fresh start the first favorite's code is loaded; highlightFavorite is not
            // called on this path, so no favorite is highlighted here.
            currentCode = binding.bottomBar.txtFav1.text.toString()
            fetchWeather(currentCode.toString())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)

        // Kept so that SearchMenuItemListener can hide the help item while the search field is
        // open.
        val helpMenu = menu.findItem(R.id.action_help)

        val searchMenu = menu.findItem(R.id.action_search)
        val searchView = searchMenu.actionView as SearchView

        searchView.apply {
            queryHint = getString(R.string.query_hint)

            // Forces an ASCII keyboard, suppresses the full-screen extract editor and shows a
            // search action key.
            imeOptions = EditorInfo.IME_FLAG_FORCE_ASCII or
                    EditorInfo.IME_FLAG_NO_EXTRACT_UI or
                    EditorInfo.IME_ACTION_SEARCH
            // Plain text typed in capitals without suggestions, which suits letter codes entered
            // by hand.
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                    InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE

            setIconifiedByDefault(true)
            isSubmitButtonEnabled = false

            // Submissions go to SearchListener, which needs the menu item to collapse the field
            // after a valid query.
            setOnQueryTextListener(SearchListener(searchMenu, this@MainActivity))
        }

        MenuItemCompat.setOnActionExpandListener(searchMenu, SearchMenuItemListener(helpMenu))
        return true
    }

    /**
     * commit() writes synchronously, so the timestamp is stored before the pause completes; the
     * lint warnings about this are suppressed.
     */
    @SuppressLint("CommitPrefEdits", "ApplySharedPref")
    override fun onPause() {
        super.onPause()
        // elapsedRealtime counts milliseconds since boot, not wall-clock time, so it is unaffected
        // by clock changes.
        sharedPreferences.edit()
            .putLong("defCodeTimestamp", SystemClock.elapsedRealtime()).commit()
    }

    override fun onResume() {
        super.onResume()
        val now = SystemClock.elapsedRealtime()
        // Skipped entirely when no pause has ever been recorded in preferences.
        if (sharedPreferences.contains("defCodeTimestamp")) {
            val lastTimestamp = sharedPreferences.getLong("defCodeTimestamp", 0)
            // Refetches only when the activity was away for more than 2000 ms. For example, paused
            // at 10000 and resumed at 11500 gives 1500, so there is no fetch; resumed at 13000
            // gives 3000, so the current code is fetched again. On the first resume after
            // onCreate, fetchWeather returns at once while the fetch started there still has
            // loading set.
            if ((now - lastTimestamp) > 2000) {
                fetchWeather(currentCode.toString())
            }
        }
    }

    override fun onDestroy() {
        // Ends the worker thread once any fetch already submitted has run.
        executorService.shutdown()
        super.onDestroy()
    }

    /**
     * Both callbacks hand off through runOnUiThread because views may only be touched on the UI
     * thread, while the fetch runs on the executor thread. The exception itself is not passed to
     * ShowErrorTask.
     */
    override fun onError(e: Exception?) {
        runOnUiThread(ShowErrorTask(this))
    }

    override fun onWeatherLoaded(data: WxData?) {
        // The possibly null data is forwarded as is.
        runOnUiThread(ShowWeatherTask(this, data))
    }

    /**
     * key is the preference key that was edited. Unknown keys are ignored. The code is read back
     * from sharedPreferences, so it shows whatever the dialog stored under that key.
     */
    override fun onDialogSaved(key: String?) {
        Log.d("WxFeed", "onDialogSaved $key")
        // Each branch repeats the same three steps for its slot: refresh the label, highlight it,
        // then load it. The label and highlight still change when a fetch is already loading; in
        // that case only fetchWeather does nothing.
        when (key) {
            "fav1" -> {
                binding.bottomBar.txtFav1.text = sharedPreferences.getString("fav1", "LYBE")
                highlightFavorite(binding.bottomBar.txtFav1) // Highlight selected
                fetchWeather(binding.bottomBar.txtFav1.text.toString())
            }

            "fav2" -> {
                binding.bottomBar.txtFav2.text = sharedPreferences.getString("fav2", "KJFK")
                highlightFavorite(binding.bottomBar.txtFav2) // Highlight selected
                fetchWeather(binding.bottomBar.txtFav2.text.toString())
            }

            "fav3" -> {
                binding.bottomBar.txtFav3.text = sharedPreferences.getString("fav3", "ESSA")
                highlightFavorite(binding.bottomBar.txtFav3) // Highlight selected
                fetchWeather(binding.bottomBar.txtFav3.text.toString())
            }

            "fav4" -> {
                binding.bottomBar.txtFav4.text = sharedPreferences.getString("fav4", "RKSI")
                highlightFavorite(binding.bottomBar.txtFav4) // Highlight selected
                fetchWeather(binding.bottomBar.txtFav4.text.toString())
            }
        }
    }

    override fun onClick(view: View) {
        Log.d("WxFeed", "onClick ${view.id} $view")
        // Ignores every tap while a fetch is in flight, including share taps on the results.
        if (loading) return

        val bottomBar = binding.bottomBar
        val content = binding.content

        // when compares the clicked view against each binding view with equals, which is identity
        // for views, so the first matching branch wins.
        when (view) {
            bottomBar.txtFav1 -> {
                // Analytics receives the slot key as the item id and the code as the content type.
                logSelectContent("fav1", bottomBar.txtFav1.text.toString())
                highlightFavorite(bottomBar.txtFav1) // Highlight the new selection
                fetchWeather(bottomBar.txtFav1.text.toString())
            }

            bottomBar.txtFav2 -> {
                logSelectContent("fav2", bottomBar.txtFav2.text.toString())
                highlightFavorite(bottomBar.txtFav2) // Highlight the new selection
                fetchWeather(bottomBar.txtFav2.text.toString())
            }

            bottomBar.txtFav3 -> {
                logSelectContent("fav3", bottomBar.txtFav3.text.toString())
                highlightFavorite(bottomBar.txtFav3) // Highlight the new selection
                fetchWeather(bottomBar.txtFav3.text.toString())
            }

            bottomBar.txtFav4 -> {
                logSelectContent("fav4", bottomBar.txtFav4.text.toString())
                highlightFavorite(bottomBar.txtFav4) // Highlight the new selection
                fetchWeather(bottomBar.txtFav4.text.toString())
            }

            content.txtResultMetar -> {
                // Sharing requires a METAR that is not empty. The lazy pattern removes each tag
                // separately, so "<b>AB</b> 12" becomes "AB 12", whereas a greedy ".*" would
                // remove everything from the first < to the last >. Locale.US keeps the formatted
                // subject independent of the device language.
                if (metarText != "") {
                    logShareContent(currentCode, "METAR")

                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"

                        putExtra(
                            Intent.EXTRA_SUBJECT,
                            String.format(
                                Locale.US,
                                getString(R.string.metar_code),
                                currentCode
                            )
                        )
                        putExtra(
                            Intent.EXTRA_TEXT,
                            Pattern.compile("<.*?>")
                                .matcher(metarText!!)
                                .replaceAll("")
                        )
                    }

                    // createChooser shows the app picker every time instead of reusing a default
                    // target.
                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            String.format(
                                Locale.US,
                                getString(R.string.metar_share),
                                currentCode
                            )
                        )
                    )
                }
            }

            // Same flow as the METAR branch, using the TAF text and the TAF strings.
            content.txtResultTaf -> {
                if (tafText != "") {
                    logShareContent(currentCode, "TAF")

                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"

                        putExtra(
                            Intent.EXTRA_SUBJECT,
                            String.format(
                                Locale.US,
                                getString(R.string.taf_code),
                                currentCode
                            )
                        )
                        putExtra(
                            Intent.EXTRA_TEXT,
                            Pattern.compile("<.*?>")
                                .matcher(tafText!!)
                                .replaceAll("")
                        )
                    }

                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            String.format(
                                Locale.US,
                                getString(R.string.taf_share),
                                currentCode
                            )
                        )
                    )
                }
            }
            // Same flow again, using the decoded text and its strings.
            content.txtResultDecoded -> {
                if (decodedText != "") {
                    logShareContent(currentCode, "DECODED")

                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"

                        putExtra(
                            Intent.EXTRA_SUBJECT,
                            String.format(
                                Locale.US,
                                getString(R.string.decoded_code),
                                currentCode
                            )
                        )
                        putExtra(
                            Intent.EXTRA_TEXT,
                            Pattern.compile("<.*?>")
                                .matcher(decodedText!!)
                                .replaceAll("")
                        )
                    }

                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            String.format(
                                Locale.US,
                                getString(R.string.decoded_share),
                                currentCode
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it. This includes the
     * early return while loading, which swallows the gesture.
     */
    override fun onLongClick(view: View): Boolean {
        Log.d("WxFeed", "onLongClick ${view.id} $view")
        if (loading) return true
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val bottomBar = binding.bottomBar
        when (view) {
            binding.content.txtResultMetar -> {
                if (metarText != "") {
                    // newHtmlText stores both the tag-stripped plain text and the original HTML,
                    // so paste targets that accept HTML keep the formatting. The label is the same
                    // formatted title used as the share subject.
                    clipboardManager.setPrimaryClip(
                        ClipData.newHtmlText(
                            String.format(
                                Locale.US,
                                getString(R.string.metar_code),
                                currentCode
                            ),
                            Pattern.compile("<.*?>")
                                .matcher(metarText!!)
                                .replaceAll(""),
                            metarText
                        )
                    )
                    // Confirms the copy; it is shown only when something was actually copied.
                    Snackbar.make(
                        binding.coordinatorLayout,
                        R.string.metar_copied,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
            // Mirrors the METAR branch for the TAF text.
            binding.content.txtResultTaf -> {
                if (tafText != "") {
                    clipboardManager.setPrimaryClip(
                        ClipData.newHtmlText(
                            String.format(
                                Locale.US,
                                getString(R.string.taf_code),
                                currentCode
                            ),
                            Pattern.compile("<.*?>")
                                .matcher(tafText!!)
                                .replaceAll(""),
                            tafText
                        )
                    )
                    Snackbar.make(
                        binding.coordinatorLayout,
                        R.string.taf_copied,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
            // Mirrors the METAR branch for the decoded text.
            binding.content.txtResultDecoded -> {
                if (decodedText != "") {
                    clipboardManager.setPrimaryClip(
                        ClipData.newHtmlText(
                            String.format(
                                Locale.US,
                                getString(R.string.decoded_code),
                                currentCode
                            ),
                            Pattern.compile("<.*?>")
                                .matcher(decodedText!!)
                                .replaceAll(""),
                            decodedText
                        )
                    )
                    Snackbar.make(
                        binding.coordinatorLayout,
                        R.string.decoded_copied,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }

            // The key passed here is the one that onDialogSaved matches on, together with the same
            // default code used when reading preferences; the tag names the fragment in the
            // manager.
            bottomBar.txtFav1 -> {
                FavoriteDialog.newInstance("fav1", "LYBE")
                    .show(supportFragmentManager, "edt1")
            }

            bottomBar.txtFav2 -> {
                FavoriteDialog.newInstance("fav2", "KJFK")
                    .show(supportFragmentManager, "edt2")
            }

            bottomBar.txtFav3 -> {
                FavoriteDialog.newInstance("fav3", "ESSA")
                    .show(supportFragmentManager, "edt3")
            }

            bottomBar.txtFav4 -> {
                FavoriteDialog.newInstance("fav4", "RKSI")
                    .show(supportFragmentManager, "edt4")
            }
        }
        return true
    }

    /**
     * The message is the help string formatted with the literal "6.0.0" as its argument; all other
     * items fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_help) {
            AlertDialog.Builder(this)
                .setMessage(
                    String.format(
                        Locale.US,
                        getString(R.string.help),
                        "6.0.0"
                    )
                )
                .setPositiveButton(R.string.ok, AppDialogs.helpOkListener)
                .show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * These keys must match the ones read in onCreate; null fields are stored as null and restore
     * as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putString("code", currentCode)
            putString("metar", metarText)
            putString("taf", tafText)
            putString("decoded", decodedText)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Sets loading and starts the spinner before submitting, so a second call made before the flag
     * is cleared is dropped rather than queued. The code is passed unchanged and currentCode is
     * not touched here; search input is uppercased by the caller.
     */
    fun fetchWeather(code: String) {
        if (loading) return
        loading = true
        binding.swipeRefresh.isRefreshing = true
        executorService.execute(FetchWeatherTask(code, this))
    }

    /**
     * Both log helpers build the same two-parameter bundle and differ only in the event name.
     */
    fun logSelectContent(id: String?, type: String?) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, id)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logShareContent(id: String?, type: String?) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, id)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle)
    }

    fun updateResultViews() {
        metarText?.let {
            binding.content.txtTitleMetar.visibility = View.VISIBLE
            if (it == "") {
                binding.content.txtResultMetar.text = Html.fromHtml(getString(R.string.not_found))
            } else {
                binding.content.txtResultMetar.text = Html.fromHtml(it)
            }
            binding.content.txtResultMetar.visibility = View.VISIBLE
        }
        tafText?.let {
            binding.content.txtTitleTaf.visibility = View.VISIBLE
            if (it == "") {
                binding.content.txtResultTaf.text = Html.fromHtml(getString(R.string.not_found))
            } else {
                binding.content.txtResultTaf.text = Html.fromHtml(it)
            }
            binding.content.txtResultTaf.visibility = View.VISIBLE
        }
        decodedText?.let {
            binding.content.txtTitleDecoded.visibility = View.VISIBLE
            if (it == "") {
                binding.content.txtResultDecoded.text = Html.fromHtml(getString(R.string.not_found))
            } else {
                binding.content.txtResultDecoded.text = Html.fromHtml(it)
            }
            binding.content.txtResultDecoded.visibility = View.VISIBLE
        }

        // When all three are null or empty, the TAF and decoded sections are hidden but METAR is
        // left alone. For example, metar "", taf "" and decoded "" show the METAR title with the
        // not_found message and hide the other two.
        if (metarText.isNullOrEmpty() && tafText.isNullOrEmpty() && decodedText.isNullOrEmpty()) {
            binding.content.txtTitleTaf.visibility = View.GONE
            binding.content.txtResultTaf.visibility = View.GONE
            binding.content.txtTitleDecoded.visibility = View.GONE
            binding.content.txtResultDecoded.visibility = View.GONE
        }
    }

    /**
     * Resets all four favorites first, so exactly one is highlighted afterwards.
     */
    fun highlightFavorite(selectedTextView: TextView) {
        // Reset all TextViews to default state
        resetFavoriteStyles()

        // Apply selected style to the pressed favorite
        selectedTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f) // Increase text size
        // Converts dp to pixels with rounding: at density 2.0, 8 * 2.0 + 0.5 = 16.5, which
        // truncates to 16 px. The selected item gets 8 dp of top padding against 10 dp in the
        // reset style.
        selectedTextView.setPadding(0, (8 * resources.displayMetrics.density + 0.5f).toInt(), 0, 0)
        selectedTextView.setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.drawable.icon_favorite_filled,
            0,
            0
        ) // Change icon
    }

    /**
     * Compares the code against each label in order. If two slots hold the same code, only the
     * first is highlighted; a null or unmatched code leaves all four unhighlighted.
     */
    fun highlightMatchingFavorite(code: String?) {
        val bottomBar = binding.bottomBar
        when (code) {
            bottomBar.txtFav1.text.toString() -> highlightFavorite(bottomBar.txtFav1)
            bottomBar.txtFav2.text.toString() -> highlightFavorite(bottomBar.txtFav2)
            bottomBar.txtFav3.text.toString() -> highlightFavorite(bottomBar.txtFav3)
            bottomBar.txtFav4.text.toString() -> highlightFavorite(bottomBar.txtFav4)
            else -> resetFavoriteStyles() // If no match, reset all
        }
    }

    /**
     * Restores the normal colour, 12 dp text, 10 dp top padding and outline icon on all four
     * slots. At density 3.0 the padding is 10 * 3.0 + 0.5 = 30.5, which truncates to 30 px.
     */
    fun resetFavoriteStyles() {
        val favorites = arrayOf(
            binding.bottomBar.txtFav1,
            binding.bottomBar.txtFav2,
            binding.bottomBar.txtFav3,
            binding.bottomBar.txtFav4
        )

        favorites.forEach { tv ->
            tv.setTextColor(ContextCompat.getColor(applicationContext, R.color.bottomBarTextColor))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f) // Reset to default size
            tv.setPadding(0, (10 * resources.displayMetrics.density + 0.5f).toInt(), 0, 0)
            tv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.icon_favorite,
                0,
                0
            ) // Reset icon
        }
    }

    /**
     * Declared as a nested class, not an inner one, so it holds the activity explicitly and reads
     * its firebaseAnalytics field directly.
     */
    class SearchListener(
        private val item: MenuItem,
        private val activity: MainActivity
    ) : SearchView.OnQueryTextListener {

        /**
         * A valid query collapses the field, requests a fetch for the uppercased code and logs the
         * search; Locale.ROOT keeps the uppercasing independent of the device language. The search
         * is logged even when fetchWeather ignores the request because a fetch is loading. An
         * invalid query shows an alert and returns false, leaving SearchView to its default submit
         * handling.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            if (QueryValidator.isValid(query)) {
                item.collapseActionView()
                activity.fetchWeather(query.uppercase(Locale.ROOT))
                val bundle = Bundle().apply {
                    putString(
                        FirebaseAnalytics.Param.SEARCH_TERM,
                        query.uppercase(Locale.ROOT)
                    )
                }
                activity.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
                return true
            }

            AlertDialog.Builder(activity)
                .setMessage(R.string.invalid_input)
                .setPositiveButton(R.string.ok, AppDialogs.invalidInputOkListener)
                .show()
            return false
        }

        /**
         * Typing does nothing here; returning false lets SearchView handle text changes itself.
         */
        override fun onQueryTextChange(newText: String): Boolean = false
    }

    /**
     * Hides the given item, which is the help entry, while the search field is expanded and shows
     * it again on collapse; returning true lets the expand or collapse go ahead.
     */
    class SearchMenuItemListener(
        private val menuItem: MenuItem
    ) : MenuItemCompat.OnActionExpandListener {

        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            menuItem.isVisible = false
            return true
        }

        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            menuItem.isVisible = true
            return true
        }
    }
}
