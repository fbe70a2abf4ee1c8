package cn.rallenex.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Date picker starting at the given day; the month handed to the listener is 1-based.
 */
public class ProfileDateDialog {

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    public static DatePickerDialog showDialog(Context context, Calendar initial, OnDateSetListener listener) {
        DatePickerDialog d = new DatePickerDialog(context, (view, year, month, day) -> listener.onDateSet(year, month + 1, day),
                initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        d.show();
        return d;
    }
}
