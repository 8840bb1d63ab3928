/*
 * Describes one selectable resource given either by a string url or by an Integer resource value;
 * the constructor used sets one and leaves the other null, and isSelect starts false until
 * setSelect changes it.
 */
package com.valbeto.fhdjdje.model;

public class ResourceItem {
    public String url;
    public Integer resourceUrl;
    public Boolean isSelect = false;

    public ResourceItem(String url) {
        this.url = url;
    }

    public ResourceItem(Integer resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public Integer getResourceUrl() {
        return resourceUrl;
    }

    public Boolean getSelect() {
        return isSelect;
    }

    public String getUrl() {
        return url;
    }


    public void setResourceUrl(Integer resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
