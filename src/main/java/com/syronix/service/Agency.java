/*
 * Holds one agency's settings as a mutable bean and converts it to and from JSON with Gson. toJson
 * serializes the object's own fields. fromJson parses a string into a temporary Agency and copies
 * its fields into this instance through clonAgency, so existing references to this object see the
 * new values. Errors in either direction are logged and swallowed: toJson then returns an empty
 * string, and fromJson leaves the object unchanged.
 */
package com.syronix.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Agency {

    public String getMobileUrl() { return MobileUrl; }

    public void setMobileUrl(String mobileUrl) { MobileUrl = mobileUrl; }

    /**
     * Copies every field except DistanceFromMe from newAgency, so this object keeps its current
     * distance. A null newAgency throws NullPointerException at the first getter, before any field
     * has been assigned.
     */
    public void clonAgency(Agency newAgency){
        ClientId = newAgency.getClientId();
        Name = newAgency.getName();
        HexColor = newAgency.getHexColor();
        WebAddress = newAgency.getWebAddress();
        TwitterTag = newAgency.getTwitterTag();
        Latitude = newAgency.getLatitude();
        Longitude = newAgency.getLongitude();
        passwordValue = newAgency.getPasswordValue();
        MapZoomLevel = newAgency.getMapZoomLevel();
        IsPasswordProtected = newAgency.getIsPasswordProtected();
        SessionDurationMinutes = newAgency.getSessionDurationMinutes();
        DaysToKeepLoggedIn = newAgency.getDaysToKeepLoggedIn();
        PassengerCounterPassword = newAgency.getPassengerCounterPassword();
        Token = newAgency.getToken();
        QuickRideUrl = newAgency.getQuickRideUrl();
        HasPushNotifications = newAgency.isHasPushNotifications();
        ApiKey = newAgency.getApiKey();
        ClientTypeId = newAgency.getClientTypeId();
        enterprise = newAgency.isEnterprise();
        MobileUrl = newAgency.getMobileUrl();
    }

    /**
     * Gson reads the fields reflectively, so the JSON keys are the field names as declared, such
     * as "ClientId", "HexColor" and "enterprise". With a default Gson, fields that are null, such
     * as an unset ClientId or ApiKey, are left out of the output.
     */
    public String toJson(){
        // convert Agency object to json
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(this);
        }
        catch (Exception ex){
            Log.i("Agency", ""+ ex.toString());
        }
        return json;
    }

    public void fromJson(String json){
        // convert json string to Agency object and copy its values into this one
        try {
            // Agency is not generic, so this TypeToken yields the same type as Agency.class.
            Type agencyType = new TypeToken<Agency>() {}.getType();
            Gson gson = new Gson();
            // Gson builds the temporary object with the no-argument constructor, so a key missing
            // from the JSON keeps its field initializer, for example Name "" or ClientTypeId 1.
            // clonAgency then copies those defaults over this object, so a missing key resets a
            // field instead of preserving it. An empty input makes Gson return null, which fails
            // in clonAgency and leaves this object untouched.
            Agency newagency = gson.fromJson(json, agencyType);
            this.clonAgency(newagency);
        }
        catch (Exception ex){
            Log.i("TOPIC", ""+ ex.toString());
        }
    }


    /**
     * ClientId has no initializer and stays null until it is set. The other strings here start as
     * "".
     */
    private String ClientId, Name = "", HexColor = "", WebAddress = "", TwitterTag = "";
    /**
     * Starts at 1, and that value also applies when parsed JSON has no ClientTypeId key.
     */
    private int ClientTypeId = 1;
    /**
     * Coordinates, zoom level, the password-protected flag and both durations are kept as strings,
     * so any numeric or boolean use needs parsing by the caller.
     */
    private String Latitude = "", Longitude = "", MapZoomLevel = "", IsPasswordProtected = "", SessionDurationMinutes = "", DaysToKeepLoggedIn = "", PassengerCounterPassword = "", Token = "",QuickRideUrl="";
    private boolean HasPushNotifications;
    private boolean enterprise;
    private String passwordValue = "";

    public String getQuickRideUrl() {
        return QuickRideUrl;
    }

    public void setQuickRideUrl(String quickRideUrl) {
        QuickRideUrl = quickRideUrl;
    }

    public String getPasswordValue() {
        return passwordValue;
    }

    public void setPasswordValue(String passwordValue) {
        this.passwordValue = passwordValue;
    }

    public boolean isEnterprise() {
        return enterprise;
    }

    public void setEnterprise(boolean enterprise) {
        this.enterprise = enterprise;
    }

    public boolean isHasPushNotifications() {
        return HasPushNotifications;
    }

    public void setHasPushNotifications(boolean hasPushNotifications) {
        HasPushNotifications = hasPushNotifications;
    }



    public int getClientTypeId() {
        return ClientTypeId;
    }

    public void setClientTypeId(int clientTypeId) {
        ClientTypeId = clientTypeId;
    }

    public String getApiKey() {
        return ApiKey;
    }

    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }

    /**
     * Has no initializer, so it is null until it is set or parsed.
     */
    private String ApiKey;

    /**
     * Is written by toJson but never copied by clonAgency, so fromJson does not change it.
     */
    private double DistanceFromMe = 0;


    public String getClientId() {
        return ClientId;
    }

    public void setClientId(String clientId) {
        ClientId = clientId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getHexColor() {
        return HexColor;
    }

    public void setHexColor(String hexColor) {
        HexColor = hexColor;
    }

    public String getWebAddress() {
        return WebAddress;
    }

    public void setWebAddress(String webAddress) {
        WebAddress = webAddress;
    }

    public String getTwitterTag() {
        return TwitterTag;
    }

    public void setTwitterTag(String twitterTag) {
        TwitterTag = twitterTag;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getMapZoomLevel() {
        return MapZoomLevel;
    }

    public void setMapZoomLevel(String mapZoomLevel) {
        MapZoomLevel = mapZoomLevel;
    }

    public String getIsPasswordProtected() {
        return IsPasswordProtected;
    }

    public void setIsPasswordProtected(String isPasswordProtected) {
        IsPasswordProtected = isPasswordProtected;
    }

    public String getSessionDurationMinutes() {
        return SessionDurationMinutes;
    }

    public void setSessionDurationMinutes(String sessionDurationMinutes) {
        SessionDurationMinutes = sessionDurationMinutes;
    }

    public String getDaysToKeepLoggedIn() {
        return DaysToKeepLoggedIn;
    }

    public void setDaysToKeepLoggedIn(String daysToKeepLoggedIn) {
        DaysToKeepLoggedIn = daysToKeepLoggedIn;
    }

    public String getPassengerCounterPassword() {
        return PassengerCounterPassword;
    }

    public void setPassengerCounterPassword(String passengerCounterPassword) {
        PassengerCounterPassword = passengerCounterPassword;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public double getDistanceFromMe() {
        return DistanceFromMe;
    }

    public void setDistanceFromMe(double distanceFromMe) {
        DistanceFromMe = distanceFromMe;
    }
    /**
     * Although declared last, it is serialized and copied like the other fields.
     */
    private String MobileUrl = "";

}
