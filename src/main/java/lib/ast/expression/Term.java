/*
 * Represents an integer multiplication, division or remainder node. Validation requires both
 * operands to be INT and always reports INT, and disambiguate replaces each operand with its
 * resolved node. generateCode emits the left operand, then the right, then one TMS, DIV or MOD
 * opcode.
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

public class Term extends Node implements Expression {
    public static enum ProductOperator {
        PRODUCT,
        DIVISION,
        MODULE
    };

    /**
     * Picks the opcode emitted after both operands: PRODUCT gives TMS, DIVISION gives DIV, MODULE
     * gives MOD.
     */
    ProductOperator op;
    Expression expr_l;
    Expression expr_r;

    public Term(Token token, Expression expr_l, Expression expr_r, ProductOperator op) {
        super(token);
        this.op = Objects.requireNonNull(op);
        this.expr_l = Objects.requireNonNull(expr_l);
        this.expr_r = Objects.requireNonNull(expr_r);
    }

    @Override
    public Symbol.Type getType() {
        return Symbol.Type.INT;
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
        // The left operand is validated and checked before the right one, so its errors come
        // first.
        SemanticFunctions.checkValidTypes(errors.withContext(expr_l.start(), expr_l.end()), typeL, Symbol.Type.INT);
        Symbol.Type typeR = expr_r.semanticValidation(table, errors);
        // The error context covers only this operand, so in x * c with a CHAR c the error points
        // at c.
        SemanticFunctions.checkValidTypes(errors.withContext(expr_r.start(), expr_r.end()), typeR, Symbol.Type.INT);
        // INT is returned regardless of the checks above.
        return Symbol.Type.INT;
    }

    @Override
    public boolean isAmbiguous() {
        return expr_l.isAmbiguous() || expr_r.isAmbiguous();
    }

    @Override
    public Expression disambiguate(SymbolTable table, ErrorManager errors) {
        // Stored back because disambiguation may return a different node for an operand.
        expr_l = expr_l.disambiguate(table, errors);
        expr_r = expr_r.disambiguate(table, errors);
        return this;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int currentLevel) {
        CodeBlock code = new CodeBlock();
        code.addBlock(expr_l.generateCode(context, currentLevel));
        code.addBlock(expr_r.generateCode(context, currentLevel));
        // For 7 / 2 the block is code(7), code(2), DIV. Keeping source order matters for DIV and
        // MOD.
        switch (op) {
            case PRODUCT -> code.addInst(PCodeInstruction.OpCode.TMS);
            case DIVISION -> code.addInst(PCodeInstruction.OpCode.DIV);
            case MODULE -> code.addInst(PCodeInstruction.OpCode.MOD);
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
    public Term clone() {
        return (Term) super.clone();
    }
}
