/*
 * Unpacks every AAR that target/aar/main and target/aar/test hold, copies their jar classes into
 * the class output directories, and runs aapt once over the app's resources together with each
 * main AAR's rewritten res tree. main calls the helpers in order: names lists the archives, unpack
 * extracts one, extractClasses copies its classes and scans them for its own R, rewriteRes copies
 * res with text rewrites, and copyTree merges assets. Library assets are copied before the app's
 * src/main/assets, so an app asset with the same path replaces a library's. A non-zero aapt exit
 * status ends the build with an exception.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling: unpacks the AAR libraries that maven-dependency-plugin
 * copied to target/aar, puts their classes on the class path (target/classes, or target/test-classes
 * for test-only AARs), and links their resources with the app's through Debian's aapt, which writes
 * R for the app package, the library packages whose code reads its R, and the extra packages.
 */
public class LinkResources {
    /**
     * Compiled framework resources that aapt links against through -I, so that android: attributes
     * and styles resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base, args[1] the target directory and args[2] a colon-separated
        // list of extra packages; fewer than three arguments throw ArrayIndexOutOfBoundsException.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        // LinkedHashSet keeps the given order and drops duplicates, so a library package equal to
        // one passed in appears only once in --extra-packages.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(args[2].split(":")));
        Path aarDir = target.resolve("aar"), work = aarDir.resolve("unpacked");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path assets = aarDir.resolve("assets"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.createDirectories(assets);

        // Sorted names keep the order of the -S directories, and so which library's resource wins
        // a clash, the same from build to build.
        Set<String> mainAars = names(aarDir.resolve("main"));
        List<String> resDirs = new ArrayList<>();
        for (String aar : mainAars) {
            Path dir = unpack(aarDir.resolve("main").resolve(aar), work.resolve(aar));
            String pkg = manifestPackage(dir);
            // Only a library whose classes mention its own R adds its package, so aapt writes an R
            // class for it; when the manifest has no package, pkg is null, nothing is scanned and
            // nothing is added.
            if (extractClasses(dir, classes, pkg)) packages.add(pkg);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The rewritten copy goes to target/aar/res/<aar name>, which leaves the unpacked
                // original as it was and gives each library its own -S root.
                Path fixed = aarDir.resolve("res").resolve(aar);
                rewriteRes(res, fixed);
                resDirs.add(fixed.toString());
            }
            // All libraries share one assets directory, so a later library in sorted order
            // overwrites an earlier one's file at the same path.
            copyTree(dir.resolve("assets"), assets);
        }
        for (String aar : names(aarDir.resolve("test"))) {
            // An AAR in both scopes was already unpacked and its classes went to target/classes,
            // so the test pass skips it; test-only AARs add classes but no resources or assets.
            if (mainAars.contains(aar)) continue;
            Path dir = unpack(aarDir.resolve("test").resolve(aar), work.resolve(aar));
            // A null package turns off the R scan, which is why the result is ignored here.
            extractClasses(dir, testClasses, null);
        }

        // Copied after every library, so the app's own asset wins any clash of paths.
        copyTree(base.resolve("src/main/assets"), assets);
        Files.createDirectories(gen);
        // -f overwrites the output, -m creates package directories under -J, and
        // --auto-add-overlay lets the library -S directories add resources the app lacks instead
        // of only overriding existing ones.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.addAll(Arrays.asList("-A", assets.toString(), "-J", gen.toString(),
                "--extra-packages", String.join(":", packages), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output and errors to the build console; waitFor blocks until aapt
        // exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static Set<String> names(Path dir) throws IOException {
        // A missing scope directory gives an empty set, so a project with no AAR in that scope
        // still builds.
        if (!Files.isDirectory(dir)) return new TreeSet<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".aar"))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    static Path unpack(Path zip, Path dest) throws IOException {
        // Clearing dest first keeps files that a newer AAR no longer has from lingering after an
        // earlier build.
        deleteTree(dest);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize collapses .. segments, and the startsWith check then skips any entry
                // that would land outside dest, such as ../x.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads the ZipInputStream only to the end of the current entry, so the
                // loop then moves on to the next one.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dest;
    }

    static String manifestPackage(Path dir) throws IOException {
        // The first package="..." in the manifest is taken, whatever element holds it; a manifest
        // without one gives null.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(dir.resolve("AndroidManifest.xml")));
        return m.find() ? m.group(1) : null;
    }

    /** Copies the classes of classes.jar and libs/*.jar to dest; true when they read pkg's R. */
    static boolean extractClasses(Path dir, Path dest, String pkg) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        // Class files name the classes they use in internal form, so a library com.a.b that reads
        // its R holds the UTF-8 bytes com/a/b/R$ from nested classes such as R$string.
        byte[] needle = pkg == null ? null : (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        boolean readsR = false;
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                    byte[] data = in.readAllBytes();
                    // Once one class has matched, later classes are copied without being scanned.
                    if (needle != null && !readsR && indexOf(data, needle) >= 0) readsR = true;
                    // Entries with the same name in several jars overwrite each other in jar
                    // order, with classes.jar first.
                    Path out = dest.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                }
            }
        }
        return readsR;
    }

    static int indexOf(byte[] data, byte[] needle) {
        // A plain byte search giving the first start index or -1; a needle longer than data makes
        // the loop bound negative, so it returns -1 at once, and an empty needle matches at 0.
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Copies res, rewriting what Debian's old aapt rejects in newer library resources. */
    static void rewriteRes(Path res, Path dest) throws IOException {
        // Clearing the old copy drops files the library no longer ships.
        deleteTree(dest);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = dest.resolve(res.relativize(f).toString());
                Files.createDirectories(out.getParent());
                // Non-XML files such as images are copied byte for byte; XML is read and written
                // as UTF-8.
                if (!f.toString().endsWith(".xml")) { Files.copy(f, out); continue; }
                String text = read(f);
                // Only values* directories hold resource declarations, so id and attr declarations
                // are rewritten there, while layouts and other XML have their references rewritten
                // instead.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // The self-closing <id name="x"/> and, on the next line, the open-close form
                    // both become <item type="id" name="x"/>.
                    text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    text = text.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // A format on an attr that names an android: attribute is removed, whether it
                    // comes after or before the name, so <attr name="android:textColor"
                    // format="color"/> becomes <attr name="android:textColor"/>; other attrs keep
                    // their format.
                    text = text.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                    text = text.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else {
                    // Every "@id/ becomes "@+id/, so an id that is referenced but declared nowhere
                    // gets created when linking instead of being unresolved.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                Files.write(out, text.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order sorts each child path before its parent, so every directory is empty
            // by the time it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }
}
