/*
 * Turns one keyframe entry of a JSON animation stream into a Keyframe. parseKeyframe picks one of
 * three layouts: a bare value for a static property, an object with one shared easing curve, or an
 * object whose easing may be split into separate x and y curves. Easing tangents read from the "o"
 * and "i" keys go through buildInterpolator, which clamps them and builds a cubic
 * PathInterpolator, with fallbacks when the platform rejects the curve. The reader must sit at the
 * start of the entry when parseKeyframe is called.
 */
package animation2;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import java.io.IOException;

import animation.Keyframe;

import app.geometry.io.GeometryIoUtils;

import composition.Composition;

import utils.MathUtils;
import utils.ValueCache;

import threading.ThreadLocalHolder;

public abstract class KeyframeParser {
    /**
     * Shared default easing; parseKeyframe uses it for keyframes with no tangents or with hold
     * set, while buildInterpolator's own fallback creates a new instance instead of reusing this
     * one.
     */
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();

    /**
     * Builds a cubic easing curve from the out tangent (first control point) and in tangent
     * (second control point), both in normalized 0..1 time units. The clamps write back into the
     * caller's PointF objects, so the points passed in are changed.
     */
    public static BaseInterpolator buildInterpolator(PointF outPoint, PointF inPoint) {
        // x is clamped to [-1, 1] and y to [-100, 100] before the platform sees them; for example,
        // an out point of (1.5, 250) becomes (1, 100).
        outPoint.x = MathUtils.clamp(outPoint.x, -1.0F, 1.0F);
        outPoint.y = MathUtils.clamp(outPoint.y, -100.0F, 100.0F);
        inPoint.x = MathUtils.clamp(inPoint.x, -1.0F, 1.0F);
        inPoint.y = MathUtils.clamp(inPoint.y, -100.0F, 100.0F);

        BaseInterpolator interpolator;
        ThreadLocalHolder holder = ValueCache.threadLocalHolder;

        // PathInterpolator throws IllegalArgumentException for curves it cannot accept, so
        // construction is wrapped and never lets that exception escape.
        try {
            interpolator = new PathInterpolator(outPoint.x, outPoint.y, inPoint.x, inPoint.y);
        } catch (IllegalArgumentException e) {
            // Only this exact platform message triggers a retry, with the out x capped at 1 and
            // the in x raised to at least 0; any other rejection falls through to plain linear
            // easing.
            if ("The Path cannot loop back on itself.".equals(e.getMessage())) {
                interpolator = new PathInterpolator(Math.min(outPoint.x, 1.0F), outPoint.y, Math.max(inPoint.x, 0.0F), inPoint.y);
            } else {
                interpolator = new LinearInterpolator();
            }
        }

        return interpolator;
    }

    /**
     * animated says the entry is a keyframe object rather than a bare value, and multiDimensional
     * enables the per-axis tangent form; scale multiplies parsed values and the path tangents
     * "to"/"ti" but not the easing tangents.
     */
    public static Keyframe parseKeyframe(JsonReader reader, Composition composition, float scale, ValueParser valueParser, boolean animated, boolean multiDimensional) throws IOException {
        // Stays linear unless tangents are found and hold is off, so a keyframe missing "o" or "i"
        // eases linearly.
        BaseInterpolator interpolator = linearInterpolator;
        // Multi-dimensional branch: "o" and "i" may each be a single point or an object with
        // separate "x" and "y" entries.
        if (animated && multiDimensional) {
            reader.beginObject();
            boolean hold = false;
            float startFrame = 0.0F;
            PointF cp1 = null;
            PointF cp2 = null;
            Object endValue = null;
            Object startValue = null;
            PointF xCp1 = null;
            PointF yCp1 = null;
            PointF xCp2 = null;
            PointF yCp2 = null;
            PointF pathCp1 = null;
            PointF pathCp2 = null;

            // Keys may come in any order; the outcome is decided only after the whole object is
            // read, and unknown keys are skipped.
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "e":
                        endValue = valueParser.parse(reader, scale);
                        break;
                    case "h":
                        // Hold is on only when the integer is exactly 1; 0 or any other number
                        // leaves it off.
                        hold = reader.nextInt() == 1;
                        break;
                    case "i":
                        // An object here means per-axis tangents; anything else is read as one
                        // shared point.
                        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                            // Separate x and y tangents: the first value belongs to the x point,
                            // the second (or the first again) to the y point.
                            reader.beginObject();
                            float xPointX = 0.0F;
                            float xPointY = 0.0F;
                            float yPointX = 0.0F;
                            float yPointY = 0.0F;
                            while (reader.hasNext()) {
                                String axis = reader.nextName();
                                if (axis.equals("x")) {
                                    // A bare number applies the same value to both the x and y
                                    // curve; for example "x": 0.4 sets xPointX and yPointX to 0.4.
                                    if (reader.peek() == JsonToken.NUMBER) {
                                        yPointX = (float) reader.nextDouble();
                                        xPointX = yPointX;
                                    } else {
                                        // A one-element array behaves like a bare number; with
                                        // [0.2, 0.7], the x curve gets 0.2 and the y curve 0.7,
                                        // and any values after the second are not consumed.
                                        reader.beginArray();
                                        xPointX = (float) reader.nextDouble();
                                        if (reader.peek() == JsonToken.NUMBER) {
                                            yPointX = (float) reader.nextDouble();
                                        } else {
                                            yPointX = xPointX;
                                        }
                                        reader.endArray();
                                    }
                                } else if (axis.equals("y")) {
                                    if (reader.peek() == JsonToken.NUMBER) {
                                        yPointY = (float) reader.nextDouble();
                                        xPointY = yPointY;
                                    } else {
                                        reader.beginArray();
                                        xPointY = (float) reader.nextDouble();
                                        if (reader.peek() == JsonToken.NUMBER) {
                                            yPointY = (float) reader.nextDouble();
                                        } else {
                                            yPointY = xPointY;
                                        }
                                        reader.endArray();
                                    }
                                } else {
                                    // Axis keys other than "x" and "y" are ignored; a missing axis
                                    // leaves its coordinates at 0.
                                    reader.skipValue();
                                }
                            }
                            xCp2 = new PointF(xPointX, xPointY);
                            yCp2 = new PointF(yPointX, yPointY);
                            reader.endObject();
                        } else {
                            // Easing tangents are read unscaled because they live in normalized
                            // time and progress, not in layer units.
                            cp2 = GeometryIoUtils.readPoint(reader, 1.0F);
                        }
                        break;
                    case "o":
                        // Same per-axis parsing as "i", filling the first control points of the x
                        // and y curves.
                        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                            reader.beginObject();
                            float xPointX = 0.0F;
                            float xPointY = 0.0F;
                            float yPointX = 0.0F;
                            float yPointY = 0.0F;
                            while (reader.hasNext()) {
                                String axis = reader.nextName();
                                if (axis.equals("x")) {
                                    if (reader.peek() == JsonToken.NUMBER) {
                                        yPointX = (float) reader.nextDouble();
                                        xPointX = yPointX;
                                    } else {
                                        reader.beginArray();
                                        xPointX = (float) reader.nextDouble();
                                        if (reader.peek() == JsonToken.NUMBER) {
                                            yPointX = (float) reader.nextDouble();
                                        } else {
                                            yPointX = xPointX;
                                        }
                                        reader.endArray();
                                    }
                                } else if (axis.equals("y")) {
                                    if (reader.peek() == JsonToken.NUMBER) {
                                        yPointY = (float) reader.nextDouble();
                                        xPointY = yPointY;
                                    } else {
                                        reader.beginArray();
                                        xPointY = (float) reader.nextDouble();
                                        if (reader.peek() == JsonToken.NUMBER) {
                                            yPointY = (float) reader.nextDouble();
                                        } else {
                                            yPointY = xPointY;
                                        }
                                        reader.endArray();
                                    }
                                } else {
                                    reader.skipValue();
                                }
                            }
                            xCp1 = new PointF(xPointX, xPointY);
                            yCp1 = new PointF(yPointX, yPointY);
                            reader.endObject();
                        } else {
                            cp1 = GeometryIoUtils.readPoint(reader, 1.0F);
                        }
                        break;
                    case "s":
                        startValue = valueParser.parse(reader, scale);
                        break;
                    case "t":
                        // Frame times keep their fractional part; a missing "t" leaves the
                        // keyframe at frame 0.
                        startFrame = (float) reader.nextDouble();
                        break;
                    case "ti":
                        // Path tangents are spatial, so unlike the easing tangents they are
                        // multiplied by scale.
                        pathCp2 = GeometryIoUtils.readPoint(reader, scale);
                        break;
                    case "to":
                        pathCp1 = GeometryIoUtils.readPoint(reader, scale);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }

            // Easing choice runs in priority order: hold, then a shared "o"/"i" pair, then a
            // complete per-axis set, otherwise linear.
            reader.endObject();
            BaseInterpolator xInterpolator;
            BaseInterpolator yInterpolator;
            // Holding copies the start value into the end so the value stays constant until the
            // next keyframe; any tangents read are ignored.
            if (hold) {
                endValue = startValue;
                xInterpolator = null;
                yInterpolator = null;
            } else if (cp1 != null && cp2 != null) {
                interpolator = buildInterpolator(cp1, cp2);
                xInterpolator = null;
                yInterpolator = null;
            } else if (xCp1 != null && yCp1 != null && xCp2 != null && yCp2 != null) {
                xInterpolator = buildInterpolator(xCp1, xCp2);
                yInterpolator = buildInterpolator(yCp1, yCp2);
                interpolator = null;
            } else {
                xInterpolator = null;
                yInterpolator = null;
            }

            Keyframe keyframe;
            // Both axis curves are set together or not at all, so this picks the two-curve
            // constructor exactly when the per-axis branch ran; otherwise interpolator is never
            // null here.
            if (xInterpolator != null && yInterpolator != null) {
                keyframe = new Keyframe(composition, startValue, endValue, xInterpolator, yInterpolator, startFrame);
            } else {
                keyframe = new Keyframe(composition, startValue, endValue, interpolator, startFrame, null);
            }
            // Path tangents are attached after construction and stay null when "to" or "ti" is
            // absent.
            keyframe.controlPoint1 = pathCp1;
            keyframe.controlPoint2 = pathCp2;
            return keyframe;
        } else if (animated) {
            reader.beginObject();
            boolean hold = false;
            float startFrame = 0.0F;
            PointF cp1 = null;
            Object startValue = null;
            Object endValue = null;
            PointF cp2 = null;
            PointF pathCp1 = null;
            PointF pathCp2 = null;

            while (reader.hasNext()) {
                String name = reader.nextName();
                // -1 marks an unrecognized key and reaches the default case, which skips its
                // value.
                byte keyIndex = -1;
                // The case constants are String.hashCode results for the recognized keys, and each
                // case still checks equals so a different key with a colliding hash is not
                // misread.
                switch (name.hashCode()) {
                    case 101:
                        if (name.equals("e")) {
                            keyIndex = 0;
                        }
                        break;
                    case 104:
                        if (name.equals("h")) {
                            keyIndex = 1;
                        }
                        break;
                    case 105:
                        if (name.equals("i")) {
                            keyIndex = 2;
                        }
                        break;
                    case 111:
                        if (name.equals("o")) {
                            keyIndex = 3;
                        }
                        break;
                    case 115:
                        if (name.equals("s")) {
                            keyIndex = 4;
                        }
                        break;
                    case 116:
                        if (name.equals("t")) {
                            keyIndex = 5;
                        }
                        break;
                    case 3701:
                        if (name.equals("ti")) {
                            keyIndex = 6;
                        }
                        break;
                    case 3707:
                        if (name.equals("to")) {
                            keyIndex = 7;
                        }
                        break;
                }

                switch (keyIndex) {
                    case 0:
                        endValue = valueParser.parse(reader, scale);
                        break;
                    case 1:
                        hold = reader.nextInt() == 1;
                        break;
                    case 2:
                        // "i" is the in tangent, which becomes the second control point of the
                        // curve, just as "o" becomes the first.
                        cp2 = GeometryIoUtils.readPoint(reader, 1.0F);
                        break;
                    case 3:
                        cp1 = GeometryIoUtils.readPoint(reader, 1.0F);
                        break;
                    case 4:
                        startValue = valueParser.parse(reader, scale);
                        break;
                    case 5:
                        startFrame = (float) reader.nextDouble();
                        break;
                    case 6:
                        pathCp2 = GeometryIoUtils.readPoint(reader, scale);
                        break;
                    case 7:
                        pathCp1 = GeometryIoUtils.readPoint(reader, scale);
                        break;
                    default:
                        reader.skipValue();
                }
            }

            // The same priority applies as above minus the per-axis step: hold, then a full
            // tangent pair, otherwise the linear default.
            reader.endObject();
            if (hold) {
                endValue = startValue;
            } else if (cp1 != null && cp2 != null) {
                interpolator = buildInterpolator(cp1, cp2);
            }

            // A keyframe with only one of "o" or "i" is built with linear easing.
            Keyframe keyframe = new Keyframe(composition, startValue, endValue, interpolator, startFrame, null);
            keyframe.controlPoint1 = pathCp1;
            keyframe.controlPoint2 = pathCp2;
            return keyframe;
        } else {
            Object value = valueParser.parse(reader, scale);
            return new Keyframe(value);
        }
    }
}
