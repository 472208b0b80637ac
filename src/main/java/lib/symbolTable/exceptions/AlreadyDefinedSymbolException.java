/*
 * Signals a name already present in the current scope. It keeps that name for getId.
 */
package lib.symbolTable.exceptions;

public class AlreadyDefinedSymbolException extends Exception {

    protected String id;

    public AlreadyDefinedSymbolException(String id) {
        super("Símbolo '" + id + "' ya definido.");
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
