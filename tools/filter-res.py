#!/usr/bin/env python3
"""Copies AAR resources into a form Debian's AAPT1 accepts.

usage: filter-res.py AARS_DIR OUT_DIR      (AARS_DIR/<name>/res -> OUT_DIR/<name>/res, names from order.txt)

Rewrites (each seen as an AAPT1 error on AAPT2-built AARs):
- <macro name="X">v</macro> removed, every @macro/X replaced by v
- <id name=".."/> -> <item type="id" name=".."/>
- <attr name="android:x" format=".."/> inside a declare-styleable: format dropped; duplicate attrs dropped
- <dimen name="x">30%</dimen> -> <item type="dimen" name="x">30%</item>
- @id/ -> @+id/ outside values (forward references in layouts)
Work is redone for an AAR only when its source stamp or this script changed.
"""
import hashlib
import os
import re
import shutil
import sys

MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)')
STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR_IN = re.compile(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)\s*', re.S)
PCT_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>')


def collect_macros(aars_dir, names):
    macros = {}
    for n in names:
        vdir = os.path.join(aars_dir, n, 'res')
        if not os.path.isdir(vdir):
            continue
        for d in os.listdir(vdir):
            if not d.startswith('values'):
                continue
            for f in os.listdir(os.path.join(vdir, d)):
                t = open(os.path.join(vdir, d, f), encoding='utf-8', errors='replace').read()
                if '<macro' in t:
                    for k, v in MACRO.findall(t):
                        macros[k] = v.strip()
    return macros


def fix_styleable(m):
    body = m.group(2)
    seen = set()

    def one(a):
        name = a.group(1)
        if name in seen:
            return ''
        seen.add(name)
        s = a.group(0)
        if name.startswith('android:'):
            s = re.sub(r'\s+format="[^"]*"', '', s, count=1)
        return s
    return m.group(1) + ATTR_IN.sub(one, body) + m.group(3)


def filter_values(t, macros):
    if '<macro' in t:
        t = MACRO.sub('', t)
    if '@macro/' in t:
        for _ in range(5):   # macros may name macros
            nt = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
            if nt == t:
                break
            t = nt
    t = ID_TAG.sub(r'<item type="id" name="\1"/>', t)
    if '<declare-styleable' in t:
        t = STYLEABLE.sub(fix_styleable, t)
    t = PCT_DIMEN.sub(r'<item type="dimen" name="\1">\2</item>', t)
    return t


def filter_other_xml(t, macros):
    t = t.replace('"@id/', '"@+id/')
    if '@macro/' in t:
        t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    return t


def copy_res(src, dst, macros):
    for d in sorted(os.listdir(src)):
        sd, dd = os.path.join(src, d), os.path.join(dst, d)
        if not os.path.isdir(sd):
            continue
        os.makedirs(dd, exist_ok=True)
        values = d.startswith('values')
        for f in os.listdir(sd):
            sf, df = os.path.join(sd, f), os.path.join(dd, f)
            if f.endswith('.xml'):
                t = open(sf, encoding='utf-8', errors='surrogateescape').read()
                t = filter_values(t, macros) if values else filter_other_xml(t, macros)
                with open(df, 'w', encoding='utf-8', errors='surrogateescape') as o:
                    o.write(t)
            else:
                try:
                    os.link(sf, df)
                except OSError:
                    shutil.copyfile(sf, df)


def main():
    aars_dir, out_dir = sys.argv[1:3]
    names = [x.strip() for x in open(os.path.join(aars_dir, 'order.txt')) if x.strip()]
    macros = collect_macros(aars_dir, names)
    me = hashlib.sha1(open(__file__, 'rb').read()).hexdigest()
    mh = hashlib.sha1(repr(sorted(macros.items())).encode()).hexdigest()
    os.makedirs(out_dir, exist_ok=True)
    done = 0
    for n in names:
        src_stamp = os.path.join(aars_dir, n + '.stamp')
        stamp = (open(src_stamp).read() if os.path.exists(src_stamp) else '') + me + mh + '\n'
        out = os.path.join(out_dir, n)
        st = os.path.join(out_dir, n + '.stamp')
        if os.path.exists(st) and open(st).read() == stamp:
            continue
        if os.path.isdir(out):
            shutil.rmtree(out)
        copy_res(os.path.join(aars_dir, n, 'res'), os.path.join(out, 'res'), macros)
        open(st, 'w').write(stamp)
        done += 1
    # drop outputs of AARs no longer in the closure
    keep = set(names)
    for x in os.listdir(out_dir):
        base = x[:-6] if x.endswith('.stamp') else x
        if base not in keep:
            p = os.path.join(out_dir, x)
            shutil.rmtree(p) if os.path.isdir(p) else os.remove(p)
    print(f'filter-res: {len(names)} res dirs ({done} filtered now), {len(macros)} macros')


if __name__ == '__main__':
    main()
