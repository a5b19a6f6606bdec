/*
 * Keeps the process-wide session for the app user: an in-memory subscriber, the institution,
 * subscribed groups and the list of active accounts. These are mirrored into a private
 * SharedPreferences file that holds the subscriber id, its JSON, a UUID, per-subscriber profile
 * image URLs and the active-account list as JSON, with Gson converting subscribers to and from
 * those strings. The institution must be set before inicializarSesion, which completes the
 * subscriber's attributes, stores it and broadcasts "actualizarCuenta". agregarSuscriptorActivo
 * puts an account at the front of the active list. borrarSesion drops the front account and either
 * switches to the next one or clears the stored session.
 */
package com.pelvebex.template.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.modelo.Atributo;
import com.pelvebex.template.modelo.AtributoSuscriptor;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.modelo.Institucion;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.UtilBadge;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SesionUsuario {

    /**
     * Current subscriber in memory; it starts as an empty Suscriptor, is replaced by
     * inicializarSesion or the offline restore, and is reset to a new empty one on a full logout.
     */
    private Suscriptor suscriptor;
    /**
     * Accounts used on this device, with index 0 as the current one; each method that edits it
     * reloads it from the preferences first, and it stays null until one of them finds stored
     * data.
     */
    private List<Suscriptor> suscriptoresActivos;
    /**
     * Holds only groups whose isSuscripto is true; setGruposSuscrito reuses the same list object,
     * so references already returned by the getter see later updates.
     */
    private List<GrupoSuscriptor> gruposSuscrito;
    /**
     * Must be set before inicializarSesion, which reads its subscriber attributes, and before the
     * summary adapter formats dates with its time zone.
     */
    private Institucion institucion;
    private static SesionUsuario instancia;
    /**
     * Name of the private preferences file shared by every persisted value below;
     * KEY_ID_SUSCRIPTOR reads as -1 when no session is stored.
     */
    private static String PREFER_NOMBRE = "preferenciasSesion";
    private static String KEY_ID_SUSCRIPTOR = "idSuscriptor";
    private static String KEY_UUID = "uuid";
    private static String KEY_SUSCRIPTOR_LOCAL = "suscriptorLocal";
    private static String KEY_SUSCRIPTORES_ACTIVOS = "listaSuscriptoresActivos";
    private int MODO_PRIVADO = Context.MODE_PRIVATE;
    private int filtroSeleccionado;
    private boolean forzarLogin;
    private SesionUsuario() {
        suscriptor = new Suscriptor();
        gruposSuscrito = new ArrayList<>();
    }

    public int getFiltroSeleccionado() {
        return filtroSeleccionado;
    }

    public void setFiltroSeleccionado(int filtroSeleccionado) {
        this.filtroSeleccionado = filtroSeleccionado;
    }

    public boolean isForzarLogin() {
        return forzarLogin;
    }

    public void setForzarLogin(boolean forzarLogin) {
        this.forzarLogin = forzarLogin;
    }

    /**
     * Created lazily on the first call; every later call returns the same instance, so all screens
     * share this state.
     */
    public static SesionUsuario getInstancia() {
        if (instancia == null) {
            instancia = new SesionUsuario();
        }
        return instancia;
    }

    public Suscriptor getSuscriptor() {
        return suscriptor;
    }

    public void setSuscriptor(Suscriptor suscriptor) {
        this.suscriptor = suscriptor;
    }

    public List<Suscriptor> getSuscriptoresActivos() {
        return suscriptoresActivos;
    }

    public void setSuscriptoresActivos(List<Suscriptor> suscriptoresActivos) {
        this.suscriptoresActivos = suscriptoresActivos;
    }

    /**
     * Returns -1 when no subscriber has been stored, or after borrarSesion cleared the session.
     */
    public long getIdSuscriptor(Context contexto) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        return prefer.getLong(KEY_ID_SUSCRIPTOR, -1);
    }

    /**
     * Reads the subscriber JSON saved by inicializarSesion rather than the in-memory subscriber,
     * so it gives a value even before inicializarSesionOffline runs; returns null when nothing is
     * stored.
     */
    public String getClaveAplicacionOffline(Context contexto) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        String suscriptorJson = prefer.getString(KEY_SUSCRIPTOR_LOCAL, "");
        if (!suscriptorJson.isEmpty()) {
            Gson gson = new Gson();
            Suscriptor suscriptor = gson.fromJson(suscriptorJson, Suscriptor.class);
            if (suscriptor != null) {
                return suscriptor.getClaveInstitucion();
            }
        }
        return null;
    }

    /**
     * Clears and refills the kept list instead of replacing it, keeping only groups marked as
     * subscribed; for input [A subscribed, B not, C subscribed] the list becomes [A, C].
     */
    public void setGruposSuscrito(List<GrupoSuscriptor> gruposSuscriptor) {
        gruposSuscrito.clear();
        for (GrupoSuscriptor grupoSuscriptor : gruposSuscriptor) {
            if (grupoSuscriptor.isSuscripto()) {
                gruposSuscrito.add(grupoSuscriptor);
            }
        }
    }

    public List<GrupoSuscriptor> getGruposSuscrito() {
        return gruposSuscrito;
    }

    public Institucion getInstitucion() {
        return institucion;
    }

    public void setInstitucion(Institucion institucion) {
        this.institucion = institucion;
    }

    /**
     * The URL is stored with the current subscriber id as its key, so each account on the device
     * keeps its own image; e.g. id 42 uses key "42", and with no stored id the key is "-1".
     */
    public void setImagenPerfil(Context contexto, String urlImagen) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        SharedPreferences.Editor editor = prefer.edit();
        long idSuscriptor = prefer.getLong(KEY_ID_SUSCRIPTOR, -1);
        editor.putString(String.valueOf(idSuscriptor), urlImagen);
        editor.commit();
    }

    /**
     * Looks up the same id-based key that setImagenPerfil writes; returns null if none was saved
     * for this account.
     */
    public String getImagenPerfil(Context contexto) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        long idSuscriptor = prefer.getLong(KEY_ID_SUSCRIPTOR, -1);
        return prefer.getString(String.valueOf(idSuscriptor), null);
    }

    public String getUuid(Context contexto) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        return prefer.getString(KEY_UUID, null);

    }

    /**
     * commit writes synchronously, so getUuid sees the value as soon as this returns.
     */
    public void setUuid(Context contexto, String uuid) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_UUID, uuid);
        editor.commit();
    }

    /**
     * Restores the in-memory subscriber and active-account list from the preferences without the
     * network; each of the two stays unchanged when its key is missing.
     */
    public void inicializarSesionOffline(Context contexto) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        String suscriptorLocalJson = prefer.getString(KEY_SUSCRIPTOR_LOCAL, "");
        String suscriptoresLocalJson = prefer.getString(KEY_SUSCRIPTORES_ACTIVOS, null);

        if (!suscriptorLocalJson.isEmpty()) {
            Gson gsonLocal = new Gson();
            suscriptor = gsonLocal.fromJson(suscriptorLocalJson, Suscriptor.class);
        }
        if (suscriptoresLocalJson != null) {
            Gson gsonLocal = new Gson();
            // TypeToken keeps the generic element type so Gson builds Suscriptor objects rather
            // than generic maps.
            Type listType = new TypeToken<List<Suscriptor>>() {}.getType();
            suscriptoresActivos = gsonLocal.fromJson(suscriptoresLocalJson, listType);
        }
    }

    /**
     * Needs institucion already set. Adds an empty-valued entry for every institution attribute
     * the subscriber lacks, matched by attribute id; e.g. institution ids 1, 2, 3 and a subscriber
     * with only 2 end with entries for 2, 1 and 3, where 1 and 3 have the value "".
     */
    public void inicializarSesion(Context contexto, Suscriptor suscriptor) {

        List<AtributoSuscriptor> atributosSuscriptor = suscriptor.getAtributos();
        // A subscriber without an attribute list gets a new one, so the fill loop below can add to
        // it.
        if (atributosSuscriptor == null) {
            atributosSuscriptor = new ArrayList<>();
        }

        for (Atributo atributo : institucion.getAtributosSuscriptor()) {
            boolean encontrado = false;
            for (AtributoSuscriptor atributoSuscriptor : atributosSuscriptor) {
                if (atributoSuscriptor.getIdAtributo() == atributo.getIdAtributo()) {
                    encontrado = true;
                    break;
                }
            }
            if (!encontrado) {
                AtributoSuscriptor atributoSuscriptor = new AtributoSuscriptor();
                atributoSuscriptor.setIdAtributo(atributo.getIdAtributo());
                atributoSuscriptor.setTipoDato(atributo.getTipoDato());
                atributoSuscriptor.setValor("");
                atributosSuscriptor.add(atributoSuscriptor);
            }
        }

        this.suscriptor = suscriptor;
        suscriptor.setAtributos(atributosSuscriptor);
            //Inicializo badge
            UtilBadge.setBadge(contexto, suscriptor.getNotificacionesSinLeer());
            //Aviso que se actualice la ui de la cuenta
        Intent listo = new Intent("actualizarCuenta");
        LocalBroadcastManager.getInstance(contexto).sendBroadcast(listo);
        Gson gson = new Gson();
        String suscriptorJson = gson.toJson(suscriptor);
        // The id and JSON saved here are what getIdSuscriptor, getClaveAplicacionOffline and
        // inicializarSesionOffline read back later.
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(KEY_ID_SUSCRIPTOR, suscriptor.getIdSuscriptor());
        editor.putString(KEY_SUSCRIPTOR_LOCAL, suscriptorJson);
        editor.commit();

    }

    /**
     * Reloads the active list from the preferences and, if an entry has the subscriber's id, moves
     * the subscriber to index 0; the reordering applies to the in-memory list only, and nothing is
     * written back.
     */
    public void actualizarSuscriptorActivo(Context contexto, Suscriptor suscriptor) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        String suscriptoresLocalJson = prefer.getString(KEY_SUSCRIPTORES_ACTIVOS, null);
        Gson gsonLocal = new Gson();
        Type listType = new TypeToken<List<Suscriptor>>() {
        }.getType();
        suscriptoresActivos = gsonLocal.fromJson(suscriptoresLocalJson, listType);
        if (suscriptoresActivos != null) {
            for (Suscriptor sus : suscriptoresActivos) {
                if (sus.getIdSuscriptor() == suscriptor.getIdSuscriptor()) {
                    // The loop breaks right after changing the list, so iteration never continues
                    // past the modification.
                    suscriptoresActivos.remove(suscriptor);
                    suscriptoresActivos.add(0, suscriptor);
                    break;
                }
            }
        }
    }

    /**
     * Reloads the stored list (empty if none), removes a matching entry, inserts the given
     * subscriber at index 0 and saves the list; e.g. stored [B, C] plus a new A gives [A, B, C].
     */
    public void agregarSuscriptorActivo(Context contexto, Suscriptor suscriptor) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, Context.MODE_PRIVATE);
        String suscriptoresLocalJson = prefer.getString(KEY_SUSCRIPTORES_ACTIVOS, null);
        Gson gsonLocal = new Gson();
        Type listType = new TypeToken<List<Suscriptor>>() {
        }.getType();
        suscriptoresActivos = gsonLocal.fromJson(suscriptoresLocalJson, listType);
        if (suscriptoresActivos == null) {
            suscriptoresActivos = new ArrayList<>();
        }

        for (Suscriptor sus : suscriptoresActivos) {
            if (sus.getIdSuscriptor() == suscriptor.getIdSuscriptor()) {
                suscriptoresActivos.remove(suscriptor);
                break;
            }
        }

        suscriptoresActivos.add(0, suscriptor);
        Gson gson = new Gson();
        String suscriptoresActivosJson = gson.toJson(suscriptoresActivos);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_SUSCRIPTORES_ACTIVOS, suscriptoresActivosJson);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads in this process already see the new list.
        editor.apply();
    }

    /**
     * Logs out the current account, index 0 of the active list. With two or more accounts, the
     * next one becomes the session; otherwise the stored id, subscriber JSON and list are cleared.
     * In both cases the filter resets to 0 and the badge is cleared.
     */
    public void borrarSesion(Context contexto) {
        SharedPreferences prefer = contexto.getSharedPreferences(PREFER_NOMBRE, MODO_PRIVADO);
        SharedPreferences.Editor editor = prefer.edit();
        String suscriptoresLocalJson = prefer.getString(KEY_SUSCRIPTORES_ACTIVOS, null);
        Gson gsonLocal = new Gson();
        Type listType = new TypeToken<List<Suscriptor>>() {
        }.getType();
        suscriptoresActivos = gsonLocal.fromJson(suscriptoresLocalJson, listType);
        // A list of one holds only the current account, so removing it leaves nothing to switch
        // to, and the else branch clears everything.
        if (suscriptoresActivos != null && suscriptoresActivos.size() > 1) {
            suscriptoresActivos.remove(0);
            Gson gson = new Gson();
            String suscriptoresActivosJson = gson.toJson(suscriptoresActivos);
            editor.putString(KEY_SUSCRIPTORES_ACTIVOS, suscriptoresActivosJson);
            // Committed now, as agregarSuscriptorActivo reads the list back from the preferences.
            editor.commit();
            // Switches to the new head: inicializarSesion stores it as the current subscriber,
            // then agregarSuscriptorActivo saves the list again with it at the front.
            inicializarSesion(contexto, suscriptoresActivos.get(0));
            agregarSuscriptorActivo(contexto, suscriptoresActivos.get(0));
        } else {
            suscriptor = new Suscriptor();
            editor.putLong(KEY_ID_SUSCRIPTOR, -1);
            editor.putString(KEY_SUSCRIPTOR_LOCAL, "");
            // Putting null for a string removes the key, so the next read of the list returns
            // null.
            editor.putString(KEY_SUSCRIPTORES_ACTIVOS, null);
        }
        // Writes the cleared values from the else branch; in the other branch the editor's changes
        // were already committed.
        editor.commit();
        setFiltroSeleccionado(0);
        UtilBadge.clearBadge(contexto);
    }

    /**
     * False when there is no subscriber object; otherwise true only for a subscriber not marked
     * anonymous.
     */
    public boolean isSesionIniciada() {
        return suscriptor != null ? !suscriptor.isAnonimo() : false;
    }


}
