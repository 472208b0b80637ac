/*
 * Parses a gcl source file by recursive descent into an ASTree, then runs semantic validation and,
 * when asked, writes pcode to a file. main reads the options and resolves the file names. It
 * builds the one static parser instance and the error managers, then calls root, which descends
 * through program, declarations, instruction blocks and the expression precedence chain
 * (expression, relation, operation, term, factor, value). All parser state is static: the
 * consumed-token chain, the cached next-token kind jj_ntk, the generation counter jj_gen and the
 * per-choice-point record jj_la1, which generateParseException reads to list the expected tokens.
 * Declaration, block and instruction methods catch syntax errors and hand them to syntaxErrors
 * with limit tokens, so parsing resumes after a recovery point.
 */
package gcl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import lib.ast.ASTree;
import lib.ast.declaration.Function;
import lib.ast.declaration.Parameter;
import lib.ast.declaration.ParameterArray;
import lib.ast.declaration.Program;
import lib.ast.declaration.Variable;
import lib.ast.declaration.VariableArray;
import lib.ast.declaration.VariableBlock;
import lib.ast.expression.Casting;
import lib.ast.expression.Constant;
import lib.ast.expression.EmptyExpression;
import lib.ast.expression.Expression;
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
import lib.ast.instruction.Instruction;
import lib.ast.instruction.InstructionBlock;
import lib.ast.instruction.Loop;
import lib.ast.instruction.Read;
import lib.ast.instruction.Return;
import lib.ast.instruction.Write;
import lib.attributes.TypeAttribute;
import lib.codeGeneration.CGContext;
import lib.codeGeneration.CodeBlock;
import lib.errors.BaseErrorManager;
import lib.errors.ErrorManager;
import lib.errors.SyntaxErrorManager;
import lib.errors.util.LimitToken;
import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolTable;
import lib.symbolTable.SymbolVariable;

/**
 * Analizador sintáctico (y semántico) de gcl.
 */
public class gcl_2 implements gclConstants {

	// Constantes.
	static final String pcodeExt = ".pcode";
	/**
	 * Input extension: main appends it when the input name lacks it, and strips it to derive the
	 * default output name.
	 */
	static final String gclExt = ".gcl";
	static final String xExt = ".x";
	static final String version = "1.2";

	// Tabla de símbolos.
	private static SymbolTable st = new SymbolTable();

	// Gestor de errores.
	private static ErrorManager errors = new BaseErrorManager();

	// Gestor de errores sintácticos.
	private static SyntaxErrorManager syntaxErrors;

	/**
	 * Imprime información de uso del compilador.
	 */
	public static void info() {
		System.out.println("gcl compiler version " + version);
		// The usage line shows that the output file is optional; main derives it from the input
		// name when absent.
		System.out.println("USO: java -jar gcl.jar [-h|-x|-o|-t|-sym|-ast|-xml|-num|-chk] <entrada[" + gclExt + "]> [<salida[" + pcodeExt + "]>]");
		System.out.println("OPCIONES:");
		System.out.println("   -h: Mostrar la ayuda.");
		System.out.println("   -x: Generar código pcode ejecutable.");
		System.out.println("   -o: Optimizar bucles de copia de vectores y cadenas.");
		System.out.println("   -t: Mostrar las posiciones de los tokens.");
		System.out.println("   -sym: Mostrar la tabla de símbolos.");
		System.out.println("   -ast: Mostrar el árbol AST.");
		System.out.println("   -xml: Incluir etiquetas XML al generar pcode.");
		System.out.println("   -num: Incluir números de línea al generar pcode.");
		System.out.println("   -chk: Incluir comprobaciones de acceso a vectores.");
	}

	/**
	 * Inicia los gestores de errores con el parser.
	 * @param parser el parser.
	 */
	private static void initErrorManagers(gcl_2 parser) {
		// token_source must already exist here, which is why main constructs the parser before
		// calling this. Both managers are derived from errors with their own headers, and main
		// later reads errors to decide whether to generate code and which exit code to use.
		syntaxErrors = new SyntaxErrorManager(parser, errors.withHeader("SINTÁCTICO"));
		token_source.lexicalErrors = errors.withHeader("LÉXICO");
	}

	/**
	 * Punto de entrada principal al compilador.
	 */
	public static void main(String[] args) {
		// These flags only record the options; they are applied after parsing, in semantic
		// validation and code generation.
		boolean printAST = false, printSymbols = false;
		boolean generateCode = false, improveVectorCopy = false, xmlTags = false, lineNumbers = false, boundsChecks = false;
		int i = 0;

		// Opciones.
		while (i < args.length && args[i].startsWith("-")) {
			if (args[i].equals("-h")) {
				// -h prints usage and exits with code 0 before any file is opened.
				info(); System.exit(0);
			} else if (args[i].equals("-t"))
				token_source.tokenDebug = true;
			else if (args[i].equals("-ast"))
				printAST = true;
			else if (args[i].equals("-sym"))
				printSymbols = true;
			else if (args[i].equals("-x"))
				generateCode = true;
			else if (args[i].equals("-o"))
				improveVectorCopy = true;
			else if (args[i].equals("-chk"))
				boundsChecks = true;
			else if (args[i].equals("-xml"))
				xmlTags = true;
			else if (args[i].equals("-num"))
				lineNumbers = true;
			else {
				// Any unknown dash argument aborts with code -1, even when it appears before valid
				// options.
				System.err.println("Parámetro no reconocido: " + args[i]);
				info(); System.exit(-1);
			}
			// Advancing here keeps i pointing at the first non-option argument once the loop
			// stops.
			i++;
		}

		// Entrada / salida.
		String inputFile = null, outputFile = null;
		// Por si se indica el fichero de entrada y el de salida.
		if (i + 1 < args.length) {
			inputFile = args[i];
			outputFile = args[i+1];
		// Por si sólo se indica el fichero de entrada, en cuyo caso se quita la extensión.
		} else if (i < args.length) {
			// With only an input name, the output name is the input minus its gcl extension.
			// Example: prog.gcl gives prog, and the default extension step below turns it into
			// prog.pcode.
			inputFile = args[i];
			if (inputFile.endsWith(gclExt))
				outputFile = inputFile.substring(0, inputFile.lastIndexOf('.'));
			else
				outputFile = inputFile;
		} else {
			// No input means exit -1 here, so inputFile and outputFile are never null past this
			// branch.
			System.err.println("No hay fichero de entrada.");
			info(); System.exit(-1);
		}

		// Las extensiones por defecto.
		if (!inputFile.endsWith(gclExt))
			inputFile += gclExt;
		// Extensions are appended, not replaced. Example: input prog becomes prog.gcl, and an
		// explicit output out.txt becomes out.txt.pcode.
		if (!outputFile.endsWith(pcodeExt))
			outputFile += pcodeExt;

		// Analizar.
		initErrorManagers(new gcl_2(System.in, "UTF-8"));
		// ast stays null when the file is missing or when a lexical or syntax error escapes root;
		// that null later skips both semantic analysis and code generation.
		ASTree ast = null;
		// The outer try catches anything other than the three expected failures, such as a
		// NumberFormatException from an oversized integer literal, and exits with -1 after
		// printing the stack trace.
		try {
			try {
				// ReInit switches the single parser from System.in to the source file without
				// constructing a second instance, which the constructor would reject.
				ReInit(new FileInputStream(inputFile), "UTF-8");
				ast = root();
			} catch (FileNotFoundException e) {
				// The message names the argument as the user typed it, while inputFile may carry
				// the appended extension.
				System.err.println("Fichero " + args[i] + " no encontrado.");
			} catch (TokenMgrError e) {
				// A lexical error aborts the whole parse; it is recorded under the lexical header
				// and ast stays null.
				token_source.lexicalErrors.Error(e.getMessage());
			} catch (ParseException e) {
				// A syntax error that escapes every inner recovery is recorded with recovery up to
				// EOF, ending the parse.
				syntaxErrors.manageSyntaxError(e, LimitToken.consume(EOF));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}

		// Análisis semántico.
		if (ast != null) {
			// Semantic errors go to the same errors collection, so the numErrors checks below
			// include them.
			ErrorManager semErrors = errors.withHeader("SEMÁNTICO");
			// st is filled during this walk; printSymbols asks it to print the table as it goes.
			ast.semanticValidation(st, semErrors, printSymbols);
			// The AST is printed after validation, so it shows whatever validation attached to the
			// nodes.
			if (printAST) System.out.println(ast);
		}

		// Mostrar errores y advertencias.
		if (errors.numErrors() != 0 || errors.numWarnings() != 0)
			System.err.println(errors);

		// Generación de código.
		if (ast != null && errors.numErrors() == 0) {
			// Code is generated only when there are no errors at all; warnings alone do not block
			// it.
			System.out.println("Fichero de entrada correcto.");
			if (generateCode) {
				CGContext cgContext = new CGContext();
				// Loop and bounds options must be set on the context before generateCode, which
				// reads it.
				if (improveVectorCopy) cgContext.setOptimizedLoops();
				if (boundsChecks) cgContext.setBoundsChecks();
				// generateCode returns the whole program as a CodeBlock that is only turned into
				// text at write time.
				CodeBlock code = ast.generateCode(cgContext);
				// XML tags and line numbers only change how the block is rendered, so they are
				// applied after generation.
				if (xmlTags) code.useXMLTags();
				if (lineNumbers) code.addLineNumbers();
				System.out.println("Compilación finalizada.");
				FileWriter pcodeFile;
				try {
					// FileWriter creates or overwrites the output file using the platform default
					// charset.
					pcodeFile = new FileWriter(outputFile);
					pcodeFile.write(code.toString());
					pcodeFile.close();
					System.out.println("Se ha generado el fichero " + outputFile);
					// A successful write exits at once with 0, skipping the shared exit-code logic
					// below.
					System.exit(0);
				}
				catch (IOException e) {
					System.out.println("Error escribiendo a fichero " + outputFile);
					e.printStackTrace();
					System.exit(-1);
				}
			}
		} else {
			// Reached both when parsing gave no AST and when any lexical, syntax or semantic error
			// was counted.
			System.err.println("Errores detectados.");
			if (generateCode) System.err.println("No se genera código.");
		}

		// Código de salida.
		if (errors.numErrors() == 0)
			System.exit(0);
		else
			System.exit(-1);
	}

	/**
	 * Programa.
	 * @return nodo raíz del programa con el AST resultante.
	 */
	public static final ASTree root() throws ParseException {
		// The program declaration is optional: if the first token is not PROGRAM the tree stays
		// empty and only EOF is accepted.
		ASTree ast = new ASTree();
		Program root = null;
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case PROGRAM:
			root = program();
			ast.addDeclaration(root);
			break;
		default:
			// Storing jj_gen in slot 0 marks this choice as tried at the current token, so a
			// following error lists this slot's expected kinds.
			jj_la1[0] = jj_gen;

		}
		// Requiring EOF rejects any tokens left after the program body.
		jj_consume_token(EOF);
		return ast;
	}

	/**
	 * Declaración de programa.
	 * @return nodo del programa.
	 */
	public static final Program program() throws ParseException {
		// The program node is created from its name token before the body is parsed, so
		// declarations and functions can be added to it as they are read.
		Program program = null;
		Token p = null;

		jj_consume_token(PROGRAM);
		p = jj_consume_token(IDENTIFIER);
		program = new Program(p);
		program_body(program);

		return program;
	}

	/**
	 * Cuerpo del programa.
	 * @param program programa en construcción.
	 */
	public static final void program_body(Program program) throws ParseException {
		try {
			// A type keyword starts both variable and function declarations, so jj_2_1 scans up to
			// three tokens. Example: int x ; matches the declaration; int f ( fails at the
			// parenthesis, so the loop stops and the function loop takes over.
			while (jj_2_1(3)) {
				variable_declaration(program);
			}
			// Functions and procedures may follow the variables in any mix, until a token that
			// starts neither, normally BEGIN.
			label_1:
				while (true) {
					switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
					case BOOL:
					case INT:
					case CHAR:
					case IDENTIFIER:
						// A typed header means a function; a bare identifier means a procedure,
						// which has no result type.
						switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
						case BOOL:
						case INT:
						case CHAR:
							Function function;
							function = function_declaration();
							program.addFunction(function);
							break;
						case IDENTIFIER:
							Function procedure;
							procedure = procedure_declaration();
							program.addFunction(procedure);
							break;
						default:
							jj_la1[2] = jj_gen;
							jj_consume_token(-1);
							throw new ParseException();
						}
						break;
					default:
						jj_la1[1] = jj_gen;
						break label_1;
					}
				}
			// The main instruction block must come after every declaration.
			InstructionBlock instructionBlock;
			instructionBlock = instruction_block();
			program.setInstructionBlock(instructionBlock);
		} catch (ParseException e) {
			syntaxErrors.manageSyntaxError(e);
		}
	}

	/**
	 * Declaración de una o más variables.
	 * @param vb contenedor de variables.
	 */
	public static final void variable_declaration(VariableBlock vb) throws ParseException {
		// Recovery consumes up to the semicolon, so the next declaration or function can still be
		// parsed.
		try {
			TypeAttribute typeAttribute;
			typeAttribute = variable_type();
			variable_declaration_plus(vb, typeAttribute);
			jj_consume_token(SEMICOLON);
		} catch (ParseException e) {
			syntaxErrors.manageSyntaxError(e, LimitToken.consume(SEMICOLON));
		}
	}

	/**
	 * Declaración de una o más variables.
	 * @param typeAttribute tipo de las variables.
	 */
	public static final void variable_declaration_plus(VariableBlock vb, TypeAttribute typeAttribute) throws ParseException {
	 	// Each comma recurses once, adding one variable per name with the same type. Example: int
	 	// a, b, c; makes three calls and three Variable nodes.
	 	Token Identifier = null;

		Identifier = jj_consume_token(IDENTIFIER);
		// Array variables take their index bounds from the TypeAttribute built by variable_type.
		if (typeAttribute.isArray())
			vb.addVariable(new VariableArray(Identifier, typeAttribute.getType(), typeAttribute.getStart(), typeAttribute.getEnd()));
		else
			vb.addVariable(new Variable(Identifier, typeAttribute.getType()));
		// No comma means the list ends here; the caller then requires the semicolon.
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case COMMA:
			jj_consume_token(COMMA);
			variable_declaration_plus(vb, typeAttribute);
			break;
		default:
			jj_la1[3] = jj_gen;

		}
	}

	/**
	 * Tipos.
	 * @return tipo de las variables.
	 *
	 */
	public static final TypeAttribute variable_type() throws ParseException {
		// literal stays null unless a bracketed size follows the type, and that null is what
		// selects a scalar type below.
		Token literal = null;
		Symbol.Type type = Symbol.Type.UNDEFINED;

		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case BOOL:
			jj_consume_token(BOOL);
			type = Symbol.Type.BOOL;
			break;
		case INT:
			jj_consume_token(INT);
			type = Symbol.Type.INT;
			break;
		case CHAR:
			jj_consume_token(CHAR);
			type = Symbol.Type.CHAR;
			break;
		default:
			jj_la1[4] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		// The size is optional and must be an integer literal, not an expression.
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case LBRACKET:
			jj_consume_token(LBRACKET);
			literal = jj_consume_token(INTEGER);
			jj_consume_token(RBRACKET);
			break;
		default:
			jj_la1[5] = jj_gen;

		}
		if (literal == null)
			return new TypeAttribute(type);
		else {
			// The size comes from the literal's text; Integer.parseInt throws
			// NumberFormatException beyond int range, which is not a ParseException and reaches
			// main's outer catch.
			int length = Integer.parseInt(literal.image);
			return new TypeAttribute(type, length);
		}
	}

	/**
	 * Bloque de instrucciones.
	 */
	public static final InstructionBlock instruction_block() throws ParseException {
		// The block node is created before BEGIN is read, so the instructions parsed so far are
		// still returned when recovery ends the block early.
		InstructionBlock instructionBlock = new InstructionBlock();
		Instruction instruction = new EmptyInstruction();

		// BEGIN is consumed outside the try, so a missing BEGIN propagates to the caller's
		// recovery.
		jj_consume_token(BEGIN);
		try {
			while (true) {
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case IF:
				case DO:
				case EXIT:
				case SKIP_:
				case READ:
				case READLN:
				case WRITE:
				case WRITELN:
				case IDENTIFIER:
					// Each instruction has its own recovery: skip to the next semicolon or stop
					// before END, so one bad instruction keeps the rest of the block.
					try {
						instruction = instruction();
						instructionBlock.addInstruction(instruction);
					} catch (ParseException e) {
						syntaxErrors.manageSyntaxError(e, LimitToken.consume(SEMICOLON), LimitToken.reach(END));
					}
					break;
				default:
					jj_la1[6] = jj_gen;
					// Any token that cannot start an instruction must be END; otherwise the outer
					// catch runs.
					jj_consume_token(END);
					return instructionBlock;
				}
			}
		} catch (ParseException e) {
			// Recovery for a block without a proper END consumes up to END and returns what was
			// collected.
			syntaxErrors.manageSyntaxError(e, LimitToken.consume(END));
		}
		return instructionBlock;
	}

	/**
	 * Instrucción.
	 * @return instrucción generada.
	 *
	 */
	public static final Instruction instruction() throws ParseException {
		// One token decides the instruction kind, since each kind has a distinct first token.
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case IF:
			return conditional();
		case DO:
			return loop();
		case EXIT:
			return program_exit();
		case SKIP_:
			return null_instruction();
		case READ:
		case READLN:
		case WRITE:
		case WRITELN:
			return built_in();
		case IDENTIFIER:
			// An identifier starts either an assignment or a procedure call; the following token
			// decides which.
			return variable_assignment_or_function_call();
		default:
			jj_la1[7] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

	/**
	 * Condicional.
	 * @return nodo del condicional.
	 */
	public static final Instruction conditional() throws ParseException {
		// conditional holds the first guard's node and recentConditional the most recently
		// attached one; later guards and the else block are chained through them.
		Token t = null;
		Expression expression = new EmptyExpression();
		Conditional conditional = null;
		Conditional tmpConditional = null;
		Conditional recentConditional = null;
		InstructionBlock instructionBlock = null;

		// Every guard node is given this IF token as its position.
		t = jj_consume_token(IF);
		// Each pass reads one guard and its instruction list; the separator before every guard,
		// including the first, is a GUARD token.
		label_3:
			while (true) {
				jj_consume_token(GUARD);
				expression = expression();
				jj_consume_token(ARROW);
				instructionBlock = new InstructionBlock();
				label_4:
					while (true) {
						// Recovery inside a guarded list stops before the next guard, ELSE or FI,
						// so a bad instruction does not swallow the following branches.
						try {
							Instruction instruction = instruction();
							instructionBlock.addInstruction(instruction);
						} catch (ParseException e) {
							syntaxErrors.manageSyntaxError(e, LimitToken.consume(SEMICOLON), LimitToken.reach(GUARD), LimitToken.reach(ELSE), LimitToken.reach(FI));
						}
						// A guarded list has at least one instruction and continues while the next
						// token can start another.
						switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
						case IF:
						case DO:
						case EXIT:
						case SKIP_:
						case READ:
						case READLN:
						case WRITE:
						case WRITELN:
						case IDENTIFIER:
							;
							break;
						default:
							jj_la1[8] = jj_gen;
							break label_4;
						}
					}
				// Guards form a chain: the first is the root, the second is added as the root's
				// branch, and each later one hangs from the previous. Example: guards a, b, c give
				// root(a) to b to c.
				if (conditional == null)
					conditional = new Conditional(t, expression, instructionBlock);
				else if (recentConditional == null) {
					recentConditional = new Conditional(t, expression, instructionBlock);
					conditional.addBranch(recentConditional);
				} else {
					tmpConditional = new Conditional(t, expression, instructionBlock);
					recentConditional.addBranch(tmpConditional);
					recentConditional = tmpConditional;
				}
				// El separador de la siguiente guarda se consume al inicio del bucle.
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case GUARD:
					break;
				default:
					jj_la1[9] = jj_gen;
					break label_3;
				}
			}
		// The else part is optional; both paths end with FI.
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case ELSE:
			jj_consume_token(ELSE);
			jj_consume_token(ARROW);
			instructionBlock = new InstructionBlock();
			label_5:
				while (true) {
					try {
						Instruction instruction = instruction();
						instructionBlock.addInstruction(instruction);
					} catch (ParseException e) {
						syntaxErrors.manageSyntaxError(e, LimitToken.consume(SEMICOLON), LimitToken.reach(FI));
					}
					switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
					case IF:
					case DO:
					case EXIT:
					case SKIP_:
					case READ:
					case READLN:
					case WRITE:
					case WRITELN:
					case IDENTIFIER:
						;
						break;
					default:
						jj_la1[10] = jj_gen;
						break label_5;
					}
				}
			// The else block is attached to the last guard node, or to the root when there was
			// only one guard.
			if (recentConditional == null)
				conditional.addBranch(instructionBlock);
			else
				recentConditional.addBranch(instructionBlock);
			jj_consume_token(FI);
			break;
		default:
			jj_la1[11] = jj_gen;
			jj_consume_token(FI);
		}
		return conditional;
	}

	/**
	 * Bucle.
	 * @return nodo del bucle.
	 */
	public static final Instruction loop() throws ParseException {
		// A loop has one guard expression and one instruction list, unlike the conditional with
		// its several guards.
		Token t = null;
		Expression expression = new EmptyExpression();
		InstructionBlock instructionBlock = new InstructionBlock();
		Instruction instruction = null;

		// The condition follows DO directly, without a GUARD or ARROW token.
		t = jj_consume_token(DO);
		expression = expression();
		label_6:
			while (true) {
				try {
					instruction = instruction();
					instructionBlock.addInstruction(instruction);
				} catch (ParseException e) {
					// Recovery stops before OD so the loop can still be closed.
					syntaxErrors.manageSyntaxError(e, LimitToken.consume(SEMICOLON), LimitToken.reach(OD));
				}
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case IF:
				case DO:
				case EXIT:
				case SKIP_:
				case READ:
				case READLN:
				case WRITE:
				case WRITELN:
				case IDENTIFIER:
					;
					break;
				default:
					jj_la1[12] = jj_gen;
					break label_6;
				}
			}
		jj_consume_token(OD);
		return new Loop(t, expression, instructionBlock, true);
	}

	/**
	 * Instrucción nula.
	 * @return instrucción nula.
	 */
	public static final Instruction null_instruction() throws ParseException {
		// skip parses to an EmptyInstruction node that keeps its token for positioning.
		Token t = null;

		t = jj_consume_token(SKIP_);
		jj_consume_token(SEMICOLON);
		return new EmptyInstruction(t);
	}

	/**
	 * Instrucción de salida del programa.
	 */
	public static final Instruction program_exit() throws ParseException {
		Token t = null;

		// exit takes no argument; only its position is kept in the Exit node.
		t = jj_consume_token(EXIT);
		jj_consume_token(SEMICOLON);
		return new Exit(t);
	}

	/**
	 * Instrucción de asignación a variable o llamada a función.
	 */
	public static final Instruction variable_assignment_or_function_call() throws ParseException {
		// After the leading identifier, one token picks the form: a parenthesis means a procedure
		// call, a bracket an indexed assignment, ASSIGN a plain assignment.
		Token t = null;
		Token a = null;
		Expression expression = null;
		Expression expression1 = null;
		ArrayList<Expression> parameters = null;

		t = jj_consume_token(IDENTIFIER);
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case LPAREN:
			jj_consume_token(LPAREN);
			parameters = new ArrayList<Expression>();
			// These are exactly the tokens that can start an expression; any other token means an
			// empty argument list.
			switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
			case LPAREN:
			case PLUS:
			case MINUS:
			case NOT:
			case READ:
			case READLN:
			case WRITE:
			case WRITELN:
			case INT2CHAR:
			case CHAR2INT:
			case TRUE:
			case FALSE:
			case INTEGER:
			case CHARACTER:
			case STRING:
			case IDENTIFIER:
				expression = expression();
				parameters.add(expression);
				// Arguments are comma separated; the list ends at the first token that is not a
				// comma, which must be the closing parenthesis.
				label_7:
					while (true) {
						switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
						case COMMA:
							;
							break;
						default:
							jj_la1[13] = jj_gen;
							break label_7;
						}
						jj_consume_token(COMMA);
						expression = expression();
						parameters.add(expression);
					}
				break;
			default:
				jj_la1[14] = jj_gen;

			}
			jj_consume_token(RPAREN);
			jj_consume_token(SEMICOLON);
			// parameters is an empty list, not null, when the call has no arguments.
			return new FunctionCall(t, parameters);
		case LBRACKET:
			// Indexed assignment parses name, index expression, the assign token and the assigned
			// value, then the semicolon.
			jj_consume_token(LBRACKET);
			expression = expression();
			jj_consume_token(RBRACKET);
			a = jj_consume_token(ASSIGN);
			expression1 = expression();
			jj_consume_token(SEMICOLON);
			// Assignment nodes take their position from the assign token, and the index comes
			// before the value.
			return new Assignment(a, t, expression, expression1);
		case ASSIGN:
			a = jj_consume_token(ASSIGN);
			expression = expression();
			jj_consume_token(SEMICOLON);
			return new Assignment(a, t, expression);
		default:
			jj_la1[15] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

	/**
	 * Expresión.
	 * @return expresión.
	 */
	public static final Expression expression() throws ParseException {
		// AND and OR share one precedence level and group to the left. Example: a and b or c
		// builds Proposition(OR, Proposition(AND, a, b), c).
		Expression e1 = new EmptyExpression(), e2 = null;
		Token t = null;
		Proposition.LogicalOperator op = null;

		e1 = relation();
		label_8:
			while (true) {
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case AND:
				case OR:
					break;
				default:
					jj_la1[16] = jj_gen;
					break label_8;
				}
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case AND:
					t = jj_consume_token(AND);
					op = Proposition.LogicalOperator.AND;
					break;
				case OR:
					t = jj_consume_token(OR);
					op = Proposition.LogicalOperator.OR;
					break;
				default:
					jj_la1[17] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
				e2 = relation();
				e1 = new Proposition(t, e1, e2, op);
			}
		return e1;
	}

	/**
	 * Relacional.
	 * @return relacional.
	 */
	public static final Expression relation() throws ParseException {
		// At most one relational operator is accepted, so comparisons do not chain: in a < b < c
		// the second < is left unconsumed and its caller reports it.
		Expression o1 = new EmptyExpression(), o2 = null;
		Token t = null;
		Relation.RelationalOperator op = null;

		o1 = operation();
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case EQ:
		case NEQ:
		case GT:
		case GTE:
		case LT:
		case LTE:
			switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
			case EQ:
				t = jj_consume_token(EQ);
				op = Relation.RelationalOperator.EQUAL;
				break;
			case NEQ:
				t = jj_consume_token(NEQ);
				op = Relation.RelationalOperator.NOT_EQUAL;
				break;
			case GT:
				t = jj_consume_token(GT);
				op = Relation.RelationalOperator.GREATER;
				break;
			case GTE:
				t = jj_consume_token(GTE);
				op = Relation.RelationalOperator.EQUAL_GREATER;
				break;
			case LT:
				t = jj_consume_token(LT);
				op = Relation.RelationalOperator.LESSER;
				break;
			case LTE:
				t = jj_consume_token(LTE);
				op = Relation.RelationalOperator.EQUAL_LESSER;
				break;
			default:
				jj_la1[18] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			o2 = operation();
			o1 = new Relation(t, o1, o2, op);
			break;
		default:
			jj_la1[19] = jj_gen;

		}
		return o1;
	}

	/**
	 * Operación.
	 * @return operación.
	 */
	public static final Expression operation() throws ParseException {
		// Addition and subtraction group to the left. Example: 5 - 3 - 1 becomes
		// Operation(Operation(5, 3), 1), which is 1 and not 3.
		Expression t1 = new EmptyExpression(), t2 = null;
		Token t = null;
		Operation.AdditionOperator op = null;

		t1 = term();
		label_9:
			while (true) {
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case PLUS:
				case MINUS:
					break;
				default:
					jj_la1[20] = jj_gen;
					break label_9;
				}
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case PLUS:
					t = jj_consume_token(PLUS);
					op = Operation.AdditionOperator.SUM;
					break;
				case MINUS:
					t = jj_consume_token(MINUS);
					op = Operation.AdditionOperator.DIFF;
					break;
				default:
					jj_la1[21] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
				t2 = term();
				t1 = new Operation(t, t1, t2, op);
			}
		return t1;
	}

	/**
	 * Término.
	 * @return término.
	 */
	public static final Expression term() throws ParseException {
		// Products, divisions and remainders group to the left and bind tighter than addition,
		// since operation calls term for each operand.
		Expression f1 = new EmptyExpression(), f2 = null;
		Token t = null;
		Term.ProductOperator op = null;

		f1 = factor();
		label_10:
			while (true) {
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case TIMES:
				case DIVIDE:
				case MOD:
					break;
				default:
					jj_la1[22] = jj_gen;
					break label_10;
				}
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case TIMES:
					t = jj_consume_token(TIMES);
					op = Term.ProductOperator.PRODUCT;
					break;
				case DIVIDE:
					t = jj_consume_token(DIVIDE);
					op = Term.ProductOperator.DIVISION;
					break;
				case MOD:
					t = jj_consume_token(MOD);
					op = Term.ProductOperator.MODULE;
					break;
				default:
					jj_la1[23] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
				f2 = factor();
				f1 = new Term(t, f1, f2, op);
			}
		return f1;
	}

	/**
	 * Factor.
	 * @return factor.
	 */
	public static final Expression factor() throws ParseException {
		// At most one unary operator is read, followed by a parenthesised expression or a value,
		// so - - x is rejected. Because term calls factor, -a*b applies the minus to a alone.
		Expression expression = new EmptyExpression();
		Token t = null;
		Factor.UnaryOperator op = null;

		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case PLUS:
		case MINUS:
		case NOT:
			switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
			case PLUS:
				t = jj_consume_token(PLUS);
				op = Factor.UnaryOperator.PLUS;
				break;
			case MINUS:
				t = jj_consume_token(MINUS);
				op = Factor.UnaryOperator.MINUS;
				break;
			case NOT:
				t = jj_consume_token(NOT);
				op = Factor.UnaryOperator.NOT;
				break;
			default:
				jj_la1[24] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			break;
		default:
			jj_la1[25] = jj_gen;

		}
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case LPAREN:
			jj_consume_token(LPAREN);
			expression = expression();
			jj_consume_token(RPAREN);
			break;
		case READ:
		case READLN:
		case WRITE:
		case WRITELN:
		case INT2CHAR:
		case CHAR2INT:
		case TRUE:
		case FALSE:
		case INTEGER:
		case CHARACTER:
		case STRING:
		case IDENTIFIER:
			expression = value();
			break;
		default:
			jj_la1[26] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		// A Factor node is built only when a unary operator was read; otherwise the inner
		// expression is returned unwrapped.
		if (t != null)
			return new Factor(t, op, expression);
		else
			return expression;
	}

	/**
	 * Valor.
	 * @return valor.
	 */
	public static final Expression value() throws ParseException {
		// The first token selects the kind of value; a built-in call is parsed with the same rule
		// used for statements.
		Expression expression = new EmptyExpression();

		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case TRUE:
		case FALSE:
		case INTEGER:
		case CHARACTER:
		case STRING:
			expression = constant();
			return expression;
		case INT2CHAR:
		case CHAR2INT:
			expression = casting();
			return expression;
		case READ:
		case READLN:
		case WRITE:
		case WRITELN:
			expression = built_in();
			return expression;
		case IDENTIFIER:
			expression = variable_access_or_function_call();
			return expression;
		default:
			jj_la1[27] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

	/**
	 * Constante.
	 * @return constante.
	 */
	public static final Expression constant() throws ParseException {
		// Literal nodes keep their token plus the value converted from its text.
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case TRUE:
			Token bool;
			bool = jj_consume_token(TRUE);
			return new Constant(bool, true);
		case FALSE:
			Token bool1;
			bool1 = jj_consume_token(FALSE);
			return new Constant(bool1, false);
		case INTEGER:
			Token number;
			number = jj_consume_token(INTEGER);
			// The integer value comes from Integer.parseInt on the token text, which throws
			// NumberFormatException beyond int range.
			return new Constant(number, Integer.parseInt(number.image));
		case CHARACTER:
			Token letter;
			letter = jj_consume_token(CHARACTER);
			return new Constant(letter, letter.image.charAt(1)); // el carácter va tras el delimitador inicial
		case STRING:
			Token word;
			word = jj_consume_token(STRING);
			return new Constant(word, word.image.substring(1, word.image.length() - 1)); // se quitan los delimitadores
		default:
			jj_la1[28] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

	/**
	 * Conversión de tipo.
	 * @return nodo de la conversión.
	 */
	public static final Expression casting() throws ParseException {
		// Each cast fixes its expected input type and result type here, so later checks can
		// compare them with the argument's type.
		Token function = null;
		Symbol.Type inputType = Symbol.Type.UNDEFINED, outputType = Symbol.Type.UNDEFINED;
		Expression expression = null;

		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case INT2CHAR:
			function = jj_consume_token(INT2CHAR);
			inputType = Symbol.Type.INT;
			outputType = Symbol.Type.CHAR;
			break;
		case CHAR2INT:
			function = jj_consume_token(CHAR2INT);
			inputType = Symbol.Type.CHAR;
			outputType = Symbol.Type.INT;
			break;
		default:
			jj_la1[29] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		// The cast argument must be parenthesised and may be any expression.
		jj_consume_token(LPAREN);
		expression = expression();
		jj_consume_token(RPAREN);
		return new Casting(function, inputType, outputType, expression);
	}

	/**
	 * Acceso a variable o llamada a función.
	 * @return nodo del acceso a variable o llamada a función.
	 */
	public static final Expression variable_access_or_function_call() throws ParseException {
		// Unlike the statement form, a call inside an expression takes no semicolon, and its node
		// is created before the arguments are added.
		Token variable = null;
		Expression index = null;
		VariableAccess variableAccess = null;
		FunctionCall functionCall = null;

		variable = jj_consume_token(IDENTIFIER);
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case LPAREN:
			jj_consume_token(LPAREN);
			functionCall = new FunctionCall(variable);
			switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
			case LPAREN:
			case PLUS:
			case MINUS:
			case NOT:
			case READ:
			case READLN:
			case WRITE:
			case WRITELN:
			case INT2CHAR:
			case CHAR2INT:
			case TRUE:
			case FALSE:
			case INTEGER:
			case CHARACTER:
			case STRING:
			case IDENTIFIER:
				functionCall.addParameter(expression());
				label_11:
					while (true) {
						switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
						case COMMA:
							;
							break;
						default:
							jj_la1[30] = jj_gen;
							break label_11;
						}
						jj_consume_token(COMMA);
						functionCall.addParameter(expression());
					}
				break;
			default:
				jj_la1[31] = jj_gen;

			}
			jj_consume_token(RPAREN);
			return functionCall;
		case LBRACKET:
			jj_consume_token(LBRACKET);
			index = expression();
			jj_consume_token(RBRACKET);
			variableAccess = new VariableAccess(variable, index);
			return variableAccess;
		// With no parenthesis or bracket after the name, it is a plain variable read and the next
		// token is left for the caller.
		default:
			jj_la1[32] = jj_gen;
			variableAccess = new VariableAccess(variable);
			return variableAccess;
		}
	}

	/**
	 * Nodo de la declaración de función.
	 * @return nodo de tipo función.
	 */
	public static final Function function_declaration() throws ParseException {
		// Header first (type, name, parameters), then local variables, nested functions and
		// procedures, then the body.
		Token function = null;
		Symbol.Type type = Symbol.Type.UNDEFINED;
		Function subFunction = null;

		type = function_type();
		function = jj_consume_token(IDENTIFIER);
		Function function_node = new Function(function, type);
		function_parameters(function_node);
		// A local variable with the function's name and type is added after the parameters; the
		// Return appended after the body reads it, so the result is whatever that variable holds
		// when the body ends.
		function_node.addVariable(new Variable(function, type));
		label_12:
			while (true) {
				// The same three-token lookahead as the program body separates local variables
				// from nested typed functions.
				if (jj_2_2(3)) {
					;
				} else {
					break label_12;
				}
				variable_declaration(function_node);
			}
		// Nested functions and procedures may appear to any depth, since this method and
		// procedure_declaration call each other.
		label_13:
			while (true) {
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case BOOL:
				case INT:
				case CHAR:
				case IDENTIFIER:
					;
					break;
				default:
					jj_la1[33] = jj_gen;
					break label_13;
				}
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case BOOL:
				case INT:
				case CHAR:
					subFunction = function_declaration();
					function_node.addFunction(subFunction);
					break;
				case IDENTIFIER:
					subFunction = procedure_declaration();
					function_node.addFunction(subFunction);
					break;
				default:
					jj_la1[34] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
		InstructionBlock instructionBlock;
		instructionBlock = instruction_block();
		// The appended Return is positioned at token, which here is the END just consumed by
		// instruction_block.
		function_node.setInstructionBlock(instructionBlock);

		// Retorno de la función.
		function_node.getInstructionBlock().addInstruction(new Return(token, new VariableAccess(function)));

		return function_node;
	}

	/**
	 * Tipo de función.
	 * @return tipo de función.
	 *
	 */
	public static final Symbol.Type function_type() throws ParseException {
		// Only scalar types are allowed as a function result; no bracketed size is read.
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case BOOL:
			jj_consume_token(BOOL);
			return Symbol.Type.BOOL;
		case INT:
			jj_consume_token(INT);
			return Symbol.Type.INT;
		case CHAR:
			jj_consume_token(CHAR);
			return Symbol.Type.CHAR;
		default:
			jj_la1[35] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

	/**
	 * Nodo de la declaración de procedimiento.
	 * @return nodo de tipo procedimiento.
	 */
	public static final Function procedure_declaration() throws ParseException {
		// Procedures use the PROCEDURE type, get no result variable and no appended Return.
		Token procedure = null;
		Function subFunction = null;

		procedure = jj_consume_token(IDENTIFIER);
		Function procedure_node = new Function(procedure, Symbol.Type.PROCEDURE);
		function_parameters(procedure_node);
		label_14:
			while (true) {
				// Uses its own lookahead slot, so error reporting can replay this site separately
				// from the others.
				if (jj_2_3(3)) {
					;
				} else {
					break label_14;
				}
				variable_declaration(procedure_node);
			}
		label_15:
			while (true) {
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case BOOL:
				case INT:
				case CHAR:
				case IDENTIFIER:
					;
					break;
				default:
					jj_la1[36] = jj_gen;
					break label_15;
				}
				switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
				case BOOL:
				case INT:
				case CHAR:
					subFunction = function_declaration();
					procedure_node.addFunction(subFunction);
					break;
				case IDENTIFIER:
					subFunction = procedure_declaration();
					procedure_node.addFunction(subFunction);
					break;
				default:
					jj_la1[37] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
		InstructionBlock instructionBlock;
		instructionBlock = instruction_block();
		procedure_node.setInstructionBlock(instructionBlock);
		return procedure_node;
	}

	/**
	 * Nodo de los parámetros de una función o procedimiento.
	 */
	public static final void function_parameters(Function function) throws ParseException {
		// The opening parenthesis is consumed before the try, so only errors inside the list
		// recover by skipping to RPAREN.
		jj_consume_token(LPAREN);
		try {
			// Groups are separated by semicolons and names within a group by commas. Example: (int
			// a, b; char ref c) gives two value ints and one reference char.
			switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
			case BOOL:
			case INT:
			case CHAR:
				parameter_declaration(function);
				label_16:
					while (true) {
						switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
						case SEMICOLON:
							;
							break;
						default:
							jj_la1[38] = jj_gen;
							break label_16;
						}
						jj_consume_token(SEMICOLON);
						parameter_declaration(function);
					}
				break;
			default:
				jj_la1[39] = jj_gen;

			}
			jj_consume_token(RPAREN);
		} catch (ParseException e) {
			syntaxErrors.manageSyntaxError(e, LimitToken.consume(RPAREN));
		}
	}

	/**
	 * Nodo de la declaración de un parámetro.
	 */
	public static final void parameter_declaration(Function function) throws ParseException {
		// Recovery consumes the semicolon, which is also the group separator, so the loop in
		// function_parameters may then see RPAREN or the next group.
		TypeAttribute typeAttribute = null;

		try {
			typeAttribute = parameter_type();
			parameter_declaration_plus(function, typeAttribute);
		} catch (ParseException e) {
			syntaxErrors.manageSyntaxError(e, LimitToken.consume(SEMICOLON));
		}
	}

	/**
	 * Nodo de la declaración de uno o más parámetros.
	 */
	public static final void parameter_declaration_plus(Function function, TypeAttribute typeAttribute) throws ParseException {
		Token Identifier = null;

		Identifier = jj_consume_token(IDENTIFIER);
		// Array parameters keep the bounds and the passing mode from the same TypeAttribute.
		if (typeAttribute.isArray())
			function.addParameter(new ParameterArray(Identifier, typeAttribute.getType(), typeAttribute.getAccess(), typeAttribute.getStart(), typeAttribute.getEnd()));
		else
			function.addParameter(new Parameter(Identifier, typeAttribute.getType(), typeAttribute.getAccess()));
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case COMMA:
			jj_consume_token(COMMA);
			parameter_declaration_plus(function, typeAttribute);
			break;
		default:
			jj_la1[40] = jj_gen;

		}
	}

	/**
	 * Tipo y método de paso del parámetro.
	 * @return tipo con el método de paso.
	 */
	public static final TypeAttribute parameter_type() throws ParseException {
		// Passing is by value unless REF follows the type, including after a bracketed size.
		// Example: int[3] ref v is an array passed by reference.
		TypeAttribute typeAttribute = null;
		SymbolVariable.Access access = SymbolVariable.Access.VALUE;

		typeAttribute = variable_type();
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case REF:
			jj_consume_token(REF);
			access = SymbolVariable.Access.REFERENCE;
			break;
		default:
			jj_la1[41] = jj_gen;

		}
		// Access is set on the single TypeAttribute that every name of the group shares.
		typeAttribute.setAccess(access);
		return typeAttribute;
	}

	/**
	 * Function Built In read, readln, write, writeln.
	 * @return Built In.
	 */
	public static final FunctionCall built_in() throws ParseException {
		// The boolean flag is true for the line variants readln and writeln.
		Token t = null;
		FunctionCall builtIn = null;

		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case READ:
			t = jj_consume_token(READ);
			builtIn = new Read(t, false);
			break;
		case READLN:
			t = jj_consume_token(READLN);
			builtIn = new Read(t, true);
			break;
		case WRITE:
			t = jj_consume_token(WRITE);
			builtIn = new Write(t, false);
			break;
		case WRITELN:
			t = jj_consume_token(WRITELN);
			builtIn = new Write(t, true);
			break;
		default:
			jj_la1[42] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		// Arguments are parsed straight into the built-in node, and the statement's semicolon is
		// required afterwards.
		parameter_passing(builtIn);
		jj_consume_token(SEMICOLON);
		return builtIn;
	}

	/**
	 * Pasar parámetros.
	 * @param functionCall Built In.
	 *
	 */
	public static final void parameter_passing(FunctionCall functionCall) throws ParseException {
		// An empty argument list is accepted; the token set is the same one that starts any
		// expression.
		jj_consume_token(LPAREN);
		switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
		case LPAREN:
		case PLUS:
		case MINUS:
		case NOT:
		case READ:
		case READLN:
		case WRITE:
		case WRITELN:
		case INT2CHAR:
		case CHAR2INT:
		case TRUE:
		case FALSE:
		case INTEGER:
		case CHARACTER:
		case STRING:
		case IDENTIFIER:
			functionCall.addParameter(expression());
			label_17:
				while (true) {
					switch (jj_ntk==-1?jj_ntk_f():jj_ntk) {
					case COMMA:
						;
						break;
					default:
						jj_la1[43] = jj_gen;
						break label_17;
					}
					jj_consume_token(COMMA);
					functionCall.addParameter(expression());
				}
			break;
		default:
			jj_la1[44] = jj_gen;

		}
		jj_consume_token(RPAREN);
	}

	/**
	 * Set by the first constructor; any further construction throws, so there is only one static
	 * parser.
	 */
	private static boolean jj_initialized_once = false;
	/**
	 * Public so main can set its tokenDebug flag and lexical error manager.
	 */
	public static gclTokenManager token_source;
	static SimpleCharStream jj_input_stream;
	/**
	 * The last consumed token; its next links hold tokens already fetched by lookahead, which are
	 * reused before asking token_source.
	 */
	public static Token token;
	public static Token jj_nt;
	/**
	 * Kind of the token after token, or -1 when not yet computed; every consume resets it to -1.
	 */
	private static int jj_ntk;
	/**
	 * Used only during syntactic lookahead: jj_scanpos is the token being checked, jj_lastpos the
	 * furthest one reached.
	 */
	private static Token jj_scanpos, jj_lastpos;
	/**
	 * Remaining lookahead budget; jj_scan_token decrements it on each new token reached and
	 * signals success at zero.
	 */
	private static int jj_la;
	/**
	 * Increases on every successful consume; a jj_la1 slot equal to it means that choice point
	 * failed at the current token.
	 */
	private static int jj_gen;
	/**
	 * One slot per choice point; each default branch above writes jj_gen into its own index.
	 */
	private static final int[] jj_la1 = new int[45];

	/**
	 * Returns true when the declaration scan succeeds, either by matching fully or by using up the
	 * budget, which throws LookaheadSuccess. jj_save then records this attempt so an error report
	 * can replay it.
	 */
	private static boolean jj_2_1(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		try { return !jj_3_1(); }
		catch(LookaheadSuccess ls) { return true; }
		finally { jj_save(0, xla); }
	}

	/**
	 * Same scan as jj_2_1 for local variables of a function, saved in slot 1.
	 */
	private static boolean jj_2_2(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		try { return !jj_3_2(); }
		catch(LookaheadSuccess ls) { return true; }
		finally { jj_save(1, xla); }
	}

	/**
	 * Same scan for local variables of a procedure, saved in slot 2.
	 */
	private static boolean jj_2_3(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		try { return !jj_3_3(); }
		catch(LookaheadSuccess ls) { return true; }
		finally { jj_save(2, xla); }
	}

	/**
	 * Scan helpers return true on failure. The bracket part checks only LBRACKET and INTEGER
	 * because a three-token budget ends there. Example: int [ 5 uses the whole budget.
	 */
	private static boolean jj_3R_variable_type_455_25_25() {
		if (jj_scan_token(LBRACKET)) return true;
		if (jj_scan_token(INTEGER)) return true;
		return false;
	}

	/**
	 * Tries INT, then CHAR, then BOOL from the same start, restoring jj_scanpos before each try;
	 * it fails only if none matches.
	 */
	private static boolean jj_3R_variable_type_448_9_20() {
		Token xsp;
		xsp = jj_scanpos;
		if (jj_3R_variable_type_450_25_22()) {
		jj_scanpos = xsp;
		if (jj_3R_variable_type_451_25_23()) {
		jj_scanpos = xsp;
		if (jj_3R_variable_type_452_25_24()) return true;
		}
		}
		xsp = jj_scanpos;
		// The bracket part is optional: on failure jj_scanpos is restored and the scan goes on.
		if (jj_3R_variable_type_455_25_25()) jj_scanpos = xsp;
		return false;
	}

	/**
	 * An optional comma after the name; more names are not scanned, since the budget is used up by
	 * then.
	 */
	private static boolean jj_3R_variable_declaration_plus_438_17_26() {
		if (jj_scan_token(COMMA)) return true;
		return false;
	}

	private static boolean jj_3R_variable_type_452_25_24() {
		if (jj_scan_token(BOOL)) return true;
		return false;
	}

	private static boolean jj_3R_variable_type_451_25_23() {
		if (jj_scan_token(CHAR)) return true;
		return false;
	}

	private static boolean jj_3R_variable_type_450_25_22() {
		if (jj_scan_token(INT)) return true;
		return false;
	}

	/**
	 * Slots 1 and 3 run this same declaration scan, saved under different indices.
	 */
	private static boolean jj_3_3() {
		if (jj_3R_variable_declaration_414_9_19()) return true;
		return false;
	}

	/**
	 * Scans type, name and optional comma, then a semicolon. Example: int x ; reaches the
	 * semicolon as budget hits zero and succeeds. int f ( fails at the parenthesis, both as comma
	 * and as semicolon.
	 */
	private static boolean jj_3R_variable_declaration_414_9_19() {
		if (jj_3R_variable_type_448_9_20()) return true;
		if (jj_3R_variable_declaration_plus_428_9_21()) return true;
		if (jj_scan_token(SEMICOLON)) return true;
		return false;
	}

	private static boolean jj_3_1() {
		if (jj_3R_variable_declaration_414_9_19()) return true;
		return false;
	}

	private static boolean jj_3_2() {
		if (jj_3R_variable_declaration_414_9_19()) return true;
		return false;
	}

	/**
	 * After the name, a missing comma restores jj_scanpos so the semicolon is checked against the
	 * same token.
	 */
	private static boolean jj_3R_variable_declaration_plus_428_9_21() {
		if (jj_scan_token(IDENTIFIER)) return true;
		Token xsp;
		xsp = jj_scanpos;
		if (jj_3R_variable_declaration_plus_438_17_26()) jj_scanpos = xsp;
		return false;
	}

	/**
	 * Per choice point, a bitset of the token kinds it accepts: bit j of jj_la1_0[k] stands for
	 * kind j, and bit j of jj_la1_1[k] for kind 32 + j.
	 */
	private static int[] jj_la1_0;
	private static int[] jj_la1_1;
	private static void jj_la1_init_0() {
		jj_la1_0 = new int[] {
			0x40,0x700000,0x700000,0x800,0x700000,0x4000000,0xd1000,0xd1000,0xd1000,0x2000,
			0xd1000,0x4000,0xd1000,0x800,0x61000000,0x15000000,0x0,0x0,0x0,0x0,
			0x60000000,0x60000000,0x80000000,0x80000000,0x60000000,0x60000000,0x1000000,0x0,0x0,0x0,
			0x800,0x61000000,0x5000000,0x700000,0x700000,0x700000,0x700000,0x700000,0x200,0x700000,
			0x800,0x800000,0x0,0x800,0x61000000,
		};
	}
	private static void jj_la1_init_1() {
		jj_la1_1 = new int[] {
			0x0,0x2000000,0x2000000,0x0,0x0,0x0,0x200f000,0x200f000,0x200f000,0x0,
			0x200f000,0x0,0x200f000,0x0,0x27ff008,0x0,0x14,0x14,0x7e0,0x7e0,
			0x0,0x0,0x3,0x3,0x8,0x8,0x27ff000,0x27ff000,0x7c0000,0x30000,
			0x0,0x27ff008,0x0,0x2000000,0x2000000,0x0,0x2000000,0x2000000,0x0,0x0,
			0x0,0x0,0xf000,0x0,0x27ff008,
		};
	}
	static {
		// Filled once when the class loads, before any parse can report an error.
		jj_la1_init_0();
		jj_la1_init_1();
	}
	/**
	 * One chain of saved lookahead attempts per syntactic lookahead site, replayed by
	 * jj_rescan_token.
	 */
	private static final JJCalls[] jj_2_rtns = new JJCalls[3];
	/**
	 * True only while jj_rescan_token replays lookahead, so jj_scan_token records expected
	 * sequences instead of just scanning.
	 */
	private static boolean jj_rescan = false;
	/**
	 * Counts successful consumes; at 100 the saved lookahead chains drop their stale start tokens.
	 */
	private static int jj_gc = 0;

	public gcl_2(InputStream stream) {
	  this(stream, null);
	}
	/**
	 * Enforces the single static instance: a second construction prints a message and throws
	 * Error. The caller should use ReInit instead.
	 */
	public gcl_2(InputStream stream, String encoding) {
		if (jj_initialized_once) {
			System.out.println("ERROR: Second call to constructor of static parser.  ");
			System.out.println("\t   You must either use ReInit() or set the JavaCC option STATIC to false");
			System.out.println("\t   during parser generation.");
			throw new Error();
		}
		jj_initialized_once = true;
		// An unknown encoding name is rethrown as a RuntimeException.
		try { jj_input_stream = new SimpleCharStream(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
		token_source = new gclTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		// -1 matches no generation, so no choice point counts as tried before the first token.
		for (int i = 0; i < 45; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	public static void ReInit(InputStream stream) {
		ReInit(stream, null);
	}
	/**
	 * Resets the stream, token manager and all parse state on the existing instance; main uses
	 * this to switch from System.in to the source file.
	 */
	public static void ReInit(InputStream stream, String encoding) {
		try { jj_input_stream.ReInit(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 45; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * Same single-instance rule as the stream constructor, reading characters from a Reader
	 * without an encoding.
	 */
	public gcl_2(Reader stream) {
		if (jj_initialized_once) {
			System.out.println("ERROR: Second call to constructor of static parser. ");
			System.out.println("\t   You must either use ReInit() or set the JavaCC option STATIC to false");
			System.out.println("\t   during parser generation.");
			throw new Error();
		}
		jj_initialized_once = true;
		jj_input_stream = new SimpleCharStream(stream, 1, 1);
		token_source = new gclTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 45; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * Unlike the stream version, this creates the character stream and token manager if no
	 * constructor ran first.
	 */
	public static void ReInit(Reader stream) {
		if (jj_input_stream == null) {
			jj_input_stream = new SimpleCharStream(stream, 1, 1);
		} else {
			jj_input_stream.ReInit(stream, 1, 1);
		}
		if (token_source == null) {
			token_source = new gclTokenManager(jj_input_stream);
		}

		// ReInit runs even on a token manager just created above; it then only resets its state.
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 45; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * Uses an existing token manager; jj_input_stream is left unset.
	 */
	public gcl_2(gclTokenManager tm) {
		if (jj_initialized_once) {
			System.out.println("ERROR: Second call to constructor of static parser. ");
			System.out.println("\t   You must either use ReInit() or set the JavaCC option STATIC to false");
			System.out.println("\t   during parser generation.");
			throw new Error();
		}
		jj_initialized_once = true;
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 45; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * An instance method that still resets the shared static state.
	 */
	public void ReInit(gclTokenManager tm) {
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 45; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * Moves to the next token, reusing one fetched by lookahead when present. On a kind mismatch
	 * it restores the previous token, records the wanted kind and throws, so the caller's recovery
	 * starts from the unconsumed token.
	 */
	private static Token jj_consume_token(int kind) throws ParseException {
		Token oldToken;
		if ((oldToken = token).next != null) token = token.next;
		else token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		if (token.kind == kind) {
			jj_gen++;
			// Every 100 successful consumes, saved lookahead entries older than the current
			// generation drop their start tokens, so old parts of the token chain can be
			// collected.
			if (++jj_gc > 100) {
				jj_gc = 0;
				for (int i = 0; i < jj_2_rtns.length; i++) {
					JJCalls c = jj_2_rtns[i];
					while (c != null) {
						if (c.gen < jj_gen) c.first = null;
						c = c.next;
					}
				}
			}
			return token;
		}
		token = oldToken;
		jj_kind = kind;
		throw generateParseException();
	}

	/**
	 * Thrown to end a lookahead scan early when the budget is used up; returning this from
	 * fillInStackTrace skips stack capture, and the single instance jj_ls is reused.
	 */
	@SuppressWarnings("serial")
	static private final class LookaheadSuccess extends java.lang.Error {
		@Override
		public Throwable fillInStackTrace() {
			return this;
		}
	}
	private static final LookaheadSuccess jj_ls = new LookaheadSuccess();
	/**
	 * Returns true when the token does not match. The budget is spent only when the scan reaches a
	 * token beyond jj_lastpos, and success is thrown when the budget hits zero on a match at the
	 * furthest token.
	 */
	private static boolean jj_scan_token(int kind) {
		if (jj_scanpos == jj_lastpos) {
			jj_la--;
			if (jj_scanpos.next == null) {
				jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
			} else {
				jj_lastpos = jj_scanpos = jj_scanpos.next;
			}
		} else {
			jj_scanpos = jj_scanpos.next;
		}
		// During error reporting, the offset of jj_scanpos from token is recorded with the
		// expected kind to build multi-token expectations.
		if (jj_rescan) {
			int i = 0; Token tok = token;
			while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
			if (tok != null) jj_add_error_token(kind, i);
		}
		if (jj_scanpos.kind != kind) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) throw jj_ls;
		return false;
	}


	/**
	 * Consumes the next token whatever its kind and counts it as a new generation.
	 */
	public static final Token getNextToken() {
		if (token.next != null) token = token.next;
		else token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		jj_gen++;
		return token;
	}

	/**
	 * Peeks ahead without consuming: index 0 returns the current token and 1 the next, fetching
	 * any tokens not yet read.
	 */
	public static final Token getToken(int index) {
		Token t = token;
		for (int i = 0; i < index; i++) {
			if (t.next != null) t = t.next;
			else t = t.next = token_source.getNextToken();
		}
		return t;
	}

	/**
	 * Fetches the next token if needed and caches its kind in jj_ntk; the parse methods read the
	 * cache until a consume resets it.
	 */
	private static int jj_ntk_f() {
		if ((jj_nt=token.next) == null)
			return (jj_ntk = (token.next=token_source.getNextToken()).kind);
		else
			return (jj_ntk = jj_nt.kind);
	}

	/**
	 * Expected-token sequences gathered for the ParseException being built.
	 */
	private static List<int[]> jj_expentries = new ArrayList<int[]>();
	private static int[] jj_expentry;
	private static int jj_kind = -1;
	/**
	 * The sequence of kinds being built from rescanned lookahead, by offset from token; offsets of
	 * 100 or more are ignored.
	 */
	private static int[] jj_lasttokens = new int[100];
	private static int jj_endpos;

	/**
	 * Extends the current sequence when pos directly follows it. Otherwise the sequence so far is
	 * copied and compared element by element with stored entries of the same length, and the new
	 * kind is placed at pos.
	 */
	private static void jj_add_error_token(int kind, int pos) {
		if (pos >= 100) {
			return;
		}

		if (pos == jj_endpos + 1) {
			jj_lasttokens[jj_endpos++] = kind;
		} else if (jj_endpos != 0) {
			jj_expentry = new int[jj_endpos];

			for (int i = 0; i < jj_endpos; i++) {
				jj_expentry[i] = jj_lasttokens[i];
			}

			for (int[] oldentry : jj_expentries) {
				if (oldentry.length == jj_expentry.length) {
					boolean isMatched = true;

					for (int i = 0; i < jj_expentry.length; i++) {
						if (oldentry[i] != jj_expentry[i]) {
							isMatched = false;
							break;
						}

					}

					if (isMatched) {
						jj_expentries.add(jj_expentry);
						break;
					}
				}
			}

			if (pos != 0) {
				jj_lasttokens[(jj_endpos = pos) - 1] = kind;
			}
		}
	}

	/**
	 * Collects expected kinds from jj_kind and from every choice point whose slot equals jj_gen,
	 * meaning it was tried at the current token. Example: if slot k holds jj_gen and bit 3 of
	 * jj_la1_1[k] is set, kind 35 is reported.
	 */
	public static ParseException generateParseException() {
		jj_expentries.clear();
		// 61 entries, one for each token kind this code reports.
		boolean[] la1tokens = new boolean[61];

		if (jj_kind >= 0) {
			la1tokens[jj_kind] = true;
			jj_kind = -1;
		}

		for (int i = 0; i < 45; i++) {
			if (jj_la1[i] == jj_gen) {
				for (int j = 0; j < 32; j++) {
					if ((jj_la1_0[i] & (1 << j)) != 0) {
						la1tokens[j] = true;
					}

					if ((jj_la1_1[i] & (1 << j)) != 0) {
						la1tokens[32 + j] = true;
					}

				}

			}
		}

		for (int i = 0; i < 61; i++) {
			if (la1tokens[i]) {
				jj_expentry = new int[1];
				jj_expentry[0] = i;
				jj_expentries.add(jj_expentry);
			}
		}

		jj_endpos = 0;
		// The rescan adds multi-token sequences from saved lookahead, and the final call with 0, 0
		// makes jj_add_error_token handle the sequence still being built.
		jj_rescan_token();
		jj_add_error_token(0, 0);


		int[][] exptokseq = new int[jj_expentries.size()][];
		for (int i = 0; i < jj_expentries.size(); i++) {
			exptokseq[i] = jj_expentries.get(i);
		}

		// The exception carries the current token, the expected sequences and the token images
		// used for its message.
		return new ParseException(token, exptokseq, tokenImage);
	}

	private static boolean trace_enabled = false;

	public static final boolean trace_enabled() {
		return trace_enabled;
	}

	public static final void enable_tracing() {
	}

	public static final void disable_tracing() {
	}

	/**
	 * Replays each saved lookahead whose gen is beyond jj_gen, from its first token and with its
	 * budget, while jj_rescan is set. A LookaheadSuccess only ends the replay of that slot.
	 */
	private static void jj_rescan_token() {
		jj_rescan = true;
		for (int i = 0; i < 3; i++) {
			try {
				JJCalls p = jj_2_rtns[i];

				do {
					if (p.gen > jj_gen) {
						jj_la = p.arg;jj_lastpos = jj_scanpos = p.first;
						switch (i) {
							case 0:jj_3_1();break;
							case 1:jj_3_2();break;
							case 2:jj_3_3();break;
						}
					}
					p = p.next;
				} while (p != null);

			} catch(LookaheadSuccess ls) { }
		}
		jj_rescan = false;
	}

	/**
	 * Reuses the first entry in the chain whose gen is not beyond jj_gen, or appends a new one.
	 * gen becomes jj_gen plus the tokens scanned. Example: budget 3 ending with jj_la 1 gives
	 * jj_gen + 2.
	 */
	private static void jj_save(int index, int xla) {
		JJCalls p = jj_2_rtns[index];
		while (p.gen > jj_gen) {
			if (p.next == null) { p = p.next = new JJCalls(); break; }
			p = p.next;
		}

		p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
	}

	/**
	 * One saved lookahead attempt: the generation it reaches, its start token, its budget, and the
	 * next attempt saved at the same site.
	 */
	static final class JJCalls {
		int gen;
		Token first;
		int arg;
		JJCalls next;
	}

}
