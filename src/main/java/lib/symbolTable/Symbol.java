/*
 * Base for every symbol-table entry, holding the shared name, dir, label, type and level fields,
 * with subclasses supplying toString and typed clone overrides.
 */
package lib.symbolTable;

/**
 *
 * Defines a superclass for all possible symbols, from variables to constants,
 * functions and procedures.
 */
public abstract class Symbol implements Cloneable {
    public String name;
    public long dir;
    public String label;
    public Type type;
    public int level;

    public Symbol(String name, Type type) {
        // The short form sets dir to -1 and label to null; neither constructor sets level, so it
        // stays 0 until assigned.
        this(name, -1, null, type);
    }

    public Symbol(String name, long dir, String label, Type type) {
        this.name = name;
        this.dir = dir;
        this.label = label;
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public Symbol clone() {
        try {
            return (Symbol) super.clone();
        } catch (CloneNotSupportedException e) {
            // not reached: Symbol implements Cloneable
        }

        return null;
    }

    @Override
    public abstract String toString();

    public static enum Type {
        INT,
        BOOL,
        CHAR,
        ARRAY,
        STRING,
        FUNCTION,
        PROCEDURE,
        UNDEFINED
    }
}
