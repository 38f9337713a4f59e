package br.hyundai.linx.encerramentoOs;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;

// Pager adapter for the service-order closing pages. The nested view holder caches the widgets
// of a page, and the listener interface is implemented by the page owner to supply the order
// and tab state and to receive notices.
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener,
        OnMultiPostTaskListener {

    /**
     * Being static, a holder keeps no hidden reference to the adapter, so a page's widgets are
     * reached only through the holder's public fields.
     */
    private static class ViewHolder {
        public LinearLayout llTransacoes;
        public TextView tvTotalPecas;
        public TextView tvTotalServico;
        public TextView tvPisCofins;
        public TextView tvIpi;
        public TextView tvAdicional;
        public TextView tvIcmsDesc;
        public TextView tvSubtotalItens;
        public EditText etDescontoPecaPorcentagem;
        public EditText etDescontoPecaValor;
        public EditText etDescontoServicoPorcentagem;
        public EditText etDescontoServicoValor;
        public TextView tvTotalItensValorDesconto;
        public TextView tvIcmsRetido;
        public TextView tvFranquia;
        public TextView tvInssRetido;
        public TextView tvVlrIr;
        public TextView tvPcc;
        public TextView tvIssRetido;
        public TextView tvTotalItens;
        public TextView tvTotalOs;
        public EditText etClienteNf;
        public EditText etClienteFaturamento;
        public ListView lvFormasPagamento;
        /**
         * Kept in the holder beside lvFormasPagamento, so a page's list and its adapter are found
         * together.
         */
        public FormaPagamentoOsAdapter formaPagAdapter;

        public Button btCalcularDescontoItem;
        public Button btRemoverDescontoItem;
        public Button btBaseCalcDescontoItem;

        public Button btAguardandoAprovacaoGeral;
        public RelativeLayout llAbaTotalOsConteudo;
        public LinearLayout llItens, llBotaoAdicionarFormaPgto;
        public LinearLayout llAbaTotalOs,llAbaDetalhamento,llAbaDetalhamentoConteudo;
        public CheckBox cbFranquia;
    }

    /**
     * The adapter relies on its owner only through these three calls: the order, a notice text and
     * the selected tab index.
     */
    public interface ReclamacoesPageAdapterListener {
        OrdemServico getOrdemServico();
        void atualizarNotificacao(String msg);
        int getTabSelected();
    }
}
