/*
 * Shows Prisma entries as rows with the prism number and color text, and tints each row's
 * background from the prism status. getView inflates checkin_child_prisma for new rows and caches
 * the row layout and both text views in a ViewHolder stored in the view tag. Recycled rows reuse
 * that holder, so only the data binding runs again.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.Prisma;

public class ItensPrismaAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static class ViewHolder {
        public LinearLayout linha;

        public TextView tvNumero, tvCor;

    }

    private LayoutInflater inflater;

    private List<Prisma> prismas;

    /**
     * Holds only the last prism bound by getView and is overwritten on every call.
     */
    private Prisma prisma;

    public ItensPrismaAdapter(Context context, List<Prisma> prismas) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.prismas = prismas;
    }

    @Override
    public int getCount() {
        return this.prismas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.prismas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a prism number.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.checkin_child_prisma, parent, false);

            holder = new ViewHolder();

            holder.linha = (LinearLayout) convertView.findViewById(R.id.ll_item_prisma);
            holder.tvNumero = (TextView) convertView.findViewById(R.id.tv_numero_prisma);
            holder.tvCor = (TextView) convertView.findViewById(R.id.tv_cor_prisma);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        this.prisma = (Prisma) this.getItem(position);

        // Status S and N each set a fixed background color. Any other status leaves the background
        // as it was, which for a recycled row can be the color set for an earlier entry.
        if (prisma.getStatus().equals("S")) {
            holder.linha.setBackgroundColor(Color.parseColor("#f53f3f"));
        } else {
            if (prisma.getStatus().equals("N")) {
                holder.linha.setBackgroundColor(Color.parseColor("#55a955"));
            }
        }

        // String.valueOf turns the prism number into text before it is set.
        holder.tvNumero.setText(String.valueOf(prisma.getNumeroPrisma()));
        holder.tvNumero.setMinimumHeight(40);
        holder.tvNumero.setTypeface(null, Typeface.BOLD);
        holder.tvNumero.setGravity(Gravity.CENTER);

        // Both text views get the same 40-pixel minimum height, bold style and centering, so
        // number and color line up in the row.
        holder.tvCor.setText(prisma.getCorPrisma());
        holder.tvCor.setMinimumHeight(40);
        holder.tvCor.setTypeface(null, Typeface.BOLD);
        holder.tvCor.setGravity(Gravity.CENTER);

        return convertView;
    }
}
