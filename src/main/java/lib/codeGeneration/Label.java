/*
 * Prints a label definition as its name followed by a colon.
 */
package lib.codeGeneration;

public class Label extends CodeElement
{
    String label;

    public Label(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label + ":";
    }
}
