/*
 * Holds the four favorite slots of the bottom bar, each found by id below the view passed to bind.
 * MainActivityBinding passes the included bottomBar view, so the lookups search only that subtree.
 */
package com.norralix.wxfeed.databinding

import android.view.View
import android.widget.TextView
import com.norralix.wxfeed.R

/**
 * The view binding of layout bottom_bar, written as the view binding plugin generates it.
 */
class BottomBarBinding private constructor(
    val txtFav1: TextView,
    val txtFav2: TextView,
    val txtFav3: TextView,
    val txtFav4: TextView
) {
    companion object {
        fun bind(rootView: View): BottomBarBinding = BottomBarBinding(
            rootView.findViewById(R.id.txtFav1),
            rootView.findViewById(R.id.txtFav2),
            rootView.findViewById(R.id.txtFav3),
            rootView.findViewById(R.id.txtFav4)
        )
    }
}
