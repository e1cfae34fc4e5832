/*
 * Holds one log upload task as plain mutable state: the task id, the start and end times as longs,
 * and the same range again as separate hour and year-month-day strings. Each field changes only
 * through its setter. App id and user id have setters but no getters, so they can be set on a task
 * but not read back through this class.
 */
package com.wellebex.uploadlog;

/** A log task of the server: which hours of app log (from start to end time) to upload. */
public class LogTaskBean {

    private String mAppId;
    private String mUserId;
    private long mTaskId;
    private long mStarTime;
    private long mEndTime;
    /**
     * The hour and date strings are kept beside the long times, and nothing here derives one from
     * the other, so a caller must set both forms to keep them matching.
     */
    private String mStartHour;
    private String mEndHour;
    private String mStartYMD;
    private String mEndYMD;

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }

    public long getStarTime() {
        return mStarTime;
    }

    public void setStarTime(long starTime) {
        mStarTime = starTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public String getStartHour() {
        return mStartHour;
    }

    public void setStartHour(String startHour) {
        mStartHour = startHour;
    }

    public String getEndHour() {
        return mEndHour;
    }

    public void setEndHour(String endHour) {
        mEndHour = endHour;
    }

    public String getStartYMD() {
        return mStartYMD;
    }

    public void setStartYMD(String startYMD) {
        mStartYMD = startYMD;
    }

    public String getEndYMD() {
        return mEndYMD;
    }

    public void setEndYMD(String endYMD) {
        mEndYMD = endYMD;
    }
}
