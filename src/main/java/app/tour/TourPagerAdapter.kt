/*
 * Pages through the slides from HomeTourAnimations, building one TourSlideFragment per slide. The
 * last argument is true only at position 0. A SparseArray tracks live fragments: instantiateItem
 * records the fragment the superclass returns, whether new or restored, and destroyItem removes
 * it. getFragmentAt therefore sees only pages that are currently instantiated.
 */
package app.tour

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * With this behavior, only the current page's fragment reaches the resumed state.
 */
class TourPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
	override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
		fragments.remove(position)
		super.destroyItem(container, position, obj)
	}

	override fun getCount(): Int {
		return slides.size
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		val fragment = super.instantiateItem(container, position) as Fragment
		fragments.put(position, fragment)
		return fragment
	}

	override fun getItem(position: Int): Fragment {
		val slideData = slides[position]
		return TourSlideFragment.Companion.newInstance(
			slideData.drawableIcon,
			slideData.animationFilename,
			slideData.shouldRepeat,
			slideData.text,
			slideData.showDoneButton,
			position == 0,
		)
	}

	fun getFragmentAt(position: Int): Fragment {
		return fragments[position]
	}

	/**
	 * Fragments currently instantiated, by position.
	 */
	private val fragments = SparseArray<Fragment>()
	private val slides: Array<TourSlideData> = HomeTourAnimations.INSTANCE.animations
}
