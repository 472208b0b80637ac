/*
 * Helpers for semantic analysis that look up identifiers in a SymbolTable and compare Symbol.Type
 * values, reporting problems through the ErrorManager instead of throwing. Lookups return null
 * after reporting, and type checks return false or UNDEFINED, so callers can continue with a
 * neutral result. An UNDEFINED operand never produces a message. checkEqualTypes builds its
 * message by delegating to checkValidTypes with a single valid type.
 */
package lib.tools;

import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolFunction;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.symbolTable.exceptions.SymbolNotFoundException;

public class SemanticFunctions {

    /**
     * Returns null after reporting when the id is missing or names a non-variable symbol.
     */
    public static SymbolVariable findVariable(String id, SymbolTable table, ErrorManager manager) {
        SymbolVariable variable = null;
        try {
            Symbol symbol = table.getSymbol(id);
            if (symbol instanceof SymbolVariable) {
                variable = (SymbolVariable) symbol;
            } else {
                manager.Error("Símbolo '" + id + "' no es una variable.");
            }
        } catch (SymbolNotFoundException e) {
            manager.Error(e.getMessage());
        }
        return variable;
    }

    public static SymbolFunction findFunction(String id, SymbolTable table, ErrorManager manager) {
        SymbolFunction function;
        try {
            Symbol symbol = table.getSymbol(id);
            if (symbol instanceof SymbolFunction) {
                function = (SymbolFunction) symbol;
            } else {
                try {
                    function = table.getFunction(id);
                } catch (SymbolNotFoundException e) {
                    function = null;
                    manager.Error("Símbolo '" + id + "' no es una función.");
                }
            }
        } catch (SymbolNotFoundException e) {
            manager.Error(e.getMessage());
            function = null;
        }
        return function;
    }

    public static Symbol findSymbol(String id, SymbolTable table, ErrorManager manager) {
        Symbol symbol = null;
        try {
            symbol = table.getSymbol(id);
        } catch (SymbolNotFoundException e) {
            manager.Error(e.getMessage());
        }
        return symbol;
    }

    /**
     * Silent comparison: UNDEFINED never matches, not even UNDEFINED itself.
     */
    public static boolean equalTypes(Symbol.Type expected, Symbol.Type type) {
        return expected != Symbol.Type.UNDEFINED && type != Symbol.Type.UNDEFINED && expected == type;
    }

    public static boolean checkEqualTypes(ErrorManager manager, Symbol.Type expected, Symbol.Type type) {
        if (expected != Symbol.Type.UNDEFINED && type != Symbol.Type.UNDEFINED) {
            if (expected == type) {
                return true;
            }
            else {
                // Arguments are swapped because checkValidTypes takes the found type first; its
                // result is ignored and false is still returned.
                SemanticFunctions.checkValidTypes(manager, type, expected);
            }
        }
        return false;
    }

    /**
     * Returns type when it appears in valid; otherwise reports and returns UNDEFINED. With an
     * empty valid list, the message ends "se esperaba uno de.".
     */
    public static Symbol.Type checkValidTypes(ErrorManager manager, Symbol.Type type, Symbol.Type ...valid) {
        if (type != Symbol.Type.UNDEFINED) {
            boolean isValid = false;
            for (Symbol.Type t : valid) {
                isValid = type == t;
                // Stopping here keeps isValid true; later iterations would overwrite it.
                if (isValid)
                    break;
            }
            if (isValid) {
                return type;
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Encontrado ")
                        .append(type)
                        .append(", ");

                if (valid.length == 1) {
                    stringBuilder.append("se esperaba ")
                            .append(valid[0]);
                } else {
                    stringBuilder.append( "se esperaba uno de");

                    // Separates types with commas but not after the last, e.g. three types give "
                    // A, B, C" before the final period.
                    for (int i = 0; i < valid.length; ++i) {
                        stringBuilder.append(" ").append(valid[i]);
                        if (i < valid.length - 1)
                            stringBuilder.append(",");
                    }
                }
                stringBuilder.append(".");

                manager.Error(stringBuilder.toString());
            }
        }
        // Reached both after a reported mismatch and, silently, when type is already UNDEFINED.
        return Symbol.Type.UNDEFINED;
    }
}
