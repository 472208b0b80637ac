package lib.ast.expression;

import gcl.Token;

import lib.ast.Statement;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;

/**
 * Contract for expressions: a token span for error messages, a type, a validation that returns the
 * type, and optional disambiguation, which by default reports the expression as unambiguous and
 * returns it unchanged.
 */
public interface Expression extends Statement {
    Token start();

    Token end();

    Symbol.Type getType();

    Symbol.Type semanticValidation(SymbolTable currentBlock, ErrorManager em);

    default public boolean isAmbiguous() {
        return false;
    }

    default public Expression disambiguate(SymbolTable currentBlock, ErrorManager em) {
        return this;
    }
}
