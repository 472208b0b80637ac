/*
 * Represents a boolean AND or OR node. Validation requires both operands to be BOOL and always
 * reports BOOL, and disambiguate replaces each operand with its resolved node. Code generation
 * evaluates both operands in full, left then right, and then emits one AND or OR opcode. The right
 * operand is therefore evaluated even when the left one already decides the result.
 */
package lib.ast.expression;

import gcl.Token;

import java.util.Objects;

import lib.ast.Node;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;
import lib.tools.SemanticFunctions;

public class Proposition extends Node implements Expression {
    public static enum LogicalOperator {
        AND,
        OR
    }

    /**
     * Picks the opcode emitted after both operands: AND gives AND, OR gives OR.
     */
    LogicalOperator op;
    Expression expr_l;
    Expression expr_r;

    public Proposition(Token token, Expression expr_l, Expression expr_r, LogicalOperator op) {
        super(token);
        this.op = Objects.requireNonNull(op);
        this.expr_l = Objects.requireNonNull(expr_l);
        this.expr_r = Objects.requireNonNull(expr_r);
    }

    @Override
    public Symbol.Type getType() {
        return Symbol.Type.BOOL;
    }

    @Override
    public Token start() {
        return this.expr_l.start();
    }

    @Override
    public Token end() {
        return this.expr_r.end();
    }

    @Override
    public Symbol.Type semanticValidation(SymbolTable table, ErrorManager errors) {
        Symbol.Type typeL = expr_l.semanticValidation(table, errors);
        // Each operand is checked against BOOL in its own error context, so an integer x in x and
        // b is reported at x alone.
        SemanticFunctions.checkValidTypes(errors.withContext(expr_l.start(), expr_l.end()), typeL, Symbol.Type.BOOL);
        Symbol.Type typeR = expr_r.semanticValidation(table, errors);
        SemanticFunctions.checkValidTypes(errors.withContext(expr_r.start(), expr_r.end()), typeR, Symbol.Type.BOOL);
        return Symbol.Type.BOOL;
    }

    @Override
    public boolean isAmbiguous() {
        return expr_l.isAmbiguous() || expr_r.isAmbiguous();
    }

    @Override
    public Expression disambiguate(SymbolTable table, ErrorManager errors) {
        // The results are stored back because an operand may come back as a different node.
        expr_l = expr_l.disambiguate(table, errors);
        expr_r = expr_r.disambiguate(table, errors);
        return this;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int currentLevel) {
        CodeBlock code = new CodeBlock();
        code.addBlock(expr_l.generateCode(context, currentLevel));
        code.addBlock(expr_r.generateCode(context, currentLevel));
        // For p or q the emitted block is code(p), code(q), OR, and nothing between them skips q.
        switch (op) {
            case AND -> code.addInst(PCodeInstruction.OpCode.AND);
            case OR -> code.addInst(PCodeInstruction.OpCode.OR);
        }
        return code;
    }

    @Override
    public String toString(int tabs) {
        StringBuilder prop = new StringBuilder();
        prop.append("\t".repeat(tabs));
        prop.append(this.op);
        prop.append("\n");
        prop.append(this.expr_l.toString(tabs + 1));
        prop.append("\n");
        prop.append(this.expr_r.toString(tabs + 1));
        return prop.toString();
    }

    @Override
    public Proposition clone() {
        return (Proposition) super.clone();
    }
}
