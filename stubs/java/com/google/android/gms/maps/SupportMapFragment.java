// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is an empty FrameLayout. Each view it makes has its own GoogleMap;
 * getMapAsync hands it over from the main looper once the view exists.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap _map;
	private final List<OnMapReadyCallback> _callbacks = new ArrayList<>();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		_map = new GoogleMap(view);
		for (OnMapReadyCallback callback : _callbacks) {
			postMapReady(callback);
		}
		_callbacks.clear();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		_map = null;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (_map != null) {
			postMapReady(callback);
		} else {
			_callbacks.add(callback);
		}
	}

	private void postMapReady(final OnMapReadyCallback callback) {
		final GoogleMap map = _map;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
