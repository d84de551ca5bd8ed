// Build step: copies src/main/res to target/res, pins every resource found there to the id that
// the first commit's R.java gives it (values/public.xml, plus an id item for each @+id), then runs
// aapt to build target/resources.ap_ for Robolectric.
// Usage: java build/PinResources.java <basedir> <builddir> <framework-res.apk>
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

public class PinResources {
    public static void main(String[] args) throws Exception {
        // Three arguments, in order: the project base directory, the build directory that receives
        // res and resources.ap_, and the framework APK passed to aapt with -I.
        Path base = Paths.get(args[0]), build = Paths.get(args[1]);
        Path src = base.resolve("src/main/res"), out = build.resolve("res");
        // Ids come from R.java grouped by inner class name, so a lookup is by resource type
        // (layout, string, id) and then field name.
        Map<String, Map<String, Integer>> ids = readR(base.resolve("src/main/java/com/cydelor/childtravel/R.java"));
        // The old output is removed first because Files.copy below throws when a target file
        // already exists.
        deleteTree(out);
        // Sorted sets keep public.xml in order and without duplicates, so drawable-hdpi and
        // drawable-xhdpi give one entry per name.
        Map<String, Set<String>> found = new TreeMap<>();
        Set<String> declaredIds = new TreeSet<>(), usedIds = new TreeSet<>();
        Pattern valueTag = Pattern.compile("<(string|color|dimen|style|string-array|integer|item|bool|array)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("name=\"([^\"]+)\""), typeAttr = Pattern.compile("type=\"([^\"]+)\"");
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");
        try (Stream<Path> files = Files.walk(src)) {
            // Casting the stream's iterator to Iterable lets the loop body throw IOException,
            // which a forEach lambda could not.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = out.resolve(src.relativize(f).toString());
                Files.createDirectories(target.getParent());
                Files.copy(f, target);
                // The type is the folder name before its first dash: drawable-hdpi gives drawable,
                // values-zh gives values.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String file = f.getFileName().toString();
                // Non-XML files such as images get empty text, so they add no ids and match no
                // tags.
                String text = file.endsWith(".xml") ? Files.readString(f, StandardCharsets.UTF_8) : "";
                Matcher m = plusId.matcher(text);
                while (m.find()) usedIds.add(m.group(1));
                if (!dir.equals("values")) {
                    // The name loses its extension, and a nine-patch loses the .9 too: ic_bg.9.png
                    // and main.xml give ic_bg and main.
                    found.computeIfAbsent(dir, k -> new TreeSet<>()).add(file.replaceFirst("(\\.9)?\\.[a-z]+$", ""));
                    continue;
                }
                Matcher t = valueTag.matcher(text);
                while (t.find()) {
                    Matcher n = nameAttr.matcher(t.group(2));
                    if (!n.find()) continue;
                    String type = t.group(1);
                    if (type.equals("item")) {
                        Matcher ty = typeAttr.matcher(t.group(2));
                        // An item with no type attribute, such as an entry inside a style,
                        // declares no resource and is skipped.
                        if (!ty.find()) continue;
                        type = ty.group(1);
                        if (type.equals("id")) declaredIds.add(n.group(1));
                    }
                    if (type.equals("string-array")) type = "array";
                    found.computeIfAbsent(type, k -> new TreeSet<>()).add(n.group(1));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // An @+id that no values file declares gets an id item here, and is added to found so it
        // is also pinned.
        for (String id : usedIds) {
            if (!declaredIds.contains(id)) {
                xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
                found.computeIfAbsent("id", k -> new TreeSet<>()).add(id);
            }
        }
        for (Map.Entry<String, Set<String>> e : found.entrySet()) {
            for (String name : e.getValue()) {
                // Dots become underscores as in R field names, so Theme.Main is looked up as
                // Theme_Main; getOrDefault keeps a type missing from R.java from throwing.
                Integer id = ids.getOrDefault(e.getKey(), Map.of()).get(name.replace('.', '_'));
                // A name missing from R.java is reported and left unpinned; the build goes on.
                if (id == null) {
                    System.err.println("PinResources: " + e.getKey() + "/" + name + " is not in R.java");
                    continue;
                }
                // The id prints as eight hex digits: 2131034112 becomes 0x7f050000.
                xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), name, id));
            }
        }
        xml.append("</resources>\n");
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), xml.toString(), StandardCharsets.UTF_8);
        // -f overwrites the output, -M names the manifest, -S the pinned copy of res, -I the
        // framework APK, -F the package to write.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", out.toString(), "-I", args[2], "-F", build.resolve("resources.ap_").toString())
                .inheritIO().start();
        // aapt's exit code becomes this program's, so a failed package fails the build.
        System.exit(p.waitFor());
    }

    static Map<String, Map<String, Integer>> readR(Path r) throws IOException {
        Map<String, Map<String, Integer>> ids = new HashMap<>();
        // The last class header seen names the type of each later field; only decimal values match
        // the field pattern.
        Pattern cls = Pattern.compile("class (\\w+) \\{"), field = Pattern.compile("int (\\w+) = (\\d+);");
        String type = null;
        for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && type != null) ids.computeIfAbsent(type, k -> new HashMap<>()).put(f.group(1), Integer.valueOf(f.group(2)));
        }
        return ids;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order visits children before their parent, so each directory is empty
            // when it is deleted.
            for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
        }
    }
}
