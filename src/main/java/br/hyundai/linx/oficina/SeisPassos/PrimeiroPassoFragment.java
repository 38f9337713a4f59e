/*
 * Hosts the step-one list. onCreate builds the PassoUmAdapter and stores it in the activity's
 * static adapter1, onCreateView keeps the ListView in the static passoUm, and refresh binds the
 * two.
 */
package br.hyundai.linx.oficina.SeisPassos;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import br.hyundai.linx.R;

public class PrimeiroPassoFragment extends Fragment {

    private Context context;
    public static ListView passoUm;
    public static RadioButton marcarTodos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplication();

        // The application context and the activity are passed separately; the adapter inflates
        // rows and starts the photo screen through the activity.
        InspecaoCondicaoVeiculoActivity.adapter1 = new PassoUmAdapter(context, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_primeiro_passo, container, false);

        passoUm = (ListView) rootView.findViewById(R.id.list_1);

        return rootView;
    }

    /**
     * Works only after onCreateView has set passoUm; if called earlier, passoUm is still null and
     * this throws.
     */
    public static void refresh() {
        passoUm.invalidateViews();
        passoUm.setAdapter(InspecaoCondicaoVeiculoActivity.adapter1);
    }
}
