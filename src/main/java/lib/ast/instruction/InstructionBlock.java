/*
 * Represents a sequence of instructions that is validated, generated and printed in insertion
 * order. Validation also works out whether the sequence returns, and warns once about the first
 * statement that follows one that always returns.
 */
package lib.ast.instruction;

import java.util.ArrayList;

import lib.ast.Node;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolTable;

public class InstructionBlock extends Node implements Instruction {
    ArrayList<Instruction> instrs = new ArrayList<>();

    public InstructionBlock() {
        super(null);
    }

    public void addInstruction(Instruction inst) {
        instrs.add(inst);
    }

    @Override
    public ReturnsWhen semanticValidation(SymbolTable symbolTable, ErrorManager errorManager, Type type, boolean cycle) {
        // result starts at NEVER, so an empty block never returns.
        ReturnsWhen result = ReturnsWhen.NEVER;
        boolean unReachable = true;
        for (Instruction instr : instrs) {
            // After a statement returning ALWAYS, the next statement gets one warning and
            // unReachable turns false, freezing result at ALWAYS; later statements are still
            // validated but not warned about.
            if (unReachable && result == ReturnsWhen.ALWAYS) {
                errorManager.withContext(instr.at()).Warning("Declaración inalcanzable.");
                unReachable = false;
            }
            ReturnsWhen instrRet = instr.semanticValidation(symbolTable, errorManager, type, cycle);
            if (unReachable) {
                // Only ALWAYS and MAYBE overwrite result, so NEVER after MAYBE keeps MAYBE, and
                // MAYBE then ALWAYS gives ALWAYS.
                if (instrRet == ReturnsWhen.ALWAYS)
                    result = instrRet;
                 else if (instrRet == ReturnsWhen.MAYBE)
                    result = instrRet;
            }
        }
        return result;
    }

    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        CodeBlock cb = new CodeBlock();
        for (Instruction instr : instrs)
            cb.addBlock(instr.generateCode(context, level));
        cb.encloseXMLTags("instruction_block");
        return cb;
    }

    @Override
    public String toString(int ind) {
        StringBuilder sb = new StringBuilder();
        // Each instruction prints at the block's own indent, one per line.
        for (Instruction instr : instrs)
            sb.append(instr.toString(ind)).append("\n");
        //removes last new line
        if (sb.length() >= 1)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public InstructionBlock clone() { return (InstructionBlock) super.clone(); }
}
