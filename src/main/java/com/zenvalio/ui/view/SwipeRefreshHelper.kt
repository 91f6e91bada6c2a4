package com.zenvalio.ui.view

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Drives the spinner of a list's [SwipeRefreshLayout] and passes its pull gesture on.
 */
class SwipeRefreshHelper(private val refreshLayout: SwipeRefreshLayout) {

    fun setRefreshing(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    fun setOnRefreshListener(onRefresh: () -> Unit) {
        refreshLayout.setOnRefreshListener { onRefresh() }
    }
}

/** The name the feed uses for [SwipeRefreshHelper]. */
typealias SwipeRefreshController = SwipeRefreshHelper
