package lib.ast.instruction;

import gcl.Token;

import lib.errors.ErrorManager;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolTable;

public class EmptyInstruction implements Instruction {
    private final Token at;

    public EmptyInstruction(Token at) { this.at = at; }

    public EmptyInstruction() { this(null); }

    @Override
    public Token at(){ return at; }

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
    public EmptyInstruction clone() { return new EmptyInstruction(at); }
}
