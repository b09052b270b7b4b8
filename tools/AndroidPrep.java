// Build step (run by maven-antrun-plugin with jetifier-processor on the class path):
// unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, rewrites the two
// support-library AARs (snackbar, week-view) to AndroidX with Jetifier as Android's build does,
// puts every classes.jar and libs/*.jar on the class path (target/classes or target/test-classes),
// then runs Debian's aapt for R (app and library packages) and the resource package Robolectric reads.

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as a command-line step. main calls unpackAll for the main and test AARs, builds one aapt
 * command from the app's resources plus each unpacked main AAR's res folder, then writes the
 * properties file that points tests at the manifest and the generated resources.ap_.
 */
public class AndroidPrep {
    /**
     * These are prefixes matched against AAR file names with startsWith, so versioned names still
     * match.
     */
    static final List<String> SUPPORT_LIBRARY_AARS = List.of("snackbar", "android-week-view");

    /**
     * Expects three arguments: the build output folder, the framework resource package passed to
     * aapt with -I, and the project base folder.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path base = Paths.get(args[2]).toAbsolutePath();

        List<Path> mainAars = unpackAll(target.resolve("aar/main"), target.resolve("classes"));
        // Test AARs are unpacked only for their jars and never join the aapt call.
        unpackAll(target.resolve("aar/test"), target.resolve("test-classes"));

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        // A TreeSet keeps package names sorted and free of duplicates, so the --extra-packages
        // value stays the same between runs.
        Set<String> packages = new TreeSet<>();
        for (Path aar : mainAars) {
            Path res = aar.resolve("res");
            // Missing or empty res folders are left out of the -S list.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                cmd.add("-S");
                cmd.add(res.toString());
            }
            Path rTxt = aar.resolve("R.txt");
            // A missing or empty R.txt means the library declares no resources, so no R class is
            // generated for its package.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                // Takes the first package attribute in the AAR's manifest; a manifest without one
                // adds nothing.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -J receives the generated R.java sources and -F the resource package that the test
        // config names below.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero aapt exit stops the build before the test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads this file from the test class path to find the manifest, the resource
        // package and the custom package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=ecm2.android\n");
    }

    /** Unpacks each copied AAR once and its jars into classes; returns the unpacked folders. */
    static List<Path> unpackAll(Path dir, Path classes) throws Exception {
        List<Path> unpacked = new ArrayList<>();
        // A missing folder yields an empty list, so having no test AARs is not an error.
        if (!Files.isDirectory(dir)) return unpacked;
        List<Path> aars;
        try (Stream<Path> s = Files.walk(dir)) {
            // Files starting with jetified- are Jetifier output written next to the originals on
            // earlier runs, so they are skipped here.
            aars = s.filter(f -> f.toString().endsWith(".aar") && !f.getFileName().toString().startsWith("jetified-")).sorted().collect(Collectors.toList());
        }
        // The stamp is per source folder, for example .aars-main inside classes, and marks that
        // the jars were already copied.
        Path stamp = classes.resolve(".aars-" + dir.getFileName());
        boolean copyClasses = !Files.exists(stamp);
        for (Path aar : aars) {
            // The .done marker inside this folder makes later runs skip unzipping this AAR.
            Path out = aar.resolveSibling("unpacked");
            if (!Files.exists(out.resolve(".done"))) {
                Path source = aar;
                String name = aar.getFileName().toString();
                if (SUPPORT_LIBRARY_AARS.stream().anyMatch(name::startsWith)) {
                    source = aar.resolveSibling("jetified-" + name);
                    // Jetifier writes an AndroidX-rewritten copy under the jetified- name, and
                    // that copy is unzipped instead of the original.
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, true, false, null)
                            .transform2(Collections.singleton(new FileMapping(aar.toFile(), source.toFile())), true, false);
                }
                unzip(source, out, null);
                Files.createFile(out.resolve(".done"));
                // A fresh unpack forces the jars to be copied again even when the stamp exists.
                copyClasses = true;
            }
            unpacked.add(out);
        }
        if (copyClasses) {
            Files.createDirectories(classes);
            for (Path out : unpacked) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                if (Files.isDirectory(out.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(out.resolve("libs"))) {
                        s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // Later jars overwrite same-named classes from earlier ones, following the sorted
                // AAR order.
                for (Path jar : jars) unzip(jar, classes, ".class");
            }
            if (!Files.exists(stamp)) Files.createFile(stamp);
        }
        return unpacked;
    }

    static void unzip(Path zip, Path out, String onlySuffix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                // Directory entries are skipped because parent folders are created per file. With
                // a suffix such as ".class", every other entry and module-info.class are dropped.
                if (e.isDirectory() || (onlySuffix != null && (!name.endsWith(onlySuffix) || name.endsWith("module-info.class")))) continue;
                Path f = out.resolve(name).normalize();
                // Entries whose normalized path leaves out, such as ../x.class, are skipped.
                if (!f.startsWith(out)) continue;
                Files.createDirectories(f.getParent());
                // Copies only the current entry's bytes, and REPLACE_EXISTING lets reruns
                // overwrite.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
