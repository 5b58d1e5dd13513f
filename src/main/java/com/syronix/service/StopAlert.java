/*
 * Carries one reminder between screens, preferences and alarm intents as Gson JSON, so renaming a
 * field changes its stored key. currentMiliSec identifies the reminder, and the weekly editor
 * fills in the schedule fields.
 */
package com.syronix.service;

import java.util.List;

/**
 * A stop reminder, stored with Gson: the field names are the JSON keys of ConstantData
 * (KEY_clientID, KEY_stopName, ..., Key_isSchedual), which removeAlertToPrefSchedule writes by
 * hand. color and routeTime only fill the rows of the stop status screen.
 */
public class StopAlert {
    /**
     * ClientID has no setter and no initial value, so it stays null unless stored JSON supplies
     * it.
     */
    private String ClientID, StopName = "", RouteName = "", RouteID = "", RouteStopID = "";
    /**
     * The creation time in milliseconds, as text; SchedualAlarmView sets it only for a new
     * reminder.
     */
    private String currentMiliSec = "";
    /**
     * Despite the name, this is a full timestamp: the save day at the chosen hour and minute, with
     * seconds and milliseconds at zero.
     */
    private long fireatmilisecondofday;
    /**
     * Days 1..7 (Sunday..Saturday), ascending and without duplicates when set by
     * SchedualAlarmView; null until set.
     */
    private List<Integer> WeeklySchedualAlertDays;
    /**
     * Set to true whenever a weekly schedule is saved.
     */
    private boolean isSchedualAlert;
    private String color = "", routeTime = "";

    public String getClientID() {
        return ClientID;
    }

    public String getStopName() {
        return StopName;
    }

    public void setStopName(String stopName) {
        StopName = stopName;
    }

    public String getRouteName() {
        return RouteName;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public String getRouteID() {
        return RouteID;
    }

    public void setRouteID(String routeID) {
        RouteID = routeID;
    }

    public String getRouteStopID() {
        return RouteStopID;
    }

    public void setRouteStopID(String routeStopID) {
        RouteStopID = routeStopID;
    }

    public String getCurrentMiliSec() {
        return currentMiliSec;
    }

    public void setCurrentMiliSec(String currentMiliSec) {
        this.currentMiliSec = currentMiliSec;
    }

    public long getFireatmilisecondofday() {
        return fireatmilisecondofday;
    }

    public void setFireatmilisecondofday(long fireatmilisecondofday) {
        this.fireatmilisecondofday = fireatmilisecondofday;
    }

    public List<Integer> getWeeklySchedualAlertDays() {
        return WeeklySchedualAlertDays;
    }

    public void setWeeklySchedualAlertDays(List<Integer> weeklySchedualAlertDays) {
        WeeklySchedualAlertDays = weeklySchedualAlertDays;
    }

    public boolean isSchedualAlert() {
        return isSchedualAlert;
    }

    public void setSchedualAlert(boolean schedualAlert) {
        isSchedualAlert = schedualAlert;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public void setRouteTime(String routeTime) {
        this.routeTime = routeTime;
    }
}
