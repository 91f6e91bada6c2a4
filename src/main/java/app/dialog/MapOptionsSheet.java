/*
 * Bottom sheet of actions for one Map, where each row forwards a click to an OptionsListener and
 * most rows then close the sheet. Call setMap and setListener before the view is created.
 * onCreateView returns no view when the map or the current user from DatabaseManager is null, and
 * the handlers call the listener without a null check. onCreateView picks one of two layouts by
 * whether the user owns or shares the map. In the owner layout a confirm AlertDialog can lead to
 * an InputDialogFragment that keeps asking the user to type the map's name.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.data.repository.DatabaseManager;

import com.zenvalio.core.datamodel.Map;
import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.util.ConstrainedBottomSheet;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class MapOptionsSheet extends ConstrainedBottomSheet {
    /**
     * Set only in onCreateView; updateStatusViews reads it, so that method works only after the
     * view is built.
     */
    private View rootView;

    private Map map;
    private OptionsListener listener;

    /**
     * Which callback a row fires is set by the handlers below, not by the names: for example,
     * onDeleteClick fires onOpenRequested and onEditClick fires onRemoveRequested.
     */
    public interface OptionsListener {
        void onRenameRequested();
        void onRemoveRequested();
        void onShareRequested();
        void onFavoriteChanged(boolean enabled);
        void onOpenRequested();
        void onDuplicateRequested();
        void onSortChanged(boolean asc);
    }

    /**
     * Runs from the show listener because getButton(-1), the positive button, is only available
     * once the dialog is shown; it bolds the label, sets a background and places an icon at the
     * start, tinted only when the drawable was found.
     */
    private void styleConfirmButton(androidx.appcompat.app.AlertDialog d, DialogInterface dialog) {
        Button b = d.getButton(-1);
        b.setTypeface(b.getTypeface(), Typeface.BOLD);
        b.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), 2131230983));
        Drawable imgCheck = androidx.core.content.ContextCompat.getDrawable(getContext(), 2131231256);
        if (imgCheck != null) {
            imgCheck.setTint(androidx.core.content.ContextCompat.getColor(getContext(), 2131100569));
        }
        b.setCompoundDrawablesRelativeWithIntrinsicBounds(imgCheck, null, null, null);
    }

    /**
     * The FragmentManager is taken from the activity before the sheet is dismissed, because the
     * name dialog opened later from the positive button still needs it; the cast requires the
     * context to be a FragmentActivity.
     */
    private void showConfirmDialog(String message, int confirmText, View v){
        final FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        androidx.appcompat.app.AlertDialog d = (new androidx.appcompat.app.AlertDialog.Builder(getContext())).create();

        d.setMessage(message);
        d.setButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE, getResources().getString(confirmText),
                (dialogInterface, i) -> this.onNameConfirmed(confirmText, fm, dialogInterface, i));
        d.setButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE, getResources().getString(2132017347),
                MapOptionsSheet::onNameCancelled);
        d.setOnShowListener(dialog -> this.styleConfirmButton(d, dialog));
        d.show();
        // The sheet closes as soon as the alert appears, so the alert's callbacks rely on the
        // captured fm and on the map and listener fields, not on the sheet's view.
        this.dismiss();
    }

    private static void onNameCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
    /**
     * With footprintsOnline above zero the alert closes and the user must type the map's name;
     * with zero or less the listener gets onFavoriteChanged(false) at once. Example: 3 opens the
     * name dialog, 0 skips it.
     */
    private void onNameConfirmed(int confirmText, FragmentManager fm, DialogInterface dialogInterface, int i) {
        if(map.footprintsOnline > 0) {
            dialogInterface.dismiss();
            showNameDialog(confirmText, null, fm);
        } else {
            listener.onFavoriteChanged(false);
        }
    }

    private void onDeleteClick(View v){
        listener.onOpenRequested();
        dismiss();
    }
    private void onEditClick(View v){
        listener.onRemoveRequested();
        dismiss();
    }
    /**
     * Both branches fire onShareRequested; the sheet is dismissed first only when the map is not
     * bookmarked (a null bookmarked counts as not), and stays open when it is.
     */
    private void onToggleFavorite(View v){
        if(map != null && map.bookmarked != null && map.bookmarked){
            listener.onShareRequested();
        } else {
            dismiss();
            listener.onShareRequested();
        }
    }
    /**
     * Fires onDuplicateRequested and leaves the sheet open.
     */
    private void onRefreshClick(View v){listener.onDuplicateRequested();}
    private void onShareClick(View v){
        listener.onRenameRequested();
        dismiss();
    }
    /**
     * asc is true for any order other than DESC, null included, and false for DESC; currentOrder
     * is the value read when the view was built, not a fresh read.
     */
    private void onSortClick(Map.SortOrder currentOrder, View v){
        listener.onSortChanged(currentOrder  != Map.SortOrder.DESC);
        dismiss();
    }

    /**
     * On confirm the typed text is compared with the map's name; a match fires
     * onFavoriteChanged(true), and a mismatch reopens this dialog with the typed text as hint.
     * Example: name "Trail" and input "TRAIL" match, while "Trai" reopens it showing "Trai". Null
     * input and cancel do nothing.
     */
    private void showNameDialog(int confirmText, String hint, FragmentManager fm) {
        InputDialogFragment nameFrag = InputDialogFragment.newInputInstance(
                -1,
                2132018333,
                confirmText,
                2132017347,
                101,
                true,
                hint,
                true,
                -1,
                true,
                -1
        );
        nameFrag.setListener(new InputDialogFragment.InputDialogListener() {
            @Override
            public void onConfirm(int i, String s) {
                if(s == null) return;
                // NOTE: it is IMPORTANT to compare both
                // in the same character case
                if(TextUtils.equals(s.toLowerCase(), getMap(MapOptionsSheet.this).name.toLowerCase())){
                    getListener(MapOptionsSheet.this).onFavoriteChanged(true);
                } else showNameDialog(confirmText, s, fm);
            }

            @Override
            public void onCancel(int i, String s) {
            }
        });
        // Shown through the captured activity manager, since the sheet itself is already dismissed
        // by now.
        nameFrag.show(fm, "dialog");
    }

    public static MapOptionsSheet newInstance() {
        MapOptionsSheet f = new MapOptionsSheet();
        return f;
    }

    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }
    public void setMap(Map map) { this.map = map; }

    // Getters
    static OptionsListener getListener(MapOptionsSheet context){
        return context.listener;
    }
    /**
     * Read at call time by the name dialog's listener, so the name compared is that of whatever
     * map is set when the user confirms.
     */
    static Map getMap(MapOptionsSheet context){
        return context.map;
    }

    /**
     * Chooses the bookmark row's icon and label from map.bookmarked, with null counting as false;
     * returns early without a map.
     */
    public void updateStatusViews(){
        if(map == null) return;
        ImageView actionIcon = rootView.findViewById(2131361969);
        actionIcon.setImageResource(map.bookmarked != null && map.bookmarked ?
                2131231344 : 2131231343);

        TextView actionLabel = rootView.findViewById(2131361970);
        actionLabel.setText(map.bookmarked != null && map.bookmarked ?
                2132018199 : 2132017224);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the sheet without content; this happens when setMap was not called
        // or the current user is null.
        if(map == null) return null;
        UserInfo uinfo = DatabaseManager.getInstance().getCurrentUser();
        if(uinfo == null) return null;

        rootView = inflater.inflate(2131558460, container, false);

        // only the shared check below decides the layout
        map.isOwnedBy(uinfo.id);
        // Not owned or shared: four rows are hidden and only the bookmark row is shown and wired.
        // Otherwise the bookmark row is hidden and the owner rows are wired.
        if(!map.isOwnedOrSharedWith(uinfo.id)) {
            rootView.findViewById(2131361975).setVisibility(View.GONE);
            rootView.findViewById(2131361992).setVisibility(View.GONE);
            rootView.findViewById(2131361978).setVisibility(View.GONE);
            rootView.findViewById(2131361985).setVisibility(View.GONE);

            updateStatusViews();

            rootView.findViewById(2131361968).setOnClickListener(this::onToggleFavorite);
        } else {
            rootView.findViewById(2131361968).setVisibility(View.GONE);

            rootView.findViewById(2131361992).setOnClickListener(this::onDeleteClick);
            rootView.findViewById(2131361978).setOnClickListener(this::onEditClick);

            String askText;
            int confirmButtonString;
            // map.users is parsed as a JSON array. More than one entry picks the shared wording;
            // one entry, an empty array or unparsable text all land in the catch through the
            // explicit throw. Example: "[1,2]" gives the shared text, "[1]" the other.
            try {
                JSONArray usersSharedWith = new JSONArray(map.users);
                if(usersSharedWith.length() > 1){
                    askText = getResources().getString(2132017488, map.name);
                    ((TextView) rootView.findViewById(2131361976)).setText(2132017814);
                    confirmButtonString = 2132017813;
                } else throw new JSONException("No users array");
            } catch (JSONException e){
                askText = getResources().getString(2132017484, map.name);
                ((TextView) rootView.findViewById(2131361976)).setText(2132017811);
                confirmButtonString = 2132017810;
            }

            // Copied into effectively final locals so the click lambda can capture them.
            String finalAskText = askText; int ft = confirmButtonString;
            rootView.findViewById(2131361975).setOnClickListener(v -> {
                showConfirmDialog(finalAskText, ft, v);
            });

            rootView.findViewById(2131361985).setOnClickListener(this::onRefreshClick);
        }

        rootView.findViewById(2131361997).setOnClickListener(this::onShareClick);

        // The order is read once here; the label, the icon and the value later passed to
        // onSortClick all come from this single read.
        Map.SortOrder order = map.getSortOrder(getContext(), map.id);
        String sortText = getResources()
                .getString(order == Map.SortOrder.DESC ? 2132018108 : 2132018062);
        ((TextView) rootView.findViewById(2131362001)).setText(sortText);
        ((ImageView) rootView.findViewById(2131361999)).setImageResource(
                order == Map.SortOrder.DESC ? 2131231404 : 2131231403);
        rootView.findViewById(2131362000).setOnClickListener(v -> onSortClick(order, v));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes 3 (expanded) to setState on the sheet's behaviour. A missing dialog or container raises
        // NullPointerException, which is ignored, so the sheet opens in its default state.
        try {
            ((BottomSheetBehavior) BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) getDialog())
                    .findViewById(2131362190))).setState(3);
        } catch(NullPointerException ignored) {}
    }
}
