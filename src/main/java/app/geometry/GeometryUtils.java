/*
 * Stateless static helpers for four jobs: reading and writing points and numbers held in element
 * value slots; plane math (distance, atan2 angle, rotation about a center, offset by a size,
 * linear mapping); switch tables that turn animation property names into ids and ids into property
 * names, value types or event names; and building Android views and layout params with an id set.
 * The register methods write the given slot into a caller-owned HashMap and return a new property
 * or group object for the view. The class is abstract and has no fields, so calls need no order.
 * Its long tail of one-line methods forwards unchanged to an earlier helper.
 */
package app.geometry;

import app.element.GeometryElement;

import app.util.AppUtils;

import app.collections.ValueManager;

import app.element2.ElementSchema;
import app.element2.ElementValue;
import app.element2.ValueSlot;

import app.geometry.constraint.ElementWrapper;

import app.geometry.field.LinePointProperty;
import app.geometry.field.ShapeProperty;

import app.geometry.group.ValueGroup;

import app.lottie.ViewBridge;

import app.state.DoubleValue;


import com.briravo.easygeom.ui.view.GeometryView;
import com.briravo.eflib.interaction.AppLogs;
import com.briravo.eflib.math.structure.PointD;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.briravo.eflib.math.structure.SizeD;

/**
 * Static helpers for geometry elements, property and event lookup tables, and view construction.
 */
public abstract class GeometryUtils {

    /**
     * Adds the slot's current point to list, which is changed in place.
     */
    public static void collectValue(ValueSlot slot, List list) {
        // The point is read when this is called, and add does not check for duplicates, so
        // collecting the same slot twice adds its point twice. Both the raw List and its element
        // type are unchecked.
        list.add(slot.getValue().getPoint());
    }

    /**
     * Replaces the value's point with that point rotated by angle about the given point.
     */
    public static void rotateValue(ElementValue value, PointD point, double angle) {
        // The current point is read, rotate works out the new one with the given point as center,
        // and that result replaces the stored value. The angle is in radians because rotate passes
        // it to Math.cos and Math.sin. Point (1, 0), center (0, 0) and angle pi / 2 give about (0,
        // 1).
        value.setValue(rotate(angle, value.getPoint(), point));
    }

    public static void logError(String prefix, String message, AppLogs logs) {
        // The prefix sits directly before the message with no separator, so "Geo:" and "bad key"
        // are logged as "Geo:bad key".
        logs.error(new StringBuilder(prefix).append(message).toString());
    }

    /**
     * dx is already an x difference; only y is measured against the origin. Origin y 1, y 5 and dx
     * 3 give 5.
     */
    public static double distance(PointD origin, double y, double dx) {
        // Math.hypot squares both parts without intermediate overflow, so the sign of dx or of y
        // minus origin y does not change the result: dx -3 gives the same 5 as dx 3.
        return Math.hypot(dx, y - origin.getY());
    }

    /**
     * Stores the given property under key, replacing any earlier entry, and returns a new property
     * built for the view, so the stored and returned objects differ. The other register methods
     * below follow the same pattern.
     */
    public static ShapeProperty registerTapView(HashMap map, String key, ValueSlot property, GeometryView view) {
        // The previous entry that put returns is dropped. Because the map is raw, any key and
        // value types go in unchecked.
        map.put(key, property);
        // Only the view and the fixed number reach the new object; the slot that was just stored
        // is not passed to it.
        return new ShapeProperty(view, 20);
    }

    public static LinePointProperty registerDefaultView(HashMap map, String key, ValueSlot property, GeometryView view) {
        // Same steps as registerTapView, but the returned object is a LinePointProperty built with
        // 24.
        map.put(key, property);
        return new LinePointProperty(view, 24);
    }

    /**
     * Maps an animation property name to the id used by propertyName and valueType. Any unlisted
     * name yields 2, which propertyName reports as "translationX", and a null name throws. The
     * tables use different names: "opacity" gives 10, reported as "alpha", and "rotateZ" gives 6,
     * reported as "rotation". No name yields 14.
     */
    public static int propertyId(String name) {
        // A byte is enough because every id this method can return lies between 1 and 13; it
        // widens to int on return.
        byte id = 2;
        // Matching uses String.equals and is case-sensitive, so "ScaleX" or " scale" fall back to
        // 2. Switching on a String calls hashCode first, which is why a null name throws before
        // any case is tried.
        switch (name) {
            // There is no case for "translateX"; it gets the default 2, which propertyName reports
            // as "translationX".
            case "translateY":
                id = 3;
                break;
            case "opacity":
                id = 10;
                break;
            case "ripple":
                id = 13;
                break;
            case "scaleX":
                id = 8;
                break;
            case "scaleY":
                id = 9;
                break;
            // "scale" gives 7, which valueType reports as a point, while "scaleX" and "scaleY"
            // give float ids 8 and 9.
            case "scale":
                id = 7;
                break;
            // "translate" gives 1, the other point-typed id, reported by propertyName as
            // "translation".
            case "translate":
                id = 1;
                break;
            // 11 is the only id that valueType reports as an int.
            case "backgroundColor":
                id = 11;
                break;
            case "borderRadius":
                id = 12;
                break;
            case "rotateX":
                id = 4;
                break;
            case "rotateY":
                id = 5;
                break;
            case "rotateZ":
                id = 6;
                break;
        }

        return id;
    }

    /**
     * Valid events are 1 to 20; any other value throws a NullPointerException.
     */
    public static String eventName(int event) {
        // Numbering starts with UNKNOWN_EVENT at 1, so 0 is outside the table and throws like any
        // other unlisted value.
        String name;
        switch (event) {
            case 1:
                name = "UNKNOWN_EVENT";
                break;
            case 2:
                name = "onTap";
                break;
            case 3:
                name = "onLongTap";
                break;
            case 4:
                name = "onShake";
                break;
            case 5:
                name = "onTwist";
                break;
            case 6:
                name = "onSlide";
                break;
            case 7:
                name = "onExposure";
                break;
            case 8:
                name = "onScroll";
                break;
            case 9:
                name = "onPullToRefresh";
                break;
            case 10:
                name = "onLoadMore";
                break;
            case 11:
                name = "onTimer";
                break;
            case 12:
                name = "onDelay";
                break;
            case 13:
                name = "onAnimation";
                break;
            case 14:
                name = "onVideoProgress";
                break;
            case 15:
                name = "onVideoPause";
                break;
            case 16:
                name = "onVideoResume";
                break;
            case 17:
                name = "onVideoFinish";
                break;
            case 18:
                name = "onVideoPlay";
                break;
            case 19:
                name = "onDown";
                break;
            case 20:
                name = "onRenderSuccess";
                break;
            default:
                // Throwing a null expression raises a NullPointerException, so callers must keep
                // the event inside 1 to 20 before calling.
                throw null;
        }

        return name;
    }

    /**
     * Ids 1 and 7 hold points, 11 holds an int, and every other id from 2 to 14 a float. Ids
     * outside 1 to 14 throw a NullPointerException.
     */
    public static String valueType(int property) {
        String type;
        // The ids match propertyId and propertyName. For example, propertyId("scale") is 7, which
        // is "point" here and "scale" in propertyName.
        switch (property) {
            case 1:
                type = "point";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                type = "float";
                break;
            case 7:
                type = "point";
                break;
            case 8:
            case 9:
            case 10:
                type = "float";
                break;
            case 11:
                type = "int";
                break;
            case 12:
            case 13:
            case 14:
                type = "float";
                break;
            default:
                // As in eventName, throw null raises a NullPointerException. An unchecked
                // propertyId result is always in range here, because its fallback is 2.
                throw null;
        }

        return type;
    }

    /**
     * Accepts ids 1 to 14 only, matching valueType; others throw a NullPointerException.
     */
    public static String propertyName(int property) {
        String name;
        switch (property) {
            case 1:
                name = "translation";
                break;
            case 2:
                name = "translationX";
                break;
            case 3:
                name = "translationY";
                break;
            case 4:
                name = "rotationX";
                break;
            case 5:
                name = "rotationY";
                break;
            case 6:
                name = "rotation";
                break;
            case 7:
                name = "scale";
                break;
            case 8:
                name = "scaleX";
                break;
            case 9:
                name = "scaleY";
                break;
            case 10:
                name = "alpha";
                break;
            case 11:
                name = "backgroundColor";
                break;
            case 12:
                name = "borderRadius";
                break;
            case 13:
                name = "ripple";
                break;
            // propertyId never returns 14, so this name is reached only when 14 is passed
            // directly.
            case 14:
                name = "shine";
                break;
            default:
                throw null;
        }

        return name;
    }

    /**
     * Returns radians from atan2 with dy first; only x is measured against the origin. Origin x 2,
     * x 3 and dy 1 give about 0.785, which is pi / 4.
     */
    public static double angle(PointD origin, double x, double dy) {
        // atan2 returns a value in the range minus pi to pi. Origin x 2, x 1 and dy 0 give pi, and
        // x equal to origin x with dy 0 gives 0.
        return Math.atan2(dy, x - origin.getX());
    }

    public static double getNumber(ElementSchema schema, String key) {
        // The three calls are chained with no checks, so the schema must already hold a slot for
        // key whose value can be turned into a double.
        return schema.findSlot(key).getValue().toDouble();
    }

    /**
     * Shifts by offset, scales, then adds base: value 5, offset 1, factor 2 and base 10 give 18.
     */
    public static float mapValue(float value, float offset, float factor, float base) {
        // A factor of 0 returns base for any value. Because this is float arithmetic, large inputs
        // lose precision sooner than the double helpers do.
        return (value - offset) * factor + base;
    }

    /**
     * The slot is bound to a new double layer before the point element is created.
     */
    public static ElementWrapper createRenderer(ViewBridge bridge, ValueSlot slot, GeometryView view, ElementValue value) {
        // The slot is not passed to createFreePoint; only the view and the value reach it.
        slot.bind(bridge.addDoubleLayer());
        return AppUtils.INSTANCE.createFreePoint(view, value);
    }

    public static ImageView createImageView(Context context, int id) {
        ImageView view = new ImageView(context);
        // The id is set before the view is returned, so relative layout rules and findViewById can
        // refer to it once the view is attached.
        view.setId(id);
        return view;
    }

    public static LinearLayout createLinearLayout(Context context, int id) {
        LinearLayout layout = new LinearLayout(context);
        // Same pattern as createImageView: construct with the context, then set the id before
        // returning.
        layout.setId(id);
        return layout;
    }

    /**
     * Only one layout rule is added; any further rules are up to the caller.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(int width, int height, int rule) {
        // Width and height go straight to the constructor, so the MATCH_PARENT and WRAP_CONTENT
        // constants work as well as pixel sizes.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // addRule with one argument fits rules that need no anchor view, such as centering in or
        // aligning to the parent. Rules that point at a sibling id need the two-argument form.
        params.addRule(rule);
        return params;
    }

    public static RelativeLayout createRelativeLayout(Context context, int id) {
        RelativeLayout layout = new RelativeLayout(context);
        // Children placed in this layout can refer to it by the id set here.
        layout.setId(id);
        return layout;
    }

    public static TextView createTextView(Context context, int id) {
        TextView view = new TextView(context);
        // Same construction pattern as the other view builders; any text or styling is left to the
        // caller.
        view.setId(id);
        return view;
    }


    public static PointD getPoint(ElementSchema schema, String key) {
        // Same unchecked chain as getNumber, but it returns the point held in the slot instead of
        // converting it to a double.
        return schema.findSlot(key).getValue().getPoint();
    }

    public static ElementValue getChildValue(GeometryElement element, String key) {
        // The lookup goes through element.getElement(), so it reads from the schema the element
        // holds rather than from one the caller passes in.
        return element.getElement().findSlot(key).getValue();
    }

    public static ValueGroup registerSlideView(HashMap map, String key, ValueSlot property, GeometryView view) {
        map.put(key, property);
        // Unlike the other register methods, this one returns a ValueGroup, built with 1.
        return new ValueGroup(view, 1);
    }

    public static ShapeProperty registerScrollView(HashMap map, String key, ValueSlot property, GeometryView view) {
        map.put(key, property);
        // Built with 22, the same number registerPullView uses, though the returned types differ.
        return new ShapeProperty(view, 22);
    }

    /**
     * Stores a ShapeProperty but returns a LinePointProperty.
     */
    public static LinePointProperty registerPullView(HashMap map, String key, ValueSlot property, GeometryView view) {
        // The map receives the ValueSlot argument as it is; only the returned object is a
        // LinePointProperty.
        map.put(key, property);
        return new LinePointProperty(view, 22);
    }

    public static LinePointProperty registerTimerView(HashMap map, String key, ValueSlot property, GeometryView view) {
        // Same steps as registerDefaultView, with 23 in place of 24.
        map.put(key, property);
        return new LinePointProperty(view, 23);
    }

    public static LinePointProperty registerDelayView(HashMap map, String key, ValueSlot property, GeometryView view, String label) {
        map.put(key, property);
        // This is the only register method that takes a label. It goes to the three-argument
        // LinePointProperty constructor between the view and 18.
        return new LinePointProperty(view, label, 18);
    }

    public static DoubleValue addAnimator(String name, int type, double value, ValueManager manager) {
        // Registration happens before the return, so if register throws, the caller never receives
        // the animator. Each call builds a separate object, even for a name already used.
        DoubleValue animator = new DoubleValue(name, type, value);
        manager.register(animator);
        return animator;
    }

    /**
     * Uses the runtime class name, so an Integer gives "java.lang.Integer" followed by suffix.
     */
    public static String concatClassName(Number number, String suffix) {
        // A null number throws at getClass and a null suffix throws in concat. A Double 1.5 with
        // suffix ":" gives "java.lang.Double:".
        return number.getClass().getName().concat(suffix);
    }

    /**
     * Appends to the caller's builder and returns its whole content, not just the appended part.
     */
    public static String appendChar(StringBuilder builder, int value, char suffix) {
        // append(int) writes decimal digits. On an empty builder, value 42 and suffix ';' give
        // "42;", and a second call with 7 then returns "42;7;".
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Returns the builder rather than a string so callers can keep appending.
     */
    public static StringBuilder concatThree(String first, String second, String third) {
        // A null first throws in the StringBuilder constructor, while a null second or third is
        // appended as the text "null".
        return (new StringBuilder(first)).append(second).append(third);
    }

    public static void setPoint(double x, double y, ElementValue value) {
        // x and y become the new point's coordinates in that order; the value's earlier point is
        // replaced, not edited.
        value.setValue(new PointD(x, y));
    }

    /**
     * Rotates point about center by angle radians, keeping its distance to center.
     */
    public static PointD rotate(double angle, PointD point, PointD center) {
        // cos and sin are computed once and reused for both output coordinates.
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Shifting to center-relative coordinates first makes the standard rotation formula turn
        // about center instead of the origin. The result is shifted back on return.
        double dx = point.getX() - center.getX();
        double dy = point.getY() - center.getY();
        // Point (3, 2), center (1, 2) and angle pi give dx 2 and dy 0, so the result is about (-1,
        // 2). A positive angle turns counterclockwise when y points up.
        return new PointD(center.getX() + dx * cos - dy * sin, center.getY() + dx * sin + dy * cos);
    }

    public static PointD offset(PointD point, SizeD offset) {
        // Width is added to x and height to y, so point (1, 1) with a size of 2 by 3 gives (3, 4).
        return new PointD(point.getX() + offset.getWidth(), point.getY() + offset.getHeight());
    }

    public static String withClassName(Number number, String suffix) {
        // Forwards unchanged, so it keeps concatClassName's use of the runtime class and its null
        // behavior.
        return concatClassName(number, suffix);
    }

    // The names the element classes call the helpers above under.

    public static double distanceTo(PointD origin, double y, double dx) { return distance(origin, y, dx); }

    /**
     * Like distanceTo above, each of these passes its arguments in the same order to distance. All
     * of them keep its rule that y is absolute while dx is already a difference.
     */
    public static double computeDistance(PointD origin, double y, double dx) { return distance(origin, y, dx); }

    public static double distanceToCenter(PointD origin, double y, double dx) { return distance(origin, y, dx); }

    public static double distanceToPoint(PointD origin, double y, double dx) { return distance(origin, y, dx); }

    public static double lengthBetween(PointD origin, double y, double dx) { return distance(origin, y, dx); }

    public static double segmentLength(PointD origin, double y, double dx) { return distance(origin, y, dx); }

    public static double offsetLength(PointD origin, double y, double dx) { return distance(origin, y, dx); }

    public static double crossingAt(PointD origin, double y, double dx) { return distance(origin, y, dx); }

    /**
     * These angle aliases keep the opposite split from the distance ones: x is absolute and
     * measured against the origin, while dy is already a difference.
     */
    public static double angleOf(PointD origin, double x, double dy) { return angle(origin, x, dy); }

    public static double angleTo(PointD origin, double x, double dy) { return angle(origin, x, dy); }

    public static double angleBetween(PointD origin, double x, double dy) { return angle(origin, x, dy); }

    public static double angleToPoint(PointD origin, double x, double dy) { return angle(origin, x, dy); }

    public static double slopeAngle(PointD origin, double x, double dy) { return angle(origin, x, dy); }

    public static double directionAngle(PointD origin, double x, double dy) { return angle(origin, x, dy); }

    /**
     * Each setter alias replaces the stored point with a new PointD, just as setPoint does.
     */
    public static void setPointValue(double x, double y, ElementValue value) { setPoint(x, y, value); }

    public static void setPointCoordinates(double x, double y, ElementValue value) { setPoint(x, y, value); }

    public static void updatePoint(double x, double y, ElementValue value) { setPoint(x, y, value); }

    public static void setCoords(double x, double y, ElementValue value) { setPoint(x, y, value); }

    public static void setCenter(double x, double y, ElementValue value) { setPoint(x, y, value); }

    public static void pointTo(double x, double y, ElementValue value) { setPoint(x, y, value); }

    /**
     * Each collect alias appends the slot's current point to the caller's list without checking
     * for duplicates.
     */
    public static void collectPoints(ValueSlot slot, List list) { collectValue(slot, list); }

    public static void collectPoint(ValueSlot slot, List list) { collectValue(slot, list); }

    public static void collectVertex(ValueSlot slot, List list) { collectValue(slot, list); }

    public static void addPoint(ValueSlot slot, List list) { collectValue(slot, list); }

    public static void addVertices(ValueSlot slot, List list) { collectValue(slot, list); }

    public static void addToSet(ValueSlot slot, List list) { collectValue(slot, list); }

    /**
     * Like getPoint, the reader aliases below need the schema to hold a slot for key, and
     * getNumber also needs a value that converts to a double.
     */
    public static PointD readPoint(ElementSchema schema, String key) { return getPoint(schema, key); }

    public static double getDouble(ElementSchema schema, String key) { return getNumber(schema, key); }

    public static double readDouble(ElementSchema schema, String key) { return getNumber(schema, key); }

    public static double doubleOf(ElementSchema schema, String key) { return getNumber(schema, key); }

    /**
     * Each of these reads through element.getElement() as getChildValue does, so none of them
     * accepts a schema directly.
     */
    public static ElementValue propertyValue(GeometryElement element, String key) { return getChildValue(element, key); }

    public static ElementValue polygonVertex(GeometryElement element, String key) { return getChildValue(element, key); }

    public static ElementValue findVertex(GeometryElement element, String key) { return getChildValue(element, key); }

    public static ElementValue valueOf(GeometryElement element, String key) { return getChildValue(element, key); }

    public static ElementValue findValue(GeometryElement element, String key) { return getChildValue(element, key); }

    // Dragging an element turns its points about the drag point by the drag angle.

    public static void dragPoint(ElementValue value, PointD point, double angle) { rotateValue(value, point, angle); }

    /**
     * Every drag and move alias rotates the stored point about the given point by angle radians;
     * none of them translates it.
     */
    public static void dragCenter(ElementValue value, PointD point, double angle) { rotateValue(value, point, angle); }

    public static void dragValue(ElementValue value, PointD point, double angle) { rotateValue(value, point, angle); }

    public static void dragSlot(ElementValue value, PointD point, double angle) { rotateValue(value, point, angle); }

    public static void movePoint(ElementValue value, PointD point, double angle) { rotateValue(value, point, angle); }

    public static void moveSlotPoint(ElementValue value, PointD point, double angle) { rotateValue(value, point, angle); }

    public static void movePolyVertex(ElementValue value, PointD point, double angle) { rotateValue(value, point, angle); }

    public static DoubleValue createDoubleValue(String name, int type, double value, ValueManager manager) {
        // Forwards to addAnimator, so the new value is registered with the manager before it is
        // returned.
        return addAnimator(name, type, value, manager);
    }

    public static ElementWrapper createLabel(ViewBridge bridge, ValueSlot slot, GeometryView view, ElementValue value) {
        // Both this and trackValue forward to createRenderer, so each also binds the slot to a new
        // double layer before the point is created.
        return createRenderer(bridge, slot, view, value);
    }

    public static ElementWrapper trackValue(ViewBridge bridge, ValueSlot slot, GeometryView view, ElementValue value) {
        return createRenderer(bridge, slot, view, value);
    }

    // Schema building: each call stores the slot under key and returns the slot of the field that
    // follows it (flags, label, stroke color, stroke style, stroke width; area, perimeter, the
    // parameter group; one polygon vertex after another).

    public static ShapeProperty addShapeProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    /**
     * Each alias from addShapeProperty to makeSlot goes through registerScrollView, so each
     * returns a ShapeProperty built with 22.
     */
    public static ShapeProperty putAndCreateLabel(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty addFlags(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty addElementFlags(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty addFlagsProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty addShapeSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty createFlagsProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty createFlagsSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty createShapeProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty flagsProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty putElementFlags(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty putWithLabel(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    public static ShapeProperty makeSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerScrollView(map, key, property, view); }

    /**
     * These aliases go through registerPullView and return a LinePointProperty built with 22.
     */
    public static LinePointProperty addLabelProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    public static LinePointProperty addLabel(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    public static LinePointProperty addElementLabel(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    public static LinePointProperty addLabelSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    public static LinePointProperty addLinePointProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    public static LinePointProperty createLabelProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    public static LinePointProperty createLabelSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    public static LinePointProperty labelProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    public static LinePointProperty putElementLabel(HashMap map, String key, ValueSlot property, GeometryView view) { return registerPullView(map, key, property, view); }

    /**
     * These aliases go through registerTimerView and return a LinePointProperty built with 23.
     */
    public static LinePointProperty addColorProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTimerView(map, key, property, view); }

    public static LinePointProperty addStrokeColor(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTimerView(map, key, property, view); }

    public static LinePointProperty addColor(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTimerView(map, key, property, view); }

    public static LinePointProperty addColorSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTimerView(map, key, property, view); }

    public static LinePointProperty createColorProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTimerView(map, key, property, view); }

    public static LinePointProperty createColorSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTimerView(map, key, property, view); }

    public static LinePointProperty colorProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTimerView(map, key, property, view); }

    public static LinePointProperty putStrokeColor(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTimerView(map, key, property, view); }

    /**
     * These aliases go through registerDefaultView and return a LinePointProperty built with 24.
     */
    public static LinePointProperty addStyleProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerDefaultView(map, key, property, view); }

    public static LinePointProperty addStrokeStyle(HashMap map, String key, ValueSlot property, GeometryView view) { return registerDefaultView(map, key, property, view); }

    public static LinePointProperty addStyle(HashMap map, String key, ValueSlot property, GeometryView view) { return registerDefaultView(map, key, property, view); }

    public static LinePointProperty addStyleSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerDefaultView(map, key, property, view); }

    public static LinePointProperty createStyleProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerDefaultView(map, key, property, view); }

    public static LinePointProperty createStyleSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerDefaultView(map, key, property, view); }

    public static LinePointProperty styleProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerDefaultView(map, key, property, view); }

    public static LinePointProperty putStrokeStyle(HashMap map, String key, ValueSlot property, GeometryView view) { return registerDefaultView(map, key, property, view); }

    /**
     * These aliases go through registerTapView and return a ShapeProperty built with 20.
     */
    public static ShapeProperty addAreaProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTapView(map, key, property, view); }

    public static ShapeProperty addDoubleArea(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTapView(map, key, property, view); }

    public static ShapeProperty addAreaSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTapView(map, key, property, view); }

    public static ShapeProperty createAreaProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTapView(map, key, property, view); }

    public static ShapeProperty createAreaSlot(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTapView(map, key, property, view); }

    public static ShapeProperty areaProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTapView(map, key, property, view); }

    public static ShapeProperty putDoubleArea(HashMap map, String key, ValueSlot property, GeometryView view) { return registerTapView(map, key, property, view); }

    /**
     * These aliases go through registerSlideView and return a ValueGroup built with 1.
     */
    public static ValueGroup addPerimeterGroup(HashMap map, String key, ValueSlot property, GeometryView view) { return registerSlideView(map, key, property, view); }

    public static ValueGroup addDoublePerimeter(HashMap map, String key, ValueSlot property, GeometryView view) { return registerSlideView(map, key, property, view); }

    public static ValueGroup addPerimeterProperty(HashMap map, String key, ValueSlot property, GeometryView view) { return registerSlideView(map, key, property, view); }

    public static ValueGroup addGroup(HashMap map, String key, ValueSlot property, GeometryView view) { return registerSlideView(map, key, property, view); }

    public static ValueGroup addValueGroup(HashMap map, String key, ValueSlot property, GeometryView view) { return registerSlideView(map, key, property, view); }

    public static ValueGroup createPerimeterGroup(HashMap map, String key, ValueSlot property, GeometryView view) { return registerSlideView(map, key, property, view); }

    public static ValueGroup perimeterGroup(HashMap map, String key, ValueSlot property, GeometryView view) { return registerSlideView(map, key, property, view); }

    public static ValueGroup putDoublePerimeter(HashMap map, String key, ValueSlot property, GeometryView view) { return registerSlideView(map, key, property, view); }

    /**
     * The last four aliases forward the extra label to registerDelayView, which passes it to the
     * LinePointProperty built with 18.
     */
    public static LinePointProperty createPointSlot(HashMap map, String key, ValueSlot property, GeometryView view, String label) { return registerDelayView(map, key, property, view, label); }

    public static LinePointProperty createPointProperty(HashMap map, String key, ValueSlot property, GeometryView view, String label) { return registerDelayView(map, key, property, view, label); }

    public static LinePointProperty addPointSlot(HashMap map, String key, ValueSlot property, GeometryView view, String label) { return registerDelayView(map, key, property, view, label); }

    public static LinePointProperty addVertexSlot(HashMap map, String key, ValueSlot property, GeometryView view, String label) { return registerDelayView(map, key, property, view, label); }
}
