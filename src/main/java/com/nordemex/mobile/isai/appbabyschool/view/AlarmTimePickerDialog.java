package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.TimePickerDialog;
import android.content.Context;

/** The time picker of the schedule editor: picks an hour and a minute for a reminder's time. */
public class AlarmTimePickerDialog extends TimePickerDialog {

    public AlarmTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                 boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
