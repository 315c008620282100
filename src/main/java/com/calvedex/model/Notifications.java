package com.calvedex.model;

/**
 * Dynamic object to store details of notification
 */
public class Notifications
{
    /**
     * Every field stays null until its setter runs, since there is no constructor taking values.
     */
    private String fld_notification_id;
    private String fld_title;
    private String fld_attach;
    private String fld_message;
    /**
     * Date and time are kept as separate raw strings; nothing here parses or validates them.
     */
    private String notificationDate;
    private String notificationTime;

    public void setFld_notification_id(String fld_notification_id) {
        this.fld_notification_id = fld_notification_id;
    }

    public void setFld_title(String fld_title) {
        this.fld_title = fld_title;
    }

    /**
     * Stored as given, with no check of its format.
     */
    public void setFld_attach(String fld_attach) {
        this.fld_attach = fld_attach;
    }

    public void setFld_message(String fld_message) {
        this.fld_message = fld_message;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    /**
     * method return notification id
     * @return
     */
    public String getFld_notification_id() {
        return fld_notification_id;
    }

    /**
     * method return notification title
     * @return
     */
    public String getFld_title() {
        return fld_title;
    }

    /**
     * method return notification attachment
     * @return
     */
    public String getFld_attach() {
        return fld_attach;
    }

    /**
     * method return notification message
     * @return
     */
    public String getFld_message() {
        return fld_message;
    }

    /**
     * method return notification date
     * @return
     */
    public String getNotificationDate() {
        return notificationDate;
    }

    /**
     * method return notification time
     * @return
     */
    public String getNotificationTime() {
        return notificationTime;
    }
}
