#!/usr/bin/env python3
# Build step run by Maven at generate-sources (see pom.xml): puts the classes of the AARs on the class paths,
# links the app's and the AARs' resources with Debian's aapt v1, writes an R class per library package,
# and points Robolectric at the resource apk.
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

target = sys.argv[1]
root = os.path.dirname(target)
work = os.path.join(target, 'aar')
gen = os.path.join(target, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

aars = []  # (group:artifact, scope, path), in the order dependency:list gives
for line in open(os.path.join(target, 'aars.txt')):
    parts = line.strip().split(' ')[0].split(':')
    if len(parts) >= 6 and parts[2] == 'aar':
        aars.append((parts[0] + ':' + parts[1], parts[4], ':'.join(parts[5:])))

def pom_deps(path):
    pom = path[:-4] + '.pom'
    if not os.path.exists(pom):
        return set()
    text = re.sub(r'<exclusions>.*?</exclusions>|<dependencyManagement>.*?</dependencyManagement>', '', open(pom).read(), flags=re.S)
    deps = re.findall(r'<dependency>.*?<groupId>(.*?)</groupId>.*?<artifactId>(.*?)</artifactId>', text, re.S)
    return {g + ':' + a for g, a in deps}

# aapt v1: the first -S wins, so each library comes before the libraries it depends on
names = [a[0] for a in aars]
deps = {a[0]: pom_deps(a[2]) & set(names) for a in aars}
order, seen = [], set()
def visit(n):
    if n in seen:
        return
    seen.add(n)
    for m in names:
        if n in deps[m]:
            visit(m)
    order.append(n)
for n in names:
    visit(n)  # appends a library after everything that depends on it
byname = {a[0]: a for a in aars}

def unzip_classes(z, dest):
    for entry in z.namelist():
        if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
            tmp = os.path.join(work, 'tmp.jar')
            with open(tmp, 'wb') as f:
                f.write(z.read(entry))
            with zipfile.ZipFile(tmp) as jar:
                for name in jar.namelist():
                    if name.endswith('.class') and not name.startswith('META-INF'):
                        jar.extract(name, dest)

def fix_values(text):
    text = re.sub(r'<macro name="[^"]*">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'<attr name="(android:[^"]*)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', text)
    text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item name="\1" type="id"/>', text)
    return re.sub(r'<dimen name="([^"]*)">([0-9.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)

def fix_res(src, dest):
    """Copies an AAR's res folder with the aapt2-only constructs rewritten for aapt v1."""
    macros, dropped, kept, fractions = {}, {}, set(), set()
    for d in os.listdir(src):
        for f in os.listdir(os.path.join(src, d)):
            if d.startswith('values'):
                text = open(os.path.join(src, d, f), encoding='utf-8').read()
                macros.update(re.findall(r'<macro name="([^"]*)">(.*?)</macro>', text, re.S))
                fractions.update(re.findall(r'<dimen name="([^"]*)">[0-9.]+%</dimen>', text))
                for tag, name in re.findall(r'<(\w+) name="([^"]*)"', text):
                    if tag in ('attr', 'enum', 'flag', 'item'):  # items of styles and styleables are no resources
                        continue
                    if re.search(r'-v(3\d|[4-9]\d)\b', d):
                        dropped[name] = tag
                    else:
                        kept.add(name)
    for d in os.listdir(src):
        if re.search(r'-v(3\d|[4-9]\d)\b', d):
            continue
        os.makedirs(os.path.join(dest, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            data = open(os.path.join(src, d, f), 'rb').read()
            if f.endswith('.xml'):
                text = data.decode('utf-8')
                for k, v in macros.items():
                    text = text.replace('@macro/' + k, v.strip())
                for k in fractions:
                    text = text.replace('@dimen/%s<' % k, '@fraction/%s<' % k).replace('@dimen/%s"' % k, '@fraction/%s"' % k)
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
                if d.startswith('values'):
                    text = fix_values(text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode('utf-8')
            open(os.path.join(dest, d, f), 'wb').write(data)
    missing = {n: t for n, t in dropped.items() if n not in kept}
    if missing:
        items = []
        for n, t in sorted(missing.items()):
            if t == 'style':
                items.append('<style name="%s"/>' % n)
            else:
                value = {'color': '#00000000', 'dimen': '0dp', 'bool': 'false', 'integer': '0'}.get(t, '')
                items.append('<%s name="%s">%s</%s>' % (t, n, value, t))
        os.makedirs(os.path.join(dest, 'values'), exist_ok=True)
        open(os.path.join(dest, 'values', 'zz_v30_placeholders.xml'), 'w').write(
            '<resources>\n%s\n</resources>\n' % '\n'.join(items))

os.makedirs(work, exist_ok=True)
libclasses = os.path.join(target, 'libclasses')
testlibclasses = os.path.join(target, 'testlibclasses')
stamp = os.path.join(work, 'done')
libs = []  # (package, R.txt path, res dir)
for name in order:
    ga, scope, path = byname[name]
    dirname = os.path.join(work, ga.replace(':', '_'))
    with zipfile.ZipFile(path) as z:
        if not os.path.exists(stamp):
            unzip_classes(z, testlibclasses if scope == 'test' else libclasses)
            if 'R.txt' in z.namelist():
                z.extract('R.txt', dirname)
            z.extract('AndroidManifest.xml', dirname)
            if any(n.startswith('res/') and not n.endswith('/') for n in z.namelist()):
                raw = os.path.join(dirname, 'raw')
                for n in z.namelist():
                    if n.startswith('res/') and not n.endswith('/'):
                        z.extract(n, raw)
                fix_res(os.path.join(raw, 'res'), os.path.join(dirname, 'res'))
    package = ET.parse(os.path.join(dirname, 'AndroidManifest.xml')).getroot().get('package')
    rtxt = os.path.join(dirname, 'R.txt')
    res = os.path.join(dirname, 'res')
    libs.append((package, rtxt if os.path.exists(rtxt) else None, res if os.path.isdir(res) else None))
open(stamp, 'w').close()
for src, dest in ((libclasses, 'classes'), (testlibclasses, 'test-classes')):
    if os.path.isdir(src):
        shutil.copytree(src, os.path.join(target, dest), dirs_exist_ok=True)

manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
symbols = os.path.join(target, 'rtxt')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
os.makedirs(symbols, exist_ok=True)
cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK, '-F', apk, '-J', gen,
       '--output-text-symbols', symbols, '-S', os.path.join(root, 'src', 'main', 'res')]
for _, _, res in libs:
    if res:
        cmd += ['-S', res]
assets = os.path.join(root, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
subprocess.run(cmd, check=True)

# one R per library package, with the final ids of the app's R.txt
final = {}
for line in open(os.path.join(symbols, 'R.txt')):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    final[(rtype, name)] = (kind, value)
packages = {}
for package, rtxt, _ in libs:
    if rtxt and package != 'com.chat.saudidating':
        for line in open(rtxt):
            parts = line.split(' ', 3)
            if len(parts) == 4 and (parts[1], parts[2]) in final:
                packages.setdefault(package, set()).add((parts[1], parts[2]))
for package, syms in packages.items():
    types = {}
    for rtype, name in sorted(syms):
        kind, value = final[(rtype, name)]
        if kind == 'int[]':
            types.setdefault(rtype, []).append('public static final int[] %s = %s;' % (name, value))
        else:
            types.setdefault(rtype, []).append('public static final int %s = %s;' % (name, value))
    out = os.path.join(gen, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    body = '\n'.join('  public static final class %s {\n    %s\n  }' % (t, '\n    '.join(f)) for t, f in types.items())
    open(os.path.join(out, 'R.java'), 'w').write('package %s;\n\npublic final class R {\n%s\n}\n' % (package, body))

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
open(os.path.join(config, 'test_config.properties'), 'w').write(
    'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.chat.saudidating\n' % (manifest, apk))
