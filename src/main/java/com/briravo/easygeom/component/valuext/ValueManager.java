/*
 * Lets the user step through the items of one value group, shown in a ValuePicker, and change, pin
 * or collect them through the buttons of an ActionPanel; the colour icon opens a ValueDialog.
 * setValue loads a catalog and its title, and a group chosen on the action panel becomes
 * currentSet with index reset to 0. refresh then loads currentItem and enables buttons from the
 * GeomValueHelper mode, the group's flags and the item's position. Value changes are applied
 * straight to the target in mode 2, and otherwise dispatched as a ChangeValueCommand that returns
 * the mode to 0. In portrait a title row sits above the picker and a centred action panel, while
 * in landscape all four children share one row.
 */
package com.briravo.easygeom.component.valuext;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.briravo.easygeom.R;

import command.ChangeValueCommand;
import command.PinValueCommand;

import core.CommandDispatcher;
import core.GeomValueHelper;
import core.ValueRegistry;
import core.ValueSelection;

import com.briravo.easygeom.component.valuext.ValueDialog;

import geom.GeomValue;
import geom.GeomValueFactory;

import value.ValueCatalog;
import value.ValueGroup;
import value.ValueItem;
import value.ValueSink;
import value.ValueSource;

import com.briravo.easygeom.component.valuext.ValuePicker;

public class ValueManager extends ViewGroup {

    /**
     * Pixel padding applied on all four sides of the title and the icon in initViews.
     */
    public static final int PADDING = 10;
    public final AppCompatTextView titleText;

    public final AppCompatImageView icon;// to show value dialog
    /**
     * Built around the icon but never added as a child, so it takes no part in measuring or
     * layout.
     */
    public final ValueDialog valueDialog;

    public final ValuePicker valuePicker;
    public final ActionPanel actionPanel;
    /**
     * Copied from the configuration in initViews and onConfigurationChanged, and onMeasure and
     * onLayout pick the portrait or landscape arrangement from it.
     */
    public int orientation;
    /**
     * Written by every onMeasure and read by the portrait branch of onLayout as the title row
     * height, so layout depends on a measure pass having run first.
     */
    public int measuredRowHeight;

    /**
     * Catalog from the last non-null setValue, in which onGroupSelected looks groups up.
     */
    public ValueCatalog currentList;
    public ValueGroup currentSet;
    public ValueItem currentItem;
    /**
     * Position of currentItem in currentSet. reset leaves it unchanged, but onGroupSelected sets
     * it to 0 before any refresh.
     */
    public int index;

    public ValueManager(Context context) {
        super(context);
        icon = new AppCompatImageView(context);
        addView(icon);
        titleText = new AppCompatTextView(context);
        addView(titleText);
        valuePicker = new ValuePicker(context);
        addView(valuePicker);
        actionPanel = new ActionPanel(context);
        addView(actionPanel);
        valueDialog = new ValueDialog(context, icon);
        // Runs only after every child exists, because it configures them and ends with reset,
        // which touches titleText, valuePicker and actionPanel.
        initViews();
    }

    public ValueManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new AppCompatImageView(context);
        addView(icon);
        titleText = new AppCompatTextView(context);
        addView(titleText);
        valuePicker = new ValuePicker(context);
        addView(valuePicker);
        actionPanel = new ActionPanel(context);
        addView(actionPanel);
        valueDialog = new ValueDialog(context, icon);
        initViews();
    }

    private void showDialog(View v) {
        valueDialog.show();
    }

    public void setValue(ValueSource valueSet) {
        // A null source clears the panel. A non-null one replaces the catalog and title but keeps
        // currentSet and currentItem until the next group selection.
        if (valueSet != null) {
            ValueRegistry registry = ValueRegistry.Companion.getInstance();
            currentList = valueSet.getCatalog();
            titleText.setText(registry.getTitle(valueSet));
            titleText.setVisibility(VISIBLE);
            actionPanel.setCatalog(currentList);
        } else {
            reset();
        }
    }

    public final void reset() {
        titleText.setText(R.string.value_title_placeholder);
        valuePicker.clear();
        actionPanel.reset();
        // With these cleared, onPin skips its dispatch and onValueChanged returns early until a
        // group is selected again.
        currentList = null;
        currentSet = null;
        currentItem = null;
    }

    public final void initViews() {
        Context context = this.getContext();
        Resources res = getResources();
        Resources.Theme theme = context.getTheme();

        orientation = res.getConfiguration().orientation;

        Drawable viewListIcon = ResourcesCompat.getDrawable(res, R.drawable.outline_color_lens_black_24, theme);
        icon.setImageDrawable(viewListIcon);

        titleText.setPadding(PADDING, PADDING, PADDING, PADDING);
        icon.setPadding(PADDING, PADDING, PADDING, PADDING);

        icon.setOnClickListener(this::showDialog);

        actionPanel.setOnGroupSelectedListener(this::onGroupSelected);
        actionPanel.setOnCancelListener(this::onCancel);
        actionPanel.setOnCollectListener(this::onCollect);
        actionPanel.setOnPinListener(this::onPin);
        actionPanel.setOnPrevListener(this::onPrev);
        actionPanel.setOnNextListener(this::onNext);
        // Called last so that the panel starts empty, with the placeholder title.
        reset();
    }

    public final void onGroupSelected(String setName) {
        // An empty name means no group is chosen and clears the panel. Otherwise currentList must
        // already be loaded by setValue, since the group is looked up in it.
        if (!setName.isEmpty()) {
            currentSet = currentList.getGroup(setName);
            index = 0;
            refresh();
        } else {
            reset();
        }
    }

    public final void onCancel() {
        GeomValueHelper.Companion.getInstance().cancelEdit();
        reset();
        ValueSelection.Companion.getInstance().clear();
    }

    public final void onCollect() {
        // refresh offers collect and pin only in mode 0, so after this they stay off until the
        // mode returns to 0, as the dispatch path of onValueChanged does.
        GeomValueHelper.Companion.getInstance().mode = 1;
        actionPanel.setCollectButton(false);
    }

    public final void onNext() {
        // There is no bounds check here, because refresh enables next and previous only while
        // index + 1 and index - 1 stay inside currentSet.
        index++;
        refresh();
    }

    public final void onPin() {
        if (currentItem != null) {
            // Built from the item's target and the group's flag 8, the same flag refresh reads as
            // virtual, and dispatched with an empty array of further values.
            GeomValue geomValue = GeomValueFactory.create(currentItem.getTarget(), currentSet.hasFlag(8));
            CommandDispatcher.Companion.getInstance().dispatch(new PinValueCommand(geomValue, new GeomValue[0]));
        }
        // The pin button is disabled even when no item is shown.
        actionPanel.setPinButton(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only stores the new orientation, and the arrangement changes on the next measure and
        // layout.
        this.orientation = newConfig.orientation;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait ignores top padding, so the title row starts at the top edge.
            final int iconY = 0;
            // measuredRowHeight comes from onMeasure as the height of the title row.
            final int childH = measuredRowHeight;
            int textY;

            int iconW = icon.getMeasuredWidth();
            final int iconX = r - l - getPaddingEnd() - iconW;
            icon.layout(iconX, iconY, iconX + iconW, iconY + childH);

            int textX = getPaddingStart();
            int textW = iconX;
            // childH equals measuredRowHeight, so textY is 0 and the title shares the icon's row.
            textY = (measuredRowHeight - childH) / 2;
            titleText.layout(textX, textY, textX + textW, textY + childH);

            // The picker sits directly under the title row and spans the full width. With a row of
            // 60 and a picker of 200, the picker starts at 60 and the action panel at 260.
            int valueY = textY + measuredRowHeight;
            int valueH = valuePicker.getMeasuredHeight();
            valuePicker.layout(textX, valueY, textX + (r - l), valueY + valueH);

            int actionX, actionY;
            int actionW = actionPanel.getMeasuredWidth();
            int actionH = actionPanel.getMeasuredHeight();
            // Centres the panel horizontally; a width of 600 and a 300-wide panel give x = 150.
            actionX = ((r - l) - actionW) / 2;
            actionY = valueY + valueH;
            actionPanel.layout(actionX, actionY, actionX + actionW, actionY + actionH);

        } else {
            int w, h, x, y;
            // Landscape centres every child vertically in the view's full height.
            final int childH = b - t;
            //titleText
            w = titleText.getMeasuredWidth();
            h = titleText.getMeasuredHeight();
            x = getPaddingStart();
            y = (childH - h) / 2;
            final int titleRight = x + w;
            titleText.layout(x, y, titleRight, y + h);

            //icon
            w = icon.getMeasuredWidth();
            h = icon.getMeasuredHeight();
            x = r - l - getPaddingEnd() - w;
            y = (childH - h) / 2;
            icon.layout(x, y, x + w, y + h);
            //actionPanel
            w = actionPanel.getMeasuredWidth();
            h = actionPanel.getMeasuredHeight();
            // The action panel goes immediately before the icon, starting from the icon's x.
            x = x - w;
            y = (childH - h) / 2;
            actionPanel.layout(x, y, x + w, y + h);
            //valuePicker fills the space between titleText and actionPanel
            h = valuePicker.getMeasuredHeight();
            y = (childH - h) / 2;
            // The picker gets whatever width remains, x - titleRight. A width of 1000, no end
            // padding, a 48-wide icon and a 300-wide panel leave x = 652, so a title ending at 150
            // gives a picker 502 wide.
            valuePicker.layout(titleRight, y, titleRight + (x - titleRight), y + h);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //measure the children
        measureChild(titleText, widthMeasureSpec, heightMeasureSpec);
        measureChild(icon, widthMeasureSpec, heightMeasureSpec);
        // Each child is measured with this view's own specs, so each may ask for up to the full
        // available size.
        measureChild(valuePicker, widthMeasureSpec, heightMeasureSpec);
        measureChild(actionPanel, widthMeasureSpec, heightMeasureSpec);
        int w = 0;
        int h = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {//Fixed or Parent
            w = widthSize;
        } else {
            // Portrait stacks rows, so the width is the widest of the title row (title plus icon),
            // the picker and the action panel. Landscape puts all four in one row and sums their
            // widths.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                w += titleText.getMeasuredWidth();
                w += icon.getMeasuredWidth();
                w = Math.max(w, valuePicker.getMeasuredWidth());
                w = Math.max(w, actionPanel.getMeasuredWidth());
            } else {
                w += titleText.getMeasuredWidth();
                w += valuePicker.getMeasuredWidth();
                w += actionPanel.getMeasuredWidth();
                w += icon.getMeasuredWidth();
            }
            w = w + getPaddingStart() + getPaddingEnd();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
            // Even with a fixed height, portrait layout still needs the row height, taken from the
            // taller of title and icon.
            measuredRowHeight = Math.max(titleText.getMeasuredHeight(), icon.getMeasuredHeight());
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                h = Math.max(h, titleText.getMeasuredHeight());
                h = Math.max(h, icon.getMeasuredHeight());
                // Recorded before the picker and panel heights are added, so it covers only the
                // title row.
                measuredRowHeight = h;
                h += valuePicker.getMeasuredHeight();
                h += actionPanel.getMeasuredHeight();
                h = h + getPaddingTop() + getPaddingBottom();
            } else {
                h = Math.max(h, titleText.getMeasuredHeight());
                h = Math.max(h, icon.getMeasuredHeight());
                h = Math.max(h, valuePicker.getMeasuredHeight());
                h = Math.max(h, actionPanel.getMeasuredHeight());
                // In landscape the row height is the tallest child, and no vertical padding is
                // added to the total.
                measuredRowHeight = h;
            }
        }
        //MUST CALL THIS
        setMeasuredDimension(w, h);
    }

    public final void onPrev() {
        index--;
        refresh();
    }

    public final void refresh() {
        GeomValueHelper geomValueHelper = GeomValueHelper.Companion.getInstance();
        ValueRegistry listHelper = ValueRegistry.Companion.getInstance();

        // currentSet must be non-null here, which holds after onGroupSelected has chosen a group.
        currentItem = currentSet.getItem(index);
        valuePicker.showItem(currentSet, currentItem);

        // Mode 2 switches the panel to building mode, and only mode 0 allows collect and pin.
        boolean addMode = (geomValueHelper.mode == 2);
        boolean className = geomValueHelper.mode == 0;
        // True when the registry does not yet contain the item's target, and pin is offered only
        // then.
        boolean hasGeometry = !listHelper.contains(currentItem.getTarget());
        boolean virtual = currentSet.hasFlag(8);
        boolean edit = currentSet.hasFlag(16);
        boolean hasPrev = index > 0;
        // For example, a set of size 3 at index 2 enables previous and disables next.
        boolean hasNext = index < currentSet.size() - 1;

        actionPanel.setBuildingMode(addMode);
        actionPanel.setCollectButton(className && edit && !virtual);
        actionPanel.setPinButton(className && edit && hasGeometry);
        actionPanel.setPrevButton(hasPrev);
        actionPanel.setNextButton(hasNext);
    }

    public void onValueChanged(ValueSink valueSink) {
        // Does nothing when no item is shown or when the item does not accept the sink.
        if (currentItem == null || !currentItem.accepts(valueSink)) {//precondition
            return;
        }
        GeomValueHelper geomValueHelper = GeomValueHelper.Companion.getInstance();
        // In mode 2 the value goes straight to the target with no command. Otherwise it is
        // dispatched as a ChangeValueCommand and the mode returns to 0.
        if (geomValueHelper.mode == 2) {
            currentItem.getTarget().applyValue(valueSink);
        } else {
            CommandDispatcher.Companion.getInstance().dispatch(new ChangeValueCommand(currentItem.getTarget(), valueSink));
            geomValueHelper.mode = 0;
        }
        // After the dispatch path the mode is 0, so collect then depends only on the group's
        // flags. After the mode 2 path it is turned off.
        boolean className = geomValueHelper.mode == 0;
        boolean be = currentSet.hasFlag(8);
        boolean ee = currentSet.hasFlag(16);
        actionPanel.setCollectButton(className && ee && !be);
    }
}
