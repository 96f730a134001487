/*
 * Holds one dynamic message as plain fields filled through setters. Only type and page can be read
 * back, so other code can pick messages by page and decide how to render each one by its type.
 * Nothing checks the values, so an unset field stays null, or 0 for height.
 */
package com.amazon.myhabit.entities;

/**
 * A message from the mobile app config (editorial.dynamicMessage): a campaign's text joined with
 * one placement (slot and page) and the schedule of that campaign.
 */
public class DynamicMessage {

    private String action;
    private String content;
    private String title;
    /**
     * Stays 0 until setHeight is called.
     */
    private int height;
    private String parameter;
    private String type;
    private String placement;
    private String page;
    /**
     * Start and end of the schedule are kept as raw strings; nothing here parses or compares them.
     */
    private String startTime;
    private String endTime;

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * "text" or "HTML".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param placement the slot of the page where the message shows
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * The view the message is placed on, e.g. "detail".
     */
    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
