/*
 * Checks the P-code text the code generator writes for whole programs by looking for substrings in
 * it. compile parses a source with the static parser, runs semantic validation against a fresh
 * SymbolTable and requires zero errors, then asks the tree for code under the given CGContext. The
 * expected fragments fix how frames are addressed: SRF takes a level difference and an offset, a
 * reference parameter costs one extra DRF, and OSF follows the pushed arguments.
 */
package gcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import lib.ast.ASTree;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction.OpCode;
import lib.errors.BaseErrorManager;
import lib.symbolTable.SymbolTable;

class CodeGenerationTest {

    /**
     * Validation must pass before generateCode runs; on failure the error list becomes the
     * assertion message.
     */
    static String compile(String source, CGContext context) throws ParseException {
        Source.load(source);
        ASTree ast = gcl_2.root();
        BaseErrorManager errors = new BaseErrorManager();
        ast.semanticValidation(new SymbolTable(), errors, false);
        assertEquals(0, errors.numErrors(), errors.toString());
        return ast.generateCode(context).toString();
    }

    @Test
    void pcodeTextFormat() {
        CodeBlock block = new CodeBlock();
        block.addInst(OpCode.SRF, 0, 3);
        block.addComment("x");
        CodeBlock label = new CodeBlock();
        label.addLabel("L4");
        // Adding the label block at position 0 puts L4 ahead of SRF, even though it was added
        // after it.
        block.addBlock(0, label);
        block.addOSFInst(5, 1, "L1");
        block.addInst(OpCode.JMF, "L4");
        assertEquals("L4:\n\tSRF 0 3\n; --- x\n\tOSF 5 1 L1\n\tJMF L4\n", block.toString());
    }

    @Test
    void nestedFunctionsUseLevelDifferencesAndReferences() throws ParseException {
        String pcode = compile("""
                program nest
                    int g;
                    int outer(int n)
                        int m;
                        int inner(int ref r)
                        begin
                            r := r + m + g;
                            inner := r;
                        end
                    begin
                        m := n;
                        outer := inner(m);
                    end
                begin
                    g := 1;
                    writeln(outer(2));
                end
                """, new CGContext());
        // in inner: r is a reference, m is one level out, g two
        assertTrue(pcode.contains("\tSRF 0 3\n\tDRF\n\tDRF\n; --- access m\n\tSRF 1 5\n\tDRF\n\tPLUS\n; --- access g\n\tSRF 2 3\n"), pcode);
        // a variable passed by reference is its address, with no DRF
        assertTrue(pcode.contains("; --- access m\n\tSRF 0 5\n\tOSF 6 0 L2\n"), pcode);
        // main pushes the constant 2 and calls outer; OSF's first operand is one past the caller's
        // last used address in these programs, 4 here since g is at 3.
        assertTrue(pcode.contains("\tSTC 2\n\tOSF 4 0 L1\n"), pcode);
    }

    @Test
    void recursiveCallAndParametersStoredLastFirst() throws ParseException {
        String pcode = compile("""
                program rec
                    int fact(int k; int j)
                    begin
                        if [] k <= 1 -> fact := j;
                        else -> fact := k * fact(k - 1, j);
                        fi
                    end
                begin
                    writeln(fact(5, 1));
                end
                """, new CGContext());
        // Arguments are pushed first to last, so the callee pops them in reverse: j at address 4
        // is stored before k at 3.
        assertTrue(pcode.contains("\nL1:\n; --- parameter j: @dir 4 level 1\n\tSRF 0 4\n\tASGI\n"
                + "; --- parameter k: @dir 3 level 1\n\tSRF 0 3\n\tASGI\n"), pcode);
        // In the recursive call, k - 1 and j are pushed, OSF's second operand is 1 because fact
        // calls itself from inside its own body, and TMS then multiplies k by the result.
        assertTrue(pcode.contains("\tSRF 0 3\n\tDRF\n\tSTC 1\n\tSBT\n; --- access j\n\tSRF 0 4\n\tDRF\n\tOSF 6 1 L1\n\tTMS\n"), pcode);
    }

    @Test
    void wholeArrayFromAnotherBlockIsReadFromItsFrame() throws ParseException {
        String source = """
                program glob
                int[8] v;
                int sum(int[8] a)
                begin
                    sum := a[0];
                end
                show(int[8] ref w)
                    inner()
                    begin
                        writeln(sum(v), sum(w));
                    end
                begin
                    inner();
                end
                begin
                    v[0] := 1;
                    show(v);
                end
                """;
        CGContext optimized = new CGContext();
        // With optimized loops an array argument is copied by a loop that runs over its addresses,
        // rather than by one push per element.
        optimized.setOptimizedLoops();
        String pcode = compile(source, optimized);
        // in inner, v is two levels out and w one; the loop's temporary is in inner's own frame
        assertTrue(pcode.contains("; --- access v\n\tSRF 2 3\nL6:\n\tDUP\n\tSRF 0 3\n\tASGI\n"), pcode);
        // v fills addresses 3 to 10, so the loop repeats while the current address is at most 10.
        assertTrue(pcode.contains("\tSRF 2 10\n\tLTE\n\tJMT L6\n"), pcode);
        assertTrue(pcode.contains("; --- access w\n\tSRF 1 3\n\tDRF\nL7:\n"), pcode);
        // For w the last address is not a constant: it is rebuilt on each pass from the stored
        // reference plus 7.
        assertTrue(pcode.contains("\tSRF 1 3\n\tDRF\n\tSTC 7\n\tPLUS\n\tLTE\n\tJMT L7\n"), pcode);

        // Without the option each element is read on its own, as the base plus the element's
        // offset followed by DRF and SWP.
        pcode = compile(source, new CGContext());
        assertTrue(pcode.contains("; --- access w\n\tSRF 1 3\n\tDRF\n\tDUP\n\tSTC 0\n\tPLUS\n\tDRF\n\tSWP\n"), pcode);
    }
}
