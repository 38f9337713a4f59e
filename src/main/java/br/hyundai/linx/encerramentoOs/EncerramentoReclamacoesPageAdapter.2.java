package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.viewpager.widget.PagerAdapter;
import br.hyundai.linx.R;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import linx.lib.model.encerramentoOs.CalcularLimparDescontoChamada;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ItemOrdemServico;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.DecimalTextWatcher;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;

/**
 * One pager page per ServicoOs. Each page's views are kept in viewPagina under its position.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener {

    private List<ServicoOs> listaServicoOs;
    private Map<Integer, ViewHolder> viewPagina;
    private Activity activity;
    private PopupWindow popupFormasPgto;
    private PopupWindow popupClientes;
    private PopupWindow popupBaseCalcDesconto;
    private PopupWindow popupAguardandoAprovacao;
    private View view;
    private CalcularLimparDescontoChamada calcularLimparDescontoChamada;

    /**
     * Index of the selected page. The remove-discount action and the approval button check read it
     * instead of a page position.
     */
    private int abaSelecionada;
    /**
     * Shared by all four discount watchers of every page. Percentage watchers set it true and
     * value watchers set it false. A value watcher derives the percentage only while it is false,
     * and a percentage watcher derives the value only while it is true, so the two fields never
     * keep rewriting each other.
     */
    private boolean editandoPorcentagem;

    /**
     * Last accepted values and percentages, put back into a field when a new entry is rejected.
     */
    private Double ultimoValorPecaAprovado;
    private Double ultimaPorcentagemPecaAprovado;
    private Double ultimoValorServicoAprovado;
    private Double ultimaPorcentagemServicoAprovado;


    // Wires the listeners of the page at the given position and resets its discount fields.
    private void setupListeners(final int position) {
        // Passed to the validation call. The other listeners look the holder up in viewPagina
        // again.
        final ViewHolder viewHolder = viewPagina.get(position);

        //DESCONTOS BASES
        viewPagina.get(position).btBaseCalcDescontoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupBaseCalcDesconto();
                PopupHandler.definirTamanhoPopup(activity, 28, WindowManager.LayoutParams.WRAP_CONTENT, popupBaseCalcDesconto);
                buildPopupBaseCalcDescontoView(position);
            }
        });

        //CALCULAR DESCONTO
        viewPagina.get(position).btCalcularDescontoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Commas become dots and "R$" is dropped before parsing. An empty field parses as
               // 0.
               String porcentagemBlocoPecaStr = viewPagina.get(position).etDescontoPecaPorcentagem.getText().toString().replace(",", ".");
               String valorBlocoPecaStr = viewPagina.get(position).etDescontoPecaValor.getText().toString().replace(",", ".").replace("R$","").trim();

                Double porcentagemBlocoPeca = Double.parseDouble(porcentagemBlocoPecaStr.isEmpty() ? "0" : porcentagemBlocoPecaStr);
                Double valorBlocoPeca = Double.parseDouble(valorBlocoPecaStr.isEmpty() ? "0" : valorBlocoPecaStr);


               String porcentagemBlocoServicoStr = viewPagina.get(position).etDescontoServicoPorcentagem.getText().toString().replace(",", ".");
               String valorBlocoServicoStr= viewPagina.get(position).etDescontoServicoValor.getText().toString().replace(",", ".").replace("R$","").trim();

                Double porcentagemBlocoServico = Double.parseDouble(porcentagemBlocoServicoStr.isEmpty() ? "0" : porcentagemBlocoServicoStr);
                Double valorBlocoServico = Double.parseDouble(valorBlocoServicoStr.isEmpty() ? "0" : valorBlocoServicoStr);

                // Nothing below runs while alertaAguardandoDesconto() returns true.
                if (!alertaAguardandoDesconto()) {
                    // The model receives the new discount only after validarCamposDescontoGeral
                    // passes.
                    if (validarCamposDescontoGeral(viewHolder)) {
                        listaServicoOs.get(position).setPerDescPecas(porcentagemBlocoPeca);
                        listaServicoOs.get(position).setValDescPecas(valorBlocoPeca);
                        listaServicoOs.get(position).setPerDescServ(porcentagemBlocoServico);
                        listaServicoOs.get(position).setValDescServ(valorBlocoServico);

                        // In demo mode the discount is applied locally. Items with their own
                        // individual discount are skipped, P items always get a fixed 10%, and S
                        // items get the service percentage. A unit value of 200.00 at 10% gives a
                        // discount of 20.0 and a total of 180.0.
                        if(PreferenceHelper.isViewDemo(activity)) {
                            for (ItemOrdemServico item:listaServicoOs.get(position).getItens()) {
                                if (item.getTipo().equals("P") && !item.isDescontoIndividual()) {
                                    item.setTotalItem(item.getValorUnitario() - ((item.getValorUnitario() / 100 ) * 10));
                                    item.setValorDesconto((item.getValorUnitario() / 100 ) * 10);
                                    item.setPorcentagemDesconto(10.0);
                                }
                                if (item.getTipo().equals("S") && !item.isDescontoIndividual()) {
                                    item.setTotalItem(item.getValorUnitario() - ((item.getValorUnitario() / 100) * porcentagemBlocoServico));
                                    item.setValorDesconto((item.getValorUnitario() / 100 ) * porcentagemBlocoServico);
                                    item.setPorcentagemDesconto(porcentagemBlocoServico);

                                }
                            }

                            carregarItens();
                        }else {
                            // Outside demo mode the two blocks are sent as bare items holding only
                            // percentage and value. False here marks a calculation, while the
                            // remove action passes nulls and true.
                            ItemOrdemServico dtoRetornoPeca = new ItemOrdemServico();
                            dtoRetornoPeca.setPorcentagemDesconto(porcentagemBlocoPeca);
                            dtoRetornoPeca.setValorDesconto(valorBlocoPeca);

                            ItemOrdemServico dtoRetornoServico = new ItemOrdemServico();
                            dtoRetornoServico.setPorcentagemDesconto(porcentagemBlocoServico);
                            dtoRetornoServico.setValorDesconto(valorBlocoServico);


                            calcularLimparDescontoGeral(dtoRetornoPeca, dtoRetornoServico, false);
                        }
                    }
                }
            }
        });

        //REMOVER DESCONTO
        viewPagina.get(position).btRemoverDescontoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alertaAguardandoDesconto()) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                            .setTitle("Atenção")
                            .setMessage("Tem certeza que deseja remover todos os descontos?")
                            .setCancelable(true)
                            .setNegativeButton("Não", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Acts on the tab in abaSelecionada rather than the captured
                                    // position.
                                    viewPagina.get(abaSelecionada).etDescontoPecaPorcentagem.setText("");
                                    viewPagina.get(abaSelecionada).etDescontoPecaValor.setText("");
                                    viewPagina.get(abaSelecionada).etDescontoServicoPorcentagem.setText("");
                                    viewPagina.get(abaSelecionada).etDescontoServicoValor.setText("");

                                    listaServicoOs.get(abaSelecionada).setPerDescPecas(0.0);
                                    listaServicoOs.get(abaSelecionada).setValDescPecas(0.0);

                                    if(PreferenceHelper.isViewDemo(activity)) {
                                        ((EncerramentoActivity)activity).carregarOs();
                                    }else {
                                        calcularLimparDescontoGeral(null, null, true);
                                    }
                                }
                            });

                    dialog.show();

                }
            }
        });

        viewPagina.get(position).btAguardandoAprovacaoGeral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupAguardandoAprovacao();
                PopupHandler.definirTamanhoPopup(activity, 28, WindowManager.LayoutParams.WRAP_CONTENT, popupAguardandoAprovacao);
                buildPopupAguardandoAprovacaoView(null, 0);
            }
        });

        // The approval button shows only when a request code is pending, nroLancamento is 0, and
        // the pending call's service type matches the tab in abaSelecionada rather than this
        // position. INVISIBLE keeps the button's space in the layout.
        if(calcularLimparDescontoChamada.getCodigoRequisicaoAprovacao() != null && !calcularLimparDescontoChamada.getCodigoRequisicaoAprovacao().isEmpty()
                && calcularLimparDescontoChamada.getNroLancamento() == 0 && calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico())) {
            viewPagina.get(position).btAguardandoAprovacaoGeral.setVisibility(View.VISIBLE);
        }else {
            viewPagina.get(position).btAguardandoAprovacaoGeral.setVisibility(View.INVISIBLE);
        }

        //FORMAS PAGAMENTO
        viewPagina.get(position).llBotaoAdicionarFormaPgto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Double valorDisponivel = 0.0;
                if(listaServicoOs.get(position).getValorMaximoFormaPagamento() == null){
                    Double valorFormasPgtoAtual = 0.0;
                    for (FormaPagamento item : listaServicoOs.get(position).getFormasPagamento()){
                        valorFormasPgtoAtual = valorFormasPgtoAtual + item.getValor();
                    }

                    // The remaining amount the payment methods may still take is the order total
                    // minus the sum of existing payments, rounded to four decimals. It is computed
                    // only while unset. Rounding turns float residue such as 1e-14 into 0.0, so a
                    // fully paid total matches the zero check below. A 150.00 total with payments
                    // of 100.00 and 50.00 gives 0.0.
                    listaServicoOs.get(position).setValorMaximoFormaPagamento(Math.round((listaServicoOs.get(position).getValTotal() - valorFormasPgtoAtual) * 10000.0) / 10000.0);
                }

                // Only an available amount of exactly 0.0 blocks adding. Any other amount goes on
                // to load the payment methods.
                if(listaServicoOs.get(position).getValorMaximoFormaPagamento().equals(valorDisponivel)){

                    AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
                    alerta.setTitle("Atenção");
                    alerta.setMessage("A soma de todas as formas de pagamento já corresponde ao total do item. Para adicionar outra forma de pagamento, exclua uma existente.");
                    alerta.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }else {
                    carregarFormasPagamentoService(position);
                }

            }
        });

        viewPagina.get(position).lvFormasPagamento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                FormaPagamento formaPagamentoSelecionado = listaServicoOs.get(position).getFormasPagamento().get(itemPosition);

                // Same lazy computation as the add button, so the edit popup always gets an
                // available amount.
                if(listaServicoOs.get(position).getValorMaximoFormaPagamento() == null){
                    Double valorFormasPgtoAtual = 0.0;
                    for (FormaPagamento item : listaServicoOs.get(position).getFormasPagamento()){
                        valorFormasPgtoAtual = valorFormasPgtoAtual + item.getValor();
                    }

                    listaServicoOs.get(position).setValorMaximoFormaPagamento(Math.round((listaServicoOs.get(position).getValTotal() - valorFormasPgtoAtual) * 10000.0) / 10000.0);
                }

                buildPopupFormaPgto();
                PopupHandler.definirTamanhoPopup(activity, 40, WindowManager.LayoutParams.WRAP_CONTENT, popupFormasPgto);
                buildPopupFormaPgtoView(formaPagamentoSelecionado, position);
            }
        });

        viewPagina.get(position).llTransacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EncerramentoActivity)activity).chamarTransacoesTask();
            }
        });

        viewPagina.get(position).etClienteNf.setText(listaServicoOs.get(position).getDescrClienteNf());
        viewPagina.get(position).etClienteNf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupClientes();
                PopupHandler.definirTamanhoPopup(activity, 50, 80, popupClientes);
                // The second argument tells the clients popup which field it serves: 1 for
                // etClienteNf, 2 for etClienteFaturamento.
                buildPopupClientesView(position, 1);

            }
        });

        viewPagina.get(position).etClienteFaturamento.setText(listaServicoOs.get(position).getDescrClienteFaturamento());
        viewPagina.get(position).etClienteFaturamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupClientes();
                PopupHandler.definirTamanhoPopup(activity, 50, 80, popupClientes);
                buildPopupClientesView(position, 2);
            }
        });


        viewPagina.get(position).llAbaDetalhamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the tapped tab, greys the other and shows only the tapped tab's
                // content.
                viewPagina.get(position).llAbaDetalhamento.setBackgroundColor(activity.getResources().getColor(R.color.vw_azul_escuro));
                viewPagina.get(position).llAbaTotalOs.setBackgroundColor(activity.getResources().getColor(R.color.gray));

                viewPagina.get(position).llAbaDetalhamentoConteudo.setVisibility(View.VISIBLE);
                viewPagina.get(position).llAbaTotalOsConteudo.setVisibility(View.GONE);
            }
        });

        viewPagina.get(position).llAbaTotalOs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagina.get(position).llAbaTotalOs.setBackgroundColor(activity.getResources().getColor(R.color.vw_azul_escuro));
                viewPagina.get(position).llAbaDetalhamento.setBackgroundColor(activity.getResources().getColor(R.color.gray));

                viewPagina.get(position).llAbaTotalOsConteudo.setVisibility(View.VISIBLE);
                viewPagina.get(position).llAbaDetalhamentoConteudo.setVisibility(View.GONE);
            }
        });

        // Read once when the listeners are set up. The watchers keep this total even if the
        // model's total changes later, until setup runs again.
        final Double totalValorPeca = listaServicoOs.get(position).getValTotalPecas();
        viewPagina.get(position).etDescontoPecaValor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() > 0) {
                    Double valorAprovado;
                    try {
                        // Text that cannot be parsed counts as 0.0.
                        valorAprovado = CurrencyTextWatcher.limparString(s.toString());
                    } catch (Exception e) {
                        valorAprovado = 0.0;
                    }

                    // The calculate button is enabled when either the parts or the service value
                    // is above zero, and dimmed to half opacity otherwise.
                    if (valorAprovado > 0 || getValorDecimal(viewPagina.get(position).etDescontoServicoValor) > 0) {
                        viewPagina.get(position).btCalcularDescontoItem.setAlpha((float) 1.0);
                        viewPagina.get(position).btCalcularDescontoItem.setEnabled(true);
                    }else {
                        viewPagina.get(position).btCalcularDescontoItem.setAlpha((float) 0.5);
                        viewPagina.get(position).btCalcularDescontoItem.setEnabled(false);
                    }


                    // A value above the parts total captured at setup is rejected with a toast,
                    // and the last accepted value is put back.
                    if (valorAprovado <= totalValorPeca) {
                        // The listener is detached while the field is rewritten. Otherwise setText
                        // would call this watcher again for its own formatted text, without end.
                        viewPagina.get(position).etDescontoPecaValor.removeTextChangedListener(this);

                        DecimalFormatSymbols simbolos = new DecimalFormatSymbols( new Locale( "pt" , "BR" ) );
                        simbolos.setDecimalSeparator(',');
                        simbolos.setGroupingSeparator('.');
                        // Shows the value as currency with comma decimals and dot grouping, so
                        // 1234.5 becomes "R$ 1.234,50". The cursor is then put at the end.
                        DecimalFormat semanalFormat = new DecimalFormat("R$ #,##0.00", simbolos);
                        String formatado = semanalFormat.format(valorAprovado);
                        viewPagina.get(position).etDescontoPecaValor.setText(formatado);
                        viewPagina.get(position).etDescontoPecaValor.setSelection(formatado.length());

                        if (!editandoPorcentagem) {
                            // The percentage is derived from the value, so 50.00 of a 200.00 parts
                            // total gives 25.0. A zero total divides by 1 instead, so the
                            // percentage becomes value*100 rather than infinite or NaN.
                            viewPagina.get(position).etDescontoPecaPorcentagem.setText( String.valueOf((valorAprovado * 100) / (totalValorPeca == 0.0 ? 1.0 : totalValorPeca)));
                        }

                        // Reset after the percentage write above. That write fires the percentage
                        // watcher, which leaves the flag true. With it false, the next percentage
                        // change does not push a derived value back over the value just typed
                        // here.
                        editandoPorcentagem = false;
                        ultimoValorPecaAprovado = valorAprovado;

                        viewPagina.get(position).etDescontoPecaValor.addTextChangedListener(this);
                    } else {
                        Toast.makeText(activity, "Valor maior que o valor total!", Toast.LENGTH_SHORT).show();
                        // This setText runs with the watcher still attached, so the restored value
                        // passes through this watcher again and is reformatted there.
                        viewPagina.get(position).etDescontoPecaValor.setText(String.valueOf(ultimoValorPecaAprovado));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        viewPagina.get(position).etDescontoPecaPorcentagem.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() > 0) {
                    viewPagina.get(position).etDescontoPecaPorcentagem.removeTextChangedListener(this);

                    Double porcentagemAprovada = DecimalTextWatcher.limparString(s.toString()).doubleValue();

                    if (porcentagemAprovada <= 100) {
                        ultimaPorcentagemPecaAprovado = porcentagemAprovada;

                        // True only when the last discount event handled was a percentage change.
                        // The derived value is total/100*percentage, so a 200.00 total at 15 gives
                        // 30.0.
                        if (editandoPorcentagem) {
                            viewPagina.get(position).etDescontoPecaValor.setText(String.valueOf((totalValorPeca / 100) * porcentagemAprovada));
                        }
                    } else {
                        Toast.makeText(activity, "Porcentagem não pode ser maior que 100%!", Toast.LENGTH_SHORT).show();
                        viewPagina.get(position).etDescontoPecaPorcentagem.setText(String.valueOf(ultimaPorcentagemPecaAprovado));
                    }

                    // Set after every non-empty percentage change, accepted or not.
                    editandoPorcentagem = true;

                    viewPagina.get(position).etDescontoPecaPorcentagem.addTextChangedListener(this);
                    viewPagina.get(position).etDescontoPecaPorcentagem.setSelection(viewPagina.get(position).etDescontoPecaPorcentagem.getText().length());
                }else if(s != null && s.length() == 0) {
                    viewPagina.get(position).etDescontoPecaPorcentagem.removeTextChangedListener(this);
                    // An emptied percentage field is set to "0.0" with the listener detached, so
                    // the field never stays blank.
                    viewPagina.get(position).etDescontoPecaPorcentagem.setText("0.0");
                    viewPagina.get(position).etDescontoPecaPorcentagem.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit ends with the percentage reformatted to two decimals with a comma, so
                // 12.5 becomes "12,50". A value above 100 shows the last accepted percentage
                // instead. The listener is detached meanwhile so the rewrite does not fire this
                // watcher again.
                viewPagina.get(position).etDescontoPecaPorcentagem.removeTextChangedListener(this);

                DecimalFormatSymbols simbolos = new DecimalFormatSymbols( new Locale( "pt" , "BR" ) );
                simbolos.setDecimalSeparator(',');
                simbolos.setGroupingSeparator('.');
                DecimalFormat fmt = new DecimalFormat("#,##0.00", simbolos);

                String strPorcentagem = (DecimalTextWatcher.limparString(s.toString()).doubleValue() <= 100) ? fmt.format(DecimalTextWatcher.limparString(s.toString())) : fmt.format(ultimaPorcentagemPecaAprovado);

                viewPagina.get(position).etDescontoPecaPorcentagem.setText(strPorcentagem);
                viewPagina.get(position).etDescontoPecaPorcentagem.setSelection(viewPagina.get(position).etDescontoPecaPorcentagem.getText().length());

                viewPagina.get(position).etDescontoPecaPorcentagem.addTextChangedListener(this);
            }

        });



        //SERVICOS
        final Double totalValorServico = listaServicoOs.get(position).getValTotalServicos();
        viewPagina.get(position).etDescontoServicoValor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() > 0) {
                    Double valorAprovado;
                    try {
                        valorAprovado = CurrencyTextWatcher.limparString(s.toString());
                    } catch (Exception e) {
                        valorAprovado = 0.0;
                    }

                    if (valorAprovado > 0 || getValorDecimal(viewPagina.get(position).etDescontoPecaValor) > 0) {
                        viewPagina.get(position).btCalcularDescontoItem.setAlpha((float) 1.0);
                        viewPagina.get(position).btCalcularDescontoItem.setEnabled(true);
                    }else {
                        viewPagina.get(position).btCalcularDescontoItem.setAlpha((float) 0.5);
                        viewPagina.get(position).btCalcularDescontoItem.setEnabled(false);
                    }

                    if (valorAprovado <= totalValorServico) {
                        viewPagina.get(position).etDescontoServicoValor.removeTextChangedListener(this);

                        DecimalFormatSymbols simbolos = new DecimalFormatSymbols( new Locale( "pt" , "BR" ) );
                        simbolos.setDecimalSeparator(',');
                        simbolos.setGroupingSeparator('.');
                        DecimalFormat semanalFormat = new DecimalFormat("R$ #,##0.00", simbolos);
                        String formatado = semanalFormat.format(valorAprovado);
                        viewPagina.get(position).etDescontoServicoValor.setText(formatado);
                        viewPagina.get(position).etDescontoServicoValor.setSelection(formatado.length());

                        if (!editandoPorcentagem) {
                            viewPagina.get(position).etDescontoServicoPorcentagem.setText(String.valueOf((valorAprovado * 100) / (totalValorServico == 0.0 ? 1.0 : totalValorServico)));
                        }

                        editandoPorcentagem = false;
                        ultimoValorServicoAprovado = valorAprovado;

                        viewPagina.get(position).etDescontoServicoValor.addTextChangedListener(this);


                    } else {
                        Toast.makeText(activity, "Valor maior que o valor total!", Toast.LENGTH_SHORT).show();
                        viewPagina.get(position).etDescontoServicoValor.setText(String.valueOf(ultimoValorServicoAprovado));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        viewPagina.get(position).etDescontoServicoPorcentagem.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() > 0) {
                    viewPagina.get(position).etDescontoServicoPorcentagem.removeTextChangedListener(this);

                    Double porcentagemAprovada = DecimalTextWatcher.limparString(s.toString()).doubleValue();

                    if (porcentagemAprovada <= 100) {
                        ultimaPorcentagemServicoAprovado = porcentagemAprovada;

                        if (editandoPorcentagem) {
                            viewPagina.get(position).etDescontoServicoValor.setText(String.valueOf((totalValorServico / 100) * porcentagemAprovada));
                        }
                    } else {
                        Toast.makeText(activity, "Porcentagem não pode ser maior que 100%!", Toast.LENGTH_SHORT).show();
                        viewPagina.get(position).etDescontoServicoPorcentagem.setText(String.valueOf(ultimaPorcentagemServicoAprovado));
                    }

                    editandoPorcentagem = true;

                    viewPagina.get(position).etDescontoServicoPorcentagem.addTextChangedListener(this);
                    viewPagina.get(position).etDescontoServicoPorcentagem.setSelection(viewPagina.get(position).etDescontoServicoPorcentagem.getText().length());
                }else if(s != null && s.length() == 0) {
                    viewPagina.get(position).etDescontoServicoPorcentagem.removeTextChangedListener(this);
                    viewPagina.get(position).etDescontoServicoPorcentagem.setText("0.0");
                    viewPagina.get(position).etDescontoServicoPorcentagem.addTextChangedListener(this);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewPagina.get(position).etDescontoServicoPorcentagem.removeTextChangedListener(this);

                DecimalFormatSymbols simbolos = new DecimalFormatSymbols( new Locale( "pt" , "BR" ) );
                simbolos.setDecimalSeparator(',');
                simbolos.setGroupingSeparator('.');
                DecimalFormat fmt = new DecimalFormat("#,##0.00", simbolos);
                String strPorcentagem = (DecimalTextWatcher.limparString(s.toString()).doubleValue() <= 100) ? fmt.format(DecimalTextWatcher.limparString(s.toString())) : fmt.format(ultimaPorcentagemServicoAprovado);

                viewPagina.get(position).etDescontoServicoPorcentagem.setText(strPorcentagem);
                viewPagina.get(position).etDescontoServicoPorcentagem.setSelection(viewPagina.get(position).etDescontoServicoPorcentagem.getText().length());

                viewPagina.get(position).etDescontoServicoPorcentagem.addTextChangedListener(this);
            }

        });

        // Runs after the watchers are attached, so these resets pass through them, get formatted
        // and set the calculate button state each time the page is set up.
        viewPagina.get(position).etDescontoPecaValor.setText("0.0");
        viewPagina.get(position).etDescontoPecaPorcentagem.setText("0.0");
        viewPagina.get(position).etDescontoServicoValor.setText("0.0");
        viewPagina.get(position).etDescontoServicoPorcentagem.setText("0.0");
    }

}
