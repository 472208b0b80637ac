/*
 * Represents an exit from the current procedure: it emits LVP and always reports ALWAYS, which
 * lets enclosing blocks warn about the statements after it.
 */
package lib.ast.instruction;

import gcl.Token;

import lib.ast.Node;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolTable;

import static lib.codeGeneration.PCodeInstruction.OpCode.LVP;

public class Exit extends Node implements Instruction {
    public Exit(Token at) {
        super(at);
    }

    public Exit() {
        // Built without source position, using a fresh Token.
        super(new Token());
    }

    @Override
    public ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errorManager, Type type, boolean cycle) {
        // ALWAYS makes an enclosing block freeze its result and warn on the next statement.
        return ReturnsWhen.ALWAYS;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        CodeBlock cb = new CodeBlock();
        cb.addComment("exit");
        cb.addInst(LVP);
        return cb;
    }

    @Override
    public String toString(int ind) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t".repeat(ind));
        sb.append("exit");
        return sb.toString();
    }

    @Override
    public Exit clone() { return (Exit) super.clone(); }
}
