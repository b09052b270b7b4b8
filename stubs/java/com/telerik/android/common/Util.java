// Stand-in for com.telerik.android.common.Util (Telerik UI for Android), written for this app:
// converts a dimension in the given unit to pixels.
package com.telerik.android.common;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static float getDimen(int unit, float value) {
        return TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
    }
}
