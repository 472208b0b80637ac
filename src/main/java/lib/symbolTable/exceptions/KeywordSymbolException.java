/*
 * Signals that an identifier is a reserved word; handlers of AlreadyDefinedSymbolException also
 * catch it.
 */
package lib.symbolTable.exceptions;

public class KeywordSymbolException extends AlreadyDefinedSymbolException {

    public KeywordSymbolException(String id) {
        super(id);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getMessage() {
        return "'" + id + "' es una palabra reservada.";
    }
}
