package com.zenmerel.android.navicompass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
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
public final class SavePlaceDialog extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, TextView.OnEditorActionListener {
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
        Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Attached to click event of the Save button.
     */
    private void attachPositiveClick() {
        // Overrides the default button handler, which would dismiss the dialog even when the name
        // is empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    /**
     * Adjust theme color for Save and Cancel buttons.
     */
    private void updateButtonColors() {
        int color = getResources().getColor(R.color.colorPrimary);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }

    /**
     * Sets Save Place dialog position on the screen.
     */
    private void applyGravity() {
        Objects.requireNonNull(getDialog().getWindow()).getAttributes().gravity = Gravity.TOP;
    }

    /**
     * Removes callback.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Adds callback listener.
     * @param activity callback listener
     * @see SavePlaceListener
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        listener = (SavePlaceListener)activity;
    }

    /**
     * Positions the dialog and applies its animation.
     * @param savedInstanceState state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs in onActivityCreated because it needs the dialog window from getDialog(). requireNonNull throws if it is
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_save_place_title));

        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_save_location, null);
        nameInput = root.findViewById(R.id.location_name);
        nameInput.setOnEditorActionListener(this);
        builder.setView(root);

        // A null listener here; onShow attaches the validating handler once the button exists.
        builder.setPositiveButton(getString(R.string.dialog_button_save_label), null);
        builder.setNegativeButton(getString(R.string.dialog_button_cancel_label), null);
        // Not cancelable, so the dialog closes only through Save with a name or through Cancel.
        setCancelable(false);

        dialog = builder.create();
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
            AppUtils.showToast(getContext(), getString(R.string.message_empty_place_name));
        } else {
            dismiss();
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
    private android.support.v7.app.AlertDialog dialog;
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
