/*
 * Stands for an absent expression: it has no token for any position, UNDEFINED type, and
 * validation that always yields UNDEFINED. It prints as NONE, and because it has no state, clone
 * returns a fresh instance.
 */
package lib.ast.expression;

import gcl.Token;

import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;

public class EmptyExpression implements Expression {
    @Override
    public Token at() {
        return null;
    }

    @Override
    public Symbol.Type getType() {
        return Symbol.Type.UNDEFINED;
    }

    @Override
    public Token start() {
        return null;
    }

    @Override
    public Token end() {
        return null;
    }

    @Override
    public Symbol.Type semanticValidation(SymbolTable currentBlock, ErrorManager em) {
        return Symbol.Type.UNDEFINED;
    }

    @Override
    public String toString(int depth) {
        StringBuilder str = new StringBuilder();
        //indentation
        str.append("\t".repeat(depth));
        str.append("NONE");
        return str.toString();
    }

    @Override
    public EmptyExpression clone() {
        return new EmptyExpression();
    }
}
