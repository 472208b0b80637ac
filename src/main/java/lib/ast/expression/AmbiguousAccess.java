/*
 * Represents an identifier, optionally followed by an expression, that could be either a variable
 * access or a function call until the symbol table is consulted. disambiguate looks up the name
 * and returns a VariableAccess or FunctionCall built from the same token and expression, then
 * disambiguates that new node in turn. Until it is replaced, the node has UNDEFINED type, passes
 * validation trivially and generates no code. The caller must use the returned expression in place
 * of this one.
 */
package lib.ast.expression;

import gcl.Token;

import java.util.Objects;

import lib.ast.Node;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolFunction;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.tools.SemanticFunctions;

public class AmbiguousAccess extends Node implements Expression {
    String id;
    Expression expr;

    public AmbiguousAccess(Token at) {
        super(at);
        // The lowercased name makes lookups ignore case.
        this.id = Objects.requireNonNull(at.image).toLowerCase();
    }

    public AmbiguousAccess(Token at, Expression expr) {
        super(at);
        this.id = Objects.requireNonNull(at.image).toLowerCase();
        this.expr = Objects.requireNonNull(expr);
    }

    @Override
    public Symbol.Type getType() {
        return Symbol.Type.UNDEFINED;
    }

    @Override
    public Token start() {
        return at();
    }

    @Override
    public Token end() {
        // With an expression, the span ends at the token after that expression's token; otherwise
        // it ends at the identifier.
        return (expr != null) ? expr.at().next : at();
    }

    @Override
    public boolean isAmbiguous() {
        return true;
    }

    @Override
    public Expression disambiguate(SymbolTable currentBlock, ErrorManager em) {
        Symbol s = SemanticFunctions.findSymbol(id, currentBlock, em.withContext(at()));
        // When no symbol is found, the node is kept and disambiguation does nothing further.
        if (s != null) {
            if (s instanceof SymbolVariable) {
                // Any variable symbol becomes an access, carrying the expression when there is
                // one.
                return new VariableAccess(at(), expr).disambiguate(currentBlock, em);
            } else if (s instanceof SymbolFunction) {
                if (expr != null) {
                    return new FunctionCall(at(), expr).disambiguate(currentBlock, em);
                } else {
                    return new FunctionCall(at()).disambiguate(currentBlock, em);
                }
            } else {
                // A symbol of another kind is reported, and this unresolved node is returned
                // unchanged.
                em.withContext(at()).Error("Símbolo '" + id + "' no es una función o una variable.");
            }
        }
        return this;
    }

    @Override
    public Symbol.Type semanticValidation(SymbolTable currentBlock, ErrorManager em) {
        return Symbol.Type.UNDEFINED;
    }

    @Override
    public CodeBlock generateCode(CGContext code, int level) {
        // An unresolved node contributes no instructions.
        return new CodeBlock();
    }

    @Override
    public String toString(int depth) {
        StringBuilder str = new StringBuilder();
        //indentation
        str.append("\t".repeat(depth));
        str.append("access or function call: ");
        str.append(id);
        if (expr != null) {
            str.append("\n");
            str.append("\t".repeat(depth + 1));
            str.append("expr: ");
            str.append("\n");
            str.append(expr.toString(depth + 2));
        }
        return str.toString();
    }

    @Override
    public AmbiguousAccess clone() {
        return (AmbiguousAccess) super.clone();
    }
}
