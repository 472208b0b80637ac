/*
 * A routine entry with a parameter list and a return type; the two-argument constructor builds a
 * PROCEDURE-typed entry whose return type is UNDEFINED.
 */
package lib.symbolTable;

import java.util.ArrayList;

public class SymbolFunction extends Symbol {
    public ArrayList<SymbolVariable> parList;
    public Type returnType;

    public SymbolFunction(String name, ArrayList<SymbolVariable> parList, Type returnType) {
        super(name, Type.FUNCTION);
        this.parList = parList;
        this.returnType = returnType;
    }

    public SymbolFunction(String name, ArrayList<SymbolVariable> parList) {
        super(name, Type.PROCEDURE);
        this.parList = parList;
        this.returnType = Type.UNDEFINED;
    }

    @Override
    public String toString() {
        // Branches on type rather than returnType, so only FUNCTION entries print a return type.
        if (this.type == Type.FUNCTION)
            return "(" + this.name + "," + this.type + "," + this.parList + "," + this.returnType + "," + this.level + ")";
        else
            return "(" + this.name + "," + this.type + "," + this.parList + "," + this.level + ")";
    }

    @Override
    public SymbolFunction clone() {
        SymbolFunction res = (SymbolFunction) super.clone();
        // The list is copied, so adding or removing parameters on the clone leaves the original
        // untouched; the SymbolVariable elements themselves are shared.
        res.parList = new ArrayList<SymbolVariable>(this.parList);
        return res;
    }
}
