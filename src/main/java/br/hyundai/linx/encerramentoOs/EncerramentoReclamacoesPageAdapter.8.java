package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import linx.lib.model.encerramentoOs.CalcularLimparDescontoChamada;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ItemOrdemServico;
import linx.lib.model.encerramentoOs.RemoverFormaPagamentoChamada;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.encerramentoOs.UsuarioAprovacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PopupHandler;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.OperationContent;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;

import org.json.JSONException;

/**
 * Pager adapter for the complaint tabs of an order closing. It also builds the discount-base,
 * awaiting-approval and approver popups. It receives single-post results itself, and multi-post
 * results for payment removal go to multiPostTaskListener. The activity must be an
 * EncerramentoActivity, because every popup casts it to dim and restore the background.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener {
	private FragmentManager fragManager;
	private Activity activity;
	private OrdemServico ordemServico;
	private ReclamacoesPageAdapterListener reclamacoesListener;
	private OnMultiPostTaskListener multiPostTaskListener;
	private RespostaLogin respostaLogin;
	private CalcularLimparDescontoChamada calcularLimparDescontoChamada;
	private TextView tvValBaseDescPecas, tvValBaseDescServicos;
	private View layoutPopupAguardandoAprovacao;
	private PopupWindow popupAguardandoAprovacao;
	private View layoutPopupBaseCalcDesconto;
	private PopupWindow popupBaseCalcDesconto;
	private ImageButton ibFecharPopupBaseCalcDesc;
	private List<ServicoOs> listaServicoOs;
	private PopupWindow  popupUsuariosAprovacao;
	private EditText etObservacao;
	private PostTask calcularLimparDescontoTask;
	private int abaSelecionada;
	private List<UsuarioAprovacao> usuariosAprovacao = new ArrayList<>();
	private AgenteAdapter usuariosAdapter;
	private ListView lvUsuariosAprovacao;
	private UsuarioAprovacao agenteAprovacao;
	private ScrollView viewGroupUsuariosAprovacao;
	private View view;

	private void buildPopupBaseCalcDesconto() {
		RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.rlBaseCalcDescPopUp);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

		// When the container is found, inflate attaches the layout to it and returns the container
		// rather than the inflated layout.
		layoutPopupBaseCalcDesconto = inflater.inflate(R.layout.encerramento_base_calc_desconto_popup, mainLayout);
		popupBaseCalcDesconto = new PopupWindow(activity);
		popupBaseCalcDesconto.setContentView(layoutPopupBaseCalcDesconto);
		popupBaseCalcDesconto.setFocusable(true);
		// A non-null background lets the focusable popup close on an outside touch or back press.
		popupBaseCalcDesconto.setBackgroundDrawable(new BitmapDrawable());
		popupBaseCalcDesconto.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		// Runs only on API 24 exactly. On other levels the popup keeps the Gravity.CENTER
		// placement from showAtLocation.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

			// Centers the popup once its layout has been measured
			layoutPopupBaseCalcDesconto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Removed on the first pass so the popup is repositioned once, not on every
					// later layout.
					layoutPopupBaseCalcDesconto.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int width = layoutPopupBaseCalcDesconto.getMeasuredWidth();
					int height = layoutPopupBaseCalcDesconto.getMeasuredHeight();

					// Integer halves of the page minus half the popup. For example, a 1080 page
					// and a 600 popup give 540 - 300 = 240.
					float centroX = (view.getWidth() / 2) - width / 2;
					float centroY = (view.getHeight() / 2) - height / 2;

					popupBaseCalcDesconto.update((int) centroX, (int) centroY, width, height);
				}
			});
		}

		// Pairs with showBackgroundDark below, so every way of closing restores the background.
		popupBaseCalcDesconto.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((EncerramentoActivity)activity).hideBackgroundDark();
			}
		});

		((EncerramentoActivity) activity).showBackgroundDark();
		popupBaseCalcDesconto.showAtLocation(layoutPopupBaseCalcDesconto, Gravity.CENTER, 0, 0);
	}

	/**
	 * Reads layoutPopupBaseCalcDesconto, so buildPopupBaseCalcDesconto must run first. tabIndex
	 * must be a valid index into listaServicoOs.
	 */
	private void buildPopupBaseCalcDescontoView(int tabIndex) {
		final int pos = tabIndex;

		tvValBaseDescPecas = (TextView) layoutPopupBaseCalcDesconto.findViewById(R.id.tv_val_base_calc_pecas);
		tvValBaseDescServicos = (TextView) layoutPopupBaseCalcDesconto.findViewById(R.id.tv_val_base_calc_servicos);
		ibFecharPopupBaseCalcDesc = (ImageButton) layoutPopupBaseCalcDesconto.findViewById(R.id.ib_fechar_popup);

		String valorTempPecas = TextFormatter.formatCurrency(listaServicoOs.get(pos).getValBaseCalcPecas().doubleValue());
		String valorTempServicos = TextFormatter.formatCurrency(listaServicoOs.get(pos).getValBaseCalcServicos().doubleValue());

		tvValBaseDescPecas.setText(valorTempPecas);
		tvValBaseDescServicos.setText(valorTempServicos);

		ibFecharPopupBaseCalcDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupBaseCalcDesconto.dismiss();
			}
		});
	}

	public ServicoOs getServicoSelecionado() {
		// Refreshes abaSelecionada as a side effect, which removerTodosPagamentos later relies on.
		abaSelecionada = reclamacoesListener.getTabSelected();
		ServicoOs servico = listaServicoOs.get(abaSelecionada);
		return servico;
	}

	private void buildPopupAguardandoAprovacao() {
		RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.rl_encerramento_aguardando_aprovacao_popup);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

		layoutPopupAguardandoAprovacao = inflater.inflate(R.layout.encerramento_os_aguardando_aprovacao_popup, mainLayout);
		popupAguardandoAprovacao = new PopupWindow(activity);
		popupAguardandoAprovacao.setContentView(layoutPopupAguardandoAprovacao);
		popupAguardandoAprovacao.setFocusable(true);
		popupAguardandoAprovacao.setBackgroundDrawable(new BitmapDrawable());
		popupAguardandoAprovacao.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

			// Centers the popup once its layout has been measured
			layoutPopupAguardandoAprovacao.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layoutPopupAguardandoAprovacao.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int width = layoutPopupAguardandoAprovacao.getMeasuredWidth();
					int height = layoutPopupAguardandoAprovacao.getMeasuredHeight();

					float centroX = (view.getWidth() / 2) - width / 2;
					float centroY = (view.getHeight() / 2) - height / 2;

					popupAguardandoAprovacao.update((int) centroX, (int) centroY, width, height);
				}
			});
		}

		popupAguardandoAprovacao.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((EncerramentoActivity) activity).hideBackgroundDark();
			}
		});

		((EncerramentoActivity) activity).showBackgroundDark();
		popupAguardandoAprovacao.showAtLocation(layoutPopupAguardandoAprovacao, Gravity.CENTER, 0, 0);
	}

	private void buildPopupUsuariosAprovacao() {
		viewGroupUsuariosAprovacao = (ScrollView) view.findViewById(R.id.rlAgentesAprovacao);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		final View layoutPopupUsuariosAprovacao = inflater.inflate(R.layout.encerramento_os_agentes_aprovacao_popup, viewGroupUsuariosAprovacao);

		popupUsuariosAprovacao = new PopupWindow(activity);
		popupUsuariosAprovacao.setContentView(layoutPopupUsuariosAprovacao);
		popupUsuariosAprovacao.setFocusable(true);
		popupUsuariosAprovacao.setBackgroundDrawable(new BitmapDrawable());
		popupUsuariosAprovacao.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

			// Positions the popup once its layout has been measured
			layoutPopupUsuariosAprovacao.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layoutPopupUsuariosAprovacao.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int width = layoutPopupUsuariosAprovacao.getMeasuredWidth();
					int height = layoutPopupUsuariosAprovacao.getMeasuredHeight();

					float centroX = (view.getWidth() / 2) - width / 2;
					// Uses a quarter of the popup height, so the top edge sits lower than true
					// centering would place it. For example, a 1920 page and an 800 popup give 960
					// - 200 = 760.
					float centroY = (view.getHeight() / 2) - height / 4;

					// Only the position and width are fixed here. The height stays WRAP_CONTENT so
					// the list can grow.
					popupUsuariosAprovacao.update((int) centroX, (int) centroY, width, LayoutParams.WRAP_CONTENT);
				}
			});
		}

		popupUsuariosAprovacao.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((EncerramentoActivity) activity).hideBackgroundDark();
			}
		});

		((EncerramentoActivity) activity).showBackgroundDark();
		popupUsuariosAprovacao.showAtLocation(layoutPopupUsuariosAprovacao, Gravity.CENTER, 0, 0);
		// Resizes the popup after it is shown. Calling it before showAtLocation would leave
		// nothing to resize.
		PopupHandler.definirTamanhoPopup(activity, 35, LayoutParams.WRAP_CONTENT, popupUsuariosAprovacao);

		buildPopupUsuariosAprovacaoView(layoutPopupUsuariosAprovacao);
	}

	private void buildPopupUsuariosAprovacaoView(View aprovacaoPopupLayout) {
		usuariosAdapter = new AgenteAdapter(activity, usuariosAprovacao);
		lvUsuariosAprovacao = (ListView) aprovacaoPopupLayout.findViewById(R.id.lvAgentes);
		lvUsuariosAprovacao.setAdapter(usuariosAdapter);
		View btnSend = aprovacaoPopupLayout.findViewById(R.id.vSend);
		etObservacao = (EditText) aprovacaoPopupLayout.findViewById(R.id.etObservacaoAgente);
		// Replaces the page's scroll view with the popup's own one. The delayed scroll in the
		// focus listener acts on this one.
		viewGroupUsuariosAprovacao = (ScrollView) aprovacaoPopupLayout.findViewById(R.id.rlAgentesAprovacao);

		etObservacao.setText(calcularLimparDescontoChamada.getObservacaoDesconto());
		// Preselects the first approver, so the send button works without a tap. An empty
		// usuariosAprovacao throws here.
		agenteAprovacao = usuariosAprovacao.get(0);

		lvUsuariosAprovacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				agenteAprovacao = usuariosAprovacao.get(position);
				usuariosAdapter.setSelectedIndex(position);
				etObservacao.setEnabled(true);
				etObservacao.requestFocus();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An observation is required. Without it the request is not sent, and the field
				// gets a red border and regains focus.
				if (!(etObservacao.getText().toString().isEmpty())) {
					calcularLimparDescontoChamada.setTipoOperacao(1);
					calcularLimparDescontoChamada.setObservacaoDesconto(etObservacao.getText().toString());
					// The approver code is sent as a string even though it is read as a number.
					calcularLimparDescontoChamada.setUsuarioAprovacao(String.valueOf(agenteAprovacao.getCodigoUsuario()));
					solicitarAprovacaoDesconto();
					popupUsuariosAprovacao.dismiss();
					((EncerramentoActivity)activity).hideBackgroundDark();
				} else {
					new AlertDialog.Builder(activity).setTitle("Atenção").setMessage("O campo observação deve ser preenchido!").setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((EncerramentoActivity)activity).hideBackgroundDark();
						}
					}).show();
					etObservacao.setBackgroundResource(R.drawable.red_rounded_border_1dp);
					etObservacao.requestFocus();
				}
			}
		});

		etObservacao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Waits one second before scrolling. ScrollView clamps scrollTo to the
					// content, so 1000 means as far down as possible, up to 1000 px.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							viewGroupUsuariosAprovacao.scrollTo(0, 1000);
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * The response arrives through this adapter's OnPostTaskListener callback. If JSON building
	 * fails, nothing is posted and the error is shown instead.
	 */
	public void solicitarAprovacaoDesconto() {
		abaSelecionada = reclamacoesListener.getTabSelected();

		try {
			calcularLimparDescontoTask = new PostTask(activity, this, calcularLimparDescontoChamada.toJson().toString(), Service.Operation.CALCULAR_LIMPAR_DESCONTO, "Calculando desconto...");
			calcularLimparDescontoTask.execute();
		} catch (JSONException e) {
			IOUtilities.logException(activity, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * Queues one REMOVER_FORMA_PAGAMENTO per payment form of the tab in abaSelecionada, as last
	 * set by getServicoSelecionado or solicitarAprovacaoDesconto. All removals go in a single
	 * MultiPostTask. With no payment forms, the task still runs with an empty list.
	 */
	public void removerTodosPagamentos() {
		List<OperationContent> operationContentList = new ArrayList<>();
		for (FormaPagamento formaPagamento : listaServicoOs.get(abaSelecionada).getFormasPagamento()) {
			RemoverFormaPagamentoChamada remocaoFormaPagto = new RemoverFormaPagamentoChamada();
			remocaoFormaPagto.setFilial(respostaLogin.getFilialPadrao());
			remocaoFormaPagto.setCodigoOs(ordemServico.getCodigoOs());
			// Integer.parseInt throws if the logged-in user code is not numeric.
			remocaoFormaPagto.setUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
			remocaoFormaPagto.setTipoServico(listaServicoOs.get(abaSelecionada).getTipoServico());
			remocaoFormaPagto.setCondicaoPagamento(formaPagamento.getCondicao());
			OperationContent content = new OperationContent();
			content.setOperation(Service.Operation.REMOVER_FORMA_PAGAMENTO);

			try {
				content.setRequestContent(remocaoFormaPagto.toJson().toString());
			} catch (JSONException e) {
				IOUtilities.logException(activity, e);
				ErrorHandler.handle(fragManager, e);
			}

			operationContentList.add(content);
		}
		new MultiPostTask(activity, multiPostTaskListener, operationContentList, "Removendo as formas de pagamento...").execute();
	}

	/**
	 * True if any item of any service is awaiting approval. An empty service list gives false.
	 */
	public boolean aprovacaoPendente() {
		Iterator<ServicoOs> iterator = listaServicoOs.iterator();
		while (iterator.hasNext()) {
			for (ItemOrdemServico item : iterator.next().getItens()) {
				if (item.isAguardandoAprovacao()) {
					return true;
				}
			}
		}
		return false;
	}
}
