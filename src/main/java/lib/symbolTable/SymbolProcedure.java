/*
 * A procedure entry holding only a parameter list, typed PROCEDURE and without a return type.
 */
package lib.symbolTable;

import java.util.ArrayList;

public class SymbolProcedure extends Symbol {
    public ArrayList<SymbolVariable> parList;

    public SymbolProcedure(String name, ArrayList<SymbolVariable> parList) {
        super(name, Type.PROCEDURE);
        this.parList = parList;
    }

    @Override
    public String toString() {
        return "(" + this.name + "," + this.type + "," + this.parList + "," + this.level + ")";
    }

    @Override
    public SymbolProcedure clone() {
        SymbolProcedure res = (SymbolProcedure) super.clone();
        // New list with shared parameter objects, so changing the clone's list does not touch the
        // original.
        res.parList = new ArrayList<SymbolVariable>(this.parList);
        return res;
    }
}
