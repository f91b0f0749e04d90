/*
 * Evaluates the condition, then only the branch it selects, so the other branch's side effects and
 * errors never occur; a child left unset makes evaluation throw NullPointerException.
 */
package ast;

import app.utils.ExceptionReporter;
import expr.node.ExpressionNode;
import expr.token.kind.ElementKind;

import java.util.Map;

/**
 * condition ? whenTrue : whenFalse
 */
public final class TernaryNode implements ExpressionNode {

    public ExpressionNode condition;
    public ExpressionNode whenTrue;
    public ExpressionNode whenFalse;

    @Override
    public Object token() {
        return ElementKind.OPERATION;
    }

    @Override
    public Object evaluate(Map<String, Object> variables) {
        return ExceptionReporter.isTruthy(condition.evaluate(variables))
                ? whenTrue.evaluate(variables) : whenFalse.evaluate(variables);
    }

    @Override
    public String toString() {
        return "(" + condition + "?" + whenTrue + ":" + whenFalse + ")";
    }
}
