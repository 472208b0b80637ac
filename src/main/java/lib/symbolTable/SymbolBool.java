/*
 * A boolean variable entry whose value defaults to false and whose size is always one.
 */
package lib.symbolTable;

public class SymbolBool extends SymbolVariable {
    public boolean value;

    public SymbolBool(String name) {
        super(name, Type.BOOL, Access.VALUE);
        this.value = false;
    }

    public SymbolBool(String name, Access access) {
        super(name, Type.BOOL, access);
        this.value = false;
    }

    public SymbolBool(String name, boolean value, Access access) {
        super(name, Type.BOOL, access);
        this.value = value;
    }

    @Override
    public Type getType() {
        return this.type;
    }

    @Override
    public Access getAccessClass() {
        return this.accessClass;
    }

    @Override
    public int getSize() {
        // Every boolean takes one unit in getSize, the same as the int and char entries.
        return 1;
    }

    @Override
    public String toString() {
        return "(" + this.name + "," + this.type + "," + this.value + "," + this.accessClass + "," + this.level + ")";
    }

    @Override
    public SymbolBool clone() {
        // Delegates to SymbolVariable.clone, so the copy's state set is independent of this one.
        return (SymbolBool) super.clone();
    }
}
