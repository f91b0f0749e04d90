/*
 * Shows a one-row chooser with a title at the start, the text of the current option, and a
 * drop-down arrow at the end. setup stores the option strings and creates one OptionDialog and one
 * ValueSink, and every click reuses both. On each click the caller's consumer refills the sink
 * before the dialog opens. When the dialog reports a choice, onValueSelected writes options[index]
 * into the value text and passes the sink to the current ValueWatcher, if one is set. onMeasure
 * sizes the row from its three children, and onLayout pins the arrow to the end edge with the
 * value text directly before it.
 */
package com.briravo.easygeom.component.valuext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.briravo.easygeom.R;

import java.util.function.Consumer;

import choice.OptionDialog;

import value.ValueSink;
import value.ValueSinkFactory;
import value.ValueWatcher;

public class OptionBar extends ViewGroup {

    public final AppCompatTextView titleText;
    public final AppCompatTextView valueText;
    public final AppCompatImageView icon;
    public ValueWatcher valueWatcher;
    /**
     * Set by setup, and onValueSelected indexes into it, so setup must run before any selection
     * arrives.
     */
    public String[] options;

    public OptionBar(Context context) {
        super(context);
        icon = new AppCompatImageView(context);
        addView(icon);
        titleText = new AppCompatTextView(context);
        addView(titleText);
        valueText = new AppCompatTextView(context);
        addView(valueText);
        initIcon();
    }

    public OptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new AppCompatImageView(context);
        addView(icon);
        titleText = new AppCompatTextView(context);
        addView(titleText);
        valueText = new AppCompatTextView(context);
        addView(valueText);
        initIcon();
    }

    private void showOptionDialog(Consumer<ValueSink> optionConsumer, ValueSink valueSink, OptionDialog dialog, View v) {
        // The consumer refills the shared sink on every open, so the dialog starts from the
        // caller's current value rather than the last one it reported.
        optionConsumer.accept(valueSink);
        dialog.setOnValueSelectedListener(this::onValueSelected);
        dialog.setValueSink(valueSink);
        dialog.show();
    }

    public void setup(String title, String[] options, Consumer<ValueSink> optionConsumer, ValueWatcher valueWatcher) {
        titleText.setText(title);
        this.options = options;
        OptionDialog dialog = new OptionDialog(getContext());
        dialog.setTitle(title);
        dialog.setOptions(options);
        ValueSink valueSink = ValueSinkFactory.create(16646407);
        // A click anywhere on the row opens the dialog, and the sink and dialog captured here are
        // the same instances on every click.
        super.setOnClickListener(v-> showOptionDialog(optionConsumer, valueSink, dialog, v));
        optionConsumer.accept(valueSink);
        // The sink's index must fall within options or this lookup throws. The watcher is attached
        // only afterwards and is not told about this initial value.
        valueText.setText(options[valueSink.getIndex()]);
        setValueWatcher(valueWatcher);
    }

    public final void initIcon() {
        Context context = this.getContext();
        Resources res = getResources();
        Resources.Theme theme = context.getTheme();
        Drawable dropDown = ResourcesCompat.getDrawable(res, R.drawable.baseline_arrow_drop_down_24, theme);
        icon.setImageDrawable(dropDown);
    }

    public final void onValueSelected(ValueSink valueSink) {
        valueText.setText(options[valueSink.getIndex()]);
        // Reads the field once into a local so that the null check and the call see the same
        // watcher.
        ValueWatcher listener = valueWatcher;
        if (listener != null) {
            listener.onValueChanged(valueSink);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int w, h, x, y;
        w = titleText.getMeasuredWidth();
        h = titleText.getMeasuredHeight();
        x = getPaddingStart();
        // Children are centred in the full height, and vertical padding is not subtracted.
        y = (b - t - h) / 2;
        titleText.layout(x, y, x + w, y + h);

        w = icon.getMeasuredWidth();
        h = icon.getMeasuredHeight();
        // Coordinates are relative to this view, hence r - l. For example, a width of 400, end
        // padding of 10 and a 48-wide icon give x = 342.
        x = r - l - getPaddingEnd() - w;
        y = (b - t - h) / 2;
        icon.layout(x, y, x + w, y + h);

        w = valueText.getMeasuredWidth();
        h = valueText.getMeasuredHeight();
        // Starts from the icon's x, so the value text ends exactly where the icon begins; a
        // 100-wide text lands at 242 in the example above.
        x = x - w;
        y = (b - t - h) / 2;
        valueText.layout(x, y, x + w, y + h);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //measure the children
        measureChild(titleText, widthMeasureSpec, heightMeasureSpec);
        measureChild(valueText, widthMeasureSpec, heightMeasureSpec);
        measureChild(icon, widthMeasureSpec, heightMeasureSpec);
        int w = 0;
        int h = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else {
            // Without an exact width the row asks for the sum of its children plus horizontal
            // padding, for example 120 + 80 + 48 + 16 + 16 = 280.
            w += titleText.getMeasuredWidth();
            w += valueText.getMeasuredWidth();
            w += icon.getMeasuredWidth();
            w = w + getPaddingStart() + getPaddingEnd();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else {
            // The height is the tallest of the three children plus top and bottom padding.
            h = Math.max(h, titleText.getMeasuredHeight());
            h = Math.max(h, valueText.getMeasuredHeight());
            h = Math.max(h, icon.getMeasuredHeight());
            h = h + getPaddingTop() + getPaddingBottom();
        }
        //MUST CALL THIS
        setMeasuredDimension(w, h);
    }

    public void setValueWatcher(ValueWatcher valueWatcher) {
        this.valueWatcher = valueWatcher;
    }
}
