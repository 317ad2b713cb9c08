// Stand-in for the Baidu map SDK's UiSettings: stores the gesture and compass flags.
package com.baidu.mapapi.map;

public final class UiSettings {
    public boolean compassEnabled;
    public boolean allGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
