package lib.ast.declaration;

import gcl.Token;

import java.util.Objects;

import lib.ast.Node;
import lib.ast.Statement;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;

/**
 * Abstract Declaration class. Indicates that it's a {@link Statement}
 * that contains an id and a type
 */
public abstract class Declaration extends Node implements Statement {

    protected Symbol.Type type;
    protected String id;

    /* Constructors */

    /**
     * Constructs a {@link Declaration}.
     *
     * @param token Token of reference for the declaration
     * @param type Type of the declaration
     */
    public Declaration(Token token, Symbol.Type type) {
        super(token);
        this.type = Objects.requireNonNull(type);
        // Identifiers are lowercased, so names that differ only in case refer to the same symbol.
        // A null token image fails here with the given message.
        this.id = Objects.requireNonNull(token.image, "Null string in identifier.").toLowerCase();
    }

    /**
     * Constructs a {@link Declaration}.
     *
     * @param id ID of the declaration
     * @param type Type of the declaration
     */
    public Declaration(String id, Symbol.Type type) {
        // This constructor uses a freshly built Token that was not read from input, so at() for
        // these nodes refers to no source token.
        super(new Token());
        this.type = Objects.requireNonNull(type);
        this.id = Objects.requireNonNull(id, "Null string in identifier.").toLowerCase();
    }

    /* Getters */

    /**
     * Gets the Type of the {@link Declaration}.
     *
     * @return  Type of the {@link Declaration}.
     */
    public Symbol.Type getType() {
        return this.type;
    }

    /* Methods */

    /**
     * Semantic validation for the corresponding {@link Declaration} class.
     *
     * @param symbolTable   The {@link SymbolTable} where the declared variables will be stored.
     * @param errorManager  The {@link ErrorManager} for safely handling errors and warnings.
     * @param verbose       Indicates if the compilation is set to verbose.
     * @return              Returns {@code true} if the semantic validation was successful.
     */
    public abstract boolean semanticValidation(SymbolTable symbolTable, ErrorManager errorManager, boolean verbose);

    /**
     * Clones the Declaration.
     *
     * @return Clones the Declaration.
     */
    @Override
    public Declaration clone() {
        // Covariant override so subclasses can return their own type from clone without a cast at
        // the call site.
        return (Declaration) super.clone();
    }
}
