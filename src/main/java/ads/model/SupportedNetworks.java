/*
 * Lists the network ids the parser accepts; matching is exact.
 */
package ads.model;

public interface SupportedNetworks {

    String[] supportedNetworkNames = {
            "startapp",
            "admob"
    };

}
