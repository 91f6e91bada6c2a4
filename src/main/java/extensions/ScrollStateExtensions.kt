/*
 * Gives the screens one toScrollState per kind of scrolling view, each returning the ListState
 * that the matching function in app.extensions computes for it.
 */
package extensions

import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.toScrollState as listStateOf
import app.liststate.ListStateViewModel.ListState
import com.zenvalio.ui.view.HeaderGridView

// The screens import toScrollState from here; each one passes on to app.extensions.

fun AbsListView.toScrollState(): ListState = listStateOf()

/**
 * The overload that runs is fixed at compile time by the receiver's declared type.
 */
fun ScrollView.toScrollState(): ListState = listStateOf()

fun NestedScrollView.toScrollState(): ListState = listStateOf()

fun RecyclerView.toScrollState(): ListState = listStateOf()

fun HeaderGridView.toScrollState(): ListState = listStateOf()
