package linx.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import linx.lib.model.TipoDado;

public class ParserHelper {

	/**
	 * Uses the date-time pattern. Despite the throws clause, unparseable text returns null.
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		return parseDate(dateStr, TipoDado.DATAHORA);
	}
	
	public static String dateToString(Date date, String formatString){
		
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(formatString);
		
		return formatter.format(date);
	}
	
	/**
	 * DATA parses the date only; every other TipoDado uses the date-time pattern. A mismatch
	 * returns null instead of throwing.
	 */
	public static Date parseDate(String dateStr, TipoDado tipoDado){
		
		SimpleDateFormat formatter = new SimpleDateFormat();
		switch(tipoDado){
		case DATA:
			formatter.applyPattern("dd/MM/yyyy");
			break;
		default:
			formatter.applyPattern("dd/MM/yyyy HH:mm:ss");
			break;
		}
		Date date = null;
			try {
				date = formatter.parse(dateStr);
			} catch (ParseException e) {
				return null;
			}
		
		return date;
	}
	
	public static Date parseDate(String dateStr, String mask){
		
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(mask);
		Date date = null;
			try {
				date = formatter.parse(dateStr);
			} catch (ParseException e) {
				return null;
			}
		
		return date;
	}
	
	/**
	 * Formats a Date into text, always using the pt-BR locale.
	 */
	public static String formatDate(Date date, String mask){
		
		SimpleDateFormat formatter = new SimpleDateFormat(mask, new Locale("pt", "BR"));

		return formatter.format(date);
	}

	public static double parseDouble(String doubleStr) {
		
		double number = 0;
		try {
			// Commas are removed as grouping marks, so "1,234.5" gives 1234.5 but "1,5" gives 15.
			// Unparseable text returns 0. Null input throws NullPointerException, which is not
			// caught.
			number = Double.parseDouble(doubleStr.replace(",",""));
		} catch (NumberFormatException e) {
			return 0;
		}
		
		return number;
	}

	public static int parseInt(String intStr) {

		int number = 0;
		try {
			// Invalid or null text returns 0, which cannot be told apart from a real 0.
			number = Integer.parseInt(intStr);
		} catch (NumberFormatException e) {
			return 0;
		}
		return number;
	}
	
	public static Date parseTime(String formatHourMinute) throws ParseException {
		
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",new Locale("pt", "BR"));
		
		return formatter.parse(formatHourMinute);
	}
	
	/**
	 * Método responsável por buscar a diferença entre duas datas
	 * no tempo determinado
	 * 
	 * @param inicio Data início
	 * @param fim Data fim 
	 * @param unidade Unidade de tempo a ser convertido
	 * @return long
	 */
	public static long getDiferencaEntreDatas(Date inicio, Date fim, TimeUnit unidade){
		
		// Negative when fim is before inicio. convert truncates, so 90 minutes in HOURS gives 1.
		long diference = fim.getTime()-inicio.getTime();
		diference = unidade.convert(diference, TimeUnit.MILLISECONDS);
		
		return diference;
	}
	
	/**
	 * Método responsável pelo cálculo de data
	 * 
	 * @param data Data inicial
	 * @param mascaraData Máscara passada ex: dd/MM/yyyy
	 * @param unidadeTempo Unidade de tempo a ser operada Calendar.DAY_OF_MONTH
	 * @param incremento Qtd a ser acrescentada
	 * @return String Data formatada.
	 * @throws ParseException 
	 */
	public static String getCalculoData(String data, String mascaraData, Integer unidadeTempo, Integer incremento) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(mascaraData,new Locale("pt", "BR"));
		Date dataFormatada = sdf.parse(data);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataFormatada);
		// Calendar.add rolls into higher fields, so adding days can cross a month. The result is
		// formatted with the input mask, so any field outside the mask is lost.
		cal.add(unidadeTempo,incremento);
		return sdf.format(cal.getTime());
	}
}
