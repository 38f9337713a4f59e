/*
 * Builds one workshop request of a budget from a JSON object: its identifying numbers,
 * description, status, service types, parts and services lists, and six money totals. The
 * constructor checks and reads seventeen keys in a fixed order and throws JSONException at the
 * first one missing, so it never returns an object with a field left unread. The Pecas and
 * Servicos arrays are turned, element by element, into PecaOrcamento and ServicoOrcamento objects
 * by private overloads of the list setters. Once built, the object is a plain holder whose public
 * setters replace values without checks.
 */
package linx.lib.model.orcamento;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OficinaSolicitacao {

	public OficinaSolicitacao(JSONObject objeto) throws JSONException {
		// has only checks that the key is present. getInt still throws JSONException when the
		// value cannot be read as an int, for example text like "abc".
		if (!objeto.has(OficinaSolicitacaoKeys.EMPRESA))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.EMPRESA + "\".");
		setEmpresa(objeto.getInt(OficinaSolicitacaoKeys.EMPRESA));
		if (!objeto.has(OficinaSolicitacaoKeys.REVENDA))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.REVENDA + "\".");
		setRevenda(objeto.getInt(OficinaSolicitacaoKeys.REVENDA));
		if (!objeto.has(OficinaSolicitacaoKeys.CONTATO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.CONTATO + "\".");
		setContato(objeto.getInt(OficinaSolicitacaoKeys.CONTATO));
		if (!objeto.has(OficinaSolicitacaoKeys.NUMERO_SOLICITACAO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.NUMERO_SOLICITACAO + "\".");
		setNumeroSolicitacao(objeto.getInt(OficinaSolicitacaoKeys.NUMERO_SOLICITACAO));
		if (!objeto.has(OficinaSolicitacaoKeys.NUMERO_ORCAMENTO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.NUMERO_ORCAMENTO + "\".");
		setNumeroOrcamento(objeto.getInt(OficinaSolicitacaoKeys.NUMERO_ORCAMENTO));
		if (!objeto.has(OficinaSolicitacaoKeys.DESCRICAO_SOLICITACAO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.DESCRICAO_SOLICITACAO + "\".");
		// The text fields are read with getString, so the request's description and both service
		// types come in as given, without trimming or checks.
		setDescricaoSolicitacao(objeto.getString(OficinaSolicitacaoKeys.DESCRICAO_SOLICITACAO));
		if (!objeto.has(OficinaSolicitacaoKeys.SITUACAO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.SITUACAO + "\".");
		setSituacao(objeto.getInt(OficinaSolicitacaoKeys.SITUACAO));
		if (!objeto.has(OficinaSolicitacaoKeys.TIPO_SERVICO_OS))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.TIPO_SERVICO_OS + "\".");
		setTipoServicoOS(objeto.getString(OficinaSolicitacaoKeys.TIPO_SERVICO_OS));
		if (!objeto.has(OficinaSolicitacaoKeys.TIPO_SERVICO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.TIPO_SERVICO + "\".");
		setTipoServico(objeto.getString(OficinaSolicitacaoKeys.TIPO_SERVICO));
		if (!objeto.has(OficinaSolicitacaoKeys.PECAS))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.PECAS + "\".");
		// Passing a JSONArray picks the private overload below, which parses each element. One
		// element that is not a valid part object aborts the whole constructor.
		setPecaList(objeto.getJSONArray(OficinaSolicitacaoKeys.PECAS));
		if (!objeto.has(OficinaSolicitacaoKeys.SERVICOS))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.SERVICOS + "\".");
		setServicoList(objeto.getJSONArray(OficinaSolicitacaoKeys.SERVICOS));
		if (!objeto.has(OficinaSolicitacaoKeys.TOTAL_PECAS))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.TOTAL_PECAS + "\".");
		// Totals are taken as given from the JSON and never recomputed. Nothing here compares them
		// with the sums over pecaList or servicoList.
		setTotalPecas(objeto.getDouble(OficinaSolicitacaoKeys.TOTAL_PECAS));
		if (!objeto.has(OficinaSolicitacaoKeys.TOTAL_PECAS_LIQUIDO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.TOTAL_PECAS_LIQUIDO + "\".");
		setTotalPecasLiquido(objeto.getDouble(OficinaSolicitacaoKeys.TOTAL_PECAS_LIQUIDO));
		if (!objeto.has(OficinaSolicitacaoKeys.TOTAL_SERVICOS))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.TOTAL_SERVICOS + "\".");
		setTotalServicos(objeto.getDouble(OficinaSolicitacaoKeys.TOTAL_SERVICOS));
		if (!objeto.has(OficinaSolicitacaoKeys.TOTAL_SERVICOS_LIQUIDO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.TOTAL_SERVICOS_LIQUIDO + "\".");
		setTotalServicosLiquido(objeto.getDouble(OficinaSolicitacaoKeys.TOTAL_SERVICOS_LIQUIDO));
		if (!objeto.has(OficinaSolicitacaoKeys.TOTAL))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.TOTAL + "\".");
		setTotal(objeto.getDouble(OficinaSolicitacaoKeys.TOTAL));
		if (!objeto.has(OficinaSolicitacaoKeys.TOTAL_LIQUIDO))
			throw new JSONException("Missing key: \"" + OficinaSolicitacaoKeys.TOTAL_LIQUIDO + "\".");
		// TotalLiquido is the last key read, so a request is only built when all seventeen keys
		// are present.
		setTotalLiquido(objeto.getDouble(OficinaSolicitacaoKeys.TOTAL_LIQUIDO));
	}

	/**
	 * The JSONArray argument type picks this private overload over the public List one. It builds
	 * a new list, so the constructor always leaves servicoList non-null, and an empty array gives
	 * an empty list.
	 */
	private void setServicoList(JSONArray servicos) throws JSONException {
		this.servicoList = new ArrayList<>();
		for (int i = 0; i < servicos.length(); i++)
			this.servicoList.add(new ServicoOrcamento(servicos.getJSONObject(i)));
	}

	/**
	 * Works like the service overload above: elements keep their array order, and each must be an
	 * object the PecaOrcamento constructor accepts.
	 */
	private void setPecaList(JSONArray pecas) throws JSONException {
		this.pecaList = new ArrayList<>();
		for (int i = 0; i < pecas.length(); i++)
			this.pecaList.add(new PecaOrcamento(pecas.getJSONObject(i)));
	}

	/**
	 * Fields are declared after the constructor. Java sets them to their defaults before any
	 * constructor code runs, so this placement changes nothing.
	 */
	private int empresa;
	private int revenda;
	private int contato;
	private int numeroSolicitacao;
	private int numeroOrcamento;
	private String descricaoSolicitacao;
	private int situacao;
	private String tipoServicoOS;
	private String tipoServico;
	/**
	 * Filled from Pecas by the constructor. The public setter below replaces the reference with
	 * the caller's own list.
	 */
	private List<PecaOrcamento> pecaList;
	private List<ServicoOrcamento> servicoList;
	private double totalPecas;
	private double totalPecasLiquido;
	private double totalServicos;
	private double totalServicosLiquido;
	private double total;
	private double totalLiquido;

	public int getEmpresa() {
		return empresa;
	}

	public void setEmpresa(int empresa) {
		this.empresa = empresa;
	}

	public int getRevenda() {
		return revenda;
	}

	public void setRevenda(int revenda) {
		this.revenda = revenda;
	}

	public int getContato() {
		return contato;
	}

	public void setContato(int contato) {
		this.contato = contato;
	}

	public int getNumeroSolicitacao() {
		return numeroSolicitacao;
	}

	public void setNumeroSolicitacao(int numeroSolicitacao) {
		this.numeroSolicitacao = numeroSolicitacao;
	}

	public int getNumeroOrcamento() {
		return numeroOrcamento;
	}

	public void setNumeroOrcamento(int numeroOrcamento) {
		this.numeroOrcamento = numeroOrcamento;
	}

	public String getDescricaoSolicitacao() {
		return descricaoSolicitacao;
	}

	public void setDescricaoSolicitacao(String descricaoSolicitacao) {
		this.descricaoSolicitacao = descricaoSolicitacao;
	}

	public int getSituacao() {
		return situacao;
	}

	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}

	public String getTipoServicoOS() {
		return tipoServicoOS;
	}

	public void setTipoServicoOS(String tipoServicoOS) {
		this.tipoServicoOS = tipoServicoOS;
	}

	public String getTipoServico() {
		return tipoServico;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller adding or removing items changes
	 * this request.
	 */
	public List<PecaOrcamento> getPecaList() {
		return pecaList;
	}

	/**
	 * Public overload that takes objects already built. It stores the argument as is, including
	 * null, which would break callers that iterate the result of getPecaList.
	 */
	public void setPecaList(List<PecaOrcamento> pecaList) {
		this.pecaList = pecaList;
	}

	public List<ServicoOrcamento> getServicoList() {
		return servicoList;
	}

	/**
	 * Like setPecaList, it stores the given reference directly and does no parsing or checking.
	 */
	public void setServicoList(List<ServicoOrcamento> servicoList) {
		this.servicoList = servicoList;
	}

	public double getTotalPecas() {
		return totalPecas;
	}

	public void setTotalPecas(double totalPecas) {
		this.totalPecas = totalPecas;
	}

	public double getTotalPecasLiquido() {
		return totalPecasLiquido;
	}

	public void setTotalPecasLiquido(double totalPecasLiquido) {
		this.totalPecasLiquido = totalPecasLiquido;
	}

	public double getTotalServicos() {
		return totalServicos;
	}

	public void setTotalServicos(double totalServicos) {
		this.totalServicos = totalServicos;
	}

	public double getTotalServicosLiquido() {
		return totalServicosLiquido;
	}

	public void setTotalServicosLiquido(double totalServicosLiquido) {
		this.totalServicosLiquido = totalServicosLiquido;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getTotalLiquido() {
		return totalLiquido;
	}

	public void setTotalLiquido(double totalLiquido) {
		this.totalLiquido = totalLiquido;
	}

	/**
	 * Key names exactly as they appear in the JSON. Renaming one changes which key the constructor
	 * requires and reads.
	 */
	private static final class OficinaSolicitacaoKeys {

		private static final String EMPRESA = "Empresa";
		private static final String REVENDA = "Revenda";
		private static final String CONTATO = "Contato";
		private static final String NUMERO_SOLICITACAO = "NumeroSolicitacao";
		private static final String NUMERO_ORCAMENTO = "NumeroOrcamento";
		private static final String DESCRICAO_SOLICITACAO = "DescricaoSolicitacao";
		private static final String SITUACAO = "Situacao";
		private static final String TIPO_SERVICO_OS = "TipoServicoOS";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String PECAS = "Pecas";
		private static final String SERVICOS = "Servicos";
		private static final String TOTAL_PECAS = "TotalPecas";
		private static final String TOTAL_PECAS_LIQUIDO = "TotalPecasLiquido";
		private static final String TOTAL_SERVICOS = "TotalServicos";
		private static final String TOTAL_SERVICOS_LIQUIDO = "TotalServicosLiquido";
		private static final String TOTAL = "Total";
		private static final String TOTAL_LIQUIDO = "TotalLiquido";
	}
}
