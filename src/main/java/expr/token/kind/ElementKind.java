/*
 * Lists the five kinds an operand node may be tagged with.
 */
package expr.token.kind;

/**
 * 操作数节点的类型
 */
public enum ElementKind {
    METHOD,
    NUMBER,
    VARIABLE,
    STRING,
    OPERATION
}
