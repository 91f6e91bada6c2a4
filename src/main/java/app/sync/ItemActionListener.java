package app.sync;

import user.model.UserModel;

import Oc.a_2;

/**
 * Receiver for per-user events and list refresh requests from a user list.
 */
public interface ItemActionListener {
    void onUserClick(UserModel userModel);

    void onUserAction(UserModel userModel, a_2 onComplete);

    boolean canSync();

    void onUserRemoved(UserModel userModel);

    void refresh();

    void onUserUpdated(UserModel userModel);
}
