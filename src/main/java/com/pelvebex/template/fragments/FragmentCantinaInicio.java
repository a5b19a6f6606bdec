/*
 * Shows the canteen start screen, where the user picks whom the next product is for: a list of the
 * session subscriber's associated subscribers followed by the subscriber itself. Tapping a row
 * stores that subscriber on CantinaManager's current product and opens date selection. The options
 * menu shows either the history entry or a cart icon with a count badge, depending on whether the
 * shared order in CantinaManager has products. onResume invalidates the menu so it catches changes
 * made on other screens. The public methods prevenirAbrirMenu and cancelarPedido let a caller ask
 * whether the order is non-empty and confirm throwing it away.
 */
package com.pelvebex.template.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityCantinaElegirFecha;
import com.pelvebex.template.activities.ActivityCantinaHistorial;
import com.pelvebex.template.activities.ActivityCantinaResumenPedido;
import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.adaptadores.AdaptadorListaCantinaSuscriptoresConsumidores;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.modelo.Pedido;
import com.pelvebex.template.modelo.PedidoProducto;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FragmentCantinaInicio extends Fragment {

    /**
     * Created in onCreateView and used later by the click listeners, the cancel dialog and
     * onResume, so those paths depend on the view having been built first.
     */
    private AdaptadorListaCantinaSuscriptoresConsumidores adaptadorListaConsumidores;

    private SesionUsuario sesionUsuario;
    private CantinaManager cantinaManager;
    /**
     * Taken from getActivity() in onCreate and reused for intents, dialogs and the local
     * broadcast, so it is the activity the fragment was first attached to.
     */
    private Context contexto;

    private boolean fragmentCorriendo;
    private boolean cancelarPedido;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sesionUsuario = SesionUsuario.getInstancia();
        cantinaManager = CantinaManager.getInstancia();
        contexto = getActivity();

        // When the institution is missing the options menu is never enabled, so
        // onCreateOptionsMenu is not called for this fragment.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            startActivity(new Intent(getActivity(), ActivityCargando.class));
        } else {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_cantina_inicio, menu);

        for (int i = 0; i < menu.size(); i++) {
            Drawable icono = menu.getItem(i).getIcon();
            if (icono != null) {
                // mutate() gives this icon its own state, so the colour filter does not tint other
                // drawables loaded from the same resource.
                icono.mutate();
                icono.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }
        }

        /**
         * Si hay productos en el pedido ocultar la opción de "ver pedidos" (historial)
         * Mostrar la opción del carrito (resumen pedido)
         * De lo contrario, mostrar la opcion de "ver pedidos" (historial)
        **/
        if (cantinaManager.getPedido().getProductos() == null || cantinaManager.getPedido().getProductos().size() == 0) {
            // A null product list and an empty one both count as an empty order, which shows
            // history and hides the cart.
            menu.findItem(R.id.accion_ver_pedidos).setVisible(true);
            menu.findItem(R.id.accion_ver_carrito).setVisible(false);
        } else {

            menu.findItem(R.id.accion_ver_carrito).setVisible(true);
            menu.findItem(R.id.accion_ver_pedidos).setVisible(false);

            // A custom action view does not pass its taps to onOptionsItemSelected on its own, so
            // this listener forwards them by hand to open the order summary.
            final MenuItem menuItem = menu.findItem(R.id.accion_ver_carrito);
            View actionView = menuItem.getActionView();
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });

            TextView textView_badge = actionView.findViewById(R.id.textview_badge);
            ImageView imageView_icono = actionView.findViewById(R.id.imageview_icono);
            imageView_icono.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);

            if (textView_badge != null) {
                if (cantinaManager.getPedido().getProductos().size() == 0) {
                    if (textView_badge.getVisibility() != View.GONE) {
                        textView_badge.setVisibility(View.GONE);
                    }
                } else {
                    // The badge counts entries in the product list, capped at two digits: 3
                    // products show "3", 120 show "99".
                    textView_badge.setText(String.valueOf(Math.min(cantinaManager.getPedido().getProductos().size(), 99)));
                    if (textView_badge.getVisibility() != View.VISIBLE) {
                        textView_badge.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.accion_ver_pedidos:
                startActivity(new Intent(contexto, ActivityCantinaHistorial.class));
                return true;
            case R.id.accion_ver_carrito:
                startActivity(new Intent(contexto, ActivityCantinaResumenPedido.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean prevenirAbrirMenu() {
        // Returns true only when the order has at least one product, which is the same test that
        // makes the menu show the cart.
        return !(cantinaManager.getPedido().getProductos() == null || cantinaManager.getPedido().getProductos().size() <= 0);
    }

    public void cancelarPedido() {
        // With an empty or null order no dialog appears and the call does nothing.
        if (!(cantinaManager.getPedido().getProductos() == null || cantinaManager.getPedido().getProductos().size() <= 0)) {

            final AlertDialog alertDialog = new AlertDialog.Builder(contexto).create();
            alertDialog.setTitle(contexto.getResources().getString(R.string.cancelar_pedido));
            alertDialog.setMessage(contexto.getResources().getString(R.string.cancelar_pedido_mensaje));
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Runs only on a real cancel, such as back or a tap outside the dialog; the
                    // negative button calls dismiss(), which does not reach this listener, so that
                    // path sends no "broadcastCerrarMenu".
                    dialog.dismiss();
                    Intent intent = new Intent("broadcastCerrarMenu");
                    LocalBroadcastManager.getInstance(contexto).sendBroadcast(intent);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, contexto.getResources().getString(R.string.si_salir), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The order and current product are thrown away by swapping in fresh objects;
                    // the menu rebuilt below then shows history again.
                    cantinaManager.setPedido(new Pedido());
                    cantinaManager.setProductoActual(new PedidoProducto());

                    // getActivity() is null once the fragment is detached, and then neither the
                    // menu nor the list is refreshed.
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                        adaptadorListaConsumidores.notifyDataSetChanged();
                    }

                    dialog.dismiss();

                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, contexto.getResources().getString(R.string.no_continuar_pidiendo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            /**
             * Cambiar color a los botones
            */
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The dialog buttons exist only once the dialog is shown, so their text colour
                    // is set in onShow rather than before show().
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                }
            });

            alertDialog.show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cantina_inicio, container, false);

        rootView.findViewById(R.id.layout_fragment_cantina_inicio).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        TextView textView_titulo_suscriptor = rootView.findViewById(R.id.textview_titulo_cantina_suscriptor);
        textView_titulo_suscriptor.setTextColor(Util.getColor("COLOR_NEGRO"));

        /**
         * Lista con todos los consumidores disponibles al momento de hacer el consumo:
         * los suscriptores asociados y el propio suscriptor
        **/
        final List<Suscriptor> suscriptores = new ArrayList<>();
        // A null or empty associated list adds nothing, and the session subscriber always goes
        // last: with two associated subscribers the rows are positions 0 and 1 for them and 2 for
        // the subscriber.
        if (sesionUsuario.getSuscriptor().getSuscriptoresAsociados() != null && !sesionUsuario.getSuscriptor().getSuscriptoresAsociados().isEmpty()) {
            suscriptores.addAll(sesionUsuario.getSuscriptor().getSuscriptoresAsociados());
        }
        // Adds a new Suscriptor built from the session subscriber, not the session object itself.
        suscriptores.add(new Suscriptor(sesionUsuario.getSuscriptor()));

        final ListView lista_suscriptores_consumidores = rootView.findViewById(R.id.lista_suscriptores_consumidores);
        // The adapter gets this same list instance, which the click listener below indexes by
        // position.
        adaptadorListaConsumidores = new AdaptadorListaCantinaSuscriptoresConsumidores(contexto, suscriptores);
        lista_suscriptores_consumidores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped position indexes straight into suscriptores, and the choice is
                // written to the shared current product before date selection opens, so the next
                // screen can read it from CantinaManager.
                cantinaManager.getProductoActual().setConsumoSuscriptor(suscriptores.get(position));
                // Redraws the rows right after the consumer changes, before the date screen opens.
                adaptadorListaConsumidores.notifyDataSetChanged();
                Intent intent = new Intent(contexto, ActivityCantinaElegirFecha.class);
                startActivity(intent);
            }
        });
        lista_suscriptores_consumidores.setAdapter(adaptadorListaConsumidores);

        return rootView;
    }

    @Override
    public void onPause() {
        // Cleared on pause and set on resume, so it is true only while the fragment is in the
        // resumed state.
        fragmentCorriendo = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        fragmentCorriendo = true;

        if (getActivity() != null) {
            // Makes onCreateOptionsMenu run again, so cart or history visibility and the badge
            // count match an order that other activities may have changed.
            getActivity().invalidateOptionsMenu();
        }

        if (cantinaManager.getProductoActual() == null || cantinaManager.getProductoActual().getConsumoSuscriptor() == null) {
            // Redraws the rows only when there is no current product or it has no consumer, as
            // happens after a cancel resets the current product.
            adaptadorListaConsumidores.notifyDataSetChanged();
        }

        /**
         * Se está creando un nuevo momento, redireccionar a la pantalla de elegir fecha
        **/
        if (cantinaManager.isCreandoNuevoMomento()) {
            // Runs on every resume while the manager reports that a new moment is being created,
            // sending the user straight back to date selection.
            Intent intent_elegir_fecha = new Intent(contexto, ActivityCantinaElegirFecha.class);
            startActivity(intent_elegir_fecha);
        }
    }
}
