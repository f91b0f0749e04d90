/*
 * Adds two operands after evaluating both: a string on either side concatenates, with null printed
 * as "null", so "x" + 1 gives "x1"; otherwise both are coerced to numbers and integral pairs stay
 * Integer or Long.
 */
package ast;

import expr.token.kind.OperatorKind;

import java.util.Map;

/**
 * 加法；任一边是字符串时为拼接
 */
public final class PlusNode extends BinaryNode {

    public PlusNode(OperatorKind operator) {
        super(operator);
    }

    @Override
    public Object evaluate(Map<String, Object> variables) {
        final Object a = left.evaluate(variables);
        final Object b = right.evaluate(variables);
        if (a instanceof String || b instanceof String) {
            return String.valueOf(a) + b;
        }
        final Number x = number(a);
        final Number y = number(b);
        if (isIntegral(x) && isIntegral(y)) {
            return integral(x.longValue() + y.longValue());
        }
        return x.doubleValue() + y.doubleValue();
    }
}
