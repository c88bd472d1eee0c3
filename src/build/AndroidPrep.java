import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, phase generate-sources) in place of the Android Gradle plugin.
 * Args: aarDir classesDir manifest resDir assetsDir genDir apOut aapt frameworkRes [aarName ...]
 *  1. unzips every aarDir/NAME.aar into aarDir/NAME/ and patches what aapt (v1) rejects in its res/;
 *  2. extracts each AAR's classes.jar and libs/*.jar into classesDir (= target/classes, which is on the
 *     compile and test class path; system-scoped dependencies into target/ fail on a clean build);
 *  3. runs aapt once over the app's res/ and assets/ and every AAR's res/ and assets/, writing the app's
 *     R.java and R.txt into genDir and the resource apk apOut (what Robolectric loads);
 *  4. writes an R.java for each AAR package whose classes use their R class, with the symbols of the
 *     AAR's R.txt and the app's final ids (what the Android Gradle plugin does).
 * The optional aarName list (artifactIds) gives resource priority, first wins; the other AARs follow by name.
 */
public class AndroidPrep {
  public static void main(String[] a) throws Exception {
    Path aarDir = Paths.get(a[0]), classes = Paths.get(a[1]), manifest = Paths.get(a[2]),
        res = Paths.get(a[3]), assets = Paths.get(a[4]), gen = Paths.get(a[5]), apOut = Paths.get(a[6]);
    String aapt = a[7], frameworkRes = a[8];
    List<String> order = Arrays.asList(a).subList(9, a.length);

    List<Path> aars;
    try (Stream<Path> s = Files.list(aarDir)) {
      aars = s.filter(p -> p.toString().endsWith(".aar")).sorted(Comparator
          .comparingInt((Path p) -> { int i = order.indexOf(base(p).replaceFirst("-\\d.*$", "")); return i < 0 ? order.size() : i; })
          .thenComparing(Path::toString)).collect(Collectors.toList());
    }
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(classes);
    Files.createDirectories(apOut.getParent());
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", frameworkRes, "--extra-packages", "app.photo:com.zero.magicshow", "-J", gen.toString(), "--output-text-symbols", gen.toString(),
        "-F", apOut.toString()));
    if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    Map<String, List<Path>> libRTxt = new LinkedHashMap<>(); // package -> R.txt files of the AARs that use R
    for (Path aar : aars) {
      Path dir = aarDir.resolve(base(aar));
      unzip(aar, dir);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      boolean usesR = false;
      for (Path jar : jars) usesR |= extractClasses(jar, classes, pkg == null ? null : pkg.replace('.', '/') + "/R$");
      if (Files.isDirectory(dir.resolve("res"))) { fixRes(dir.resolve("res")); cmd.add("-S"); cmd.add(dir.resolve("res").toString()); }
      if (Files.isDirectory(dir.resolve("assets"))) { cmd.add("-A"); cmd.add(dir.resolve("assets").toString()); }
      if (usesR && Files.exists(dir.resolve("R.txt"))) libRTxt.computeIfAbsent(pkg, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
    }
    Files.writeString(gen.resolveSibling("aapt-command.txt"), String.join(" ", cmd));
    int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "): " + String.join(" ", cmd));

    // app R.txt lines look like "int attr foo 0x7f010000" and "int[] styleable Foo { 0x7f010000, 0x0101000e }"
    Map<String, String[]> ids = new HashMap<>(); // "type name" -> {javaType, value}
    for (String l : Files.readAllLines(gen.resolve("R.txt"))) {
      String[] f = l.split(" ", 4);
      if (f.length == 4) ids.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
    }
    for (Map.Entry<String, List<Path>> e : libRTxt.entrySet()) {
      Map<String, Set<String>> byType = new TreeMap<>();
      for (Path rTxt : e.getValue())
        for (String l : Files.readAllLines(rTxt)) {
          String[] f = l.split(" ", 4);
          if (f.length == 4 && ids.containsKey(f[1] + " " + f[2])) byType.computeIfAbsent(f[1], k -> new LinkedHashSet<>()).add(f[2]);
        }
      StringBuilder j = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
        j.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String name : t.getValue()) {
          String[] v = ids.get(t.getKey() + " " + name);
          j.append("    public static final ").append(v[0]).append(' ').append(name).append(" = ").append(v[1]).append(";\n");
        }
        j.append("  }\n");
      }
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, j.append("}\n"));
    }
  }

  /**
   * Rewrites what aapt (v1) rejects in newer AARs, in place:
   * {@code <id name="x"/>} (lifecycle 2.3, savedstate 1.1) becomes {@code <item type="id" name="x"/>};
   * a format on a framework attr in a styleable ({@code <attr format="dimension" name="android:translationX"/>},
   * constraintlayout 2.x, material) is dropped; {@code @id/x} in layouts (material 1.4) becomes {@code @+id/x}.
   */
  static void fixRes(Path res) throws IOException {
    try (Stream<Path> s = Files.walk(res)) {
      for (Path x : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String dir = x.getParent().getFileName().toString(), t = Files.readString(x), u = t;
        if (dir.startsWith("values")) {
          u = u.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
               .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:", "<attr name=\"android:");
        } else if (dir.startsWith("layout")) {
          u = u.replace("=\"@id/", "=\"@+id/");
        }
        if (!u.equals(t)) Files.writeString(x, u);
      }
    }
  }

  static String base(Path p) { String n = p.getFileName().toString(); return n.substring(0, n.length() - 4); }

  static String manifestPackage(Path m) throws IOException {
    if (!Files.exists(m)) return null;
    Matcher x = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(m));
    return x.find() ? x.group(1) : null;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) continue;
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Copies the classes and resources of a jar into dir; returns whether any class names rRef. */
  static boolean extractClasses(Path jar, Path dir, String rRef) throws IOException {
    byte[] needle = rRef == null ? null : rRef.getBytes(StandardCharsets.UTF_8);
    boolean found = false;
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
            || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
        Path out = dir.resolve(n).normalize();
        if (!out.startsWith(dir)) continue;
        byte[] b = in.readAllBytes();
        if (needle != null && !found && n.endsWith(".class") && indexOf(b, needle) >= 0) found = true;
        Files.createDirectories(out.getParent());
        Files.write(out, b);
      }
    }
    return found;
  }

  static int indexOf(byte[] h, byte[] n) {
    outer:
    for (int i = 0; i <= h.length - n.length; i++) {
      for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
      return i;
    }
    return -1;
  }
}
