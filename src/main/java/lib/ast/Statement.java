package lib.ast;

import gcl.Token;

import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;

/**
 * An interface for Statements in the AST through a GCL program.
 */

public interface Statement {

    /* Auxiliar Methods */

    /**
     * Gets the first {@link Token} of the Statement.
     *
     * @return The first {@link Token} of the Statement.
     */
    Token at();

    /**
     * The default emits only a placeholder comment, so a statement that does not override this
     * produces no executable instructions.
     */
    default CodeBlock generateCode(CGContext context, int level) {
        CodeBlock block = new CodeBlock();
        block.addComment("UNIMPLEMENTED code block.");
        return block;
    }

    String toString();

    String toString(int level);
}
