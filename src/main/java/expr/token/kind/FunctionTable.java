/*
 * Reserved words read as constants; FUNCTIONS maps each lowercased constant name, such as "true",
 * to its entry.
 */
package expr.token.kind;

import java.util.HashMap;
import java.util.Map;

/**
 * 作为常量读取的保留字，按小写名称查找
 */
public enum FunctionTable {
    TRUE(Boolean.TRUE),
    FALSE(Boolean.FALSE),
    /**
     * The value of NULL is null, so a null value does not mean no entry was found.
     */
    NULL(null);

    public static final Map<String, FunctionTable> FUNCTIONS = new HashMap<>();

    static {
        for (FunctionTable item : values()) {
            FUNCTIONS.put(item.name().toLowerCase(), item);
        }
    }

    public final Object value;

    FunctionTable(Object value) {
        this.value = value;
    }
}
