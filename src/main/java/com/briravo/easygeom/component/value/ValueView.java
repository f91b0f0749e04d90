/*
 * A panel that shows one entry of a ValueSet at a time, with a label, an icon, a ValueEditor and a
 * ValueToolbar. The constructor builds the children, stores the orientation and wires click and
 * toolbar callbacks. It then calls reset, which leaves the model fields null. refreshState needs
 * valueSet and index set first; it reads that entry, fills the editor and turns toolbar buttons on
 * or off. invalidate also redraws the editor and toolbar and syncs the label from valueItem.
 * onMeasure computes rowHeight, and onLayout uses it in portrait to stack rows; other orientations
 * use one horizontal row.
 */
package com.briravo.easygeom.component.value;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.briravo.easygeom.component.menu.PainterMenu;

import core.AppServices;

import state.AppState;
import state.ValueType;

import model.ValueEntry;
import model.ValueItem;
import model.ValueListener;
import model.ValueSet;

import param.ValueDescriptor;

import widget.ClickHandler;
import widget.ToolbarListener;
import widget.ValueEditor;
import widget.ValueToolbar;

public class ValueView extends ViewGroup {

  public final AppCompatTextView label;
  public final AppCompatImageView icon;
  public final ValueEditor valueBar;
  public final ValueToolbar toolbar;
  public ValueItem valueItem;
  public ValueListener listener;
  public ValueSet valueSet;
  /**
   * Set by refreshState to the entry at index and cleared by reset.
   */
  public ValueEntry currentItem;
  /**
   * Position in valueSet.entries; refreshState reads the entry here, so it must be a valid
   * position when that runs.
   */
  public int index;
  public final PainterMenu painterMenu;
  /**
   * Written by onMeasure as the taller of label and icon, or the tallest child in a non-exact
   * landscape pass; portrait onLayout reads it.
   */
  public int rowHeight;
  /**
   * A Configuration orientation value, captured in the constructor and updated in
   * onConfigurationChanged; it picks the measure and layout branch.
   */
  public int orientation;
  public static final int DEFAULT_INDEX = 0;

  public ValueView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    icon = new AppCompatImageView(context);
    addView(icon);
    label = new AppCompatTextView(context);
    addView(label);
    valueBar = new ValueEditor(context);
    addView(valueBar);
    toolbar = new ValueToolbar(context);
    addView(toolbar);
    // The menu is built with the icon view.
    painterMenu = new PainterMenu(context, icon);

    final Context ctx = getContext();
    final Resources res = getResources();
    final Resources.Theme theme = ctx.getTheme();
    final Configuration cfg = res.getConfiguration();
    orientation = cfg.orientation;
    icon.setImageDrawable(ResourcesCompat.getDrawable(res, 2131165506, theme));
    label.setPadding(10, 10, 10, 10);
    // Label and icon use the same ClickHandler type, told apart by the second argument.
    label.setOnClickListener(new ClickHandler(this, 0));

    icon.setPadding(10, 10, 10, 10);
    icon.setOnClickListener(new ClickHandler(this, 1));

    // Each of the six toolbar callbacks gets its own ToolbarListener wrapping this view.
    toolbar.setOnGroupSelectedListener(new ToolbarListener(this));
    toolbar.setOnCancelListener(new ToolbarListener(this));
    toolbar.setOnCollectListener(new ToolbarListener(this));
    toolbar.setOnPinListener(new ToolbarListener(this));
    toolbar.setOnPrevListener(new ToolbarListener(this));
    toolbar.setOnNextListener(new ToolbarListener(this));

    // Runs last because it touches every child created above.
    reset();
  }

  public final void refreshState() {
    // Items
    final ValueSet valueSet = this.valueSet;
    final int index = this.index;
    // The ValueEntry is kept in currentItem so later reads use the entry shown, not a new lookup.
    final ValueEntry item = valueSet.entries.get(index);
    currentItem = item;

    // Value Bar
    final String name = AppServices.labels.resolve(item.name);
    valueBar.nameText.setText(name);
    // The assignment runs before isReadOnly, so the editor holds the new descriptor when the
    // read-only flag is taken from it.
    valueBar.showValue(name, (valueBar.descriptor = item.descriptor).isReadOnly());

    // Toolbar
    final ValueDescriptor descriptor = currentItem.descriptor;
    final ValueType valueType = AppState.type;
    // With 3 entries, index 0 gives prev false and next true, and index 2 gives prev true and next
    // false; a single entry turns both off.
    final boolean prev = index > DEFAULT_INDEX;
    final boolean next = index < valueSet.entries.size() - 1;
    final boolean painting = valueType.kind == 2;
    toolbar.setPaintingMode(painting);
    final boolean readOnly = descriptor.isReadOnly();
    // Collect needs an editable descriptor and type kind 0; painting mode is kind 2 alone.
    final boolean collect = readOnly == false && valueType.kind == 0;
    toolbar.setCollectButton(collect);
    final int descriptorId = descriptor.getId();
    // Only these descriptor ids can be pinned
    final boolean pinnable =
        descriptorId == 16646401
            || descriptorId == 16646403
            || descriptorId == 16646404
            || descriptorId == 16646405
            || descriptorId == 16646409
            || descriptorId == 16646417;
    // Pin needs kind 0 and a listed id; because of the short-circuit, canPin is only called for
    // listed ids.
    final boolean pin =
        valueType.kind != 0
            ? false
            : pinnable && AppState.rules.canPin("[parameter]", "VALU", descriptor);

    toolbar.setPinButton(pin);
    toolbar.setPrevButton(prev);
    toolbar.setNextButton(next);
    // The overridden invalidate also resets the label from valueItem.
    invalidate();
  }

  /**
   * Returns the view to its empty state: editor and toolbar cleared and every button off. Because
   * valueItem is null by the final invalidate, the label ends up empty while the editor name keeps
   * the string resource.
   */
  public final void reset() {
    label.setText(2131886631);
    valueBar.descriptor = null;
    valueBar.nameText.setText(2131886631);
    valueBar.detailView.setVisibility(View.GONE);
    valueBar.showValue("", true);
    toolbar.items.clear();
    toolbar.setPaintingMode(false);
    toolbar.setCollectButton(false);
    toolbar.setPinButton(false);
    toolbar.setPrevButton(false);
    toolbar.setNextButton(false);
    valueItem = null;
    listener = null;
    valueSet = null;
    currentItem = null;
    invalidate();
  }

  @Override
  public final void invalidate() {
    super.invalidate();
    valueBar.invalidate();
    toolbar.invalidate();
    final ValueItem item = valueItem;
    if (item != null) {
      label.setText(item.displayName());
    } else {
      label.setText("");
    }
  }

  @Override
  public final void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only the stored field changes; the new orientation takes effect on the next measure and
    // layout pass.
    orientation = newConfig.orientation;
  }

  @Override
  public final void onLayout(
      final boolean changed, final int left, final int top, final int right, final int bottom) {
    final int width = right - left;
    final int height = bottom - top;
    final View labelView = label;
    final View iconView = icon;
    final View valueBarView = valueBar;
    final View toolbarView = toolbar;
    // -----------------------------------
    // PORTRAIT orientation
    // -----------------------------------
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      // rowHeight is set by onMeasure to the taller of the label and the icon.
      final int iconHeight = rowHeight;
      final int iconWidth = iconView.getMeasuredWidth();
      final int iconLeft = width - getPaddingEnd() - iconWidth;
      // The icon spans the full row height from the top edge.
      iconView.layout(iconLeft, 0, iconLeft + iconWidth, iconHeight);

      final int labelPaddingStart = getPaddingStart();
      final int labelHeight = rowHeight;
      // Label width is taken from iconLeft, which is relative to this view.
      final int labelWidth = iconLeft;
      // This is always 0, since labelHeight equals rowHeight.
      final int labelTopPosition = (rowHeight - labelHeight) / 2;
      labelView.layout(
          labelPaddingStart,
          labelTopPosition,
          labelPaddingStart + labelWidth,
          labelTopPosition + labelHeight);

      // The value bar starts straight below the first row.
      final int valueBarTop = labelTopPosition + labelHeight;
      final int valueBarHeight = valueBarView.getMeasuredHeight();
      valueBarView.layout(
          labelPaddingStart, valueBarTop, labelPaddingStart + width, valueBarTop + valueBarHeight);

      final int toolbarWidth = toolbarView.getMeasuredWidth();
      final int toolbarHeight = toolbarView.getMeasuredHeight();
      // The toolbar is centred below the value bar, e.g. width 400 and toolbar 240 give a left of
      // 80.
      final int toolbarLeft = (width - toolbarWidth) / 2;
      toolbarView.layout(
          toolbarLeft,
          valueBarTop + valueBarHeight,
          toolbarLeft + toolbarWidth,
          valueBarTop + valueBarHeight + toolbarHeight);

    } else {
      // -----------------------------------
      // LANDSCAPE and other orientations
      // -----------------------------------
      final int labelPaddingStart = getPaddingStart();
      final int labelWidth = labelView.getMeasuredWidth();
      final int labelHeight = labelView.getMeasuredHeight();
      final int labelTopPosition = (height - labelHeight) / 2;
      labelView.layout(
          labelPaddingStart,
          labelTopPosition,
          labelPaddingStart + labelWidth,
          labelTopPosition + labelHeight);

      final int iconWidth = iconView.getMeasuredWidth();
      final int iconHeight = iconView.getMeasuredHeight();
      final int iconLeft = width - getPaddingEnd() - iconWidth;
      final int iconTopPosition = (height - iconHeight) / 2;
      iconView.layout(
          iconLeft, iconTopPosition, iconLeft + iconWidth, iconTopPosition + iconHeight);

      final int toolbarWidth = toolbarView.getMeasuredWidth();
      final int toolbarHeight = toolbarView.getMeasuredHeight();
      // The toolbar sits flush against the icon's left edge.
      final int toolbarLeft = iconLeft - toolbarWidth;
      final int toolbarTopPosition = (height - toolbarHeight) / 2;
      toolbarView.layout(
          toolbarLeft,
          toolbarTopPosition,
          toolbarLeft + toolbarWidth,
          toolbarTopPosition + toolbarHeight);

      final int valueBarHeight = valueBarView.getMeasuredHeight();
      final int valueBarLeft = labelPaddingStart + labelWidth;
      // The value bar takes whatever is left between label and toolbar, e.g. width 800, padding 16
      // each side, label 120, icon 48 and toolbar 200 give iconLeft 736, toolbarLeft 536,
      // valueBarLeft 136 and width 400.
      final int valueBarWidth = toolbarLeft - valueBarLeft;
      final int valueBarTopPosition = (height - valueBarHeight) / 2;
      valueBarView.layout(
          valueBarLeft,
          valueBarTopPosition,
          valueBarLeft + valueBarWidth,
          valueBarTopPosition + valueBarHeight);
    }
  }

  @Override
  public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final View labelView = label;
    // Every child is measured with this view's own specs, unchanged.
    measureChild(labelView, widthMeasureSpec, heightMeasureSpec);
    final View iconView = icon;
    measureChild(iconView, widthMeasureSpec, heightMeasureSpec);
    final View valueBarView = valueBar;
    measureChild(valueBarView, widthMeasureSpec, heightMeasureSpec);
    final View toolbarView = toolbar;
    measureChild(toolbarView, widthMeasureSpec, heightMeasureSpec);
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int width;
    if (widthMode == MeasureSpec.EXACTLY) {
      width = MeasureSpec.getSize(widthMeasureSpec);
    } else {
      int currentWidth;
      // Portrait width is the widest of label plus icon, the value bar and the toolbar; other
      // orientations add all four widths. Start and end padding are added in both cases.
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        currentWidth = labelView.getMeasuredWidth();
        currentWidth += iconView.getMeasuredWidth();
        currentWidth = Math.max(valueBarView.getMeasuredWidth(), currentWidth);
        currentWidth = Math.max(toolbarView.getMeasuredWidth(), currentWidth);
      } else {
        currentWidth = labelView.getMeasuredWidth();
        currentWidth += valueBarView.getMeasuredWidth();
        currentWidth += toolbarView.getMeasuredWidth();
        currentWidth += iconView.getMeasuredWidth();
      }
      final int paddingStart = getPaddingStart();
      currentWidth += paddingStart;
      final int paddingEnd = getPaddingEnd();
      currentWidth += paddingEnd;
      width = currentWidth;
    }

    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    // Set before the mode check so that portrait layout has a row height even when the height spec
    // is exact.
    rowHeight = Math.max(labelView.getMeasuredHeight(), iconView.getMeasuredHeight());
    final int height;
    if (heightMode == MeasureSpec.EXACTLY) {
      height = MeasureSpec.getSize(heightMeasureSpec);
    } else {
      int currentHeight;
      // Portrait height stacks the rows, e.g. row 48 + bar 60 + toolbar 56 + padding 8 + 8 = 180.
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        final int labelHeightWithPadding =
            Math.max(labelView.getMeasuredHeight(), iconView.getMeasuredHeight());
        rowHeight = labelHeightWithPadding;
        currentHeight = labelHeightWithPadding;
        currentHeight += valueBarView.getMeasuredHeight();
        currentHeight += toolbarView.getMeasuredHeight();
        final int paddingTop = getPaddingTop();
        currentHeight += paddingTop;
        final int paddingBottom = getPaddingBottom();
        currentHeight += paddingBottom;
      } else {
        // In landscape the height is the tallest of the four children, and rowHeight takes that
        // value.
        currentHeight = Math.max(labelView.getMeasuredHeight(), iconView.getMeasuredHeight());
        currentHeight = Math.max(valueBarView.getMeasuredHeight(), currentHeight);
        currentHeight = Math.max(toolbarView.getMeasuredHeight(), currentHeight);
        rowHeight = currentHeight;
      }
      height = currentHeight;
    }
    setMeasuredDimension(width, height);
  }
}
