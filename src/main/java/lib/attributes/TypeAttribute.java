package lib.attributes;

import java.util.Objects;

import lib.symbolTable.Symbol;
import lib.symbolTable.SymbolVariable;

/**
 * Acompaña cada nodo del árbol de sintaxis abstracta, de información
 * semántica, para la etapa de generación de código.
 */
public class TypeAttribute implements Cloneable {

	Symbol.Type type = Symbol.Type.UNDEFINED;
	SymbolVariable.Access access = SymbolVariable.Access.VALUE;
	boolean isArray = false;

	/**
	 * Stay at -1 for non-array attributes. For arrays they are inclusive index bounds.
	 */
	int start = -1;
	int end = -1;

	/**
	 * FUNCION: Crea un nuevo objeto de atributos de tipo para un Nodo, con
	 * acceso VALUE. 
	 * 
	 * ENTRADA(S): 
	 * type: Tipo del nodo.
	 */
	public TypeAttribute(Symbol.Type type) {
		this.type = Objects.requireNonNull(type);
	}

	/**
	 * FUNCION: Crea un nuevo objeto de atributos de un array para un Nodo. 
	 * 
	 * ENTRADA(S): 
	 * type: Tipo del array.
	 * length: Tamaño del array.
	 */
	public TypeAttribute(Symbol.Type type, int length) {
		this.type = Objects.requireNonNull(type);
		this.isArray = true;
		this.start = 0;
		// Inclusive end: a length of 5 gives 0..4, and a length of 0 gives an end of -1.
		this.end = length - 1;
	}

	/**
	 * FUNCION: Crea un nuevo objeto de atributos de array para un Nodo. 
	 * 
	 * ENTRADA(S): 
	 * type: Tipo del array.
	 * start: Índice de inicio de la array.
	 * end: Índice de final de la array.
	 */
	public TypeAttribute(Symbol.Type type, int start, int end) {
		this.type = Objects.requireNonNull(type);
		this.isArray = true;
		// Nothing checks that start is less than or equal to end.
		this.start = start;
		this.end = end;
	}

	/**
	 * FUNCION: Constructor para TypeAttribute con tipo de acceso específico.
	 * 
	 * ENTRADA(S):
	 * type: Tipo del nodo.
	 * access: Tipo de acceso al atributo en el nodo.
	 */
	public TypeAttribute(Symbol.Type type, SymbolVariable.Access access) {
		this.type = Objects.requireNonNull(type);
		this.access = Objects.requireNonNull(access);
	}

	/**
	 * FUNCION: Crea un nuevo objeto de atributos de un array para un Nodo. 
	 * 
	 * ENTRADA(S): 
	 * type: Tipo del array.
	 * length: Tamaño del array.
	 */
	public TypeAttribute(Symbol.Type type, SymbolVariable.Access access, int length) {
		this.type = Objects.requireNonNull(type);
		this.access = Objects.requireNonNull(access);
		this.isArray = true;
		this.start = 0;
		this.end = length - 1;
	}

	/**
	 * FUNCION: Crea un nuevo objeto de atributos de array para un Nodo. 
	 * 
	 * ENTRADA(S): 
	 * type: Tipo del array.
	 * start: Índice de inicio de la array.
	 * end: Índice de final de la array.
	 */
	public TypeAttribute(Symbol.Type type, SymbolVariable.Access access, int start, int end) {
		this.type = Objects.requireNonNull(type);
		this.access = Objects.requireNonNull(access);
		this.isArray = true;
		this.start = start;
		this.end = end;
	}

	/**
	 * FUNCION: Retorna un booleano indicando si el tipo es un array. 
	 */
	public boolean isArray() {
		return isArray;
	}

	/**
	 * FUNCION: Retorna el tipo del nodo. 
	 */
	public Symbol.Type getType() {
		return type;
	}

	/**
	 * FUNCION: Retorna el tipo de acceso del atributo. 
	 */
	public SymbolVariable.Access getAccess() {
		return access;
	}

	/**
	 * FUNCION: Establece el tipo de acceso del atributo. 
	 * 
	 * ENTRADA(S): 
	 * access: Nuevo tipo de acceso.
	 */
	public void setAccess(SymbolVariable.Access access) {
		// Unlike the constructors, this does not reject null.
		this.access = access;
	}

	/**
	 * FUNCION: Retorna el índice de inicio del atributo. 
	 */
	public int getStart() {
		return start;
	}

	/**
	 * FUNCION: Retorna el índice de final del atributo. 
	 */
	public int getEnd() {
		return end;
	}

	@Override
	public TypeAttribute clone() throws CloneNotSupportedException {
		// Object.clone throws only if the class is not Cloneable, which this one is. The copy is
		// field by field.
		return (TypeAttribute) super.clone();
	}
}
