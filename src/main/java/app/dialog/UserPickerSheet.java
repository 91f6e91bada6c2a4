/*
 * Bottom sheet that lists users in a ListView through FollowerListAdapter, reports the tapped user
 * to a UserSelectionListener and then closes. Call setItems, setShowHeader and setListener before
 * the view is created, because onCreateView reads items and showHeader only once. The adapter gets
 * a copy of the list while clicks index the sheet's own list, so both must stay in the same order.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.follow.ui.FollowerListAdapter;

import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.util.ConstrainedBottomSheet;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class UserPickerSheet extends ConstrainedBottomSheet {
    private UserSelectionListener listener;
    /**
     * Starts empty so onCreateView works without setItems; setItems replaces the reference, and a
     * null list makes the copy in onCreateView throw.
     */
    private List<UserInfo> items = new ArrayList<>();
    private boolean showHeader;

    public interface UserSelectionListener {
        void onUserSelected(UserInfo item);
    }

    /**
     * Position i indexes items directly, which matches the row only while the ListView has no
     * header rows and items is unchanged since the adapter's copy.
     */
    private void onItemClicked(AdapterView<?> parent, View v, int i, long id) {
        listener.onUserSelected(items.get(i));
        dismiss();
    }

    public static UserPickerSheet newInstance() {
        UserPickerSheet f = new UserPickerSheet();
        return f;
    }
    public void setListener(UserSelectionListener listener) {
        this.listener = listener;
    }
    public void setShowHeader(boolean showHeader) { this.showHeader = showHeader; }

    public void setItems(List<UserInfo> items) { this.items = items; }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558462, container, false);

        // The flag is read once here; calling setShowHeader later does not change a view that is
        // already built.
        rootView.findViewById(2131363468).setVisibility(showHeader ? View.VISIBLE : View.GONE);

        FollowerListAdapter adapter = new FollowerListAdapter(getContext(), new ArrayList<>(items), this);
        ListView lv = rootView.findViewById(2131362684);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, v, i, id) -> onItemClicked(parent, v, i, id));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests state 3, expanded; a NullPointerException from a missing dialog or container is
        // swallowed and the sheet keeps its default state.
        try {
            ((BottomSheetBehavior) BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) getDialog())
                    .findViewById(2131362190))).setState(3);
        } catch(NullPointerException ignored) {}
    }
}
