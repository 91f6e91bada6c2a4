package imaging

import com.bumptech.glide.module.AppGlideModule

/** The app's Glide module: Glide's defaults. */
open class ImageLoaderModule : AppGlideModule()
