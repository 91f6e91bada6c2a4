#!/usr/bin/env python3
"""Builds fw-extra.apk: the public framework resources of API 30..35 that Debian's
framework-res.apk (API 29) lacks, in a package "android", pinned to their real ids.

usage: make-fw-extra.py ANDROID_ALL_JAR FRAMEWORK_RES_APK OUT_DIR

Names/ids come from the android.R$* constants of the android-all jar (javap -constants).
Values are placeholders (attrs take a permissive format union); only the ids matter at
compile time; at run time Robolectric uses the real API-35 framework. Then:
  aapt package -I OUT_DIR/fw-extra.apk -I FRAMEWORK_RES_APK ...   (fw-extra FIRST)
"""
import os
import re
import shutil
import subprocess
import sys

TYPES = ['attr', 'color', 'dimen', 'string', 'id', 'style', 'bool', 'integer', 'drawable',
         'array', 'fraction']
ATTR_FORMAT = 'reference|string|color|dimension|boolean|integer|float|fraction'


def main():
    jar, fwres, out = sys.argv[1:4]
    os.makedirs(out, exist_ok=True)
    classes = ['android.R$' + t for t in TYPES]
    p = subprocess.run(['javap', '-constants', '-cp', jar] + classes, stdout=subprocess.PIPE, text=True, check=True)
    have = {}
    cur = None
    for line in p.stdout.splitlines():
        m = re.search(r'class android\.R\$(\w+)', line)
        if m:
            cur = m.group(1)
            continue
        m = re.search(r'public static final int (\w+) = (-?\d+);', line)
        if m and cur:
            have[(cur, m.group(1))] = int(m.group(2)) & 0xffffffff
    d = subprocess.run(['aapt', 'dump', 'resources', fwres], stdout=subprocess.PIPE, text=True, check=True)
    old = set()
    for m in re.finditer(r'spec resource 0x[0-9a-f]+ android:(\w+)/(\S+):', d.stdout):
        old.add((m.group(1), m.group(2).replace('.', '_')))
    extra = sorted(((t, n, i) for (t, n), i in have.items() if (t, n) not in old), key=lambda x: x[2])
    vals, pub = [], []
    for t, n, i in extra:
        name = n.replace('_', '.') if t == 'style' else n
        if t == 'attr':
            vals.append(f'  <attr name="{name}" format="{ATTR_FORMAT}"/>')
        elif t == 'color':
            vals.append(f'  <color name="{name}">#ff808080</color>')
        elif t == 'dimen':
            vals.append(f'  <dimen name="{name}">0dp</dimen>')
        elif t == 'string':
            vals.append(f'  <string name="{name}">{name}</string>')
        elif t == 'id':
            vals.append(f'  <item type="id" name="{name}"/>')
        elif t == 'style':
            vals.append(f'  <style name="{name}" parent=""/>')
        elif t == 'bool':
            vals.append(f'  <bool name="{name}">false</bool>')
        elif t == 'integer':
            vals.append(f'  <integer name="{name}">0</integer>')
        elif t == 'drawable':
            vals.append(f'  <drawable name="{name}">#00000000</drawable>')
        elif t == 'array':
            vals.append(f'  <array name="{name}"/>')
        elif t == 'fraction':
            vals.append(f'  <item type="fraction" name="{name}">100%</item>')
        pub.append(f'  <public type="{t}" name="{name}" id="0x{i:08x}"/>')
    work = os.path.join(out, 'src')
    if os.path.isdir(work):
        shutil.rmtree(work)
    os.makedirs(os.path.join(work, 'res', 'values'))
    with open(os.path.join(work, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(work, 'res', 'values', 'values.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(vals) + '\n</resources>\n')
    with open(os.path.join(work, 'res', 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(pub) + '\n</resources>\n')
    apk = os.path.join(out, 'fw-extra.apk')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(work, 'AndroidManifest.xml'),
                    '-S', os.path.join(work, 'res'), '-F', apk + '.tmp'], check=True)
    os.replace(apk + '.tmp', apk)
    by = {}
    for t, n, i in extra:
        by[t] = by.get(t, 0) + 1
    print(f'make-fw-extra: {len(extra)} resources ({", ".join(f"{k} {v}" for k, v in sorted(by.items()))}) -> {apk}')


if __name__ == '__main__':
    main()
