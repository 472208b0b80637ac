/*
 * Represents a literal of type int, bool, char or string. Each constructor sets the type and the
 * one value field that matches it; the other fields keep their defaults. Code generation pushes
 * the value with STC instructions, one per byte for strings. size reports how many cells the
 * pushed value takes.
 */
package lib.ast.expression;

import gcl.Token;

import lib.ast.Node;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;

public class Constant extends Node implements Expression {
    Symbol.Type type;
    /**
     * Only the field that matches type is meaningful; the others stay at these defaults.
     */
    int int_value = 0;
    char char_value = '\0';
    boolean bool_value = false;
    String str_value = "";

    public Constant(Token at, int value) {
        super(at);
        type = Symbol.Type.INT;
        int_value = value;
    }

    public Constant(int value) {
        // Constructors without a token leave at null, so toString prints the formatted value
        // instead of the source image.
        this(null, value);
    }

    public Constant(Token at, boolean value) {
        super(at);
        type = Symbol.Type.BOOL;
        bool_value = value;
    }

    public Constant(boolean value) {
        this(null, value);
    }

    public Constant(Token at, char value) {
        super(at);
        type = Symbol.Type.CHAR;
        char_value = value;
    }

    public Constant(char value) {
        this(null, value);
    }

    public Constant(Token at, String value) {
        super(at);
        type = Symbol.Type.STRING;
        str_value = value;
    }

    public Constant(String value) {
        this(null, value);
    }

    public int size() {
        return switch (type) {
            case INT -> 1;
            case BOOL -> 1;
            case CHAR -> 1;
            // Counts bytes in the platform's default charset, which equals the number of STC
            // pushes made in generateCode.
            case STRING -> str_value.getBytes().length;
            // Any other type reports size 0 and generates no code.
            default -> 0; //error
        };

    }

    @Override
    public Symbol.Type getType() {
        return type;
    }

    @Override
    public Token start() {
        return at();
    }

    @Override
    public Token end() {
        return at();
    }

    @Override
    public Symbol.Type semanticValidation(SymbolTable currentBlock, ErrorManager em) {
        return type; //no risk here
    }

    @Override
    public CodeBlock generateCode(CGContext code, int level) {
        CodeBlock res = new CodeBlock();
        switch (type) {
            case INT:
                res.addInst(PCodeInstruction.OpCode.STC, int_value);
                break;
            case BOOL:
                // A boolean is pushed as 1 for true and 0 for false.
                res.addInst(PCodeInstruction.OpCode.STC, bool_value ? 1 : 0);
                break;
            case CHAR:
                res.addInst(PCodeInstruction.OpCode.STC, char_value);
                break;
            case STRING:
                byte[] charArray = str_value.getBytes();
                // Bytes are pushed from last to first, so the first character ends on top; for
                // "ab", b is pushed and then a.
                for (int i = charArray.length - 1; i >= 0; i--) {
                    res.addInst(PCodeInstruction.OpCode.STC, charArray[i]);
                }
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    public String toString(int depth) {
        StringBuilder str = new StringBuilder();
        //indentation
        str.append("\t".repeat(depth));
        str.append("constant: ");
        // A parsed literal prints its token text; a synthesized one prints its value, with quotes
        // for char and string.
        str.append(at != null ? at.image : switch (type) {
            case INT -> String.valueOf(int_value);
            case BOOL -> String.valueOf(bool_value);
            case CHAR -> "'" + char_value + "'";
            default -> "\"" + str_value + "\"";
        });
        str.append(" ");
        str.append(type);
        return str.toString();
    }

    @Override
    public Constant clone() {
        return (Constant) super.clone();
    }
}
