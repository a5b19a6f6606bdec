/*
 * Runs a sign-up form whose fixed fields (name, surname, email, password and its confirmation) are
 * followed by extra fields built at run time from the institution's subscriber attributes. Each
 * extra field's view id is its attribute id cast to int, and that is how the validation code and
 * the network callbacks find those views again. On submit, every field is checked and marked. A
 * list of attribute values is collected into the shared atributosSuscriptor field, and the screen
 * is swapped for a loading layout while the facade sends the request. The response handler either
 * finishes with RESULT_OK or rebuilds the form and refills it from the captured strings and that
 * list, with activityCorriendo deciding which screen actions still run.
 */
package com.pelvebex.template.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.HandlerSuscriptores;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.Atributo;
import com.pelvebex.template.modelo.AtributoSuscriptor;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.Util;
import com.pelvebex.template.util.UtilFcm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * The screen needs a session whose institution is set. Every layout, colour and validation rule
 * below reads that institution again instead of caching it.
 */
public class ActivityRegistrarSuscriptor extends AppCompatActivity {

    // ***********************
    // ATRIBUTOS
    // ***********************
    private final Context contexto = this;

    /**
     * Set true in onCreate and onResume and false in onDestroy. Network callbacks can arrive after
     * the screen is gone, and they check this before showing toasts or dialogs or finishing.
     */
    private boolean activityCorriendo;

    /**
     * The session singleton is fetched once when the activity object is constructed. The same
     * reference is used everywhere below, including inside the response handler.
     */
    private final SesionUsuario sesionUsuario = SesionUsuario.getInstancia();

    /**
     * Replaced with a new list on each submit, before it is known whether the fields are valid.
     * The callbacks read it later to put the attribute values back after crearLayout has emptied
     * the form.
     */
    private List<AtributoSuscriptor> atributosSuscriptor;

    // ***********************
    // METODOS
    // ***********************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must run first so the activity is set up before any layout work.
        super.onCreate(savedInstanceState);

        // Set before the institution check, so it is true even on the path that finishes right
        // away.
        activityCorriendo = true;

        // Without an institution, crearLayout would dereference null at its first getInstitucion
        // call. The user is sent to the loading activity instead.
        if (SesionUsuario.getInstancia().getInstitucion() == null) {
            Intent intent = new Intent(this, ActivityCargando.class);
            // NEW_TASK together with CLEAR_TASK starts ActivityCargando as the root of a fresh
            // task and drops this screen and the rest of the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Finishing here means nothing else in this activity runs for this launch.
            finish();
        } else {
            // Only reached with an institution present, which every step of crearLayout relies on.
            crearLayout();
        }
    }

    /**
     * Builds the whole form from scratch every time it is called. It is called once from onCreate
     * and again from each failure callback. Because setContentView discards the old hierarchy,
     * every typed value and every dynamic field is lost, so callers must refill them afterwards.
     */
    private void crearLayout(){

        // Replaces any current content, including the loading layout shown during a request, so no
        // views from before survive.
        setContentView(R.layout.activity_registrar_suscriptor);

        // Crear el fondo
        findViewById(R.id.layout_registrar_suscriptor).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        // Poner barra superior
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The action bar is styled only after setSupportActionBar has attached the toolbar,
        // because the helpers work on the activity's support action bar.
        Util.setEstiloActionBar(this);
        Util.setTituloActionBar(this, getResources().getString(R.string.registrarme));
        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Crear la vista de registro //

        // Nombre
        TextView textViewEtiquetaNombre = (TextView) findViewById(R.id.textview_etiqueta_nombre);
        // Colours are looked up by name keys, so every label on the form uses the same key for the
        // same role.
        textViewEtiquetaNombre.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

            // El campo de nombre
        EditText editTextNombre = (EditText) findViewById(R.id.editText_nombre);
        // Grey is the neutral underline. registrarSuscriptor later swaps it for COLOR_ERROR on
        // invalid input and back to grey on valid input, using the same helper.
        editTextNombre.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        editTextNombre.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editTextNombre.setTextColor(Util.getColor("COLOR_NEGRO"));

        // Apellido
        TextView textViewEtiquetaApellido = (TextView) findViewById(R.id.textview_etiqueta_apellido);
        textViewEtiquetaApellido.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

            // El campo de apellido
        EditText editTextApellido = (EditText) findViewById(R.id.editText_apellido);
        editTextApellido.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        editTextApellido.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editTextApellido.setTextColor(Util.getColor("COLOR_NEGRO"));

        // email
        TextView textViewEtiquetaEmail = (TextView) findViewById(R.id.textview_etiqueta_email);
        textViewEtiquetaEmail.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

            // El campo de email
        EditText editTextEmail = (EditText) findViewById(R.id.editText_email);
        editTextEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        editTextEmail.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editTextEmail.setTextColor(Util.getColor("COLOR_NEGRO"));

        // password
        TextView textViewEtiquetaPassword = (TextView) findViewById(R.id.textview_etiqueta_password);
        textViewEtiquetaPassword.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

            // El campo de password
        EditText editTextPassword = (EditText) findViewById(R.id.edittext_password);
        editTextPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        editTextPassword.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editTextPassword.setTextColor(Util.getColor("COLOR_NEGRO"));

        // Confirmar password
        TextView textViewEtiquetaConfirmarPassword = (TextView) findViewById(R.id.textview_etiqueta_confirmar_password);
        textViewEtiquetaConfirmarPassword.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

            // El campo de confirmarPassword
        EditText editTextConfirmarPassword = (EditText) findViewById(R.id.editText_confirmar_password);
        editTextConfirmarPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        editTextConfirmarPassword.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        editTextConfirmarPassword.setTextColor(Util.getColor("COLOR_NEGRO"));

        // Atributos personalizados
        crearCamposAtributosSuscriptor();

            // El botón de continuar
        TextView botonRegistro = (TextView) findViewById(R.id.boton_registro);
        // The same primary colour is passed for both colour arguments, and the label colour
        // contrasts with it.
        botonRegistro.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
        botonRegistro.setTextColor(Util.getColor("COLOR_OPUESTO_1"));

        // Establecer la acción correspondiente al botón: registro o solicitud de registro
        if (sesionUsuario.getInstitucion().moduloActivo(Constantes.INSTITUCION_PRIVADA))
            botonRegistro.setText(R.string.enviar_solicitud_registro);
        else
            botonRegistro.setText(R.string.registrarme);
    }

    /**
     * Adds one input per institution attribute, in list order, to the layout_registro_atributos
     * container. Text and date fields get a label above them from crearEtiquetaCampo. Boolean
     * fields carry their name inside their own row instead. The cast from long to int keeps only
     * the low 32 bits, so every lookup elsewhere must use the same cast to reach the same view.
     */
    private void crearCamposAtributosSuscriptor(){

        for (Atributo atributo : sesionUsuario.getInstitucion().getAtributosSuscriptor()) {
            // The case labels are Constantes values, so each type code maps to exactly one branch.
            // Codes with no branch fall to default.
            switch (atributo.getTipoDato()) {

                // Texto
                case Constantes.TIPO_DATO_TEXTO: {
                    // The label is added before the field, so it appears above it in the vertical
                    // container.
                    crearEtiquetaCampo(atributo);

                    EditText editText = new EditText(this);
                    // This id is the key that registrarSuscriptor, actualizarFecha and both
                    // callbacks use to find this EditText again.
                    editText.setId((int) atributo.getIdAtributo());
                    LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    editText.setLayoutParams(layoutParamsEditText);
                    // Leaves 4dp of bottom padding between the text and the underline drawn by the
                    // background.
                    editText.setPadding(0, 0, 0, Util.dpToPixels(4, getWindowManager()));
                    editText.setSingleLine(true);
                    editText.setTextColor(Util.getColor("COLOR_NEGRO"));
                    editText.setTextSize(16);
                    editText.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                    // The hint is the escribe_tu string plus the lowercased attribute name. For an
                    // attribute named Ciudad, the hint ends in " ciudad".
                    editText.setHint(getResources().getString(R.string.escribe_tu) + " " + atributo.getNombre().toLowerCase());
                    editText.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));

                    // Establecer una longitud máxima
                    int longitudMaxima = 100;
                    // setFilters replaces any existing filters on the field, so this length limit
                    // is the only one in force.
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(longitudMaxima);
                    // With the limit at 100, input longer than 100 characters is cut while typing,
                    // so the value read at submit never exceeds 100 characters.
                    editText.setFilters(FilterArray);

                    // Adicionar el campo al layout de registro
                    ((LinearLayout) findViewById(R.id.layout_registro_atributos)).addView(editText);
                    // Without this break, control would fall through into the date case and build
                    // a second view for the same attribute.
                    break;
                }

                // Fecha
                case Constantes.TIPO_DATO_FECHA: {
                    // Same label treatment as text fields, so date and text attributes look alike.
                    crearEtiquetaCampo(atributo);

                    // A plain TextView cannot be typed into, so its text only ever comes from
                    // actualizarFecha or from the refill code. It is either empty or a dd-MM-yyyy
                    // string.
                    TextView textView = new TextView(this);
                    // The same id is passed to crearDatePicker so the chosen date is written back
                    // into this view.
                    textView.setId((int) atributo.getIdAtributo());
                    LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    textView.setLayoutParams(layoutParamsEditText);
                    textView.setPadding(0, 0, 0, Util.dpToPixels(4, getWindowManager()));
                    // The single-line setting keeps the formatted date on one row under the same
                    // underline style as text fields.
                    textView.setSingleLine(true);
                    textView.setTextColor(Util.getColor("COLOR_NEGRO"));
                    textView.setTextSize(16);
                    textView.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                    // The hint shows while no date has been picked. getText then returns an empty
                    // string, which the obligatory check treats as missing.
                    textView.setHint(getResources().getString(R.string.escribe_tu) + " " + atributo.getNombre().toLowerCase());
                    textView.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));

                    // Adicionar el campo al layout de registro
                    ((LinearLayout) findViewById(R.id.layout_registro_atributos)).addView(textView);

                    // Crear el selector de fecha y agregar el listener
                    crearDatePicker(textView, (int) atributo.getIdAtributo());
                    // The click listener is already attached by crearDatePicker, so nothing more
                    // is needed for this attribute here.
                    break;
                }
                // Booleano
                case Constantes.TIPO_DATO_BOOLEAN: {
                    // A boolean attribute gets a row instead of a label and field. When the field
                    // is obligatory and unchecked, registrarSuscriptor reaches this row as the
                    // checkbox's parent and paints the error underline on it.
                    RelativeLayout relativeLayout = new RelativeLayout(this);
                    LinearLayout.LayoutParams layoutParamsRelativeLayout = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // The 14dp top margin matches the one used by crearEtiquetaCampo, so boolean
                    // rows keep the same spacing as labelled fields.
                    layoutParamsRelativeLayout.setMargins(0, Util.dpToPixels(14, getWindowManager()), 0, 0);
                    relativeLayout.setLayoutParams(layoutParamsRelativeLayout);
                    ((LinearLayout) findViewById(R.id.layout_registro_atributos)).addView(relativeLayout);

                    TextView textView = new TextView(this);
                    RelativeLayout.LayoutParams layoutParamsTextView = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Centres the name vertically in the row, so it lines up with the checkbox
                    // when their heights differ.
                    layoutParamsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
                    textView.setLayoutParams(layoutParamsTextView);
                    textView.setText(atributo.getNombre());
                    textView.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
                    textView.setTextSize(14);
                    // The name is added before the checkbox, and the checkbox is aligned to the
                    // right, so the two never overlap for short names.
                    relativeLayout.addView(textView);

                    AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
                    // The id goes on the checkbox, not the row, so lookups by attribute id return
                    // a CheckBox and getParent gives the row.
                    checkBox.setId((int) atributo.getIdAtributo());
                    RelativeLayout.LayoutParams layoutParamsCheckBox = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // ALIGN_PARENT_RIGHT together with CENTER_VERTICAL places the box at the right
                    // end, level with the name.
                    layoutParamsCheckBox.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParamsCheckBox.addRule(RelativeLayout.CENTER_VERTICAL);
                    checkBox.setLayoutParams(layoutParamsCheckBox);
                    // Taking focus away means a tap toggles the box without moving keyboard focus
                    // off the text field being edited.
                    checkBox.setFocusable(false);
                    checkBox.setFocusableInTouchMode(false);

                    // A ColorStateList uses the first state set that matches. The leading minus on
                    // state_checked means "not checked", so an unchecked box is tinted black and a
                    // checked one gets the primary colour.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][] {
                                    new int[] { -android.R.attr.state_checked }, // Unchecked state
                                    new int[] { android.R.attr.state_checked } // Checked state
                            },
                            new int[] { Util.getColor("COLOR_NEGRO"), Util.getColor("COLOR_PRINCIPAL_1") }
                    );
                    // The support tint setter is used because the view is an AppCompatCheckBox.
                    checkBox.setSupportButtonTintList(colorStateList);

                    // The checkbox goes into the row that is already attached, so it shows up
                    // without another addView on the container.
                    relativeLayout.addView(checkBox);
                    break;
                }
                default:
                    // Unknown types only log the name and get no view. The submit loop still adds
                    // an entry for them carrying only id and type.
                    System.out.println("ATRIBUTOS DEFAULT: " + atributo.getNombre());
                    break;
            }
        }
    }

    /**
     * Adds the attribute's name as a label to the same container as the fields. It must be called
     * just before the field's own addView to stay directly above it.
     */
    private void crearEtiquetaCampo(Atributo atributo){
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The 14dp top margin is the gap between one field and the next label.
        layoutParamsTextView.setMargins(0, Util.dpToPixels(14, getWindowManager()), 0, 0);
        textView.setLayoutParams(layoutParamsTextView);
        textView.setText(atributo.getNombre());
        textView.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        // The label uses 14sp against 16sp for the inputs, so labels read smaller than the values
        // typed beneath them.
        textView.setTextSize(14);

        ((LinearLayout) findViewById(R.id.layout_registro_atributos)).addView(textView);
    }

    /**
     * Links one date field to a picker. Each tap opens a new DatePickerDialog seeded from the
     * shared calendar. Choosing a day updates that calendar and then rewrites the field's text
     * through actualizarFecha.
     */
    private void crearDatePicker(TextView textView, final int idAtributo){

        // There is one calendar per date field, shared by both listeners, so reopening the dialog
        // starts at the last chosen day. The first time it starts on the current date. It keeps
        // the institution's zone, the one the day is shown and parsed in.
        final Calendar myCalendar = Calendar.getInstance(TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria()));

        // Only year, month and day are overwritten. The time of day stays as it was when the
        // calendar was created, but the text written out carries the day only.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, like Calendar.MONTH, so the value is passed
                // through unchanged. The third month arrives as 2, which is Calendar.MARCH.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The calendar itself is passed, not a copy, so the text always shows what the
                // next dialog will open on.
                actualizarFecha(myCalendar, idAtributo);
            }
        };

        // The listener is attached once per field. Each click makes a new dialog, so no dialog
        // object is kept between taps.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog needs the activity as its context, not the application. It opens on
                // the calendar's current year, month and day.
                new DatePickerDialog(ActivityRegistrarSuscriptor.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Formats the picked day as two-digit day, two-digit month and four-digit year separated by
     * hyphens, for example 05-03 followed by the year for the fifth of the third month. It writes
     * the result into the view whose id is the attribute id.
     */
    private void actualizarFecha(Calendar myCalendar, int idAtributo) {
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");

        // Manejar la zona horaria
        TimeZone tz = TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria());
        // The formatter uses the same zone as the picker's calendar, so the day shown is the day
        // picked. With the device zone instead, an instant near midnight could display as the day
        // before or after.
        formato.setTimeZone(tz);

        // Relies on crearCamposAtributosSuscriptor having given this TextView the attribute id.
        TextView textView = (TextView) findViewById(idAtributo);
        textView.setText(formato.format(myCalendar.getTime()));

        // Formats the same instant a second time, only for the log line.
        System.out.println("FECHA: " + formato.format(myCalendar.getTime()));
    }


    /**
     * The View parameter is not used. The method reads every field, checks them all, collects the
     * attribute values, and only sends the request when everything is filled and both passwords
     * match.
     */
    public void registrarSuscriptor(View view){

        final EditText campoNombre = (EditText) findViewById(R.id.editText_nombre);
        final EditText campoApellido = (EditText) findViewById(R.id.editText_apellido);
        final EditText campoEmail = (EditText) findViewById(R.id.editText_email);
        final EditText campoPassword = (EditText) findViewById(R.id.edittext_password);
        final EditText campoConfirmarPassword = (EditText) findViewById(R.id.editText_confirmar_password);

        // Name, surname and email are trimmed, so input made only of spaces counts as empty. The
        // two passwords are not trimmed, so spaces in them count.
        final String nombre = campoNombre.getText().toString().trim();
        final String apellido = campoApellido.getText().toString().trim();
        final String email = campoEmail.getText().toString().trim();
        // The password strings are captured as final so the response handlers can write them back
        // into the rebuilt form.
        final String password = campoPassword.getText().toString();
        final String confirmarPassword = campoConfirmarPassword.getText().toString();

        // Validar los campos
        boolean camposValidos = true;

            // El nombre
        if (nombre.isEmpty()) {
            // camposValidos is only ever set to false, and each field is checked without returning
            // early. One pass therefore marks every bad field at once.
            campoNombre.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            camposValidos = false;
        }else
            campoNombre.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));

            // El apellido
        if (apellido.isEmpty()) {
            campoApellido.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            camposValidos = false;
        }else
            campoApellido.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));

            // El email
        if (Boolean.parseBoolean(sesionUsuario.getInstitucion().getConfiguracion("EMAIL_OBLIGATORIO"))) {
            // Si el email es obligatorio
            if (email.isEmpty() || !Util.isValidEmail(email)) {
                // Boolean.parseBoolean is true only for the text "true", ignoring case, so a
                // missing or other value for EMAIL_OBLIGATORIO makes the email optional. When it
                // is required, an empty or malformed address is marked.
                campoEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                camposValidos = false;
            } else
                campoEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        }else{
            // Si el email no es obligatorio
            if (!email.isEmpty()) {
                // Email es opcional y el usuario a ingresado un email que no es valido
                if (!Util.isValidEmail(email)) {
                    // In the optional case, a non-empty email must still be valid. An empty
                    // optional email leaves the background as it was.
                    campoEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                    camposValidos = false;
                } else
                    campoEmail.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
            }
        }

            // El password
        if (password.isEmpty()) {
            // Only emptiness is checked here. Whether the two passwords match is decided later,
            // once every other check has passed.
            campoPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            camposValidos = false;
        }else
            campoPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));

            // El confirmarPassword
        if (confirmarPassword.isEmpty()) {
            // An empty confirmation marks only this box. Both password boxes are marked red
            // together only on a mismatch.
            campoConfirmarPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            camposValidos = false;
        }else
            campoConfirmarPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));

            // Atributos personalizados
        Iterator<Atributo> atributoIterable = sesionUsuario.getInstitucion().getAtributosSuscriptor().iterator();
        // A new list each time, with one entry per institution attribute in the same order as the
        // fields were built. Both callbacks use it to refill the form.
        atributosSuscriptor = new ArrayList<>();
        while (atributoIterable.hasNext()){

            // Id and type are copied for every attribute, so even entries for unhandled types
            // carry them. That lets the refill switch choose a branch, or skip one, by type.
            AtributoSuscriptor atributoSuscriptor = new AtributoSuscriptor();

            Atributo atributo = atributoIterable.next();
            atributoSuscriptor.setIdAtributo(atributo.getIdAtributo());
            atributoSuscriptor.setTipoDato(atributo.getTipoDato());

            switch (atributo.getTipoDato()) {

                // Texto
                case Constantes.TIPO_DATO_TEXTO: {
                    // The cast holds because crearCamposAtributosSuscriptor made an EditText for
                    // this id. The value is taken untrimmed, unlike the fixed text fields.
                    EditText campo = (EditText) findViewById((int) atributo.getIdAtributo());
                    final String valor = campo.getText().toString();
                    atributoSuscriptor.setValor(valor);

                    // Optional attributes are never marked, so an optional empty field keeps
                    // whatever background it already had.
                    if (atributo.isObligatorio()) {
                        if (!valor.isEmpty())
                            findViewById((int) atributo.getIdAtributo()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                        else {
                            findViewById((int) atributo.getIdAtributo()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                            camposValidos = false;
                        }
                    }
                    break;
                }

                // Fecha
                case Constantes.TIPO_DATO_FECHA: {
                    // The text is either empty or a dd-MM-yyyy string written by actualizarFecha
                    // or by a refill.
                    TextView campo = (TextView) findViewById((int) atributo.getIdAtributo());
                    final String valor = campo.getText().toString();

                    // The pattern and zone must match actualizarFecha so the parsed instant is the
                    // start of the chosen day in the institution's zone.
                    SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");

                    // Manejar la zona horaria
                    TimeZone tz = TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria());
                    formato.setTimeZone(tz);

                    try {

                        // Parsing the text gives midnight of the chosen day in the institution's
                        // zone. That instant is sent as a decimal string of epoch milliseconds.
                        Date convertedDate = formato.parse(valor);
                        long dateInMilis = convertedDate.getTime();

                        atributoSuscriptor.setValor(String.valueOf(dateInMilis));

                    } catch (ParseException e) {
                        // An empty field fails to parse, so its value becomes null. The refill
                        // code tests for that null and leaves the field empty.
                        atributoSuscriptor.setValor(null);
                    }

                    // Whether the field is filled is decided from the text, not from the parse
                    // result, so an unpicked obligatory date is marked even though its value is
                    // already null.
                    if (atributo.isObligatorio()) {
                        if (!valor.isEmpty())
                            findViewById((int) atributo.getIdAtributo()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
                        else {
                            findViewById((int) atributo.getIdAtributo()).setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                            camposValidos = false;
                        }
                    }
                    break;
                }

                // Booleano
                case Constantes.TIPO_DATO_BOOLEAN: {
                    CheckBox checkBox = (CheckBox) findViewById((int) atributo.getIdAtributo());
                    // String.valueOf gives "true" or "false", which the refill code compares
                    // against "true".
                    boolean isChequed = checkBox.isChecked();
                    atributoSuscriptor.setValor(String.valueOf(isChequed));

                    if (atributo.isObligatorio()) {
                        if (!isChequed){
                            // The checkbox has no underline of its own, so the error is painted on
                            // its row. The row is reached as the parent of the view with this id.
                            RelativeLayout relativeLayout = (RelativeLayout) findViewById((int) atributo.getIdAtributo()).getParent();
                            relativeLayout.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                            camposValidos = false;
                        } else
                            ((RelativeLayout) checkBox.getParent()).setBackground(null);
                    }
                    break;
                }
            }
            // Every entry is added whether or not it passed, so the list always mirrors the
            // attribute list when a callback reads it.
            atributosSuscriptor.add(atributoSuscriptor);
        }

        // Registrar o mostrar error
        if (!camposValidos){
            // The generic message covers every empty or invalid field. The red underlines show
            // which ones.
            Toast.makeText(getApplicationContext(), R.string.error_registro_completar_datos, Toast.LENGTH_LONG).show();
        }else {
            // Only checked once every field is filled. A mismatch marks both password boxes but
            // not the fields already reset to grey.
            if (!confirmarPassword.equals(password)) {
                Toast.makeText(getApplicationContext(), R.string.error_registro_password_confirmacion, Toast.LENGTH_LONG).show();
                campoConfirmarPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                campoPassword.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            }else {

                // Si los datos están correctos y las contraseñas coinciden, proceder a registrar a la persona

                // Crear el handler
                final HandlerSuscriptores handlerRegistrarSuscriptor = new HandlerSuscriptores() {
                    // Called with a response for any HTTP status. isSuccess separates a 2xx answer
                    // from error codes, which take the else branch that rebuilds the form.
                    @Override
                    public void onResponse(Response<Suscriptor> response, Retrofit retrofit) {
                        // On success the session start or token sending happens even once destroyed.
                        // Only the dialog and finishing wait on activityCorriendo.
                        if (response.isSuccess()){
                            // An approved subscriber starts the session and sends the device
                            // token. A pending one only sends the token with its id.
                            final Suscriptor suscriptor = response.body();

                            // Si no hay una solicitud de registro activa, entonces ya se esta autenticado
                            if (suscriptor.isAprobado()) {
                                // Iniciar la sesión con la persona registrada
                                sesionUsuario.inicializarSesion(getApplicationContext(), suscriptor);
                                // Enviar el token de FCM al servidor
                                UtilFcm.enviarTokenAlServidor(contexto);
                            }else
                                UtilFcm.enviarTokenAlServidor(suscriptor.getIdSuscriptor(), contexto);
                            // A destroyed activity gets no dialog and is not finished a second
                            // time.
                            if (activityCorriendo) {

                                // Preparar el Intent de devolución
                                final Intent returnIntent = new Intent();

                                // For a private institution the user must confirm the request-sent
                                // dialog before the screen closes. Otherwise it closes right away.
                                if (sesionUsuario.getInstitucion().moduloActivo(Constantes.INSTITUCION_PRIVADA)){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                                    builder.setTitle(R.string.titulo_solicitud_registro_enviada)
                                            .setMessage(R.string.solicitud_registro_enviada)
                                            .setCancelable(false)
                                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // setCancelable(false) means this button is the only
                                                    // way out, so the result is always set before
                                                    // finishing.
                                                    dialog.dismiss();
                                                    setResult(RESULT_OK,returnIntent);
                                                    finish();
                                                }
                                            });
                                    // The dialog uses the activity context, which is why it is
                                    // shown only while activityCorriendo is true.
                                    builder.show();
                                }else {
                                    // The returned intent carries no extras. The caller only sees
                                    // RESULT_OK.
                                    setResult(RESULT_OK,returnIntent);
                                    finish();
                                }
                            }

                        }else{

                            // Dejar los campos datos para corregir o reintentar
                            crearLayout();

                            // crearLayout has just recreated the form empty. The captured strings,
                            // including both passwords, are written back so the user can retry. In
                            // this branch that happens whether or not the activity still exists;
                            // only the messages below check activityCorriendo.
                            EditText editText;
                            editText = (EditText) findViewById(R.id.editText_nombre);
                            editText.setText(nombre);
                            editText = (EditText) findViewById(R.id.editText_apellido);
                            editText.setText(apellido);
                            editText = (EditText) findViewById(R.id.editText_email);
                            editText.setText(email);
                            editText = (EditText) findViewById(R.id.edittext_password);
                            editText.setText(password);
                            editText = (EditText) findViewById(R.id.editText_confirmar_password);
                            editText.setText(confirmarPassword);

                            // Restores each attribute by the same id cast used when crearLayout
                            // rebuilt the fields. Entries whose type has no case are skipped.
                            for (AtributoSuscriptor atributoSuscriptorItem: atributosSuscriptor) {

                                switch (atributoSuscriptorItem.getTipoDato()){

                                    // Text values are put back exactly as read, without trimming.
                                    case Constantes.TIPO_DATO_TEXTO: {
                                        EditText editTextAtributo = (EditText) findViewById((int) atributoSuscriptorItem.getIdAtributo());
                                        editTextAtributo.setText(atributoSuscriptorItem.getValor());
                                        break;
                                    }

                                    case Constantes.TIPO_DATO_FECHA: {

                                        // A null value means the date was empty at submit, so the
                                        // field is left showing its hint.
                                        if (atributoSuscriptorItem.getValor() != null && !atributoSuscriptorItem.getValor().isEmpty()) {

                                            // The value is the millisecond string from the parse
                                            // step. Formatting it with the same pattern and zone
                                            // gives back the exact text the user saw.
                                            long millisecond = Long.parseLong(atributoSuscriptorItem.getValor());
                                            Date date = new Date(millisecond);

                                            SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
                                            // Manejar la zona horaria
                                            TimeZone tz = TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria());
                                            formato.setTimeZone(tz);
                                            String dateString = formato.format(date);

                                            TextView textView = (TextView) findViewById((int) atributoSuscriptorItem.getIdAtributo());
                                            textView.setText(dateString);
                                        }
                                        break;
                                    }
                                    case Constantes.TIPO_DATO_BOOLEAN: {
                                        // The stored text is "true" or "false" from
                                        // String.valueOf, so comparing with "true" restores the
                                        // checkbox state.
                                        if (atributoSuscriptorItem.getValor().equals("true"))
                                            ((CheckBox) findViewById((int) atributoSuscriptorItem.getIdAtributo())).setChecked(true);
                                        else
                                            ((CheckBox) findViewById((int) atributoSuscriptorItem.getIdAtributo())).setChecked(false);
                                        break;
                                    }
                                }
                            }

                            // The form is refilled either way, but toasts are shown only while the
                            // activity is alive.
                            if (activityCorriendo) {

                                // Si el error fue porque ya existe una persona con ese email o nombre de usuario, mostrar el error correspondiente
                                if (response.code() == Constantes.HTTP_STATUS_CODE_FORBIDDEN) {

                                    boolean personaEncontrada = false;

                                    // With no CAMPO_LOGIN setting, the login is the email, so the
                                    // message names email.
                                    if (sesionUsuario.getInstitucion().getConfiguracion("CAMPO_LOGIN") == null){

                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_registro_usuario_registrado) + " email.", Toast.LENGTH_LONG).show();

                                    }else {
                                        String idAtributoLogin = sesionUsuario.getInstitucion().getConfiguracion("CAMPO_LOGIN");

                                        if (idAtributoLogin != null) {
                                            // Integer.parseInt needs a decimal integer within int
                                            // range, or it throws NumberFormatException. The
                                            // result is widened to long to compare with attribute
                                            // ids.
                                            long idAtributo = Integer.parseInt(idAtributoLogin);

                                            Iterator<Atributo> iteratorAtributos = sesionUsuario.getInstitucion().getAtributosSuscriptor().iterator();
                                            // Stops at the first attribute whose id matches. If
                                            // none match, no message is shown.
                                            while (iteratorAtributos.hasNext() && !personaEncontrada) {
                                                Atributo atributo = iteratorAtributos.next();
                                                if (atributo.getIdAtributo() == idAtributo) {
                                                    Toast.makeText(getApplicationContext(),
                                                            getResources().getString(R.string.error_registro_usuario_registrado) + " " + atributo.getNombre() + ".",
                                                            Toast.LENGTH_LONG).show();
                                                    personaEncontrada = true;
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // Any other error status gets the same generic message,
                                    // whatever its code.
                                    Toast.makeText(getApplicationContext(), R.string.error_servidor, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // The form is rebuilt and refilled only while the activity still exists.
                        if (activityCorriendo) {

                            // Dejar los campos datos para corregir o reintentar
                            crearLayout();

                            EditText editText;
                            editText = (EditText) findViewById(R.id.editText_nombre);
                            editText.setText(nombre);
                            editText = (EditText) findViewById(R.id.editText_apellido);
                            editText.setText(apellido);
                            editText = (EditText) findViewById(R.id.editText_email);
                            editText.setText(email);
                            editText = (EditText) findViewById(R.id.edittext_password);
                            editText.setText(password);
                            editText = (EditText) findViewById(R.id.editText_confirmar_password);
                            editText.setText(confirmarPassword);

                            // Same restore logic as the error branch of onResponse, matched to
                            // views by attribute id after crearLayout.
                            for (AtributoSuscriptor atributoSuscriptorItem: atributosSuscriptor) {

                                switch (atributoSuscriptorItem.getTipoDato()){

                                    case Constantes.TIPO_DATO_TEXTO: {
                                        EditText editTextAtributo = (EditText) findViewById((int) atributoSuscriptorItem.getIdAtributo());
                                        editTextAtributo.setText(atributoSuscriptorItem.getValor());
                                        break;
                                    }

                                    case Constantes.TIPO_DATO_FECHA: {

                                        if (atributoSuscriptorItem.getValor() != null && !atributoSuscriptorItem.getValor().isEmpty()) {

                                            long millisecond = Long.parseLong(atributoSuscriptorItem.getValor());
                                            Date date = new Date(millisecond);

                                            SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
                                            // Manejar la zona horaria
                                            TimeZone tz = TimeZone.getTimeZone(sesionUsuario.getInstitucion().getZonaHoraria());
                                            formato.setTimeZone(tz);
                                            String dateString = formato.format(date);

                                            TextView textView = (TextView) findViewById((int) atributoSuscriptorItem.getIdAtributo());
                                            textView.setText(dateString);
                                        }
                                        break;
                                    }
                                    case Constantes.TIPO_DATO_BOOLEAN: {
                                        if (atributoSuscriptorItem.getValor().equals("true"))
                                            ((CheckBox) findViewById((int) atributoSuscriptorItem.getIdAtributo())).setChecked(true);
                                        else
                                            ((CheckBox) findViewById((int) atributoSuscriptorItem.getIdAtributo())).setChecked(false);
                                        break;
                                    }
                                }
                            }

                            // A connection error, as opposed to a server answer, is reported only
                            // after the form has been put back.
                            Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_LONG).show();
                        }
                    }
                };

                // Obtener el id del suscriptor
                long idSuscriptor = sesionUsuario.getIdSuscriptor(getApplicationContext());

                // Mostrar el layout de progreso
                setContentView(R.layout.layout_cargando);
                // The loading layout has now replaced the form, so none of the form's views exist
                // until a callback calls crearLayout. The captured final strings and
                // atributosSuscriptor are what keep the entered data.
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                // SRC_ATOP recolours only the drawn pixels of the indeterminate drawable with the
                // primary colour.
                progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
                progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                progressBar.getIndeterminateDrawable().setColorFilter(Util.getColor("COLOR_PRINCIPAL_1"), PorterDuff.Mode.SRC_ATOP);
                TextView textoCargando = (TextView) findViewById(R.id.txtLabel);
                // The registration request is sent after this, once the loading screen is in
                // place.
                textoCargando.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));

                // Registrar a la persona
                FachadaSuscriptores.getInstancia().registrarSuscriptorManual(handlerRegistrarSuscriptor, nombre, apellido, email, password, null, idSuscriptor, atributosSuscriptor);
            }
        }
    }

    /**
     * Sets the flag again whenever the screen returns to the foreground. Pausing and stopping
     * leave it true, so a callback arriving while the screen is in the background still shows its
     * messages.
     */
    @Override public void onResume(){
        super.onResume();
        activityCorriendo = true;
    }

    /**
     * After this the flag is false for good for this instance, so late callbacks skip their
     * dialogs, toasts and finish.
     */
    @Override public void onDestroy(){
        super.onDestroy();
        activityCorriendo = false;
    }

}
