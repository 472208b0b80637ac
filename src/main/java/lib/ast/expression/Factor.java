/*
 * Applies a unary minus, plus or not to one operand. Validation checks the operand type and fixes
 * the result type from the operator alone: minus and plus take INT and yield INT, while not takes
 * BOOL and yields BOOL. Code generation emits the operand's code and then NGI for minus, nothing
 * for plus, or NGB for not. getType stays UNDEFINED until semanticValidation has run.
 */
package lib.ast.expression;

import gcl.Token;

import lib.ast.Node;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;
import lib.tools.SemanticFunctions;

public class Factor extends Node implements Expression {
    UnaryOperator op;
    Expression expr;
    Symbol.Type type;

    public Factor(Token at, UnaryOperator op, Expression expr) {
        super(at);
        this.op = op;
        this.expr = expr;
        this.type = Symbol.Type.UNDEFINED;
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
        return expr.end();
    }

    @Override
    public Symbol.Type semanticValidation(SymbolTable currentBlock, ErrorManager em) {
        Symbol.Type t = expr.semanticValidation(currentBlock, em);

        ErrorManager em2 = em.withContext(expr.start(), expr.end());
        // Any operator other than MINUS or PLUS is checked as NOT.
        if (op == UnaryOperator.MINUS || op == UnaryOperator.PLUS) {
            SemanticFunctions.checkValidTypes(em2, t, Symbol.Type.INT);
            this.type = Symbol.Type.INT;
        } else {
            SemanticFunctions.checkValidTypes(em2, t, Symbol.Type.BOOL);
            this.type = Symbol.Type.BOOL;
        }

        // The result type depends only on the operator, so it is set even when the operand check
        // reports an error.
        return this.type;
    }

    @Override
    public boolean isAmbiguous() {
        return expr.isAmbiguous();
    }

    @Override
    public Expression disambiguate(SymbolTable currentBlock, ErrorManager em) {
        expr = expr.disambiguate(currentBlock, em);
        return this;
    }

    @Override
    public CodeBlock generateCode(CGContext code, int level) {
        // The operand is emitted first, so the negation applies to its value on top of the stack.
        CodeBlock result = expr.generateCode(code, level);

        switch (op) {
            case MINUS:
                result.addInst(PCodeInstruction.OpCode.NGI);
                break;
            case PLUS:
                //nothing
                break;
            case NOT:
                result.addInst(PCodeInstruction.OpCode.NGB);
                break;
        }

        return result;
    }

    @Override
    public String toString(int depth) {
        StringBuilder str = new StringBuilder();
        //indentation
        str.append("\t".repeat(depth));
        str.append(op);
        str.append("\n");
        str.append(expr.toString(depth + 1));
        return str.toString();
    }

    @Override
    public Factor clone() {
        return (Factor) super.clone();
    }

    public enum UnaryOperator {MINUS, PLUS, NOT}
}
