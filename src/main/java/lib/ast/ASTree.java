/*
 * Holds a program's top-level declarations in the order they were added, and drives two passes
 * over them: semantic validation, then code generation. The validated flag links the two passes,
 * so generateCode returns null unless the last semanticValidation call found every declaration
 * valid. toString renders each declaration at block level zero, one per line.
 */
package lib.ast;

import java.util.ArrayList;
import java.util.Arrays;

import lib.ast.declaration.Declaration;
import lib.ast.declaration.DeclarationBlock;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.SymbolTable;

/**
 * The class that represents the parsed AST of a GCL program.
 */
public class ASTree implements DeclarationBlock {
    ArrayList<Declaration> decls;
    boolean validated;

    /* Constructors */

    public ASTree() {
        decls = new ArrayList<>();
        validated = false;
    }

    /* Methods */

    @Override
    public void addDeclaration(Declaration declaration) {
        this.decls.add(declaration);
    }

    @Override
    public void addDeclarations(Declaration... declarations) {
        this.decls.addAll(Arrays.asList(declarations));
    }

    public boolean semanticValidation(SymbolTable symbolTable, ErrorManager errorManager, boolean verbose) {
        this.validated = true;
        for (Declaration decl : decls) {
            // The non-short-circuit &= makes every declaration validate and report its own errors
            // even after one fails; results true, false, true give false.
            validated &= decl.semanticValidation(symbolTable, errorManager, verbose);
        }

        return validated;
    }

    public CodeBlock generateCode(CGContext context) {
        if (validated) {
            CodeBlock block = new CodeBlock();

            for (Declaration decl : decls) {
                block.addBlock(decl.generateCode(context, 0));
            }

            return block;
        } else {
            // Reached before any validation or after a failed one.
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (Declaration decl : decls) {
            builder.append(decl.toString(0));
            builder.append("\n");
        }
        
        // Removes the trailing newline, and the guard keeps an empty declaration list from
        // throwing.
        if (builder.length() >= 1) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }
}
