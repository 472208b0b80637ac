/*
 * Builds a piece of generated code as an ordered list of elements (instructions, labels, comments,
 * XML tags) and prints them one per line. Blocks are composed by splicing other blocks' element
 * lists into this one. The useXMLTags and addLineNumbers flags are only read by toString on the
 * block being printed.
 */
package lib.codeGeneration;

import java.util.ArrayList;

import lib.codeGeneration.PCodeInstruction.OpCode;

public class CodeBlock
{
    private ArrayList<CodeElement> elements = new ArrayList<>();
    private boolean xmlTags = false;
    private boolean lineNumbers = false;

    public void addInst(OpCode opCode, int... args)
    {
        // The label is null here, so only the numeric operands are printed.
        elements.add(new PCodeInstruction(opCode, null, args));
    }

    public void addInst(OpCode opCode, String label)
    {
        elements.add(new PCodeInstruction(opCode, label));
    }

    public void addOSFInst(int frameSize, int levelDifference, String label)
    {
        elements.add(new PCodeInstruction(OpCode.OSF, label, frameSize, levelDifference));
    }

    public void addLabel(String label)
    {
        elements.add(new Label(label));
    }

    public void addComment(String comment)
    {
        elements.add(new Comment(comment));
    }

    public void addBlock(CodeBlock block)
    {
        // Only the elements are copied in. The added block's flags are ignored, and the same
        // element objects become shared by both lists.
        elements.addAll(block.elements);
    }

    public void addBlock(int index, CodeBlock block)
    {
        elements.addAll(index, block.elements);
    }

    public void encloseXMLTags(String tag)
    {
        enclose("<" + tag + ">", tag);
    }

    public void encloseXMLTags(String tag, String id)
    {
        enclose("<" + tag + " id=\"" + id + "\">", tag);
    }

    private void enclose(String openingTag, String tag)
    {
        // The opening tag goes before everything added so far and the closing tag goes after it.
        // Elements added later land outside the pair.
        elements.add(0, new XMLTag(openingTag));
        elements.add(new XMLTag("</" + tag + ">"));
    }

    public void useXMLTags()
    {
        xmlTags = true;
    }

    public void addLineNumbers()
    {
        lineNumbers = true;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        int line = 0;
        for (CodeElement element : elements)
        {
            if (element instanceof XMLTag && !xmlTags)
                continue;
            // Skipped XML tags take no number, so numbering stays consecutive and starts at 1.
            if (lineNumbers)
                builder.append(++line).append('\t');
            builder.append(element).append('\n');
        }
        return builder.toString();
    }
}
