/*
 * Stand-in for the TimeSelector library (org.feezu.liuli.timeselector), which can't be had here: a dialog
 * with a date picker and a time picker kept between the start and end times, handing the picked time
 * back as "yyyy-MM-dd HH:mm".
 */
package org.feezu.liuli.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSelector {

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    public enum MODE {
        YMD,
        YMDHM
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private Context context;
    private ResultHandler handler;
    private Date startDate;
    private Date endDate;
    private MODE mode = MODE.YMDHM;
    private TimePicker timePicker;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.startDate = parse(startDate);
        this.endDate = parse(endDate);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
        if (timePicker != null) {
            timePicker.setVisibility(mode == MODE.YMD ? View.GONE : View.VISIBLE);
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        Context dialogContext = builder.getContext();
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);

        final DatePicker datePicker = new DatePicker(dialogContext);
        datePicker.setCalendarViewShown(false);
        // 先设最大值再设最小值, 以免最小值大于旧的最大值
        datePicker.setMaxDate(endDate.getTime());
        datePicker.setMinDate(startDate.getTime());
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

        timePicker = new TimePicker(dialogContext);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(start.get(Calendar.MINUTE));
        timePicker.setVisibility(mode == MODE.YMD ? View.GONE : View.VISIBLE);

        LinearLayout layout = new LinearLayout(dialogContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);

        builder.setView(layout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar picked = Calendar.getInstance();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                Date time = picked.getTime();
                if (time.before(startDate)) {
                    time = startDate;
                }
                if (time.after(endDate)) {
                    time = endDate;
                }
                handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(time));
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private static Date parse(String time) {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time, new ParsePosition(0));
    }
}
