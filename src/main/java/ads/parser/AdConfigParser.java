/*
 * Turns a JSON ad configuration string into network sources and showing settings. The top-level
 * object is parsed once, and then four sections are read in turn. Each section has its own try, so
 * a missing or malformed section is skipped without stopping the rest. "ad_networks" entries go to
 * the banner listener, "fullscreen" entries go to the fullscreen listener, and the two
 * showing-config arrays fill the given maps. Network entries are kept only when their id passes
 * isSupportedNetwork. Only an unparseable top-level string is logged; other failures are silent.
 */
package ads.parser;

import ads.BannerNetworkListener;
import ads.FullscreenNetworkListener;
import ads.IntValueMap;
import ads.JsonErrorLogger;

import ads.model.BannerNetworkConfig;
import ads.model.FullscreenNetworkConfig;
import ads.model.SupportedNetworks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {

    public static void parseAdConfig(String configJson, BannerNetworkListener bannerNetworkListener,
                                     FullscreenNetworkListener fullscreenNetworkListener,
                                     IntValueMap fullscreenShowingConfig,
                                     IntValueMap bannerShowingConfig) {

        JSONObject adConfigJsonObject;
        try {
            adConfigJsonObject = new JSONObject(configJson);
        } catch (JSONException error) {
            // A string that is not a JSON object ends the call here, before any listener or map is
            // touched.
            JsonErrorLogger.log("Error forming json: " + error.getMessage());
            return;
        }

        try {
            JSONArray adNetworksArray = adConfigJsonObject.getJSONArray("ad_networks");

            for (int i = 0; i < adNetworksArray.length(); i++) {
                // The empty default means an entry lacking "ad_network_id", or one that is not an
                // object, fails isSupportedNetwork and is not added.
                String adNetworkId = "";
                String bannerPlaceId = "";
                // These defaults stay when their key is missing.
                int refreshTime = 60000;
                String publisherId = "";

                try {
                    adNetworkId = adNetworksArray.getJSONObject(i).getString("ad_network_id");
                    try {
                        // This catches any Exception, so a missing banner place id leaves the
                        // empty string without stopping the reads below.
                        bannerPlaceId = adNetworksArray.getJSONObject(i).getString("banner_place_id");
                    } catch (Exception ignored) {
                    }
                    // Own try, so a missing or non-int "refresh_time" keeps the default and
                    // "publisher_id" is still read.
                    try {
                        refreshTime = adNetworksArray.getJSONObject(i).getInt("refresh_time");
                    } catch (JSONException ignored) {
                    }
                    // A missing "publisher_id" jumps to the outer catch, but the entry is still
                    // added with what was read; e.g. {"ad_network_id":"admob"} gives admob, an
                    // empty place id, an empty publisher id and 60000.
                    publisherId = adNetworksArray.getJSONObject(i).getString("publisher_id");
                } catch (JSONException ignored) {
                }

                // This runs after the try, so the decision rests only on whether a supported id
                // was read.
                if (isSupportedNetwork(adNetworkId)) {
                    bannerNetworkListener.addSource(new BannerNetworkConfig(adNetworkId,
                            bannerPlaceId,
                            publisherId,
                            refreshTime));
                }
            }
        } catch (JSONException ignored) {
        }

        try {
            // This section has the same shape as the banner section, without a refresh time.
            JSONArray adNetworksArray = adConfigJsonObject.getJSONArray("fullscreen");

            for (int i = 0; i < adNetworksArray.length(); i++) {
                String adNetworkId = "";
                String interstitialPlaceId = "";
                String publisherId = "";

                try {
                    adNetworkId = adNetworksArray.getJSONObject(i).getString("ad_network_id");
                    // If neither place key is present, the place id stays empty, yet a supported
                    // entry is still added.
                    try {
                        interstitialPlaceId = adNetworksArray.getJSONObject(i).getString("interstitial_place_id");
                    } catch (JSONException ignored) {
                        // fall back to the developer hashcode when no interstitial place id is given
                        try {
                            interstitialPlaceId = adNetworksArray.getJSONObject(i).getString("developer_hashcode");
                        } catch (JSONException ignoredFallback) {
                        }
                    }
                    // This read has its own try, so a missing publisher id just leaves it empty.
                    try {
                        publisherId = adNetworksArray.getJSONObject(i).getString("publisher_id");
                    } catch (JSONException ignored) {
                    }
                } catch (JSONException ignored) {
                }

                if (isSupportedNetwork(adNetworkId)) {
                    fullscreenNetworkListener.addSource(new FullscreenNetworkConfig(adNetworkId,
                            interstitialPlaceId,
                            publisherId));
                }
            }
        } catch (JSONException ignored) {
        }

        try {
            // Each entry is an object whose "id" maps to a chance parsed as an int; e.g.
            // {"id":"x","chance":"30"} puts x -> 30.
            JSONArray configArray = adConfigJsonObject.getJSONArray("fullscreen_showing_config");

            for (int i = 0; i < configArray.length(); i++) {
                String id = null;
                String chanceString = null;

                try {
                    id = configArray.getJSONObject(i).getString("id");
                    chanceString = configArray.getJSONObject(i).getString("chance");
                    // An entry without "id" or "chance", or with a non-numeric chance, is skipped.
                    fullscreenShowingConfig.put(id, Integer.parseInt(chanceString));
                } catch (JSONException | NumberFormatException ignored) {
                }
            }
        } catch (JSONException ignored) {
        }

        try {
            // This uses the same parsing as above, with "show" in place of "chance"; e.g.
            // {"id":"x","show":"1"} puts x -> 1.
            JSONArray configArray = adConfigJsonObject.getJSONArray("banner_showing_config");

            for (int i = 0; i < configArray.length(); i++) {
                String id = null;
                String showString = null;

                try {
                    id = configArray.getJSONObject(i).getString("id");
                    showString = configArray.getJSONObject(i).getString("show");
                    // As above, an entry without "id" or "show", or with a non-numeric show, is
                    // skipped.
                    bannerShowingConfig.put(id, Integer.parseInt(showString));
                } catch (JSONException | NumberFormatException ignored) {
                }
            }
        } catch (JSONException ignored) {
        }

    }

    /**
     * A linear scan of SupportedNetworks.supportedNetworkNames that returns true on the first
     * exact match.
     */
    private static boolean isSupportedNetwork(String adNetworkId) {
        for (int i = 0; i < SupportedNetworks.supportedNetworkNames.length; i++) {
            // equals is case-sensitive, so "AdMob" does not match "admob", and the empty default
            // id matches no listed name.
            if (adNetworkId.equals(SupportedNetworks.supportedNetworkNames[i])) {
                return true;
            }
        }

        return false;
    }

}
