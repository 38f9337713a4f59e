package linx.lib.model;

/**
 * Kind of date value to parse or format: DATA is the date only (dd/MM/yyyy), DATAHORA the date
 * with the time (dd/MM/yyyy HH:mm:ss).
 */
public enum TipoDado {
	DATA, DATAHORA
}
