package linx.lib.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import linx.lib.model.TipoDado;

/**
 * Formats values for display in the Brazilian convention: "R$ 1.234,56", "20.000",
 * "25/01/2018", "14:30", "ABC-1234".
 */
public final class TextFormatter {

	private static final Locale PT_BR = new Locale("pt", "BR");

	private static final String PADRAO_DATA = "dd/MM/yyyy";
	private static final String PADRAO_DATA_HORA = "dd/MM/yyyy HH:mm:ss";
	private static final String PADRAO_HORA = "HH:mm";

	private TextFormatter() {
	}

	/**
	 * Takes a number written with a dot as decimal separator, e.g. "1234.5" gives "R$ 1.234,50".
	 * Text that is not a number is returned unchanged, and null gives "".
	 */
	public static String formatCurrency(String valor) {
		if (valor == null)
			return "";
		try {
			return formatCurrency(Double.parseDouble(valor.trim()));
		} catch (NumberFormatException e) {
			return valor;
		}
	}

	/**
	 * 1234.5 gives "R$ 1.234,50"; -1 gives "-R$ 1,00".
	 */
	public static String formatCurrency(double valor) {
		return new DecimalFormat("R$ #,##0.00", new DecimalFormatSymbols(PT_BR)).format(valor);
	}

	/**
	 * 1234.5 gives "1.234,50".
	 */
	public static String formatCurrencyNoSymbol(double valor) {
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR)).format(valor);
	}

	/**
	 * Groups thousands and keeps up to three decimals: "20000" gives "20.000", "1.5" gives "1,5".
	 * Text that is not a number is returned unchanged, and null gives "".
	 */
	public static String formatNumber(String numero) {
		if (numero == null)
			return "";
		try {
			return new DecimalFormat("#,##0.###", new DecimalFormatSymbols(PT_BR)).format(Double.parseDouble(numero.trim()));
		} catch (NumberFormatException e) {
			return numero;
		}
	}

	/**
	 * 20000 gives "20.000".
	 */
	public static String formatNumber(int numero) {
		return new DecimalFormat("#,##0", new DecimalFormatSymbols(PT_BR)).format(numero);
	}

	/**
	 * Upper case, with a hyphen after the three letters of a seven-character plate: "abc1234" gives
	 * "ABC-1234" and "abc1d23" gives "ABC-1D23". Other text is only upper-cased; null gives "".
	 */
	public static String formatPlaca(String placa) {
		if (placa == null)
			return "";
		String texto = placa.trim().toUpperCase(PT_BR);
		if (texto.length() == 7 && texto.indexOf('-') < 0)
			return texto.substring(0, 3) + "-" + texto.substring(3);
		return texto;
	}

	/**
	 * Chassis number (VIN) trimmed and in upper case; null gives "".
	 */
	public static String formatChassi(String chassi) {
		if (chassi == null)
			return "";
		return chassi.trim().toUpperCase(PT_BR);
	}

	/**
	 * Date only, "dd/MM/yyyy".
	 */
	public static String formatDate(Date data) {
		return formatDate(data, TipoDado.DATA);
	}

	/**
	 * DATA gives "dd/MM/yyyy"; DATAHORA gives "dd/MM/yyyy HH:mm:ss" (the patterns ParserHelper
	 * reads). A null date gives "".
	 */
	public static String formatDate(Date data, TipoDado tipoDado) {
		if (data == null)
			return "";
		String padrao;
		switch (tipoDado) {
			case DATA:
				padrao = PADRAO_DATA;
				break;
			default:
				padrao = PADRAO_DATA_HORA;
				break;
		}
		return new SimpleDateFormat(padrao, PT_BR).format(data);
	}

	/**
	 * Hours and minutes, "HH:mm". A null time gives "".
	 */
	public static String formatTime(Date hora) {
		if (hora == null)
			return "";
		return new SimpleDateFormat(PADRAO_HORA, PT_BR).format(hora);
	}

	/**
	 * Upper-cases only the first character: "segunda-feira, 10" gives "Segunda-feira, 10".
	 */
	public static String formatFirstToUpperCase(String texto) {
		if (texto == null || texto.isEmpty())
			return texto;
		return texto.substring(0, 1).toUpperCase(PT_BR) + texto.substring(1);
	}

	/**
	 * Turns a value written in reais into text that Double and BigDecimal parse: "R$ 1.234,56"
	 * and "1.234,56" give "1234.56". Text without a comma already uses the dot as decimal
	 * separator and only loses the symbol and spaces ("1234.56" stays "1234.56"). Null or empty
	 * text gives "0".
	 */
	public static String fromRealStringToDoubleString(String valor) {
		if (valor == null)
			return "0";
		String texto = valor.replace("R$", "").replace("\u00A0", "").replace(" ", "").trim();
		if (texto.isEmpty())
			return "0";
		if (texto.indexOf(',') >= 0)
			texto = texto.replace(".", "").replace(',', '.');
		return texto;
	}
}
