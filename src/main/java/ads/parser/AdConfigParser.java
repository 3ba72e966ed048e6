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

    /**
     * Fills the listeners and both maps from a JSON string; malformed JSON is logged and nothing
     * is delivered. Each of the four sections is parsed on its own, so a missing section skips
     * only that section.
     */
    public static void parseAdConfig(String adsCode, BannerNetworkListener bannerNetworkListener,
                                     FullscreenNetworkListener fullscreenNetworkListener,
                                     IntValueMap fullscreenShowingConfig,
                                     IntValueMap bannerShowingConfig) {

        JSONObject adConfigJsonObject;
        try {
            adConfigJsonObject = new JSONObject(adsCode);
        } catch (JSONException error) {
            JsonErrorLogger.log("Error forming json: " + error.getMessage());
            return;
        }

        try {
            JSONArray adNetworksArray = adConfigJsonObject.getJSONArray("ad_networks");

            for (int i = 0; i < adNetworksArray.length(); i++) {
                String adNetworkId = "";
                String bannerPlaceId = "";
                // These defaults survive only for keys after the first missing one, since one try
                // covers the rest of the entry.
                int refreshTime = 60000;
                String publisherId = "";

                try {
                    adNetworkId = adNetworksArray.getJSONObject(i).getString("ad_network_id");
                    try {
                        bannerPlaceId = adNetworksArray.getJSONObject(i).getString("banner_place_id");
                    } catch (Exception ignored) {
                    }
                    // If "refresh_time" is missing or not an int, "publisher_id" is never read and
                    // stays "".
                    refreshTime = adNetworksArray.getJSONObject(i).getInt("refresh_time");
                    publisherId = adNetworksArray.getJSONObject(i).getString("publisher_id");
                } catch (JSONException ignored) {
                }

                // A missing "ad_network_id" leaves "", which matches no supported name, so the
                // entry is skipped.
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
            JSONArray adNetworksArray = adConfigJsonObject.getJSONArray("fullscreen");

            for (int i = 0; i < adNetworksArray.length(); i++) {
                String adNetworkId = "";
                String interstitialPlaceId = "";
                String publisherId = "";

                try {
                    adNetworkId = adNetworksArray.getJSONObject(i).getString("ad_network_id");
                    try {
                        // A place id is chosen in order: "interstitial_place_id", then
                        // "developer_hashcode", else "".
                        interstitialPlaceId = adNetworksArray.getJSONObject(i).getString("interstitial_place_id");
                    } catch (JSONException ignored) {
                        // fall back to the developer hashcode when no interstitial place id is given
                        try {
                            interstitialPlaceId = adNetworksArray.getJSONObject(i).getString("developer_hashcode");
                        } catch (JSONException ignoredFallback) {
                        }
                    }
                    // Own try, so a missing publisher id never discards the place id already read.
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
            JSONArray configArray = adConfigJsonObject.getJSONArray("fullscreen_showing_config");

            for (int i = 0; i < configArray.length(); i++) {
                String id = null;
                String chanceString = null;

                try {
                    id = configArray.getJSONObject(i).getString("id");
                    // Values come from getString, so "25" and 25 are both accepted.
                    chanceString = configArray.getJSONObject(i).getString("chance");
                } catch (JSONException ignored) {
                }

                // A missing "id" or "chance" leaves null; parseInt(null) then throws
                // NumberFormatException, which is not a JSONException and escapes this method.
                fullscreenShowingConfig.put(id, Integer.parseInt(chanceString));
            }
        } catch (JSONException ignored) {
        }

        try {
            JSONArray configArray = adConfigJsonObject.getJSONArray("banner_showing_config");

            for (int i = 0; i < configArray.length(); i++) {
                String id = null;
                String showString = null;

                try {
                    id = configArray.getJSONObject(i).getString("id");
                    showString = configArray.getJSONObject(i).getString("show");
                } catch (JSONException ignored) {
                }

                // As above, a missing or non-numeric "show" throws out of the method, skipping the
                // remaining entries.
                bannerShowingConfig.put(id, Integer.parseInt(showString));
            }
        } catch (JSONException ignored) {
        }

    }

    /**
     * Expects a non-null id; the parser passes "" when the key is missing.
     */
    private static boolean isSupportedNetwork(String adNetworkId) {
        for (int i = 0; i < SupportedNetworks.supportedNetworkNames.length; i++) {
            if (adNetworkId.equals(SupportedNetworks.supportedNetworkNames[i])) {
                return true;
            }
        }

        return false;
    }

}
