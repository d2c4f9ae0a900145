/*
 * Holds one ad unit's id, priority and network id as plain public fields, all set by the
 * constructor.
 */
package ads;

/**
 * One interstitial or rewarded ad unit from the ad settings. networkId names the mediation
 * network of a rewarded unit, 0 when none is given.
 */
public class AdUnitEntry {
    public String id;
    public int priority;
    public int networkId;

    public AdUnitEntry(String id, int priority, int networkId) {
        this.id = id;
        this.priority = priority;
        this.networkId = networkId;
    }
}
