/*
 * Keeps the time picked in a TimePickerDialog between an optional minimum and maximum. The
 * constructor reaches the superclass's private mTimePicker field by reflection and registers this
 * dialog as its time-change listener. After that, onTimeChanged accepts in-range times and snaps
 * the picker back to the last accepted time otherwise. setMin and setMax also pull the current
 * time inside the new bound.
 */
package br.com.calnovan;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

public class CustomTimePickerDialog extends TimePickerDialog {
    private int mCurrentHour, mCurrentMinute, mMinHour, mMinMinute, mMaxHour, mMaxMinute;



    public CustomTimePickerDialog(final Context context, final int theme,
                                  final OnTimeSetListener callBack, final int hourOfDay,
                                  final int minute, final boolean is24HourView) {
        super(context, theme, callBack, hourOfDay, minute, is24HourView);

        // The values -1 and 25/61 lie outside any real hour or minute, so no bound applies until
        // setMin or setMax is called.
        mMinHour = -1;
        mMinMinute = -1;
        mMaxHour = 25;
        mMaxMinute = 61;


        mCurrentHour = hourOfDay;
        mCurrentMinute = minute;


        try {
            // The lookup depends on the platform dialog declaring a field with this name. If any
            // of the caught exceptions occurs, the stack trace is printed and no bounds checking
            // is hooked up.
            final Field mTimePickerField = getClass().getSuperclass().getDeclaredField("mTimePicker");
            mTimePickerField.setAccessible(true);


            final TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);

             mTimePicker.setOnTimeChangedListener(this);
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }



    }

    public void setMin(final int hour, final int minute) {
        mMinHour = hour;
        mMinMinute = minute;

        // Both calendars keep today's date and differ only in hour and minute, so before()
        // compares times of day. Example: min 9:30 and current 8:45 moves the current time to 9:30
        // and updates the picker.
        final Calendar calendar1 = Calendar.getInstance();
        final Calendar calendar2 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, mMinHour);
        calendar1.set(Calendar.MINUTE, mMinMinute);
        calendar2.set(Calendar.HOUR_OF_DAY, mCurrentHour);
        calendar2.set(Calendar.MINUTE, mCurrentMinute);


        if (calendar2.before(calendar1)) {
            mCurrentHour = mMinHour;
            mCurrentMinute = mMinMinute;
            updateTime(mCurrentHour, mCurrentMinute);
        }


    }

    public void setMax(final int hour, final int minute) {
        mMaxHour = hour;
        mMaxMinute = minute;

        final Calendar calendar1 = Calendar.getInstance();
        final Calendar calendar2 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, mMaxHour);
        calendar1.set(Calendar.MINUTE, mMaxMinute);
        calendar2.set(Calendar.HOUR_OF_DAY, mCurrentHour);
        calendar2.set(Calendar.MINUTE, mCurrentMinute);


        if (calendar2.after(calendar1)) {
            mCurrentHour = mMaxHour;
            mCurrentMinute = mMaxMinute;
            updateTime(mCurrentHour, mCurrentMinute);
        }

    }


    @Override
    public void onTimeChanged(final TimePicker view, final int hourOfDay,
                              final int minute) {
        boolean validTime = true;

        // Hour 0 is exempt from the earlier-hour test, so 00:xx passes it. With min 9:30, picking
        // 9:15 fails because the hour matches and 15 < 30.
        if ((hourOfDay != 0 && hourOfDay < mMinHour)
                || ((hourOfDay == mMinHour) && (minute < mMinMinute))) {
            validTime = false;
        }
        //00:00 as meia-noite
        if ((hourOfDay <= mMaxHour)
                && ((hourOfDay != mMaxHour) || (minute <= mMaxMinute))) {
        } else {
            // The maximum is rejected only when the hour is above it, or the hour equals it and
            // the minute is above it.
            validTime = false;
        }

        if (validTime) {
            mCurrentHour = hourOfDay;
            mCurrentMinute = minute;
        }

        // Runs even for valid input, so a rejected change is visibly reverted to
        // mCurrentHour:mCurrentMinute.
        updateTime(mCurrentHour, mCurrentMinute);

    }
}
