/*
 * Login screen where a subscriber signs in with a password and either an email or an
 * institution-chosen attribute, or instead enters as a guest, registers, or opens password
 * recovery. onCreate first finds which attribute is the login field (obtenerCampoLogin) and then
 * builds and colors the form (crearLayout), which reads that result. iniciarSesion validates the
 * input, swaps in a loading layout and sends the request. Its callback either opens the loading
 * screen with a started session, or rebuilds the form with the typed values and an error message.
 * activityCorriendo stops late callbacks from touching the views after onDestroy.
 */
package com.pelvebex.template.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvebex.template.R;
import com.pelvebex.template.adaptadores.HandlerSuscriptores;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.Atributo;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.URLs;
import com.pelvebex.template.util.Util;
import com.pelvebex.template.util.UtilFcm;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

import retrofit.Response;
import retrofit.Retrofit;

public class ActivityLoginOpciones extends AppCompatActivity
{
    // Constantes del tipo login que se ha realizado
    private static final int LOGIN_MANUAL = 1;

    // Constantes para los intents de este activity
    private static final int REGISTRAR_SUSCRIPTOR = 2;
    private static final int REQUEST_ABRIR_LOGIN = 3;
    private static final int REQUEST_FORZAR_LOGIN = 4;
    private static final int REQUEST_VER_RESPUESTAS_NOTIFICACION = 8;

    /**
     * One session object shared across the activities. It supplies the institution configuration
     * and receives the logged-in subscriber.
     */
    private final SesionUsuario sesionUsuario = SesionUsuario.getInstancia(); 
    
    // Indica si el activity sigue existiendo, para no modificar el layout despues de destruirse
    private boolean activityCorriendo;

    /**
     * Raw CAMPO_LOGIN configuration value; null means the login field is the email.
     * atributoCampoLogin is the subscriber attribute whose id matches it, and stays null if none
     * does.
     */
    private String strConfig;
    private Atributo atributoCampoLogin;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityCorriendo = true;

        // Same guard as the other screens: with no institution loaded, the app goes back to the
        // loading screen in a cleared task.
        if(SesionUsuario.getInstancia().getInstitucion() == null){
            Intent i = new Intent(this, ActivityCargando.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }

        // Directiva de ocultar action bar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
        Util.setEstiloStatusBar(this);

        // The order matters: crearLayout reads strConfig and atributoCampoLogin, which
        // obtenerCampoLogin fills.
        obtenerCampoLogin();
        crearLayout();
    }

    /**
     * Sets the content view from scratch, so every call replaces all views and loses typed text.
     * The login callbacks call it after an error and then restore both fields. Colors come from
     * Util.getColor keys, and which sections are shown depends on the institution configuration.
     */
    public void crearLayout()
    {
        setContentView(R.layout.activity_login_opciones);

        findViewById(R.id.login).setBackgroundColor(Util.getColor("COLOR_BLANCO"));

        ImageView logoInstitucion = findViewById(R.id.imageview_institucion_logo);
        Picasso.with(this).load(URLs.obtenerImagenInstitucional()).into(logoInstitucion);

        TextView textoCtaInicia = findViewById(R.id.textview_cta_inicia_sesion);
        textoCtaInicia.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        // For institutions with the private module active, the call-to-action text asks for
        // institution data.
        if(sesionUsuario.getInstitucion().moduloActivo(Constantes.INSTITUCION_PRIVADA))
            textoCtaInicia.setText(getResources().getString(R.string.iniciar_sesion_datos_institucion));
        // Login por nombre de usuario y password.
        // Si el password lo han olvidado existe una opcion para ello.
        TextView etiquetaCampoLogin = findViewById(R.id.textview_campo_login_etiqueta);
        EditText campoLoginInput = findViewById(R.id.edittext_campo_login);        
        campoLoginInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        etiquetaCampoLogin.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        campoLoginInput.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        campoLoginInput.setTextColor(Util.getColor("COLOR_NEGRO"));
        // With a custom login field, the label shows the attribute name and the hint is the
        // escribe_tu string, a space, and the name in lower case.
        if(strConfig != null){
            // El campo con el cual nos queremos loguear no es el correo.
            etiquetaCampoLogin.setText(atributoCampoLogin.getNombre());
            campoLoginInput.setHint(getResources().getString(R.string.escribe_tu) + " " + atributoCampoLogin.getNombre().toLowerCase());
        }
        TextView etiquetaPassword = findViewById(R.id.textview_password_etiqueta);
        etiquetaPassword.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        EditText passwordInput = findViewById(R.id.edittext_password);
        passwordInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        passwordInput.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        passwordInput.setTextColor(Util.getColor("COLOR_NEGRO"));
        TextView botonLogin = findViewById(R.id.textview_boton_login);
        botonLogin.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
        botonLogin.setTextColor(Util.getColor("COLOR_OPUESTO_1"));

        // Accedo como invitado
        TextView botonEntrarComoInvitado = findViewById(R.id.button_entrar_como_invitado);
        botonEntrarComoInvitado.setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
        // The guest button is shown only when ACCESO_INVITADO is enabled.
        if(sesionUsuario.getInstitucion().getConfiguracionBoolean("ACCESO_INVITADO")){
            botonEntrarComoInvitado.setVisibility(View.VISIBLE);
        } else {
            botonEntrarComoInvitado.setVisibility(View.GONE);
        }
        LinearLayout divisionMetodoLogin = findViewById(R.id.division_metodo_login);
        // Colores de las lineas de division para el metodo de login
        if(botonEntrarComoInvitado.getVisibility() == View.VISIBLE){
            TextView lineaDivisionO = findViewById(R.id.linea_division_o);
            lineaDivisionO.setTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
            findViewById(R.id.linea_division_1).setBackgroundColor(Util.getColor("COLOR_GRIS_MEDIO"));
            findViewById(R.id.linea_division_2).setBackgroundColor(Util.getColor("COLOR_GRIS_MEDIO"));
        } else {
            divisionMetodoLogin.setVisibility(View.GONE);
        }

        // Zona para recuperar el password olvidado
        TextView botonOlvideMiPassword = findViewById(R.id.textview_olvide_mi_password);
        botonOlvideMiPassword.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        // Without manual registration, the registration link is hidden. The forgot-password link
        // then becomes the last element and gets 12dp of bottom padding.
        if(!sesionUsuario.getInstitucion().getConfiguracionBoolean("REGISTRO_MANUAL")){
            findViewById(R.id.boton_registro).setVisibility(View.GONE);
            botonOlvideMiPassword.setPadding(botonOlvideMiPassword.getPaddingLeft(), botonOlvideMiPassword.getPaddingTop(), botonOlvideMiPassword.getPaddingRight(), Util.dpToPixels(12, this));
        } else {
            TextView textoRegistrateAqui1 = findViewById(R.id.textview_boton_registro_1);
            textoRegistrateAqui1.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
            TextView textoRegistrateAqui2 = findViewById(R.id.textview_boton_registro_2);
            textoRegistrateAqui2.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        }
        TextView textoRegistrateAqui1 = findViewById(R.id.textview_boton_registro_1);
        textoRegistrateAqui1.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        TextView textoRegistrateAqui2 = findViewById(R.id.textview_boton_registro_2);
        textoRegistrateAqui2.setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));


    }
    
    /**
     * Reads CAMPO_LOGIN and parses it with Integer.parseInt, which throws NumberFormatException
     * for non-numeric text. The loop stops at the first attribute whose id matches. If none
     * matches, atributoCampoLogin keeps its previous value (null on first run).
     */
    public void obtenerCampoLogin()
    {
        // Determino por cual campo el suscriptor debe de acceder a su cuenta
        strConfig = sesionUsuario.getInstitucion().getConfiguracion("CAMPO_LOGIN");
        if(strConfig != null)
        {
            int idAtributo = Integer.parseInt(strConfig);
            boolean encontrado = false;
            for(Iterator<Atributo> it = sesionUsuario.getInstitucion().getAtributosSuscriptor().iterator(); it.hasNext() && !encontrado;)
            {
                Atributo atributo = it.next();
                if(atributo.getIdAtributo() == idAtributo){
                    atributoCampoLogin = atributo;
                    encontrado = true;
                }
            }
        }
    }

    /**
     * The login value is trimmed and the password is not, so spaces inside a password count. The
     * captured strings are reused by the callbacks to refill the rebuilt form.
     */
    public void iniciarSesion(View view)
    {
        final EditText campoLoginInput = findViewById(R.id.edittext_campo_login);
        final EditText passwordInput = findViewById(R.id.edittext_password);
        final String campoLogin = campoLoginInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // With both fields filled, any red error background from an earlier attempt is reset to
        // neutral.
        if(campoLogin.length() > 0 && password.length() > 0){
            campoLoginInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), ActivityLoginOpciones.this));
            passwordInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), ActivityLoginOpciones.this));
            boolean emailValido = true;
            // Email format is checked only when logging in by email. A custom attribute value is
            // sent as typed.
            if(strConfig == null){
                emailValido = Util.isValidEmail(campoLogin);
            }
            if(emailValido){
                // se crea un callback con su comportamiento correspondiente para manejar el retorno de la peticion.
                HandlerSuscriptores handler = new HandlerSuscriptores(){
                    @Override
                    public void onResponse(Response<Suscriptor> response, Retrofit retrofit) 
                    {
                        // No se hacen cambios al layout cuando el activity ya se destruyo
                        if(activityCorriendo){
                            // Si se loguea exitosamente se retorna el objeto Suscriptor que inicio sesion
                            Suscriptor suscriptor = response.body();
                            // A null body is treated as a rejected login. The session is started
                            // only with a returned subscriber, and the device's FCM token is then
                            // sent for that session.
                            if (suscriptor != null) {
                                sesionUsuario.inicializarSesion(getApplicationContext(), suscriptor);
                                UtilFcm.enviarTokenAlServidor(getApplicationContext());

                                // Si venimos de una opcion de forzar el login entonces ya se queda
                                // con la sesion iniciada y ya no es forzada
                                if(getIntent().getIntExtra("requestCode", -1) == REQUEST_FORZAR_LOGIN){
                                    sesionUsuario.setForzarLogin(false);
                                }

                                // Reopening the loading screen in a new, cleared task removes this
                                // login screen and anything under it from the back stack.
                                Intent i = new Intent(getApplicationContext(), ActivityCargando.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            } else {
                                // Se redibuja la vista
                                crearLayout();
                                // Se vuelven a poner los valores de los campos
                                ((EditText) findViewById(R.id.edittext_campo_login)).setText(campoLogin);
                                ((EditText) findViewById(R.id.edittext_password)).setText(password);
                                // A 401 status means the subscriber exists but is pending. Any
                                // other bodiless response shows the wrong-credentials message,
                                // naming either the email or the login attribute.
                                if (response.code() != Constantes.HTTP_STATUS_CODE_UNAUTHORIZED){
                                    if(strConfig == null){
                                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_login_incorrecto_email), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.error_login_incorrecto_atributo), atributoCampoLogin.getNombre()), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_login_suscriptor_pendiente), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // No se hacen cambios al layout cuando el activity ya se destruyo
                        if(activityCorriendo){
                            crearLayout();
                            // Se vuelven a poner los valores de los campos
                            ((EditText) findViewById(R.id.edittext_campo_login)).setText(campoLogin);
                            ((EditText) findViewById(R.id.edittext_password)).setText(password);
                            Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // The loading layout replaces the form right after the request is sent, so the
                // form exists again only once a callback calls crearLayout.
                FachadaSuscriptores.getInstancia().loginManual(handler, campoLogin, password);
                setContentView(R.layout.layout_cargando);
            } else {
                // El email de login no es un email valido.
                campoLoginInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_email_invalido), Toast.LENGTH_LONG).show();
            }
        } else {
            // Falta el campo de login y/o password
            if(campoLogin.length() == 0){
                campoLoginInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            } else {
                campoLoginInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
            }
            if(password.length() == 0){
                passwordInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_ERROR"), this));
            } else {
                passwordInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
            }
            Toast.makeText(getApplicationContext(), R.string.error_login_faltan_datos, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The registration result comes back in onActivityResult under REGISTRAR_SUSCRIPTOR.
     */
    public void registrarSuscriptor(View view)
    {
        Intent i = new Intent(this, ActivityRegistrarSuscriptor.class);
        startActivityForResult(i, REGISTRAR_SUSCRIPTOR);
    }

    /**
     * Inicia el login anonimo.
     * @param view La vista que lo llama.
     */
    public void entrarComoInvitado(View view)
    {
        // A guest session is created only when no subscriber id is stored (-1L). Otherwise a
        // session already exists and this screen just closes.
        if(sesionUsuario.getIdSuscriptor(this) == -1L) {
            final ActivityLoginOpciones contexto = this;
            HandlerSuscriptores handler = new HandlerSuscriptores(){
                @Override
                public void onResponse(Response<Suscriptor> response, Retrofit retrofit) 
                {
                    // On success, the guest session is started, the FCM token is sent, forced
                    // login is turned off, and the main screen opens while this one finishes.
                    Suscriptor suscriptor = response.body();
                    // An error status has no body: it is handled as a failure.
                    if (suscriptor == null) {
                        onFailure(null);
                        return;
                    }
                    sesionUsuario.inicializarSesion(contexto, suscriptor);
                    UtilFcm.enviarTokenAlServidor(contexto);

                    sesionUsuario.setForzarLogin(false);
                    Intent intent = new Intent(contexto, ActivityPrincipal.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(Throwable e) {
                    Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_LONG).show();
                }
            };
            FachadaSuscriptores.getInstancia().registrarSuscriptorAnonimo(handler);
        } else {
            finish();
        }
    }

    /**
     * Se inicia el proceso de recuperacion de password.
     * @param view La vista que lo llama.
     */
    public void olvideMiPassword(View view)
    {
        Intent i = new Intent(this, ActivityRecuperarPassword.class);
        startActivity(i);
    }

    /**
     * Indica que ya no se debe de forzar el login y abre la pantalla principal
     * con los datos del login del nuevo suscriptor.
     * @param data El intent con los datos del login del nuevo suscriptor
     */
    private void forzarLoginExitoso(Intent data)
    {
        sesionUsuario.setForzarLogin(false);
        Intent i = new Intent(this, ActivityPrincipal.class);
        i.putExtra("login", data.getStringExtra("login"));
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration is handled. For private institutions, the result is
        // passed back to the caller with login "registro_privado" and this screen stays open.
        // Otherwise, the result carries "registro", forced login is cleared if this screen was
        // opened to force it, and the main screen opens in a cleared task with the login extra.
        if(requestCode == REGISTRAR_SUSCRIPTOR && resultCode == Activity.RESULT_OK)
        {
            if(sesionUsuario.getInstitucion().moduloActivo(Constantes.INSTITUCION_PRIVADA)){
                // A missing data intent is replaced with an empty one so the extra can still be
                // attached.
                Intent intent = data == null ? new Intent() : data;
                setResult(Activity.RESULT_OK, intent.putExtra("login", "registro_privado"));
            } else {
                setResult(Activity.RESULT_OK, data.putExtra("login", "registro"));
                if(getIntent().getIntExtra("requestCode", -1) == REQUEST_FORZAR_LOGIN){
                    sesionUsuario.setForzarLogin(false);
                }
                Intent i = new Intent(this, ActivityPrincipal.class);
                i.putExtra("login", data.getStringExtra("login"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // From here on, pending login callbacks leave the layout alone.
        activityCorriendo = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reset on every resume, so callbacks update the views again while the screen is in use.
        activityCorriendo = true;
    }
}
