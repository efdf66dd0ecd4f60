#!/usr/bin/env python3
"""Compiles one app's resources with Debian's aapt (and its API 29 framework-res) into a resources
apk that Robolectric reads in binary mode, plus the R classes of the AAR packages, whose ids match
the apk. The app's own R stays the copy in src/main/java; its ids are fixed by <res>/values/public.xml.

usage: aapt-app.py <target dir> <app name> <manifest> <res dir> <R source out dir>

The AARs' res (target/aar/*/res) is merged under the app's own, in a copy made readable for aapt 1:
<id name=..> tags become <item type="id">, attributes repeated in one styleable are dropped, and
folders and android: attributes newer than the framework's (API 29) are left out.
"""
import os, re, shutil, subprocess, sys

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MAX_API = 29

def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r' android:attr/(\w+):', dump))

def copy_res(src, dst, known):
    def drop_unknown(s):
        s = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if m.group(1) in known else '', s)
        return re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', s)
    for d in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > MAX_API:
            continue
        shutil.copytree(os.path.join(src, d), os.path.join(dst, d))
        for f in os.listdir(os.path.join(dst, d)):
            p = os.path.join(dst, d, f)
            if p.endswith('.xml'):
                s = open(p, encoding='utf-8').read()
                open(p, 'w', encoding='utf-8').write(drop_unknown(s))
        if d.startswith('values'):
            for f in os.listdir(os.path.join(dst, d)):
                p = os.path.join(dst, d, f)
                s = open(p, encoding='utf-8').read()
                s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
                s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
                def dedup(m):
                    seen = set()
                    def one(a):
                        if a.group(1) in seen:
                            return ''
                        seen.add(a.group(1))
                        return a.group(0)
                    return re.sub(r'<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, m.group(0), flags=re.S)
                s = re.sub(r'<declare-styleable.*?</declare-styleable>', dedup, s, flags=re.S)
                open(p, 'w', encoding='utf-8').write(s)

def main(target, app, manifest, res, gen):
    out = os.path.join(target, 'aapt', app)
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(os.path.join(out, 'gen'))
    args, pkgs = ['-S', res], []
    aars = os.path.join(target, 'aar')
    known = framework_attrs()
    for name in sorted(os.listdir(aars)):
        r = os.path.join(aars, name, 'res')
        if os.path.isdir(r) and os.listdir(r):
            copy = os.path.join(out, 'libres', name)
            copy_res(r, copy, known)
            args += ['-S', copy]
            pkgs.append(re.search(r'package="([^"]+)"', open(os.path.join(aars, name, 'AndroidManifest.xml')).read()).group(1))
    app_pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest] + args +
                   ['-I', FRAMEWORK, '--extra-packages', ':'.join(pkgs), '-F', os.path.join(out, 'resources.ap_'),
                    '-J', os.path.join(out, 'gen')], check=True)
    os.remove(os.path.join(out, 'gen', *app_pkg.split('.'), 'R.java'))
    shutil.copytree(os.path.join(out, 'gen'), gen, dirs_exist_ok=True)
    with open(os.path.join(out, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={out}/resources.ap_\nandroid_merged_manifest={manifest}\n'
                f'android_custom_package={app_pkg}\n')

if __name__ == '__main__':
    main(*sys.argv[1:6])
