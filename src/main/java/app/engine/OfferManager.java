/*
 * Tracks the daily offer in the store under offerDay and offerCount. refreshDay compares the
 * stored day key with today's and sets the count to zero when they differ. isAvailable and
 * recordPurchase call refreshDay first, so the count they read or raise always belongs to today.
 * The page index is the count, capped at the last pack.
 */
package app.engine;

import java.util.Calendar;

import core.ImpressionCounter;

/**
 * The daily offer. Its pages are the offer packs in order, one purchase each a day: the page
 * shown is the purchase count, and a new day starts again at the first page. The arrays are
 * parallel to BillingManager.offerPackSkus.
 */
public class OfferManager {
    public static final int[] OFFER_COINS = {10000, 20000};
    public static final int[] OFFER_BOOSTERS = {10, 20};
    public static final String[] OFFER_PRICE_LABELS = {"4.9", "9.9"};

    private ImpressionCounter store;

    public OfferManager(ImpressionCounter store) {
        this.store = store;
    }

    private static int today() {
        Calendar now = Calendar.getInstance();
        // Year times 1000 plus day of year: a day of year is at most 366, so every calendar day
        // gets its own key, and any change of key counts as a new day.
        return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * On a new day the count of the day's purchases starts again at 0.
     */
    public void refreshDay() {
        if (store.getInt("offerDay") != today()) {
            store.putInt("offerDay", today());
            store.putInt("offerCount", 0);
        }
    }

    public String getTimeUntilReset() {
        Calendar now = Calendar.getInstance();
        // The copy is moved one day ahead and set to 00:00:00.000, which is the next local
        // midnight.
        Calendar midnight = (Calendar) now.clone();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long s = (midnight.getTimeInMillis() - now.getTimeInMillis()) / 1000;
        // E.g. 3725 seconds left gives "01:02:05".
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public int getPurchaseCount() {
        return store.getInt("offerCount");
    }

    public int getMaxPurchases() {
        return OFFER_COINS.length;
    }

    /**
     * The page shown, kept on the last page once all are bought so it always indexes the arrays.
     */
    public int getOfferId() {
        // E.g. with two packs, purchase counts 0, 1 and 2 give pages 0, 1 and 1.
        return Math.min(getPurchaseCount(), getMaxPurchases() - 1);
    }

    public void recordPurchase() {
        refreshDay();
        store.putInt("offerCount", getPurchaseCount() + 1);
    }

    public boolean isAvailable() {
        refreshDay();
        // False once both packs are bought today, and true again on the first call of a later day.
        return getPurchaseCount() < getMaxPurchases();
    }
}
