/*
 * Represents a read statement that reads values into variables and, when endLine is set, discards
 * input up to the end of the line. It extends FunctionCall for its parameter list but only works
 * as an instruction. Validation requires each parameter to be a non-array INT or CHAR variable
 * access, and use inside an expression is reported as an error. Code generation pushes each
 * variable in reference mode and emits RD with 1 for INT and BOOL and 0 for CHAR.
 */
package lib.ast.instruction;

import gcl.Token;

import java.util.ArrayList;
import java.util.Arrays;

import lib.ast.expression.Expression;
import lib.ast.expression.FunctionCall;
import lib.ast.expression.VariableAccess;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;

import static lib.codeGeneration.PCodeInstruction.OpCode.DRF;
import static lib.codeGeneration.PCodeInstruction.OpCode.JMT;
import static lib.codeGeneration.PCodeInstruction.OpCode.NEQ;
import static lib.codeGeneration.PCodeInstruction.OpCode.RD;
import static lib.codeGeneration.PCodeInstruction.OpCode.SRF;
import static lib.codeGeneration.PCodeInstruction.OpCode.STC;
import static lib.symbolTable.Symbol.Type.ARRAY;
import static lib.symbolTable.Symbol.Type.CHAR;
import static lib.symbolTable.Symbol.Type.INT;
import static lib.symbolTable.Symbol.Type.PROCEDURE;
import static lib.symbolTable.Symbol.Type.UNDEFINED;
import static lib.tools.SemanticFunctions.checkValidTypes;

public class Read extends FunctionCall implements Expression, Instruction {
    /**
     * When true, the rest of the input line is skipped after the reads, and zero parameters are
     * allowed.
     */
    boolean endLine;

    public Read(Token at, boolean endLine) {
        super(at);
        this.endLine = endLine;
    }

    public Read(Token at, boolean endLine, Expression... params) {
        super(at, new ArrayList<>(Arrays.asList(params)));
        this.endLine = endLine;
    }

    public Read(boolean endLine, Expression... params) {
        super(new Token(0,"read"), new ArrayList<>(Arrays.asList(params)));
        this.endLine = endLine;
    }

    @Override
    public void addParameter(Expression param) {
        params.add(param);
    }

    @Override
    public ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errorManager, Type type, boolean cycle) {
        disambiguate(table, errorManager);
        // Without endLine a read must have parameters; with it an empty read only skips the line.
        if (!endLine && params.size() == 0)
            errorManager.withContext(this.at()).Error("Instrucción de lectura sin parámetros.");
        for (Expression param : params) {
            var context = errorManager.withContext(param.start(), param.end());
            if (param instanceof VariableAccess) {
                var vLoc = (VariableAccess) param;
                // Reference mode is set before validation; generateCode sets it again before
                // emitting each access.
                vLoc.setReference();
                Type varType = checkValidTypes(context, vLoc.semanticValidation(table, context), INT, CHAR);
                // UNDEFINED means the type check failed, in which case the variable is neither
                // inspected nor marked assigned.
                if (varType != UNDEFINED) {
                    SymbolVariable var = vLoc.getVariable();
                    if (varType == ARRAY)
                        context.Error("Símbolo '" + var.name + "'. No es posible la lectura de arrays.");
                    var.assignValue();
                }
            } else
                context.Error("Se esperaba una variable, se encontró una expresión en operación de lectura.");
        }
        return ReturnsWhen.NEVER;
    }

    @Override
    public Type semanticValidation(SymbolTable table, ErrorManager errorManager) {
        // Validates as an instruction first so parameter errors are still reported, then flags the
        // read as misplaced in an expression.
        semanticValidation(table, errorManager, PROCEDURE, false);
        errorManager.withContext(this.at()).Error("Llamada a operación de lectura en expresión.");
        return UNDEFINED;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        CodeBlock cb = new CodeBlock();
        cb.addComment("read");
        for (var p : params) {
            ((VariableAccess)p).setReference();
            cb.addBlock(p.generateCode(context, level));
            switch (p.getType()) {
                // The RD operand is 1 for INT and BOOL variables and 0 for CHAR, matching each
                // variable's type.
                case INT, BOOL -> cb.addInst(RD, 1);
                case CHAR -> cb.addInst(RD, 0);
            }
        }
        if (endLine) {
            // discards the rest of the line, including the newline
            String start = context.newLabel();
            cb.addLabel(start);
            // Borrows a temporary frame slot at this level for the character being read, released
            // after the loop.
            int dir = context.addFrameDir(level);
            cb.addInst(SRF, 0, dir);
            // Each pass reads one character into the slot, reloads it and compares it with 0xA,
            // the line-feed code; JMT repeats while they differ.
            cb.addInst(RD, 0);
            cb.addInst(SRF, 0, dir);
            cb.addInst(DRF);
            cb.addInst(STC, 0xA);
            cb.addInst(NEQ);
            cb.addInst(JMT, start);
            context.removeFrameDir(level);
        }
        cb.encloseXMLTags("read");
        return cb;
    }

    @Override
    public String toString(int ind) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t".repeat(ind));
        sb.append("read: ").append("\n");
        for (Expression param : params) {
            sb.append("\t".repeat(ind + 1)).append("parameter: ").append("\n");
            sb.append(param.toString(ind + 2)).append("\n");
        }
        // Drops the newline after the last parameter; with no parameters it drops the one after
        // the header.
        if (sb.length() >= 1)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public Read clone() {
        return (Read) super.clone();
    }
}
