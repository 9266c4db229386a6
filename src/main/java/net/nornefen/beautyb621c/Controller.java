/*
 * Application object that keeps app-wide state: static lists and name maps of sticker and frame
 * categories shared between screens, one lazily built Volley request queue, and one analytics
 * tracker per tracker type. onCreate stores the instance, so getInstance returns null until the
 * application has been created.
 */
package net.nornefen.beautyb621c;

import android.app.Application;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;

import net.nornefen.beautyb621c.frameapihitter.FrameCategory;
import net.nornefen.beautyb621c.stickerapihhitter.StickerCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Controller extends Application {

    public enum TrackerType {
        APP_TRACKER
    }

    public static List<StickerCategory> stickers = new ArrayList<StickerCategory>();
    public static List<FrameCategory> frames = new ArrayList<FrameCategory>();
    public static ArrayMap<String, String> stickerMap = new ArrayMap<String, String>();
    public static ArrayMap<String, String> frameMap = new ArrayMap<String, String>();

    private static Controller instance;
    private RequestQueue requestQueue;
    private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized Controller getInstance() {
        return instance;
    }

    /**
     * Built on first use from the application context, so the queue is not tied to any activity;
     * every later call returns the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The tag is set before queueing so the requests can later be addressed together by that tag,
     * for example to cancel them.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * Synchronized so that two threads asking for the same type get one shared tracker, created on
     * the first request.
     */
    public synchronized Tracker getTracker(TrackerType trackerType) {
        if (!trackers.containsKey(trackerType)) {
            trackers.put(trackerType, new Tracker());
        }
        return trackers.get(trackerType);
    }
}
