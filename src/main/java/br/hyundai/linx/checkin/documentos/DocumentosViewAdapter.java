/*
 * Feeds a RecyclerView with one row per Documento, each inflated from documento_item and showing
 * only the document name. The list, contact number and order number given to a constructor are
 * passed unchanged to every DocumentosViewHolder. The holder reads its document back from that
 * same list by adapter position, so list and adapter must stay in step.
 */
package br.hyundai.linx.checkin.documentos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.hyundai.linx.R;

import java.util.ArrayList;

import linx.lib.api.delphi.model.documentos.Documento;

public class DocumentosViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Documento> documentos;
    private String nroContato;
    private Integer nroOS;

    public DocumentosViewAdapter(Context context, ArrayList<Documento> documentos, String nroContato, Integer nroOS) {
        super();
        this.context = context;
        this.documentos = documentos;
        this.nroContato = nroContato;
        this.nroOS = nroOS;
    }
    /**
     * A null or empty order number becomes 0 and any other text is parsed, so "123" gives 123
     * while non-numeric text throws NumberFormatException.
     */
    public DocumentosViewAdapter(Context context, ArrayList<Documento> documentos, String nroContato, String nroOS) {
        super();
        this.context = context;
        this.documentos = documentos;
        this.nroContato = nroContato;
        this.nroOS = nroOS != null && !nroOS.isEmpty() ? Integer.parseInt(nroOS) : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.documento_item, parent, false);
        return new DocumentosViewHolder(v, this.documentos, this.nroContato, this.nroOS);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position indexes the same list the holder uses for its print, view and e-mail actions.
        final Documento documento = documentos.get(position);
        final DocumentosViewHolder viewHolder = (DocumentosViewHolder) holder;

        viewHolder.titleTextView.setText(documento.getNome());
    }

    @Override
    public int getItemCount() {
        return this.documentos.size();
    }
}
