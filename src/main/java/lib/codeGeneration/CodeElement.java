/*
 * Base type for generated-code elements, whose text subclasses supply through toString.
 */
package lib.codeGeneration;

public abstract class CodeElement
{
}
