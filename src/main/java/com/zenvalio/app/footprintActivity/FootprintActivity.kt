package com.zenvalio.app.footprintActivity

import dialog.AttachmentDialogHost
import android.app.Activity
import com.zenvalio.app.ZenvaLioApplication
import com.zenvalio.datamodel.ImageMetaData
import hb.t_2
import kb.a_2

class FootprintActivity {
    internal class DialogResultHandler(
        private val activity: Activity,
        private val footprintActivity: FootprintActivity
    ) : AttachmentDialogHost.DialogResultListener {
        override fun onDialogPositiveResult(dialogId: Int, result: String?) {
            ZenvaLioApplication.hideKeyboard(activity)
            // Nothing happens without images. Otherwise selectedImageIndex must be a valid index
            // into them.
            if (footprintActivity.footprint?.images == null) {
                return
            }
            val image: ImageMetaData =
                footprintActivity.footprint!!.images[footprintActivity.selectedImageIndex]
            // A null result clears the caption. trim drops characters up to ' ' at both ends, e.g.
            // "\t hi \n" becomes "hi".
            image.caption = if (result == null) null else result.trim { it <= ' ' }
        }

        override fun onDialogNegativeResult(dialogId: Int, result: String?) {
            ZenvaLioApplication.hideKeyboard(activity)
        }
    }

    /**
     * orders pairs whose second value is zero after those whose second value is not zero
     */
    internal class ZeroLastComparator : Comparator<t_2<*>> {
        override fun compare(a: t_2<*>, b: t_2<*>): Int {
            // d() must be a Number, or the cast throws. toLong truncates first, so 0.5 counts as
            // zero.
            return a_2.a(
                (a.d() as Number).toLong() == 0L, (b.d() as Number).toLong() == 0L
            )
        }
    }

    /**
     * meta-comparator chaining two comparison operations, when first one shows zero,
     * the second values are compared instead
     */
    internal class ThenComparator(val rootComparator: Comparator<t_2<*>>) : Comparator<t_2<*>> {
        override fun compare(a: t_2<*>, b: t_2<*>): Int {
            val rootResult = rootComparator.compare(a, b)
            // Used only on a tie in rootComparator. Both d() values must then be Comparable, or
            // the cast throws.
            return if (rootResult == 0) a_2.a(
                a.d() as Comparable<*>,
                b.d() as Comparable<*>
            ) else rootResult
        }
    }
}
