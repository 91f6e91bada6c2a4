/*
 * Top-level view, keyboard, navigation, text and cursor helpers, exported to Java as
 * ViewExtensionsKt. The text helpers hand off to the height animators: tapping the setTagsText
 * badge calls animateHeightChange, and a ReadMoreSpan without a callback calls animateTextChange.
 * Both measure the new wrapped height, animate layoutParams.height to it and then restore
 * WRAP_CONTENT. applyReadMore keeps its pending layout listener in tag R.id.view_more_listener and
 * animateHeightChange keeps a marker in R.id.viewBound, so those tag ids belong to these helpers.
 * bindNavigation links a navigation bar and a NavController in both directions, holding the bar
 * only weakly.
 */
@file:JvmName("ViewExtensionsKt")

package com.zenvalio.core.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.view.doOnPreDraw
import androidx.core.view.forEach
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.findFragment
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.FloatingWindow
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import com.zenvalio.core.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.makeramen.roundedimageview.RoundedImageView
import org.json.JSONArray
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import kotlin.math.roundToInt

fun EditText.getTextString(): String {
    return this.text.toString()
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

/**
 * Has no window to act on while the view is detached, since windowToken is then null.
 */
fun View.hideKeyboardFromView() {
    val inputManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(windowToken, 0)
}

fun Fragment.hideKeyboardFragment() {
    activity?.hideKeyboard() // Extension function on Activity
}

fun Activity.hideKeyboard() {
    //Find the currently focused view, so we can grab the correct window token from it.
    val view = currentFocus
    if (view != null) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * Returns [trueValue] if the receiver is `true`, otherwise [falseValue].
 */
fun <T> Boolean.pick(trueValue: T, falseValue: T): T = if (this) trueValue else falseValue

/**
 * Dividing the pixel width by density as a Float gives dp: 1200 px at density 2.0 is 600 dp and
 * gives false, while 1280 px gives 640 dp and true.
 */
fun Context.isTablet() : Boolean {
    return with(resources) {
        displayMetrics.run { widthPixels / density > 600 }
    }
}

/**
 * Null counts as length 0, so null and "" both give false.
 */
fun CharSequence?.isNotEmpty(): Boolean {
    return (this?.length?:0) > 0
}

/**
 * After onDestroyView the view is null, so this gives false even while the fragment is still
 * added.
 */
fun Fragment.isFragmentActive(): Boolean {
    return isAdded && !isDetached && !isRemoving && view != null && activity != null
}

/**
 * Also matches any parent graph, so an item whose id is a nested graph stays checked for every
 * screen inside it.
 */
private fun NavDestination.hasDestinationId(destinationId: Int) =
    hierarchy.any { it.id == destinationId }

/**
 * Only "" becomes null; whitespace such as " " is kept.
 */
fun String?.emptyToNull() = this?.takeIf { !it.isEmpty() }

/**
 * Logs up to depth frames of the current stack at debug level, one frame per line.
 */
fun logCallerStack(depth: Int) {
    Log.d("ViewExtensionsKt", Thread.currentThread().stackTrace
        .drop(3) // skip the stack-walking frames and this function
        .take(depth)
        .joinToString("\n", transform = ::formatStackFrame))
}

private fun formatStackFrame(frame: StackTraceElement): CharSequence = "\tat $frame"

/**
 * Puts a half-size RelativeSizeSpan over each "\n\n" in a copy of the text, shrinking paragraph
 * gaps. Matches don't overlap, so in "\n\n\n" the third newline keeps full size.
 */
fun shrinkParagraphGaps(text: Spannable): SpannableStringBuilder {
    val builder = SpannableStringBuilder(text)
    val matcher = Pattern.compile("\n\n").matcher(builder)
    while (matcher.find()) {
        builder.setSpan(
            RelativeSizeSpan(0.5f),
            matcher.start(),
            matcher.end(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return builder
}

fun View.setClickAction(action: () -> Unit) = setOnClickListener {
    action()
}

/**
 * Shows the keyboard through the activity of the fragment hosting this view. If findFragment
 * throws, as it does for a view outside any fragment, the exception is swallowed and only the
 * focus request remains.
 */
fun View.showKeyboard() {
    try {
        requestFocus()
        val inputMethodManager =
            findFragment<Fragment>().requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(this, 0)
    } catch (e: Exception) {
    }
}

fun SearchView.expandSearch() {
    this.isIconified = false
    this.showKeyboard()
}

/**
 * Refills the container with up to maxCount round avatars in list order. The overlap callback gets
 * the avatar size in px, the border width and the full user count. Its result is the left margin
 * of every avatar after the first, so in a horizontal LinearLayout a negative value makes
 * neighbours overlap.
 */
fun showUserAvatars(
    userImagesContainer: ViewGroup,
    users: List<UserInfo>,
    maxCount: Int,
    avatarSizeDp: Float = 32f,
    borderColor: Int = R.color.sageGreyDark,
    overlap: (avatarSize: Int, borderW: Float, count: Int) -> Int
) {
    with(userImagesContainer) {
        // 32 dp at density 2.0 gives a 64 px square.
        val avatarSize = dpToPx(avatarSizeDp, context).roundToInt()
        val borderWidth = context.resources.getDimensionPixelSize(R.dimen.andes_space_001).toFloat()
        val marginRight = overlap(avatarSize, borderWidth, users.size)

        val initialLayoutParams = LinearLayout.LayoutParams(avatarSize, avatarSize)
        val defaultLayoutParams = LinearLayout.LayoutParams(avatarSize, avatarSize).apply {
            setMargins(marginRight, 0, 0, 0)
        }

        // Clearing first makes repeated calls replace the row rather than append to it.
        removeAllViews()

        users.take(maxCount)
            .forEachIndexed { index, user ->
                RoundedImageView(context).apply {
                    layoutParams = if (index == 0) initialLayoutParams else defaultLayoutParams
                    // Earlier avatars draw on top where they overlap: with maxCount 3 the z values
                    // are 3, 2, 1.
                    z = (maxCount - index).toFloat()
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    this.borderWidth = borderWidth
                    this.borderColor = ContextCompat.getColor(context, borderColor)
                    isOval = true

                    // True only for the last shown slot when users exceed maxCount, for example
                    // index 2 with 5 users and maxCount 3; that slot gets its own foreground.
                    val isLastAndMoreExist = index == maxCount - 1 && users.size > maxCount
                    val background = if (isLastAndMoreExist) {
                        R.drawable.dish_price_background
                    } else {
                        R.drawable.account_avatar_placeholder
                    }
                    foreground = ContextCompat.getDrawable(context, background)

                    // The same placeholder shows while loading, after a failed load and when the
                    // URL is null.
                    Glide.with(context).load(user.pictureMsUrl)
                        .apply(
                            ImageRequestOptions()
                                .placeholder(R.drawable.avatar_placeholder_img)
                                .error(R.drawable.avatar_placeholder_img)
                                .fallback(R.drawable.avatar_placeholder_img)
                        ).into(this)
                    addView(this, index)
                }
            }
    }
}

/**
 * false gives GONE, so the view also gives up its layout space.
 */
fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View, isVisible: Boolean) {
    view.setVisible(isVisible)
}

/** A tap on this button's wrapper, which holds it with its word, taps the button (unless it is disabled). */
fun View.takeWrapperTaps() = (parent as View).setOnClickListener { if (isEnabled) performClick() }

/**
 * Taps go to the optional listener first and then to navigation; each destination change checks
 * the matching menu items.
 */
fun NavigationUI.bindNavigation(
    navigationBarView: NavigationBarView,
    navController: NavController,
    listener: NavigationBarView.OnItemSelectedListener?
) {

    navigationBarView.setOnItemSelectedListener {
        try {
            // A true result from the listener consumes the tap; otherwise onNavDestinationSelected
            // navigates and reports whether it did.
            if (listener?.onNavigationItemSelected(it) == true) {
                true
            } else NavigationUI.onNavDestinationSelected(it, navController)
        } catch (e: Exception) {
            // Any exception is logged and the tap is reported as unhandled, so the item is not
            // selected.
            Log.e("ViewExtensionsKt", "setupWithNavController error: $e", e)
            false
        }
    }

    // The controller can outlive the bar; once the bar is collected, the next destination change
    // removes this listener.
    val weak = WeakReference(navigationBarView)
    navController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
            val weakView = weak.get()
            if (weakView == null) {
                navController.removeOnDestinationChangedListener(this)
                return
            }

            // Destinations that are FloatingWindow, such as dialogs, leave the current checked
            // item as it is.
            if (destination is FloatingWindow) return

            // Items are only set checked here, never unchecked.
            weakView.menu.forEach { item ->

                if (destination.hasDestinationId(item.itemId)) item.isChecked = true
            }
        }
    })
}

fun View.showKeyboardImplicit() {
    val inputManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun RecyclerView.LayoutManager.smoothScrollTo(recyclerView: RecyclerView, position: Int, topSpace: Int) {
    val scroller = object : LinearSmoothScroller(recyclerView.context) {
        override fun getVerticalSnapPreference() = SNAP_TO_START

        // Moves the item's start to topSpace below the box start: boxStart 0, viewStart 300 and
        // topSpace 16 give -284, leaving the item's top at 16.
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
            boxStart - viewStart + topSpace
    }

    scroller.targetPosition = position
    startSmoothScroll(scroller)
}

fun Boolean.toInt(): Int = if (this) 1 else 0

/** 1 for true, 0 for false, e.g. to count an optional list row. */
@JvmName("boolToIntOf")
fun boolToInt(value: Boolean): Int = value.toInt()

fun Boolean.boolToInt(): Int = toInt()

/**
 * Shows the comma-separated tags joined with no separator. Past maxTags it shows the first maxTags
 * tags and a tappable "+N" badge drawn from a layout, so "a,b,c,d,e" with maxTags 3 shows "abc"
 * and "+2".
 */
fun TextView.setTagsText(
    originalText: String,
    maxTags: Int,
    onMore: (() -> Unit)?
) {

    // An empty string still gives one empty tag, so it takes the short path whenever maxTags is at
    // least 1.
    val tags = originalText.split(",")
    if (tags.size <= maxTags) {
        text = tags.joinToString("") { it }
        return
    }

    val displayedText = tags.take(maxTags).joinToString("") { it }
    val moreText = "+${tags.size - maxTags}"

    val spannable = SpannableString("$displayedText \uFFFC")

    val inflater = LayoutInflater.from(context)
    val customView = inflater.inflate(R.layout.overlay_show_tags_view, null)
    customView.findViewById<TextView>(R.id.more_tag_btn).text = moreText

    // The badge is measured unbounded and laid out at that size so it has a width and height to
    // render into a bitmap.
    customView.measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    customView.layout(0, 0, customView.measuredWidth, customView.measuredHeight)

    val bitmap = createBitmap(customView.width, customView.height)
    customView.draw(Canvas(bitmap))
    val drawable = BitmapDrawable(context.resources, bitmap)
    // Bounds set the size at which the span draws the badge.
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

    spannable.setSpan(
        CenteredImageSpan(drawable),
        displayedText.length + 1,
        displayedText.length + 2,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    spannable.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (onMore != null) {
                onMore.invoke()
            } else {
                // Without onMore, sets all tags as plain text, dropping the badge, and animates to
                // the new height.
                this@setTagsText.text = tags.joinToString("") { it }
                animateHeightChange()
            }
        }
    }, displayedText.length + 1, displayedText.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    this.text = spannable
    // Needed for the TextView to route taps to the ClickableSpan.
    this.movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Cuts the text to maxLines and ends it with "… " and readMoreText in the given colour and alpha,
 * all within the same lines. It works in the next layout pass, when line breaks and width are
 * known. Tapping the label calls onReadMoreClick, or without it expands to the full text and calls
 * onCollapse.
 */
fun TextView.applyReadMore(
    maxLines: Int,
    readMoreText: String = "Read More",
    color: Int = Color.WHITE,
    alpha: Float = 0.7f,
    textSize: Int? = null,
    onReadMoreClick: (() -> Unit)? = null,
    onCollapse: (() -> Unit)? = null
) {

    (getTag(R.id.view_more_listener) as? ViewTreeObserver.OnGlobalLayoutListener)?.let {
        // Drops a listener still pending from an earlier call, so only the newest settings apply.
        viewTreeObserver.removeOnGlobalLayoutListener(it)
    }

    val spannable = if (text is Spannable) text as Spannable else SpannableString(text)
    // Texts under 5 characters are left as they are, without setting maxLines.
    if (spannable.length < 5) return

    this.maxLines = maxLines

    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed at once, so the text rewrite below, which lays out again, runs only a single
            // time.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            setTag(R.id.view_more_listener, null)

            if (lineCount > maxLines) {
                val builder = SpannableStringBuilder(spannable)
                val paint = this@applyReadMore.paint
                val availableWidth = width - paddingLeft - paddingRight
                // Offset just past the last allowed line: with maxLines 3 and lines ending at 40,
                // 82 and 121, the first cut keeps 121 chars.
                var lineEnd = layout.getLineEnd(maxLines - 1)
                var textSub = try {
                    builder.subSequence(0, lineEnd.coerceAtMost(builder.length)) as SpannableStringBuilder
                } catch (e: IndexOutOfBoundsException) {
                    SpannableStringBuilder(builder)
                }

                //Trim code
                val sequence = textSub
                // Trims chars up to ' ' from both ends like String.trim while keeping spans: "  ab
                // \n" gives start 2 and end 3, keeping "ab".
                var start = 0
                var end = sequence.length - 1
                var startedTrimming = false
                while (start <= end) {
                    val startChar = sequence[if (startedTrimming) end else start]
                    val isTrimmableStart = startChar <= ' '
                    if (!startedTrimming) {
                        if (isTrimmableStart) {
                            start++
                        } else startedTrimming = true
                    } else if (!isTrimmableStart) break else end--
                }

                var primaryText = SpannableStringBuilder(sequence.subSequence(start, end + 1))
                    .append("\u2026 ")
                    .append(readMoreText)

                // textSize is in sp; the px value is 0 when none is given and is reused by the
                // loop below.
                val textSizePx = if (textSize != null) {
                    val pixelSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        textSize.toFloat(),
                        resources.displayMetrics
                    ).toInt()

                    val spanPrimary = AbsoluteSizeSpan(pixelSize)

                    //Trim code
                    val sequence = textSub
                    var start = 0
                    var end = sequence.length - 1
                    var startedTrimming = false
                    while (start <= end) {
                        val startChar = sequence[if (startedTrimming) end else start]
                        val isTrimmableStart = startChar <= ' '
                        if (!startedTrimming) {
                            if (isTrimmableStart) {
                                start++
                            } else startedTrimming = true
                        } else if (!isTrimmableStart) break else end--
                    }

                    // Sizes all text after the trimmed prefix, so the ellipsis, space and label
                    // share the custom size.
                    primaryText.setSpan(
                        spanPrimary,
                        sequence.subSequence(start, end + 1).length,
                        primaryText.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    pixelSize
                } else 0

                // A copy of the view's paint, plus its spacing, padding, break and hyphenation
                // settings, lets StaticLayout predict the wrap at the view's content width.
                val paint1 = TextPaint(paint)
                var staticLayout = StaticLayout.Builder.obtain(
                    primaryText, 0, primaryText.length, paint1, availableWidth
                ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                    .setIncludePad(includeFontPadding)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .build()

                // Shortens the cut by 5 chars per round until the candidate fits: lineEnd 121
                // tries 116, then 111. The loop also stops once lineEnd is 0 or less.
                while (staticLayout.lineCount > maxLines && lineEnd > 0) {
                    lineEnd -= 5
                    textSub = try {
                        builder.subSequence(0, lineEnd.coerceAtMost(builder.length)) as SpannableStringBuilder
                    } catch (e: IndexOutOfBoundsException) {
                        SpannableStringBuilder(builder)
                    }

                    //Trim code
                    var start = 0
                    var end = textSub.length - 1
                    var startedTrimming = false
                    while (start <= end) {
                        val startChar = textSub[if (startedTrimming) end else start]
                        val isTrimmableStart = startChar <= ' '
                        if (!startedTrimming) {
                            if (isTrimmableStart) {
                                start++
                            } else startedTrimming = true
                        } else if (!isTrimmableStart) break else end--
                    }

                    primaryText = SpannableStringBuilder(textSub.subSequence(start, end + 1))
                        .append("\u2026 ")
                        .append(readMoreText)

                    if (textSize != null) {
                        val spanPrimary = AbsoluteSizeSpan(textSizePx)

                        //Trim code
                        var start = 0
                        var end = textSub.length - 1
                        var startedTrimming = false
                        while (start <= end) {
                            val startChar = textSub[if (startedTrimming) end else start]
                            val isTrimmableStart = startChar <= ' '
                            if (!startedTrimming) {
                                if (isTrimmableStart) {
                                    start++
                                } else startedTrimming = true
                            } else if (!isTrimmableStart) break else end--
                        }

                        primaryText.setSpan(
                            spanPrimary,
                            textSub.subSequence(start, end + 1).length,
                            primaryText.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }

                    staticLayout = StaticLayout.Builder.obtain(
                        primaryText, 0, primaryText.length, paint1, availableWidth
                    ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                        .setIncludePad(includeFontPadding)
                        .setBreakStrategy(breakStrategy)
                        .setHyphenationFrequency(hyphenationFrequency)
                        .build()
                }

                // Holds the full untrimmed text so a tap can restore it.
                val clickableSpan = ReadMoreSpan(color, alpha, onReadMoreClick, this@applyReadMore, builder, onCollapse)

                // Only the label is clickable, not the ellipsis before it.
                primaryText.setSpan(
                    clickableSpan,
                    primaryText.length - readMoreText.length,
                    primaryText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                text = primaryText
                movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    setTag(R.id.view_more_listener, listener)
    viewTreeObserver.addOnGlobalLayoutListener(listener)
}

/**
 * Animates the height over 150 ms from its current value to what the content needs at the current
 * width, then restores WRAP_CONTENT.
 */
fun View.animateHeightChange(skipInitialAnimation: Boolean = false) {
    // The first call with skipInitialAnimation only marks the view; later calls animate.
    if (skipInitialAnimation && (getTag(R.id.viewBound) as? Boolean) != true) {
        setTag(R.id.viewBound, true)
        return
    }

    // Exact width with unbounded height yields the wrapped target height.
    measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    // For example, a view 100 px tall whose content now needs 240 px animates through 100 to 240.
    val widthAnimator = ValueAnimator.ofInt(height, this.measuredHeight).apply {
        duration = 150
        addUpdateListener { valueAnimator ->
            val height = valueAnimator.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams = this@animateHeightChange.layoutParams
            layoutParams.height = height
            // Reassigning layoutParams requests layout, so each frame's height takes effect.
            this@animateHeightChange.layoutParams = layoutParams
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val layoutParams = this@animateHeightChange.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                this@animateHeightChange.layoutParams = layoutParams
            }
        })
    }
    widthAnimator.start()
}

fun TextView.animateTextChange(newText: SpannableString) {
    doOnPreDraw {
        // Runs at the next pre-draw and reads the height before the text changes, so it is the old
        // text's laid-out height.
        val startHeight = this.height
        text = newText
        // A spec of 0 is unspecified mode, so measuredHeight is the new text's full height at this
        // width.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
        val widthAnimator = ValueAnimator.ofInt(startHeight, measuredHeight).apply {
            duration = 150
            addUpdateListener(HeightUpdateListener(this@animateTextChange))
            addListener(ResizeEndListener(this@animateTextChange))
        }
        widthAnimator.start()
    }
}

/**
 * Consumes long presses on each menu item's view, so the default long-press handling never runs;
 * items with no matching view are skipped.
 */
fun BottomNavigationView.suppressNavLongClick() {
    for (i in 0 until menu.size()) {
        findViewById<View>(menu.getItem(i).itemId)?.setOnLongClickListener { true }
    }
}

/**
 * For example, 32 dp at density 2.0 gives 64f.
 */
fun dpToPx(dp: Float, context: Context): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.resources.displayMetrics
    )
}

/**
 * Styling waits for the show callback, when the dialog's buttons exist. Call this before show(),
 * and note that it replaces any earlier OnShowListener.
 */
fun AlertDialog.setupPositiveButton(context: Context) {
    this.setOnShowListener {
        val positiveButton = this.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setTypeface(positiveButton.typeface, Typeface.BOLD)
        positiveButton.background = ContextCompat.getDrawable(context, R.drawable.button_click_effect)
    }
}

/**
 * Returns the first added child of the primary navigation fragment. Returns null when that
 * fragment is missing or not added, or has no added child.
 */
fun FragmentActivity.getActiveFragment(): Fragment? {
    val host = supportFragmentManager
        .primaryNavigationFragment
        ?.takeIf { it.isAdded } ?: return null

    return host.childFragmentManager.fragments
        .firstOrNull { it.isAdded }
}

fun Context.getDimensionPixels(dimenResId: Int): Int = resources.getDimensionPixelSize(dimenResId)

/**
 * Returns the style resource ID for the given key.
 *
 * @param source The key, e.g., "mi" or "nm".
 * @return [R.style.Theme_PenguinsApp_Mi] for "mi",
 *         [R.style.Theme_PenguinsApp_Nm] for "nm",
 *         or [R.style.Theme_PenguinsApp_Gc] for any other or null values.
 */
fun getThemeResId(source: String?): Int {
    return when (source) {
        "mi" -> R.style.Theme_PenguinsApp_Mi
        "nm" -> R.style.Theme_PenguinsApp_Nm
        else -> R.style.Theme_PenguinsApp_Gc
    }
}

/**
 * Extracts list of [UserInfo] from a [Map] entity's JSON field.
 *
 * The function parses the `users` property from the [Map] into a [JSONArray],
 * constructs a list of [UserInfo] for each object in the array, and returns the list.
 * If [Map.users] is null, it returns an empty list.
 *
 * @receiver A [Map] entity containing an optional `users` JSON string.
 * @return A [List] of [UserInfo], or an empty list if [Map.users] is null.
 * @throws org.json.JSONException If the JSON string in [Map.users] is malformed.
 */
fun Map.getUsers() = this.users?.let {
	val array = JSONArray(it)
	List(array.length()) { i ->
		UserInfo(array.getJSONObject(i))
	}
}.orEmpty()

/**
 * Returns the value of the given [Boolean], or `false` if it is null.
 */
fun Boolean?.unboxOrFalse(): Boolean = this ?: false

/**
 * Ensures the receiver [Cursor] is valid for use.
 *
 * @receiver Nullable [Cursor] to validate.
 * @return The original cursor if it's open and not null, otherwise `null`.
 */
fun Cursor?.nullIfClosed(): Cursor? = this?.takeIf { !it.isClosed }

/**
 * null counts as closed, so true covers both a missing and a closed cursor.
 */
fun Cursor?.isCursorClosed(): Boolean = this == null || this.isClosed

/**
 * mapId wins when both are given: uid "7" with mapId "42" gives "m:42", and uid "7" alone gives
 * "u:7".
 */
fun buildPrefixedKey(uid: String? = null, mapId: String? = null): String {
    return if (mapId != null) "m:$mapId" else "u:$uid"
}
