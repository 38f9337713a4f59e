package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import androidx.viewpager.widget.PagerAdapter;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;
import java.util.List;
import linx.lib.model.encerramentoOs.CalcularLimparDescontoChamada;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ItemOrdemServico;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;

import org.json.JSONException;

/**
 * Pager of service tabs on the OS closing screen. It also receives the responses of the discount
 * post tasks it starts.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener {
    private Activity activity;
    private FragmentManager fragManager;
    private View view;

    private List<ServicoOs> listaServicoOs;
    private RespostaLogin respostaLogin;
    private OrdemServico ordemServico;

    private FormaPagamento formaPgtoSelecionado;

    // Popup de formas de pagamento
    private View layoutPopupFormasPgto;
    private FormaPagamentoPopupAdapter formaPgtoPopupAdapter;
    private PopupWindow popupFormasPgto;

    //variaveis de servicos
    private int abaSelecionada;
    private ReclamacoesPageAdapterListener reclamacoesListener;

    //rest
    private CalcularLimparDescontoChamada calcularLimparDescontoChamada;
    private PostTask calcularLimparDescontoTask;



    private EditText etPorcentagem;

    private boolean validarCamposDesconto(){
        String mensagem = "";
        boolean erro = false;
        // An empty percentage field is marked with a red border and blocks sending. The message
        // starts with a newline.
        if(etPorcentagem.getText().toString().isEmpty()){
            etPorcentagem.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            erro = true;
        }

        if (erro){
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            mensagem += "\nPreencha algum dos campos de desconto antes de enviar!";

            dialog.setTitle("Campos obrigatórios!");
            dialog.setMessage(mensagem)
                    .setCancelable(false);

            dialog.show();

            return false;
        }

        return true;
    }

    private boolean validarCamposDescontoGeral(ViewHolder vHolder){
        if(vHolder.etDescontoPecaValor.getText().toString().equals("")
                && vHolder.etDescontoPecaPorcentagem.getText().toString().equals("")
                && vHolder.etDescontoServicoValor.getText().toString().equals("")
                && vHolder.etDescontoServicoPorcentagem.getText().toString().equals("")){
        }

        return true;
    }

    public void calcularLimparDescontoIndividual (ItemOrdemServico itemOrdemServico, int tipo, boolean isLimpar) {
        // The tab is read on every call, so the request and any demo update target the tab shown
        // now. It must be a valid index into listaServicoOs.
        abaSelecionada = reclamacoesListener.getTabSelected();
        calcularLimparDescontoChamada.setFilial(respostaLogin.getFilialPadrao());
        calcularLimparDescontoChamada.setLimparDesconto(isLimpar);
        calcularLimparDescontoChamada.setCodigoOs(ordemServico.getCodigoOs());
        // parseInt throws NumberFormatException on a non-numeric user code. Only JSONException is
        // caught below.
        calcularLimparDescontoChamada.setCodigoUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
        if (itemOrdemServico == null){
            calcularLimparDescontoChamada.setPercDescItem(0d);
            calcularLimparDescontoChamada.setValDescItem(0d);
            calcularLimparDescontoChamada.setPercDescServ(0d);
            calcularLimparDescontoChamada.setValDescServ(0d);
        }else {
            calcularLimparDescontoChamada.setTipoServico(listaServicoOs.get(abaSelecionada).getTipoServico());
            calcularLimparDescontoChamada.setNroLancamento(itemOrdemServico.getNroLancamento());

            // tipo 1 sends the discount as a parts-item discount and zeroes the service fields.
            // tipo 2 does the reverse. Any other value is sent like tipo 1 but skips the demo-mode
            // update.
            if (tipo == 1) {
                // In demo mode, the current tab's service totals are also updated locally with the
                // same split that goes into the request.
                if (PreferenceHelper.isViewDemo(activity)){
                    listaServicoOs.get(abaSelecionada).setPerDescPecas(itemOrdemServico.getPorcentagemDesconto());
                    listaServicoOs.get(abaSelecionada).setValDescPecas(itemOrdemServico.getValorDesconto());
                    listaServicoOs.get(abaSelecionada).setPerDescServ(0d);
                    listaServicoOs.get(abaSelecionada).setValDescServ(0d);
                }
                calcularLimparDescontoChamada.setPercDescItem(itemOrdemServico.getPorcentagemDesconto());
                calcularLimparDescontoChamada.setValDescItem(itemOrdemServico.getValorDesconto());
                calcularLimparDescontoChamada.setPercDescServ(0d);
                calcularLimparDescontoChamada.setValDescServ(0d);
            }else if (tipo == 2) {
                if (PreferenceHelper.isViewDemo(activity)){
                    listaServicoOs.get(abaSelecionada).setPerDescPecas(0d);
                    listaServicoOs.get(abaSelecionada).setValDescPecas(0d);
                    listaServicoOs.get(abaSelecionada).setPerDescServ(itemOrdemServico.getPorcentagemDesconto());
                    listaServicoOs.get(abaSelecionada).setValDescServ(itemOrdemServico.getValorDesconto());
                }
                calcularLimparDescontoChamada.setPercDescItem(0d);
                calcularLimparDescontoChamada.setValDescItem(0d);
                calcularLimparDescontoChamada.setPercDescServ(itemOrdemServico.getPorcentagemDesconto());
                calcularLimparDescontoChamada.setValDescServ(itemOrdemServico.getValorDesconto());
            }else {
                calcularLimparDescontoChamada.setPercDescItem(itemOrdemServico.getPorcentagemDesconto());
                calcularLimparDescontoChamada.setValDescItem(itemOrdemServico.getValorDesconto());
                calcularLimparDescontoChamada.setPercDescServ(0d);
                calcularLimparDescontoChamada.setValDescServ(0d);
            }
        }

        try {
            // The result comes back through this adapter's OnPostTaskListener callbacks.
            calcularLimparDescontoTask = new PostTask(activity, this, calcularLimparDescontoChamada.toJson().toString(),
                    Service.Operation.CALCULAR_LIMPAR_DESCONTO, "Calculando desconto...");
            calcularLimparDescontoTask.execute();
        } catch (JSONException e) {
            // If serialization fails, no task is started; the error is logged and shown.
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }


    // Popups
    public void buildPopupFormaPgto() {
        ScrollView llPopupFormaPgto = (ScrollView) view.findViewById(R.id.ll_encerramento_forma_pgto_popup);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root.
        layoutPopupFormasPgto = layoutInflater.inflate(R.layout.encerramento_os_forma_pgto_popup, llPopupFormaPgto);

        popupFormasPgto = new PopupWindow(activity);
        popupFormasPgto.setContentView(layoutPopupFormasPgto);
        popupFormasPgto.setFocusable(true);
        popupFormasPgto.setBackgroundDrawable(new BitmapDrawable());
        // Focusable plus INPUT_METHOD_NEEDED lets the soft keyboard open for fields inside the
        // popup.
        popupFormasPgto.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Only on API 24 is the popup placed by hand after its first layout. Example: a 1000x800
        // view and a 600x400 popup give x = 500 - 300 = 200 and y = 400 - 100 = 300. The divisions
        // are done in int before the float cast, and y uses height / 4, so the popup sits above
        // true center.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            ViewTreeObserver vto = layoutPopupFormasPgto.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs once; update() re-lays out the
                    // popup and would otherwise fire it again.
                    layoutPopupFormasPgto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = layoutPopupFormasPgto.getMeasuredWidth();
                    int height = layoutPopupFormasPgto.getMeasuredHeight();
                    float x = view.getWidth() / 2 - width / 2;
                    float y = view.getHeight() / 2 - height / 4;
                    popupFormasPgto.update((int)x, (int)y, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        }

        popupFormasPgto.showAtLocation(layoutPopupFormasPgto, Gravity.CENTER, 0, 0);
        popupFormasPgto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((EncerramentoActivity) activity).hideBackgroundDark();
                formaPgtoSelecionado = null;
                if (formaPgtoPopupAdapter != null)
                    formaPgtoPopupAdapter.resetSelected();
            }
        });
        ((EncerramentoActivity) activity).showBackgroundDark();
    }


}
