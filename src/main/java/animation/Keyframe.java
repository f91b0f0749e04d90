package animation;

import android.graphics.PointF;
import android.view.animation.BaseInterpolator;

import model.RayRayCrossing;

import shape.CirclePolygonCrossing;

/**
 不使用動畫 xml 的情況下，直接定義動畫幀的物件
 */
public class Keyframe {
    //<editor-fold desc="Properties and Accessors">
    /** 組態物件 */
    public final RayRayCrossing composition;

    /** 起始動畫幀 */
    public final float startFrame;

    /** 起始值 */
    public final Object startValue;

    /** 終止值 */
    public Object endValue;

    /** 動畫幀內插器 */
    public final BaseInterpolator interpolator;

    /** 動畫幀 X 內插器 */
    public final BaseInterpolator xInterpolator;

    /** 動畫幀 Y 內插器 */
    public final BaseInterpolator yInterpolator;

    /** 終止動畫幀，可為 null */
    public Float endFrame;

    /** 起始動畫幀進度快取，快取後減少重複計算 */
    public float startProgressCache = Float.MIN_VALUE;

    /** 終止動畫幀進度快取，快取後減少重複計算 */
    public float endProgressCache = Float.MIN_VALUE;

    /** 起始浮點值 */
    public float startFloatValue = -3_987_645.8F;

    /** 終止浮點值 */
    public float endFloatValue = -3_987_645.8F;

    /** 起始整數形態值 */
    public int startIntValue = 784_923_401;

    /** 終止整數形態值 */
    public int endIntValue = 784_923_401;

    /** 控制點 1 */
    public PointF controlPoint1 = null;

    /** 控制點 2 */
    public PointF controlPoint2 = null;
    //</editor-fold>


    //<editor-fold desc="Overrides">
    /**
     描述文字方法實作
     @return 描述文字
     */
    @Override
    public final String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                "}";
    }
    //</editor-fold>


    //<editor-fold desc="Constructors">
    /**
     不使用動畫 xml 檔案，直接建構的動畫幀物件，本建構方法給定內插器物件。
     @param composition 傳入組態物件
     @param startValue 傳入起始值
     @param endValue 傳入終止值
     @param interpolator 傳入內插器物件
     @param startFrame 傳入起始幀
     @param endFrame 傳入終止幀
     */
    public Keyframe(RayRayCrossing composition, Object startValue, Object endValue,
                    final BaseInterpolator interpolator,
                    final float startFrame, final Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     不使用動畫 xml 檔案，直接建構的動畫幀物件，本建構方法給定 X 與 Y 內插器物件。
     @param composition 傳入組態物件
     @param startValue 傳入起始值
     @param endValue 傳入終止值
     @param xInterpolator 傳入 X 內插器物件
     @param yInterpolator 傳入 Y 內插器物件
     @param startFrame 傳入起始幀
     */
    public Keyframe(RayRayCrossing composition, Object startValue, Object endValue,
                    final BaseInterpolator xInterpolator, final BaseInterpolator yInterpolator,
                    final float startFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = null;
    }

    /**
     不使用動畫 xml 檔案，直接建構的動畫幀物件，本建構方法給定內插器與 X、Y 內插器物件。
     @param composition 傳入組態物件
     @param startValue 傳入起始值
     @param endValue 傳入終止值
     @param interpolator 傳入內插器物件
     @param xInterpolator 傳入 X 內插器物件
     @param yInterpolator 傳入 Y 內插器物件
     @param startFrame 傳入起始幀
     @param endFrame 傳入終止幀
     */
    public Keyframe(RayRayCrossing composition, Object startValue, Object endValue,
                    final BaseInterpolator interpolator,
                    final BaseInterpolator xInterpolator,
                    final BaseInterpolator yInterpolator,
                    final float startFrame, final Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     不使用動畫 xml 檔案，直接建構的動畫幀物件，沒有內插器物件。
     @param startValue 傳入起始值，同時作為終止值
     */
    public Keyframe(final Object startValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        // Float.MIN_VALUE is the smallest positive float, not the most negative one. With no
        // composition, progress still reports 0 to 1.
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     以起始與終止的 CirclePolygonCrossing 物件建構的動畫幀物件，沒有內插器物件。
     @param startPolygon 傳入起始值
     @param endPolygon 傳入終止值
     */
    public Keyframe(final CirclePolygonCrossing startPolygon, final CirclePolygonCrossing endPolygon) {
        this.composition = null;
        this.startValue = startPolygon;
        this.endValue = endPolygon;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }
    //</editor-fold>


    //<editor-fold desc="Methods">
    /**
     取得起始動畫幀進度
     @return 傳回起始動畫幀進度
     */
    public final float getStartProgress() {
        if (composition == null) {
            return 0F;
        } else {
            // Float.MIN_VALUE marks the cache as empty, so a real progress equal to that value
            // would be recomputed on every call.
            if (startProgressCache == Float.MIN_VALUE) {
                // The composition span must be nonzero; with equal start and end frames the
                // division yields NaN or infinity.
                float fullFrame = composition.endFrame - composition.startFrame;
                // Example: composition frames 0 to 100 and startFrame 25 give a start progress of
                // 0.25.
                startProgressCache = (startFrame - composition.startFrame) / fullFrame;
            }

            return startProgressCache;
        }
    }

    /**
     取得終止動畫幀進度
     @return 傳回終止動畫幀進度
     */
    public final float getEndProgress() {
        if (composition == null) {
            return 1F;
        } else {
            // Same empty-cache sentinel as the start progress. The cache is never cleared, so
            // changing endFrame after the first call has no effect.
            if (endProgressCache == Float.MIN_VALUE) {
                if (endFrame == null) {
                    // A keyframe without an end frame runs to the end of the composition.
                    endProgressCache = 1F;
                } else {

                    float startProgress = getStartProgress();
                    float frameDuration = endFrame - startFrame;
                    float fullFrame = composition.endFrame - composition.startFrame;

                    // Example: span 100, start progress 0.25 and frames 25 to 75 give 0.25 +
                    // 50/100 = 0.75.
                    endProgressCache = startProgress + frameDuration / fullFrame;
                }
            }
            return endProgressCache;
        }
    }

    /**
     確認本幀是否為靜態畫格，三個內插器皆為 null 時即為靜態畫格。
     @return 是則傳回 true，其他傳回 false
     */
    public final boolean isStatic() {
        // The single-value constructor and the polygon constructor always produce a static
        // keyframe, because they leave all three interpolators null.
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }
    //</editor-fold>
}
