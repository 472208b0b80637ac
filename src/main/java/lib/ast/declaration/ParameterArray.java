package lib.ast.declaration;

import gcl.Token;

import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolArray;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.symbolTable.exceptions.AlreadyDefinedSymbolException;
import lib.symbolTable.exceptions.TypeMissMatchException;

/**
 * A {@link ParameterArray} declared in a GCL program.
 */
public class ParameterArray extends Parameter {
    //#region Fields
    protected int start;
    /**
     * start and end are inclusive bounds, so the size is end - start + 1; for example, 3..7 gives
     * 5 elements.
     */
    protected int end;
    //#endregion

    //#region Constructors

    /**
     * Empty constructor for a ParameterArray
     *
     * @param token      Token of reference for the {@link Instruction}.
     * @param type       Type of the Array.
     * @param access     Access type for the parameter.
     * @param size       Size of the Array.
     */
    public ParameterArray(Token token, Symbol.Type type, SymbolVariable.Access access, int size) {
        // Indexes run from 0 to size - 1. A size of 0 gives end = -1, which semanticValidation
        // rejects as start > end.
        super(token, type, access);
        this.start = 0;
        this.end = size - 1;
    }

    /**
     * Empty constructor for a ParameterArray
     *
     * @param token      Token of reference for the {@link Instruction}.
     * @param type       Type of the Array.
     * @param access     Access type for the parameter.
     * @param start      Starting index of the Array.
     * @param end        Ending index of the Array.
     */
    public ParameterArray(Token token, Symbol.Type type, SymbolVariable.Access access, int start, int end) {
        super(token, type, access);
        this.start = start;
        this.end = end;
    }

    /**
     * Empty constructor for a ParameterArray
     *
     * @param id         Name of the Array.
     * @param type       Type of the Array.
     * @param access     Access type for the parameter.
     * @param size       Size of the Array.
     */
    public ParameterArray(String id, Symbol.Type type, SymbolVariable.Access access, int size) {
        super(id, type, access);
        this.start = 0;
        this.end = size - 1;
    }

    /**
     * Empty constructor for a ParameterArray
     *
     * @param id         Name of the Array.
     * @param type       Type of the Array.
     * @param access     Access type for the parameter.
     * @param start      Starting index of the Array.
     * @param end        Ending index of the Array.
     */
    public ParameterArray(String id, Symbol.Type type, SymbolVariable.Access access, int start, int end) {
        super(id, type, access);
        this.start = start;
        this.end = end;
    }
    //#endregion

    //#region Getters

    @Override
    public SymbolVariable getVariable() {
        // Overridden because Parameter.createParameter is private. Without this, the array would
        // get a scalar symbol.
        if (this.symbol == null) {
            symbol = createParameter();
        }

        return symbol;
    }
    
    /**
     * Inclusive range; for example, start 1 and end 1 gives 1.
     */
    public int getSize() {
        return this.end - this.start + 1;
    }

    //#endregion

    //#region Methods

    @Override
    public boolean semanticValidation(SymbolTable symbolTable, ErrorManager errorManager, boolean verbose) {
        // The symbol is inserted before the range is checked, so a bad range still declares the
        // name. start == end is a valid one-element array.
        SymbolVariable parameter = this.getVariable();

        try {
            // Add the variable to the corresponding scope
            symbolTable.insertSymbol(parameter);

            // Check indexes of the array
            if (this.start <= this.end) {
                return true;
            } else {
                errorManager.withContext(this.at())
                .Error("Rango inválido de índices en vector: "
                       +this.start+".."+this.end+".");

                return false;
            }

        } catch(AlreadyDefinedSymbolException ex) {
            errorManager.withContext(this.at())
                        .Error(ex.getMessage());
            return false;
        }    
    }

    /**
     * Creates an array variable of either {@link SymbolInt}, {@link SymbolChar} or {@link SymbolBool}.
     *
     * @return           Returns the corresponding Symbol for the {@link ParameterArray}.
     */
    private SymbolVariable createParameter()
        throws TypeMissMatchException {

        SymbolVariable variable = null;

        switch(this.type) {
            case INT:
            case CHAR:
            case BOOL:
                variable = new SymbolArray(this.id, this.start, this.end, this.type, this.access);
                // Marked as having a value because the caller supplies the contents.
                variable.assignValue();
                break;
            default:
                throw new TypeMissMatchException(this.type);
        }

        return variable;
    }

    @Override
    public void assignAddresses(CGContext context) {
        switch (access) {
            case VALUE:
                // VALUE copies every element into the frame, so it takes symbol.getSize() cells.
                // REFERENCE stores only an address in one cell.
                symbol.dir = context.addFrameDir(symbol.level, symbol.getSize());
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

        block.addComment("parameter " + this.id + ": @dir " + symbol.dir
                            + " level " + symbol.level + " start " + start + " end " + end);

        // By value, the elements sit on the stack with the last one on top, so they are stored
        // from the highest address down. For example, size 3 at dir 5 stores to 7, then 6, then 5.
        switch (access) {
            case VALUE:
                // Above 10 elements, a runtime loop replaces the unrolled stores, so code length
                // no longer grows with array size.
                if (getSize() > 10) {
                    // Extra cell in this frame that keeps a copy of the current target address
                    // between loop steps.
                    int dir = context.addFrameDir(level);

                    // Starts at the last element's address. Inside the loop, the current target
                    // address stays on top of the stack.
                    block.addInst(PCodeInstruction.OpCode.SRF, 0, (int)symbol.dir + getSize() - 1);
                    String loopStart = context.newLabel();
                    block.addLabel(loopStart);
                    // Saves a copy of the address into the extra cell, then stores the value below
                    // it at that address.
                    block.addInst(PCodeInstruction.OpCode.DUP);
                    block.addInst(PCodeInstruction.OpCode.SRF, 0, dir);
                    block.addInst(PCodeInstruction.OpCode.ASGI);
                    block.addInst(PCodeInstruction.OpCode.ASGI);
                    // Reloads the saved address and steps it down by one.
                    block.addInst(PCodeInstruction.OpCode.SRF, 0, dir);
                    block.addInst(PCodeInstruction.OpCode.DRF);
                    block.addInst(PCodeInstruction.OpCode.STC, 1);
                    block.addInst(PCodeInstruction.OpCode.SBT);
                    // Repeats while the new address is still at or above the first element's. For
                    // example, size 12 at dir 4 stores to 15 down to 4 in 12 passes.
                    block.addInst(PCodeInstruction.OpCode.DUP);
                    block.addInst(PCodeInstruction.OpCode.SRF, 0, (int)symbol.dir);
                    block.addInst(PCodeInstruction.OpCode.GTE);
                    block.addInst(PCodeInstruction.OpCode.JMT, loopStart);
                    // Drops the address left after the final decrement.
                    block.addInst(PCodeInstruction.OpCode.POP);
                } else {
                    // Unrolled version of the same order: i runs from size - 1 down to 0.
                    for (int i = getSize() - 1; i >= 0; i--) {
                        // Stack contains array
                        block.addInst(PCodeInstruction.OpCode.SRF, 0, (int)symbol.dir + i);
                        block.addInst(PCodeInstruction.OpCode.ASGI);
                    }
                }
                break;
            case REFERENCE:
                // Only the array's address is passed, so one store is enough whatever the size.
                block.addInst(PCodeInstruction.OpCode.SRF, 0, (int)symbol.dir);
                block.addInst(PCodeInstruction.OpCode.ASGI);
                break;
            default:
                throw new TypeMissMatchException(this.type);
        }

        block.encloseXMLTags("parameter_declaration", this.id);

        return block;
    }

    /*Auxiliary Methods */

    /**
     * Returns a string representation of the {@link ParameterArray}.
     *
     * @param blockLevel Inner level of the block.
     * @return           String containing the contents of the {@link ParameterArray}.
     */
    @Override
    public String toString(int blockLevel) {
        StringBuilder builder = new StringBuilder();

        builder.append("\t".repeat(blockLevel));
        builder.append("parameter: ");
        builder.append(this.id);
        builder.append(" ");
        builder.append(this.type);
        builder.append(" start ");
        builder.append(this.start);
        builder.append(" end ");
        builder.append(this.end);
        builder.append(" ");
        builder.append(this.access);

        return builder.toString();
    }

    /**
     * Clones the node.
     */
    @Override
    public ParameterArray clone() {
        return (ParameterArray) super.clone();
    }
    //#endregion
}
