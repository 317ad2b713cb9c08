/*
 * Picks a date with three wheels (year, month and day) and passes it as a string to an LJDo
 * callback. The label starts with the date formatted as yyyy-MM-dd. It is rebuilt from all three
 * wheels whenever any of them moves. The submit button puts the label text in the clicked view's
 * tag before calling back.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.pl.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.util.CommonUtil;
import net.garderio.util.DateUtil;

public class UserYhhdDateDialog extends Dialog implements WheelView.OnSelectListener {

    private WheelView year_wv, month_wv, day_wv;
    private TextView jssj;

    public UserYhhdDateDialog(final LJActivity context, final LJDo lj) {
        super(context, R.style.Dialog_Fullscreen);

        setContentView(R.layout.dialog_useryhhd_date);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        jssj = findViewById(R.id.jssj);
        findViewById(R.id.bg).setOnClickListener(clickListener);
        findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lj != null) {
                    // The chosen date travels in the button's tag, so the callback must read it
                    // from there.
                    v.setTag(jssj.getText() + "");
                    lj.toDo(v);
                }
                dismiss();
            }
        });

        year_wv = findViewById(R.id.year_wv);
        month_wv = findViewById(R.id.month_wv);
        day_wv = findViewById(R.id.day_wv);

        ArrayList<String> years = new ArrayList<>();
        ArrayList<String> months = new ArrayList<>();
        ArrayList<String> days = new ArrayList<>();

        Calendar cal = Calendar.getInstance();

        int fromYear = cal.get(Calendar.YEAR);
        for (int i = 1; i < 13; i++) {
            months.add(i + "月");
        }
        for (int i = 1; i < 32; i++) {
            days.add(i + "日");
        }
        // Ten years are offered, from the current year to nine years ahead, so no past year can be
        // picked.
        for (int i = 0; i < 10; i++) {
            years.add((fromYear + i) + "年");
        }

        year_wv.setData(years);
        year_wv.setDefault(0);
        month_wv.setData(months);
        // Calendar.MONTH is zero-based, which matches the list where index 0 is "1月".
        month_wv.setDefault(cal.get(Calendar.MONTH));
        day_wv.setData(days);
        // day list starts at "1日" (index 0)
        day_wv.setDefault(cal.get(Calendar.DAY_OF_MONTH) - 1);

        jssj.setText(DateUtil.formateDate("yyyy-MM-dd"));

        day_wv.setOnSelectListener(this);
        year_wv.setOnSelectListener(this);
        month_wv.setOnSelectListener(this);

    }

    /**
     * Nothing happens when a wheel stops; the label is already current from selecting.
     */
    @Override
    public void endSelect(int id, String text) {

    }

    @Override
    public void selecting(int id, String text) {
        // The id and text of the moving wheel are ignored; all three current selections are read,
        // so any wheel change rebuilds the whole date.
        String year = year_wv.getSelectedText();
        String month = month_wv.getSelectedText();
        String day = day_wv.getSelectedText();

        if (CommonUtil.isNotEmpty(year) && CommonUtil.isNotEmpty(month) && CommonUtil.isNotEmpty(day)) {

            year = year.replace("年", "");
            month = month.replace("月", "");
            day = day.replace("日", "");
            // The day wheel offers 31 days in every month; a later day gives the month's last.
            int last = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            // Example: day 31 in month 4 gives last = 30 and day "30"; February yields 28 or 29
            // because GregorianCalendar counts leap years.
            day = "" + Math.min(Integer.parseInt(day), last);

            jssj.setText(year + "-" + month + "-" + day);
        }

    }
}
