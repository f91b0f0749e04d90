/*
 * Base class for the single-kind tokenizers. scan reads from a given index, pushes onto the token
 * list and may defer to a CrossingHandler. The static charAt lets scans read past the end without
 * their own bounds checks.
 */
package expr.token.base;

import app.util.AppUtils;
import expr.tokenizer.CrossingHandler;

import java.util.LinkedList;

public abstract class CrossingSearch{
    
    /**
     * Any index at or past the length yields (char)0x1a instead of throwing, so lookahead such as
     * index + 1 is always readable.
     */
    public static char charAt(int index, String source) {
        if(index >= source.length())  return (char)0x1a;
        return source.charAt(index);
    }

    public abstract int scan(String viewUtils, int codec, LinkedList axesStrategy, CrossingHandler crossingHandler);

    /**
     * 从当前位置index开始，跳过连续的字母和数字，返回其后第一个字符的位置
     * @param index 开始位置
     * @param source 表达式字符串
     */
    public int getIdentifier(int index, String source) {
        int currentPoint = index;
        int length = 0;
        char currentChar;
        final int base = currentPoint;
        while (AppUtils.isAsciiLetter(currentChar = charAt(length + base, source)) ||
                AppUtils.isDecimalDigit(currentChar)){
            length++;
        }
        final int nextStartIndex = length + currentPoint;
        return nextStartIndex;
    }
}
