#!/usr/bin/env python3
"""Build step run by Maven in the initialize phase (what the Android Gradle plugin does in a normal project):
puts the classes of every AAR on the class path (target/classes, test AARs into target/test-classes),
renames the old android.support names in the libraries that still use them, and runs Debian's aapt to
make R for every package and the resource package Robolectric loads."""
import glob, os, re, shutil, struct, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGES = ['com.veltatia.pigicecream', 'com.veltatia.home', 'com.veltatia.me', 'com.veltatia.message',
                'com.veltatia.create', 'com.veltatia.discovery', 'com.veltatia.core', 'com.veltatia.customwidget']
# Old support-library names still used by arouter and SmartRefreshLayout, with their AndroidX names.
SUPPORT = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/app/ActivityCompat', 'androidx/core/app/ActivityCompat'),
    ('android/support/v4/app/ActivityOptionsCompat', 'androidx/core/app/ActivityOptionsCompat'),
    ('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
]
JETIFY = ('arouter-api', 'refresh-layout-kernel', 'arouter-compiler')


def jetify_utf8(s):
    for old, new in SUPPORT:
        s = s.replace(old, new).replace(old.replace('/', '.'), new.replace('/', '.'))
    return s


def jetify_class(data):
    """Rewrites the UTF-8 constants of one class file."""
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    i, p = 1, 10
    while i < count:
        tag = data[p]
        if tag == 1:
            n = struct.unpack('>H', data[p + 1:p + 3])[0]
            s = jetify_utf8(data[p + 3:p + 3 + n].decode('utf-8', 'surrogatepass')).encode('utf-8', 'surrogatepass')
            out += bytes([1]) + struct.pack('>H', len(s)) + s
            p += 3 + n
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[p:p + size]
            p += size
            i += 1 if tag not in (5, 6) else 2
            continue
        i += 1
    return bytes(out + data[p:])


def jetify_jar(src, dst):
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w', zipfile.ZIP_DEFLATED) as zout:
        for item in zin.infolist():
            data = zin.read(item.filename)
            if item.filename.endswith('.class'):
                data = jetify_class(data)
            zout.writestr(item, data)


def read_paths(name):
    p = os.path.join(T, name)
    return [x for x in open(p).read().strip().split(os.pathsep) if x] if os.path.exists(p) else []


def unpack_aar(aar):
    name = os.path.basename(aar)[:-4]
    d = os.path.join(T, 'aars', name)
    if not os.path.exists(os.path.join(d, '.done')):
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        if name.startswith(JETIFY) and os.path.exists(os.path.join(d, 'classes.jar')):
            jetify_jar(os.path.join(d, 'classes.jar'), os.path.join(d, 'classes-x.jar'))
            os.replace(os.path.join(d, 'classes-x.jar'), os.path.join(d, 'classes.jar'))
        fix_res(os.path.join(d, 'res'))
        open(os.path.join(d, '.done'), 'w').close()
    return d


def fix_res(res):
    """Rewrites what aapt v1 cannot read in resources written for aapt2."""
    if not os.path.isdir(res):
        return
    for sub in os.listdir(res):
        m = re.search(r'-v(\d+)', sub)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, sub))
    used, declared = set(), set()
    for f in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(f, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        used.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', new))
        declared.update(re.findall(r'type="id" name="([^"]+)"', new))
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)
    missing = sorted(used - declared)
    if missing:
        os.makedirs(os.path.join(res, 'values'), exist_ok=True)
        with open(os.path.join(res, 'values', 'aapt-ids.xml'), 'w') as out:
            out.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in missing))


def unzip_classes(d, into):
    stamp = os.path.join(into, '.aar-' + os.path.basename(d))
    if os.path.exists(stamp):
        return
    for jar in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(into, [n for n in z.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
    open(stamp, 'w').close()


def manifest_package(d):
    m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
    return m.group(1)


def newest(paths):
    t = 0
    for p in paths:
        for d, _, files in os.walk(p):
            for f in files:
                t = max(t, os.path.getmtime(os.path.join(d, f)))
    return t


def run_aapt(aar_dirs):
    gen = os.path.join(T, 'generated-sources', 'r')
    apk = os.path.join(T, 'resources.ap_')
    manifest = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
    res = [os.path.join(ROOT, 'src/main/res')] + [os.path.join(d, 'res') for d in aar_dirs if os.path.isdir(os.path.join(d, 'res'))]
    if os.path.exists(apk) and os.path.getmtime(apk) >= max(newest(res), os.path.getmtime(manifest), os.path.getmtime(__file__)):
        return
    libs = sorted({manifest_package(d) for d in aar_dirs
                   if os.path.exists(os.path.join(d, 'R.txt')) and os.path.getsize(os.path.join(d, 'R.txt')) > 0})
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK, '-J', gen,
           '--extra-packages', ':'.join(APP_PACKAGES[1:] + libs), '-F', apk]
    for r in res:
        cmd += ['-S', r]
    subprocess.run(cmd, check=True)
    sources = glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', os.path.join(T, 'classes')] + sources, check=True)
    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                  % (manifest, apk, APP_PACKAGES[0]))


def main():
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(T, 'test-classes'), exist_ok=True)
    main_aars = read_paths('aar-main.txt')
    test_aars = [a for a in read_paths('aar-test.txt') if a not in main_aars]
    # Direct dependencies first: material's resources win over those of the libraries it builds on.
    main_aars.sort(key=lambda a: 0 if '/material/' in a else 1)
    main_dirs = [unpack_aar(a) for a in main_aars]
    for d in main_dirs:
        unzip_classes(d, os.path.join(T, 'classes'))
    for a in test_aars:
        unzip_classes(unpack_aar(a), os.path.join(T, 'test-classes'))
    proc = os.path.join(T, 'processors')
    jet = os.path.join(proc, 'arouter-compiler-jetified.jar')
    if not os.path.exists(jet):
        jetify_jar(os.path.join(proc, 'arouter-compiler-1.5.2.jar'), jet)
    run_aapt(main_dirs)


main()
