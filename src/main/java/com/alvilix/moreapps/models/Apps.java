/*
 * Gson fills these private fields by reflection from JSON keys of the same names; the getters only
 * read, and a missing key leaves its field null.
 */
package com.alvilix.moreapps.models;

/**
 * One app of the more-apps catalogue, as parsed from its JSON.
 */
public class Apps {
    private String storeID;
    private String appName;
    private String appIcon;
    private Double averageRating;

    public String getStoreID() {
        return storeID;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public Double getAverageRating() {
        return averageRating;
    }
}
