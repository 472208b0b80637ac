/*
 * Represents an explicit type conversion. Validation requires the inner expression to have type
 * from and reports type to, whatever the check's outcome. Code generation adds no conversion
 * instruction, so the inner value is left on the stack unchanged. Ambiguity and disambiguation are
 * delegated to the inner expression, which is replaced in place.
 */
package lib.ast.expression;

import gcl.Token;

import lib.ast.Node;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;
import lib.tools.SemanticFunctions;

public class Casting extends Node implements Expression {
    Symbol.Type from;
    Symbol.Type to;
    Expression expr;


    public Casting(Token at, Symbol.Type from, Symbol.Type to, Expression expr) {
        super(at);
        this.from = from;
        this.to = to;
        this.expr = expr;
        // The assert runs only with assertions enabled; otherwise a null expression fails later,
        // at its first use.
        assert expr != null;
    }

    @Override
    public Symbol.Type getType() {
        return to;
    }

    @Override
    public Token start() {
        return at();
    }

    @Override
    public Token end() {
        return expr.at().next;
    }

    @Override
    public Symbol.Type semanticValidation(SymbolTable currentBlock, ErrorManager em) {
        Symbol.Type t = expr.semanticValidation(currentBlock, em);
        // A mismatch is reported across the inner expression's span; the target type is still
        // returned so that checks in enclosing expressions can go on.
        SemanticFunctions.checkEqualTypes(em.withContext(expr.start(), expr.end()), t, from);
        return to;
    }

    @Override
    public boolean isAmbiguous() {
        return expr.isAmbiguous();
    }

    @Override
    public Expression disambiguate(SymbolTable currentBlock, ErrorManager em) {
        // Replaces the child with its resolved form and keeps this node as the result.
        expr = expr.disambiguate(currentBlock, em);
        return this;
    }

    @Override
    public CodeBlock generateCode(CGContext code, int level) {
        return expr.generateCode(code, level);
    }

    @Override
    public String toString(int depth) {
        StringBuilder str = new StringBuilder();
        //indentation
        str.append("\t".repeat(depth));
        str.append("casting: ");
        str.append(from);
        str.append(" to ");
        str.append(to);
        str.append("\n");
        str.append(expr.toString(depth + 1));
        return str.toString();
    }

    @Override
    public Casting clone() {
        return (Casting) super.clone();
    }
}
