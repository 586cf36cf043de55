/*
 * Holds app settings in a lazily created process-wide instance and persists most values in
 * NSUserDefaults under fixed string keys. Booleans are stored as "yes" or "no" and read back by a
 * case-insensitive comparison with "yes", so an absent key reads as false. Getters for URLs,
 * dispatch system id and current state fall back to built-in defaults when nothing is stored. The
 * phone numbers live only in fields and return to their initial values in each new process.
 */
package com.belvidex;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSUserDefaults;

public class AppSettings {
    private static AppSettings instance;
    String helpDeskPhone = "0355550100";
    String supportPhone = "13 5555";
    String avatarPath;

    private AppSettings() {
    }

    /**
     * Not synchronized; the first call creates the instance.
     */
    public static AppSettings instance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public void setTestMode(boolean yes) {
        String value = yes ? "yes" : "no";
        NSUserDefaults.standardUserDefaults().setObject_forKey(value, "isTestMode");
    }

    public boolean isTestMode() {
        String v = NSUserDefaults.standardUserDefaults().objectForKey("isTestMode");
        return "yes".equalsIgnoreCase(v);
    }

    /**
     * A stored baseUrl wins regardless of test mode. Otherwise test mode chooses the testing
     * endpoint over the default one.
     */
    public String baseUrl() {
        String url = NSUserDefaults.standardUserDefaults().objectForKey("baseUrl");
        if (url != null) return url;
        if (isTestMode()) {
            return "https://api-testing.example/api";
        }
        return "https://api.example/api";
    }

    public String mapsGatewayUrl() {
        String url = NSUserDefaults.standardUserDefaults().objectForKey("mapsGatewayUrl");
        if (url == null) url = "https://maps-gateway.example";
        return url;
    }

    public String toiletMapUrl() {
        String url = NSUserDefaults.standardUserDefaults().objectForKey("toiletMapUrl");
        if (url == null) url = "https://toiletmap.gov.au";
        return url;
    }

    public void chastelEnabled(boolean yes) {
        String v = yes ? "yes" : "no";
        NSUserDefaults.standardUserDefaults().setObject_forKey(v, "chastelEnabled");
    }

    public boolean chastelEnabled() {
        String v = NSUserDefaults.standardUserDefaults().objectForKey("chastelEnabled");
        return "yes".equalsIgnoreCase(v);
    }

    public void setFleetId(int fleetId) {
        String v = Integer.toString(fleetId);
        NSUserDefaults.standardUserDefaults().setObject_forKey(v, "fleetId");
    }

    /**
     * Returns -1 when nothing is stored. A non-numeric stored string makes parseInt throw
     * NumberFormatException.
     */
    public int fleetId() {
        String v = NSUserDefaults.standardUserDefaults().objectForKey("fleetId");
        if (v != null) {
            return Integer.parseInt(v);
        }
        return -1;
    }

    public void dc(String value) {
        NSUserDefaults.standardUserDefaults().setObject_forKey(value, "dc");
    }

    public String dc() {
        return NSUserDefaults.standardUserDefaults().objectForKey("dc");
    }

    public void pin(String value) {
        NSUserDefaults.standardUserDefaults().setObject_forKey(value, "pin");
    }

    public String pin() {
        return NSUserDefaults.standardUserDefaults().objectForKey("pin");
    }

    public String dispatchSystemId() {
        String str = NSUserDefaults.standardUserDefaults().objectForKey("dispatchSystemId");
        if (str == null) str = "1";
        return str;
    }

    public void dispatchSystemId(String id) {
        NSUserDefaults.standardUserDefaults().setObject_forKey(id, "dispatchSystemId");
    }

    /**
     * Built once from the current activity's cache directory and then reused for every later call.
     */
    public String avatarPath() {
        if (avatarPath == null) {
            avatarPath = AndroidContext.activity().getCacheDir().getAbsolutePath() + "/avatar.png";
        }
        return avatarPath;
    }

    public void helpDeskPhone(String phone) {
        helpDeskPhone = phone;
    }

    public String helpDeskPhone() {
        return helpDeskPhone;
    }

    public String supportPhone() {
        return supportPhone;
    }

    public void supportPhone(String phone) {
        supportPhone = phone;
    }

    public void setCurrentState(String currentState) {
        NSUserDefaults.standardUserDefaults().setObject_forKey(currentState, "currentState");
    }

    /**
     * Falls back to "Victoria" until AppDelegate.updateState has stored a geocoded state.
     */
    public String getCurrentState() {
        String state = NSUserDefaults.standardUserDefaults().objectForKey("currentState");
        if (state == null) {
            state = "Victoria";
        } return state;
    }
}
