/*
 * Holds a skin's package name, display name and icon; two entries are equal when both names match.
 */
package com.bririvia.bohaojingling.adapter;

import android.graphics.drawable.Drawable;

public class SkinInfo {
    public String packageName;
    public String skinName;
    public Drawable icon;

    public boolean equals(Object object) {
        SkinInfo si = (SkinInfo) object;
        return skinName.equals(si.skinName)
                && packageName.equals(si.packageName);
    }
}
