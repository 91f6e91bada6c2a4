package app.tour

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import app.ui.binding.LottieButtonBinding
import com.airbnb.lottie.LottieDrawable

/**
 * Shows one tour slide: a Lottie animation or static icon, its text and an optional done button.
 * playAnimation and stopAnimation are driven from outside.
 */
class TourSlideFragment : Fragment() {
	//region Fields

	/**
	 * The tour slide presented by this fragment.
	 */
	private var slide: TourSlideData? = null

	/**
	 * Used to retrieve and store the value of the fade tour text serialized launch argument.
	 */
	private var fadeText = false

	/**
	 * Used to run delayed animations.
	 */
	private val handler = Handler()

	/**
	 * Second handler whose pending callbacks are cleared when the animation stops.
	 */
	private val hideHandler = Handler()

	/**
	 * Callback interface through which the fragment can report the completion of the tour.  This is the parent
	 * fragment, if it implements [TourCallback].
	 */
	private var callback: TourCallback? = null

	/**
	 * Used to reference views in the associated layout directly.
	 */
	private lateinit var binding: LottieButtonBinding

	//endregion
	//region Methods
	/**
	 * Fades in the text of the slide.
	 */
	private fun fadeInText() {
		binding.textView.animate().alpha(1f).setDuration(1000).setInterpolator(DecelerateInterpolator()).start()
	}

	private fun readArguments() {
		// Without arguments, slide stays null and fadeText stays false.
		if (arguments == null || requireArguments().size() == 0) return
		slide = TourSlideData(
			requireArguments().getInt(ARG_DRAWABLE_ICON),
			requireArguments().getString(ARG_ANIMATION_FILENAME),
			requireArguments().getBoolean(ARG_REPEAT),
			requireArguments().getInt(ARG_TEXT),
			requireArguments().getBoolean(ARG_SHOW_DONE),
		)
		fadeText = requireArguments().getBoolean(ARG_FADE_TEXT)
	}

	private fun bindSlide() {
		if (slide?.animationFilename != null) {
			binding.imageView.visibility = View.GONE
			binding.animationView.setAnimation(slide!!.animationFilename)
			binding.animationView.visibility = View.VISIBLE
			if (slide!!.shouldRepeat) binding.animationView.repeatCount =
				LottieDrawable.INFINITE else binding.animationView.repeatCount =
				0
		} else {
			binding.animationView.visibility = View.GONE
			if (null != slide) binding.imageView.setImageResource(slide!!.drawableIcon)
			binding.imageView.visibility = View.VISIBLE
		}
		// Fading text starts fully transparent; fadeInText raises it to 1 over 1000 ms.
		binding.textView.alpha = if (fadeText) 0f else 1f
		binding.textView.setText(slide!!.text)
		// FROM_HTML_MODE_COMPACT needs API 24; older versions use the one-argument form.
		val string = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Html.fromHtml(getString(slide!!.text), Html.FROM_HTML_MODE_COMPACT)
		} else Html.fromHtml(getString(slide!!.text))
		binding.textView.text = string
		if (slide!!.showDoneButton) {
			binding.button.visibility = View.VISIBLE
			binding.button.setOnClickListener { view: View -> this.onNextClicked(view) }
		} else binding.button.visibility = View.GONE
	}

	private fun onNextClicked(view: View) {
		callback?.onDone()
	}

	/**
	 * Fades in the text after the delay used for a static image.
	 */
	private fun fadeInTextAfterStart() {
		fadeInText()
	}

	/**
	 * Fades in the text after the delay used for an animated image.
	 */
	private fun fadeInTextAfterProgress() {
		fadeInText()
	}

	/**
	 * Plays the animation defined by this slide.
	 */
	fun playAnimation() {
		hideHandler.removeCallbacksAndMessages(null)
		// Static image
		if (slide?.animationFilename == null && fadeText) {
			// A static slide fades its text in 400 ms after play; an animated one starts the
			// animation and fades in 700 ms after.
			handler.postDelayed({ this.fadeInTextAfterStart() }, 400)
			return
		}
		binding.animationView.progress = 0.0f
		binding.animationView.playAnimation()

		// Animated image
		if (fadeText) handler.postDelayed({ this.fadeInTextAfterProgress() }, 700)
	}

	/**
	 * Pauses and resets any animation and fading on this fragment.
	 */
	fun stopAnimation() {
		// Only fading posts to handler, so only then is there anything to clear.
		if (fadeText)
			handler.removeCallbacksAndMessages(null)
		hideHandler.removeCallbacksAndMessages(null)
		// The reset is posted to hideHandler, so a following playAnimation clears it; it runs 300 ms
		// later.
		hideHandler.postDelayed({ this.resetAnimation() }, 300L)
	}

	/**
	 * Resets the animation to its starting state.
	 */
	private fun resetAnimation() {
		// Text
		if (fadeText) binding.textView.alpha = 0.0f
		// Static slides only need the text reset.
		if (slide?.animationFilename == null) return
		binding.animationView.progress = 0.0f
		binding.animationView.cancelAnimation()
	}
	//endregion
	//region Overrides
	override fun onAttach(context: Context) {
		super.onAttach(context)
		try {
			// The safe cast gives null when the parent does not implement TourCallback; the done
			// button then does nothing.
			callback = getParentFragment() as? TourCallback
		} catch (e: ClassCastException) {
			throw ClassCastException(context.toString() + " must implement TourCallback")
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Arguments are read here, before onStart binds them to views.
		readArguments()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		binding = LottieButtonBinding.inflate(inflater)
		return binding.root
	}

	override fun onStart() {
		super.onStart()
		// Binding runs on every start, so views are refreshed when the fragment restarts.
		bindSlide()
	}
	//endregion
	companion object {
		//region Constants
		private const val ARG_SHOW_DONE = "show_done"
		private const val ARG_TEXT = "text"
		private const val ARG_FADE_TEXT = "fade_text"
		private const val ARG_REPEAT = "repeat"
		private const val ARG_ANIMATION_FILENAME = "animation_filename"
		private const val ARG_DRAWABLE_ICON = "drawable_icon"

		//endregion
		fun newInstance(
			drawableIcon: Int,
			animationFilename: String?,
			repeat: Boolean,
			text: Int,
			showDoneButton: Boolean,
			fadeText: Boolean,
		): TourSlideFragment {
			// All values travel in the arguments Bundle, so they survive the system recreating the
			// fragment.
			val fragment = TourSlideFragment()
			val arguments = Bundle()
			arguments.putInt(ARG_DRAWABLE_ICON, drawableIcon)
			arguments.putString(ARG_ANIMATION_FILENAME, animationFilename)
			arguments.putBoolean(ARG_REPEAT, repeat)
			arguments.putBoolean(ARG_FADE_TEXT, fadeText)
			arguments.putInt(ARG_TEXT, text)
			arguments.putBoolean(ARG_SHOW_DONE, showDoneButton)
			fragment.arguments = arguments
			return fragment
		}
	}
}
