/*
 * Holds one slider entry's description, image address and link address as plain mutable
 * properties; nothing is set at construction, so each getter returns null until its setter has
 * been called.
 */
package com.norsabex.app.model;

/** An item of the image slider. */
public class SliderItem {

    private String description;
    private String imageUrl;
    private String linkUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
