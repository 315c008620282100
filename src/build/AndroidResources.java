/*
 * Prepares resources for a Maven build in an order that main fixes: unzip explodes each AAR and
 * copies its classes, mergeManifests folds library manifest entries into one file, aapt compiles
 * resources against that file, and the R.txt it writes is split into per-package R sources. Each
 * step reads what the step before it wrote under TARGET/android. Outputs go through
 * writeIfChanged, so a rerun with the same inputs leaves them untouched, and fail ends the process
 * with status 1.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by exec-maven-plugin in generate-sources: AndroidResources FRAMEWORK_RES SRC_MAIN TARGET.
 * Explodes the AARs that maven-dependency-plugin copied to TARGET/android/aars and unpacks their classes into
 * TARGET/classes (those only the tests use into TARGET/test-classes); merges their manifest entries into the app's; runs Debian's aapt over the app's res and
 * theirs; writes the app's R and one R per library package with the ids aapt gave; and writes
 * com/android/tools/test_config.properties for Robolectric's binary-resources mode.
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path framework = Paths.get(args[0]);
        Path src = Paths.get(args[1]);
        Path target = Paths.get(args[2]);
        Path work = target.resolve("android");
        Path gen = target.resolve("generated-sources/android");
        if (!Files.isRegularFile(framework)) {
            fail(framework + " not found (apt-get install aapt android-framework-res)");
        }
        String appPackage = manifestPackage(src.resolve("AndroidManifest.xml"));

        List<Path> libs = new ArrayList<>();
        // list sorts by path and returns nothing for an absent directory, so libs, and later the
        // order of the -S arguments, follow file-name order.
        for (Path aar : list(work.resolve("aars"))) {
            // The exploded directory drops the .aar suffix, e.g. foo-1.2.aar becomes
            // exploded/foo-1.2.
            Path dir = work.resolve("exploded").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            // An existing exploded directory is reused, so its classes are not unpacked again;
            // deleting it forces a fresh extraction.
            if (!Files.isDirectory(dir)) {
                unzip(aar, dir);
                if (Files.isRegularFile(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), target.resolve("classes"));
                for (Path jar : list(dir.resolve("libs"))) unzip(jar, target.resolve("classes"));
            }
            libs.add(dir);
        }
        // the AARs that only the tests use (Robolectric's androidx.test) go to the test classes
        for (Path aar : list(work.resolve("test-aars"))) {
            // An AAR in both folders was already exploded above, with its classes in
            // TARGET/classes.
            if (Files.exists(work.resolve("aars").resolve(aar.getFileName()))) continue;
            Path dir = work.resolve("exploded").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            if (!Files.isDirectory(dir)) {
                unzip(aar, dir);
                // Test AARs never join libs, so their manifests and resources are neither merged
                // nor packaged.
                unzip(dir.resolve("classes.jar"), target.resolve("test-classes"));
            }
        }

        Path manifest = work.resolve("AndroidManifest.xml");
        // Runs before aapt, which reads this merged file through -M.
        mergeManifests(src.resolve("AndroidManifest.xml"), libs, appPackage, manifest);

        Path apk = work.resolve("resources.ap_");
        Path appGen = work.resolve("r-app");
        Files.createDirectories(appGen);
        // -m puts R.java in package folders under -J, --auto-add-overlay lets later -S directories
        // add resources absent from earlier ones, and -f overwrites old output.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", framework.toString(),
                "-S", src.resolve("res").toString()));
        // aapt gives the first -S directory precedence, so the app's res, listed first, wins over
        // same-named library resources.
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
        }
        if (Files.isDirectory(src.resolve("assets"))) { cmd.add("-A"); cmd.add(src.resolve("assets").toString()); }
        cmd.addAll(Arrays.asList("-F", apk.toString(), "-J", appGen.toString(), "--output-text-symbols", work.toString()));
        // stderr is merged into stdout and read to the end before waitFor, so a full pipe cannot
        // stall aapt and its messages reach fail.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) fail("aapt failed: " + String.join(" ", cmd) + "\n" + out);
        Path appR = Paths.get(appPackage.replace('.', '/'), "R.java");
        writeIfChanged(gen.resolve(appR), Files.readString(appGen.resolve(appR)));

        // a library's R holds the symbols of its own R.txt, with the values of the app's final R.txt
        Map<String, String> values = new LinkedHashMap<>();
        // Each R.txt line holds type, inner class, name and value; the split limit of 4 keeps an
        // int[] value, which contains spaces, whole in t[3]. The key is the first three fields,
        // e.g. "int string app_name".
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] t = line.trim().split("\\s+", 4);
            if (t.length == 4) values.put(t[0] + " " + t[1] + " " + t[2], t[3]);
        }
        // TreeMaps sort the packages and their inner classes, giving the same sources on every
        // run.
        Map<String, Map<String, Set<String>>> byPackage = new TreeMap<>();
        for (Path lib : libs) {
            Path rTxt = lib.resolve("R.txt");
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            // Libraries without R.txt, or in the app's package whose R aapt already wrote, are
            // skipped; libraries sharing a package fill one map.
            if (!Files.isRegularFile(rTxt) || pkg.equals(appPackage)) continue;
            Map<String, Set<String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(rTxt)) {
                String[] t = line.trim().split("\\s+", 4);
                // Only symbols also in the app's R.txt are kept, with the app's value, so library
                // ids match the packaged resources; the LinkedHashSet drops lines repeated across
                // libraries of one package and keeps R.txt order.
                if (t.length == 4 && values.containsKey(t[0] + " " + t[1] + " " + t[2])) {
                    types.computeIfAbsent(t[1], k -> new LinkedHashSet<>())
                            .add("public static " + t[0] + " " + t[2] + " = " + values.get(t[0] + " " + t[1] + " " + t[2]) + ";");
                }
            }
        }
        for (Map.Entry<String, Map<String, Set<String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> t : e.getValue().entrySet()) {
                sb.append("    public static final class ").append(t.getKey()).append(" {\n");
                for (String sym : t.getValue()) sb.append("        ").append(sym).append('\n');
                sb.append("    }\n");
            }
            writeIfChanged(gen.resolve(e.getKey().replace('.', '/')).resolve("R.java"), sb.append("}\n").toString());
        }

        writeIfChanged(target.resolve("generated-test-resources/android/com/android/tools/test_config.properties"),
                "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                        + "android_custom_package=" + appPackage + "\n");
    }

    /**
     * Copies into the app's manifest the libraries' uses-permission elements and the meta-data and components of
     * their application element, unless the app already has one of that name; ${applicationId} becomes the app's
     * package.
     */
    static void mergeManifests(Path appManifest, List<Path> libs, String appPackage, Path out) throws Exception {
        String ns = "http://schemas.android.com/apk/res/android";
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        // Needed for getAttributeNS to find android:name through the namespace in ns.
        f.setNamespaceAware(true);
        org.w3c.dom.Document app = f.newDocumentBuilder().parse(appManifest.toFile());
        org.w3c.dom.Element root = app.getDocumentElement();
        org.w3c.dom.Element application = firstChild(root, "application");
        // Keys are tag|name, e.g. activity|a.b.Main, taken from the app's top-level and
        // application children; a library entry whose key already exists is not copied. The app's
        // own relative names are not expanded.
        Set<String> names = new LinkedHashSet<>();
        for (org.w3c.dom.Element e : children(application)) names.add(e.getTagName() + "|" + e.getAttributeNS(ns, "name"));
        for (org.w3c.dom.Element e : children(root)) names.add(e.getTagName() + "|" + e.getAttributeNS(ns, "name"));
        for (Path lib : libs) {
            org.w3c.dom.Element libRoot = f.newDocumentBuilder().parse(lib.resolve("AndroidManifest.xml").toFile()).getDocumentElement();
            String pkg = libRoot.getAttribute("package");
            for (org.w3c.dom.Element e : children(libRoot)) {
                // Set.add returns false for a key already seen, so each permission is inserted
                // once across the app and all libraries.
                if (e.getTagName().equals("uses-permission") && names.add("uses-permission|" + e.getAttributeNS(ns, "name"))) {
                    root.insertBefore(app.importNode(e, true), application);
                }
            }
            org.w3c.dom.Element libApp = firstChild(libRoot, "application");
            if (libApp == null) continue;
            for (org.w3c.dom.Element e : children(libApp)) {
                if (!Set.of("meta-data", "activity", "service", "receiver", "provider").contains(e.getTagName())) continue;
                String name = e.getAttributeNS(ns, "name");
                // Relative names resolve against the library's package, e.g. .Sync in a.b becomes
                // a.b.Sync; left relative, the merged file would resolve them against the app's
                // package.
                if (name.startsWith(".")) name = pkg + name;
                if (!names.add(e.getTagName() + "|" + name)) continue;
                org.w3c.dom.Element copy = (org.w3c.dom.Element) app.importNode(e, true);
                copy.setAttributeNS(ns, "android:name", name);
                application.appendChild(copy);
            }
        }
        java.io.StringWriter w = new java.io.StringWriter();
        javax.xml.transform.TransformerFactory.newInstance().newTransformer()
                .transform(new javax.xml.transform.dom.DOMSource(app), new javax.xml.transform.stream.StreamResult(w));
        // The placeholder is replaced across the whole serialized text, e.g.
        // ${applicationId}.files becomes com.calvedex.files for the app package com.calvedex.
        writeIfChanged(out, w.toString().replace("${applicationId}", appPackage) + "\n");
    }

    static List<org.w3c.dom.Element> children(org.w3c.dom.Element parent) {
        List<org.w3c.dom.Element> r = new ArrayList<>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) r.add((org.w3c.dom.Element) n);
        }
        return r;
    }

    static org.w3c.dom.Element firstChild(org.w3c.dom.Element parent, String tag) {
        for (org.w3c.dom.Element e : children(parent)) if (e.getTagName().equals(tag)) return e;
        return null;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path t = root.resolve(e.getName()).normalize();
                // Entries that normalize to a path outside dest, directory entries and META-INF
                // entries are skipped; folders are created per file instead.
                if (e.isDirectory() || !t.startsWith(root) || e.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(t.getParent());
                // Copies only the current entry; a same-named file from an earlier archive is
                // overwritten, so the later archive wins.
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // DOTALL lets the start tag span lines, and [^>]* keeps the search inside the manifest
        // tag, so package attributes on other elements are ignored.
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest));
        if (!m.find()) fail("no package attribute in " + manifest);
        return m.group(1);
    }

    static List<Path> list(Path dir) throws IOException {
        List<Path> r = new ArrayList<>();
        if (!Files.isDirectory(dir)) return r;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            ds.forEach(r::add);
        }
        // Natural path order makes runs independent of the order in which the file system lists
        // entries.
        r.sort(null);
        return r;
    }

    static void writeIfChanged(Path f, String content) throws IOException {
        if (Files.isRegularFile(f) && Files.readString(f).equals(content)) return;
        Files.createDirectories(f.getParent());
        Files.writeString(f, content);
    }

    static void fail(String msg) {
        System.err.println("AndroidResources: " + msg);
        // Callers rely on fail not returning, e.g. manifestPackage after a failed match.
        System.exit(1);
    }
}
