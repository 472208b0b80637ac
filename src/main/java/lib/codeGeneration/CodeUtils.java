/*
 * Builds the runtime check emitted before an array access when bounds checks are enabled; when
 * they are off it returns an empty block.
 */
package lib.codeGeneration;

import lib.ast.expression.Constant;
import lib.ast.expression.Expression;
import lib.ast.instruction.Exit;
import lib.ast.instruction.Write;
import lib.codeGeneration.PCodeInstruction.OpCode;
import lib.symbolTable.SymbolArray;

public class CodeUtils
{
    public static CodeBlock checkBounds(CGContext context, int level, SymbolArray vector)
    {
        CodeBlock block = new CodeBlock();
        if(context.boundsChecks() == false)
            return block;

        String errorLabel = context.newLabel();
        String continuation = context.newLabel();
        // The index sits on top of the stack; DUP keeps a copy under each comparison so the index
        // is still there for the access after the continuation label.
        block.addInst(OpCode.DUP);
        block.addInst(OpCode.STC, vector.minInd);
        block.addInst(OpCode.LT);
        block.addInst(OpCode.JMT, errorLabel);
        block.addInst(OpCode.DUP);
        block.addInst(OpCode.STC, vector.maxInd);
        block.addInst(OpCode.GT);
        block.addInst(OpCode.JMT, errorLabel);
        // An index within both bounds skips the error path.
        block.addInst(OpCode.JMP, continuation);
        block.addLabel(errorLabel);

        // The error path prints the offending index and the range, e.g. index 11 for bounds 1 and
        // 10 prints 11 and [1:10], then ends the program.
        block.addBlock(new Write(false, new Expression[]{new Constant("ERROR: \u00edndice ")}).generateCode(context, level));
        block.addInst(OpCode.DUP);
        block.addInst(OpCode.WRT, 1);
        block.addBlock(new Write(false, new Expression[]{new Constant(" en vector " + vector.name + " fuera de rango [")}).generateCode(context, level));
        block.addInst(OpCode.STC, vector.minInd);
        block.addInst(OpCode.WRT, 1);
        block.addBlock(new Write(false, new Expression[]{new Constant(":")}).generateCode(context, level));
        block.addInst(OpCode.STC, vector.maxInd);
        block.addInst(OpCode.WRT, 1);
        block.addBlock(new Write(true, new Expression[]{new Constant("].")}).generateCode(context, level));
        block.addBlock(new Exit().generateCode(context, level));

        block.addLabel(continuation);

        return block;
    }
}
