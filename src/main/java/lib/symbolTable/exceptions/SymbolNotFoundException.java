/*
 * Signals a failed lookup; its message names the symbol.
 */
package lib.symbolTable.exceptions;

public class SymbolNotFoundException extends Exception {

    public SymbolNotFoundException(String id) {
        super("Símbolo '" + id + "' no definido.");
    }
}
