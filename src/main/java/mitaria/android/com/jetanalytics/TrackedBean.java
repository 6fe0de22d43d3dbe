/*
 * Holds the post body as plain setters with no logic. The caller fills an AppVersion, a
 * DeviceInfo, a Damographics and a list of custom events, and Gson turns each private field into a
 * JSON key of the same name. JetAnalyticsTest reads deviceInfo, appVersion and customEvents back
 * from the posted body, so renaming a field changes what is sent.
 */
package mitaria.android.com.jetanalytics;

import java.util.ArrayList;

/**
 * The snapshot that AnalyticsService posts; Gson writes its fields as the post's JSON.
 */
public class TrackedBean {
    private AppVersion appVersion;
    private DeviceInfo deviceInfo;
    /**
     * The JSON key comes from the field name, "demographics", not from the class name
     * Damographics.
     */
    private Damographics demographics;
    /**
     * Raw list, and the only field with a getter; its items are written as whatever objects were
     * put in, and JetAnalyticsTest expects each to carry category, action and events keys.
     */
    private ArrayList customEvents;

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDemographics(Damographics demographics) {
        this.demographics = demographics;
    }

    public ArrayList getCustomEvents() {
        return customEvents;
    }

    public void setCustomEvents(ArrayList customEvents) {
        this.customEvents = customEvents;
    }

    /**
     * Version details travel as strings, so appVersionCode is written as a quoted JSON string, not
     * a number.
     */
    public static class AppVersion {
        private String appId;
        private String appVersionCode;
        private String appVersionName;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppVersionCode(String appVersionCode) {
            this.appVersionCode = appVersionCode;
        }

        public void setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
        }
    }

    /**
     * Every device value, including the has* flags and the screen sizes, is a String, so the JSON
     * carries them quoted; JetAnalyticsTest expects devicePlatform to read "Android".
     */
    public static class DeviceInfo {
        private String brand;
        private String deviceMake;
        private String deviceModel;
        private String screenDPI;
        private String screenResolution;
        private String screenWidth;
        private String screenHeight;
        private String hasBluetooth;
        private String hasWifi;
        private String hasNfc;
        private String hasTelephone;
        private String operator;
        private String osVersion;
        private String devicePlatform;
        /**
         * The underscore name becomes the JSON key device_id, unlike the camel-case keys beside
         * it.
         */
        private String device_id;

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setDeviceMake(String deviceMake) {
            this.deviceMake = deviceMake;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setScreenDPI(String screenDPI) {
            this.screenDPI = screenDPI;
        }

        public void setScreenResolution(String screenResolution) {
            this.screenResolution = screenResolution;
        }

        public void setScreenWidth(String screenWidth) {
            this.screenWidth = screenWidth;
        }

        public void setScreenHeight(String screenHeight) {
            this.screenHeight = screenHeight;
        }

        public void setHasBluetooth(String hasBluetooth) {
            this.hasBluetooth = hasBluetooth;
        }

        public void setHasWifi(String hasWifi) {
            this.hasWifi = hasWifi;
        }

        public void setHasNfc(String hasNfc) {
            this.hasNfc = hasNfc;
        }

        public void setHasTelephone(String hasTelephone) {
            this.hasTelephone = hasTelephone;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setDevicePlatform(String devicePlatform) {
            this.devicePlatform = devicePlatform;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }

    public static class Damographics {
        private String city;
        private String country;
        private String region;

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setRegion(String region) {
            this.region = region;
        }
    }

    /**
     * One queued event. JetAnalyticsTest expects a two-entry map to become an events list of two
     * one-entry objects in the map's order: {item=book, price=12} gives
     * [{"item":"book"},{"price":"12"}].
     */
    public static class CustomEvents {
        private String category;
        private String action;
        private ArrayList events;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setEvents(ArrayList events) {
            this.events = events;
        }
    }
}
