/*
 * Binds the four view fields of a RecuperaDocumentosFragment to views found under a given root
 * view, and clears them again in unbind. The constructor must run first. unbind works only once:
 * it drops the target, and a second call throws.
 */
package br.hyundai.linx.checkin.documentos;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.hyundai.linx.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecuperaDocumentosFragment_ViewBinding implements Unbinder {
  private RecuperaDocumentosFragment target;

  public RecuperaDocumentosFragment_ViewBinding(RecuperaDocumentosFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent under source or the view is not of
    // the requested class, so a missing view is caught when binding rather than on first use.
    target.documentosRecyclerView = Utils.findRequiredViewAsType(source, R.id.documentos_recycler_view, "field 'documentosRecyclerView'", RecyclerView.class);
    target.nenhumDocumentoTextView = Utils.findRequiredViewAsType(source, R.id.sem_documentos_text_view, "field 'nenhumDocumentoTextView'", TextView.class);
    target.carregandoDocumentosTextView = Utils.findRequiredViewAsType(source, R.id.carregando_documentos_text_view, "field 'carregandoDocumentosTextView'", TextView.class);
    target.carregandoDocumentosProgressBar = Utils.findRequiredViewAsType(source, R.id.carregando_documentos_progress_bar, "field 'carregandoDocumentosProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RecuperaDocumentosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what makes a repeated unbind reach the
    // exception above.
    this.target = null;

    target.documentosRecyclerView = null;
    target.nenhumDocumentoTextView = null;
    target.carregandoDocumentosTextView = null;
    target.carregandoDocumentosProgressBar = null;
  }
}
