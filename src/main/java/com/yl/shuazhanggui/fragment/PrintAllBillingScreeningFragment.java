/*
 * A filter panel that pre-fills a start and an end time field. The determine button hands their
 * trimmed text to a listener. The listener comes from the constructor, or otherwise from the host
 * Activity in onAttach. In that case the Activity must implement OnDailyListingScreening, or the
 * cast throws ClassCastException.
 */
package com.yl.shuazhanggui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.mytools.DateUtils;

/**
 * Filter panel of the billing details and the daily listing: a start and an end time (yyyy-MM-dd HH:mm:ss), today from
 * midnight to now at first, handed to the screen's determine.
 */
public class PrintAllBillingScreeningFragment extends Fragment {

    public interface OnDailyListingScreening {
        void determine(String startTime, String endTime);
    }

    private OnDailyListingScreening screen;

    public PrintAllBillingScreeningFragment() {
    }

    /**
     * This listener lives only in a field. If the system recreates the fragment through the empty
     * constructor, the listener falls back to the host Activity in onAttach.
     */
    public PrintAllBillingScreeningFragment(OnDailyListingScreening screen) {
        this.screen = screen;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is filled in only when none was given, so a listener passed to the
        // constructor takes precedence over the Activity.
        if (screen == null) {
            screen = (OnDailyListingScreening) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bills_screening, container, false);
        final EditText start = (EditText) view.findViewById(R.id.screening_start);
        final EditText end = (EditText) view.findViewById(R.id.screening_end);
        // The default range runs from today at 00:00:00 up to the current time. The values are not
        // checked before they are passed on.
        start.setText(DateUtils.getCurrentDate() + " 00:00:00");
        end.setText(DateUtils.getCurrentTime());
        view.findViewById(R.id.screening_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the user typed is passed on trimmed, including empty strings.
                screen.determine(start.getText().toString().trim(), end.getText().toString().trim());
            }
        });
        return view;
    }
}
