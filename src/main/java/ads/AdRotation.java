/*
 * Tracks which banner source in an ordered list is current and which view is shown for it.
 * selectNetworkIndex turns networkName into a list position, and isAtOrBeforeCurrent compares
 * another network's position with that selection.
 */
package ads;

import ads.model.BannerNetworkConfig;
import android.view.View;

import java.util.ArrayList;

public class AdRotation {
    public View bannerView;
    public int selectedIndex;
    public String networkName;
    public ArrayList<BannerNetworkConfig> sources;

    public AdRotation(ArrayList<BannerNetworkConfig> sources) {
        this.sources = sources;
    }

    /**
     * Takes the first match, so a duplicate id resolves to its earliest position; on no match
     * selectedIndex keeps its old value.
     */
    public boolean selectNetworkIndex() {
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i).networkId.equals(networkName)) {
                selectedIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * With selectedIndex 1, networks at positions 0 and 1 give true and position 2 gives false.
     */
    public boolean isAtOrBeforeCurrent(ArrayList<BannerNetworkConfig> sources, String existingId) {
        for (int i = 0; i < sources.size(); i++) if (sources.get(i).networkId.equals(existingId)) {
            return (selectedIndex >= i);
        }
        // a network missing from the list counts as index -1
        return (selectedIndex >= -1);
    }

}
