/*
 * Callbacks for actions on a UserModel row, plus isOnline and onRetry; onUnfollowClick passes a
 * Function0 that the implementer calls when the unfollow is done.
 */
package app.sync;

import user.model.UserModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ItemActionListener {
    void onFollowClick(UserModel userModel);

    void onUnfollowClick(UserModel userModel, Function0<Unit> onComplete);

    boolean isOnline();

    void unfollowUser(UserModel userModel);

    void onRetry();

    void onUserClick(UserModel userModel);
}
