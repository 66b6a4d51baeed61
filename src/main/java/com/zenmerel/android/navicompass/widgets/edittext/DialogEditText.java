/*
 * Opens the soft keyboard when this edit text gains focus and hides it when focus leaves. Both
 * happen in the focus-change callback, through the system input method service.
 */
package com.zenmerel.android.navicompass.widgets.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

/**
 * A custom edit text that shows the keyboard when it receives focus
 * and hides it when the focus is lost.
 */
public final class DialogEditText extends AppCompatEditText {

    public DialogEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The base handling runs first, so the normal focus behaviour is in place before the
        // keyboard is changed.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        final InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused) {
            // SHOW_FORCED asks for the keyboard even though the user has not tapped the field.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // The window token tells the input method which window's keyboard to hide.
            imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

}
