/*
 * Operators with their source symbols and binding levels. OPERATORS looks an operator up by its
 * exact symbol, so ">=" and ">" are separate keys. In 1+2*3, MULTI (5) outranks PLUS (4), so the
 * product groups first.
 */
package expr.token.kind;

import java.util.HashMap;
import java.util.Map;

/**
 * 运算符，level 越大结合越紧；? 与 : 由三元运算单独处理
 */
public enum OperatorKind {
    POWER("^", 6),
    MULTI("*", 5),
    DIVISION("/", 5),
    MOD("%", 5),
    PLUS("+", 4),
    MINUS("-", 4),
    GT(">", 3),
    LT("<", 3),
    GT_EQ(">=", 3),
    LT_EQ("<=", 3),
    EQ("==", 2),
    NOT_EQ("!=", 2),
    DOUBLE_AMP("&&", 1),
    DOUBLE_BAR("||", 1),
    /**
     * QUESTION and COLON share level 0, below DOUBLE_BAR.
     */
    QUESTION("?", 0),
    COLON(":", 0);

    public static final Map<String, OperatorKind> OPERATORS = new HashMap<>();

    static {
        for (OperatorKind kind : values()) {
            OPERATORS.put(kind.symbol, kind);
        }
    }

    public final String symbol;
    public final int level;

    OperatorKind(String symbol, int level) {
        this.symbol = symbol;
        this.level = level;
    }
}
