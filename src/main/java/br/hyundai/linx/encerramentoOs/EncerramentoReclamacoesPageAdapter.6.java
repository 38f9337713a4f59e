package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.PagerAdapter;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import linx.lib.model.TipoDado;
import linx.lib.model.encerramentoOs.Adiantamento;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.RemoverFormaPagamentoChamada;
import linx.lib.model.encerramentoOs.SelecionarFormaPagamentoChamada;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.DecimalTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;

import org.json.JSONException;

/**
 * Pager adapter for the service tabs of an OS closing; it also builds the popup that adds or
 * removes payment forms on the service at a given position.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener{

	private Activity activity;
	private PostTask selecionarFormasPgtoTask;
	private PostTask removerFormasPgtoTask;
	private FragmentManager fragManager;
	private ReclamacoesPageAdapterListener reclamacoesListener;
	private OnPostTaskListener postTaskListener;
	private List<ServicoOs> listaServicoOs;
	private FormaPagamento formaAdiantamento;
	private List<Adiantamento> adiantamentos;
	private RespostaLogin respostaLogin;
	private View view;
	private Map<Integer, ViewHolder> viewPagina;

	/* Popup FormaPagamento properties */
	private ListView lvFormasPgto;
	private List<FormaPagamento> formasPgtoPopup;
	private PopupWindow popupFormasPgto;
	private View layoutPopupFormasPgto;
	private FormaPagamentoPopupAdapter formaPgtoPopupAdapter;
	private FormaPagamento formaPgtoSelecionado;
	private boolean editandoPorcentagem;
	private Double ultimaPorcentagemServicoAprovado;
	private int positionPopup;
	private int abaSelecionada;
	private EditText etPorcentagemFormaPgto, etVencimento, etValorFormaPgto;
	private TextView tvDescItem, tvDescItemFormaPgto, tvDescFormaPgto, tvVencimento, tvValorFormaPgto;
	private LinearLayout llSalvarFormaPgto, llExcluirFormaPgto, llSelecionarFormaPgto, llFormaPgtoExibir;
	private RelativeLayout llFormaPgtoEditar;
	private ScrollView viewGroupFormaPgto;
	private OrdemServico ordemServico;
	/**
	 * A non-null item opens the popup read-only, with a delete action. A null item opens the
	 * selection list with a save action and a value prefilled with the amount not yet covered.
	 */
	public void buildPopupFormaPgtoView(final FormaPagamento item, final int position){
		abaSelecionada = reclamacoesListener.getTabSelected();
		tvDescItemFormaPgto = (TextView) layoutPopupFormasPgto.findViewById(R.id.tvDescItem);
		llSalvarFormaPgto = (LinearLayout) layoutPopupFormasPgto.findViewById(R.id.ll_salvar_forma_pgto);
		llExcluirFormaPgto = (LinearLayout) layoutPopupFormasPgto.findViewById(R.id.ll_excluir_forma_pgto);
		llFormaPgtoExibir = (LinearLayout) layoutPopupFormasPgto.findViewById(R.id.ll_forma_pgto_popup_exibir);
		tvDescFormaPgto = (TextView) layoutPopupFormasPgto.findViewById(R.id.tvDescFormaPgto);
		tvVencimento = (TextView) layoutPopupFormasPgto.findViewById(R.id.tvVencimento);
		tvValorFormaPgto = (TextView) layoutPopupFormasPgto.findViewById(R.id.tvValorFormaPgto);

		llFormaPgtoEditar = (RelativeLayout) layoutPopupFormasPgto.findViewById(R.id.ll_forma_pgto_popup_editar);
		llSelecionarFormaPgto = (LinearLayout) layoutPopupFormasPgto.findViewById(R.id.llSelecionarFormaPgto);
		lvFormasPgto = (ListView) layoutPopupFormasPgto.findViewById(R.id.lv_formas_pgto);
		etVencimento = (EditText) layoutPopupFormasPgto.findViewById(R.id.etVencimento);
		etValorFormaPgto = (EditText) layoutPopupFormasPgto.findViewById(R.id.etValorFormaPgto);
		etPorcentagemFormaPgto = (EditText) layoutPopupFormasPgto.findViewById(R.id.et_forma_pgto_porcentagem);
		viewGroupFormaPgto = (ScrollView) layoutPopupFormasPgto.findViewById(R.id.ll_encerramento_forma_pgto_popup);
		// Stays disabled until a selected form enables it through isHabilitaVencimento.
		etVencimento.setEnabled(false);
		//============== formatadores ==============
		DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols(new Locale("pt","BR"));
		// The separators are set explicitly, and the save handler's parsing depends on this
		// "1.234,56" shape.
		decimalFormatSymbol.setDecimalSeparator(',');
		decimalFormatSymbol.setGroupingSeparator('.');

		final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00",decimalFormatSymbol);
		final DecimalFormat decimalFormatMoeda = new DecimalFormat("R$ #,##0.00",decimalFormatSymbol);
		
		if(item != null) {
			tvDescItemFormaPgto.setVisibility(View.VISIBLE);
			tvDescItemFormaPgto.setText(item.getDescricao());

			llSelecionarFormaPgto.setVisibility(View.GONE);
			tvDescFormaPgto.setText(item.getDescricao());
			tvVencimento.setText(Integer.toString(item.getNroDias()));
			tvValorFormaPgto.setText(TextFormatter.formatCurrencyNoSymbol(item.getValor()));
			etVencimento.setText(item.getDataVencimento());
			etValorFormaPgto.setText(TextFormatter.formatCurrencyNoSymbol(item.getValor()));
			llFormaPgtoExibir.setVisibility(View.VISIBLE);
			llFormaPgtoEditar.setVisibility(View.GONE);
			llSelecionarFormaPgto.setVisibility(View.GONE);

			llExcluirFormaPgto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(PreferenceHelper.isViewDemo(activity)) {

						int pos = 0;
						int cont = 0;
						for (FormaPagamento formaPagamento : listaServicoOs.get(abaSelecionada).getFormasPagamento()) {
							if(formaPagamento.getCondicao() == item.getCondicao()) {
								pos = cont;
							}
							cont++;
						}
						// The last entry whose condicao matches is removed. If none matches, pos
						// stays 0 and the first entry goes. This branch indexes by abaSelecionada,
						// while the server branch below uses position.
						listaServicoOs.get(abaSelecionada).getFormasPagamento().remove(pos);
						viewPagina.get(abaSelecionada).formaPagAdapter.notifyDataSetChanged();
					} else {
						final RemoverFormaPagamentoChamada chamada = new RemoverFormaPagamentoChamada();
						chamada.setFilial(respostaLogin.getFilialPadrao());
						chamada.setCodigoOs(ordemServico.getCodigoOs());
						chamada.setUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
						chamada.setTipoServico(listaServicoOs.get(position).getTipoServico());
						chamada.setCondicaoPagamento(item.getCondicao());
						try {
							removerFormasPgtoTask = new PostTask(activity, postTaskListener, chamada.toJson().toString(), Service.Operation.REMOVER_FORMA_PAGAMENTO);
							removerFormasPgtoTask.execute();
						}catch (JSONException  e) {
							IOUtilities.logException(activity, e);
							ErrorHandler.handle(fragManager, e);
						}
					}
					popupFormasPgto.dismiss();
				}
			});
		}else {
			tvDescItemFormaPgto.setVisibility(View.GONE);

			llSelecionarFormaPgto.setVisibility(View.VISIBLE);
			formaPgtoPopupAdapter = new FormaPagamentoPopupAdapter(activity, formasPgtoPopup);
			lvFormasPgto.setAdapter(formaPgtoPopupAdapter);
			/* Impede que o container pai intercepte a rolagem da lista. */
			lvFormasPgto.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			llSalvarFormaPgto.setVisibility(View.VISIBLE);
			llExcluirFormaPgto.setVisibility(View.GONE);
			// With delete hidden, save moves to the right edge on its own.
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) llSalvarFormaPgto.getLayoutParams();
			l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llSalvarFormaPgto.setLayoutParams(l);
			llFormaPgtoExibir.setVisibility(View.GONE);
			llFormaPgtoEditar.setVisibility(View.VISIBLE);
			llSelecionarFormaPgto.setVisibility(View.VISIBLE);
			// The maximum is recomputed from every payment form already on this service.
			listaServicoOs.get(position).setValorMaximoFormaPagamento(0.0d);
			Double total = 0.0d;
			for (FormaPagamento forPgto : listaServicoOs.get(position).getFormasPagamento()) {
				total = total + forPgto.getValor();
			}
			// Rounded to 4 decimals to drop floating-point residue from the subtraction. For
			// example, (100.0 - 33.33) * 10000 rounds to 666700, which gives 66.67.
			listaServicoOs.get(position).setValorMaximoFormaPagamento(
					(double)(Math.round(((listaServicoOs.get(position).getValTotal() - total) * 10000)))/10000
			);
			// These initial fills run before this call's watchers are attached.
			etValorFormaPgto.setText(decimalFormat.format(listaServicoOs.get(position).getValorMaximoFormaPagamento()));

			// Share of the total still open, e.g. 25 left of 100 gives 25,00.
			double porcentagemInicial = (listaServicoOs.get(position).getValorMaximoFormaPagamento() * 100.0) / listaServicoOs.get(position).getValTotal();
			etPorcentagemFormaPgto.setText(decimalFormat.format(porcentagemInicial));

			etValorFormaPgto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								int bottom = viewGroupFormaPgto.getBottom();
								viewGroupFormaPgto.scrollTo(0, bottom);
							}
						}, 500);
					}
				}
			});
			lvFormasPgto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int selectedIndex, long id) {
					// Pegando o item selecionado e salvando a variavel formaPgtoSelecionado.
					formaPgtoSelecionado = formasPgtoPopup.get(selectedIndex);
					etVencimento.setEnabled(formaPgtoSelecionado.isHabilitaVencimento());
					formaPgtoPopupAdapter.setSelectedIndex(selectedIndex);
					formaPgtoPopupAdapter.notifyDataSetChanged();
				}
			});
		}

		/* Validando o valor máximo digitado e alterando a porcentagem de acordo. */
		etValorFormaPgto.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(s != null && s.length() > 0){
					Double valorAprovadoLimpo = CurrencyTextWatcher.limparString(s.toString());
					if(valorAprovadoLimpo <= Double.valueOf(listaServicoOs.get(position).getValorMaximoFormaPagamento())){
						// The watcher is detached so that its own setText does not call back into
						// onTextChanged. It is re-added at the end.
						etValorFormaPgto.removeTextChangedListener(this);
						String resultado = decimalFormatMoeda.format(valorAprovadoLimpo);
						etValorFormaPgto.setText(resultado);
						etValorFormaPgto.setSelection(resultado.length());
						// When the change came from the percentage watcher, the percentage is left
						// as typed. The flag is then cleared.
						if(!editandoPorcentagem){
							etPorcentagemFormaPgto.setText(decimalFormat.format((valorAprovadoLimpo * 100) / listaServicoOs.get(position).getValTotal()));
						}
						editandoPorcentagem = false;
						etValorFormaPgto.addTextChangedListener(this);

					}else{
						Toast.makeText(activity, "Valor maior que o valor total!", Toast.LENGTH_SHORT).show();
						// The watcher is still attached here, so this setText runs onTextChanged
						// again with the maximum, and that value passes the check.
						etValorFormaPgto.setText(String.valueOf(listaServicoOs.get(position).getValorMaximoFormaPagamento()));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});


		/* Validando a Porcentagem e retornando 0 se o valor estiver em branco. */
		etPorcentagemFormaPgto.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.length() > 0) {
					etPorcentagemFormaPgto.removeTextChangedListener(this);
					Double porcentagemLimpa = DecimalTextWatcher.limparString(s.toString()).doubleValue();
					// Percentages up to 100 are accepted and remembered, so an over-limit entry
					// can be put back to the last accepted one.
					if(porcentagemLimpa <= 100.0d){
						ultimaPorcentagemServicoAprovado = porcentagemLimpa;
						if(editandoPorcentagem){
							// Value = total / 100 * percentage, e.g. total 200 at 25% gives R$
							// 50,00. This setText fires the value watcher, which then leaves the
							// percentage alone.
							etValorFormaPgto.setText(decimalFormatMoeda.format(((listaServicoOs.get(position).getValTotal()/100) * porcentagemLimpa)));
						}
					}else{
						Toast.makeText(activity, "Porcentagem não pode ser maior que 100%!", Toast.LENGTH_SHORT).show();
						etPorcentagemFormaPgto.setText(String.valueOf(ultimaPorcentagemServicoAprovado));
					}
					// Any percentage edit marks the next value change as coming from the
					// percentage field.
					editandoPorcentagem = true;
					etPorcentagemFormaPgto.addTextChangedListener(this);
					etPorcentagemFormaPgto.setSelection(etPorcentagemFormaPgto.getText().length());

				}else if(s != null && s.length() == 0){
					etPorcentagemFormaPgto.removeTextChangedListener(this);
					// An emptied percentage field becomes "0.0" instead of staying blank.
					etPorcentagemFormaPgto.setText("0.0");
					etPorcentagemFormaPgto.addTextChangedListener(this);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reformats to two decimals with the watcher detached, so the rewrite does not
				// trigger this watcher again.
				etPorcentagemFormaPgto.removeTextChangedListener(this);

				// Colocar o valor digitado com 2 casas decimais.
				String porcentagemFormatada = DecimalTextWatcher.limparString(s.toString()).doubleValue() <= 100.0d ?
													decimalFormat.format(DecimalTextWatcher.limparString(s.toString())) :
													decimalFormat.format(ultimaPorcentagemServicoAprovado);

				etPorcentagemFormaPgto.setText(porcentagemFormatada);
				etPorcentagemFormaPgto.setSelection(etPorcentagemFormaPgto.getText().length());

				etPorcentagemFormaPgto.addTextChangedListener(this);

			}
		});


		llSalvarFormaPgto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validarCamposFormaPgto(position, formaPgtoSelecionado)) {
					// Strips the 'R' and '$' characters and turns commas into dots. "R$ 1.234,56"
					// becomes " 1.234.56", then " 1234.56", and parseDouble ignores the
					// surrounding spaces. Only the first dot is dropped, so this handles at most
					// one thousands separator.
					String valorString = etValorFormaPgto.getText().toString().replaceAll("[R$]", "").replaceAll("[,]", ".");
					int lenString = 0;
					for (int i = 0; i < valorString.length(); i++) {
						if(valorString.charAt(i) == '.')
							lenString++;
					}
					if(lenString > 1){
						valorString = valorString.replaceFirst("[.]", "");
					}

					formaPgtoSelecionado.setValor(Double.parseDouble(valorString));
					String dataVencimento = etVencimento.getText().toString();
					formaPgtoSelecionado.setDataVencimento(dataVencimento);

					// A form of type "A" is kept as the advance form.
					if (formaPgtoSelecionado.getTipo().equals("A")) {
						formaAdiantamento = formaPgtoSelecionado;
					}

					boolean viewDemo = PreferenceHelper.isViewDemo(activity);

					/* Modo de demonstracao de encerramento de OS*/
					if (viewDemo) {
						listaServicoOs.get(position).getFormasPagamento().add(formaPgtoSelecionado);
						viewPagina.get(position).formaPagAdapter.notifyDataSetChanged();
					} else {
						/* Modo de operacao normal da aplicação */
						selecionarFormaPgto(position, formaPgtoSelecionado);
					}
					// Fecha o popup
					popupFormasPgto.dismiss();
				}
			}
		});
	}

	/**
	 * The position is stored in the field as well as sent in the call.
	 */
	private void selecionarFormaPgto(final int positionPopup, final FormaPagamento formaPgto) {
		this.positionPopup = positionPopup;
		final SelecionarFormaPagamentoChamada chamada = new SelecionarFormaPagamentoChamada();
		chamada.setFilial(respostaLogin.getFilialPadrao());
		chamada.setCodigoOs(ordemServico.getCodigoOs());
		chamada.setUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
		chamada.setTipoServico(listaServicoOs.get(positionPopup).getTipoServico());
		chamada.setCondicaoPagamento(formaPgto.getCondicao());
		chamada.setPagtoPct(formaPgto.getPercentual());
		chamada.setPagtoVlr(formaPgto.getValor());
		chamada.setUsuarioAprovacao("");
		chamada.setTipoOperacao(0);
		chamada.setCancelar(false);
		chamada.setUsaAprovacao(false);

		// Advances are sent only when they are loaded and the form is of type "A".
		if(adiantamentos != null){
			if (formaPgto.getTipo().equals("A")) {
				chamada.setAdiantamentos(adiantamentos);
			}
		}

		String dataVencimento = formaPgto.getDataVencimento();
		// dataVencimento holds a number of days, so the due date sent is today plus that many
		// days. For example, "30" gives today + 30 days. An empty value is sent as empty.
		if(!dataVencimento.isEmpty()){
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(formaPgto.getDataVencimento()));
			dataVencimento = TextFormatter.formatDate(calendar.getTime(), TipoDado.DATA);
			chamada.setDataVencimento(dataVencimento);
		}else{
			chamada.setDataVencimento("");
		}



		try {
			selecionarFormasPgtoTask = new PostTask(activity, postTaskListener, chamada.toJson().toString(), Service.Operation.SELECIONAR_FORMA_PAGAMENTO);
			selecionarFormasPgtoTask.execute();
		}catch (JSONException  e) {
			IOUtilities.logException(activity, e);
			ErrorHandler.handle(fragManager, e);
		}

	}
	/**
	 * Returns the first form on the service with this condicao, or null.
	 */
	private FormaPagamento getFormaPagamento(int position, int condicao){

		for(FormaPagamento forma: listaServicoOs.get(position).getFormasPagamento()){

			if(forma.getCondicao() == condicao){
				return forma;
			}
		}

		return null;
	}
}
