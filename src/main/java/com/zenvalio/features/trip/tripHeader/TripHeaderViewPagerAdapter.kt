/*
 * Supplies the three header pages as fragments, each built with a hook that completes a shared
 * CompletableDeferred when it resumes. dispatchViewState launches a coroutine on the main
 * dispatcher that waits for that signal. It then looks up each page by tag and hands the state and
 * callbacks to every added BaseTripHeaderFragment. States sent before any page has resumed are
 * held until one does.
 */
package com.zenvalio.features.trip.tripHeader

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.zenvalio.features.trip.TripViewModel.TripViewState

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TripHeaderViewPagerAdapter(
    val callbacks: TripHeaderViewHolder.TripHeaderCallbacks
) : FragmentStateAdapter(callbacks.getContext() as FragmentActivity) {

    // Completed once a header fragment has resumed
    private val scope = CompletableDeferred<Unit>()

    private fun findFragment(position: Int): Fragment? {
        return try {
            (callbacks.getContext() as FragmentActivity).supportFragmentManager.findFragmentByTag("f$position")
        } catch (e: Exception) {
            null
        }
    }

    private fun onFragmentInstantiated() {
        scope.complete(Unit)
    }

    override fun getItemCount(): Int = 3

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Ids are the positions 0 to 2, so any id below the count is still valid.
     */
    override fun containsItem(itemId: Long): Boolean = itemId < itemCount

    /**
     * Page 0 is TripHeaderFragment2 and page 1 is TripHeaderFragment; any position outside 0 to 2
     * throws.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> TripHeaderFragment2(::onFragmentInstantiated)
        1 -> TripHeaderFragment(::onFragmentInstantiated)
        2 -> TripTransportFragment(::onFragmentInstantiated)
        else -> throw IllegalArgumentException("Invalid position")
    }

    fun dispatchViewState(tripViewState: TripViewState) {
        CoroutineScope(Dispatchers.Main).launch {
            // Suspends until the first fragment resumes; once completed, later calls continue
            // immediately.
            scope.await()

            for (position in 0 until itemCount) {
                val fragment = findFragment(position)

                // Important de vérifier que le fragment existe et est en train de s'afficher
                if (fragment != null && !fragment.isAdded) continue

                // Appliquer le viewState au fragment
                (fragment as? BaseTripHeaderFragment)?.bindViewState(
                    tripViewState = tripViewState,
                    callbacks = callbacks,
                )
            }
        }
    }

}
