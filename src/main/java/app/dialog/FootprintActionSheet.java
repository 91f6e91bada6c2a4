/*
 * Bottom sheet offering report and block actions for one footprint; both open a web page through
 * the parent fragment's navigator. The footprint and parent fragment must be set through the
 * setters before the sheet builds its view, because an unset footprint leaves the sheet with no
 * content. Block first asks for confirmation in a separate alert dialog, which stays up because
 * the sheet dismisses itself right after showing it.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenvalio.R;
import com.zenvalio.core.datamodel.Footprint;
import com.zenvalio.core.util.Md5Util;
import com.zenvalio.features.footprintDetails.FootprintDetailsOnlineFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FootprintActionSheet extends BottomSheetDialogFragment {
    /**
     * Supplies the navigator that opens the report and block pages; it is dereferenced without a
     * null check.
     */
    private FootprintDetailsOnlineFragment parentFragment;
    private Footprint footprint;

    /**
     * The confirmation is a standalone AlertDialog rather than part of the sheet, so it stays up
     * after onBlockClicked dismisses the sheet. Confirming calls blockFootprint; cancelling only
     * closes the dialog.
     */
    private void showBlockDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        AlertDialog dialog = dialogBuilder.create();
        dialog.setMessage(getResources().getString(R.string.dialogue_title_block));

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.block), this::blockFootprint);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_button_text), FootprintActionSheet::dismissDialog);

        // Styling waits for the show listener because the positive button only exists once the
        // dialog is shown.
        dialog.setOnShowListener(dialogInterface -> styleBlockButton(dialog, dialogInterface));

        dialog.show();
    }

    private void blockFootprint(DialogInterface dialogInterface, int i){
        // The checksum is the MD5 hex of the local id followed by a fixed suffix, and the id
        // itself is also sent in the query.
        String blockString = footprint.localId + "BLOCK_CHECKSUM_SALT";

        String blockUrl = "https://app.example/account/blocked?action=block&footprint=" + footprint.localId + "&checksum=" + Md5Util.md5Hex(blockString);

        parentFragment.getNavigator().openUrlWithTitle(blockUrl, 0, true, false, false, false);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void styleBlockButton(AlertDialog dialog, DialogInterface dialogInterface) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
        button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.greenrounded_button_background));
    }

    private void onReportClicked(View v) {
        reportFootprint();
        dismiss();
    }

    private void onBlockClicked(View view) {
        showBlockDialog();
        dismiss();
    }

    public static FootprintActionSheet newInstance() {
        return new FootprintActionSheet();
    }

    private void reportFootprint() {
        String reportFootprintUrl = "https://app.example/report/footprint/" + footprint.localId;

        parentFragment.getNavigator().openUrlWithTitle(reportFootprintUrl, 0, true, false, false, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning null gives the sheet no content view and no click handlers, so nothing can
        // reach footprint.localId while it is unset.
        if (footprint == null)
            return null;

        View v = inflater.inflate(R.layout.footprint_action_sheet, container, false);

        v.findViewById(R.id.reportMainTopic).setOnClickListener(this::onReportClicked);
        v.findViewById(R.id.blockUserTopic).setOnClickListener(this::onBlockClicked);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Forces the sheet fully open instead of its default peek height. A missing dialog or
            // sheet view ends in the caught NullPointerException and leaves the default state.
            FrameLayout bottomSheet =  ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (NullPointerException ex) {
            // ignored: the dialog or its sheet may not be available
        }
    }

    public void setFootprint(Footprint footprint) {
        this.footprint = footprint;
    }

    public void setParentFragment(FootprintDetailsOnlineFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
