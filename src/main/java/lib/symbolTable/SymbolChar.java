/*
 * A char variable entry whose value defaults to the NUL character and whose size is always one.
 */
package lib.symbolTable;

public class SymbolChar extends SymbolVariable {
    public char value;

    public SymbolChar(String name) {
        super(name, Type.CHAR, Access.VALUE);
        this.value = '\0';
    }

    public SymbolChar(String name, Access access) {
        super(name, Type.CHAR, access);
        this.value = '\0';
    }

    public SymbolChar(String name, char value, Access access) {
        super(name, Type.CHAR, access);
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
        // The value is concatenated as a raw character, so NUL or a comma appears directly inside
        // the parenthesised list.
        return "(" + this.name + "," + this.type + "," + this.value + "," + this.accessClass + "," + this.level + ")";
    }

    @Override
    public SymbolChar clone() {
        // The copy carries its own state set via SymbolVariable.clone.
        return (SymbolChar) super.clone();
    }
}
