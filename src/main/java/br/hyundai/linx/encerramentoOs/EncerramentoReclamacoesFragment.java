/*
 * Hosts a ViewPager filled by EncerramentoReclamacoesPageAdapter together with a
 * SlidingTabLayoutEncerramento whose tabs show a code and a type. The host activity must implement
 * EncerramentoReclamacoesListener; once the views exist the fragment hands it the shared ServicoOs
 * list, the page adapter, the pager and the tab layout, so the activity fills the list and drives
 * the pages. The page adapter calls back here for the current order, the selected tab and
 * notification messages, which go on to the activity.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.ValidadeOperacao;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.view.SlidingTabLayoutEncerramento;

import org.json.JSONException;

public class EncerramentoReclamacoesFragment extends Fragment
        implements EncerramentoReclamacoesPageAdapter.ReclamacoesPageAdapterListener{

    private HyundaiMobileApp ldmApp;
    private RespostaLogin respostaLogin;
    private ViewPager mViewPager;
    /**
     * Index of the page last selected in the tab layout; reset to 0 in onCreate and read by the
     * page adapter through getTabSelected.
     */
    private int tabSelected;
    /**
     * Set in onAttach; every hand-off to the activity goes through it.
     */
    private EncerramentoReclamacoesListener mReclamacoesListener;
    private EncerramentoReclamacoesPageAdapter mReclamacoesPageAdapter;
    private List<ServicoOs> listaServicoOs;
    private SlidingTabLayoutEncerramento mSlidingTabLayoutEncerramento;

    public interface EncerramentoReclamacoesListener {
        void definirViewPager(ViewPager viewPager);
        void definirListaServicoOs(List<ServicoOs> listaServicoOs);
        void definirReclamacoesPageAdapter(EncerramentoReclamacoesPageAdapter mReclamacoesPageAdapter);
        void definirSlidingTabLayoutEncerramento(SlidingTabLayoutEncerramento slidingTabLayoutEncerramento);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mReclamacoesListener = (EncerramentoReclamacoesListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time with a readable message instead of at a later call.
            throw new ClassCastException(activity.toString() + " must implement ReclamacoesListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ldmApp = (HyundaiMobileApp) getActivity().getApplication();
        // The stored result of the login operation is looked up by the key "efetuarLogin" and its
        // data parsed into RespostaLogin.
        ValidadeOperacao validadeOperacaoLogin = ldmApp.getDatabaseManager()
                .getValidadeOperacaoByOperacao("efetuarLogin");
        tabSelected = 0;

        if(validadeOperacaoLogin != null) {
            try {
                // On a JSON error respostaLogin stays null, and onViewCreated then throws when it
                // reads the user code, so a valid stored login is a precondition for this screen.
                respostaLogin = new RespostaLogin(validadeOperacaoLogin.getDados());
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.encerramento_os_reclamacao_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // One list instance is given to both the page adapter and the activity, so items the
        // activity adds are what the adapter shows.
        listaServicoOs = new ArrayList<>();
        String codigoUsuario = respostaLogin.getUsuario().getCodigoUsuario();
        mReclamacoesPageAdapter = new EncerramentoReclamacoesPageAdapter(getActivity(),
                listaServicoOs, codigoUsuario, this);

        mViewPager=(ViewPager) view.findViewById(R.id.vp_reclamacoes_encerramento);
        mViewPager.setAdapter(mReclamacoesPageAdapter);

        mSlidingTabLayoutEncerramento=(SlidingTabLayoutEncerramento) view
                .findViewById(R.id.stl_reclamacoes_encerramento);
        // Page changes reported by the tab layout keep tabSelected in step with the pager.
        mSlidingTabLayoutEncerramento.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabSelected = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        // Each tab inflates encerramento_os_tab_title and fills its two text fields, one for the
        // code and one for the type.
        mSlidingTabLayoutEncerramento.setCustomTabViewEncerramento(
                R.layout.encerramento_os_tab_title,
                R.id.tv_encerramento_tab_codigo,
                R.id.tv_encerramento_tab_tipo);
        // Called last so the activity receives the adapter and views only after they are fully
        // built.
        definirReclamacoesListener();
    }

    public void definirReclamacoesListener(){
        mReclamacoesListener.definirListaServicoOs(listaServicoOs);
        mReclamacoesListener.definirReclamacoesPageAdapter(mReclamacoesPageAdapter);
        mReclamacoesListener.definirViewPager(mViewPager);
        mReclamacoesListener.definirSlidingTabLayoutEncerramento(mSlidingTabLayoutEncerramento);
    }


    @Override
    public OrdemServico getOrdemServico() {
        EncerramentoActivity encerramentoActivity = (EncerramentoActivity) getActivity();
        return encerramentoActivity.getOrdemServico();
    }

    @Override
    public int getTabSelected() {
        return tabSelected;
    }

    /**
     * Forwards the message to the host activity, which must also implement
     * ReclamacoesPageAdapterListener or the cast throws.
     */
    @Override
    public void atualizarNotificacao(String mensagem) {
        ((EncerramentoReclamacoesPageAdapter.ReclamacoesPageAdapterListener)
                getActivity()).atualizarNotificacao(mensagem);
    }
}
