package com.pelvebex.template.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.AdaptadorFiltroGrupos;
import com.pelvebex.template.adaptadores.AdaptadorListaNavDrawer;
import com.pelvebex.template.adaptadores.AdaptadorListaNotificaciones;
import com.pelvebex.template.adaptadores.HandlerGrupos;
import com.pelvebex.template.adaptadores.HandlerNotificaciones;
import com.pelvebex.template.adaptadores.HandlerNotificacionesSinLeer;
import com.pelvebex.template.fachadas.FachadaGrupos;
import com.pelvebex.template.fachadas.FachadaNotificaciones;
import com.pelvebex.template.fragments.FragmentAcercaDe;
import com.pelvebex.template.fragments.FragmentCantinaInicio;
import com.pelvebex.template.fragments.FragmentDeportes;
import com.pelvebex.template.fragments.FragmentDocumentos;
import com.pelvebex.template.fragments.FragmentEdukaBoletines;
import com.pelvebex.template.fragments.FragmentEdukaEstadosDeCuenta;
import com.pelvebex.template.fragments.FragmentEventos;
import com.pelvebex.template.fragments.FragmentGaleria;
import com.pelvebex.template.fragments.FragmentGrupos;
import com.pelvebex.template.fragments.FragmentInsitucional;
import com.pelvebex.template.fragments.FragmentMenus;
import com.pelvebex.template.fragments.FragmentPaginaHtml;
import com.pelvebex.template.fragments.FragmentTransporteInicio;
import com.pelvebex.template.modelo.Cantidad;
import com.pelvebex.template.modelo.GrupoSuscriptor;
import com.pelvebex.template.modelo.LazyLoadingOptions;
import com.pelvebex.template.modelo.NavDrawerItem;
import com.pelvebex.template.modelo.NotificacionLista;
import com.pelvebex.template.modelo.RespuestaMetadata;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.pelvebex.template.util.UtilBadge;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Main screen: a toolbar, a navigation drawer with one row per active module, and the module
 * shown. Its home content is the notifications list; the other modules are fragments in
 * frame_container, except the attachments (ActivityAdjuntos) and the profile.
 */
public class ActivityPrincipal extends AppCompatActivity {

    // Codigos de las pantallas abiertas desde aqui (los mismos que usan ActivityLoginOpciones y
    // AdaptadorListaNotificaciones)
    private static final int REQUEST_ABRIR_LOGIN = 3;
    private static final int REQUEST_VER_RESPUESTAS_NOTIFICACION = 8;
    private static final int REQUEST_ABRIR_DESDE_NOTIFICACION = 9;

    private static final int GRUPO_TODOS = -1;
    private static final int GRUPO_MIS_GRUPOS = -2;
    private static final int GRUPO_NOTIFICACIONES_PERSONALES = -3;

    // Fila 0 del panel: el perfil, o el login para un invitado
    private static final int ITEM_PERFIL = -1;

    // Orden de los modulos en el panel
    private static final int[] MODULOS = {Constantes.NOTIFICACIONES, Constantes.EVENTOS, Constantes.GALERIA,
            Constantes.MENUS, Constantes.DEPORTES, Constantes.DOCUMENTOS, Constantes.ARCHIVOS_ADJUNTOS,
            Constantes.EDUKA_BOLETINES, Constantes.EDUKA_ESTADOS_DE_CUENTA, Constantes.CANTINA,
            Constantes.TRANSPORTE, Constantes.GRUPOS, Constantes.INSTITUCIONAL, Constantes.PAGINA_HTML_1,
            Constantes.PAGINA_HTML_2, Constantes.PAGINA_HTML_3, Constantes.PAGINA_HTML_4,
            Constantes.PAGINA_HTML_5, Constantes.ACERCA_DE};

    /**
     * Module shown last. The canteen and transport screens come back here with
     * FLAG_ACTIVITY_CLEAR_TOP, which makes a new instance; it opens this module again.
     */
    private static int ultimoModulo;

    private Context contexto;
    private SesionUsuario sesionUsuario;
    private DrawerLayout drawerLayout;
    private ListView listaDrawer;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private List<Integer> idsDrawer;
    private AdaptadorListaNavDrawer adaptadorNavDrawer;
    private int moduloActual;
    private BroadcastReceiver receptorActualizarCuenta;
    private BroadcastReceiver receptorCerrarMenu;

    // Lista de notificaciones
    private Spinner spinnerFiltro;
    private ListView listaNotificaciones;
    private AdaptadorFiltroGrupos adaptadorFiltroGrupos;
    private AdaptadorListaNotificaciones adaptadorNotificaciones;
    private List<NotificacionLista> notificaciones;
    private int grupoSeleccionado;
    private int gruposTotal;
    private boolean gruposEditables = true;
    private boolean cargandoMasItems = false;
    private boolean scrollInfinito = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contexto = this;
        sesionUsuario = SesionUsuario.getInstancia();
        if (sesionUsuario.getInstitucion() == null) {
            Intent intent = new Intent(this, ActivityCargando.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        String configuracionGrupos = sesionUsuario.getInstitucion().getConfiguracion(Constantes.CONFIG_INSTITUCION_ADMINISTRACION_GRUPOS);
        if (configuracionGrupos != null && Integer.parseInt(configuracionGrupos) == Constantes.ADMINISTRACION_GRUPO_SERVIDOR) {
            gruposEditables = false;
        }

        setContentView(R.layout.activity_principal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Util.setEstiloActionBar(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.inicio_abrir_menu, R.string.inicio_cerrar_menu);
        drawerToggle.getDrawerArrowDrawable().setColor(Util.getColor("COLOR_BARRA_OPUESTO"));
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        crearPanel();
        crearListaNotificaciones();

        receptorActualizarCuenta = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actualizarCuenta();
            }
        };
        receptorCerrarMenu = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receptorActualizarCuenta,
                new IntentFilter(Constantes.NOTIFICACION_ACTUALIZAR_CUENTA));
        LocalBroadcastManager.getInstance(this).registerReceiver(receptorCerrarMenu,
                new IntentFilter(Constantes.BROADCAST_CERRAR_MENU_DRAWER));

        int modulo = obtenerModuloInicial();
        if (savedInstanceState != null) {
            modulo = savedInstanceState.getInt("moduloActual", modulo);
        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && idsDrawer.contains(ultimoModulo)) {
            modulo = ultimoModulo;
        }
        abrirModulo(modulo);

        if (savedInstanceState == null) {
            abrirDesdeNotificacion(getIntent().getExtras());
        }
    }

    /**
     * La cabecera (logo, institucion, nombre) y una fila por modulo activo.
     */
    private void crearPanel() {
        findViewById(R.id.layout_drawer).setBackgroundColor(Util.getColor("COLOR_LISTA_FONDO"));
        findViewById(R.id.layout_drawer_cabecera).setBackgroundColor(Util.getColor("COLOR_PRINCIPAL_1"));
        TextView textoInstitucion = findViewById(R.id.textview_drawer_institucion);
        textoInstitucion.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
        textoInstitucion.setText(sesionUsuario.getInstitucion().getNombre());
        ((TextView) findViewById(R.id.textview_drawer_nombre)).setTextColor(Util.getColor("COLOR_OPUESTO_1"));
        ImageView logo = findViewById(R.id.imageview_drawer_logo);
        Picasso.with(this).load(URLs.obtenerImagenInstitucional()).into(logo);

        navDrawerItems = new ArrayList<>();
        idsDrawer = new ArrayList<>();
        navDrawerItems.add(new NavDrawerItem("", R.drawable.ic_drawer_item));
        idsDrawer.add(ITEM_PERFIL);
        for (int idModulo : MODULOS) {
            if (sesionUsuario.getInstitucion().moduloActivo(idModulo)) {
                navDrawerItems.add(new NavDrawerItem(obtenerNombreModulo(idModulo), R.drawable.ic_drawer_item));
                idsDrawer.add(idModulo);
            }
        }

        listaDrawer = findViewById(R.id.lista_drawer);
        adaptadorNavDrawer = new AdaptadorListaNavDrawer(this, navDrawerItems);
        listaDrawer.setAdapter(adaptadorNavDrawer);
        listaDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                seleccionarItemPanel(position);
            }
        });
        actualizarCuenta();
    }

    /**
     * Nombre del suscriptor en la cabecera, fila del perfil y cantidad de notificaciones sin leer.
     */
    private void actualizarCuenta() {
        Suscriptor suscriptor = sesionUsuario.getSuscriptor();
        TextView textoNombre = findViewById(R.id.textview_drawer_nombre);
        if (sesionUsuario.isSesionIniciada()) {
            String nombre = (suscriptor.getNombre() == null ? "" : suscriptor.getNombre()) + " "
                    + (suscriptor.getApellido() == null ? "" : suscriptor.getApellido());
            textoNombre.setText(nombre.trim());
            navDrawerItems.get(0).setTitle(getResources().getString(R.string.editar_perfil));
        } else {
            textoNombre.setText(R.string.inicio_invitado);
            navDrawerItems.get(0).setTitle(getResources().getString(R.string.inicio_iniciar_sesion));
        }
        int posicionNotificaciones = idsDrawer.indexOf(Constantes.NOTIFICACIONES);
        if (posicionNotificaciones != -1) {
            Integer sinLeer = suscriptor.getNotificacionesSinLeer();
            navDrawerItems.get(posicionNotificaciones).setBadge(sinLeer == null ? 0 : sinLeer);
        }
        adaptadorNavDrawer.notifyDataSetChanged();
    }

    private String obtenerNombreModulo(int idModulo) {
        String nombre = sesionUsuario.getInstitucion().getNombreModulo(idModulo);
        if (nombre != null && !nombre.trim().isEmpty()) {
            return nombre;
        }
        int idTexto;
        switch (idModulo) {
            case Constantes.NOTIFICACIONES: idTexto = R.string.modulo_notificaciones; break;
            case Constantes.EVENTOS: idTexto = R.string.eventos; break;
            case Constantes.GALERIA: idTexto = R.string.albumes; break;
            case Constantes.MENUS: idTexto = R.string.menus; break;
            case Constantes.DEPORTES: idTexto = R.string.deportes; break;
            case Constantes.DOCUMENTOS: idTexto = R.string.modulo_documentos; break;
            case Constantes.ARCHIVOS_ADJUNTOS: idTexto = R.string.archivos_adjuntos; break;
            case Constantes.EDUKA_BOLETINES: idTexto = R.string.modulo_eduka_boletines; break;
            case Constantes.EDUKA_ESTADOS_DE_CUENTA: idTexto = R.string.modulo_eduka_estados_de_cuenta; break;
            case Constantes.CANTINA: idTexto = R.string.modulo_cantina; break;
            case Constantes.TRANSPORTE: idTexto = R.string.modulo_transporte; break;
            case Constantes.GRUPOS: idTexto = R.string.grupos; break;
            case Constantes.INSTITUCIONAL: idTexto = R.string.modulo_institucional; break;
            case Constantes.ACERCA_DE: idTexto = R.string.modulo_acerca_de; break;
            default: idTexto = R.string.modulo_pagina_web; break;
        }
        return getResources().getString(idTexto);
    }

    /**
     * The first module of the drawer that shows here (notifications when active).
     */
    private int obtenerModuloInicial() {
        for (int idModulo : idsDrawer) {
            if (idModulo != ITEM_PERFIL && idModulo != Constantes.ARCHIVOS_ADJUNTOS) {
                return idModulo;
            }
        }
        return Constantes.NOTIFICACIONES;
    }

    private void seleccionarItemPanel(int posicion) {
        int idItem = idsDrawer.get(posicion);
        if (idItem == ITEM_PERFIL || idItem == Constantes.ARCHIVOS_ADJUNTOS) {
            // These open a screen of their own; the current module stays selected.
            listaDrawer.setItemChecked(idsDrawer.indexOf(moduloActual), true);
            drawerLayout.closeDrawer(GravityCompat.START);
            if (idItem == Constantes.ARCHIVOS_ADJUNTOS) {
                startActivity(new Intent(this, ActivityAdjuntos.class));
            } else if (sesionUsuario.isSesionIniciada()) {
                startActivity(new Intent(this, ActivityPerfil.class));
            } else {
                Intent intent = new Intent(this, ActivityLoginOpciones.class);
                intent.putExtra("requestCode", REQUEST_ABRIR_LOGIN);
                startActivity(intent);
            }
            return;
        }
        if (idItem == moduloActual) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (!puedeSalirDelModulo()) {
            listaDrawer.setItemChecked(idsDrawer.indexOf(moduloActual), true);
            return;
        }
        abrirModulo(idItem);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * A canteen order or a transport booking in progress is not left without asking: the
     * fragment asks to cancel it (and closes the drawer if the question is dismissed). The
     * groups module saves its changes on the way out.
     */
    private boolean puedeSalirDelModulo() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (fragment instanceof FragmentCantinaInicio) {
            FragmentCantinaInicio fragmentCantina = (FragmentCantinaInicio) fragment;
            if (fragmentCantina.prevenirAbrirMenu()) {
                fragmentCantina.cancelarPedido();
                return false;
            }
        } else if (fragment instanceof FragmentTransporteInicio) {
            FragmentTransporteInicio fragmentTransporte = (FragmentTransporteInicio) fragment;
            if (fragmentTransporte.prevenirAbrirMenu()) {
                fragmentTransporte.cancelarReserva();
                return false;
            }
        } else if (fragment instanceof FragmentGrupos) {
            ((FragmentGrupos) fragment).guardarGrupos(this);
        }
        return true;
    }

    private void abrirModulo(int idModulo) {
        moduloActual = idModulo;
        ultimoModulo = idModulo;
        int posicion = idsDrawer.indexOf(idModulo);
        if (posicion != -1) {
            listaDrawer.setItemChecked(posicion, true);
        }
        Util.setTituloActionBar(this, obtenerNombreModulo(idModulo));

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (idModulo == Constantes.NOTIFICACIONES) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_container);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
            findViewById(R.id.frame_container).setVisibility(View.GONE);
            findViewById(R.id.layout_notificaciones).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error_notificaciones).setVisibility(View.GONE);
            findViewById(R.id.progress_cargando_notificaciones).setVisibility(View.VISIBLE);
            obtenerGrupos();
        } else {
            findViewById(R.id.layout_notificaciones).setVisibility(View.GONE);
            findViewById(R.id.frame_container).setVisibility(View.VISIBLE);
            fragmentManager.beginTransaction().replace(R.id.frame_container, crearFragment(idModulo)).commit();
        }
    }

    private Fragment crearFragment(int idModulo) {
        switch (idModulo) {
            case Constantes.EVENTOS: return new FragmentEventos();
            case Constantes.GALERIA: return new FragmentGaleria();
            case Constantes.MENUS: return new FragmentMenus();
            case Constantes.DEPORTES: return new FragmentDeportes();
            case Constantes.DOCUMENTOS: return new FragmentDocumentos();
            case Constantes.EDUKA_BOLETINES: return new FragmentEdukaBoletines();
            case Constantes.EDUKA_ESTADOS_DE_CUENTA: return new FragmentEdukaEstadosDeCuenta();
            case Constantes.CANTINA: return new FragmentCantinaInicio();
            case Constantes.TRANSPORTE: return new FragmentTransporteInicio();
            case Constantes.GRUPOS: return new FragmentGrupos();
            case Constantes.INSTITUCIONAL: return new FragmentInsitucional();
            case Constantes.ACERCA_DE: return new FragmentAcercaDe();
            default:
                // Pages 201-205: the address is the institution setting PAGINA_HTML_201..205.
                FragmentPaginaHtml fragmentPagina = new FragmentPaginaHtml();
                Bundle argumentos = new Bundle();
                argumentos.putString(Constantes.ARG_URL_HTML, sesionUsuario.getInstitucion()
                        .getConfiguracion("PAGINA_HTML_" + idModulo));
                fragmentPagina.setArguments(argumentos);
                return fragmentPagina;
        }
    }

    /**
     * Extras of a tapped push notification (handed on by ActivityCargando) open its content, as
     * the notification rows do; a reply opens its thread.
     */
    private void abrirDesdeNotificacion(Bundle extras) {
        if (extras == null || !extras.containsKey(Constantes.NOTIFICACION_PARAM_ID_MODULO_ASOCIADO)) {
            return;
        }
        int idModulo = extras.getInt(Constantes.NOTIFICACION_PARAM_ID_MODULO_ASOCIADO);
        int idAsociado = extras.getInt(Constantes.NOTIFICACION_PARAM_ID_ASOCIADO);
        int tipoNotificacion = extras.getInt(Constantes.ARG_TIPO_NOTIFICACION, -1);
        Intent intent = null;
        int request = REQUEST_ABRIR_DESDE_NOTIFICACION;
        if (tipoNotificacion == Constantes.NOTIFICACION_TIPO_RESPUESTA || idModulo == Constantes.NOTIFICACIONES
                || idModulo == Constantes.RESPUESTAS_NOTIFICACIONES) {
            intent = new Intent(this, ActivityNotificacionAbierta.class);
            intent.putExtra("idNotificacion", extras.getLong(Constantes.NOTIFICACION_PARAM_ID_NOTIFICACION));
            // No row of the list: the whole list is reloaded on return.
            intent.putExtra("posicion", -1);
            request = REQUEST_VER_RESPUESTAS_NOTIFICACION;
        } else if (idModulo == Constantes.EVENTOS) {
            intent = new Intent(this, ActivityDetalleEvento.class);
            intent.putExtra("idAsociado", idAsociado);
        } else if (idModulo == Constantes.MENUS) {
            intent = new Intent(this, ActivityMenus.class);
        } else if (idModulo == Constantes.GALERIA) {
            intent = new Intent(this, ActivityAlbum.class);
            intent.putExtra("idAsociado", idAsociado);
        } else if (idModulo == Constantes.DEPORTES) {
            intent = new Intent(this, ActivityDeportes.class);
            intent.putExtra("idAsociado", idAsociado);
        } else if (idModulo == Constantes.ARCHIVOS_ADJUNTOS) {
            intent = new Intent(this, ActivityAdjuntos.class);
        } else if (idsDrawer.contains(idModulo) && idModulo != moduloActual) {
            abrirModulo(idModulo);
        }
        if (intent != null) {
            intent.putExtra(Constantes.ACTIVIDAD_ABIERTA_DESDE_NOTIFICACION, true);
            startActivityForResult(intent, request);
        }
    }

    /**
     * Prepares the notifications list once: colours, group filter, unread mark on tap and paging.
     */
    private void crearListaNotificaciones() {
        findViewById(R.id.layout_notificaciones).setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
        findViewById(R.id.layout_spinner_filtro_notificaciones).setBackground(Util.crearFondoConLinea(
                Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        findViewById(R.id.progress_cargando_notificaciones).setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
        ((ProgressBar) findViewById(R.id.progress_bar_notificaciones)).getIndeterminateDrawable()
                .setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        ((ProgressBar) findViewById(R.id.progress_cargando_mas_notificaciones)).getIndeterminateDrawable()
                .setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.textview_cargando_notificaciones)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((TextView) findViewById(R.id.textview_error_notificaciones)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        TextView botonReintentar = findViewById(R.id.boton_reintentar_notificaciones);
        botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

        spinnerFiltro = findViewById(R.id.spinner_filtro_notificaciones);
        spinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection made by obtenerGrupos is already loading; only a change reloads.
                int grupo = (int) adaptadorFiltroGrupos.getItemId(position);
                if (grupo != grupoSeleccionado) {
                    grupoSeleccionado = grupo;
                    findViewById(R.id.progress_cargando_notificaciones).setVisibility(View.VISIBLE);
                    obtenerNotificacionesDelGrupo(grupoSeleccionado, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listaNotificaciones = findViewById(R.id.listview_notificaciones);
        listaNotificaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                marcarLeida(notificaciones.get(position));
            }
        });
        listaNotificaciones.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
                        && scrollInfinito && !cargandoMasItems && notificaciones != null) {
                    cargandoMasItems = true;
                    findViewById(R.id.progress_cargando_mas_notificaciones).setVisibility(View.VISIBLE);
                    obtenerNotificacionesDelGrupo(grupoSeleccionado, notificaciones.size());
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /**
     * Loads the groups, builds the filter as the attachments list does ([personal?, my groups,
     * all?, groups...]) and loads the first page for "my groups".
     */
    private void obtenerGrupos() {
        HandlerGrupos handler = new HandlerGrupos() {
            @Override
            public void onResponse(Response<List<GrupoSuscriptor>> response, Retrofit retrofit) {
                if (isFinishing()) {
                    return;
                }
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK || response.body() == null) {
                    onFailure(null);
                    return;
                }
                List<GrupoSuscriptor> grupos = response.body();
                gruposTotal = grupos.size();
                sesionUsuario.setGruposSuscrito(grupos);
                if (!sesionUsuario.getInstitucion().moduloActivo(Constantes.GRUPOS_PRIVADOS) && gruposEditables) {
                    GrupoSuscriptor todos = new GrupoSuscriptor();
                    todos.setIdGrupo(GRUPO_TODOS);
                    todos.setNombre(getResources().getString(R.string.filtro_todos));
                    grupos.add(0, todos);
                }
                if (!gruposEditables) {
                    for (Iterator<GrupoSuscriptor> iterator = grupos.iterator(); iterator.hasNext(); ) {
                        if (!iterator.next().isSuscripto())
                            iterator.remove();
                    }
                } else if (sesionUsuario.getInstitucion().moduloActivo(Constantes.GRUPOS_PRIVADOS)) {
                    for (Iterator<GrupoSuscriptor> iterator = grupos.iterator(); iterator.hasNext(); ) {
                        GrupoSuscriptor grupo = iterator.next();
                        if (grupo.isPrivado() && !grupo.isSuscripto())
                            iterator.remove();
                    }
                }
                GrupoSuscriptor misGrupos = new GrupoSuscriptor();
                misGrupos.setIdGrupo(GRUPO_MIS_GRUPOS);
                misGrupos.setNombre(getResources().getString(R.string.filtro_mis_grupos));
                grupos.add(0, misGrupos);
                if (sesionUsuario.isSesionIniciada()) {
                    GrupoSuscriptor personales = new GrupoSuscriptor();
                    personales.setIdGrupo(GRUPO_NOTIFICACIONES_PERSONALES);
                    personales.setNombre(getResources().getString(R.string.etiqueta_mi) + " (" + sesionUsuario.getSuscriptor().getNombre() + ")");
                    grupos.add(0, personales);
                }
                for (GrupoSuscriptor grupo : grupos)
                    grupo.setNombre(grupo.getNombre().toUpperCase());

                grupoSeleccionado = GRUPO_MIS_GRUPOS;
                adaptadorFiltroGrupos = new AdaptadorFiltroGrupos(contexto, R.layout.item_spinner_filtro_grupos, grupos);
                spinnerFiltro.setAdapter(adaptadorFiltroGrupos);
                spinnerFiltro.setSelection(sesionUsuario.isSesionIniciada() ? 1 : 0);
                obtenerNotificacionesDelGrupo(grupoSeleccionado, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isFinishing()) {
                    mostrarErrorNotificaciones();
                }
            }
        };
        FachadaGrupos.getInstancia().obtenerGrupos(handler, sesionUsuario.getIdSuscriptor(this));
    }

    /**
     * desde is the offset: 0 replaces the list, any other value appends the next page.
     */
    private void obtenerNotificacionesDelGrupo(int grupo, final int desde) {
        HandlerNotificaciones handler = new HandlerNotificaciones() {
            @Override
            public void onResponse(Response<List<NotificacionLista>> response, Retrofit retrofit) {
                if (isFinishing()) {
                    return;
                }
                if (response.code() != Constantes.HTTP_STATUS_CODE_OK || response.body() == null) {
                    onFailure(null);
                    return;
                }
                scrollInfinito = response.body().size() == Constantes.CANTIDAD_ELEMENTOS_PAGINA_NOTIFICACIONES;
                if (desde == 0 || notificaciones == null) {
                    notificaciones = response.body();
                    adaptadorNotificaciones = new AdaptadorListaNotificaciones(contexto, R.layout.item_lista_notificaciones,
                            notificaciones, gruposTotal, gruposEditables);
                    listaNotificaciones.setAdapter(adaptadorNotificaciones);
                } else {
                    notificaciones.addAll(response.body());
                    adaptadorNotificaciones.notifyDataSetChanged();
                }
                cargandoMasItems = false;
                findViewById(R.id.progress_cargando_notificaciones).setVisibility(View.GONE);
                findViewById(R.id.progress_cargando_mas_notificaciones).setVisibility(View.GONE);
                if (!notificaciones.isEmpty()) {
                    findViewById(R.id.layout_error_notificaciones).setVisibility(View.GONE);
                    listaNotificaciones.setVisibility(View.VISIBLE);
                } else {
                    // An empty list is no error: a message and no retry button.
                    listaNotificaciones.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.textview_error_notificaciones)).setText(MessageFormat.format(
                            getResources().getString(R.string.error_no_hay_nombre_modulo_para_mostrar),
                            obtenerNombreModulo(Constantes.NOTIFICACIONES).toLowerCase()));
                    findViewById(R.id.boton_reintentar_notificaciones).setVisibility(View.GONE);
                    findViewById(R.id.layout_error_notificaciones).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isFinishing()) {
                    mostrarErrorNotificaciones();
                }
            }
        };
        long idSuscriptor = sesionUsuario.getIdSuscriptor(this);
        LazyLoadingOptions opciones = new LazyLoadingOptions(desde, Constantes.CANTIDAD_ELEMENTOS_PAGINA_NOTIFICACIONES);
        List<Integer> grupos = new ArrayList<>();
        switch (grupo) {
            case GRUPO_TODOS:
                FachadaNotificaciones.getInstancia().obtenerNotificaciones(handler, idSuscriptor, false, null, opciones);
                return;
            case GRUPO_NOTIFICACIONES_PERSONALES:
                FachadaNotificaciones.getInstancia().obtenerNotificaciones(handler, idSuscriptor, true, null, opciones);
                return;
            case GRUPO_MIS_GRUPOS:
                for (GrupoSuscriptor grupoSuscrito : sesionUsuario.getGruposSuscrito())
                    grupos.add(grupoSuscrito.getIdGrupo());
                break;
            default:
                grupos.add(grupo);
        }
        FachadaNotificaciones.getInstancia().obtenerNotificaciones(handler, idSuscriptor, grupos, false, null, opciones);
    }

    private void mostrarErrorNotificaciones() {
        cargandoMasItems = false;
        findViewById(R.id.progress_cargando_notificaciones).setVisibility(View.GONE);
        findViewById(R.id.progress_cargando_mas_notificaciones).setVisibility(View.GONE);
        listaNotificaciones.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textview_error_notificaciones)).setText(R.string.error_conexion);
        findViewById(R.id.boton_reintentar_notificaciones).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_error_notificaciones).setVisibility(View.VISIBLE);
    }

    /**
     * Tapping an unread notification marks it read; the server answers with the unread count.
     */
    private void marcarLeida(final NotificacionLista notificacion) {
        if (notificacion.isLeida()) {
            return;
        }
        HandlerNotificacionesSinLeer handler = new HandlerNotificacionesSinLeer() {
            @Override
            public void onResponse(Response<Cantidad> response, Retrofit retrofit) {
                if (response.code() == Constantes.HTTP_STATUS_CODE_OK && response.body() != null) {
                    notificacion.setLeida(true);
                    adaptadorNotificaciones.notifyDataSetChanged();
                    actualizarSinLeer(response.body().getCantidad());
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        FachadaNotificaciones.getInstancia().logNotificacionLeida(handler, sesionUsuario.getIdSuscriptor(this),
                notificacion.getIdNotificacion());
    }

    private void obtenerCantidadSinLeer() {
        HandlerNotificacionesSinLeer handler = new HandlerNotificacionesSinLeer() {
            @Override
            public void onResponse(Response<Cantidad> response, Retrofit retrofit) {
                if (response.code() == Constantes.HTTP_STATUS_CODE_OK && response.body() != null) {
                    actualizarSinLeer(response.body().getCantidad());
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        FachadaNotificaciones.getInstancia().obtenerCantidadNotificacionesSinLeer(handler, sesionUsuario.getIdSuscriptor(this));
    }

    /**
     * New unread count: the subscriber, the launcher badge and (through "actualizarCuenta") the
     * drawer.
     */
    private void actualizarSinLeer(int cantidadSinLeer) {
        sesionUsuario.getSuscriptor().setNotificacionesSinLeer(cantidadSinLeer);
        UtilBadge.setBadge(getApplicationContext(), cantidadSinLeer);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constantes.NOTIFICACION_ACTUALIZAR_CUENTA));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_VER_RESPUESTAS_NOTIFICACION && data != null && data.hasExtra(Constantes.ARG_CANTIDAD_MENSAJES)) {
            int posicion = data.getIntExtra(Constantes.ARG_POSICION, -1);
            if (notificaciones != null && posicion >= 0 && posicion < notificaciones.size()) {
                // The thread was read: the row shows its new reply count and no unread marks.
                NotificacionLista notificacion = notificaciones.get(posicion);
                notificacion.setLeida(true);
                RespuestaMetadata metadata = notificacion.getMetadataRespuestas();
                if (metadata != null) {
                    metadata.setRespuestaCantidadTotal(data.getIntExtra(Constantes.ARG_CANTIDAD_MENSAJES, 0));
                    metadata.setRespuestaCantidadSinLeer(0);
                }
                adaptadorNotificaciones.notifyDataSetChanged();
                return;
            }
        }
        if (requestCode == REQUEST_VER_RESPUESTAS_NOTIFICACION || requestCode == REQUEST_ABRIR_DESDE_NOTIFICACION) {
            // Opened from a push notification: it is read now, so the list and count are reloaded.
            if (moduloActual == Constantes.NOTIFICACIONES && adaptadorFiltroGrupos != null) {
                obtenerNotificacionesDelGrupo(grupoSeleccionado, 0);
            }
            obtenerCantidadSinLeer();
        }
    }

    /**
     * Retry buttons of the notifications list and of the module fragments (android:onClick).
     */
    public void reintentarConexion(View view) {
        if (moduloActual == Constantes.NOTIFICACIONES) {
            findViewById(R.id.layout_error_notificaciones).setVisibility(View.GONE);
            findViewById(R.id.progress_cargando_notificaciones).setVisibility(View.VISIBLE);
            obtenerGrupos();
        } else {
            abrirModulo(moduloActual);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        int moduloInicial = obtenerModuloInicial();
        if (moduloActual != moduloInicial) {
            if (puedeSalirDelModulo()) {
                abrirModulo(moduloInicial);
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("moduloActual", moduloActual);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receptorActualizarCuenta != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receptorActualizarCuenta);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receptorCerrarMenu);
        }
    }
}
