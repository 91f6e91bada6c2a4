package app.sync;

import user.model.UserModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Receiver for per-user events and list refresh requests from a user list.
 */
public interface ItemActionListener {
    void onUserClick(UserModel userModel);

    void onUserAction(UserModel userModel, Function0<Unit> onComplete);

    boolean canSync();

    void onUserRemoved(UserModel userModel);

    void refresh();

    void onUserUpdated(UserModel userModel);
}
