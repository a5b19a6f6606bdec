/*
 * Lists the installment options of a payment method, each row showing the option's description and
 * a check image. The check is visible only on the option whose installment count equals the one
 * passed in. Rows keep a view holder in their tag, and item ids are the installment counts
 * themselves. A null selection leaves every check hidden.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvebex.template.R;
import com.pelvebex.template.modelo.Integraciones.CobrosYaMedioDePagoCuotas;
import com.pelvebex.template.util.Util;

import java.util.List;

public class AdaptadorListaCantinaMedioDePagoOpcionesCuotas extends BaseAdapter {

    private List<CobrosYaMedioDePagoCuotas> opcionesCuotas;
    private LayoutInflater inflater;
    /**
     * Installment count of the current choice; null means no option is selected.
     */
    private Integer cuotasSeleccionadas;

    public AdaptadorListaCantinaMedioDePagoOpcionesCuotas(Context context, List<CobrosYaMedioDePagoCuotas> opcionesCuotas, Integer cuotasSeleccionadas) {
        this.opcionesCuotas = opcionesCuotas;
        this.cuotasSeleccionadas = cuotasSeleccionadas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (opcionesCuotas != null) {
            return opcionesCuotas.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return opcionesCuotas.get(position);
    }

    @Override
    public long getItemId(int position) {
        CobrosYaMedioDePagoCuotas cuotas = (CobrosYaMedioDePagoCuotas) getItem(position);
        // The installment count serves as the row id.
        return cuotas.getCuotas();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        View v = view;
        if (view == null) {
            vh = new ViewHolder();
            v = inflater.inflate(R.layout.item_lista_medio_de_pago_opcion_cuotas, parent, false);
            vh.descripcion = (TextView) v.findViewById(R.id.textview_descripcion);
            vh.seleccionado = (ImageView) v.findViewById(R.id.imageview_seleccionado);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        CobrosYaMedioDePagoCuotas cuotas = opcionesCuotas.get(position);
        vh.descripcion.setText(cuotas.getDescripcion());

        // With a stored selection of 3, only the row for three installments is tinted with the
        // main color and made fully opaque.
        if (cuotasSeleccionadas != null && cuotasSeleccionadas.intValue() == cuotas.getCuotas()) {
            vh.seleccionado.setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
            vh.seleccionado.setAlpha(1.0f);
        } else {
            // Alpha zero hides the check but keeps its space, so descriptions stay aligned across
            // selected and unselected rows.
            vh.seleccionado.setAlpha(0.0f);
        }

        return v;
    }

    private class ViewHolder {
        TextView descripcion;
        ImageView seleccionado;
    }
}
