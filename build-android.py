#!/usr/bin/env python3
"""The Android steps Maven can't do, run by pom.xml in generate-sources.

Unpacks the AARs that maven-dependency-plugin copied into target/aar (target/aar-test for tests) and
puts their classes on the class path, runs Debian's aapt over the app's res and the AARs' res to
make R and the resource table, writes each library's R with the final ids, and writes the config
that tells Robolectric where the manifest and the resource table are.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

TARGET = os.path.abspath("target")
MANIFEST = os.path.abspath("src/main/AndroidManifest.xml")
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
GEN = f"{TARGET}/generated-sources/r"


def unpack(aar_dir, classes_dir):
    """Unpacks each AAR, extracts its jars into classes_dir and returns the unpacked folders."""
    folders = []
    for aar in sorted(glob.glob(f"{aar_dir}/*.aar")):
        folder = f"{TARGET}/aar-unpacked/{os.path.basename(aar)[:-4]}"
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        for jar in glob.glob(f"{folder}/classes.jar") + glob.glob(f"{folder}/libs/*.jar"):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir)
        folders.append(folder)
    for path in glob.glob(f"{classes_dir}/**/module-info.class", recursive=True):
        os.remove(path)
    shutil.rmtree(f"{classes_dir}/META-INF/versions", ignore_errors=True)
    return folders


def edit(path, *subs):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    for pattern, repl in subs:
        text = re.sub(pattern, repl, text)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def fix_res(res):
    """Text edits for what Debian's aapt (v1) rejects in newer library resources."""
    for path in glob.glob(f"{res}/values*/*.xml"):
        edit(path, (r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>'),
             (r'<attr format="[^"]*" (name="android:)', r"<attr \1"),
             (r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1"))
    for path in glob.glob(f"{res}/layout*/*.xml"):
        edit(path, (r'"@id/', '"@+id/'))


def read_symbols(path):
    """R.txt lines as {(type, name): (java type, value)}."""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(" ", 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, keys, final):
    by_type = {}
    for key in sorted(keys):
        if key in final:
            by_type.setdefault(key[0], []).append(key)
    lines = [f"package {package};", "", "public final class R {"]
    for res_type, entries in sorted(by_type.items()):
        lines.append(f"    public static final class {res_type} {{")
        for key in entries:
            java_type, value = final[key]
            lines.append(f"        public static final {java_type} {key[1]} = {value};")
        lines.append("    }")
    lines.append("}")
    folder = f"{GEN}/{package.replace('.', '/')}"
    os.makedirs(folder, exist_ok=True)
    with open(f"{folder}/R.java", "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    libraries = unpack(f"{TARGET}/aar", f"{TARGET}/classes")
    unpack(f"{TARGET}/aar-test", f"{TARGET}/test-classes")

    res_args = ["-S", "src/main/res"]
    for folder in libraries:
        if os.path.isdir(f"{folder}/res") and os.listdir(f"{folder}/res"):
            fix_res(f"{folder}/res")
            res_args += ["-S", f"{folder}/res"]
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, *res_args,
                    "-I", FRAMEWORK_RES, "-J", GEN, "-F", f"{TARGET}/res.ap_",
                    "--output-text-symbols", TARGET], check=True)

    final = read_symbols(f"{TARGET}/R.txt")
    packages = {}
    for folder in libraries:
        if os.path.exists(f"{folder}/R.txt"):
            with open(f"{folder}/AndroidManifest.xml") as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            packages.setdefault(package, set()).update(read_symbols(f"{folder}/R.txt"))
    for package, keys in packages.items():
        if keys and package != "com.ds.mine":
            write_r(package, keys, final)

    config = f"{TARGET}/test-classes/com/android/tools"
    os.makedirs(config, exist_ok=True)
    with open(f"{config}/test_config.properties", "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\n"
                f"android_resource_apk={TARGET}/res.ap_\n"
                "android_custom_package=com.ds.mine\n")


if __name__ == "__main__":
    main()
