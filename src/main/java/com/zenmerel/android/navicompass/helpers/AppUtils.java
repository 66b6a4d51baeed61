package com.zenmerel.android.navicompass.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.map.MapActivity;
import com.zenmerel.android.navicompass.settings.SettingsActivity;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.dialog.SavePlaceDialog;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;

public final class AppUtils {

    /**
     * Creates a dialog for location settings.
     */
    public static AlertDialog createLocationSettingsDialog(Context context) {
        String message = context.getString(R.string.location_settings_message);
        AlertDialog.Builder alertBuilder =
                new AlertDialog.Builder(context);
        alertBuilder.setTitle(context.getString(R.string.location_settings_title));
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(context.getString(R.string.dialog_location_settings_label),
                new LocationSettingsListener(context));
        alertBuilder.setNegativeButton(
                context.getResources().getString(R.string.dialog_button_cancel_label),
                new MainActivityListener(context));

        // The show listener is attached after the dialog is created, because it needs the dialog
        // instance.
        final AlertDialog dialog = alertBuilder.create();

        dialog.setOnShowListener(new DialogButtonColorListener(context, dialog));

        return dialog;
    }

    /**
     * Creates an alert dialog notifying that no internet connection is available.
     */
    public static AlertDialog createNoInternetDialog(Context context) {

        // Create the no internet dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_no_internet_title));
        builder.setMessage(context.getString(R.string.dialog_no_internet_message));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_button_ok_label), null);

        // The OK button has a null listener, so it only dismisses the dialog.
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new SingleButtonColorListener(context, dialog));

        return dialog;
    }

    /**
     * Shows a toast message.
     */
    public static void showToast(Context context, String toastMessage) {
        Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Opens a page from a given url and opens it in a new view.
     *
     * @param context The context from which the intent is to be made.
     * @param url     The url of the requested resource.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Checks if the device's GPS provider is on.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks whether the device is connected to network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network, which is reported as false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens the app on Play Store.
     *
     * @param context The context from whom the URI is to be made.
     */
    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(context.getString(R.string.play_store_url) +
                context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Opens a Chooser dialog to share the application with other applications.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String playStoreUrl = context.getString(R.string.play_store_url);
        intent.setType("text/plain");
        String appLink = playStoreUrl + context.getPackageName();
        String appName = context.getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appLink);
        context.startActivity(Intent.createChooser(
                intent,
                context.getString(R.string.app_name_version)));
    }

    /**
     * Show a dialog for saving the location of a place.
     */
    public static void showSavePlaceDialog(Context context) {
        // The context must be an AppCompatActivity.
        FragmentManager fragmentManager =
                ((AppCompatActivity) context).getSupportFragmentManager();

        // The tag check stops a second copy of the dialog from being stacked.
        if (fragmentManager.findFragmentByTag("save_place") != null)
            return; // the dialog fragment is already displayed.

        SavePlaceDialog savePlaceDialog = new SavePlaceDialog();
        savePlaceDialog.show(fragmentManager, "save_place");
    }

    /**
     * Displays an error dialog when the compass is not supported by the device.
     */
    public static void showCompassNotSupportedDialog(Context context) {
        String alertMessageText = context.getString(R.string.compass_not_supported_message);
        AlertDialog.Builder alertBuilder =
                new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.sensor_error_dialog_title);
        alertBuilder.setMessage(alertMessageText);
        alertBuilder.setCancelable(false);
        alertBuilder.setNegativeButton(context.getString(R.string.dialog_close_button_text),
                new FinishActivityListener(context));
        alertBuilder.create().show();
    }

    /**
     * Gets the name of the compass direction for a given bearing.
     */
    public static String getDirectionName(Context context, float compassBearing) {

        // The N sector wraps past 0: bearings of 350 and above, or 10 and below. Other ranges are
        // tested from high to low, so each check only needs a lower bound.
        if (compassBearing >= 350 || compassBearing <= 10)
            return context.getString(R.string.direction_n);
        else if (compassBearing > 280)
            return context.getString(R.string.direction_nw);
        else if (compassBearing >= 260)
            return context.getString(R.string.direction_w);
        else if (compassBearing > 190)
            return context.getString(R.string.direction_sw);
        else if (compassBearing >= 170)
            return context.getString(R.string.direction_s);
        else if (compassBearing > 100)
            return context.getString(R.string.direction_se);
        else if (compassBearing >= 80)
            return context.getString(R.string.direction_e);

        // Reached for bearings between 10 and 80.
        return context.getString(R.string.direction_ne);
    }

    /**
     * Ensures the returned bearing is between 0 and 360.
     *
     * @return Bearing normalized between 0 and 360.
     */
    public static float normalizeBearing(float bearing) {
        float bearingNormal;
        // Java % keeps the sign, so -90 % 360 is -90.
        bearingNormal = bearing % 360;

        if (bearingNormal > 0) {
            // Positive values are mirrored, for example 90 becomes 270; negatives are negated, for
            // example -90 becomes 90.
            bearingNormal = 360 - bearingNormal;
        } else if (bearingNormal < 0) {
            bearingNormal = bearingNormal * (-1);
        }

        // Return 0 instead of 360.
        if (Math.round(bearingNormal) == 360)
            return 0;

        return bearingNormal;
    }

    /**
     * Opens the Pro version of the app on Play Store.
     */
    public static void openProVersionStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = context.getString(R.string.play_store_url);
        String appPackage = context.getPackageName();
        // This replaces every "free" in the URL, not only in the package name.
        String uri = (url + appPackage).replace("free", "pro");
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * Gets the layout id of the calling context.
     */
    public static int getLayoutForContext(Context context) {

        if (context instanceof MapActivity)
            return R.layout.activity_maps;

        if (context instanceof SettingsActivity)
            return R.layout.activity_settings;

        return R.layout.activity_main;
    }

    /**
     * Opens a photo from its path.
     * A {@link FileProvider} is used for {@link Build.VERSION_CODES#N} and above,
     * {@link Uri#fromFile(java.io.File)} is used for lower APIs.
     */
    public static void openImage(Context context, String filePath) {

        // Add base image path to filePath.
        filePath = PhotoUtils.getPicturePath(filePath);

        File photoFile = new File(filePath);

        Uri photoUri;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            photoUri = FileProvider.getUriForFile(context,
                    context.getResources().getString(R.string.file_provider_authority),
                    photoFile);

        } else photoUri = Uri.fromFile(photoFile);

        intent.setDataAndType(photoUri, "image/*");

        // Grant read and write permission to the file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Smooths the sensor output.
     */
    public static void lowPassFilter(float[] input, float[] output) {
        // Each call moves the output a quarter of the way toward the input. For example, with
        // output 0 and input 4, the result is 1.
        float ALPHA = 0.25f; // smoothing factor.

        // Output must be at least as long as input; it carries state between calls.
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
    }

    /**
     * Creates a dialog for purchasing the pro version of the app.
     *
     * @return Instance of the {@link AlertDialog}
     * of the purchase view.
     */
    public static AlertDialog createBuyProDialog(Context context, String dialogMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_buy_pro_title);
        builder.setMessage(dialogMessage);
        builder.setCancelable(false);

        // The cancel button has a null listener, so it only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_button_cancel_label, null); // cancel button.
        builder.setPositiveButton(R.string.dialog_button_buy_pro_label,
                new BuyProListener(context)); // buy pro button.

        // Set dismiss listener.
        builder.setOnDismissListener(new FragmentDismissListener(context));

        final AlertDialog dialog = builder.create();

        // Set button text color.
        dialog.setOnShowListener(new BuyProDialogColorListener(context, dialog));

        return dialog;
    }

    /**
     * Sets whether the feature that keeps the device on should be enabled.
     */
    public static void setKeepScreenOn(Context context, boolean enable) {
        if (enable)
            ((Activity) context).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            ((Activity) context).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Checks if the device's GPS provider is off.
     */
    public static boolean isGpsDisabled(Context context) {
        return !isGpsEnabled(context);
    }

    /**
     * Creates a busy dialog showing a specified message.
     *
     * @param message Message to be shown on the busy dialog.
     */
    public static AlertDialog createBusyDialog(Context context, String message) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context,
                        R.style.BusyDialogTheme);
        // With cancelable off, the dialog can only be closed from code.
        builder.setCancelable(false); // can't be cancelled.

        // The context must be an Activity to get its layout inflater.
        View dialogView = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_busy, null);
        TextView textView = dialogView.findViewById(R.id.task_message);
        textView.setText(message);

        builder.setView(dialogView); // set the layout for the dialog.

        return builder.create(); // create it.
    }

    /**
     * Sends an intent to other applications to share a given
     * location's geographical coordinates.
     *
     * @param context The context the intent is made from.
     * @param location Bundled {@link Location} to be shared.
     */
    public static void shareLocation(Context context, Location location) {

        // Get the formatted coordinate strings.
        String[] coordinates = UnitFormatter.formatCoordinates(location.getLatitude(),
                location.getLongitude(), SettingsStore.coordinateFormat);

        // Only the first two formatted strings are used.
        String latitude = coordinates[0];
        String longitude = coordinates[1];

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Set the intent extras.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_location_subject));
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", latitude, longitude));

        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.share_location_title)));
    }

    /**
     * Converts a {@link Drawable} object into a {@link BitmapDescriptor Marker Icon}.
     *
     * @param drawable drawable used for building a map marker icon.
     * @return Instance of MarkerIcon representing the icon Drawable.
     */
    public static BitmapDescriptor drawableToMarkerIcon(Drawable drawable) {
        Canvas canvas = new Canvas();
        // The drawable must have positive intrinsic dimensions, or createBitmap fails.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Wrap an angle.
     */
    public static float wrapAngleDelta(float prevAnimAngle, float newAnimAngle) {
        // Shifts by whole turns until the sum lies in -180 to 180. For example, prev 10 and new
        // 350 gives -10, which returns 10.
        while (prevAnimAngle + newAnimAngle > 180)
            newAnimAngle -= 360;

        while (prevAnimAngle + newAnimAngle < -180)
            newAnimAngle += 360;

        return -newAnimAngle;
    }

    /**
     * Gets rotation degrees of display.
     */
    public static int getRotationDegrees(int rotationCode) {
        // Codes 1 to 3 are 90-degree steps; anything else counts as 0.
        switch (rotationCode) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
