/*
 * Serveur : a small working replacement of LogTools' own server (which cannot be had here), for
 * the tests and the start. It runs on the JDK's HttpServer, binds 127.0.0.1 only, serves under
 * /logtools/ and computes every answer from a data folder (stubs/data), which it first copies to
 * a temporary folder: uploads go to that copy, never to stubs/data.
 *
 * Alone:  mvn -B test-compile
 *         java -cp target/test-classes serveur.Serveur [port [data folder]]   (8080, stubs/data)
 * then set the app's "Adresse du serveur (URL)" to the address it prints.
 */
package serveur;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Serveur {

    private final HttpServer http;
    private final Path data;

    /** Starts on port (0: any free port) with a copy of source. */
    public Serveur(int port, File source) throws IOException {
        data = Files.createTempDirectory("serveur");
        try (Stream<Path> files = Files.walk(source.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(source.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(copy); else Files.copy(p, copy);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/logtools/", this::repondre);
        http.start();
    }

    /** The base URL to put in the app's preference. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/logtools/";
    }

    /** Stops and deletes the working copy. */
    public void arreter() throws IOException {
        http.stop(0);
        try (Stream<Path> files = Files.walk(data)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    public static void main(String[] args) throws IOException {
        Serveur serveur = new Serveur(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Serveur LogTools : " + serveur.url() + " (données : " + serveur.data + ")");
    }

    private void repondre(HttpExchange echange) throws IOException {
        try {
            String chemin = echange.getRequestURI().getPath().substring("/logtools/".length());
            Map<String, byte[]> champs = formulaire(echange);
            String login = texte(champs.get("login"));
            String pass = login == null ? null : proprietes("utilisateurs.properties").getProperty(login);
            boolean valide = pass != null && pass.equals(texte(champs.get("pass")));
            Path compte = data.resolve("utilisateurs/" + login);
            if (login != null && !valide) {
                envoyer(echange, "Erreur : identifiant ou mot de passe incorrect !");
                return;
            }
            switch (chemin) {
                case "info_version.php":
                    envoyer(echange, versions(valide, compte));
                    break;
                case "doc-isma.zip":
                    envoyer(echange, 200, zipDoc(), "application/zip");
                    break;
                case "formules/ISMA_Formule.xml":
                    envoyer(echange, 200, Files.readAllBytes(data.resolve(chemin)), "text/xml; charset=utf-8");
                    break;
                case "formules/synchro.php":
                case "docs_utils/synchro.php":
                case "formules/reception.php":
                    if (!valide) {
                        envoyer(echange, "Erreur : identifiant et mot de passe requis !");
                    } else if (chemin.startsWith("docs_utils")) {
                        envoyer(echange, synchro(compte.resolve("documents"), true));
                    } else if (chemin.endsWith("synchro.php")) {
                        envoyer(echange, synchro(compte.resolve("formules"), false));
                    } else {
                        envoyer(echange, reception(compte.resolve("formules"), champs));
                    }
                    break;
                default:
                    envoyer(echange, 404, "Introuvable".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            envoyer(echange, 500, ("Erreur : " + e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
    }

    /** 7 lines: application, documents, formulas (version;date;message), 2 information lines, then
     * the account's documents and formulas versions for a valid login. */
    private String versions(boolean valide, Path compte) throws IOException {
        Properties p = proprietes("serveur.properties");
        String xml = lire(data.resolve("formules/ISMA_Formule.xml"));
        String lignes = p.getProperty("application.version") + ";" + p.getProperty("application.date") + ";" + p.getProperty("application.message")
                + "\n" + lire(data.resolve("DOC/version.isma")) + ";" + p.getProperty("documents.date") + ";" + p.getProperty("documents.message")
                + "\n" + balise(xml, "version") + ";" + balise(xml, "date") + ";" + p.getProperty("formules.message")
                + "\n" + p.getProperty("information.1") + "\n" + p.getProperty("information.2");
        if (valide) {
            lignes += "\n" + lire(compte.resolve("documents/version.isma")) + "\n" + lire(compte.resolve("formules/version.isma"));
        }
        return lignes;
    }

    /** doc-isma.zip built from DOC/: folder entries before their files, paths under DOC/. */
    private byte[] zipDoc() throws IOException {
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(octets); Stream<Path> files = Files.walk(data.resolve("DOC"))) {
            for (Path p : files.sorted().collect(Collectors.toList())) {
                String nom = data.relativize(p).toString().replace(File.separatorChar, '/');
                zip.putNextEntry(new ZipEntry(Files.isDirectory(p) ? nom + "/" : nom));
                if (!Files.isDirectory(p)) zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return octets.toByteArray();
    }

    /** Version, count, then one line per file: "name;Base64" for documents, the formula's XML on
     * one line for formulas. */
    private String synchro(Path dossier, boolean documents) throws IOException {
        List<String> lignes = new ArrayList<>();
        try (Stream<Path> files = Files.list(dossier)) {
            for (Path p : files.sorted().collect(Collectors.toList())) {
                if (p.getFileName().toString().equals("version.isma")) continue;
                lignes.add(documents ? p.getFileName() + ";" + Base64.getEncoder().encodeToString(Files.readAllBytes(p))
                        : lire(p).replaceAll("\\r?\\n\\s*", ""));
            }
        }
        return lire(dossier.resolve("version.isma")) + "\n" + lignes.size() + (lignes.isEmpty() ? "" : "\n" + String.join("\n", lignes));
    }

    /** Stores the uploaded formula as open="2" and raises the account's formulas version. */
    private String reception(Path dossier, Map<String, byte[]> champs) throws IOException {
        String nom = texte(champs.get("fichier.nom"));
        String xml = texte(champs.get("fichier"));
        if (nom == null || xml == null || !xml.contains("<formule>")) {
            return "Erreur : aucune formule reçue !";
        }
        nom = new File(nom).getName();
        Files.write(dossier.resolve(nom), xml.replaceAll("<coef open=\"\\d\">", "<coef open=\"2\">").getBytes(StandardCharsets.UTF_8));
        int version = Integer.parseInt(lire(dossier.resolve("version.isma"))) + 1;
        Files.write(dossier.resolve("version.isma"), (version + "\n").getBytes(StandardCharsets.UTF_8));
        return "Formule " + nom + " reçue avec succès (version " + version + ").";
    }

    /** The fields of a multipart/form-data body; a file part also gives "name.nom" = its file name. */
    private static Map<String, byte[]> formulaire(HttpExchange echange) throws IOException {
        Map<String, byte[]> champs = new HashMap<>();
        String type = echange.getRequestHeaders().getFirst("Content-Type");
        byte[] corps = lireTout(echange.getRequestBody());
        if (type == null || !type.contains("boundary=")) return champs;
        // ISO-8859-1 keeps one char per byte, so parts are cut on the text and turned back to bytes.
        String texte = new String(corps, StandardCharsets.ISO_8859_1);
        String limite = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String partie : texte.split(Pattern.quote(limite))) {
            int fin = partie.indexOf("\r\n\r\n");
            if (fin < 0) continue;
            String entetes = partie.substring(0, fin);
            String valeur = partie.substring(fin + 4, partie.endsWith("\r\n") ? partie.length() - 2 : partie.length());
            Matcher nom = Pattern.compile("name=\"([^\"]*)\"").matcher(entetes);
            Matcher fichier = Pattern.compile("filename=\"([^\"]*)\"").matcher(entetes);
            if (!nom.find()) continue;
            champs.put(nom.group(1), valeur.getBytes(StandardCharsets.ISO_8859_1));
            if (fichier.find()) champs.put(nom.group(1) + ".nom", fichier.group(1).getBytes(StandardCharsets.ISO_8859_1));
        }
        return champs;
    }

    private Properties proprietes(String nom) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(data.resolve(nom), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private static String balise(String xml, String nom) {
        return xml.substring(xml.indexOf("<" + nom + ">") + nom.length() + 2, xml.indexOf("</" + nom + ">"));
    }

    private static String lire(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8).trim();
    }

    private static String texte(byte[] octets) {
        return octets == null ? null : new String(octets, StandardCharsets.UTF_8);
    }

    private static byte[] lireTout(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tampon = new byte[8192];
        for (int n; (n = in.read(tampon)) > 0; ) out.write(tampon, 0, n);
        return out.toByteArray();
    }

    private static void envoyer(HttpExchange echange, String texte) throws IOException {
        envoyer(echange, 200, texte.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    /** Sends with Content-Length (sendResponseHeaders with the length). */
    private static void envoyer(HttpExchange echange, int code, byte[] corps, String type) throws IOException {
        echange.getResponseHeaders().set("Content-Type", type);
        echange.sendResponseHeaders(code, corps.length);
        try (OutputStream out = echange.getResponseBody()) {
            out.write(corps);
        }
    }
}
