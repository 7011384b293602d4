/*
 * Maps an environment name to the host values for one deployment, and forwards a debug switch to
 * the shared logger. Both lookups are pure switches over the same five names: "develop",
 * "sbox-develop", "staging", "sbox-staging" and "sandbox". Any other name falls through to the
 * production values.
 */
package com.ixsanix.lib.util;

import com.ixsanix.lib.common.Log;

public final class LibUtil {
    /**
     * Returns a full base URL, scheme included, for the mobile API. An unrecognized name, even a
     * mistyped one, gets the production URL rather than an error. A null name throws a
     * NullPointerException from the string switch.
     */
    public static String getAndroidApiUrl(String environment) {
        String apiUrl;
        switch (environment) {
        case "develop":
            apiUrl = "https://mobileapi.dev-portal.example";
            break;
        case "sbox-develop":
            apiUrl = "https://sbox-mobileapi.dev-portal.example";
            break;
        case "staging":
            apiUrl = "https://mobileapi.stg-portal.example";
            break;
        case "sbox-staging":
            apiUrl = "https://sbox-mobileapi.stg-portal.example";
            break;
        case "sandbox":
            apiUrl = "https://sbox-mobileapi.portal.example";
            break;
        default:
            apiUrl = "https://mobileapi.portal.example";
            break;
        }

        return apiUrl;
    }

    /**
     * Returns a bare host name with no scheme. In every environment the flag picks the games host
     * family over the general one, so getDomain("staging", true) yields the staging games host.
     */
    public static String getDomain(String environment, boolean isGamePhysicalDistribution) {
        String menuDomain;
        switch (environment) {
        case "develop":
            menuDomain = isGamePhysicalDistribution
                    ? "www.dev-games-portal.example" : "www.dev-portal.example";
            break;
        case "sbox-develop":
            menuDomain = isGamePhysicalDistribution
                    ? "sbox-www.dev-games-portal.example" : "sbox-www.dev-portal.example";
            break;
        case "staging":
            menuDomain = isGamePhysicalDistribution
                    ? "www.stg-games-portal.example" : "www.stg-portal.example";
            break;
        case "sbox-staging":
            menuDomain = isGamePhysicalDistribution
                    ? "sbox-www.stg-games-portal.example" : "sbox-www.stg-portal.example";
            break;
        case "sandbox":
            menuDomain = isGamePhysicalDistribution
                    ? "sbox-www.games-portal.example" : "sbox-www.portal.example";
            break;
        default:
            menuDomain = isGamePhysicalDistribution
                    ? "www.games-portal.example" : "www.portal.example";
            break;
        }

        return menuDomain;
    }

    /**
     * Turns debug output of the shared Log on or off for the whole library.
     */
    public static void setLibDebugLog(boolean isDevelopmentMode) {
        Log.setDebug(isDevelopmentMode);
    }
}
