// Android steps Maven lacks, run by gmavenplus in `initialize`:
// 1. each resolved AAR's classes.jar goes on the class path (Kotlin, javac and Surefire see it);
// 2. aapt packs src/main/res with the runtime AARs' resources into resources.ap_ and writes the
//    library R classes (the app keeps its committed R.java);
// 3. Robolectric's test_config.properties. The merged manifest is the app's plus the
//    ComponentActivity that Compose tests host their content in (as ui-test-manifest adds it);
// 4. the test class path, for the `start` script.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def aarDir = new File(target, "aar")
def resDir = new File(target, "aar-res")

def unzip = { File zip, File dest, Closure<Boolean> want ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory && want(it.name) }.each { e ->
            def out = new File(dest, e.name)
            out.parentFile.mkdirs()
            out.bytes = z.getInputStream(e).bytes
        }
    }
}

def handler = new DefaultArtifactHandler("aar")
handler.extension = "jar"
handler.addedToClasspath = true

def libs = []
project.artifacts.findAll { it.type == "aar" }.each { a ->
    def key = "${a.groupId}_${a.artifactId}-${a.version}"
    def jar = new File(aarDir, "${key}.jar")
    def res = new File(resDir, key)
    if (!jar.exists()) {
        def tmp = new File(aarDir, key)
        unzip(a.file, tmp) { it == "classes.jar" }
        jar.parentFile.mkdirs()
        def classes = new File(tmp, "classes.jar")
        if (classes.exists()) classes.renameTo(jar)
        else new java.util.zip.ZipOutputStream(new FileOutputStream(jar)).close()
        tmp.deleteDir()
        unzip(a.file, res) { it.startsWith("res/") || it == "R.txt" || it == "AndroidManifest.xml" }
        // aapt (v1) reads neither <id name=".."/> nor attributes newer than its framework (API 29).
        if (new File(res, "res").exists()) new File(res, "res").eachFileRecurse { f ->
            if (f.name.endsWith(".xml")) {
                def t = f.getText("UTF-8")
                def u = t.replaceAll(/<id name=/, '<item type="id" name=').replaceAll(/\s+android:lStar="[^"]*"/, '')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                if (u != t) f.setText(u, "UTF-8")
            }
        }
    }
    a.file = jar
    a.artifactHandler = handler
    def rtxt = new File(res, "R.txt")
    if (a.scope in ["compile", "runtime"] && rtxt.exists() && rtxt.length() > 0) {
        def pkg = (new File(res, "AndroidManifest.xml").text =~ /package="([^"]+)"/)[0][1]
        libs << [pkg: pkg, res: new File(res, "res")]
    }
}

// The test class path, for the `start` script (it runs the host stand-in outside Surefire).
target.mkdirs()
new File(target, "test-classpath.txt").text = ([project.build.testOutputDirectory, project.build.outputDirectory] +
        project.artifacts.collect { it.file.path }).join(File.pathSeparator)

def manifest = new File(project.basedir, "src/main/AndroidManifest.xml")
def appRes = new File(project.basedir, "src/main/res")
if (!manifest.exists()) return
def testManifest = new File(target, "test-manifest/AndroidManifest.xml")
testManifest.parentFile.mkdirs()
testManifest.text = manifest.text.replace("</application>",
        "    <activity android:name=\"androidx.activity.ComponentActivity\" android:exported=\"true\" />\n    </application>")
def frameworkRes = project.properties["framework.res"]
def apk = new File(target, "resources.ap_")
def gen = new File(target, "generated-sources/r")
gen.mkdirs()
def cmd = ["aapt", "package", "-f", "-m", "--non-constant-id", "--auto-add-overlay",
           "-M", testManifest.path, "-S", appRes.path]
libs.findAll { it.res.exists() }.each { cmd += ["-S", it.res.path] }
cmd += ["--extra-packages", libs*.pkg.unique().join(":"), "-I", frameworkRes, "-F", apk.path, "-J", gen.path]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def log = proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + log)
// The app's own R stays the committed one, with its fixed ids.
new File(gen, "com/melteno/sdupan/R.java").delete()

def config = new File(target, "test-classes/com/android/tools/test_config.properties")
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.path}\n" +
        "android_merged_manifest=${testManifest.path}\n" +
        "android_custom_package=com.melteno.sdupan\n"
