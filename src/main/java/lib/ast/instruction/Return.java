package lib.ast.instruction;

import gcl.Token;

import java.util.Objects;

import lib.ast.Node;
import lib.ast.expression.Expression;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;
import lib.tools.SemanticFunctions;

/**
 * Instrucción "devolver" en PCode.
 */
public class Return extends Node implements Instruction {

	/**
	 * Null only for a bare return; the two-argument constructor rejects null, so null here always
	 * means no value was given.
	 */
	Expression value;

	/**
	 * FUNCION: Constructor para Return.
	 * 
	 * ENTRADA(S):
	 * token: Token inicial del nodo.
	 */
	public Return(Token token) {
		super(token);
		value = null;
	}

	/**
	 * FUNCION: Constructor para Return.
	 * 
	 * ENTRADA(S):
	 * token: Token inicial del nodo.
	 * expr: Expresión a devolver.
	 */
	public Return(Token token, Expression expr) {
		super(token);
		value = Objects.requireNonNull(expr);
	}

	/**
	 * FUNCION: Comprueba el tipo de la expresión a devolver con el tipo de la
	 * función y la existencia del bloque.
	 * 
	 * ENTRADA(S):
	 * table: Tabla de símbolos donde buscar los símbolos.
	 * errors: Manejador de errores donde reportar fallos en la validación
	 * semántica.
	 * blockType: Tipo de bloque definido.
	 * isLoop: Indica si se está en un bucle.
	 */
	@Override
	public ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errors,
			Symbol.Type blockType, boolean isLoop) {

		// Si el tipo definido del bloque es undefined, es un error.
		if (blockType == Symbol.Type.UNDEFINED) {
			errors.withContext(at()).Error("Sólo una función o procedimiento puede devolver.");

			// La instrucción no devuelve aquí.
			return ReturnsWhen.NEVER;
		}

		// Si el tipo definido del bloque es procedimiento, no es válido tener ningún valor.
		else if (blockType == Symbol.Type.PROCEDURE) {

			if (value != null) {
				// Disambiguation may replace the node, so the field is reassigned before
				// validating the expression.
				if (value.isAmbiguous())
					value = value.disambiguate(table, errors);
				// The value is validated even though it is not allowed here, so errors inside it
				// are reported and its type can appear in the message.
				Symbol.Type type = value.semanticValidation(table, errors);

				errors.withContext(value.start(), value.end())
							.Error("Procedimiento devuelve valor de tipo " + type + ".");
			}

			// La instrucción no devuelve aquí.
			return ReturnsWhen.NEVER;
		}
		// Si el bloque es realmente una función, comprueba los tipos.
		else {
			if (value != null) {
				if (value.isAmbiguous())
					value = value.disambiguate(table, errors);
				Symbol.Type exprType = value.semanticValidation(table, errors);
				SemanticFunctions.checkEqualTypes(
					errors.withContext(value.start(), value.end()),
					blockType, exprType);
			}
			else {
				// A function return with no value still yields ALWAYS below, so this is the only
				// error reported for it.
				errors.withContext(at()).Error("Función de tipo " + blockType + " no devuelve valor.");
			}

			// La instrucción siempre devuelve en estos escenarios.
			return ReturnsWhen.ALWAYS;
		}
	}

	/**
	 * FUNCION: Genera código ensamblador PCode para el devolver.
	 * 
	 * ENTRADA(S): 
	 * context: Contexto de generación de código.
	 * depth: Nivel de anidamiento actual.
	 */
	@Override
	public CodeBlock generateCode(CGContext context, int depth) {
		CodeBlock code = new CodeBlock();

		code.addComment("return");

		// The value's code comes before CSF so its result is computed before the frame is left; a
		// bare return emits only CSF.
		if (value != null)
			code.addBlock(value.generateCode(context, depth));

		// Devuelve
		code.addInst(PCodeInstruction.OpCode.CSF);

		code.encloseXMLTags("return");
		return code;
	}

	@Override
	public String toString(int tabCount) {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("\t".repeat(tabCount));
		stringBuilder.append("return: ");

		if (value != null) {
			stringBuilder.append("\n");
			stringBuilder.append(value.toString(tabCount + 1));
		}

		return stringBuilder.toString();
	}

	@Override
	public Return clone() {
		return (Return) super.clone();
	}
}
