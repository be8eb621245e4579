/*
 * Decides which promotional popup or offer screen the dashboard shows, and tracks it through one
 * nullable field per popup plus activePopup. The MainActivity-facing check and show methods
 * delegate to specific show methods. Many of these first ask canShowPromo, which refuses while
 * activePopup is set or the stored priority flag is on. They then build the dialog, store it in
 * its field, take activePopup from the dialog's own callback factory, and install a listener that
 * usually nulls both on close. Eligibility comes from AppPreferences values and purchase,
 * subscription and sign-in state, and several shows write a preference before opening so the offer
 * is not repeated.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.billing.GameStats;
import app.billing.PurchaseStore;
import app.billing.SubscriptionManager;
import app.challenge.ui.DailyChallengeFragment;
import app.challenge.ui.ResultFragment;
import app.core.DefaultLanguageProvider;
import app.core.PromoPermissions;
import app.findpairs.CardList;
import app.findpairs.FindPairsFragment;
import app.findpairs.PairsGenerator;
import app.findpairs.PairsResultDialog;
import app.onboarding2.PurchaseOfferFragment;
import app.purchase.PurchaseManager;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProduct;
import com.google.firebase.auth.FirebaseAuth;

import database.DatabaseHelper;
import database.LocalDatabase;
import db.AnalyticsEvent;
import levels.LevelInfo;
import u9.SubscriptionInfo;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;

/**
 * Shows promotional popups and dialogs, keeping track of the one that is currently shown.
 */
public class PromoManager {

    // Dismiss action of the popup that is currently shown
    public DismissCallback activePopup = null;

    /**
     * Each field holds its popup only while it is open; the listeners installed by the show
     * methods set it back to null, and hasActivePromo treats most non-null ones as an active
     * promo.
     */
    public PointsDialog bonusPopup;
    public TimedPromo timedPromo;
    public MessageDialog premiumPopup;
    public CoinsDialog offerPopup;
    /**
     * exitPopup is not part of hasActivePromo; handleReturn reads it instead.
     */
    public ConfirmDialog exitPopup;
    public ConfirmDialog4 rateAppPopup;
    public ErrorDialog infoPopup;
    public ProgressSummaryDialog ratingDialog;
    public OptionDialog dailyRewardPopup;
    public ActionDialog buyHintsPopup;
    public MenuDialog upgradePopup;
    public ResultFragment ratingDialog2;
    public app.challenge.ui.ConfirmDialog feedbackDialog;
    public PairsResultDialog pairsResultDialog;
    /**
     * Marks the shake-offer fragment as on screen, since that offer has no dialog field; the
     * fragment's dismiss callback clears it.
     */
    public boolean promoShown = false;

    /**
     * Runs the stored action without clearing the field; clearing is left to the popup's own
     * listener, and the rating dialog's action opens it again.
     */
    public void dismissActivePopup() {
        if (activePopup != null) {
            activePopup.onDismiss();
        }
    }

    public boolean hasActivePromo() {
        return dailyRewardPopup != null || timedPromo != null || rateAppPopup != null || ratingDialog != null ||
                buyHintsPopup != null || bonusPopup != null || premiumPopup != null || offerPopup != null ||
                infoPopup != null || upgradePopup != null || ratingDialog2 != null || feedbackDialog != null ||
                pairsResultDialog != null || promoShown;
    }

    /**
     * Used as the upgrade popup's listener, so closing that popup frees the slot for the next one.
     */
    public final void clearPopupState() {
        activePopup = null;
        upgradePopup = null;
    }

    // --- What the dashboard (MainActivity) asks for ---

    /** Starts the daily reward's clock when none runs: the reward is due a whole day later. */
    public void init(Context activity, boolean signedIn) {
        // A stored value of zero or less, including the -1 that the daily reward writes once it is
        // handled, restarts the clock from now.
        if (AppPreferences.getDailyRewardTime(activity) <= 0) {
            AppPreferences.setDailyRewardTime(activity, AppUtils.getCurrentTime());
        }
    }

    public boolean isShowing() {
        return activePopup != null || hasActivePromo();
    }

    /** Each resume: the level, hint and bonus offers, the first that applies. */
    public void checkPromos(Context activity, boolean skipGlobal) {
        if (skipGlobal) {
            return;
        }
        // The upgrade popup goes first; once it opens, activePopup makes canShowPromo refuse the
        // hints and bonus popups. The bonus popup is tried only when the hints popup was not
        // shown.
        showUpgradePopup(activity);
        if (!showBuyHintsPopup(activity, AppUtils.isNetworkAvailable(activity))) {
            showBonusPopup(activity);
        }
    }

    /** A user who already rated from the hints dialog is not asked again. */
    public void checkRating(Context activity) {
        // The flag becomes the times argument, so a set rate-app state skips the prompt no matter
        // how much time has passed.
        showRateAppPopup(activity, !AppPreferences.isRateAppState(activity));
    }

    /** The invitation to the day's challenge once its word is there, by the challenge dialog's own timing. */
    public void checkNotifications(Context activity) {
        // canShowPromo is checked here because showFeedbackDialog does not check it itself; the
        // challenge dialog state is written before the dialog opens.
        if (AppUtils.isChallengeEnabled(activity) && canShowPromo(activity) && AppPreferences.getChallengeWord(activity) != null
                && AppPreferences.isChallengeDialogState(activity, 2)) {
            AppPreferences.setChallengeDialogState(activity, 2, true);
            showFeedbackDialog(activity);
        }
    }

    public void checkAnnouncements(Context activity) {
        // A network type of 0 is passed as offline, which lets the premium prompt open even when
        // canShowPromo would refuse it.
        showSubscriptionPrompt(activity, AppUtils.getNetworkType(activity) == 0);
    }

    public void checkStreak(Context activity, boolean showReward) {
        if (showReward) {
            showDailyReward(activity, false);
        }
    }

    public void showPendingDialog(Context activity) {
        // The hints-purchase notice does not ask canShowPromo, but once it sets activePopup the
        // coins offer that follows is refused.
        showHintsPurchaseInfo(activity);
        showOfferPopup(activity);
    }

    public void showWelcome(Context activity) {
        // Passing true delays the timed promo by 1.5 seconds after the eligibility checks pass.
        showTimedPromo(activity, true);
    }

    public void showDashboardTips(Context activity) {
        showLevelUpPopup(activity);
    }

    public void onDashboardShown(Context activity) {
        showFindPairsOffer(activity);
    }

    /** Whether it showed the shake offer. */
    public boolean showPremiumOffer(Context activity) {
        // Compares promoShown before and after, so the result is true only when this call added
        // the offer fragment; an offer already on screen makes hasActivePromo stop the call and
        // the result false.
        boolean shown = promoShown;
        showAdShakeOffer(activity);
        return promoShown && !shown;
    }

    /** Today's challenge is already played: its results. */
    public void showChallenge(Context activity) {
        showRatingDialog(activity);
    }

    /** Back from a game: a user who is not signed in may get the exit prompt instead of the dashboard. */
    public boolean handleReturn(Context activity, boolean signedIn) {
        if (!signedIn) {
            showExitDialog(activity);
        }
        // True whenever an exit popup is open, including one left from an earlier call, because
        // only its callbacks clear exitPopup.
        return exitPopup != null;
    }

    /** The open popup is shown again in a window of the new orientation. */
    public void onOrientationChanged() {
        // The rating dialog's action dismisses its fragment and calls showRatingDialog again;
        // other popups run whatever action their factory returned.
        dismissActivePopup();
    }

    /** Ads are not part of this build (AdsHelper): none is shown. */
    public void showInterstitial(Context activity) {
    }

    public void showAd(Context activity, boolean signedIn) {
    }

    // --- Specific promo/popup display methods ---

    public void showFeedbackDialog(final Context activity) {
        // Needs a network connection; whether another popup is open is left to the caller.
        if (activity == null || !AppUtils.isNetworkAvailable(activity)) {
            return;
        }
        feedbackDialog = new app.challenge.ui.ConfirmDialog(activity);
        feedbackDialog.showDialog();

        // Set after showDialog, so activePopup points at the dialog only once it is showing.
        activePopup = feedbackDialog.createDismissCallback();

        feedbackDialog.setResultListener(new app.challenge.ui.ConfirmDialog.ConfirmListener() {
            @Override
            public void onDecline() {
                activePopup = null;
                feedbackDialog = null;
            }

            @Override
            public void onAccept() {
                activePopup = null;
                feedbackDialog = null;
                // The challenge screen opens only from MainActivity; from any other context
                // accepting just closes the dialog.
                if (activity instanceof MainActivity) {
                    final DailyChallengeFragment fragment = new DailyChallengeFragment();
                    fragment.showFragment(((MainActivity) activity).getSupportFragmentManager());
                }
            }
        });
    }

    public void showRatingDialog(Context activity) {
        // The context must be MainActivity for the casts. No canShowPromo check is made, and
        // activePopup is assigned last, after the fragment is shown and its listener installed.
        if (activity == null || !AppUtils.isNetworkAvailable(activity)) {
            return;
        }
        ratingDialog2 = new ResultFragment();
        ratingDialog2.showWithMode(((MainActivity) activity).getSupportFragmentManager(), 1);
        ratingDialog2.setListener(new ResultFragment.ResultListener() {
            @Override
            public void onDecline() {
                activePopup = null;
                ratingDialog2 = null;
            }

            @Override
            public void onAccept() {
                activePopup = null;
                ratingDialog2 = null;
                ((MainActivity) activity).handleRatingAccepted();
            }
        });

        activePopup = new DismissCallback() {
            @Override
            public void onDismiss() {
                // The fragment is dismissed only if still attached; the recursive call then builds
                // a fresh one, but only when the network is still available.
                if (ratingDialog2 != null && ratingDialog2.isAdded()) {
                    ratingDialog2.dismiss();
                }
                ratingDialog2 = null;
                showRatingDialog(activity);
            }
        };
    }

    public void showFindPairsOffer(final Context activity) {
        // Unlike canShowPromo this ignores the priority flag, but it refuses while any tracked
        // promo field or promoShown is set.
        if (hasActivePromo()) {
            return;
        }

        // Cards load asynchronously and the dialog is built only in the callback, so until then no
        // field records this offer and hasActivePromo stays false.
        final PairsGenerator generator = new PairsGenerator(activity);
        generator.setLoadListener(new PairsGenerator.CardsLoadedListener() {
            @Override
            public void onCardsLoaded(final ArrayList cards) {
                // A null list means there is nothing to offer, so no dialog is created.
                if (cards == null) {
                    return;
                }

                pairsResultDialog = new PairsResultDialog(activity);
                pairsResultDialog.setCards(cards);

                activePopup = pairsResultDialog.createShowTask();

                pairsResultDialog.setListener(new PairsResultDialog.PairsResultListener() {
                    @Override
                    public void onDismissed() {
                        activePopup = null;
                        pairsResultDialog = null;
                    }

                    @Override
                    public void onPlay() {
                        // Play opens the find-pairs game as a fragment in the main container,
                        // passing the cards wrapped in a CardList under the key list; the popup
                        // fields stay set until the game reports completion.
                        final FindPairsFragment fragment = new FindPairsFragment();
                        final Bundle args = new Bundle();
                        args.putSerializable("list", new CardList(cards));
                        fragment.setArguments(args);

                        final FragmentTransaction tr = ((MainActivity) activity)
                                .getSupportFragmentManager()
                                .beginTransaction();

                        // Enter and exit animations follow the layout direction, the RTL pair for
                        // right-to-left locales.
                        tr.setCustomAnimations(
                                AppUtils.isRtl(activity)
                                        ? DrawableIds.enterRtl
                                        : DrawableIds.enterLtr,
                                AppUtils.isRtl(activity)
                                        ? DrawableIds.exitRtl
                                        : DrawableIds.exitLtr
                        );

                        tr.add(ResourceIds.fragmentContainer, fragment, "FindPairsFragment").commit();

                        fragment.setCompletionListener(new app.findpairs.FindPairsFragment.CompletionListener() {
                            @Override
                            public void onCompleted() {
                                activePopup = null;
                                pairsResultDialog = null;
                            }
                        });
                    }
                });
            }
        });

        generator.loadCardsAsync(activity, false);
    }

    public void showUpgradePopup(Context activity) {
        if (!canShowPromo(activity)) {
            return;
        }
        // The course id and its inactive state are read before the preference checks, which can
        // still end the method.
        if (AppUtils.shouldSkipUpgradeOffer()) {
            return;
        }

        final int courseId = AppUtils.getTargetLanguageId(activity);
        final boolean isInactive = SubscriptionManager.getInstance(activity).isCourseInactive(courseId);

        if (!AppPreferences.isUpgradeOfferEnabled(activity)) {
            return;
        }
        // Shown only once: this flag is written just before the dialog opens.
        if (AppPreferences.isUpgradeOldNewAppDialogShown(activity)) {
            return;
        }

        final PurchaseStore store = new PurchaseStore(activity);
        final boolean hasMonthly = store.isPurchased(2);
        final boolean hasYearly = store.isPurchased(3);

        final boolean allowedByAuthState;
        // A signed-out user counts as allowed, and a signed-in user only when not anonymous.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            allowedByAuthState = true;
        } else {
            allowedByAuthState = !FirebaseAuth.getInstance().getCurrentUser().isAnonymous();
        }
        // All four must hold: the course is inactive, neither purchase id 2 nor 3 is owned, and
        // the sign-in state allows it. An anonymous user therefore never sees it.
        if (!(isInactive && !hasMonthly && !hasYearly && allowedByAuthState)) {
            return;
        }

        AppPreferences.setValDialogUpgradeOldNewApp(activity);
        upgradePopup = new MenuDialog(activity);
        upgradePopup.show(true);
        activePopup = upgradePopup.createCallback();
        upgradePopup.setListener(this::clearPopupState);
    }

    public boolean showBuyHintsPopup(Context context, boolean isInternetConnected) {
        if (!canShowPromo(context)) {
            return false;
        }

        if (AppPreferences.isHintsOfferDisabled(context)) {
            return false;
        }

        int[] bonus = new GameStats().getHintStats(context, AppUtils.getTargetLanguageId(context));
        // Online, the stored offset for the target course is subtracted from the second stat;
        // offline the raw stat is used. For example a stat of 12 with offset 5 gives 7 before
        // normalizeHintCount.
        int hints = isInternetConnected
                ? bonus[1] - AppPreferences.getHintsOffset(context, AppUtils.getTargetLanguageId(context))
                : bonus[1];

        hints = AppUtils.normalizeHintCount(hints);
        // Opens only for a positive count whose rate-app state for that count is not set;
        // returning true makes checkPromos skip the bonus popup.
        if (hints > 0 && !AppPreferences.isRateAppStateFor(context, hints)) {
            buyHintsPopup = new ActionDialog(context, hints);
            buyHintsPopup.showDialog(true);
            activePopup = buyHintsPopup.createShowTask();
            buyHintsPopup.setListener(new ActionDialog.Callback() {
                @Override
                public void onAction() {
                    activePopup = null;
                    buyHintsPopup = null;
                }
            });
            return true;
        }

        return false;
    }

    public void showBonusPopup(Context activity) {
        if (!canShowPromo(activity)) {
            return;
        }
        final int bonusValue = AppPreferences.getBonusValue(activity);
        final int courseId = AppUtils.getTargetLanguageId(activity);

        final PurchaseStore store = new PurchaseStore(activity);
        // Without level info for app 2 of the course there is nothing to compare, so no popup.
        final LevelInfo maxInfo = AppUtils.getLevelInfo(activity, 2, courseId);

        if (maxInfo == null) {
            return;
        }

        // Any exception while reading subscription or offer state cancels the popup silently.
        try {
            final boolean isInactive = SubscriptionManager.getInstance(activity).isCourseInactive(courseId);
            final int offerType = store.getBonusOfferType(courseId, 2, maxInfo.getLevel(), bonusValue, isInactive);
            // Only offer type 2 opens this popup.
            if (offerType != 2) {
                return;
            }

            // Writing -1 before showing consumes the stored bonus value, so the next check passes
            // -1 to getBonusOfferType.
            AppPreferences.setBonusValue(activity, -1);

            bonusPopup = new PointsDialog(activity);
            bonusPopup.showPoints(true);
            activePopup = bonusPopup.createCancelAction();
            bonusPopup.setCallback(new PointsDialog.CancelCallback() {
                @Override
                public void onCancel2() {
                    activePopup = null;
                    bonusPopup = null;
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void showLevelUpPopup(Context context) {
        if (!canShowPromo(context)) {
            return;
        }
        if (!AppPreferences.isLevelWarningShow(context)) {
            return;
        }

        // Gaps are computed for app ids 1, 2 and 3; the dialog opens when at least one is positive
        // and receives all three, zeros or negatives included.
        final int lettersLevel = computeLevelGap(context, 1);
        final int wordsLevel = computeLevelGap(context, 2);
        final int phrasesLevel = computeLevelGap(context, 3);
        if ((wordsLevel <= 0) && (lettersLevel <= 0) && (phrasesLevel <= 0)) {
            return;
        }

        ratingDialog = new ProgressSummaryDialog(context, lettersLevel, wordsLevel, phrasesLevel);
        ratingDialog.showDialog(true);
        activePopup = ratingDialog.createShowTask();
        ratingDialog.setListener(new ProgressSummaryDialog.Callback() {
            @Override
            public void onAction() {
                activePopup = null;
                ratingDialog = null;
            }
        });
    }

    public void showOfferPopup(Context activity) {
        // Nothing to announce without pending coins, so this is checked before the popup slot.
        if (AppPreferences.getPendingCoins(activity) <= 0) {
            return;
        }
        if (!canShowPromo(activity)) {
            return;
        }

        offerPopup = new CoinsDialog(activity);
        offerPopup.show(true);
        activePopup = offerPopup.createCallback();
        offerPopup.setListener(new CoinsDialog.Callback() {
            @Override
            public void onAction() {
                activePopup = null;
                offerPopup = null;
            }
        });
    }

    public void showRateAppPopup(final Context activity, boolean times) {
        if (!canShowPromo(activity)) {
            return;
        }

        int state = AppPreferences.getRateAppState(activity);

        // State 2 means the prompt was already given; it is written before the dialog opens, so it
        // appears at most once.
        if (state == 2) {
            return;
        }

        long lastTime = AppPreferences.getFirstRunAppTime(activity);

        // Three days since the stored time
        boolean showTimeReached = lastTime > 0 && (AppUtils.getCurrentTime() - lastTime) > 259200000L;
        if (!(times && showTimeReached)) {
            return;
        }

        AppPreferences.setRateAppState(activity, 2);
        rateAppPopup = new ConfirmDialog4(activity);
        rateAppPopup.showDialog();
        activePopup = rateAppPopup.createShowTask();
        rateAppPopup.setListener(new ConfirmDialog4.Callback() {
            @Override
            public boolean onConfirm() {
                activePopup = null;
                rateAppPopup = null;
                // Only the confirm path posts an analytics event on the default EventBus; both
                // paths return false.
                EventBus.getDefault().post(new AnalyticsEvent(19));
                return false;
            }

            @Override
            public boolean onCancel() {
                activePopup = null;
                rateAppPopup = null;
                return false;
            }
        });
    }

    public void showExitDialog(final Context context) {
        // No canShowPromo check is made; the context must be a SignInActivity, and signed-in users
        // never get this prompt.
        if (!new PromoPermissions().isExitPromptDue(context)) {
            return;
        }
        if (((SignInActivity) context).isUserSignedIn()) {
            return;
        }

        String name = new DefaultLanguageProvider().getLanguageName(context);
        exitPopup = new ConfirmDialog(context);
        // The title and message both take the default language name as their format argument,
        // along with the button texts, true and an image layout id.
        exitPopup.showDialog(context.getResources().getString(StringIds2.exitDialogTitle, name), context.getResources().getString(StringIds2.exitDialogMessage, name),
                context.getResources().getString(StringIds2.exitDialogPositive), context.getResources().getString(StringIds2.exitDialogNegative), true, LayoutIds.exitDialogImage);
        activePopup = exitPopup.createShowTask();
        exitPopup.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onConfirm() {
                activePopup = null;
                exitPopup = null;
                EventBus.getDefault().post(new AnalyticsEvent(18));
                return false;
            }

            @Override
            public boolean onCancel() {
                activePopup = null;
                exitPopup = null;
                return false;
            }
        });
    }

    public void showSubscriptionPrompt(Context context, boolean isOffline) {
        PromoPermissions permissions = new PromoPermissions();

        // The premium prompt needs its due flag and a signed-in user; being offline lets it skip
        // canShowPromo. When it is due but canShowPromo refuses online, nothing opens and the
        // notice branch is not tried.
        if (permissions.isPremiumPromptDue(context) && ((SignInActivity) context).isUserSignedIn()) {
            if (isOffline || canShowPromo(context)) {
                premiumPopup = new MessageDialog(context);
                premiumPopup.showDialog(true);
                activePopup = premiumPopup.createShowTask();
                premiumPopup.setListener(new MessageDialog.Callback() {
                    @Override
                    public void onAction() {
                        activePopup = null;
                        premiumPopup = null;
                    }
                });
            }
        } else {
            int earliestAvailable4 = permissions.getPendingNoticeType(context);

            // -1 means no notice is pending.
            if (earliestAvailable4 == -1) {
                return;
            }

            if (!canShowPromo(context)) {
                return;
            }

            // Marked as shown before the type is matched, so a type other than 2, 4 or 5 is used
            // up without any dialog.
            permissions.markNoticeShown(context);

            Resources res = context.getResources();
            String title = res.getString(StringIds2.noticeTitle);
            String desc = null;
            switch (earliestAvailable4) {
                case 2:
                    desc = res.getString(StringIds2.noticeMessageType2);
                    break;
                case 4:
                    desc = res.getString(StringIds2.noticeMessageType4);
                    break;
                case 5:
                    desc = res.getString(StringIds2.noticeMessageType5);
                    break;
            }

            if (desc != null) {
                infoPopup = new ErrorDialog();
                infoPopup.showDialog(context, title, desc);
                activePopup = infoPopup.createShowTask();
                infoPopup.setListener(new ErrorDialog.InfoListener() {
                    @Override
                    public void onDismissed() {
                        activePopup = null;
                        infoPopup = null;
                    }
                });
            }
        }
    }

    public void showDailyReward(Context activity, boolean isRewardButtonClick) {
        if (!canShowPromo(activity)) {
            return;
        }
        long lastTime = AppPreferences.getDailyRewardTime(activity);
        // A button click shows nothing here: it writes -1 unless already stored and returns, and
        // init later treats -1 as no running clock.
        if (!isRewardButtonClick) {
            if (lastTime <= 0) {
                return;
            }

            long currentTime = AppUtils.getCurrentTime();
            // Whole days by integer division: 30 hours gives 1 day and the popup opens, 23 hours
            // gives 0 and it does not.
            int days = (int) ((currentTime - lastTime) / (24L * 3600 * 1000));
            if (days < 1) {
                return;
            }
        } else {
            if (lastTime != -1) {
                AppPreferences.setDailyRewardTime(activity, -1L);
            }
            return;
        }

        dailyRewardPopup = new OptionDialog(activity);
        dailyRewardPopup.showDialog(true);
        activePopup = dailyRewardPopup.createShowTask();
        dailyRewardPopup.setListener(new OptionDialog.Callback() {
            @Override
            public boolean onSecondOption() {
                // Every choice writes -1 so the reward is not offered again until the clock
                // restarts; the two option callbacks leave dailyRewardPopup and activePopup set,
                // and only cancel clears them.
                AppPreferences.setDailyRewardTime(activity, -1);
                return false;
            }

            @Override
            public boolean onCancel() {
                activePopup = null;
                dailyRewardPopup = null;
                AppPreferences.setDailyRewardTime(activity, -1);
                return false;
            }

            @Override
            public boolean onFirstOption() {
                AppPreferences.setDailyRewardTime(activity, -1);
                // The reward screen can only be opened from MainActivity.
                if (!(activity instanceof MainActivity)) {
                    return false;
                }
                ((MainActivity) activity).showRewardScreen(true);
                return false;
            }
        });
    }

    public void showAdShakeOffer(Context activity) {
        if (!(activity instanceof MainActivity)) {
            return;
        }
        MainActivity mainActivity = (MainActivity) activity;
        // A destroyed or finishing activity cannot take a fragment transaction.
        if (mainActivity.isDestroyed() || mainActivity.isFinishing()) {
            return;
        }
        if (hasActivePromo()) {
            return;
        }
        PurchaseManager offerManager = new PurchaseManager(activity);
        // Without an active offer there is nothing to show.
        SubscriptionProduct.OfferHolder offer = offerManager.findActiveOffer(activity);
        if (offer == null) {
            return;
        }
        long last = AppPreferences.getShakeShowDay(activity, offer.getOffer().isSubscription());
        long currentDay = AppUtils.getCurrentDay();
        // Example: stored day 100 and current day 101 give 1 and the offer shows; the same day
        // gives 0 and it does not.
        long diff = currentDay - last;
        // The offer shows when the current day number is at least 1 past the day stored for this
        // kind of offer (subscription or lifetime).
        boolean can = diff >= 1;
        if (can) {
            PurchaseOfferFragment fragment = new PurchaseOfferFragment();
            Bundle args = new Bundle();
            args.putSerializable("product", offer);
            fragment.setArguments(args);
            FragmentManager fm = mainActivity.getSupportFragmentManager();
            // Committing after the state is saved would throw, so the offer is skipped and
            // promoShown stays false.
            if (!fm.isStateSaved()) {
                FragmentTransaction tr = fm.beginTransaction();
                tr.setCustomAnimations(AppUtils.isRtl(activity) ? DrawableIds.enterRtl : DrawableIds.enterLtr, AppUtils.isRtl(activity) ? DrawableIds.exitRtl : DrawableIds.exitLtr);
                tr.add(ResourceIds.fragmentContainer, fragment, "AdShakeOfferFragment").commit();
                fragment.setDismissCallback(new PurchaseOfferFragment.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        activePopup = null;
                        promoShown = false;
                    }
                });
                // Set after the commit and the callback; this path never sets activePopup, so the
                // fragment is tracked only through promoShown.
                promoShown = true;
            }
        }
    }

    public void showTimedPromo(Context activity, boolean isFirstTime) {
        if (!isEligibleForUpgrade(activity)) {
            return;
        }
        AppUtils.getCurrentTime();
        int timeDifference = new GameStats().getProgressPoints(activity);
        PurchaseManager offerManager = new PurchaseManager(activity);

        new StringBuilder().append(timeDifference).append(" ").append(offerManager.getOfferType()).append(" ").append(AppPreferences.isHotOfferState(activity));
        // Needs at least 50 progress points, offer type 7 and the hot-offer flag, which is cleared
        // before the popup is scheduled so it runs once.
        if (timeDifference < 50) {
            return;
        }

        if (offerManager.getOfferType() != 7) {
            return;
        }

        if (!AppPreferences.isHotOfferState(activity)) {
            return;
        }
        AppPreferences.setHotOfferState(activity, false);
        final long delay = isFirstTime ? 1500L : 0L;
        // Handler() binds to the calling thread's looper, so this must run on a looper thread such
        // as the main thread. The popup fields are set only when the task runs, so until then
        // canShowPromo does not block other popups.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timedPromo = new TimedPromo(activity);
                timedPromo.setListener(new TimedPromo.TimedPromoListener() {
                    @Override
                    public boolean onDismissed() {
                        activePopup = null;
                        timedPromo = null;
                        return false;
                    }
                });
                timedPromo.show(isFirstTime);
                // activePopup is taken after show, from the promo's own factory.
                activePopup = timedPromo.createShowTask();
            }
        }, delay);
    }

    public final boolean isEligibleForUpgrade(Context activity) {
        SubscriptionInfo courseStatus = SubscriptionManager.getInstance(activity).getStatusForCourse(AppUtils.getTargetLanguageId(activity));
        // Eligible unless the status is 0 or 3, or 1 with a period of 12 or more. Example: status
        // 1 with period 6 qualifies; status 1 with period 12 does not.
        return courseStatus.getStatus() != 0
                && !(courseStatus.getStatus() == 1 && courseStatus.getPeriod() >= 12 || courseStatus.getStatus() == 3);
    }

    public void showHintsPurchaseInfo(Context activity) {
        // Show info about bought hints
        int[] data = AppPreferences.getPurchaseHintInform(activity);
        new StringBuilder().append("checkUserBuyHintsInform: ").append(data[0]).append(" ").append(data[1]);
        // Shown when either count is positive; no canShowPromo check is made, and the counts are
        // reset before the dialog opens so it appears once, with both counts filled into the
        // message.
        boolean notEmpty = data[0] > 0 || data[1] > 0;
        if (!notEmpty)
            return;
        AppPreferences.resetPurchaseHintInform(activity);
        infoPopup = new ErrorDialog();
        infoPopup.showDialog(activity, activity.getString(StringIds2.hintsPurchasedTitle), activity.getString(StringIds2.hintsPurchasedMessage, String.valueOf(data[0]), String.valueOf(data[1])));
        activePopup = infoPopup.createShowTask();
        infoPopup.setListener(new ErrorDialog.InfoListener() {
            @Override
            public void onDismissed() {
                activePopup = null;
                infoPopup = null;
            }
        });
    }

    // --- Display policy ---

    // A popup may be shown only when none is active and the priority state does not block it
    public final boolean canShowPromo(Context context) {
        // A null context counts as not allowed, like an open popup.
        if (context == null) return false;
        if (activePopup != null) return false;
        if (AppPreferences.isDialogPriorityState(context)) return false;

        return true;
    }

    // --- Level gap logic ---

    // Difference between the expected and the stored level of the given app; 0 when it cannot be determined
    public final int computeLevelGap(Context context, int appID) {
        if (context == null) return 0;

        int originLevel;
        int listingLevel;
        try {

            int originLanguageId = AppUtils.getOriginLanguageId(context);
            int listingLanguageId = AppUtils.getTargetLanguageId(context);

            LocalDatabase db = LocalDatabase.getInstance(context);
            DatabaseHelper helper = DatabaseHelper.getInstance(context);

            // App 1: originLevel is the available column of the first Alphabet_Levels_Info row for
            // the target language, or -1 without a row; listingLevel is 1 when the target language
            // has an alphabet, else 0. Example: available 0 with an alphabet gives a gap of 1.
            if (appID == 1) {
                Cursor cursor = db.query("Select available from Alphabet_Levels_Info where language_id = " + listingLanguageId);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        originLevel = cursor.getInt(0);
                    } else originLevel = -1;
                    cursor.close();
                } else originLevel = -1;

                listingLevel = AppUtils.hasAlphabet(context, listingLanguageId) ? 1 : 0;
            } else {
                // Values missing in the descriptor queries keep the level values read before
                int originLevel1 = 0, listingLevel1 = 0;
                String listingQuery1, listingQuery2;

                // App 2 reads Words_Levels_Info and any other id Phrases_Levels_Info:
                // translation_level for the origin language and audio_level for the target
                // language.
                if (appID == 2) {
                    listingQuery1 = "Select translation_level from Words_Levels_Info where language_id = " + originLanguageId;
                    listingQuery2 = "Select audio_level from Words_Levels_Info where language_id = " + listingLanguageId;
                } else {
                    listingQuery1 = "Select translation_level from Phrases_Levels_Info where language_id = " + originLanguageId;
                    listingQuery2 = "Select audio_level from Phrases_Levels_Info where language_id = " + listingLanguageId;
                }

                Cursor cursor = db.query(listingQuery1);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        originLevel1 = cursor.getInt(0);
                    }
                    cursor.close();
                }

                cursor = db.query(listingQuery2);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        listingLevel1 = cursor.getInt(0);
                    }
                    cursor.close();
                }

                // The stored level is the smaller of the two; a missing row leaves its side at 0,
                // so the minimum is then 0 or below.
                originLevel = Math.min(originLevel1, listingLevel1);

                // The expected level is the smaller of ParamID1 for the origin language and
                // ParamID2 for the target language, read through DatabaseHelper rather than
                // LocalDatabase. Example: stored levels 3 and 5 give 3, params 6 and 4 give 4, so
                // the gap is 4 - 3 = 1.
                listingQuery1 = "Select ParamID1 from LanguageDescriptors where AppID = " + appID + " and DescriptorID = 1 and LanguageID = " + originLanguageId;
                listingQuery2 = "Select ParamID2 from LanguageDescriptors where AppID = " + appID + " and DescriptorID = 1 and LanguageID = " + listingLanguageId;

                cursor = helper.query(listingQuery1);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        originLevel1 = cursor.getInt(0);
                    }
                    cursor.close();
                }

                cursor = helper.query(listingQuery2);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        listingLevel1 = cursor.getInt(0);
                    }
                    cursor.close();
                }

                listingLevel = Math.min(originLevel1, listingLevel1);
            }
        } catch (Exception ignored) {
            // Any database or lookup exception yields a gap of 0.
            return 0;
        }

        // -1 only comes from the alphabet branch with no row.
        if (originLevel == -1) return 0;

        // A non-positive expected level gives 0, while a stored level above the expected one gives
        // a negative gap.
        if (listingLevel > 0) return listingLevel - originLevel;
        return 0;
    }
}
