/*
 * Represents a loop that repeats its body while a BOOL condition holds. The generated code places
 * the body before the condition test and jumps back with JMT while the condition is true. With
 * firstIterCheck set it first jumps to the test, so the body may run zero times; otherwise the
 * body runs once before the first test.
 */
package lib.ast.instruction;

import gcl.Token;

import java.util.Objects;

import lib.ast.Node;
import lib.ast.expression.Constant;
import lib.ast.expression.Expression;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolTable;

import static lib.codeGeneration.PCodeInstruction.OpCode.JMP;
import static lib.codeGeneration.PCodeInstruction.OpCode.JMT;
import static lib.symbolTable.Symbol.Type.BOOL;
import static lib.tools.SemanticFunctions.checkValidTypes;

public class Loop extends Node implements Instruction {
    Expression cond;
    Instruction instr;
    /**
     * True when the condition is tested before the first pass, false when the body runs at least
     * once.
     */
    boolean firstIterCheck;

    public Loop(Token at, Expression cond, Instruction instr, boolean firstIterationFlag) {
        super(at);
        this.cond = Objects.requireNonNull(cond);
        this.instr = Objects.requireNonNull(instr);
        firstIterCheck = firstIterationFlag;
    }

    public Loop(Expression cond, Instruction instr, boolean firstIterCheck) {
        super(new Token());
        this.cond = Objects.requireNonNull(cond);
        this.instr = Objects.requireNonNull(instr);
        this.firstIterCheck = firstIterCheck;
    }

    @Override
    public ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errorManager, Type type, boolean cycle) {
        if (cond.isAmbiguous()) cond = cond.disambiguate(table, errorManager);
        Type condType = cond.semanticValidation(table, errorManager);
        checkValidTypes(errorManager.withContext(cond.start(), cond.end()), condType, BOOL);
        if (cond instanceof Constant)
            errorManager.withContext(cond.start(),cond.end()).Warning("Expresión constante en bucle.");
        // The body is validated with cycle set to true, marking it as inside a loop.
        ReturnsWhen body = instr.semanticValidation(table, errorManager, type, true);
        // A body returning ALWAYS or MAYBE makes the loop MAYBE, whatever firstIterCheck says; a
        // NEVER body gives NEVER.
        if (body == ReturnsWhen.ALWAYS || body == ReturnsWhen.MAYBE)
            return ReturnsWhen.MAYBE;
        return ReturnsWhen.NEVER;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        CodeBlock cb = new CodeBlock();
        final String start = context.newLabel();
        // The local label name shadows the condition field, which is why the code below reads
        // this.cond.
        final String cond = context.newLabel();

        if (firstIterCheck) {
            // Skips the body on entry so the test runs first, as in a while loop.
            cb.addInst(JMP, cond);
        }
        cb.addLabel(start);
        cb.addBlock(instr.generateCode(context, level));
        cb.addLabel(cond);
        CodeBlock condCode = this.cond.generateCode(context, level);
        condCode.encloseXMLTags("condition");
        cb.addBlock(condCode);
        // Jumps back to the body while the condition is true; false falls through past the loop.
        cb.addInst(JMT, start);
        cb.encloseXMLTags("loop");
        return cb;
    }

    @Override
    public String toString(int ind) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t".repeat(ind));
        sb.append("loop: ").append("\n");
        sb.append("\t".repeat(ind + 1)).append("condition: ").append("\n");
        sb.append(cond.toString(ind + 2)).append("\n");
        sb.append("\t".repeat(ind + 1)).append("block: ").append("\n");
        sb.append(instr.toString(ind + 2));
        return sb.toString();
    }

    @Override
    public Loop clone() { return (Loop) super.clone(); }
}
