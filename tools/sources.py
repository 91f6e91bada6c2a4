#!/usr/bin/env python3
"""Lays out the sources the app module compiles: every file under SRC_DIR except the entries of
EXCLUDES (one path a line, relative to SRC_DIR, a folder or a file; shell globs allowed; `#` starts a
comment), as symbolic links in OUT_DIR.

Usage: sources.py SRC_DIR EXCLUDES OUT_DIR
"""
import fnmatch, os, shutil, sys


def read_excludes(path):
    entries = []
    with open(path) as f:
        for line in f:
            line = line.split('#', 1)[0].strip().rstrip('/')
            if line:
                entries.append(line)
    return entries


def excluded(rel, entries):
    for e in entries:
        if rel == e or rel.startswith(e + '/') or fnmatch.fnmatch(rel, e):
            return True
    return False


def main(src, excludes, out):
    entries = read_excludes(excludes)
    if os.path.isdir(out):
        shutil.rmtree(out)
    kept = 0
    for root, _, files in os.walk(src):
        for name in files:
            if not name.endswith(('.kt', '.java')):
                continue
            path = os.path.join(root, name)
            rel = os.path.relpath(path, src)
            if excluded(rel, entries):
                continue
            target = os.path.join(out, rel)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            os.symlink(os.path.abspath(path), target)
            kept += 1
    print(f'sources.py: {kept} source files to compile, {len(entries)} exclude entries')


if __name__ == '__main__':
    main(*sys.argv[1:4])
