package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.PagerAdapter;
import br.hyundai.linx.R;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import linx.lib.model.encerramentoOs.Adiantamento;
import linx.lib.model.encerramentoOs.CalcularLimparDescontoChamada;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ItemOrdemServico;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.DecimalTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;

/**
 * Pager adapter for the OS closing screen. It also builds the discount popup for a single item or
 * for the parts/services total at a page position, and the advance-payment popup.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener {

    private Activity activity;
    private View view;
    private View layoutPopupDesconto;
    private View layoutPopupAdiantamentos;
    private PopupWindow popupDesconto;
    private PopupWindow popupAdiantamentos;
    private TextView tvDescItem;
    private TextView tvPorcentagem;
    private TextView tvValor;
    private TextView tvTituloPopup;
    private TextView tvMsgValidaDesconto;
    private EditText etPorcentagem;
    private EditText etValor;
    private EditText etValorCompra;
    private boolean editandoPorcentagem;
    private LinearLayout llSalvarDesconto;
    private LinearLayout llEditarDesconto;
    private LinearLayout llExcluirDesconto;
    private LinearLayout llDescontoExibir;
    private LinearLayout llDescontoEditar;
    private Double ultimoValorServicoAprovado;
    private Double ultimaPorcentagemServicoAprovado;
    private List<ServicoOs> listaServicoOs;
    private CalcularLimparDescontoChamada calcularLimparDescontoChamada;
    private boolean recarregarDadosDemo;
    private List<Adiantamento> adiantamentos;
    private AdiantamentoAdapter adiantamentoAdapter;
    private ListView lvAdiantamentos;
    private Button btOKAdiantamentos;
    private Button btCancelarAdiantamentos;
    private FormaPagamento formaAdiantamento;

    /**
     * Needs layoutPopupAdiantamentos, adiantamentos and formaAdiantamento set beforehand. The
     * purchase field is prefilled with the payment form's value.
     */
    public void buildPopupAdiantamentosView(final int position) {
        etValorCompra = (EditText) layoutPopupAdiantamentos.findViewById(R.id.etValorCompra);
        btOKAdiantamentos = (Button) layoutPopupAdiantamentos
                .findViewById(R.id.btOkAdiantamentos);
        btCancelarAdiantamentos = (Button) layoutPopupAdiantamentos
                .findViewById(R.id.btCancelarAdiantamentos);

        adiantamentoAdapter = new AdiantamentoAdapter(this.activity, this.adiantamentos);

        lvAdiantamentos = (ListView) layoutPopupAdiantamentos.findViewById(R.id.lvAdiantamentos);
        lvAdiantamentos.setAdapter(adiantamentoAdapter);

        etValorCompra.setText(TextFormatter.formatCurrencyNoSymbol(formaAdiantamento.getValor()));

        btOKAdiantamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The payment form is applied only when every advance passes validation; otherwise
                // the popup stays open with an alert.
                if (validaAdiantamentos()) {
                    selecionarFormaPgto(position, formaAdiantamento);
                }
            }
        });

        btCancelarAdiantamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAdiantamentos.dismiss();
            }
        });
    }

    /**
     * Each selected amount must not exceed its own advance, and the selected amounts must add up
     * exactly to the payment value. For example, advances of 50 and 30 with 50 and 20 selected
     * give 70, which passes only against a value of 70. An empty list sums to 0.
     */
    private boolean validaAdiantamentos() {
        double valorTotalAdiantamentos = 0d;
        for (Adiantamento adiantamento : adiantamentos) {
            if (adiantamento.getValorSelecionado() > adiantamento.getValor()) {
                AlertaResponseUtil.exibeMensagemAlerta("O valor selecionado do " +
                        "item \"" + adiantamento.getDesOrigem() + "\" não é compatível com o valor total.", activity, null);
                return false;
            }

            // Reached only after the per-advance check, so the sum holds only amounts within their
            // limits.
            valorTotalAdiantamentos = valorTotalAdiantamentos + adiantamento.getValorSelecionado();
        }

        // This is an exact double comparison with no tolerance, so the sum must match the value to
        // the last bit.
        if (valorTotalAdiantamentos != formaAdiantamento.getValor()) {
            AlertaResponseUtil.exibeMensagemAlerta("O valor dos adiantamentos não é " +
                    "compatível com o valor da compra!", activity, null);
            return false;
        }

        return true;
    }

    /**
     * Must run before buildPopupDescontoView, which looks up its views in layoutPopupDesconto.
     */
    public void buildPopupDesconto() {
        calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();

        LinearLayout llPopupDesconto = (LinearLayout) view.findViewById(R.id.ll_encerramento_desconto_pecas_popup);

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPopupDesconto = layoutInflater.inflate(R.layout.encerramento_desconto_pecas_popup, llPopupDesconto);

        popupDesconto = new PopupWindow(activity);
        popupDesconto.setContentView(layoutPopupDesconto);
        popupDesconto.setFocusable(true);
        // A background drawable lets a focusable PopupWindow be closed by an outside touch or the
        // back key.
        popupDesconto.setBackgroundDrawable(new BitmapDrawable());
        // Lets the soft keyboard open for the popup's edit fields.
        popupDesconto.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // On API 24 the popup is re-centred over the view once its size is measured
        if(Build.VERSION.SDK_INT == 24) {
            // Runs once only, because it unregisters itself. With a 1080x1920 view and a 600x800
            // popup: x = 540-300 = 240 and y = 960-200 = 760. The quarter height places it a bit
            // below true centre.
            layoutPopupDesconto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutPopupDesconto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = layoutPopupDesconto.getMeasuredWidth();
                    int height = layoutPopupDesconto.getMeasuredHeight();
                    float xCenter = (view.getWidth() / 2) - (width / 2);
                    float yCenter = (view.getHeight() / 2) - (height / 4);
                    popupDesconto.update((int)xCenter, (int)yCenter, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        }

        popupDesconto.showAtLocation(layoutPopupDesconto, Gravity.CENTER, 0, 0);

        // Every way of dismissing, including outside touch and back, goes through here, so the
        // dark background is always cleared.
        popupDesconto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((EncerramentoActivity) activity).hideBackgroundDark();
            }
        });

        ((EncerramentoActivity) activity).showBackgroundDark();
    }

    /**
     * A non-null item edits that item's discount. A null item edits the discount of listaServicoOs
     * at position, with flagItem 1 for parts and 2 for services.
     */
    public void buildPopupDescontoView(final ItemOrdemServico item, final int flagItem, final int position) {

        tvTituloPopup = (TextView) layoutPopupDesconto.findViewById(R.id.tvTituloPopup);
        tvDescItem = (TextView) layoutPopupDesconto.findViewById(R.id.tvDescItem);
        llSalvarDesconto = (LinearLayout) layoutPopupDesconto.findViewById(R.id.ll_salvar_desconto);
        llEditarDesconto = (LinearLayout) layoutPopupDesconto.findViewById(R.id.ll_editar_desconto);
        llExcluirDesconto = (LinearLayout) layoutPopupDesconto.findViewById(R.id.ll_excluir_desconto);
        llDescontoExibir = (LinearLayout) layoutPopupDesconto
                .findViewById(R.id.ll_encerramento_desconto_popup_exibir);
        tvPorcentagem = (TextView) layoutPopupDesconto
                .findViewById(R.id.tvPorcentagem);
        tvValor = (TextView) layoutPopupDesconto
                .findViewById(R.id.tvValor);
        llDescontoEditar = (LinearLayout) layoutPopupDesconto
                .findViewById(R.id.ll_encerramento_desconto_popup_editar);
        etPorcentagem = (EditText) layoutPopupDesconto
                .findViewById(R.id.etPorcentagem);
        etValor = (EditText) layoutPopupDesconto.findViewById(R.id.etValor);
        tvMsgValidaDesconto = (TextView) layoutPopupDesconto
                .findViewById(R.id.tvMsgValidaDesconto);

        String mensagemTituloPopup = flagItem == 1 ? "Desconto - Peças" : "Desconto - Serviços";
        tvTituloPopup.setText(mensagemTituloPopup);
        tvMsgValidaDesconto.setVisibility(View.GONE);

        // Gross value before discount, used as the 100% base. A total of 90 with a discount of 10
        // gives 100.
        final Double totalValor = item.getTotalItem() + item.getValorDesconto();

        etPorcentagem.addTextChangedListener(new TextWatcher() {
            DecimalFormat formatter;
            DecimalFormatSymbols symbols;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {

                    // The listener is detached so that this watcher's own setText calls don't
                    // re-enter it.
                    etPorcentagem.removeTextChangedListener(this);

                    Double valor = DecimalTextWatcher.limparString(s.toString()).doubleValue();

                    // Values over 100 are rejected with a toast, and the field reverts to the last
                    // accepted percentage.
                    if (valor <= 100) {
                        ultimaPorcentagemServicoAprovado = valor;
                        // editandoPorcentagem records which field wrote last, so each field
                        // updates the other without bouncing back. With a base of 200, 10% writes
                        // 20 into etValor.
                        if (editandoPorcentagem) {
                            etValor.setText(String
                                    .valueOf(totalValor / 100 * valor));
                        }
                    } else {
                        Toast.makeText(activity,
                                "Porcentagem não pode ser maior que 100%!",
                                Toast.LENGTH_SHORT).show();
                        etPorcentagem.setText(String
                                .valueOf(ultimaPorcentagemServicoAprovado));
                    }

                    editandoPorcentagem = true;

                    etPorcentagem.addTextChangedListener(this);
                    etPorcentagem.setSelection(etPorcentagem.getText().length());
                } else if (s != null && s.length() == 0) {
                    etPorcentagem.removeTextChangedListener(this);
                    // An emptied field becomes zero instead of staying blank.
                    etPorcentagem.setText("0.0");
                    etPorcentagem.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                etPorcentagem.removeTextChangedListener(this);

                String text = "";
                // Formats as pt-BR with two decimals, so 12.5 is shown as "12,50".
                symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));

                symbols.setDecimalSeparator(',');

                symbols.setGroupingSeparator('.');

                formatter = new DecimalFormat("#,##0.00", symbols);

                if (DecimalTextWatcher
                        .limparString(editable.toString()).doubleValue() <= 100) {
                    text = formatter.format(DecimalTextWatcher
                            .limparString(editable.toString()));
                } else {
                    // Above 100, the last accepted percentage is formatted instead of the typed
                    // text.
                    text = formatter.format(ultimaPorcentagemServicoAprovado);
                }

                etPorcentagem.setText(text);
                etPorcentagem.setSelection(etPorcentagem.getText().length());

                etPorcentagem.addTextChangedListener(this);
            }
        });

        etValor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s != null && s.length() > 0) {

                    Double valor;
                    try {
                        // Text that cannot be parsed counts as zero.
                        valor = CurrencyTextWatcher.limparString(s.toString());
                    } catch (Exception e) {
                        valor = 0d;
                    }

                    // Values up to the gross total are accepted. Anything larger shows a toast and
                    // restores the last accepted value.
                    if (valor <= totalValor) {
                        etValor.removeTextChangedListener(this);

                        String text = "";
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new
                                Locale("pt", "BR"));

                        symbols.setDecimalSeparator(',');
                        symbols.setGroupingSeparator('.');
                        // 1234.5 is shown as "R$ 1.234,50".
                        DecimalFormat formatter = new DecimalFormat("R$ #,##0.00",
                                symbols);
                        text = formatter.format(valor);

                        etValor.setText(text);
                        etValor.setSelection(text.length());

                        // The percentage is derived only when this edit did not come from the
                        // percentage watcher. With a base of 200, a value of 50 gives 25.
                        if (!editandoPorcentagem) {
                            etPorcentagem.setText(String
                                    .valueOf((valor * 100) / totalValor));
                        }

                        // Marks the value field as the last writer for the percentage watcher's
                        // next call.
                        editandoPorcentagem = false;

                        ultimoValorServicoAprovado = valor;

                        etValor.addTextChangedListener(this);
                    } else {
                        Toast.makeText(activity, "Valor maior que o valor total!",
                                Toast.LENGTH_SHORT).show();
                        etValor.setText(String.valueOf(ultimoValorServicoAprovado));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // If a discount exists, the read-only view opens first. Otherwise the popup opens straight
        // into edit mode with the keyboard shown.
        if (item != null) {
            tvDescItem.setVisibility(View.VISIBLE);
            tvDescItem.setText(item.getDescricao());
            tvPorcentagem.setText(String.valueOf(item.getPorcentagemDesconto()));
            tvValor.setText(String.valueOf(item.getValorDesconto()));
            etPorcentagem.setText(String.valueOf(item.getPorcentagemDesconto()));
            etValor.setText(String.valueOf(item.getValorDesconto()).replace(",", ".")
                    .replace("R$", "").trim());
            llDescontoExibir.setVisibility(View.VISIBLE);
            llDescontoEditar.setVisibility(View.GONE);
        } else {
            tvDescItem.setVisibility(View.GONE);

            // An order-level discount counts as existing only when both its percentage and its
            // value are above zero.
            if ((flagItem == 1 && listaServicoOs.get(position).getPerDescPecas() > 0
                    && listaServicoOs.get(position).getValDescPecas() > 0)
                    ||
                    (flagItem == 2 && listaServicoOs.get(position).getPerDescServ() > 0
                            && listaServicoOs.get(position).getValDescServ() > 0)) {
                if (flagItem == 1) {
                    tvPorcentagem.setText(Double.toString(listaServicoOs.get(position)
                            .getPerDescPecas()));
                    tvValor.setText(Double.toString(listaServicoOs.get(position)
                            .getValDescPecas()));
                    etPorcentagem.setText(Double.toString(listaServicoOs.get(position)
                            .getPerDescPecas()));
                    etValor.setText(Double.toString(listaServicoOs.get(position)
                            .getValDescPecas()).replace(",", ".").replace("R$", "")
                            .trim());
                } else {
                    tvPorcentagem.setText(Double.toString(listaServicoOs.get(position)
                            .getPerDescServ()));
                    tvValor.setText(Double.toString(listaServicoOs.get(position)
                            .getValDescServ()));
                    etPorcentagem.setText(Double.toString(listaServicoOs.get(position)
                            .getPerDescServ()));
                    etValor.setText(Double.toString(listaServicoOs.get(position)
                            .getValDescServ()).replace(",", ".").replace("R$", "").trim());
                }
                llDescontoExibir.setVisibility(View.VISIBLE);
                llDescontoEditar.setVisibility(View.GONE);
            } else {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                etPorcentagem.requestFocus();
                imm.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
                imm.showSoftInput(etPorcentagem, InputMethodManager.SHOW_IMPLICIT);
                tvPorcentagem.setText(Double.toString(0.0));
                tvValor.setText(Double.toString(0.0));
                etValor.setText(Double.toString(0.0).replace(",", ".")
                        .replace("R$", "").trim());
                // A new discount has nothing to delete, so only Save shows, pinned to the right.
                llEditarDesconto.setVisibility(View.GONE);
                llSalvarDesconto.setVisibility(View.VISIBLE);
                llExcluirDesconto.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llSalvarDesconto
                        .getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llSalvarDesconto.setLayoutParams(params);
                llDescontoExibir.setVisibility(View.GONE);
                llDescontoEditar.setVisibility(View.VISIBLE);
            }
        }

        // On an existing discount, Save is placed left of Delete, which stays visible.
        llEditarDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llEditarDesconto.setVisibility(View.GONE);
                llSalvarDesconto.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llSalvarDesconto.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, llExcluirDesconto.getId());
                params.setMargins(0, 4, 0, 0);
                llSalvarDesconto.setLayoutParams(params);
                llDescontoExibir.setVisibility(View.GONE);
                llDescontoEditar.setVisibility(View.VISIBLE);
            }
        });

        llSalvarDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On validation failure the popup stays open and the dark background is kept.
                if (validarCamposDesconto()) {
                    if (item != null) {
                        double porcDesc = DecimalTextWatcher.limparString(etPorcentagem.getText().toString());
                        double valorDesc = DecimalTextWatcher.limparString(etValor.getText().toString()
                                .replace("R$", "").trim());

                        item.setPorcentagemDesconto(porcDesc);
                        item.setValorDesconto(valorDesc);
                        // Flags the item as carrying its own discount, which Delete turns off
                        // again.
                        item.setDescontoIndividual(true);
                    } else {
                        double porcDesc = DecimalTextWatcher.limparString(etPorcentagem.getText().toString());
                        double valorMarca = DecimalTextWatcher.limparString(etValor.getText().toString()
                                .replace("R$", "").trim());
                        double valorDesc = valorMarca * porcDesc;

                        listaServicoOs.get(position).setPerDescPecas(porcDesc);
                        listaServicoOs.get(position).setValDescPecas(valorDesc);
                    }

                    // In demo mode, saving clears recarregarDadosDemo and deleting sets it.
                    if (PreferenceHelper.isViewDemo(activity)) {
                        recarregarDadosDemo = false;
                    }

                    calcularLimparDescontoChamada.setTipoOperacao(0);
                    calcularLimparDescontoIndividual(item, flagItem, false);
                    popupDesconto.dismiss();
                    ((EncerramentoActivity) activity).hideBackgroundDark();
                } else {
                    ((EncerramentoActivity) activity).showBackgroundDark();
                }

            }
        });

        llExcluirDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the discount locally and reloads the list before any recalculation call.
                Double zero = 0.0;
                if (item != null) {
                    item.setPorcentagemDesconto(zero);
                    item.setValorDesconto(zero);
                    item.setDescontoIndividual(false);
                    if (PreferenceHelper.isViewDemo(activity)) {
                        // Only in demo mode is the item's awaiting-approval state also cleared.
                        item.setAguardandoAprovacao(false);
                    }
                    carregarItens();
                } else {
                    listaServicoOs.get(position).setPerDescPecas(zero);
                    listaServicoOs.get(position).setValDescPecas(zero);
                    carregarItens();
                }
                recarregarDadosDemo = true;

                // The recalculation call is skipped in demo mode; only the local clear applies
                // there.
                if (!PreferenceHelper.isViewDemo(activity)) {
                    calcularLimparDescontoChamada.setTipoOperacao(0);
                    calcularLimparDescontoIndividual(item, flagItem, false);
                }

                popupDesconto.dismiss();
                ((EncerramentoActivity) activity).hideBackgroundDark();
            }
        });
    }

}
