/*
 * Keeps a stack of scopes, each mapping names to symbols in insertion order, with the last scope
 * being the current level. The constructor opens level 0, and insertBlock and removeBlock must be
 * called in pairs around each nested scope. Insertions go to the current scope, while lookups
 * search from there outward.
 */
package lib.symbolTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import lib.symbolTable.exceptions.AlreadyDefinedSymbolException;
import lib.symbolTable.exceptions.SymbolNotFoundException;

/**
 * Nested blocks of symbols: block 0 is the program's, each function opens the next level.
 */
public class SymbolTable {
    private ArrayList<LinkedHashMap<String, Symbol>> blocks = new ArrayList<>();

    public SymbolTable() {
        insertBlock();
    }

    public void insertBlock() {
        blocks.add(new LinkedHashMap<>());
    }

    public void removeBlock() {
        // Discards the innermost scope together with all of its symbols.
        blocks.remove(getLevel());
    }

    public int getLevel() {
        return blocks.size() - 1;
    }

    public void insertSymbol(Symbol symbol) throws AlreadyDefinedSymbolException {
        LinkedHashMap<String, Symbol> block = blocks.get(getLevel());
        // Duplicates are only checked within the current scope, so an inner name may shadow an
        // outer one.
        if (block.containsKey(symbol.name)) {
            throw new AlreadyDefinedSymbolException(symbol.name);
        }
        // Any level already set on the symbol is overwritten with the current one.
        symbol.level = getLevel();
        block.put(symbol.name, symbol);
    }

    public Symbol getSymbol(String name) throws SymbolNotFoundException {
        // For example, with x defined at levels 0 and 2 and the current level at 2, the level-2
        // symbol is returned.
        for (int level = getLevel(); level >= 0; level--) {
            Symbol symbol = blocks.get(level).get(name);
            if (symbol != null) {
                return symbol;
            }
        }
        throw new SymbolNotFoundException(name);
    }

    /**
     * Like {@link #getSymbol(String)}, but skips what is not a function: inside function f,
     * the variable f that holds its result hides the function itself.
     */
    public SymbolFunction getFunction(String name) throws SymbolNotFoundException {
        for (int level = getLevel(); level >= 0; level--) {
            if (blocks.get(level).get(name) instanceof SymbolFunction function) {
                return function;
            }
        }
        throw new SymbolNotFoundException(name);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Scopes print from level 0 upward, and symbols print in insertion order.
        for (int level = 0; level < blocks.size(); level++) {
            builder.append("Bloque ").append(level).append(":\n");
            for (Symbol symbol : blocks.get(level).values()) {
                builder.append("\t").append(symbol).append("\n");
            }
        }
        return builder.toString();
    }
}
