/*
 * Holds the arguments the comments screen opens with, as CommentsSharedArgs, keyed by the id
 * passed in and handed to SharedArgsViewModel with its class.
 */
package com.zenvalio.features.comments

import android.app.Application
import com.zenvalio.core.datamodel.Footprint
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class CommentsArgsFactory(id: String, application: Application) : SharedArgsViewModel<CommentsArgsFactory.CommentsSharedArgs>(
    application,
    CommentsSharedArgs::class.java,
    id
) {

    /**
     * Both footprint and imageFilename may be null.
     */
    data class CommentsSharedArgs(
        val openKeyboard: Boolean,
        val imageIndex: Int,
        val footprint: Footprint?,
        val imageFilename: String?
    ) : RandomIdBase()

}
