/*
 * Holds one templates row, filled by TemplateDAO column by column. It has no logic, and several
 * fields have setters only. Dates are ms since the epoch, and the int flags follow the conventions
 * that AlarmReceiver and the DAO tests rely on.
 */
package com.belrorio.notificationgenerator.model;

/**
 * One row of the templates table, as TemplateDAO maps it.
 */
public class Template {

    /**
     * Row _id. AlarmReceiver looks the template up by this value, which the alarm carries in its
     * TEMPLATE_ID extra.
     */
    private long id;
    private String name;
    private String description;
    /**
     * Stored as an INTEGER column. The tests always store 1.
     */
    private int enabled;
    /**
     * AlarmReceiver loads this app's icon as the notification's large icon. When no such app is
     * installed, it posts without one.
     */
    private String notificationPackageName;
    private String notificationTitle;
    private String notificationTextLines;
    private String notificationText;
    private String notificationSubText;
    private String notificationTickerText;
    /**
     * Raw bytes from the BLOB columns. The tests store null for both icons.
     */
    private byte[] notificationLargeIcon;
    private byte[] notificationSmallIcon;
    /**
     * The id the notification is posted under. The tests store 100 plus the scheduling id, so
     * scheduling id 5 posts as 105.
     */
    private int notificationId;
    private long notificationPostTime;
    /**
     * 1 means scheduled. The DAO arms and lists first only templates with status 1, while 0 (off)
     * and 2 are left unarmed.
     */
    private int schedulingStatus;
    /**
     * First trigger time. For a repeating template, a start that has passed can be moved forward
     * by whole intervals with AlarmReceiver.getFutureDate.
     */
    private long schedulingDateStart;
    /**
     * 0 means no end. Otherwise, a firing after this time posts nothing and cancels the alarm.
     */
    private long schedulingDateEnd;
    /**
     * Only 1 makes the alarm repeat. Any other value arms a single firing.
     */
    private int schedulingRepeat;
    /**
     * Count of units. The period in ms is this times schedulingIntervalMultiplier, for example 2 ×
     * 3,600,000 = 7,200,000 for every two hours.
     */
    private int schedulingInterval;
    /**
     * One of AddTemplateActivity's unit lengths in ms. A value that matches none selects the first
     * unit in the interval spinner.
     */
    private long schedulingIntervalMultiplier;
    private int schedulingConfirmTask;
    /**
     * Request code of the alarm's PendingIntent. Arming again with the same id replaces the old
     * alarm, and cancelling uses the id to find it.
     */
    private int schedulingId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getNotificationPackageName() {
        return notificationPackageName;
    }

    public void setNotificationPackageName(String notificationPackageName) {
        this.notificationPackageName = notificationPackageName;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationTextLines(String notificationTextLines) {
        this.notificationTextLines = notificationTextLines;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getNotificationSubText() {
        return notificationSubText;
    }

    public void setNotificationSubText(String notificationSubText) {
        this.notificationSubText = notificationSubText;
    }

    public String getNotificationTickerText() {
        return notificationTickerText;
    }

    public void setNotificationTickerText(String notificationTickerText) {
        this.notificationTickerText = notificationTickerText;
    }

    public void setNotificationLargeIcon(byte[] notificationLargeIcon) {
        this.notificationLargeIcon = notificationLargeIcon;
    }

    public void setNotificationSmallIcon(byte[] notificationSmallIcon) {
        this.notificationSmallIcon = notificationSmallIcon;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationPostTime(long notificationPostTime) {
        this.notificationPostTime = notificationPostTime;
    }

    public int getSchedulingStatus() {
        return schedulingStatus;
    }

    public void setSchedulingStatus(int schedulingStatus) {
        this.schedulingStatus = schedulingStatus;
    }

    public long getSchedulingDateStart() {
        return schedulingDateStart;
    }

    public void setSchedulingDateStart(long schedulingDateStart) {
        this.schedulingDateStart = schedulingDateStart;
    }

    public long getSchedulingDateEnd() {
        return schedulingDateEnd;
    }

    public void setSchedulingDateEnd(long schedulingDateEnd) {
        this.schedulingDateEnd = schedulingDateEnd;
    }

    public int getSchedulingRepeat() {
        return schedulingRepeat;
    }

    public void setSchedulingRepeat(int schedulingRepeat) {
        this.schedulingRepeat = schedulingRepeat;
    }

    public int getSchedulingInterval() {
        return schedulingInterval;
    }

    public void setSchedulingInterval(int schedulingInterval) {
        this.schedulingInterval = schedulingInterval;
    }

    public long getSchedulingIntervalMultiplier() {
        return schedulingIntervalMultiplier;
    }

    public void setSchedulingIntervalMultiplier(long schedulingIntervalMultiplier) {
        this.schedulingIntervalMultiplier = schedulingIntervalMultiplier;
    }

    public int getSchedulingConfirmTask() {
        return schedulingConfirmTask;
    }

    public void setSchedulingConfirmTask(int schedulingConfirmTask) {
        this.schedulingConfirmTask = schedulingConfirmTask;
    }

    public int getSchedulingId() {
        return schedulingId;
    }

    public void setSchedulingId(int schedulingId) {
        this.schedulingId = schedulingId;
    }
}
