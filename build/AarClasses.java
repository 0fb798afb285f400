import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step: Maven puts no AAR on a class path, so this unpacks the classes of each AAR in a folder
 * (its classes.jar and libs/*.jar, with the Kotlin module files that name their top-level functions) into
 * one class folder that the compile and test class paths hold.
 * With RES_DIR it also unpacks each AAR's res/ there (RES_DIR/NAME/res) for aapt, written in the forms
 * Debian's aapt reads (`<id>` as `<item type="id">`, aapt2 macros put in place, attributes that the
 * framework-res it links against lacks left out), and writes RES_DIR/aapt-args.txt: their -S folders.
 * The old support library's resources clash with androidx's and are left out.
 * After aapt has made the app's R (one table holding the libraries' resources too), `--r` writes each
 * library's own R class from its R.txt, its fields read from the app's R.
 * Usage: java build/AarClasses.java AAR_DIR CLASS_DIR [RES_DIR]
 *        java build/AarClasses.java --r AAR_DIR R_SRC_DIR APP_PACKAGE
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        if (args[0].equals("--r")) {
            libraryR(Paths.get(args[1]), Paths.get(args[2]), args[3]);
            return;
        }
        Path aars = Paths.get(args[0]), out = Paths.get(args[1]);
        Files.createDirectories(out);
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : dir) {
                Path stamp = out.resolve("META-INF/aar/" + aar.getFileName() + ".done");
                if (Files.exists(stamp)) continue;
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String name = e.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unpack(zip.getInputStream(e), out);
                        }
                    }
                }
                Files.createDirectories(stamp.getParent());
                Files.createFile(stamp);
            }
        }
        if (args.length > 2) {
            resources(aars, Paths.get(args[2]));
        }
    }

    /** Folders for SDK levels above the framework-res that aapt links against (API 29). */
    static final Pattern NEWER_QUALIFIER = Pattern.compile("^res/[^/]*-v(3[0-9]|[4-9][0-9])(-|/)");

    /** Framework attributes newer than the framework-res that aapt links against. */
    static final String[] NEWER_ATTRS = {"android:lStar"};

    static void resources(Path aars, Path resDir) throws IOException {
        StringBuilder dirs = new StringBuilder();
        for (Path aar : aarFiles(aars)) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path out = resDir.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                if (manifest == null) continue;
                String pkg = attribute(read(zip.getInputStream(manifest)), "package");
                if (pkg == null || pkg.startsWith("android.support")) continue;
                Map<String, String> macros = new HashMap<>();
                Map<String, String> files = new TreeMap<>();
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("res/") || NEWER_QUALIFIER.matcher(e.getName()).find()) continue;
                    if (e.getName().endsWith(".xml")) {
                        String text = read(zip.getInputStream(e));
                        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(text);
                        while (m.find()) macros.put(m.group(1), m.group(2).trim());
                        files.put(e.getName(), text);
                    } else {
                        Path target = out.resolve(e.getName());
                        Files.createDirectories(target.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                if (files.isEmpty() && !Files.exists(out)) continue;
                for (Map.Entry<String, String> f : files.entrySet()) {
                    Path target = out.resolve(f.getKey());
                    Files.createDirectories(target.getParent());
                    Files.write(target, aaptForm(f.getValue(), macros).getBytes(StandardCharsets.UTF_8));
                }
                dirs.append(" -S ").append(out.resolve("res"));
            }
        }
        Files.write(resDir.resolve("aapt-args.txt"), dirs.toString().trim().getBytes(StandardCharsets.UTF_8));
    }

    static String aaptForm(String text, Map<String, String> macros) {
        text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
        for (Map.Entry<String, String> m : macros.entrySet()) {
            text = text.replace("@macro/" + m.getKey() + "<", m.getValue() + "<")
                    .replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"");
        }
        text = text.replaceAll("<id name=", "<item type=\"id\" name=");
        // aapt wants an id made (@+id) before it is named, and a framework attribute in a styleable
        // without a format, once
        text = text.replace("\"@id/", "\"@+id/");
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        text = text.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        Matcher styleable = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(text);
        StringBuilder sb = new StringBuilder();
        while (styleable.find()) {
            Set<String> seen = new HashSet<>();
            Matcher attr = Pattern.compile("\\s*<attr name=\"([^\"]+)\"(\\s*/>|.*?</attr>)", Pattern.DOTALL).matcher(styleable.group());
            StringBuilder block = new StringBuilder();
            while (attr.find()) {
                attr.appendReplacement(block, seen.add(attr.group(1)) ? Matcher.quoteReplacement(attr.group()) : "");
            }
            attr.appendTail(block);
            styleable.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
        }
        styleable.appendTail(sb);
        text = sb.toString();
        for (String attr : NEWER_ATTRS) {
            text = text.replaceAll("<attr name=\"" + attr + "\"\\s*/>", "")
                    .replaceAll("<item name=\"" + attr + "\">[^<]*</item>", "")
                    .replaceAll("\\s" + attr + "=\"[^\"]*\"", "");
        }
        return text;
    }

    /**
     * Each library's R: its fields read from the app's R, but for its styleables, which get arrays of their own. The
     * framework attributes that Debian's framework-res lacks (android:lStar, ...) are left out of the app's
     * styleables, while the libraries' code still reads their indices: in the library's array such an attribute
     * stands as 0, which no attribute has, so it reads as absent (the resources leave it out too).
     */
    static void libraryR(Path aars, Path rSrc, String appPackage) throws IOException {
        Path appR = rSrc.resolve(appPackage.replace('.', '/') + "/R.java");
        Map<String, Integer> known = new HashMap<>();
        String type = null;
        for (String line : Files.readAllLines(appR, StandardCharsets.UTF_8)) {
            Matcher c = Pattern.compile("public static final class (\\w+)").matcher(line);
            Matcher f = Pattern.compile("public static (?:final )?int(\\[\\])? (\\w+)(?:=0x([0-9a-fA-F]+))?").matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && type != null) {
                known.put(type + "." + f.group(2), f.group(3) == null ? 0 : (int) Long.parseLong(f.group(3), 16));
            }
        }
        Set<String> done = new HashSet<>();
        for (Path aar : aarFiles(aars)) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml"), rTxt = zip.getEntry("R.txt");
                if (manifest == null || rTxt == null) continue;
                String pkg = attribute(read(zip.getInputStream(manifest)), "package");
                if (pkg == null || pkg.startsWith("android.support") || pkg.equals(appPackage) || !done.add(pkg)) continue;
                Map<String, StringBuilder> types = new TreeMap<>();
                String styleable = null;
                List<Integer> ids = new ArrayList<>();
                Map<Integer, String> attrs = new TreeMap<>();
                for (String line : (read(zip.getInputStream(rTxt)) + "\nint[] styleable - { }").split("\n")) {
                    String[] p = line.trim().split(" ");
                    if (p.length < 3) continue;
                    if (p[0].equals("int[]") && p[1].equals("styleable")) {
                        if (styleable != null && known.containsKey("styleable." + styleable)) {
                            styleableR(types.computeIfAbsent("styleable", k -> new StringBuilder()), styleable, ids, attrs, known);
                        }
                        styleable = p[2];
                        ids = new ArrayList<>();
                        attrs = new TreeMap<>();
                        Matcher hex = Pattern.compile("0x([0-9a-fA-F]+)").matcher(line);
                        while (hex.find()) ids.add((int) Long.parseLong(hex.group(1), 16));
                        continue;
                    }
                    if (p[1].equals("styleable") && styleable != null && p[2].startsWith(styleable + "_")) {
                        attrs.put(Integer.parseInt(p[3]), p[2].substring(styleable.length() + 1));
                        continue;
                    }
                    if (!known.containsKey(p[1] + "." + p[2])) continue;
                    types.computeIfAbsent(p[1], k -> new StringBuilder()).append("        public static ").append(p[0]).append(' ')
                            .append(p[2]).append(" = ").append(appPackage).append(".R.").append(p[1]).append('.').append(p[2]).append(";\n");
                }
                StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
                for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
                    java.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
                }
                java.append("}\n");
                Path out = rSrc.resolve(pkg.replace('.', '/') + "/R.java");
                Files.createDirectories(out.getParent());
                Files.write(out, java.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** One styleable of a library's R: its attributes' ids in the app (framework ones as R.txt gives them), sorted. */
    static void styleableR(StringBuilder out, String name, List<Integer> ids, Map<Integer, String> attrs, Map<String, Integer> known) {
        List<long[]> entries = new ArrayList<>();
        for (Map.Entry<Integer, String> a : attrs.entrySet()) {
            String attr = a.getValue();
            long id = attr.startsWith("android_") ? ids.get(a.getKey()) : known.getOrDefault("attr." + attr, 0);
            if (attr.startsWith("android_") && !known.containsKey("styleable." + name + "_" + attr)) id = 0;
            entries.add(new long[] {id, a.getKey()});
        }
        entries.sort(Comparator.comparingLong(e -> e[0]));
        StringBuilder array = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            array.append(i == 0 ? "" : ", ").append("0x").append(Long.toHexString(entries.get(i)[0]));
            out.append("        public static int ").append(name).append('_').append(attrs.get((int) entries.get(i)[1]))
                    .append(" = ").append(i).append(";\n");
        }
        out.append("        public static int[] ").append(name).append(" = { ").append(array).append(" };\n");
    }

    /** The AARs of a folder, in name order, so that the first of two same-named resources is always the same. */
    static List<Path> aarFiles(Path aars) throws IOException {
        List<Path> sorted = new ArrayList<>();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(aars, "*.aar")) {
            dir.forEach(sorted::add);
        }
        Collections.sort(sorted);
        return sorted;
    }

    static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String attribute(String xml, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static void unpack(InputStream jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module"))) continue;
                Path target = out.resolve(e.getName()).normalize();
                if (!target.startsWith(out)) continue;
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
