package com.pelvebex.template.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.HandlerMomentosComida;
import com.pelvebex.template.fachadas.CantinaManager;
import com.pelvebex.template.fachadas.FachadaCantina;
import com.pelvebex.template.modelo.Institucion;
import com.pelvebex.template.modelo.MomentoComida;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.CantinaCalendarioDecorator;
import com.pelvebex.template.util.Util;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Screen where the user picks the consumption date and, when there is more than one, the meal
 * moment for the current cantina product. Both choices are written into CantinaManager's current
 * product.
 */
public class ActivityCantinaElegirFecha extends AppCompatActivity {

    // Atributos para el estado de la actividad
    private CantinaManager cantinaManager;

    // Atributos para la interfaz gráfica
    private Context contexto;
    private TextView btnEmpezarPedido;
    private RelativeLayout cargando;
    private LinearLayout error;

    // Otros atributos
    private List<MomentoComida> momentos;
    private boolean activityCorriendo;

    /**
     * Este método se llama cuando se crea la actividad. Se utiliza, por un lado, para configurar la
     * interfaz y, por otro lado, para cargar los datos que va a mostrar la interfaz.
     * @param savedInstanceState - Un estado anterior de la actividad
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Atributos
        activityCorriendo = true;
        contexto = this;
        cantinaManager = CantinaManager.getInstancia(); // Inicializar el state manager lo antes posible
        // Redirección si no está logueado
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            Intent intent = new Intent(this, ActivityCargando.class);
            // Clearing the task keeps Back from returning to this screen without an institution.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // Variables pasadas por intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean actividadAbiertaDesdeNotificacion = extras.getBoolean("actividadAbiertaDesdeNotificacion", false);
            if (actividadAbiertaDesdeNotificacion) {
                // The activity that opened this one from a notification receives RESULT_OK.
                setResult(RESULT_OK);
            }
        }
        // Cargar el layout
        setContentView(R.layout.activity_cantina_elegir_fecha);
        // Configurar el ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Util.setEstiloActionBar(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title is set after setSupportActionBar so it applies to the toolbar.
        Util.setTituloActionBar(this, getResources().getString(R.string.elegir_fecha));
        // Spinner de cargando
        cargando = findViewById(R.id.progress_cargando);
        TextView cargandoTexto = findViewById(R.id.progress_cargando_texto);
        cargandoTexto.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
        cargando.setVisibility(View.VISIBLE);
        // Layout de error
        error = findViewById(R.id.layout_error);
        TextView errorTexto = findViewById(R.id.textview_error);
        errorTexto.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        TextView botonReintentar = (TextView) findViewById(R.id.boton_reintentar);
        botonReintentar.setBackground(Util.crearBotonFlat(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        botonReintentar.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        botonReintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerMomentosComida();
            }
        });
        // Colores de la actividad
        findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        findViewById(R.id.layout_container_botones).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        TextView tituloMomento = findViewById(R.id.textview_elegir_fecha_pedido_titulo);
        tituloMomento.setTextColor(Util.getColor("COLOR_NEGRO"));
        TextView textoMomento = findViewById(R.id.textview_elegir_fecha_pedido_texto);
        textoMomento.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        btnEmpezarPedido = findViewById(R.id.textview_boton_continuar);
        btnEmpezarPedido.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
        btnEmpezarPedido.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
        // Al hacer click en el botón (texto) de continuar
        btnEmpezarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityCantinaElegirFecha.this, ActivityCantinaElegirProductos.class);
                startActivity(intent);
            }
        });
        // Configuración del calendario
        Calendar minDate = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        // Calendar months are 0-based while CalendarDay.from takes a 1-based month, hence the +1
        // here and in every conversion below.
        CalendarDay calendarDayMin = CalendarDay.from(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH) + 1, minDate.get(Calendar.DAY_OF_MONTH));
        MaterialCalendarView mcv = findViewById(R.id.calendarview_elegir_fecha);
        // Maximum selectable day is today plus CANTINA_MAXIMA_ANTICIPACION days in the
        // institution's time zone. For example, March 10 with a value of 7 gives March 17. The
        // minimum was read before this add because minDate is mutated here. Integer.valueOf throws
        // if the setting is missing or not numeric.
        minDate.add(Calendar.DAY_OF_MONTH, Integer.valueOf(SesionUsuario.getInstancia().getInstitucion().getConfiguracion("CANTINA_MAXIMA_ANTICIPACION")));
        mcv.state().edit().setMinimumDate(calendarDayMin).setMaximumDate(CalendarDay.from(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH) + 1, minDate.get(Calendar.DAY_OF_MONTH))).commit();
        mcv.addDecorator(calcularFechasDeshabilitadas());
        mcv.setSelectionColor(Util.getColor("COLOR_PRINCIPAL_1"));
        mcv.getLeftArrow().setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);
        mcv.getRightArrow().setColorFilter(Util.getColor("COLOR_GRIS_OSCURO"), PorterDuff.Mode.SRC_ATOP);
        mcv.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Guardar la fecha seleccionada
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
                // The month goes back to 0-based. The time is set to midnight in the institution's
                // zone so the stored date stands for the whole day.
                calendar.set(date.getYear(), date.getMonth() - 1, date.getDay(), 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                cantinaManager.getProductoActual().setConsumoFecha(calendar.getTime());
                // Habilitar el botón para empezar el pedido
                btnEmpezarPedido.setEnabled(true);
                btnEmpezarPedido.setAlpha(1f);
            }
        });
        // Configurar días bloqueados
        String diasBloqueados = SesionUsuario.getInstancia().getInstitucion().getConfiguracion("CANTINA_DIAS_BLOQUEADOS");
        Calendar consumoFecha = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        // With no date stored yet, today at midnight in the institution's zone becomes the default
        // consumption date.
        if (cantinaManager.getProductoActual().getConsumoFecha() == null) {
            consumoFecha.set(Calendar.HOUR_OF_DAY, 0);
            consumoFecha.set(Calendar.MINUTE, 0);
            consumoFecha.set(Calendar.SECOND, 0);
            consumoFecha.set(Calendar.MILLISECOND, 0);
            cantinaManager.getProductoActual().setConsumoFecha(consumoFecha.getTime());
        }
        consumoFecha.setTime(cantinaManager.getProductoActual().getConsumoFecha());
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). Subtracting 1 gives the 0 = Sunday ... 6 =
        // Saturday encoding matched against CANTINA_DIAS_BLOQUEADOS.
        int dia = consumoFecha.get(Calendar.DAY_OF_WEEK)-1;
        // Verificar que la fecha indicada ya no haya pasado
        Calendar hoy = Calendar.getInstance(TimeZone.getTimeZone(SesionUsuario.getInstancia().getInstitucion().getZonaHoraria()));
        boolean esAfterHoy = !CalendarDay.from(consumoFecha.get(Calendar.YEAR), consumoFecha.get(Calendar.MONTH) + 1, consumoFecha.get(Calendar.DAY_OF_MONTH)).isBefore(CalendarDay.from(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH) + 1, hoy.get(Calendar.DAY_OF_MONTH)));
        // The blocked days are matched as digits anywhere in the setting string. When the stored
        // date is blocked or before today, nothing is preselected and the button stays dimmed and
        // disabled until the user picks a day.
        if ((diasBloqueados != null && diasBloqueados.contains(String.valueOf(dia))) || !esAfterHoy) {
            btnEmpezarPedido.setEnabled(false);
            btnEmpezarPedido.setAlpha(0.5f);
        } else {
            mcv.setSelectedDate(CalendarDay.from(consumoFecha.get(Calendar.YEAR), consumoFecha.get(Calendar.MONTH) + 1, consumoFecha.get(Calendar.DAY_OF_MONTH)));
        }
        // Obtener el listado de momentos de comida
        obtenerMomentosComida();
    }

    /**
     * Este método recupera desde el servidor la información sobre los momentos de comida que puede
     * elegir el usuario. Cuando se completa la llamada, se actualiza la interfaz con la información
     * recuperada, o se muestra un mensaje de error en caso de que la llamada sea fallida.
     */
    public void obtenerMomentosComida() {        // Refrescar la interfaz
        // A retry hides the error layout and shows the spinner again before calling the API.
        error.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);
        // Obtener la información de la API
        HandlerMomentosComida handler = new HandlerMomentosComida() {
            @Override
            public void onResponse(Response<List<MomentoComida>> response, Retrofit retrofit) {
                // The list is stored before the running check, so the radio listener below always
                // reads the latest response.
                momentos = response.body();
                // No está corriendo la vista -> salir
                if (!activityCorriendo) return;
                if (response.code() == Constantes.HTTP_STATUS_CODE_OK && momentos != null && !momentos.isEmpty()) {
                    // Guardar los momentos de comida y configurar el radioGroup
                    cantinaManager.setTodosLosMomentos(momentos);
                    final RadioGroup radioGroup = findViewById(R.id.radiogroup_momentos_pedido);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            if (momentos == null) return;
                            for (MomentoComida momento : momentos) {
                                // Radio button ids are the meal moment ids (set below), so the
                                // checked id maps straight back to its moment.
                                if (momento.getIdMomentoComida() == checkedId) {
                                    cantinaManager.getProductoActual().setMomentoComida(momento);
                                }
                            }
                        }
                    });
                    // Cambiar la visibilidad del cargando
                    cargando.setVisibility(View.GONE);
                    error.setVisibility(View.GONE);
                    // Elegir el primer momento si aún no se ha definido
                    if (cantinaManager.getProductoActual().getMomentoComida() == null) {
                        // The list is non-empty here, so index 0 exists.
                        cantinaManager.getProductoActual().setMomentoComida(momentos.get(0));
                    }
                    // Parte dinámica de la interfaz
                    View separador = findViewById(R.id.separador);
                    TextView textoPedido = findViewById(R.id.textview_elegir_fecha_pedido_titulo);
                    // With a single meal moment there is nothing to choose. Only the date title is
                    // shown and the radio group is hidden.
                    if (momentos.size() == 1) {
                        textoPedido.setText(getResources().getString(R.string.elegir_fecha_pedido_titulo_fecha));
                        radioGroup.setVisibility(View.GONE);
                        separador.setVisibility(View.GONE);
                    } else {
                        for (MomentoComida momentoComida : momentos) { // Crear un radioButton para cada menú
                            RadioButton botonRadio = new RadioButton(contexto);
                            botonRadio.setId(momentoComida.getIdMomentoComida());
                            botonRadio.setTextSize(16);
                            botonRadio.setText(momentoComida.getNombre());
                            botonRadio.setTextColor(Util.getColor("COLOR_NEGRO"));
                            if (momentoComida.getIdMomentoComida() == cantinaManager.getProductoActual().getMomentoComida().getIdMomentoComida()) {
                                botonRadio.setChecked(true);
                            }
                            botonRadio.setButtonTintList(new ColorStateList(
                                    new int[][] {
                                            new int[]{ -android.R.attr.state_checked },
                                            new int[]{ android.R.attr.state_checked }
                                    },
                                    new int[] {
                                            Util.getColor("COLOR_GRIS_OSCURO"),
                                            Util.getColor("COLOR_PRINCIPAL_1")
                                    }
                            ));
                            botonRadio.invalidate(); // Actualizar el botonRadio para que tenga los cambios hechos
                            botonRadio.setPadding(0, Util.dpToPixels(10, contexto), 0, Util.dpToPixels(10, contexto));
                            radioGroup.addView(botonRadio);
                        }
                        // Checkear el primer botón de la lista si no hay ninguno marcado
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                        }
                        radioGroup.setVisibility(View.VISIBLE);
                        separador.setBackgroundColor(Util.getColor("COLOR_GRIS_CLARO"));
                        separador.setVisibility(View.VISIBLE);
                        textoPedido.setText(getResources().getString(R.string.elegir_fecha_pedido_titulo_momento));
                    }
                    // Refrescar la interfaz
                    findViewById(R.id.layout_container).setVisibility(View.VISIBLE);
                    // The redirect waits until a meal moment is set on the current product.
                    if (cantinaManager.isCreandoNuevoMomento()) {
                        // Redirección a elegir productos una vez que ya esté definido el momento
                        Intent intent = new Intent(contexto, ActivityCantinaElegirProductos.class);
                        startActivity(intent);
                    }
                } else {
                    // A non-200 code, a null body or an empty list all show the same connection
                    // error.
                    onFailure(null);             // Ocurrió un error en la conexión. En ese caso se usará el onFailure (abajo)
                }
            }

            @Override
            public void onFailure(Throwable t) {
                cargando.setVisibility(View.GONE);
                TextView textoError = findViewById(R.id.textview_error);
                textoError.setText(getResources().getText(R.string.error_conexion));
                error.setVisibility(View.VISIBLE);
            }
        };
        FachadaCantina.getInstancia().obtenerMomentosComida(handler);
    }

    /**
     * Este método retorna el CantinaCalendarioDecorator que se utiliza como parámetro para añadir
     * un decorador al MaterialCalendarView y que este muestre los días que no se encuentran
     * disponibles para elegir como fecha.
     * @return Retorna el CantinaCalendarioDecorator ya configurado con las fechas bloqueadas.
     */
    public CantinaCalendarioDecorator calcularFechasDeshabilitadas() {
        // Builds the list of days inside the advance window whose weekday appears in
        // CANTINA_DIAS_BLOQUEADOS, for the decorator to mark as unavailable.
        ArrayList<CalendarDay> fechasDeshabilitadas = new ArrayList<CalendarDay>();
        // Recuperar las opciones de configuración
        Institucion institucion = SesionUsuario.getInstancia().getInstitucion();
        int maximaAnticipacion = Integer.valueOf(institucion.getConfiguracion("CANTINA_MAXIMA_ANTICIPACION"));
        Calendar max = Calendar.getInstance();
        // The advance is added in hours. For example, 7 days is 168 hours from now.
        max.setTime(Util.datePlusHours(new Date(), (maximaAnticipacion*24)));
        String diasBloqueados = institucion.getConfiguracion("CANTINA_DIAS_BLOQUEADOS");
        // Recorrer la CANTINA_MAXIMA_ANTICIPACION (incluyendo el último día)
        Calendar hoy = Calendar.getInstance();
        hoy.setTime(new Date());
        CalendarDay cdActual = CalendarDay.from(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH) + 1, hoy.get(Calendar.DAY_OF_MONTH));
        CalendarDay cdMax = CalendarDay.from(max.get(Calendar.YEAR), max.get(Calendar.MONTH) + 1, max.get(Calendar.DAY_OF_MONTH));
        // Walks from today up to and including the maximum day, the last one the calendar lets
        // pick. For example, a value of 7 checks today through today + 7.
        while (!cdMax.isBefore(cdActual)) {
            // Verificar si el día tiene que ser bloqueado (0 = domingo ... 6 = sábado)
            int dia = cdActual.getDate().getDayOfWeek().getValue();
            // java.time numbers Monday 1 through Sunday 7. Sunday is remapped to 0 to match the
            // setting's 0 = Sunday ... 6 = Saturday encoding.
            if (dia == 7) dia = 0; // Domingo
            if (diasBloqueados != null && diasBloqueados.contains(String.valueOf(dia))) {
                fechasDeshabilitadas.add(CalendarDay.from(cdActual.getDate()));
            }
            // Advances the Calendar and rebuilds cdActual from it, since CalendarDay itself is not
            // incremented.
            hoy.add(Calendar.DAY_OF_MONTH, 1);
            cdActual = CalendarDay.from(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH) + 1, hoy.get(Calendar.DAY_OF_MONTH));
        }
        // Guardar todo en un calendario decorador
        return new CantinaCalendarioDecorator(fechasDeshabilitadas);
    }

    /**
     * Este método se llama cuando se selecciona un elemento del ActionBar.
     * @param item - Elemento seleccionado en el ActionBar.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.accion_ver_carrito:
                Intent intent = new Intent(contexto, ActivityCantinaResumenPedido.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Este método hace referencia a modificar la apariencia del menu de ActionBar.
     * @param menu - Menu a configurar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cantina, menu);
        // Ver el carrito
        if (cantinaManager.getPedido().getProductos() == null || cantinaManager.getPedido().getProductos().size() == 0) {
            menu.findItem(R.id.accion_ver_carrito).setVisible(false);
        } else {
            menu.findItem(R.id.accion_ver_carrito).setVisible(true);
            // Crear el listener del botón
            final MenuItem menuItem = menu.findItem(R.id.accion_ver_carrito);
            View actionView = menuItem.getActionView();
            // The cart item uses a custom action view, which receives the clicks itself. They are
            // forwarded so the same handler opens the order summary.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });
            // Configurar la cantidad de productos
            TextView badge = (TextView)actionView.findViewById(R.id.textview_badge);
            ImageView icono = (ImageView)actionView.findViewById(R.id.imageview_icono);
            icono.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            // Ver si el nivel de alerta debe mostrarse o no
            if (badge != null) {
                if (cantinaManager.getPedido().getProductos().size() == 0) {
                    if(badge.getVisibility() != View.GONE) badge.setVisibility(View.GONE);
                } else {
                    // The badge shows at most 99.
                    badge.setText(String.valueOf(Math.min(cantinaManager.getPedido().getProductos().size(), 99)));
                    if(badge.getVisibility() != View.VISIBLE) badge.setVisibility(View.VISIBLE);
                }
            }
        }
        // Actualización del color de los menuItem
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // mutate gives this menu its own drawable state, so the tint does not spread to
                // other uses of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(Util.getColor("COLOR_BARRA_OPUESTO"), PorterDuff.Mode.SRC_ATOP);
            }
            // The title is wrapped in a span so its text takes the toolbar's opposite color.
            SpannableString spanString = new SpannableString(item.getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(Util.getColor("COLOR_BARRA_OPUESTO")), 0, spanString.length(), 0);
            item.setTitle(spanString);
        }
        return true;
    }

    /**
     * Este método se llama cuando se destruye la actividad, para evitar que se actualicen los datos
     * de la actividad, ya que esta ya no existe.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending API responses from updating the views once the screen is gone.
        activityCorriendo = false;
    }

    /**
     * Este método se llama cuando se muestra por primera vez la actividad o cuando se retoma luego
     * de haber estado en pausa. En este caso, se invalida el menu de la ActionBar para actualizar
     * el numero de productos en el carrito que esta pendiente de confirmar.
     */
    @Override
    public void onResume() {
        super.onResume();
        activityCorriendo = true;
        // Rebuilds the menu so the cart badge reflects products added on other screens.
        invalidateOptionsMenu();
    }
}
