/*
 * Shows a single-choice dialog of layout names; a tap writes that layout for moduleId to the
 * database, closes the dialog, then passes the name to layoutListener. The caller fills the public
 * fields before showing it, and dismissListener hears every close, with or without a choice.
 */
package app.feed.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tally.erp.training.with.gst.R;

import java.util.Arrays;

/** Lists the item layouts; the one picked is saved for the module and handed to the listener. */
public class LayoutPickerDialogFragment extends DialogFragment {
    /** The layouts in the order of R.array.feedlist_layout_entries. */
    public static final String[] LAYOUTS = {"LIST", "LIST_RICH", "GRID", "GRID_COMPACT", "TILE", "CARD_MAGAZINE",
            "CARD_MAGAZINE_X2", "CARD_MAGAZINE_X3", "CARD_MAGAZINE_FLAT", "CARD_MAGAZINE_FLAT_X2",
            "CARD_MAGAZINE_FLAT_X3", "CARD_FLAT"};

    public interface OnLayoutSelectedListener {
        void onLayoutSelected(String layout);
    }

    public Long moduleId;
    public Module module;
    public OnLayoutSelectedListener layoutListener;
    private DialogInterface.OnDismissListener dismissListener;

    public static LayoutPickerDialogFragment newInstance() {
        return new LayoutPickerDialogFragment();
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Marks the module's current layout, for example "GRID" gives 2; -1, with no module or a
        // layout not in LAYOUTS, marks no entry.
        int checked = module == null ? -1 : Arrays.asList(LAYOUTS).indexOf(module.getLayout());
        return new MaterialAlertDialogBuilder(requireActivity()).setTitle(R.string.layout)
                .setSingleChoiceItems(R.array.feedlist_layout_entries, checked, (dialog, which) -> {
                    ApplicationContext appContext = (ApplicationContext) requireActivity().getApplicationContext();
                    // which indexes LAYOUTS by position, so the array resource and LAYOUTS must
                    // list the same layouts in the same order; moduleId is unboxed here, so it
                    // must be set.
                    appContext.dbManager.updateModuleLayout(moduleId, LAYOUTS[which]);
                    // A tap both saves and closes; the dialog has no confirm button.
                    dismiss();
                    if (layoutListener != null) {
                        layoutListener.onLayoutSelected(LAYOUTS[which]);
                    }
                }).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own handling runs first, then the extra listener.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
