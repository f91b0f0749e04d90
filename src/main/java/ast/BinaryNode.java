/*
 * Base of the binary operation nodes: keeps the operator and the two operand subtrees, answers
 * token() with OPERATION, and gives its subclasses the shared coercion of operands to numbers and
 * the narrowing of whole results to Integer or Long.
 */
package ast;

import expr.node.ExpressionNode;
import expr.token.kind.ElementKind;
import expr.token.kind.OperatorKind;

/**
 * 二元运算节点，左右操作数在建树时写入
 */
public abstract class BinaryNode implements ExpressionNode {

    public final OperatorKind operator;
    public ExpressionNode left;
    public ExpressionNode right;

    protected BinaryNode(OperatorKind operator) {
        this.operator = operator;
    }

    /**
     * 已合并的运算作为操作数，不再是运算符
     */
    @Override
    public Object token() {
        return ElementKind.OPERATION;
    }

    /**
     * 数字原样返回，字符串按整数或小数解析
     */
    static Number number(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        // A string such as " 42 " becomes Long 42 and "1.5" becomes Double 1.5; text that neither
        // parse accepts ends in the NumberFormatException of Double.valueOf.
        if (value instanceof String) {
            final String text = ((String) value).trim();
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                return Double.valueOf(text);
            }
        }
        // null and every other type end here.
        throw new UnsupportedOperationException(value + " is not a number");
    }

    static boolean isIntegral(Number value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
    }

    /**
     * 整数结果在 int 范围内时为 Integer，否则为 Long
     */
    static Number integral(long value) {
        // 3000000000 does not survive the int cast, so it stays a Long.
        if (value == (int) value) {
            return Integer.valueOf((int) value);
        }
        return Long.valueOf(value);
    }

    @Override
    public String toString() {
        return "(" + left + operator.symbol + right + ")";
    }
}
