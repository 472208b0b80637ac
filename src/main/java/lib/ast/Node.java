package lib.ast;

import gcl.Token;

import lib.codeGeneration.CGContext;

/**
 * Base class of the nodes of the AST: the {@link Token} they start at.
 */
public abstract class Node implements Cloneable {
    protected Token at;

    public Node(Token at) {
        this.at = at;
    }

    public Token at() {
        return at;
    }

    /**
     * Assigns frame addresses to the symbols the node declares; most nodes declare none.
     *
     * @param context The {@link CGContext} that keeps the frames.
     */
    public void assignAddresses(CGContext context) {
    }

    /**
     * super.clone copies fields shallowly, so the copy shares its Token with the original;
     * subclasses that change children in place must copy them themselves.
     */
    @Override
    public Node clone() {
        try {
            return (Node) super.clone();
        } catch (CloneNotSupportedException e) {
            // not reached: Node implements Cloneable
        }

        // Only reached if the catch runs, which Cloneable rules out; callers may take the result
        // as non-null.
        return null;
    }
}
