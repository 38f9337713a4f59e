/*
 * Connects CheckinActivity's view fields to the views with the matching ids, and clears them again
 * on unbind. Each field is found in the source view with ButterKnife's findRequiredViewAsType,
 * which throws if the view is missing or has another type, naming the field in the message.
 * Binding must therefore happen after the activity's layout is set. The target is kept only so
 * unbind can clear the same fields.
 */
package br.hyundai.linx.checkin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CheckinActivity_ViewBinding implements Unbinder {
  private CheckinActivity target;

  public CheckinActivity_ViewBinding(CheckinActivity target) {
    // Searches from the decor view, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  public CheckinActivity_ViewBinding(CheckinActivity target, View source) {
    this.target = target;

    target.flConteudoCheckin = Utils.findRequiredViewAsType(source, R.id.flConteudoCheckin, "field 'flConteudoCheckin'", FrameLayout.class);
    target.flCabecalhoCheckin = Utils.findRequiredViewAsType(source, R.id.flCabecalhoCheckin, "field 'flCabecalhoCheckin'", FrameLayout.class);
    target.tvCodigoAgenda = Utils.findRequiredViewAsType(source, R.id.tvCodigoAgenda, "field 'tvCodigoAgenda'", TextView.class);
    target.tvCodigoCheckin = Utils.findRequiredViewAsType(source, R.id.tvCodigoCheckin, "field 'tvCodigoCheckin'", TextView.class);
    target.tvDataAgenda = Utils.findRequiredViewAsType(source, R.id.tvDataAgenda, "field 'tvDataAgenda'", TextView.class);
    target.tvHorarioAgenda = Utils.findRequiredViewAsType(source, R.id.tvHorarioAgenda, "field 'tvHorarioAgenda'", TextView.class);
    target.tvConsultor = Utils.findRequiredViewAsType(source, R.id.tvConsultor, "field 'tvConsultor'", TextView.class);
    target.tvProprietario = Utils.findRequiredViewAsType(source, R.id.tvProprietario, "field 'tvProprietario'", TextView.class);
    target.tvVeiculo = Utils.findRequiredViewAsType(source, R.id.tvVeiculo, "field 'tvVeiculo'", TextView.class);
    target.tvPlacaCheckin = Utils.findRequiredViewAsType(source, R.id.tvPlacaCheckin, "field 'tvPlacaCheckin'", TextView.class);
    // The field names here differ from their view ids: tvTotalSolicitacoes binds
    // tv_total_solicitacoes_valor, and llRootCheckin below binds ll_root_checkin.
    target.tvTotalSolicitacoes = Utils.findRequiredViewAsType(source, R.id.tv_total_solicitacoes_valor, "field 'tvTotalSolicitacoes'", TextView.class);
    target.llLegendaItensSolicitacoes = Utils.findRequiredViewAsType(source, R.id.llLegendaItensSolicitacoes, "field 'llLegendaItensSolicitacoes'", LinearLayout.class);
    target.llRootCheckin = Utils.findRequiredViewAsType(source, R.id.ll_root_checkin, "field 'llRootCheckin'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CheckinActivity target = this.target;
    // unbind works once; target is cleared on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines every bound field is null, so the activity must not touch them after
    // unbind.
    target.flConteudoCheckin = null;
    target.flCabecalhoCheckin = null;
    target.tvCodigoAgenda = null;
    target.tvCodigoCheckin = null;
    target.tvDataAgenda = null;
    target.tvHorarioAgenda = null;
    target.tvConsultor = null;
    target.tvProprietario = null;
    target.tvVeiculo = null;
    target.tvPlacaCheckin = null;
    target.tvTotalSolicitacoes = null;
    target.llLegendaItensSolicitacoes = null;
    target.llRootCheckin = null;
  }
}
