/*
 * Holds the details screen's shared arguments under an id through SharedArgsViewModel. The nested
 * data class pairs the footprint with the ignoreCursorResult flag that the offline fragment reads.
 */
package com.zenvalio.features.footprintDetails

import android.app.Application
import com.zenvalio.core.datamodel.Footprint
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class FootprintDetailsSharedArgsFactory(
    id: String,
    application: Application
) : SharedArgsViewModel<FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs>(
    application,
    FootprintDetailsSharedArgsFactory.FootprintDetailsSharedArgs::class.java,
    id
) {
    data class FootprintDetailsSharedArgs(
        val footprint: Footprint,
        val ignoreCursorResult: Boolean
    ) : RandomIdBase()
}
