/*
 * A popup with a date picker and a 24-hour time picker. setTime can preset both pickers from a
 * "yyyy-MM-dd HH:mm:ss" string, and setTitle sets the heading. The confirm button formats the
 * picked values, passes them to the listener and closes the popup.
 */
package cn.rallenex.mall;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.rallenex.rmt.R;
import cn.rallenex.rmt.view.base.BasePopupWindow;

/**
 * Picks a date and a time; confirm hands "yyyy-MM-dd HH:mm" to the listener and closes.
 */
public class DatePickerMMddHHmmPopupWindow extends BasePopupWindow {

    /**
     * Receives the picked time as "yyyy-MM-dd HH:mm", to the minute and without seconds.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    /**
     * Assigned after super() returns. The confirm click reads it only when pressed, and by then it
     * is set.
     */
    private final OnTimeSelectedListener listener;
    // Set by initViews, which runs inside the super constructor: no initializers here.
    private TextView titleTV;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DatePickerMMddHHmmPopupWindow(Context context, OnTimeSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_date_picker;
    }

    @Override
    protected void initViews(View root) {
        titleTV = (TextView) root.findViewById(R.id.titleTV);
        datePicker = (DatePicker) root.findViewById(R.id.datePicker);
        timePicker = (TimePicker) root.findViewById(R.id.timePicker);
        // In 24-hour mode getCurrentHour returns 0 to 23, which %02d prints as it is.
        timePicker.setIs24HourView(true);
        root.findViewById(R.id.confirmBtn).setOnClickListener(v -> {
            // DatePicker months start at 0, hence the +1. Month index 2 with hour 9 and minute 5
            // gives "-03-" and "09:05". The fixed locale keeps the digits the same whatever the
            // device locale is.
            listener.onTimeSelected(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
                    datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
            dismiss();
        });
    }

    public void setTitle(String title) {
        // titleTV exists as soon as the constructor returns, so this can be called right after
        // construction.
        titleTV.setText(title);
    }

    /** time: "yyyy-MM-dd HH:mm:ss". */
    public void setTime(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
        } catch (ParseException e) {
            // Text that does not parse leaves both pickers on their current values.
            return;
        }
        // Calendar.MONTH is 0-based like DatePicker's month, so it is passed without adjustment.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
    }
}
