/*
 * Holds one tour slide's icon resource, optional animation file name, repeat flag, text resource
 * and done-button flag. equals, hashCode and toString use the raw iconResource, not drawableIcon.
 */
package app.tour

class TourSlideData(
	private val iconResource: Int,
	val animationFilename: String?,
	val shouldRepeat: Boolean,
	val text: Int,
	val showDoneButton: Boolean,
) {
	/**
	 * The icon to show; zero when the slide shows an animation instead.
	 */
	val drawableIcon: Int
		get() = if (animationFilename == null) iconResource else 0

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is TourSlideData) return false

		if (iconResource != other.iconResource) return false
		if (animationFilename != other.animationFilename) return false
		if (shouldRepeat != other.shouldRepeat) return false
		if (text != other.text) return false
		if (showDoneButton != other.showDoneButton) return false

		return true
	}

	override fun hashCode(): Int {
		// Each field is folded in with a multiplier of 31; a null filename contributes 0.
		var result = iconResource
		result = 31 * result + (animationFilename?.hashCode() ?: 0)
		result = 31 * result + shouldRepeat.hashCode()
		result = 31 * result + text
		result = 31 * result + showDoneButton.hashCode()
		return result
	}

	override fun toString(): String {
		// The value printed as drawableIcon is the raw iconResource, so it can differ from
		// drawableIcon when an animation is set.
		return "TourSlideData(drawableIcon=$iconResource, animationFilename=$animationFilename, shouldRepeat=$shouldRepeat, text=$text, showDoneButton=$showDoneButton)"
	}
}
