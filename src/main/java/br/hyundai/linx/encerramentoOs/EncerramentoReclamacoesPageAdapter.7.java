package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.util.IOUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import linx.lib.model.IntervaloResultado;
import linx.lib.model.encerramentoOs.BuscarUsuariosAprovacaoChamada;
import linx.lib.model.encerramentoOs.CalcularLimparDescontoChamada;
import linx.lib.model.encerramentoOs.CarregarFormasPagamentoChamada;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ItemOrdemServico;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.encerramentoOs.TrocarClienteChamada;
import linx.lib.model.encerramentoOs.VerificarStatusAprovacaoChamada;
import linx.lib.model.fichaAtendimento.BuscarClientesChamada;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.CpfCnpjTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.draw.DrawUtilities;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;

import org.json.JSONException;

/**
 * Pager adapter whose tabs index into listaServicoOs. It is also the listener for most of the
 * PostTask requests it fires, so their responses come back to this object.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener {

    private FragmentManager fragManager;
    private List<ServicoOs> listaServicoOs;
    private OrdemServico ordemServico;
    private Cliente clienteNf, clienteFaturamento;
    /**
     * Keyed by tab index, the same index used for listaServicoOs, so
     * viewPagina.get(abaSelecionada) is the view of the tab currently shown.
     */
    private Map<Integer, ViewHolder> viewPagina;
    private Button btCancelarDesconto;
    private ImageButton ibFecharPopup;
    private OnPostTaskListener postTaskListener;
    private PostTask carregarFormasPgtoTask, trocarClienteTask, buscarClientesTask, verificarStatusAprovacaoTask, buscarUsuariosAprovacaoTask;
    private ClienteAdapter clienteAdapter;
    private CalcularLimparDescontoChamada calcularLimparDescontoChamada;
    private ListView lvBuscarClientes;
    private PopupWindow popupClientes, popupAguardandoAprovacao;
    private EditText etBuscarClientes, etVencimento, etValorFormaPgto;
    private List<Cliente> clientes;
    private int positionPopup, abaSelecionada;
    private FormaPagamento formaPgtoSelecionado;
    private View view, layoutPopupBuscaClientes, layoutPopupAguardandoAprovacao;
    private Activity activity;
    private RespostaLogin respostaLogin;
    private String codigoConsultor;
    private ReclamacoesPageAdapterListener reclamacoesListener;
    private boolean recarregarDadosDemo;

    /**
     * Returns true only when every check passes. On failure it shows one dialog listing the
     * problems and marks the offending fields with a red border. posicao selects the tab whose
     * maximum payment value applies.
     */
    private boolean validarCamposFormaPgto(int posicao, FormaPagamento formaPgto) {

        // Clears the red borders left by a previous attempt, so only fields that still fail are
        // highlighted.
        etVencimento.setBackgroundResource(0);
        etValorFormaPgto.setBackgroundResource(0);

        String mensagem = "";
        boolean validarCampos = false;
        boolean campoVencimentoEValor = false;

        // Without a selected payment form no other check runs, because the remaining rules all
        // depend on it.
        if (formaPgtoSelecionado == null) {
            mensagem = "Selecione uma forma de pagamento!\n";
            campoVencimentoEValor = false;
            validarCampos = true;
        } else {

            if (formaPgto.isHabilitaVencimento()) {
                if (etVencimento.getText().toString().isEmpty()) {
                    validarCampos = true;
                    campoVencimentoEValor = true;
                    etVencimento.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                }

                try {
                    Integer.parseInt(etVencimento.getText().toString());
                } catch (NumberFormatException e) {
                    mensagem = "Valor inválido!\nO campo \"Vencimento\" deve possuir valor inteiro!";
                    validarCampos = true;
                    etVencimento.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                }
            }

            // Turns masked input into a parseable number. Example: "R$ 1.234,56" loses 'R' and
            // '$', commas become dots giving " 1.234.56", and the two dots cause the first one to
            // be dropped, leaving " 1234.56", which Double.valueOf reads as 1234.56 after trimming
            // the space.
            String valor = etValorFormaPgto.getText().toString().replaceAll("[R$]", "").replaceAll("[,]", ".");
            int x = 0;
            //Permitir somente um separador decimal
            for (int i = 0; i < valor.length(); i++) {
                if (valor.charAt(i) == '.') {
                    x++;
                }
            }
            if (x > 1) {
                valor = valor.replaceFirst("[.]", "");
            }
            // An empty or zero value counts as a missing required field, not as an invalid one.
            // That is why campoVencimentoEValor is set here but not in the upper-limit branch
            // below.
            if (valor.isEmpty() || Double.valueOf(valor) == 0) {
                etValorFormaPgto.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                validarCampos = true;
                campoVencimentoEValor = true;
            } else {
                // The upper limit is per tab, taken from that tab's ServicoOs.
                if (Double.valueOf(valor) > listaServicoOs.get(posicao).getValorMaximoFormaPagamento()) {
                    mensagem += "Valor acima do permitido!";
                    etValorFormaPgto.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                    validarCampos = true;
                }
            }

            // Applies only when adding a new payment form (formaPgto null). A condition already
            // present on the tab is rejected, and this message replaces any earlier ones.
            if (formaPgto == null && getFormaPagamento(posicao, formaPgtoSelecionado.getCondicao()) != null) {
                mensagem = "Forma de pagamento \"" + formaPgtoSelecionado.getDescricao() + "\" já foi selecionada!";
                validarCampos = true;
            }
        }

        if (validarCampos) {
            // An empty message becomes just the generic prompt. Otherwise the prompt is appended
            // on a new line only when a required field was left empty, so a message about an
            // over-limit value stands alone.
            mensagem += mensagem.isEmpty() ? "Preencha os campos obrigatórios!" : (campoVencimentoEValor ? "\nPreencha os campos obrigatórios!" : "");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Atenção");
            builder.setMessage(mensagem);
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            return false;
        } else {
            return true;
        }
    }

    public void carregarFormasPagamentoService(int positionPopup) {

        CarregarFormasPagamentoChamada carregarFormasPagamento = new CarregarFormasPagamentoChamada();

        // Kept in the field so the tab this popup was opened for is still known after the
        // asynchronous request is started.
        this.positionPopup = positionPopup;

        carregarFormasPagamento.setFilial(respostaLogin.getFilialPadrao());
        carregarFormasPagamento.setUsuario(codigoConsultor);
        carregarFormasPagamento.setCodigoOs(ordemServico.getCodigoOs());
        carregarFormasPagamento.setTipoServico(listaServicoOs.get(positionPopup).getTipoServico());
        carregarFormasPagamento.setFranquiaChecked(listaServicoOs.get(positionPopup).isFranquiaChecked());

        try {

            carregarFormasPgtoTask = new PostTask(activity, this, carregarFormasPagamento.toJson().toString(), Service.Operation.BUSCAR_FORMAS_PGTO, "Carregando formas de pagamento...");
            carregarFormasPgtoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void buildPopupClientes() {

        RelativeLayout viewGroup = (RelativeLayout) activity.findViewById(R.id.rlBuscaClientesPopUp);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layoutPopupBuscaClientes = layoutInflater.inflate(R.layout.encerramento_busca_clientes_popup, viewGroup);

        popupClientes = new PopupWindow(activity);
        popupClientes.setContentView(layoutPopupBuscaClientes);
        popupClientes.setFocusable(true);
        popupClientes.setBackgroundDrawable(new BitmapDrawable());
        popupClientes.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Only on API 24 is the popup repositioned once its content has been measured. Example: a
        // 1000x800 view and a 400x300 popup give x = 500 - 200 = 300 and y = 400 - 75 = 325, using
        // integer division. The inner list is then 100dp shorter than the popup.
        if (Build.VERSION.SDK_INT == 24) {
            layoutPopupBuscaClientes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before calling update and setLayoutParams. Both trigger another
                    // layout pass, and this listener must run only once.
                    layoutPopupBuscaClientes.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int popupWidth = layoutPopupBuscaClientes.getMeasuredWidth();
                    int popupHeight = layoutPopupBuscaClientes.getMeasuredHeight();
                    float xLocation = (view.getWidth() / 2) - (popupWidth / 2);
                    float yLocation = (view.getHeight() / 2) - (popupHeight / 4);
                    popupClientes.update((int) xLocation, (int) yLocation, popupWidth, popupHeight);
                    RelativeLayout rlBuscaClientes = (RelativeLayout) layoutPopupBuscaClientes.findViewById(R.id.rlBuscaClientesPopUp);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(popupWidth, popupHeight);
                    params.height -= DrawUtilities.dpToPx(100, activity);
                    rlBuscaClientes.setLayoutParams(params);
                }
            });
        }
        popupClientes.showAtLocation(layoutPopupBuscaClientes, Gravity.CENTER, 0, 0);
        popupClientes.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((EncerramentoActivity) activity).hideBackgroundDark();
            }
        });
        ((EncerramentoActivity) activity).showBackgroundDark();
    }

    /**
     * position is the tab and flag is the client type passed on to trocarCliente, where 1 means
     * invoice client and anything else means billing client.
     */
    private void buildPopupClientesView(final int position, final int flag) {

        // A new list and adapter on every build, so results from an earlier search are not shown.
        clientes = new ArrayList<>();
        clienteAdapter = new ClienteAdapter(activity, clientes);

        etBuscarClientes = (EditText) layoutPopupBuscaClientes.findViewById(R.id.etBuscarClientes);
        etBuscarClientes.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested before the keyboard is forced up, so the keyboard targets the search
        // field.
        etBuscarClientes.requestFocus();
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        imm.showSoftInput(etBuscarClientes, InputMethodManager.SHOW_IMPLICIT);

        etBuscarClientes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    buscarClientes();
                    return true;
                }
                return false;
            }
        });
        etBuscarClientes.addTextChangedListener(new CpfCnpjTextWatcher(etBuscarClientes));

        lvBuscarClientes = (ListView) layoutPopupBuscaClientes.findViewById(R.id.lvBuscarClientes);
        lvBuscarClientes.setAdapter(clienteAdapter);
        lvBuscarClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                // position2 is the row in the result list, while position is the tab captured when
                // the popup was built.
                trocarCliente(clientes.get(position2), flag, position);
                popupClientes.dismiss();
                ((EncerramentoActivity) activity).hideBackgroundDark();
                ((EncerramentoActivity) activity).validaCamposEncerramento();
            }
        });
    }

    /**
     * Despite its name, the clienteNf parameter holds the billing client when tipo is not 1.
     */
    private void trocarCliente(Cliente clienteNf, int tipo, int positionPopup) {

        // In demo mode the chosen client is also kept locally. Only one of clienteNf and
        // clienteFaturamento is left set, and the request below is still sent.
        if (PreferenceHelper.isViewDemo(activity)) {

            this.positionPopup = positionPopup;

            if (tipo == 1) {
                this.clienteNf = clienteNf;
                clienteFaturamento = null;
            } else {
                clienteFaturamento = clienteNf;
                this.clienteNf = null;
            }
        }

        TrocarClienteChamada trocarCliente = new TrocarClienteChamada();

        trocarCliente.setFilial(HYUNDAIMobile.FilialOnline);
        trocarCliente.setCodigoOs(ordemServico.getCodigoOs());
        trocarCliente.setUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        trocarCliente.setTipoServico(listaServicoOs.get(positionPopup).getTipoServico());
        // Uses the parameter, not the field.
        trocarCliente.setCodigoCliente(String.valueOf(clienteNf.getCodigoCliente()));
        // 1 = cliente da nota fiscal, outro valor = cliente de faturamento
        trocarCliente.setTipoCliente(tipo == 1 ? "N" : "F");

        try {

            trocarClienteTask = new PostTask(activity, this, trocarCliente.toJson().toString(), Service.Operation.TROCAR_CLIENTE, "Trocando o cliente da O.S. ...");
            trocarClienteTask.execute();

        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void buscarClientes() {

        BuscarClientesChamada buscarClientes = new BuscarClientesChamada();

        // Keeps only the digits, stripping the mask added by CpfCnpjTextWatcher. CPF/CNPJ is the
        // only filter sent, and the other criteria go out blank.
        buscarClientes.setCpfCNPJ(etBuscarClientes.getText().toString().replaceAll("\\D", ""));
        buscarClientes.setDddTelefone("");
        buscarClientes.setTelefone("");
        buscarClientes.setCodigoCliente("");
        buscarClientes.setNomeCliente("");

        // Requests results from offset 0, at most 50 of them.
        IntervaloResultado intervaloResultado = new IntervaloResultado();
        intervaloResultado.setInicio("" + 0);
        intervaloResultado.setQuantidade("" + 50);
        buscarClientes.setIntervaloResultado(intervaloResultado);

        buscarClientes.setFilial(HYUNDAIMobile.FilialOnline);

        try {
            buscarClientesTask = new PostTask(activity, this, buscarClientes.toJsonObject().toString(), Service.Operation.BUSCAR_CLIENTES, "Buscando clientes...");
            buscarClientesTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void mudarIconeAplicarDesconto(final ItemOrdemServico item, final int position) {

        // a sexta coluna da linha do item contém o botão de desconto individual
        final LinearLayout llAguardandoAprovacao = (LinearLayout) ((LinearLayout) viewPagina.get(abaSelecionada).llItens.getChildAt(position)).getChildAt(5);

        // Replaces whatever the column held with a 100x37dp "waiting for approval" image. Clicking
        // the column then opens the popup that can cancel the discount.
        llAguardandoAprovacao.removeAllViews();
        final ImageView ivAguardandoAprovacao = new ImageView(activity);
        ivAguardandoAprovacao.setBackgroundResource(R.drawable.aguardando_aprovacao);
        LinearLayout.LayoutParams paramsImagemCalc = new LinearLayout.LayoutParams(DrawUtilities.dpToPx(100, activity), DrawUtilities.dpToPx(37, activity));
        ivAguardandoAprovacao.setLayoutParams(paramsImagemCalc);
        llAguardandoAprovacao.addView(ivAguardandoAprovacao);

        llAguardandoAprovacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupAguardandoAprovacao();
                PopupHandler.definirTamanhoPopup(activity, 28, -2, popupAguardandoAprovacao);

                buildPopupAguardandoAprovacaoView(item, position);
            }
        });
    }

    private void buildPopupAguardandoAprovacaoView(final ItemOrdemServico item, final int position) {

        btCancelarDesconto = (Button) layoutPopupAguardandoAprovacao.findViewById(R.id.bt_encerramento_cancelar_desconto);
        ibFecharPopup = (ImageButton) layoutPopupAguardandoAprovacao.findViewById(R.id.ib_fechar_popup);

        btCancelarDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read again at click time, because the user may have switched tabs after the
                // popup opened.
                abaSelecionada = reclamacoesListener.getTabSelected();
                // 1 = serviço, 2 = produto, 0 = desconhecido
                int tipoItem = 0;

                if (item != null && item.getTipo().equals("S")) {
                    tipoItem = 1;
                } else if (item != null && item.getTipo().equals("P")) {
                    tipoItem = 2;
                }

                // In demo mode the discount is cleared locally and the items are redrawn without
                // calling the server. A null item or an unknown type (tipoItem 0) falls through to
                // the server path instead.
                if (PreferenceHelper.isViewDemo(activity) && tipoItem > 0) {
                    calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
                    recarregarDadosDemo = true;
                    final ItemOrdemServico item = (listaServicoOs.get(abaSelecionada)).getItens().get(position);
                    listaServicoOs.get(abaSelecionada).getItens().get(position).setDescontoIndividual(false);
                    listaServicoOs.get(abaSelecionada).getItens().get(position).setValorDesconto(0.0);
                    listaServicoOs.get(abaSelecionada).getItens().get(position).setPorcentagemDesconto(0.0);
                    listaServicoOs.get(abaSelecionada).getItens().get(position).setAguardandoAprovacao(false);
                    carregarItens();
                } else {
                    // calcularLimparDescontoChamada must already be non-null here. It is reused
                    // with the cancel flag set, not rebuilt.
                    calcularLimparDescontoChamada.setTipoOperacao(0);
                    calcularLimparDescontoChamada.setCancelar(true);
                    calcularLimparDescontoIndividual(item, tipoItem, true);
                }
                popupAguardandoAprovacao.dismiss();
            }
        });
        ibFecharPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAguardandoAprovacao.dismiss();
            }
        });
    }

    private void verificarStatusAprovacao() {

        VerificarStatusAprovacaoChamada verificarStatusAprovacao = new VerificarStatusAprovacaoChamada();

        verificarStatusAprovacao.setFilial(respostaLogin.getFilialPadrao());
        // The approval request code comes from the last calcularLimparDescontoChamada, so that
        // request must have been made before this one.
        verificarStatusAprovacao.setCodigoRequisicaoAprovacao(calcularLimparDescontoChamada.getCodigoRequisicaoAprovacao());

        try {

            // Answered through postTaskListener rather than this adapter, and shown without a
            // loading message.
            verificarStatusAprovacaoTask = new PostTask(activity, postTaskListener, verificarStatusAprovacao.toJson().toString(), Service.Operation.VERIFICAR_STATUS_APROVACAO, "");
            verificarStatusAprovacaoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void buscarUsuariosAprovacao(int funcaoAprovacao) {

        BuscarUsuariosAprovacaoChamada buscarUsuariosAprovacao = new BuscarUsuariosAprovacaoChamada();

        buscarUsuariosAprovacao.setFilial(respostaLogin.getFilialPadrao());
        buscarUsuariosAprovacao.setFuncaoAprovacao(funcaoAprovacao);
        // Offline users are included in the approver list.
        buscarUsuariosAprovacao.setApenasOnline(false);

        try {

            buscarUsuariosAprovacaoTask = new PostTask(activity, postTaskListener, buscarUsuariosAprovacao.toJson().toString(), Service.Operation.BUSCAR_USUARIOS_APROVACAO, "Buscando usuários para aprovação...");
            buscarUsuariosAprovacaoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }
}
