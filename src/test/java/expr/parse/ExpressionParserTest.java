/*
 * Parses expression strings with ExpressionParser and evaluates the result against a variable map.
 * Parsing happens in the constructor, which is why syntax errors are expected from `new` alone.
 * The arithmetic tests pin exact result types: integer results are compared as Integer, while
 * division and powers give Double. Function calls evaluate to FunctionCall objects holding a name
 * and evaluated arguments, not to a computed value.
 */
package expr.parse;

import app.error.AppException;
import app.expr.call.FunctionCall;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ExpressionParserTest {

    private static Object eval(String source, Map<String, Object> variables) {
        // Constructing the parser parses the source, and `expression.evaluate` computes it against
        // `variables`. Either step can throw.
        return new ExpressionParser(source).expression.evaluate(variables);
    }

    @Test
    public void precedenceParenthesesAndNegativeNumbers() {
        Map<String, Object> none = new HashMap<>();
        assertEquals(7, eval("1 + 2 * 3", none));
        assertEquals(9, eval("(1+2)*3", none));
        // The unary minus applies to 3 before the addition: -3 + 2 = -1.
        assertEquals(-1, eval("-3 + 2", none));
        // Subtraction is left-associative: (10 - 6) - 3 = 1, not 10 - (6 - 3) = 7.
        assertEquals(1, eval("10 - 6 - 3", none));
        // Dividing two integers still yields the Double 2.5, not the truncated 2.
        assertEquals(2.5, eval("5 / 2", none));
        // ^ binds tighter than * and +
        assertEquals(19.0, eval("2 * 3^2 + 1", none));
    }

    @Test
    public void comparisonTernaryStringsVariablesAndCalls() throws Exception {
        Map<String, Object> vars = new HashMap<>();
        // The JSON object is stored under "default_key". The expressions then name `user.age` and
        // `user.name` with no prefix, and these resolve inside that object.
        vars.put("default_key", new JSONObject("{\"user\":{\"age\":20,\"name\":\"Li\"}}"));
        // 20 >= 18 and true hold, so the ternary picks 'adult'.
        assertEquals("adult", eval("user.age >= 18 && true ? 'adult' : 'minor'", vars));
        // A string plus a number concatenates: "Li" + 1 gives "Li1".
        assertEquals("Li1", eval("user.name + 1", vars));
        // The call is not executed. Its arguments are evaluated and stored, so user.name becomes
        // "Li".
        FunctionCall call = (FunctionCall) eval("find(user.name, 'x', isDigit(2))", vars);
        assertEquals("find", call.name);
        assertEquals("Li", call.args[0]);
        assertEquals("x", call.args[1]);
        // The nested call stays a FunctionCall inside the outer arguments, holding the Integer 2.
        assertArrayEquals(new Object[]{2}, ((FunctionCall) call.args[2]).args);
    }

    @Test
    public void syntaxErrorsThrow() {
        assertThrows(AppException.class, () -> new ExpressionParser("1 + * 2"));
        assertThrows(AppException.class, () -> new ExpressionParser("(1 + 2"));
        assertThrows(AppException.class, () -> new ExpressionParser("'open"));
        // These cases are, in order: an operator missing its operand, an unclosed parenthesis, an
        // unterminated string, and an unknown character. Each must raise AppException during
        // parsing.
        assertThrows(AppException.class, () -> new ExpressionParser("1 # 2"));
    }
}
