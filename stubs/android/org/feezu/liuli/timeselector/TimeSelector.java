// Stand-in for the liuli TimeSelector date/time picker: a plain dialog showing the chosen time, whose confirm button hands it to the ResultHandler.
package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeSelector {
    public interface ResultHandler {
        void handle(Date time);
    }

    public static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Date start, end;
    private Date selected;
    private boolean loop = true;
    private Dialog dialog;
    private TextView timeView;

    /** startDate, endDate and the initially selected time are "yyyy-MM-dd HH:mm" strings. */
    public TimeSelector(Context context, ResultHandler handler, String startDate, String endDate, String selectedDate) {
        this.context = context;
        this.handler = handler;
        this.start = parse(startDate, null);
        this.end = parse(endDate, null);
        this.selected = clamp(parse(selectedDate, new Date()));
    }

    /**
     * The flag is stored but never read here; the library uses it to make its wheels wrap around.
     */
    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    public void show() {
        if (dialog == null) {
            // The dialog holds only the time text and a confirm button, so unlike the library
            // there are no wheels for changing the time by hand.
            dialog = new Dialog(context);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            timeView = new TextView(context);
            Button ok = new Button(context);
            ok.setText("确定");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(format(selected));
                }
            });
            box.addView(timeView);
            box.addView(ok);
            dialog.setContentView(box);
        }
        timeView.setText(format(selected));
        dialog.show();
    }

    // ---- stand-in hooks for tests ----

    /** Picks a time ("yyyy-MM-dd HH:mm", kept within the start/end range), hands it to the ResultHandler and closes the dialog. */
    public void select(String time) {
        selected = clamp(parse(time, selected));
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        handler.handle(selected);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public String getSelectedTime() {
        return format(selected);
    }

    private Date clamp(Date d) {
        if (start != null && d.before(start)) return start;
        if (end != null && d.after(end)) return end;
        return d;
    }

    private static Date parse(String s, Date fallback) {
        try {
            return s == null ? fallback : new SimpleDateFormat(FORMAT, Locale.US).parse(s);
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static String format(Date d) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(d);
    }
}
