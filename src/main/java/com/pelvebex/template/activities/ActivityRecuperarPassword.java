/*
 * Asks for the subscriber's e-mail and sends a password recovery request for it. If the session
 * has no institution, onCreate sends the user to ActivityCargando before any view is built.
 * Otherwise the layout is styled with the app's colours, and the send button checks the e-mail
 * before calling FachadaSuscriptores. After the request is made, a dialog that cannot be cancelled
 * is shown, and its only button closes the screen.
 */
package com.pelvebex.template.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvebex.template.R;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.util.Util;

/**
 * Pide el e-mail del suscriptor y solicita al servidor que le envíe las instrucciones para
 * recuperar su password. Opened from "olvidé mi password" in ActivityLoginOpciones.
 */
public class ActivityRecuperarPassword extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no institution in the session, the task is cleared and restarted at
        // ActivityCargando. The return comes before setContentView, so no view of this screen is
        // looked up.
        if(SesionUsuario.getInstancia().getInstitucion() == null){
            Intent i = new Intent(this, ActivityCargando.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        setContentView(R.layout.activity_recuperar_password);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Util.setEstiloActionBar(this);
        // The action bar can be null, so it is checked before the up arrow is turned on.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Util.setTituloActionBar(this, getResources().getString(R.string.recuperar_password));

        findViewById(R.id.layout_container).setBackgroundColor(Util.getColor("COLOR_BLANCO"));
        ((TextView) findViewById(R.id.textview_recuperar_password_texto)).setTextColor(Util.getColor("COLOR_GRIS_OSCURO"));
        ((TextView) findViewById(R.id.textview_etiqueta_email)).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));

        // Declared final because the anonymous click listener below reads it.
        final EditText emailInput = findViewById(R.id.edittext_email);
        emailInput.setBackground(Util.crearFondoConLinea(Util.getColor("COLOR_BLANCO"), Util.getColor("COLOR_GRIS_MEDIO"), this));
        emailInput.setHintTextColor(Util.getColor("COLOR_GRIS_MEDIO"));
        emailInput.setTextColor(Util.getColor("COLOR_NEGRO"));

        TextView botonEnviar = findViewById(R.id.textview_boton_enviar);
        botonEnviar.setBackground(Util.crearBotonAccion(Util.getColor("COLOR_PRINCIPAL_1"), Util.getColor("COLOR_PRINCIPAL_1"), 4, this));
        botonEnviar.setTextColor(Util.getColor("COLOR_OPUESTO_1"));
        botonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so spaces around an otherwise valid address do not fail the
                // check. The empty test runs first and short-circuits, so isValidEmail only ever
                // gets a non-empty string.
                String email = emailInput.getText().toString().trim();
                if(email.isEmpty() || !Util.isValidEmail(email)){
                    Toast.makeText(ActivityRecuperarPassword.this, R.string.error_email_invalido, Toast.LENGTH_SHORT).show();
                    return;
                }
                // This call takes no callback, so the dialog that follows is shown as soon as the
                // request is issued and does not wait for a server answer.
                FachadaSuscriptores.getInstancia().recuperarPassword(email);
                mostrarMensajeEnviado();
            }
        });
    }

    /**
     * Tells the user that the mail is on its way; accepting closes the screen.
     */
    private void mostrarMensajeEnviado()
    {
        // The dialog is built with create() and then configured. This keeps a final reference that
        // the show listener can use.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.recuperar_password));
        dialog.setMessage(getResources().getString(R.string.recuperar_password_enviado));
        // Without cancel, the positive button is the only way out of the dialog, and that button
        // also finishes the activity.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                finish();
            }
        });
        // An AlertDialog's buttons do not exist until the dialog is shown, so the button colour is
        // set in onShow and not before show().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Util.getColor("COLOR_PRINCIPAL_1"));
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow does the same as the system back.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
