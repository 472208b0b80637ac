/*
 * Unchecked Error carrying the mismatched Symbol.Type; it has no message, so handlers read
 * getType().
 */
package lib.symbolTable.exceptions;

import lib.symbolTable.Symbol;

public class TypeMissMatchException extends Error {

    Symbol.Type type;
    public TypeMissMatchException(Symbol.Type type) {
        super();
        this.type = type;
    }

    public Symbol.Type getType() {
        return this.type;
    }
}
