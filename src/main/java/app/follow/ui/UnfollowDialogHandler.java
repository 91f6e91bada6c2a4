/*
 * Listens to the unfollow confirmation dialog for one row, holding the button, user and API it was
 * created with. Confirming sends an unfollow request with the user id, the current followingState,
 * and the session and maps URIs. UnfollowCallback then updates the button on success. Cancelling
 * does nothing, so the row keeps its state.
 */
package app.follow.ui;

import android.net.Uri;
import android.widget.Button;

import com.zenvalio.core.contentprovider.ZenvaLioContentProvider;
import com.zenvalio.core.datamodel.UserInfo;

import app.api2.ZenvaLioApi;
import app.api2.JsonResponseCallback;
import app.dialog.InputDialogFragment;

class UnfollowDialogHandler implements InputDialogFragment.InputDialogListener {
    final FollowerListAdapter adapter;
    final Button button;
    final UserInfo info;
    final ZenvaLioApi api;

    UnfollowDialogHandler(FollowerListAdapter adapter, Button button, UserInfo info, ZenvaLioApi api) {
        this.adapter = adapter;
        this.button = button;
        this.info = info;
        this.api = api;
    }

    @Override
    public void onConfirm(int requestId, String text) {
        JsonResponseCallback callback = new UnfollowCallback(this);

        this.api.unfollowUserWithCallback(info.id, info.followingState, new Uri[]{
                ZenvaLioContentProvider.SESSION_URI,
                ZenvaLioContentProvider.MAPS_URI
        }, callback);
    }

    @Override
    public void onCancel(int requestId, String text) {}
}
