package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import androidx.viewpager.widget.PagerAdapter;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.util.IOUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import linx.lib.model.Resposta;
import linx.lib.model.encerramentoOs.Adiantamento;
import linx.lib.model.encerramentoOs.BuscarUsuariosAprovacaoResposta;
import linx.lib.model.encerramentoOs.CalcularLimparDescontoChamada;
import linx.lib.model.encerramentoOs.CalcularLimparDescontosResposta;
import linx.lib.model.encerramentoOs.CarregarFormasPagamentoResposta;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ItemOrdemServico;
import linx.lib.model.encerramentoOs.RemoverFormaPagamentoResposta;
import linx.lib.model.encerramentoOs.SelecionarFormaPagamentoResposta;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.encerramentoOs.TrocarClienteResposta;
import linx.lib.model.encerramentoOs.UsuarioAprovacao;
import linx.lib.model.encerramentoOs.VerificarStatusAprovacaoResposta;
import linx.lib.model.fichaAtendimento.BuscarClientesResposta;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.OperationContent;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager adapter for the OS closing screen. It also receives the replies of single and batched
 * service calls and updates pages, popups and the activity from them.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements
		OnPostTaskListener, OnMultiPostTaskListener {

	private Activity activity;
	private OrdemServico ordemServico;
	private List<ServicoOs> listaServicoOs;
	private Map<Integer, ViewHolder> viewPagina;
	private ClienteAdapter clienteAdapter;
	private ReclamacoesPageAdapterListener reclamacoesListener;
	private int abaSelecionada;
	private ItemOrdemServico itemOsSelecionada;
	private Integer positionLayoutSelecionado;
	private FragmentManager fragManager;
	private Cliente clienteNf;
	private Cliente clienteFaturamento;
	/**
	 * Page index whose popup is open. Replies use it to find the views to update.
	 */
	private int positionPopup;
	private CalcularLimparDescontoChamada calcularLimparDescontoChamada;
	private List<FormaPagamento> formasPgtoPopup;
	private List<Adiantamento> adiantamentos;
	/**
	 * Starts empty so the approver list is usable before the first fetch.
	 */
	private List<UsuarioAprovacao> usuariosAprovacao = new ArrayList<UsuarioAprovacao>();
	private String observacaoVolta;
	private List<Cliente> clientes;
	private PopupWindow popupAdiantamentos;
	private PopupWindow popupFormasPgto;

    @Override
    public void onTaskFinished(String response, Object objects, Service.Operation operation,
                               boolean success) {

        // When success is false nothing is shown. A null response on success is reported as no
        // server reply.
        if (success) {

            if (response != null) {

                try {
                    // A malformed envelope is only logged here. Each case below parses the full
                    // response again on its own.
                    JSONObject json = new JSONObject(response).getJSONObject("Resposta");
                    new Resposta(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (operation) {

                    case BUSCAR_FORMAS_PGTO:
                        try {
                            // When the response carries an alert, possuiAlerta handles it and
                            // break leaves the switch, skipping the parse.
                            if (AlertaResponseUtil.possuiAlerta(activity, response, null)) {
                                break;
                            }

                            CarregarFormasPagamentoResposta resposta = new CarregarFormasPagamentoResposta(
                                    new JSONObject(response));

                            if (resposta.getResposta().isOk()) {

                                formasPgtoPopup = resposta.getFormasDisponiveis();
                                // The popup is built, then sized, then filled, in that order.
                                // Sizing needs popupFormasPgto to exist, and the view fill uses
                                // the page in positionPopup.
                                buildPopupFormaPgto();
                                PopupHandler.definirTamanhoPopup(activity, 60, ViewGroup.LayoutParams.WRAP_CONTENT, popupFormasPgto);
                                buildPopupFormaPgtoView(null, positionPopup);

                                // The advances notice is shown after the popup, on top of it.
                                if (resposta.isPossuiAdiantamento())
                                    AlertaResponseUtil.exibeMensagemAlerta("Cliente possui adiantamentos em aberto.", activity,
                                            null);

                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }

                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;


                    case BUSCAR_CLIENTES:
                        try {
                            BuscarClientesResposta resposta = new BuscarClientesResposta(
                                    new JSONObject(response));
                            if (resposta.getResposta().isOk()) {

                                // The list is replaced in place, keeping the same reference before
                                // the adapter is notified.
                                clientes.clear();
                                clientes.addAll(resposta.getClientes());
                                clienteAdapter.notifyDataSetChanged();
                            } else {
                                ErrorHandler.handle(fragManager,
                                        new ServiceException(resposta.getResposta()));
                            }
                        } catch (Exception e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case TROCAR_CLIENTE:
                        try {
                            TrocarClienteResposta resposta = new TrocarClienteResposta(
                                    new JSONObject(response));
                            if (resposta.getResposta().isOk()) {

                                // Outside demo mode the order is reloaded from the server. In demo
                                // mode only the field on the popup's page is updated. A
                                // billing-note client takes priority over a billing client, and
                                // nothing changes when both are null.
                                if (!PreferenceHelper.isViewDemo(activity)) {
                                    ((EncerramentoActivity) activity).carregarOs();
                                } else {
                                    if (clienteNf != null) {
                                        viewPagina.get(positionPopup).etClienteNf.setText(clienteNf.getNomeCliente());

                                    } else {
                                        if (clienteFaturamento != null)
                                            viewPagina.get(positionPopup).etClienteFaturamento.setText(clienteFaturamento.getNomeCliente());

                                    }
                                }
                            } else {
                                ErrorHandler.handle(fragManager,
                                        new ServiceException(resposta.getResposta()));
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case SELECIONAR_FORMA_PAGAMENTO:
                        try {
                            if (AlertaResponseUtil.possuiAlerta(activity, response, null)) {
                                break;
                            }
                            SelecionarFormaPagamentoResposta resposta = new SelecionarFormaPagamentoResposta(new JSONObject(response));
                            if (resposta.getResposta().isOk()) {
                                ((EncerramentoActivity) activity).setConfirmarPagamento(true);
                                ((EncerramentoActivity) activity).carregarOs();
                                // After a successful selection, an open advances popup is closed,
                                // because the reload replaces its data.
                                if (popupAdiantamentos != null && popupAdiantamentos.isShowing()) {
                                    popupAdiantamentos.dismiss();
                                }
                            } else if (resposta.getResposta().getErro() == 2707) {
                                String mensagem;
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                mensagem = (String) resposta.getResposta().getMensagens().get(0);
                                builder.setTitle("Atenção")
                                        .setMessage(mensagem)
                                        .setCancelable(true)
                                        .setNeutralButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int id) {
                                                        dialog.dismiss();
                                                        ((EncerramentoActivity) activity).carregarOs();
                                                    }

                                                }).show();
                            } else if (resposta.getResposta().getErro() == 2708) {
                                adiantamentos = resposta.getAdiantamentos();
                                DialogInterface.OnClickListener dialogAlerta = new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        buildPopupAdiantamentos();
                                        PopupHandler.definirTamanhoPopup(activity, 80, 80, popupAdiantamentos);
                                        buildPopupAdiantamentosView(positionPopup);
                                    }
                                };
                                buildPopupAdiantamentos();
                                PopupHandler.definirTamanhoPopup(activity, 80, 80, popupAdiantamentos);
                                buildPopupAdiantamentosView(positionPopup);
                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case REMOVER_FORMA_PAGAMENTO:
                        try {
                            if (AlertaResponseUtil.possuiAlerta(activity, response, null))
                                break;

                            RemoverFormaPagamentoResposta resposta = new RemoverFormaPagamentoResposta(new JSONObject(response));
                            if (resposta.getResposta().isOk()) {
                                ((EncerramentoActivity) activity).setConfirmarPagamento(true);

                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }
                            ((EncerramentoActivity) activity).carregarOs();
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case CALCULAR_LIMPAR_DESCONTO:
                        try {

                            if (AlertaResponseUtil.possuiAlerta(activity, response, dialogAlerta))
                                break;

                            final CalcularLimparDescontosResposta responseObject = new CalcularLimparDescontosResposta(new JSONObject(response));

                            // This error code asks a yes/no question using the server's first
                            // message, so at least one message is expected. "Sim" stores the
                            // pre-observation and fetches approvers. "Não" resets the call and
                            // reloads the order. In demo mode with operation type 1, the code
                            // falls through to the generic handling instead.
                            if (responseObject.getResposta().getErro() == 54697) {

                                if (PreferenceHelper.isViewDemo(activity) && calcularLimparDescontoChamada.getTipoOperacao() == 1) {
                                    // em modo demonstração segue adiante com a solicitação de aprovação
                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    String mensagem = (String) responseObject.getResposta().getMensagens().get(0);
                                    builder.setTitle("Atenção").setMessage(mensagem)
                                            .setCancelable(true).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();

                                            // Declining replaces the call with a fresh one,
                                            // discarding the rejected request before the reload.
                                            calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
                                            ((EncerramentoActivity) activity).hideBackgroundDark();
                                            ((EncerramentoActivity) activity).carregarOs();
                                        }
                                    })
                                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // The server's pre-observation becomes the discount
                                                    // note before approvers are fetched for the returned
                                                    // approval function.
                                                    calcularLimparDescontoChamada.setObservacaoDesconto(responseObject.getPreObservacao());

                                                    buscarUsuariosAprovacao(responseObject.getFuncaoAprovacao());

                                                }
                                            }).show();
                                    break;
                                }
                            }

                            // Any positive error code ends here with the stored request cleared.
                            // The exception is demo mode with operation type 1, which continues as
                            // if the call succeeded.
                            if (responseObject.getResposta().getErro() > 0) {

                                if (PreferenceHelper.isViewDemo(activity) && calcularLimparDescontoChamada.getTipoOperacao() == 1) {
                                    // em modo demonstração segue adiante com a solicitação de aprovação
                                } else {
                                    PreferenceHelper.setRequisicaoDesconto(activity, "");
                                    ErrorHandler.handle(fragManager, new ServiceException(responseObject.getResposta()));
                                    break;
                                }

                            }

                            // Operation type 1 starts an approval request. The request code is
                            // copied into the call, and the whole call is stored in preferences as
                            // JSON. Every terminal path clears it again by storing an empty
                            // string.
                            if (calcularLimparDescontoChamada.getTipoOperacao() != null
                                    && calcularLimparDescontoChamada.getTipoOperacao() == 1) {

                                calcularLimparDescontoChamada.setCodigoRequisicaoAprovacao(responseObject.getCodigoRequisicaoAprovacao());

                                PreferenceHelper.setRequisicaoDesconto(activity, calcularLimparDescontoChamada.toJson().toString());

                                // The item icon changes only for a per-item request: a launch
                                // number above zero, on the same OS, with the service type of the
                                // selected tab.
                                if (calcularLimparDescontoChamada.getNroLancamento() > 0
                                        && calcularLimparDescontoChamada.getCodigoOs().equals(ordemServico.getCodigoOs())
                                        && calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico())) {
                                    mudarIconeAplicarDesconto(itemOsSelecionada, positionLayoutSelecionado);
                                }

                                if (calcularLimparDescontoChamada.getTipoServico() == null
                                        || calcularLimparDescontoChamada.getTipoServico().isEmpty()
                                        && calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico())) {
                                    viewPagina.get(abaSelecionada).btAguardandoAprovacaoGeral.setVisibility(View.VISIBLE);
                                }

                                // Polling starts before the reload, so the pending state is
                                // tracked while the order refreshes. Demo mode refreshes the items
                                // locally instead of reloading.
                                verificarStatusAprovacao();
                                if (!PreferenceHelper.isViewDemo(activity)) {
                                    ((EncerramentoActivity) activity).carregarOs();
                                } else {
                                    carregarItens();
                                }

                            } else {

                                String mensagem;
                                if (calcularLimparDescontoChamada.isCancelar()) {
                                    if ((calcularLimparDescontoChamada.getTipoServico() == null
                                            || calcularLimparDescontoChamada.getTipoServico().isEmpty())) {
                                        viewPagina.get(abaSelecionada).btAguardandoAprovacaoGeral.setVisibility(View.INVISIBLE);
                                    }

                                    mensagem = "Desconto cancelado com sucesso!";
                                } else {

                                    // "Concedido" needs a non-clearing call with at least one
                                    // non-zero percentage. Zero percentages on both parts are
                                    // reported as a removal.
                                    if (!calcularLimparDescontoChamada.isLimparDesconto() && (
                                            calcularLimparDescontoChamada.getPercDescItem() != 0 || calcularLimparDescontoChamada.getPercDescServ() != 0)) {
                                        mensagem = "Desconto concedido com sucesso!"
                                                + (observacaoVolta != null ? "\n" + observacaoVolta : "");
                                    } else {
                                        mensagem = "Desconto removido com sucesso!";
                                    }
                                }

                                new AlertDialog.Builder(activity)
                                        .setTitle("Atenção")
                                        .setMessage(mensagem)
                                        .setCancelable(true)
                                        .setNeutralButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {

                                                        // The stored request is cleared and the call reset
                                                        // before any reload, so a new discount starts from
                                                        // an empty call.
                                                        PreferenceHelper.setRequisicaoDesconto(activity, "");

                                                        calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();

                                                        dialog.dismiss();

                                                        if (PreferenceHelper.isViewDemo(activity)) {
                                                            carregarItens();
                                                        } else {
                                                            // If the tab still has payment methods, they are all
                                                            // removed first, and the reload comes from
                                                            // onMultiTaskFinished when the list empties.
                                                            // Otherwise the order is reloaded directly.
                                                            if (listaServicoOs.get(abaSelecionada).getFormasPagamento().size() > 0) {
                                                                removerTodosPagamentos();
                                                            } else {
                                                                ((EncerramentoActivity) activity).carregarOs();
                                                            }
                                                        }
                                                        ((EncerramentoActivity) activity).hideBackgroundDark();
                                                    }

                                                }).show();

                            }

                        } catch (JSONException e) {

                            // A parse failure also clears the stored discount request, so no stale
                            // request stays saved.
                            IOUtilities.logException(activity, e);
                            PreferenceHelper.setRequisicaoDesconto(activity, "");
                            ErrorHandler.handle(fragManager, e);
                        }

                        break;

                    case BUSCAR_USUARIOS_APROVACAO:
                        try {
                            BuscarUsuariosAprovacaoResposta resposta = new BuscarUsuariosAprovacaoResposta(new JSONObject(response));
                            if (resposta.getResposta().isOk()) {
                                // On a non-ok reply the approver list keeps its previous contents
                                // and no popup is built.
                                usuariosAprovacao = resposta.getUsuariosAprovacao();
                                buildPopupUsuariosAprovacao();
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;
                    case VERIFICAR_STATUS_APROVACAO:
                        try {
                            if (AlertaResponseUtil.possuiAlerta(activity, response, null))
                                break;

                            VerificarStatusAprovacaoResposta resposta = new VerificarStatusAprovacaoResposta(
                                    new JSONObject(response));
                            if (resposta.getResposta().isOk()) {
                                if (resposta.isPendente()) {
                                    // While approval is pending, the status is polled again every
                                    // 10000 ms (10 s). A new poll is scheduled only from a pending
                                    // reply, so each chain has at most one delayed call
                                    // outstanding.
                                    new Handler().postDelayed(new Runnable() {

                                        public void run() {
                                            try {
                                                // Polling stops when the activity is finishing or
                                                // inactive, or the call's operation type is null or
                                                // 2 or more. It also stops when the call belongs to
                                                // another OS, so a reset or approved call ends the
                                                // chain.
                                                if (!activity.isFinishing() && ((EncerramentoActivity) activity).isActive() && calcularLimparDescontoChamada.getTipoOperacao()
                                                        != null
                                                        && calcularLimparDescontoChamada.getTipoOperacao() < 2
                                                        && calcularLimparDescontoChamada.getCodigoOs().equals(ordemServico.getCodigoOs())) {
                                                    verificarStatusAprovacao();
                                                }
                                            } catch (Exception e) {
                                                IOUtilities.logException(activity, e);
                                                ErrorHandler.handle(fragManager, e);
                                            }
                                        }

                                    }, 10000);
                                } else {
                                    // Kept in a field so the later "concedido" message can append
                                    // the approver's note.
                                    observacaoVolta = resposta.getObservacaoVolta();

                                    boolean aprovado = resposta.isAprovado();
                                    String string = "Desconto " + (aprovado ? "aprovado" : "rejeitado");
                                    reclamacoesListener.atualizarNotificacao(string);
                                    if (aprovado) {
                                        // Raising the type to 2 ends the polling guard above. The
                                        // approved percentages and values then replace the
                                        // requested ones before solicitarAprovacaoDesconto is
                                        // called.
                                        calcularLimparDescontoChamada.setTipoOperacao(2);
                                        calcularLimparDescontoChamada.setPercDescItem(resposta.getPerAprovadoPecas());
                                        calcularLimparDescontoChamada.setValDescItem(resposta.getValAprovadoPecas());
                                        calcularLimparDescontoChamada.setPercDescServ(resposta.getPerAprovadoServico());
                                        calcularLimparDescontoChamada.setValDescServ(resposta.getValAprovadoServico());
                                        solicitarAprovacaoDesconto();
                                    } else {
                                        // In demo mode a rejection only updates the notification,
                                        // with no dialog and no reset.
                                        if (!PreferenceHelper.isViewDemo(activity)) {
                                            observacaoVolta = resposta.getObservacaoVolta();
                                            new AlertDialog.Builder(activity)
                                                    .setTitle("Atenção")
                                                    .setMessage("Desconto reprovado pelo aprovador!\n" + observacaoVolta)
                                                    .setCancelable(true)
                                                    .setNeutralButton("Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(
                                                                        DialogInterface dialog, int id) {

                                                                    // Ok on a rejection clears the stored request and
                                                                    // resets the call before reloading.
                                                                    PreferenceHelper.setRequisicaoDesconto(activity, "");

                                                                    calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();

                                                                    ((EncerramentoActivity) activity).carregarOs();
                                                                }

                                                            }).show();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            // Same clearing as in the discount case: a status reply that cannot be
                            // parsed drops the stored request.
                            PreferenceHelper.setRequisicaoDesconto(activity, "");
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
            }
        }
    }


	@Override
	public void onMultiTaskFinished(List<OperationContent> operationContents,
			boolean success) {
		// A failed batch or a null list is ignored. Otherwise each operation is handled on its
		// own, and an operation that threw is logged and reported without stopping the rest.
		if (success && operationContents != null) {

			for (OperationContent operationContent : operationContents) {

				IOUtilities.logger(
						activity,
						operationContent.getOperation().toString() + " "
								+ operationContent.getResponseContent()
										.toString());

				if (operationContent.getException() == null) {

					switch (operationContent.getOperation()) {

					case REMOVER_FORMA_PAGAMENTO:

						try {
							RemoverFormaPagamentoResposta resposta = new RemoverFormaPagamentoResposta(
									new JSONObject(operationContent.getResponseContent()));

							if (resposta.getResposta().isOk()) {
								// Each successful removal drops the head of the current tab's
								// payment list, so the list works as a countdown over the batch.
								// The order is reloaded only once, when the last removal empties
								// it. A failed removal leaves its entry in place, so that reload
								// never happens.
								listaServicoOs.get(abaSelecionada).getFormasPagamento().remove(0);

								if (listaServicoOs.get(abaSelecionada).getFormasPagamento().size() == 0) {
									((EncerramentoActivity) activity).carregarOs();
								}

							} else {
								ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
							}
						} catch (JSONException e) {
							IOUtilities.logException(activity, e);
							ErrorHandler.handle(fragManager, e);
						}

						break;

					default:
						break;
					}

				} else {
					IOUtilities.logger(
							activity,
							"Erro: \r\n"
									+ operationContent.getException()
											.getMessage().toString()
									+ "\r\n"
									+ "na operação: "
									+ operationContent.getOperation());
					ErrorHandler.handle(fragManager,
							operationContent.getException());

				}
			}
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
		// pages always reflect reloaded data.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// Pages are keyed by their own view object, so reference identity is the match.
		return object == view;
	}
}
