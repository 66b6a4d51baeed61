package com.zenmerel.android.navicompass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v7.app.l;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.widgets.edittext.DialogEditText;

import java.util.Objects;

/**
 * Dialog for naming a newly saved place. The host context must implement SavePlaceListener.
 */
public final class SavePlaceDialog extends h implements DialogInterface.OnShowListener, View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Default constructor.
     */
    public SavePlaceDialog() {
    }

    /**
     * Checks if there's text entered for the location name.
     * @return true if text has been entered, false otherwise
     */
    private boolean hasText() {
        // Whitespace-only names are treated as empty.
        return nameInput.getEditableText().toString().trim().length() != 0;
    }

    /**
     * Gets the text entered for the location name.
     * @return trimmed name of location
     */
    private String getInputText() {
        return nameInput.getEditableText().toString().trim();
    }

    /**
     * Applies transition animation while the dialog is shown or hidden.
     */
    private void applyAnimation() {
        Objects.requireNonNull(ma().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Attached to click event of the Save button.
     */
    private void attachPositiveClick() {
        // Overrides the default button handler, which would dismiss the dialog even when the name
        // is empty.
        dialog.b(l.BUTTON_POSITIVE).setOnClickListener(this);
    }

    /**
     * Adjust theme color for Save and Cancel buttons.
     */
    private void updateButtonColors() {
        int color = D().getColor(R.color.colorPrimary);
        dialog.b(l.BUTTON_POSITIVE).setTextColor(color);
        dialog.b(l.BUTTON_NEGATIVE).setTextColor(color);
    }

    /**
     * Sets Save Place dialog position on the screen.
     */
    private void applyGravity() {
        Objects.requireNonNull(ma().getWindow()).getAttributes().gravity = Gravity.TOP;
    }

    /**
     * Removes callback.
     */
    @Override
    public void V() {
        super.V();
        listener = null;
    }

    /**
     * Adds callback listener.
     * @param activity callback listener
     * @see SavePlaceListener
     */
    @Override
    public void a(Context activity) {
        super.a(activity);
        listener = (SavePlaceListener)activity;
    }

    /**
     * Positions the dialog and applies its animation.
     * @param savedInstanceState state
     */
    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        // Runs in b because it needs the dialog window from ma(). requireNonNull throws if it is
        // missing.
        applyGravity();
        applyAnimation();
    }

    /**
     * Creates the dialog.
     * @param savedInstanceState state data
     * @return dialog to show
     */
    @Override
    public Dialog n(Bundle savedInstanceState) {
        l.a_2 builder = new l.a_2(m());
        builder.b(a(R.string.dialog_save_place_title));

        View root = LayoutInflater.from(t())
                .inflate(R.layout.dialog_save_location, null);
        nameInput = root.findViewById(R.id.location_name);
        nameInput.setOnEditorActionListener(this);
        builder.b(root);

        // A null listener here; onShow attaches the validating handler once the button exists.
        builder.b(a(R.string.dialog_button_save_label), null);
        builder.a(a(R.string.dialog_button_cancel_label), null);
        // Not cancelable, so the dialog closes only through Save with a name or through Cancel.
        i(false);

        dialog = builder.a();
        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * Handles the Save button click.
     * @param v view
     */
    @Override
    public void onClick(View v) {
        String name = getInputText();

        if (!hasText()) {
            // An empty name shows a toast and leaves the dialog open.
            AppUtils.showToast(t(), a(R.string.message_empty_place_name));
        } else {
            la();
            // The name is trimmed. The dialog is dismissed before the listener is called.
            listener.onPlaceSaved(name);
        }
    }

    /**
     * Fires when typing on the virtual keyboard.
     * @param v view
     * @param actionId keyboard button ID
     * @param event key event
     * @return true if the keyboard event has been handled successfully, false otherwise
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The keyboard Done key reuses the Save validation. The view argument is ignored.
            onClick(null);
            return true;
        }

        return false;
    }

    /**
     * Applies theme color to the dialog.
     * @param dialog dialog to show
     */
    @Override
    public void onShow(DialogInterface dialog) {
        updateButtonColors();
        // Must be set on show, because the positive button is only available once the dialog is
        // shown.
        attachPositiveClick();
    }

    private DialogEditText nameInput;
    private android.support.v7.app.l dialog;
    private SavePlaceListener listener;

    /**
     * Location naming callback.
     * @see SavePlaceDialog
     */
    public interface SavePlaceListener {

        /**
         * Fires when the location has been named and saved.
         * @param locationName new location name
         */
        void onPlaceSaved(String locationName);
    }
}
