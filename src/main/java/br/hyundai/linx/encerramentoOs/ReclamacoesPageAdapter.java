/*
 * Builds one ViewPager page for each complaint. Each page shows the complaint header and then
 * lists its parts and its services as item rows, with summed discount, tax and total under each
 * list. instantiateItem inflates the page into the shared view field, and carregarPecas and
 * carregarServicos then fill that same view. Those two must therefore run right after the
 * assignment and before another page is inflated. When the configured DMS matches the Apollo key,
 * the page hides the responsible-person fields.
 */
package br.hyundai.linx.encerramentoOs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.hyundai.linx.R;

import java.math.BigDecimal;
import java.util.List;

import linx.lib.model.configuracao.Set;
import linx.lib.model.valorizacaoOs.ItemOrdemServico;
import linx.lib.model.valorizacaoOs.Reclamacao;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;

@SuppressLint("ViewHolder")
public class ReclamacoesPageAdapter extends PagerAdapter {

    private List<Reclamacao> mReclamacoes;
    /**
     * Holds the page inflated most recently; the helper methods look up their containers and
     * totals through it.
     */
    private View view;
    private Activity mActivity;

    /**
     * Leaves the list and the activity null, so getCount and instantiateItem work only with the
     * other constructor.
     */
    public ReclamacoesPageAdapter(){

    }

    public ReclamacoesPageAdapter(Activity activity, List<Reclamacao> reclamacoes){
        mActivity = activity;
        mReclamacoes = reclamacoes;
    }

    @Override
    public int getCount() {
        return mReclamacoes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The title is built as a JSON-like string by concatenation. For example, number 12,
        // description Ruido and type C give {"codigo":"12", "descricao":"Ruido", "tipo":"C"}.
        String title = "{\"codigo\":\"" + mReclamacoes.get(position).getNroReclamacao()
                + "\", \"descricao\":\"" + mReclamacoes.get(position).getDescricaoReclamacao()
                + "\", \"tipo\":\"" + mReclamacoes.get(position).getTipoServico() + "\"}";

        return title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The container supplies layout params, but attachToRoot is false so the page can be added
        // explicitly below. destroyItem later removes this same view.
        view = inflater.inflate(R.layout.valorizacao_os_reclamacao_item_pager, container, false);

        container.addView(view);

        TextView tvNroReclamacao = (TextView)view.findViewById(R.id.tvNroReclamacao);
        TextView tvDescricaoReclamacao = (TextView)view.findViewById(R.id.tvdescricaoReclamacao);
        TextView tvResponsavelReclamacao = (TextView)view.findViewById(R.id.tvResponsavelReclamacao);
        TextView tvDescricaoResponsavelReclamacao = (TextView)view.findViewById(R.id.tvDescricaoResponsavelReclamacao);
        TextView tvTipoReclamacao = (TextView)view.findViewById(R.id.tvreclamacaotipo);

        tvNroReclamacao.setText(mReclamacoes.get(position).getNroReclamacao());
        tvDescricaoReclamacao.setText(mReclamacoes.get(position).getDescricaoReclamacao());
        tvResponsavelReclamacao.setText(mReclamacoes.get(position).getResponsavelServico());
        tvTipoReclamacao.setText(mReclamacoes.get(position).getTipoServico());

        String dmsSelecionado = PreferenceHelper.getDevDms(mActivity.getApplicationContext());
        // equals is called on the stored DMS value, so that preference must return a non-null
        // string.
        if(dmsSelecionado.equals(Set.DMS_APOLLO.key())) {
            tvResponsavelReclamacao.setVisibility(View.GONE);
            tvDescricaoResponsavelReclamacao.setVisibility(View.GONE);
        }

        // Both calls rely on view already pointing at this page; each appends rows into that
        // page's own containers.
        carregarPecas(position);
        carregarServicos(position);

        return view;
    }

    /**
     * For every part, this appends a row and adds three amounts to BigDecimal sums, so decimal
     * cents add exactly. Each value passes through fromRealStringToDoubleString to get a string
     * BigDecimal can parse. For example, converted discounts 1.50 and 2.25 sum to 3.75, which
     * formatCurrency then displays.
     */
    private void carregarPecas(int index){

        LinearLayout llPecas = (LinearLayout)view.findViewById(R.id.ll_encerramento_os_itens);

        TextView tvTotalPecaDesconto = (TextView)view.findViewById(R.id.tv_encerramento_os_total_valor_desconto);
        TextView tvTotalPecaIpi = (TextView)view.findViewById(R.id.tvTotalPecaValorIpi);
        TextView tvTotalPecas = (TextView)view.findViewById(R.id.tv_encerramento_os_itens_total);

        // Starting at ZERO means a complaint with no parts still shows zero totals instead of
        // empty fields.
        BigDecimal totalPecasDesconto = BigDecimal.ZERO,
                totalPecasIpi = BigDecimal.ZERO,
                totalPecas = BigDecimal.ZERO;

        for(int i = 0; i < mReclamacoes.get(index).getPecas().size(); i++) {

            llPecas.addView(carregarItens(mReclamacoes.get(index).getPecas().get(i), false));

            totalPecasDesconto = totalPecasDesconto.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(mReclamacoes.get(index).getPecas().get(i).getValorDesconto())));
            totalPecasIpi = totalPecasIpi.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(mReclamacoes.get(index).getPecas().get(i).getValorImposto())));
            totalPecas = totalPecas.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(mReclamacoes.get(index).getPecas().get(i).getTotalItem())));
        }

        tvTotalPecaDesconto.setText(TextFormatter.formatCurrency(totalPecasDesconto.toString()));
        tvTotalPecaIpi.setText(TextFormatter.formatCurrency(totalPecasIpi.toString()));
        tvTotalPecas.setText(TextFormatter.formatCurrency(totalPecas.toString()));
    }

    /**
     * Works the same way as carregarPecas but over the services list. The summed tax goes into the
     * tvTotalServicoValorIss view.
     */
    private void carregarServicos(int index){

        LinearLayout llServicos = (LinearLayout)view.findViewById(R.id.llServicos);

        TextView tvTotalServicoDesconto = (TextView)view.findViewById(R.id.tvTotalServicoValorDesconto);
        TextView tvTotalServicoIpi = (TextView)view.findViewById(R.id.tvTotalServicoValorIss);
        TextView tvTotalServicos = (TextView)view.findViewById(R.id.tvTotalServicoTotal);

        BigDecimal totalServicosDesconto = BigDecimal.ZERO,
                totalServicosIpi = BigDecimal.ZERO,
                totalServicos = BigDecimal.ZERO;

        for(int i = 0; i < mReclamacoes.get(index).getServicos().size(); i++) {

            llServicos.addView(carregarItens(mReclamacoes.get(index).getServicos().get(i), true));

            totalServicosDesconto = totalServicosDesconto.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(mReclamacoes.get(index).getServicos().get(i).getValorDesconto())));
            totalServicosIpi = totalServicosIpi.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(mReclamacoes.get(index).getServicos().get(i).getValorImposto())));
            totalServicos = totalServicos.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(mReclamacoes.get(index).getServicos().get(i).getTotalItem())));
        }

        tvTotalServicoDesconto.setText(TextFormatter.formatCurrency(totalServicosDesconto.toString()));
        tvTotalServicoIpi.setText(TextFormatter.formatCurrency(totalServicosIpi.toString()));
        tvTotalServicos.setText(TextFormatter.formatCurrency(totalServicos.toString()));
    }

    /**
     * Inflates one item row, which is built detached and then added by the caller. isServico
     * decides the layout: services hide the requester column and give the description weight 40.2,
     * while parts keep the requester, use weight 30.1 and may add the romaneio to the description.
     */
    private View carregarItens(ItemOrdemServico item, boolean isServico){

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View vw = inflater.inflate(R.layout.valorizacao_os_item, null);

        TextView tvCodigo = (TextView)vw.findViewById(R.id.tvCodigoItem);
        TextView tvDescricao = (TextView)vw.findViewById(R.id.tvDescricaoItem);
        TextView tvData = (TextView)vw.findViewById(R.id.tvDataItem);
        TextView tvSolicitante = (TextView)vw.findViewById(R.id.tvSolicitanteItem);
        TextView tvQuantidade = (TextView)vw.findViewById(R.id.tvQuantidadeItem);
        TextView tvValorUnitario = (TextView)vw.findViewById(R.id.tvValorUnitarioItem);
        TextView tvPorcentagemDesconto = (TextView)vw.findViewById(R.id.tvPorcentagemDescontoItem);
        TextView tvValorDesconto = (TextView)vw.findViewById(R.id.tvValorDescontoItem);
        TextView tvValorImposto = (TextView)vw.findViewById(R.id.tvValorImpostoItem);
        TextView tvTotal = (TextView)vw.findViewById(R.id.tvTotalItem);

        tvCodigo.setText(item.getCodigo());
        if(isServico){
            tvDescricao.setText(item.getDescricao());
            tvSolicitante.setVisibility(View.GONE);
            // TableRow.LayoutParams is a subclass of LinearLayout.LayoutParams. A width of 0 with
            // a weight makes the description's width come from its share of the row's weights.
            LinearLayout.LayoutParams params = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 40.2F);
            params.gravity = Gravity.CENTER_VERTICAL;
            tvDescricao.setLayoutParams(params);
        }else{
            // getRomaneio must not be null here. For example, description Filtro with romaneio 77
            // shows "Filtro - Romaneio: 77".
            if( ! item.getRomaneio().isEmpty()){
                tvDescricao.setText(item.getDescricao() + " - Romaneio: " + item.getRomaneio());
            }else {
                tvDescricao.setText(item.getDescricao());
            }
            tvSolicitante.setText(item.getSolicitante());

            LinearLayout.LayoutParams params = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 30.1F);
            params.gravity = Gravity.CENTER_VERTICAL;
            tvDescricao.setLayoutParams(params);
        }
        tvData.setText(item.getData());
        tvQuantidade.setText(item.getQuantidade());
        // Only the money fields go through conversion and formatCurrency; quantity and discount
        // percentage are shown as stored.
        tvValorUnitario.setText(TextFormatter.formatCurrency(TextFormatter.fromRealStringToDoubleString(item.getValorUnitario())));
        tvPorcentagemDesconto.setText(item.getPorcentagemDesconto());
        tvValorDesconto.setText(TextFormatter.formatCurrency(TextFormatter.fromRealStringToDoubleString(item.getValorDesconto())));
        tvValorImposto.setText(TextFormatter.formatCurrency(TextFormatter.fromRealStringToDoubleString(item.getValorImposto())));
        tvTotal.setText(TextFormatter.formatCurrency(TextFormatter.fromRealStringToDoubleString(item.getTotalItem())));

        return vw;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return object == view;
    }
}
