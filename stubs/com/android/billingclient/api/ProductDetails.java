// Stand-in for Play Billing (no registry serves it): ProductDetails of a monthly subscription with one base-plan offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private final String id, name;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String id, String name, long priceMicros) {
        this.id = id;
        this.name = name;
        this.offers = Collections.singletonList(new SubscriptionOfferDetails(id, priceMicros));
    }

    public String getProductId() { return id; }
    public String getName() { return name; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    public static final class SubscriptionOfferDetails {
        private final String id;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String id, long priceMicros) {
            this.id = id;
            this.phases = new PricingPhases(priceMicros);
        }

        public String getOfferToken() { return "offer-" + id + "-monthly"; }
        public PricingPhases getPricingPhases() { return phases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(long priceMicros) { list = Collections.singletonList(new PricingPhase(priceMicros)); }
        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase {
        private final long micros;

        PricingPhase(long micros) { this.micros = micros; }
        /**
         * Always a dollar sign with two decimals, e.g. 4990000 micros gives "$4.99", where Play
         * Billing formats the price in the product's own currency.
         */
        public String getFormattedPrice() { return String.format(Locale.US, "$%.2f", micros / 1e6); }
    }
}
