/*
 * Handles a dialog button by clearing the fragment's vehicle section: the change control switches
 * to its cancel icon and label, the current vehicle is kept in veiculoAux, the vehicle buttons and
 * switcher are reset, and the form is refilled from an empty VeiculoCheckin.
 */
package br.hyundai.linx.checkin;

import android.content.DialogInterface;

import br.hyundai.linx.R;

import linx.lib.model.checkin.VeiculoCheckin;

class CancelarAlteracaoListener implements DialogInterface.OnClickListener{

    final ClienteFragment clienteFragment;

    CancelarAlteracaoListener(ClienteFragment clienteFragment){
        this.clienteFragment = clienteFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clienteFragment.ivAlterar.setImageResource(R.drawable.clear);
        clienteFragment.tvAlterar.setText("Cancelar Alteração");
        // alterar stays true while the vehicle form is cleared below, and is reset at the end.
        clienteFragment.alterar = true;

        // When veiculoCliente is already null, veiculoAux keeps its earlier value instead of being
        // wiped.
        clienteFragment.veiculoAux = clienteFragment.veiculoCliente == null ? clienteFragment.veiculoAux : clienteFragment.veiculoCliente;

        clienteFragment.desabilitaBotoesVeiculo(false, true, false);
        clienteFragment.switcherVeiculo(false, false);

        clienteFragment.veiculoCliente = null;
        clienteFragment.atualizarFormularioVeiculo(new VeiculoCheckin());

        clienteFragment.alterar = false;
    }
}
