package lib.ast.declaration;

import gcl.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import lib.ast.instruction.Instruction;
import lib.ast.instruction.InstructionBlock;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolFunction;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;
import lib.symbolTable.exceptions.AlreadyDefinedSymbolException;
import lib.symbolTable.exceptions.TypeMissMatchException;

/**
 * A {@link Function} declared in a GCL program.
 */
public class Function extends Declaration implements VariableBlock {

    ArrayList<Parameter> params;
    ArrayList<Variable> vars;
    ArrayList<Function> funcs;
    InstructionBlock instrs;

    /**
     * Null until semanticValidation runs. generateCode dereferences it, so code generation must
     * follow validation.
     */
    SymbolFunction symbol;
    /**
     * Set only when validation proves the body returns on every path. generateCode uses it to
     * decide whether to append a trailing CSF.
     */
    boolean returns;

    /* Constructors */

    /**
     * Empty constructor for a {@link Function}.
     *
     * @param token Token of reference for the {@link Instruction}
     * @param type  Return Type of the Function
     */
    public Function(Token token, Symbol.Type type) {
        super(token, type);
        this.params = new ArrayList<>();
        this.vars = new ArrayList<>();
        this.funcs = new ArrayList<>();
        this.instrs = new InstructionBlock();
        this.symbol = null;
        this.returns = false;
    }

    /**
     * Constructs a {@link Function}.
     *
     * @param token         Token of reference for the {@link Instruction}.
     * @param type          Return Type of the Function.
     * @param params        {@link ArrayList} of {@link Parameter} of the Function.
     * @param vars          {@link ArrayList} of {@link Variable} used in the Function.
     * @param funcs         {@link ArrayList} of {@link Function} used in the Function.
     * @param instrs        {@link InstructionBlock} of the Function.
     */
    public Function(Token token, Symbol.Type type,
                    ArrayList<Parameter> params, ArrayList<Variable> vars,
                    ArrayList<Function> funcs, InstructionBlock instrs) {
        super(token, type);
        this.params = Objects.requireNonNull(params);
        this.vars = Objects.requireNonNull(vars);
        this.funcs = Objects.requireNonNull(funcs);
        this.instrs = Objects.requireNonNull(instrs);
        this.symbol = null;
        this.returns = false;
    }

    /* Methods */
    public void addParameter(Parameter var) {
        this.params.add(var);
    }

    public void addParameters(Parameter... vars) {
        this.params.addAll(Arrays.asList(vars));
    }

    public void addVariable(Variable var) {
        this.vars.add(var);
    }

    public void addVariables(Variable... vars) {
        this.vars.addAll(Arrays.asList(vars));
    }

    public void addFunction(Function func) {
        this.funcs.add(func);
    }

    public void addFunctions(Function... funcs) {
        this.funcs.addAll(Arrays.asList(funcs));
    }

    /* Setters */

    public void setType(Symbol.Type type) {
        this.type = type;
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
     * Performs the semantic validation of a {@link Function}.
     */
    @Override
    public boolean semanticValidation(SymbolTable symbolTable, ErrorManager errorManager, boolean verbose) {
        // Success is judged by comparing error counts, so warnings do not fail validation. Errors
        // from parameters and nested functions still count.
        int initErrors = errorManager.numErrors();

        if (verbose) {
            System.out.print(functionHeader());
        }

        // Create its own definition and insert it in the table
        ArrayList<SymbolVariable> params = this.getParameters();
        // createFunction throws TypeMissMatchException for any type other than INT, CHAR, BOOL or
        // PROCEDURE, and that exception is not caught here.
        this.symbol = createFunction(params);

        try {
            // A duplicate name is reported, but validation continues so errors in the body still
            // surface.
            symbolTable.insertSymbol(this.symbol);
        } catch(AlreadyDefinedSymbolException ex) {
            errorManager.withContext(this.at())
                        .Error(ex.getMessage());
        }

        // Add new scope and parse the parameters and variables
        symbolTable.insertBlock();

        // The function's own symbol went into the enclosing scope before insertBlock. Parameters
        // and locals go into the new inner scope.
        for (Parameter param : this.params) {
            param.semanticValidation(symbolTable, errorManager, verbose);
        }

        // Keep track of function's variables to look for unused ones
        ArrayList<SymbolVariable> vars = new ArrayList<>();
        // getVariable returns the same cached symbol that was inserted, so use recorded while
        // checking instructions shows up in the unused check below.
        for (Variable var : this.vars) {
            var.semanticValidation(symbolTable, errorManager, verbose);
            vars.add(var.getVariable());
        }

        // Parse the function's blocks
        for (Function func : this.funcs) {
            // Nested functions are validated before the body, so calls to them from the body
            // resolve. Each nested function opens its own scope inside this one.
            func.semanticValidation(symbolTable, errorManager, verbose);
        }

        // Perform semantic analysis on instructions
        Instruction.ReturnsWhen returnsWhen = this.instrs.semanticValidation(
            symbolTable, errorManager, this.type, false);

        // Only value-returning types are checked; procedures and UNDEFINED need no return.
        if (this.type != Symbol.Type.PROCEDURE && this.type != Symbol.Type.UNDEFINED) {
            // Check that function returns value
            if (returnsWhen == Instruction.ReturnsWhen.MAYBE) {
                errorManager.withContext(this.at())
                            .Warning("Función '"+this.id+"' definida como "
                                     +this.type+" puede no devolver valor.");
            } else if (returnsWhen == Instruction.ReturnsWhen.NEVER) {
                errorManager.withContext(this.at())
                            .Error("Función '"+this.id+"' definida como "
                                   +this.type+" no devuelve valor.");
            } else {
                this.returns = true;
            }
        }

        if (verbose) {
            System.out.print(symbolTable);
        }

        // Check for any unused parameter
        for (SymbolVariable param : params) {
            // A parameter counts as used if it was either read or assigned.
            if (!param.hasBeenAccessed() && !param.hasBeenAssigned()) {
                errorManager.withContext(this.at())
                            .Warning("Parámetro '"+param.name+"' no usado.");
            }
        }

        // Check for any unused variable
        for (SymbolVariable var : vars) {
            if (!var.hasBeenAccessed() && !var.hasBeenAssigned()) {
                errorManager.withContext(this.at())
                            .Warning("Variable '"+var.name+"' no usada.");
            }
        }

        // Must pair with the insertBlock above. It runs after the unused checks, which read
        // symbols from this scope.
        symbolTable.removeBlock();
        return initErrors == errorManager.numErrors();
    }

    /**
     * Banner printed only in verbose mode to separate each function's symbol-table dump.
     */
    private String functionHeader() {
        StringBuilder builder = new StringBuilder();
        builder.append("************************************************\n");
        builder.append(this.id);
        builder.append("\n");
        builder.append("************************************************\n");

        return builder.toString();
    }

    /**
     * Creates the {@link SymbolFunction} of this {@link Function}.
     *
     * @param params           Symbols of the parameters of the {@link Function}.
     * @return                 Returns the corresponding Symbol for the {@link Function}.
     *
     * @throws TypeMissMatchException Throws an exception when the type of the function is incorrect.
     */
    private SymbolFunction createFunction(ArrayList<SymbolVariable> params) throws TypeMissMatchException {
        // There is no default case: UNDEFINED and any other type fall through to the throw below.
        switch(this.type) {
            case INT:
            case CHAR:
            case BOOL:
                return new SymbolFunction(this.id, params, this.type);
            case PROCEDURE:
                return new SymbolFunction(this.id, params);
        }

        throw new TypeMissMatchException(this.type);
    }

    /**
     * Keeps declaration order, which becomes the parameter order of the SymbolFunction.
     */
    private ArrayList<SymbolVariable> getParameters()
        throws TypeMissMatchException {

        ArrayList<SymbolVariable> vars = new ArrayList<>();

        for (Parameter param : this.params) {
            vars.add(param.getVariable());
        }

        return vars;
    }

    /**
     * Requires a prior successful semanticValidation, since symbol is dereferenced. The frame for
     * symbol.level + 1 is cleared before any addresses are assigned.
     */
    @Override
    public CodeBlock generateCode(CGContext context, int level) {
        CodeBlock block = new CodeBlock();

        // The body's code is generated one level deeper than the caller's.
        level++;
        // Clear local frame
        context.clearLevel(symbol.level + 1);

        // Set label
        symbol.label = context.newLabel();

        // Assign directions to parameters and variables
        for (Parameter param : params) {
            // Parameters get frame addresses first, then locals, each in declaration order.
            param.assignAddresses(context);
        }
        for (Variable var : vars) {
            var.assignAddresses(context);
        }

        // Nested functions are generated after this frame's addresses and label exist, so they can
        // refer to both. Their code is placed before this function's header.
        for (Function func : this.funcs) {
            block.addBlock(func.generateCode(context, level));
        }

        // Function header
        block.addComment("function " + this.id);
        block.addLabel(symbol.label);
        // Declaration of parameters
        CodeBlock paramsBlock = new CodeBlock();
        for (Parameter param : params) {
            // Each parameter block is inserted at position 0, so the stores come out in reverse
            // declaration order. For parameters a, b this stores b first, then a, popping
            // arguments from the top of the stack.
            paramsBlock.addBlock(0, param.generateCode(context, level));
        }
        paramsBlock.encloseXMLTags("parameters_declaration");
        block.addBlock(paramsBlock);
        // Start guard
        String label = context.newLabel();
        block.addComment("function " + this.id + " start");
        block.addLabel(label);
        // Declaration of variables
        CodeBlock varsBlock = new CodeBlock();
        for (Variable var : vars) {
            varsBlock.addBlock(var.generateCode(context, level));
        }
        varsBlock.encloseXMLTags("variables_declaration");
        block.addBlock(varsBlock);
        // Instruction block
        block.addBlock(this.instrs.generateCode(context, level));
        // Return instruction
        if (this.type == Symbol.Type.PROCEDURE || !this.returns) {
            // Procedures, and functions not proven to return on every path, get a trailing CSF so
            // control never runs past the end of the body.
            block.addInst(PCodeInstruction.OpCode.CSF);
        }
        block.encloseXMLTags("function", this.id);

        return block;
    }

    @Override
    public String toString(int blockLevel) {
        StringBuilder builder = new StringBuilder();

        builder.append("\t".repeat(blockLevel));
        if (type == Symbol.Type.PROCEDURE) {
            builder.append("procedure: ");
            builder.append(this.id);
        } else {
            builder.append("function: ");
            builder.append(this.id);
            builder.append(" ");
            builder.append(this.type);
        }
        builder.append("\n");

        for (Parameter param : params) {
            builder.append(param.toString(blockLevel + 1));
            builder.append("\n");
        }

        for (Variable variable : vars) {
            builder.append(variable.toString(blockLevel + 1));
            builder.append("\n");
        }

        for (Function func : funcs) {
            builder.append(func.toString(blockLevel + 1));
            builder.append("\n");
        }

        builder.append(this.instrs.toString(blockLevel + 1));

        return builder.toString();
    }

    /**
     * Clones the node.
     */
    @Override
    public Function clone() {
        return (Function) super.clone();
    }

}
