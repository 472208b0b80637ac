package lib.ast.declaration;

import gcl.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import lib.ast.instruction.InstructionBlock;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;

/**
 * A {@link Program} declared in a GCL program.
 */
public class Program extends Declaration implements VariableBlock {

    ArrayList<Variable> vars;
    ArrayList<Function> funcs;
    InstructionBlock instrs;

    /* Constructors */

    /**
     * Empty constructor for a {@link Program}.
     *
     * @param token Token of reference for the {@link Instruction}
     */
    public Program(Token token) {
        // A program has no value type. UNDEFINED is passed as the enclosing type when the main
        // block is validated.
        super(token, Symbol.Type.UNDEFINED);
        this.vars = new ArrayList<>();
        this.funcs = new ArrayList<>();
        this.instrs = new InstructionBlock();
    }

    /**
     * Constructs a {@link Program}.
     *
     * @param token          Token of reference for the {@link Instruction}.
     * @param vars           {@link ArrayList} of {@link Variable} used in the Program.
     * @param funcs          {@link ArrayList} of {@link Function} used in the Program.
     * @param instrs         {@link InstructionBlock} of the Program.
     */
    public Program(Token token,
                   ArrayList<Variable> vars, ArrayList<Function> funcs, InstructionBlock instrs) {
        super(token, Symbol.Type.UNDEFINED);
        this.vars = Objects.requireNonNull(vars);
        this.funcs = Objects.requireNonNull(funcs);
        this.instrs = Objects.requireNonNull(instrs);
    }

    /**
     * Empty constructor for a {@link Program}.
     *
     * @param id Name of the {@link Program}.
     */
    public Program(String id) {
        super(id, Symbol.Type.UNDEFINED);
        this.vars = new ArrayList<>();
        this.funcs = new ArrayList<>();
        this.instrs = new InstructionBlock();
    }

    /**
     * Constructs a {@link Program}.
     *
     * @param id             Name of the {@link Program}.
     * @param vars           {@link ArrayList} of {@link Variable} used in the Program.
     * @param funcs          {@link ArrayList} of {@link Function} used in the Program.
     * @param instrs         {@link InstructionBlock} of the Program.
     */
    public Program(String id, ArrayList<Variable> vars, ArrayList<Function> funcs, InstructionBlock instrs) {
        super(id, Symbol.Type.UNDEFINED);
        this.vars = Objects.requireNonNull(vars);
        this.funcs = Objects.requireNonNull(funcs);
        this.instrs = Objects.requireNonNull(instrs);
    }

    /* Methods */

    public void addFunction(Function func) {
        this.funcs.add(func);
    }

    public void addFunctions(Function... funcs) {
        this.funcs.addAll(Arrays.asList(funcs));
    }

    public void addVariable(Variable var) {
        this.vars.add(var);
    }

    public void addVariables(Variable... vars) {
        this.vars.addAll(Arrays.asList(vars));
    }

    /* Getters */
    public InstructionBlock getInstructionBlock() {
        return this.instrs;
    }

    /* Setters */
    public void setInstructionBlock(InstructionBlock instructionBlock) {
        this.instrs = instructionBlock;
    }

    /**
     * Performs the semantic validation of a {@link Program}.
     */
    @Override
    public boolean semanticValidation(SymbolTable symbolTable, ErrorManager errorManager, boolean verbose) {
        // Success is judged by comparing error counts, so warnings do not fail validation.
        int initialErrors = errorManager.numErrors();

        // Validate the program's variables, keeping track of them to look for unused ones
        ArrayList<SymbolVariable> variables = new ArrayList<>();
        // Globals go into the current scope, and no block is opened, so every function validated
        // afterward can see them.
        for (Variable var : this.vars) {
            var.semanticValidation(symbolTable, errorManager, verbose);
            variables.add(var.getVariable());
        }

        if (verbose) {
            System.out.print(symbolTable);
        }

        // Parse function's blocks
        for(Function func : this.funcs) {
            // Functions are validated after the globals, so they can use them, and before the main
            // block, so it can call them.
            func.semanticValidation(symbolTable, errorManager, verbose);
        }

        // Perform semantic analysis on instructions
        this.instrs.semanticValidation(symbolTable, errorManager, this.type, false);

        // Check for any unused variable
        for (SymbolVariable var : variables) {
            // Runs after the functions and the main block, so a use inside any function keeps a
            // global from being reported as unused.
            if (!var.hasBeenAccessed() && !var.hasBeenAssigned()) {
                errorManager.withContext(this.at())
                            .Warning("Variable '"+var.name+"' no usada.");
            }
        }

        return initialErrors == errorManager.numErrors();
    }

    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        // ENP names L0, the label placed just before the main block after all function code. L0 is
        // written literally, so it must not match a label produced by context.newLabel.
        CodeBlock block = new CodeBlock();

        // Start the program
        block.addInst(PCodeInstruction.OpCode.ENP, "L0");

        // Clear frame
        context.clearLevel(0);

        // Assign directions to variables
        CodeBlock varsBlock = new CodeBlock();
        for (Variable var : vars) {
            // After level 0 is cleared, each global is given its address and then its code, in
            // declaration order.
            var.assignAddresses(context);
            varsBlock.addBlock(var.generateCode(context, level));
        }
        varsBlock.encloseXMLTags("variables_declaration");
        block.addBlock(varsBlock);

        // Functions are generated after globals have addresses, so function code can refer to
        // them.
        for (Function func : this.funcs) {
            block.addBlock(func.generateCode(context, level));
        }

        block.addComment("main_block start");
        block.addLabel("L0");
        
        CodeBlock mainBlock = this.instrs.generateCode(context, level);
        mainBlock.encloseXMLTags("main_block");
        block.addBlock(mainBlock);

        // Finish the program
        block.addInst(PCodeInstruction.OpCode.LVP);

        block.encloseXMLTags("program");

        return block;
    }

    @Override
    public String toString(int blockLevel) {
        StringBuilder builder = new StringBuilder();

        builder.append("\t".repeat(blockLevel));
        builder.append("program: ");
        builder.append(this.id);
        builder.append("\n");

        for (Variable variable : this.vars) {
            // Variables and functions are printed at the program's own indentation, while the main
            // block is indented one level deeper.
            builder.append(variable.toString(blockLevel));
            builder.append("\n");
        }

        for (Function function : this.funcs) {
            builder.append(function.toString(blockLevel));
            builder.append("\n");
        }

        builder.append("main block: ");
        builder.append("\n");
        builder.append(this.instrs.toString(blockLevel + 1));
        builder.append("\n");

        return builder.toString();
    }

    /**
     * Clones the node.
     */
    @Override
    public Program clone() {
        return (Program) super.clone();
    }
}
