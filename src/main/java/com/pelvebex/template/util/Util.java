package com.pelvebex.template.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvebex.template.R;
import com.pelvebex.template.activities.ActivityPDF;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.Adjunto;
import com.pelvebex.template.modelo.EventoFoto;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless static helpers for dates, images, files, connectivity and view styling. Every helper
 * that calls getColor reads the current institution from SesionUsuario, so it needs a loaded
 * session before it is called.
 */
public class Util {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int, so the constant expression
     * does not overflow before it is widened to long.
     */
    public static final long DIA_EN_MILISEGUNDOS = 24 * 60 * 60 * 1000;
    public static final long HORA_EN_MILISEGUNDOS = 60 * 60 * 1000;

    /**
     * Obtiene un date con la fecha indicada y la hora en 0, si tenia hora se borra.
     *
     * @param date date.
     * @return date con la misma fecha que la pasada por parametro y la hora en 0.
     */
    public static Date dateWithoutTime(Date date) {
        // Midnight is computed in the default time zone, because Calendar.getInstance() uses it.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Obtiene un time con la hora indicada y la fecha en "1970-01-01"
     *
     * @param date date
     * @return time con la hora que tenia date y en fecha: 1970-01-01
     */
    public static Time timeWithoutDate(Date date) {
        // Keeps only the milliseconds past the last UTC midnight. For example, 1970-01-02T10:30Z
        // gives 37,800,000 % 86,400,000 = 37,800,000, which is 10:30 UTC on 1970-01-01. For dates
        // before 1970 the Java remainder is negative.
        return new Time(date.getTime() % DIA_EN_MILISEGUNDOS);
    }

    /**
     * Obtiene una fecha con un agregado de una cantidad de horas a una fecha ingresada
     *
     * @param date  date tipo date.
     * @param horas int sumadora de horas.
     * @return fecha con un agregado de una cantidad de horas a una fecha ingresada
     */
    public static Date datePlusHours(Date date, int horas) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(date);
        // Calendar.add rolls over into the day, month and year fields. Negative hours move the
        // date backwards.
        calendario.add(Calendar.HOUR_OF_DAY, horas);
        return calendario.getTime();
    }

    /**
     * Obtiene una fecha con un agregado de horas, minutos, segundos y milisegundos a una fecha ingresada
     *
     * @param date  date tipo date.
     * @param hhmmss tiempo a sumar a la fecha.
     * @return fecha con el tiempo sumado.
     */
    public static Date datePlusTime(Date date, Time hhmmss) {
        // The fields of hhmmss are read in the default time zone. Only its clock fields are added;
        // its date part is ignored. A Time showing 01:30:00 locally adds 1 h 30 min.
        Calendar horas = Calendar.getInstance();
        horas.setTime(hhmmss);

        Calendar calendario = Calendar.getInstance();
        calendario.setTime(date);
        calendario.add(Calendar.HOUR_OF_DAY, horas.get(Calendar.HOUR_OF_DAY));
        calendario.add(Calendar.MINUTE, horas.get(Calendar.MINUTE));
        calendario.add(Calendar.SECOND, horas.get(Calendar.SECOND));
        calendario.add(Calendar.MILLISECOND, horas.get(Calendar.MILLISECOND));
        return calendario.getTime();
    }

    /**
     * Crea un objeto Gson que serializa los dates como timestamp.
     *
     * @return objeto Gson.
     */
    public static Gson createGsonObject() {
        // The serializer and the deserializer are registered separately. Together they make a Date
        // round-trip as a JSON number of epoch milliseconds, e.g. 1500000000000, instead of Gson's
        // default date string.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {  // Para enviar al servidor.
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive(src.getTime()); // Se le envia el timestamp.
            }
        });
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {  // Para recibir del servidor.
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // The server must send a number here. A string date fails in getAsLong.
                return new Date(json.getAsLong());
            }
        });
        return gsonBuilder.create();
    }

    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Output size depends only on the
        // pixel content.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // Base64.DEFAULT breaks the output into lines. The receiver has to accept embedded
        // newlines.
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Flag 0 is Base64.DEFAULT, matching encodeBase64. If the bytes are not a decodable image,
     * decodeByteArray returns null.
     */
    public static Bitmap decodeBase64(String bitmap) {
        byte[] decodeBytes = Base64.decode(bitmap, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
    }

    /**
     * Aplica un efecto blur a un bitmap utilizando renderscript.
     *
     * @param context activity.
     * @param sentBitmap bitmap al que se le aplicara el efecto blur.
     * @param radius intensidad del radio.
     * @return bitmap con el efecto aplicado.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap sentBitmap, int radius) {
        // The blur below uses Element.U8_4, which needs 4 bytes per pixel, so the input is first
        // copied to ARGB_8888. If the copy fails, the original bitmap is used unchanged.
        try {
            sentBitmap = RGB565toARGB888(sentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The output bitmap must have the same size and config as the input allocation for forEach
        // to fill it.
        final Bitmap bitmap = Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        final RenderScript rs = RenderScript.create(context);
        final Allocation input = Allocation.createFromBitmap(rs, sentBitmap);
        final Allocation output = Allocation.createFromBitmap(rs, bitmap);
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        // ScriptIntrinsicBlur accepts only radii greater than 0 and up to 25. Other values throw.
        script.setRadius(radius);
        script.forEach(output);

        output.copyTo(bitmap);
        // Destroying the context frees the allocations and the script. The result was already
        // copied into bitmap, so it stays usable.
        rs.destroy();
        return bitmap;
    }

    /**
     * Copies pixels into a new ARGB_8888 bitmap whatever the source config is. width * height
     * pixels are held in an int array at once, e.g. 4,000,000 ints for a 2000x2000 image.
     */
    private static Bitmap RGB565toARGB888(Bitmap bitMapRGB565) throws Exception {
        int numPixels = bitMapRGB565.getWidth() * bitMapRGB565.getHeight();
        int[] pixels = new int[numPixels];
        bitMapRGB565.getPixels(pixels, 0, bitMapRGB565.getWidth(), 0, 0, bitMapRGB565.getWidth(), bitMapRGB565.getHeight());

        Bitmap bitmapARGB8888 = Bitmap.createBitmap(bitMapRGB565.getWidth(), bitMapRGB565.getHeight(), Bitmap.Config.ARGB_8888);
        bitmapARGB8888.setPixels(pixels, 0, bitmapARGB8888.getWidth(), 0, 0, bitmapARGB8888.getWidth(), bitmapARGB8888.getHeight());
        return bitmapARGB8888;
    }

    /**
     * Dada una imagen, reduce su tamaño hasta llegar al tamaño limite recibido o por debajo del mismo.
     *
     * @param context     activity.
     * @param fotoUri   vinculo de la foto.
     * @param kilobytes tamaño limite en kilobytes.
     * @return imagen con el tamaño especificado.
     */
    public static Bitmap reducirCalidadImagen(Context context, Uri fotoUri, int kilobytes) {
        // OpenableColumns.SIZE is in bytes. Integer division by 1024 truncates, so a 1,500-byte
        // file counts as 1 KB.
        Cursor cursor = context.getContentResolver().query(fotoUri, null, null, null, null);
        cursor.moveToFirst();
        long sizeKilobyte = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) / 1024;
        cursor.close();

        BitmapFactory.Options options = null;
        Bitmap reducido = null;
        // kilobytes must be greater than zero, or the division below throws ArithmeticException
        // once the file is at least 1 KB.
        if (sizeKilobyte > kilobytes) {
            // Ceiling of size / limit. For example, 2500 KB with a 1000 KB limit gives 2 with
            // remainder 500, so scala is 3. BitmapFactory rounds inSampleSize down to a power of
            // two, so 3 decodes at 1/2 width and height.
            int scala = (int) (sizeKilobyte / kilobytes);
            if (sizeKilobyte % kilobytes > 0) {
                scala++;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = scala;
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(fotoUri, "r");
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } finally {
                // When the descriptor cannot be opened or decoding fails, reducido stays null and
                // null is returned.
                if (assetFileDescriptor != null) {
                    try {
                        reducido = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
                        assetFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                // Files already within the limit are decoded at full resolution.
                reducido = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fotoUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reducido;
    }

    /**
     * Dada una imagen, la recorta y devuelve a partir del centro y de forma cuadrada la imagen ingresada.
     *
     * @param imagen imagen a editar.
     * @return imagen cuadrada
     */
    public static Bitmap cropImagenCuadrado(Bitmap imagen) {
        // Crops a centered square with a side equal to the shorter dimension. For 1080x1920, the y
        // offset is 960 - 540 = 420, giving a 1080x1080 crop.
        if (imagen.getHeight() >= imagen.getWidth()) {
            return Bitmap.createBitmap(
                    imagen,
                    0,
                    imagen.getHeight() / 2 - imagen.getWidth() / 2,
                    imagen.getWidth(),
                    imagen.getWidth()
            );
        } else {
            return Bitmap.createBitmap(
                    imagen,
                    imagen.getWidth() / 2 - imagen.getHeight() / 2,
                    0,
                    imagen.getHeight(),
                    imagen.getHeight()
            );
        }
    }

    /**
     * Guarda el contenido de la respuesta en un archivo del almacenamiento externo de la app.
     *
     * @param activity Activity.
     * @param body     cuerpo de la respuesta.
     * @param nombre   nombre del archivo.
     * @return True si el archivo se guardo correctamente.
     */
    public static boolean writeResponseBodyToDisk(Activity activity, ResponseBody body, String nombre) {
        try {
            File archivo = new File(activity.getExternalFilesDir(null) + File.separator + nombre);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4 KB chunks, so the whole body is never held in memory.
                byte[] fileReader = new byte[4096];

                body.contentLength();
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(archivo);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // read returns -1 only at end of stream. A read of 0 bytes just loops again.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();
                return true;
            } catch (IOException e) {
                // On a failed copy, a partially written file is left on disk.
                return false;
            } finally {
                // Close errors thrown here reach the outer catch. In that case the method returns
                // false even after the copy itself succeeded.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Indica si se tiene acceso a internet en el dispositivo actual.
     *
     * @param context Context.
     * @return True si el dispositivo se encuentra connectado a internet.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // From Android 10 on, only cellular, Wi-Fi and Ethernet transports count. A network
            // that has only another transport is reported offline. Having the transport is enough;
            // validated internet access is not checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) { // 0
                        return true; // NetworkCapabilities.TRANSPORT_CELLULAR --> data
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) { // 1
                        return true; // NetworkCapabilities.TRANSPORT_WIFI --> internet by wifi
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) { // 3
                        return true;  // NetworkCapabilities.TRANSPORT_ETHERNET --> cable
                    }
                }
            } else {
                // On older versions, any exception from the connectivity service is treated as
                // offline.
                try {
                    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        return true;
                    }
                } catch (Exception ex) {
                }
            }
        }

        return false;
    }

    // ESTILOS

    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", Pattern.CASE_INSENSITIVE);

    public static boolean isValidEmail(String email) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }

    /**
     * Convierte dp a pixeles segun window manager.
     *
     * @param dp      cantidad de dp.
     * @param wm WindowManager.
     * @return cantidad de pixeles equivalente al dp proporcionado.
     */
    public static int dpToPixels(int dp, @NonNull WindowManager wm) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Rounds up. Example: 3 dp at density 1.5 is 4.5, which becomes 5 px. The Context overload
        // rounds half up instead, so the two can differ by one pixel, e.g. 1 dp at density 1.3 is
        // 2 px here and 1 px there.
        return (int) Math.ceil(dp * displayMetrics.density);
    }

    /**
     * Convierte dp a pixeles segun contexto.
     *
     * @param dp      cantidad de dp.
     * @param context Context.
     * @return cantidad de pixeles equivalente al dp proporcionado.
     */
    public static int dpToPixels(int dp, @NonNull Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 and truncating rounds to the nearest pixel for non-negative dp.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Crea un tag personalizado.
     *
     * @param text    texto.
     * @param bgColor color de fondo.
     * @param txColor color de texto.
     * @param context Context.
     * @return Textview con el tag creado.
     */
    public static TextView crearBurbuja(String text, int bgColor, int txColor, Context context) {
        // The returned view carries FlexboxLayout.LayoutParams, so it is meant to be added to a
        // FlexboxLayout. The right margin spaces consecutive bubbles.
        TextView tag = new TextView(context);

        // Fondo:
        GradientDrawable shapeBackground = new GradientDrawable();
        shapeBackground.setShape(GradientDrawable.RECTANGLE);
        shapeBackground.setColor(bgColor);
        shapeBackground.setCornerRadius(Util.dpToPixels(10, context));
        tag.setBackground(shapeBackground);

        // Texto:
        tag.setText(text);
        tag.setMaxLines(1);
        tag.setTextColor(txColor);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tag.setTypeface(tag.getTypeface(), Typeface.BOLD);
        tag.setAllCaps(true);
        tag.setPadding(Util.dpToPixels(10, context), Util.dpToPixels(1, context), Util.dpToPixels(10, context), Util.dpToPixels(2, context));

        // Layout:
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Util.dpToPixels(2, context), Util.dpToPixels(6, context), Util.dpToPixels(2, context));
        tag.setLayoutParams(layoutParams);

        return tag;
    }

    /**
     * Crea un fondo blanco con líneas redondeadas para los adjuntos.
     *
     * @param context Context.
     * @return fondo creado.
     */
    public static Drawable crearFondoAdjunto(Context context) {
        GradientDrawable shapeStateNormal = new GradientDrawable();
        shapeStateNormal.setShape(GradientDrawable.RECTANGLE);
        shapeStateNormal.setColor(getColor("COLOR_BLANCO"));
        shapeStateNormal.setCornerRadius(dpToPixels(4, context)); // Border
        shapeStateNormal.setStroke(Util.dpToPixels(1, context), getColor("COLOR_GRIS_MEDIO")); // Line

        GradientDrawable shapeStatePressed = new GradientDrawable();
        shapeStatePressed.setShape(GradientDrawable.RECTANGLE);
        shapeStatePressed.setColor(getColor("COLOR_GRIS_CLARO"));
        shapeStatePressed.setCornerRadius(dpToPixels(2, context)); // Border
        shapeStatePressed.setStroke(Util.dpToPixels(1, context), getColor("COLOR_GRIS_MEDIO")); // Line

        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last.
        StateListDrawable stateDrawables = new StateListDrawable();
        stateDrawables.addState(new int[]{android.R.attr.state_pressed}, shapeStatePressed);
        stateDrawables.addState(new int[]{}, shapeStateNormal);
        return stateDrawables;
    }

    /**
     * Crea un fondo con colores por defecto para un boton con esquinas redondeadas.
     *
     * @param colorNormal  color de fondo en estado normal.
     * @param colorPressed color de fondo en estado presionado.
     * @param radius       radio del redondeo.
     * @param context      Context.
     * @return fondo creado.
     */
    public static Drawable crearBotonAccion(int colorNormal, int colorPressed, int radius, Context context) {
        // The cast below holds because crearFondoBordesRedondeados always returns a
        // GradientDrawable. Focused views reuse the pressed color. The empty default state stays
        // last.
        StateListDrawable selector = new StateListDrawable();
        GradientDrawable normal = (GradientDrawable) crearFondoBordesRedondeados(colorNormal, radius, context);
        GradientDrawable pressed = (GradientDrawable) crearFondoBordesRedondeados(colorPressed, radius, context);
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{android.R.attr.state_focused}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    /**
     * Crea un fondo con bordes redondeados.
     *
     * @param color  color de fondo.
     * @param radius radio del redondeo.
     * @param context      Context.
     * @return fondo creado.
     */
    public static Drawable crearFondoBordesRedondeados(int color, int radius, Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE); // forma
        gradientDrawable.setColor(color); // color de fondo
        gradientDrawable.setCornerRadius(dpToPixels(radius, context)); // radio de esquinas
        return gradientDrawable;
    }

    /**
     * Crea un fondo con esquinas redondeadas y una linea alrededor (borde).
     *
     * @param color      color de fondo.
     * @param radius     radio del redondeo.
     * @param lineColor  color de la linea.
     * @param lineWidth  grosor de la linea.
     * @param lineRounded borde redondeado.
     * @param context    Context.
     * @return fondo creado.
     */
    public static Drawable crearFondoBordesRedondeadosConLinea(int color, int radius, int lineColor, int lineWidth, boolean lineRounded, Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE); // forma
        gradientDrawable.setColor(color); // color de fondo
        gradientDrawable.setCornerRadius(dpToPixels(radius, context)); // radio de esquinas
        // mutate() is needed so the following is only set to this view
        gradientDrawable.mutate();
        // Border: square corners unless rounded
        if (!lineRounded) gradientDrawable.setCornerRadius(0.0f);
        // Line
        gradientDrawable.setStroke(dpToPixels(lineWidth, context), lineColor);
        return gradientDrawable;
    }

    /**
     * Crea un divisor horizontal de 1dp de alto con el color indicado.
     *
     * @param color   color del divisor.
     * @param context Context.
     * @return divisor creado.
     */
    public static Drawable crearDivider(int color, Context context) {
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicHeight(dpToPixels(1, context));
        // MATCH_PARENT is -1, which a Drawable treats as having no intrinsic width, so the divider
        // stretches to the bounds it is given.
        shape.setIntrinsicWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        shape.getPaint().setColor(color);
        return shape;
    }

    /**
     * Crea la vista de un archivo adjunto para mostrar en una lista.
     *
     * @param adjunto  objeto Adjunto.
     * @param isLast   True si es el ultimo layout de la activity. False en caso contrario.
     * @param contexto Context.
     * @return vista del adjunto creada.
     */
    public static View crearAdjuntoLista(Adjunto adjunto, boolean isLast, Context contexto) {
        // Returns null when no LayoutInflater is available. adjunto.getFormato() must not be null.
        LinearLayout layout = null;
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Inflating without a parent drops the layout parameters from the XML, so new ones are
            // set further down.
            View v = inflater.inflate(R.layout.item_lista_archivo_adjunto, null);
            layout = v.findViewById(R.id.layout_archivo_adjunto);

            layout.setBackground(crearFondoAdjunto(contexto));

            // ICONO:
            ImageView imageView = layout.findViewById(R.id.adjunto_icono);
            LinearLayout iconoContenedor = layout.findViewById(R.id.adjunto_icono_contenedor);

            // Si el formato no es soportado el imageView se mantiene con el icono vacio.
            if (adjunto.getFormato().startsWith("application/pdf")) {
                iconoContenedor.setBackground(ContextCompat.getDrawable(contexto, R.drawable.background_archivo_adjunto_icono_pdf));
                imageView.setImageResource(R.drawable.ic_miniatura_adjunto_pdf);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FachadaSuscriptores.getInstancia().log(SesionUsuario.getInstancia().getIdSuscriptor(contexto), Constantes.LOG_ADJUNTO_ABIERTO_NOTIFICACION, adjunto.getIdAdjunto());
                        Intent intent = new Intent(contexto, ActivityPDF.class);
                        intent.putExtra("pdfNombre", adjunto.getNombre());
                        intent.putExtra("pdfUrl", adjunto.getUrl());
                        contexto.startActivity(intent);
                    }
                });
            }

            if (adjunto.getFormato().startsWith("audio/")) {
                iconoContenedor.setBackground(ContextCompat.getDrawable(contexto, R.drawable.background_archivo_adjunto_icono_audio));
                imageView.setImageResource(R.drawable.ic_miniatura_adjunto_audio);
            }

            // NOMBRE:
            TextView textView = layout.findViewById(R.id.adjunto_nombre);
            textView.setTextColor(getColor("COLOR_GRIS_OSCURO"));
            textView.setText(adjunto.getNombre());

            // LAYOUT
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every item except the last gets a 10 dp bottom margin, so no extra gap is left after
            // the last item.
            if (!isLast) {
                layoutParams.setMargins(0, 0, 0, dpToPixels(10, contexto));
            }
            layout.setLayoutParams(layoutParams);
        }
        return layout;
    }

    /**
     * Crea un fondo con esquinas redondeadas y un borde fino para el EditText de mensajes.
     *
     * @param color     color de fondo.
     * @param linecolor color del borde.
     * @param context   Context.
     * @return fondo creado para el EditText.
     */
    public static Drawable crearEditTextMensaje(int color, int linecolor, Context context) {
        GradientDrawable bgnd = new GradientDrawable();
        bgnd.setShape(GradientDrawable.RECTANGLE); // forma
        bgnd.setColor(color); // color de fondo
        bgnd.setCornerRadius(Util.dpToPixels(16, context)); // radio de esquinas
        // linecolor
        bgnd.setStroke(1, linecolor);
        return bgnd;
    }

    /**
     * Crea un fondo específico para el primer plano de un EditText (Primera línea).
     *
     * @param color      color de fondo.
     * @param lineColor  color de la línea inferior.
     * @param context    Context.
     * @return fondo creado para el EditText.
     */
    public static Drawable crearFondoConLinea(int color, int lineColor, Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE); // forma
        bg.setColor(color); // color de fondo
        GradientDrawable line = new GradientDrawable();
        line.setShape(GradientDrawable.RECTANGLE);
        line.setColor(lineColor);
        // LayerDrawable
        Drawable[] layerDrawables = {line, bg};
        // Layer order matters. line is drawn first, and bg is drawn over it inset 1 dp from the
        // bottom, so a 1 dp strip of lineColor shows along the bottom edge.
        LayerDrawable layerDrawable = new LayerDrawable(layerDrawables);
        layerDrawable.setLayerInset(1, 0, 0, 0, Util.dpToPixels(1, context));
        return layerDrawable;
    }

    /**
     * Crea un fondo plano con una línea en la parte inferior para indicar si está en estado normal o en estado pressed.
     *
     * @param color      color de fondo normal.
     * @param colorPressed color de línea.
     * @param context    Context.
     * @return fondo creado.
     */
    public static Drawable crearBotonFlat(int color, int colorPressed, Context context) {
        StateListDrawable stateDrawables = new StateListDrawable();
        // When pressed, the fill and the line share colorPressed, so the whole area turns that
        // color.
        stateDrawables.addState(new int[]{android.R.attr.state_pressed}, Util.crearFondoConLinea(colorPressed, colorPressed, context));
        stateDrawables.addState(new int[]{}, Util.crearFondoConLinea(color, colorPressed, context));
        return stateDrawables;
    }

    /**
     * Crea y aplica un fondo con barra izquierda de color. Para seleccionar opción de menú.
     *
     * @param context Context.
     * @return selector de menu.
     */
    public static Drawable crearSelectorMenu(Context context) {
        GradientDrawable rectPrincipal = new GradientDrawable();
        rectPrincipal.setShape(GradientDrawable.RECTANGLE);
        rectPrincipal.setColor(getColor("COLOR_PRINCIPAL_1"));

        GradientDrawable rectLista = new GradientDrawable();
        rectLista.setShape(GradientDrawable.RECTANGLE);
        rectLista.setColor(getColor("COLOR_LISTA_FONDO"));

        GradientDrawable rectMenu = new GradientDrawable();
        rectMenu.setShape(GradientDrawable.RECTANGLE);
        rectMenu.setColor(getColor("COLOR_LISTA_ITEM_FONDO_SELECCIONADO"));

        // LayerDrawable
        Drawable[] layerDrawables = {rectPrincipal, rectLista, rectMenu};
        LayerDrawable fondo = new LayerDrawable(layerDrawables);
        // Insetting layers 1 and 2 by 4 dp on the left leaves a 4 dp bar of COLOR_PRINCIPAL_1
        // showing. rectMenu covers rectLista exactly, so rectLista shows only through transparency
        // in rectMenu's color.
        fondo.setLayerInset(1, dpToPixels(4, context), 0, 0, 0);
        fondo.setLayerInset(2, dpToPixels(4, context), 0, 0, 0);

        // StateListDrawable
        StateListDrawable stateDrawables = new StateListDrawable();
        stateDrawables.addState(new int[]{android.R.attr.state_pressed}, fondo);
        stateDrawables.addState(new int[]{android.R.attr.state_activated}, fondo);
        return stateDrawables;
    }

    public static void setEstiloActionBar(AppCompatActivity activity) {
        // ACTIONBAR
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0); // sacar la sombra

            // background
            int barColor = getColor("COLOR_BARRA");
            ColorDrawable colorDrawable = new ColorDrawable(barColor);
            actionBar.setBackgroundDrawable(colorDrawable);

            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayShowTitleEnabled(true);

            setEstiloStatusBar(activity);

            // ICONO HOME
            Drawable arrow = ContextCompat.getDrawable(activity, R.drawable.ic_btn_home_blanco);
            int colorHome = Util.getColor("COLOR_BARRA_OPUESTO");
            if (arrow != null) {
                arrow.setColorFilter(colorHome, PorterDuff.Mode.SRC_ATOP);
            }
            actionBar.setHomeAsUpIndicator(arrow);
        }
    }

    public static void setEstiloStatusBar(Activity activity) {
        // STATUS BAR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int barColorDark = Util.getColor("COLOR_BARRA_OSCURO");
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only while this flag is set on the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(barColorDark);
        }
    }

    /**
     * Establece el título de la barra del activity actual, con el color especificado.
     */
    public static void setTituloActionBar(AppCompatActivity activity, String titulo) {
        ActionBar actionBar = activity.getSupportActionBar();
        int mainColor = getColor("COLOR_BARRA_OPUESTO");
        SpannableString s = new SpannableString(titulo);
        // The span covers the whole title, so all of it takes the COLOR_BARRA_OPUESTO color.
        s.setSpan(new ForegroundColorSpan(mainColor), 0, s.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(s);
        }
    }

    /**
     * Style values are stored as hex without '#', e.g. "1A2B3C" becomes "#1A2B3C". A missing key
     * gives "#null", and parseColor throws IllegalArgumentException.
     */
    public static int getColor(String key) {
        String hex = SesionUsuario.getInstancia().getInstitucion().getEstilos().get(key);
        String value = "#" + hex;
        return Color.parseColor(value);
    }

    public static int getColor(String key, int transparency) {
        Map<String, String> estilos = SesionUsuario.getInstancia().getInstitucion().getEstilos();
        // Canal alfa en dos digitos hexadecimales seguido del color RRGGBB.
        String hex = String.format("%02X", (0xFF & transparency));
        String value = "#" + hex + estilos.get(key);
        return Color.parseColor(value);
    }

    public static int decodeColor(String key) {
        Map<String, String> estilos = SesionUsuario.getInstancia().getInstitucion().getEstilos();
        String hex = "0xFF" + estilos.get(key).trim();
        return Long.decode(hex).intValue();
    }

    /**
     * Obtiene el alto en pixeles para mostrar la foto del evento de forma proporcional.
     */
    public static int obtenerAlturaFotoEvento(EventoFoto fotoEvento, Context context) {
        // Fits the photo to the screen width minus 20 dp and caps its height at 60% of the screen
        // height minus 20 dp. For example, at 1080x1920 px and density 3, the width is 1020 and
        // the cap is 1860 * 0.6 = 1116. An 800x600 photo gives 600 * 1.275 = 765, and a 600x1200
        // photo is capped at 1116.
        int anchoMaximoPantalla = context.getResources().getDisplayMetrics().widthPixels - Util.dpToPixels(20, context);
        int maximoAltoPorcentajePantalla = context.getResources().getDisplayMetrics().heightPixels - Util.dpToPixels(20, context);
        float factorEscala = ((float) anchoMaximoPantalla) / fotoEvento.getAncho();
        int altoImagenEnPx = (int) (fotoEvento.getAlto() * factorEscala);
        float limiteEnPorcentajePantalla = maximoAltoPorcentajePantalla * Constantes.IMAGEN_EVENTO_ALTURA_MAXIMA_PANTALLA;
        if (altoImagenEnPx <= limiteEnPorcentajePantalla) {
            return altoImagenEnPx;
        } else {
            return (int) limiteEnPorcentajePantalla;
        }
    }

}
