package com.jalmetec.utilitygeneral3;

import android.content.Context;

public class TrialPeriodChecker
{
    //install time must be within this period of *now*.
    private static final long TRIAL_PERIOD_LEN_MS = 259200000; // 3 days

    // Returns true iff the install time is within the trial period
    // (relative to current time).
    public static boolean isWithinTrialPeriod(Context context)
    {
        long installAt = InstallRecord.getInstallTime(context);
        long now = System.currentTimeMillis();

        // A clock set before the install time also counts as outside the trial. The window is
        // 259200000 ms, that is 3 × 24 × 3600 × 1000.
        return now < installAt + TRIAL_PERIOD_LEN_MS && now >= installAt;
    }
}
