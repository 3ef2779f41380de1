/*
 * Runs the in-app store screen, which shows either a cart of eleven paid features or a page of
 * four donation items, and keeps a stored record of what the user owns. Static openers set two
 * static fields and start the activity. onCreate copies those fields, picks the layout, wires the
 * buttons and creates a BillingProcessor whose callbacks feed purchases into PurchaseStore. Each
 * refresh runs as an AsyncTask: the worker thread copies prices and ownership from the billing
 * library into the public fields of the instance held in currentInstance, then the main thread
 * rewrites the button labels from those fields. currentInstance is set in onResume and cleared in
 * onPause, so a refresh does nothing while no instance is resumed. Other activities call
 * handlePurchaseRequest to decide whether to open the store, and createBillingProcessor and
 * releaseBillingProcessor to run a billing connection of their own.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper;
import com.jalmetec.utilitygeneral3.ClassNameResolver;
import com.jalmetec.utilitygeneral3.TrialPeriodChecker;

import java.util.List;

/**
 * One activity serves both layouts. isCartLayout, fixed in onCreate, decides which set of view IDs
 * every later lookup uses. Looking up a cart ID on the donate layout, or the reverse, would find
 * no view, so the two sets must never be mixed in one branch.
 */
public class UtilityStoreShoppingCartActivity extends Activity {

    // ------------------------------------------------------------
// ------------------------------------------------------------
    // Constants
// ------------------------------------------------------------
    // ------------------------------------------------------------

    private static String pendingProductId = null;
    /**
     * Per-instance copy of the static pendingProductId above, taken in onCreate. onResume starts a
     * purchase for it when it is one of the eleven feature SKUs or the four donation SKUs; null or
     * any other value is ignored. Each static opener in this class sets pendingProductId to null
     * before starting the activity.
     */
    private String pendingPurchaseSku = null;

    /**
     * Set once in onCreate from useCartLayout: true loads the cart layout and false the donate
     * layout. It does not change afterwards, so setupClickListeners and updateButtonLabels always
     * branch the same way for one instance.
     */
    private boolean isCartLayout = false;
    /**
     * Static hand-off from the static openers to the next onCreate. The default, true, means a
     * launch that skips the openers shows the cart. Because it is static, every instance shares it
     * and it keeps the choice of the most recent opener.
     */
    private static boolean useCartLayout = true;
    /**
     * The instance between onResume and onPause, or null while none is resumed. LoadPricesTask,
     * loadPricesAndPurchases and updateButtonLabels reach the activity only through this field,
     * never through a reference passed to them.
     */
    private static UtilityStoreShoppingCartActivity currentInstance = null;

    /**
     * View IDs copied from the generated R class. The store back button and the eleven product
     * groups belong to the cart layout and are looked up only when isCartLayout is true. The
     * donate IDs further down are looked up only when it is false.
     */
    private static final int storeBackButtonId = R.id.button_StoreBackButton;

    // price is the price button, show is the show dialog button, purchase is the purchase button, consume is the consume button

    // MP3 buttons
    private static final int mp3PriceButtonId = R.id.button_StoreMP3_Price;
    /**
     * Each cart product has four buttons, wired in setupClickListeners. Show opens a preview,
     * purchase starts the Play flow, and consume is wired and then hidden.
     */
    private static final int mp3ShowButtonId = R.id.button_StoreMP3_Show;
    private static final int mp3PurchaseButtonId = R.id.button_StoreMP3_Purchase;
    private static final int mp3ConsumeButtonId = R.id.button_StoreMP3_Consume;

    // Theme Pack 1 buttons
    private static final int themePack1PriceButtonId = R.id.button_StoreThemePack1_Price;
    private static final int themePack1ShowButtonId = R.id.button_StoreThemePack1_Show;
    private static final int themePack1PurchaseButtonId = R.id.button_StoreThemePack1_Purchase;
    private static final int themePack1ConsumeButtonId = R.id.button_StoreThemePack1_Consume;

    // Theme Pack 2 buttons
    private static final int themePack2PriceButtonId = R.id.button_StoreThemePack2_Price;
    private static final int themePack2ShowButtonId = R.id.button_StoreThemePack2_Show;
    private static final int themePack2PurchaseButtonId = R.id.button_StoreThemePack2_Purchase;
    private static final int themePack2ConsumeButtonId = R.id.button_StoreThemePack2_Consume;

    // Theme Pack 3 buttons
    private static final int themePack3PriceButtonId = R.id.button_StoreThemePack3_Price;
    private static final int themePack3ShowButtonId = R.id.button_StoreThemePack3_Show;
    private static final int themePack3PurchaseButtonId = R.id.button_StoreThemePack3_Purchase;
    private static final int themePack3ConsumeButtonId = R.id.button_StoreThemePack3_Consume;

    // Call Recorder buttons
    private static final int callRecorderPriceButtonId = R.id.button_StoreCallRecorder_Price;
    private static final int callRecorderShowButtonId = R.id.button_StoreCallRecorder_Show;
    private static final int callRecorderPurchaseButtonId = R.id.button_StoreCallRecorder_Purchase;
    private static final int callRecorderConsumeButtonId = R.id.button_StoreCallRecorder_Consume;

    // Voice Pack 1 buttons
    private static final int voicePack1PriceButtonId = R.id.button_StoreVoicePack1_Price;
    private static final int voicePack1ShowButtonId = R.id.button_StoreVoicePack1_Show;
    private static final int voicePack1PurchaseButtonId = R.id.button_StoreVoicePack1_Purchase;
    private static final int voicePack1ConsumeButtonId = R.id.button_StoreVoicePack1_Consume;

    // Voice Pack 2 buttons
    private static final int voicePack2PriceButtonId = R.id.button_StoreVoicePack2_Price;
    private static final int voicePack2ShowButtonId = R.id.button_StoreVoicePack2_Show;
    private static final int voicePack2PurchaseButtonId = R.id.button_StoreVoicePack2_Purchase;
    private static final int voicePack2ConsumeButtonId = R.id.button_StoreVoicePack2_Consume;

    // Noise Gate buttons
    private static final int noiseGatePriceButtonId = R.id.button_StoreNoiseGate_Price;
    private static final int noiseGateShowButtonId = R.id.button_StoreNoiseGate_Show;
    private static final int noiseGatePurchaseButtonId = R.id.button_StoreNoiseGate_Purchase;
    private static final int noiseGateConsumeButtonId = R.id.button_StoreNoiseGate_Consume;

    // Voice Activity Detect buttons
    private static final int voiceActivityDetectPriceButtonId = R.id.button_StoreVoiceActivityDetect_Price;
    private static final int voiceActivityDetectShowButtonId = R.id.button_StoreVoiceActivityDetect_Show;
    private static final int voiceActivityDetectPurchaseButtonId = R.id.button_StoreVoiceActivityDetect_Purchase;
    private static final int voiceActivityDetectConsumeButtonId = R.id.button_StoreVoiceActivityDetect_Consume;

    // Waveform buttons
    private static final int waveformPack1PriceButtonId = R.id.button_StoreWaveformPack1_Price;
    private static final int waveformPack1ShowButtonId = R.id.button_StoreWaveformPack1_Show;
    private static final int waveformPack1PurchaseButtonId = R.id.button_StoreWaveformPack1_Purchase;
    private static final int waveformPack1ConsumeButtonId = R.id.button_StoreWaveformPack1_Consume;

    private static final int waveformPack2PriceButtonId = R.id.button_StoreWaveformPack2_Price;
    private static final int waveformPack2ShowButtonId = R.id.button_StoreWaveformPack2_Show;
    private static final int waveformPack2PurchaseButtonId = R.id.button_StoreWaveformPack2_Purchase;
    private static final int waveformPack2ConsumeButtonId = R.id.button_StoreWaveformPack2_Consume;

    // Donate buttons
    private static final int donateBackButtonId = R.id.button_StoreDonateBackButton;

    /**
     * Donation items have price, purchase and consume buttons but no show button, so the donate
     * branch of setupClickListeners wires three buttons per item.
     */
    private static final int donate1PriceButtonId = R.id.button_StoreDonate1_Price;
    private static final int donate1PurchaseButtonId = R.id.button_StoreDonate1_Purchase;
    private static final int donate1ConsumeButtonId = R.id.button_StoreDonate1_Consume;

    private static final int donate2PriceButtonId = R.id.button_StoreDonate2_Price;
    private static final int donate2PurchaseButtonId = R.id.button_StoreDonate2_Purchase;
    private static final int donate2ConsumeButtonId = R.id.button_StoreDonate2_Consume;

    private static final int donate3PriceButtonId = R.id.button_StoreDonate3_Price;
    private static final int donate3PurchaseButtonId = R.id.button_StoreDonate3_Purchase;
    private static final int donate3ConsumeButtonId = R.id.button_StoreDonate3_Consume;

    private static final int donate4PriceButtonId = R.id.button_StoreDonate4_Price;
    private static final int donate4PurchaseButtonId = R.id.button_StoreDonate4_Purchase;
    private static final int donate4ConsumeButtonId = R.id.button_StoreDonate4_Consume;

    // ------------------------------------------------------------
// ------------------------------------------------------------
    // Billing fields
// ------------------------------------------------------------
    // ------------------------------------------------------------

    private BillingProcessor billingProcessor = null;
    /**
     * Set to true only by the onBillingInitialized callback. Until then startPurchase and
     * consumePurchase show a toast instead of calling the library. The billingProcessor field
     * above stays null when initBilling finds no billing service; getPriceString,
     * checkAndStorePurchase, startPurchase and consumePurchase all return early on null.
     */
    private boolean billingInitialized = false;

    // ------------------------------------------------------------
// ------------------------------------------------------------
    // Cached display strings / flags
// ------------------------------------------------------------
    // ------------------------------------------------------------

    public String mp3Price = "PRICESTRING_FETCHING";
    /**
     * Price fields hold the text put on each price button. They keep the placeholder until
     * loadPricesAndPurchases first fills them with the store price, with "Fetching" when no
     * listing came back, or with "null" when there is no billing processor.
     */
    public String themePack1Price = "PRICESTRING_FETCHING";
    public String themePack2Price = "PRICESTRING_FETCHING";
    public String themePack3Price = "PRICESTRING_FETCHING";
    public String callRecorderPrice = "PRICESTRING_FETCHING";
    public String voicePack1Price = "PRICESTRING_FETCHING";
    public String voicePack2Price = "PRICESTRING_FETCHING";
    public String noiseGatePrice = "PRICESTRING_FETCHING";
    public String voiceActivityDetectPrice = "PRICESTRING_FETCHING";
    public String waveformPack1Price = "PRICESTRING_FETCHING";
    public String waveformPack2Price = "PRICESTRING_FETCHING";
    public String donate1Price = "PRICESTRING_FETCHING";
    public String donate2Price = "PRICESTRING_FETCHING";
    public String donate3Price = "PRICESTRING_FETCHING";
    public String donate4Price = "PRICESTRING_FETCHING";

    /**
     * Ownership flags, written on the worker thread by loadPricesAndPurchases from the billing
     * library and read on the main thread by updateButtonLabels. On the cart screen, any one of
     * the four donateNDone flags being true makes every feature not yet owned show as Unlocked.
     */
    public boolean mp3Purchased = false;
    public boolean themePack1Purchased = false;
    public boolean themePack2Purchased = false;
    public boolean themePack3Purchased = false;
    public boolean callRecorderPurchased = false;
    public boolean voicePack1Purchased = false;
    public boolean voicePack2Purchased = false;
    public boolean noiseGatePurchased = false;
    public boolean voiceActivityDetectPurchased = false;
    public boolean waveformPack1Purchased = false;
    public boolean waveformPack2Purchased = false;
    public boolean donate1Done = false;
    public boolean donate2Done = false;
    public boolean donate3Done = false;
    public boolean donate4Done = false;

    // ------------------------------------------------------------
// Static UI helpers
// ------------------------------------------------------------

    private static void reopenAndFetchPrices(Context context) {
        // FLAG_ACTIVITY_SINGLE_TOP makes Android deliver the intent to the existing instance when
        // this activity is already on top of the task. In that case onCreate does not run again,
        // so the layout already on screen stays even if useCartLayout changed. The toast is shown
        // on the caller's context.
        Intent intent = new Intent(context, UtilityStoreShoppingCartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        Toast.makeText(context, "Getting information from Google Play", Toast.LENGTH_SHORT).show();
    }

    /**
     * The statics are set before the activity starts because onCreate reads them. Here the pending
     * SKU is cleared and the donate layout is chosen.
     */
    public static void openDonateScreen(Context context) {
        pendingProductId = null;
        useCartLayout = false;
        reopenAndFetchPrices(context);
    }

    /**
     * Same steps as openDonateScreen, but this selects the cart layout.
     */
    public static void openShoppingCart(Context context) {
        pendingProductId = null;
        useCartLayout = true;
        reopenAndFetchPrices(context);
    }

    /**
     * Asks the billing library whether productId is owned and passes that answer, true or false,
     * to PurchaseStore.setPurchased, so the stored value follows the library on every refresh.
     * With no billing processor it returns false and does not write to the store at all.
     */
    private static boolean checkAndStorePurchase(UtilityStoreShoppingCartActivity activity, String productId) {
        if (activity.billingProcessor == null) return false;
        boolean purchased = activity.billingProcessor.isPurchased(productId);
        PurchaseStore.setPurchased(activity, productId, purchased);
        return purchased;
    }

    // ------------------------------------------------------------
// Activity result
// ------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the first chance at the result of the purchase flow it started.
        // Only results it does not claim go on to the default Activity handling.
        if (billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ------------------------------------------------------------
// Activity lifecycle
// ------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static hand-off values are copied before anything else. The rest of onCreate, and
        // later callbacks, then read instance fields that another opener cannot change.
        pendingPurchaseSku = pendingProductId;
        isCartLayout = useCartLayout;
        super.onCreate(savedInstanceState);

        // Set orientation based on setting
        if (PreferenceUtils.getForceLandscape(this)) {
            // Orientation is set from the user's force-landscape preference before any layout is
            // inflated; without that preference the screen is held in portrait.
            setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        } else {
            setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        }

        // for cart or donate
        if(isCartLayout){
            // The layout has to be set before setupClickListeners, which finds its buttons by ID
            // in this view tree.
            setContentView(R.layout.activity_utility_store_shopping_cart);
        } else {
            setContentView(R.layout.activity_utility_store_donate);
        }

        // Wires every button of the chosen layout. The listeners read the activity's billing field
        // when clicked, not at wiring time, so they can use the processor that initBilling sets
        // below.
        setupClickListeners(this, billingProcessor);

        ActivityLifecycleHelper.showMainScreen(this);

        // Billing starts last. Its onBillingInitialized callback later sets billingInitialized and
        // queues a refresh.
        initBilling(this);
    }

    /**
     * Releases the billing connection before the activity is torn down; releaseBilling does
     * nothing when no processor was created.
     */
    @Override
    public void onDestroy() {
        releaseBilling(this);
        super.onDestroy();
    }

    /**
     * Clearing currentInstance on pause means a price task that finishes after this point skips
     * both the loading and the label updates.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterCurrent();
    }

    /**
     * Registration comes first because LoadPricesTask reads currentInstance and does nothing while
     * it is null. The pending purchase and the refresh below both depend on it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerCurrent();

        // Complete pending purchase
        if (pendingPurchaseSku != null &&
                (isPurchasableFeature(pendingPurchaseSku) || isDonationSku(pendingPurchaseSku))) {
            // startPurchase still refuses, with a toast, if billing has not finished initializing.
            // On a first resume straight after onCreate the callback may not have arrived yet.
            startPurchase(this, pendingPurchaseSku);
        }

        // Every resume reloads prices and ownership. Returning from the Play purchase flow or from
        // a preview screen therefore relabels the buttons.
        loadPricesAsync(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityLifecycleHelper.showSettingsScreen(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityLifecycleHelper.showAboutScreen(this);
    }

    // ------------------------------------------------------------
// Refresh current activity UI
// ------------------------------------------------------------

    // This is to refresh the button names
    static void refreshUi() {
        // Called from LoadPricesTask.onPostExecute on the main thread. It relabels whatever
        // instance currentInstance holds at that moment.
        updateButtonLabels();
    }

    // ------------------------------------------------------------
// Nested task
// ------------------------------------------------------------

    private static class LoadPricesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a worker thread. It fills the public price and ownership fields of
         * currentInstance and touches no views.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Loads all fifteen listings and ownership states in one pass; there is no per-product
            // refresh.
            loadPricesAndPurchases();
            return null;
        }

        /**
         * Runs on the main thread after the load, where changing button text and backgrounds is
         * allowed.
         */
        @Override
        protected void onPostExecute(Void result) {
            refreshUi();
        }
    }

    // ------------------------------------------------------------
// Billing helpers
// ------------------------------------------------------------

    private static String getLicenseKey(Context context) {
        // The key id returned here is the third argument when a BillingProcessor is built, after
        // the value from getLicenseKeyWithTag.
        return PublicKeys.getKeyId(context);
    }

    /**
     * Accepts a null activity and an activity that never created a processor.
     */
    private static void releaseBilling(UtilityStoreShoppingCartActivity activity) {
        if (activity == null) return;
        if (activity.billingProcessor != null) {
            activity.billingProcessor.release();
        }
    }

    private static String getPriceString(UtilityStoreShoppingCartActivity activity, String productId) {
        // Returns one of three results for the price button. It returns the text "null" when
        // billing never started, "Fetching" when the library has no listing for this SKU, and
        // otherwise the price text from the listing. Example: before Google Play returns the
        // listing for mp3_0001, the MP3 price button reads Fetching.
        if (activity.billingProcessor == null) return "null";
        SkuDetails skuDetails = activity.billingProcessor.getPurchaseListingDetails(productId);
        if (skuDetails == null) return "Fetching";
        return skuDetails.priceText;
    }

    /**
     * Only one instance is recorded, the one resumed most recently; unregisterCurrent sets the
     * field back to null.
     */
    private void registerCurrent() {
        currentInstance = this;
    }

    /**
     * Entry point for other code. It hands the same isTrialOver flag to nine modules: compression
     * types, themes, voice packs, noise gate, voice activity, waveform packs, call reset type,
     * call compression and phone-call preferences. Each module applies the flag on its own.
     */
    public static void applyFeatureFlags(Context context, boolean isTrialOver) {
        CompressionTypes.enforceFreeTrial(context, isTrialOver);
        ThemeManager.enforceThemeAccess(context, isTrialOver);
        VoicePackStore.checkFreeTrialOver(context, isTrialOver);
        NoiseGateLicense.checkFreeTrial(context, isTrialOver);
        VoiceActivityLicense.checkFreeTrial(context, isTrialOver);
        WaveformPackStore.checkFreeTrialOver(context, isTrialOver);
        CallResetType.update(context, isTrialOver);
        CallCompressionTypes.enforceFreeTrial(context, isTrialOver);
        PreferenceUtils.disablePhoneCallFeaturesIfTrialOver(context, isTrialOver);
    }

    /**
     * The eleven cart SKUs. This list decides whether a pending SKU may be bought on resume, and
     * in openPurchaseScreen whether the cart or the donate page opens. A new feature SKU also
     * needs matching code in loadPricesAndPurchases, updateButtonLabels and setupClickListeners.
     */
    private static boolean isPurchasableFeature(String productId) {
        return "mp3_0001".equals(productId)
                || "themepack1_0001".equals(productId)
                || "themepack2_0001".equals(productId)
                || "themepack3_0001".equals(productId)
                || "outgoingcallrecorder_0001".equals(productId)
                || "voicepack1_0001".equals(productId)
                || "voicepack2_0001".equals(productId)
                || "noisegate1_0001".equals(productId)
                || "voiceactivitydetect1_0001".equals(productId)
                || "waveformpack1_0001".equals(productId)
                || "waveformpack2_0001".equals(productId);
    }

    private static void initBilling(UtilityStoreShoppingCartActivity activity) {
        if (activity == null) return;
        // Without the Play billing service the processor stays null. The store then shows "null"
        // prices and every item as not owned, and the purchase buttons do nothing.
        if (!BillingProcessor.isIabServiceAvailable(activity)) return;

        // The handler is built together with the processor. Its callbacks capture this activity
        // and write to its fields and to PurchaseStore.
        activity.billingProcessor = BillingProcessor.newBillingProcessor(
                activity,
                getLicenseKeyWithTag((Context) activity),
                getLicenseKey((Context) activity),
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        // A completed purchase is recorded in PurchaseStore at once. The refresh
                        // then reloads ownership from the library and relabels the buttons.
                        PurchaseStore.setPurchased(activity, productId, true);
                        loadPricesAsync(activity);
                    }

                    @Override
                    public void onBillingInitialized() {
                        // From here on startPurchase and consumePurchase go ahead. The refresh
                        // replaces prices that may still read Fetching from the refresh queued in
                        // onResume.
                        activity.billingInitialized = true;
                        loadPricesAsync(activity);
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        // error ignored
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        // Owned product IDs are only written to the debug log; the refresh after
                        // this block is what updates the fields and PurchaseStore.
                        if (activity.billingProcessor != null) {
                            List<String> ownedProductIds = activity.billingProcessor.listOwnedProducts();
                            for (String productId : ownedProductIds) {
                                Log.d("UtilityStoreShoppingCartActivity",
                                        "Owned Managed Product: " + productId);
                            }
                        }
                        loadPricesAsync(activity);
                    }
                }
        );

        if (activity.billingProcessor != null) {
            // newBillingProcessor only builds the object. initialize starts the connection, and
            // the call below then asks Google Play for the items the user owns.
            activity.billingProcessor.initialize();
        }
        if (activity.billingProcessor != null) {
            activity.billingProcessor.loadOwnedPurchasesFromGoogle();
        }
    }

    // ------------------------------------------------------------
// Purchase / consume actions
// ------------------------------------------------------------

    private static void startPurchase(UtilityStoreShoppingCartActivity activity, String productId) {
        if (activity.billingProcessor == null) return;
        if (!activity.billingInitialized) {
            Toast.makeText(activity, "Billing not initialized 1", Toast.LENGTH_SHORT).show();
            return;
        }
        // The library starts the Google Play purchase flow for this SKU. A successful result
        // arrives through onActivityResult and then onProductPurchased.
        activity.billingProcessor.purchase(activity, productId);
    }

    private void unregisterCurrent() {
        currentInstance = null;
    }

    private static void loadPricesAsync(UtilityStoreShoppingCartActivity activity) {
        // The task works on whatever currentInstance holds when it runs, so each call queues a
        // full reload and relabel of the resumed screen. Several clicks queue several tasks.
        new LoadPricesTask().execute();
    }

    private static void consumePurchase(UtilityStoreShoppingCartActivity activity, String productId) {
        if (activity.billingProcessor == null) return;
        if (!activity.billingInitialized) {
            Toast.makeText(activity, "Billing not initialized 2", Toast.LENGTH_SHORT).show();
            return;
        }
        // On success the stored ownership flag for this SKU is cleared and a toast confirms it. A
        // failed consume changes nothing and shows no message.
        boolean success = activity.billingProcessor.consumePurchase(productId);
        if (success) {
            Toast.makeText(activity, "Successfully consumed", Toast.LENGTH_SHORT).show();
            PurchaseStore.setPurchased(activity, productId, false);
        }
    }

    // ------------------------------------------------------------
// UI helpers
// ------------------------------------------------------------

    private static void updateButtonLabels() {
        // currentInstance is read once into a local, so every lookup below uses the same activity.
        UtilityStoreShoppingCartActivity activity = currentInstance;
        // With no resumed activity there is no screen to update, and the method returns.
        if (activity == null) return;

        if(activity.isCartLayout) {
            // Focus moves to the back button on every refresh, not only the first.
            Button backButton = activity.findViewById(storeBackButtonId);
            backButton.requestFocus();

            // Price buttons show the cached strings as they are, so the placeholder, Fetching or
            // "null" can appear here.
            Button mp3PriceButton = activity.findViewById(mp3PriceButtonId);
            mp3PriceButton.setText(activity.mp3Price);

            Button themePack1PriceButton = activity.findViewById(themePack1PriceButtonId);
            themePack1PriceButton.setText(activity.themePack1Price);

            Button themePack2PriceButton = activity.findViewById(themePack2PriceButtonId);
            themePack2PriceButton.setText(activity.themePack2Price);

            Button themePack3PriceButton = activity.findViewById(themePack3PriceButtonId);
            themePack3PriceButton.setText(activity.themePack3Price);

            Button callRecorderPriceButton = activity.findViewById(callRecorderPriceButtonId);
            callRecorderPriceButton.setText(activity.callRecorderPrice);

            Button voicePack1PriceButton = activity.findViewById(voicePack1PriceButtonId);
            voicePack1PriceButton.setText(activity.voicePack1Price);

            Button voicePack2PriceButton = activity.findViewById(voicePack2PriceButtonId);
            voicePack2PriceButton.setText(activity.voicePack2Price);

            Button noiseGatePriceButton = activity.findViewById(noiseGatePriceButtonId);
            noiseGatePriceButton.setText(activity.noiseGatePrice);

            Button voiceActivityDetectPriceButton = activity.findViewById(voiceActivityDetectPriceButtonId);
            voiceActivityDetectPriceButton.setText(activity.voiceActivityDetectPrice);

            Button waveformPack1PriceButton = activity.findViewById(waveformPack1PriceButtonId);
            waveformPack1PriceButton.setText(activity.waveformPack1Price);

            Button waveformPack2PriceButton = activity.findViewById(waveformPack2PriceButtonId);
            waveformPack2PriceButton.setText(activity.waveformPack2Price);

            // Any donation unlocks all paid features
            boolean isDonationEnabled =  activity.donate1Done ||
                    activity.donate2Done ||
                    activity.donate3Done ||
                    activity.donate4Done;

            // TalkBack changes only the spoken description of a purchase button; its visible text
            // and background stay those of an item not yet owned.
            boolean isTalkBackOn = AccessibilityChecker.isTalkBackOn(activity);

            // Each purchase button takes the first state that matches. Owned shows Purchased;
            // otherwise any donation shows Unlocked; otherwise it shows Purchase. Owned and
            // unlocked buttons get the plain button background and buyable ones the store
            // background. MP3 has no TalkBack case, and handlePurchaseRequest's TalkBack list
            // leaves it out too.
            Button mp3PurchaseButton = activity.findViewById(mp3PurchaseButtonId);
            if (activity.mp3Purchased) {
                mp3PurchaseButton.setText("Purchased");
                mp3PurchaseButton.setContentDescription("Already purchased MP3 support");
                mp3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                mp3PurchaseButton.setText("Unlocked");
                mp3PurchaseButton.setContentDescription("MP3 support is unlocked. All paid features of app are available thanks to your donation.");
                mp3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else {
                mp3PurchaseButton.setText("Purchase");
                mp3PurchaseButton.setContentDescription("Purchase MP3 support");
                mp3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            // Theme packs and the products after them add a TalkBack case between Unlocked and
            // Purchase. Example: themePack1Purchased is false, donate2Done is true and TalkBack is
            // on; the label is Unlocked, because the donation check comes before the TalkBack one.
            Button themePack1PurchaseButton = activity.findViewById(themePack1PurchaseButtonId);
            if (activity.themePack1Purchased) {
                themePack1PurchaseButton.setText("Purchased");
                themePack1PurchaseButton.setContentDescription("Already purchased Theme Pack 1");
                themePack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                themePack1PurchaseButton.setText("Unlocked");
                themePack1PurchaseButton.setContentDescription("Theme Pack 1 is unlocked. All paid features of app are available thanks to your donation.");
                themePack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                themePack1PurchaseButton.setText("Purchase");
                themePack1PurchaseButton.setContentDescription("Purchase Theme Pack 1.  Although it is free when TalkBack is On.");
                themePack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                themePack1PurchaseButton.setText("Purchase");
                themePack1PurchaseButton.setContentDescription("Purchase Theme Pack 1");
                themePack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            Button themePack2PurchaseButton = activity.findViewById(themePack2PurchaseButtonId);
            if (activity.themePack2Purchased) {
                themePack2PurchaseButton.setText("Purchased");
                themePack2PurchaseButton.setContentDescription("Already purchased Theme Pack 2");
                themePack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                themePack2PurchaseButton.setText("Unlocked");
                themePack2PurchaseButton.setContentDescription("Theme Pack 2 is unlocked. All paid features of app are available thanks to your donation.");
                themePack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                themePack2PurchaseButton.setText("Purchase");
                themePack2PurchaseButton.setContentDescription("Purchase Theme Pack 2.  Although it is free when TalkBack is On.");
                themePack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                themePack2PurchaseButton.setText("Purchase");
                themePack2PurchaseButton.setContentDescription("Purchase Theme Pack 2");
                themePack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            Button themePack3PurchaseButton = activity.findViewById(themePack3PurchaseButtonId);
            if (activity.themePack3Purchased) {
                themePack3PurchaseButton.setText("Purchased");
                themePack3PurchaseButton.setContentDescription("Already purchased Theme Pack 3");
                themePack3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                themePack3PurchaseButton.setText("Unlocked");
                themePack3PurchaseButton.setContentDescription("Theme Pack 3 is unlocked. All paid features of app are available thanks to your donation.");
                themePack3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                themePack3PurchaseButton.setText("Purchase");
                themePack3PurchaseButton.setContentDescription("Purchase Theme Pack 3.  Although it is free when TalkBack is On.");
                themePack3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                themePack3PurchaseButton.setText("Purchase");
                themePack3PurchaseButton.setContentDescription("Purchase Theme Pack 3");
                themePack3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            // The call recorder follows the same order of four cases as the theme packs; only the
            // strings change.
            Button callRecorderPurchaseButton = activity.findViewById(callRecorderPurchaseButtonId);
            if (activity.callRecorderPurchased) {
                callRecorderPurchaseButton.setText("Purchased");
                callRecorderPurchaseButton.setContentDescription("Already purchased Call Recorder support");
                callRecorderPurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                callRecorderPurchaseButton.setText("Unlocked");
                callRecorderPurchaseButton.setContentDescription("Call Recorder support is unlocked. All paid features of app are available thanks to your donation.");
                callRecorderPurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                callRecorderPurchaseButton.setText("Purchase");
                callRecorderPurchaseButton.setContentDescription("Purchase Call Recorder support.  Although it is free when TalkBack is On.");
                callRecorderPurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                callRecorderPurchaseButton.setText("Purchase");
                callRecorderPurchaseButton.setContentDescription("Purchase Call Recorder support");
                callRecorderPurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            // Voice packs use the same branches. A product added to the cart needs its own block
            // here, with IDs that exist in the cart layout.
            Button voicePack1PurchaseButton = activity.findViewById(voicePack1PurchaseButtonId);
            if (activity.voicePack1Purchased) {
                voicePack1PurchaseButton.setText("Purchased");
                voicePack1PurchaseButton.setContentDescription("Already purchased Voice Pack 1");
                voicePack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                voicePack1PurchaseButton.setText("Unlocked");
                voicePack1PurchaseButton.setContentDescription("Voice Pack 1 is unlocked. All paid features of app are available thanks to your donation.");
                voicePack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                voicePack1PurchaseButton.setText("Purchase");
                voicePack1PurchaseButton.setContentDescription("Purchase Voice Pack 1.  Although it is free when TalkBack is On.");
                voicePack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                voicePack1PurchaseButton.setText("Purchase");
                voicePack1PurchaseButton.setContentDescription("Purchase Voice Pack 1");
                voicePack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            Button voicePack2PurchaseButton = activity.findViewById(voicePack2PurchaseButtonId);
            if (activity.voicePack2Purchased) {
                voicePack2PurchaseButton.setText("Purchased");
                voicePack2PurchaseButton.setContentDescription("Already purchased Voice Pack 2");
                voicePack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                voicePack2PurchaseButton.setText("Unlocked");
                voicePack2PurchaseButton.setContentDescription("Voice Pack 2 is unlocked. All paid features of app are available thanks to your donation.");
                voicePack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                voicePack2PurchaseButton.setText("Purchase");
                voicePack2PurchaseButton.setContentDescription("Purchase Voice Pack 2.  Although it is free when TalkBack is On.");
                voicePack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                voicePack2PurchaseButton.setText("Purchase");
                voicePack2PurchaseButton.setContentDescription("Purchase Voice Pack 2");
                voicePack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            // Noise gate and voice activity detect use the same order, so ownership always takes
            // priority over the donation unlock.
            Button noiseGatePurchaseButton = activity.findViewById(noiseGatePurchaseButtonId);
            if (activity.noiseGatePurchased) {
                noiseGatePurchaseButton.setText("Purchased");
                noiseGatePurchaseButton.setContentDescription("Already purchased Noise Gate");
                noiseGatePurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                noiseGatePurchaseButton.setText("Unlocked");
                noiseGatePurchaseButton.setContentDescription("Noise Gate is unlocked. All paid features of app are available thanks to your donation.");
                noiseGatePurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                noiseGatePurchaseButton.setText("Purchase");
                noiseGatePurchaseButton.setContentDescription("Purchase Noise Gate.  Although it is free when TalkBack is On.");
                noiseGatePurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                noiseGatePurchaseButton.setText("Purchase");
                noiseGatePurchaseButton.setContentDescription("Purchase Noise Gate");
                noiseGatePurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            Button voiceActivityDetectPurchaseButton = activity.findViewById(voiceActivityDetectPurchaseButtonId);
            if (activity.voiceActivityDetectPurchased) {
                voiceActivityDetectPurchaseButton.setText("Purchased");
                voiceActivityDetectPurchaseButton.setContentDescription("Already purchased Voice Activity Detect");
                voiceActivityDetectPurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                voiceActivityDetectPurchaseButton.setText("Unlocked");
                voiceActivityDetectPurchaseButton.setContentDescription("Voice Activity Detect is unlocked. All paid features of app are available thanks to your donation.");
                voiceActivityDetectPurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                voiceActivityDetectPurchaseButton.setText("Purchase");
                voiceActivityDetectPurchaseButton.setContentDescription("Purchase Voice Activity Detect.  Although it is free when TalkBack is On.");
                voiceActivityDetectPurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                voiceActivityDetectPurchaseButton.setText("Purchase");
                voiceActivityDetectPurchaseButton.setContentDescription("Purchase Voice Activity Detect");
                voiceActivityDetectPurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            // Waveform packs close the cart branch with the same pattern. Example:
            // waveformPack1Purchased is true; the label reads Purchased whatever the donation and
            // TalkBack state.
            Button waveformPack1PurchaseButton = activity.findViewById(waveformPack1PurchaseButtonId);
            if (activity.waveformPack1Purchased) {
                waveformPack1PurchaseButton.setText("Purchased");
                waveformPack1PurchaseButton.setContentDescription("Already purchased Waveform Pack 1");
                waveformPack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                waveformPack1PurchaseButton.setText("Unlocked");
                waveformPack1PurchaseButton.setContentDescription("Waveform Pack 1 is unlocked. All paid features of app are available thanks to your donation.");
                waveformPack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                waveformPack1PurchaseButton.setText("Purchase");
                waveformPack1PurchaseButton.setContentDescription("Purchase Waveform Pack 1.  Although it is free when TalkBack is On.");
                waveformPack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                waveformPack1PurchaseButton.setText("Purchase");
                waveformPack1PurchaseButton.setContentDescription("Purchase Waveform Pack 1");
                waveformPack1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }

            Button waveformPack2PurchaseButton = activity.findViewById(waveformPack2PurchaseButtonId);
            if (activity.waveformPack2Purchased) {
                waveformPack2PurchaseButton.setText("Purchased");
                waveformPack2PurchaseButton.setContentDescription("Already purchased Waveform Pack 2");
                waveformPack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isDonationEnabled) {
                waveformPack2PurchaseButton.setText("Unlocked");
                waveformPack2PurchaseButton.setContentDescription("Waveform Pack 2 is unlocked. All paid features of app are available thanks to your donation.");
                waveformPack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else if (isTalkBackOn) {
                waveformPack2PurchaseButton.setText("Purchase");
                waveformPack2PurchaseButton.setContentDescription("Purchase Waveform Pack 2.  Although it is free when TalkBack is On.");
                waveformPack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            } else {
                waveformPack2PurchaseButton.setText("Purchase");
                waveformPack2PurchaseButton.setContentDescription("Purchase Waveform Pack 2");
                waveformPack2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }
        } else {
            // Donate branch. This back button has its own ID. Each item shows Donated or Donate
            // from its own flag only, so one donation does not relabel the other three.
            Button backButton = activity.findViewById(donateBackButtonId);
            backButton.requestFocus();

            // Donation price buttons use the same cached price strings as the cart, with the same
            // placeholder and Fetching cases.
            Button donate1PriceButton = activity.findViewById(donate1PriceButtonId);
            donate1PriceButton.setText(activity.donate1Price);
            Button donate2PriceButton = activity.findViewById(donate2PriceButtonId);
            donate2PriceButton.setText(activity.donate2Price);
            Button donate3PriceButton = activity.findViewById(donate3PriceButtonId);
            donate3PriceButton.setText(activity.donate3Price);
            Button donate4PriceButton = activity.findViewById(donate4PriceButtonId);
            donate4PriceButton.setText(activity.donate4Price);

            // Example: donate1Done is true and the rest are false. The first button shows Donated
            // with the plain background, and the other three show Donate with the store
            // background.
            if (activity.donate1Done) {
                Button donate1PurchaseButton = activity.findViewById(donate1PurchaseButtonId);
                donate1PurchaseButton.setText("Donated");
                donate1PurchaseButton.setContentDescription("Already Donated");
                donate1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else {
                Button donate1PurchaseButton = activity.findViewById(donate1PurchaseButtonId);
                donate1PurchaseButton.setText("Donate");
                donate1PurchaseButton.setContentDescription("Donate");
                donate1PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }
            if (activity.donate2Done) {
                Button donate2PurchaseButton = activity.findViewById(donate2PurchaseButtonId);
                donate2PurchaseButton.setText("Donated");
                donate2PurchaseButton.setContentDescription("Already Donated");
                donate2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else {
                Button donate2PurchaseButton = activity.findViewById(donate2PurchaseButtonId);
                donate2PurchaseButton.setText("Donate");
                donate2PurchaseButton.setContentDescription("Donate");
                donate2PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }
            if (activity.donate3Done) {
                Button donate3PurchaseButton = activity.findViewById(donate3PurchaseButtonId);
                donate3PurchaseButton.setText("Donated");
                donate3PurchaseButton.setContentDescription("Already Donated");
                donate3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else {
                Button donate3PurchaseButton = activity.findViewById(donate3PurchaseButtonId);
                donate3PurchaseButton.setText("Donate");
                donate3PurchaseButton.setContentDescription("Donate");
                donate3PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);
            }
            if (activity.donate4Done) {
                Button donate4PurchaseButton = activity.findViewById(donate4PurchaseButtonId);
                donate4PurchaseButton.setText("Donated");
                donate4PurchaseButton.setContentDescription("Already Donated");
                donate4PurchaseButton.setBackgroundResource(R.drawable.roundedview_forbutton);
            } else {
                Button donate4PurchaseButton = activity.findViewById(donate4PurchaseButtonId);
                donate4PurchaseButton.setText("Donate");
                donate4PurchaseButton.setContentDescription("Donate");
                donate4PurchaseButton.setBackgroundResource(R.drawable.roundedview_forstorebutton);

            }
        }
    }

    /**
     * Supplies the value used as the second argument when a BillingProcessor is built.
     */
    private static String getLicenseKeyWithTag(Context context) {
        String _TAG = "UtilityStoreShoppingCartActivity";
        // The literal class-name string is turned into an int by ClassNameResolver, and that int
        // chooses which key PublicKeys returns. Changing the string changes the input to that
        // lookup.
        int tag = ClassNameResolver.resolve(_TAG, context);
        return PublicKeys.getPublicKey(context, tag);
    }

    /**
     * The four donation SKUs. onResume combines this with isPurchasableFeature to accept a pending
     * SKU.
     */
    public static boolean isDonationSku(String sku) {
        return "donate1_0001".equals(sku)
                || "donate2_0001".equals(sku)
                || "donate3_0001".equals(sku)
                || "donate4_0001".equals(sku);
    }

    // ------------------------------------------------------------
// Public API for other activities
// ------------------------------------------------------------

    private static void loadPricesAndPurchases() {
        // Runs on the AsyncTask worker thread. When no instance is resumed it exits early and
        // leaves every field as it was.
        UtilityStoreShoppingCartActivity activity = currentInstance;
        if (activity == null) return;

        // Fifteen listings are read, one per SKU. These SKU strings must match those in
        // isPurchasableFeature, isDonationSku and the click listeners, or a button would price or
        // buy a different item from the one it shows.
        activity.mp3Price = getPriceString(activity, "mp3_0001");
        activity.themePack1Price = getPriceString(activity, "themepack1_0001");
        activity.themePack2Price = getPriceString(activity, "themepack2_0001");
        activity.themePack3Price = getPriceString(activity, "themepack3_0001");
        activity.callRecorderPrice = getPriceString(activity, "outgoingcallrecorder_0001");
        activity.voicePack1Price = getPriceString(activity, "voicepack1_0001");
        activity.voicePack2Price = getPriceString(activity, "voicepack2_0001");
        activity.noiseGatePrice = getPriceString(activity, "noisegate1_0001");
        activity.voiceActivityDetectPrice = getPriceString(activity, "voiceactivitydetect1_0001");
        activity.waveformPack1Price = getPriceString(activity, "waveformpack1_0001");
        activity.waveformPack2Price = getPriceString(activity, "waveformpack2_0001");

        // Donation prices are loaded even on the cart screen; they are shown only by the donate
        // layout.
        activity.donate1Price = getPriceString(activity, "donate1_0001");
        activity.donate2Price = getPriceString(activity, "donate2_0001");
        activity.donate3Price = getPriceString(activity, "donate3_0001");
        activity.donate4Price = getPriceString(activity, "donate4_0001");

        // Every ownership check also writes to PurchaseStore, which handlePurchaseRequest reads
        // later. Visiting the store therefore brings the stored flags in line with the billing
        // library.
        activity.mp3Purchased =
                checkAndStorePurchase(activity, "mp3_0001");
        activity.themePack1Purchased =
                checkAndStorePurchase(activity, "themepack1_0001");
        activity.themePack2Purchased =
                checkAndStorePurchase(activity, "themepack2_0001");
        activity.themePack3Purchased =
                checkAndStorePurchase(activity, "themepack3_0001");
        activity.callRecorderPurchased =
                checkAndStorePurchase(activity, "outgoingcallrecorder_0001");
        activity.voicePack1Purchased =
                checkAndStorePurchase(activity, "voicepack1_0001");
        activity.voicePack2Purchased =
                checkAndStorePurchase(activity, "voicepack2_0001");
        activity.noiseGatePurchased =
                checkAndStorePurchase(activity, "noisegate1_0001");
        activity.voiceActivityDetectPurchased =
                checkAndStorePurchase(activity, "voiceactivitydetect1_0001");
        activity.waveformPack1Purchased =
                checkAndStorePurchase(activity, "waveformpack1_0001");
        activity.waveformPack2Purchased =
                checkAndStorePurchase(activity, "waveformpack2_0001");
        // Donation flags are refreshed too. Any one that is true turns the features not yet owned
        // into Unlocked in updateButtonLabels.
        activity.donate1Done =
                checkAndStorePurchase(activity, "donate1_0001");
        activity.donate2Done =
                checkAndStorePurchase(activity, "donate2_0001");
        activity.donate3Done =
                checkAndStorePurchase(activity, "donate3_0001");
        activity.donate4Done =
                checkAndStorePurchase(activity, "donate4_0001");
    }

    private static void openPurchaseScreen(
            Context context,
            String productId) {
        // The SKU is not kept: pendingProductId is cleared, so the SKU only decides the layout.
        pendingProductId = null;
        // A feature SKU opens the cart, and anything else opens the donate page. Example:
        // "voicepack2_0001" is in isPurchasableFeature, so the cart opens; "donate3_0001" is not,
        // so the donate page opens.
        useCartLayout = isPurchasableFeature(productId);
        reopenAndFetchPrices(context);
    }

    /**
     * Gate that other activities call before using a paid feature. It returns true only when it
     * opened the store, and false when the caller may go ahead. The checks run in order and the
     * first one that allows the feature ends the method: any donation, TalkBack for the listed
     * packs, a stored purchase of the SKU, then the free trial. Example: no donation, TalkBack
     * off, voicepack1_0001 not stored and the trial over gives true, and the cart opens.
     */
    public static boolean handlePurchaseRequest(
            Activity activity,
            String productId) {

        // The caller's product ID is mapped through TrialChecker.resolveSku first. The resolved
        // value is what every check tests and what is passed to openPurchaseScreen.
        String sku = TrialChecker.resolveSku(activity, productId);

// Donation unlock bypass
        if (PurchaseStore.isAnyDonatePurchased(activity)) {
            // Reads PurchaseStore, not a live billing connection, so no processor is needed. That
            // store is written by loadPricesAndPurchases and by the purchase callbacks.
            return false;
        }

// TalkBack bypass for all paid packs except MP3
        if (AccessibilityChecker.isTalkBackOn(activity)) {
            if (sku == "themepack1_0001"
                    || sku == "themepack2_0001"
                    || sku == "themepack3_0001"
                    || sku == "outgoingcallrecorder_0001"
                    || sku == "voicepack1_0001"
                    || sku == "voicepack2_0001"
                    || sku == "noisegate1_0001"
                    || sku == "voiceactivitydetect1_0001"
                    || sku == "waveformpack1_0001"
                    || sku == "waveformpack2_0001") {
                // With TalkBack on, a SKU on this list lets the caller proceed without opening the
                // store.
                return false;
            }
        }

// Already purchased
        if (PurchaseStore.isPurchased(activity, sku)) {
            // A stored purchase of the resolved SKU lets the caller proceed.
            return false;
        }

// Free trial bypass
        if (TrialPeriodChecker.isWithinTrialPeriod(activity)) {
            // During the trial period every SKU is allowed, whatever its type.
            return false;
        }

        // Reached only when no earlier check applied.
        openPurchaseScreen(activity, sku);
        return true;
    }

    /**
     * Builds a billing connection for another activity with the same two key values as the store.
     * Its handler only records completed purchases in PurchaseStore and does nothing on
     * initialization, errors or restore. It returns null when the activity is null or billing is
     * unavailable. The caller owns the result, and releaseBillingProcessor closes it.
     */
    public static BillingProcessor createBillingProcessor(Activity activity) {
        if (activity == null) return null;
        if (!BillingProcessor.isIabServiceAvailable(activity)) return null;

        BillingProcessor processor = BillingProcessor.newBillingProcessor(
                activity,
                getLicenseKeyWithTag(activity),
                getLicenseKey(activity),
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        // Only the stored flag is set; no store screen is refreshed from here.
                        PurchaseStore.setPurchased(activity, productId, true);
                    }

                    @Override
                    public void onBillingInitialized() {
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                    }
                }
        );

        // Same start sequence as initBilling: initialize, then ask Google Play for owned
        // purchases.
        if (processor != null) {
            processor.initialize();
        }

        if (processor != null) {
            processor.loadOwnedPurchasesFromGoogle();
        }

        return processor;
    }

    /**
     * Accepts null, so a caller can pass a null result from createBillingProcessor here.
     */
    public static void releaseBillingProcessor(BillingProcessor processor) {
        if (processor != null) {
            processor.release();
        }
    }

    // ------------------------------------------------------------
// Click-listener setup
// ------------------------------------------------------------

    private static void setupClickListeners(
            UtilityStoreShoppingCartActivity activity,
            BillingProcessor processor) {

        // Common listener
        View.OnClickListener backButtonCloseListener = new View.OnClickListener() {
            // One shared listener closes the store from the back button of either layout.
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        };

        // Only the chosen layout's buttons are looked up, so the cart branch never touches donate
        // IDs and the donate branch never touches cart IDs.
        if(activity.isCartLayout) {
            // Set the listeners
            Button backButton = activity.findViewById(storeBackButtonId);
            backButton.setOnClickListener(backButtonCloseListener);

            // ---------- MP3 ----------
            Button mp3PurchaseButton = activity.findViewById(mp3PurchaseButtonId);
            // A purchase click starts the Play flow for mp3_0001 and queues a refresh at once.
            // That refresh shows the state before the purchase completes; onProductPurchased
            // queues another one when it does.
            mp3PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "mp3_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button mp3ConsumeButton = activity.findViewById(mp3ConsumeButtonId);
            // Consuming removes ownership of this SKU so it can be bought again; consumePurchase
            // applies the same billing-initialized check as purchase.
            mp3ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "mp3_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            // Hidden right after wiring, so this path is not part of the visible screen; the
            // listener stays attached.
            mp3ConsumeButton.setVisibility(View.GONE);

            Button mp3ShowButton = activity.findViewById(mp3ShowButtonId);
            // Show buttons open their preview without checking ownership, so a user can look
            // before buying.
            mp3ShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityChooseCompressTypesActivity.launch(activity, 1);
                }
            });

            // ---------- Theme Pack 1 ----------
            Button themePack1PurchaseButton = activity.findViewById(themePack1PurchaseButtonId);
            themePack1PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "themepack1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button themePack1ConsumeButton = activity.findViewById(themePack1ConsumeButtonId);
            themePack1ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "themepack1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            themePack1ConsumeButton.setVisibility(View.GONE);

            Button themePack1ShowButton = activity.findViewById(themePack1ShowButtonId);
            themePack1ShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The theme preview receives the pack number: 1 here, and 2 and 3 in the next
                    // two blocks.
                    UtilityChooseThemeActivity.launch(activity, 1);
                }
            });

            // ---------- Theme Pack 2 ----------
            Button themePack2PurchaseButton = activity.findViewById(themePack2PurchaseButtonId);
            themePack2PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "themepack2_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button themePack2ConsumeButton = activity.findViewById(themePack2ConsumeButtonId);
            themePack2ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "themepack2_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            // Hidden like every other consume button in this layout.
            themePack2ConsumeButton.setVisibility(View.GONE);

            Button themePack2ShowButton = activity.findViewById(themePack2ShowButtonId);
            themePack2ShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityChooseThemeActivity.launch(activity, 2);
                }
            });

            // ---------- Theme Pack 3 ----------
            Button themePack3PurchaseButton = activity.findViewById(themePack3PurchaseButtonId);
            themePack3PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "themepack3_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button themePack3ConsumeButton = activity.findViewById(themePack3ConsumeButtonId);
            themePack3ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "themepack3_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            themePack3ConsumeButton.setVisibility(View.GONE);

            Button themePack3ShowButton = activity.findViewById(themePack3ShowButtonId);
            themePack3ShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third theme pack closes the theme previews; the same chooser serves all
                    // three packs.
                    UtilityChooseThemeActivity.launch(activity, 3);
                }
            });

            // ---------- Call Recorder ----------
            Button callRecorderPurchaseButton = activity.findViewById(callRecorderPurchaseButtonId);
            callRecorderPurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The call recorder SKU is outgoingcallrecorder_0001, whose name differs from
                    // the callRecorder button IDs. Both must be changed together when renaming.
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "outgoingcallrecorder_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button callRecorderConsumeButton = activity.findViewById(callRecorderConsumeButtonId);
            callRecorderConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "outgoingcallrecorder_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            callRecorderConsumeButton.setVisibility(View.GONE);

            Button callRecorderShowButton = activity.findViewById(callRecorderShowButtonId);
            callRecorderShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call recorder's show button opens a help screen built from a
                    // store-specific layout instead of a chooser.
                    HelpLauncher.showPhoneCallRecorderHelp(
                            activity,
                            R.layout.activity_help_view_flipper_helpphonecallrecorder_forstore);
                }
            });

            // ---------- Voice Pack 1 ----------


            Button voicePack1PurchaseButton = activity.findViewById(voicePack1PurchaseButtonId);
            voicePack1PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Voice pack purchases use the same start-then-refresh pair as every other
                    // product.
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "voicepack1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button voicePack1ConsumeButton = activity.findViewById(voicePack1ConsumeButtonId);
            voicePack1ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "voicepack1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            voicePack1ConsumeButton.setVisibility(View.GONE);

            Button voicePack1ShowButton = activity.findViewById(voicePack1ShowButtonId);
            voicePack1ShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Voice packs preview in the voice changer chooser with the pack number, 1
                    // here and 2 below.
                    UtilityChooseEffectsVoiceChangerActivity.launch(activity, 1);
                }
            });

            // ---------- Voice Pack 2 ----------
            Button voicePack2PurchaseButton = activity.findViewById(voicePack2PurchaseButtonId);
            voicePack2PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "voicepack2_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button voicePack2ConsumeButton = activity.findViewById(voicePack2ConsumeButtonId);
            voicePack2ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "voicepack2_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            voicePack2ConsumeButton.setVisibility(View.GONE);

            Button voicePack2ShowButton = activity.findViewById(voicePack2ShowButtonId);
            voicePack2ShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityChooseEffectsVoiceChangerActivity.launch(activity, 2);
                }
            });

            // ---------- Noise Gate ----------
            Button noiseGatePurchaseButton = activity.findViewById(noiseGatePurchaseButtonId);
            noiseGatePurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "noisegate1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button noiseGateConsumeButton = activity.findViewById(noiseGateConsumeButtonId);
            noiseGateConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "noisegate1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            noiseGateConsumeButton.setVisibility(View.GONE);

            Button noiseGateShowButton = activity.findViewById(noiseGateShowButtonId);
            noiseGateShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Noise gate and voice activity detect preview in dialogs built on this
                    // activity rather than in separate activities.
                    EffectsNoiseGateDialog.createAndShow(activity);
                }
            });

            // ---------- Voice Activity Detect ----------
            Button voiceActivityDetectPurchaseButton = activity.findViewById(voiceActivityDetectPurchaseButtonId);
            voiceActivityDetectPurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "voiceactivitydetect1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button voiceActivityDetectConsumeButton =
                    activity.findViewById(voiceActivityDetectConsumeButtonId);

            voiceActivityDetectConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The consume call is split over several lines but follows the same
                    // consume-then-refresh order as the other products.
                    UtilityStoreShoppingCartActivity.consumePurchase(
                            activity,
                            "voiceactivitydetect1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            // Hidden like the other consume buttons in the cart layout.
            voiceActivityDetectConsumeButton.setVisibility(View.GONE);

            Button voiceActivityDetectShowButton = activity.findViewById(voiceActivityDetectShowButtonId);
            voiceActivityDetectShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoiceActivityDetectDialog.createDialog(activity);
                }
            });

            // ---------- Waveform Pack 1 ----------
            Button waveformPack1PurchaseButton = activity.findViewById(waveformPack1PurchaseButtonId);
            waveformPack1PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "waveformpack1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button waveformPack1ConsumeButton = activity.findViewById(waveformPack1ConsumeButtonId);
            waveformPack1ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "waveformpack1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            waveformPack1ConsumeButton.setVisibility(View.GONE);

            Button waveformPack1ShowButton = activity.findViewById(waveformPack1ShowButtonId);
            waveformPack1ShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Waveform packs preview in the waveform chooser with pack numbers 1 and 2.
                    UtilityChooseEffectsWaveformActivity.launch(activity, 1);
                }
            });

            // ---------- Waveform Pack 2 ----------
            Button waveformPack2PurchaseButton = activity.findViewById(waveformPack2PurchaseButtonId);
            waveformPack2PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "waveformpack2_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });

            Button waveformPack2ConsumeButton = activity.findViewById(waveformPack2ConsumeButtonId);
            waveformPack2ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "waveformpack2_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            // Last cart item; nothing from the donate layout is wired in this branch.
            waveformPack2ConsumeButton.setVisibility(View.GONE);

            Button waveformPack2ShowButton = activity.findViewById(waveformPack2ShowButtonId);
            waveformPack2ShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityChooseEffectsWaveformActivity.launch(activity, 2);
                }
            });
        } else {//Donation page here
            // Set the listeners
            Button backButton = activity.findViewById(donateBackButtonId);
            // Donate layout: only its back button and the four donation items are wired.
            backButton.setOnClickListener(backButtonCloseListener);

            // ---------- Donations ----------
            Button donate1PurchaseButton = activity.findViewById(donate1PurchaseButtonId);
            donate1PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Donations go through the same startPurchase path as features, so they also
                    // need billing initialized and show the same toast otherwise.
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "donate1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            Button donate1ConsumeButton = activity.findViewById(donate1ConsumeButtonId);
            donate1ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Consuming a donation clears its stored flag through consumePurchase, and the
                    // refresh then reloads the donation state from the billing library.
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "donate1_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            // Hidden like the feature consume buttons, with the listener still attached.
            donate1ConsumeButton.setVisibility(View.GONE);
            // ---------- Donations ----------
            Button donate2PurchaseButton = activity.findViewById(donate2PurchaseButtonId);
            donate2PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The second donation item is wired exactly like the first, with its own SKU.
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "donate2_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            Button donate2ConsumeButton = activity.findViewById(donate2ConsumeButtonId);
            donate2ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "donate2_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            donate2ConsumeButton.setVisibility(View.GONE);
            // ---------- Donations ----------
            Button donate3PurchaseButton = activity.findViewById(donate3PurchaseButtonId);
            donate3PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The third donation item is wired the same way; the order of the four items
                    // follows the donate1 to donate4 IDs.
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "donate3_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            Button donate3ConsumeButton = activity.findViewById(donate3ConsumeButtonId);
            donate3ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "donate3_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            donate3ConsumeButton.setVisibility(View.GONE);
            // ---------- Donations ----------
            Button donate4PurchaseButton = activity.findViewById(donate4PurchaseButtonId);
            donate4PurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The fourth donation item is the last button wired; if a fifth SKU is added,
                    // it also needs an entry in isDonationSku, loadPricesAndPurchases and
                    // updateButtonLabels.
                    UtilityStoreShoppingCartActivity.startPurchase(activity, "donate4_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            Button donate4ConsumeButton = activity.findViewById(donate4ConsumeButtonId);
            donate4ConsumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UtilityStoreShoppingCartActivity.consumePurchase(activity, "donate4_0001");
                    UtilityStoreShoppingCartActivity.loadPricesAsync(activity);
                }
            });
            // The last consume button is hidden like the rest, which ends the wiring of the donate
            // layout.
            donate4ConsumeButton.setVisibility(View.GONE);

        }
    }
}
