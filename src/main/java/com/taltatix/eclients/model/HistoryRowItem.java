/*
 * Holds one row of a history list. Its two constructors build either an alert row or a
 * video/picture row, and compareTo orders rows newest first by alertDate.
 */
package com.taltatix.eclients.model;

import java.util.Date;

public class HistoryRowItem implements Comparable< HistoryRowItem> {

    private String title;
    private String details;
    private String description;
    private String imageAlert;
    private String textImageAlert;
    private boolean imageAlertFlag;
    private boolean deletable;
    private boolean hasActions;
    public Date alertDate;
    private String videoUrl;
    private String pictureUrl;
    private boolean videoAlert;

    /**
     * Alert-row form: the icon argument is stored as imageAlert and the imageAlert argument as
     * textImageAlert, so getImageAlert returns the icon. The media fields stay null and false.
     */
    public HistoryRowItem(String title, String details, String description,
                          Date alertDate, String icon, String imageAlert,  boolean imImageAlert,boolean deletable,boolean hasActions ) {
        this.title = title;
        this.details = details;
        this.description = description;
        this.alertDate = alertDate;
        this.imageAlert = icon;
        this.textImageAlert = imageAlert;
        this.imageAlertFlag = imImageAlert;
        this.deletable = deletable;
        this.hasActions = hasActions;
        this.pictureUrl = null ;
        this.videoUrl = null ;
        this.videoAlert = false ;
    }

    /**
     * Media-row form: icon goes into textImageAlert and imageAlert stays null. description,
     * deletable and hasActions are left null or false.
     */
    public HistoryRowItem(String title, String details,
                          Date alertDate, String icon, String videoUrl,String pictureUrl,  boolean videoAlert ) {
        this.title = title;
        this.details = details;
        this.description = null ;
        this.alertDate = alertDate;
        this.imageAlert = null;
        this.textImageAlert = icon;
        this.imageAlertFlag = false ;
        this.deletable = false;
        this.hasActions = false;
        this.pictureUrl = pictureUrl ;
        this.videoUrl = videoUrl ;
        this.videoAlert = videoAlert ;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Turns each "%_%" marker into a line break on every call, so "Door%_%Open" becomes two lines.
     * Null and empty descriptions are returned as they are.
     */
    public String getDescription() {
        if(description != null && !description.isEmpty())
            return description.replace("%_%","\n") ;
        return description;
    }

    public String getImageAlert() {
        return imageAlert;
    }

    public String getTextImageAlert() {
        return textImageAlert;
    }

    public boolean isImageAlert() {
        return imageAlertFlag;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean hasActions() {
        return hasActions;
    }

    public String getTriggerDateFormated() {
        // Uses the formatter shared through AccountParameters, so alertDate must be set.
        return AccountParameters.DATE_FORMATER.format(this.alertDate);
    }

    @Override
    public int compareTo( HistoryRowItem another) {
        // Negated so that later dates sort first; comparing with a row whose alertDate is null
        // throws.
        return -alertDate.compareTo(another.alertDate);
    }

    public boolean isVideoAlert() {
        return videoAlert;
    }

    public String videoUrl() {
        return videoUrl;
    }

    public String pictureUrl() {
        return pictureUrl;
    }
}
