/*
 * Builds and caches the marker bitmaps a Mapbox style shows for map features, and registers them
 * with Style.addImage under caller-chosen image ids. addIconToStyle is the entry point. It picks a
 * cached pin or badge bitmap from the get* functions and can centre it on the shared dot
 * background with overlayBitmaps before adding it. When the feature has an "icon-url", loadIconUrl
 * fetches that image with Glide and later replaces the same image id with the combined result. The
 * cached* fields are process-wide state shared by the get* functions; they are filled on first use
 * and emptied only by clearCache.
 */
package app.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenvalio.core.util.BitmapUtils
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.getDimensionPixels
import com.zenvalio.core.util.pick
import com.google.android.material.imageview.ShapeableImageView
import com.mapbox.geojson.Feature
import com.mapbox.maps.Style
import kotlin.math.roundToInt

// Cached bitmaps to avoid repeated rendering
private var cachedPinBitmap: Bitmap? = null
/**
 * Each slot holds one rendered variant; a null slot means the next getter call renders it again
 * from the context that call receives.
 */
private var cachedBackgroundBitmap: Bitmap? = null
private var cachedTransportBitmap: Bitmap? = null
private var cachedPlannedBitmap: Bitmap? = null
private var cachedSelectedBitmap: Bitmap? = null
private var cachedSelectedPinBitmap: Bitmap? = null
private var cachedSelectedPlannedBitmap: Bitmap? = null
private var cachedSelectedTransportBitmap: Bitmap? = null

/**
 * Load the feature's icon URL and add it to the style on top of the given background
 */
fun loadIconUrl(
    ctx: Context,
    style: Style,
    backgroundBitmap: Bitmap,
    feature: Feature,
    imageId: String,
    addBackground: Boolean
) {
    // Resources and Glide both use the application context, so the request is not bound to the
    // lifecycle of an Activity or Fragment passed as ctx.
    val context = ctx.applicationContext
    // The fetched image must fit inside the pin with padding on each side. For example, a 40 px
    // pin with 4 px padding gives 40 - 2 * 4 = 32 px, and RoundedCorners(32 / 2 = 16) turns the
    // centre-cropped square into a circle.
    val callOutImageSize = context.getDimensionPixels(R.dimen.pin_icon_size) -
            (context.getDimensionPixels(R.dimen.callout_icon_padding) * 2)

    // Loading is asynchronous and low priority; until it completes, the style keeps whatever image
    // addIconToStyle added under imageId.
    Glide.with(context)
        .asBitmap()
        .load(feature.getStringProperty("icon-url"))
        .priority(Priority.LOW)
        .apply(RequestOptions().override(callOutImageSize, callOutImageSize))
        .transform(CenterCrop(), RoundedCorners(callOutImageSize / 2))
        .into(object : CustomTarget<Bitmap>() {
            // The round image is centred on backgroundBitmap (the pin or badge passed in). When
            // addBackground is true, that result is centred again on the dot background.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                var combinedBitmap = overlayBitmaps(backgroundBitmap, resource)
                if (addBackground) {
                    combinedBitmap = overlayBitmaps(
                        getBackgroundBitmap(context),
                        combinedBitmap
                    )
                }
                // Adding under the same imageId replaces the placeholder image, so the marker is
                // redrawn with the fetched picture.
                style.addImage(imageId, combinedBitmap)
                // Only the plain variant marks the feature as loaded. addIconToStyle reads this
                // flag to build the background variant from the image already in the style instead
                // of fetching again.
                if (!addBackground) feature.addBooleanProperty("icon-loaded", true)
            }

            // Nothing to release, since this target keeps no reference to the bitmap after
            // onResourceReady.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
}

/**
 * Clear cached bitmaps
 */
fun clearCache() {
    // Only drops the references, so the next get* call renders a fresh bitmap from the context it
    // is given.
    cachedPinBitmap = null
    cachedPlannedBitmap = null
    cachedTransportBitmap = null
    cachedBackgroundBitmap = null
    cachedSelectedBitmap = null
    cachedSelectedPinBitmap = null
    cachedSelectedPlannedBitmap = null
    cachedSelectedTransportBitmap = null
}

// Adds the feature's icon to the style and starts loading its icon URL if it has one
fun addIconToStyle(
    context: Context,
    style: Style,
    feature: Feature,
    imageId: String,
    isPin: Boolean,
    withBackground: Boolean,
    isSelectedIcon: Boolean
) {
    // A missing property reads as false, so features whose URL image has not arrived yet take the
    // normal path below.
    val iconLoaded = feature.getBooleanProperty("icon-loaded") ?: false
    // For the background variant, the id with "-hl" removed names the plain image already in the
    // style. Its pixels are copied into a new ARGB_8888 bitmap and centred on the dot background,
    // so the fetched picture is reused without another load.
    if (iconLoaded && withBackground) {
        val hightLimeBitmap =
            style.getStyleImage(imageId.removeSuffix("-hl"))?.let { bitmapStyle ->
                val bitmap = Bitmap.createBitmap(
                    bitmapStyle.width,
                    bitmapStyle.height,
                    Bitmap.Config.ARGB_8888
                )
                bitmap.copyPixelsFromBuffer(bitmapStyle.data.buffer)
                overlayBitmaps(getBackgroundBitmap(context), bitmap)
            }
        // If the plain image is not in the style, getStyleImage gives null and the icon is rebuilt
        // below from the cached bitmaps.
        if (hightLimeBitmap != null) {
            style.addImage(imageId, hightLimeBitmap)
            return
        }
    }

    // Pins use the pin bitmap; other features get the circle badge or the square badge, chosen by
    // the "planned" property through pick.
    var bitmap = if (isPin) {
        getPinBitmap(context, isSelectedIcon)
    } else {
        feature.getBooleanProperty("planned")
            .pick(
                getTransportBitmap(context, isSelectedIcon),
                getPlannedBitmap(context, isSelectedIcon)
            )
    }

    // overlayBitmaps returns a new bitmap, so the cached bitmap itself is never drawn over.
    if (withBackground) {
        bitmap = overlayBitmaps(getBackgroundBitmap(context), bitmap)
    }
    style.addImage(imageId, bitmap)

    // Features without an "icon-url" keep the pin or badge just added; otherwise loadIconUrl later
    // replaces it under the same imageId.
    if (!feature.hasProperty("icon-url")) return
    loadIconUrl(context, style, bitmap, feature, imageId, withBackground)
}

/**
 * Overlay two bitmaps
 */
fun overlayBitmaps(backgroundBitmap: Bitmap, imageBitmap: Bitmap): Bitmap {
    // The result takes the background's size and config, and the image is centred on it. For
    // example, a 32x32 image on a 48x48 background is drawn (48 - 32) / 2 = 8 px from the left and
    // top. An image larger than the background gets a negative offset and its edges are clipped.
    val result =
        Bitmap.createBitmap(
            backgroundBitmap.width,
            backgroundBitmap.height,
            backgroundBitmap.config
        )
    val canvas = Canvas(result)
    canvas.drawBitmap(backgroundBitmap, 0f, 0f, null)
    val left = (backgroundBitmap.width - imageBitmap.width) / 2f
    val top = (backgroundBitmap.height - imageBitmap.height) / 2f
    canvas.drawBitmap(imageBitmap, left, top, null)
    return result
}

/**
 * Horizontally mirror a bitmap (flip left-right)
 */
private fun mirrorBitmap(bitmap: Bitmap): Bitmap {
    // preScale(-1, 1) flips across the vertical axis. Bitmap.createBitmap with a matrix shifts the
    // flipped bounds back to start at 0, so the result keeps the same width and height.
    val matrix = Matrix()
    matrix.preScale(-1f, 1f)  // Horizontal mirror
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
}

/**
 * Create rounded bitmap for ShapeableImageView
 */
fun createShapeableIcon(
    context: Context,
    bitmap: Bitmap?,
    selectedIcon: Boolean
): Bitmap {
    // The view is inflated without a parent and measured with EXACTLY specs, so it lays out as a
    // square of the dimension's size. The bitmap is set after layout, and draw renders the current
    // state. A null bitmap leaves whatever image the layout itself defines.
    val layoutId = if (selectedIcon) R.layout.callout_icon_selected else R.layout.callout_icon
    val view = LayoutInflater.from(context).inflate(layoutId, null) as ShapeableImageView
    val size = context.getDimensionPixels(R.dimen.callout_shapeable_icon)
    view.measure(
        View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
    )
    view.layout(0, 0, size, size)
    bitmap?.let {
        view.setImageBitmap(it)
    }
    val calloutBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(calloutBitmap)
    view.draw(canvas)
    return calloutBitmap
}

/**
 * Create pin bitmap
 */
fun createPinBitmap(context: Context, isSelectedIcon: Boolean): Bitmap {
    // The selection flag only changes the background drawable; both states use the same pair_pin
    // layout.
    val background = isSelectedIcon.pick(
        R.drawable.pair_pin_back_selected,
        R.drawable.pair_pin_back,
    )
    val view = LayoutInflater.from(context).inflate(R.layout.pair_pin, null)
    // Width and height come from two different dimensions, so the pin bitmap can differ in height
    // from the square badges that createBadgeBitmap makes at pin_icon_size.
    val width = context.resources.getDimensionPixelSize(R.dimen.pin_icon_size)
    val height = context.resources.getDimensionPixelSize(R.dimen.pin_icon_size_height)
    view.background = ContextCompat.getDrawable(context, background)
    view.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    )
    view.layout(0, 0, width, height)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}


/**
 * Create badge bitmap
 */
fun createBadgeBitmap(
    context: Context,
    circle: Boolean = false,
    isSelectedIcon: Boolean = true
): Bitmap {
    // circle picks which pair of background drawables is used, and isSelectedIcon then picks one
    // of that pair. getTransportBitmap always asks for the circle pair and getPlannedBitmap for
    // the other.
    val (selected, unselected) =
        if (circle) R.drawable.pair_back_selected_circle to R.drawable.pair_back_circle
        else R.drawable.pair_back_selected to R.drawable.pair_back

    val background = isSelectedIcon.pick(selected, unselected)
    val view = LayoutInflater.from(context).inflate(R.layout.pair_pin_back, null)
    val pin_icon_size = context.resources.getDimensionPixelSize(R.dimen.pin_icon_size)
    val bitmap: Bitmap
    view.background = ContextCompat.getDrawable(context, background)
    view.measure(
        View.MeasureSpec.makeMeasureSpec(pin_icon_size, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(pin_icon_size, View.MeasureSpec.EXACTLY)
    )
    view.layout(
        0,
        0,
        pin_icon_size,
        pin_icon_size
    )
    bitmap =
        Bitmap.createBitmap(pin_icon_size, pin_icon_size, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).let {
        view.draw(it)
    }
    return bitmap
}

/**
 * Create icon bitmap for selected dot
 */
fun createIconBitmap(context: Context, isSelectedIcon: Boolean): Bitmap {
    val iconResourceId =
        isSelectedIcon.pick(R.drawable.ic_dot_selected, R.drawable.ic_dot_selected_not)
    // The !! throws NullPointerException if the resource yields no drawable; toBitmap uses the
    // drawable's intrinsic size.
    val drawable =
        ResourcesCompat.getDrawable(context.resources, iconResourceId, null)!!
    return drawable.toBitmap()
}

/**
 * Create default icon
 */
fun createDefaultIcon(context: Context): Bitmap? {
    // Unlike createIconBitmap, a missing drawable gives null here instead of throwing.
    val drawable =
        ResourcesCompat.getDrawable(context.resources, R.drawable.default_icon, null)
    return drawable?.toBitmap()
}

/**
 * Create location pin bitmap
 */
fun createLocationBitmap(context: Context): Bitmap? {
    return BitmapUtils.bitmapFromVector(context, R.drawable.ic_liive_location_map)
}

/**
 * Create stop icon
 */
fun createStopBitmap(context: Context): Bitmap? {
    val drawable =
        ResourcesCompat.getDrawable(context.resources, R.drawable.stop_icon, null)
    return drawable?.toBitmap()
}

/**
 * Create bus stop bitmap
 */
fun createBusStopBitmap(context: Context): Bitmap {
    return BitmapUtils.bitmapFromVector(context, R.drawable.bus_stop_icon)
}

/**
 * Create tram icon bitmap
 */
fun createTramBitmap(context: Context): Bitmap {
    return BitmapUtils.bitmapFromVector(context, R.drawable.ic_black_tram)
}

/**
 * Create metro icon bitmap
 */
fun createMetroBitmap(context: Context): Bitmap {
    return BitmapUtils.bitmapFromVector(context, R.drawable.ic_black_metro)
}

/**
 * Create ferry icon bitmap
 */
fun createFerryBitmap(context: Context): Bitmap {
    return BitmapUtils.bitmapFromVector(context, R.drawable.ic_black_ferry)
}

/**
 * Create cable car icon bitmap
 */
fun createCableBitmap(context: Context): Bitmap {
    return BitmapUtils.bitmapFromVector(context, R.drawable.ic_black_cable_car)
}

/**
 * Get or create pin bitmap (cached)
 */
fun getPinBitmap(context: Context, isSelectedIcon: Boolean): Bitmap {
    // Selected and unselected pins live in separate slots, so asking for one state never returns
    // the other.
    if (isSelectedIcon) {
        return cachedSelectedPinBitmap ?: createPinBitmap(context, true).also {
            cachedSelectedPinBitmap = it
        }
    }
    return cachedPinBitmap ?: createPinBitmap(context, isSelectedIcon).also {
        cachedPinBitmap = it
    }
}

/**
 * Get or create background bitmap (cached)
 */
fun getBackgroundBitmap(context: Context): Bitmap {
    return cachedBackgroundBitmap ?: run {
        val drawable = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.ic_dot_back,
            null
        )
        // If the drawable is null, null is stored and the !! then throws NullPointerException, so
        // a missing ic_dot_back fails on every call.
        drawable?.toBitmap().also { cachedBackgroundBitmap = it }!!
    }
}

/**
 * Get or create planned bitmap (cached)
 */
fun getPlannedBitmap(context: Context, isSelectedIcon: Boolean): Bitmap {
    // Same two-slot pattern as getPinBitmap, using square badges from createBadgeBitmap.
    if (isSelectedIcon) {
        return cachedSelectedPlannedBitmap ?: createBadgeBitmap(
            context,
            isSelectedIcon = true
        ).also {
            cachedSelectedPlannedBitmap = it
        }
    }
    return cachedPlannedBitmap ?: createBadgeBitmap(
        context,
        isSelectedIcon = isSelectedIcon
    ).also {
        cachedPlannedBitmap = it
    }
}

/**
 * Get or create transport bitmap (cached)
 */
fun getTransportBitmap(context: Context, isSelectedIcon: Boolean): Bitmap {
    // Same two-slot pattern, using circle badges.
    if (isSelectedIcon) {
        return cachedSelectedTransportBitmap ?: createBadgeBitmap(
            context,
            circle = true,
            isSelectedIcon = true
        ).also {
            cachedSelectedTransportBitmap = it
        }
    }
    return cachedTransportBitmap ?: createBadgeBitmap(
        context,
        circle = true,
        isSelectedIcon = isSelectedIcon
    ).also {
        cachedTransportBitmap = it
    }
}

/**
 * Get or create selected bitmap (cached)
 */
fun getSelectedBitmap(context: Context, isSelectedIcon: Boolean): Bitmap {
    // One slot serves both flag values: the variant rendered by the first call is returned by
    // every later call until clearCache.
    return cachedSelectedBitmap ?: createIconBitmap(context, isSelectedIcon).also {
        cachedSelectedBitmap = it
    }
}

/**
 * Create an alert icon bitmap.
 */
fun createAlertBitmap(context: Context): Bitmap {
    return BitmapUtils.bitmapFromVector(context, R.drawable.ic_alert)
}

/**
 * Create a small circular dot bitmap.
 *
 * @param context The context to use for resources and density.
 * @param enabled Whether the dot is drawn in the enabled color.
 * @param showFG Which color is used when the dot is not enabled.
 * @return A circular [Bitmap].
 */
fun createDotBitmap(context: Context, enabled: Boolean, showFG: Boolean): Bitmap {
    // With a size of 12 px, the circle is centred at (6, 6) with radius 6, so it touches all four
    // edges of the square bitmap.
    val size = dpToPx(6f, context).roundToInt()
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { bitmap ->
        val canvas = Canvas(bitmap)
        val paint = Paint()
        // enabled takes precedence. showFG matters only when enabled is false, giving markerColor
        // when true and colorMapDotBg when false.
        val color = when {
            enabled -> ContextCompat.getColor(context, R.color.markerColorAlt)
            !showFG -> ContextCompat.getColor(context, R.color.colorMapDotBg)
            else -> ContextCompat.getColor(context, R.color.markerColor)
        }
        paint.color = color
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)
    }
}


/**
 * Create a small status dot bitmap colored by the item type.
 */
fun createStatusDotBitmap(
    context: Context,
    type: RangeLayerManager.RangeMode?
): Bitmap {
    // Half the size of createDotBitmap's dot, drawn the same way as a circle filling the square.
    val size = dpToPx(3f, context).roundToInt()
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { bitmap ->
        val canvas = Canvas(bitmap)
        val paint = Paint()
        // Any value other than TRANSPORT, including null, gets the safe status colour.
        val color = if (type == RangeLayerManager.RangeMode.TRANSPORT)
            ContextCompat.getColor(context, R.color.colorTransportStatusDot)
        else ContextCompat.getColor(context, R.color.colorSafeStatusDot)
        paint.color = color
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)
    }
}

/**
 * Load a transport drawable from resources by its name.
 *
 * @param context   The context to resolve resources from.
 * @param transport The identifier suffix for the drawable.
 * @param mirror    Whether to horizontally mirror the resulting bitmap.
 * @return A [Bitmap] of the loaded drawable, or null if not found.
 */
fun loadTransportIcon(context: Context, transport: String, mirror: Boolean): Bitmap? {
    return try {
        // The name is built at run time, so transport "tram" looks up ic_transport_map_tram.
        // getIdentifier returns 0 for an unknown name and getDrawable then throws; the catch turns
        // that into null, as it does for a failing !!.
        val vector = ContextCompat.getDrawable(
            context,
            context.resources.getIdentifier(
                "ic_transport_map_$transport",
                "drawable",
                context.packageName
            )
        )!!
        // Bounds must be set before draw, because a drawable's default bounds are empty and
        // nothing would be painted.
        vector.setBounds(0, 0, vector.intrinsicWidth, vector.intrinsicHeight)
        val bmp = Bitmap.createBitmap(
            vector.intrinsicWidth,
            vector.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        vector.draw(Canvas(bmp))
        // Mirroring creates a second bitmap from the one just drawn.
        if (mirror) mirrorBitmap(bmp) else bmp
    } catch (_: Exception) {
        "Transport Resource not found $transport"
        null
    }
}

/**
 * Create the transport background icon.
 *
 * @param context The context to resolve resources from.
 * @return A [Bitmap] of the transport background icon.
 */
fun createFallbackIcon(context: Context): Bitmap {
    // The !! throws if the resource gives no drawable, so callers get a Bitmap or an exception,
    // never null.
    val drawable =
        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_transport_back, null)
    return drawable!!.toBitmap()
}

/**
 * The marker bitmaps the map layers and the map-style setting ask for by name.
 */
object MapIcons {
    /**
     * Each member forwards to the top-level function of the same name. createDefaultIcon adds !!,
     * turning a missing drawable into an exception instead of null.
     */
    fun clearCache() = app.map.clearCache()
    fun createDotBitmap(context: Context, enabled: Boolean, showFG: Boolean) = app.map.createDotBitmap(context, enabled, showFG)
    fun createDefaultIcon(context: Context): Bitmap = app.map.createDefaultIcon(context)!!
    fun createAlertBitmap(context: Context) = app.map.createAlertBitmap(context)
    fun createStatusDotBitmap(context: Context, type: RangeLayerManager.RangeMode?) = app.map.createStatusDotBitmap(context, type)
    fun createFallbackIcon(context: Context) = app.map.createFallbackIcon(context)
}
