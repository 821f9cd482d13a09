// Part of the TopOn ad SDK stand-in: the shown ad's facts; the network is "stub".
package com.anythink.core.api;

public class ATAdInfo {
    private static int shows;
    private final String showId;
    private final String format;

    public ATAdInfo(String placementId, String format) {
        this.showId = placementId + "-" + (++shows);
        this.format = format;
    }

    public String getNetworkName() {
        return "stub";
    }

    public double getEcpm() {
        return 0.0;
    }

    public String getShowId() {
        return showId;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return "network=stub showId=" + showId + " format=" + format;
    }
}
