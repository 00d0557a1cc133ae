/*
 * Bottom popup with a date picker and a 24-hour time picker that turns the chosen moment into a
 * formatted string. showDatePop seeds both pickers from a text date, and confirming reads them
 * back, formats them with the full pattern and passes the string and the fields to the listener.
 * Seconds have no picker, so a field carries them over from the seeded value.
 */
package com.briribex.common.datepicker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.briribex.common.log.LogUtil;
import com.briribex.common.util.StringUtil;
import com.briribex.common.widget.MyPopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日期时间选择弹窗；日期文本格式为yyyy-MM-dd HH:mm:ss（也接受yyyy-MM-dd）
 */
public class DatePickerView {
    /**
     * Order matters: the full pattern is tried first, and a date-only string fails it and then
     * matches the second, leaving the time at midnight.
     */
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private Activity activity;
    private OnDataChangeFinishedListenr onDataChangeFinishedListenr;
    private MyPopupWindow datePop;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Seconds of the seeded time, reused unchanged on confirm because neither picker edits them;
     * zero if the popup was never shown.
     */
    private int second;

    public DatePickerView(Activity activity, OnDataChangeFinishedListenr onDataChangeFinishedListenr) {
        this.activity = activity;
        this.onDataChangeFinishedListenr = onDataChangeFinishedListenr;
        initDatePop();
    }

    public void setOnDataChangeFinishedListenr(OnDataChangeFinishedListenr onDataChangeFinishedListenr) {
        this.onDataChangeFinishedListenr = onDataChangeFinishedListenr;
    }

    /**
     * @param formatDate 初始日期；为空或无法解析时用当前时间
     */
    public void showDatePop(View parentView, String formatDate) {
        Calendar calendar = Calendar.getInstance();
        if (!StringUtil.isEmpty(formatDate)) {
            for (int i = 0; i < FORMATS.length; i++) {
                try {
                    // The first pattern that parses wins; if none does, the calendar keeps the
                    // current time set above.
                    calendar.setTime(new SimpleDateFormat(FORMATS[i]).parse(formatDate));
                    break;
                } catch (ParseException e) {
                    LogUtil.i("DatePickerView", "not " + FORMATS[i] + ": " + formatDate);
                }
            }
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        second = calendar.get(Calendar.SECOND);
        datePop.setParentView(parentView);
        datePop.showAsLocation(Gravity.BOTTOM, 0, 0);
    }

    private void initDatePop() {
        datePicker = new DatePicker(activity);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        datePop = MyPopupWindow.okPanel(activity, new Runnable() {
            @Override
            public void run() {
                onDateFinished();
            }
        }, datePicker, timePicker);
    }

    private void onDateFinished() {
        int year = datePicker.getYear();
        int monthOfYear = datePicker.getMonth();
        int dayOfMonth = datePicker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        // GregorianCalendar takes a 0-based month like DatePicker, so the picker's month passes
        // through unchanged; the output always uses the full pattern, even when the input was
        // date-only.
        String formatDate = new SimpleDateFormat(FORMATS[0]).format(
                new GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute, second).getTime());
        // Without a listener, the result is dropped once the popup has closed.
        if (onDataChangeFinishedListenr != null) {
            onDataChangeFinishedListenr.onDataFinished(formatDate, year, monthOfYear, dayOfMonth, hour, minute, second);
        }
    }

    /**
     * 日期选择完成回调；monthOfYear从0开始，与DatePicker一致
     */
    public interface OnDataChangeFinishedListenr {
        void onDataFinished(String formatDate, int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second);
    }
}
