package com.zenmerel.android.navicompass.widgets.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenmerel.android.navicompass.free.R;

/**
 * Represents container for the navigation related controls.
 *
 * Manipulates the views depending on the state.
 */
public final class NavigationControlView extends LinearLayout {

    private NavigationControlItem fromMapItem;

    private NavigationControlItem fromPhotoItem;

    private NavigationControlItem fromInputItem;

    private NavigationControlItem fromSearchItem;

    private NavigationControlItem playItem;

    private NavigationControlItem stopItem;

    public NavigationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // The layout is inflated into a full-width wrapper before the items are looked up.
        final LinearLayout container = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);

        LinearLayout.inflate(getContext(), R.layout.navigation_controls, container);
        addView(container);

        // Views initializations.
        fromMapItem = findViewById(R.id.from_map_item);
        // Each lookup returns null if the layout lacks that id, which makes setActive throw.
        fromPhotoItem = findViewById(R.id.from_photo_item);
        fromInputItem = findViewById(R.id.from_input_item);
        fromSearchItem = findViewById(R.id.from_search_item);
        playItem = findViewById(R.id.play_item);
        stopItem = findViewById(R.id.stop_item);
    }

    /**
     * Manipulates views depending on the value of given parameter.
     *
     * @param active true to enable the source and play controls, false to
     * enable only the stop control.
     */
    public void setActive(boolean active) {
        // When active, the four source controls and play are enabled; when inactive, only stop is
        // enabled.
        fromMapItem.setEnabled(active);
        fromPhotoItem.setEnabled(active);
        fromInputItem.setEnabled(active);
        fromSearchItem.setEnabled(active);
        playItem.setEnabled(active);

        stopItem.setEnabled(!active);

        // Play and stop share one slot: exactly one of them is visible at a time, and INVISIBLE
        // keeps its space.
        playItem.setVisibility(active ? VISIBLE : INVISIBLE);
        stopItem.setVisibility(active ? INVISIBLE : VISIBLE);
    }

    /**
     * Listener used for navigation controls click.
     */
    public interface ControlListener {

        void onControlClicked(int viewId);

    }

}
