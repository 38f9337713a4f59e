/*
 * Wires the seven view fields of a VisualizarPdfActivity to views under a root view, and attaches
 * click listeners to three buttons that forward to the activity's next-page, previous-page and
 * print handlers. The three clicked views are also kept in this object so unbind can later detach
 * their listeners. unbind nulls the activity's fields and removes those listeners, and may run
 * only once.
 */
package br.hyundai.linx.checkin.documentos;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.hyundai.linx.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VisualizarPdfActivity_ViewBinding implements Unbinder {
  private VisualizarPdfActivity target;

  /**
   * The next-page button, kept only so unbind can remove its listener.
   */
  private View view2131297355;

  private View view2131297323;

  private View view2131296904;

  public VisualizarPdfActivity_ViewBinding(VisualizarPdfActivity activity) {
    // Searches the activity's decor view, so every bound id must be inside the activity's window
    // hierarchy.
    this(activity, activity.getWindow().getDecorView());
  }

  public VisualizarPdfActivity_ViewBinding(VisualizarPdfActivity target, View source) {
    this.target = target;

    target.imageViewPdf = Utils.findRequiredViewAsType(source, R.id.pdf_image, "field 'imageViewPdf'", ImageView.class);
    View view;
    // The untyped view is fetched first and cast separately because it is also stored and given a
    // listener; the description names both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.proxima_pagina_button, "field 'proximaPaginaButton' and method 'onProximaPaginaButtonClick'");
    target.proximaPaginaButton = Utils.castView(view, R.id.proxima_pagina_button, "field 'proximaPaginaButton'", Button.class);
    view2131297355 = view;
    // The debouncing listener drops a tap that arrives while a previous click is still pending, so
    // one quick double tap advances a single page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler calls showPage with the current page index plus one.
        target.onProximaPaginaButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.pagina_anterior_button, "field 'paginaAnteriorButton' and method 'onPaginaAnteriorButtonClick'");
    target.paginaAnteriorButton = Utils.castView(view, R.id.pagina_anterior_button, "field 'paginaAnteriorButton'", Button.class);
    view2131297323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaginaAnteriorButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imprimir_button, "field 'imprimirButton' and method 'onImprimirButtonClick'");
    target.imprimirButton = Utils.castView(view, R.id.imprimir_button, "field 'imprimirButton'", Button.class);
    view2131296904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImprimirButtonClick();
      }
    });
    target.paginaAtualTextView = Utils.findRequiredViewAsType(source, R.id.pagina_atual_text_view, "field 'paginaAtualTextView'", TextView.class);
    target.nomeArquivoTextView = Utils.findRequiredViewAsType(source, R.id.nome_arquivo_text_view, "field 'nomeArquivoTextView'", TextView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constrain_pdf, "field 'constraintLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    VisualizarPdfActivity target = this.target;
    // Detects a second unbind and fails instead of dereferencing the already cleared fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPdf = null;
    target.proximaPaginaButton = null;
    target.paginaAnteriorButton = null;
    target.imprimirButton = null;
    target.paginaAtualTextView = null;
    target.nomeArquivoTextView = null;
    target.constraintLayout = null;

    // Removing the listeners stops the views from keeping a reference to the activity through the
    // anonymous listener objects.
    view2131297355.setOnClickListener(null);
    view2131297355 = null;
    view2131297323.setOnClickListener(null);
    view2131297323 = null;
    view2131296904.setOnClickListener(null);
    view2131296904 = null;
  }
}
