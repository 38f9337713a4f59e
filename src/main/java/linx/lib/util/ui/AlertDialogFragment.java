package linx.lib.util.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import linx.lib.R;

/**
 * Alert built by DialogHelper. The tipo chooses the buttons: TIPO_OK shows one button, TIPO_CONFIRM
 * a positive and a negative one, TIPO_RADIO a single-choice list with a cancel button. Title,
 * message, items and tipo are kept in the arguments; the listeners are plain fields, so after the
 * fragment is recreated the buttons only close the dialog.
 */
public class AlertDialogFragment extends DialogFragment {

	public static final int TIPO_OK = 1;
	public static final int TIPO_CONFIRM = 2;
	public static final int TIPO_RADIO = 3;

	private static final String TITULO = "titulo";
	private static final String MENSAGEM = "mensagem";
	private static final String TIPO = "tipo";
	private static final String ITENS = "itens";
	private static final String OPCAO_PADRAO = "opcao_padrao";

	private BaseOnClickListener listenerPositivo;
	private BaseOnClickListener listenerNegativo;

	/**
	 * Dialog with a single button; a null listener only closes it.
	 */
	public static AlertDialogFragment newInstance(String titulo, String mensagem, int tipo, BaseOnClickListener listener) {
		return newInstance(titulo, mensagem, tipo, listener, null);
	}

	/**
	 * Dialog with a positive (listenerPositivo) and a negative (listenerNegativo) button; a null listener only
	 * closes it.
	 */
	public static AlertDialogFragment newInstance(String titulo, String mensagem, int tipo, BaseOnClickListener listenerPositivo, BaseOnClickListener listenerNegativo) {
		Bundle args = new Bundle();
		args.putString(TITULO, titulo);
		args.putString(MENSAGEM, mensagem);
		args.putInt(TIPO, tipo);

		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setArguments(args);
		fragment.listenerPositivo = listenerPositivo;
		fragment.listenerNegativo = listenerNegativo;
		return fragment;
	}

	/**
	 * Single-choice list with opcaoPadrao checked. Choosing an item calls the listener with the
	 * item position and closes the dialog.
	 */
	public static AlertDialogFragment newInstance(String titulo, String[] itens, BaseOnClickListener listener, int opcaoPadrao, int tipo) {
		Bundle args = new Bundle();
		args.putString(TITULO, titulo);
		args.putStringArray(ITENS, itens);
		args.putInt(OPCAO_PADRAO, opcaoPadrao);
		args.putInt(TIPO, tipo);

		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setArguments(args);
		fragment.listenerPositivo = listener;
		return fragment;
	}

	/**
	 * The AlertDialog closes itself after a button click, so a null listener needs no action.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int tipo = args.getInt(TIPO, TIPO_OK);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getString(TITULO));

		switch (tipo) {
			case TIPO_CONFIRM:
				builder.setMessage(args.getString(MENSAGEM));
				builder.setPositiveButton(texto(listenerPositivo, R.string.dialogo_sim), listenerPositivo);
				builder.setNegativeButton(texto(listenerNegativo, R.string.dialogo_nao), listenerNegativo);
				break;
			case TIPO_RADIO:
				builder.setSingleChoiceItems(args.getStringArray(ITENS), args.getInt(OPCAO_PADRAO, -1),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (listenerPositivo != null)
									listenerPositivo.onClick(dialog, which);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.dialogo_cancelar), null);
				break;
			default:
				builder.setMessage(args.getString(MENSAGEM));
				builder.setPositiveButton(texto(listenerPositivo, R.string.dialogo_ok), listenerPositivo);
				break;
		}

		return builder.create();
	}

	private String texto(BaseOnClickListener listener, int padrao) {
		return listener != null && listener.getText() != null ? listener.getText() : getString(padrao);
	}

}
