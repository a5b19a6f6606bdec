/*
 * Shows groups the user can subscribe to. Each row has the name, the description, a lock icon for
 * private groups and a checkbox that reflects the subscription. When gruposEditables is true,
 * tapping the checkbox or the row goes through suscribirAlGrupo. Public groups change at once.
 * Private ones open a key dialog from pedirClave; a wrong key leads to mostrarError, whose retry
 * button calls pedirClave again. The subscription flag lives on each GrupoSuscriptor and is
 * changed in place, and the checkbox is kept in step with it. Leaving a private group, or joining
 * one with the right key, resets the session's selected filter to 0.
 */
package com.pelvebex.template.adaptadores;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.util.Util;

import java.util.List;

public class AdaptadorListaGrupos extends BaseAdapter {

    private Context contexto;
    private int idLayout;
    private List<GrupoSuscriptor> listaGrupos;
    private boolean gruposEditables;

    public AdaptadorListaGrupos(Context contexto, int idLayout, List<GrupoSuscriptor> suscripciones, boolean gruposEditables) {

        this.listaGrupos = suscripciones;
        this.idLayout = idLayout;
        this.contexto = contexto;
        this.gruposEditables=gruposEditables;
    }

    @Override
    public int getCount() {
        if (listaGrupos != null) {
            return listaGrupos.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return listaGrupos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the group ids rather than positions, so an id stays tied to its group whatever
        // its place in the list.
        return listaGrupos.get(position).getIdGrupo();
    }

    @Override
    public View getView(int position, View entrada, ViewGroup parent) {

        View vista = entrada;

        // A view is inflated from idLayout only when no recycled view is given. It is inflated
        // without a parent, so the root's layout attributes are not applied from one.
        if (vista == null) {
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                vista = inflater.inflate(idLayout, null);
            }
        }

        final GrupoSuscriptor grupo = listaGrupos.get(position);
        // All binding happens in onEntrada, for both new and recycled rows.
        onEntrada(grupo, vista);

        return vista;
    }

    private void onEntrada(final GrupoSuscriptor grupo, View vista) {

        if (grupo != null) {

            vista.findViewById(R.id.layout_grupo_lista).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

            TextView nombre = vista.findViewById(R.id.textView_nombre_grupo);
            nombre.setTextColor(Util.getColor("COLOR_NEGRO"));
            nombre.setText(grupo.getNombre());

            ImageView candado = vista.findViewById(R.id.grupo_privado);
            // The lock drawable is tinted with SRC_ATOP, so it takes the medium grey over its own
            // shape.
            if(grupo.isPrivado()) {
                candado.getDrawable().setColorFilter(Util.getColor("COLOR_GRIS_MEDIO"), PorterDuff.Mode.SRC_ATOP);
                candado.setVisibility(View.VISIBLE);
            } else {
                candado.setVisibility(View.GONE);
            }

            TextView descripcion = vista.findViewById(R.id.textView_descripcion_grupo);
            descripcion.setTextColor(Util.getColor("COLOR_NEGRO"));
            descripcion.setText(grupo.getDescripcion());

            final AppCompatCheckBox suscripcion = vista.findViewById(R.id.checkbox_grupo_suscripto);
            // The unchecked and checked states map to the same main color, so the box keeps one
            // color in either state.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked},
            };
            int[] colors = new int[]{
                    Util.getColor("COLOR_PRINCIPAL_1"),
                    Util.getColor("COLOR_PRINCIPAL_1")
            };
            CompoundButtonCompat.setButtonTintList(suscripcion, new ColorStateList(states, colors));

            if (grupo.isSuscripto()) {
                suscripcion.setChecked(true);
            } else {
                suscripcion.setChecked(false);
            }

            // Listeners are set on every bind. setOnClickListener replaces the listener left from
            // the row's previous group, so a tap acts on the group now shown.
            if (gruposEditables){
                suscripcion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        suscribirAlGrupo(grupo, suscripcion);
                    }
                });

                // A row tap forces the box checked first, so suscribirAlGrupo decides from the
                // group's flag alone. A subscribed group ends up unchecked, and a private one
                // stays checked while its key dialog is open.
                vista.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        suscripcion.setChecked(true);
                        suscribirAlGrupo(grupo, suscripcion);
                    }
                });
            } else {
                suscripcion.setEnabled(false);
            }

        }
    }

    /**
     * When this runs from a checkbox tap, the box has already toggled itself, so the calls below
     * set it to match the flag rather than flip it. Subscribed groups are dropped with no prompt.
     * Unsubscribed public groups are joined at once.
     */
    private void suscribirAlGrupo(GrupoSuscriptor grupo, AppCompatCheckBox suscripcion) {

            if (grupo.isSuscripto()) {
                grupo.setSuscripto(false);
                suscripcion.setChecked(false);
                if(grupo.isPrivado()){
                    SesionUsuario sesion = SesionUsuario.getInstancia();
                    sesion.setFiltroSeleccionado(0);
                }
            }
            else {
                if (!grupo.isPrivado()) {
                    grupo.setSuscripto(true);
                    suscripcion.setChecked(true);

                }else{
                    // The flag is set to true before the key is checked. Every cancel path in the
                    // two dialogs sets it back to false.
                    grupo.setSuscripto(true);
                    pedirClave(grupo, suscripcion);

                }

        }
    }


    private void pedirClave(GrupoSuscriptor grupo, AppCompatCheckBox suscripcion){

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(contexto);
        View mView = layoutInflaterAndroid.inflate(R.layout.layout_pedir_clave_grupo, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(contexto);
        alertDialogBuilderUserInput.setView(mView);

        final EditText userInput = mView.findViewById(R.id.clave_grupo_privado);
        userInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"),Util.getColor("COLOR_GRIS_MEDIO"),contexto));
        userInput.setTextColor(Util.getColor("COLOR_NEGRO"));
        userInput.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));

        alertDialogBuilderUserInput
                .setTitle(contexto.getResources().getString(R.string.grupo_privado))
                .setMessage(contexto.getResources().getString(R.string.ingresar_clave_grupo))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogBox) {
                        suscripcion.setChecked(false);
                        grupo.setSuscripto(false);
                    }
                })
                .setPositiveButton(contexto.getResources().getString(R.string.suscribirse), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int which) {
                        // The typed text must equal the group's key exactly, including case, since
                        // String.equals is used.
                        if (userInput.getText().toString().equals(grupo.getClave())) {
                            grupo.setSuscripto(true);
                            SesionUsuario sesion = SesionUsuario.getInstancia();
                            sesion.setFiltroSeleccionado(0);
                            suscripcion.setChecked(true);
                        }else{
                            // The keyboard is hidden before the error dialog opens, because the
                            // key dialog closes after this button.
                            InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(userInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            mostrarError(grupo, suscripcion);
                        }
                    }
                })
                .setNegativeButton(contexto.getResources().getString(R.string.cancelar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                // Calling cancel rather than dismiss runs the cancel listener
                                // above, which clears both the checkbox and the flag.
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        Window window = alertDialog.getWindow();
        // Sets the window's soft-input mode so the keyboard is shown as soon as the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
    }

    private void mostrarError(GrupoSuscriptor grupo, AppCompatCheckBox suscripcion){

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(contexto);

        alertDialogBuilderUserInput
                .setTitle(contexto.getResources().getString(R.string.error_de_validacion))
                .setMessage(contexto.getResources().getString(R.string.password_incorrecta))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogBox) {
                        suscripcion.setChecked(false);
                        grupo.setSuscripto(false);
                    }
                })
                .setPositiveButton(contexto.getResources().getString(R.string.reintentar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        // Retry opens a new key dialog. The flag stays true in the meantime, and
                        // cancelling that dialog sets it back.
                        pedirClave(grupo,suscripcion);
                    }
                })
                .setNegativeButton(contexto.getResources().getString(R.string.cancelar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                // As in pedirClave, cancelling goes through the cancel listener,
                                // so the group is left unsubscribed and unchecked.
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
    }

}
