package lib.ast.instruction;

import lib.ast.Statement;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolTable;

public interface Instruction extends Statement {

    /**
     * Whether executing an instruction ends the routine on every path, on some paths, or on none.
     */
    enum ReturnsWhen{
        ALWAYS,
        MAYBE,
        NEVER
    }

    /**
     * Hace análisis semántico de la instrucción.
     * @param errorManager objeto de control de errores
     */
    ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errorManager, Type type, boolean cycle);

}
