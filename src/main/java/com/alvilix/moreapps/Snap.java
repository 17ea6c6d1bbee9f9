/*
 * Immutable value object for one row, holding gravity, title and apps; getApps returns the held
 * list itself, which MoreApps passes in as a fresh copy.
 */
package com.alvilix.moreapps;

import com.alvilix.moreapps.models.Apps;

import java.util.List;

/**
 * A titled row of apps; gravity sets how the row scrolls and snaps.
 */
public class Snap {
    private int mGravity;
    private String mText;
    private List<Apps> mApps;

    public Snap(int gravity, String text, List<Apps> apps) {
        mGravity = gravity;
        mText = text;
        mApps = apps;
    }

    public int getGravity() {
        return mGravity;
    }

    public String getText() {
        return mText;
    }

    public List<Apps> getApps() {
        return mApps;
    }
}
