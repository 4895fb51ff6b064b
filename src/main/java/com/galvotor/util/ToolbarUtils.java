/*
 * Recolors a menu item's icon in place.
 */
package com.galvotor.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class ToolbarUtils {
    public static void tintMenuIcon(MenuItem item, int color) {
        // mutate gives this icon its own state, so the tint does not spread to other drawables
        // from the same resource.
        Drawable icon = item.getIcon().mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);
    }
}
