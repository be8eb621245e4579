package app.onboarding;

/**
 * The paywall page for a trial variant that has no page of its own: the plan list.
 */
public class FallbackPlanFragment extends SubscriptionFragment {
}
