/*
 * Feeds the agenda board's pages to a pager, one AgendaFragment per Pagina, and keeps the live
 * fragments in a map keyed by position so that selection calls can reach them.
 */
package br.hyundai.linx.checkin;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import linx.lib.model.checkin.Pagina;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AgendaPagerAdapter extends FragmentStatePagerAdapter {

    private List<Pagina> pages;
    /**
     * Fragments created and not yet destroyed, keyed by page position; getItem fills it and
     * destroyItem removes entries.
     */
    private Map<Integer, AgendaFragment> pagesMap;
    private int intervalo;
    private AgendaFragment.DataQuadroAgendamentoListener dataListener;

    public AgendaPagerAdapter(FragmentManager fragmentManager, List<Pagina> pages, final int intervalo) {
        super(fragmentManager);
        this.pages = pages;
        pagesMap = new LinkedHashMap<>();
        this.intervalo = intervalo;
    }

    public AgendaPagerAdapter(FragmentManager fragmentManager, List<Pagina> pages, final int intervalo, AgendaFragment.DataQuadroAgendamentoListener dataListener) {
        super(fragmentManager);
        this.pages = pages;
        pagesMap = new LinkedHashMap<>();
        this.intervalo = intervalo;
        this.dataListener = dataListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Reuses a cached fragment or creates one. Creating one also replaces AgendaFragment's
        // static date listener with this adapter's, which is null when the adapter was built with
        // the first constructor.
        AgendaFragment fragment = pagesMap.get(position);

        if (fragment == null) {
            fragment = AgendaFragment.newInstance(pages.get(position), intervalo, dataListener);
            pagesMap.put(position, fragment);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        pagesMap.remove(position);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the base class keeps no fragment state for recreation.
        return null;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public void clearSelections() {
        for (AgendaFragment fragment : pagesMap.values()) {
            fragment.clearSelection();
        }
    }

    /**
     * Goes through getItem, so a page that is not cached gets a new fragment.
     */
    public void setSelection(int page, int position) {
        ((AgendaFragment) getItem(page)).selectAgenda(position);
    }

}
