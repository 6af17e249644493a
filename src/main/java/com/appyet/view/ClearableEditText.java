/*
 * Shows a clear icon on the chosen side only while the field holds text; a touch on that icon
 * empties the field and notifies the optional listener. updateIcon runs from the constructor, on
 * every text change and from setClearIconLocation, so the icon keeps matching the length and side.
 * onTouchEvent uses the same side to decide whether a touch lands in the icon's padding strip.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/** An EditText with a clear icon on the given side, shown while there is text; a touch on it clears the text. */
public class ClearableEditText extends AppCompatEditText {
    public enum Location { LEFT, RIGHT }

    public interface Listener {
        void didClearText();
    }

    private Drawable icon;
    private Location location = Location.RIGHT;
    private Listener listener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        updateIcon();
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        updateIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        updateIcon();
    }

    private void updateIcon() {
        if (icon == null) {
            return; // still inside the super constructor
        }
        Drawable shown = length() > 0 ? icon : null;
        setCompoundDrawablesWithIntrinsicBounds(location == Location.LEFT ? shown : null, null, location == Location.RIGHT ? shown : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon sits inside the compound padding, so on the right a touch counts when x is past
        // width minus right padding. For example, width 400 and right padding 60 means x above
        // 340.
        boolean onIcon = location == Location.LEFT ? event.getX() < getCompoundPaddingLeft() : event.getX() > getWidth() - getCompoundPaddingRight();
        if (length() > 0 && onIcon) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
            }
            // Every event on the icon is consumed, not only ACTION_UP, so no part of that gesture
            // reaches the EditText's own handling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
