/*
 * Shows and edits the signed-in subscriber's profile. The screen has fixed name, surname, email
 * and password fields, plus one widget per institution-defined subscriber attribute, built at
 * runtime with the attribute id as its view id. onCreate reads the subscriber from the
 * SesionUsuario singleton, builds the screen through crearLayout and prefills it.
 * guardarCambiosPerfil validates through validarCampos, which also collects the attribute values
 * into the atributosSuscriptor field, then swaps to a loading layout and sends everything through
 * FachadaSuscriptores. The Retrofit callback either stores the changes in the session and
 * finishes, or rebuilds and refills the form and shows an error, checking activityCorriendo before
 * it shows toasts or finishes.
 */
package com.pelvebex.template.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.Atributo;
import com.pelvebex.template.modelo.AtributoSuscriptor;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.squareup.okhttp.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import retrofit.Retrofit;

/**
 * Sets RESULT_OK when opened and again after a successful save, so a caller that started it for a
 * result receives OK either way. The public methods that take a single View parameter have the
 * form that android:onClick layout attributes require.
 */
public class ActivityPerfil extends AppCompatActivity
{
    /**
     * Attribute values collected by the last validarCampos call, one entry per institution
     * attribute in the institution's order; null until the first save attempt. The save request
     * sends this list, the error paths use it to refill the rebuilt form, and a successful save
     * stores it on the subscriber.
     */
    private List<AtributoSuscriptor> atributosSuscriptor;
    /**
     * Session singleton, cached in onCreate; its institution supplies the attribute definitions,
     * the configuration keys and the time zone used for every date conversion here.
     */
    private SesionUsuario sesionUsuario;
    /**
     * Subscriber taken from the session; its fields prefill the form, and it is updated in place
     * only after the server accepts a save.
     */
    private Suscriptor suscriptor;
    /**
     * True between onCreate/onResume and onDestroy; the asynchronous save callback reads it before
     * showing toasts or finishing, because the response may arrive after the activity is gone.
     */
    private boolean activityCorriendo;
    /**
     * Activity reference passed to the Util drawable builders in crearLayout; it refers to this
     * same object for its whole life.
     */
    private final Context contexto = this;

    /**
     * Only proceeds when the session already holds an institution. The rest of the class calls
     * getInstitucion() directly, so when it is null the user is sent to ActivityCargando instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SesionUsuario usuario = SesionUsuario.getInstancia();
        if(usuario.getInstitucion() == null)
        {
            Intent intent = new Intent(this, ActivityCargando.class);
            // CLEAR_TASK combined with NEW_TASK empties the current task, so back navigation
            // cannot return to this screen, which never got a layout.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The else branch is skipped, so onCreate ends here and finish() keeps an empty
            // activity from staying open.
            finish();
        }
        else
        {
            activityCorriendo = true;
            // Set before any edit, so leaving with back still reports RESULT_OK to a caller.
            setResult(RESULT_OK);
            sesionUsuario = SesionUsuario.getInstancia();
            suscriptor = sesionUsuario.getSuscriptor();
            // crearLayout reads sesionUsuario and suscriptor, so both must be assigned first; it
            // also creates and prefills the attribute widgets. The fixed fields are filled just
            // after, with the stored password written into both password boxes so they match until
            // the user edits one.
            crearLayout();
            ((EditText)findViewById(R.id.editText_nombre)).setText(suscriptor.getNombre());
            ((EditText)findViewById(R.id.editText_apellido)).setText(suscriptor.getApellido());
            ((EditText)findViewById(R.id.editText_email)).setText(suscriptor.getEmail());
            ((EditText)findViewById(R.id.edittext_password)).setText(suscriptor.getPassword());
            ((EditText)findViewById(R.id.editText_confirmar_password)).setText(suscriptor.getPassword());
        }
    }

    /**
     * Builds the whole form from scratch. It runs on creation and again from the save callback,
     * because saving replaces the content view with a loading layout and the form must exist again
     * before it can be refilled. Each call inflates a new view tree, so earlier typed values are
     * lost unless the caller writes them back.
     */
    public void crearLayout()
    {
        // Replacing the content view discards the previous widgets, including the dynamically
        // added attribute views, so the helper below recreates them instead of adding duplicates.
        setContentView(R.layout.activity_perfil);
        findViewById(R.id.layout_activity_perfil).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Util.setEstiloActionBar(this);
        Util.setTituloActionBar(this, getResources().getString(R.string.editar_perfil));
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView)findViewById(R.id.textview_etiqueta_nombre)).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        // The same styling is repeated for each fixed field: label colour, lined background, hint
        // colour and text colour. validarCampos later changes only the background line, between
        // COLOR_GRIS_MEDIO and COLOR_ERROR.
        EditText editText = findViewById(R.id.editText_nombre);
        editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), contexto));
        editText.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editText.setTextColor(Util.getColor("COLOR_NEGRO"));

        ((TextView)findViewById(R.id.textview_etiqueta_apellido)).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        editText = findViewById(R.id.editText_apellido);
        editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), contexto));
        editText.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editText.setTextColor(Util.getColor("COLOR_NEGRO"));

        ((TextView)findViewById(R.id.textview_etiqueta_email)).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        editText = findViewById(R.id.editText_email);
        editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), contexto));
        editText.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editText.setTextColor(Util.getColor("COLOR_NEGRO"));

        ((TextView)findViewById(R.id.textview_etiqueta_password)).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        editText = findViewById(R.id.edittext_password);
        editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), contexto));
        editText.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editText.setTextColor(Util.getColor("COLOR_NEGRO"));

        ((TextView)findViewById(R.id.textview_etiqueta_confirmar_password)).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        editText = findViewById(R.id.editText_confirmar_password);
        editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), contexto));
        editText.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editText.setTextColor(Util.getColor("COLOR_NEGRO"));

        // Attribute widgets must exist before the login-field block below, which looks them up by
        // attribute id. The helper appends them to layout_registro_atributos in the institution's
        // attribute order.
        crearCamposAtributosSuscriptor();

        TextView botonGuardar = findViewById(R.id.boton_guardar_cambios);
        botonGuardar.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, contexto));
        botonGuardar.setTextColor(Util.getColor("COLOR_OPUESTO_1"));

        TextView botonCerrar = findViewById(R.id.boton_logout);
        botonCerrar.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_GRIS_CLARO"), Util.getColor("COLOR_GRIS_MEDIO"), 4, contexto));
        botonCerrar.setTextColor(Util.getColor("COLOR_NEGRO"));

        // The username box, active-sessions list, other-session button and divider are in the
        // layout but hidden here. guardarCambiosPerfil still reads the hidden username box and
        // sends its text.
        findViewById(R.id.textview_etiqueta_usuario).setVisibility(View.GONE);
        findViewById(R.id.editText_usuario).setVisibility(View.GONE);
        findViewById(R.id.layout_sesiones_activas).setVisibility(View.GONE);
        findViewById(R.id.boton_iniciar_otra_sesion).setVisibility(View.GONE);
        findViewById(R.id.linea_division).setVisibility(View.GONE);

        // El campo usado para el login no se puede editar
        if(sesionUsuario.getInstitucion().moduloActivo(Constantes.INSTITUCION_PRIVADA))
        {
            // When present, this configuration value holds the numeric id of the attribute used
            // for login; when absent, the email is the login field.
            String campoLoginId = sesionUsuario.getInstitucion().getConfiguracion("CAMPO_LOGIN");
            // Locking removes the key listener and focusability so the text cannot be typed over,
            // and greys the text.
            if(campoLoginId == null)
            {
                ((EditText)findViewById(R.id.editText_email)).setKeyListener(null);
                findViewById(R.id.editText_email).setFocusable(false);
                ((EditText)findViewById(R.id.editText_email)).setTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
            }
            else
            {
                // Integer.parseInt throws NumberFormatException when the configuration value is
                // not a decimal integer, which aborts building the layout.
                Integer campoLoginIdInt = Integer.parseInt(campoLoginId);
                List<Atributo> atributos = sesionUsuario.getInstitucion().getAtributosSuscriptor();
                boolean campoLoginEncontrado = false;
                Iterator<Atributo> iterator = atributos.iterator();
                // Stops at the first attribute whose id matches; if none matches, no field is
                // locked.
                while(iterator.hasNext() && !campoLoginEncontrado)
                {
                    Atributo atributo = iterator.next();
                    // The ids are compared by numeric value. A match locks the widget that
                    // crearCamposAtributosSuscriptor created for that attribute, found through its
                    // view id.
                    if(atributo.getIdAtributo() == campoLoginIdInt)
                    {
                        ((EditText)findViewById((int)atributo.getIdAtributo())).setKeyListener(null);
                        findViewById((int)atributo.getIdAtributo()).setFocusable(false);
                        ((EditText)findViewById((int)atributo.getIdAtributo())).setTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
                        campoLoginEncontrado = true;
                    }
                }
            }
        }
    }

    /**
     * Creates one input per institution attribute and prefills it from the subscriber's stored
     * values: an EditText for text, a click-to-pick TextView for dates, and a label with a
     * CheckBox for booleans. Each input's view id is the attribute id cast to int, which is how
     * crearLayout, validarCampos and the save callback find it again.
     */
    private void crearCamposAtributosSuscriptor()
    {
        Iterator<Atributo> atributos = sesionUsuario.getInstitucion().getAtributosSuscriptor().iterator();
        // This local list shadows the field of the same name; it holds the subscriber's stored
        // values, not the ones collected by validarCampos.
        List<AtributoSuscriptor> atributosSuscriptor = suscriptor.getAtributos();
        while(atributos.hasNext())
        {
            Atributo atributo = atributos.next();
            // Null when the subscriber has no value for this attribute; each branch below then
            // leaves its widget empty or unchecked.
            String valor = getValorAtributoSuscriptor((int)atributo.getIdAtributo(), atributosSuscriptor);
            switch(atributo.getTipoDato())
            {
                case Constantes.TIPO_DATO_TEXTO:
                    crearEtiquetaCampo(atributo);
                    EditText editText = new EditText(this);
                    // The cast keeps only the low 32 bits of the id; every later lookup applies
                    // the same cast, so it finds this view.
                    editText.setId((int)atributo.getIdAtributo());
                    editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    editText.setPadding(0, 0, 0, Util.dpToPixels(4, getWindowManager()));
                    editText.setSingleLine(true);
                    editText.setTextColor(Util.getColor("COLOR_NEGRO"));
                    editText.setTextSize(16);
                    editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                    editText.setHint(getResources().getString(R.string.escribe_tu) + " " + atributo.getNombre().toLowerCase());
                    editText.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
                    // Caps typed text at 100 characters.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    ((LinearLayout)findViewById(R.id.layout_registro_atributos)).addView(editText);
                    if(valor != null)
                    {
                        editText.setText(valor);
                    }
                    break;
                // Dates appear as dd-MM-yyyy text in a plain TextView that is filled through the
                // picker attached below. The stored value is milliseconds since the epoch.
                case Constantes.TIPO_DATO_FECHA:
                    crearEtiquetaCampo(atributo);
                    TextView textView = new TextView(this);
                    textView.setId((int)atributo.getIdAtributo());
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textView.setPadding(0, 0, 0, Util.dpToPixels(4, getWindowManager()));
                    textView.setSingleLine(true);
                    textView.setTextColor(Util.getColor("COLOR_NEGRO"));
                    textView.setTextSize(16);
                    textView.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                    textView.setHint(getResources().getString(R.string.escribe_tu) + " " + atributo.getNombre().toLowerCase());
                    textView.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
                    ((LinearLayout)findViewById(R.id.layout_registro_atributos)).addView(textView);
                    crearDatePicker(textView, (int)atributo.getIdAtributo());
                    // The stored value is parsed with Long.parseLong and formatted in the
                    // institution's zone; for example, 86400000 with a UTC zone shows 02-01-1970.
                    // A non-numeric value throws NumberFormatException.
                    if(valor != null && !valor.isEmpty())
                    {
                        long millis = Long.parseLong(valor);
                        Date fecha = new Date(millis);
                        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
                        formato.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                        String fechaString = formato.format(fecha);
                        textView.setText(fechaString);
                    }
                    break;
                // No separate label is made: the attribute name sits at the left of a
                // RelativeLayout row, with the CheckBox aligned right and both vertically centred.
                case Constantes.TIPO_DATO_BOOLEAN:
                    RelativeLayout relativeLayout = new RelativeLayout(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, Util.dpToPixels(14, getWindowManager()), 0, 0);
                    relativeLayout.setLayoutParams(layoutParams);
                    ((LinearLayout)findViewById(R.id.layout_registro_atributos)).addView(relativeLayout);

                    TextView textViewCheckbox = new TextView(this);
                    RelativeLayout.LayoutParams layoutParamsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
                    textViewCheckbox.setLayoutParams(layoutParamsTextView);
                    textViewCheckbox.setText(atributo.getNombre());
                    textViewCheckbox.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                    textViewCheckbox.setTextSize(14.0F);
                    relativeLayout.addView(textViewCheckbox);

                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setId((int)atributo.getIdAtributo());
                    RelativeLayout.LayoutParams layoutParamsCheckBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsCheckBox.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParamsCheckBox.addRule(RelativeLayout.CENTER_VERTICAL);
                    checkBox.setLayoutParams(layoutParamsCheckBox);
                    // Not focusable in either mode, so tapping it toggles it without moving
                    // keyboard focus onto it.
                    checkBox.setFocusable(false);
                    checkBox.setFocusableInTouchMode(false);
                    relativeLayout.addView(checkBox);
                    // Only the exact string true checks the box; any other stored value unchecks
                    // it, and null leaves it in its default unchecked state.
                    if(valor != null)
                    {
                        if(valor.equals("true"))
                        {
                            checkBox.setChecked(true);
                        }
                        else
                        {
                            checkBox.setChecked(false);
                        }
                    }
                    break;
                // Unknown data types get no widget and are only printed to standard output.
                // validarCampos still adds a valueless entry for them, and the callback's switch
                // ignores them.
                default:
                    System.out.println("ATRIBUTOS DEFAULT: " + atributo.getNombre());
                    break;
            }
        }
    }

    /**
     * Adds the attribute name as a label with a 14dp top margin in layout_registro_atributos. The
     * text and date branches call it right before adding their input, so each label sits directly
     * above its field.
     */
    private void crearEtiquetaCampo(Atributo atributo)
    {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Util.dpToPixels(14, getWindowManager()), 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(atributo.getNombre());
        textView.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        textView.setTextSize(14.0F);
        ((LinearLayout)findViewById(R.id.layout_registro_atributos)).addView(textView);
    }

    /**
     * Tapping the field opens a DatePickerDialog at the calendar's current date; choosing a date
     * stores it in that calendar and writes it out through actualizarFecha. The calendar starts at
     * the present moment in the institution's zone, not at the stored value.
     */
    private void crearDatePicker(TextView textView, int idAtributo)
    {
        // One Calendar per field, shared by both listeners, so reopening the dialog starts at the
        // last picked date.
        final Calendar myCalendar = Calendar.getInstance(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
            {
                // Only year, month and day change; the time of day set at creation stays. Only the
                // date is formatted, and validarCampos parses the text back to midnight.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                actualizarFecha(myCalendar, idAtributo);
            }
        };

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // DatePickerDialog takes a zero-based month, the same form Calendar.MONTH returns
                // and onDateSet passes back.
                new DatePickerDialog(ActivityPerfil.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Formats the picked date as dd-MM-yyyy in the institution's zone, the same pattern and zone
     * that validarCampos parses, so the text converts back to a millisecond value.
     */
    private void actualizarFecha(Calendar myCalendar, int idAtributo)
    {
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
        formato.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
        // Finds the date view by attribute id in the current layout.
        TextView textViewFecha = findViewById(idAtributo);
        textViewFecha.setText(formato.format(myCalendar.getTime()));
    }

    /**
     * Searches the given list linearly for the attribute id while counting the position, then
     * reads the value at that position from the subscriber's own list.
     * crearCamposAtributosSuscriptor passes that same list, so both lookups refer to one entry.
     */
    public String getValorAtributoSuscriptor(int idAtributo, List<AtributoSuscriptor> atributosSuscriptor)
    {
        int posCampo = 0;
        Iterator<AtributoSuscriptor> atributoSuscriptorIterator = atributosSuscriptor.iterator();
        while (atributoSuscriptorIterator.hasNext())
        {
            AtributoSuscriptor atributoSuscriptor = atributoSuscriptorIterator.next();
            if(atributoSuscriptor.getIdAtributo() == idAtributo)
            {
                return suscriptor.getAtributos().get(posCampo).getValor();
            }
            posCampo++;
        }
        // Null when no entry has the id, including when the list is empty.
        return null;
    }

    /**
     * Save click handler. It reads the fixed fields, stops with a toast when offline, and stops
     * silently when validation fails, since validarCampos shows its own toast. Otherwise it builds
     * the callback, shows the loading layout and sends the request; all later UI work happens in
     * the callback.
     */
    public void guardarCambiosPerfil(View view)
    {
        final String nombre = ((EditText)findViewById(R.id.editText_nombre)).getText().toString().trim();
        final String apellido = ((EditText)findViewById(R.id.editText_apellido)).getText().toString().trim();
        final String email = ((EditText)findViewById(R.id.editText_email)).getText().toString().trim();
        // crearLayout hides this box, so this is whatever text it holds; the value is sent and,
        // after a successful save, stored on the subscriber.
        final String usuario = ((EditText)findViewById(R.id.editText_usuario)).getText().toString().trim();
        // Passwords are not trimmed, so leading or trailing spaces are kept and count in the
        // confirmation comparison.
        final String password = ((EditText)findViewById(R.id.edittext_password)).getText().toString();
        final String confirmarPassword = ((EditText)findViewById(R.id.editText_confirmar_password)).getText().toString();
        if(Util.isOnline(this))
        {
            // Besides checking fields, this call rebuilds the atributosSuscriptor field from the
            // widgets. The request and both callback branches rely on that list, so it must run
            // first.
            if (validarCampos(nombre, apellido, email, password, confirmarPassword))
            {
                // The final locals captured here let the callback restore what the user typed,
                // because the loading layout set below replaces the form views.
                retrofit.Callback<Response> cbModificar = new retrofit.Callback<Response>()
                {
                    @Override
                    public void onResponse(retrofit.Response<Response> response, Retrofit retrofit)
                    {
                        // Any non-2xx response rebuilds the form with crearLayout, then writes
                        // back the captured fixed values and, for each attribute, the value from
                        // atributosSuscriptor, converting dates from milliseconds back to
                        // dd-MM-yyyy.
                        if(!response.isSuccess())
                        {
                            // The rebuilt attribute widgets start with the subscriber's stored
                            // values; the loop below overwrites them with the values the user
                            // submitted.
                            crearLayout();
                            ((EditText)findViewById(R.id.editText_nombre)).setText(nombre);
                            ((EditText)findViewById(R.id.editText_apellido)).setText(apellido);
                            ((EditText)findViewById(R.id.editText_email)).setText(email);
                            ((EditText)findViewById(R.id.edittext_password)).setText(password);
                            ((EditText)findViewById(R.id.editText_confirmar_password)).setText(confirmarPassword);
                            Iterator<AtributoSuscriptor> atributosSuscriptor = ActivityPerfil.this.atributosSuscriptor.iterator();
                            while(atributosSuscriptor.hasNext())
                            {
                                AtributoSuscriptor atributoSuscriptor = atributosSuscriptor.next();
                                switch(atributoSuscriptor.getTipoDato())
                                {
                                    case Constantes.TIPO_DATO_TEXTO:
                                        ((EditText)findViewById((int)atributoSuscriptor.getIdAtributo())).setText(atributoSuscriptor.getValor());
                                        break;
                                    // Date entries whose text did not parse were stored as null
                                    // and are skipped here, so those fields keep the stored value
                                    // from the rebuild.
                                    case Constantes.TIPO_DATO_FECHA:
                                        if(atributoSuscriptor.getValor() != null && !atributoSuscriptor.getValor().isEmpty())
                                        {
                                            long millis = Long.parseLong(atributoSuscriptor.getValor());
                                            Date fecha = new Date(millis);
                                            SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
                                            formato.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                                            String fechaString = formato.format(fecha);
                                            TextView textViewFecha = findViewById((int)atributoSuscriptor.getIdAtributo());
                                            textViewFecha.setText(fechaString);
                                        }
                                        break;
                                    case Constantes.TIPO_DATO_BOOLEAN:
                                        // Boolean entries hold true or false at this point, since
                                        // validarCampos sets them from isChecked.
                                        if(atributoSuscriptor.getValor().equals("true"))
                                        {
                                            ((CheckBox)findViewById((int)atributoSuscriptor.getIdAtributo())).setChecked(true);
                                        }
                                        else
                                        {
                                            ((CheckBox)findViewById((int)atributoSuscriptor.getIdAtributo())).setChecked(false);
                                        }
                                        break;
                                }
                            }

                            // Messages appear only while the activity is alive; the form rebuild
                            // above runs either way.
                            if(ActivityPerfil.this.activityCorriendo)
                            {
                                // A forbidden status is reported as the login value already being
                                // registered. The message names the login field: email when
                                // CAMPO_LOGIN is unset, otherwise the name of the attribute whose
                                // id matches it.
                                if(response.code() == Constantes.HTTP_STATUS_CODE_FORBIDDEN)
                                {
                                    if(sesionUsuario.getInstitucion().getConfiguracion("CAMPO_LOGIN") == null)
                                    {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_registro_usuario_registrado) + " email.", Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        String campoLoginId = sesionUsuario.getInstitucion().getConfiguracion("CAMPO_LOGIN");
                                        if(campoLoginId != null)
                                        {
                                            Integer campoLoginIdInt = Integer.parseInt(campoLoginId);
                                            List<Atributo> atributos = sesionUsuario.getInstitucion().getAtributosSuscriptor();
                                            boolean campoLoginEncontrado = false;
                                            Iterator<Atributo> iterator = atributos.iterator();
                                            // Shows at most one toast, for the first matching
                                            // attribute; no match shows nothing.
                                            while(iterator.hasNext() && !campoLoginEncontrado)
                                            {
                                                Atributo atributo = iterator.next();
                                                if(atributo.getIdAtributo() == campoLoginIdInt)
                                                {
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_registro_usuario_registrado) + " " + atributo.getNombre() + ".", Toast.LENGTH_LONG).show();
                                                    campoLoginEncontrado = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Every other unsuccessful code gets the generic server error.
                                    Toast.makeText(getApplicationContext(), R.string.error_servidor, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else
                        {
                            // The server accepted the changes, so the in-memory subscriber takes
                            // the submitted values, including the attribute list built by
                            // validarCampos. The session is then reinitialised with that
                            // subscriber, even if the activity has been destroyed meanwhile.
                            ActivityPerfil.this.suscriptor.setNombre(nombre);
                            ActivityPerfil.this.suscriptor.setApellido(apellido);
                            ActivityPerfil.this.suscriptor.setEmail(email);
                            ActivityPerfil.this.suscriptor.setUsuario(usuario);
                            ActivityPerfil.this.suscriptor.setPassword(password);
                            ActivityPerfil.this.suscriptor.setAtributos(atributosSuscriptor);
                            sesionUsuario.inicializarSesion(getApplicationContext(), suscriptor);

                            // Finishing returns RESULT_OK with an empty intent to the caller; this
                            // is skipped once the activity is destroyed.
                            if(activityCorriendo)
                            {
                                Intent returnIntent = new Intent();
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t)
                    {
                        // After destruction a transport failure does nothing. Otherwise it
                        // restores the form as the unsuccessful-response branch does and shows a
                        // connection error.
                        if(ActivityPerfil.this.activityCorriendo)
                        {
                            crearLayout();
                            ((EditText)findViewById(R.id.editText_nombre)).setText(nombre);
                            ((EditText)findViewById(R.id.editText_apellido)).setText(apellido);
                            ((EditText)findViewById(R.id.editText_email)).setText(email);
                            ((EditText)findViewById(R.id.edittext_password)).setText(password);
                            ((EditText)findViewById(R.id.editText_confirmar_password)).setText(confirmarPassword);
                            Iterator<AtributoSuscriptor> atributosSuscriptor = ActivityPerfil.this.atributosSuscriptor.iterator();
                            while(atributosSuscriptor.hasNext())
                            {
                                AtributoSuscriptor atributoSuscriptor = atributosSuscriptor.next();
                                switch(atributoSuscriptor.getTipoDato())
                                {
                                    case Constantes.TIPO_DATO_TEXTO:
                                        ((EditText)findViewById((int)atributoSuscriptor.getIdAtributo())).setText(atributoSuscriptor.getValor());
                                        break;
                                    case Constantes.TIPO_DATO_FECHA:
                                        if(atributoSuscriptor.getValor() != null && !atributoSuscriptor.getValor().isEmpty())
                                        {
                                            long millis = Long.parseLong(atributoSuscriptor.getValor());
                                            Date fecha = new Date(millis);
                                            SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
                                            formato.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                                            String fechaString = formato.format(fecha);
                                            TextView textViewFecha = findViewById((int)atributoSuscriptor.getIdAtributo());
                                            textViewFecha.setText(fechaString);
                                        }
                                        break;
                                    case Constantes.TIPO_DATO_BOOLEAN:
                                        if(atributoSuscriptor.getValor().equals("true"))
                                        {
                                            ((CheckBox)findViewById((int)atributoSuscriptor.getIdAtributo())).setChecked(true);
                                        }
                                        else
                                        {
                                            ((CheckBox)findViewById((int)atributoSuscriptor.getIdAtributo())).setChecked(false);
                                        }
                                        break;
                                }
                            }
                            Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // Read before the content view changes; the id comes from the session stored for
                // the application context.
                Long idSuscriptor = sesionUsuario.getIdSuscriptor(getApplicationContext());
                // Swaps the form for the loading layout. The form views are gone until a callback
                // calls crearLayout or the activity finishes.
                setContentView(R.layout.layout_cargando);
                // Sends all fixed values and the collected attribute list; cbModificar receives
                // the outcome.
                FachadaSuscriptores.getInstancia().modificarDatosSuscriptor(cbModificar, nombre, apellido, email, usuario, password, idSuscriptor, atributosSuscriptor);
            }
        }
        else
        {
            // Offline: nothing is validated or sent.
            Toast.makeText(this, R.string.error_conexion, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens ActivityLoginOpciones on top of this screen, leaving this activity in the back stack;
     * offline it only shows a toast.
     */
    public void iniciarOtraSesion(View view)
    {
        if(Util.isOnline(this))
        {
            Intent intent = new Intent(ActivityPerfil.this, ActivityLoginOpciones.class);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(this, R.string.error_conexion_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server to end the session identified by the stored uuid and subscriber id. Only an
     * HTTP 200 reply clears the local session and restarts at ActivityCargando in a fresh task;
     * any other code or a failure shows a connection error and leaves the session as it was.
     */
    public void logoutPerfil(View view)
    {
        if(Util.isOnline(this))
        {
            retrofit.Callback<Response> cbLogout = new retrofit.Callback<Response>()
            {
                @Override
                public void onResponse(retrofit.Response<Response> response, Retrofit retrofit)
                {
                    if(response.code() == Constantes.HTTP_STATUS_CODE_OK)
                    {
                        // The local session is cleared only after the server confirms the logout.
                        sesionUsuario.borrarSesion(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), ActivityCargando.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable t)
                {
                    Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_LONG).show();
                }
            };
            FachadaSuscriptores.getInstancia().logout(cbLogout, sesionUsuario.getUuid(this), sesionUsuario.getIdSuscriptor(this));
        }
        else
        {
            Toast.makeText(this, R.string.error_conexion_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks every field and marks each with a COLOR_ERROR or COLOR_GRIS_MEDIO line, so all
     * problems show at once instead of stopping at the first. Returns true only when every
     * required value is present and valid and the two passwords are equal. As a side effect it
     * replaces the atributosSuscriptor field with the values read from the attribute widgets.
     */
    public boolean validarCampos(String nombre, String apellido, String email, String password, String confirmarPassword)
    {
        // Cleared by any failing check; nothing sets it back to true.
        boolean todoLleno = true;

        EditText editText = findViewById(R.id.editText_nombre);
        EditText editTextApellido = findViewById(R.id.editText_apellido);
        EditText editTextEmail = findViewById(R.id.editText_email);
        EditText editTextPassword = findViewById(R.id.edittext_password);
        EditText editTextConfirmarPassword = findViewById(R.id.editText_confirmar_password);

        if(nombre.isEmpty())
        {
            todoLleno = false;
            editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
        }
        else
        {
            editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        }

        if(apellido.isEmpty())
        {
            todoLleno = false;
            editTextApellido.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
        }
        else
        {
            editTextApellido.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        }

        // Boolean.parseBoolean yields true only for the text true, in any letter case, so a
        // missing EMAIL_OBLIGATORIO setting (null) makes the email optional.
        if(Boolean.parseBoolean(sesionUsuario.getInstitucion().getConfiguracion("EMAIL_OBLIGATORIO")))
        {
            if(email.isEmpty() || !Util.isValidEmail(email))
            {
                todoLleno = false;
                editTextEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            }
            else
            {
                editTextEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
            }
        }
        else
        {
            // When the email is optional, an empty value passes without touching the field's line,
            // but a non-empty one must still be valid.
            if(!email.isEmpty())
            {
                if(Util.isValidEmail(email))
                {
                    editTextEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                }
                else
                {
                    todoLleno = false;
                    editTextEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                }
            }
        }

        // Only emptiness is checked here; equality with the confirmation is tested after all
        // fields, and only if everything else passed.
        if(password.isEmpty())
        {
            todoLleno = false;
            editTextPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
        }
        else
        {
            editTextPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        }

        if(confirmarPassword.isEmpty())
        {
            todoLleno = false;
            editTextConfirmarPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
        }
        else
        {
            editTextConfirmarPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        }

        // Rebuilt on every call, one entry per institution attribute in definition order, each
        // carrying the id, the data type and the value read from its widget.
        Iterator<Atributo> atributos = sesionUsuario.getInstitucion().getAtributosSuscriptor().iterator();
        atributosSuscriptor = new ArrayList<>();
        while(atributos.hasNext())
        {
            AtributoSuscriptor atributoSuscriptor = new AtributoSuscriptor();
            Atributo atributo = atributos.next();
            atributoSuscriptor.setIdAtributo(atributo.getIdAtributo());
            atributoSuscriptor.setTipoDato(atributo.getTipoDato());
            String valor;
            switch(atributo.getTipoDato())
            {
                case Constantes.TIPO_DATO_TEXTO:
                    // Text values are taken untrimmed, unlike the fixed fields, so a required text
                    // made only of spaces passes.
                    valor = ((EditText)findViewById((int)atributo.getIdAtributo())).getText().toString();
                    atributoSuscriptor.setValor(valor);
                    if(atributo.isObligatorio())
                    {
                        if(valor.isEmpty())
                        {
                            todoLleno = false;
                            findViewById((int)atributo.getIdAtributo()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                        }
                        else
                        {
                            findViewById((int)atributo.getIdAtributo()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                        }
                    }
                    break;
                case Constantes.TIPO_DATO_FECHA:
                    // The dd-MM-yyyy text is parsed as midnight in the institution's zone and
                    // stored as milliseconds. Empty or unparsable text throws ParseException, and
                    // the stored value becomes null.
                    valor = ((TextView)findViewById((int)atributo.getIdAtributo())).getText().toString();
                    SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
                    formato.setTimeZone(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));
                    try
                    {
                        Date date = formato.parse(valor);
                        atributoSuscriptor.setValor(String.valueOf(date.getTime()));
                    }
                    catch (ParseException e)
                    {
                        atributoSuscriptor.setValor(null);
                    }
                    // The required check looks at the shown text, not at whether parsing
                    // succeeded.
                    if(atributo.isObligatorio())
                    {
                        if(valor.isEmpty())
                        {
                            todoLleno = false;
                            findViewById((int)atributo.getIdAtributo()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                        }
                        else
                        {
                            findViewById((int)atributo.getIdAtributo()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                        }
                    }
                    break;
                case Constantes.TIPO_DATO_BOOLEAN:
                    CheckBox checkBox = findViewById((int)atributo.getIdAtributo());
                    boolean checked = checkBox.isChecked();
                    // Booleans are stored as the strings true or false, the form the prefill code
                    // compares against.
                    atributoSuscriptor.setValor(String.valueOf(checked));
                    if(atributo.isObligatorio())
                    {
                        // A required boolean counts as filled only when checked; the error line
                        // goes on the row that holds both the label and the checkbox.
                        if(!checked)
                        {
                            todoLleno = false;
                            ((RelativeLayout)checkBox.getParent()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                            System.out.println("FALTA MARCAR EL CHECKBOX");
                        }
                        else
                        {
                            ((RelativeLayout)checkBox.getParent()).setBackground(null);
                        }
                    }
                    break;
            }
            atributosSuscriptor.add(atributoSuscriptor);
        }

        // A password mismatch is reported only when every other check passed, and it then marks
        // both password boxes.
        boolean retorno = false;
        if(todoLleno)
        {
            if(!confirmarPassword.equals(password))
            {
                Toast.makeText(this, R.string.error_registro_password_confirmacion, Toast.LENGTH_LONG).show();
                editTextConfirmarPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                editTextPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            }
            else
            {
                retorno = true;
            }
        }
        else
        {
            // One toast covers all missing or invalid fields; the marked lines show which ones.
            Toast.makeText(this, R.string.error_perfil_completar_datos, Toast.LENGTH_LONG).show();
        }
        return retorno;
    }

    /**
     * Marks the activity live again when it returns to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        activityCorriendo = true;
    }

    /**
     * Cleared after destruction, so a late save response skips its toasts and finish; no later
     * lifecycle call on this instance sets it back.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        activityCorriendo = false;
    }
}
