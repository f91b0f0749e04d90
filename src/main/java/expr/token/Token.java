package expr.token;

import expr.node.ExpressionNode;
import expr.token.kind.ElementKind;
import expr.token.kind.FunctionTable;

import java.util.Map;

/**
 * 数字、保留字、符号与运算符标记
 */
public final class Token implements ExpressionNode {

    public final Object kind;
    /**
     * 2 符号，3 运算符，0 数字或保留字
     */
    public final int type;
    public Object value;

    /**
     * 数字，value 由词法分析器写入
     */
    public Token() {
        this(ElementKind.NUMBER, 0);
    }

    public Token(Object kind, int type) {
        this.kind = kind;
        this.type = type;
    }

    /**
     * 保留字，如 true、false、null
     */
    public Token(String text) {
        this(FunctionTable.FUNCTIONS.get(text.toLowerCase()), 0);
        this.value = ((FunctionTable) kind).value;
    }

    @Override
    public Object token() {
        return kind;
    }

    @Override
    public Object evaluate(Map<String, Object> variables) {
        if (type != 0) {
            throw new IllegalStateException("Not an operand:" + kind);
        }
        return value;
    }

    @Override
    public String toString() {
        return type == 0 ? String.valueOf(value) : String.valueOf(kind);
    }
}
