package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import com.elvalio.mobiledialer.onyx.v_max.R;

import java.util.Locale;

/**
 * Formats call durations: seconds as m:ss, or whole minutes with the unit label loaded by
 * initialize.
 */
public final class DurationFormatter {
    private static String minutesLabel = "min";

    private DurationFormatter() {
    }

    /** Loads the minutes label from the resources. */
    public static void initialize(Context context) {
        minutesLabel = context.getString(R.string.minutes_label);
    }

    /**
     * minInSec 1: duration is in seconds and is shown as m:ss (75 gives "1:15").
     * Otherwise duration is whole minutes shown with the label (3 gives "3 min").
     */
    public static CharSequence format(long duration, int minInSec) {
        if (minInSec == 1) {
            return String.format(Locale.US, "%d:%02d", duration / 60, duration % 60);
        }
        return duration + " " + minutesLabel;
    }
}
