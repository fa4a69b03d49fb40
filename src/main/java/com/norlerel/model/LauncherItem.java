/*
 * Holds one launcher entry: an Intent to fire, a title, an icon Drawable and an integer priority,
 * all changeable through setters.
 */
package com.norlerel.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class LauncherItem {
    private Drawable icon;
    private Intent intent;
    private String title;
    /**
     * Defaults to 100 when the no-argument constructor is used; the four-argument constructor
     * always replaces it with the given value.
     */
    private int priority = 100;

    public LauncherItem() {
    }

    public LauncherItem(Intent intent, String title, Drawable icon, int priority) {
        this.intent = intent;
        this.title = title;
        this.icon = icon;
        this.priority = priority;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
