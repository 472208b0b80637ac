/*
 * Describes an array variable by inclusive index bounds and element type; the size-based
 * constructors turn a length into the bounds 0 to size-1, and getSize converts bounds back into a
 * length.
 */
package lib.symbolTable;

public class SymbolArray extends SymbolVariable {
    public int minInd;
    public int maxInd;
    public Type baseType;

    public SymbolArray(String name) {
        super(name, Type.ARRAY, Access.VALUE);
        // With both bounds at -1, getSize computes -1 - (-1) + 1 = 1.
        this.minInd = -1;
        this.maxInd = -1;
        this.baseType = Type.UNDEFINED;
    }

    public SymbolArray(String name, int minInd, int maxInd, Type baseType) {
        super(name, Type.ARRAY, Access.VALUE);
        this.minInd = minInd;
        this.maxInd = maxInd;
        this.baseType = baseType;
    }

    public SymbolArray(String name, int minInd, int maxInd, Type baseType, Access access) {
        super(name, Type.ARRAY, access);
        this.minInd = minInd;
        this.maxInd = maxInd;
        this.baseType = baseType;
    }

    public SymbolArray(String name, int size, Type baseType) {
        super(name, Type.ARRAY, Access.VALUE);
        this.minInd = 0;
        // Example: size 10 gives minInd 0 and maxInd 9.
        this.maxInd = size - 1;
        this.baseType = baseType;
    }

    public SymbolArray(String name, int size, Type baseType, Access access) {
        super(name, Type.ARRAY, access);
        this.minInd = 0;
        this.maxInd = size - 1;
        this.baseType = baseType;
    }

    @Override
    public Type getType() {
        return this.type;
    }

    public Type getBaseType() {
        return this.baseType;
    }

    @Override
    public Access getAccessClass() {
        return this.accessClass;
    }

    @Override
    public int getSize() {
        // Bounds are inclusive, so minInd 1 and maxInd 5 give 5 elements.
        return this.maxInd - this.minInd + 1;
    }

    public int getStart() {
        return this.minInd;
    }

    public int getEnd() {
        return this.maxInd;
    }

    @Override
    public String toString() {
        return "(" + this.name + "," + this.type + "," + this.minInd + "," + this.maxInd + "," + this.baseType + "," + this.accessClass + "," + this.level + ")";
    }

    @Override
    public SymbolArray clone() {
        // Goes through SymbolVariable.clone, so the copy gets its own state set while the scalar
        // fields are copied by value.
        return (SymbolArray) super.clone();
    }
}
