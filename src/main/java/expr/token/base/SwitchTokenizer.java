/*
 * Implements every token kind in one class, with the kind field choosing the branch of a switch.
 * Each case looks at the character at the start index. If it matches, the case pushes a token onto
 * the stack, whose head is the newest token, and returns the index just after it. If it does not
 * match, the case hands the same index to the given CrossingHandler and returns that result. The
 * right-parenthesis case also pops tokens back to the matching opener and collapses them into
 * finished nodes.
 */
package expr.token.base;

import app.error.AppException;
import app.utils.ExceptionReporter;
import app.util.AppUtils;
import expr.token.FunctionToken;
import expr.token.TextToken;
import expr.token.Token;
import expr.token.kind.ElementKind;
import expr.token.kind.FunctionTable;
import expr.token.kind.OperatorKind;
import expr.token.kind.SymbolKind;
import expr.node.ExpressionNode;
import expr.tokenizer.CrossingHandler;
import app.geometry.GeometryUtils;

import java.util.LinkedList;

/**
 * 选择词法分析器
 */
public final class SwitchTokenizer extends CrossingSearch {

    /**
     * Holds one of the constants below, and any other value falls to the default branch and scans
     * as OPERATOR.
     */
    public final int kind;

    public static final int IDENTIFIER = 0;//标识符，字母开头
    public static final int LEFT_PAREN = 1;//左括号
    public static final int MINUS = 2;//数字，可带负号
    public static final int COMMA = 3;
    public static final int WHITESPACE = 4;//空格
    public static final int INNER_FUNCTION = 5;//函数名，后接左括号
    public static final int RIGHT_PAREN = 6;//右括号
    public static final int STRING_LITERAL = 7;//字符串字面常量
    public static final int OPERATOR = 8;//运算符号，其它类型也按运算符处理



    public SwitchTokenizer(int kind) {
        this.kind = kind;
    }

    @Override
    public int scan(String viewUtils, int codec, LinkedList axesStrategy, CrossingHandler crossingHandler) {
        int currentTokenIndex;
        char currentChar;
        switch (kind){
            case WHITESPACE:
                currentTokenIndex = codec;
                // Only ' ' is skipped, and this case never pushes a token; it always defers from
                // the first non-space index.
                while ((currentChar = charAt(currentTokenIndex, viewUtils)) == ' ')
                    currentTokenIndex++;
                return crossingHandler.parseToken(viewUtils, currentTokenIndex, axesStrategy);
            case LEFT_PAREN:
                currentTokenIndex = codec;
                if ('(' == (currentChar = charAt(currentTokenIndex, viewUtils))) {
                    // The opener stays on the stack as a marker for the RIGHT_PAREN case to stop
                    // at.
                    axesStrategy.push(new Token(SymbolKind.LEFT_PAREN, 2));
                    currentTokenIndex++;
                }else{
                    currentTokenIndex = crossingHandler.parseToken(viewUtils, currentTokenIndex, axesStrategy);
                }
                return currentTokenIndex;
            case RIGHT_PAREN:
                currentTokenIndex = codec;
                if (')' == (currentChar = charAt(currentTokenIndex, viewUtils) )) {

                    final LinkedList arguments = new LinkedList();
                    ExpressionNode expressionToken;
                    // Pops back to the nearest function or left-parenthesis marker, and addFirst
                    // keeps the popped tokens in source order because the stack yields the newest
                    // first.
                    while ((expressionToken = (ExpressionNode) axesStrategy.pollFirst()) !=
                            null && expressionToken.token() != ElementKind.METHOD &&
                            expressionToken.token() != SymbolKind.LEFT_PAREN) {
                        arguments.addFirst(expressionToken);
                    }
                    // 没有找到对应的左括号或函数
                    if(expressionToken == null)
                        throw new IllegalArgumentException(viewUtils.substring(0, currentTokenIndex));

                    // An empty stack before any marker means the ')' has no opener, and the
                    // exception above then quotes the source before it. The marker itself has been
                    // popped: a function marker is pushed back carrying its arguments, while a
                    // plain '(' marker is dropped.
                    if(expressionToken.token() == ElementKind.METHOD){
                        final FunctionToken methodToken = (FunctionToken) expressionToken;
                        //每个函数的参数化表达式
                        final LinkedList expressions = new LinkedList();
                        LinkedList accumulator = new LinkedList();
                        // Splits the tokens at COMMA entries and builds one tree per group. For
                        // f(a,b), the tokens a, COMMA, b give two argument trees. f() gives an
                        // empty array, and a trailing comma, as in f(a,), adds no empty argument.
                        for(final Object argumentObject : arguments){
                            final ExpressionNode argument = (ExpressionNode) argumentObject;
                            if(argument.token() == SymbolKind.COMMA){
                                expressions.add(ExceptionReporter.buildExpressionTree(accumulator, viewUtils, codec));//参数作为表达式加入
                                accumulator.clear();
                            }
                            else {
                                //加入当前参数
                                accumulator.addLast(argument);
                            }
                        }
                        //加入最后一个参数
                        if(!accumulator.isEmpty())
                            expressions.add(ExceptionReporter.buildExpressionTree(accumulator, viewUtils, codec));
                        //获取参数化的表达式
                        final ExpressionNode[] argumentsExpressions = (ExpressionNode[]) expressions.toArray(new ExpressionNode[expressions.size()]);
                        methodToken.arguments = argumentsExpressions;
                        currentTokenIndex++;
                        axesStrategy.push(methodToken);
                    }else {
                        // A plain parenthesised group collapses into one node, so the operators
                        // around it see a single operand.
                        axesStrategy.push( ExceptionReporter.buildExpressionTree(arguments, viewUtils, currentTokenIndex));
                        currentTokenIndex++;
                    }
                }else{
                    currentTokenIndex = crossingHandler.parseToken(viewUtils, currentTokenIndex, axesStrategy);
                }
                return currentTokenIndex;
            case OPERATOR:
            default:
                currentTokenIndex = codec;
                if ('+' == (currentChar = charAt(currentTokenIndex, viewUtils)) || '-' == currentChar || '*' == currentChar || '/' == currentChar ||
                        '%' == currentChar || '=' == currentChar || '>' == currentChar || '<' == currentChar || '!' == currentChar || '&' == currentChar || '|' == currentChar
                || '?' == currentChar
                || '^' == currentChar
                || ':' == currentChar) {
                    // Reads two characters and leaves currentTokenIndex on the second one. At the
                    // last character, the second read yields the past-end character rather than
                    // throwing.
                    final String op = new String(new char[]{charAt(currentTokenIndex, viewUtils), charAt(currentTokenIndex += 1, viewUtils)});
                    // A two-character match, such as "<=" if OPERATORS holds it, consumes both
                    // characters and returns start + 2. Otherwise only the first character is
                    // tried, and the return is start + 1.
                    if(OperatorKind.OPERATORS.get(op) != null){
                        axesStrategy.push(new Token((OperatorKind) OperatorKind.OPERATORS.get(op), 3));
                        currentTokenIndex += 1;
                    }else{
                        // nextChar holds the operator's first character, which sits at
                        // currentTokenIndex - 1.
                        final String nextChar = String.valueOf(charAt(currentTokenIndex -1, viewUtils));
                        if(OperatorKind.OPERATORS.get(nextChar) != null){
                            axesStrategy.push( new Token((OperatorKind) OperatorKind.OPERATORS.get(nextChar), 3));
                        }else {
                            // A listed first character that is not an operator on its own throws,
                            // quoting the source up to it.
                            throw new IllegalArgumentException(GeometryUtils.concatThree("Unrecognized:", nextChar, "examine:").append( viewUtils.substring(0, currentTokenIndex -1)).toString());
                        }
                    }
                }else{
                    currentTokenIndex = crossingHandler.parseToken(viewUtils, currentTokenIndex, axesStrategy);
                }
                return currentTokenIndex;
            case IDENTIFIER:
                // The name must start with a letter. After that, letters, digits, '.', '[', ']',
                // '_' and '-' all continue it, so "a-b" without spaces is one identifier.
                if(AppUtils.isAsciiLetter(charAt(codec, viewUtils)))
                {
                    //字母开头，其后可以是数字、字母、点号、减号、下划线、[、]
                    int nextPoint = codec;
                    while (AppUtils.isAsciiLetter(currentChar = charAt(nextPoint, viewUtils)) ||
                            AppUtils.isDecimalDigit(currentChar) || '.' == currentChar || '[' == currentChar ||
                            ']' == currentChar || '_' == currentChar || '-' == currentChar) {
                        nextPoint++;
                    }
                    final String text = viewUtils.substring(codec, nextPoint);
                    // Names are matched case-insensitively against FunctionTable.FUNCTIONS. A
                    // match becomes a Token built from the original text, and anything else
                    // becomes a TextToken with 0.
                    if (FunctionTable.FUNCTIONS.get(text.toLowerCase()) != null) {
                        axesStrategy.push(new Token(text));
                    } else {
                        axesStrategy.push(new TextToken(text, 0));
                    }
                    return nextPoint;
                }else{
                    return crossingHandler.parseToken(viewUtils, codec, axesStrategy);
                }
            case MINUS:
                final char sign = charAt(codec, viewUtils);
                boolean isNegativeNumber;
                // A '-' is a sign only on an empty stack or after an OperatorKind token. After any
                // other token, as in "3-2", isNegativeNumber is false and the '-' is passed on to
                // the handler.
                if ('-' == sign) {
                    //前面已有标记且不是运算符时，不作为负数
                    if (axesStrategy.peek() != null && !(((ExpressionNode) axesStrategy.peek()).token() instanceof OperatorKind)) {
                        isNegativeNumber = false;
                    } else {
                        //负号的下一个一定是数字
                        if (!AppUtils.isDecimalDigit(charAt(codec + 1, viewUtils))) {
                            // As a sign, '-' must be directly followed by a digit, so "-x" or "-
                            // 2" at the start throws here.
                            throw new IllegalArgumentException("Unrecognized - symbol, not a negative number or operator, problem range:" + viewUtils.substring(0, codec));
                        }
                        isNegativeNumber = true;
                    }
                } else {
                    // Without a leading '-', any digit also starts a number, so isNegativeNumber
                    // covers positive numbers too.
                    isNegativeNumber = AppUtils.isDecimalDigit(charAt(codec, viewUtils));
                }
                if (isNegativeNumber) {
                    int currentIndex = codec;
                    boolean decimalPoint = false;
                    if ((currentChar = charAt(currentIndex, viewUtils)) == '-') {
                        currentIndex++;
                    }
                    // Consumes digits with at most one '.', so "1.25" is read whole. In "1.2.3"
                    // the loop stops at the second '.', and the check below throws.
                    while (AppUtils.isDecimalDigit(currentChar = charAt(currentIndex, viewUtils)) || (!decimalPoint && currentChar == '.')) {
                        currentIndex++;
                        if (currentChar == '.') {
                            decimalPoint = true;
                        }
                    }
                    if (charAt(currentIndex, viewUtils) == '.') {
                        throw new IllegalArgumentException("Illegal negative number format, problem interval:" + viewUtils.substring(codec, currentIndex));
                    } else {
                        final String numberLiteral = viewUtils.substring(codec, currentIndex);
                        Token token = new Token();
                        // Literals with a '.' become Float, or Double when the value overflows
                        // float to infinity.
                        if (numberLiteral.indexOf('.') >= 0) {
                            token.value = Float.valueOf(numberLiteral);
                            if (Float.isInfinite((float) token.value)) {
                                token.value = Double.valueOf(numberLiteral);
                            }
                        } else
                            try {
                                // Whole numbers become Integer. Past 2147483647, as with
                                // 3000000000, the NumberFormatException switches to Long, and a
                                // value beyond long range still throws.
                                token.value = Integer.valueOf(numberLiteral);
                            }catch (NumberFormatException e){
                                token.value = Long.valueOf(numberLiteral);
                            }
                        axesStrategy.push(token);
                        return currentIndex;
                    }
                } else {
                    return crossingHandler.parseToken(viewUtils, codec, axesStrategy);
                }
            case STRING_LITERAL:
                currentTokenIndex = codec;
                // Quoted text has no escapes and ends at the next single quote. For 'ab' starting
                // at 0, the token text is ab and the return is 4.
                if ('\'' == (currentChar = charAt(currentTokenIndex, viewUtils) )) {
                    int endCharactersIndex = currentTokenIndex += 1;
                    final int length = viewUtils.length();
                    while (endCharactersIndex < length && charAt(endCharactersIndex, viewUtils) != '\'') {
                        endCharactersIndex++;
                    }
                    // With no closing quote, the loop stops at the length, charAt returns the
                    // past-end character, and an AppException quotes the rest from the opening
                    // quote.
                    if (charAt(endCharactersIndex, viewUtils) != '\'') {
                        throw new AppException("String expression not surrounded by ',problem area:" + viewUtils.substring(currentTokenIndex - 1));
                    } else {
                        final String string = viewUtils.substring(currentTokenIndex, endCharactersIndex);
                        axesStrategy.push(new TextToken(string, 1));
                        currentTokenIndex = endCharactersIndex + 1;
                    }
                } else {
                    currentTokenIndex = crossingHandler.parseToken(viewUtils, currentTokenIndex, axesStrategy);
                }
                return currentTokenIndex;
            case INNER_FUNCTION:
                currentTokenIndex = codec;
                // getIdentifier takes letters and digits only, so a name is taken here only when
                // '(' follows directly, as in "max(" but not "max (".
                final int nextPoint = getIdentifier(codec,viewUtils);
                if ((currentChar = charAt(nextPoint, viewUtils) )!= '(') {
                    currentTokenIndex = crossingHandler.parseToken(viewUtils, currentTokenIndex, axesStrategy);
                } else {
                    final String functionName = viewUtils.substring(currentTokenIndex, nextPoint);
                    final FunctionToken methodToken = new FunctionToken();
                    methodToken.name = functionName;
                    axesStrategy.push(methodToken);
                    // The '(' is consumed too, and the pushed FunctionToken serves as the opening
                    // marker that RIGHT_PAREN stops at.
                    currentTokenIndex = nextPoint + 1;
                }
                return currentTokenIndex;
            case COMMA:
                currentTokenIndex = codec;
                if (',' == (currentChar = charAt(currentTokenIndex, viewUtils) )) {
                    // Commas stay on the stack as markers, and the RIGHT_PAREN case splits
                    // function arguments on them.
                    axesStrategy.push(new Token(SymbolKind.COMMA, 2));
                    currentTokenIndex++;
                } else {
                    currentTokenIndex = crossingHandler.parseToken(viewUtils, currentTokenIndex, axesStrategy);
                }
                return currentTokenIndex;
        }
    }
}
