import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Build step: Maven puts no AAR on a class path, so this unpacks the classes of each AAR in a folder
 * (its classes.jar and libs/*.jar, with the Kotlin module files that name their top-level functions) into
 * one class folder that the compile and test class paths hold.
 * Usage: java build/AarClasses.java AAR_DIR CLASS_DIR
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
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
