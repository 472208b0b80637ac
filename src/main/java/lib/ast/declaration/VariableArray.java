/*
 * Declares an array over the index range start..end, built as a SymbolArray of the declared base
 * type. The length-only constructors map a length to the range 0..len-1, so a length of 5 gives
 * start 0, end 4 and size 5. Validation inserts the symbol first and then rejects an empty or
 * reversed range. Address assignment and code generation follow the same order as for scalar
 * variables.
 */
package lib.ast.declaration;

import gcl.Token;

import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolArray;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.symbolTable.exceptions.AlreadyDefinedSymbolException;
import lib.symbolTable.exceptions.TypeMissMatchException;

public class VariableArray extends Variable {
    protected int start, end;

    public VariableArray(Token at, Symbol.Type type, int len) {
        super(at, type);
        start = 0;
        // A length of 0 gives end -1, which fails the start > end check during validation.
        end = len - 1;
    }

    public VariableArray(Token at, Symbol.Type type, int start, int end) {
        super(at, type);
        this.start = start;
        this.end = end;
    }

    public VariableArray(String id, Symbol.Type type, int len) {
        super(id, type);
        start = 0;
        end = len - 1;
    }

    public VariableArray(String id, Symbol.Type type, int start, int end) {
        super(id, type);
        this.start = start;
        this.end = end;
    }


    /**
     * This override is needed because createVariable is private in both classes, so the inherited
     * getVariable would build a scalar symbol instead of an array.
     */
    @Override
    public SymbolVariable getVariable() {
        if (symbol == null) {
            symbol = createVariable();
        }
        return symbol;
    }

    @Override
    public int getSize() {
        // This is the number of cells in the inclusive range, so 3..7 gives 5.
        return (end - start + 1);
    }

    @Override
    public boolean semanticValidation(SymbolTable symbolTable, ErrorManager em, boolean verbose) {
        //Generate symbol if possible
        SymbolVariable var = getVariable();
        //Add symbol to symbol table
        try {
            // The symbol is inserted before the range check, so a duplicated name reports only the
            // duplicate error, and an array with a bad range still ends up in the table.
            symbolTable.insertSymbol(var);
            if (start > end) {
                em.withContext(at()).Error("Rango inválido de índices en vector: " + start + ".." + end + ".");
                return false;
            } else {
                return true;
            }
        } catch (AlreadyDefinedSymbolException e) {
            em.withContext(at()).Error(e.getMessage());
            return false;
        }
    }

    //precondition: symbol can be generated with current information
    private SymbolVariable createVariable() throws TypeMissMatchException {
        return switch (type) {
            // The array symbol keeps the element type and both bounds; any other element type
            // throws.
            case INT, CHAR, BOOL -> new SymbolArray(id, start, end, type, SymbolVariable.Access.VALUE);
            default -> throw new TypeMissMatchException(type);
        };
    }

    @Override
    public void assignAddresses(CGContext code) {
        // The cell count comes from the symbol rather than from getSize().
        symbol.dir = code.addFrameDir(symbol.level, symbol.getSize());
    }

    @Override
    public CodeBlock generateCode(CGContext code, int level) {
        CodeBlock result = new CodeBlock();

        if (id != null) {
            result.addComment("variable " + id + ": @dir " + symbol.dir + " level " + symbol.level + " start " + start + " end " + end);

            result.encloseXMLTags("variable_declaration", id);

        }

        return result;
    }

    @Override
    public String toString(int depth) {
        StringBuilder str = new StringBuilder();
        //indentation
        str.append("\t".repeat(depth));
        str.append("array: ");
        str.append(id);
        str.append(" ");
        str.append(type);
        str.append(" start ");
        str.append(start);
        str.append(" end ");
        str.append(end);
        return str.toString();
    }

    @Override
    public VariableArray clone() {
        return (VariableArray) super.clone();
    }
}
