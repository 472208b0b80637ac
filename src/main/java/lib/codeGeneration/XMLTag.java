/*
 * Raw label whose text toString emits exactly as given.
 */
package lib.codeGeneration;

public class XMLTag extends CodeElement
{
    String label;

    public XMLTag(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return this.label;
    }
}
