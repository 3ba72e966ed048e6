/*
 * Holds one fullscreen ad network's id, place id and publisher id, all public and set by the
 * constructor.
 */
package ads.model;

public class FullscreenNetworkConfig {

    public String networkId;
    public String placeId;
    public String publisherId;

    public FullscreenNetworkConfig(String networkId, String placeId, String publisherId) {
        this.networkId = networkId;
        this.placeId = placeId;
        this.publisherId = publisherId;
    }

}
