package br.hyundai.linx.checkin;

import android.content.DialogInterface;

import linx.lib.util.ui.BaseOnClickListener;

/**
 * Dialog button listener; whichever button is pressed, which is ignored and the vehicle entry is
 * closed.
 */
class SolicitacoesFragment$4 extends BaseOnClickListener {
    final SolicitacoesFragment solicitacoesFragment;

    SolicitacoesFragment$4(SolicitacoesFragment solicitacoesFragment) {

        this.solicitacoesFragment = solicitacoesFragment;

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        solicitacoesFragment.encerraGeraNotaEntradaVeiculo();
    }
}
