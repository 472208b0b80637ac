package lib.ast.instruction;

import gcl.Token;

import java.util.ArrayList;
import java.util.Arrays;

import lib.ast.expression.Constant;
import lib.ast.expression.Expression;
import lib.ast.expression.FunctionCall;
import lib.ast.expression.VariableAccess;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.codeGeneration.PCodeInstruction;
import lib.errors.ErrorManager;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;

/**
 * [*EXPRESIÓN + INSTRUCCIÓN*]
 * Presenta unos valores en la salida del sistema.
 */
public class Write extends FunctionCall implements Expression, Instruction {

	boolean lineBreak;

	/**
	 * FUNCION: Constructor para Write.
	 * 
	 * ENTRADA(S):
	 * token: Token inicial del nodo.
	 * newLine: Indicador de impresión de fin de línea.
	 */
	public Write(Token token, boolean newLine) {
		super(token);
		lineBreak = newLine;
	}

	/**
	 * FUNCION: Constructor para Write.
	 * 
	 * ENTRADA(S):
	 * token: Token inicial del nodo.
	 * newLine: Indicador de impresión de fin de línea.
	 * operands: Valores a imprimir.
	 */
	public Write(Token token, boolean newLine, Expression... operands) {
		// Copied into an ArrayList because Arrays.asList is fixed-size and addParameter appends to
		// this list.
		super(token, new ArrayList<>(Arrays.asList(operands)));
		lineBreak = newLine;
	}

	/**
	 * FUNCION: Constructor para Write.
	 * 
	 * ENTRADA(S):
	 * newLine: Indicador de impresión de fin de línea.
	 * operands: Valores a imprimir.
	 */
	public Write(boolean newLine, Expression... operands) {
		// No source token is available here, so a token with the text "write" is built.
		super(new Token(0, "write"), new ArrayList<>(Arrays.asList(operands)));
		lineBreak = newLine;
	}

	/**
	 * FUNCION: Añade un parámetro a la escritura.
	 */
	@Override
	public void addParameter(Expression param) {
		params.add(param);
	}

	/**
	 * FUNCION: Realiza un análisis semántico con la información disponible.
	 * 
	 * ENTRADA(S):
	 * table: Tabla de símbolos donde buscar los símbolos.
	 * errors: Manejador de errores donde reportar fallos en la validación
	 * semántica.
	 */
	@Override
	public ReturnsWhen semanticValidation(SymbolTable table, ErrorManager errors,
			Symbol.Type blockType, boolean isLoop) {

		disambiguate(table, errors);

		// Comprueba que haya parámetros en la instrucción.
		if (!lineBreak && params.size() == 0)
			errors.withContext(at()).Error("Instrucción de escritura sin parámetros.");

		// Verifica cada expresión.
		for (Expression expr : params) {

			// Si el parámetro es una array, reporta un error.
			if (expr.semanticValidation(table, errors) == Symbol.Type.ARRAY) {
				// Relies on every ARRAY-typed parameter being a VariableAccess; any other node
				// would throw ClassCastException.
				SymbolVariable var = ((VariableAccess) expr).getVariable();
				errors.withContext(expr.at())
						.Error("Símbolo '" + var.name + "'. No es posible la escritura de arrays.");
			}
		}

		return ReturnsWhen.NEVER;
	}

	/**
	 * FUNCION: Valida la escritura y reporta su uso dentro de una expresión.
	 * 
	 * ENTRADA(S):
	 * table: Tabla de símbolos donde buscar los símbolos.
	 * errors: Manejador de errores donde reportar fallos en la validación
	 * semántica.
	 * return: UNDEFINED, pues la escritura no produce valor.
	 */
	@Override
	public Symbol.Type semanticValidation(SymbolTable table, ErrorManager errors) {
		// Validates as a statement first, then always reports an error because a write yields no
		// value.
		semanticValidation(table, errors, Symbol.Type.PROCEDURE, false);

		// Los procedimientos no pueden utilizarse en las expresiones.
		errors.withContext(at()).Error("Llamada a operación de escritura en expresión.");
		return Symbol.Type.UNDEFINED;
	}

	/**
	 * FUNCION: Genera código ensamblador PCode para la escritura.
	 * 
	 * ENTRADA(S): 
	 * context: Contexto de generación de código.
	 * nestLevel: Nivel de anidamiento actual.
	 */
	@Override
	public CodeBlock generateCode(CGContext context, int nestLevel) {
		CodeBlock code = new CodeBlock();

		code.addComment("write");

		// Añade el código por cada parámetro.
		for (Expression param : params) {

			// Añade el código correspondiente según el tipo de dato a visualizar.
			switch (param.getType()) {

				// Si los datos son valores numéricos:
				case INT -> {
					code.addBlock(param.generateCode(context, nestLevel));
					// Mode 1 is used for integers and mode 0 for characters, as in the CHAR and
					// newline cases.
					code.addInst(PCodeInstruction.OpCode.WRT, 1);
				}

				// Si los datos son binarios.
				case BOOL -> {

					// Usa un Conditional para escribir "true" o "false".
					code.addBlock(new Conditional(
						at(), 
						param,
						new Write(at(), false,
									new Constant(at(), "true")),
						new Write(at(), false,
									new Constant(at(), "false"))).generateCode(context, nestLevel));
				}

				// Si se trata de caracteres.
				case CHAR -> {
					code.addBlock(param.generateCode(context, nestLevel));
					code.addInst(PCodeInstruction.OpCode.WRT, 0);
				}

				// Si son cadenas de texto.
				case STRING -> {
					// Assumes every STRING-typed parameter is a Constant; anything else throws
					// ClassCastException.
					Constant stringConst = (Constant) param;
					code.addBlock(stringConst.generateCode(context, nestLevel));

					// Si el programa ha desactivado la optimización o el string es
					// pequeño, escribe secuencialmente todos los valores.
					if (!context.optimizedLoops() || !(stringConst.size() > 10)) {

						// Quita el valor en la cima de la pila por cada valor a escribir.
						for (int i = 0; i < stringConst.size(); i++)
							code.addInst(PCodeInstruction.OpCode.WRT, 0);
					}

					// Sino, utiliza un bucle para imprimirlos iterativamente.
					else {
						// Reached only with optimized loops and more than 10 characters; shorter
						// strings get one WRT each, e.g. 10 WRTs for 10 characters. The pushed
						// count sits above the characters as a loop counter.
						code.addInst(PCodeInstruction.OpCode.STC, stringConst.size());
						String label = context.newLabel();

						// Incorpora la etiqueta del bucle.
						code.addLabel(label);

						// Obtiene un caracter del string y lo imprime.
						code.addInst(PCodeInstruction.OpCode.SWP);
						// SWP brought one character above the counter, so WRT consumes it and
						// leaves the counter on top again.
						code.addInst(PCodeInstruction.OpCode.WRT, 0);

						// Obtiene el tamaño restante y repite el ciclo si no ha
						// terminado.
						code.addInst(PCodeInstruction.OpCode.STC, 1);
						code.addInst(PCodeInstruction.OpCode.SBT);
						// GT and JMT consume the copy, keeping the counter for the next pass. For
						// 12 characters the counter goes 12, 11, …, 0 and the loop runs 12 times.
						code.addInst(PCodeInstruction.OpCode.DUP);
						code.addInst(PCodeInstruction.OpCode.STC, 0);
						code.addInst(PCodeInstruction.OpCode.GT);
						code.addInst(PCodeInstruction.OpCode.JMT, label);
						// Removes the counter, which is 0 after the last pass, so the stack ends
						// as it began.
						code.addInst(PCodeInstruction.OpCode.POP);
					}
				}
			}
		}

		// Si hay salto de línea, escribe el caracter de salto de línea.
		if (lineBreak) {
			// 10 is the line-feed character code. It is written after all parameters, so a line
			// break with no parameters prints an empty line.
			code.addInst(PCodeInstruction.OpCode.STC, 10);
			code.addInst(PCodeInstruction.OpCode.WRT, 0);
		}

		code.encloseXMLTags("write");
		return code;
	}

	@Override
	public String toString(int tabCount) {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("\t".repeat(tabCount));
		stringBuilder.append("write: ");

		stringBuilder.append("\n");

		// Imprime las expresiones a escribir.
		for (Expression expr : params) {
			stringBuilder.append("\t".repeat(tabCount + 1));
			stringBuilder.append("parameter: ");
			stringBuilder.append("\n");
			stringBuilder.append(expr.toString(tabCount + 2));
			// The last of these newlines is removed below; with no parameters, the newline after
			// the header is the one removed.
			stringBuilder.append("\n");
		}

		// Elimina el último salto de línea.
		if (stringBuilder.length() >= 1)
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		return stringBuilder.toString();
	}

	@Override
	public Write clone() {
		return (Write) super.clone();
	}
}
