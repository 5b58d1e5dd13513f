/*
 * Holds a feed item's text and creation time as plain strings; both start as empty text rather
 * than null.
 */
package com.syronix.service;

/**
 * One announcement of the agency's feed.
 */
public class RouteNotification {
    private String text = "", created_at = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
