/*
 * Declares a scalar variable and turns it into an int, char or bool symbol with value access. The
 * symbol is built on first request and cached, and semanticValidation inserts it into the symbol
 * table. assignAddresses then gives it a frame address, and generateCode emits only a descriptive
 * comment. Validation must run before assignAddresses and generateCode, because both read the
 * cached symbol's fields.
 */
package lib.ast.declaration;

import gcl.Token;

import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolBool;
import lib.symbolTable.SymbolChar;
import lib.symbolTable.SymbolInt;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.symbolTable.exceptions.AlreadyDefinedSymbolException;
import lib.symbolTable.exceptions.TypeMissMatchException;

public class Variable extends Declaration {
    /**
     * Stays null until getVariable first runs; assignAddresses and generateCode dereference it, so
     * calling them earlier fails.
     */
    protected SymbolVariable symbol = null;

    public Variable(Token at, Symbol.Type type) {
        super(at, type);
    }

    public Variable(String id, Symbol.Type type) {
        super(id, type);
    }

    /**
     * Builds the symbol once and then returns that same instance, so the symbol table and later
     * passes all share one object.
     */
    public SymbolVariable getVariable() {
        if (symbol == null) {
            symbol = createVariable();
        }

        return symbol;
    }

    //how much does it take in memory?
    public int getSize() {
        // A scalar takes one frame cell; assignAddresses reserves exactly this many cells.
        return 1;
    }

    @Override
    public boolean semanticValidation(SymbolTable symbolTable, ErrorManager em, boolean verbose) {
        //Generate symbol if possible
        SymbolVariable var = getVariable();
        //Add symbol to symbol table
        try {
            // A name already in this table is reported at the declaration token and validation
            // returns false; a TypeMissMatchException from createVariable is not caught here and
            // propagates.
            symbolTable.insertSymbol(var);
            return true;
        } catch (AlreadyDefinedSymbolException e) {
            em.withContext(at()).Error(e.getMessage());
            return false;
        }
    }

    //precondition: symbol can be generated with current information
    private SymbolVariable createVariable() throws TypeMissMatchException {
        // Only INT, CHAR and BOOL map to a symbol; any other declared type throws.
        return switch (type) {
            case INT -> new SymbolInt(id, SymbolVariable.Access.VALUE);
            case CHAR -> new SymbolChar(id, SymbolVariable.Access.VALUE);
            case BOOL -> new SymbolBool(id, SymbolVariable.Access.VALUE);
            default -> throw new TypeMissMatchException(type);
        };

    }


    @Override
    public void assignAddresses(CGContext code) {
        // Reserves getSize() cells in the frame of the symbol's level and stores the returned
        // address in the symbol.
        symbol.dir = code.addFrameDir(symbol.level, getSize());
    }

    @Override
    public CodeBlock generateCode(CGContext code, int level) {
        CodeBlock result = new CodeBlock();

        // Emits no instructions, only a comment wrapped in tags; a declaration without an id
        // yields an empty block.
        if (id != null) {
            result.addComment("variable " + id + ": @dir " + symbol.dir + " level " + symbol.level);

            result.encloseXMLTags("variable_declaration", id);

        }

        return result;
    }

    @Override
    public String toString(int depth) {
        StringBuilder str = new StringBuilder();
        //indentation
        str.append("\t".repeat(depth));
        str.append("variable: ");
        str.append(id);
        str.append(" ");
        str.append(type);
        return str.toString();
    }

    @Override
    public Variable clone() {
        return (Variable) super.clone();
    }
}
