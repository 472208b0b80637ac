/*
 * Holds one instruction: an opcode, integer operands and an optional label operand. It prints as a
 * tab-indented line.
 */
package lib.codeGeneration;

public class PCodeInstruction extends CodeElement
{
    OpCode opCode;
    int[] args;
    String label;

    public PCodeInstruction(OpCode opCode, String label, int... args)
    {
        this.opCode = opCode;
        this.label = label;
        this.args = args;
    }

    @Override
    public String toString()
    {
        // For example, OSF with operands 3 and 1 and label L prints as a tab followed by "OSF 3 1
        // L".
        StringBuilder builder = new StringBuilder("\t").append(opCode);
        for (int arg : args)
            builder.append(' ').append(arg);
        if (label != null)
            builder.append(' ').append(label);
        return builder.toString();
    }

    public enum OpCode
    {
        ENP, LVP, CSF, OSF, SRF, DRF, ASG, ASGI, STC, JMP, JMF, JMT, RD, WRT,
        PLUS, SBT, TMS, DIV, MOD, NGI, AND, OR, NGB, EQ, NEQ, GT, LT, GTE, LTE, DUP, POP, SWP
    }
}
