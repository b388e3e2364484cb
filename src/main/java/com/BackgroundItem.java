package com;

/**
 * One entry of the editor's background strip: a drawable resource.
 */
public class BackgroundItem {
    /**
     * A drawable resource id, shown as is and passed on when tapped.
     */
    public int resourceId;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
