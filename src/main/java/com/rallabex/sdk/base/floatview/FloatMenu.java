/*
 * Plain holder for one float-ball menu entry: an int icon, a title, a url, a time and a type, each
 * with a getter and setter and no checks, so any value including null is stored as given.
 */
package com.rallabex.sdk.base.floatview;

/**
 * 悬浮球菜单项
 */
public class FloatMenu {
    private int icon;
    private String title;
    private String url;
    private String time;
    private String type;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
