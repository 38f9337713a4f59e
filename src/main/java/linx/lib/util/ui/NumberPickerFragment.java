package linx.lib.util.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import linx.lib.R;

/**
 * Dialog to choose a whole number from 0 to 999, starting at the current value. Ok delivers the
 * chosen number to the listener; Cancelar closes without notifying it.
 */
public class NumberPickerFragment extends DialogFragment {

	private static final String TITULO = "titulo";
	private static final String VALOR_ATUAL = "valor_atual";
	private static final int VALOR_MINIMO = 0;
	private static final int VALOR_MAXIMO = 999;

	private NumberPickerListener listener;

	public interface NumberPickerListener {
		public void onNumberChange(int newNumber);
	}

	public static NumberPickerFragment newInstance(String titulo, int valorAtual) {
		Bundle args = new Bundle();
		args.putString(TITULO, titulo);
		args.putInt(VALOR_ATUAL, valorAtual);
		NumberPickerFragment fragment = new NumberPickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The listener is a plain field, so it is lost if the fragment is recreated.
	 */
	public void setNumberPickerListener(NumberPickerListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final NumberPicker picker = new NumberPicker(getActivity());
		picker.setMinValue(VALOR_MINIMO);
		picker.setMaxValue(VALOR_MAXIMO);
		picker.setWrapSelectorWheel(false);
		int valorAtual = getArguments().getInt(VALOR_ATUAL, VALOR_MINIMO);
		picker.setValue(Math.max(VALOR_MINIMO, Math.min(VALOR_MAXIMO, valorAtual)));

		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString(TITULO))
				.setView(picker)
				.setPositiveButton(getString(R.string.dialogo_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picker.clearFocus();
						if (listener != null)
							listener.onNumberChange(picker.getValue());
					}
				})
				.setNegativeButton(getString(R.string.dialogo_cancelar), null)
				.create();
	}
}
