/*
 * Stands in for the app's backend server, which can't be had. It serves every endpoint of
 * fachadas/PelvebexService and fachadas/PelvebexServiceUsuario (form-encoded POSTs relative to the
 * base URL) and the plain GETs the app makes on the same server: the institution logo
 * (URLs.obtenerImagenInstitucional), the online payment page (URLs.obtenerUrlCantinaPagoCobrosYa)
 * and the image, audio, video and PDF files whose URLs it hands out (generated here, plain).
 * State is seeded from servidor/datos.json and kept in memory as Gson trees; JSON field names are
 * the app's model field names and dates are epoch milliseconds (Util.createGsonObject).
 * Run: java -cp gson.jar:classes servidor.Servidor PORT   -> base URL http://127.0.0.1:PORT/app/
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class Servidor {

    static final String CONTEXTO = "/app/";
    // Constantes de la app (util/Constantes, modelo/Accion)
    static final int INSTITUCION_PRIVADA = 20, GRUPOS_PRIVADOS = 30, RESPUESTAS = 35, PAGO_CANTINA = 402, PAGO_TRANSPORTE = 502;
    static final int PEDIDO_PENDIENTE = 201, PEDIDO_APROBADO = 202, RESERVA_PENDIENTE = 301, RESERVA_APROBADA = 302;
    static final int PAGO_APROBADO = 211, PAGO_RECHAZADO = 212, EMISOR_INSTITUCION = 0, EMISOR_SUSCRIPTOR = 1;
    static final int ACCION_NOTIFICACION_LEIDA = 51;

    private final HttpServer http;
    private final ExecutorService hilos;
    private final JsonObject d;
    private final JsonObject inst;
    private final ZoneId zona;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static Servidor iniciar(int puerto) throws IOException {
        return new Servidor(puerto, leerDatos());
    }

    public static void main(String[] args) throws IOException {
        Servidor s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor en http://127.0.0.1:" + s.getPuerto() + CONTEXTO);
    }

    public int getPuerto() {
        return http.getAddress().getPort();
    }

    public void detener() {
        http.stop(0);
        hilos.shutdownNow();
    }

    private Servidor(int puerto, JsonObject datos) throws IOException {
        d = datos;
        inst = d.getAsJsonObject("institucion");
        zona = ZoneId.of(inst.get("zonaHoraria").getAsString());
        resolverFechas(d, null);
        for (String k : new String[]{"pedidos", "reservas", "pagos", "dispositivos", "logs", "recuperaciones"})
            if (!d.has(k)) d.add(k, new JsonArray());
        if (!d.has("leidas")) d.add("leidas", new JsonObject());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        hilos = Executors.newFixedThreadPool(4);
        http.setExecutor(hilos);
        http.createContext(CONTEXTO, this::manejar);
        http.start();
    }

    private static JsonObject leerDatos() throws IOException {
        String ruta = System.getProperty("servidor.datos");
        InputStream in = ruta != null ? Files.newInputStream(Paths.get(ruta)) : Servidor.class.getResourceAsStream("/servidor/datos.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/servidor/datos.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** "@N HH:mm" = N days from today at that time in the institution's zone, as epoch ms. */
    private void resolverFechas(JsonElement e, String clave) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement x = a.get(i);
                if (esRelativa(x)) a.set(i, new JsonPrimitive(relativa(x.getAsString())));
                else resolverFechas(x, null);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement x = en.getValue();
                if (esRelativa(x)) {
                    long ms = relativa(x.getAsString());
                    en.setValue("valor".equals(en.getKey()) ? new JsonPrimitive(String.valueOf(ms)) : new JsonPrimitive(ms));
                } else resolverFechas(x, en.getKey());
            }
        }
    }

    private static boolean esRelativa(JsonElement x) {
        return x.isJsonPrimitive() && x.getAsJsonPrimitive().isString() && x.getAsString().startsWith("@");
    }

    private long relativa(String s) {
        String[] p = s.substring(1).trim().split(" ");
        LocalTime t = p.length > 1 ? LocalTime.parse(p[1]) : LocalTime.MIDNIGHT;
        return LocalDate.now(zona).plusDays(Long.parseLong(p[0])).atTime(t).atZone(zona).toInstant().toEpochMilli();
    }

    // ------------------------------------------------------------------ HTTP

    /** One answer: status, content type and body (empty body for okhttp Response endpoints). */
    static final class Resp {
        int codigo;
        String tipo;
        byte[] cuerpo;
        String ubicacion;

        Resp(int codigo, String tipo, byte[] cuerpo) {
            this.codigo = codigo;
            this.tipo = tipo;
            this.cuerpo = cuerpo;
        }
    }

    private void manejar(HttpExchange ex) throws IOException {
        Resp r;
        try {
            String ruta = ex.getRequestURI().getRawPath().substring(CONTEXTO.length());
            Map<String, String> p = new LinkedHashMap<>();
            leerForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod()))
                leerForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPuerto()) + CONTEXTO;
            synchronized (this) {
                r = atender(ruta, ex.getRequestMethod(), p, base);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Resp(400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (r.tipo != null) ex.getResponseHeaders().set("Content-Type", r.tipo);
        if (r.ubicacion != null) ex.getResponseHeaders().set("Location", r.ubicacion);
        ex.sendResponseHeaders(r.codigo, r.cuerpo.length == 0 ? -1 : r.cuerpo.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(r.cuerpo);
        }
    }

    private static void leerForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String par : s.split("&")) {
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Resp json(JsonElement e) {
        return new Resp(200, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp vacio() {
        return new Resp(200, null, new byte[0]);
    }

    private static Resp error(int codigo) {
        return new Resp(codigo, null, new byte[0]);
    }

    private static Resp html(String cuerpo) {
        return new Resp(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + cuerpo + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private Resp atender(String ruta, String metodo, Map<String, String> p, String base) {
        // GETs: files, logo, payment page, web pages
        if (ruta.startsWith("archivos/")) return archivo(ruta.substring("archivos/".length()), p);
        if (ruta.equals("suscriptores/login/contenedor")) return loginContenedor(p, base);
        if (ruta.equals("institucional")) {
            if (!claveOk(p)) return error(404);
            return json(institucion(base));
        }
        if (!claveOk(p)) return error(403);
        switch (ruta) {
            case "institucional/imagen": return new Resp(200, "image/png", png(color("COLOR_PRINCIPAL_1"), 256, 256));
            case "paginas/201": return paginaHtml(p);
            case "pagos/cobrosya/pagar": return "POST".equals(metodo) && p.containsKey("confirmar") ? pagar(p, base) : paginaPago(p);
            case "pagos/cobrosya/fin": return html("<h2>Pago finalizado</h2><p>Puede volver a la aplicación.</p>");
            // grupos
            case "grupos": return obtenerGrupos(lng(p, "idSuscriptor"));
            case "grupos/guardar": return guardarGrupos(p);
            // notificaciones
            case "notificaciones": return obtenerNotificaciones(p, base);
            case "notificaciones/detalle": return obtenerNotificacion(lng(p, "idSuscriptor"), lng(p, "idNotificacion"), base);
            case "notificaciones/responder": return responder(p);
            case "notificaciones/adjuntos": return obtenerAdjuntos(p, base);
            case "documentos": return obtenerDocumentos(p, base);
            // álbumes, eventos, menús, deportes
            case "albumes": return obtenerAlbumes(p, base);
            case "albumes/obtener": return obtenerAlbum(p, base);
            case "eventos": return obtenerEventos(p, base);
            case "eventos/obtener": return obtenerEvento(lng(p, "idSuscriptor"), (int) lng(p, "idEvento"), base);
            case "eventos/inscribir": return inscribir(p, true);
            case "eventos/desinscribir": return inscribir(p, false);
            case "menus": return obtenerMenus(p);
            case "deportes/tipos": return json(d.getAsJsonArray("deportesTipos"));
            case "deportes": return obtenerDeportes(p);
            // transporte
            case "transportes": return obtenerTransportes(p);
            case "transportes/reservas": return obtenerReservas(p);
            case "transportes/reservas/obtener": {
                JsonObject r = buscar(d.getAsJsonArray("reservas"), "idTransporteReserva", lng(p, "idReserva"));
                return r == null ? error(404) : json(reservaPublica(r));
            }
            case "transportes/reservas/crear": return crearReserva(p);
            case "transportes/reservas/eliminar": return eliminarReserva(p);
            // cantina
            case "productos": return obtenerProductos(p, base);
            case "productos/obtener": {
                JsonObject pr = buscar(d.getAsJsonArray("productos"), "idProducto", lng(p, "idProducto"));
                return pr == null ? error(404) : json(producto(pr, base));
            }
            case "productos/sugerido/obtener": return productoSugerido(base);
            case "productos/momentosComida": return json(d.getAsJsonArray("momentosComida"));
            case "pedidos": return obtenerPedidos(p);
            case "pedidos/obtener": {
                JsonObject pe = buscar(d.getAsJsonArray("pedidos"), "idPedido", lng(p, "idPedido"));
                return pe == null ? error(404) : json(pedidoPublico(pe));
            }
            case "pedidos/crear": return crearPedido(p);
            case "pagos/cobrosya/mediosDePago": return mediosDePago(base);
            case "pagos/cobrosya/generarTalonOffline": return talonOffline(p);
            case "pagos/cobrosya/generarTalonOnline": return talonOnline(p, base);
            case "pagos/cobrosya/obtenerPago": {
                JsonObject pago = buscar(d.getAsJsonArray("pagos"), "idPedido", lng(p, "idPedido"));
                return pago == null ? error(404) : json(pagoPublico(pago));
            }
            // Eduka
            case "eduka/boletines": return edukaLista("boletines", lng(p, "idSuscriptor"), base);
            case "eduka/estadosDeCuenta": return edukaLista("estadosDeCuenta", lng(p, "idSuscriptor"), base);
            case "eduka/boletines/obtener": return edukaObtener("boletines", p);
            case "eduka/estadosDeCuenta/obtener": return edukaObtener("estadosDeCuenta", p);
            // suscriptores
            case "suscriptores/log": return log(p);
            case "suscriptores/logNotificacion": {
                JsonObject s = suscriptor(lng(p, "idSuscriptor"));
                if (s == null) return error(404);
                marcarLeida(s, lng(p, "idNotificacion"));
                return json(cantidad(sinLeer(s)));
            }
            case "suscriptores/login": return login(p, base);
            case "suscriptores/logout": return logout(p);
            case "suscriptores/modificar": return modificar(p);
            case "suscriptores/cantidadNotificacionesSinLeer": {
                JsonObject s = suscriptor(lng(p, "idSuscriptor"));
                return s == null ? error(404) : json(cantidad(sinLeer(s)));
            }
            case "suscriptores/obtenerListaDeAtributos": return json(inst.getAsJsonArray("atributosSuscriptor"));
            case "suscriptores/obtener": {
                JsonObject s = suscriptor(lng(p, "idSuscriptor"));
                return s == null || bool(s, "hijo") ? error(404) : json(suscriptorPublico(s, true));
            }
            case "suscriptores/recuperar": return recuperar(p);
            case "suscriptores/registrar/dispositivo": return registrarDispositivo(p);
            case "suscriptores/registrar/anonimo": return json(suscriptorPublico(nuevoSuscriptor(true), true));
            case "suscriptores/registrar/email": return registrar(p);
            default: return error(404);
        }
    }

    // ------------------------------------------------------------------ helpers

    private boolean claveOk(Map<String, String> p) {
        return inst.get("claveAplicacion").getAsString().equals(p.get("key"));
    }

    private static long lng(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() || v.equals("null") ? -1 : Long.parseLong(v.trim());
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? -1 : e.getAsLong();
    }

    private static double dec(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static Set<Long> ids(JsonArray a) {
        Set<Long> s = new HashSet<>();
        if (a != null) for (JsonElement e : a) s.add(e.getAsLong());
        return s;
    }

    private static boolean contiene(JsonArray a, long id) {
        return ids(a).contains(id);
    }

    private static void quitar(JsonArray a, long id) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsLong() == id) a.remove(i);
    }

    private static JsonObject buscar(JsonArray a, String campo, long id) {
        for (JsonElement e : a) if (num(e.getAsJsonObject(), campo) == id) return e.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> lista(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private long siguienteId(String coleccion, String campo, long minimo) {
        long max = minimo - 1;
        for (JsonElement e : d.getAsJsonArray(coleccion)) max = Math.max(max, num(e.getAsJsonObject(), campo));
        return max + 1;
    }

    private boolean modulo(int id) {
        return inst.getAsJsonObject("modulos").has(String.valueOf(id));
    }

    private String configuracion(String k) {
        return str(inst.getAsJsonObject("configuraciones"), k);
    }

    private String color(String k) {
        return inst.getAsJsonObject("estilos").get(k).getAsString();
    }

    private static JsonObject cantidad(int n) {
        JsonObject c = new JsonObject();
        c.addProperty("cantidad", n);
        return c;
    }

    /** Group ids the app sends: JSON list "[1,2]", comma list "1,2"; absent or "null" is null. */
    private static Set<Long> listaIds(String v) {
        if (v == null || v.trim().equals("null")) return null;
        Set<Long> s = new HashSet<>();
        for (String x : v.replace("[", "").replace("]", "").split(","))
            if (!x.trim().isEmpty()) s.add(Long.parseLong(x.trim()));
        return s;
    }

    /** The options page {desde, cantidad}; "null" or absent means the whole list. */
    private static <T> List<T> pagina(List<T> l, Map<String, String> p) {
        String o = p.get("options");
        if (o == null || o.trim().isEmpty() || o.trim().equals("null")) return l;
        JsonObject op = JsonParser.parseString(o).getAsJsonObject();
        int desde = (int) Math.max(0, num(op, "desde")), cant = op.has("cantidad") ? op.get("cantidad").getAsInt() : l.size();
        return l.subList(Math.min(desde, l.size()), Math.min(l.size(), desde + Math.max(0, cant)));
    }

    private static JsonArray aArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** Date sent by the app as "yyyy-MM-dd HH:mm" in the institution's zone. */
    private long fechaTexto(String s) {
        if (s == null) return System.currentTimeMillis();
        return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(zona).toInstant().toEpochMilli();
    }

    private LocalDate dia(long ms) {
        return ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), zona).toLocalDate();
    }

    private long inicioDia(LocalDate f) {
        return f.atStartOfDay(zona).toInstant().toEpochMilli();
    }

    // ------------------------------------------------------------------ institución, grupos

    private JsonObject institucion(String base) {
        JsonObject i = inst.deepCopy();
        JsonObject conf = i.getAsJsonObject("configuraciones");
        for (Map.Entry<String, JsonElement> e : conf.entrySet())
            e.setValue(new JsonPrimitive(e.getValue().getAsString().replace("[BASE]", base)));
        return i;
    }

    private JsonObject grupo(long id) {
        return buscar(d.getAsJsonArray("grupos"), "idGrupo", id);
    }

    /** List<Grupo> of an item's "grupos" ids. */
    private JsonArray gruposAsociados(JsonObject item) {
        JsonArray a = new JsonArray();
        Set<Long> gs = ids(item.getAsJsonArray("grupos"));
        // An item for everyone (no groups, no recipients) names all of the institution's groups.
        if (gs.isEmpty() && !esPersonal(item)) for (JsonObject g : lista(d.getAsJsonArray("grupos"))) gs.add(num(g, "idGrupo"));
        for (long id : gs) {
            JsonObject g = grupo(id);
            if (g == null) continue;
            JsonObject x = new JsonObject();
            x.addProperty("idGrupo", id);
            x.addProperty("nombre", str(g, "nombre"));
            a.add(x);
        }
        return a;
    }

    /** An item of private groups only reaches their subscribers (module 30); others reach all. */
    private boolean visible(JsonObject item, JsonObject s) {
        Set<Long> gs = ids(item.getAsJsonArray("grupos"));
        if (gs.isEmpty() || !modulo(GRUPOS_PRIVADOS)) return true;
        Set<Long> mios = s == null ? Set.of() : ids(s.getAsJsonArray("grupos"));
        for (long g : gs) {
            JsonObject gr = grupo(g);
            if (gr == null || !bool(gr, "privado") || mios.contains(g)) return true;
        }
        return false;
    }

    /** The groups asked for: null = all; an item without groups goes to everyone. */
    private static boolean enGrupos(JsonObject item, Set<Long> pedidos) {
        if (pedidos == null) return true;
        Set<Long> gs = ids(item.getAsJsonArray("grupos"));
        if (gs.isEmpty()) return !pedidos.isEmpty();
        for (long g : gs) if (pedidos.contains(g)) return true;
        return false;
    }

    private Resp obtenerGrupos(long idSuscriptor) {
        JsonObject s = suscriptor(idSuscriptor);
        Set<Long> mios = s == null ? Set.of() : ids(s.getAsJsonArray("grupos"));
        JsonArray a = new JsonArray();
        for (JsonObject g : lista(d.getAsJsonArray("grupos"))) {
            JsonObject x = new JsonObject();
            x.addProperty("idGrupo", num(g, "idGrupo"));
            x.addProperty("nombre", str(g, "nombre"));
            x.addProperty("descripcion", str(g, "descripcion"));
            x.addProperty("privado", bool(g, "privado"));
            x.addProperty("clave", str(g, "clave"));
            x.addProperty("suscripto", mios.contains(num(g, "idGrupo")));
            a.add(x);
        }
        return json(a);
    }

    private Resp guardarGrupos(Map<String, String> p) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        if (s == null) return error(404);
        JsonArray mios = arr(s, "grupos");
        Set<Long> agregar = listaIds(p.get("guardarGrupos")), borrar = listaIds(p.get("borrarGrupos"));
        if (borrar != null) for (long g : borrar) quitar(mios, g);
        if (agregar != null) for (long g : agregar) if (grupo(g) != null && !contiene(mios, g)) mios.add(g);
        return vacio();
    }

    // ------------------------------------------------------------------ suscriptores

    private JsonObject suscriptor(long id) {
        return id < 0 ? null : buscar(d.getAsJsonArray("suscriptores"), "idSuscriptor", id);
    }

    /** Suscriptor as the app reads it; with its associated subscribers (children) when asked. */
    private JsonObject suscriptorPublico(JsonObject s, boolean conAsociados) {
        JsonObject x = new JsonObject();
        x.addProperty("idSuscriptor", num(s, "idSuscriptor"));
        for (String k : new String[]{"nombre", "apellido", "email", "usuario", "password", "telefono"})
            x.addProperty(k, str(s, k));
        x.addProperty("anonimo", bool(s, "anonimo"));
        x.addProperty("aprobado", bool(s, "aprobado"));
        x.addProperty("claveInstitucion", str(inst, "claveAplicacion"));
        x.addProperty("notificacionesSinLeer", bool(s, "hijo") ? 0 : sinLeer(s));
        JsonArray atr = new JsonArray();
        for (JsonObject a : lista(inst.getAsJsonArray("atributosSuscriptor"))) {
            String valor = valorAtributo(s, num(a, "idAtributo"));
            if (valor == null) continue;
            JsonObject v = new JsonObject();
            v.addProperty("idAtributo", num(a, "idAtributo"));
            v.addProperty("nombre", str(a, "nombre"));
            v.addProperty("tipoDato", num(a, "tipoDato"));
            v.addProperty("valor", valor);
            atr.add(v);
        }
        x.add("atributos", atr);
        JsonArray hijos = new JsonArray();
        if (conAsociados) for (long h : ids(s.getAsJsonArray("hijos"))) {
            JsonObject hs = suscriptor(h);
            if (hs != null) hijos.add(suscriptorPublico(hs, false));
        }
        x.add("suscriptoresAsociados", hijos);
        return x;
    }

    private static String valorAtributo(JsonObject s, long idAtributo) {
        if (!s.has("atributos")) return null;
        for (JsonObject a : lista(s.getAsJsonArray("atributos")))
            if (num(a, "idAtributo") == idAtributo) return str(a, "valor");
        return null;
    }

    /** The login value: the CAMPO_LOGIN attribute when configured, otherwise the e-mail. */
    private String valorLogin(JsonObject s) {
        String campo = configuracion("CAMPO_LOGIN");
        return campo == null ? str(s, "email") : valorAtributo(s, Long.parseLong(campo));
    }

    private JsonObject porLogin(String login, long excepto) {
        if (login == null || login.trim().isEmpty()) return null;
        for (JsonObject s : lista(d.getAsJsonArray("suscriptores")))
            if (num(s, "idSuscriptor") != excepto && !bool(s, "anonimo") && login.trim().equalsIgnoreCase(valorLogin(s))) return s;
        return null;
    }

    private Resp login(Map<String, String> p, String base) {
        JsonObject s = porLogin(p.get("email"), -1);
        if (s == null || !String.valueOf(p.get("password")).equals(str(s, "password"))) return error(403);
        if (!bool(s, "aprobado")) return error(401);
        registrarLog(num(s, "idSuscriptor"), 1, -1);
        return json(suscriptorPublico(s, true));
    }

    private Resp loginContenedor(Map<String, String> p, String base) {
        JsonObject s = porLogin(p.get("usuario"), -1);
        if (s == null || !String.valueOf(p.get("password")).equals(str(s, "password"))) return error(403);
        if (!bool(s, "aprobado")) return error(401);
        JsonObject lc = new JsonObject();
        lc.add("institucion", institucion(base));
        lc.add("suscriptor", suscriptorPublico(s, true));
        return json(lc);
    }

    private JsonObject nuevoSuscriptor(boolean anonimo) {
        JsonObject s = new JsonObject();
        s.addProperty("idSuscriptor", siguienteId("suscriptores", "idSuscriptor", 100));
        s.addProperty("anonimo", anonimo);
        s.addProperty("aprobado", true);
        s.add("atributos", new JsonArray());
        JsonArray gs = new JsonArray();
        for (JsonObject g : lista(d.getAsJsonArray("grupos"))) if (bool(g, "porDefecto")) gs.add(num(g, "idGrupo"));
        s.add("grupos", gs);
        s.addProperty("fechaAlta", System.currentTimeMillis());
        d.getAsJsonArray("suscriptores").add(s);
        return s;
    }

    /** Applies the "atributos" JSON (List<AtributoSuscriptor>) the app sends. */
    private static void guardarAtributos(JsonObject s, String json) {
        if (json == null || json.trim().isEmpty() || json.trim().equals("null")) return;
        JsonArray mios = arr(s, "atributos");
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            long id = num(a, "idAtributo");
            for (int i = mios.size() - 1; i >= 0; i--) if (num(mios.get(i).getAsJsonObject(), "idAtributo") == id) mios.remove(i);
            JsonObject v = new JsonObject();
            v.addProperty("idAtributo", id);
            v.addProperty("valor", str(a, "valor"));
            mios.add(v);
        }
    }

    /** Login value a request would give the subscriber (e-mail, or the CAMPO_LOGIN attribute). */
    private String loginPedido(Map<String, String> p) {
        String campo = configuracion("CAMPO_LOGIN");
        if (campo == null) return p.get("email");
        JsonObject tmp = new JsonObject();
        guardarAtributos(tmp, p.get("atributos"));
        return valorAtributo(tmp, Long.parseLong(campo));
    }

    private Resp registrar(Map<String, String> p) {
        long previo = lng(p, "idSuscriptor");
        JsonObject s = suscriptor(previo);
        if (porLogin(loginPedido(p), s != null ? previo : -1) != null) return error(403);
        if (s == null || !bool(s, "anonimo")) s = nuevoSuscriptor(false);
        s.addProperty("anonimo", false);
        s.addProperty("aprobado", !modulo(INSTITUCION_PRIVADA));
        for (String k : new String[]{"nombre", "apellido", "email", "password", "telefono"})
            if (p.get(k) != null) s.addProperty(k, p.get(k));
        guardarAtributos(s, p.get("atributos"));
        return json(suscriptorPublico(s, true));
    }

    private Resp modificar(Map<String, String> p) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        if (s == null) return error(404);
        if (porLogin(loginPedido(p), num(s, "idSuscriptor")) != null) return error(403);
        String usuario = p.get("usuario");
        if (usuario != null && !usuario.isEmpty())
            for (JsonObject o : lista(d.getAsJsonArray("suscriptores")))
                if (o != s && usuario.equalsIgnoreCase(str(o, "usuario"))) return error(403);
        for (String k : new String[]{"nombre", "apellido", "email", "usuario"})
            if (p.get(k) != null) s.addProperty(k, p.get(k));
        if (p.get("password") != null && !p.get("password").isEmpty()) s.addProperty("password", p.get("password"));
        guardarAtributos(s, p.get("atributos"));
        if (bool(s, "anonimo") && str(s, "email") != null && str(s, "password") != null) s.addProperty("anonimo", false);
        return vacio();
    }

    private Resp logout(Map<String, String> p) {
        JsonArray ds = d.getAsJsonArray("dispositivos");
        long id = lng(p, "idSuscriptor");
        for (int i = ds.size() - 1; i >= 0; i--) {
            JsonObject x = ds.get(i).getAsJsonObject();
            if (String.valueOf(p.get("idDispositivo")).equals(str(x, "idDispositivo")) && (id < 0 || num(x, "idSuscriptor") == id))
                ds.remove(i);
        }
        return vacio();
    }

    /**
     * Device tokens are stored and replaced here, but this stub never sends a push message to
     * them. New notifications reach the app only when it asks for them.
     */
    private Resp registrarDispositivo(Map<String, String> p) {
        JsonArray ds = d.getAsJsonArray("dispositivos");
        long id = lng(p, "idSuscriptor");
        JsonObject x = null;
        for (JsonObject o : lista(ds))
            if (String.valueOf(p.get("idDispositivo")).equals(str(o, "idDispositivo")) && num(o, "idSuscriptor") == id) x = o;
        if (x == null) ds.add(x = new JsonObject());
        x.addProperty("idDispositivo", p.get("idDispositivo"));
        x.addProperty("token", p.get("token"));
        x.addProperty("idSistemaOperativo", lng(p, "idSistemaOperativo"));
        x.addProperty("idSuscriptor", id);
        x.addProperty("fecha", System.currentTimeMillis());
        return vacio();
    }

    private Resp recuperar(Map<String, String> p) {
        JsonObject s = porLogin(p.get("email"), -1);
        if (s == null) for (JsonObject o : lista(d.getAsJsonArray("suscriptores")))
            if (p.get("email") != null && p.get("email").trim().equalsIgnoreCase(str(o, "email"))) s = o;
        if (s == null) return error(404);
        JsonObject r = new JsonObject();
        r.addProperty("idSuscriptor", num(s, "idSuscriptor"));
        r.addProperty("email", str(s, "email"));
        r.addProperty("fecha", System.currentTimeMillis());
        d.getAsJsonArray("recuperaciones").add(r);
        return vacio();
    }

    private void registrarLog(long idSuscriptor, long idAccion, long idAsociado) {
        JsonObject l = new JsonObject();
        l.addProperty("idSuscriptor", idSuscriptor);
        l.addProperty("idAccion", idAccion);
        l.addProperty("idAsociado", idAsociado);
        l.addProperty("fecha", System.currentTimeMillis());
        d.getAsJsonArray("logs").add(l);
    }

    private Resp log(Map<String, String> p) {
        long id = lng(p, "idSuscriptor"), accion = lng(p, "idAccion"), asociado = lng(p, "idAsociado");
        registrarLog(id, accion, asociado);
        JsonObject s = suscriptor(id);
        // 61 is also LOG_ADJUNTO_ABIERTO_NOTIFICACION (an attachment id), so only 51 changes state.
        if (s != null && accion == ACCION_NOTIFICACION_LEIDA) marcarLeida(s, asociado);
        return vacio();
    }

    // ------------------------------------------------------------------ notificaciones

    private boolean esPersonal(JsonObject n) {
        return n.has("destinatarios") && n.getAsJsonArray("destinatarios").size() > 0;
    }

    /** Notifications the subscriber receives: personal ones to him, the others by his groups. */
    private boolean recibe(JsonObject n, JsonObject s) {
        if (esPersonal(n)) return s != null && contiene(n.getAsJsonArray("destinatarios"), num(s, "idSuscriptor"));
        Set<Long> gs = ids(n.getAsJsonArray("grupos"));
        if (gs.isEmpty()) return true;
        Set<Long> mios = s == null ? Set.of() : ids(s.getAsJsonArray("grupos"));
        for (long g : gs) if (mios.contains(g)) return true;
        return false;
    }

    /** What a list request asks for: groups (null = all) and whether personal ones are included. */
    private boolean pedida(JsonObject n, JsonObject s, Set<Long> grupos, boolean personales) {
        if (esPersonal(n)) return personales && recibe(n, s);
        return visible(n, s) && enGrupos(n, grupos);
    }

    private JsonArray leidas(JsonObject s) {
        return arr(d.getAsJsonObject("leidas"), String.valueOf(num(s, "idSuscriptor")));
    }

    private void marcarLeida(JsonObject s, long idNotificacion) {
        if (!contiene(leidas(s), idNotificacion)) leidas(s).add(idNotificacion);
    }

    private List<JsonObject> respuestas(long idNotificacion, long idSuscriptor) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : lista(d.getAsJsonArray("respuestas")))
            if (num(r, "idNotificacion") == idNotificacion && num(r, "idSuscriptor") == idSuscriptor) l.add(r);
        l.sort(Comparator.comparingLong(r -> num(r, "fechaEnvio")));
        return l;
    }

    /** Unread notifications the subscriber receives plus unread institution replies to him. */
    private int sinLeer(JsonObject s) {
        int n = 0;
        Set<Long> leidas = ids(leidas(s));
        for (JsonObject x : lista(d.getAsJsonArray("notificaciones"))) {
            if (!recibe(x, s) || !visible(x, s)) continue;
            if (!leidas.contains(num(x, "idNotificacion"))) n++;
            for (JsonObject r : respuestas(num(x, "idNotificacion"), num(s, "idSuscriptor")))
                if (num(r, "emisor") == EMISOR_INSTITUCION && !bool(r, "leida")) n++;
        }
        return n;
    }

    private JsonObject notificacionLista(JsonObject n, JsonObject s, String base) {
        JsonObject x = new JsonObject();
        x.addProperty("idNotificacion", num(n, "idNotificacion"));
        x.addProperty("titulo", str(n, "titulo"));
        x.addProperty("mensaje", str(n, "mensaje"));
        x.addProperty("fechaEnvio", num(n, "fechaEnvio"));
        x.addProperty("leida", s != null && contiene(leidas(s), num(n, "idNotificacion")));
        x.add("gruposAsociados", gruposAsociados(n));
        x.add("idModuloAsociado", n.has("idModuloAsociado") ? n.get("idModuloAsociado") : JsonNull.INSTANCE);
        x.add("idAsociado", n.has("idAsociado") ? n.get("idAsociado") : JsonNull.INSTANCE);
        x.add("adjuntos", adjuntosDe(n, base, false, 0, 0));
        if (bool(n, "respuestas") && modulo(RESPUESTAS) && s != null) {
            List<JsonObject> rs = respuestas(num(n, "idNotificacion"), num(s, "idSuscriptor"));
            JsonObject m = new JsonObject();
            m.addProperty("respuestaCantidadTotal", rs.size());
            m.addProperty("respuestaCantidadSinLeer", rs.stream().filter(r -> num(r, "emisor") == EMISOR_INSTITUCION && !bool(r, "leida")).count());
            m.addProperty("respuestaRespondida", rs.stream().anyMatch(r -> num(r, "emisor") == EMISOR_SUSCRIPTOR));
            x.add("metadataRespuestas", m);
        }
        return x;
    }

    private Resp obtenerNotificaciones(Map<String, String> p, String base) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        Set<Long> grupos = listaIds(p.get("grupos"));
        boolean personales = Boolean.parseBoolean(p.get("personales"));
        // Without "grupos", personales asks for the subscriber's personal notifications only.
        if (grupos == null && personales) grupos = new HashSet<>();
        String filtro = p.get("filtro") == null ? "" : p.get("filtro").trim().toLowerCase();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : lista(d.getAsJsonArray("notificaciones")))
            if (pedida(n, s, grupos, personales) && (filtro.isEmpty() || (str(n, "titulo") + " " + str(n, "mensaje")).toLowerCase().contains(filtro)))
                l.add(n);
        l.sort(Comparator.comparingLong((JsonObject n) -> num(n, "fechaEnvio")).reversed());
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject n : pagina(l, p)) r.add(notificacionLista(n, s, base));
        return json(aArray(r));
    }

    /** Opening a notification marks it and the institution's replies in it as read. */
    private Resp obtenerNotificacion(long idSuscriptor, long idNotificacion, String base) {
        JsonObject s = suscriptor(idSuscriptor);
        JsonObject n = buscar(d.getAsJsonArray("notificaciones"), "idNotificacion", idNotificacion);
        if (n == null || (esPersonal(n) && !recibe(n, s)) || !visible(n, s)) return error(404);
        JsonObject x = notificacionLista(n, s, base);
        x.addProperty("gruposTotal", d.getAsJsonArray("grupos").size());
        JsonArray rs = new JsonArray();
        if (s != null) {
            for (JsonObject r : respuestas(idNotificacion, idSuscriptor)) {
                JsonObject c = new JsonObject();
                for (String k : new String[]{"idRespuesta", "emisor", "mensaje", "fechaEnvio", "leida"}) c.add(k, r.get(k));
                rs.add(c);
                if (num(r, "emisor") == EMISOR_INSTITUCION) r.addProperty("leida", true);
            }
            marcarLeida(s, idNotificacion);
        }
        x.add("respuestas", rs);
        return json(x);
    }

    private Resp responder(Map<String, String> p) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        JsonObject n = buscar(d.getAsJsonArray("notificaciones"), "idNotificacion", lng(p, "idNotificacion"));
        if (s == null || n == null) return error(404);
        if (!bool(n, "respuestas") || !modulo(RESPUESTAS) || p.get("mensaje") == null || p.get("mensaje").trim().isEmpty()) return error(400);
        JsonObject r = new JsonObject();
        r.addProperty("idRespuesta", siguienteId("respuestas", "idRespuesta", 1));
        r.addProperty("idNotificacion", num(n, "idNotificacion"));
        r.addProperty("idSuscriptor", num(s, "idSuscriptor"));
        r.addProperty("emisor", EMISOR_SUSCRIPTOR);
        r.addProperty("mensaje", p.get("mensaje").trim());
        r.addProperty("fechaEnvio", System.currentTimeMillis());
        r.addProperty("leida", true);
        d.getAsJsonArray("respuestas").add(r);
        return vacio();
    }

    // ------------------------------------------------------------------ adjuntos y archivos

    private JsonObject adjunto(long id) {
        JsonObject a = buscar(d.getAsJsonArray("adjuntos"), "idAdjunto", id);
        if (a == null) a = buscar(d.getAsJsonArray("documentos"), "idAdjunto", id);
        for (String k : new String[]{"boletines", "estadosDeCuenta"})
            if (a == null) a = buscar(d.getAsJsonObject("eduka").getAsJsonArray(k), "idAdjunto", id);
        return a;
    }

    private static String colorDe(JsonObject o, String porDefecto) {
        String c = str(o, "color");
        return c != null ? c : porDefecto;
    }

    /** URL of a file by its MIME type; images are solid colour PNGs of the given size. */
    private static String url(String base, String formato, long id, String color, int ancho, int alto) {
        String f = formato == null ? "" : formato;
        if (f.startsWith("image/")) return base + "archivos/imagen/" + color + ".png" + (ancho > 0 ? "?ancho=" + ancho + "&alto=" + alto : "");
        if (f.startsWith("audio/")) return base + "archivos/audio/" + id + ".wav";
        if (f.startsWith("video/")) return base + "archivos/video/" + id + ".mp4";
        return base + "archivos/pdf/" + id + ".pdf";
    }

    private static String miniatura(String base, String formato, String color, int ancho, int alto) {
        String f = formato == null ? "" : formato;
        if (f.startsWith("audio/")) return null;
        String c = f.startsWith("image/") || f.startsWith("video/") ? color : "B71C1C";
        return base + "archivos/imagen/" + c + ".png?ancho=" + Math.max(ancho, 16) + "&alto=" + Math.max(alto, 16);
    }

    /** Adjunto (notification/event) or, with completo, AdjuntoCompleto. */
    private JsonObject adjuntoPublico(JsonObject a, String base, boolean completo, int ancho, int alto, JsonObject dueno) {
        long id = num(a, "idAdjunto");
        String f = str(a, "formato") == null ? "application/pdf" : str(a, "formato"), c = colorDe(a, "607D8B");
        JsonObject x = new JsonObject();
        x.addProperty("idAdjunto", id);
        x.addProperty("nombre", str(a, "nombre"));
        x.addProperty("formato", f);
        x.addProperty("url", url(base, f, id, c, 0, 0));
        x.addProperty("urlMiniatura", miniatura(base, f, c, completo ? ancho : 320, completo ? alto : 180));
        if (!completo) {
            x.addProperty("ancho", 640);
            x.addProperty("alto", 360);
            return x;
        }
        long peso = bytesArchivo(f, id, c, 0, 0).length;
        x.addProperty("fecha", num(a, "fecha"));
        x.addProperty("peso", peso);
        x.addProperty("pesoFormateado", peso < 1024 ? peso + " B" : String.format("%.1f KB", peso / 1024.0));
        x.add("gruposAsociados", dueno == null ? new JsonArray() : gruposAsociados(dueno));
        return x;
    }

    private JsonArray adjuntosDe(JsonObject item, String base, boolean completo, int ancho, int alto) {
        JsonArray a = new JsonArray();
        for (long id : ids(item.getAsJsonArray("adjuntos"))) {
            JsonObject adj = adjunto(id);
            if (adj != null) a.add(adjuntoPublico(adj, base, completo, ancho, alto, item));
        }
        return a;
    }

    private static int entero(Map<String, String> p, String k, int porDefecto) {
        long v = lng(p, k);
        return v <= 0 ? porDefecto : (int) Math.min(v, 2048);
    }

    /** Attachments of the notifications asked for (groups, personal), searched by name. */
    private Resp obtenerAdjuntos(Map<String, String> p, String base) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        Set<Long> grupos = listaIds(p.get("grupos"));
        boolean personales = Boolean.parseBoolean(p.get("personales"));
        String filtro = p.get("filtro") == null ? "" : p.get("filtro").trim().toLowerCase();
        int ancho = entero(p, "anchoMiniatura", 50), alto = entero(p, "altoMiniatura", 50);
        List<JsonObject> l = new ArrayList<>();
        Set<Long> vistos = new HashSet<>();
        for (JsonObject n : lista(d.getAsJsonArray("notificaciones"))) {
            if (!pedida(n, s, grupos, personales)) continue;
            for (long id : ids(n.getAsJsonArray("adjuntos"))) {
                JsonObject a = adjunto(id);
                if (a != null && vistos.add(id) && (filtro.isEmpty() || str(a, "nombre").toLowerCase().contains(filtro)))
                    l.add(adjuntoPublico(a, base, true, ancho, alto, n));
            }
        }
        l.sort(Comparator.comparingLong((JsonObject a) -> num(a, "fecha")).reversed());
        return json(aArray(pagina(l, p)));
    }

    private Resp obtenerDocumentos(Map<String, String> p, String base) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        String filtro = p.get("filtro") == null ? "" : p.get("filtro").trim().toLowerCase();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject doc : lista(d.getAsJsonArray("documentos")))
            if (visible(doc, s) && (filtro.isEmpty() || str(doc, "nombre").toLowerCase().contains(filtro)))
                l.add(adjuntoPublico(doc, base, true, 50, 50, doc));
        l.sort(Comparator.comparingLong((JsonObject a) -> num(a, "fecha")).reversed());
        return json(aArray(pagina(l, p)));
    }

    /** Eduka documents of the subscriber and of his associated subscribers. */
    private List<JsonObject> edukaDe(String tipo, long idSuscriptor) {
        JsonObject s = suscriptor(idSuscriptor);
        List<JsonObject> l = new ArrayList<>();
        if (s == null) return l;
        Set<Long> quienes = ids(s.getAsJsonArray("hijos"));
        quienes.add(idSuscriptor);
        for (JsonObject doc : lista(d.getAsJsonObject("eduka").getAsJsonArray(tipo)))
            if (quienes.contains(num(doc, "idSuscriptor"))) l.add(doc);
        l.sort(Comparator.comparingLong((JsonObject a) -> num(a, "fecha")).reversed());
        return l;
    }

    private Resp edukaLista(String tipo, long idSuscriptor, String base) {
        if (suscriptor(idSuscriptor) == null) return error(404);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject doc : edukaDe(tipo, idSuscriptor)) l.add(adjuntoPublico(doc, base, true, 50, 50, null));
        return json(aArray(l));
    }

    /** "documento" is the document's name as listed; the answer is the PDF's bytes. */
    private Resp edukaObtener(String tipo, Map<String, String> p) {
        for (JsonObject doc : edukaDe(tipo, lng(p, "idSuscriptor")))
            if (str(doc, "nombre").equals(p.get("documento")) || String.valueOf(num(doc, "idAdjunto")).equals(p.get("documento")))
                return new Resp(200, "application/pdf", pdf(str(doc, "nombre"), str(doc, "texto")));
        return error(404);
    }

    private byte[] bytesArchivo(String formato, long id, String color, int ancho, int alto) {
        if (formato.startsWith("image/")) return png(color, ancho > 0 ? ancho : 64, alto > 0 ? alto : 64);
        if (formato.startsWith("audio/")) return wav(id);
        if (formato.startsWith("video/")) return mp4();
        JsonObject a = adjunto(id);
        return a == null ? pdf("Documento " + id, null) : pdf(str(a, "nombre"), str(a, "texto"));
    }

    /** GET archivos/imagen/RRGGBB.png?ancho=&alto=, archivos/pdf/ID.pdf, audio/ID.wav, video/ID.mp4 */
    private Resp archivo(String r, Map<String, String> p) {
        String[] partes = r.split("/");
        if (partes.length != 2 || partes[1].indexOf('.') < 0) return error(404);
        String nombre = partes[1].substring(0, partes[1].indexOf('.'));
        switch (partes[0]) {
            case "imagen":
                if (!nombre.matches("[0-9A-Fa-f]{6}")) return error(404);
                return new Resp(200, "image/png", png(nombre, entero(p, "ancho", 64), entero(p, "alto", 64)));
            case "pdf": {
                JsonObject a = nombre.matches("\\d+") ? adjunto(Long.parseLong(nombre)) : null;
                return a == null ? error(404) : new Resp(200, "application/pdf", pdf(str(a, "nombre"), str(a, "texto")));
            }
            case "audio": return nombre.matches("\\d+") ? new Resp(200, "audio/wav", wav(Long.parseLong(nombre))) : error(404);
            case "video": return nombre.matches("\\d+") ? new Resp(200, "video/mp4", mp4()) : error(404);
            default: return error(404);
        }
    }

    static byte[] png(String rgb, int ancho, int alto) {
        BufferedImage img = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
        int c = Integer.parseInt(rgb, 16);
        for (int y = 0; y < alto; y++) for (int x = 0; x < ancho; x++) img.setRGB(x, y, c);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    /** A one-page PDF with the title and text, written as plain text with its xref table. */
    static byte[] pdf(String titulo, String texto) {
        StringBuilder cont = new StringBuilder("BT /F1 18 Tf 50 780 Td (" + escapar(titulo) + ") Tj ET\n");
        int y = 740;
        if (texto != null) for (String linea : texto.split("(?<=\\G.{80})")) {
            cont.append("BT /F1 11 Tf 50 ").append(y).append(" Td (").append(escapar(linea)).append(") Tj ET\n");
            y -= 16;
        }
        String[] obj = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + cont.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + cont + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder s = new StringBuilder("%PDF-1.4\n");
        int[] pos = new int[obj.length];
        for (int i = 0; i < obj.length; i++) {
            pos[i] = s.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            s.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int xref = s.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        s.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int p : pos) s.append(String.format("%010d 00000 n \n", p));
        s.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return s.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escapar(String t) {
        return t == null ? "" : t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** Half a second of a sine tone, 8 kHz 8-bit mono; the pitch depends on the id. */
    static byte[] wav(long id) {
        int n = 4000, f = 330 + (int) (id % 5) * 110;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        escribir(o, "RIFF", 36 + n, "WAVEfmt ", 16);
        byte[] fmt = {1, 0, 1, 0, 0x40, 0x1F, 0, 0, 0x40, 0x1F, 0, 0, 1, 0, 8, 0};
        o.write(fmt, 0, fmt.length);
        escribir(o, "data", n, null, -1);
        for (int i = 0; i < n; i++) o.write((int) (128 + 100 * Math.sin(2 * Math.PI * f * i / 8000.0)));
        return o.toByteArray();
    }

    private static void escribir(ByteArrayOutputStream o, String a, int v, String b, int w) {
        o.writeBytes(a.getBytes(StandardCharsets.US_ASCII));
        o.write(v); o.write(v >> 8); o.write(v >> 16); o.write(v >> 24);
        if (b != null) o.writeBytes(b.getBytes(StandardCharsets.US_ASCII));
        if (w >= 0) { o.write(w); o.write(w >> 8); o.write(w >> 16); o.write(w >> 24); }
    }

    /**
     * Every video: one second of one solid colour, H.264 in MP4, made once with Debian's ffmpeg
     * (-f lavfi -i color=c=0x3F51B5:s=160x90:r=10:d=1 -c:v libx264 -pix_fmt yuv420p -movflags +faststart).
     */
    static byte[] mp4() {
        try (InputStream in = Servidor.class.getResourceAsStream("/servidor/video.mp4")) {
            return in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/servidor/video.mp4"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ eventos, álbumes, menús, deportes

    private JsonObject foto(String base, String color) {
        JsonObject f = new JsonObject();
        f.addProperty("url", base + "archivos/imagen/" + color + ".png?ancho=1280&alto=720");
        f.addProperty("urlPortada", base + "archivos/imagen/" + color + ".png?ancho=640&alto=360");
        f.addProperty("ancho", 1280);
        f.addProperty("alto", 720);
        return f;
    }

    private JsonObject eventoLista(JsonObject e, String base) {
        JsonObject x = new JsonObject();
        for (String k : new String[]{"idEvento", "titulo", "fechaDesde", "fechaHasta", "tipoFecha"}) x.add(k, e.get(k));
        x.add("foto", e.has("color") ? foto(base, str(e, "color")) : JsonNull.INSTANCE);
        x.add("gruposAsociados", gruposAsociados(e));
        return x;
    }

    private Resp obtenerEventos(Map<String, String> p, String base) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        Set<Long> grupos = listaIds(p.get("grupos"));
        long desde = fechaTexto(p.get("fechaDesde"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : lista(d.getAsJsonArray("eventos")))
            if (visible(e, s) && enGrupos(e, grupos) && Math.max(num(e, "fechaHasta"), num(e, "fechaDesde")) >= inicioDia(dia(desde)))
                l.add(e);
        l.sort(Comparator.comparingLong(e -> num(e, "fechaDesde")));
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject e : pagina(l, p)) r.add(eventoLista(e, base));
        return json(aArray(r));
    }

    private Resp obtenerEvento(long idSuscriptor, int idEvento, String base) {
        JsonObject s = suscriptor(idSuscriptor), e = buscar(d.getAsJsonArray("eventos"), "idEvento", idEvento);
        if (e == null || !visible(e, s)) return error(404);
        JsonObject x = eventoLista(e, base);
        for (String k : new String[]{"descripcion", "lugar", "inscripcionTexto"}) x.addProperty(k, str(e, k));
        x.addProperty("inscripcion", bool(e, "inscripcion"));
        x.addProperty("suscriptorInscripto", contiene(arr(e, "inscriptos"), idSuscriptor));
        x.addProperty("gruposTotal", d.getAsJsonArray("grupos").size());
        x.add("adjuntos", adjuntosDe(e, base, false, 0, 0));
        return json(x);
    }

    private Resp inscribir(Map<String, String> p, boolean alta) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor")), e = buscar(d.getAsJsonArray("eventos"), "idEvento", lng(p, "idEvento"));
        if (s == null || e == null) return error(404);
        if (!bool(e, "inscripcion")) return error(400);
        JsonArray ins = arr(e, "inscriptos");
        if (alta && !contiene(ins, num(s, "idSuscriptor"))) ins.add(num(s, "idSuscriptor"));
        if (!alta) quitar(ins, num(s, "idSuscriptor"));
        return vacio();
    }

    private JsonObject albumFoto(JsonObject f, String base, int anchoMini, int altoMini, int anchoLim, int altoLim) {
        String formato = str(f, "formato"), c = colorDe(f, "607D8B");
        long id = num(f, "idFoto");
        JsonObject x = new JsonObject();
        x.addProperty("idFoto", id);
        x.addProperty("formato", formato);
        x.addProperty("url", url(base, formato, id, c, 1280, 720));
        x.addProperty("urlLimit", formato.startsWith("image/") ? url(base, formato, id, c, anchoLim, altoLim) : url(base, formato, id, c, 0, 0));
        x.addProperty("urlMiniaturaCrop", formato.startsWith("audio/") ? base + "archivos/imagen/9E9E9E.png?ancho=" + anchoMini + "&alto=" + altoMini
                : base + "archivos/imagen/" + c + ".png?ancho=" + anchoMini + "&alto=" + altoMini);
        return x;
    }

    private Resp obtenerAlbumes(Map<String, String> p, String base) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        Set<Long> grupos = listaIds(p.get("grupos"));
        int ancho = entero(p, "anchoPortada", 640), alto = entero(p, "altoPortada", 360);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : lista(d.getAsJsonArray("albumes"))) if (visible(a, s) && enGrupos(a, grupos)) l.add(a);
        l.sort(Comparator.comparingLong((JsonObject a) -> num(a, "fecha")).reversed());
        JsonArray r = new JsonArray();
        for (JsonObject a : pagina(l, p)) {
            JsonObject x = new JsonObject();
            for (String k : new String[]{"idAlbum", "nombre", "fecha"}) x.add(k, a.get(k));
            JsonArray fotos = a.getAsJsonArray("fotos");
            x.addProperty("cantidad", fotos.size());
            String portada = fotos.size() > 0 ? colorDe(fotos.get(0).getAsJsonObject(), "607D8B") : "607D8B";
            x.addProperty("urlPortada", base + "archivos/imagen/" + portada + ".png?ancho=" + ancho + "&alto=" + alto);
            x.add("gruposAsociados", gruposAsociados(a));
            r.add(x);
        }
        return json(r);
    }

    private Resp obtenerAlbum(Map<String, String> p, String base) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor")), a = buscar(d.getAsJsonArray("albumes"), "idAlbum", lng(p, "idAlbum"));
        if (a == null || !visible(a, s)) return error(404);
        int am = entero(p, "anchoMiniatura", 200), alm = entero(p, "altoMiniatura", 200);
        int al = entero(p, "anchoLimite", 1280), all = entero(p, "altoLimite", 720);
        JsonObject x = new JsonObject();
        for (String k : new String[]{"idAlbum", "nombre", "descripcion", "fecha"}) x.add(k, a.get(k));
        JsonArray fotos = new JsonArray();
        for (JsonObject f : lista(a.getAsJsonArray("fotos"))) fotos.add(albumFoto(f, base, am, alm, al, all));
        x.addProperty("cantidad", fotos.size());
        x.add("fotos", fotos);
        x.add("gruposAsociados", gruposAsociados(a));
        x.addProperty("gruposTotal", d.getAsJsonArray("grupos").size());
        return json(x);
    }

    /** Menus from today on, of the groups asked for, by date. */
    private Resp obtenerMenus(Map<String, String> p) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        Set<Long> grupos = listaIds(p.get("grupos"));
        long hoy = inicioDia(LocalDate.now(zona));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : lista(d.getAsJsonArray("menus")))
            if (visible(m, s) && enGrupos(m, grupos) && num(m, "fecha") >= hoy) l.add(m);
        l.sort(Comparator.comparingLong(m -> num(m, "fecha")));
        JsonArray r = new JsonArray();
        for (JsonObject m : pagina(l, p)) {
            JsonObject x = new JsonObject();
            for (String k : new String[]{"idMenu", "fecha", "comentario", "items"}) x.add(k, m.get(k));
            x.add("gruposAsociados", gruposAsociados(m));
            r.add(x);
        }
        return json(r);
    }

    private Resp obtenerDeportes(Map<String, String> p) {
        JsonObject s = suscriptor(lng(p, "idSuscriptor"));
        Set<Long> grupos = listaIds(p.get("grupos"));
        long tipo = lng(p, "idTipo");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : lista(d.getAsJsonArray("deportes")))
            if ((tipo < 0 || num(x, "idTipo") == tipo) && visible(x, s) && enGrupos(x, grupos)) l.add(x);
        l.sort(Comparator.comparingLong((JsonObject x) -> num(x, "fecha")).reversed());
        JsonArray r = new JsonArray();
        for (JsonObject x : pagina(l, p)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"idDeporte", "nombre", "fecha", "comentario", "items"}) o.add(k, x.get(k));
            o.add("gruposAsociados", gruposAsociados(x));
            r.add(o);
        }
        return json(r);
    }

    // ------------------------------------------------------------------ transporte

    private String claveViaje(long idTransporte, long fecha) {
        return idTransporte + "@" + dia(fecha);
    }

    /** Seats taken per trip (transport and day) by the bookings' details. */
    private Map<String, Integer> ocupados() {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (JsonObject r : lista(d.getAsJsonArray("reservas")))
            for (JsonObject det : lista(r.getAsJsonArray("detalle")))
                m.merge(claveViaje(num(det, "idTransporte"), num(det, "viajeFecha")), 1, Integer::sum);
        return m;
    }

    private Resp obtenerTransportes(Map<String, String> p) {
        long fecha = fechaTexto(p.get("fecha"));
        Map<String, Integer> oc = ocupados();
        JsonArray r = new JsonArray();
        for (JsonObject t : lista(d.getAsJsonArray("transportes"))) {
            JsonObject x = new JsonObject();
            for (String k : new String[]{"idTransporte", "nombre", "descripcion", "precio"}) x.add(k, t.get(k));
            x.addProperty("capacidadTotal", num(t, "capacidad"));
            x.addProperty("capacidadOcupada", oc.getOrDefault(claveViaje(num(t, "idTransporte"), fecha), 0));
            r.add(x);
        }
        return json(r);
    }

    private JsonObject suscriptorCorto(JsonObject s) {
        JsonObject x = new JsonObject();
        x.addProperty("idSuscriptor", num(s, "idSuscriptor"));
        x.addProperty("nombre", str(s, "nombre"));
        x.addProperty("apellido", str(s, "apellido"));
        x.addProperty("anonimo", false);
        return x;
    }

    private JsonObject estado(int idAccion, String nombre) {
        JsonObject a = new JsonObject();
        a.addProperty("idAccion", idAccion);
        a.addProperty("nombre", nombre);
        return a;
    }

    private JsonObject detallePublico(JsonObject det) {
        JsonObject x = det.deepCopy();
        x.addProperty("consumido", num(det, "viajeFecha") < System.currentTimeMillis());
        x.remove("idTransporteReserva");
        return x;
    }

    private JsonObject reservaPublica(JsonObject r) {
        JsonObject x = r.deepCopy();
        JsonArray det = new JsonArray();
        for (JsonObject o : lista(r.getAsJsonArray("detalle"))) det.add(detallePublico(o));
        x.add("detalle", det);
        return x;
    }

    /** The booking comes as TransporteReserva JSON; seats are checked per trip, prices are ours. */
    private Resp crearReserva(Map<String, String> p) {
        JsonObject in = JsonParser.parseString(p.get("reserva")).getAsJsonObject();
        JsonObject quien = in.has("suscriptor") && in.get("suscriptor").isJsonObject() ? in.getAsJsonObject("suscriptor") : null;
        JsonObject s = quien == null ? null : suscriptor(num(quien, "idSuscriptor"));
        if (s == null || !in.has("detalle") || in.getAsJsonArray("detalle").size() == 0) return error(400);
        Map<String, Integer> oc = ocupados();
        JsonArray detalle = new JsonArray();
        long idDetalle = 1;
        for (JsonObject r : lista(d.getAsJsonArray("reservas")))
            for (JsonObject det : lista(r.getAsJsonArray("detalle"))) idDetalle = Math.max(idDetalle, num(det, "idDetalle") + 1);
        double total = 0;
        for (JsonObject det : lista(in.getAsJsonArray("detalle"))) {
            JsonObject t = buscar(d.getAsJsonArray("transportes"), "idTransporte", num(det, "idTransporte"));
            if (t == null) return error(400);
            long fecha = num(det, "viajeFecha");
            String k = claveViaje(num(t, "idTransporte"), fecha);
            if (oc.getOrDefault(k, 0) >= num(t, "capacidad")) {
                JsonObject lleno = new JsonObject();
                lleno.addProperty("idTransporte", num(t, "idTransporte"));
                lleno.addProperty("nombre", str(t, "nombre"));
                lleno.addProperty("descripcion", str(t, "descripcion"));
                lleno.add("precio", t.get("precio"));
                lleno.addProperty("viajeFecha", fecha);
                lleno.addProperty("capacidadTotal", num(t, "capacidad"));
                lleno.addProperty("capacidadOcupada", oc.getOrDefault(k, 0));
                return new Resp(409, "application/json; charset=utf-8", gson.toJson(lleno).getBytes(StandardCharsets.UTF_8));
            }
            oc.merge(k, 1, Integer::sum);
            JsonObject x = new JsonObject();
            x.addProperty("idDetalle", idDetalle++);
            x.addProperty("idTransporte", num(t, "idTransporte"));
            x.addProperty("nombre", str(t, "nombre"));
            x.addProperty("descripcion", str(t, "descripcion"));
            x.add("precio", t.get("precio"));
            x.addProperty("viajeFecha", fecha);
            JsonObject v = det.has("viajeSuscriptor") && det.get("viajeSuscriptor").isJsonObject() ? suscriptor(num(det.getAsJsonObject("viajeSuscriptor"), "idSuscriptor")) : null;
            x.add("viajeSuscriptor", suscriptorCorto(v != null ? v : s));
            detalle.add(x);
            total += dec(t, "precio");
        }
        JsonObject r = new JsonObject();
        r.addProperty("idTransporteReserva", siguienteId("reservas", "idTransporteReserva", 1));
        r.add("suscriptor", suscriptorCorto(s));
        r.addProperty("fecha", System.currentTimeMillis());
        r.addProperty("total", total);
        r.add("estado", modulo(PAGO_TRANSPORTE) && total > 0 ? estado(RESERVA_PENDIENTE, "Pendiente") : estado(RESERVA_APROBADA, "Aprobada"));
        r.add("detalle", detalle);
        d.getAsJsonArray("reservas").add(r);
        return json(reservaPublica(r));
    }

    private Resp obtenerReservas(Map<String, String> p) {
        long id = lng(p, "idSuscriptor");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : lista(d.getAsJsonArray("reservas")))
            if (num(r.getAsJsonObject("suscriptor"), "idSuscriptor") == id)
                for (JsonObject det : lista(r.getAsJsonArray("detalle"))) l.add(detallePublico(det));
        l.sort(Comparator.comparingLong((JsonObject x) -> num(x, "viajeFecha")).reversed());
        return json(aArray(pagina(l, p)));
    }

    /** Frees the seat; inside TRANSPORTE_HORAS_CANCELACION hours before the trip answers 406. */
    private Resp eliminarReserva(Map<String, String> p) {
        long idDetalle = lng(p, "idDetalle"), id = lng(p, "idSuscriptor");
        for (JsonObject r : lista(d.getAsJsonArray("reservas"))) {
            JsonArray det = r.getAsJsonArray("detalle");
            for (int i = 0; i < det.size(); i++) {
                JsonObject x = det.get(i).getAsJsonObject();
                if (num(x, "idDetalle") != idDetalle) continue;
                if (num(r.getAsJsonObject("suscriptor"), "idSuscriptor") != id) return error(403);
                String h = configuracion("TRANSPORTE_HORAS_CANCELACION");
                long limite = num(x, "viajeFecha") - (h == null ? 0 : Long.parseLong(h.trim())) * 3600_000L;
                if (System.currentTimeMillis() > limite) return error(406);
                det.remove(i);
                r.addProperty("total", dec(r, "total") - dec(x, "precio"));
                if (det.size() == 0) r.add("estado", estado(304, "Eliminada"));
                return vacio();
            }
        }
        return error(404);
    }

    // ------------------------------------------------------------------ cantina y pagos

    /** Products offered on that date (weekday) and meal time; dated ones carry disponibleFecha. */
    private Resp obtenerProductos(Map<String, String> p, String base) {
        LocalDate f = dia(fechaTexto(p.get("fecha")));
        long momento = lng(p, "idMomentoComida");
        List<JsonObject> fechados = new ArrayList<>(), siempre = new ArrayList<>();
        for (JsonObject pr : lista(d.getAsJsonArray("productos"))) {
            if (momento >= 0 && !contiene(pr.getAsJsonArray("momentos"), momento)) continue;
            boolean conDias = pr.has("diasSemana");
            if (conDias && !contiene(pr.getAsJsonArray("diasSemana"), diaSemana(f))) continue;
            JsonObject x = new JsonObject();
            for (String k : new String[]{"idProducto", "nombre", "descripcion", "precio"}) x.add(k, pr.get(k));
            x.addProperty("urlFotoMiniatura", base + "archivos/imagen/" + colorDe(pr, "9E9E9E") + ".png?ancho=96&alto=96");
            x.add("disponibleFecha", conDias ? new JsonPrimitive(inicioDia(f)) : JsonNull.INSTANCE);
            (conDias ? fechados : siempre).add(x);
        }
        fechados.addAll(siempre);
        return json(aArray(fechados));
    }

    /** 1 = Sunday ... 7 = Saturday, as java.util.Calendar counts. */
    private static long diaSemana(LocalDate f) {
        return f.getDayOfWeek().getValue() % 7 + 1;
    }

    private JsonObject producto(JsonObject pr, String base) {
        JsonObject x = new JsonObject();
        for (String k : new String[]{"idProducto", "nombre", "descripcion", "precio"}) x.add(k, pr.get(k));
        x.addProperty("urlFoto", base + "archivos/imagen/" + colorDe(pr, "9E9E9E") + ".png?ancho=640&alto=360");
        x.add("opciones", pr.has("opciones") ? pr.get("opciones") : new JsonArray());
        return x;
    }

    /** The product ordered most so far; the first one while there are no orders. */
    private Resp productoSugerido(String base) {
        Map<Long, Double> veces = new LinkedHashMap<>();
        for (JsonObject pe : lista(d.getAsJsonArray("pedidos")))
            for (JsonObject l : lista(pe.getAsJsonArray("productos"))) veces.merge(num(l, "idProducto"), dec(l, "cantidad"), Double::sum);
        List<JsonObject> prs = lista(d.getAsJsonArray("productos"));
        if (prs.isEmpty()) return error(404);
        JsonObject mejor = prs.get(0);
        for (JsonObject pr : prs) if (veces.getOrDefault(num(pr, "idProducto"), 0.0) > veces.getOrDefault(num(mejor, "idProducto"), 0.0)) mejor = pr;
        return json(producto(mejor, base));
    }

    private JsonObject valorOpcion(JsonObject pr, long idOpcion, long idValor) {
        if (!pr.has("opciones")) return null;
        for (JsonObject o : lista(pr.getAsJsonArray("opciones")))
            if (num(o, "idOpcion") == idOpcion) for (JsonObject v : lista(o.getAsJsonArray("valores"))) if (num(v, "idValor") == idValor) return v;
        return null;
    }

    /** The order comes as Pedido JSON; each line's price and the total are computed here. */
    private Resp crearPedido(Map<String, String> p) {
        JsonObject in = JsonParser.parseString(p.get("pedido")).getAsJsonObject();
        if (!in.has("productos") || in.getAsJsonArray("productos").size() == 0) return error(400);
        JsonObject duenio = in.has("suscriptor") && in.get("suscriptor").isJsonObject() ? suscriptor(num(in.getAsJsonObject("suscriptor"), "idSuscriptor")) : null;
        JsonArray lineas = new JsonArray();
        double total = 0;
        long idLinea = 1;
        for (JsonObject l : lista(in.getAsJsonArray("productos"))) {
            JsonObject pr = buscar(d.getAsJsonArray("productos"), "idProducto", num(l, "idProducto"));
            if (pr == null) return error(400);
            JsonObject x = new JsonObject();
            x.addProperty("idPedidoProducto", idLinea++);
            for (String k : new String[]{"idProducto", "nombre", "descripcion", "precio"}) x.add(k, pr.get(k));
            double unidad = dec(pr, "precio");
            JsonArray ops = new JsonArray();
            if (l.has("opciones") && l.get("opciones").isJsonArray()) for (JsonObject o : lista(l.getAsJsonArray("opciones"))) {
                JsonObject v = valorOpcion(pr, num(o, "idProductoOpcion"), num(o, "idProductoOpcionValor"));
                if (v == null) return error(400);
                JsonObject c = o.deepCopy();
                c.addProperty("valor", str(v, "valor"));
                c.add("precio", v.get("precio"));
                ops.add(c);
                unidad += dec(v, "precio");
            }
            x.add("opciones", ops);
            double cant = Math.max(1, dec(l, "cantidad"));
            x.addProperty("cantidad", cant);
            x.add("notas", l.has("notas") ? l.get("notas") : JsonNull.INSTANCE);
            x.add("momentoComida", l.has("momentoComida") ? l.get("momentoComida") : JsonNull.INSTANCE);
            x.add("consumoFecha", l.has("consumoFecha") ? l.get("consumoFecha") : JsonNull.INSTANCE);
            JsonObject consumidor = l.has("consumoSuscriptor") && l.get("consumoSuscriptor").isJsonObject() ? suscriptor(num(l.getAsJsonObject("consumoSuscriptor"), "idSuscriptor")) : null;
            x.add("consumoSuscriptor", consumidor == null ? JsonNull.INSTANCE : suscriptorCorto(consumidor));
            if (duenio == null && consumidor != null) duenio = padreDe(consumidor);
            lineas.add(x);
            total += unidad * cant;
        }
        if (duenio == null) return error(400);
        // The owner's own pending order, sent again with its id, takes the new lines and total.
        JsonObject pe = buscar(d.getAsJsonArray("pedidos"), "idPedido", num(in, "idPedido"));
        if (pe == null || num(pe, "idSuscriptor") != num(duenio, "idSuscriptor") || num(pe, "estado") != PEDIDO_PENDIENTE) {
            pe = new JsonObject();
            pe.addProperty("idPedido", siguienteId("pedidos", "idPedido", 1));
            pe.addProperty("idSuscriptor", num(duenio, "idSuscriptor"));
            pe.addProperty("fecha", System.currentTimeMillis());
            pe.addProperty("estado", modulo(PAGO_CANTINA) ? PEDIDO_PENDIENTE : PEDIDO_APROBADO);
            d.getAsJsonArray("pedidos").add(pe);
        }
        pe.addProperty("total", Math.round(total * 100) / 100.0);
        pe.add("productos", lineas);
        return json(pedidoPublico(pe));
    }

    /** The subscriber who has this one among his associated subscribers, or himself. */
    private JsonObject padreDe(JsonObject s) {
        for (JsonObject o : lista(d.getAsJsonArray("suscriptores")))
            if (contiene(o.getAsJsonArray("hijos"), num(s, "idSuscriptor"))) return o;
        return s;
    }

    private JsonObject pedidoPublico(JsonObject pe) {
        JsonObject x = pe.deepCopy();
        JsonObject s = suscriptor(num(pe, "idSuscriptor"));
        x.add("suscriptor", s == null ? JsonNull.INSTANCE : suscriptorCorto(s));
        return x;
    }

    private Resp obtenerPedidos(Map<String, String> p) {
        long id = lng(p, "idSuscriptor");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject pe : lista(d.getAsJsonArray("pedidos"))) {
            if (num(pe, "idSuscriptor") != id) continue;
            JsonObject x = new JsonObject();
            for (String k : new String[]{"idPedido", "fecha", "estado", "total"}) x.add(k, pe.get(k));
            StringBuilder res = new StringBuilder();
            for (JsonObject lin : lista(pe.getAsJsonArray("productos")))
                res.append(res.length() > 0 ? ", " : "").append((int) dec(lin, "cantidad")).append("x ").append(str(lin, "nombre"));
            x.addProperty("resumen", res.toString());
            l.add(x);
        }
        l.sort(Comparator.comparingLong((JsonObject x) -> num(x, "fecha")).reversed());
        return json(aArray(pagina(l, p)));
    }

    private Resp mediosDePago(String base) {
        JsonArray r = new JsonArray();
        for (JsonObject m : lista(d.getAsJsonArray("mediosDePago"))) {
            JsonObject x = m.deepCopy();
            x.remove("color");
            x.addProperty("urlImagen", base + "archivos/imagen/" + colorDe(m, "9E9E9E") + ".png?ancho=96&alto=64");
            r.add(x);
        }
        return json(r);
    }

    private JsonObject pagoPublico(JsonObject pago) {
        JsonObject x = new JsonObject();
        for (String k : new String[]{"nroTalon", "accion", "idMedioPago", "medioPago", "fechaPago", "ultimos4Digitos"})
            x.add(k, pago.has(k) ? pago.get(k) : JsonNull.INSTANCE);
        return x;
    }

    private JsonObject nuevoPago(JsonObject pe, JsonObject medio) {
        JsonArray pagos = d.getAsJsonArray("pagos");
        JsonObject pago = buscar(pagos, "idPedido", num(pe, "idPedido"));
        if (pago == null) {
            pago = new JsonObject();
            pago.addProperty("idPedido", num(pe, "idPedido"));
            pago.addProperty("nroTalon", siguienteId("pagos", "nroTalon", 100001));
            pagos.add(pago);
        }
        pago.addProperty("importe", dec(pe, "total"));
        if (medio != null) {
            pago.addProperty("idMedioPago", num(medio, "idMedioDePago"));
            pago.addProperty("medioPago", str(medio, "nombre"));
        }
        return pago;
    }

    private JsonObject pedidoDe(Map<String, String> p) {
        JsonObject pe = buscar(d.getAsJsonArray("pedidos"), "idPedido", lng(p, "idPedido"));
        return pe != null && (lng(p, "idSuscriptor") < 0 || num(pe, "idSuscriptor") == lng(p, "idSuscriptor")) ? pe : null;
    }

    /** An offline payment slip: the order gets a slip number to pay at the collection network. */
    private Resp talonOffline(Map<String, String> p) {
        JsonObject pe = pedidoDe(p);
        if (pe == null) return error(404);
        JsonObject medio = null;
        for (JsonObject m : lista(d.getAsJsonArray("mediosDePago"))) if (!bool(m, "online") && medio == null) medio = m;
        JsonObject pago = nuevoPago(pe, medio);
        pago.addProperty("tipo", "offline");
        return json(pagoPublico(pago));
    }

    /** Prepares an online payment and answers where the payment page is. */
    private Resp talonOnline(Map<String, String> p, String base) {
        JsonObject pe = pedidoDe(p);
        JsonObject medio = buscar(d.getAsJsonArray("mediosDePago"), "idMedioDePago", lng(p, "idMedioPago"));
        if (pe == null || medio == null || !bool(medio, "online")) return error(404);
        JsonObject pago = nuevoPago(pe, medio);
        pago.addProperty("tipo", "online");
        JsonObject g = new JsonObject();
        g.addProperty("url", base + "pagos/cobrosya/pagar?key=" + str(inst, "claveAplicacion") + "&idSuscriptor=" + num(pe, "idSuscriptor")
                + "&idMedioPago=" + num(medio, "idMedioDePago") + "&idPedido=" + num(pe, "idPedido")
                + (p.get("cantidadCuotas") != null ? "&cantidadCuotas=" + p.get("cantidadCuotas") : ""));
        g.addProperty("nroTalon", num(pago, "nroTalon"));
        return json(g);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** GET pagos/cobrosya/pagar: the page with the amount and a form that posts the payment. */
    private Resp paginaPago(Map<String, String> p) {
        JsonObject pe = pedidoDe(p);
        JsonObject medio = buscar(d.getAsJsonArray("mediosDePago"), "idMedioDePago", lng(p, "idMedioPago"));
        if (pe == null || medio == null || !bool(medio, "online")) return new Resp(404, "text/html; charset=utf-8",
                "<html><body><h2>Pedido o medio de pago inexistente</h2></body></html>".getBytes(StandardCharsets.UTF_8));
        StringBuilder campos = new StringBuilder();
        for (String k : new String[]{"key", "idSuscriptor", "idMedioPago", "idPedido", "cantidadCuotas"})
            if (p.get(k) != null) campos.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(p.get(k)).append("\">");
        String cuotas = p.get("cantidadCuotas") != null ? " en " + p.get("cantidadCuotas") + " cuotas" : "";
        return html("<h2>" + str(inst, "nombre") + "</h2><p>Pedido " + num(pe, "idPedido") + ": $ " + String.format("%.2f", dec(pe, "total"))
                + cuotas + " con " + str(medio, "nombre") + "</p><form method=\"post\" action=\"pagar\">" + campos
                + "<input type=\"hidden\" name=\"confirmar\" value=\"1\">Últimos 4 dígitos: <input name=\"ultimos4Digitos\" maxlength=\"4\" value=\"0000\">"
                + "<button type=\"submit\">Pagar</button></form>");
    }

    /** POST pagos/cobrosya/pagar: records the payment (approved unless the instalments don't exist). */
    private Resp pagar(Map<String, String> p, String base) {
        JsonObject pe = pedidoDe(p);
        JsonObject medio = buscar(d.getAsJsonArray("mediosDePago"), "idMedioDePago", lng(p, "idMedioPago"));
        if (pe == null || medio == null || !bool(medio, "online")) return error(404);
        long cuotas = lng(p, "cantidadCuotas");
        boolean cuotasOk = cuotas < 0 || (bool(medio, "cuotas") && lista(medio.getAsJsonArray("opcionesCuotas")).stream().anyMatch(o -> num(o, "cuotas") == cuotas));
        String digitos = p.get("ultimos4Digitos");
        boolean digitosOk = digitos != null && digitos.matches("\\d{4}");
        JsonObject pago = nuevoPago(pe, medio);
        pago.addProperty("tipo", "online");
        // Approval depends only on the instalment option existing and on any four digits being
        // typed. No card is checked or charged, unlike a real payment service.
        pago.addProperty("accion", cuotasOk && digitosOk ? PAGO_APROBADO : PAGO_RECHAZADO);
        pago.addProperty("fechaPago", System.currentTimeMillis());
        pago.addProperty("ultimos4Digitos", digitos);
        if (cuotas > 0) pago.addProperty("cantidadCuotas", cuotas);
        if (cuotasOk && digitosOk) pe.addProperty("estado", PEDIDO_APROBADO);
        Resp r = new Resp(303, null, new byte[0]);
        r.ubicacion = base + "pagos/cobrosya/fin?key=" + enc(p.get("key")) + "&idPedido=" + num(pe, "idPedido");
        return r;
    }

    /** The institution's own web page (module 201), with the subscriber the app puts in its URL. */
    private Resp paginaHtml(Map<String, String> p) {
        String quien = "invitado";
        String sj = p.get("suscriptor");
        if (sj != null && sj.trim().startsWith("{")) {
            JsonObject s = JsonParser.parseString(sj).getAsJsonObject();
            quien = str(s, "nombre") + " " + str(s, "apellido");
        }
        return html("<h2>" + inst.getAsJsonObject("modulos").get("201").getAsString() + "</h2><p>Hola, " + quien.replace("<", "&lt;")
                + ".</p><p>" + str(inst, "informacion").replace("\n", "<br>") + "</p>");
    }
}
