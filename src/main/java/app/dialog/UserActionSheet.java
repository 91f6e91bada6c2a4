/*
 * Bottom sheet of actions on one user: share the profile link, report, block after a confirmation
 * dialog, and a toggle whose initial state comes from user.muted and whose changes go to a
 * ToggleListener. Report and block open web pages through the MainNavigator set with
 * setWebLauncher. The user, the launcher and the toggle listener must be set before the matching
 * action is used, and without a user the sheet has no content. For the logged-in user, only share
 * gets a click handler.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.zenvalio.R;
import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.util.ConstrainedBottomSheet;
import com.zenvalio.core.util.Md5Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.data.repository.DatabaseManager;

import app.navigation.MainNavigator;

public class UserActionSheet extends ConstrainedBottomSheet {

    public interface ToggleListener {
        /**
         * The return value says whether the sheet stays open; false makes onToggleChanged dismiss
         * it.
         */
        boolean onBlockToggle(String userId, boolean isBlocked);
    }

    private MainNavigator webLauncher;
    private UserInfo user;
    private ToggleListener toggleListener;

    private void shareUser() {
        // Shares the profile URL as plain text through a chooser. The title extra, the first name
        // plus a fixed label, is only added when the first name is known.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String contentUrl = user.profileUrl;
        if (user.firstName != null) {
            sendIntent.putExtra(Intent.EXTRA_TITLE, user.firstName + " " + getString(R.string.external_account));
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, contentUrl);

        startActivity(Intent.createChooser(sendIntent, getString(R.string.label_share)));
    }

    private void showBlockDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        AlertDialog dialog = dialogBuilder.create();
        dialog.setMessage(requireContext().getResources().getString(R.string.dialogue_title_block));
        // The positive button opens the block page through blockUser. It runs after onBlockClicked
        // has already dismissed the sheet, so it relies on the user and launcher fields still
        // being set on this instance.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.block), this::blockUser);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button_text), UserActionSheet::dismissDialog);
        dialog.setOnShowListener(dialogInterface -> styleBlockButton(dialog, dialogInterface));

        dialog.show();
    }

    private void blockUser(DialogInterface dialogInterface, int i){
        // The checksum is the MD5 hex of the user id followed by a fixed suffix, and the id itself
        // is also sent in the query.
        String blockString = user.id + "BLOCK_CHECKSUM_SALT";
        String blockUrl = "https://app.example/account/blocked?action=block&user=" + user.id + "&checksum=" + Md5Util.md5Hex(blockString);
        openUrl(blockUrl);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void styleBlockButton(AlertDialog dialog, DialogInterface dialogInterface) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.greenrounded_button_background));
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
    }

    private void onBlockClicked(View view) {
        showBlockDialog();
        dismiss();
    }

    private void onToggleChanged(CompoundButton compoundButton, boolean isChecked) {
        // isPressed filters out changes made while the switch is not being touched, such as
        // setChecked calls, so the listener only hears user taps.
        if (!compoundButton.isPressed()) {
            return;
        }

        if (!toggleListener.onBlockToggle(user.id, isChecked)) {
            dismiss();
        }
    }

    private void onReportClicked(View v) {
        openReportUserPage();
        dismiss();
    }

    private void onShareClicked(View v) {
        shareUser();
        dismiss();
    }

    public static UserActionSheet newInstance() {
        return new UserActionSheet();
    }

    private void openUrl(String url) {
        webLauncher.openUrlWithTitle(url, 0, true, false, false, false);
    }

    private void openReportUserPage() {
        String reportUserUrl = "https://app.example/report/user/" + user.id;
        openUrl(reportUserUrl);
    }

    public void setWebLauncher(MainNavigator webLauncher) {
        this.webLauncher = webLauncher;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (user == null)
            return null;

        View view = inflater.inflate(R.layout.user_action_sheet, container, false);

        // The logged-in user gets no block or report entries or their descriptions, and the toggle
        // is left without a listener.
        boolean isLoggedUser = DatabaseManager.getInstance().isLoggedUser(user.id);
        if (isLoggedUser) {
            view.findViewById(R.id.blockUserTopic).setVisibility(View.GONE);
            view.findViewById(R.id.reportMainTopic).setVisibility(View.GONE);
            view.findViewById(R.id.blockUserDescription).setVisibility(View.GONE);
            view.findViewById(R.id.reportMainTopicDescription).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.blockUserTopic).setOnClickListener(this::onBlockClicked);
            view.findViewById(R.id.reportMainTopic).setOnClickListener(this::onReportClicked);

            SwitchCompat blockToggle = view.findViewById(R.id.blockUserToggle);
            // For followingState 3 the toggle is left unwired and its description is hidden.
            // Otherwise the toggle starts checked only when muted is a non-null true.
            if (user.followingState != 3) {
                blockToggle.setChecked(user.muted != null && user.muted);
                // The listener is attached after setChecked, so the initial state is not reported.
                blockToggle.setOnCheckedChangeListener(this::onToggleChanged);
            } else {
                view.findViewById(R.id.blockUserDescription).setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.shareUserTopic).setOnClickListener(this::onShareClicked);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Opens the sheet fully expanded. A missing dialog or sheet view ends in the caught
            // NullPointerException and leaves the default state.
            FrameLayout bottomSheet =  ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (NullPointerException ex) {
            // ignored: the dialog or its sheet may not be available
        }
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }
}
