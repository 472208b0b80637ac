/*
 * Represents an assignment to a scalar variable or an array element. Validation resolves the
 * target symbol and checks the optional index and the value against it. generateCode then pushes
 * the target address, offsets it by the index for arrays, evaluates the value and stores it with
 * ASG. generateCode reads the symbol set during validation or given to the symbol constructors, so
 * validation must run first for token-built nodes. Assignments never count as returning from a
 * procedure.
 */
package lib.ast.instruction;

import gcl.Token;

import java.util.Objects;

import lib.ast.Node;
import lib.ast.expression.Expression;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.CodeUtils;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolArray;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;

import static lib.codeGeneration.PCodeInstruction.OpCode.ASG;
import static lib.codeGeneration.PCodeInstruction.OpCode.DRF;
import static lib.codeGeneration.PCodeInstruction.OpCode.PLUS;
import static lib.codeGeneration.PCodeInstruction.OpCode.SBT;
import static lib.codeGeneration.PCodeInstruction.OpCode.SRF;
import static lib.codeGeneration.PCodeInstruction.OpCode.STC;
import static lib.symbolTable.Symbol.Type.INT;
import static lib.tools.SemanticFunctions.checkEqualTypes;
import static lib.tools.SemanticFunctions.checkValidTypes;
import static lib.tools.SemanticFunctions.findVariable;

public class Assignment extends Node implements Instruction {
    String id;
    Expression index;
    Expression value;
    /**
     * Null for token-built nodes until semanticValidation looks it up by id; preset by the
     * symbol-based constructors, which have no token position.
     */
    SymbolVariable symbol = null;

    public Assignment(Token at, Token id, Expression value) {
        super(at);
        // Names are lowercased so lookup by id ignores case; a null token image fails here.
        this.id = Objects.requireNonNull(id.image).toLowerCase();
        this.index = null;
        this.value = Objects.requireNonNull(value);
    }

    public Assignment(Token at, Token id, Expression index, Expression value) {
        super(at);
        this.id = Objects.requireNonNull(id.image).toLowerCase();
        this.index = Objects.requireNonNull(index);
        this.value = Objects.requireNonNull(value);
    }

    public Assignment(SymbolVariable symbol, Expression value) {
        this(symbol, null, value);
    }

    public Assignment(SymbolVariable symbol, Expression index, Expression value) {
        super(null);
        this.symbol = Objects.requireNonNull(symbol);
        // id comes straight from the symbol, without lowercasing.
        this.id = symbol.name;
        // index is null for non-array assignments
        this.index = index;
        this.value = Objects.requireNonNull(value);
    }

    public SymbolVariable getVariable(){return symbol;}

    @Override
    public ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errorManager, Type type, boolean cycle) {
        // Only token-built nodes need the lookup; a failed lookup leaves symbol null and skips
        // every check below.
        if (symbol == null)
            symbol = findVariable(id, table, errorManager.withContext(this.at()));
        if (symbol != null) {
            if (symbol instanceof SymbolArray) {
                if (index != null) {
                    // The disambiguated expression replaces the field so later validation and code
                    // generation use it; the local Type below shadows the field name.
                    if (index.isAmbiguous()) index = index.disambiguate(table, errorManager);
                    Type index = this.index.semanticValidation(table, errorManager);
                    checkValidTypes(errorManager.withContext(this.index.start(), this.index.end()), index, INT);
                } else
                    errorManager.withContext(this.at()).Error("La asignación a array '"+this.id+"' requiere de un índice.");
                if (value.isAmbiguous())
                    value = value.disambiguate(table, errorManager);
                Type valueType = value.semanticValidation(table, errorManager);
                // Arrays compare the value against the element base type, not the array type.
                checkEqualTypes(errorManager.withContext(this.at()), ((SymbolArray) symbol).baseType, valueType);
            } else {
                if (index != null) {
                    errorManager.withContext(index.start(), index.end())
                            .Error("Símbolo '" + id + "' no es un array. No se puede acceder por índice.");
                }
                if (value.isAmbiguous())
                    value = value.disambiguate(table, errorManager);
                Type valueType = value.semanticValidation(table, errorManager);
                checkEqualTypes(errorManager.withContext(value.start(), value.end()),
                        symbol.type, valueType);
            }
            // Marks the variable as assigned even when errors were reported above.
            symbol.assignValue();
        }
        return ReturnsWhen.NEVER;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        CodeBlock cb = new CodeBlock();
        cb.addComment("assignment " + id);
        // VALUE pushes the variable's frame address using the static level difference and its
        // offset; REFERENCE loads the address stored in that slot with DRF, so the store reaches
        // the caller's variable.
        switch (symbol.accessClass) {
            case VALUE -> cb.addInst(SRF, level - symbol.level, (int) symbol.dir);
            case REFERENCE -> {
                cb.addInst(SRF, level - symbol.level, (int) symbol.dir);
                cb.addInst(DRF);
            }
        }
        if (index != null) {
            cb.addBlock(index.generateCode(context, level));
            // After the bounds check the element address is base + index - minInd: for an array
            // indexed from 1 with base 10, index 3 gives 10 + 3 - 1 = 12.
            cb.addBlock(CodeUtils.checkBounds(context, level, (SymbolArray) symbol));
            cb.addInst(PLUS);
            cb.addInst(STC, ((SymbolArray)symbol).minInd);
            cb.addInst(SBT);
        }
        cb.addBlock(value.generateCode(context, level));
        // The address sits below the value on the stack when ASG runs, since it was emitted first.
        cb.addInst(ASG);
        cb.encloseXMLTags("assignment", id);
        return cb;
    }

    @Override
    public String toString(int ind) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t".repeat(ind));
        // Scalar targets print id and value; array targets add labelled index and value sections
        // one level deeper.
        if (index == null) {
            sb.append("assignment: ");
            sb.append(id).append("\n");
            sb.append(value.toString(ind + 1));
        } else {
            sb.append("assignment array: ");
            sb.append(id).append("\n");
            sb.append("\t".repeat(ind + 1)).append("index: ").append("\n");
            sb.append(index.toString(ind + 2)).append("\n");
            sb.append("\t".repeat(ind + 1)).append("value: ").append("\n");
            sb.append(value.toString(ind + 2));
        }
        return sb.toString();
    }

    @Override
    public Assignment clone() { return (Assignment) super.clone(); }
}
