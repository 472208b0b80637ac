/*
 * Represents a call to a function or procedure, used either as a statement or inside an
 * expression. Both validation entry points find the function symbol, resolve ambiguous arguments,
 * and check each argument against the formal parameters, including reference passing and array
 * bounds. As a statement, a discarded return value draws a warning; as an expression, calling a
 * procedure is an error, and otherwise the type becomes the function's return type. Code
 * generation pushes the arguments in order and then emits an OSF instruction that uses the symbol
 * found during validation, so validation must come first.
 */
package lib.ast.expression;

import gcl.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import lib.ast.Node;
import lib.ast.instruction.Instruction;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolArray;
import lib.symbolTable.SymbolFunction;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.tools.SemanticFunctions;

public class FunctionCall extends Node implements Expression, Instruction {
    protected String id;
    /**
     * The list passed to the ArrayList constructor is stored as is, not copied, so later changes
     * by the caller show here.
     */
    protected ArrayList<Expression> params;
    Symbol.Type type; //type returned by function or undefined if procedure
    SymbolFunction symbol; //only after semantic validation

    public FunctionCall(Token at) {
        super(at);
        this.id = Objects.requireNonNull(at.image).toLowerCase();
        this.params = new ArrayList<>();
        this.type = Symbol.Type.UNDEFINED;
        this.symbol = null;
    }

    public FunctionCall(Token at, Expression... params) {
        super(at);
        this.id = Objects.requireNonNull(at.image).toLowerCase();
        // The array-backed list is copied into an ArrayList so that addParameter can append to it.
        this.params = new ArrayList<>(Arrays.asList(params));
        this.type = Symbol.Type.UNDEFINED;
        this.symbol = null;
    }

    public FunctionCall(Token at, ArrayList<Expression> params) {
        super(at);
        this.id = Objects.requireNonNull(at.image).toLowerCase();
        this.params = Objects.requireNonNull(params);
        this.type = Symbol.Type.UNDEFINED;
        this.symbol = null;
    }

    public void addParameter(Expression expr) {
        params.add(expr);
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
        // With arguments, the span ends at the token after the last argument's token; without
        // them, it ends two tokens past the name.
        return (params.size() > 0) ? params.get(params.size() - 1).at().next : at().next.next;
    }

    @Override
    public ReturnsWhen semanticValidation(SymbolTable currentBlock, ErrorManager em, Symbol.Type functionType, boolean cycle) {
        //Error if ID is not function ID
        symbol = SemanticFunctions.findFunction(id, currentBlock, em.withContext(at()));
        if (symbol != null) {
            //type checking!
            validateParameters(currentBlock, em);

            if (symbol.type != Symbol.Type.PROCEDURE) {
                // Any non-procedure called as a statement discards its result, which draws a
                // warning rather than an error.
                em.withContext(at()).Warning("Valor devuelto por llamada a '" + id + "' no usado.");
            }
        }
        return ReturnsWhen.NEVER;
    }

    @Override
    public Symbol.Type semanticValidation(SymbolTable currentBlock, ErrorManager em) {
        symbol = SemanticFunctions.findFunction(id, currentBlock, em.withContext(at()));
        if (symbol != null) {
            //type checking!
            validateParameters(currentBlock, em);

            if (symbol.type != Symbol.Type.PROCEDURE) {
                // For a procedure, type stays UNDEFINED after the error is reported.
                type = symbol.returnType;
            } else {
                em.withContext(at()).Error("Llamada a procedimiento '" + id + "' en expresión.");
            }
        }
        return type;
    }

    protected void validateParameters(SymbolTable currentBlock, ErrorManager em) {
        // Disambiguation runs first, so the instanceof VariableAccess checks below see resolved
        // nodes.
        disambiguate(currentBlock, em);
        //checking parameters
        for (int j = 0; j < symbol.parList.size(); j++) {
            if (j < params.size()) {
                SymbolVariable param_j = symbol.parList.get(j);
                Expression param_arg_j = params.get(j);

                ErrorManager em2 = em.withContext(param_arg_j.start(), param_arg_j.end());

                // A reference parameter needs a variable access as its argument, which is then
                // bound to the formal parameter; any other expression is reported, and its type
                // check is skipped.
                if (param_j.getAccessClass() == SymbolVariable.Access.REFERENCE) {
                    if (param_arg_j instanceof VariableAccess) {
                        //make reference!
                        ((VariableAccess) param_arg_j).setReference(param_j);
                    } else {
                        em2.Error("Se esperaba una variable, se encontró una expresión en paso por referencia.");
                        continue;
                    }
                }

                Symbol.Type t = param_arg_j.semanticValidation(currentBlock, em);
                // For array parameters, the base types and both bounds must match exactly, so a
                // formal 1:10 and an argument 0:9 are rejected even though both hold ten cells.
                if (SemanticFunctions.checkEqualTypes(em2, param_j.getType(), t) && param_j.getType() == Symbol.Type.ARRAY) {
                    SymbolVariable s_param_arg_j = ((VariableAccess) param_arg_j).getVariable();
                    if (param_j instanceof SymbolArray && s_param_arg_j instanceof SymbolArray) {
                        SymbolArray sar_param_j = (SymbolArray) param_j;
                        SymbolArray sar_param_arg_j = (SymbolArray) s_param_arg_j;
                        if (SemanticFunctions.checkEqualTypes(em2, sar_param_j.getBaseType(), sar_param_arg_j.getBaseType())) {
                            int rangeStart_j = sar_param_j.getStart();
                            int rangeEnd_j = sar_param_j.getEnd();
                            int rangeStart_arg_j = sar_param_arg_j.getStart();
                            int rangeEnd_arg_j = sar_param_arg_j.getEnd();

                            if (rangeStart_j != rangeStart_arg_j || rangeEnd_j != rangeEnd_arg_j) {
                                em2.Error("Se esperaba un array de rango " + rangeStart_j + ":" + rangeEnd_j + ". Se encontró array '" + s_param_arg_j.name + "' de rango " + rangeStart_arg_j + ":" + rangeEnd_arg_j + ". ");
                            }
                        }
                    }
                }
            }
        }
        //check if they have the same size
        if (symbol.parList.size() != params.size()) {

            StringBuilder strB = new StringBuilder();

            for (SymbolVariable j : symbol.parList) {
                strB.append(j.accessClass + " " + j.type + ", ");
            }
            // Drops the trailing ", "; with no formal parameters the builder is empty and nothing
            // is removed.
            if (strB.length() >= 1) {
                strB.deleteCharAt(strB.length() - 1);
                strB.deleteCharAt(strB.length() - 1);
            }

            em.withContext(at()).Error("Número de parámetros incorrecto en llamada a '" + id + "'. Se esperaba (" + strB + ").");
        }
    }

    @Override
    public boolean isAmbiguous() {
        // The call is ambiguous if any of its arguments is.
        boolean result = false;
        for (Expression p : params) {
            if (p.isAmbiguous()) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public Expression disambiguate(SymbolTable currentBlock, ErrorManager em) {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).isAmbiguous()) {
                // Only ambiguous arguments are replaced with their resolved forms.
                params.set(i, params.get(i).disambiguate(currentBlock, em));
            }
        }
        return this;
    }

    @Override
    public CodeBlock generateCode(CGContext code, int level) {
        CodeBlock result = new CodeBlock();

        CodeBlock temp;

        result.addComment("call " + id);
        //generate code that places parameters on top of stack
        for (Expression p : params) {
            temp = p.generateCode(code, level);
            temp.encloseXMLTags("parameter");
            result.addBlock(temp);
        }

        // The OSF instruction takes the current level's frame size, the difference between the
        // call level and the function symbol's level, and the function's label; a call at level 2
        // to a symbol at level 1 passes 1.
        result.addOSFInst(code.levelSize(level), level - symbol.level, symbol.label);

        result.encloseXMLTags("function_call", id);

        return result;
    }

    @Override
    public String toString(int depth) {
        StringBuilder str = new StringBuilder();
        //indentation
        str.append("\t".repeat(depth));
        str.append("function call: ");
        str.append(id);
        str.append("\n");
        for (Expression p : params) {
            str.append("\t".repeat(depth + 1));
            str.append("parameter: ");
            str.append("\n");
            str.append(p.toString(depth + 2));
            str.append("\n");
        }
        // Removes the final newline, which is the one after the name when there are no parameters.
        if (str.length() >= 1) {
            str.deleteCharAt(str.length() - 1);
        }
        return str.toString();
    }

    @Override
    public FunctionCall clone() {
        return (FunctionCall) super.clone();
    }
}
