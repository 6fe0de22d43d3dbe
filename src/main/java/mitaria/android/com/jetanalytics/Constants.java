/*
 * Holds the base analytics endpoint, to which callers append query parameters.
 */
package mitaria.android.com.jetanalytics;

public class Constants {
    public static  String Url_Analytics="http://192.168.1.165:9659/WakauAnalytics?";
}
