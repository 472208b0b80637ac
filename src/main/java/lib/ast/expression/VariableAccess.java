/*
 * Represents a read of a named variable or of one array element, and emits code that pushes its
 * value or its address. A node built from a token has its name looked up by semanticValidation,
 * while one built from a symbol starts resolved. semanticValidation sets type and size, which
 * generateCode reads together with parClass. setReference switches the node to address mode. Its
 * optional symbol steers uninitialized-access warnings and whether the variable is marked as
 * assigned or only read, so it must be called before semanticValidation to count.
 */
package lib.ast.expression;

import gcl.Token;

import java.util.Objects;

import lib.ast.Node;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.CodeUtils;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolArray;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.symbolTable.exceptions.TypeMissMatchException;
import lib.tools.SemanticFunctions;

public class VariableAccess extends Node implements Expression {
    /**
     * Lower-cased name from the token; it stays null when the node is built from a symbol.
     */
    String id;
    Expression expr_index;
    /**
     * UNDEFINED until semanticValidation runs, unless a symbol was given to the constructor.
     */
    Symbol.Type type = Symbol.Type.UNDEFINED;
    /**
     * Number of cells the access pushes: 1 for an indexed element, otherwise the symbol's own
     * size.
     */
    int size = 0;
    SymbolVariable symbol = null;
    /**
     * VALUE pushes stored contents, while REFERENCE pushes an address instead. The symbol's own
     * accessClass is a separate setting, handled inside generateCode.
     */
    SymbolVariable.Access parClass = SymbolVariable.Access.VALUE;
    /**
     * Symbol passed to setReference; only semanticValidation reads it.
     */
    SymbolVariable reference = null;

    public VariableAccess(Token token) {
        this(token, null);
    }

    public VariableAccess(Token token, Expression expr_index) {
        super(token);
        // Lower-casing makes 'X' and 'x' reach findVariable as the same name. token.image must not
        // be null.
        this.id = Objects.requireNonNull(token.image).toLowerCase();
        this.expr_index = expr_index;
    }

    public VariableAccess(SymbolVariable symbol) {
        this(symbol, null);
    }

    /**
     * Copies type, access class and size from an already resolved symbol, so semanticValidation
     * skips the lookup.
     */
    public VariableAccess(SymbolVariable symbol, Expression expr_index) {
        super(null);
        this.expr_index = expr_index;
        this.symbol = symbol;
        type = symbol.getType();
        parClass = symbol.getAccessClass();
        size = symbol.getSize();
    }

    // Methods
    public SymbolVariable getVariable() {
        return symbol;
    }

    /**
     * Requests the address instead of the value, with no reference symbol to consult for warnings.
     */
    public void setReference() {
        parClass = SymbolVariable.Access.REFERENCE;
    }

    public void setReference(SymbolVariable symbol) {
        parClass = SymbolVariable.Access.REFERENCE;
        reference = symbol;
    }

    @Override
    public Symbol.Type getType() {
        return type;
    }

    @Override
    public Token start() {
        return at();
    }

    @Override
    public Token end() {
        // With an index, the end is the token after the index expression's own token; otherwise it
        // is the name token.
        return this.expr_index != null ? (this.expr_index.at().next) : at();
    }

    @Override
    public Symbol.Type semanticValidation(SymbolTable table, ErrorManager errors) {
        // Find variable
        if (symbol == null)
            symbol = SemanticFunctions.findVariable(id, table, errors.withContext(at()));
        // When the lookup yields no symbol, every check below is skipped and the current type,
        // UNDEFINED for a token-built node, is returned.
        if (symbol != null) {
            // Check validity
            if (expr_index != null) {
                // Indexing an array gives its base type and a size of one cell. The index is
                // validated only here and must be INT.
                if (symbol instanceof SymbolArray) {
                    this.type = ((SymbolArray) symbol).getBaseType();
                    size = 1;
                    Symbol.Type index = expr_index.semanticValidation(table, errors);
                    SemanticFunctions.checkValidTypes(errors.withContext(expr_index.start(), expr_index.end()), index,
                            Symbol.Type.INT);
                } else {
                    // Indexing a non-array is an error, but type and size are still set so
                    // validation can continue.
                    errors.withContext(at()).Error("Símbolo '" + id + "' no es un array. No se puede acceder por índice.");
                    this.type = symbol.getType();
                    size = 1;
                }
            } else {
                this.type = symbol.getType();
                size = symbol.getSize();
            }
            // Uninitialized warnings are raised only for variables at the current table level.
            if (!symbol.hasBeenInitialized() && symbol.getLevel() == table.getLevel()) {
                // A value read always warns. An address access warns only when the reference
                // symbol needs an initial value.
                if (parClass != SymbolVariable.Access.REFERENCE) {
                    errors.withContext(at())
                            .Warning("Acceso a variable '" + symbol.name + "' sin inicializar.");
                } else if (reference != null && reference.needsInitialValue()) {
                    errors.withContext(at())
                            .Warning("Acceso a variable '" + symbol.name + "' sin inicializar.");
                }
            }
            // When the reference symbol has been assigned, the variable is marked assigned rather
            // than only read.
            if (reference != null && reference.hasBeenAssigned())
                symbol.assignValue();
            else
                symbol.accessValue();
        }
        return type;
    }

    @Override
    public boolean isAmbiguous() {
        // A plain name is never ambiguous; only the index can be.
        if (expr_index != null)
            return expr_index.isAmbiguous();
        else
            return false;
    }

    @Override
    public Expression disambiguate(SymbolTable table, ErrorManager errors) {
        if (expr_index != null)
            expr_index = expr_index.disambiguate(table, errors);
        return this;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int currentLevel) {
        CodeBlock code = new CodeBlock();
        code.addComment("access " + id);
        // The outer switch picks value or address mode for this node. The inner switch picks how
        // the variable is stored: VALUE keeps the data in its own cells, and REFERENCE keeps a
        // cell that is dereferenced to reach them.
        switch (parClass) {
            case VALUE -> {
                switch (symbol.accessClass) {
                    case VALUE -> {
                        if (size == 1) {
                            // currentLevel - symbol.level is the number of static levels to climb.
                            // From level 3 to a variable at level 1 it is 2.
                            code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir);
                            if (expr_index != null) {
                                code.addBlock(expr_index.generateCode(context, currentLevel));
                                code.addBlock(CodeUtils.checkBounds(context, currentLevel, (SymbolArray) symbol));
                                // The element address is base + index - minInd; with base cell 10,
                                // minInd 1 and index 3 it is 12.
                                code.addInst(PCodeInstruction.OpCode.PLUS);
                                code.addInst(PCodeInstruction.OpCode.STC, ((SymbolArray) symbol).minInd);
                                code.addInst(PCodeInstruction.OpCode.SBT);
                            }
                            // Loads the single cell: the scalar itself or the chosen element.
                            code.addInst(PCodeInstruction.OpCode.DRF);
                        } else {
                            // TODO: Encontrar entre que valores conviene optimizar el bucle
                            // TODO: Tratar un 'arraySize' o similar que se use directamente en ASGB ??
                            if (context.optimizedLoops() && size > 5) {
                                // TODO: Puede que al ser arrays locales haya que ahorrar varias direcciones de del
                                // frame en vez de una
                                int frame = context.addFrameDir(currentLevel);
                                // With optimized loops and more than 5 cells, a runtime loop
                                // replaces unrolling. It keeps the current element address on the
                                // stack, starting at the first cell.
                                code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir);
                                String label = context.newLabel();
                                code.addLabel(label);
                                // Saves a copy of the current address in the scratch frame cell
                                // from addFrameDir, then loads the element. The element's value
                                // stays on the stack while the address is recovered from that
                                // cell.
                                code.addInst(PCodeInstruction.OpCode.DUP);
                                code.addInst(PCodeInstruction.OpCode.SRF, 0, frame);
                                code.addInst(PCodeInstruction.OpCode.ASGI);
                                code.addInst(PCodeInstruction.OpCode.DRF);
                                // Reloads the saved address and advances it by one cell.
                                code.addInst(PCodeInstruction.OpCode.SRF, 0, frame);
                                code.addInst(PCodeInstruction.OpCode.DRF);
                                code.addInst(PCodeInstruction.OpCode.STC, 1);
                                code.addInst(PCodeInstruction.OpCode.PLUS);
                                code.addInst(PCodeInstruction.OpCode.DUP);
                                // The loop repeats while the next address is at most the last
                                // cell, dir + size - 1. With dir 10 and size 6 it pushes cells 10
                                // to 15.
                                code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir + size - 1);
                                code.addInst(PCodeInstruction.OpCode.LTE);
                                code.addInst(PCodeInstruction.OpCode.JMT, label);
                                // Drops the leftover address so only the element values remain,
                                // and the scratch cell is then released.
                                code.addInst(PCodeInstruction.OpCode.POP);
                                // Delete dir
                                context.removeFrameDir(currentLevel);
                            } else {
                                // Unrolled copy: each cell is loaded by its own address, in
                                // ascending order.
                                for (int i = 0; i < size; ++i) {
                                    code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir + i);
                                    code.addInst(PCodeInstruction.OpCode.DRF);
                                }
                            }
                        }
                    }
                    case REFERENCE -> {
                        if (size == 1) {
                            // Here the variable's cell is dereferenced first, and indexing starts
                            // from the address it yields.
                            code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir);
                            code.addInst(PCodeInstruction.OpCode.DRF);
                            if (expr_index != null) {
                                code.addBlock(expr_index.generateCode(context, currentLevel));
                                code.addBlock(CodeUtils.checkBounds(context, currentLevel, (SymbolArray) symbol));
                                code.addInst(PCodeInstruction.OpCode.PLUS);
                                code.addInst(PCodeInstruction.OpCode.STC, ((SymbolArray) symbol).minInd);
                                code.addInst(PCodeInstruction.OpCode.SBT);
                            }
                            code.addInst(PCodeInstruction.OpCode.DRF);
                        } else {
                            // TODO: Encontrar entre que valores conviene optimizar el bucle
                            // TODO: Tratar un 'arraySize' o similar que se use directamente en ASGB ??
                            if (context.optimizedLoops() && size > 5) {
                                // TODO: Puede que al ser arrays locales haya que ahorrar varias direcciones de del frame en vez de una
                                int frame = context.addFrameDir(currentLevel);
                                // Same loop as the VALUE case, but the start address is read from
                                // the variable's cell.
                                code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir);
                                code.addInst(PCodeInstruction.OpCode.DRF);
                                String label = context.newLabel();
                                code.addLabel(label);
                                code.addInst(PCodeInstruction.OpCode.DUP);
                                code.addInst(PCodeInstruction.OpCode.SRF, 0, frame);
                                code.addInst(PCodeInstruction.OpCode.ASGI);
                                code.addInst(PCodeInstruction.OpCode.DRF);
                                code.addInst(PCodeInstruction.OpCode.SRF, 0, frame);
                                code.addInst(PCodeInstruction.OpCode.DRF);
                                code.addInst(PCodeInstruction.OpCode.STC, 1);
                                code.addInst(PCodeInstruction.OpCode.PLUS);
                                code.addInst(PCodeInstruction.OpCode.DUP);
                                // The end bound is computed at run time as the stored address plus
                                // size - 1, because the array's location is only known from that
                                // cell.
                                code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir);
                                code.addInst(PCodeInstruction.OpCode.DRF);
                                code.addInst(PCodeInstruction.OpCode.STC, size - 1);
                                code.addInst(PCodeInstruction.OpCode.PLUS);
                                code.addInst(PCodeInstruction.OpCode.LTE);
                                code.addInst(PCodeInstruction.OpCode.JMT, label);
                                code.addInst(PCodeInstruction.OpCode.POP);
                                // Delete dir
                                context.removeFrameDir(currentLevel);
                            } else {
                                // Unrolled copy through the stored address. Each step adds i,
                                // loads the cell and swaps, so the address stays on top while the
                                // values collect beneath it in order until the final POP.
                                code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir);
                                code.addInst(PCodeInstruction.OpCode.DRF);
                                for (int i = 0; i < size; ++i) {
                                    code.addInst(PCodeInstruction.OpCode.DUP);
                                    code.addInst(PCodeInstruction.OpCode.STC, i);
                                    code.addInst(PCodeInstruction.OpCode.PLUS);
                                    code.addInst(PCodeInstruction.OpCode.DRF);
                                    code.addInst(PCodeInstruction.OpCode.SWP);
                                }
                                code.addInst(PCodeInstruction.OpCode.POP);
                            }
                        }
                    }
                    // Any other access class throws, as do the other default branches.
                    default -> throw new TypeMissMatchException(type);
                }
            }
            // Address mode pushes the variable's own cell address, or the address read from that
            // cell, then adds an index offset as above, without loading any value.
            case REFERENCE -> {
                switch (symbol.accessClass) {
                    case VALUE -> code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir);
                    case REFERENCE -> {
                        code.addInst(PCodeInstruction.OpCode.SRF, currentLevel - symbol.level, (int) symbol.dir);
                        code.addInst(PCodeInstruction.OpCode.DRF);
                    }
                    default -> throw new TypeMissMatchException(type);
                }
                if (expr_index != null) {
                    code.addBlock(expr_index.generateCode(context, currentLevel));
                    // TODO: COMPROBAR QUE ES CORRECTO EL OFFSET
                    code.addBlock(CodeUtils.checkBounds(context, currentLevel, (SymbolArray) symbol));
                    code.addInst(PCodeInstruction.OpCode.PLUS);
                    code.addInst(PCodeInstruction.OpCode.STC, ((SymbolArray) symbol).minInd);
                    code.addInst(PCodeInstruction.OpCode.SBT);
                }
            }
            default -> throw new TypeMissMatchException(type);
        }
        // Wraps the emitted code in variable_access tags carrying the name.
        code.encloseXMLTags("variable_access", id);
        return code;
    }

    @Override
    public String toString(int tabs) {
        StringBuilder prop = new StringBuilder();
        prop.append("\t".repeat(tabs));
        // An indexed access prints its index two levels deeper than the access line.
        if (expr_index == null) {
            prop.append("access: ");
            prop.append(id);
        } else {
            prop.append("access array: ");
            prop.append(id);
            prop.append("\n");
            prop.append("\t".repeat(tabs + 1));
            prop.append("index: ");
            prop.append("\n");
            prop.append(expr_index.toString(tabs + 2));
        }
        return prop.toString();
    }

    @Override
    public VariableAccess clone() {
        return (VariableAccess) super.clone();
    }
}
