package com.zenmerel.android.navicompass.widgets.navigation;

/**
 * Helper used for setting measured radius for the navigation view.
 */
class MeasureRadiusTask implements Runnable {

    final NavigationView view;

    MeasureRadiusTask(NavigationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The radius is half of the back image's measured height; a height of 300 gives 150.
        view.radius = (float) view.backView.getMeasuredHeight() / 2;
    }
}
