/*
 * List adapter that shows one row per Consultor with its name and total count, highlights the row
 * at selectedItemPosition in light grey, and forwards taps on a row's add button to an
 * OnManterConsultorListener. Rows reuse recycled views, so getView resets the background before
 * applying the highlight.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.hyundai.linx.R;
import linx.lib.model.checkin.Consultor;

import java.util.ArrayList;
import java.util.List;

public class ConsultoresAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    private List<Consultor> consultores;
    private OnManterConsultorListener listener;
    /**
     * Index of the highlighted row; -1, set in the constructor, matches no position so nothing is
     * highlighted.
     */
    private int selectedItemPosition;

    public ConsultoresAdapter(Context c, OnManterConsultorListener listener, ArrayList<Consultor> consultores){
        this.listener = listener;
        inflater =(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.consultores = consultores;
        selectedItemPosition = -1;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Only stores the index; the highlight changes when the list next calls getView, which this
     * setter does not trigger.
     */
    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public int getCount() {
        return consultores.size();
    }

    @Override
    public Object getItem(int position) {
        return consultores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list contents change.
        return position;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if(view == null){
            view = inflater.inflate(R.layout.checkin_passantes_consultor_item, null);
        }else{
            // A recycled view may still carry the grey highlight from another position, so it is
            // cleared first.
            view.setBackgroundColor(0);
        }
        if(position == selectedItemPosition){
            view.setBackgroundColor(Color.rgb(211, 211, 211));
        }
        final TextView tvNome = view.findViewById(R.id.tvNomeConsultor);
        final TextView tvTotal = view.findViewById(R.id.tvTotalConsultorPos);
        final ImageButton btAdiciona = view.findViewById(R.id.ibAdicionarCheckinPassante);
        final Consultor consultor = consultores.get(position);
        tvTotal.setText(String.valueOf(consultor.getTotalAtendimentos()));
        tvNome.setText(consultor.getNomeConsultor());
        // A focusable button inside a ListView row takes focus from the row and blocks its item
        // clicks, so focus is turned off.
        btAdiciona.setFocusable(false);
        // Active consultants get full opacity and a listener that calls onAddCheckin only when a
        // listener was supplied; inactive ones get a half-transparent button.
        if(consultor.isAtivo()) {
            btAdiciona.setAlpha(1f);
            btAdiciona.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConsultoresAdapter.this.listener != null) {
                        listener.onAddCheckin(consultor);
                    }
                }
            });
        }else{
            btAdiciona.setAlpha(0.5f);
            btAdiciona.setClickable(false);
        }
        return view;
    }

    public interface OnManterConsultorListener{
        void onAddCheckin(Consultor consultor);
    }
}
