// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Map fragment with an empty view. It owns one GoogleMap for its whole life (also across a
 * retained re-creation); getMapAsync's callbacks run on the main looper once the view exists.
 */
public class SupportMapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        map.view = view;
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        // There is no thread check in this stub; the real fragment throws IllegalStateException
        // when this is called off the main thread.
        pending.add(callback);
        if (getView() != null)
        {
            deliver();
        }
    }

    private void deliver()
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getView() == null)
            {
                return; // delivered once the view is created again
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : callbacks)
            {
                callback.onMapReady(map);
            }
        });
    }
}
