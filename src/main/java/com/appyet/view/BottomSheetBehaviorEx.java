package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** The main screen's bottom sheet behaviour, named in its layout (bottom_sheet_frame). */
public class BottomSheetBehaviorEx<V extends View> extends BottomSheetBehavior<V> {
    public BottomSheetBehaviorEx() {
    }

    public BottomSheetBehaviorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
