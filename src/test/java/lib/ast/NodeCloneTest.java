/*
 * Checks that each kind of AST node, expression, declaration and instruction alike, clones to a
 * distinct object of exactly its own class. Node.clone relies on Object.clone, which keeps the
 * runtime class, so every subclass passes assertSame unless it overrides clone with something
 * else. Nodes are built from a few shared parts (the constants 1 and true, a symbol x, one skip),
 * since the copied fields are not examined.
 */
package lib.ast;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import gcl.Token;
import gcl.gclConstants;
import lib.ast.declaration.Function;
import lib.ast.declaration.Parameter;
import lib.ast.declaration.ParameterArray;
import lib.ast.declaration.Program;
import lib.ast.declaration.Variable;
import lib.ast.declaration.VariableArray;
import lib.ast.expression.AmbiguousAccess;
import lib.ast.expression.Casting;
import lib.ast.expression.Constant;
import lib.ast.expression.EmptyExpression;
import lib.ast.expression.Factor;
import lib.ast.expression.FunctionCall;
import lib.ast.expression.Operation;
import lib.ast.expression.Proposition;
import lib.ast.expression.Relation;
import lib.ast.expression.Term;
import lib.ast.expression.VariableAccess;
import lib.ast.instruction.Assignment;
import lib.ast.instruction.Conditional;
import lib.ast.instruction.EmptyInstruction;
import lib.ast.instruction.Exit;
import lib.ast.instruction.InstructionBlock;
import lib.ast.instruction.Loop;
import lib.ast.instruction.Read;
import lib.ast.instruction.Return;
import lib.ast.instruction.Write;
import lib.symbolTable.Symbol.Type;
import lib.symbolTable.SymbolInt;
import lib.symbolTable.SymbolVariable.Access;

class NodeCloneTest {

    /**
     * Only identity and class are compared; the fields are not checked, whether shallow or deep.
     */
    static void copied(Object node, Object copy) {
        assertNotSame(node, copy);
        assertSame(node.getClass(), copy.getClass());
    }

    @Test
    void everyNodeClonesToACopyOfItsOwnClass() {
        // This bare identifier token supplies the position for every node that takes one.
        Token id = new Token(gclConstants.IDENTIFIER, "x");
        Constant one = new Constant(1);
        Constant yes = new Constant(true);
        SymbolInt x = new SymbolInt("x");
        EmptyInstruction skip = new EmptyInstruction();

        Relation relation = new Relation(one, one, Relation.RelationalOperator.NOT_EQUAL);
        copied(relation, relation.clone());
        // values()[0] picks whichever operator is declared first, because the choice of operator
        // does not affect cloning.
        Operation operation = new Operation(one, one, Operation.AdditionOperator.values()[0]);
        copied(operation, operation.clone());
        Term term = new Term(id, one, one, Term.ProductOperator.values()[0]);
        copied(term, term.clone());
        Proposition proposition = new Proposition(id, yes, yes, Proposition.LogicalOperator.values()[0]);
        copied(proposition, proposition.clone());
        Factor factor = new Factor(id, Factor.UnaryOperator.NOT, yes);
        copied(factor, factor.clone());
        Casting casting = new Casting(id, Type.INT, Type.CHAR, one);
        copied(casting, casting.clone());
        VariableAccess access = new VariableAccess(x);
        copied(access, access.clone());
        AmbiguousAccess ambiguous = new AmbiguousAccess(id, one);
        copied(ambiguous, ambiguous.clone());
        FunctionCall call = new FunctionCall(id, one);
        copied(call, call.clone());
        // The shared constant is itself a node, so it is cloned and checked as well.
        copied(one, one.clone());
        EmptyExpression none = new EmptyExpression();
        copied(none, none.clone());

        Variable variable = new Variable("x", Type.INT);
        copied(variable, variable.clone());
        VariableArray array = new VariableArray("v", Type.INT, 3);
        copied(array, array.clone());
        Parameter parameter = new Parameter("p", Type.INT, Access.VALUE);
        copied(parameter, parameter.clone());
        ParameterArray parameterArray = new ParameterArray("a", Type.INT, Access.REFERENCE, 3);
        copied(parameterArray, parameterArray.clone());
        Function function = new Function(id, Type.INT);
        copied(function, function.clone());
        Program program = new Program("p");
        copied(program, program.clone());

        Assignment assignment = new Assignment(x, one);
        copied(assignment, assignment.clone());
        Loop loop = new Loop(yes, skip, true);
        copied(loop, loop.clone());
        Conditional conditional = new Conditional(id, yes, skip);
        copied(conditional, conditional.clone());
        InstructionBlock block = new InstructionBlock();
        copied(block, block.clone());
        Read read = new Read(false, access);
        copied(read, read.clone());
        Write write = new Write(true, one);
        copied(write, write.clone());
        Return ret = new Return(id, one);
        copied(ret, ret.clone());
        Exit exit = new Exit();
        copied(exit, exit.clone());
        // The shared skip instruction is checked last, like the others.
        copied(skip, skip.clone());
    }
}
