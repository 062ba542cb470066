/*
 * Stand-in for the ad service's banner that the start screen waits for before its decoder check.
 * No ad is fetched or shown: the banner is ready as soon as it exists.
 */
package ads;

public class AdBanner {
    public boolean isReady() {
        return true;
    }
}
