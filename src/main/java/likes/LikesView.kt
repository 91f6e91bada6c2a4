package likes

import android.net.Uri
import user.model.UserModel

/**
 * The likes sheet as its rows see it: a row's follow button and tap are handed to it.
 */
interface LikesView {
  /** Opens a conversation with the user of a tapped row. */
  fun sendMessage(user: UserModel)

  /** Asks before unfollowing, or before withdrawing a pending follow request. */
  fun confirmUnfollow(user: UserModel)

  /** Follows the user; the listed content URIs are told of the change. */
  fun sendFollowRequest(userId: String, uriToNotifyChange: Array<Uri>)

  /** A follow tap while offline: shows the generic error instead. */
  fun dismissSnackbar()
}
