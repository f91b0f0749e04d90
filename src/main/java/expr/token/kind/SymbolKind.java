/*
 * Names the two delimiter kinds: the opening parenthesis and the comma.
 */
package expr.token.kind;

/**
 * 只在解析过程中出现的分隔符号
 */
public enum SymbolKind {
    LEFT_PAREN,
    COMMA
}
