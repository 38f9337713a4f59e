/*
 * Feeds a GridView from a fixed feature list filtered down to the ids that are enabled. Until
 * setHabilitados is called the count is zero, so getItem and getView always index the filtered
 * list, never the full one.
 */
package br.hyundai.linx.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.dashboard.Funcionalidade;

public class DashboardGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Funcionalidade> funcionalidades;
    /**
     * Holds the features whose id is enabled, in the same order as the full list. It starts empty.
     */
    private List<Funcionalidade> funcionalidadesHabilitadas;

    public DashboardGridAdapter(Context context, List<Funcionalidade> funcionalidadesDisponiveis) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.funcionalidadesHabilitadas = new ArrayList<>();
        this.funcionalidades = funcionalidadesDisponiveis;
    }

    @Override
    public int getCount() {

        // The count is that of the filtered list, so the grid shows only enabled features.
        return funcionalidadesHabilitadas.size();
    }

    @Override
    public Object getItem(int position) {

        return funcionalidadesHabilitadas.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position serves as the id, so ids shift whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled view is reused, and a new one is inflated only when none is supplied.
        if (v == null) {
            v = inflater.inflate(R.layout.dashboard_item_funcionalidade, null);
        }

        ImageView ivIconeFuncionalidade = (ImageView) v.findViewById(R.id.ivIconeFuncionalidade);
        TextView tvDescricaoFuncionalidade = (TextView) v.findViewById(R.id.tvDescricaoFuncionalidade);

        Funcionalidade funcionalidade = (Funcionalidade) getItem(position);

        ivIconeFuncionalidade.setImageResource(funcionalidade.getIcone());
        tvDescricaoFuncionalidade.setText(funcionalidade.getDescricao());

        return v;
    }

    public void setHabilitados(List<Integer> idsFuncionalidadesHabilitadas) {

        // Clears and then refills from the full list, so repeated calls replace the previous
        // filter. Each feature is added at most once, even when its id appears twice in the
        // argument.
        if (funcionalidadesHabilitadas.size() > 0) {
            funcionalidadesHabilitadas.clear();
        }

        for (Funcionalidade funcionalidade : funcionalidades) {
            if (idsFuncionalidadesHabilitadas.contains(funcionalidade.getIdFuncionalidade())) {
                funcionalidadesHabilitadas.add(funcionalidade);
            }
        }
    }


    /**
     * Returns the live list rather than a copy, so changes made by a caller show in the grid.
     */
    public List<Funcionalidade> getHabilitados() {
        return this.funcionalidadesHabilitadas;
    }
}
