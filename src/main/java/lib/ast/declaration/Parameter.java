package lib.ast.declaration;

import gcl.Token;

import java.util.Objects;

import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolBool;
import lib.symbolTable.SymbolChar;
import lib.symbolTable.SymbolInt;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.symbolTable.exceptions.AlreadyDefinedSymbolException;
import lib.symbolTable.exceptions.TypeMissMatchException;

/**
 * A {@link Parameter} declared in a GCL program.
 */
public class Parameter extends Variable {

    /**
     * Decides frame space: VALUE takes getSize() cells, while REFERENCE takes one cell that holds
     * an address.
     */
    SymbolVariable.Access access;

    /* Constructors */

    /**
     * Empty constructor for a {@link Parameter}.
     *
     * @param token      Token of reference for the {@link Instruction}
     * @param type       Type of the Variable
     * @param access     Access type for the parameter
     */
    public Parameter(Token token, Symbol.Type type, SymbolVariable.Access access) {
        super(token, type);
        this.access = Objects.requireNonNull(access);
    }

    /**
     * Empty constructor of a {@link Parameter}.
     *
     * @param id         Name of the Variable.
     * @param type       Type of the Variable.
     * @param access     Access type for the parameter
     */
    public Parameter(String id, Symbol.Type type, SymbolVariable.Access access) {
        super(id, type);
        this.access = Objects.requireNonNull(access);
    }

    /* Getters */

    @Override
    public SymbolVariable getVariable() {
        // The symbol is created lazily and cached, so Function.getParameters and
        // semanticValidation share one instance. The unused-parameter check reads its access
        // flags.
        if (this.symbol == null) {
            symbol = createParameter();
        }

        return symbol;
    }

    /* Methods */

    @Override
    public boolean semanticValidation(SymbolTable symbolTable, ErrorManager errorManager, boolean verbose) {
        SymbolVariable parameter = this.getVariable();

        try {
            symbolTable.insertSymbol(parameter);

            return true;
        } catch(AlreadyDefinedSymbolException ex) {
            errorManager.withContext(this.at())
                        .Error(ex.getMessage());
            return false;
        }
    }

    /**
     * Creates a scalar variable of either {@link SymbolInt}, {@link SymbolChar} or {@link SymbolBool}.
     *
     * @return                         Returns the corresponding Symbol for the {@link Parameter}.
     * @throws TypeMissMatchException  Throws an exception when given {@link Symbol.Type} is incorrect.
     */
    private SymbolVariable createParameter()
        throws TypeMissMatchException {

        SymbolVariable variable = null;

        switch(this.type) {
            case INT:
                variable = new SymbolInt(this.id, this.access);
                break;
            case CHAR:
                variable = new SymbolChar(this.id, this.access);
                break;
            case BOOL:
                variable = new SymbolBool(this.id, this.access);
                break;
            default:
                throw new TypeMissMatchException(this.type);
        }

        // Marked as holding a value because the caller supplies it on entry.
        variable.initializedValue();

        return variable;
    }

    /**
     * Requires getVariable to have run, because symbol is dereferenced. Any other access kind
     * throws.
     */
    @Override
    public void assignAddresses(CGContext context) {
        switch (access) {
            case VALUE:
                symbol.dir = context.addFrameDir(symbol.level, getSize());
                break; 
            case REFERENCE:
                symbol.dir = context.addFrameDir(symbol.level, 1);
                break;
            default:
                throw new TypeMissMatchException(this.type);
        }
    }

    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        CodeBlock block = new CodeBlock();

        block.addComment("parameter " + this.id + ": @dir " + symbol.dir + " level " + symbol.level);
        
        // Both access kinds emit the same code: pop the top stack value into the parameter's cell.
        // For REFERENCE that value is an address.
        switch (access) {
            case VALUE:
                block.addInst(PCodeInstruction.OpCode.SRF, 0, (int)symbol.dir);
                block.addInst(PCodeInstruction.OpCode.ASGI);
                break;
            case REFERENCE:
                block.addInst(PCodeInstruction.OpCode.SRF, 0, (int)symbol.dir);
                block.addInst(PCodeInstruction.OpCode.ASGI);
                break;
            default:
                throw new TypeMissMatchException(this.type);
        }

        block.encloseXMLTags("parameter_declaration", this.id);

        return block;
    }

    /* Auxiliary Methods */

    /**
     * Returns a string representation of the {@link Parameter}.
     *
     * @param blockLevel Inner level of the block
     * @return           String containing the contents of the {@link Parameter}
     */
    @Override
    public String toString(int blockLevel) {
        StringBuilder builder = new StringBuilder();

        builder.append("\t".repeat(blockLevel));
        builder.append("parameter: ");
        builder.append(this.id);
        builder.append(" ");
        builder.append(this.type);
        builder.append(" ");
        builder.append(this.access);

        return builder.toString();
    }

    /**
     * Clones the node.
     */
    @Override
    public Parameter clone() {
        return (Parameter) super.clone();
    }
}
