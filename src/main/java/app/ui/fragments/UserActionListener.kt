package app.ui.fragments

import android.net.Uri
import com.zenvalio.core.util.SnackbarHelper

/**
 * Follow actions that a user list row hands to its screen. Each change carries the content URIs
 * whose observers are told about it.
 */
interface UserActionListener {
    /** Shows the error when a row action can't run, e.g. while offline. */
    val errorHandler: SnackbarHelper

    fun follow(userId: String, uriToNotifyChange: Array<Uri>)

    fun updateFollowState(userId: String, followingStateOnFail: Int, uriToNotifyChange: Array<Uri>)

    fun removeFollower(userId: String)

    fun acceptFollowRequest(userId: String)

    fun declineFollowRequest(userId: String)
}
