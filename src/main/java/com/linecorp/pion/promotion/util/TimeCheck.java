/*
 * Decides whether something may be shown again, based on a stored millisecond timestamp. It checks
 * either that the current calendar day is later than the timestamp's day, or that a given number
 * of hours has passed since the timestamp. Each setter computes the answer at once from the
 * current clock and stores it in mExposable, which isExposable returns. A setter must therefore
 * run first; otherwise isExposable returns false.
 */
package com.linecorp.pion.promotion.util;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeCheck {
    private static final String TAG = "PION_imeCheck";
    private boolean mExposable;
    private final Long mTimestamp;

    public enum Type {
        OnDay, Hour
    }

    public TimeCheck(Long timestamp) {
        this.mTimestamp = timestamp;
    }

    public TimeCheck setTypeOnDay() {
        setType(Type.OnDay);
        return this;
    }

    public TimeCheck setTypeHour(int hour) {
        setType(Type.Hour, hour);
        return this;
    }

    public TimeCheck setType(Type type) {
        // A wrong type only logs; the day comparison still runs.
        if (!Type.OnDay.equals(type))
            Log.e(TAG, "type is wrong. please put Type.OnDay");

        Calendar now = new GregorianCalendar();
        Calendar lastTime = new GregorianCalendar();
        lastTime.setTimeInMillis(mTimestamp);

        // A later year always counts as a new day; within the same year, day-of-year decides.
        // Stored 31 Dec with now 1 Jan of the next year gives true, and two times on the same day
        // give false.
        if (now.get(Calendar.YEAR) > lastTime.get(Calendar.YEAR)) mExposable = true;
        else
            mExposable = now.get(Calendar.DAY_OF_YEAR) > lastTime.get(Calendar.DAY_OF_YEAR) ? true : false;

        return this;
    }

    public TimeCheck setType(Type type, int hour) {
        // A wrong type only logs; the hour comparison still runs.
        if (!Type.Hour.equals(type))
            Log.e(TAG, "type is wrong. please put Type.Hour");

        Calendar now = new GregorianCalendar();
        Calendar pastTime = new GregorianCalendar();
        Date date = new Date();

        date.setTime(mTimestamp);
        pastTime.setTime(date);
        // Example: a timestamp at 10:00 with hour 24 becomes true only after 10:00 the next day,
        // because after() is strict.
        pastTime.add(Calendar.HOUR, hour);

        mExposable = now.after(pastTime);
        return this;
    }

    /**
     * compare exposable
     * @return result exposable
     */
    public boolean isExposable() {
        return mExposable;
    }
}
