/*
 * Shows the complaints of a service order as list rows, each holding its number, description,
 * responsible person and service type. It works like the item list adapter: a base constructor
 * sets an empty list, and the others chain to it and then set the list or a separate total count.
 * Complaints can be appended singly or in batches, and getCount always reports the list's real
 * size. The selected position is kept for callers but is not used when drawing rows.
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

import linx.lib.model.valorizacaoOs.Reclamacao;

import org.json.JSONArray;
import org.json.JSONException;

public class ReclamacoesAdapter extends BaseAdapter
{
    public LayoutInflater inflater;
    private ArrayList<Reclamacao> reclamacoes;
    /**
     * This is a separate count and is not updated by the add methods, so it can differ from
     * getCount.
     */
    private  int totalRegistros;

    public ArrayList<Reclamacao> getReclamacoes() {
        return reclamacoes;
    }

    public void setReclamacoes(ArrayList<Reclamacao> reclamacoes) {
        this.reclamacoes = reclamacoes;
    }

    public ReclamacoesAdapter(Context context){

        this.inflater =  (LayoutInflater)context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The field is declared further down, but it is still assigned here before any use; -1
        // marks no selection.
        this.selectedItemPosition = -1;
        this.reclamacoes = new ArrayList<>();
        this.totalRegistros = 0;
    }

    public ReclamacoesAdapter(Context context, ArrayList<Reclamacao> reclamacoes)
    {
        this(context);
        this.setReclamacoes(reclamacoes);
        // The count is fixed at the size the list has at this moment.
        this.setTotalRegistros(reclamacoes.size());
    }

    public ReclamacoesAdapter(Context context, int totalRegistros){
        this(context);
        this.setTotalRegistros(totalRegistros);
    }

    /**
     * Stored and returned only; getView draws every row the same way.
     */
    private int selectedItemPosition;

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public int getCount(){ return this.reclamacoes.size(); }

    @Override
    public Object getItem(int position) { return this.reclamacoes.get(position); }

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

    public void addReclamacao(Reclamacao reclamacao){

        // Null complaints are ignored, and a list that was nulled through the setter is recreated
        // first.
        if(reclamacao != null){
            if(this.reclamacoes == null)
                this.reclamacoes = new ArrayList<>();
            this.reclamacoes.add(reclamacao);
        }
    }

    public void addListaReclamacao(JSONArray reclamacoes) throws JSONException {

        if(reclamacoes != null){
            for(int i = 0; i < reclamacoes.length(); i++){
                // Elements are cast directly, so the JSONArray must contain Reclamacao objects
                // rather than parsed JSON.
                this.addReclamacao((Reclamacao) reclamacoes.get(i));
            }
        }
    }

    public void addListaReclamacao(List<Reclamacao> reclamacoes)
    {
        // Appends everything as given, with no null check on the list or on its elements.
        this.reclamacoes.addAll(reclamacoes);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){

        if(view == null){
            // A null parent means the root's layout_ attributes from the XML are not applied.
            view = inflater.inflate(R.layout.valorizacao_os_reclamacao_item, null);
        }else{
            // Clears any background that a recycled row carried from its previous position.
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView tvNroReclamacao = (TextView)view.findViewById(R.id.tvNroReclamacao);
        TextView tvDescricaoReclamacao = (TextView)view.findViewById(R.id.tvdescricaoReclamacao);
        TextView tvResponsavelReclamacao = (TextView)view.findViewById(R.id.tvResponsavelReclamacao);
        TextView tvTipoReclamacao = (TextView)view.findViewById(R.id.tvreclamacaotipo);

        tvNroReclamacao.setText(reclamacoes.get(position).getNroReclamacao());
        tvDescricaoReclamacao.setText(reclamacoes.get(position).getDescricaoReclamacao());
        tvResponsavelReclamacao.setText(reclamacoes.get(position).getResponsavelServico());
        tvTipoReclamacao.setText(reclamacoes.get(position).getTipoServico());

        return view;
    }
}
