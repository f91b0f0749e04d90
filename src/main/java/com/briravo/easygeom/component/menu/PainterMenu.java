/*
 * Builds a popup menu of icon rows and nested submenus attached to an image view, and wires most
 * rows to one of several listener classes, each given this menu and an integer code. The
 * constructor builds the whole tree once, using the static helper addIconItem for tinted rows and
 * MenuItemBinder for many bindings. show and enqueueRequest both work on the shared history in
 * AppState: enqueueRequest pushes page requests onto it, and show reads its back and forward
 * stacks just before each display to enable or grey the first two top-level rows.
 */
package com.briravo.easygeom.component.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;

import common.MenuItemBinder;
import common.PageRequest;

import java.util.Stack;

import history.NavigationHistory;

import state.AppState;

import listener.MenuActionListener;
import listener.MenuCommandListener;
import listener.MenuSelectListener;
import listener.MenuNavListener;

/**
 * A PopupMenu whose item tree is fixed at construction; later code in this class only changes the
 * enabled state and tint mode of the first two top-level rows.
 */
public class PainterMenu extends PopupMenu {
    /**
     * Kept so enqueueRequest can pass it to each PageRequest it creates.
     */
    public final Context context;

    public PainterMenu(Context context, AppCompatImageView anchor) {
        super(context, anchor);
        this.context = context;
        // Loaded once and shared by every row made through addIconItem; rows made with plain add
        // and setIcon get no tint list from this code.
        ColorStateList tint = context.getColorStateList(2131034208);
        // Order of the rows added straight to this root menu matters: show finds the rows it
        // toggles by position 0 and 1, so inserting a row before menuFile1 or menuFile2 changes
        // which rows follow the history stacks.
        Menu menuFile = this.getMenu();
        MenuItem menuFile1 = addIconItem(menuFile, 2131886443, 2131165473, tint);
        // A code only means something together with its listener class, because codes repeat
        // across classes; for example, code 0 is used here and again by MenuNavListener on the
        // back row.
        menuFile1.setOnMenuItemClickListener(new MenuActionListener(this, 0));
        MenuItem menuFile2 = addIconItem(menuFile, 2131886434, 2131165472, tint);
        menuFile2.setOnMenuItemClickListener(new MenuActionListener(this, 12));
        SubMenu menuAnchor = menuFile.addSubMenu(2131886433);
        menuAnchor.setIcon(2131165471);
        // Rows built with plain add and setIcon, as in most of this first branch, carry no tint
        // list, unlike the addIconItem rows in the later branches.
        MenuItem moveToAnchor = menuAnchor.add(2131886177);
        moveToAnchor.setIcon(2131165368);
        moveToAnchor.setOnMenuItemClickListener(new MenuActionListener(this, 23));
        SubMenu addAnchor = menuAnchor.addSubMenu(2131886180);
        addAnchor.setIcon(2131165365);
        MenuItem addModAnchor = addAnchor.add(2131886540);
        addModAnchor.setIcon(2131165375);
        // The direct MenuCommandListener codes here (4, 15 and 26) fill the gaps left by the Edit
        // branch's command bindings, so the command codes 0 through 29 are each used once across
        // the menu.
        addModAnchor.setOnMenuItemClickListener(new MenuCommandListener(this, 4));
        MenuItem addCentroidAnchor = addAnchor.add(2131886523);
        addCentroidAnchor.setIcon(2131165365);
        addCentroidAnchor.setOnMenuItemClickListener(new MenuCommandListener(this, 15));
        MenuItem addBodyCenterAnchor = addAnchor.add(2131886522);
        addBodyCenterAnchor.setIcon(2131165365);
        addBodyCenterAnchor.setOnMenuItemClickListener(new MenuCommandListener(this, 26));
        MenuItem addI0Anchor = addAnchor.add(2131886524);
        addI0Anchor.setIcon(2131165365);
        // The MenuSelectListener codes 7, 18 and 29 in this branch fill the gaps in the later
        // select bindings, so select codes 0 through 29 are also each used once.
        addI0Anchor.setOnMenuItemClickListener(new MenuSelectListener(this, 7));
        MenuItem addI1Anchor = addAnchor.add(2131886521);
        addI1Anchor.setIcon(2131165365);
        addI1Anchor.setOnMenuItemClickListener(new MenuSelectListener(this, 18));
        MenuItem addI2Anchor = addAnchor.add(2131886520);
        addI2Anchor.setIcon(2131165365);
        addI2Anchor.setOnMenuItemClickListener(new MenuSelectListener(this, 29));
        MenuItem addAnchorToTop = addAnchor.add(2131886539);
        addAnchorToTop.setIcon(2131165372);
        // MenuNavListener code 10 is used only here; the More branch at the end uses nav codes 0
        // through 9.
        addAnchorToTop.setOnMenuItemClickListener(new MenuNavListener(this, 10));
        // The binder receives the new row, an icon resource id, this menu and a code, so these
        // rows get no setIcon call in this class. Their codes and the direct MenuActionListener
        // codes together cover 0 through 29 with no repeats.
        MenuItemBinder.addItemBufferedClickListener(addAnchor.add(2131886538), 2131165372, this, 2);
        SubMenu menuArc = menuAnchor.addSubMenu(2131886174);
        menuArc.setIcon(2131165361);
        MenuItem addArc = menuArc.add(2131886508);
        addArc.setIcon(2131165361);
        addArc.setOnMenuItemClickListener(new MenuActionListener(this, 3));
        // Each row in this submenu uses the same icon resource; only the title and the code differ
        // between them.
        MenuItemBinder.addItemBufferedClickListener(menuArc.add(2131886509), 2131165361, this, 4);
        MenuItemBinder.addItemBufferedClickListener(menuArc.add(2131886510), 2131165361, this, 5);
        MenuItemBinder.addItemBufferedClickListener(menuArc.add(2131886511), 2131165361, this, 6);
        MenuItemBinder.addItemBufferedClickListener(menuArc.add(2131886512), 2131165361, this, 7);
        SubMenu menuLine = menuAnchor.addSubMenu(2131886181);
        menuLine.setIcon(2131165381);
        MenuItem addLine = menuLine.add(2131886544);
        addLine.setIcon(2131165381);
        addLine.setOnMenuItemClickListener(new MenuActionListener(this, 8));
        MenuItemBinder.addItemBufferedClickListener(menuLine.add(2131886543), 2131165380, this, 9);
        MenuItemBinder.addItemBufferedClickListener(menuLine.add(2131886545), 2131165382, this, 10);
        MenuItemBinder.addItemBufferedClickListener(menuLine.add(2131886542), 2131165379, this, 11);
        MenuItemBinder.addItemBufferedClickListener(menuLine.add(2131886541), 2131165378, this, 13);
        SubMenu menuOthers = menuAnchor.addSubMenu(2131886179);
        menuOthers.setIcon(2131165376);
        MenuItem pointI = menuOthers.add(2131886534);
        pointI.setIcon(2131165376);
        pointI.setOnMenuItemClickListener(new MenuActionListener(this, 14));
        MenuItemBinder.addItemBufferedClickListener(menuOthers.add(2131886532), 2131165373, this, 15);
        MenuItemBinder.addItemBufferedClickListener(menuOthers.add(2131886531), 2131165367, this, 16);
        MenuItem othersCircle = menuOthers.add(2131886533);
        othersCircle.setIcon(2131165374);
        othersCircle.setOnMenuItemClickListener(new MenuActionListener(this, 17));
        MenuItemBinder.addItemBufferedClickListener(menuOthers.add(2131886530), 2131165364, this, 18);
        MenuItemBinder.addItemBufferedClickListener(menuOthers.add(2131886535), 2131165377, this, 19);
        MenuItemBinder.addItemBufferedClickListener(menuOthers.add(2131886529), 2131165371, this, 20);
        SubMenu menuQuery = menuAnchor.addSubMenu(2131886178);
        menuQuery.setIcon(2131165370);
        MenuItem queryByName = menuQuery.add(2131886528);
        queryByName.setIcon(2131165370);
        queryByName.setOnMenuItemClickListener(new MenuActionListener(this, 21));
        MenuItemBinder.addItemBufferedClickListener(menuQuery.add(2131886527), 2131165369, this, 22);
        // Codes 24 to 29 in this submenu close out the 0 to 29 range shared by MenuActionListener
        // and addItemBufferedClickListener.
        SubMenu menuUtil = menuAnchor.addSubMenu(2131886176);
        menuUtil.setIcon(2131165507);
        MenuItem buildSys = menuUtil.add(2131886550);
        buildSys.setIcon(2131165518);
        buildSys.setOnMenuItemClickListener(new MenuActionListener(this, 24));
        MenuItemBinder.addItemBufferedClickListener(menuUtil.add(2131886551), 2131165519, this, 25);
        MenuItemBinder.addItemBufferedClickListener(menuUtil.add(2131886619), 2131165493, this, 26);
        MenuItemBinder.addItemBufferedClickListener(menuUtil.add(2131886611), 2131165490, this, 27);
        MenuItemBinder.addItemBufferedClickListener(menuUtil.add(2131886614), 2131165491, this, 28);
        MenuItemBinder.addItemBufferedClickListener(menuUtil.add(2131886618), 2131165492, this, 29);
        // Every row in the Edit branch is created through addIconItem, so all of them share the
        // tint. Each submenu binds its own opening row and its rows through MenuItemBinder, and
        // its last row builds its listener directly.
        SubMenu menuEdit = menuFile.addSubMenu(2131886422);
        menuEdit.setIcon(2131165470);
        SubMenu editMove = menuEdit.addSubMenu(2131886456);
        editMove.setIcon(2131165368);
        // the submenu's own item gets a listener as well
        MenuItemBinder.setCommandListener(this, 0, editMove.getItem());
        // Command code 4 is skipped here because the first branch's MenuCommandListener already
        // uses it. Likewise, 15 is skipped in editAnchor and 26 in editArc.
        MenuItemBinder.setCommandListener(this, 1, addIconItem(editMove, 2131886457, 2131165368, tint));
        MenuItemBinder.setCommandListener(this, 2, addIconItem(editMove, 2131886469, 2131165368, tint));
        MenuItemBinder.setCommandListener(this, 3, addIconItem(editMove, 2131886458, 2131165368, tint));
        MenuItemBinder.setCommandListener(this, 5, addIconItem(editMove, 2131886460, 2131165368, tint));
        MenuItemBinder.setCommandListener(this, 6, addIconItem(editMove, 2131886461, 2131165368, tint));
        addIconItem(editMove, 2131886459, 2131165368, tint).setOnMenuItemClickListener(new MenuCommandListener(this, 7));
        SubMenu editAnchor = menuEdit.addSubMenu(2131886180);
        editAnchor.setIcon(2131165365);
        MenuItemBinder.setCommandListener(this, 8, editAnchor.getItem());
        MenuItemBinder.setCommandListener(this, 9, addIconItem(editAnchor, 2131886540, 2131165375, tint));
        MenuItemBinder.setCommandListener(this, 10, addIconItem(editAnchor, 2131886525, 2131165365, tint));
        MenuItemBinder.setCommandListener(this, 11, addIconItem(editAnchor, 2131886526, 2131165365, tint));
        MenuItemBinder.setCommandListener(this, 12, addIconItem(editAnchor, 2131886523, 2131165365, tint));
        MenuItemBinder.setCommandListener(this, 13, addIconItem(editAnchor, 2131886522, 2131165365, tint));
        MenuItemBinder.setCommandListener(this, 14, addIconItem(editAnchor, 2131886524, 2131165365, tint));
        MenuItemBinder.setCommandListener(this, 16, addIconItem(editAnchor, 2131886521, 2131165365, tint));
        MenuItemBinder.setCommandListener(this, 17, addIconItem(editAnchor, 2131886520, 2131165365, tint));
        MenuItemBinder.setCommandListener(this, 18, addIconItem(editAnchor, 2131886537, 2131165372, tint));
        MenuItemBinder.setCommandListener(this, 19, addIconItem(editAnchor, 2131886539, 2131165372, tint));
        // Row titles in editAnchor reuse resources from the first branch's addAnchor submenu, but
        // here they are bound to command codes rather than to action, select or nav codes.
        addIconItem(editAnchor, 2131886538, 2131165372, tint).setOnMenuItemClickListener(new MenuCommandListener(this, 20));
        SubMenu editArc = menuEdit.addSubMenu(2131886174);
        editArc.setIcon(2131165361);
        MenuItemBinder.setCommandListener(this, 21, editArc.getItem());
        MenuItemBinder.setCommandListener(this, 22, addIconItem(editArc, 2131886513, 2131165361, tint));
        MenuItemBinder.setCommandListener(this, 23, addIconItem(editArc, 2131886514, 2131165361, tint));
        MenuItemBinder.setCommandListener(this, 24, addIconItem(editArc, 2131886508, 2131165361, tint));
        MenuItemBinder.setCommandListener(this, 25, addIconItem(editArc, 2131886509, 2131165361, tint));
        MenuItemBinder.setCommandListener(this, 27, addIconItem(editArc, 2131886510, 2131165361, tint));
        MenuItemBinder.setCommandListener(this, 28, addIconItem(editArc, 2131886511, 2131165361, tint));
        addIconItem(editArc, 2131886512, 2131165361, tint).setOnMenuItemClickListener(new MenuCommandListener(this, 29));
        SubMenu editLine = menuEdit.addSubMenu(2131886181);
        editLine.setIcon(2131165381);
        // The line, others and query submenus switch to select bindings. Code 7 is skipped between
        // editLine and editOthers, and code 18 between editQuery and menuView, because the first
        // branch uses them.
        MenuItemBinder.setSelectListener(this, 0, editLine.getItem());
        MenuItemBinder.setSelectListener(this, 1, addIconItem(editLine, 2131886544, 2131165381, tint));
        MenuItemBinder.setSelectListener(this, 2, addIconItem(editLine, 2131886543, 2131165380, tint));
        MenuItemBinder.setSelectListener(this, 3, addIconItem(editLine, 2131886545, 2131165382, tint));
        MenuItemBinder.setSelectListener(this, 4, addIconItem(editLine, 2131886542, 2131165379, tint));
        addIconItem(editLine, 2131886541, 2131165378, tint).setOnMenuItemClickListener(new MenuSelectListener(this, 5));
        SubMenu editOthers = menuEdit.addSubMenu(2131886179);
        editOthers.setIcon(2131165376);
        MenuItemBinder.setSelectListener(this, 6, editOthers.getItem());
        MenuItemBinder.setSelectListener(this, 8, addIconItem(editOthers, 2131886534, 2131165376, tint));
        MenuItemBinder.setSelectListener(this, 9, addIconItem(editOthers, 2131886532, 2131165373, tint));
        MenuItemBinder.setSelectListener(this, 10, addIconItem(editOthers, 2131886531, 2131165367, tint));
        MenuItemBinder.setSelectListener(this, 11, addIconItem(editOthers, 2131886533, 2131165374, tint));
        MenuItemBinder.setSelectListener(this, 12, addIconItem(editOthers, 2131886530, 2131165364, tint));
        MenuItemBinder.setSelectListener(this, 13, addIconItem(editOthers, 2131886535, 2131165377, tint));
        addIconItem(editOthers, 2131886529, 2131165371, tint).setOnMenuItemClickListener(new MenuSelectListener(this, 14));
        SubMenu editQuery = menuEdit.addSubMenu(2131886178);
        editQuery.setIcon(2131165370);
        MenuItemBinder.setSelectListener(this, 15, editQuery.getItem());
        MenuItemBinder.setSelectListener(this, 16, addIconItem(editQuery, 2131886528, 2131165370, tint));
        addIconItem(editQuery, 2131886527, 2131165369, tint).setOnMenuItemClickListener(new MenuSelectListener(this, 17));
        // A top-level submenu whose own row and items use select codes 19 through 28, continuing
        // the sequence from editQuery.
        SubMenu menuView = menuFile.addSubMenu(2131886425);
        menuView.setIcon(2131165346);
        MenuItemBinder.setSelectListener(this, 19, menuView.getItem());
        MenuItemBinder.setSelectListener(this, 20, addIconItem(menuView, 2131886150, 2131165347, tint));
        MenuItemBinder.setSelectListener(this, 21, addIconItem(menuView, 2131886157, 2131165346, tint));
        MenuItemBinder.setSelectListener(this, 22, addIconItem(menuView, 2131886154, 2131165511, tint));
        MenuItemBinder.setSelectListener(this, 23, addIconItem(menuView, 2131886151, 2131165498, tint));
        MenuItemBinder.setSelectListener(this, 24, addIconItem(menuView, 2131886155, 2131165350, tint));
        MenuItemBinder.setSelectListener(this, 25, addIconItem(menuView, 2131886153, 2131165368, tint));
        MenuItemBinder.setSelectListener(this, 26, addIconItem(menuView, 2131886152, 2131165493, tint));
        MenuItemBinder.setSelectListener(this, 27, addIconItem(menuView, 2131886156, 2131165519, tint));
        // Reuses the title and icon resources that menuInit below uses for its own submenu row.
        MenuItemBinder.setSelectListener(this, 28, addIconItem(menuView, 2131886149, 2131165313, tint));
        // The rows in this branch are built with plain add and setIcon, so none of them are
        // tinted, and they are bound to MenuNavListener apart from the final row.
        SubMenu menuMore = menuFile.addSubMenu(2131886432);
        menuMore.setIcon(2131165507);
        SubMenu menuPage = menuMore.addSubMenu(2131886163);
        menuPage.setIcon(2131165355);
        MenuItem back = menuPage.add(2131886170);
        back.setIcon(2131165355);
        // Back, forward, home and refresh take nav codes 0 to 3; the menuInit rows continue the
        // sequence with 4 to 9.
        back.setOnMenuItemClickListener(new MenuNavListener(this, 0));
        MenuItem forward = menuPage.add(2131886171);
        forward.setIcon(2131165356);
        forward.setOnMenuItemClickListener(new MenuNavListener(this, 1));
        MenuItem home = menuPage.add(2131886173);
        home.setIcon(2131165358);
        home.setOnMenuItemClickListener(new MenuNavListener(this, 2));
        MenuItem refresh = menuPage.add(2131886172);
        refresh.setIcon(2131165357);
        refresh.setOnMenuItemClickListener(new MenuNavListener(this, 3));
        SubMenu menuInit = menuMore.addSubMenu(2131886149);
        menuInit.setIcon(2131165313);
        MenuItem initFlushCanvas = menuInit.add(2131886120);
        initFlushCanvas.setIcon(2131165510);
        initFlushCanvas.setOnMenuItemClickListener(new MenuNavListener(this, 4));
        MenuItem initFlushScreen = menuInit.add(2131886119);
        initFlushScreen.setIcon(2131165313);
        initFlushScreen.setOnMenuItemClickListener(new MenuNavListener(this, 5));
        MenuItem initFlush119 = menuInit.add(2131886121);
        initFlush119.setIcon(2131165314);
        initFlush119.setOnMenuItemClickListener(new MenuNavListener(this, 6));
        MenuItem initFlushAnchor = menuInit.add(2131886114);
        initFlushAnchor.setIcon(2131165309);
        initFlushAnchor.setOnMenuItemClickListener(new MenuNavListener(this, 7));
        MenuItem initFlushArc = menuInit.add(2131886118);
        initFlushArc.setIcon(2131165312);
        initFlushArc.setOnMenuItemClickListener(new MenuNavListener(this, 8));
        MenuItem initFlushLine = menuInit.add(2131886116);
        initFlushLine.setIcon(2131165311);
        initFlushLine.setOnMenuItemClickListener(new MenuNavListener(this, 9));
        MenuItem exit = menuInit.add(2131886115);
        exit.setIcon(2131165310);
        // Action code 1 appears only here; every other MenuActionListener sits in the first
        // branch.
        exit.setOnMenuItemClickListener(new MenuActionListener(this, 1));

        // PopupMenu hides item icons unless this is set, so without it none of the icons assigned
        // above would appear.
        this.setForceShowIcon(true);
    }

    /**
     * Adds a titled row with an icon tinted by the shared ColorStateList and returns it, so
     * callers can bind a listener on the same expression.
     */
    public static MenuItem addIconItem(Menu menu, int titleResId,
                                       int drawableResId, ColorStateList tint) {
        MenuItem item = menu.add(titleResId);
        item.setIcon(drawableResId);
        item.setIconTintList(tint);
        // SRC_IN paints the tint colour only where the drawable has pixels, so the icon keeps its
        // shape but takes the colour the tint list picks for the row's current state.
        item.setIconTintMode(PorterDuff.Mode.SRC_IN);
        return item;
    }

    /**
     * Switches both the enabled flag and the tint mode, so the row's appearance and its click
     * state stay in step.
     */
    public static void setItemEnabled(MenuItem item, boolean enabled) {
        // With DST the tint (the source) is discarded and the drawable draws as it is; with SRC_IN
        // the tint list colours it. For example, passing false gives a disabled row whose icon is
        // filled with the tint list's colour for the disabled state.
        item.setIconTintMode(enabled ? PorterDuff.Mode.DST : PorterDuff.Mode.SRC_IN);
        item.setEnabled(enabled);
    }

    /**
     * Returns whether a request was pushed: a null tag pushes nothing and gives false, and any
     * other tag, even an empty one, creates a PageRequest with the stored context, pushes it onto
     * AppState.history and gives true.
     */
    public final boolean enqueueRequest(final String tag) {
        if (tag != null) {
            final PageRequest request = new PageRequest(context, tag);
            AppState.history.push(request);
            return true;
        }
        return false;
    }

    @Override
    public final void show() {
        // The history is read on every call, so the two rows reflect the stacks at the moment the
        // menu opens.
        NavigationHistory history = AppState.history;
        Menu menu = this.getMenu();
        // The stacks are cast to Stack so empty() can be called. With both stacks empty, as in a
        // fresh history, rows 0 and 1 are both disabled and their icons tinted.
        setItemEnabled(menu.getItem(0), !((Stack) history.backStack).empty());
        setItemEnabled(menu.getItem(1), !((Stack) history.forwardStack).empty());
        // The rows must be updated before this call, which displays the menu.
        super.show();
    }
}
