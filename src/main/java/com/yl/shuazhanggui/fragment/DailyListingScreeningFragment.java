package com.yl.shuazhanggui.fragment;

/**
 * Filter panel of the daily listing: the same start and end times as the billing details' panel.
 */
public class DailyListingScreeningFragment extends PrintAllBillingScreeningFragment {

    public interface OnDailyListingScreening extends PrintAllBillingScreeningFragment.OnDailyListingScreening {
    }

    public DailyListingScreeningFragment() {
    }

    public DailyListingScreeningFragment(OnDailyListingScreening screen) {
        super(screen);
    }
}
