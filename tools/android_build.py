#!/usr/bin/env python3
"""Build-time step of pom.xml (phase generate-sources): what the Android Gradle plugin would do.

1. Unpacks every AAR that dependency:copy put under target/aars/{main,test}: classes.jar and
   libs/*.jar go into target/classes (test AARs into target/test-classes), res/, R.txt and the
   manifest into target/aar/<name>/.
2. Mends the libraries' resources where Debian's aapt (v1, framework-res of API 29) can't read them.
3. Merges the libraries' <application> entries into the app's manifest.
4. Runs aapt: target/android/resources.ap_ and the symbol list R.txt.
5. Writes R.java for com.briravo.easygeom and com.briravo.eflib (every symbol) and for each
   library package (the symbols of its own R.txt), under target/generated-sources/r.
6. Writes com/android/tools/test_config.properties for Robolectric.
Usage: android_build.py <basedir> <target>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.briravo.easygeom"
FULL_R_PACKAGES = [APP_PACKAGE, "com.briravo.eflib"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MAX_API = 29

base, target = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
aar_dir = os.path.join(target, "aar")
android_dir = os.path.join(target, "android")
gen_dir = os.path.join(target, "generated-sources", "r")


def unzip_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            # META-INF/*.kotlin_module lets kotlinc find the libraries' top-level functions
            if entry.is_dir() or (entry.filename.startswith("META-INF/")
                                  and not entry.filename.endswith(".kotlin_module")):
                continue
            out = os.path.join(dest, entry.filename)
            # A project class of the same name wins: it is compiled later and overwrites this one.
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(entry))


def unpack(kind, classes_dest):
    names = []
    folder = os.path.join(target, "aars", kind)
    if not os.path.isdir(folder):
        return names
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith(".aar"):
            continue
        name = aar[:-4]
        names.append(name)
        dest = os.path.join(aar_dir, name)
        stamp = os.path.join(dest, ".unpacked")
        if os.path.exists(stamp) and os.path.exists(classes_dest + "/.aars-" + name):
            continue
        shutil.rmtree(dest, ignore_errors=True)
        os.makedirs(dest)
        with zipfile.ZipFile(os.path.join(folder, aar)) as z:
            for entry in z.infolist():
                n = entry.filename
                if entry.is_dir():
                    continue
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    unzip_jar(z.read(entry), classes_dest)
                elif n.startswith("res/") or n in ("R.txt", "AndroidManifest.xml"):
                    z.extract(entry, dest)
        if os.path.isdir(os.path.join(dest, "res")):
            mend_resources(os.path.join(dest, "res"))
        open(stamp, "w").close()
        os.makedirs(classes_dest, exist_ok=True)
        open(classes_dest + "/.aars-" + name, "w").close()
    return names


MACROS = {}


def mend_resources(res):
    """Rewrites what aapt v1 rejects; the resources keep their meaning."""
    for folder in list(os.listdir(res)):
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) > MAX_API:
            shutil.rmtree(os.path.join(res, folder))
    for folder in os.listdir(res):
        for fname in os.listdir(os.path.join(res, folder)):
            if not fname.endswith(".xml"):
                continue
            path = os.path.join(res, folder, fname)
            text = open(path, encoding="utf-8").read()
            orig = text
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                MACROS[name] = value
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = re.sub(r'(<item type="id" name="[^"]+")\s*/>', r"\1></item>", text)
            text = re.sub(r'(<item type="id" name="[^"]+"[^>]*)>\s*</id>', r"\1></item>", text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]+"', r"\1", text)
            text = re.sub(r'<attr\s+format="[^"]+"\s+(name="android:[^"]+")', r"<attr \1", text)
            if folder.startswith("layout"):
                text = re.sub(r'="@id/', '="@+id/', text)
            text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%p?)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
            text = text.replace("android:lStar", "app:lStar")
            if "app:lStar" in text and "xmlns:app=" not in text:
                text = re.sub(r"(<selector|<resources)", r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"',
                              text, count=1)
            if text != orig:
                open(path, "w", encoding="utf-8").write(text)


def inline_macros(names):
    if not MACROS:
        return
    for name in names:
        res = os.path.join(aar_dir, name, "res")
        if not os.path.isdir(res):
            continue
        for folder in os.listdir(res):
            for fname in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, fname)
                if not fname.endswith(".xml"):
                    continue
                text = open(path, encoding="utf-8").read()
                if "@macro/" in text:
                    for _ in range(3):
                        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: MACROS[m.group(1)], text)
                    open(path, "w", encoding="utf-8").write(text)


def library_package(name):
    text = open(os.path.join(aar_dir, name, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)


def merge_manifest(names):
    app = open(os.path.join(base, "src", "main", "AndroidManifest.xml"), encoding="utf-8").read()
    extra = []
    for name in names:
        text = open(os.path.join(aar_dir, name, "AndroidManifest.xml"), encoding="utf-8").read()
        m = re.search(r"<application[^>]*?(/>|>(.*?)</application>)", text, re.S)
        if m and m.group(2):
            body = m.group(2).replace("${applicationId}", APP_PACKAGE)
            body = re.sub(r'\s+tools:[A-Za-z]+="[^"]*"', "", body)
            extra.append(body)
    merged = app.replace("</application>", "\n".join(extra) + "\n    </application>")
    os.makedirs(android_dir, exist_ok=True)
    path = os.path.join(android_dir, "AndroidManifest.xml")
    open(path, "w", encoding="utf-8").write(merged)
    return path


def run_aapt(manifest, names):
    symbols = os.path.join(android_dir, "symbols")
    os.makedirs(symbols, exist_ok=True)
    os.makedirs(os.path.join(android_dir, "java"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "-J", os.path.join(android_dir, "java"), "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
           "-F", os.path.join(android_dir, "resources.ap_"), "--output-text-symbols", symbols,
           "-S", os.path.join(base, "src", "main", "res")]
    for name in names:
        res = os.path.join(aar_dir, name, "res")
        if os.path.isdir(res):
            cmd += ["-S", res]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    return os.path.join(symbols, "R.txt")


def read_symbols(path):
    """R.txt lines: 'int type name 0x..' or 'int[] styleable name { .. }'."""
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(package, table, keys):
    by_type = {}
    for key in keys:
        if key in table:
            by_type.setdefault(key[0], []).append(key)
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("    public static final class %s {" % rtype)
        for key in sorted(by_type[rtype], key=lambda k: k[1]):
            jtype, value = table[key]
            lines.append("        public static final %s %s = %s;" % (jtype, key[1], value))
        lines.append("    }")
    lines.append("}")
    out = os.path.join(gen_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main():
    shutil.rmtree(gen_dir, ignore_errors=True)
    names = unpack("main", os.path.join(target, "classes"))
    unpack("test", os.path.join(target, "test-classes"))
    inline_macros(names)
    manifest = merge_manifest(names)
    table = read_symbols(run_aapt(manifest, names))
    for package in FULL_R_PACKAGES:
        write_r(package, table, table.keys())
    packages = {}
    for name in names:
        rtxt = os.path.join(aar_dir, name, "R.txt")
        if os.path.exists(rtxt):
            packages.setdefault(library_package(name), set()).update(read_symbols(rtxt).keys())
    for package, keys in packages.items():
        if package not in FULL_R_PACKAGES:
            write_r(package, table, keys)
    config = os.path.join(target, "classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % os.path.join(android_dir, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
