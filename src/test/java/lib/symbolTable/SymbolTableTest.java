/*
 * Exercises SymbolTable's block scoping. insertBlock opens a nested level, insertSymbol records
 * the current level in the symbol and refuses a name already in the current block, getSymbol
 * searches from the innermost block outwards, and removeBlock drops the innermost block.
 * getFunction looks past a variable with the same name to find the function, and a cloned variable
 * keeps its own access flag.
 */
package lib.symbolTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import lib.symbolTable.exceptions.AlreadyDefinedSymbolException;
import lib.symbolTable.exceptions.SymbolNotFoundException;

class SymbolTableTest {

    @Test
    void nameTwiceInABlockIsRefusedButMayBeDeclaredInAnInnerOne() throws Exception {
        SymbolTable table = new SymbolTable();
        SymbolInt outer = new SymbolInt("x");
        table.insertSymbol(outer);
        // The name clashes even though the second symbol has a different type.
        AlreadyDefinedSymbolException e = assertThrows(AlreadyDefinedSymbolException.class,
                () -> table.insertSymbol(new SymbolChar("x")));
        assertEquals("Símbolo 'x' ya definido.", e.getMessage());

        table.insertBlock();
        SymbolChar inner = new SymbolChar("x");
        table.insertSymbol(inner);
        // Insertion sets level: 0 before any block is opened, 1 after one insertBlock.
        assertEquals(0, outer.level);
        assertEquals(1, inner.level);
        assertSame(inner, table.getSymbol("x"));
        table.removeBlock();
        // Once the inner block is removed, the outer x is visible again.
        assertSame(outer, table.getSymbol("x"));
        assertEquals(0, table.getLevel());
    }

    @Test
    void lookupGoesOutwardsAndFailsWithAMessage() throws Exception {
        SymbolTable table = new SymbolTable();
        SymbolBool global = new SymbolBool("b");
        table.insertSymbol(global);
        table.insertBlock();
        table.insertBlock();
        // Two blocks in, b is still found at level 0.
        assertSame(global, table.getSymbol("b"));
        assertEquals("Símbolo 'y' no definido.",
                assertThrows(SymbolNotFoundException.class, () -> table.getSymbol("y")).getMessage());
        // getFunction fails for a name that exists only as a variable.
        assertThrows(SymbolNotFoundException.class, () -> table.getFunction("b"));
    }

    @Test
    void functionIsFoundBehindTheVariableThatHoldsItsResult() throws Exception {
        SymbolTable table = new SymbolTable();
        SymbolFunction function = new SymbolFunction("f", new ArrayList<>(), Symbol.Type.INT);
        table.insertSymbol(function);
        table.insertBlock();
        // The function's result variable has the function's name in the inner block, so getSymbol
        // finds the variable while getFunction finds the function.
        SymbolInt result = new SymbolInt("f");
        table.insertSymbol(result);
        assertSame(result, table.getSymbol("f"));
        assertSame(function, table.getFunction("f"));
    }

    @Test
    void aClonedVariableKeepsItsOwnState() {
        SymbolInt original = new SymbolInt("x");
        SymbolVariable copy = original.clone();
        // Marking the copy as accessed leaves the original unmarked, so the clone does not share
        // that flag.
        copy.accessValue();
        assertTrue(copy.hasBeenAccessed());
        assertFalse(original.hasBeenAccessed());
    }
}
