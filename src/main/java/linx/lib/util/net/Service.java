/*
 * Maps each backend service and each operation to a URL path segment and builds full request paths
 * by concatenation: an Operation joins its Service's path(), which puts DISPLAY_NAME in front,
 * with its own segment. Both enums also keep a static map from their bare segment (the toString()
 * value) back to the constant, filled once in a static block after all constants exist, so
 * fromString accepts only that bare segment and not a full path. PostTask passes an Operation to
 * HttpRequest.post and hands the same Operation back to its listener, which uses it to tell apart
 * several requests sharing one listener.
 */
package linx.lib.util.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Most constants carry a single segment with a leading slash; ORCAMENTO and FICHA_GERENCIAMENTO
 * carry three-segment paths, which still concatenate the same way.
 */
public enum Service {
	LINX_DMS_MOBILE            ("/LinxDMSMobile.dll"),
	FICHA_ATENDIMENTO          ("/FichaAtendimento.dll"),
	CONSULTA_ESTOQUE           ("/ConsultaEstoque.dll"),
	AVALIACAO_SEMINOVO         ("/AvaliacaoSeminovo.dll"),
	RELATORIOS                 ("/Relatorios.dll"),
	CHECKIN_OFICINA            ("/CheckinOficina.dll"),
	VALORIZACAO_OS             ("/ValorizacaoOs.dll"),
	APROVACAO_PROPOSTA         ("/AprovacaoProposta.dll"),
	APROVACAO_DESCONTO_OS      ("/AprovacaoDescontoOs.dll"),
	OFICINA_MECANICO           ("/ChecklistMecanico.dll"),
	ORCAMENTO	               ("/LinxDMS/Oficina/Orcamento"),
	FICHA_GERENCIAMENTO		   ("/LinxDMS/Fabrica/Hyundai"),
	/**
	 * IMPRIME_OS reuses RELATORIOS's segment, so both yield "/Services/Relatorios.dll"; in
	 * stringToEnum the later put wins, and fromString("/Relatorios.dll") returns IMPRIME_OS.
	 */
	IMPRIME_OS				   ("/Relatorios.dll"),
	/**
	 * VERIFICAR_VERSAO_APK repeats this segment in its own path, so its full path is "/Services" +
	 * "/versao" + "/versao/verificarVersaoApk" = "/Services/versao/versao/verificarVersaoApk".
	 */
	APK_KEEPER				   ("/versao");
	/**
	 * Root segment put in front of every Service.path(), and through it every Operation.path();
	 * changing it moves every request path at once.
	 */
	public static final String DISPLAY_NAME = "/Services";
	/**
	 * Enum constants are created before other static fields, so this map cannot be filled from the
	 * constructor; the static block below fills it once all constants exist.
	 */
	private static final Map<String, Service> stringToEnum = new HashMap<String, Service>();

	static { // Initialize map from path to enum constant
		// values() returns constants in declaration order, so when two constants share a segment
		// the last one overwrites the earlier entry.
		for (Service service : values())
			stringToEnum.put(service.toString(), service);
	}

	/**
	 * Segment with a leading slash and no trailing slash, so concatenations in path() need no
	 * separator.
	 */
	private final String path;

	Service(String path) {
		this.path = path;
	}

	/**
	 * Returns the bare segment instead of the constant name, which is what stringToEnum is keyed
	 * on; name() still gives the identifier.
	 */
	@Override
	public String toString() {
		return path;
	}

	/**
	 * Exact, case-sensitive HashMap lookup of a bare segment; returns null for unknown text, for
	 * null, or for a full path produced by path().
	 */
	public static Service fromString(String symbol) {
		return stringToEnum.get(symbol);
	}

	/**
	 * Example: CONSULTA_ESTOQUE gives "/Services" + "/ConsultaEstoque.dll" =
	 * "/Services/ConsultaEstoque.dll".
	 */
	public String path() {
		return DISPLAY_NAME + path;
	}
	
	/**
	 * Each operation is bound to exactly one Service, and the Service argument, not the grouping
	 * comment above a constant, decides its prefix: APROVAR_ITENS_DESCONTOS_OS sits in the
	 * discount group yet resolves under ValorizacaoOs.dll, and IMPRESSAO_FICHA resolves under
	 * CheckinOficina.dll.
	 */
	public enum Operation {
		// LINX_DMS_MOBILE
		EFETUAR_LOGIN						(Service.LINX_DMS_MOBILE, "/efetuarLogin"),
		MANTER_FOTO_VEICULO					(Service.LINX_DMS_MOBILE, "/manterFotoVeiculo"),
		PAREAR_DISPOSITIVO  				(Service.LINX_DMS_MOBILE, "/parearDispositivo"),
		RECUPERAR_FOTO_VEICULO				(Service.LINX_DMS_MOBILE, "/recuperarFotoVeiculo"),
		BUSCA_VERSAO						(Service.LINX_DMS_MOBILE, "/buscaVersao"),
		/**
		 * Differs from BUSCA_VERSAO only by letter case; HashMap keys are case-sensitive, so both
		 * stay separate entries and fromString can return either.
		 */
		BUSCA_VERSAO_BD						(Service.LINX_DMS_MOBILE, "/BuscaVersao"),
		// OFICINA_MECANICO
		MANTER_EVIDENCIA_CHECKLIST     		(Service.OFICINA_MECANICO, "/ManterEvidenciaChecklist"),
		OBTER_CHECKLIST						(Service.OFICINA_MECANICO, "/ObterChecklistMecanico"),
		CARREGA_AGENDA_MECANICO				(Service.OFICINA_MECANICO, "/carregarAgendaMecanico"),
		MANTER_CHECKLIST_MECANICO			(Service.OFICINA_MECANICO, "/ManterChecklistMecanico"),
		INICIAR_CDT							(Service.OFICINA_MECANICO, "/iniciaCDT"),
		ENCERRAR_CDT						(Service.OFICINA_MECANICO, "/encerraCDT"),
		// FICHA_ATENDIMENTO
		BUSCAR_ATENDIMENTO_ABERTO 			(Service.FICHA_ATENDIMENTO, "/buscarAtendimentoAberto"),
		BUSCAR_CLIENTES           			(Service.FICHA_ATENDIMENTO, "/buscarClientes"),
		CARREGAR_CAMPOS_FICHA_ATENDIMENTO 	(Service.FICHA_ATENDIMENTO, "/carregarCamposFichaAtendimento"),
		CARREGAR_STATUS_CONSULTOR_VENDA   	(Service.FICHA_ATENDIMENTO, "/carregarStatusConsultorVenda"),
		MANTER_FICHA_ATENDIMENTO         	(Service.FICHA_ATENDIMENTO, "/manterFichaAtendimento"),
		CARREGAR_LEADS_MOBILE             	(Service.FICHA_ATENDIMENTO, "/carregarLeadsMobile"),
		GERAR_FICHA_POR_LEAD_MOBILE       	(Service.FICHA_ATENDIMENTO, "/gerarFichaPorLeadMobile"),
		CARREGAR_MODELOS_LEAD             	(Service.FICHA_ATENDIMENTO, "/carregarModelosLead"),
		CARREGAR_CORES_EXTERNAS_LEAD      	(Service.FICHA_ATENDIMENTO, "/carregarCoresExternasLead"),
		CARREGAR_CORES_INTERNAS_LEAD      	(Service.FICHA_ATENDIMENTO, "/carregarCoresInternasLead"),
		CARREGAR_ULTIMA_ATUALIZACAO_LEAD  	(Service.FICHA_ATENDIMENTO, "/carregarUltimaAtualizacaoLead"),
		ATUALIZAR_LEADS_MOBILE            	(Service.FICHA_ATENDIMENTO, "/atualizarLeadsMobile"),
		VERIFICAR_CADASTRO_CLIENTE_LEAD   	(Service.FICHA_ATENDIMENTO, "/verificarCadastroClienteLead"),
		VERIFICAR_MIDIA_ATRACAO				(Service.FICHA_ATENDIMENTO, "/carregarCodigoMidiaAtracao"),
		CARREGAR_MODELO_POR_MARCA			(Service.FICHA_ATENDIMENTO,	"/carregarModeloPorMarca"),

		// CONSULTA_ESTOQUE
		BUSCAR_VEICULOS                   	(Service.CONSULTA_ESTOQUE, "/buscarVeiculos"),
		CARREGAR_FILTROS_CONSULTA_ESTOQUE 	(Service.CONSULTA_ESTOQUE, "/carregarFiltrosConsultaEstoque"),
		MANTER_RESERVA_VEICULO				(Service.CONSULTA_ESTOQUE, "/manterReservaVeiculo"),
		// AVALIACAO_SEMINOVO
		BUSCAR_AVALIACAO_SEMINOVO         	(Service.AVALIACAO_SEMINOVO, "/buscarAvaliacaoSeminovo"),
		CARREGAR_CAMPOS_AVALIACAO_SEMINOVO	(Service.AVALIACAO_SEMINOVO, "/carregarCamposAvaliacaoSeminovo"),
		CARREGAR_REPAROS_AVALIACAO_SEMINOVO	(Service.AVALIACAO_SEMINOVO, "/carregarReparosAvaliacaoSeminovo"),
		MANTER_AVALIACAO_SEMINOVO         	(Service.AVALIACAO_SEMINOVO, "/manterAvaliacaoSeminovo"),
		MANTER_REPARO_VEICULO             	(Service.AVALIACAO_SEMINOVO, "/manterReparoVeiculo"),
		CARREGAR_CAMPOS_PEDIDO_AVALIACAO  	(Service.AVALIACAO_SEMINOVO, "/carregarCamposPedidoAvaliacao"),
		BUSCAR_MODELOS_MARCA              	(Service.AVALIACAO_SEMINOVO, "/buscarModelosMarca"),
		MANTER_PEDIDO_AVALIACAO           	(Service.AVALIACAO_SEMINOVO, "/manterPedidoAvaliacaoSeminovo"),
		EXCLUIR_PEDIDO_AVALIACAO          	(Service.AVALIACAO_SEMINOVO, "/excluirPedidoAvaliacaoSeminovo"),
		VERIFICA_AVALIACAO_FABRICA_TOYOTA 	(Service.AVALIACAO_SEMINOVO, "/verificarAvaliacaoFabricaToyota"),
		BUSCAR_CODIGO_ICARROS             	(Service.AVALIACAO_SEMINOVO, "/buscarCodigoIcarros"),
		BUSCAR_COTACAO_ICARROS            	(Service.AVALIACAO_SEMINOVO, "/buscarCotacaoIcarros"),
		
		// RELATORIOS
		GERAR_RELATORIO						(Service.RELATORIOS, "/gerarRelatorio"),

		// CHECKIN_OFICINA
		BUSCAR_MODELOS_VEICULO_CHECKIN		(Service.CHECKIN_OFICINA, "/buscarModelosVeiculo"),
		BUSCAR_PRISMAS_CHECKIN				(Service.CHECKIN_OFICINA, "/buscarPrismas"),
		BUSCAR_PACOTES_CHECKIN				(Service.CHECKIN_OFICINA, "/buscarPacotes"),
		BUSCAR_SERVICOS_CHECKIN				(Service.CHECKIN_OFICINA, "/buscarServicos"),
		BUSCAR_PECAS_CHECKIN				(Service.CHECKIN_OFICINA, "/buscarPecas"),
		CARREGAR_AGENDAS					(Service.CHECKIN_OFICINA, "/carregarAgendas"),
		MANTER_CHECKIN						(Service.CHECKIN_OFICINA, "/manterCheckinApollo"),
		/**
		 * The annotation does not remove the constant from values(), so it is still registered in
		 * stringToEnum and fromString can return it.
		 */
		@Deprecated
		CARREGAR_CHECKINS_PASSANTES			(Service.CHECKIN_OFICINA, "/carregarCheckinsPassantes"),
		CARREGAR_CONSULTORES_POS_VENDA		(Service.CHECKIN_OFICINA, "/carregarConsultoresPosVenda"),
		CARREGAR_CHECKIN					(Service.CHECKIN_OFICINA, "/carregarCheckin"),
		CARREGAR_CAMPOS_CHECKIN   			(Service.CHECKIN_OFICINA, "/carregarCamposCheckin"),
		MANTER_EVIDENCIA_CHECKIN     		(Service.CHECKIN_OFICINA, "/manterEvidenciaCheckin"),
		INCLUIR_EVIDENCIA           		(Service.CHECKIN_OFICINA, "/IncluirEvidencia"),
		EXCLUIR_CHECKIN     		     	(Service.CHECKIN_OFICINA, "/excluirCheckinVW"),
		MANTER_DADOS_CLIENTE				(Service.CHECKIN_OFICINA, "/manterDadosCliente"),
		BUSCAR_CLIENTE_CHECKIN				(Service.CHECKIN_OFICINA, "/buscarClienteCheckin"),
		EXCLUIR_SOLICITACAO				    (Service.CHECKIN_OFICINA, "/excluirSolicitacao"),
		CARREGAR_REGRAS_ITENS_CHECKIN		(Service.CHECKIN_OFICINA, "/carregarRegrasItensCheckin"),
		BUSCAR_VEICULO						(Service.CHECKIN_OFICINA, "/buscarVeiculo"),
		BUSCAR_CEP							(Service.CHECKIN_OFICINA, "/buscarCep"),
		MANTER_PDF_CHECKIN					(Service.CHECKIN_OFICINA, "/manterPdfCheckin"),
		MANTER_DADOS_VEICULO				(Service.CHECKIN_OFICINA, "/manterDadosVeiculo"),
		TROCAR_PROPRIETARIO_VEICULO			(Service.CHECKIN_OFICINA, "/trocarProprietarioVeiculo"),
		RECUPERAR_PDF						(Service.CHECKIN_OFICINA, "/recuperarpdf"),
		ATUALIZA_ATENDIMENTO				(Service.CHECKIN_OFICINA, "/atualizaAtendimento"),
		LISTA_CATEGORIA_OS 					(Service.CHECKIN_OFICINA, "/listaCategoriaOS"),
		GERAR_OS 							(Service.CHECKIN_OFICINA, "/gravaOS"),
		LISTA_EVIDENCIAS 					(Service.CHECKIN_OFICINA, "/listaEvidencias"),
		
		// VALORIZACAO_OS
		BUSCAR_OS                         	(Service.VALORIZACAO_OS, "/buscarOs"),

		CARREGAR_OS 						(Service.VALORIZACAO_OS, "/carregarOs"),
		
		// APROVACAO PROPOSTA
		CARREGAR_PROPOSTAS					(Service.APROVACAO_PROPOSTA, "/carregarPropostas"),
		APROVAR_REJEITAR_PROPOSTA			(Service.APROVACAO_PROPOSTA, "/aprovarRejeitarProposta"),
		
		//APROVACAO DE DESCONTO OS
		BUSCAR_DESCONTOS_OS					(Service.APROVACAO_DESCONTO_OS, "/buscarDescontosOs"),
		BUSCAR_ITENS_DESCONTOS_OS			(Service.APROVACAO_DESCONTO_OS, "/buscarItensDescontoOs"),
		/**
		 * Resolves to "/Services/ValorizacaoOs.dll/aprovarRejeitarDesconto", not under
		 * AprovacaoDescontoOs.dll like the two constants above it.
		 */
		APROVAR_ITENS_DESCONTOS_OS			(Service.VALORIZACAO_OS, "/aprovarRejeitarDesconto"),

		CARREGAR_OS_ENCERRAR             	(Service.VALORIZACAO_OS, "/carregarOsEncerrar"),
		BUSCAR_FORMAS_PGTO               	(Service.VALORIZACAO_OS, "/buscarFormasPagamento"),
		CALCULAR_LIMPAR_DESCONTO         	(Service.VALORIZACAO_OS, "/calcularLimparDesconto"),
		BUSCAR_DESCONTOS_PENDENTES       	(Service.VALORIZACAO_OS, "/buscarDescontosPendentes"),
		SOLICITAR_APROVACAO_DESCONTO     	(Service.VALORIZACAO_OS, "/solicitarAprovacaoDesconto"),
		VERIFICAR_STATUS_APROVACAO       	(Service.VALORIZACAO_OS, "/verificarStatusAprovacao"),
		BUSCAR_USUARIOS_APROVACAO        	(Service.VALORIZACAO_OS, "/buscarUsuariosAprovacao"),
		ENCERRAR_OS                      	(Service.VALORIZACAO_OS, "/encerrarOs"),
		BUSCAR_FONTES_PAGADORAS          	(Service.VALORIZACAO_OS, "/buscarFontesPagadoras"),
		SELECIONAR_FORMA_PAGAMENTO       	(Service.VALORIZACAO_OS, "/selecionarFormaPagamento"),
		REMOVER_FORMA_PAGAMENTO          	(Service.VALORIZACAO_OS, "/removerFormaPagamento"),
		FORMA_PAGAMENTO_ACAO             	(Service.VALORIZACAO_OS, "/formaPagamentoAcao"),
		TROCAR_TRANSACAO_OS              	(Service.VALORIZACAO_OS, "/trocarTransacaoOs"),
		BUSCAR_TRANSACOES                	(Service.VALORIZACAO_OS, "/buscarTransacoes"),
		TROCAR_CLIENTE                   	(Service.VALORIZACAO_OS, "/trocarCliente"),
		CALCULAR_RENTABILIDADE           	(Service.VALORIZACAO_OS, "/calcularRentabilidade"),

		// APK KEEPER
		VERIFICAR_VERSAO_APK             	(Service.APK_KEEPER, "/versao/verificarVersaoApk"),

		BUSCAR_CONDICAO_PAGTO_REINF      	(Service.VALORIZACAO_OS, "/buscaCondPagtoREINF"),

		/**
		 * Multi-segment prefix example: "/Services" + "/LinxDMS/Oficina/Orcamento" +
		 * "/ObterSolicitacoes" = "/Services/LinxDMS/Oficina/Orcamento/ObterSolicitacoes".
		 */
		OBTER_SOLICITACOES					(Service.ORCAMENTO,"/ObterSolicitacoes"),

		MANTER_FICHA_GERENCIAMENTO			(Service.FICHA_GERENCIAMENTO,"/ManterFichaGerenciamento"),
		OBTER_FICHA_GERENCIAMENTO			(Service.FICHA_GERENCIAMENTO,"/ObterFichaGerenciamento"),
		MANTER_BLOB_FICHA					(Service.FICHA_GERENCIAMENTO,"/ManterBlobFicha"),
		OBTER_BLOB_FICHA					(Service.FICHA_GERENCIAMENTO, "/ObterBlobFicha"),
		IMPRESSAO_FICHA						(Service.CHECKIN_OFICINA, "/impressaoFichaGerenciamento"),
		/**
		 * Through IMPRIME_OS this becomes "/Services/Relatorios.dll/ImpressaoOS", the same prefix
		 * GERAR_RELATORIO gets through RELATORIOS.
		 */
		IMPRESSAO_OS						(Service.IMPRIME_OS, "/ImpressaoOS"),
		IMPRESSAO_SEIS_PASSOS				(Service.FICHA_GERENCIAMENTO, "/ObterChecklist"),
		BUSCA_QUESTIONARIO					(Service.FICHA_GERENCIAMENTO, "/ObterQuestionario"),
		MANTEM_RESPOSTAS					(Service.FICHA_GERENCIAMENTO, "/ManterQuestionario");

		
		

		/**
		 * Keyed by the operation's own segment only, without the service prefix, so a segment
		 * reused under a second service would overwrite the first entry.
		 */
		private static final Map<String, Operation> stringToEnum = new HashMap<String, Operation>();
		/**
		 * Owning service; supplies the prefix in path() and is fixed per constant.
		 */
		private final Service service;
		private final String path;

		static { // Initialize map from path to enum constant
			for (Operation operation : values())
				stringToEnum.put(operation.toString(), operation);
		}

		Operation(Service service, String path) {
			this.service = service;
			this.path = path;
		}

		@Override
		public String toString() {
			return path;
		}

		/**
		 * Expects the bare segment such as "/efetuarLogin"; passing the output of path() returns
		 * null.
		 */
		public static Operation fromString(String symbol) {
			return stringToEnum.get(symbol);
		}

		/**
		 * Example: EFETUAR_LOGIN gives "/Services" + "/LinxDMSMobile.dll" + "/efetuarLogin" =
		 * "/Services/LinxDMSMobile.dll/efetuarLogin".
		 */
		public String path() {
			return service.path() + path;
		}
	}
}
