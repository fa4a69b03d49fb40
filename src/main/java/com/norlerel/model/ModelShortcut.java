/*
 * Describes a shortcut entry: the Intent to launch, a text label, a Drawable icon and a sort
 * order. The no-argument constructor leaves sortOrder at 100 and the other fields null. The
 * four-argument constructor replaces all four fields.
 */
package com.norlerel.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ModelShortcut {
    private Intent intent;
    private String label;
    private Drawable icon;
    /**
     * Default order used when none is passed in.
     */
    private int sortOrder = 100;

    public ModelShortcut() {
    }

    public ModelShortcut(Intent intent, String label, Drawable icon, int sortOrder) {
        this.intent = intent;
        this.label = label;
        this.icon = icon;
        this.sortOrder = sortOrder;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
