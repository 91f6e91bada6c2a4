/*
 * Defines a view model, built on SharedArgsViewModel from an application and an id, whose
 * shared-args type is a data class holding one UserInfo and extending RandomIdBase.
 */
package com.zenvalio.features.searchProfile

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.UserInfo

class SearchProfileFactory(id: String, application: Application) :
    SharedArgsViewModel<SearchProfileFactory.SearchProfileSharedArgs>(
        application,
        SearchProfileSharedArgs::class.java,
        id,
    ) {
    data class SearchProfileSharedArgs(
        val user: UserInfo,
    ): RandomIdBase()

}
