// Stand-in for the Baidu location SDK's LocationClient (a device service): start() and requestLocation() report,
// on the main thread, one fix to the registered listeners, taken from the Java system properties dance.lat,
// dance.lng and dance.city (the city may be absent). Without dance.lat and dance.lng nothing is reported.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		report();
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	private void report() {
		String lat = System.getProperty("dance.lat");
		String lng = System.getProperty("dance.lng");
		if (lat == null || lng == null) {
			Log.i("LocationClient", "no position set (dance.lat, dance.lng): nothing reported");
			return;
		}
		final BDLocation location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng),
				System.getProperty("dance.city"));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (started) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
