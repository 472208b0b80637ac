package lib.ast.declaration;

/**
 * Contract for nodes that collect variable declarations, added one at a time or several at once.
 */
public interface VariableBlock {
    void addVariable(Variable var);

    void addVariables(Variable... vars);
}
