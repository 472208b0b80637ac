/*
 * Drives the scanner on its own: kinds loads a source through Source and pulls tokens from the
 * static gcl_2 until EOF, collecting each token's kind code. The tests check keywords in any case,
 * skipped comments, longest-match operators, and recovery from lexical errors.
 */
package gcl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import lib.errors.BaseErrorManager;

class LexerTest {

    static List<Integer> kinds(String source) {
        Source.load(source);
        List<Integer> kinds = new ArrayList<>();
        for (Token token = gcl_2.getNextToken(); token.kind != gclConstants.EOF; token = gcl_2.getNextToken()) {
            kinds.add(token.kind);
        }
        return kinds;
    }

    @Test
    void keywordsInAnyCaseAndCommentsSkipped() {
        // -- comments out the rest of its line, and endx is read as one identifier rather than end
        // followed by x.
        assertEquals(List.of(6, 57, 7, 21, 52, 8, 57),
                kinds("PROGRAM Prog -- program begin\n bEgIn Int 42 End endx"));
    }

    @Test
    void literalsAndOperatorsTakeTheLongestMatch() {
        assertEquals(List.of(53, 54, 28, 40, 42, 38, 10, 30, 13, 26, 27),
                kinds("'a' \"x y\" := >= <= <> -> - [] [ ]"));
    }

    @Test
    void lexicalErrorsAreReportedAndSkipped() {
        BaseErrorManager errors = new BaseErrorManager();
        // The lexical error manager is a static field, so errors also collects the errors of any
        // later scan in this JVM.
        gclTokenManager.lexicalErrors = errors.withHeader("LÉXICO");
        // The three bad items are reported and dropped, which leaves only the kinds for x, ; and
        // y.
        assertArrayEquals(new Object[] {57, 9, 57}, kinds("x # ;\n'\ny \"abc").toArray());
        assertEquals("""
                ERROR LÉXICO (1,3): Carácter no reconocido: '#'.
                ERROR LÉXICO (2,1): Carácter sin cerrar: '
                ERROR LÉXICO (3,3): Cadena sin cerrar: "abc
                """, errors.toString());
    }
}
