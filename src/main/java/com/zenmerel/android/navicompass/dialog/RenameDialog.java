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
 * Name-entry dialog for renaming a place (mode 0) or a photo (mode 1). The host context must
 * implement RenameListener.
 */
public final class RenameDialog extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Default constructor.
     */
    public RenameDialog() {
    }

    /**
     * Determines if a location name has been entered.
     * @return true when there's text in the name input, false otherwise
     */
    private boolean hasText() {
        // Whitespace-only input counts as empty.
        return nameInput.getEditableText().toString().trim().length() != 0;
    }

    /**
     * Gets the value of the entered location name.
     * @return input text
     */
    private String getInputText() {
        return nameInput.getEditableText().toString().trim();
    }

    /**
     * Gets the title of the dialog.
     * @return dialog title (Rename Photo or Rename Place)
     */
    private String getTitleForMode() {
        switch (this.mode) {
            case 0:
                return getString(R.string.dialog_rename_place_title);
            case 1:
                return getString(R.string.dialog_rename_photo_title);
            default:
                // Any mode other than 0 or 1 gets an empty title.
                return "";
        }
    }

    /**
     * Gets the message to shown when a name hasn't been entered.
     * @return message text (Place name cannot be empty or Photo name cannot be empty)
     */
    private String getEmptyNameMessage() {
        switch (this.mode) {
            case 0:
                return getString(R.string.message_empty_place_name);
            case 1:
                return getString(R.string.message_empty_photo_name);
            default:
                // For an unknown mode, the toast has an empty message.
                return "";
        }
    }

    /**
     * Attaches transition animation.
     */
    private void applyAnimation() {
        Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Attaches the click listener to the Rename button.
     */
    private void attachPositiveClick() {
        // Replaces the builder's null listener. The default button handler would dismiss on every
        // click, so this keeps the dialog open when the name is empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    /**
     * Applies color to the dialog's buttons.
     */
    private void updateButtonColors() {
        int color = getResources().getColor(R.color.colorPrimary);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }

    /**
     * Prefills the name input and selects it.
     */
    private void prefillName() {
        // Prefills from getTag(), then selects the text so typing replaces the old name.
        nameInput.setText(getTag());
        nameInput.selectAll();
    }

    /**
     * Applies gravity to the dialog window.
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
        attached = false;
        listener = null;
    }

    /**
     * Attaches the callback.
     * @param activity callback
     * @see RenameListener
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        attached = true;
        listener = (RenameListener)activity;
    }

    /**
     * Fires after the state has been prepared.
     * @param savedInstanceState state data
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because it needs getDialog() to return the dialog window. requireNonNull throws if
        // the window is missing.
        applyGravity();
        applyAnimation();
    }

    /**
     * Sets type of rename mode.
     * @param renameMode rename mode: 0 for a place, 1 for a photo
     */
    public void setMode(int renameMode) {
        // Must be set before onCreateDialog builds the title, as it is read only at creation; it
        // is kept in the saved state for a recreated dialog.
        this.mode = renameMode;
    }

    /**
     * Creates the dialog window.
     * @param savedInstanceState state data
     * @return dialog to show
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) mode = savedInstanceState.getInt("rename_mode");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitleForMode());

        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_rename, null);
        nameInput = root.findViewById(R.id.new_name);
        nameInput.setOnEditorActionListener(this);
        builder.setView(root);

        // A null listener here; the real handler is attached in onShow, once the button exists.
        builder.setPositiveButton(R.string.dialog_button_rename_label, null);
        builder.setNegativeButton(getString(R.string.dialog_button_cancel_label), null);
        setCancelable(false);

        dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rename_mode", mode);
    }

    /**
     * Determines if the location name callback is set.
     * @return true if the listener is attached, false otherwise
     */
    public boolean isListenerAttached() {
        return attached;
    }

    /**
     * Handles Rename button click.
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // The trimmed text is passed on, so surrounding spaces never reach the listener.
        String name = getInputText();

        if (!hasText()) {
            AppUtils.showToast(getContext(), getEmptyNameMessage());
        } else {
            // Dismisses before notifying, so the listener runs after the dialog is closed.
            dismiss();
            listener.onNameChosen(name);
        }
    }

    /**
     * Processes the event of clicking on the virtual keyboard.
     * @param v view
     * @param actionId button ID
     * @param event key event
     * @return true if event has been handled successfully, false otherwise
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The keyboard Done key goes through the same validation as the button. The view
            // argument is unused, so null is fine.
            onClick(null);
            return true;
        }

        return false;
    }

    /**
     * Highlights the dialog after being shown.
     * @param dialog dialog to show
     */
    @Override
    public void onShow(DialogInterface dialog) {
        updateButtonColors();
        // Must run on show: dialog.getButton returns the button only once the dialog is shown.
        attachPositiveClick();
        // Refilled on every show, so any edits are lost if the dialog is shown again.
        prefillName();
    }

    private DialogEditText nameInput;
    private boolean attached;
    // 0 renames a place, 1 a photo
    private int mode;

    private android.support.v7.app.AlertDialog dialog;
    private RenameDialog.RenameListener listener;

    /**
     * Interface for setting the rename name.
     * @see RenameDialog
     */
    public interface RenameListener {

        /**
         * Fires when the rename name is ready.
         * @param newName new name
         */
        void onNameChosen(String newName);
    }
}
