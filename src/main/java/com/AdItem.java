package com;

/**
 * One app of the "more apps" grid: its name, icon URL and store package.
 */
public class AdItem {
    /**
     * Fields are public as well as behind accessors; both routes read and write the same values.
     */
    public String name;
    public String icon;
    public String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
