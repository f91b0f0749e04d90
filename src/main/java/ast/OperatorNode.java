/*
 * Evaluates the binary operators other than addition, chosen by code in three stages: logical
 * codes may skip the right side, comparison codes use both raw values, and arithmetic codes coerce
 * both through number; any other code throws.
 */
package ast;

import app.utils.ExceptionReporter;
import expr.token.kind.OperatorKind;

import java.util.Map;

/**
 * 除加法以外的二元运算，code 选择运算
 */
public final class OperatorNode extends BinaryNode {

    public final int code;

    public OperatorNode(OperatorKind operator, int code) {
        super(operator);
        this.code = code;
    }

    @Override
    public Object evaluate(Map<String, Object> variables) {
        final Object a = left.evaluate(variables);
        // 逻辑运算短路，右边只在需要时求值
        switch (code) {
            case 9:
                return ExceptionReporter.isTruthy(a) && ExceptionReporter.isTruthy(right.evaluate(variables));
            case 2:
                return ExceptionReporter.isTruthy(a) || ExceptionReporter.isTruthy(right.evaluate(variables));
        }
        final Object b = right.evaluate(variables);
        switch (code) {
            case 3:
                return equal(a, b);
            case 8:
                return !equal(a, b);
            case 0:
                // Only isLessThan is used: code 0 swaps the operands, and codes 5 and 10 negate
                // the tests of codes 7 and 0.
                return ExceptionReporter.isLessThan(number(b), number(a));
            case 7:
                return ExceptionReporter.isLessThan(number(a), number(b));
            case 5:
                return !ExceptionReporter.isLessThan(number(a), number(b));
            case 10:
                return !ExceptionReporter.isLessThan(number(b), number(a));
        }
        final Number x = number(a);
        final Number y = number(b);
        // Only Integer, Long, Short and Byte on both sides keep integral arithmetic, so 7 - 2
        // gives Integer 5 and 7.0 - 2 gives Double 5.0; long arithmetic wraps on overflow before
        // integral narrows it.
        final boolean integral = isIntegral(x) && isIntegral(y);
        switch (code) {
            case 6:
                return integral ? integral(x.longValue() - y.longValue()) : (Object) (x.doubleValue() - y.doubleValue());
            case 11:
                return integral ? integral(x.longValue() * y.longValue()) : (Object) (x.doubleValue() * y.doubleValue());
            case 4:
                // Division always works in double, so 7 / 2 gives 3.5 and a zero divisor gives
                // Infinity or NaN.
                return x.doubleValue() / y.doubleValue();
            case 12:
                return Math.pow(x.doubleValue(), y.doubleValue());
            case 1:
                // On the integral path a zero divisor throws ArithmeticException.
                return integral ? integral(x.longValue() % y.longValue()) : (Object) (x.doubleValue() % y.doubleValue());
            default:
                throw new UnsupportedOperationException(operator.symbol);
        }
    }

    private static boolean equal(Object a, Object b) {
        // Numbers compare by double value, so Integer 2 equals Double 2.0; other values use
        // equals, and null only equals null.
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
