#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path, has
Debian's aapt make R (for the app and every AAR package) and the resource package that Robolectric
reads, and builds the app's prebuilt database from src/main/schema.sql the user manual from
src/main/manual and the fonts' base64 text into the assets.

Usage: python3 tools/resources.py FRAMEWORK_RES_APK  (from the project's root)
"""
import base64, os, re, shutil, sqlite3, subprocess, sys, zipfile

APP_PACKAGE = 'be.jalrato.daisyonlineandroid'
TARGET = 'target'
AAR_FILES = os.path.join(TARGET, 'aar-files')
AARS = os.path.join(TARGET, 'aars')
RES_COPY = os.path.join(TARGET, 'aar-res')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
ASSETS = os.path.join(TARGET, 'assets')
TEST_ONLY = ('monitor-', 'espresso-')


def unpack_classes(aar, into):
    """Unzips the AAR's classes.jar and libs/*.jar into the given class folder."""
    jars = [os.path.join(aar, 'classes.jar')]
    libs = os.path.join(aar, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if not name.startswith('META-INF/') or name.startswith('META-INF/services/'):
                        z.extract(name, into)


def package_of(aar):
    manifest = os.path.join(aar, 'AndroidManifest.xml')
    if not os.path.isfile(manifest):
        return None
    found = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
    return found.group(1) if found else None


def api_level(folder):
    found = re.search(r'-v(\d+)(-|$)', folder)
    return int(found.group(1)) if found else 0


def rewrite(text, macros, layout):
    """aapt v1 (API 29) rejects some newer resource syntax: rewrite it into what it reads."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    if layout:
        text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'(<dimen name="[^"]+">)\d+(\.\d+)?%(</dimen>)', r'\g<1>0dp\3', text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)

    def dedupe(match):
        seen, out = set(), []
        for line in match.group(0).split('\n'):
            attr = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if attr and attr.group(1) in seen:
                continue
            if attr:
                seen.add(attr.group(1))
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)


def copy_res(aar, into):
    res = os.path.join(aar, 'res')
    macros = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith('.xml'):
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>',
                                              open(os.path.join(root, f), encoding='utf-8').read()):
                    macros[name] = value
    for folder in os.listdir(res):
        if api_level(folder) >= 30:
            continue
        for root, _, files in os.walk(os.path.join(res, folder)):
            out = os.path.join(into, os.path.relpath(root, res))
            os.makedirs(out, exist_ok=True)
            for f in files:
                src = os.path.join(root, f)
                if f.endswith('.xml'):
                    text = rewrite(open(src, encoding='utf-8').read(), macros, folder.startswith('layout'))
                    open(os.path.join(out, f), 'w', encoding='utf-8').write(text)
                else:
                    shutil.copy(src, os.path.join(out, f))


def main():
    framework = sys.argv[1]
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    packages, res_dirs = [], []
    shutil.rmtree(RES_COPY, ignore_errors=True)
    shutil.rmtree(AARS, ignore_errors=True)
    for name in os.listdir(AAR_FILES):
        with zipfile.ZipFile(os.path.join(AAR_FILES, name)) as z:
            z.extractall(os.path.join(AARS, name[:-len('.aar')]))
    for name in sorted(os.listdir(AARS)):
        aar = os.path.join(AARS, name)
        unpack_classes(aar, test_classes if name.startswith(TEST_ONLY) else classes)
        package = package_of(aar)
        if package and package != APP_PACKAGE and package not in packages and not name.startswith(TEST_ONLY):
            packages.append(package)
        if os.path.isdir(os.path.join(aar, 'res')) and os.listdir(os.path.join(aar, 'res')):
            res_dirs.append(os.path.join(RES_COPY, name))
            copy_res(aar, res_dirs[-1])

    # The assets, with the database that SQLiteAssetHelper copies on first use (databases/NAME);
    # they go into the resource package, where Robolectric reads them.
    shutil.rmtree(ASSETS, ignore_errors=True)
    shutil.copytree('src/main/assets', ASSETS)
    os.makedirs(os.path.join(ASSETS, 'databases'))
    db = sqlite3.connect(os.path.join(ASSETS, 'databases', 'daisy.db'))
    db.executescript(open('src/main/schema.sql', encoding='utf-8').read())
    db.close()
    # The EPUB reader reads each font of the assets as base64 text from a .txt file beside it.
    for name in os.listdir(os.path.join(ASSETS, 'fonts')):
        with open(os.path.join(ASSETS, 'fonts', name), 'rb') as font, \
                open(os.path.join(ASSETS, 'fonts', name[:-4] + '.txt'), 'w') as text:
            text.write(base64.b64encode(font.read()).decode('ascii'))
    # The user manual, a DAISY book the app unpacks from manual_<version>.zip.
    with zipfile.ZipFile(os.path.join(ASSETS, 'manual_1.zip'), 'w') as manual:
        for name in sorted(os.listdir('src/main/manual')):
            manual.write(os.path.join('src/main/manual', name), name)

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    command = ['aapt', 'package', '-f', '-m', '-J', GEN, '-M', 'src/main/AndroidManifest.xml',
               '-S', 'src/main/res']
    for res in res_dirs:
        command += ['-S', res]
    command += ['-A', ASSETS, '--auto-add-overlay', '--extra-packages', ':'.join(packages), '-I', framework,
                '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)

    # androidx.core reads R.styleable.ColorStateListItem_android_lStar, an attribute API 29 lacks:
    # give it the index of the app-namespace twin it falls back to.
    for root, _, files in os.walk(GEN):
        for f in files:
            path = os.path.join(root, f)
            text = open(path, encoding='utf-8').read()
            twin = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);', text)
            if twin and 'ColorStateListItem_android_lStar' not in text:
                text = text.replace(twin.group(0), twin.group(0) + '\n        public static %sint '
                                    'ColorStateListItem_android_lStar=%s;' % (twin.group(1) or '', twin.group(2)))
                open(path, 'w', encoding='utf-8').write(text)

    # Robolectric finds the app's resources, manifest and assets through this file.
    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    root = os.getcwd()
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write('android_resource_apk=%s\n' % os.path.join(root, TARGET, 'resources.ap_'))
        out.write('android_merged_manifest=%s\n' % os.path.join(root, 'src/main/AndroidManifest.xml'))
        out.write('android_merged_assets=%s\n' % os.path.join(root, ASSETS))
        out.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
