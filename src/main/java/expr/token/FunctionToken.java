package expr.token;

import app.expr.call.FunctionCall;
import expr.node.ExpressionNode;
import expr.token.kind.ElementKind;

import java.util.Map;

/**
 * 函数调用，右括号读到后写入参数表达式
 */
public final class FunctionToken implements ExpressionNode {

    public String name;
    /**
     * null until the closing parenthesis is read
     */
    public ExpressionNode[] arguments;

    /**
     * An open call is METHOD, so ')' stops at it; a closed call is an operand like any other.
     */
    @Override
    public Object token() {
        return arguments == null ? ElementKind.METHOD : ElementKind.OPERATION;
    }

    /**
     * 先求出各参数的值，由调用方按名称找函数执行
     */
    @Override
    public Object evaluate(Map<String, Object> variables) {
        if (arguments == null) {
            throw new IllegalStateException("Unclosed call:" + name);
        }
        final Object[] args = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            args[i] = arguments[i].evaluate(variables);
        }
        return new FunctionCall(name, args);
    }
}
