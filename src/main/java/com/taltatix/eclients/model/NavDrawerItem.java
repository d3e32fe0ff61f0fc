/*
 * Mutable holder of a title, an icon string and a selected flag, read and set through plain
 * accessors; all start null or false until set.
 */
package com.taltatix.eclients.model;

public class NavDrawerItem {

    private String title;
    private String icon ;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
