// Stand-in for Baidu location (not available; a device service): start() reports, on the main
// thread, the device's last known position from Android's LocationManager with the Geocoder's
// address, or TypeCriteriaException when there is no position.
package com.baidu.location;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored here, unlike Baidu's client, which applies its mode, coordinate type
	 * and scan span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation result = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(result);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		BDLocation r = new BDLocation();
		Location loc = lastKnown(LocationManager.GPS_PROVIDER);
		if (loc == null) {
			loc = lastKnown(LocationManager.NETWORK_PROVIDER);
		}
		r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
				loc == null ? new Date() : new Date(loc.getTime()));
		if (loc == null) {
			return r;
		}
		// A network fix also gets the GPS type here, and Android's WGS84 coordinates are not
		// converted. Baidu's client gives network fixes type 161 and converts to the chosen
		// coordinate type.
		r.locType = BDLocation.TypeGpsLocation;
		r.latitude = loc.getLatitude();
		r.longitude = loc.getLongitude();
		r.radius = loc.getAccuracy();
		r.speed = loc.getSpeed() * 3.6f; // 百度给的是 km/h
		r.altitude = loc.getAltitude();
		r.direction = loc.getBearing();
		try {
			List<Address> list = new Geocoder(context).getFromLocation(r.latitude, r.longitude, 1);
			if (list != null && !list.isEmpty()) {
				r.addrStr = list.get(0).getAddressLine(0);
				r.locationDescribe = list.get(0).getFeatureName();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	private Location lastKnown(String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			return lm == null ? null : lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) { // 设备没有这个 provider
			return null;
		}
	}
}
