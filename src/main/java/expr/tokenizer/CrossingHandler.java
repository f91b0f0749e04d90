package expr.tokenizer;

import java.util.LinkedList;

/**
 * 所有词法解析器的接口对象
 */
public interface CrossingHandler {

    /**
     * 从当前位置解析一个标记到指定的栈上并且返回下一个起始字符的位置
     */
    public int parseToken(String source, int currentPoint, LinkedList tokenStack);
}
