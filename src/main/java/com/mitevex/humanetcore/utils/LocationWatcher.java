package com.mitevex.humanetcore.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;

import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.VideoInfo;

/**
 * Finds where a video was recorded and writes it into the video's upload row. It starts looking
 * when created: the last known location when there is one, otherwise a single update from the
 * best enabled provider. Once both the location and the video (setVideoInfo) are known, the row
 * is updated and the listener is told. Without a location permission or an enabled provider there
 * is nothing to wait for, and the listener is told as soon as the video is set.
 */
public class LocationWatcher implements LocationListener {

    public interface GetLocationListener {
        void onGotLocation();
    }

    private final Context mContext;
    private final LocationManager mLocationManager;
    private GetLocationListener mGetLocationListener;
    private VideoInfo mVideoInfo;
    private Location mLocation;
    /**
     * False when no location can come: no permission or no enabled provider.
     */
    private boolean mCanLocate;
    private boolean mDisposed;

    @SuppressLint("MissingPermission")
    public LocationWatcher(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        if (mLocationManager == null || !hasLocationPermission()) {
            return;
        }

        mLocation = getLastKnownLocation();
        if (mLocation != null) {
            mCanLocate = true;
            return;
        }

        String provider = getBestEnabledProvider();
        if (provider != null) {
            mCanLocate = true;
            // Delivered on the main thread, whatever thread created the watcher.
            mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        }
    }

    public synchronized void setGetLocationListener(GetLocationListener listener) {
        mGetLocationListener = listener;
    }

    /**
     * The video must already have its upload row, i.e. its local id.
     */
    public synchronized void setVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        if (!mCanLocate) {
            dispose();
            notifyListener();
        } else {
            saveLocation();
        }
    }

    /**
     * Stops listening for a location. Nothing is saved or reported afterwards.
     */
    public synchronized void dispose() {
        if (mDisposed) {
            return;
        }
        mDisposed = true;
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (mDisposed) {
            return;
        }
        mLocation = location;
        saveLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Runs once both parts are known.
     */
    private void saveLocation() {
        if (mDisposed || mLocation == null || mVideoInfo == null) {
            return;
        }

        mVideoInfo.setLocation(mLocation.getLatitude(), mLocation.getLongitude());

        ContentValues cv = new ContentValues(2);
        cv.put(ContentDescriptor.VideosUpload.Cols.LATITUDE, mLocation.getLatitude());
        cv.put(ContentDescriptor.VideosUpload.Cols.LONGITUDE, mLocation.getLongitude());
        mContext.getContentResolver().update(ContentDescriptor.VideosUpload.URI, cv,
                BaseColumns._ID + " = ?", new String[]{String.valueOf(mVideoInfo.getLocalId())});

        dispose();
        notifyListener();
    }

    private void notifyListener() {
        if (mGetLocationListener != null) {
            mGetLocationListener.onGotLocation();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The most recent fix of the enabled providers, or null.
     */
    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        Location newest = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location;
            try {
                location = mLocationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // Coarse permission only: the GPS provider refuses.
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * GPS first, then the network; null when neither is enabled.
     */
    private String getBestEnabledProvider() {
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return LocationManager.GPS_PROVIDER;
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }
}
