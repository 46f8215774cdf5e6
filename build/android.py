#!/usr/bin/env python3
"""Build steps that Maven has no plug-in for (python3 standard library only), run by exec-maven-plugin.

  android.py clean <target>     drops the AARs copied by an earlier build
  android.py main <basedir>     unpacks the app's AARs into target/classes, merges the manifests, runs
                                Debian's aapt over the app's and the libraries' resources, writes R in
                                the app's two packages and in every library package
  android.py test <basedir>     unpacks the test-only AARs into target/test-classes, writes Robolectric's
                                com/android/tools/test_config.properties, and the setting that points the
                                API host names at this machine: target/stand-in/hosts (for -Djdk.net.hosts.file)
                                and a self-signed certificate for those names, with its trust store
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP = 'jp.co.calronex.kbcapp'
R_PACKAGES = [APP, APP + '.main']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', 'http://schemas.android.com/tools')


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar = os.path.join(dest, '.jar.tmp')
                with open(jar, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if not entry.endswith('/') and entry != 'META-INF/MANIFEST.MF':
                            j.extract(entry, dest)
                os.remove(jar)


def aars(folder):
    return sorted(glob.glob(os.path.join(folder, '*.aar')))


# ---- library resources, rewritten for aapt v1 (Android 10) ----

LOCALE = re.compile(r'^[a-z]{2,3}(-r[A-Z]{2})?$|^b\+')


def keep_folder(name):
    parts = name.split('-')[1:]
    for p in parts:
        if LOCALE.match(p) or p.startswith('b+'):
            return False
        m = re.match(r'^v(\d+)$', p)
        if m and int(m.group(1)) > 29:
            return False
    return True


def rewrite_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)

    def styleable(m):
        body = re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?',
                      r'<attr name="\1"', m.group(0))
        return body.replace('<attr name="android:lStar"', '<attr format="float" name="android_lStar"')
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    return text


def expand_macros(text, macros):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)


def copy_library_res(aar, dest, macros):
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return False
        for n in names:
            data = z.read(n)
            for m in re.finditer(rb'<macro name="([^"]+)">([^<]*)</macro>', data):
                macros[m.group(1).decode()] = m.group(2).decode()
        for n in names:
            folder = n.split('/')[1]
            if not keep_folder(folder):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                text = data.decode('utf-8')
                if folder.startswith('values'):
                    text = rewrite_values(text, macros)
                else:
                    text = re.sub(r'"@id/', '"@+id/', text)
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
                data = text.encode('utf-8')
            with open(out, 'wb') as f:
                f.write(data)
    return True


# ---- manifests ----

def qualify(name, package):
    if name.startswith('.'):
        return package + name
    if '.' not in name:
        return package + '.' + name
    return name


def merge_manifests(app_manifest, libs, out):
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    app = root.find('application')
    seen = {(e.tag, e.get(A + 'name')) for e in list(root) + list(app)}
    for lib in libs:
        with zipfile.ZipFile(lib) as z:
            if 'AndroidManifest.xml' not in z.namelist():
                continue
            text = z.read('AndroidManifest.xml').decode('utf-8').replace('${applicationId}', APP)
        lroot = ET.fromstring(text)
        package = lroot.get('package')
        for e in lroot:
            if e.tag in ('uses-permission', 'permission', 'uses-feature', 'queries'):
                key = (e.tag, e.get(A + 'name'))
                if e.tag != 'queries' and key not in seen:
                    seen.add(key)
                    root.insert(list(root).index(app), e)
        lapp = lroot.find('application')
        if lapp is None:
            continue
        for e in lapp:
            name = e.get(A + 'name')
            if name is None:
                continue
            if e.tag in ('activity', 'service', 'receiver', 'provider', 'activity-alias'):
                name = qualify(name, package)
                e.set(A + 'name', name)
            key = (e.tag, name)
            if key in seen:
                for old in app:
                    if (old.tag, old.get(A + 'name')) == key:
                        for child in e:
                            old.append(child)
                continue
            seen.add(key)
            app.append(e)
    tree.write(out, encoding='utf-8', xml_declaration=True)


def manifest_package(aar):
    with zipfile.ZipFile(aar) as z:
        if 'AndroidManifest.xml' not in z.namelist():
            return None
        return ET.fromstring(z.read('AndroidManifest.xml')).get('package')


# ---- R ----

def write_r(gen, lib_packages):
    src = os.path.join(gen, *APP.split('.'), 'R.java')
    text = open(src, encoding='utf-8').read().replace('public static final class', 'public static class')
    open(src, 'w', encoding='utf-8').write(text)
    inner = re.findall(r'public static class (\w+)', text)
    main_dir = os.path.join(gen, *(APP + '.main').split('.'))
    os.makedirs(main_dir, exist_ok=True)
    open(os.path.join(main_dir, 'R.java'), 'w', encoding='utf-8').write(
        text.replace('package ' + APP + ';', 'package ' + APP + '.main;', 1))
    for package in sorted(lib_packages - set(R_PACKAGES)):
        d = os.path.join(gen, *package.split('.'))
        os.makedirs(d, exist_ok=True)
        body = ''.join('    public static class %s extends %s.R.%s {}\n' % (c, APP, c) for c in inner)
        open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write(
            'package %s;\n\npublic final class R {\n%s}\n' % (package, body))


def main(base):
    target = os.path.join(base, 'target')
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    for aar in aars(os.path.join(target, 'aars', 'main')):
        unpack_classes(aar, classes)
    libs = aars(os.path.join(target, 'aars', 'test'))  # all AARs, the test-only ones too

    android = os.path.join(target, 'android')
    shutil.rmtree(android, ignore_errors=True)
    os.makedirs(android)
    macros, res_dirs, packages = {}, [], set()
    for aar in libs:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(android, 'lib-res', name)
        if copy_library_res(aar, dest, macros):
            res_dirs.append(os.path.join(dest, 'res'))
        p = manifest_package(aar)
        if p:
            packages.add(p)
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, '**', '*.xml'), recursive=True):
            text = open(f, encoding='utf-8').read()
            if '@macro/' in text:
                open(f, 'w', encoding='utf-8').write(expand_macros(text, macros))

    manifest = os.path.join(android, 'AndroidManifest.xml')
    merge_manifests(os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), libs, manifest)
    # aapt v1 knows the attributes of API 29: it gets a copy without the newer foreground service types
    aapt_manifest = os.path.join(android, 'aapt', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(aapt_manifest))
    text = open(manifest, encoding='utf-8').read()
    open(aapt_manifest, 'w', encoding='utf-8').write(re.sub(r'\s+android:foregroundServiceType="[^"]*"', '', text))
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', aapt_manifest, '-I', FRAMEWORK, '-J', gen, '-F', os.path.join(android, 'resources.ap_'),
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')
    write_r(gen, packages)


def test(base):
    target = os.path.join(base, 'target')
    dest = os.path.join(target, 'test-classes')
    os.makedirs(dest, exist_ok=True)
    have = {os.path.basename(a) for a in aars(os.path.join(target, 'aars', 'main'))}
    for aar in aars(os.path.join(target, 'aars', 'test')):
        if os.path.basename(aar) not in have:
            unpack_classes(aar, dest)
    config = os.path.join(dest, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    android = os.path.join(target, 'android')
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(android, 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(android, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP)


STORE_PASSWORD = 'stand-in'


def stand_in(base):
    """The hosts file and the certificate that let the app's fixed https URLs reach the stand-in server."""
    out = os.path.join(base, 'target', 'stand-in')
    os.makedirs(out, exist_ok=True)
    names = [n.strip() for n in open(os.path.join(base, 'stubs', 'server', 'hosts.txt')) if n.strip()]
    with open(os.path.join(out, 'hosts'), 'w') as f:
        f.write('127.0.0.1 localhost\n')
        f.writelines('127.0.0.1 %s\n' % n for n in names)
    server, trust, cert = (os.path.join(out, n) for n in ('server.p12', 'truststore.p12', 'server.cer'))
    san = 'SAN=' + ','.join('dns:' + n for n in ['localhost'] + names)
    if os.path.exists(trust) and open(os.path.join(out, 'san')).read() == san:
        return
    for f in (server, trust, cert):
        if os.path.exists(f):
            os.remove(f)
    keytool = ['keytool', '-noprompt', '-storetype', 'PKCS12', '-storepass', STORE_PASSWORD]
    subprocess.run(keytool + ['-genkeypair', '-keystore', server, '-alias', 'server', '-keyalg', 'RSA',
                              '-keysize', '2048', '-validity', '3650', '-dname', 'CN=stand-in', '-ext', san],
                   check=True, capture_output=True)
    subprocess.run(keytool + ['-exportcert', '-keystore', server, '-alias', 'server', '-file', cert],
                   check=True, capture_output=True)
    subprocess.run(keytool + ['-importcert', '-keystore', trust, '-alias', 'server', '-file', cert],
                   check=True, capture_output=True)
    open(os.path.join(out, 'san'), 'w').write(san)


if __name__ == '__main__':
    step, base = sys.argv[1], os.path.abspath(sys.argv[2])
    if step == 'clean':
        shutil.rmtree(os.path.join(base, 'target', 'aars'), ignore_errors=True)
    elif step == 'main':
        main(base)
    elif step == 'test':
        test(base)
        stand_in(base)
