/*
 * Represents a statement with no effect: validation reports that it never returns, and it prints
 * as NONE after one tab per indent level.
 */
package lib.ast.instruction;

import gcl.Token;

import lib.ast.Node;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolTable;

public class EmptyInstruction extends Node implements Instruction {
    public EmptyInstruction(Token at) { super(at); }

    public EmptyInstruction() { super(null); }

    /**
     * NEVER lets enclosing blocks and conditionals treat it as falling through.
     */
    public ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errorManager, Type type, boolean cycle) {
        return ReturnsWhen.NEVER;
    }

    @Override
    public String toString(int ind) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t".repeat(ind));
        sb.append("NONE");
        return sb.toString();
    }

    @Override
    public EmptyInstruction clone() { return (EmptyInstruction) super.clone(); }
}
