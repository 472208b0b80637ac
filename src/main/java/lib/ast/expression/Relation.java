/*
 * Represents a comparison between two operands that yields BOOL. Both operands are validated
 * first. Equality and inequality accept INT, CHAR or BOOL, while the four ordering operators
 * accept only INT or CHAR, and the two operand types must then match. Code generation emits the
 * left operand, the right operand and one comparison opcode. disambiguate replaces each operand
 * with its resolved node.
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

public class Relation extends Node implements Expression {
    public static enum RelationalOperator {
        EQUAL,
        NOT_EQUAL,
        LESSER,
        GREATER,
        EQUAL_LESSER,
        EQUAL_GREATER
    }

    /**
     * Decides both the accepted operand types and the opcode: EQ, NEQ, LT, GT, LTE or GTE.
     */
    RelationalOperator op;
    Expression expr_l;
    Expression expr_r;

    public Relation(Token token, Expression expr_l, Expression expr_r, RelationalOperator op) {
        super(token);
        this.op = Objects.requireNonNull(op);
        this.expr_l = Objects.requireNonNull(expr_l);
        this.expr_r = Objects.requireNonNull(expr_r);
    }

    /**
     * Builds a comparison with an empty token; start and end are taken from the operands instead.
     */
    public Relation(Expression expr_l, Expression expr_r, RelationalOperator op) {
        super(new Token());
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
        // Both subtrees are validated before any check here, so their own errors are reported
        // first.
        Symbol.Type typeL = expr_l.semanticValidation(table, errors);
        Symbol.Type typeR = expr_r.semanticValidation(table, errors);
        // EQUAL and NOT_EQUAL also allow BOOL, so done = true passes while done < true is
        // rejected.
        if (op == RelationalOperator.EQUAL || op == RelationalOperator.NOT_EQUAL)
            typeL = SemanticFunctions.checkValidTypes(errors.withContext(expr_l.start(), expr_l.end()), typeL, Symbol.Type.INT, Symbol.Type.CHAR, Symbol.Type.BOOL);
        else
            typeL = SemanticFunctions.checkValidTypes(errors.withContext(expr_l.start(), expr_l.end()), typeL, Symbol.Type.INT, Symbol.Type.CHAR);
        if (op == RelationalOperator.EQUAL || op == RelationalOperator.NOT_EQUAL)
            typeR = SemanticFunctions.checkValidTypes(errors.withContext(expr_r.start(), expr_r.end()), typeR, Symbol.Type.INT, Symbol.Type.CHAR, Symbol.Type.BOOL);
        else
            typeR = SemanticFunctions.checkValidTypes(errors.withContext(expr_r.start(), expr_r.end()), typeR, Symbol.Type.INT, Symbol.Type.CHAR);
        // Compares the types returned by checkValidTypes and reports at the right operand. For 'a'
        // < 3 both operands pass the checks above as CHAR and INT, but the mismatch is reported at
        // 3.
        SemanticFunctions.checkEqualTypes(errors.withContext(expr_r.start(), expr_r.end()), typeL, typeR);
        // Always BOOL, even when a check failed.
        return Symbol.Type.BOOL;
    }

    @Override
    public boolean isAmbiguous() {
        return expr_l.isAmbiguous() || expr_r.isAmbiguous();
    }

    @Override
    public Expression disambiguate(SymbolTable table, ErrorManager errors) {
        expr_l = expr_l.disambiguate(table, errors);
        expr_r = expr_r.disambiguate(table, errors);
        return this;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int currentLevel) {
        CodeBlock code = new CodeBlock();
        code.addBlock(expr_l.generateCode(context, currentLevel));
        code.addBlock(expr_r.generateCode(context, currentLevel));
        // For x <= y the block is code(x), code(y), LTE. Source order is kept because the ordering
        // comparisons are not symmetric.
        switch (op) {
            case EQUAL -> code.addInst(PCodeInstruction.OpCode.EQ);
            case NOT_EQUAL -> code.addInst(PCodeInstruction.OpCode.NEQ);
            case LESSER -> code.addInst(PCodeInstruction.OpCode.LT);
            case GREATER -> code.addInst(PCodeInstruction.OpCode.GT);
            case EQUAL_LESSER -> code.addInst(PCodeInstruction.OpCode.LTE);
            case EQUAL_GREATER -> code.addInst(PCodeInstruction.OpCode.GTE);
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
    public Relation clone() {
        return (Relation) super.clone();
    }
}
