// Build step (run by exec-maven-plugin): unpacks each AAR, puts its classes on the class path and links the app's
// resources with theirs through aapt (R with final ids for the app and every library package, and the .ap_ that
// Robolectric loads).
// Arguments: aarDir classesDir rDir apOut srcMain frameworkRes
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {
	public static void main(String[] args) throws Exception {
		// Arguments are read by position, so a missing one fails here with
		// ArrayIndexOutOfBoundsException before any file is touched.
		Path aars = Paths.get(args[0]), classes = Paths.get(args[1]), rDir = Paths.get(args[2]);
		Path srcMain = Paths.get(args[4]);
		Path unpacked = aars.resolve("unpacked");
		Files.createDirectories(classes);
		Files.createDirectories(rDir);
		// The app's own res directory is the first -S, and aapt gives the leftmost matching -S
		// directory precedence, so the app's resources win over the libraries' resources added
		// below; --auto-add-overlay lets those later directories add new names instead of only
		// overriding.
		List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"--no-version-vectors", "-M", srcMain.resolve("AndroidManifest.xml").toString(), "-I", args[5],
				"-S", srcMain.resolve("res").toString()));
		// TreeSet sorts the package names and drops duplicates, so the --extra-packages list is
		// stable and names each package once.
		Set<String> packages = new TreeSet<>();
		File[] files = aars.toFile().listFiles((dir, name) -> name.endsWith(".aar"));
		// Sorting fixes the order of the -S directories and of class extraction; a class found in
		// two archives ends up as the later one's copy, because unzip replaces existing files.
		Arrays.sort(files);
		for (File aar : files) {
			Path dir = unpacked.resolve(aar.getName().replaceAll("\\.aar$", ""));
			unzip(new FileInputStream(aar), dir, null);
			if (Files.exists(dir.resolve("classes.jar")))
				unzip(Files.newInputStream(dir.resolve("classes.jar")), classes, "META-INF/");
			Path libs = dir.resolve("libs");
			if (Files.isDirectory(libs))
				try (DirectoryStream<Path> jars = Files.newDirectoryStream(libs, "*.jar")) {
					for (Path jar : jars)
						unzip(Files.newInputStream(jar), classes, "META-INF/");
				}
			if (Files.isDirectory(dir.resolve("res")))
				command.addAll(List.of("-S", dir.resolve("res").toString()));
			// Only the first package attribute counts; an AAR manifest without one adds no extra
			// package.
			Matcher m = Pattern.compile("package=\"([^\"]+)\"")
					.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
			if (m.find())
				packages.add(m.group(1));
		}
		if (!packages.isEmpty())
			command.addAll(List.of("--extra-packages", String.join(":", packages)));
		command.addAll(List.of("-J", rDir.toString(), "-F", args[3]));
		if (Files.isDirectory(srcMain.resolve("assets")))
			command.addAll(List.of("-A", srcMain.resolve("assets").toString()));
		// Output is read to its end before waitFor, so aapt cannot stall on a full pipe; stderr is
		// merged into it.
		Process aapt = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(aapt.getInputStream().readAllBytes());
		int rc = aapt.waitFor();
		for (String line : out.split("\n"))
			if (!line.isBlank() && !line.contains("nothing matches overlay file"))
				System.out.println(line);
		if (rc != 0)
			throw new IllegalStateException("aapt failed with " + rc);
		// the app keeps its own Manifest.java (aapt writes one for the declared <permission>)
		Matcher app = Pattern.compile("package=\"([^\"]+)\"")
				.matcher(Files.readString(srcMain.resolve("AndroidManifest.xml")));
		app.find();
		// For example, package a.b.c removes rDir/a/b/c/Manifest.java.
		Files.deleteIfExists(rDir.resolve(app.group(1).replace('.', '/')).resolve("Manifest.java"));
	}

	/**
	 * Consumes and closes in. A null skip keeps every entry; directory entries are skipped because
	 * each file's parent is created on demand.
	 */
	static void unzip(InputStream in, Path target, String skip) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.isDirectory() || (skip != null && e.getName().startsWith(skip)))
					continue;
				Path out = target.resolve(e.getName()).normalize();
				Files.createDirectories(out.getParent());
				Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
