/*
 * Connects DocumentosViewHolder to its row views. The constructor finds each required view by id,
 * stores it in the holder's fields and routes clicks on the three buttons to the holder's handlers
 * through debouncing listeners. unbind reverses this by clearing those fields and listeners, and
 * it can run only once per binding.
 */
package br.hyundai.linx.checkin.documentos;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.hyundai.linx.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DocumentosViewHolder_ViewBinding implements Unbinder {
  private DocumentosViewHolder target;

  private View imprimirItemButtonView;
  private View visualizarItemButtonView;
  private View enviarItemButtonView;

  @UiThread
  public DocumentosViewHolder_ViewBinding(DocumentosViewHolder target, View source) {
    this.target = target;

    // The description string names the field, and where present the handler, in the error raised
    // when the id is missing from the layout.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    View view;
    // Each button view is also kept here so unbind can remove its listener after the holder's
    // fields are cleared.
    imprimirItemButtonView = view = Utils.findRequiredView(source, R.id.imprimir_item_button, "field 'imprimirButton' and method 'onImprimirButtonClick'");
    target.imprimirButton = Utils.castView(view, R.id.imprimir_item_button, "field 'imprimirButton'", Button.class);
    // DebouncingOnClickListener drops rapid repeated clicks before calling the holder's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onImprimirButtonClick(clickedView);
      }
    });
    visualizarItemButtonView = view = Utils.findRequiredView(source, R.id.visualizar_item_button, "field 'visualizarButton' and method 'onVisualizarButtonClick'");
    target.visualizarButton = Utils.castView(view, R.id.visualizar_item_button, "field 'visualizarButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVisualizarButtonClick(clickedView);
      }
    });
    enviarItemButtonView = view = Utils.findRequiredView(source, R.id.enviar_item_button, "field 'enviarEmailButton' and method 'onEnviarButtonClick'");
    target.enviarEmailButton = Utils.castView(view, R.id.enviar_item_button, "field 'enviarEmailButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEnviarButtonClick(clickedView);
      }
    });
    target.documentoProgressBar = Utils.findRequiredViewAsType(source, R.id.documento_progress_bar, "field 'documentoProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DocumentosViewHolder target = this.target;
    // A second call throws, because the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.imprimirButton = null;
    target.visualizarButton = null;
    target.enviarEmailButton = null;
    target.documentoProgressBar = null;

    // Listeners are removed from the stored views so they no longer reference the holder.
    imprimirItemButtonView.setOnClickListener(null);
    imprimirItemButtonView = null;
    visualizarItemButtonView.setOnClickListener(null);
    visualizarItemButtonView = null;
    enviarItemButtonView.setOnClickListener(null);
    enviarItemButtonView = null;
  }
}
