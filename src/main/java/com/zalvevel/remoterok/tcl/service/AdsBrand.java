/*
 * Keeps a status and an order for each interstitial brand and picks the brand to show from them.
 * These fields live on the enum constants, so a value set through setStatus or setOrder is shared
 * by every caller in the process. Every static query filters values() by status and sorts by order
 * again, so a change takes effect on the next call. getNextToShow walks the active brands as a
 * ring, and getPassiveBrandToShow gives the fallback brand.
 */
package com.zalvevel.remoterok.tcl.service;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Interstitial ad brands. Status and order come from remote config; the rotation rules are those
 * of the native brands in AdsService.
 */
public enum AdsBrand {

    FACEBOOK_ADS(AdsService.AdsStatus.ACTIVE, 1),
    APPLOVIN_ADS(AdsService.AdsStatus.ACTIVE, 2);

    AdsService.AdsStatus status;
    /**
     * Must not be null once set: the comparator in getBrands calls compareTo on it.
     */
    Integer order;

    AdsBrand(final AdsService.AdsStatus status, final Integer order) {
        this.status = status;
        this.order = order;
    }

    public void setOrder(final Integer order) {
        this.order = order;
    }

    public void setStatus(final String status) {
        // An unknown string makes the brand ACTIVE rather than keeping its previous status.
        this.status = getStatus(status);
    }

    /**
     * Matching ignores case. Any other string, including null, maps to ACTIVE.
     */
    private AdsService.AdsStatus getStatus(final String status) {
        for (AdsService.AdsStatus adsStatus : AdsService.AdsStatus.values()) {
            if (adsStatus.name().equalsIgnoreCase(status)) {
                return adsStatus;
            }
        }
        return AdsService.AdsStatus.ACTIVE;
    }

    /**
     * @param adToShowNow or null (first time), if null return brand with min order
     * @return the next active brand in round robin, or FACEBOOK_ADS when none is active
     */
    public static AdsBrand getNextToShow(final AdsBrand adToShowNow) {
        final ArrayList<AdsBrand> activeAds = getBrands(AdsService.AdsStatus.ACTIVE);
        // A brand that is no longer active, for example one that remote config switched off after
        // it was shown, restarts the ring at the lowest order.
        if (adToShowNow == null || !activeAds.contains(adToShowNow)) {
            // FACEBOOK_ADS is returned even when it is inactive itself, so callers always get a
            // brand.
            return activeAds.isEmpty() ? FACEBOOK_ADS : activeAds.get(0);
        }
        // With both brands active, FACEBOOK_ADS (order 1) is at index 0, so the next is (0+1)%2=1,
        // APPLOVIN_ADS, and APPLOVIN_ADS gives (1+1)%2=0, back to FACEBOOK_ADS.
        return activeAds.get((activeAds.indexOf(adToShowNow) + 1) % activeAds.size());
    }

    /**
     * @return the passive brand with the lowest order, or APPLOVIN_ADS when none is passive
     */
    public static AdsBrand getPassiveBrandToShow() {
        final ArrayList<AdsBrand> passiveBrands = getBrands(AdsService.AdsStatus.PASSIVE);
        return passiveBrands.isEmpty() ? APPLOVIN_ADS : passiveBrands.get(0);
    }

    public static boolean isTherePassiveBrands() {
        return !getBrands(AdsService.AdsStatus.PASSIVE).isEmpty();
    }

    public static int activeBrandNumber() {
        return getBrands(AdsService.AdsStatus.ACTIVE).size();
    }

    /**
     * Brands with the given status, sorted by order; equal orders keep declaration order.
     */
    private static ArrayList<AdsBrand> getBrands(final AdsService.AdsStatus status) {
        final ArrayList<AdsBrand> brands = new ArrayList<>();
        for (final AdsBrand adsBrand : values()) {
            if (status.equals(adsBrand.status)) {
                brands.add(adsBrand);
            }
        }
        Collections.sort(brands, (adsBrand1, adsBrand2) -> adsBrand1.order.compareTo(adsBrand2.order));
        return brands;
    }
}
