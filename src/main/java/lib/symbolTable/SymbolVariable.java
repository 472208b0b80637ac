/*
 * Base for variable entries, adding an access mode, a constant flag and a state set that records
 * declaration, initialization, assignment and reads. initializedValue, assignValue and accessValue
 * update the set and the query methods read it, so the order of those calls decides the answers.
 */
package lib.symbolTable;

import java.util.EnumSet;

public abstract class SymbolVariable extends Symbol {
    public Access accessClass;
    public boolean constant;
    EnumSet<State> state;

    public SymbolVariable(String name, Type type) {
        this(name, type, Access.VALUE, false);
    }

    public SymbolVariable(String name, Type type, Access access) {
        this(name, type, access, false);
    }

    public SymbolVariable(String name, Type type, Access accessClass, boolean constant) {
        super(name, -1, null, type);
        this.accessClass = accessClass;
        this.constant = constant;
        this.state = EnumSet.of(State.DECLARED);
    }

    public abstract Type getType();

    public abstract Access getAccessClass();

    public abstract int getSize();

    public void initializedValue() {
        // DECLARED is removed here and nowhere else.
        this.state.remove(State.DECLARED);
        this.state.add(State.INITIALIZED);
    }

    public boolean needsInitialValue() {
        // Becomes true with initializedValue and turns false only if the first assignment comes
        // before any read.
        return this.state.contains(State.INITIALIZED);
    }

    public boolean hasBeenInitialized() {
        return this.state.contains(State.ASSIGNED) || this.state.contains(State.INITIALIZED);
    }

    public void accessValue() {
        this.state.add(State.ACCESSED);
    }

    public boolean hasBeenAccessed() {
        return this.state.contains(State.ACCESSED);
    }

    public void assignValue() {
        // An initial value that was never read before the first assignment is dropped:
        // {INITIALIZED} becomes {ASSIGNED}, but {INITIALIZED, ACCESSED} becomes {INITIALIZED,
        // ASSIGNED}.
        if (!this.state.contains(State.ASSIGNED) && this.state.contains(State.INITIALIZED) && !this.state.contains(State.ACCESSED))
            this.state.remove(State.INITIALIZED);
        this.state.add(State.ASSIGNED);
        // Reads are tracked afresh after each assignment, so hasBeenAccessed reports only reads of
        // the latest value.
        this.state.remove(State.ACCESSED);
    }

    public boolean hasBeenAssigned() {
        return this.state.contains(State.ASSIGNED);
    }

    @Override
    public SymbolVariable clone() {
        SymbolVariable res = (SymbolVariable) super.clone();
        // The copy gets its own EnumSet, so later state changes on either object stay separate.
        res.state = EnumSet.copyOf(this.state);
        return res;
    }

    public static enum State {
        DECLARED,
        INITIALIZED,
        ASSIGNED,
        ACCESSED
    }

    public static enum Access {
        VALUE,
        REFERENCE
    }
}
