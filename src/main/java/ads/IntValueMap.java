/*
 * HashMap from string keys to integer values, used for per-trigger show percentages.
 */
package ads;

import java.util.HashMap;

public class IntValueMap extends  HashMap<String, Integer> {
}
