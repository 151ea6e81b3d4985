/*
 * Holds process-wide state: a static application context, the last reported coordinates,
 * navigation flags, Google Analytics trackers created on first request, and a one-shot location
 * request. onCreate stores the context, calls Installation.getInstallationID, and obtains the
 * LocationManager, which requestLocation depends on. requestLocation registers a listener that
 * records the first fix in the static fields, notifies the registered GeolocationListener, and
 * then unregisters itself.
 */
package tv.selnoro.android;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import tv.selnoro.android.api.Installation;

/**
 * Process-wide state. The boolean flags carry navigation context between screens and last only as
 * long as the process. searchTrigger starts true and all the others start false.
 */
public class SelnoroApp extends Application {
	/**
	 * Set in onCreate and replaceable through setAppContext; null until one of them runs.
	 */
	private static Context context;

	private LocationManager locationManager;
	private GeolocationListener geolocationListener;
	/**
	 * Static so any code can read the last fix; both stay 0.0 until the first location update
	 * arrives.
	 */
	public static double longitude, latitude;
	/**
	 * Rechosen on every requestLocation call.
	 */
	String locationProvider = LocationManager.GPS_PROVIDER;

	public static int GENERAL_TRACKER = 0;

	private Location lastLocation;
	private boolean isUser;
	private boolean searchTrigger = true;
	private boolean isFromMain = false;
	private boolean isEdited = false;
	private boolean isFromLogin = false;
	private boolean isFromRegister = false;
	private boolean isFromInvite = false;
	private boolean isFromPastMoment = false;
	private boolean isFromSetting = false;
	private boolean isFB = false;
	private boolean isFromConnect = false;
	private boolean isFromSuggest = false;
	private boolean isSuggestFromMain = false;

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
		APP_TRACKER,

		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,

	}

	/**
	 * One tracker per TrackerName, built on first request and reused afterwards.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();

		Installation.getInstallationID(this);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	}

	public static Context getAppContext() {
		return context;
	}

	public static void setAppContext(Context mContext) {
		context = mContext;
	}

	public boolean isSearchTrigger() {
		return searchTrigger;
	}

	public void setSearchTrigger(boolean param) {
		searchTrigger = param;
	}

	public boolean isUser() {
		return isUser;
	}

	public void setIsUser(boolean param) {
		isUser = param;
	}

	public boolean isFromLogin() {
		return isFromLogin;
	}

	public void setFromLogin(boolean param) {
		isFromLogin = param;
	}

	public boolean isFromRegister() {
		return isFromRegister;
	}

	public void setFromRegister(boolean param) {
		isFromRegister = param;
	}

	public boolean isFromMain() {
		return isFromMain;
	}

	public boolean isFromPastMoment() {
		return isFromPastMoment;
	}

	public void setFromMain(boolean param) {
		isFromMain = param;
	}

	public void setFromPastMoment(boolean param) {
		isFromPastMoment = param;
	}

	public boolean isEdited() {
		return isEdited;
	}

	public void setEdited(boolean param) {
		isEdited = param;
	}

	public boolean isFromInvite() {
		return isFromInvite;
	}

	public void setFromInvite(boolean param) {
		isFromInvite = param;
	}

	public boolean isFb() {
		return isFB;
	}

	public void setFB(boolean param) {
		isFB = param;
	}

	public boolean isFromSetting() {
		return isFromSetting;
	}

	public void setFromSetting(boolean param) {
		isFromSetting = param;
	}

	public boolean isFromConnect() {
		return isFromConnect;
	}

	public void setFromConnect(boolean param) {
		isFromConnect = param;
	}

	public boolean isFromSuggest() {
		return isFromSuggest;
	}

	public void setFromSuggest(boolean param) {
		isFromSuggest = param;
	}

	public boolean isSuggestFromMain() {
		return isSuggestFromMain;
	}

	public void setSuggestFromMain(boolean param) {
		isSuggestFromMain = param;
	}

	/**
	 * Synchronized so two threads asking for the same name cannot both build a tracker.
	 * APP_TRACKER uses PROPERTY_ID; the other names both load the XML tracker configuration.
	 * Verbose analytics logging is set each time a tracker is built, and advertising-id collection
	 * is enabled on every new tracker.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			Tracker t = null;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.global_tracker);
			}
			t.enableAdvertisingIdCollection(true);
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	public void setGeoListener(GeolocationListener iListener) {
		this.geolocationListener = iListener;
	}

	public interface GeolocationListener {
		/**
		 * Latitude comes first and longitude second, the reverse of the static fields' declaration
		 * order.
		 */
		public void onLocationUpdated(double lat, double lon);
	}

	public void requestLocation() {
		Log.i("Geolocation", "request location");

		// GPS is used when enabled; otherwise the network provider is chosen without checking
		// whether it is enabled.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
		} else {
			locationProvider = LocationManager.GPS_PROVIDER;
		}
		// Zero minimum time and distance ask for the first update as soon as the provider has one;
		// the listener unregisters after that single fix.
		locationManager.requestLocationUpdates(locationProvider, 0L, 0.0f, locationListener);
	}

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.i("Geolocation", "location updated");
			SelnoroApp.longitude = location.getLongitude();
			SelnoroApp.latitude = location.getLatitude();
			// The listener is optional, so a fix with none registered only updates the static
			// fields.
			if (geolocationListener != null)
				geolocationListener.onLocationUpdated(SelnoroApp.latitude, SelnoroApp.longitude);

			// Removing updates here makes each requestLocation yield at most one fix.
			locationManager.removeUpdates(locationListener);
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
}
