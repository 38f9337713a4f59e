package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import linx.lib.model.encerramentoOs.Adiantamento;
import linx.lib.model.encerramentoOs.CalcularLimparDescontoChamada;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ItemOrdemServico;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;

import org.json.JSONException;

    public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener {

        private Activity activity;
        private ReclamacoesPageAdapterListener reclamacoesListener;
        private Map<Integer, ViewHolder> viewPagina;
        private List<ServicoOs> listaServicoOs;
        private int abaSelecionada;
        private PopupWindow popupDesconto;

        private ViewGroup parent;
        private FormaPagamento formaAdiantamento;
        private RespostaLogin respostaLogin;
        private ItemOrdemServico itemOsSelecionada;
        private Integer positionLayoutSelecionado;
        private FragmentManager fragManager;
        private CalcularLimparDescontoChamada calcularLimparDescontoChamada;

        private OrdemServico ordemServico;

        private PopupWindow popupAdiantamentos;
        private View layoutPopupAdiantamentos;
        private boolean instantiating;

        private List<Adiantamento> adiantamentos;

        private PostTask calcularLimparDescontoTask;
        private View view;

        /**
         * Any text that CurrencyTextWatcher.limparString cannot parse, including an empty field,
         * yields 0.0 instead of an exception.
         */
        private double getValorDecimal(EditText editText) {
            Double resposta;
            CharSequence valor = editText.getText().toString();
            try {
                resposta = CurrencyTextWatcher.limparString(valor.toString());
            } catch (Exception e) {
                resposta = 0.0;
            }
            return resposta;
        }


        /**
         * Returns true, after showing a blocking dialog, when a discount request is still stored;
         * callers must stop on true. With no stored request it always returns false, and in demo
         * mode it also returns false unless aprovacaoPendente() holds.
         */
        private boolean alertaAguardandoDesconto() {
            if ((PreferenceHelper.isViewDemo(activity) && !aprovacaoPendente())
                    || PreferenceHelper.getRequisicaoDesconto(activity).isEmpty())
                return false;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Aten\u00e7\u00e3o").setMessage("Existe um desconto aguardando aprova\u00e7\u00e3o. Aguarde a decis\u00e3o do aprovador.")
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            builder.show();
            return true;
        }

        /**
         * Builds the request for the tab selected in the listener and posts it. Both items must be
         * non-null for their percentages and values to be sent; if either is null, all four
         * discount fields go out as zero. Only JSONException is caught here.
         */
        private void calcularLimparDescontoGeral(ItemOrdemServico ibDescPecasGeral, ItemOrdemServico ibDescServicoGeral, boolean limparDesconto) {

            abaSelecionada = reclamacoesListener.getTabSelected();

            calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
            calcularLimparDescontoChamada.setTipoOperacao(0);
            calcularLimparDescontoChamada.setFilial(respostaLogin.getFilialPadrao());
            calcularLimparDescontoChamada.setLimparDesconto(limparDesconto);
            calcularLimparDescontoChamada.setCodigoOs(ordemServico.getCodigoOs());
            calcularLimparDescontoChamada.setCodigoUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
            calcularLimparDescontoChamada.setTipoServico(listaServicoOs.get(abaSelecionada).getTipoServico());
            if (ibDescPecasGeral != null && ibDescServicoGeral != null) {

                if (!PreferenceHelper.isViewDemo(activity)) {
                    calcularLimparDescontoChamada.setPercDescItem(ibDescPecasGeral.getPorcentagemDesconto());
                    calcularLimparDescontoChamada.setValDescItem(ibDescPecasGeral.getValorDesconto());
                    calcularLimparDescontoChamada.setPercDescServ(ibDescServicoGeral.getPorcentagemDesconto());
                    calcularLimparDescontoChamada.setValDescServ(ibDescServicoGeral.getValorDesconto());
                } else {
                    listaServicoOs.get(abaSelecionada).setPerDescPecas(ibDescPecasGeral.getPorcentagemDesconto());
                    listaServicoOs.get(abaSelecionada).setValDescPecas(ibDescPecasGeral.getValorDesconto());
                    listaServicoOs.get(abaSelecionada).setPerDescServ(ibDescServicoGeral.getPorcentagemDesconto());
                    listaServicoOs.get(abaSelecionada).setValDescServ(ibDescServicoGeral.getValorDesconto());
                    calcularLimparDescontoChamada.setPercDescItem(ibDescPecasGeral.getPorcentagemDesconto());
                    calcularLimparDescontoChamada.setValDescItem(ibDescPecasGeral.getValorDesconto());
                    calcularLimparDescontoChamada.setPercDescServ(ibDescServicoGeral.getPorcentagemDesconto());
                    calcularLimparDescontoChamada.setValDescServ(ibDescServicoGeral.getValorDesconto());
                }

            } else {
                calcularLimparDescontoChamada.setPercDescItem(0D);
                calcularLimparDescontoChamada.setValDescItem(0D);
                calcularLimparDescontoChamada.setPercDescServ(0D);
                calcularLimparDescontoChamada.setValDescServ(0D);
            }

            try {
                // The result arrives through this adapter's OnPostTaskListener callbacks, not
                // here.
                calcularLimparDescontoTask = new PostTask(activity, this, calcularLimparDescontoChamada.toJson().toString(),
                        Service.Operation.CALCULAR_LIMPAR_DESCONTO, "Calculando desconto...");
                calcularLimparDescontoTask.execute();
            } catch (JSONException e) {
                IOUtilities.logException(activity, e);
                ErrorHandler.handle(fragManager, e);
            }
        }



        /**
         * Replaces the page's adapter on each call. viewPagina must already hold a ViewHolder for
         * this position.
         */
        private void carregarFormasPagamento(int posicao) {
            viewPagina.get(posicao).formaPagAdapter =
                    new FormaPagamentoOsAdapter(activity,
                            listaServicoOs.get(posicao).getFormasPagamento());

            viewPagina.get(posicao).lvFormasPagamento.setAdapter(viewPagina.get(posicao).formaPagAdapter);

        }



        /**
         * Rebuilds the item rows and totals of one page. Only the assignment depends on
         * instantiating: while a page is being instantiated, abaSelecionada keeps the value set by
         * the caller. The block below always runs.
         */
        public void carregarItens() {
            if (!instantiating)
                abaSelecionada = reclamacoesListener.getTabSelected();
            {

                // Clears any background left on the four discount fields by earlier input.
                viewPagina.get(abaSelecionada).etDescontoPecaValor.setBackgroundResource(0);
                viewPagina.get(abaSelecionada).etDescontoPecaPorcentagem.setBackgroundResource(0);
                viewPagina.get(abaSelecionada).etDescontoServicoValor.setBackgroundResource(0);
                viewPagina.get(abaSelecionada).etDescontoServicoPorcentagem.setBackgroundResource(0);

                BigDecimal totalDesconto = BigDecimal.ZERO;
                BigDecimal totalAdicional = BigDecimal.ZERO;
                BigDecimal totalItens = BigDecimal.ZERO;
                BigDecimal totalServico = BigDecimal.ZERO;
                BigDecimal totalPecas = BigDecimal.ZERO;
                // Rows are rebuilt from scratch, so calling this again does not duplicate them.
                viewPagina.get(abaSelecionada).llItens.removeAllViews();

                int posicao = 0;
                for (ItemOrdemServico item : listaServicoOs.get(abaSelecionada).getItens()) {
                    viewPagina.get(abaSelecionada).llItens.addView(carregarItensLayout(
                            item,
                            abaSelecionada,
                            posicao));


                    // An item counts as discounted if it awaits approval in demo mode, or if it
                    // matches the last discount call by launch number, order code and service
                    // type.
                    if ((PreferenceHelper.isViewDemo(activity) && item.isAguardandoAprovacao()) ||
                            (item.getNroLancamento().equals(calcularLimparDescontoChamada.getNroLancamento()) && calcularLimparDescontoChamada.getCodigoOs().equals(ordemServico.getCodigoOs()) &&
                                    calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico()))) {
                        // An item with no discount of its own takes the value from the call's item
                        // percentage. For example, total 200 at 10% gives 200 / 100 * 10 = 20.
                        if ((item.getValorDesconto() == 0d) && (item.getPorcentagemDesconto() == 0d)) {
                            item.setValorDesconto(item.getTotalItem() / 100 * calcularLimparDescontoChamada.getPercDescItem());
                            item.setPorcentagemDesconto(item.getTotalItem() * calcularLimparDescontoChamada.getValDescItem() / 100);
                        }
                        // Outside demo mode the discount is taken off the item's own total here.
                        // In demo mode the item total is left as is and the discount is subtracted
                        // only when summing below.
                        if (!PreferenceHelper.isViewDemo(activity))
                            item.setTotalItem(item.getTotalItem() - item.getValorDesconto());
                        mudarIconeAplicarDesconto(item, posicao);

                    }
                    totalDesconto = totalDesconto.add(new BigDecimal(item.getValorDesconto()));
                    if (!PreferenceHelper.isViewDemo(activity))
                        totalItens = totalItens.add(new BigDecimal(item.getTotalItem()));
                    else
                        totalItens = totalItens.add(new BigDecimal(item.getTotalItem() - item.getValorDesconto()));
                    // The part ("P") and service ("S") sums use unit price times quantity, so they
                    // leave out discounts. Other types only reach totalItens.
                    if (item.getTipo().equals("P"))
                        totalPecas = totalPecas.add(new BigDecimal(item.getValorUnitario() * item.getQuantidade()));
                    if (item.getTipo().equals("S"))
                        totalServico = totalServico.add(new BigDecimal(item.getValorUnitario() * item.getQuantidade()));
                    posicao++;
                }

                // totalAdicional is never changed in this method, so the subtotal is the parts sum
                // plus the services sum.
                BigDecimal subtotalItens = totalAdicional
                        .add(totalPecas)
                        .add(totalServico);

                // Red marks a discount: either both tab-level part values are positive, or some
                // item has a discount.
                if((listaServicoOs.get(abaSelecionada).getPerDescPecas() > 0.00 && listaServicoOs.get(abaSelecionada).getValDescPecas() > 0.00) || totalDesconto.doubleValue() > 0.00) {
                    viewPagina.get(abaSelecionada).tvTotalItens.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    viewPagina.get(abaSelecionada).tvTotalItens.setTextColor(Color.parseColor("#000000"));
                }

                // The tab total is taken from the ServicoOs part and service totals, not from the
                // sums computed in this loop.
                listaServicoOs.get(abaSelecionada).setTotalItens(listaServicoOs.get(abaSelecionada).getValTotalPecas() + listaServicoOs.get(abaSelecionada).getValTotalServicos());

                BigDecimal bigDecimalVlrDesconto = new BigDecimal(totalDesconto.doubleValue());
                // Discount as a share of the items total. For example, 20 off a total of 180 gives
                // 20 * 100 / 180 = 11.11%. The text is added only when the result is above zero.
                double desconto = (bigDecimalVlrDesconto.doubleValue() * 100) / totalItens.doubleValue();
                String textoDesconto = desconto > 0 ? "(" + String.format("%.2f", (desconto)) + "%)" : "";
                viewPagina.get(abaSelecionada).tvTotalItensValorDesconto.setText(TextFormatter.formatCurrency(bigDecimalVlrDesconto.toString()) + textoDesconto);
                viewPagina.get(abaSelecionada).tvSubtotalItens.setText(TextFormatter.formatCurrency(subtotalItens.toString()));
                viewPagina.get(abaSelecionada).tvTotalPecas.setText(TextFormatter.formatCurrency(totalPecas.toString()));
                viewPagina.get(abaSelecionada).tvTotalServico.setText(TextFormatter.formatCurrency(totalServico.toString()));
                viewPagina.get(abaSelecionada).tvTotalItens.setText(TextFormatter.formatCurrency(totalItens.toString()));

                // Removing a discount is offered only when some discount exists. Alpha 0.5 shows
                // the button as disabled.
                if (bigDecimalVlrDesconto.doubleValue()> 0) {
                    viewPagina.get(abaSelecionada).btRemoverDescontoItem.setAlpha(1.0F);
                    viewPagina.get(abaSelecionada).btRemoverDescontoItem.setEnabled(true);
                } else {
                    viewPagina.get(abaSelecionada).btRemoverDescontoItem.setAlpha(0.5f);
                    viewPagina.get(abaSelecionada).btRemoverDescontoItem.setEnabled(false);
                }

                if (PreferenceHelper.isViewDemo(activity)) {
                    // tvTotalOs is set only in carregarDadosRodape, so it can still be null here.
                    if (viewPagina.get(abaSelecionada).tvTotalOs != null)
                        viewPagina.get(abaSelecionada).tvTotalOs.setText(TextFormatter.formatCurrency(totalItens.toString()));
                }
            }
        }

        /**
         * position is the page index and posicao is the row index within it. The row is inflated
         * with the parent's layout params but is not attached. The caller adds it.
         */
        private View carregarItensLayout(final ItemOrdemServico item,
                                                 final int position,
                                                 final Integer posicao) {


            View itemLayout =  activity.getLayoutInflater().inflate(R.layout.encerramento_os_item_peca, parent, false);

            ImageView ivTipo = (ImageView)itemLayout.findViewById(R.id.ivTipo);
            TextView tvCodigoPeca = (TextView) itemLayout.findViewById(R.id.tvCodigoPeca);
            TextView tvDescricao = (TextView) itemLayout.findViewById(R.id.tvDescricao);
            TextView tvQtde = (TextView) itemLayout.findViewById(R.id.tvQtde);
            TextView tvVlrUnitario = (TextView)itemLayout.findViewById(R.id.tvVlrUnitario);
            final ImageButton ibAplDesc = (ImageButton) itemLayout.findViewById(R.id.ibAplDesc);
            TextView tvPorcDesc = (TextView) itemLayout.findViewById(R.id.tvPorcDesc);
            TextView tvVlrDesconto = (TextView) itemLayout.findViewById(R.id.tvVlrDesconto);
            TextView tvTotalItem = (TextView) itemLayout.findViewById(R.id.tvTotalItem);

            double itemOsTotalItem = 0d;
            double itemOsPorcentagemDesconto = 0d;
            double itemOsValorDesconto = 0d;

            // If a getter throws NumberFormatException, both discount values stay zero, and the
            // total keeps whatever value was read before the throw.
            try {
                itemOsPorcentagemDesconto = item.getPorcentagemDesconto();
                itemOsValorDesconto = item.getValorDesconto();
                itemOsTotalItem = item.getTotalItem();
            }
            catch (NumberFormatException nfe) {
                itemOsPorcentagemDesconto = 0d;
                itemOsValorDesconto = 0d;
            }
            // Red only when both percentage and value are positive.
            if (itemOsPorcentagemDesconto > 0 && itemOsValorDesconto > 0) {
                tvPorcDesc.setTextColor(Color.parseColor("#FF0000"));
                tvVlrDesconto.setTextColor(Color.parseColor("#FF0000"));
                tvTotalItem.setTextColor(Color.parseColor("#FF0000"));
            }

            ivTipo.setImageResource((item.getTipo().equals("P") ? R.drawable.pecas : R.drawable.servico));
            tvCodigoPeca.setText(String.valueOf(item.getCodigo()));
            tvDescricao.setText(item.getDescricao());
            tvQtde.setText(String.valueOf(item.getQuantidade()));
            tvVlrUnitario.setText(TextFormatter.formatCurrency(item.getValorUnitario().doubleValue()));

            // When the row matches the last discount call, it shows the call's values, and the
            // total is reduced by the call's value instead of the item's.
            if(item.getNroLancamento().intValue() == calcularLimparDescontoChamada.getNroLancamento() && ordemServico.getCodigoOs().equals(calcularLimparDescontoChamada.getCodigoOs())
                    && calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico())) {
                tvPorcDesc.setText(String.valueOf(calcularLimparDescontoChamada.getPercDescItem()));
                tvVlrDesconto.setText(TextFormatter.formatCurrency(calcularLimparDescontoChamada.getValDescItem()));
                tvTotalItem.setText(TextFormatter.formatCurrency(itemOsTotalItem - calcularLimparDescontoChamada.getValDescItem()));
            }else {
                tvPorcDesc.setText(String.valueOf(item.getPorcentagemDesconto()));
                tvVlrDesconto.setText(TextFormatter.formatCurrency(item.getValorDesconto().doubleValue()));
                tvTotalItem.setText(TextFormatter.formatCurrency(itemOsTotalItem));
            }

            if (item.getAcrescimoDesconto().equals("S")) {
                ibAplDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing opens while a discount request is still awaiting a decision.
                        if(alertaAguardandoDesconto())
                            return;

                        // The row index and the item are stored so the popup result can be applied
                        // to this row. The item is flagged as awaiting approval before the popup
                        // opens.
                        positionLayoutSelecionado = posicao;
                        item.setAguardandoAprovacao(true);
                        itemOsSelecionada = item;
                        int tipoListaApi;
                        if (item.getTipo().equals("S")) {
                            tipoListaApi = 2;
                        } else {
                            tipoListaApi = 1;
                        }

                        // The popup must exist before it is sized, and be sized before its view is
                        // filled.
                        buildPopupDesconto();

                        PopupHandler.definirTamanhoPopup(activity, 35, ViewGroup.LayoutParams.WRAP_CONTENT, popupDesconto);
                        buildPopupDescontoView(item, tipoListaApi, position);
                    }
                });
            } else {
                // INVISIBLE keeps the button's space, so the columns stay aligned across rows.
                ibAplDesc.setVisibility(View.INVISIBLE);
            }
            // The tag lets the row be found later by its index.
            itemLayout.setTag(posicao);
            return itemLayout;
        }

        /**
         * Views are looked up in the field view, so it must hold this page's layout when this is
         * called. The activity must be an EncerramentoActivity.
         */
        public void carregarDadosRodape(final int position) {
            viewPagina.get(position).tvAdicional = (TextView) view.findViewById(R.id.tvAdicional);
            viewPagina.get(position).tvFranquia = (TextView) view.findViewById(R.id.tvFranquia);
            viewPagina.get(position).cbFranquia = (CheckBox)view.findViewById(R.id.cb_franquia);
            viewPagina.get(position).tvIssRetido = (TextView) view.findViewById(R.id.tvIssRetido);
            viewPagina.get(position).tvIcmsDesc = (TextView) view.findViewById(R.id.tvIcmsDesc);
            viewPagina.get(position).tvPcc = (TextView) view.findViewById(R.id.tvPcc);
            viewPagina.get(position).tvVlrIr = (TextView) view.findViewById(R.id.tvVlrIr);
            viewPagina.get(position).tvInssRetido = (TextView) view.findViewById(R.id.tvInssRetido);
            viewPagina.get(position).tvPisCofins = (TextView) view.findViewById(R.id.tvPisCofins);
            viewPagina.get(position).tvIpi = (TextView) view.findViewById(R.id.tvIpi);
            viewPagina.get(position).tvIcmsRetido = (TextView) view.findViewById(R.id.tvIcmsRetido);
            viewPagina.get(position).tvTotalOs = (TextView) view.findViewById(R.id.tv_total_os);

            viewPagina.get(position).tvAdicional.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValAdicional().doubleValue()));
            viewPagina.get(position).tvFranquia.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValFranquia().doubleValue()));

            viewPagina.get(position).tvIssRetido.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIssRetido().doubleValue()));
            viewPagina.get(position).tvIcmsDesc.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIcmsComDesconto().doubleValue()));
            viewPagina.get(position).tvPcc.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValPCC().doubleValue()));

            viewPagina.get(position).tvVlrIr.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIr().doubleValue()));
            viewPagina.get(position).tvInssRetido.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValInssRetido().doubleValue()));
            viewPagina.get(position).tvPisCofins.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValPisCofins().doubleValue()));

            viewPagina.get(position).tvIpi.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIpi().doubleValue()));
            viewPagina.get(position).tvIcmsRetido.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIcmsRetido().doubleValue()));
            viewPagina.get(position).tvTotalOs.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValTotal().doubleValue()));



            // The checked state is set before the listener is attached, so loading it does not
            // trigger the franchise recalculation.
            viewPagina.get(position).cbFranquia.setChecked(listaServicoOs.get(position).isFranquiaChecked());

            if(listaServicoOs.get(position).isFranquiaEnabled()){
                viewPagina.get(position).cbFranquia.setEnabled(true);
            }else{
                viewPagina.get(position).cbFranquia.setEnabled(false);
            }

            viewPagina.get(position).cbFranquia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                    listaServicoOs.get(position).setFranquiaChecked(checked);

                    if (checked) {
                        ((EncerramentoActivity) activity).abaterFranquiaTotalOs(position);
                    } else {
                        ((EncerramentoActivity) activity).removerFranquiaTotalOs(position);
                    }

                    // Every page shows the total of the page that was toggled, so each ViewHolder
                    // in viewPagina needs a non-null tvTotalOs here.
                    for (Integer tipoServico : viewPagina.keySet()) {
                        viewPagina.get(tipoServico).tvTotalOs.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValTotal().doubleValue()));
                    }
                }
            });

            // Ends the instantiation phase, so later calls to carregarItens read the selected tab
            // from the listener.
            instantiating = false;
        }


        /**
         * Needs view to hold the current page layout and the activity to be an
         * EncerramentoActivity.
         */
        public void buildPopupAdiantamentos() {
            LinearLayout llAdiantamentoPopUp = (LinearLayout) view.findViewById(R.id.llAdiantamentoPopUp);
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            layoutPopupAdiantamentos = layoutInflater.inflate(R.layout.encerramento_adiantamento_popup, llAdiantamentoPopUp);
            popupAdiantamentos = new PopupWindow(activity);
            popupAdiantamentos.setContentView(layoutPopupAdiantamentos);
            // A focusable popup with a background drawable closes on an outside touch or on back.
            // INPUT_METHOD_NEEDED lets the keyboard open for its fields.
            popupAdiantamentos.setFocusable(true);
            popupAdiantamentos.setBackgroundDrawable(new BitmapDrawable());
            popupAdiantamentos.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

            // Applies only to API 24.
            if (Build.VERSION.SDK_INT == 24) {

                // No Android 7.0 o popup é reposicionado no centro da tela depois do layout
                layoutPopupAdiantamentos.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the reposition runs once, after the first
                        // layout pass.
                        layoutPopupAdiantamentos.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int width = layoutPopupAdiantamentos.getMeasuredWidth();
                        int height = layoutPopupAdiantamentos.getMeasuredHeight();

                        // Centers horizontally and puts the top a quarter of the popup height
                        // above the middle. For example, a 1200x1000 view and a 600x400 popup give
                        // px = 300 and py = 500 - 100 = 400.
                        float px = (float) (view.getWidth() / 2 - width / 2);
                        float py = (float) (view.getHeight() / 2 - height / 4);

                        popupAdiantamentos.update((int) px, (int) py, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                });
            }

            popupAdiantamentos.showAtLocation(layoutPopupAdiantamentos, Gravity.CENTER, 0, 0);
            popupAdiantamentos.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    // Dismissing drops the selected advance method and the loaded list, so the
                    // next opening starts empty.
                    formaAdiantamento = null;
                    adiantamentos = null;
                    ((EncerramentoActivity) activity).hideBackgroundDark();
                }
            });
            ((EncerramentoActivity) activity).showBackgroundDark();
        }
    }
