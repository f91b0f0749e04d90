/*
 * Turns an expression string into an ExpressionNode tree. A static initializer builds one
 * tokenizer chain that every instance shares. Each constructor call scans the source with that
 * chain and pushes tokens onto a LinkedList stack. It then reverses the stack into source order
 * and passes the list to ExceptionReporter.buildExpressionTree. Any failure during parsing
 * surfaces as an AppException that carries the source text.
 */
package expr.parse;

import app.error.AppException;
import app.utils.ExceptionReporter;
import expr.node.ExpressionNode;
import expr.token.base.CrossingSearch;
import expr.token.base.SwitchTokenizer;
import expr.tokenizer.CrossingHandler;
import geometry.construction.InteractTool;
import crossing.CrossingSolver;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 表达式解析器
 *
 */
public final class ExpressionParser  {

    public static final CrossingHandler ROOT_TOKENIZER;

    static {
        //根据标记类型，筛选出不同的解析器
        CrossingSearch whitespaceTokenizer = new SwitchTokenizer(SwitchTokenizer.WHITESPACE);
        CrossingSearch leftBracketTokenizer = new SwitchTokenizer(SwitchTokenizer.LEFT_PAREN);
        CrossingSearch rightBracketTokenizer = new SwitchTokenizer(SwitchTokenizer.RIGHT_PAREN);
        CrossingSearch stringLiteralTokenizer = new SwitchTokenizer(SwitchTokenizer.STRING_LITERAL);
        CrossingSearch innerFunctionTokenizer = new SwitchTokenizer(SwitchTokenizer.INNER_FUNCTION);
        CrossingSearch commaTokenizer = new SwitchTokenizer(SwitchTokenizer.COMMA);
        CrossingSearch minusTokenizer = new SwitchTokenizer(SwitchTokenizer.MINUS);
        CrossingSearch identifierTokenizer = new SwitchTokenizer(SwitchTokenizer.IDENTIFIER);
        CrossingSearch operatorTokenizer = new SwitchTokenizer(SwitchTokenizer.OPERATOR);
        // InteractTool(6) is the innermost handler, and every CrossingSolver built in the loop
        // below wraps around it.
        CrossingHandler transcendentalTokenizer = new InteractTool(6);
        CrossingHandler nextTokenizer = transcendentalTokenizer;
        //根组合解析器，采用链表形式，数组中最后一个位于链首
        for(CrossingSearch currentTokenizer : new CrossingSearch[]{
                operatorTokenizer,
                identifierTokenizer,
                minusTokenizer,
                commaTokenizer,
                innerFunctionTokenizer,
                stringLiteralTokenizer,
                rightBracketTokenizer,
                leftBracketTokenizer,
                whitespaceTokenizer
        }) { nextTokenizer =  new CrossingSolver(currentTokenizer ,nextTokenizer); };
        // Each pass wraps the previous chain, so the last array entry, the whitespace tokenizer,
        // ends up outermost, and operatorTokenizer sits directly around InteractTool.
        ROOT_TOKENIZER = nextTokenizer;
    }

    public ExpressionParser(String source) {
        this.tokenizer = ROOT_TOKENIZER;
        this.tokenStack = new LinkedList<>();
        this.source = source;
        try {
            // Parsing runs eagerly in the constructor, and once it returns, expression is set and
            // tokenStack is null.
            parse();
        } catch (Exception ex) {
            throw new AppException("Unable to parse expression:"+source,ex);
        }
    }

    public final CrossingHandler tokenizer;
    public LinkedList tokenStack;
    public final String source;

    /**
     * 采用栈方式对表达式进行词法解析，并由标记序列构建表达式
     */
    public final void parse() {
        final String source = this.source;
        final int length = source.length();
        //当前标记的起始下标
        int currentTokenIndex = 0;
        while(currentTokenIndex < length) {
            int nextTokenIndex = tokenizer.parseToken(source, currentTokenIndex, tokenStack);
            // No progress means no tokenizer consumed a character. Stopping here prevents an
            // endless loop, and the message shows the source up to that point.
            if(nextTokenIndex == currentTokenIndex) {
                throw new IllegalArgumentException("Unrecognized expression, unrecognized characters encountered during parsing:" + source.substring(0,currentTokenIndex));
            }
            currentTokenIndex = nextTokenIndex;
        }
        // The stack holds the newest token first because push adds at the head. Polling from the
        // head and inserting at index 0 restores source order, so tokens pushed as A, B, C come
        // out as [A, B, C].
        final ArrayList<ExpressionNode> tokens = new ArrayList<>();
        ExpressionNode token;
        while((token = (ExpressionNode) this.tokenStack.pollFirst()) != null) {
            tokens.add(0,token);
        }
        //由标记序列构建表达式
        this.expression = ExceptionReporter.buildExpressionTree(tokens, source, currentTokenIndex);
        // The index passed to buildExpressionTree above is where scanning stopped, at or past the
        // source length. The stack is then dropped, leaving expression as the only result.
        this.tokenStack = null;
    }

    public ExpressionNode expression;
}
