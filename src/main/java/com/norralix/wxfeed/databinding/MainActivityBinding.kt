/*
 * Inflates the activity's layout once and gathers its views into one object: the root, a nested
 * binding each for the bottom bar and the content area, and the swipe refresh layout and toolbar.
 */
package com.norralix.wxfeed.databinding

import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norralix.wxfeed.R

/**
 * The view binding of layout main_activity, written as the view binding plugin generates it.
 */
class MainActivityBinding private constructor(
    val root: CoordinatorLayout,
    val bottomBar: BottomBarBinding,
    val content: ContentMainBinding,
    val coordinatorLayout: CoordinatorLayout,
    val swipeRefresh: SwipeRefreshLayout,
    val toolbar: Toolbar
) {
    companion object {
        fun inflate(inflater: LayoutInflater): MainActivityBinding {
            // With no parent and attachToParent false, the tree is left detached, so the caller
            // must set root as its content view. The cast throws ClassCastException unless the
            // layout's root is a CoordinatorLayout.
            val rootView = inflater.inflate(R.layout.main_activity, null, false) as CoordinatorLayout
            // The root view is passed twice, so root and coordinatorLayout are the same object.
            return MainActivityBinding(
                rootView,
                BottomBarBinding.bind(rootView.findViewById(R.id.bottomBar)),
                ContentMainBinding.bind(rootView.findViewById(R.id.content)),
                rootView,
                rootView.findViewById(R.id.swipeRefresh),
                rootView.findViewById(R.id.toolbar)
            )
        }
    }
}
