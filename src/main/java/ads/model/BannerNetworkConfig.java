/*
 * Holds one banner ad network's id, place id, publisher id and refresh time as public mutable
 * fields set by the constructor.
 */
package ads.model;

public class BannerNetworkConfig {

    public String networkId;
    public String placeId;
    public String publisherId;
    public long refreshTime;

    public BannerNetworkConfig(String networkId, String placeId, String publisherId, long refreshTime) {
        this.networkId = networkId;
        this.placeId = placeId;
        this.publisherId = publisherId;
        this.refreshTime = refreshTime;
    }
}
