/*
 * Shows one discount approval request and lets the user set the approved parts and labour
 * discount, either as a value or as a percentage, then asks the server to approve, reject or
 * calculate profitability. onCreate reads the approval and branch from the arguments and the
 * stored login data. onCreateView derives the totals with calcularTotais, fills the fields and
 * attaches four text watchers, which keep each value and percentage pair in step through the
 * shared editandoPorcentagem flag and revert bad input to the ultimo* fields. Both server calls
 * run as PostTask with this fragment as listener, and onTaskFinished dispatches on the operation
 * to show a confirmation or the profitability popup.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.valorizacaoOs.ValorizacaoActivity;
import br.linx.dmscore.util.IOUtilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import linx.lib.model.Aprovacao;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.aprovacaoDescontosOs.AprovarRejeitarDescontoChamada;
import linx.lib.model.aprovacaoDescontosOs.AprovarRejeitarDescontoResposta;
import linx.lib.model.aprovacaoDescontosOs.CalcularRentabilidadeChamada;
import linx.lib.model.aprovacaoDescontosOs.CalcularRentabilidadeResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.DecimalTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PopupHandler;
import linx.lib.util.TextFormatter;
import linx.lib.util.draw.DrawUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every PostTask started here reports back to onTaskFinished, which tells the two requests apart
 * by their Service.Operation.
 */
public class AprovacaoDescontoConteudoFragment extends Fragment implements OnPostTaskListener {

	/**
	 * Progress texts passed to each PostTask, one for the profitability request and one for
	 * approve or reject.
	 */
	private static final String MSG_CALCULAR_RENTABILIDADE = "Calculando rentabilidade...";
	private static final String MSG_APROVAR_REPROVAR_DESCONTO = "Aguarde...";
	/**
	 * Width and height handed to PopupHandler.definirTamanhoPopup when the profitability popup is
	 * sized.
	 */
	private static final int WIDTH_POPUP_RENTABILIDADE = 35;
	private static final int HEIGHT_POPUP_RENTABILIDADE = 30;
	private TextView tvCodigoAprovacao;
	private TextView tvTotalPecas;
	private TextView tvTotalMaoDeObra;
	private TextView tvValorDescontoPecaSolicitado;
	private TextView tvValorDescontoMaoDeObraSolicitado;
	private TextView tvPorcentagemDescontoPecaSolicitado;
	private TextView tvPorcentagemDescontoMaoDeObraSolicitado;
	private EditText etPorcentagemDescontoMaoDeObraAprovado;
	private EditText etPorcentagemDescontoPecaAprovado;
	private EditText etValorDescontoPecaAprovado;
	private EditText etValorDescontoMaoDeObraAprovado;
	private EditText etObservacoesIda;
	private EditText etObservacoesVolta;
	private LinearLayout btRentabilidade;
	private LinearLayout btVisualizarOs;
	private LinearLayout btAprovar;
	private LinearLayout btReprovar;
	private EditText etRentabilidadePecasExt;
	private EditText etTotalPecasExt;
	private Button btOkRentabilidade;
	/**
	 * Intent extra key under which the service order code is passed to ValorizacaoActivity.
	 */
	public static final String EXTRA_ORDEM_SERVICO = "NroOrdemServico";
	
	/**
	 * Guard shared by the watchers of a value and percentage pair: it is set before one field
	 * writes into its partner, so the partner's watcher does not write back, and cleared
	 * afterwards.
	 */
	private boolean editandoPorcentagem;
	/**
	 * The last accepted entries, seeded from the requested values in onCreateView; a watcher
	 * writes them back when the input is over the total or over 100.
	 */
	private Double ultimaPorcentagemPecaAprovado;
	private Double ultimoValorPecaAprovado;
	private Double ultimoValorMaoDeObraAprovado;
	private Double ultimaPorcentagemMaoDeObraAprovado;
	private Activity activity;
	private HyundaiMobileApp ldmApp;
	private Aprovacao aprovacao;
	private OnPostTaskListener postTaskListener;
	private String codigoFilial;
	private RespostaLogin respostaLogin;
	private PostTask calcularRentabilidadeTask;
	private PostTask aprovarReprovarTask;
	private FragmentManager fragmentManager;
	private AprovacaoDescontoConteudoListener conteudoListener;
	private PopupWindow popupRentabilidade;
	private View layoutPopupRentabilidade;
	
	/**
	 * Must be implemented by the host activity; it is called after an approval or rejection
	 * succeeds so the list of pending discounts can be refreshed.
	 */
	public interface AprovacaoDescontoConteudoListener {
		public void atualizarListaDescontos();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments aprovacao stays null and onCreateView skips filling the fields.
		if(bundle != null){
			aprovacao = (Aprovacao) bundle.getParcelable("aprovacao");
			codigoFilial = bundle.getString("codigoFilial");			
		}
		activity = getActivity();
		// The same listener object is passed to every PostTask so their results arrive in
		// onTaskFinished.
		postTaskListener = (OnPostTaskListener) this;
		fragmentManager = getFragmentManager();
		ldmApp = (HyundaiMobileApp) getActivity().getApplication();
		// The cast throws ClassCastException at creation if the host activity does not implement
		// AprovacaoDescontoConteudoListener.
		conteudoListener = (AprovacaoDescontoConteudoListener) getActivity();
		// Runs before any view exists, because respostaLogin supplies the branch and user for the
		// requests sent later.
		carregarDadosLogin();
	}

	/**
	 * Reads the stored data of the "efetuarLogin" operation and parses it into a RespostaLogin. On
	 * a JSONException the error is logged and shown, and respostaLogin is left unset.
	 */
	private void carregarDadosLogin() {
		ValidadeOperacao validadeLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			respostaLogin = new RespostaLogin(validadeLogin.getDados());
		} catch (JSONException e) {
			IOUtilities.logException(getActivity(), e);
			ErrorHandler.handle(fragmentManager, e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aprovacao_desconto_conteudo_fragment, container, false);
		tvCodigoAprovacao = (TextView) view.findViewById(R.id.tv_aprovacao_desconto_codigo_aprovacao);
		tvTotalPecas = (TextView) view.findViewById(R.id.tv_aprovacao_desconto_total_pecas);
		tvTotalMaoDeObra = (TextView) view.findViewById(R.id.tv_aprovacao_desconto_total_servicos);
		tvValorDescontoPecaSolicitado = (TextView) view.findViewById(R.id.tv_aprovacao_desconto_pecas_solicitado_valor);
		tvValorDescontoMaoDeObraSolicitado = (TextView) view.findViewById(R.id.tv_aprovacao_desconto_mao_de_obra_solicitado_valor);
		tvPorcentagemDescontoPecaSolicitado = (TextView) view.findViewById(R.id.tv_aprovacao_desconto_pecas_solicitado_porcentagem);
		tvPorcentagemDescontoMaoDeObraSolicitado = (TextView) view.findViewById(R.id.tv_aprovacao_desconto_mao_de_obra_solicitado_porcentagem);
		etValorDescontoPecaAprovado = (EditText) view.findViewById(R.id.et_aprovacao_desconto_pecas_aprovado_valor);
		etValorDescontoMaoDeObraAprovado = (EditText) view.findViewById(R.id.et_aprovacao_desconto_mao_de_obra_aprovado_valor);
		etPorcentagemDescontoPecaAprovado = (EditText) view.findViewById(R.id.et_aprovacao_desconto_pecas_aprovado_porcentagem);
		etPorcentagemDescontoMaoDeObraAprovado = (EditText) view.findViewById(R.id.et_aprovacao_desconto_mao_de_obra_aprovado_porcentagem);
		etObservacoesIda = (EditText) view.findViewById(R.id.et_aprovacao_desconto_observacoes_ida);
		etObservacoesVolta = (EditText) view.findViewById(R.id.et_aprovacao_desconto_observacoes_volta);
		btRentabilidade = (LinearLayout) view.findViewById(R.id.ll_aprovacao_desconto_rentabilidade);
		btVisualizarOs = (LinearLayout) view.findViewById(R.id.ll_aprovacao_desconto_visualizar_os);
		btAprovar = (LinearLayout) view.findViewById(R.id.ll_aprovacao_desconto_aprovar);
		btReprovar = (LinearLayout) view.findViewById(R.id.ll_aprovacao_desconto_reprovar);

		// calcularTotais has to run first: the totals shown next and the limits checked by the
		// watchers are the values it stores in aprovacao.
		if (aprovacao != null) {
			calcularTotais();
			tvCodigoAprovacao.setText(aprovacao.getCodigoAprovacao());
			tvTotalPecas.setText(TextFormatter.formatCurrency(aprovacao.getValorTotalPecas()));
			tvTotalMaoDeObra.setText(TextFormatter.formatCurrency(aprovacao.getValorTotalServicos()));
			tvValorDescontoPecaSolicitado.setText(TextFormatter.formatCurrency(aprovacao.getValorPecasSolicitado()));
			etValorDescontoPecaAprovado.setText(TextFormatter.formatCurrency(aprovacao.getValorPecasSolicitado()));
			// The ultimo* fields start at the requested values, so the first rejected entry has
			// something to fall back to.
			ultimoValorPecaAprovado = Double.parseDouble(aprovacao.getValorPecasSolicitado());
			tvValorDescontoMaoDeObraSolicitado.setText(TextFormatter.formatCurrency(aprovacao.getValorServicosSolicitado()));
			etValorDescontoMaoDeObraAprovado.setText(TextFormatter.formatCurrency(aprovacao.getValorServicosSolicitado()));
			ultimoValorMaoDeObraAprovado = Double.parseDouble(aprovacao.getValorServicosSolicitado());
			tvPorcentagemDescontoPecaSolicitado.setText(aprovacao.getPorcentagemPecasSolicitado());
			etPorcentagemDescontoPecaAprovado.setText(aprovacao.getPorcentagemPecasSolicitado());
			ultimaPorcentagemPecaAprovado = Double.parseDouble(aprovacao.getPorcentagemPecasSolicitado());
			tvPorcentagemDescontoMaoDeObraSolicitado.setText(String.valueOf(aprovacao.getPorcentagemServicosSolicitado()));
			etPorcentagemDescontoMaoDeObraAprovado.setText(String.valueOf(aprovacao.getPorcentagemServicosSolicitado()));
			ultimaPorcentagemMaoDeObraAprovado = Double.parseDouble(aprovacao.getPorcentagemServicosSolicitado());
			etObservacoesIda.setText(aprovacao.getObservacaoIda());
			
			// A zero labour total means nothing to discount, and the watchers divide by this
			// total, so the labour inputs are switched off.
			if(aprovacao.getValorTotalServicos() == 0){
				etPorcentagemDescontoMaoDeObraAprovado.setEnabled(false);
				etValorDescontoMaoDeObraAprovado.setEnabled(false);
			}
			// The same applies to the parts inputs when there is no parts total.
			if(aprovacao.getValorTotalPecas() == 0){
				etPorcentagemDescontoPecaAprovado.setEnabled(false);
				etValorDescontoPecaAprovado.setEnabled(false);
			}
				
		}

		// Parts value watcher. It parses the typed text, and if it does not exceed the parts total
		// it rewrites it as pt-BR currency, for example 1234.5 becomes "R$ 1.234,50", puts the
		// cursor at the end and derives the percentage. It removes itself around its own setText
		// so the reformatting does not call it again.
		etValorDescontoPecaAprovado.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					Double valor = CurrencyTextWatcher.limparString(s.toString());
					// The limit check happens before the listener is removed.
					if (valor <= aprovacao.getValorTotalPecas()) {
						etValorDescontoPecaAprovado.removeTextChangedListener(this);
						DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));
						symbols.setDecimalSeparator(',');
						symbols.setGroupingSeparator('.');
						DecimalFormat decimalFormat = new DecimalFormat("R$ #,##0.00", symbols);
						String formatted = decimalFormat.format(valor);
						etValorDescontoPecaAprovado.setText(formatted);
						etValorDescontoPecaAprovado.setSelection(formatted.length());
						if (!editandoPorcentagem) {
							// Percentage from value: 150 of a 1000 total gives 150 * 100 / 1000 =
							// 15.0. When the parts total is 0 this fragment disables these
							// fields, so that division is not reached from user typing.
							Double porcentagem = valor * 100 / aprovacao.getValorTotalPecas();
							editandoPorcentagem = true;
							etPorcentagemDescontoPecaAprovado.setText(String.valueOf(porcentagem));
						}
						// Runs after the percentage write above and clears the flag, so the next
						// edit in either field updates the other one again.
						editandoPorcentagem = false;
						ultimoValorPecaAprovado = valor;
						etValorDescontoPecaAprovado.addTextChangedListener(this);
					} else {
						Toast.makeText(activity, "Valor maior que o valor total!", Toast.LENGTH_SHORT).show();
						// The restored text, for example "150.0", is written while this watcher is
						// still attached, so it runs again on that text and reformats it.
						etValorDescontoPecaAprovado.setText(String.valueOf(ultimoValorPecaAprovado));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Parts percentage watcher. If the typed percentage is at most 100 it is stored and the
		// value is recomputed as total / 100 * percentage. For example, a total of 1000 at 15
		// gives 150.0, whose watcher reformats it to "R$ 150,00" and does not write back a
		// percentage, because the flag is set.
		etPorcentagemDescontoPecaAprovado.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					etPorcentagemDescontoPecaAprovado.removeTextChangedListener(this);
					// The text is parsed with DecimalTextWatcher.limparString before it is
					// compared with 100.
					Double porcentagem = DecimalTextWatcher.limparString(s.toString()).doubleValue();
					if (porcentagem <= (double) 100) {
						ultimaPorcentagemPecaAprovado = porcentagem;
						if (!editandoPorcentagem) {
							editandoPorcentagem = true;
							etValorDescontoPecaAprovado.setText(String.valueOf(aprovacao.getValorTotalPecas() / 100 * porcentagem));
						}
					} else {
						Toast.makeText(activity, "Porcentagem não pode ser maior que 100%!", Toast.LENGTH_SHORT).show();
						etPorcentagemDescontoPecaAprovado.setText(String.valueOf(ultimaPorcentagemPecaAprovado));
					}
					// The value field is recomputed only if the flag was false when this method
					// was entered, that is, when the change did not come from a value watcher.
					// This line clears the flag again for the next edit.
					editandoPorcentagem = false;
					etPorcentagemDescontoPecaAprovado.addTextChangedListener(this);
					etPorcentagemDescontoPecaAprovado.setSelection(etPorcentagemDescontoPecaAprovado.getText().length());
				} else if (s != null && s.length() == 0) {
					etPorcentagemDescontoPecaAprovado.removeTextChangedListener(this);
					etPorcentagemDescontoPecaAprovado.setText("0.0");
					etPorcentagemDescontoPecaAprovado.addTextChangedListener(this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Formats the percentage to two decimals with a comma, for example 15 becomes "15,00".
			// Anything over 100 shows the last accepted percentage instead. The watcher is
			// detached during the write so formatting does not loop.
			@Override
			public void afterTextChanged(Editable s) {
				etPorcentagemDescontoPecaAprovado.removeTextChangedListener(this);
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));
				symbols.setDecimalSeparator(',');
				symbols.setGroupingSeparator('.');
				DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", symbols);
				String formatted = null;
				if(DecimalTextWatcher.limparString(s.toString()).doubleValue() <= 100){
					formatted = decimalFormat.format(DecimalTextWatcher.limparString(s.toString()));
				}else formatted = decimalFormat.format(ultimaPorcentagemPecaAprovado);
				etPorcentagemDescontoPecaAprovado.setText(formatted);
				etPorcentagemDescontoPecaAprovado.setSelection(etPorcentagemDescontoPecaAprovado.getText().length());
				etPorcentagemDescontoPecaAprovado.addTextChangedListener(this);
			}
		});

		// Labour value watcher. It follows the parts value watcher, but checks against and divides
		// by the labour total.
		etValorDescontoMaoDeObraAprovado.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					Double valor = CurrencyTextWatcher.limparString(s.toString());
					if (valor <= aprovacao.getValorTotalServicos()) {
						etValorDescontoMaoDeObraAprovado.removeTextChangedListener(this);
						DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));
						symbols.setDecimalSeparator(',');
						symbols.setGroupingSeparator('.');
						DecimalFormat decimalFormat = new DecimalFormat("R$ #,##0.00", symbols);
						String formatted = decimalFormat.format(valor);
						etValorDescontoMaoDeObraAprovado.setText(formatted);
						etValorDescontoMaoDeObraAprovado.setSelection(formatted.length());
						if (!editandoPorcentagem) {
							// For example, 300 of a labour total of 2000 gives 300 * 100 / 2000 =
							// 15.0.
							Double porcentagem = valor * 100 / aprovacao.getValorTotalServicos();
							editandoPorcentagem = true;
							etPorcentagemDescontoMaoDeObraAprovado.setText(String.valueOf(porcentagem));
						}
						editandoPorcentagem = false;
						ultimoValorMaoDeObraAprovado = valor;
						etValorDescontoMaoDeObraAprovado.addTextChangedListener(this);
					} else {
						Toast.makeText(activity, "Valor maior que o valor total!", Toast.LENGTH_SHORT).show();
						// As for parts, the fallback is written with the watcher attached, so it
						// passes through this watcher again.
						etValorDescontoMaoDeObraAprovado.setText(String.valueOf(ultimoValorMaoDeObraAprovado));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Labour percentage watcher. It follows the parts percentage watcher, but uses the labour
		// total and last labour percentage.
		etPorcentagemDescontoMaoDeObraAprovado.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					etPorcentagemDescontoMaoDeObraAprovado.removeTextChangedListener(this);
					Double porcentagem = DecimalTextWatcher.limparString(s.toString()).doubleValue();
					if (porcentagem <= (double) 100) {
						ultimaPorcentagemMaoDeObraAprovado = porcentagem;
						// Same rule as for parts: the value is only rewritten when this change
						// did not come from a value watcher.
						if (!editandoPorcentagem) {
							editandoPorcentagem = true;
							// For example, a labour total of 2000 at 10 gives 2000 / 100 * 10 =
							// 200.0.
							etValorDescontoMaoDeObraAprovado.setText(String.valueOf(aprovacao.getValorTotalServicos() / 100 * porcentagem));
						}
					} else {
						Toast.makeText(activity, "Porcentagem não pode ser maior que 100%!", Toast.LENGTH_SHORT).show();
						etPorcentagemDescontoMaoDeObraAprovado.setText(String.valueOf(ultimaPorcentagemMaoDeObraAprovado));
					}
					editandoPorcentagem = false;
					etPorcentagemDescontoMaoDeObraAprovado.addTextChangedListener(this);
					etPorcentagemDescontoMaoDeObraAprovado.setSelection(etPorcentagemDescontoMaoDeObraAprovado.getText().length());
				} else if (s != null && s.length() == 0) {
					etPorcentagemDescontoMaoDeObraAprovado.removeTextChangedListener(this);
					etPorcentagemDescontoMaoDeObraAprovado.setText("0.0");
					etPorcentagemDescontoMaoDeObraAprovado.addTextChangedListener(this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Same two-decimal pt-BR formatting as the parts percentage; values over 100 fall back
			// to the last accepted labour percentage.
			@Override
			public void afterTextChanged(Editable s) {
				etPorcentagemDescontoMaoDeObraAprovado.removeTextChangedListener(this);
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));
				symbols.setDecimalSeparator(',');
				symbols.setGroupingSeparator('.');
				DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", symbols);
				String formatted = null;
				if (DecimalTextWatcher.limparString(s.toString()).doubleValue() <= 100) {
					formatted = decimalFormat.format(DecimalTextWatcher.limparString(s.toString()));
				} else formatted = decimalFormat.format(ultimaPorcentagemMaoDeObraAprovado);
				etPorcentagemDescontoMaoDeObraAprovado.setText(formatted);
				etPorcentagemDescontoMaoDeObraAprovado.setSelection(etPorcentagemDescontoMaoDeObraAprovado.getText().length());
				etPorcentagemDescontoMaoDeObraAprovado.addTextChangedListener(this);
			}
		});

		// Only starts the request; the popup is built when the server response reaches
		// onTaskFinished.
		btRentabilidade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calcularRentabilidade();
			}
		});

		btVisualizarOs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the service order screen for this approval, passing its OS code under
				// EXTRA_ORDEM_SERVICO.
				Intent intent = new Intent(getActivity(), ValorizacaoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ORDEM_SERVICO, aprovacao.getCodigoOs());
				getActivity().startActivity(intent);
			}
		});

		// Approval needs confirmation: only "Sim" calls aprovarRejeitar(true), and "Não" just
		// closes the dialog.
		btAprovar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		            builder.setTitle("Atenção");
		            builder.setMessage("Deseja realmente aprovar esse desconto?");
		            builder.setPositiveButton("Sim",
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	aprovarRejeitar(true);
		                        }
		                    });
		            builder.setNegativeButton("Não",
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            return;
		                        }
		                    });
		            builder.show();
			}
		});

		// Rejection also passes through aprovarRejeitar, so it needs the same filled-in fields as
		// approval, including the return observation.
		btReprovar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		            builder.setTitle("Atenção");
		            builder.setMessage("Deseja realmente rejeitar esse desconto?");
		            builder.setPositiveButton("Sim",
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	aprovarRejeitar(false);
		                        }
		                    });
		            builder.setNegativeButton("Não",
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            return;
		                        }
		                    });
		            builder.show();
			}
		});

		return view;
	}
	
	/**
	 * Builds the profitability request from the approval and OS codes, plus the default branch and
	 * user from the login data, not the codigoFilial argument. It serializes the request to JSON
	 * and posts it; the reply is handled in the CALCULAR_RENTABILIDADE case of onTaskFinished.
	 */
	private void calcularRentabilidade(){
			CalcularRentabilidadeChamada rentabilidadeChamada = new CalcularRentabilidadeChamada();
			rentabilidadeChamada.setCodigoAprovacao(aprovacao.getCodigoAprovacao());
			rentabilidadeChamada.setCodigoOs(aprovacao.getCodigoOs());
			rentabilidadeChamada.setFilial(respostaLogin.getFilialPadrao());
			rentabilidadeChamada.setUsuario(respostaLogin.getUsuario().getCodigoUsuario());
		 	
			try {
				String chamada = rentabilidadeChamada.toJson().toString();

				calcularRentabilidadeTask = new PostTask(getActivity(), postTaskListener, chamada,
						Service.Operation.CALCULAR_RENTABILIDADE, MSG_CALCULAR_RENTABILIDADE);

				// Serialization errors are caught below, so no task starts for a request that
				// could not be turned into JSON.
				calcularRentabilidadeTask.execute();

			} catch (JSONException e) {
				IOUtilities.logException(getActivity(), e);
				ErrorHandler.handle(fragmentManager, e);
			}
	}
	
	/**
	 * Inflates the popup layout. When the activity has the
	 * ll_aprovacao_desconto_rentabilidade_popup container, inflate attaches the layout to it and
	 * returns the container. A second, detached copy of this fragment's layout is inflated only so
	 * its profitability block can be resized below. The popup is focusable and asks for the soft
	 * keyboard when needed.
	 */
	private void buildPopupRentabilidade() {
		
		//buildando popup
		LinearLayout viewGroup = (LinearLayout) activity.findViewById(R.id.ll_aprovacao_desconto_rentabilidade_popup);
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutPopupRentabilidade = layoutInflater.inflate(R.layout.aprovacao_desconto_rentabilidade_popup, viewGroup);
		
		LayoutInflater layoutInflaterConteudo = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layoutPopupRentabilidadeConteudo = layoutInflaterConteudo.inflate(R.layout.aprovacao_desconto_conteudo_fragment, null);
		
		popupRentabilidade = new PopupWindow(activity);
		popupRentabilidade.setContentView(layoutPopupRentabilidade);
		popupRentabilidade.setFocusable(true);
		popupRentabilidade.setBackgroundDrawable(new BitmapDrawable());
		popupRentabilidade.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		
		// On API 24 and above the popup is repositioned once it has been measured. The layout
		// listener removes itself first so this runs a single time.
		if(Build.VERSION.SDK_INT>=24){
			layoutPopupRentabilidade.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							layoutPopupRentabilidade.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							int widthLayoutPopup = layoutPopupRentabilidade.getMeasuredWidth();
							int hightLayotPopup = layoutPopupRentabilidade.getMeasuredHeight();
							// Integer arithmetic centres the popup horizontally and places its top
							// a quarter of its height above the middle. For example, a 1000x800
							// view and a 400x300 popup give x = 500 - 200 = 300 and y = 400 - 75 =
							// 325.
							float x = getView().getWidth()/2 - widthLayoutPopup/2;
							float y = getView().getHeight()/2 - hightLayotPopup/4;
							popupRentabilidade.update((int)x, (int)y, widthLayoutPopup, hightLayotPopup);
							LinearLayout layoutConteudo = (LinearLayout) layoutPopupRentabilidadeConteudo.findViewById(R.id.ll_aprovacao_desconto_rentabilidade);
							// The block gets the popup's width, and its height minus 100dp
							// converted to pixels.
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthLayoutPopup, hightLayotPopup - DrawUtilities.dpToPx(100, activity));
							layoutConteudo.setLayoutParams(layoutParams);
					}
				});
		}
		
		// Shown centred straight away; on API 24 and above the layout listener then moves and
		// resizes it.
		popupRentabilidade.showAtLocation(layoutPopupRentabilidade, Gravity.CENTER, 0, 0);

		popupRentabilidade.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					
		}});
	}
	
	/**
	 * Depends on layoutPopupRentabilidade from buildPopupRentabilidade, so it must run after that
	 * method, as onTaskFinished does. The profitability and external parts total are converted
	 * through toString and Double.parseDouble, then shown without a currency symbol.
	 */
	private void buildPopupRentabilidadeView(CalcularRentabilidadeResposta resposta) {
		
		etRentabilidadePecasExt = (EditText) layoutPopupRentabilidade.findViewById(R.id.et_rentabilidade_pecas_externas);
		etTotalPecasExt = (EditText) layoutPopupRentabilidade.findViewById(R.id.et_total_pecas_externas);
		btOkRentabilidade = (Button) layoutPopupRentabilidade.findViewById(R.id.bt_ok_rentabilidade);
		
		btOkRentabilidade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupRentabilidade.dismiss();
			}
		});
		
		etRentabilidadePecasExt.setText(TextFormatter.formatCurrencyNoSymbol(Double.parseDouble(resposta.getRentabilidade().toString())));
		etTotalPecasExt.setText(TextFormatter.formatCurrencyNoSymbol(Double.parseDouble(resposta.getTotalPecas().toString())));
	}

	/**
	 * Works back to the totals from the requested discount: total = value * 100 / percentage. For
	 * example, 150 requested at 15 percent gives 1000. A zero requested value gives a total of 0
	 * without dividing, and onCreateView then disables that pair of inputs.
	 */
	private void calcularTotais() {
		double valorTotalPecas = Double.parseDouble(aprovacao.getValorPecasSolicitado()) == 0 ? 0 : (Double.parseDouble(aprovacao.getValorPecasSolicitado()) * 100)
				/ Double.parseDouble(aprovacao.getPorcentagemPecasSolicitado());
		aprovacao.setValorTotalPecas(valorTotalPecas);

		double valorTotalServicos = Double.parseDouble(aprovacao.getValorServicosSolicitado()) == 0 ? 0 : (Double.parseDouble(aprovacao.getValorServicosSolicitado()) * 100)
				/ Double.parseDouble(aprovacao.getPorcentagemServicosSolicitado());
		aprovacao.setValorTotalServicos(valorTotalServicos);
	}
	
	/**
	 * Backgrounds are reset first so that highlights from an earlier attempt disappear. Each of
	 * the five fields is then checked for empty text and marked with a red border. Every empty
	 * field is highlighted before one non-cancelable dialog appears and false is returned.
	 */
	private boolean validarCampos() {
		boolean camposInvalidos = false;
		etValorDescontoPecaAprovado.setBackgroundResource(0);
		etValorDescontoMaoDeObraAprovado.setBackgroundResource(0);
		etPorcentagemDescontoPecaAprovado.setBackgroundResource(0);
		etPorcentagemDescontoMaoDeObraAprovado.setBackgroundResource(0);
		etObservacoesVolta.setBackgroundResource(0);
		
		if (etValorDescontoPecaAprovado.getText().toString().equals("")) {
			etValorDescontoPecaAprovado.setBackgroundResource(R.drawable.red_rounded_border_1dp);
			camposInvalidos = true;
		} 
		if (etValorDescontoMaoDeObraAprovado.getText().toString().equals("")) {
			etValorDescontoMaoDeObraAprovado.setBackgroundResource(R.drawable.red_rounded_border_1dp);
			camposInvalidos = true;
		} 
		if (etPorcentagemDescontoPecaAprovado.getText().toString().equals("")) {
			etPorcentagemDescontoPecaAprovado.setBackgroundResource(R.drawable.red_rounded_border_1dp);
			camposInvalidos = true;
		} 
		if (etPorcentagemDescontoMaoDeObraAprovado.getText().toString().equals("")) {
			etPorcentagemDescontoMaoDeObraAprovado.setBackgroundResource(R.drawable.red_rounded_border_1dp);
			camposInvalidos = true;
		} 
		// The return observation is the only text field required here; the outgoing observation is
		// not checked.
		if (etObservacoesVolta.getText().toString().equals("")) {
			etObservacoesVolta.setBackgroundResource(R.drawable.red_rounded_border_1dp);
			camposInvalidos = true;
		} 
		if (camposInvalidos){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Campos obrigatórios!");
			builder.setMessage("Preencha os campos em destaque antes de enviar!")
					.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
						}
					});
			builder.show();
			return false;
		} else return true;
	}
	
	/**
	 * Stops at validation. The branch code comes from aprovacao, unlike the profitability request,
	 * which uses the login's default branch. The value fields hold formatted currency, so "R$" is
	 * stripped and the text trimmed before limparString parses it.
	 */
	private void aprovarRejeitar(boolean aprovar){
			if (!validarCampos()) return;
			AprovarRejeitarDescontoChamada chamada = new AprovarRejeitarDescontoChamada();
			chamada.setCodigoFilial(aprovacao.getCodigoFilial());
			chamada.setAprovado(aprovar);
			chamada.setCodigoAprovacao(aprovacao.getCodigoAprovacao());
			chamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
			chamada.setObservacaoVolta(etObservacoesVolta.getText().toString());
			chamada.setPorcentagemPecasAprovado(DecimalTextWatcher.limparString(etPorcentagemDescontoPecaAprovado.getText().toString()));
			chamada.setPorcentagemServicosAprovado(DecimalTextWatcher.limparString(etPorcentagemDescontoMaoDeObraAprovado.getText().toString()));
			chamada.setValorPecasAprovado(DecimalTextWatcher.limparString(etValorDescontoPecaAprovado.getText().toString().replace("R$", "").trim()));
			chamada.setValorServicosAprovado(DecimalTextWatcher.limparString(etValorDescontoMaoDeObraAprovado.getText().toString().replace("R$", "").trim()));
			
			try {
				String chamadaJson = chamada.toJson().toString();

				aprovarReprovarTask = new PostTask(getActivity(), postTaskListener, chamadaJson,
						Service.Operation.APROVAR_ITENS_DESCONTOS_OS, MSG_APROVAR_REPROVAR_DESCONTO);

				// The reply reaches onTaskFinished under APROVAR_ITENS_DESCONTOS_OS.
				aprovarReprovarTask.execute();

			} catch (JSONException e) {
				IOUtilities.logException(getActivity(), e);
				ErrorHandler.handle(fragmentManager, e);
			}
	}
	
	/**
	 * Only successful tasks are handled here; a call with success false falls through and shows
	 * nothing. A success with a message is parsed as JSON for its operation. When the response's
	 * isOk is false, the response is wrapped in a ServiceException for ErrorHandler.
	 */
	@Override
	public void onTaskFinished(String message, Object content, Service.Operation operation, boolean success) {
		if(success){
			if(message != null){
				switch (operation) {
				case APROVAR_ITENS_DESCONTOS_OS:
					try {
						AprovarRejeitarDescontoResposta resposta = 
								new AprovarRejeitarDescontoResposta(
										new JSONObject(message));
						if(resposta.getResposta().isOk()) {
							
							DialogHelper.showOkDialog(getFragmentManager(), "Confirmação!",
									"Operação realizada com sucesso.", null);
							
							// Refreshes the host's list once the confirmation dialog has been
							// requested.
							conteudoListener.atualizarListaDescontos();
							
						} else {
							ErrorHandler.handle(fragmentManager,
									new ServiceException(resposta.getResposta()));
						}
					} catch (JSONException e) {
						IOUtilities.logException(getActivity(), e);
						ErrorHandler.handle(fragmentManager, e);
					}
					break;
				case CALCULAR_RENTABILIDADE:
					try {
						CalcularRentabilidadeResposta resposta = 
								new CalcularRentabilidadeResposta(
										new JSONObject(message));
						if(resposta.getResposta().isOk()) {
							
							// The order matters: building the popup creates and shows
							// popupRentabilidade, PopupHandler then sizes that window, and only
							// after that are its fields looked up and filled.
							buildPopupRentabilidade();
							
							//definindo tamanho do popup
							PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_RENTABILIDADE, HEIGHT_POPUP_RENTABILIDADE, popupRentabilidade);
							
							buildPopupRentabilidadeView(resposta);
							
						} else {
							ErrorHandler.handle(fragmentManager,
									new ServiceException(resposta.getResposta()));
						}
					} catch (JSONException e) {
						IOUtilities.logException(getActivity(), e);
						ErrorHandler.handle(fragmentManager, e);
					}
					break;
				default:
					break;
				}
			}else{
				// A successful task with a null message is reported as no reply from the server.
				ErrorHandler.handle(getFragmentManager(), new Exception("Sem resposta do servidor."));
			}
		}
	}
	
}
