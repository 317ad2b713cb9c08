// Stand-in for the pl WheelView picker: a plain view that keeps a list of texts and a selected index, drawing the selected text.
package com.pl.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = -1;
    private OnSelectListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(List<String> list) {
        data.clear();
        if (list != null) data.addAll(list);
        selected = data.isEmpty() ? -1 : 0;
        invalidate();
    }

    /** Selects the index without calling the listener. */
    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) selected = index;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        return selected >= 0 && selected < data.size() ? data.get(selected) : "";
    }

    public void setOnSelectListener(OnSelectListener l) {
        listener = l;
    }

    /** Stand-in hook for a scroll: selects the index and calls the listener (selecting, then endSelect). */
    public void select(int index) {
        if (index < 0 || index >= data.size()) return;
        selected = index;
        invalidate();
        if (listener != null) {
            listener.selecting(index, data.get(index));
            listener.endSelect(index, data.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) (paint.getTextSize() * 3);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the selected text is drawn and there is no touch scrolling, unlike the library
        // wheel, which shows neighbouring items and reports scrolls to the listener.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(getSelectedText(), getWidth() / 2f, y, paint);
    }
}
