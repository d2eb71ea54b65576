/*
 * Holds a home card's int icon and label string, both set at construction and never changed.
 */
package com.lanremex.laxasfit.bean;

/**
 * A home card: its icon and label.
 */
public class EditCardBean {
    private final int icon;
    private final String item;

    public EditCardBean(int icon, String item) {
        this.icon = icon;
        this.item = item;
    }

    public int getIcon() {
        return icon;
    }

    public String getItem() {
        return item;
    }
}
