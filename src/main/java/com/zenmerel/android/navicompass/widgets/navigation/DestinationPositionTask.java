package com.zenmerel.android.navicompass.widgets.navigation;

/**
 * Helper used for setting default position for destination dot.
 */
class DestinationPositionTask implements Runnable {

    final NavigationView view;

    DestinationPositionTask(NavigationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The dot's current position is recorded as its default, before anything moves it.
        view.destinationX = view.dotView.getX();
        view.destinationY = view.dotView.getY();
        // This is set last, so readers of the flag see both coordinates already stored.
        NavigationView.positioned = true;
    }

}
