/*
 * Hosts the step-two list. onCreate builds a PassoDoisAdapter into the activity's static adapter2,
 * and onCreateView keeps the ListView in the static passoDois. The adapter is not set on the list
 * in this class.
 */
package br.hyundai.linx.oficina.SeisPassos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import br.hyundai.linx.R;

import java.util.List;

public class SegundoPassoFragment extends Fragment {

    private Context context;
    private Activity inspecao;
    private List<ItensChecklist> itensChecklist;

    public static RadioButton marcarTodos;
    public static ListView passoDois;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplication();
        // This refers to the same shared list rather than a copy, so changes through either name
        // are visible to both.
        itensChecklist = InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois;
        inspecao = getActivity();

        InspecaoCondicaoVeiculoActivity.adapter2 = new PassoDoisAdapter(context, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_segundo_passo, container, false);
        // Static, so the field refers to the view from the latest onCreateView of any instance of
        // this fragment.
        passoDois = (ListView) rootView.findViewById(R.id.list_1);
        return rootView;
    }

    /**
     * This only calls the superclass; passoDois and adapter2 keep their values after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
