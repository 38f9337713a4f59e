/*
 * Shows the items of a service order as list rows, copying ten text fields from each
 * ItemOrdemServico into the row layout without formatting them. The list can be given at
 * construction, replaced with setItensOrdemServico, or grown one item at a time or in batches with
 * the add methods. totalRegistros is a count kept apart from the list: getCount always uses the
 * list's real size. selectedItemPosition is stored and returned but never read while drawing rows.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.valorizacaoOs.ItemOrdemServico;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemValorizacaoAdapter extends BaseAdapter
{
    public LayoutInflater inflater;
    private ArrayList<ItemOrdemServico> itensOrdemServico;
    /**
     * This count is separate from the list. For example, the int constructor sets it to 50 while
     * the list stays empty, so getCount returns 0.
     */
    private int totalRegistros;

    /**
     * -1 means that no item is selected.
     */
    private int selectedItemPosition;

    public ArrayList<ItemOrdemServico> getItensOrdemServico() {
        return itensOrdemServico;
    }

    /**
     * Swaps the reference without copying it. getCount and getView dereference this list, so it
     * should not be null.
     */
    public void setItensOrdemServico(ArrayList<ItemOrdemServico> itensOrdemServico) {
        this.itensOrdemServico = itensOrdemServico;
    }

    /**
     * Base constructor that the other two chain to; it leaves an empty list, no selection and a
     * count of zero.
     */
    public ItemValorizacaoAdapter(Context context){

        this.inflater =  (LayoutInflater)context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.selectedItemPosition = -1;
        this.itensOrdemServico = new ArrayList<>();
        this.totalRegistros = 0;
    }

    public ItemValorizacaoAdapter(Context context,ArrayList<ItemOrdemServico> itensOrdemServico)
    {
        this(context);
        this.setItensOrdemServico(itensOrdemServico);
        // The count is taken only once. A list of 3 followed by one addItemOrdemServico gives
        // getCount 4 while getTotalRegistros stays 3.
        this.setTotalRegistros(itensOrdemServico.size());
    }

    public ItemValorizacaoAdapter(Context context, int totalRegistros){
        this(context);
        this.setTotalRegistros(totalRegistros);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public int getCount(){ return this.itensOrdemServico.size(); }

    @Override
    public Object getItem(int position) { return this.itensOrdemServico.get(position); }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void addItemOrdemServico(ItemOrdemServico itemOrdemServico){

        // Null items are skipped, and a list set to null through the setter is recreated before
        // the add.
        if(itemOrdemServico != null){
            if(this.itensOrdemServico == null)
                this.itensOrdemServico = new ArrayList<>();
            this.itensOrdemServico.add(itemOrdemServico);
        }
    }

    public void addListaItens(JSONArray itensOrdemServico) throws JSONException {

        if(itensOrdemServico != null){
            for(int i = 0; i < itensOrdemServico.length(); i++){
                // Each element is cast straight to ItemOrdemServico, so the array must already
                // hold those objects. A parsed JSONObject here would throw ClassCastException.
                this.addItemOrdemServico((ItemOrdemServico) itensOrdemServico.get(i));
            }
        }
    }

    public void addListaItens(List<ItemOrdemServico> itensOrdemServico)
    {
        // Unlike the single add, this neither checks for null nor skips duplicates.
        this.itensOrdemServico.addAll(itensOrdemServico);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){

        if(view == null){
            // Inflating with a null parent makes the layout ignore the layout_ attributes on the
            // root of valorizacao_os_item.
            view = inflater.inflate(R.layout.valorizacao_os_item, null);
        }else{
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView tvCodigo = (TextView)view.findViewById(R.id.tvCodigoItem);
        TextView tvDescricao = (TextView)view.findViewById(R.id.tvDescricaoItem);
        TextView tvData = (TextView)view.findViewById(R.id.tvDataItem);
        TextView tvSolicitante = (TextView)view.findViewById(R.id.tvSolicitanteItem);
        TextView tvQuantidade = (TextView)view.findViewById(R.id.tvQuantidadeItem);
        TextView tvValorUnitario = (TextView)view.findViewById(R.id.tvValorUnitarioItem);
        TextView tvPorcentagemDesconto = (TextView)view.findViewById(R.id.tvPorcentagemDescontoItem);
        TextView tvValorDesconto = (TextView)view.findViewById(R.id.tvValorDescontoItem);
        TextView tvValorImposto = (TextView)view.findViewById(R.id.tvValorImpostoItem);
        TextView tvTotal = (TextView)view.findViewById(R.id.tvTotalItem);

        // Each field comes from the item at this position and is shown as stored, with no currency
        // formatting.
        tvCodigo.setText(itensOrdemServico.get(position).getCodigo());
        tvDescricao.setText(itensOrdemServico.get(position).getDescricao());
        tvData.setText(itensOrdemServico.get(position).getData());
        tvSolicitante.setText(itensOrdemServico.get(position).getSolicitante());
        tvQuantidade.setText(itensOrdemServico.get(position).getQuantidade());
        tvValorUnitario.setText(itensOrdemServico.get(position).getValorUnitario());
        tvPorcentagemDesconto.setText(itensOrdemServico.get(position).getPorcentagemDesconto());
        tvValorDesconto.setText(itensOrdemServico.get(position).getValorDesconto());
        tvValorImposto.setText(itensOrdemServico.get(position).getValorImposto());
        tvTotal.setText(itensOrdemServico.get(position).getTotalItem());

        return view;
    }
}
