/*
 * Wraps the app's default SharedPreferences in static getter and setter pairs. Each pair reads or
 * writes one key taken from a Set constant, and the getter falls back to that constant's default
 * when nothing is stored. The network values combine into a base URL: getBaseUrl calls isNetHttps,
 * getHost and getNetPort, and getHost picks either the FQDN or the IP according to the FQDN
 * switch. Every setter opens its own editor and commits synchronously, so the value is written
 * before the call returns. Some flags are stored as real booleans and others as "true"/"false"
 * strings, so each key must always be written and read with the same type.
 */
package linx.lib.util;

import android.content.Context;
import android.preference.PreferenceManager;

import linx.lib.R;
import linx.lib.model.Filial;
import linx.lib.model.aprovacaoDescontosOs.UsuarioNotificacao;
import linx.lib.model.configuracao.Set;
import linx.lib.util.net.AdequacoesWSJava;

/**
 * Holds no state of its own; every call reopens the default preferences from the given Context, so
 * any Context of the same app sees the same values.
 */
public class PreferenceHelper {
	public static void setNetworkDefaultValues(Context context) {
		// With readAgain false, the defaults from the network preference XML are copied only the
		// first time this runs, and values already stored are never replaced. Once written, those
		// XML defaults take precedence over the Set defaults that the getters pass in.
		PreferenceManager.setDefaultValues(context, R.xml.network_preference, false);
	}
	
	/**
	 * Works the same way as the network variant but for the advanced preference XML; each XML has
	 * its own defaults, so both methods must be called to apply both sets.
	 */
	public static void setAdvancedDefaultValues(Context context) {
		PreferenceManager.setDefaultValues(context, R.xml.advanced_preference, false);
	}
	
	
	/*
	 * network preference
	 */
	
	
	public static String getBaseUrl(Context context) {
		return (isNetHttps(context) ? "https" : "http") + "://" + getHost(context) + ":" + getNetPort(context);
	}

	public static String getHost(Context context) {
		// Only the host chosen by the FQDN switch is used; the other one stays stored, so
		// switching back restores the earlier address without entering it again.
		return isEnableFqdn(context) ? getNetFqdn(context) : getNetIp(context);
	}
	
	public static String getNetIp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.NET_IP.key(), Set.NET_IP.defValue());
	}
	
	public static String getNetFqdn(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.NET_FQDN.key(), Set.NET_FQDN.defValue());
	}
	
	/**
	 * The port stays text from storage to URL and is never parsed to a number, so any string
	 * stored here goes into getBaseUrl unchanged.
	 */
	public static String getNetPort(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.NET_PORT.key(), Set.NET_PORT.defValue());
	}
	
	public static void setNetPort(Context context,String porta) {
		// Stores the port as text because getNetPort reads it with getString; a number stored
		// under this key would make that read throw ClassCastException.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.NET_PORT.key(), porta).commit();
	}

	public static boolean isNetHttps(Context context) {
		// When AdequacoesWSJava.isWsJava() returns false, the scheme is plain HTTP whatever the
		// stored switch says, so setNetHttps has no visible effect in that case.
		if (!AdequacoesWSJava.isWsJava()) return false;
		// The Set default is text, so it is parsed with Boolean.valueOf: only "true", in any
		// letter case, gives true, and anything else, null included, gives false.
		final Boolean defValue = Boolean.valueOf(Set.NET_HTTPS.defValue());
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Set.NET_HTTPS.key(), defValue);
	}
	
	public static void setNetHttps(Context context, boolean isNetHttps) {
		// Written with putBoolean to match the getBoolean read in isNetHttps.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Set.NET_HTTPS.key(), isNetHttps).commit();
	}
	
	public static boolean isEnableFqdn(Context context) {
		// When the key is absent this falls back to the Set default; fqdnIsNotOk reads the same
		// key with a fixed false instead.
		Boolean defValue = Boolean.valueOf(Set.NET_ENABLE_FQDN.defValue());
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Set.NET_ENABLE_FQDN.key(), defValue);
	}
	
	/*
	 * advanced preference
	 */
	public static String getDevPin(Context context) {
		// No format check is applied here or in the device setters below; whatever string was
		// stored comes back unchanged.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.DEV_PIN.key(), Set.DEV_PIN.defValue());
	}

	public static void setDevPin(Context context, String devpin) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.DEV_PIN.key(), devpin).commit();
	}

	public static String getDevDms(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.DEV_DMS.key(), Set.DEV_DMS.defValue());
	}

	public static void setDevDms(Context context, String devdms) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.DEV_DMS.key(), devdms).commit();
	}
	
	/*
	 * Other parameters
	 */

	public static String getUsername(Context context) {
		// The username and password are kept as plain strings in the same preference file as every
		// other setting, and they are returned exactly as stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.USERNAME.key(), Set.USERNAME.defValue());
	}

	public static void setUsername(Context context, String username) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.USERNAME.key(), username).commit();
	}
	
	public static String getPassword(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.PASSWORD.key(), Set.PASSWORD.defValue());
	}

	public static void setPassword(Context context, String password) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.PASSWORD.key(), password).commit();
	}
	
	public static boolean isAutoLogin(Context context) {
		// The auto-login flag is stored as a string, so it is read with getString and then parsed.
		// A missing key uses the Set default text, and null or any value other than "true" gives
		// false.
		return Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(Set.AUTO_LOGIN.key(), Set.AUTO_LOGIN.defValue()));
	}

	public static void setAutoLogin(Context context, boolean autoLogin) {
		// String.valueOf writes "true" or "false", which keeps the key in the string form
		// isAutoLogin expects; using putBoolean here would make that getString read throw.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.AUTO_LOGIN.key(), String.valueOf(autoLogin)).commit();
	}
	
	public static String getReportEmail(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.REPORT_EMAIL.key(), Set.REPORT_EMAIL.defValue());
	}

	public static void setReportEmail(Context context, String reportemail) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.REPORT_EMAIL.key(), reportemail).commit();
	}
	
	public static String getPacotesCheckin(Context context) {
		// The check-in packages value is stored and returned as one string, with no parsing in
		// this class.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CHECKIN_PACOTES.key(), Set.CHECKIN_PACOTES.defValue());
	}
	
	public static void setPacotesCheckin(Context context, String pacotes) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CHECKIN_PACOTES.key(), pacotes).commit();
	}
	
	
	public static boolean useBuildInCamera(Context context) {
		// Read as a real boolean with the parsed Set default, so anything that writes this key
		// must use putBoolean.
		final Boolean defValue = Boolean.valueOf(Set.BUILD_IN_CAMERA.defValue());
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Set.BUILD_IN_CAMERA.key(), defValue);
	}
	
	public static boolean isViewDemo(Context context) {
		final Boolean defValue = Boolean.valueOf(Set.VIEW_DEMO.defValue());
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Set.VIEW_DEMO.key(),defValue);
	}

	public static void setViewDemo(Context context, boolean isViewDemo) {
		// Written with putBoolean to match the getBoolean read in isViewDemo; the same pairing
		// holds for the check-in exclusion flag below.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Set.VIEW_DEMO.key(), isViewDemo).commit();
	}
	
	public static String getCodigoModeloVeiculo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CHECKIN_CODIGO_MODELO_VEICULO.key(), Set.CHECKIN_CODIGO_MODELO_VEICULO.defValue());
	}
	
	public static void setCodigoModeloVeiculo(Context context, String codigoModeloVeiculo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CHECKIN_CODIGO_MODELO_VEICULO.key(), codigoModeloVeiculo).commit();
	}
	
	public static String getDescricaoModeloVeiculo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CHECKIN_DESCRICAO_MODELO_VEICULO.key(), Set.CHECKIN_DESCRICAO_MODELO_VEICULO.defValue());
	}
	
	public static void setDescricaoModeloVeiculo(Context context, String descricaoModeloVeiculo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CHECKIN_DESCRICAO_MODELO_VEICULO.key(), descricaoModeloVeiculo).commit();
	}

	public static boolean isExcluirCheckin(Context context) {
		final Boolean defValue = Boolean.valueOf(Set.EXCLUIR_CHECKIN.defValue());
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Set.EXCLUIR_CHECKIN.key(), defValue);
	}
	
	public static void setExcluirCheckin(Context context, boolean excluirCheckin) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Set.EXCLUIR_CHECKIN.key(), excluirCheckin).commit();
	}
	
	/*
	 * Dados usuario para Notificacao
	 */
	
	public static void setUsuarioNotificacao(Context context,String codigoUsuario,Filial filial) {
		// Each of the three values is committed in its own edit, so a read between commits can see
		// the new user code next to the old branch data. If filial is null, the user code is
		// already stored when filial.getBandeira() throws.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CODIGO_USUARIO.key(),codigoUsuario).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.BANDEIRA.key(),filial.getBandeira()).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CODIGO_FILIAL.key(),filial.getCodigoFilial()).commit();		
	}
	
	public static UsuarioNotificacao getUsuarioNotificacao(Context context){
		
		String codigoUsuario  = PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CODIGO_USUARIO.key(),Set.CODIGO_USUARIO.defValue());
		String bandeira  = PreferenceManager.getDefaultSharedPreferences(context).getString(Set.BANDEIRA.key(),Set.BANDEIRA.defValue());
		String codigoFilial  = PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CODIGO_FILIAL.key(),Set.CODIGO_FILIAL.defValue());
		// Rebuilds the user and branch from the three keys that setUsuarioNotificacao writes. A
		// key that was never written falls back to its own Set default, so an object is still
		// returned before the first save.
		return new UsuarioNotificacao(new Filial(codigoFilial,bandeira),codigoUsuario);
		
	}
	
	
	/*
	 *  Dados do Agendamento Prisma
	 */
	
	public static String getCarregarCamposCheckinResponse(Context context) {
		// Caches a whole server response as one string so that it survives process restarts.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CARREGAR_CAMPOS_CHECKIN_RESPONSE.key(), Set.CARREGAR_CAMPOS_CHECKIN_RESPONSE.defValue());
	}
	
	public static void setCarregarCamposCheckinResponse(Context context, String carregarCamposCheckinResponse) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CARREGAR_CAMPOS_CHECKIN_RESPONSE.key(), carregarCamposCheckinResponse).commit();
	}
	
	public static String getCarregarCamposCheckinHyundaiResponse(Context context) {
		// Uses the ITENS key, not the key of the response above, so the two cached responses never
		// overwrite each other.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CARREGAR_CAMPOS_ITENS_CHECKIN_RESPONSE.key(), Set.CARREGAR_CAMPOS_ITENS_CHECKIN_RESPONSE.defValue());
	}
	
	public static void setCarregarCamposCheckinHyundaiResponse(Context context, String carregarCamposCheckinResponse) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CARREGAR_CAMPOS_ITENS_CHECKIN_RESPONSE.key(), carregarCamposCheckinResponse).commit();
	}
	
	public static String getCodigoCheckin(Context context) {
		// The check-in code stays stored until it is overwritten, or until null is passed, which
		// removes the key.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CODIGO_CHECKIN.key(), Set.CODIGO_CHECKIN.defValue());
	}
	
	public static void setCodigoCheckin(Context context, String codigoCheckin) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CODIGO_CHECKIN.key(), codigoCheckin).commit();;
	}
	
	public static boolean isAtualizarBusca(Context context) {
		// Uses the same string-encoded boolean as auto-login: setAtualizarBusca writes "true" or
		// "false", and this parses it back, treating a missing or odd value as false unless the
		// Set default text is "true".
		return Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(Set.ATUALIZAR_BUSCA.key(), Set.ATUALIZAR_BUSCA.defValue()));
	}

	public static void setAtualizarBusca(Context context, boolean isAtualizar) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.ATUALIZAR_BUSCA.key(), String.valueOf(isAtualizar)).commit();
	}

	public static String getPosicaoVeiculoNovoUsado(Context context) {
		// Each vehicle search setting below keeps its own selection under a separate string key;
		// the stored text is returned unchanged and is never checked against any list of allowed
		// values.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_VEICULO_NOVO_USADO.key(), Set.POSICAO_VEICULO_NOVO_USADO.defValue());
	}

	public static void setPosicaoVeiculoNovoUsado(Context context, String posicaoVeiculoNovoUsado) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_VEICULO_NOVO_USADO.key(), posicaoVeiculoNovoUsado).commit();;
	}
	
	public static String getPosicaoOrdenacaoVeiculoNovo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_ORDENACAO_VEICULO_NOVO.key(), Set.POSICAO_ORDENACAO_VEICULO_NOVO.defValue());
	}

	public static void setPosicaoOrdenacaoVeiculoNovo(Context context, String posicaoOrdenacaoVeiculoNovo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_ORDENACAO_VEICULO_NOVO.key(), posicaoOrdenacaoVeiculoNovo).commit();;
	}
	
	public static String getPosicaoOrdenacaoVeiculoUsado(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_ORDENACAO_VEICULO_USADO.key(), Set.POSICAO_ORDENACAO_VEICULO_USADO.defValue());
	}

	public static void setPosicaoOrdenacaoVeiculoUsado(Context context, String posicaoOrdenacaoVeiculoUsado) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_ORDENACAO_VEICULO_USADO.key(), posicaoOrdenacaoVeiculoUsado).commit();;
	}
	
	public static String getPosicaoBandeiraVeiculo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_BANDEIRA_VEICULO.key(), Set.POSICAO_BANDEIRA_VEICULO.defValue());
	}

	public static void setPosicaoBandeiraVeiculo(Context context, String posicaoBandeiraVeiculo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_BANDEIRA_VEICULO.key(), posicaoBandeiraVeiculo).commit();;
	}
	
	public static String getPosicaoFamiliaVeiculo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_FAMILIA_VEICULO.key(), Set.POSICAO_FAMILIA_VEICULO.defValue());
	}

	public static void setPosicaoFamiliaVeiculo(Context context, String posicaoFamiliaVeiculo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_FAMILIA_VEICULO.key(), posicaoFamiliaVeiculo).commit();;
	}
	
	public static String getDescricaoModeloVeiculoConsultaEstoque(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CONSULTA_ESTOQUE_MODELO_VEICULO.key(), Set.CONSULTA_ESTOQUE_MODELO_VEICULO.defValue());
	}

	public static void setDescricaoModeloVeiculoConsultaEstoque(Context context, String consultaEstoqueModeloVeiculo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CONSULTA_ESTOQUE_MODELO_VEICULO.key(), consultaEstoqueModeloVeiculo).commit();;
	}
	
	public static String getPosicaoPrecoVeiculo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_PRECO_VEICULO.key(), Set.POSICAO_PRECO_VEICULO.defValue());
	}

	public static void setPosicaoPrecoVeiculo(Context context, String posicaoPrecoVeiculo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_PRECO_VEICULO.key(), posicaoPrecoVeiculo).commit();;
	}

	
	public static String getPosicaoCombustivelVeiculoNovo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_COMBUSTIVEL_VEICULO_NOVO.key(), Set.POSICAO_COMBUSTIVEL_VEICULO_NOVO.defValue());
	}

	public static void setPosicaoCombustivelVeiculoNovo(Context context, String posicaoCombustivelVeiculoNovo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_COMBUSTIVEL_VEICULO_NOVO.key(), posicaoCombustivelVeiculoNovo).commit();;
	}
	
	
	public static String getPosicaoCombustivelVeiculoUsado(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_COMBUSTIVEL_VEICULO_USADO.key(), Set.POSICAO_COMBUSTIVEL_VEICULO_USADO.defValue());
	}

	public static void setPosicaoCombustivelVeiculoUsado(Context context, String posicaoCombustivelVeiculoUsado) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_COMBUSTIVEL_VEICULO_USADO.key(), posicaoCombustivelVeiculoUsado).commit();;
	}
	
	
	public static String getPosicaoAnoModeloMinimo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_ANO_MODELO_MINIMO.key(), Set.POSICAO_ANO_MODELO_MINIMO.defValue());
	}

	public static void setPosicaoAnoModeloMinimo(Context context, String posicaoAnoModeloMinimo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_ANO_MODELO_MINIMO.key(), posicaoAnoModeloMinimo).commit();;
	}
	
	public static String getPosicaoAnoModeloMaximo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_ANO_MODELO_MAXIMO.key(), Set.POSICAO_ANO_MODELO_MAXIMO.defValue());
	}

	public static void setPosicaoAnoModeloMaximo(Context context, String posicaoAnoModeloMaximo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_ANO_MODELO_MAXIMO.key(), posicaoAnoModeloMaximo).commit();;
	}
	
	public static String getPosicaoQuilometragemVeiculo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.POSICAO_QUILOMETRAGEM_VEICULO.key(), Set.POSICAO_QUILOMETRAGEM_VEICULO.defValue());
	}

	public static void setPosicaoQuilometragemVeiculo(Context context, String posicaoQuilometragemVeiculo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.POSICAO_QUILOMETRAGEM_VEICULO.key(), posicaoQuilometragemVeiculo).commit();;
	}
	

	public static String getDisponibilidadesMarcadas(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.DISPONIBILIDADES_MARCADAS.key(), Set.DISPONIBILIDADES_MARCADAS.defValue());
	}

	public static void setDisponibilidadesMarcadas(Context context, String disponibilidadesMarcadas) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.DISPONIBILIDADES_MARCADAS.key(), disponibilidadesMarcadas).commit();;
	}
	
	public static String getSituacoesVeiculoMarcadas(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.SITUACOES_VEICULO_MARCADAS.key(), Set.SITUACOES_VEICULO_MARCADAS.defValue());
	}

	public static void setSituacoesVeiculoMarcadas(Context context, String situacoesVeiculoMarcadas) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.SITUACOES_VEICULO_MARCADAS.key(), situacoesVeiculoMarcadas).commit();;
	}
	
	public static String getFiliaisMarcadas(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.FILIAIS_MARCADAS.key(), Set.FILIAIS_MARCADAS.defValue());
	}

	public static void setFiliaisMarcadas(Context context, String filiaisMarcadas) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.FILIAIS_MARCADAS.key(), filiaisMarcadas).commit();;
	}
	
	public static String getNumeroPrisma(Context context) {
		// The prism number and colour use separate keys, so setting one leaves the other as it
		// was.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CHECKIN_CODIGO_PRISMA.key(), Set.CHECKIN_CODIGO_PRISMA.defValue());
	}
	
	public static void setNumeroPrisma(Context context, String numeroPrisma) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CHECKIN_CODIGO_PRISMA.key(), numeroPrisma).commit();;
	}
	
	public static String getCorPrisma(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CHECKIN_COR_PRISMA.key(), Set.CHECKIN_COR_PRISMA.defValue());
	}

	public static void setCorPrisma(Context context, String corPrisma) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CHECKIN_COR_PRISMA.key(), corPrisma).commit();;
	}
	
	public static void setAgendamentoPassante(Context context, String codigoPassante) {
		// In Android SharedPreferences, putString with null removes the key, so passing null
		// clears the stored code and later reads fall back to the Set default.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Set.CHECKIN_AGENDAMENTO_PASSANTE.key(),codigoPassante).commit();;
	}
	
	public static boolean isAgendamentoSet(Context context){
		// Returns true whenever any string is stored, an empty one included. When the key is
		// absent, the result depends only on whether the Set default is null.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CHECKIN_AGENDAMENTO_PASSANTE.key(),Set.CHECKIN_AGENDAMENTO_PASSANTE.defValue())!=null;
		
	}
	
	public static String getAgendamentoPassante(Context context){
		// Evaluates the same read that isAgendamentoSet tests, so a true result there means this
		// returns a non-null string.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Set.CHECKIN_AGENDAMENTO_PASSANTE.key(),Set.CHECKIN_AGENDAMENTO_PASSANTE.defValue());
	}

	public static void setRequisicaoDesconto(Context context,String codigoRequisicao) {
		// Like the other setters, passing null removes the key, and getRequisicaoDesconto then
		// returns the Set default.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString(Set.CODIGO_REQUISICAO_DESCONTO.key(), codigoRequisicao).commit();;
	}
	
	public static String getRequisicaoDesconto(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(Set.CODIGO_REQUISICAO_DESCONTO.key(), Set.CODIGO_REQUISICAO_DESCONTO.defValue());
	}
	
	public static boolean fqdnIsNotOk(Context context) {
		// Reads the switch with a fixed false default instead of the Set default. When the key was
		// never stored, this returns false even if isEnableFqdn would treat FQDN as on.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Set.NET_ENABLE_FQDN.key(), false)) {
			return getNetFqdn(context).isEmpty();
		}
		return false;
	}
}
