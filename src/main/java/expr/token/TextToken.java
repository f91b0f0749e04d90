package expr.token;

import expr.node.ExpressionNode;
import expr.token.kind.ElementKind;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * 标识符（type 0，按变量取值）或单引号字符串（type 1）
 */
public final class TextToken implements ExpressionNode {

    public static final String DEFAULT_KEY = "default_key";

    public final String text;
    public final int type;

    public TextToken(String text, int type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public Object token() {
        return type == 1 ? ElementKind.STRING : ElementKind.VARIABLE;
    }

    /**
     * 标识符按 . 与 [n] 分段取值：首段先查变量表，查不到时整条路径从 default_key 对象开始
     */
    @Override
    public Object evaluate(Map<String, Object> variables) {
        if (type == 1) {
            return text;
        }
        if (variables.containsKey(text)) {
            return variables.get(text);
        }
        final String[] parts = text.replace("[", ".[").split("\\.");
        Object current;
        int start;
        if (variables.containsKey(parts[0])) {
            current = variables.get(parts[0]);
            start = 1;
        } else {
            current = variables.get(DEFAULT_KEY);
            start = 0;
        }
        for (int i = start; i < parts.length && current != null; i++) {
            final String part = parts[i];
            if (part.isEmpty()) continue;
            if (part.startsWith("[") && part.endsWith("]") && current instanceof JSONArray) {
                current = ((JSONArray) current).opt(Integer.parseInt(part.substring(1, part.length() - 1)));
            } else if (current instanceof JSONObject) {
                current = ((JSONObject) current).opt(part);
            } else if (current instanceof Map) {
                current = ((Map<?, ?>) current).get(part);
            } else {
                current = null;
            }
        }
        return current == JSONObject.NULL ? null : current;
    }

    @Override
    public String toString() {
        return type == 1 ? "'" + text + "'" : text;
    }
}
