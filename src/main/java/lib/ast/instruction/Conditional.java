/*
 * Represents an if statement with an optional else branch. Validation requires a BOOL condition,
 * warns when it is a constant, and merges the branches' return behaviour. Code generation lays the
 * condition out first and jumps on false past the then branch, to the else branch or to the end.
 * After the then branch it jumps over the else branch.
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

import static lib.codeGeneration.PCodeInstruction.OpCode.JMF;
import static lib.codeGeneration.PCodeInstruction.OpCode.JMP;
import static lib.symbolTable.Symbol.Type.BOOL;
import static lib.tools.SemanticFunctions.checkValidTypes;

public class Conditional extends Node implements Instruction {
    Expression cond;
    Instruction cond_instr;
    Instruction alt_instr;

    public Conditional(Token at, Expression cond, Instruction cond_instr) {
        super(at);
        this.cond = Objects.requireNonNull(cond);
        this.cond_instr = Objects.requireNonNull(cond_instr);
        this.alt_instr = null;
    }

    public Conditional(Token at, Expression cond, Instruction cond_instr, Instruction alt_instr) {
        super(at);
        this.cond = Objects.requireNonNull(cond);
        this.cond_instr = Objects.requireNonNull(cond_instr);
        this.alt_instr = Objects.requireNonNull(alt_instr);
    }

    /**
     * Sets or replaces the else branch after construction; generateCode and semanticValidation
     * check alt_instr for null at use time.
     */
    public void addBranch(Instruction altInstr) {
        alt_instr = altInstr;
    }

    @Override
    public ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errorManager, Type type, boolean cycle) {
        // The disambiguated condition replaces the field so code generation sees the same node.
        if (cond.isAmbiguous())
            cond = cond.disambiguate(table, errorManager);
        Type condType = cond.semanticValidation(table, errorManager);
        checkValidTypes(errorManager.withContext(cond.start(), cond.end()), condType, BOOL);
        if (cond instanceof Constant)
            errorManager.withContext(cond.start(),cond.end()).Warning("Expresión constante en condicional.");
        // Both branches see the enclosing return type and loop flag unchanged.
        ReturnsWhen body = cond_instr.semanticValidation(table, errorManager, type, cycle);
        if (alt_instr != null) {
            ReturnsWhen altBody = alt_instr.semanticValidation(table, errorManager, type, cycle);
            // Both ALWAYS gives ALWAYS, both NEVER gives NEVER, and any mix such as ALWAYS with
            // NEVER gives MAYBE.
            if (body == ReturnsWhen.ALWAYS && altBody == ReturnsWhen.ALWAYS)
                return ReturnsWhen.ALWAYS;
             else if (body == ReturnsWhen.NEVER && altBody == ReturnsWhen.NEVER)
                return ReturnsWhen.NEVER;
             else
                return ReturnsWhen.MAYBE;
        } else if (body == ReturnsWhen.ALWAYS || body == ReturnsWhen.MAYBE)
                return ReturnsWhen.MAYBE;
        // Reached only without an else and with a then branch that never returns; a then branch
        // returning ALWAYS or MAYBE gives MAYBE above, since it may be skipped.
        return ReturnsWhen.NEVER;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        CodeBlock cb = new CodeBlock();
        final String start = context.newLabel();
        // The else label is allocated only when an else branch exists.
        final String altLabel = alt_instr == null ? null : context.newLabel();
        final String end = context.newLabel();

        cb.addComment("if");
        cb.addLabel(start);
        CodeBlock condBlock = cond.generateCode(context, level);
        condBlock.encloseXMLTags("condition");
        cb.addBlock(condBlock);
        // A false condition skips the then branch, landing on the else label or, without else, on
        // end.
        if (alt_instr != null)
            cb.addInst(JMF, altLabel);
        else
            cb.addInst(JMF, end);
        CodeBlock condInstBlock = cond_instr.generateCode(context, level);
        condInstBlock.encloseXMLTags("if");
        cb.addBlock(condInstBlock);
        if (alt_instr != null) {
            // After the then branch, jump over the else code to the shared end label.
            cb.addInst(JMP, end);
            cb.addLabel(altLabel);
            CodeBlock altInstBlock = alt_instr.generateCode(context, level);
            altInstBlock.encloseXMLTags("else");
            cb.addBlock(altInstBlock);
        }

        cb.addLabel(end);
        cb.encloseXMLTags("conditional");
        return cb;
    }

    @Override
    public String toString(int ind) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t".repeat(ind));
        // Prints the condition and then branch indented one level below their labels, and the else
        // branch only when present.
        sb.append("conditional: ").append("\n");
        sb.append("\t".repeat(ind + 1)).append("condition: ").append("\n");
        sb.append(cond.toString(ind + 2)).append("\n");
        sb.append("\t".repeat(ind + 1)).append("block: ").append("\n");
        sb.append(cond_instr.toString(ind + 2));
        if (alt_instr != null) {
            sb.append("\n");
            sb.append("\t".repeat(ind + 1)).append("alt block: ").append("\n");
            sb.append(alt_instr.toString(ind + 2));
        }
        return sb.toString();
    }

    @Override
    public Conditional clone() {
        return (Conditional) super.clone();
    }
}
