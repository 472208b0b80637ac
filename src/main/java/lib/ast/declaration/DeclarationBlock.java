/*
 * Lets a declaration block accept variables by passing addVariable and addVariables on to the
 * declaration adders, since Variable is a Declaration subtype.
 */
package lib.ast.declaration;

public interface DeclarationBlock extends VariableBlock {
    void addDeclaration(Declaration variable);
    void addDeclarations(Declaration... variables);

    @Override
    default void addVariable(Variable variable) {
        addDeclaration(variable);
    }

    @Override
    default void addVariables(Variable... variables) {
        addDeclarations(variables);
    }
}
