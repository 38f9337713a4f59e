/*
 * Binds the fragment's view fields to views found under a layout root and clears them again. The
 * constructor looks up each view by resource id in source and assigns it to the matching field of
 * target, and unbind later sets every one of those fields back to null. The target reference
 * doubles as the bound state: it is set on construction and cleared by the first unbind, so a
 * binding can be unbound only once. The constructor must run after the layout holding all these
 * ids has been inflated.
 */
package br.hyundai.linx.checkin;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.hyundai.linx.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ClienteFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; null once unbind has run, which is how a second unbind is
   * detected.
   */
  private ClienteFragment target;

  /**
   * Each lookup goes through Butter Knife's findRequiredViewAsType, which fails with an exception
   * naming the quoted field when the id is absent from source or the view is not of the given
   * class, so every id listed here must exist in the inflated layout with that widget type.
   */
  public ClienteFragment_ViewBinding(ClienteFragment target, View source) {
    this.target = target;

    // First block: the llAdicionarCliente container, the CgcCpf label, input and search control,
    // then name and birth date, with each label bound next to its input. Search controls such as
    // btBuscarCpf are bound as LinearLayout, not as a button class, so the layout must declare
    // them that way.
    target.llAdicionarCliente = Utils.findRequiredViewAsType(source, R.id.ll_adiciona_cliente, "field 'llAdicionarCliente'", LinearLayout.class);
    target.llCgcCpf = Utils.findRequiredViewAsType(source, R.id.llCgcCpf, "field 'llCgcCpf'", LinearLayout.class);
    target.tvCgcCpf = Utils.findRequiredViewAsType(source, R.id.tvCgcCpf, "field 'tvCgcCpf'", TextView.class);
    target.etCgcCpf = Utils.findRequiredViewAsType(source, R.id.etCgcCpf, "field 'etCgcCpf'", EditText.class);
    target.btBuscarCpf = Utils.findRequiredViewAsType(source, R.id.btBuscarCpf, "field 'btBuscarCpf'", LinearLayout.class);
    target.tvNomeCliente = Utils.findRequiredViewAsType(source, R.id.tvNomeCliente, "field 'tvNomeCliente'", TextView.class);
    target.etNomeCliente = Utils.findRequiredViewAsType(source, R.id.etNomeCliente, "field 'etNomeCliente'", EditText.class);
    target.tvDataNascimento = Utils.findRequiredViewAsType(source, R.id.tvDataNascimento, "field 'tvDataNascimento'", TextView.class);
    target.etDataNascimento = Utils.findRequiredViewAsType(source, R.id.etDataNascimento, "field 'etDataNascimento'", EditText.class);
    // Block from tvCep to etUF; tvTiposVia reads the id tvTipoVia and spTiposVia the id spTipoVia,
    // so field names and ids differ in the plural here.
    target.tvCep = Utils.findRequiredViewAsType(source, R.id.tvCep, "field 'tvCep'", TextView.class);
    target.etCep = Utils.findRequiredViewAsType(source, R.id.etCep, "field 'etCep'", EditText.class);
    target.btBuscarCep = Utils.findRequiredViewAsType(source, R.id.btBuscarCep, "field 'btBuscarCep'", LinearLayout.class);
    target.tvTiposVia = Utils.findRequiredViewAsType(source, R.id.tvTipoVia, "field 'tvTiposVia'", TextView.class);
    target.spTiposVia = Utils.findRequiredViewAsType(source, R.id.spTipoVia, "field 'spTiposVia'", Spinner.class);
    target.tvEndereco = Utils.findRequiredViewAsType(source, R.id.tvEndereco, "field 'tvEndereco'", TextView.class);
    target.etEndereco = Utils.findRequiredViewAsType(source, R.id.etEndereco, "field 'etEndereco'", EditText.class);
    target.tvComplemento = Utils.findRequiredViewAsType(source, R.id.tvComplemento, "field 'tvComplemento'", TextView.class);
    target.etComplemento = Utils.findRequiredViewAsType(source, R.id.etComplemento, "field 'etComplemento'", EditText.class);
    target.tvBairro = Utils.findRequiredViewAsType(source, R.id.tvBairro, "field 'tvBairro'", TextView.class);
    target.etBairro = Utils.findRequiredViewAsType(source, R.id.etBairro, "field 'etBairro'", EditText.class);
    target.tvCidade = Utils.findRequiredViewAsType(source, R.id.tvCidade, "field 'tvCidade'", TextView.class);
    target.etCidade = Utils.findRequiredViewAsType(source, R.id.etCidade, "field 'etCidade'", EditText.class);
    target.tvUF = Utils.findRequiredViewAsType(source, R.id.tvUF, "field 'tvUF'", TextView.class);
    target.etUF = Utils.findRequiredViewAsType(source, R.id.etUF, "field 'etUF'", EditText.class);
    // tvTelefone through etEmail are plain label and EditText pairs, separate from the radio
    // buttons bound at the end.
    target.tvTelefone = Utils.findRequiredViewAsType(source, R.id.tvTelefone, "field 'tvTelefone'", TextView.class);
    target.etTelefone = Utils.findRequiredViewAsType(source, R.id.etTelefone, "field 'etTelefone'", EditText.class);
    target.tvCelular = Utils.findRequiredViewAsType(source, R.id.tvCelular, "field 'tvCelular'", TextView.class);
    target.etCelular = Utils.findRequiredViewAsType(source, R.id.etCelular, "field 'etCelular'", EditText.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'tvEmail'", TextView.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    // Action controls: llAlterar with the ivAlterar icon and tvAlterar label, which
    // CancelarAlteracaoListener changes when an alteration is cancelled, plus llTrocaProprietario
    // and the llAdicionar group.
    target.llAlterar = Utils.findRequiredViewAsType(source, R.id.ll_alterar, "field 'llAlterar'", LinearLayout.class);
    target.ivAlterar = Utils.findRequiredViewAsType(source, R.id.iv_alterar, "field 'ivAlterar'", ImageView.class);
    target.tvAlterar = Utils.findRequiredViewAsType(source, R.id.tvAlterar, "field 'tvAlterar'", TextView.class);
    target.llTrocaProprietario = Utils.findRequiredViewAsType(source, R.id.ll_troca_proprietario, "field 'llTrocaProprietario'", LinearLayout.class);
    target.llAdicionar = Utils.findRequiredViewAsType(source, R.id.ll_adicionar, "field 'llAdicionar'", LinearLayout.class);
    target.ivAdicionar = Utils.findRequiredViewAsType(source, R.id.iv_adicionar, "field 'ivAdicionar'", ImageView.class);
    target.tvAdicionar = Utils.findRequiredViewAsType(source, R.id.tvAdicionar, "field 'tvAdicionar'", TextView.class);
    // Block from tvPlaca to etServico. The field btBuscarChassi is bound to the view with id
    // btBuscarPlaca, so the field name and the layout id differ for this search control.
    target.tvPlaca = Utils.findRequiredViewAsType(source, R.id.tvPlaca, "field 'tvPlaca'", TextView.class);
    target.etPlaca = Utils.findRequiredViewAsType(source, R.id.etPlaca, "field 'etPlaca'", EditText.class);
    target.btBuscarChassi = Utils.findRequiredViewAsType(source, R.id.btBuscarPlaca, "field 'btBuscarChassi'", LinearLayout.class);
    target.tvChassi = Utils.findRequiredViewAsType(source, R.id.tvChassi, "field 'tvChassi'", TextView.class);
    target.etChassi = Utils.findRequiredViewAsType(source, R.id.etChassi, "field 'etChassi'", EditText.class);
    target.tvQuilometragem = Utils.findRequiredViewAsType(source, R.id.tvQuilometragem, "field 'tvQuilometragem'", TextView.class);
    target.etQuilometragem = Utils.findRequiredViewAsType(source, R.id.etQuilometragem, "field 'etQuilometragem'", EditText.class);
    target.tvModelo = Utils.findRequiredViewAsType(source, R.id.tvModelo, "field 'tvModelo'", TextView.class);
    target.etModelo = Utils.findRequiredViewAsType(source, R.id.etModelo, "field 'etModelo'", EditText.class);
    target.tvModelCode = Utils.findRequiredViewAsType(source, R.id.tvModelCode, "field 'tvModelCode'", TextView.class);
    target.etModelCode = Utils.findRequiredViewAsType(source, R.id.etModelCode, "field 'etModelCode'", EditText.class);
    target.tvCor = Utils.findRequiredViewAsType(source, R.id.tvCor, "field 'tvCor'", TextView.class);
    // spCores and spTiposCombustivel are the only Spinners in this block; the remaining inputs,
    // including both year fields under the single tvFabricacaoModelo label, are EditText.
    target.spCores = Utils.findRequiredViewAsType(source, R.id.spCores, "field 'spCores'", Spinner.class);
    target.tvCombustivel = Utils.findRequiredViewAsType(source, R.id.tvCombustivel, "field 'tvCombustivel'", TextView.class);
    target.spTiposCombustivel = Utils.findRequiredViewAsType(source, R.id.spTiposCombustivel, "field 'spTiposCombustivel'", Spinner.class);
    target.tvFabricacaoModelo = Utils.findRequiredViewAsType(source, R.id.tvFabricacaoModelo, "field 'tvFabricacaoModelo'", TextView.class);
    target.etAnoFabricacao = Utils.findRequiredViewAsType(source, R.id.etAnoFabricacao, "field 'etAnoFabricacao'", EditText.class);
    target.etAnoModelo = Utils.findRequiredViewAsType(source, R.id.etAnoModelo, "field 'etAnoModelo'", EditText.class);
    target.tvDataVenda = Utils.findRequiredViewAsType(source, R.id.tvDataVenda, "field 'tvDataVenda'", TextView.class);
    target.etDataVenda = Utils.findRequiredViewAsType(source, R.id.etDataVenda, "field 'etDataVenda'", EditText.class);
    target.tvDataUltServico = Utils.findRequiredViewAsType(source, R.id.tvDataUltServico, "field 'tvDataUltServico'", TextView.class);
    target.etDataUltServico = Utils.findRequiredViewAsType(source, R.id.etDataUltServico, "field 'etDataUltServico'", EditText.class);
    target.tvTipoRev = Utils.findRequiredViewAsType(source, R.id.tvTipoRev, "field 'tvTipoRev'", TextView.class);
    target.etTipoRev = Utils.findRequiredViewAsType(source, R.id.etTipoRev, "field 'etTipoRev'", EditText.class);
    target.tvServico = Utils.findRequiredViewAsType(source, R.id.tvServico, "field 'tvServico'", TextView.class);
    target.etServico = Utils.findRequiredViewAsType(source, R.id.etServico, "field 'etServico'", EditText.class);
    // Contact-method group and its four RadioButtons; rbSms reads the id rbSMS and rbrbWhatsApp
    // the id rbWhatsApp, so ids and field names differ in case or prefix.
    target.rgFormaContato = Utils.findRequiredViewAsType(source, R.id.rg_forma_contato, "field 'rgFormaContato'", RadioGroup.class);
    target.rbTelefone = Utils.findRequiredViewAsType(source, R.id.rbTelefone, "field 'rbTelefone'", RadioButton.class);
    target.rbEmail = Utils.findRequiredViewAsType(source, R.id.rbEmail, "field 'rbEmail'", RadioButton.class);
    target.rbSms = Utils.findRequiredViewAsType(source, R.id.rbSMS, "field 'rbSms'", RadioButton.class);
    target.rbrbWhatsApp = Utils.findRequiredViewAsType(source, R.id.rbWhatsApp, "field 'rbrbWhatsApp'", RadioButton.class);
  }

  @Override
  public void unbind() {
    // Copies target to a local before clearing the field, so the nulling below still reaches the
    // fragment after this binding forgets it.
    ClienteFragment target = this.target;
    // A second call lands here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the inflated views, so after unbind
    // any use of these fields in the fragment sees null; the order matches the constructor one for
    // one.
    target.llAdicionarCliente = null;
    target.llCgcCpf = null;
    target.tvCgcCpf = null;
    target.etCgcCpf = null;
    target.btBuscarCpf = null;
    target.tvNomeCliente = null;
    target.etNomeCliente = null;
    target.tvDataNascimento = null;
    target.etDataNascimento = null;
    target.tvCep = null;
    target.etCep = null;
    target.btBuscarCep = null;
    target.tvTiposVia = null;
    target.spTiposVia = null;
    target.tvEndereco = null;
    target.etEndereco = null;
    target.tvComplemento = null;
    target.etComplemento = null;
    target.tvBairro = null;
    target.etBairro = null;
    target.tvCidade = null;
    target.etCidade = null;
    target.tvUF = null;
    target.etUF = null;
    target.tvTelefone = null;
    target.etTelefone = null;
    target.tvCelular = null;
    target.etCelular = null;
    target.tvEmail = null;
    target.etEmail = null;
    target.llAlterar = null;
    target.ivAlterar = null;
    target.tvAlterar = null;
    target.llTrocaProprietario = null;
    target.llAdicionar = null;
    target.ivAdicionar = null;
    target.tvAdicionar = null;
    target.tvPlaca = null;
    target.etPlaca = null;
    target.btBuscarChassi = null;
    target.tvChassi = null;
    target.etChassi = null;
    target.tvQuilometragem = null;
    target.etQuilometragem = null;
    target.tvModelo = null;
    target.etModelo = null;
    target.tvModelCode = null;
    target.etModelCode = null;
    target.tvCor = null;
    target.spCores = null;
    target.tvCombustivel = null;
    target.spTiposCombustivel = null;
    target.tvFabricacaoModelo = null;
    target.etAnoFabricacao = null;
    target.etAnoModelo = null;
    target.tvDataVenda = null;
    target.etDataVenda = null;
    target.tvDataUltServico = null;
    target.etDataUltServico = null;
    target.tvTipoRev = null;
    target.etTipoRev = null;
    target.tvServico = null;
    target.etServico = null;
    // The radio group and its buttons are cleared last, as they were bound last.
    target.rgFormaContato = null;
    target.rbTelefone = null;
    target.rbEmail = null;
    target.rbSms = null;
    target.rbrbWhatsApp = null;
  }
}
