/*
 * An integer variable entry with a value defaulting to 0 and a size of one unit.
 */
package lib.symbolTable;

public class SymbolInt extends SymbolVariable {
    public int value;

    public SymbolInt(String name) {
        super(name, Type.INT, Access.VALUE);
        this.value = 0;
    }

    public SymbolInt(String name, Access access) {
        super(name, Type.INT, access);
        this.value = 0;
    }

    public SymbolInt(String name, int value, Access access) {
        super(name, Type.INT, access);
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
        return 1;
    }

    @Override
    public String toString() {
        // Prints as (name,type,value,access,level), e.g. (x,INT,0,VALUE,0) for a fresh
        // SymbolInt("x") whose level was never set.
        return "(" + this.name + "," + this.type + "," + this.value + "," + this.accessClass + "," + this.level + ")";
    }

    @Override
    public SymbolInt clone() {
        // The state set is copied by SymbolVariable.clone.
        return (SymbolInt) super.clone();
    }
}
