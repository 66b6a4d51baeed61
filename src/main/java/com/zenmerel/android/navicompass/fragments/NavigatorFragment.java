/*
 * Navigates toward the spot where navigation was started: startNavigation copies
 * LocationService.lastLocation as the target, starts a one-second Timer and posts an arrival
 * callback 10 seconds later. Timer ticks pass through TimeTickTask and TimerUiRunnable to
 * refreshTime, which writes the elapsed time, and the delayed callback reaches
 * onDestinationReached, which plays a sound and stops navigation. While navigating, each compass
 * rotation places the destination marker at the bearing to the target.
 */
package com.zenmerel.android.navicompass.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerel.android.navicompass.compass.CompassSensor;
import com.zenmerel.android.navicompass.compass.DestinationAnimator;
import com.zenmerel.android.navicompass.dialog.CalibrationDialog;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.TimeUtils;
import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.widgets.dataview.MainDataItem;
import com.zenmerel.android.navicompass.widgets.navigation.NavigationControlView;
import com.zenmerel.android.navicompass.widgets.navigation.NavigationDataView;
import com.zenmerel.android.navicompass.widgets.navigation.NavigationView;

import java.util.Timer;

public final class NavigatorFragment extends BaseCompassFragment
        implements NavigationView.NavigationClickListener
{

    // views

    private View view;

    private NavigationView navigationView;

    /**
     * Package-private so TimeDisplayRunnable can write the elapsed time.
     */
    NavigationDataView dataView;

    private NavigationControlView controlView;

    // location related private fields

    private Location targetLocation;

    // animation related private fields

    private DestinationAnimator destinationAnimator;

    // other private fields

    private Handler handler;

    /**
     * Kept so stopNavigation can remove the pending arrival callback.
     */
    private Runnable arrivalRunnable;

    /**
     * Start of navigation in milliseconds, read by the time display and the time item.
     */
    long startTime=0L;

    private Timer timer;

    /**
     * Guards start and stop so neither runs twice in a row.
     */
    private boolean navigating=false;

    /**
     * Plays some sound
     */

    void playSound(int rawId)
    {
        // activity is only set in onActivityCreated.
        if (activity==null) return;
        activity.playSound(rawId);
    }

    /**
     * Gets called when navigation will be finished
     */

    void onDestinationReached()
    {
        activity.runOnUiThread(new GoalReachedRunnable(this));
    }

    /**
     * Allows to activate the controls
     */

    private void showControls()
    {
        controlView.setActive(true);
    }

    /**
     * Starts the timer that refreshes
     * the elapsed time
     */

    private void startTimer()
    {
        // A new Timer per start; the first tick comes after 1000 ms and then every 1000 ms on the
        // timer's own thread.
        timer=new Timer();
        timer.scheduleAtFixedRate(new TimeTickTask(this),1000,1000);
    }

    /**
     * Starts navigation mode
     */

    private void startNavigation()
    {
        if (navigating) return;
        // A usable location is needed, since the target is copied from the last fix below.
        if (activity.isLocationUnavailable()) return;
        navigating=true;
        destinationAnimator.updateRadius();
        // Initial values before any tick: a fixed distance of 5 and an elapsed time of zero, since
        // start and end are both now.
        dataView.setDistance(UnitFormatter.formatDistance(5f,SettingsStore.distanceUnit));
        long now=System.currentTimeMillis();
        dataView.setTime(TimeUtils.formatElapsed(now,now,SettingsStore.durationFormat));
        // The target is a fresh Location holding only the current latitude and longitude, so
        // replacing lastLocation later does not move it.
        targetLocation=new Location("");
        targetLocation.setLatitude(LocationService.lastLocation.getLatitude());
        targetLocation.setLongitude(LocationService.lastLocation.getLongitude());
        String[] location_data=UnitFormatter.formatCoordinates(targetLocation.getLatitude(),targetLocation.getLongitude(),SettingsStore.coordinateFormat);
        dataView.setLocation(location_data);

        // start time measuring

        startTime=System.currentTimeMillis();
        startTimer();

        // set handler for changing the navigator state

        handler=new Handler();
        arrivalRunnable=new DelayedArrivalRunnable(this);
        // After 10 000 ms the runnable calls onDestinationReached, which ends navigation unless
        // stopNavigation removes it first.
        handler.postDelayed(arrivalRunnable,10*1000);

        // play the sound, change the UI and show the toast

        playSound(R.raw.navigator_started);
        controlView.setActive(false);
        AppUtils.showToast(activity,getString(R.string.message_navigator_started));
    }

    /**
     * Stops the navigation mode
     */

    final void stopNavigation()
    {
        // timer and handler are created only in startNavigation, so a stop before any start
        // returns here.
        if (!navigating) return;
        // Cancelling the timer stops further ticks, and removing the callback keeps a manual stop
        // from being followed by the arrival sound.
        timer.cancel();
        handler.removeCallbacks(arrivalRunnable);
        // Moves the marker back to its default dot position before clearing the animation.
        destinationAnimator.animateDestination(navigationView.getDotDefaultPosition());
        destinationAnimator.clearAnimation();
        targetLocation=null;
        controlView.setActive(true);
        navigating=false;
    }

    /**
     * Displays the elapsed navigation time
     */

    final void refreshTime()
    {
        // TimerUiRunnable already calls this on the UI thread, where runOnUiThread runs the
        // runnable at once.
        activity.runOnUiThread(new TimeDisplayRunnable(this));
    }

    @Override
    public void onDestroy()
    {
        dataView.resetValues();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Navigation does not survive a pause: it is stopped and the data view cleared.
        if (navigating)
        {
            stopNavigation();
            dataView.resetValues();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!resumed) return;
        showControls();
        CompassSensor.listening=true;
        LocationService.locationUpdatesEnabled=true;
    }

    /**
     * Handle control clicks
     */

    public void onControlClick(int id)
    {
        // Play starts navigation, stop ends it, and any other control shows a one-time message.
        if (id==R.id.play_item)
        {
            startNavigation();
            return;
        }
        if (id==R.id.stop_item) stopNavigation();
        else activity.showMessageOnce(getString(R.string.dialog_buy_pro_navigator_message));
    }

    /**
     * Creates the destination animator
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // navigationView is set in onCreateView, which runs before this.
        destinationAnimator=new DestinationAnimator(navigationView);
    }

    /**
     * Handle onItemClicked listener of the data
     */

    @Override
    public void onSensorItemClicked(int id)
    {
        // Items only respond while a target exists, that is, while navigating.
        if (targetLocation==null) return;
        switch (id)
        {
            case R.id.destination_view:
                dataView.updateLocation(targetLocation.getLatitude(),targetLocation.getLongitude());
                break;
            case R.id.distance_view:
                // Distance in metres from the last fix to the target.
                dataView.updateDistance(LocationService.lastLocation.distanceTo(targetLocation));
                break;
            case R.id.time_view:
                dataView.updateTime(startTime,System.currentTimeMillis());
                break;
        }
    }

    @Override
    public void setDialogMessage(int accuracy)
    {
        super.setDialogMessage(accuracy);
        navigationView.setAccuracyColor(accuracy);
    }

    /**
     * Shows the calibration dialog when the pointer is tapped at low accuracy
     */

    @Override
    public void onNavigationClicked(int accuracy)
    {
        // A tap on the pointer opens a fresh calibration dialog at the reported accuracy, kept in
        // the base field so later accuracy changes update it.
        dialog=new CalibrationDialog(activity);
        dialog.setLevel(accuracy);
        dialog.show();
    }

    /**
     * Create the view of this fragment
     */

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        view=inflater.inflate(R.layout.fragment_navigator,container,false);
        navigationView=view.findViewById(R.id.navigation_view);
        navigationView.setOnNavigationClickListener(this);
        controlView=view.findViewById(R.id.navigation_control_view);
        dataView=view.findViewById(R.id.navigation_data_view);
        return view;
    }

    /**
     * Handles compass rotation changes
     */

    @Override
    public void onRotationChanged(float rotation,float deviation)
    {
        // Requires navigating, which also guarantees a target.
        if (!navigating) return;
        // Bearing to the target relative to the device heading; for example rotation 90 and
        // bearingTo 30 give 360 - 90 + 30 = 300.
        float bearing=360f-rotation+LocationService.lastLocation.bearingTo(targetLocation);
        destinationAnimator.placeDestination(bearing,(MainDataItem) view.findViewById(R.id.distance_view));
    }

    /**
     * Handle location updates
     */

    @Override
    public void onLocationChanged(Location location)
    {
        // not using this method
    }

    @Override
    public void onMagneticField(String data)
    {
        // not using this method
    }

    @Override
    public void onGpsStateChanged(boolean gpsStatus)
    {
        // not using this method
    }

}
