/*
 * The same panel pattern with a merchant field added. The start and end times are pre-filled, and
 * the merchant row is revealed for level 0 users. The determine button passes merchant, start and
 * end, each trimmed, to the listener. The listener is the constructor argument, or otherwise the
 * host Activity cast in onAttach, which must then implement OnSelfHelpPayScreening.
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
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.mytools.DateUtils;

/**
 * Filter panel of the self-service records: a start and an end time (yyyy-MM-dd HH:mm:ss), today
 * from midnight to now at first, and for a manager (user level 0) the merchant number ("all" for
 * every merchant), handed to the screen's determine.
 */
public class SelfHelpPayScreeningFragment extends Fragment {

    public interface OnSelfHelpPayScreening {
        void determine(String mchnt_name, String startTime, String endTime);
    }

    private OnSelfHelpPayScreening screen;

    public SelfHelpPayScreeningFragment() {
    }

    /**
     * This listener is kept only in a field. A fragment recreated through the empty constructor
     * gets its listener from the Activity instead.
     */
    public SelfHelpPayScreeningFragment(OnSelfHelpPayScreening screen) {
        this.screen = screen;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (screen == null) {
            screen = (OnSelfHelpPayScreening) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bills_screening, container, false);
        final EditText start = (EditText) view.findViewById(R.id.screening_start);
        final EditText end = (EditText) view.findViewById(R.id.screening_end);
        final EditText merchant = (EditText) view.findViewById(R.id.screening_merchant);
        start.setText(DateUtils.getCurrentDate() + " 00:00:00");
        end.setText(DateUtils.getCurrentTime());
        // The merchant row is only ever made visible here; for other levels it keeps the
        // visibility set in the layout. Its field is still read on confirm in every case.
        if (CacheInstance.getInstance().getUserLevel() == 0) {
            view.findViewById(R.id.screening_merchant_row).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.screening_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments go in the order merchant, start, end, matching determine's
                // parameters. An empty merchant field passes an empty string.
                screen.determine(merchant.getText().toString().trim(), start.getText().toString().trim(), end.getText().toString().trim());
            }
        });
        return view;
    }
}
