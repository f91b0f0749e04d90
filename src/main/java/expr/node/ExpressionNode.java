package expr.node;

import java.util.Map;

/**
 * 表达式树的节点，也是词法栈上的标记
 */
public interface ExpressionNode {

    /**
     * 标记类型：SymbolKind、OperatorKind、FunctionTable 或 ElementKind
     */
    Object token();

    Object evaluate(Map<String, Object> variables);
}
