/*
 * A one-row settings control: a title at the start, then a value label and an icon at the end. The
 * constructor builds the three children and applies styled text and size. bindOption shows the
 * label for the current value and sets up a picker dialog with every label. A click listener holds
 * that dialog with the list and the getter and setter. onMeasure sums the child widths and takes
 * the tallest child, and onLayout places the children using those measured sizes.
 */
package com.briravo.easygeom.component.value;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.briravo.easygeom.R;

import java.util.function.Consumer;
import java.util.function.Supplier;

import util.AppUtils;

import option.OptionList;
import option.OptionPickerDialog;
import option.ValueWatcher;

import widget.OptionClickListener;

public class OptionBar extends ViewGroup {

  public final AppCompatImageView icon;
  public final AppCompatTextView title;
  public final AppCompatTextView valueText;
  public ValueWatcher valueWatcher;
  public static final int DEFAULT_INDEX = 0;

  public OptionBar(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    icon = new AppCompatImageView(context);
    addView(icon);
    title = new AppCompatTextView(context);
    addView(title);
    valueText = new AppCompatTextView(context);
    addView(valueText);

    try {
      final TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.OptionBar);
      // Index 1 of the styleable array is the title text and index 0 the text size in pixels,
      // which falls back to 40 px when not set; title and value share that size.
      title.setText(styles.getString(1));
      final float textSize = styles.getDimension(0, 40.0F);
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      styles.recycle();
    } catch (final RuntimeException exception) {
      AppUtils.logError(exception);
    }

    final Context ctx = getContext();
    final Resources res = getResources();
    final Resources.Theme theme = ctx.getTheme();

    icon.setImageDrawable(ResourcesCompat.getDrawable(res, 2131165305, theme));
  }

  /**
   * The value is read once per call, so valueText is only refreshed when bindOption runs again.
   * Each call builds a new dialog and replaces the click listener.
   */
  public final void bindOption(
      final OptionList list, final Supplier<Integer> onGetValue, final Consumer<Integer> onSetValue) {

    final Context ctx = getContext();
    final int value = onGetValue.get();
    // The first item whose value equals the current value gives the label; if none matches, the
    // text is the empty string.
    valueText.setText(
        list.items.stream()
            .filter(item -> item.value == value)
            .map(item -> item.label)
            .findFirst()
            .orElse(""));
    final OptionPickerDialog dialog = new OptionPickerDialog(ctx, 1);
    dialog.setTitle(title.getText());
    dialog.data = list;
    final NumberPicker picker = (NumberPicker) dialog.content;
    // Picker positions 0..size-1 map to item positions in the list, so three items give the range
    // 0 to 2.
    picker.setDisplayedValues(list.items.stream().map(item -> item.label).toArray(String[]::new));
    picker.setMinValue(0);
    picker.setMaxValue(((OptionList) dialog.data).items.size() - 1);
    // This is given the stored value, not a picker position.
    dialog.selectValue(value);
    super.setOnClickListener(new OptionClickListener(this, dialog, list, onSetValue, onGetValue));
  }

  @Override
  public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    measureChild(title, widthMeasureSpec, heightMeasureSpec);
    measureChild(valueText, widthMeasureSpec, heightMeasureSpec);
    measureChild(icon, widthMeasureSpec, heightMeasureSpec);
    // Width is the exact spec size, or in any other mode the three widths plus start and end
    // padding, e.g. 200 + 80 + 48 + 16 + 16 = 360.
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int width;
    if (widthMode == MeasureSpec.EXACTLY) {
      width = MeasureSpec.getSize(widthMeasureSpec);
    } else {
      int currentWidth = title.getMeasuredWidth();
      currentWidth += valueText.getMeasuredWidth();
      currentWidth += icon.getMeasuredWidth();

      final int paddingStart = getPaddingStart();
      currentWidth += paddingStart;
      final int paddingEnd = getPaddingEnd();
      currentWidth += paddingEnd;
      width = currentWidth;
    }

    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    final int height;
    // Height is the exact spec size, or else the tallest child plus top and bottom padding, e.g.
    // max(40, 40, 48) + 8 + 8 = 64.
    if (heightMode == MeasureSpec.EXACTLY) {
      height = MeasureSpec.getSize(heightMeasureSpec);
    } else {
      int currentHeight = 0;
      currentHeight = Math.max(title.getMeasuredHeight(), currentHeight);

      currentHeight = Math.max(valueText.getMeasuredHeight(), currentHeight);
      currentHeight = Math.max(icon.getMeasuredHeight(), currentHeight);

      final int paddingTop = getPaddingTop();
      currentHeight += paddingTop;
      final int paddingBottom = getPaddingBottom();
      currentHeight += paddingBottom;
      height = currentHeight;
    }
    setMeasuredDimension(width, height);
  }

  /**
   * Coordinates are relative to this view, and each child is centred in the full height, e.g.
   * height 64 and title 40 give a top of 12.
   */
  @Override
  public final void onLayout(
      final boolean changed, final int left, final int top, final int right, final int bottom) {
    final View titleView = title;
    final int titleViewWidth = titleView.getMeasuredWidth();
    final int titleViewHeight = titleView.getMeasuredHeight();
    final int titlePaddingStart = getPaddingStart();
    final int height = bottom - top;
    final int titleTopPosition = (height - titleViewHeight) / 2;
    titleView.layout(
        titlePaddingStart,
        titleTopPosition,
        titlePaddingStart + titleViewWidth,
        titleTopPosition + titleViewHeight);

    final View imageView = icon;
    final int imageViewWidth = imageView.getMeasuredWidth();
    final int imageViewHeight = imageView.getMeasuredHeight();
    // The icon's right edge sits on the end padding, e.g. 360 - 16 - 48 = 296.
    final int imageViewRightPosition = right - left - getPaddingEnd() - imageViewWidth;
    final int imageViewTopPosition = (height - imageViewHeight) / 2;
    imageView.layout(
        imageViewRightPosition,
        imageViewTopPosition,
        imageViewRightPosition + imageViewWidth,
        imageViewTopPosition + imageViewHeight);

    final View valueTextView = valueText;
    final int valueViewWidth = valueTextView.getMeasuredWidth();
    final int valueViewHeight = valueTextView.getMeasuredHeight();

    // The value text ends where the icon starts, with no gap, e.g. 296 - 80 = 216.
    final int valueTextViewXPos = imageViewRightPosition - valueViewWidth;
    final int valueTextViewYPos = (height - valueViewHeight) / 2;
    valueTextView.layout(
        valueTextViewXPos,
        valueTextViewYPos,
        valueTextViewXPos + valueViewWidth,
        valueTextViewYPos + valueViewHeight);
  }

  public void setValueWatcher(final ValueWatcher watcher) {
    this.valueWatcher = watcher;
  }
}
