/*
 * Turns a store product into a JSON object with one entry per plan slot (keys such as m1, m12t7,
 * details or oneTimePurchaseOfferDetail) and, once a purchase is known, a purchasedDetail entry,
 * then reads that JSON back as PlanOffer values. The ProductDetails constructor and buildOfferJson
 * fill the slots from the store's offers and pricing phases, while the JSONObject constructor
 * wraps JSON built earlier. Each slot getter builds its PlanOffer from the JSON on its first call
 * and caches it, so an offer carries the purchase fields present when it was built.
 * setPurchasedDetail, reset and refresh clear every cache, so the next getter call parses the
 * current JSON again. findActiveOffer walks the slots in a fixed order to pick the one that was
 * bought.
 */
package com.norvotix.utils;

import com.android.billingclient.api.ProductDetails;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionProduct {
    /**
     * The only data source for every offer. It is null after the no-argument constructor, and then
     * each offer is blank and getProductId gives "0".
     */
    public final JSONObject productJson;

    /**
     * Cached views of the JSON slots, filled lazily by the matching getters and cleared together
     * by reset. A null field means the slot has not been parsed yet.
     */
    public PlanOffer detailsOffer;
    public PlanOffer oneTimeOffer;
    public PlanOffer offer1m;
    public PlanOffer offer1mTrial7;
    public PlanOffer offer3m;
    public PlanOffer offer3mTrial7;
    public PlanOffer offer6m;
    public PlanOffer offer6mOff50;

    public PlanOffer offer12m;
    public PlanOffer offer12mTrial3;
    public PlanOffer offer12mTrial7;
    public PlanOffer offer12mPermanent25;
    public PlanOffer offer12mPermanent25Trial7;
    public PlanOffer offer12mOff30;
    public PlanOffer offer12mOff50;
    public PlanOffer offer12mOff70;

    /**
     * One plan slot of a product, joined with the purchase fields when the purchase belongs to
     * that slot. Every field but purchaseToken has a default, so a slot missing from the JSON
     * yields a blank offer rather than nulls.
     */
    public static final class PlanOffer implements Serializable{
        /**
         * Purchase state code copied from purchasedDetail. isActive and isPurchaseActive branch on
         * its values, and 0 counts as not bought for in-app products.
         */
        public int state = 0;
        public int courseId = 0;
        public int familyType = 0;
        public long startDate = 0;
        public long endDate = 0;
        /**
         * When non-zero, this replaces endDate as the time compared with
         * AppUtils.getCurrentTimeMillis() in isActive and in state 5 of isPurchaseActive.
         */
        public long autoResume = 0;
        /**
         * Price of the slot in micros. For discount slots, defaultPriceAmountMicros holds the full
         * recurring price beside it.
         */
        public long priceAmountMicros = 0;
        public long defaultPriceAmountMicros = 0;
        /**
         * Stays null unless a matching purchase supplies one; hasPurchaseToken checks for both
         * null and empty.
         */
        public String purchaseToken;
        public String productId = "";
        public String basePlan = "";
        public String offer = "";
        public String formattedPrice = "";
        public String defaultFormattedPrice = "";
        public String priceCurrencyCode = "";
        public String offerIdToken = "";
        public String productType = "";
        /**
         * Filled only from a purchase's document_id; isFamilyShared and getFamilyOfferId read it.
         */
        public String documentId = "";

        public PlanOffer() { }

        /**
         * Reads the slot named offerName, then that slot's purchase fields if the purchase matches
         * it. When productJson is null or has no productId, nothing is read and all defaults stay.
         */
        public PlanOffer(JSONObject productJson, String offerName){
            if(productJson != null && !productJson.isNull("productId")){
                try {
                    productId = productJson.getString("productId");

                    // A missing slot leaves the price fields at their defaults but keeps
                    // productId, so the offer has an id without being available.
                    if(!productJson.isNull(offerName)) {
                        JSONObject offerNameJson = productJson.getJSONObject(offerName);

                        if(!offerNameJson.isNull("basePlan"))
                            basePlan = offerNameJson.getString("basePlan");

                        if(!offerNameJson.isNull("offer"))
                            offer = offerNameJson.getString("offer");

                        if(!offerNameJson.isNull("formattedPrice"))
                            formattedPrice = offerNameJson.getString("formattedPrice");

                        if(!offerNameJson.isNull("defaultFormattedPrice"))
                            defaultFormattedPrice = offerNameJson.getString("defaultFormattedPrice");

                        if(!offerNameJson.isNull("priceAmountMicros"))
                            priceAmountMicros = offerNameJson.getLong("priceAmountMicros");

                        if(!offerNameJson.isNull("defaultPriceAmountMicros"))
                            defaultPriceAmountMicros = offerNameJson.getLong("defaultPriceAmountMicros");

                        if(!offerNameJson.isNull("priceCurrencyCode"))
                            priceCurrencyCode = offerNameJson.getString("priceCurrencyCode");

                        if(!offerNameJson.isNull("offerIdToken"))
                            offerIdToken = offerNameJson.getString("offerIdToken");

                        if(!offerNameJson.isNull("productType"))
                            productType = offerNameJson.getString("productType");
                    }

                    // Because the match uses the base plan alone, ignoring case, every slot of
                    // that base plan takes the same purchase: a purchase with base_plan p12m fills
                    // m12, m12t7, m12d50 and the other 12-month slots alike. For any other product
                    // id, only the details and oneTimePurchaseOfferDetail slots take it.
                    if(!productJson.isNull("purchasedDetail")){
                        JSONObject purchaseDetails = productJson.getJSONObject("purchasedDetail");

                        // Subscriptions only take the purchase of their own base plan
                        if(((productId.equalsIgnoreCase("com.fel.one.subscription")
                                || productId.equalsIgnoreCase("com.fel.all.subscription")
                                || productId.equalsIgnoreCase("com.fel.one.family")
                                || productId.equalsIgnoreCase("com.fel.all.family"))
                                && !purchaseDetails.isNull("base_plan")
                                && basePlan.equalsIgnoreCase(purchaseDetails.getString("base_plan")))
                                || offerName.equalsIgnoreCase("oneTimePurchaseOfferDetail") || offerName.equalsIgnoreCase("details")){
                            if(!purchaseDetails.isNull("purchaseToken"))
                                purchaseToken = purchaseDetails.getString("purchaseToken");

                            if(!purchaseDetails.isNull("state"))
                                state = purchaseDetails.getInt("state");

                            if(!purchaseDetails.isNull("startDate"))
                                startDate = purchaseDetails.getLong("startDate");

                            if(!purchaseDetails.isNull("endDate"))
                                endDate = purchaseDetails.getLong("endDate");

                            if(!purchaseDetails.isNull("autoResume"))
                                autoResume = purchaseDetails.getLong("autoResume");

                            if(!purchaseDetails.isNull("course_id"))
                                courseId = purchaseDetails.getInt("course_id");

                            if(!purchaseDetails.isNull("document_id"))
                                documentId = purchaseDetails.getString("document_id");

                            if(!purchaseDetails.isNull("family_type"))
                                familyType = purchaseDetails.getInt("family_type");
                        }
                    }
                } catch (Exception ex){
                    // Values read before the error are kept
                }
            }
        }

        /**
         * Lifetime products carry the discount in their product id, all others in the offer tag.
         * For example, a 12-month slot with offer 50off gives 50, and the default offer gives 0.
         */
        public int getDiscountPercent(){
            if(isLifetime()){
                if(productId.equalsIgnoreCase("com.fel.premium.lifetime.30off")
                        || productId.equalsIgnoreCase("com.fel.one.premium.lifetime.30off"))
                    return 30;
                else if(productId.equalsIgnoreCase("com.fel.premium.lifetime.50off")
                        || productId.equalsIgnoreCase("com.fel.one.premium.lifetime.50off"))
                    return 50;
                else if(productId.equalsIgnoreCase("com.fel.one.premium.lifetime.70off"))
                    return 70;
                else return 0;
            }
            else {
                if(offer.equalsIgnoreCase("30off"))
                    return 30;
                if(offer.equalsIgnoreCase("50off"))
                    return 50;
                else if(offer.equalsIgnoreCase("70off"))
                    return 70;
                else return 0;
            }
        }

        public String getOffer() { return offer; }

        public String getFormattedPrice() { return formattedPrice; }

        public String getPrice() { return formattedPrice; }

        public long getPriceAmountMicros() { return priceAmountMicros; }

        public long getPriceMicros() { return priceAmountMicros; }

        public long getDefaultPriceAmountMicros() { return defaultPriceAmountMicros; }

        public String getPriceCurrencyCode() { return priceCurrencyCode; }

        public String getCurrencyCode() { return priceCurrencyCode; }

        public String getOfferIdToken() { return offerIdToken; }

        public String getBasePlan() { return basePlan; }

        public String getBillingPeriod() { return basePlan; }

        public String getProductType() { return productType; }

        public long getStartDate() { return startDate; }

        public long getEndDate() { return endDate; }

        public String getPurchaseToken() { return purchaseToken; }

        public String getProductId() { return productId; }

        public int getState() { return state; }

        public int getCourseId() { return courseId; }

        public String getDocumentId() { return documentId; }

        public long getAutoResume() { return autoResume; }

        public int getFamilyType() { return familyType; }

        /**
         * For subscriptions, states 3, 4 and 5 count as active whatever the dates. Otherwise the
         * subscription is active until autoResume when that is set, else until endDate. Example:
         * autoResume 0 with endDate an hour ahead gives true, while an autoResume already past
         * gives false even if endDate lies ahead. Other product types are active for any non-zero
         * state.
         */
        public boolean isActive(){
            if(productType.equalsIgnoreCase("subs"))
                return ((autoResume == 0 && endDate > AppUtils.getCurrentTimeMillis())
                        || (autoResume != 0 && autoResume > AppUtils.getCurrentTimeMillis()))
                        || getState() == 5 || getState() == 4 || getState() == 3;

            return getState() != 0;
        }

        /**
         * Stricter than isActive: states -1, 0 and 4 are never active here, and state 5 uses the
         * autoResume rule of isActive. State 2 and every other state need endDate still ahead.
         */
        public boolean isPurchaseActive(){
            if(productType.equalsIgnoreCase("subs"))
                switch (getState()){
                    case -1:
                        return false;
                    case 2:
                        return endDate > AppUtils.getCurrentTimeMillis();
                    case 0:
                    case 4:
                        return false;
                    case 5:
                        return (autoResume == 0 && endDate > AppUtils.getCurrentTimeMillis())
                                || (autoResume != 0 && autoResume > AppUtils.getCurrentTimeMillis());
                    default: return endDate > AppUtils.getCurrentTimeMillis();
                }
            else
                return getState() != 0;
        }

        /**
         * Products in the AppUtils details list take their length from AppUtils.getProductMonths.
         * Others map the base plan, matched case-sensitively, so p6m gives 6 while an unknown or
         * empty plan gives 0.
         */
        public int getMonths(){
            if(isInSpecialList())
                return AppUtils.getProductMonths(productId);
            else {
                if(basePlan != null && !basePlan.isEmpty())
                    switch (basePlan){
                        case "p1m": return 1;
                        case "p3m": return 3;
                        case "p6m": return 6;
                        case "p12m": return 12;
                    }
            }

            return 0;
        }

        public int getPlanId() { return getMonths(); }

        /**
         * Returns 3 only for the freetrial3 offer and 7 for every other offer, including non-trial
         * ones.
         */
        public int getTrialDays(){
            return offer != null && offer.equalsIgnoreCase("freetrial3") ? 3 : 7;
        }

        public boolean isInSpecialList(){
            return AppUtils.getDetailsSubscriptionIds().contains(productId);
        }

        public boolean hasProductId() { return productId != null && !productId.isEmpty(); }

        public boolean hasPurchaseToken() { return purchaseToken != null && !purchaseToken.isEmpty(); }

        /**
         * freetrial3 and freetrial are the only trial offer tags, and both are matched ignoring
         * case.
         */
        public boolean isFreeTrial() { return offer != null && (offer.equalsIgnoreCase("freetrial3") || offer.equalsIgnoreCase("freetrial")); }

        public boolean isFamily() { return productId != null && (productId.equalsIgnoreCase("com.fel.one.family") || productId.equalsIgnoreCase("com.fel.all.family")); }

        /** An active family plan of this user, and whether it has a family document to share. */
        public boolean isFamilyOwned() { return isFamily() && isPurchaseActive(); }

        /**
         * documentId comes only from a matching purchase, so an offer built without one reads as
         * not shared.
         */
        public boolean isFamilyShared() { return documentId != null && !documentId.isEmpty(); }

        public String getFamilyOfferId() { return documentId; }

        /**
         * Decided by AppUtils from the product id alone.
         */
        public boolean isLifetime(){ return AppUtils.isLifetimeProduct(productId); }

        public boolean isSubscription() { return productType.equalsIgnoreCase("subs"); }

        public boolean isPurchased() { return isPurchaseActive(); }

        /** The plan's details were loaded from the store, so it has a price and can be bought. */
        public boolean isAvailable() { return !formattedPrice.isEmpty(); }

        /** A subscription that will not renew (state 2). */
        public boolean isCanceled() { return state == 2; }

        public String getOfferTag() { return offer; }

        /**
         * Maps the slot back to the JSON key the ProductDetails constructor stored it under; for
         * example, p12m with permanent-discount-trial gives m12p25t7. Discounted lifetime products
         * return their own product id.
         */
        public String getOfferId(){
            if(productId.equalsIgnoreCase("com.fel.premium.lifetime.30off") || productId.equalsIgnoreCase("com.fel.premium.lifetime.50off")
                    || productId.equalsIgnoreCase("com.fel.one.premium.lifetime.30off") || productId.equalsIgnoreCase("com.fel.one.premium.lifetime.50off")
                    || productId.equalsIgnoreCase("com.fel.one.premium.lifetime.70off"))
                return productId;
            else
                switch (basePlan){
                    // Any offer but freetrial maps to the plain key, so a slot read from m1 gives
                    // m1 again.
                    case "p1m": return offer.equalsIgnoreCase("freetrial") ? "m1t7" : "m1";
                    case "p3m": return offer.equalsIgnoreCase("freetrial") ? "m3t7" : "m3";
                    case "p6m": return offer.equalsIgnoreCase("50off") ? "m6d50" : "m6";
                    case "p12m":
                        // Offer tags here are matched case-sensitively, unlike in the constructor.
                        // A tag not listed leaves the inner switch and the method returns an empty
                        // string, as it does for the details base plan.
                        switch (offer){
                            case "freetrial": return "m12t7";
                            case "freetrial3": return "m12t3";
                            case "default": return "m12";
                            case "permanent-discount": return "m12p25";
                            case "permanent-discount-trial": return "m12p25t7";
                            case "30off": return "m12d30";
                            case "50off": return "m12d50";
                            case "70off": return "m12d70";
                        }
                }
            return "";
        }
    }

    /**
     * Carries either a whole product or a single PlanOffer. getOffer prefers the product's
     * one-time offer, then the stored offer, and otherwise returns a fresh blank one, so it never
     * returns null.
     */
    public static final class OfferHolder implements Serializable{
        public PlanOffer planOffer;
        public SubscriptionProduct subscriptionProduct;

        public OfferHolder(SubscriptionProduct subscriptionProduct){ this.subscriptionProduct = subscriptionProduct; }

        public OfferHolder(PlanOffer planOffer){ this.planOffer = planOffer; }

        public PlanOffer getOffer(){ return subscriptionProduct != null ? subscriptionProduct.getOneTimeOffer() : planOffer != null ? planOffer : new PlanOffer(); }
    }

    /**
     * Builds the slot JSON from store data. The product type decides whether subscription slots or
     * a single one-time slot is written.
     */
    public SubscriptionProduct(ProductDetails productDetails) throws JSONException {
        productJson = new JSONObject();
        productJson.put("productId", productDetails.getProductId());
        productJson.put("productType", productDetails.getProductType());
        productJson.put("description", productDetails.getDescription());
        productJson.put("name", productDetails.getName());
        productJson.put("title", productDetails.getTitle());
        productJson.put("packageName", productDetails.zza());

        if(productDetails.getProductType().equalsIgnoreCase("subs")){
            // Without offer details no offer entries are added, so every subscription offer reads
            // as blank apart from its productId.
            if(productDetails.getSubscriptionOfferDetails() != null) {
                // Products in the AppUtils details list get a single details slot, matched in
                // buildOfferJson by eligibility rather than by base plan. All other products get
                // one slot per pair of base plan and offer tag.
                boolean isInSpecialList = AppUtils.getDetailsSubscriptionIds().contains(productDetails.getProductId());

                if(isInSpecialList)
                    productJson.put("details", buildOfferJson(productDetails, "details", "default"));
                else {
                    // Each slot is written even when the store has no matching offer. In that case
                    // buildOfferJson returns an empty object, and the PlanOffer reads as not
                    // available.
                    productJson.put("m1", buildOfferJson(productDetails, "p1m", "default"));
                    productJson.put("m1t7", buildOfferJson(productDetails, "p1m", "freetrial"));
                    productJson.put("m3", buildOfferJson(productDetails, "p3m", "default"));
                    productJson.put("m3t7", buildOfferJson(productDetails, "p3m", "freetrial"));
                    productJson.put("m6", buildOfferJson(productDetails, "p6m", "default"));
                    productJson.put("m12", buildOfferJson(productDetails, "p12m", "default"));
                    productJson.put("m12t3", buildOfferJson(productDetails, "p12m", "freetrial3"));
                    productJson.put("m12t7", buildOfferJson(productDetails, "p12m", "freetrial"));
                    productJson.put("m12d30", buildOfferJson(productDetails, "p12m", "30off"));
                    productJson.put("m12d50", buildOfferJson(productDetails, "p12m", "50off"));

                    // Some slots exist only for one product id: m6d50 for
                    // com.fel.all.subscription, and the permanent-discount and 70off slots for
                    // com.fel.one.subscription.
                    if(productDetails.getProductId().equalsIgnoreCase("com.fel.all.subscription"))
                        productJson.put("m6d50", buildOfferJson(productDetails, "p6m", "50off"));
                    else if(productDetails.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                        productJson.put("m12p25", buildOfferJson(productDetails, "p12m", "permanent-discount"));
                        productJson.put("m12p25t7", buildOfferJson(productDetails, "p12m", "permanent-discount-trial"));
                        productJson.put("m12d70", buildOfferJson(productDetails, "p12m", "70off"));
                    }
                }
            }
        } else
            if(productDetails.getOneTimePurchaseOfferDetails() != null){
                // The one-time slot has no base plan or offer, so its PlanOffer takes purchase
                // fields only because of its slot name.
                JSONObject oneTimePurchaseOfferDetail = new JSONObject();
                oneTimePurchaseOfferDetail.put("productId", productDetails.getProductId());
                oneTimePurchaseOfferDetail.put("productType", "inapp");
                oneTimePurchaseOfferDetail.put("formattedPrice", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                oneTimePurchaseOfferDetail.put("priceAmountMicros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                oneTimePurchaseOfferDetail.put("priceCurrencyCode", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                productJson.put("oneTimePurchaseOfferDetail", oneTimePurchaseOfferDetail);
            }
    }

    /**
     * Collects the price of one slot from the store offers whose base plan and offer tag match,
     * or, for products in the details list, from each eligible offer. When several offers or
     * phases qualify, later ones overwrite earlier values, so the result follows the order the
     * store returns them in. Returns an empty object when nothing matches.
     */
    public final JSONObject buildOfferJson(ProductDetails productDetails, String basePlanName, String offer) throws JSONException {
        JSONObject productJson = new JSONObject();

        if(productDetails.getSubscriptionOfferDetails() != null) {
            boolean isInSpecialList = AppUtils.getDetailsSubscriptionIds().contains(productDetails.getProductId());

            for(ProductDetails.SubscriptionOfferDetails offerDetail: productDetails.getSubscriptionOfferDetails()){
                boolean isEligible = isInSpecialList && isEligibleOffer(productDetails.getProductId(), offerDetail.getOfferId());
                // basePlan is true for the offer-less base plan entry when the default slot is
                // wanted; offerId is true when the entry's offer id equals the requested tag,
                // ignoring case.
                boolean basePlan = offerDetail.getOfferId() == null && offer.equalsIgnoreCase("default");
                boolean offerId = offerDetail.getOfferId() != null && offer.equalsIgnoreCase(offerDetail.getOfferId());

                // && binds tighter than ||, so an eligible details-list entry matches whatever its
                // base plan.
                if(isEligible || offerDetail.getBasePlanId().equalsIgnoreCase(basePlanName)
                        && (basePlan || offerId)){
                    for (ProductDetails.PricingPhase pricingPhase : offerDetail.getPricingPhases().getPricingPhaseList()) {
                        // Play Billing's RecurrenceMode uses 1 for infinite recurring and 2 for
                        // finite recurring phases. Phases of any other mode never set the main
                        // price.
                        boolean isBasePrice = pricingPhase.getRecurrenceMode() == 1;
                        boolean isTrialPrice = pricingPhase.getRecurrenceMode() == 2;

                        boolean set;

                        // Decides which phase sets the main price. For details-list products,
                        // every phase of the base plan entry and the finite phases of offer
                        // entries do. For other products, the infinite phase of the base plan
                        // entry or the finite phase of a matching offer does.
                        if(isInSpecialList && offerDetail.getOfferId() != null && isTrialPrice)
                            set = true;
                        else set = (isInSpecialList && offerDetail.getOfferId() == null)
                                || (!isInSpecialList && ((basePlan && isBasePrice)
                                        || (offerId && isTrialPrice)));

                        if(set){
                            pricingPhase.getFormattedPrice();
                            productJson.put("productId", productDetails.getProductId());
                            productJson.put("basePlan", basePlanName);
                            productJson.put("offer", offer);
                            productJson.put("productType", "subs");
                            productJson.put("priceCurrencyCode", pricingPhase.getPriceCurrencyCode());
                            productJson.put("formattedPrice", pricingPhase.getFormattedPrice());
                            productJson.put("priceAmountMicros", pricingPhase.getPriceAmountMicros());
                            productJson.put("offerIdToken", offerDetail.getOfferToken());
                        }

                        // The infinite phase of an offer entry is the full price after the offer
                        // ends. For trial offers it replaces the main price, so a trial slot shows
                        // the recurring price; for others it is kept as the default price.
                        // Example: a 50off entry with a finite phase at half price and an infinite
                        // phase at full price gives formattedPrice at half and
                        // defaultFormattedPrice at full.
                        if(isBasePrice && (isInSpecialList && offerDetail.getOfferId() != null
                                || !isInSpecialList && offerId)){
                            if(offer.equalsIgnoreCase("freetrial3") || offer.equalsIgnoreCase("freetrial")) {
                                productJson.put("priceAmountMicros", pricingPhase.getPriceAmountMicros());
                                productJson.put("formattedPrice", pricingPhase.getFormattedPrice());
                            }
                            else {
                                productJson.put("defaultPriceAmountMicros", pricingPhase.getPriceAmountMicros());
                                productJson.put("defaultFormattedPrice", pricingPhase.getFormattedPrice());
                            }
                        }
                    }
                }
            }
        }
                                
        return productJson;
    }

    /**
     * Leaves productJson null, so every offer getter returns a blank PlanOffer and reset does
     * nothing.
     */
    public SubscriptionProduct(){
        productJson = null;
    }

    /**
     * Keeps the given object itself, so later changes made through setPurchasedDetail or reset
     * also change the caller's JSON.
     */
    public SubscriptionProduct(JSONObject productJson) {
        this.productJson = productJson;
    }

    /**
     * Checks slots in a fixed order and returns the first active one. For the four subscription
     * ids a purchase fills every slot of its base plan, so m12, m6, m1 and m3 stand for all of
     * their offers. The details slot is checked only for other products, and a blank offer is
     * returned when nothing is active.
     */
    public PlanOffer findActiveOffer(){
        PlanOffer offer = getOffer12m();
        if(offer.isActive())
            return offer;

        offer = getOffer6m();
        if(offer.isActive())
            return offer;

        offer = getOffer1m();
        if(offer.isActive())
            return offer;

        offer = getOffer1mTrial7();
        if(offer.isActive())
            return offer;

        offer = getOffer3m();
        if(offer.isActive())
            return offer;

        if(!getProductId().equalsIgnoreCase("com.fel.one.subscription")
                && !getProductId().equalsIgnoreCase("com.fel.all.subscription")
                && !getProductId().equalsIgnoreCase("com.fel.one.family")
                && !getProductId().equalsIgnoreCase("com.fel.all.family")) {

            offer = getDetailsOffer();
            if(offer.isActive())
                return offer;
        }

        return new PlanOffer();
    }

    /**
     * Parsed once and cached until reset. It takes purchase fields by its slot name, whatever the
     * product id.
     */
    public PlanOffer getOneTimeOffer() {
        if(oneTimeOffer == null)
            oneTimeOffer = new PlanOffer(productJson, "oneTimePurchaseOfferDetail");

        return oneTimeOffer;
    }

    /**
     * Each slot getter follows the same pattern: it builds the offer from its JSON key on the
     * first call and reuses the cached offer until reset clears it.
     */
    public PlanOffer getOffer12m() { if(offer12m == null)offer12m = new PlanOffer(productJson, "m12"); return offer12m; }

    public PlanOffer getOffer12mTrial3() { if(offer12mTrial3 == null)offer12mTrial3 = new PlanOffer(productJson, "m12t3"); return offer12mTrial3; }

    public PlanOffer getOffer12mTrial7() { if(offer12mTrial7 == null)offer12mTrial7 = new PlanOffer(productJson, "m12t7"); return offer12mTrial7; }

    public PlanOffer getOffer12mPermanent25() { if(offer12mPermanent25 == null)offer12mPermanent25 = new PlanOffer(productJson, "m12p25"); return offer12mPermanent25; }

    public PlanOffer getOffer12mPermanent25Trial7() { if(offer12mPermanent25Trial7 == null)offer12mPermanent25Trial7 = new PlanOffer(productJson, "m12p25t7"); return offer12mPermanent25Trial7; }

    public PlanOffer getOffer12mOff30() { if(offer12mOff30 == null)offer12mOff30 = new PlanOffer(productJson, "m12d30"); return offer12mOff30; }

    public PlanOffer getOffer12mOff50() { if(offer12mOff50 == null)offer12mOff50 = new PlanOffer(productJson, "m12d50"); return offer12mOff50; }

    public PlanOffer getOffer12mOff70() { if(offer12mOff70 == null)offer12mOff70 = new PlanOffer(productJson, "m12d70"); return offer12mOff70; }

    /**
     * The aliases below name slots by role and return the same cached instances as the direct
     * getters.
     */
    public PlanOffer getYearlyOffer() { return getOffer12m(); }

    public PlanOffer getYearlyTrialOffer() { return getOffer12mTrial7(); }

    public PlanOffer getMonthlyOffer() { return getOffer1m(); }

    /**
     * getYearly and getMonthly return the 7-day trial slots, unlike getYearlyOffer and
     * getMonthlyOffer.
     */
    public PlanOffer getYearly() { return getOffer12mTrial7(); }

    public PlanOffer getMonthly() { return getOffer1mTrial7(); }

    /** The store's plans: yearly, six months, monthly and its alternate (three months). */
    public PlanOffer getYearlyPlan() { return getOffer12m(); }

    public PlanOffer getSixMonthPlan() { return getOffer6m(); }

    public PlanOffer getMonthlyPlan() { return getOffer1m(); }

    public PlanOffer getAlternatePlan() { return getOffer3m(); }

    /** The yearly plan with a trial, offered to keep a user (and holding a family plan's document). */
    public PlanOffer getRetentionPlan() { return getOffer12mTrial7(); }

    /** The yearly plan at half price, the hot and the family offer. */
    public PlanOffer getPromoPlan() { return getOffer12mOff50(); }

    /** The plan bought, or a blank one. */
    public PlanOffer getCurrentPlan() { return findActiveOffer(); }

    /**
     * Because reset also removes purchasedDetail, refreshing drops the stored purchase as well as
     * the caches.
     */
    public void refresh() { reset(); }

    public PlanOffer getOffer1m() { if(offer1m == null)offer1m = new PlanOffer(productJson, "m1"); return offer1m; }

    public PlanOffer getOffer1mTrial7() { if(offer1mTrial7 == null)offer1mTrial7 = new PlanOffer(productJson, "m1t7"); return offer1mTrial7; }

    public PlanOffer getOffer3m() { if(offer3m == null)offer3m = new PlanOffer(productJson, "m3"); return offer3m; }

    public PlanOffer getOffer3mTrial7() { if(offer3mTrial7 == null)offer3mTrial7 = new PlanOffer(productJson, "m3t7");  return offer3mTrial7; }

    public PlanOffer getOffer6m() { if(offer6m == null)offer6m = new PlanOffer(productJson, "m6");  return offer6m; }

    public PlanOffer getOffer6mOff50() { if(offer6mOff50 == null)offer6mOff50 = new PlanOffer(productJson, "m6d50");  return offer6mOff50; }

    /**
     * Only products in the AppUtils details list have this slot written by the ProductDetails
     * constructor.
     */
    public final PlanOffer getDetailsOffer(){ if(detailsOffer == null)detailsOffer = new PlanOffer(productJson, "details");  return detailsOffer; }

    /**
     * A null productJson gives "0"; JSON without a productId gives optString's default.
     */
    public final String getProductId(){ return productJson != null ? productJson.optString("productId") : "0"; }

    /**
     * Returns null when there is no JSON, no purchasedDetail entry, or an entry that is not an
     * object.
     */
    public final JSONObject getPurchasedDetail(){
        JSONObject pJson = productJson;

        if(pJson == null || pJson.isNull("purchasedDetail"))
            return null;

        try {
            return productJson.getJSONObject("purchasedDetail");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Ignores a null JSON or detail. reset runs first, so every cached offer is rebuilt with the
     * new purchase on its next getter call; reset also removes the old entry before the new one is
     * stored.
     */
    public void setPurchasedDetail(JSONObject jsonObject){
        if (productJson != null && jsonObject != null) {
            reset();
            try {
                productJson.putOpt("purchasedDetail", jsonObject);
            } catch (JSONException e) {
                // The purchase detail is left unset
            }
        }
    }

    /**
     * Unlike setPurchasedDetail, this leaves the cached offers in place, so offers already built
     * keep their purchase fields until reset is called.
     */
    public void removePurchasedDetail(){ productJson.remove("purchasedDetail"); }

    public final String getTitle(){ return productJson != null ? productJson.optString("title") : ""; }

    public final String getProductType(){ return productJson != null ? productJson.optString("productType") : ""; }

    /**
     * The text holds every slot and any purchase, so it can be parsed back into a JSONObject for
     * the JSONObject constructor.
     */
    @Override
    public final String toString() { return productJson != null ? productJson.toString() : ""; }

    /**
     * For the three listed discount products, only entries with an offer id qualify, so their
     * offer-less base plan is skipped; every other product accepts all entries. buildOfferJson
     * passes the entry's offer id as offerToken.
     */
    public final boolean isEligibleOffer(String productId, String offerToken){
        if(productId.equalsIgnoreCase("com.fel.all.subscription.6month.50off") || productId.equalsIgnoreCase("com.fel.all.subscription.12month.30off")
                || productId.equalsIgnoreCase("com.fel.all.subscription.12month.50off")){
            return offerToken != null;
        }

        return true;
    }

    /**
     * Clears all sixteen cached offers and the purchase, and does nothing when productJson is
     * null.
     */
    public void reset(){
        if(productJson != null) {
            offer1m = null;
            offer1mTrial7 = null;
            offer3m = null;
            offer3mTrial7 = null;
            offer6m = null;
            offer6mOff50 = null;
            offer12m = null;
            offer12mTrial3 = null;
            offer12mTrial7 = null;
            offer12mOff30 = null;
            offer12mPermanent25 = null;
            offer12mPermanent25Trial7 = null;
            offer12mOff50 = null;
            offer12mOff70 = null;
            detailsOffer = null;
            oneTimeOffer = null;

            // Because the purchase is removed here, a caller that wants to keep it, as
            // setPurchasedDetail does, must store it again after reset.
            productJson.remove("purchasedDetail");
        }
    }
}
