package app.feed.dialog;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** The bottom-sheet dialog that holds a long-press menu. */
public class MenuBottomSheetDialog extends BottomSheetDialog {
    public MenuBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
