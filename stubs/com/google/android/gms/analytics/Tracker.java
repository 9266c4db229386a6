/*
 * Stand-in for Google Analytics' Tracker (Play services are not served here). It keeps the screen
 * name and the hits it is sent, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        hit.put("&cd", screenName);
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
