package animation;

/**
 浮點座標物件
 */
public final class FloatPoint {
    //<editor-fold desc="Properties and Accessors">
    /** x 座標值 */
    public float x;

    /** y 座標值 */
    public float y;
    //</editor-fold>


    //<editor-fold desc="Constructors">
    /**
     浮點座標物件建構方法宣告
     @param x 傳入 x 座標
     @param y 傳入 y 座標
     */
    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
    //</editor-fold>


    //<editor-fold desc="Methods">
    /**
     描述文字方法實作
     @return 描述文字
     */
    @Override
    public final String toString() {
        // Output is the two values joined by a literal "x", so (1.5, 2) prints "1.5x2.0"; parsing
        // code that splits on "x" depends on this exact format.
        return x + "x" + y;
    }
    //</editor-fold>
}
