package app.sheet.menu.view;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * The long-press menu shown in a bottom sheet: one row per visible menu item (icon and title).
 * A tap on a row hands the item to the listener. The third constructor argument is not used.
 */
public class BottomSheetMenuView extends LinearLayout {
    public enum Mode {
        LIST
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final OnMenuItemClickListener listener;
    private final boolean dark;

    public BottomSheetMenuView(FragmentActivity activity, Mode mode, Object unused, OnMenuItemClickListener listener, boolean dark) {
        super(activity);
        this.listener = listener;
        this.dark = dark;
        setOrientation(VERTICAL);
    }

    public void inflateMenu(int menuRes, List<Integer> hiddenIds) {
        removeAllViews();
        MenuBuilder menu = new MenuBuilder(getContext());
        new MenuInflater(getContext()).inflate(menuRes, menu);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        int textColor = dark ? 0xDEFFFFFF : 0xDE000000;
        TypedArray background = getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible() || (hiddenIds != null && hiddenIds.contains(item.getItemId()))) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextColor(textColor);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(pad * 3);
            row.setPadding(pad, 0, pad, 0);
            row.setCompoundDrawablePadding(pad * 2);
            row.setBackground(background.getDrawable(0));
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, textColor);
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(v -> listener.onMenuItemClick(item));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        background.recycle();
    }
}
