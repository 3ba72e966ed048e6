/*
 * Global request parameters and timings: pollIntervalMs paces download and fullscreen retries, and
 * retryDelayMs paces the banner restart after every source has failed.
 */
package ads;

public class AppConfig {
    public static String moduleVersion = "2.0.0";
    public static String serverUrl = "https://ads.example/ad_android/ad_2.php";
    public static String appId = "";
    public static String appVersion = "";
    public static String deviceId = "";
    public static int pollIntervalMs = 20000;
    public static int retryDelayMs = 5000;
    public static String orientation = "land";
}
