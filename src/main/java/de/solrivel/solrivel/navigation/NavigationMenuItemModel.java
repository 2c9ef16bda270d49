/*
 * Holds the data for one navigation menu row: its label, an icon for the normal state, an icon for
 * the selected state, and a flag for the dot indicator.
 */
package de.solrivel.solrivel.navigation;

import android.graphics.drawable.Drawable;

public class NavigationMenuItemModel {

    private String mLabel;
    private Drawable mIcon, mIconActive;
    /**
     * The constructor leaves this false, so the dot stays hidden until setEnabledDot(true) is
     * called.
     */
    private boolean enabledDot;


    public NavigationMenuItemModel(String mLabel, Drawable mIcon, Drawable mIconActive) {
        this.mLabel = mLabel;
        this.mIcon = mIcon;
        this.mIconActive = mIconActive;
    }

    public String getmLabel() {
        return mLabel;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public Drawable getmIcon() {
        return mIcon;
    }

    public void setmIcon(Drawable mIcon) {
        this.mIcon = mIcon;
    }

    public Drawable getmIconActive() {
        return mIconActive;
    }

    public void setmIconActive(Drawable mIconActive) {
        this.mIconActive = mIconActive;
    }

    public boolean isEnabledDot() {
        return enabledDot;
    }

    public void setEnabledDot(boolean enabledDot) {
        this.enabledDot = enabledDot;
    }
}
