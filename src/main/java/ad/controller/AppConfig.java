/*
 * Global mutable settings; ApiClient reads API_BASE_URL, which Retrofit requires to end in "/".
 */
package ad.controller;

public class AppConfig {

    public static boolean DEBUG = false;

    /**
     * Base URL of the rewards API. A setting: runs and tests point it at their own server.
     */
    public static String API_BASE_URL = "http://api.rewards.example/api/";
}
