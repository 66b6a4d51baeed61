package com.zenmerel.android.navicompass.ads;

import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.main.ConnectivityActivity;

public abstract class DialogActivity extends ConnectivityActivity
{
  /** Indicates if a specific dialog is already shown */
  private boolean dialogShown = false;

  /**
   * Displays a dialog to the user with a particularly given message
   *
   * @param message Dialog message to be displayed
   */
  public void showMessageOnce(String message)
  {
    // Check if a dialog is already be shown
    if (dialogShown)
    {
      return;
    }

    // Create a dialog and show it
    AppUtils.createBuyProDialog(this, message).show();
    // The flag is set after show(), so the dialog appears at most once until setDialogShown(false)
    // is called.
    dialogShown = true;
  }

  /**
   * Sets whether the dialog is already shown
   *
   * @param dialogShown True if the dialog is already shown
   */
  public void setDialogShown(boolean dialogShown)
  {
    this.dialogShown = dialogShown;
  }
}
