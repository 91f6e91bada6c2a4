/*
 * Base for screens that handle follow actions. It always hides the bottom bar, routes errors to
 * the activity's shared snackbar helper, and forwards each UserActionListener call to the shared
 * storage.
 */
package app.ui.fragments

import android.net.Uri
import com.zenvalio.core.util.SnackbarHelper

abstract class UserActionFragment : BaseFragment(true), UserActionListener {

    override val errorHandler: SnackbarHelper
        get() = coreUtil

    override fun acceptFollowRequest(userId: String) {
        storage.acceptFollow(userId)
    }

    override fun declineFollowRequest(userId: String) {
        storage.declineFollow(userId)
    }

    override fun follow(userId: String, uriToNotifyChange: Array<Uri>) {
        storage.followUser(userId, uriToNotifyChange)
    }

    /**
     * This delegates to unfollowUser and passes the follow state to use if the call fails.
     */
    override fun updateFollowState(
        userId: String,
        followingStateOnFail: Int,
        uriToNotifyChange: Array<Uri>
    ) {
        storage.unfollowUser(userId, followingStateOnFail, uriToNotifyChange)
    }

    override fun removeFollower(userId: String) {
        storage.deleteFollower(userId)
    }
}
