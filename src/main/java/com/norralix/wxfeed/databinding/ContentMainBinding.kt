/*
 * Holds the three report views and their three titles, each found by id below the view passed to
 * bind. MainActivityBinding passes the included content view, and the tests read report texts and
 * visibility through these fields.
 */
package com.norralix.wxfeed.databinding

import android.view.View
import android.widget.TextView
import com.norralix.wxfeed.R

/**
 * The view binding of layout content_main, written as the view binding plugin generates it.
 */
class ContentMainBinding private constructor(
    val txtResultDecoded: TextView,
    val txtResultMetar: TextView,
    val txtResultTaf: TextView,
    val txtTitleDecoded: TextView,
    val txtTitleMetar: TextView,
    val txtTitleTaf: TextView
) {
    companion object {
        fun bind(rootView: View): ContentMainBinding = ContentMainBinding(
            rootView.findViewById(R.id.txtResultDecoded),
            rootView.findViewById(R.id.txtResultMetar),
            rootView.findViewById(R.id.txtResultTaf),
            rootView.findViewById(R.id.txtTitleDecoded),
            rootView.findViewById(R.id.txtTitleMetar),
            rootView.findViewById(R.id.txtTitleTaf)
        )
    }
}
